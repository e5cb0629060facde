/*
 * Checks MainActivity under Robolectric: what the start screen shows, the volume tab's link to the
 * music stream, and the toast that the process-to-file and play-output buttons give. Each test
 * begins with TestSupport.start(true), which clears the static listener lists and AudioTools state
 * left by earlier tests, grants the recording and storage permissions, builds the activity and
 * runs the main looper until it is idle.
 */
package com.weldalia.lse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.media.AudioManager;
import android.os.Environment;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import app.audio.AudioTools;
import app.audio.LocalFolderFragment;
import app.audio.NcParamsFragment;
import app.audio.RecordFragment;
import app.audio.StretchFactorFragment;
import app.audio.VolumeFragment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startShowsTheSampleAsInputAndCreatesTheFolders() {
        // Permissions are granted before setup, so the activity starts as if the user had already
        // allowed them.
        MainActivity activity = TestSupport.start(true);

        assertEquals(activity.getString(R.string.about_title), activity.getSupportActionBar().getTitle().toString());
        assertEquals("Record / Files", tabs(activity.findViewById(R.id.tabLayout)));
        assertEquals("NC / TS / Volume", tabs(activity.findViewById(R.id.tabLayoutParameters)));
        assertEquals("INP: inp8khzmono.wav", text(activity, R.id.textViewInputFile));
        assertEquals("Format: audio/raw, 8000 Hz, 1 ch, time: 00:00:03", text(activity, R.id.textViewAudioFormat));
        assertEquals("OUT: ", text(activity, R.id.textViewOutputFile));
        File storage = Environment.getExternalStorageDirectory();
        assertTrue(new File(storage, "Vectors_Output").isDirectory());
        assertTrue(new File(storage, "Vectors_Record").isDirectory());

        // A recreated activity, as after a rotation, takes the old one's place in the static
        // listener lists instead of adding to them.
        List<Integer> counts = listenerCounts();
        // recreate() destroys the activity and builds a new one, so equal counts show that each
        // list loses the old instance's listeners and gains the new one's.
        TestSupport.controller.recreate();
        assertEquals(counts, listenerCounts());
    }

    @Test
    public void volumeTabShowsAndSetsTheMusicStreamVolume() {
        AudioManager audioManager = (AudioManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.AUDIO_SERVICE);
        // The asserted values are consistent with a maximum music volume of 15: 6/15 is 40 %, 80 %
        // of 15 is 12, and 4/15 truncates to 26 %.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 6, 0);
        MainActivity activity = TestSupport.start(true);
        ((TabLayout) activity.findViewById(R.id.tabLayoutParameters)).getTabAt(2).select();
        TestSupport.idle();
        VolumeFragment volume = activity.parametersPagerAdapter.volumeFragment;

        assertEquals("40 % ", volume.volumeText.getText().toString());
        volume.volumeSeekBar.setProgress(80);
        assertEquals(12, audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
        volume.defaultButton.performClick();
        assertEquals("26 % ", volume.volumeText.getText().toString());
        assertEquals(4, audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void processToFileAndPlayOutputShowTheRestriction() {
        MainActivity activity = TestSupport.start(true);
        // Both buttons are expected to show this same text rather than start any work.
        String restriction = activity.getString(R.string.label_restriction);

        activity.findViewById(R.id.fabProcessToFile).performClick();
        assertEquals(restriction, ShadowToast.getTextOfLatestToast());
        // Without the reset, the second assertion could pass on the toast from the first click.
        ShadowToast.reset();
        activity.findViewById(R.id.fabPlay2).performClick();
        assertEquals(restriction, ShadowToast.getTextOfLatestToast());
    }

    /**
     * The list is compared by position, so the order of the five lists must stay the same between
     * the two calls.
     */
    private static List<Integer> listenerCounts() {
        return Arrays.asList(AudioTools.listeners.size(), RecordFragment.listeners.size(),
                LocalFolderFragment.localFolderEventListeners.size(), NcParamsFragment.listeners.size(),
                StretchFactorFragment.listeners.size());
    }

    static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Joins the tab titles in order with " / " before every title but the first, for example
     * "Record / Files" for two tabs.
     */
    private static String tabs(TabLayout tabLayout) {
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            titles.append(i == 0 ? "" : " / ").append(tabLayout.getTabAt(i).getText());
        }
        return titles.toString();
    }
}
