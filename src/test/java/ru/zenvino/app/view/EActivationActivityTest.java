/*
 * Tests the activation screen against the shared local server. It covers the launcher form,
 * forwarding to the main screen once activated, submitting by OK or keyboard Done, empty-field and
 * server-error dialogs, the forgotten-code request, filling the code from an incoming SMS, and
 * clearing the fields on a shake. waitFor polls a condition while idling the main looper because
 * server calls finish on background threads. assertActivated checks that the stored seed equals
 * the server's and that the screen moved on to EMainActivity and finished.
 */
package ru.zenvino.app.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import ru.zenvino.R;
import ru.zenvino.TestServer;
import ru.zenvino.stubserver.EnumSoapServer;
import ru.zenvino.util.EnumPrefs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EActivationActivityTest {

    @Before
    public void setUp() throws Exception {
        // Ensures the endpoint property points at the server before any activity makes its first
        // call.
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
        // Activation data is stored directly, so building the launcher must forward at once
        // instead of showing the form.
        TestServer.activate(RuntimeEnvironment.getApplication());
        Activity a = Robolectric.buildActivity(EActivationActivity.class).setup().get();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(EMainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(a.isFinishing());
    }

    @Test
    public void okActivatesAccountAndOpensMainScreen() throws Exception {
        Activity a = start(TestServer.EMAIL, TestServer.CODE);
        // OK performs the real round trip with the server; assertActivated waits for it to finish.
        a.findViewById(R.id.ab_button_ok).performClick();
        assertActivated(a);
    }

    @Test
    public void emptyEmailOrCodeShowsItsMessage() {
        // The email is checked first: with both fields empty only its message shows; after the
        // email is filled the code's message shows, and neither attempt starts an activity.
        Activity a = start("", "");
        a.findViewById(R.id.ab_button_ok).performClick();
        assertEquals(a.getString(R.string.missing_email_address), dialogText());
        ((EditText) a.findViewById(R.id.email)).setText(TestServer.EMAIL);
        a.findViewById(R.id.ab_button_ok).performClick();
        assertEquals(a.getString(R.string.missing_activation_code), dialogText());
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void wrongCodeShowsServerError() throws Exception {
        Activity a = start(TestServer.EMAIL, TestServer.CODE + "9");
        ((EditText) a.findViewById(R.id.activation_code)).onEditorAction(EditorInfo.IME_ACTION_DONE);
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals(EnumSoapServer.errorText(EnumSoapServer.ERR_WRONG_CODE), dialogText());
        assertFalse(EnumPrefs.isActivated(a));
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void forgotKeyAsksThenSendsCodeOrShowsServerError() throws Exception {
        Activity a = start(TestServer.EMAIL, "");
        // No reminder has been recorded for the account before the request.
        assertNull(TestServer.get().getReminder(TestServer.EMAIL));
        answerYesToForgotKey(a);
        waitFor(() -> ShadowToast.getLatestToast() != null);
        // The server records the code it sends as the reminder, and success is shown as a toast,
        // not a dialog.
        assertEquals(TestServer.CODE, TestServer.get().getReminder(TestServer.EMAIL));
        TextView toast = (TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.wm_dialog_text);
        assertEquals(a.getString(R.string.expect_activation_code), toast.getText().toString());

        ((EditText) a.findViewById(R.id.email)).setText("nobody@example.com");
        Dialog question = answerYesToForgotKey(a);
        // The question dialog stays the latest until the error dialog replaces it, so waiting for
        // a different dialog means waiting for the server's reply.
        waitFor(() -> ShadowDialog.getLatestDialog() != question);
        assertEquals(EnumSoapServer.errorText(EnumSoapServer.ERR_UNKNOWN_EMAIL), dialogText());
    }

    @Test
    public void activationSmsFillsCodeActivatesAndIsMarkedRead() throws Exception {
        // Registered under the authority sms, so the activity's lookup and update of the message
        // reach this provider.
        SmsStore store = Robolectric.buildContentProvider(SmsStore.class).create("sms").get();
        Activity a = start(TestServer.EMAIL, "");
        // A broadcast with one raw PDU whose text carries the code after a fixed marker; the
        // screen must pull out the code, fill the field and submit it.
        Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED")
                .putExtra("pdus", new Object[]{smsDeliverPdu("Your code E-num:" + TestServer.CODE)});
        a.sendBroadcast(sms);
        ShadowLooper.idleMainLooper();
        assertEquals(TestServer.CODE, ((EditText) a.findViewById(R.id.activation_code)).getText().toString());
        assertActivated(a);
        // Marking as read happens in the background; both the message and its conversation must be
        // updated, in that order.
        waitFor(() -> store.marked.size() >= 2);
        assertEquals(Arrays.asList("/7", "/conversations/3"), store.marked);
    }

    /** The phone's SMS store: the activation SMS is message 7 of conversation 3. */
    public static class SmsStore extends ContentProvider {
        /**
         * Paths of every update, in arrival order; copy-on-write because updates can come from a
         * background thread while the test reads the list.
         */
        final List<String> marked = new CopyOnWriteArrayList<String>();

        public boolean onCreate() { return true; }

        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(projection);
            // Only a first selection argument containing the marker and code returns a row
            // (message id 7, thread id 3) in the caller's projection order; anything else gets an
            // empty cursor.
            if (args[0].contains("E-num:" + TestServer.CODE)) c.addRow(new Object[]{7, 3});
            return c;
        }

        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            marked.add(uri.getPath());
            // Every update is recorded, but only the two expected paths report one row changed.
            return Arrays.asList("/7", "/conversations/3").contains(uri.getPath()) ? 1 : 0;
        }

        public String getType(Uri uri) { return null; }

        public Uri insert(Uri uri, ContentValues values) { return null; }

        public int delete(Uri uri, String selection, String[] args) { return 0; }
    }

    @Test
    public void shakeClearsTheFields() {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        Activity a = start(TestServer.EMAIL, TestServer.CODE);
        // An acceleration of four times gravity on the x axis must count as a shake, and both
        // fields must already be cleared when the event call returns.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{4 * SensorManager.GRAVITY_EARTH, 0, 0}).build());
        assertEquals("", ((EditText) a.findViewById(R.id.email)).getText().toString());
        assertEquals("", ((EditText) a.findViewById(R.id.activation_code)).getText().toString());
    }

    /**
     * Builds and resumes the screen, then overwrites both fields; an empty string leaves a field
     * blank.
     */
    private static Activity start(String email, String code) {
        Activity a = Robolectric.buildActivity(EActivationActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.email)).setText(email);
        ((EditText) a.findViewById(R.id.activation_code)).setText(code);
        return a;
    }

    private static Dialog answerYesToForgotKey(Activity a) {
        // Tapping the forgot-key item asks for confirmation first; the question text is checked
        // before yes is pressed.
        a.findViewById(R.id.item_forgotkey).performClick();
        Dialog question = ShadowDialog.getLatestDialog();
        assertEquals(a.getString(R.string.do_you_want_to_remind_ac), dialogText());
        question.findViewById(R.id.wm_dialog_button_yes).performClick();
        return question;
    }

    private static void assertActivated(Activity a) throws Exception {
        // Peeks so the started intent stays queued for the class check below.
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        assertArrayEquals(TestServer.seed(), EnumPrefs.getSeed(a, null));
        assertEquals(EMainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());
    }

    /**
     * Fails if the latest dialog has already been dismissed; the text comes from its
     * wm_dialog_text view.
     */
    private static String dialogText() {
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        return ((TextView) d.findViewById(R.id.wm_dialog_text)).getText().toString();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Up to 500 polls at 20 ms, about 10 s, before the final assert fails.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(done.getAsBoolean());
    }

    /** A GSM SMS-DELIVER PDU (no SMSC, sender 1234, UCS2 text). */
    private static byte[] smsDeliverPdu(String text) {
        // The fixed header described above; its last byte is overwritten below with the body's
        // length.
        byte[] head = {0x00, 0x04, 0x04, (byte) 0x81, 0x21, 0x43, 0x00, 0x08, 0x42, 0x10, 0x10, 0x21, 0x43, 0x65, 0x00, 0x00};
        // UTF-16BE gives two bytes per character for text in the basic plane, so a 10-character
        // text becomes 20 bytes, and the single length byte represents bodies of up to 255 bytes
        // exactly.
        byte[] body = text.getBytes(StandardCharsets.UTF_16BE);
        byte[] pdu = Arrays.copyOf(head, head.length + body.length);
        pdu[head.length - 1] = (byte) body.length;
        System.arraycopy(body, 0, pdu, head.length, body.length);
        return pdu;
    }
}
