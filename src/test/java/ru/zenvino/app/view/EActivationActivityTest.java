package ru.zenvino.app.view;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.zenvino.R;
import ru.zenvino.TestServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EActivationActivityTest {

    @Before
    public void setUp() throws Exception {
        TestServer.get();
    }

    @Test
    public void launcherShowsActivationFields() {
        Activity a = Robolectric.buildActivity(EActivationActivity.class).setup().get();
        assertEquals(a.getString(R.string.activity_activation_title), ((TextView) a.findViewById(R.id.ab_title)).getText().toString());
        assertTrue(a.findViewById(R.id.email) instanceof EditText);
        assertTrue(a.findViewById(R.id.activation_code) instanceof EditText);
        assertTrue(a.findViewById(R.id.item_forgotkey).isShown());
    }

    @Test
    public void activatedLauncherOpensMainScreen() throws Exception {
        TestServer.activate(RuntimeEnvironment.getApplication());
        Activity a = Robolectric.buildActivity(EActivationActivity.class).setup().get();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(EMainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(a.isFinishing());
    }
}
