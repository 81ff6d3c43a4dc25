/*
 * Robolectric tests of WMFileChooserActivity browsing a temporary folder tree built by tree(). The
 * folder shown can change after the call that asked for it returns, so waitFor polls until
 * ab_subtitle equals the folder path, pumping the main looper between sleeps. row() asks the list
 * adapter for a fresh WMItem view at a position, and tap() clicks that row's root and then runs
 * pending main-thread work. The tests cover listing order, entering and leaving folders, the
 * confirmation dialog controlled by extensionsWithoutConfirmation and ShowConfirmation, and
 * picking a file, which finishes with its absolute path in the file extra.
 */
package com.zalvolia.android.commons.view;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvolia.android.commons.R;
import com.zalvolia.android.commons.widgets.WMDialog;
import com.zalvolia.android.commons.widgets.WMItem;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WMFileChooserActivityTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File root;

    /**
     * The tree holds two folders with content and one empty folder, a hidden file, a zero-byte
     * file, and two files with data, so each listing rule has a case to check.
     */
    private File tree() throws Exception {
        root = tmp.newFolder("docs");
        new File(root, "a_dir").mkdir();
        write(new File(root, "a_dir/inner.txt"));
        new File(root, "b_dir/sub").mkdirs();
        new File(root, "empty_dir").mkdir();
        write(new File(root, ".hidden"));
        new File(root, "zero.txt").createNewFile();
        write(new File(root, "doc.pdf"));
        write(new File(root, "Zeta.txt"));
        return root;
    }

    private static void write(File f) throws Exception {
        FileOutputStream out = new FileOutputStream(f);
        out.write("data".getBytes());
        out.close();
    }

    private WMFileChooserActivity start(Intent extras) {
        Intent i = new Intent().setClassName("ru.zenvino", WMFileChooserActivity.class.getName()).putExtras(extras);
        return Robolectric.buildActivity(WMFileChooserActivity.class, i).setup().get();
    }

    private static void waitFor(Activity a, File folder) throws Exception {
        TextView subtitle = (TextView) a.findViewById(R.id.ab_subtitle);
        // Up to 1000 rounds of 10 ms. The final assertion then reports the path actually shown if
        // it never matched.
        for (int i = 0; i < 1000 && !folder.getAbsolutePath().equals(subtitle.getText().toString()); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(folder.getAbsolutePath(), subtitle.getText().toString());
    }

    private static WMItem row(Activity a, int position) {
        ListView list = (ListView) a.findViewById(R.id.files_list);
        // Builds a new row view on every call, with no convertView, so titles() creates one view
        // per entry.
        return (WMItem) list.getAdapter().getView(position, null, list);
    }

    private static List<String> titles(Activity a) {
        ListAdapter adapter = ((ListView) a.findViewById(R.id.files_list)).getAdapter();
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++) {
            names.add(row(a, i).getTitle());
        }
        return names;
    }

    private static void tap(Activity a, int position) {
        row(a, position).findViewById(R.id.root).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void browsesFromPathAndReturnsPickedFile() throws Exception {
        tree();
        WMFileChooserActivity a = start(new Intent().putExtra("path", root.getAbsolutePath()).putExtra("extensionsWithoutConfirmation", "PDF"));
        waitFor(a, root);
        // The listing starts with the ". ." up entry, then folders, then files. empty_dir, .hidden
        // and zero.txt are left out, and Zeta.txt comes before doc.pdf.
        assertEquals(Arrays.asList(". .", "a_dir", "b_dir", "Zeta.txt", "doc.pdf"), titles(a));

        tap(a, 1);
        waitFor(a, new File(root, "a_dir"));
        assertEquals(Arrays.asList(". .", "inner.txt"), titles(a));
        // Back from a subfolder returns to its parent without finishing the screen.
        a.onBackPressed();
        waitFor(a, root);
        assertFalse(a.isFinishing());

        // doc.pdf matches PDF in extensionsWithoutConfirmation despite the different case, so it
        // is returned without a dialog.
        tap(a, 4);
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals(new File(root, "doc.pdf").getAbsolutePath(), shadowOf(a).getResultIntent().getStringExtra("file"));
    }

    @Test
    public void asksBeforeReturningUnlistedFiles() throws Exception {
        tree();
        WMFileChooserActivity a = start(new Intent().putExtra("path", root.getAbsolutePath()).putExtra("extensionsWithoutConfirmation", "pdf,,jpg"));
        waitFor(a, root);

        // Zeta.txt's extension is not in the list, so tapping it asks first. No keeps the screen
        // open with the result cancelled, and a second tap followed by Yes returns the file.
        tap(a, 3);
        WMDialog d = (WMDialog) ShadowDialog.getLatestDialog();
        assertEquals("Use the file Zeta.txt?", ((TextView) d.findViewById(R.id.wm_dialog_text)).getText().toString());
        ((Button) d.findViewById(R.id.wm_dialog_button_no)).performClick();
        assertFalse(a.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());

        tap(a, 3);
        d = (WMDialog) ShadowDialog.getLatestDialog();
        ((Button) d.findViewById(R.id.wm_dialog_button_yes)).performClick();
        assertTrue(a.isFinishing());
        assertEquals(new File(root, "Zeta.txt").getAbsolutePath(), shadowOf(a).getResultIntent().getStringExtra("file"));
    }

    @Test
    public void showConfirmationExtraTurnsAskingOffOrOn() throws Exception {
        tree();
        // ShowConfirmation false returns an unlisted file at once. True makes the same tap show a
        // dialog and keeps the screen open.
        WMFileChooserActivity off = start(new Intent().putExtra("path", root.getAbsolutePath()).putExtra(WMFileChooserActivity.Extras.ShowConfirmation, false));
        waitFor(off, root);
        tap(off, 3);
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(off.isFinishing());
        assertEquals(new File(root, "Zeta.txt").getAbsolutePath(), shadowOf(off).getResultIntent().getStringExtra("file"));

        WMFileChooserActivity on = start(new Intent().putExtra("path", root.getAbsolutePath()).putExtra(WMFileChooserActivity.Extras.ShowConfirmation, true));
        waitFor(on, root);
        tap(on, 3);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(on.isFinishing());
    }

    @Test
    public void missingFolderOrNoPathKeepsScreenUsable() throws Exception {
        tree();
        WMFileChooserActivity a = start(new Intent().putExtra("path", new File(root, "missing").getAbsolutePath()));
        // A missing folder still becomes the shown path and lists only the up entry. Back leads to
        // its parent, root, which lists five entries.
        waitFor(a, new File(root, "missing"));
        assertEquals(Arrays.asList(". ."), titles(a));
        a.onBackPressed();
        waitFor(a, root);
        assertEquals(5, titles(a).size());

        // With no path the screen starts at the file system root. Back there finishes with
        // RESULT_CANCELED.
        WMFileChooserActivity top = start(new Intent());
        waitFor(top, new File("/"));
        top.onBackPressed();
        assertTrue(top.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(top).getResultCode());
    }
}
