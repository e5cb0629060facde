/*
 * Drives MainActivity through Robolectric to check the non-audio flows: the Files tab's folder
 * browser, the About and folder dialogs, and the noise-cancellation and time-stretch parameter
 * pages. Each test starts a fresh activity with TestSupport.start(true) and acts through views,
 * tab selections or menu clicks. It calls TestSupport.idle() after each action so posted work runs
 * before asserting. The helpers at the end share one pattern: act, idle, then read back the
 * activity's fields, the default preferences, AudioTools statics or the next started Intent.
 */
package com.weldalia.lse;

import static com.weldalia.lse.MainActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

import app.audio.AudioTools;
import app.audio.NcParamsFragment;
import app.audio.StretchFactorFragment;
import app.settings.AppPreferences;

@RunWith(RobolectricTestRunner.class)
public class AppJobsTest {

    @Test
    public void wavTappedInFilesTabBecomesTheInputAndItsFolderIsReopened() throws Exception {
        File dir = new File(storage(), "Music");
        // 16000 samples at 8000 Hz mono last 2 s, which is why the format label ends in 00:00:02.
        File wav = TestSupport.writeWav(new File(dir, "take.wav"), 8000, 1, new short[16000]);
        MainActivity activity = TestSupport.start(true);
        FolderLayout browser = showFiles(activity);
        // With no saved folder, the browser opens at the external storage root.
        assertEquals(storage().getAbsolutePath(), browser.currentPath);

        // Folders are listed with a trailing slash, files by bare name.
        click(browser, "Music/");
        click(browser, "take.wav");
        assertEquals("INP: " + wav.getAbsolutePath(), text(activity, R.id.textViewInputFile));
        assertEquals("Format: audio/raw, 8000 Hz, 1 ch, time: 00:00:02", text(activity, R.id.textViewAudioFormat));

        // Leaving the Files tab and coming back shows that the browser reopens at the folder of
        // the chosen file.
        selectTab(activity, R.id.tabLayout, 0);
        assertEquals(dir.getAbsolutePath(), showFiles(activity).currentPath);
    }

    @Test
    public void browserFallsBackToStorageWhenTheSavedFolderIsGone() {
        // Saves an input folder that does not exist, so startup must fall back to the storage
        // root.
        AppPreferences.getPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("input_folder_", new File(storage(), "gone").getPath())
                .commit();
        MainActivity activity = TestSupport.start(true);
        assertEquals(storage().getAbsolutePath(), showFiles(activity).currentPath);
    }

    @Test
    public void unreadableFolderShowsTheDialog() {
        MainActivity activity = TestSupport.start(true);
        // Calls the listener directly instead of building a folder that really cannot be read.
        showFiles(activity).folderListener.cantRead(new File(storage(), "locked"));

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.cant_read_folder), shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void aboutDialogOpensItsLinksAndShowsTheVersion() {
        MainActivity activity = TestSupport.start(true);
        AlertDialog dialog = openDialog(activity, R.id.action_about);

        assertView(activity, R.string.url_home, dialog, R.id.textViewUrl);
        assertView(activity, R.string.url_privacy_policy, dialog, R.id.textViewUrlPrivacyPolicy);
        assertView(activity, R.string.url_user_agreement, dialog, R.id.textViewUrlUserAgreement);
        // The neutral button opens the store page. Idling lets the posted start run before the
        // intent is read.
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        TestSupport.idle();
        assertViewIntent(activity, "http://play.google.com/store/apps/details?id=com.weldalia.lse");
        assertEquals("Version 1.0", ((TextView) dialog.findViewById(R.id.textViewVersion)).getText().toString());
    }

    @Test
    public void folderDialogOkCreatesAndSavesDefaultRestoresCancelKeeps() {
        MainActivity activity = TestSupport.start(true);
        AlertDialog dialog = folderDialog(activity, "OutA", "RecA");
        // OK must create both folders under the storage root and save their names.
        press(dialog, AlertDialog.BUTTON_POSITIVE);
        assertTrue(new File(storage(), "OutA").isDirectory());
        assertTrue(new File(storage(), "RecA").isDirectory());
        assertFolders(activity, "OutA", "RecA");

        // The neutral button resets both names to the defaults that AppPreferences uses, whatever
        // was typed.
        press(folderDialog(activity, "x", "y"), AlertDialog.BUTTON_NEUTRAL);
        assertFolders(activity, "Vectors_Output", "Vectors_Record");

        // Cancel keeps the defaults and creates no folder.
        press(folderDialog(activity, "OutC", "RecC"), AlertDialog.BUTTON_NEGATIVE);
        assertFolders(activity, "Vectors_Output", "Vectors_Record");
        assertFalse(new File(storage(), "OutC").exists());
    }

    @Test
    public void folderDialogEmptyNameLeavesThatFolderUnchanged() {
        MainActivity activity = TestSupport.start(true);
        // An empty output name keeps the previous value, the default here, while the record name
        // is still applied.
        press(folderDialog(activity, "", "RecB"), AlertDialog.BUTTON_POSITIVE);
        assertFolders(activity, "Vectors_Output", "RecB");
    }

