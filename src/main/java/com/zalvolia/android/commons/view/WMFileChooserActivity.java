/*
 * Lets the user browse folders through a FilesystemAdapter shown in a ListView, and returns the
 * chosen file's absolute path under Results.SelectedFile. onCreate builds the UI and sets a
 * cancelled result, so any exit without a selection reports RESULT_CANCELED. Each onResume
 * re-reads the intent extras into the confirmation fields. The adapter reports taps to
 * onFileSelected, which may first ask a yes/no question. Both paths end in commitLastSelectedFile,
 * which sets RESULT_OK and finishes. Back steps up one folder through the adapter until it can go
 * no higher, then leaves the screen.
 */
package com.zalvolia.android.commons.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.ListView;

import com.zalvolia.android.commons.AppTools;
import com.zalvolia.android.commons.R;
import com.zalvolia.android.commons.WMNetworkState;
import com.zalvolia.android.commons.data.fs.FilesystemAdapter;
import com.zalvolia.android.commons.widgets.WMDialog;
import com.zalvolia.android.commons.widgets.WMDialogOverlay;

import eu.branebex.labs.android.robotools.ui.lists.RTListAdapter;

import java.io.File;
import java.util.StringTokenizer;

public class WMFileChooserActivity extends WMAbstractActivity implements FilesystemAdapter.FilesystemAdapterListener, RTListAdapter.RTListAdapterEventListener {

    private ListView filesList;
    private FilesystemAdapter adapter;
    private boolean requiresConfirmation;
    /**
     * Comma-separated tokens. A file whose name contains any of them, ignoring case, skips the
     * confirmation. When empty, every file is confirmed while confirmation is on.
     */
    private String confirmationExtenstionsExceptionList;
    /**
     * Used as a String.format pattern with the file name as its single argument.
     */
    private String confirmationText;
    /**
     * Holds the tapped file while the dialog is open. A No answer clears it, so a later commit
     * does nothing.
     */
    private File lastSelectedFile;
    /**
     * Lets the InitialPath extra move the adapter once per instance, even though loadData runs on
     * every resume.
     */
    private boolean initialPathApplied;

    public static final class Extras {

        public static final String InitialPath = "path";
        public static final String VibrateOnTap = "vot";
        public static final String ConfirmationText = "confirmationText";
        public static final String ShowConfirmation = "showConfirmation";
        public static final String SkipConfirmationForExtensions = "extensionsWithoutConfirmation";
    }

    public static final class Results {

        public static final String SelectedFile = "file";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.filechooser_activity);
        // Set before anything else, so every exit that doesn't pass through commitLastSelectedFile
        // reports cancellation.
        setResult(Activity.RESULT_CANCELED);