    @Test
    public void ncAndTsParametersReachAudioToolsAndSurviveStopAndResume() {
        MainActivity activity = TestSupport.start(true);
        NcParamsFragment nc = activity.parametersPagerAdapter.ncFragment;
        // Progress 70 is shown as -30.0 db and stored as AudioTools.ncSdb = -30.
        nc.sdbSeekBar.setProgress(70);
        activity.findViewById(R.id.rbMethod2).performClick();
        selectTab(activity, R.id.tabLayoutParameters, 1);
        StretchFactorFragment ts = activity.parametersPagerAdapter.tsFragment;
        // Progress 0 on the stretch bar is shown as 50 % and stores a stretch factor of 50.
        ts.stretchSeekBar.setProgress(0);
        assertEquals("50 % (slower)", ts.stretchText.getText().toString());
        assertAudioToolsHoldsTheMovedValues();

        // The statics are overwritten while the activity is stopped. The values after restart
        // therefore have to come back from the activity's kept state, not from whatever AudioTools
        // still held.
        TestSupport.controller.pause().stop();
        AudioTools.setNcParams(0, 0f, 0f, 0f);
        AudioTools.stretchFactor = 100;
        TestSupport.controller.restart().start().resume();
        TestSupport.idle();

        assertEquals(70, nc.sdbSeekBar.getProgress());
        assertEquals("-30.0 db", nc.sdbText.getText().toString());
        assertEquals(R.id.rbMethod2, nc.modeGroup.getCheckedRadioButtonId());
        assertEquals(0, ts.stretchSeekBar.getProgress());
        assertEquals("50 % (slower)", ts.stretchText.getText().toString());
        assertAudioToolsHoldsTheMovedValues();
    }

    private static File storage() {
        return Environment.getExternalStorageDirectory();
    }

    private static void assertAudioToolsHoldsTheMovedValues() {
        // methodId 2 follows from choosing rbMethod2. Float values are compared with a tolerance,
        // and the two rates are the ones the test never moves.
        assertEquals(2, AudioTools.methodId);
        assertEquals(-30f, AudioTools.ncSdb, 0f);
        assertEquals(0.95f, AudioTools.ncNoiseRate, 1e-6f);
        assertEquals(0.98f, AudioTools.ncMusicReduction, 1e-6f);
        assertEquals(50, AudioTools.stretchFactor);
    }

    private static FolderLayout showFiles(MainActivity activity) {
        // Tab 1 of the main tab layout is the Files page.
        selectTab(activity, R.id.tabLayout, 1);
        return activity.inputPagerAdapter.filesFragment.folderLayout;
    }

    private static void selectTab(MainActivity activity, int tabLayout, int index) {
        ((TabLayout) activity.findViewById(tabLayout)).getTabAt(index).select();
        TestSupport.idle();
    }

    private static void click(FolderLayout browser, String entry) {
        // Entries are matched by their exact listed text; on a miss, the message prints the whole
        // list.
        int position = browser.item.indexOf(entry);
        assertTrue(entry + " in " + browser.item, position >= 0);
        // Passes a null view and uses the position as the item id, which is enough for the list's
        // click listener.
        browser.fileListView.performItemClick(null, position, position);
        TestSupport.idle();
    }

    private static AlertDialog openDialog(MainActivity activity, int menuItem) {
        shadowOf(activity).clickMenuItem(menuItem);
        TestSupport.idle();
        // The dialog the menu item opened is the latest one Robolectric recorded.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static AlertDialog folderDialog(MainActivity activity, String output, String record) {
        AlertDialog dialog = openDialog(activity, R.id.action_save);
        EditText out = dialog.findViewById(R.id.etOutDirectory);
        EditText rec = dialog.findViewById(R.id.etRecordDirectory);
        // Checks that the dialog opens prefilled with the activity's current folders before they
        // are replaced.
        assertEquals(activity.outputFolder + " / " + activity.recordFolder, out.getText() + " / " + rec.getText());
        out.setText(output);
        rec.setText(record);
        return dialog;
    }

    private static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        TestSupport.idle();
        // Every button must also dismiss the dialog.
        assertFalse(dialog.isShowing());
    }

    private static void assertFolders(MainActivity activity, String output, String record) {
        SharedPreferences preferences = AppPreferences.getPreferences(activity);
        // The fallbacks match AppPreferences' defaults, so an unset key reads as the default name.
        assertEquals(output, preferences.getString("output_folder_", "Vectors_Output"));
        assertEquals(record, preferences.getString("record_folder_", "Vectors_Record"));
        assertEquals(output, activity.outputFolder);
        assertEquals(record, activity.recordFolder);
    }

    private static void assertView(MainActivity activity, int url, AlertDialog dialog, int view) {
        dialog.findViewById(view).performClick();
        assertViewIntent(activity, activity.getString(url));
    }

    private static void assertViewIntent(MainActivity activity, String url) {
        // getNextStartedActivity consumes the intent, so successive calls check the started
        // activities in order.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(url, intent.getDataString());
    }
}