        initUI();
    }

    @Override
    protected void onResume() {

        super.onResume();
        updateNetworkStatusIndicator(WMNetworkState.UP);
        // loadData runs on every resume. The confirmation fields are reset and the extras re-read
        // each time; InitialPath, when present, is applied on the first resume only, so the
        // browsed folder survives a return to the screen.
        loadData();
    }

    @Override
    public void applySettings() {
    }

    @Override
    public void onTitlePressed() {
    }

    @Override
    public void onSettingsButtonPressed() {
    }

    @Override
    public void onRefreshButtonPressed() {
    }

    @Override
    public void onUserButton1Clicked() {
        adapter.goBack();
    }

    @Override
    public void onHomeButtonPressed() {

        if (isVibrateOnTap()) {
            AppTools.vibrate(this);
        }

        finish();
    }

    @Override
    public boolean onHomeButtonLongPressed() {
        return false;
    }

    @Override
    public void onPhoneShaked() {
    }

    private void initUI() {

        initWMUI();

        setActionbarTitle(getString(R.string.select_file));
        setActionBarVisibility(true);
        setRefreshButtonVisibility(false);
        setSearchButtonVisibility(false);
        setHomeButtonEnabled(true);
        setHomeButtonNavigatesUp(true, true);
        showOKButton(false);

        filesList = (ListView) findViewById(R.id.files_list);
        // The activity receives both refresh and list events. refresh loads the first folder
        // before the list is attached, and onDataRefreshEnded then sets the subtitle.
        adapter = new FilesystemAdapter(this);
        adapter.setFilesystemAdapterListener(this);
        adapter.setListAdapterEventListeners(this);
        adapter.refresh();

        filesList.setAdapter(adapter);
    }

    @Override
    public void onOKButtonClick() {
        onFileSelected(adapter.getSelectedFile());
    }

    @Override
    public void onBackPressed() {

        // goBack returns false when there is no folder to step back to. Only then does the default
        // handling close the screen, with the cancelled result.
        if (!adapter.goBack()) {
            super.onBackPressed();
        }
    }

    @Override
    public void onActionBarBackPressed() {
        finish();
    }

    private void loadData() {

        // Defaults are restored before the extras are read, so an extra missing from the intent
        // falls back to confirming every file with the built-in text.
        requiresConfirmation = true;
        confirmationExtenstionsExceptionList = "";
        confirmationText = getString(R.string.file_shooser_confirm);

        if (!initialPathApplied && getIntent().hasExtra(Extras.InitialPath)) {
            initialPathApplied = true;
            adapter.setFolder(new File(getIntent().getStringExtra(Extras.InitialPath)));
        }

        if (getIntent().hasExtra(Extras.VibrateOnTap)) {
            setVibrateOnTap(getIntent().getExtras().getBoolean(Extras.VibrateOnTap));
        }

        if (getIntent().hasExtra(Extras.ConfirmationText)) {
            confirmationText = getIntent().getExtras().getString(Extras.ConfirmationText);
        }

        if (getIntent().hasExtra(Extras.ShowConfirmation)) {
            requiresConfirmation = getIntent().getExtras().getBoolean(Extras.ShowConfirmation);
        }

        if (getIntent().hasExtra(Extras.SkipConfirmationForExtensions)) {
            confirmationExtenstionsExceptionList = getIntent().getExtras().getString(Extras.SkipConfirmationForExtensions);
        }
    }

    @Override
    public void onFileSelected(final File file) {

        lastSelectedFile = file;

        if (isFileMustBeConfirmedBeforeSelection(file)) {

            // The file name fills the text, for example a pattern containing %s with photo.jpg.
            // Yes commits the stored file; No drops it, and the screen stays open.
            showActionDialog(WMDialogOverlay.DialogType.QUESTION, String.format(confirmationText, file.getName()), new WMDialog.OnDialogResultListener() {
                @Override
                public void actionYes() {
                    commitLastSelectedFile();
                }

                @Override
                public void actionNo() {
                    lastSelectedFile = null;
                }

                @Override
                public void actionOk() {
                }

                @Override
                public void actionInputReceived(String input) {
                }
            });

        } else {
            commitLastSelectedFile();
        }
    }

    /**
     * Confirmation is needed when requiresConfirmation is true and the name contains none of the
     * listed tokens. For example, the list "pdf,txt" lets "Notes.TXT" through but asks for
     * "photo.jpg". Any exception while scanning, such as one from a null list, also ends in
     * confirmation.
     */
    private boolean isFileMustBeConfirmedBeforeSelection(File file) {

        boolean mustConfirm = false;

        if (requiresConfirmation) {
            try {
                StringTokenizer tok = new StringTokenizer(confirmationExtenstionsExceptionList, ",", false);
                while (tok.hasMoreElements()) {

                    String ext = tok.nextToken();
                    // Matching is by substring anywhere in the name, so "pdf" also matches
                    // "pdf_notes.doc".
                    if (file.getName().toLowerCase().contains(ext.toLowerCase())) {
                        return false;
                    }
                }
            } catch (Throwable t1) {
            }

            return true;
        }

        return mustConfirm;
    }

    private void commitLastSelectedFile() {

        // The field is null after a No answer, so nothing is returned then.
        if (lastSelectedFile != null) {

            Intent res = new Intent();
            res.putExtra(Results.SelectedFile, lastSelectedFile.getAbsolutePath());
            setResult(Activity.RESULT_OK, res);
            finish();
        }
    }

    @Override
    public void onFileExtrasSelected(File file) {
    }

    @Override
    public void onDataRefreshStarted() {
    }

    @Override
    public void onDataRefreshEnded() {

        // In the root the subtitle is "/"; otherwise it is the absolute path of the adapter's
        // parent.
        setActionbarSubtitle(adapter.isInRoot() ? "/" : adapter.getParent().getAbsolutePath());
    }

    @Override
    public void onDataRefreshFailed(Throwable e) {
        hideBusyMessage();
    }
}
