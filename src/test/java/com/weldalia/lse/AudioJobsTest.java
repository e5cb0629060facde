/*
 * Exercises the audio paths of MainActivity under Robolectric. These are processed playback
 * (decode, noise cancellation, time stretch, pause, stop and the three-minute cap), recording to a
 * WAV file, the permission request, and plain input playback through MediaPlayer. A
 * ShadowAudioTrack listener captures processed audio into played, so assertions can measure its
 * length in 16-bit samples and its loudness. Decoding runs on AudioTools.decodeThread, so helpers
 * poll or join it while idling the main looper. The @After hook calls TestSupport.reset() so no
 * thread outlives a test.
 */
package com.weldalia.lse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.media.MediaPlayer;
import android.os.Environment;

import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Random;
import java.util.Set;

import app.audio.AudioTools;

@RunWith(RobolectricTestRunner.class)
public class AudioJobsTest {

    /**
     * Raw little-endian PCM bytes handed to the AudioTrack, two bytes per mono sample.
     */
    private final ByteArrayOutputStream played = new ByteArrayOutputStream();

    @After
    public void stopThreads() {
        // Stops any decode or record thread left running, so AudioTools statics start clean for
        // the next test.
        TestSupport.reset();
    }

    @Test
    public void processedPlaybackDenoisesStretchesPausesAndStops() throws Exception {
        MainActivity activity = TestSupport.start(true);
        // 1 s of noise only, then 1 s of a 440 Hz tone over the same noise.
        File wav = TestSupport.writeWav(new File(activity.getFilesDir(), "tone.wav"), 8000, 1, toneOverNoise(8000, 2));
        activity.inputPagerAdapter.filesFragment.fileClicked(wav);
        TestSupport.idle();
        // The listener must be in place before playback starts, or early buffers would be missed.
        listenToTrack();

        tap(activity, R.id.fabProcessWithPlay);
        assertEquals(activity.getString(R.string.alert_play_with_postprocess), ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.ic_media_pause, icon(activity));
        // Waits until the decode thread has made its AudioTrack, so the pause tap hits a running
        // playback.
        awaitTrack();
        tap(activity, R.id.fabProcessWithPlay);
        assertTrue(AudioTools.isPaused);
        assertEquals(R.drawable.ic_media_play_process, icon(activity));
        // The first sleep lets any write already under way land. Unchanged size over the next 60
        // ms then shows that output has stopped.
        Thread.sleep(20);
        int pausedAt = played.size();
        Thread.sleep(60);
        assertEquals(pausedAt, played.size());
        tap(activity, R.id.fabProcessWithPlay);
        assertFalse(AudioTools.isPaused);
        assertEquals(R.drawable.ic_media_pause, icon(activity));
        // Records every progress label seen until the decode thread ends.
        Set<String> labels = awaitDecodeWithLabels(activity);

        // A mid-playback label reached one second. After the end, the label resets to zero out of
        // two seconds.
        assertTrue(labels.toString(), labels.contains("PLAY: 00:00:01 / 00:00:02"));
        assertEquals("PLAY: 00:00:00 / 00:00:02", MainActivityTest.text(activity, R.id.textViewOutputFile));
        assertEquals(R.drawable.ic_media_play_process, icon(activity));
        assertFalse(AudioTools.isDecodeRunning());
        short[] out = samples(played.toByteArray());
        // 2 s at 8000 Hz is 16000 samples; the tolerance of 0.1 allows 1600 either way.
        assertNear(16000, out.length, 0.1);
        short[] in = toneOverNoise(8000, 2);
        // Samples 4000 to 7199 lie in the noise-only first second (0 to 7999), so output RMS under
        // half the input's shows denoising.
        double noiseIn = rms(in, 4000, 7200), noiseOut = rms(out, 4000, 7200);
        assertTrue(noiseOut + " vs " + noiseIn, noiseOut < noiseIn / 2);
        // Samples 11000 to 14999 lie in the tone half, where more than half the input's RMS must
        // survive.
        assertTrue(rms(out, 11000, 15000) > rms(in, 11000, 15000) / 2);

        // 50 % on the TS tab's seek bar doubles the length.
        ((TabLayout) activity.findViewById(R.id.tabLayoutParameters)).getTabAt(1).select();
        TestSupport.idle();
        // Progress 0 means 50 %, so 2 s of input should become about 4 s: 32000 samples, and
        // played.size() / 2 turns bytes into samples.
        activity.parametersPagerAdapter.tsFragment.stretchSeekBar.setProgress(0);
        TestSupport.idle();
        played.reset();
        tap(activity, R.id.fabProcessWithPlay);
        TestSupport.awaitDecode();
        assertNear(32000, played.size() / 2, 0.1);

        // Stop ends the thread early.
        played.reset();
        // Stretch is still 50 %, so a full run would give 64000 bytes. Under 32000 bytes shows
        // that stop cut playback short.
        tap(activity, R.id.fabProcessWithPlay);
        awaitTrack();
        tap(activity, R.id.fabStop2);
        TestSupport.awaitDecode();
        assertFalse(AudioTools.isDecodeRunning());
        assertEquals(R.drawable.ic_media_play_process, icon(activity));
        assertTrue(played.size() < 32000);
    }

    @Test
    public void processedPlaybackRefusesMissingFilesVideoAndStopsAtThreeMinutes() throws Exception {
        MainActivity activity = TestSupport.start(true);
        File gone = TestSupport.writeWav(new File(activity.getFilesDir(), "gone.wav"), 8000, 1, new short[800]);
        activity.inputPagerAdapter.filesFragment.fileClicked(gone);
        TestSupport.idle();
        // Deleted after it was selected, so the activity still holds the path and must detect the
        // file is gone on tap.
        assertTrue(gone.delete());
        tap(activity, R.id.fabProcessWithPlay);
        assertEquals("Audio file does not exist: " + gone.getAbsolutePath(), ShadowToast.getTextOfLatestToast());
        assertNull(AudioTools.decodeThread);

        // 95 s give 3:10 of output at 50 %; AudioTrack's lowest rate keeps the decode short.
        int rate = 4000;
        File longWav = TestSupport.writeWav(new File(activity.getFilesDir(), "long.wav"), rate, 1, toneOverNoise(rate, 95));
        activity.inputPagerAdapter.filesFragment.fileClicked(longWav);
        TestSupport.idle();
        // Forcing a video MIME type makes processed playback refuse before any thread starts.
        AudioTools.mimeType = "video/mp4v-es";
        tap(activity, R.id.fabProcessWithPlay);
        assertEquals("Current format does not support !", ShadowToast.getTextOfLatestToast());
        assertNull(AudioTools.decodeThread);

        AudioTools.mimeType = "audio/raw";
        // Sets the factor directly on the activity rather than through the seek bar.
        activity.stretchFactor = 50;
        listenToTrack();
        tap(activity, R.id.fabProcessWithPlay);
        TestSupport.awaitDecode();
        assertEquals(activity.getString(R.string.label_restriction_time), ShadowToast.getTextOfLatestToast());
        // Bytes / 2 gives samples, and samples / rate gives seconds. Stopping between 180 and 184
        // s counts as the cap.
        int seconds = played.size() / 2 / rate;
        assertTrue("stopped after " + seconds + " s", seconds >= 180 && seconds < 185);
        assertEquals(R.drawable.ic_media_play_process, icon(activity));

        // A file that is there but holds no audio fails to load, and its playback ends at once.
        activity.inputPagerAdapter.filesFragment.fileClicked(notAudio(activity));
        TestSupport.idle();
        assertEquals(activity.getString(R.string.error_loading_data), ShadowToast.getTextOfLatestToast());
        // Tapping play for the unloadable file still starts a decode that ends at once and
        // restores the play icon.
        tap(activity, R.id.fabProcessWithPlay);
        TestSupport.awaitDecode();
        assertEquals(R.drawable.ic_media_play_process, icon(activity));
    }

    @Test
    public void recordWritesAWavThatBecomesTheInput() throws Exception {
        MainActivity activity = TestSupport.start(true);
        File folder = new File(Environment.getExternalStorageDirectory(), "Vectors_Record");
        tap(activity, R.id.fabRecord);
        // Roughly 80 ms of recording between the start and stop taps.
        Thread.sleep(80);
        TestSupport.idle();
        tap(activity, R.id.fabRecord);
        TestSupport.idle();

        File[] files = folder.listFiles();
        assertEquals(1, files.length);
        byte[] bytes = Files.readAllBytes(files[0].toPath());
        ByteBuffer header = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
        assertTrue(bytes.length > 44);
        assertEquals("RIFF", new String(bytes, 0, 4, "US-ASCII"));
        // The RIFF chunk size is the file length minus its first 8 bytes.
        assertEquals(bytes.length - 8, header.getInt(4));
        assertEquals("WAVEfmt ", new String(bytes, 8, 8, "US-ASCII"));
        assertEquals(16, header.getInt(16));
        assertEquals(1, header.getShort(20));
        assertEquals(1, header.getShort(22));
        // 48000 Hz mono 16-bit gives a byte rate of 48000 × 2 = 96000 and a block align of 2.
        assertEquals(48000, header.getInt(24));
        assertEquals(96000, header.getInt(28));
        assertEquals(2, header.getShort(32));
        assertEquals(16, header.getShort(34));
        assertEquals("data", new String(bytes, 36, 4, "US-ASCII"));
        // The data chunk size is the file length minus the 44-byte header.
        assertEquals(bytes.length - 44, header.getInt(40));
        String path = files[0].getAbsolutePath();
        assertEquals(path, activity.inputFileName);
        assertEquals("INP: " + path, MainActivityTest.text(activity, R.id.textViewInputFile));
        assertTrue(MainActivityTest.text(activity, R.id.textViewAudioFormat).contains(", 48000 Hz, 1 ch"));
        assertEquals(48000, AudioTools.sampleRate);
    }

    @Test
    public void recordWithoutPermissionsOnlyAsksForThem() {
        // false starts the activity without the needed permissions granted.
        MainActivity activity = TestSupport.start(false);
        ShadowActivity.PermissionsRequest before = shadowOf(activity).getLastRequestedPermission();
        tap(activity, R.id.fabRecord);

        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Compared by reference, to prove that the tap made a new request rather than leaving an
        // older one.
        assertTrue(request != before);
        assertEquals(Arrays.asList(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE),
                Arrays.asList(request.requestedPermissions));
        assertFalse(AudioTools.isRecording);
        assertNull(AudioTools.recordThread);
        // The record folder exists but stays empty, since nothing was recorded.
        assertEquals(0, new File(Environment.getExternalStorageDirectory(), "Vectors_Record").list().length);
    }

    @Test
    public void playInputPausesResumesCompletesAndStops() throws Exception {
        MainActivity activity = TestSupport.start(true);
        tap(activity, R.id.fabPlay1);
        MediaPlayer player = activity.mediaPlayer;
        assertTrue(player.isPlaying());
        tap(activity, R.id.fabPlay1);
        assertFalse(player.isPlaying());
        // Pausing keeps the same player instance, which the next tap resumes.
        assertTrue(player == activity.mediaPlayer);
        tap(activity, R.id.fabPlay1);
        assertTrue(player.isPlaying());
        // Advancing the clock 3100 ms lets playback finish. Completion releases the player (state
        // END) and clears the field.
        TestSupport.idleFor(3100);
        assertNull(activity.mediaPlayer);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());

        File wav = TestSupport.writeWav(new File(activity.getFilesDir(), "in.wav"), 8000, 1, new short[16000]);
        activity.inputPagerAdapter.filesFragment.fileClicked(wav);
        TestSupport.idle();
        tap(activity, R.id.fabPlay1);
        player = activity.mediaPlayer;
        assertTrue(player.isPlaying());
        // 16000 samples at 8000 Hz make 2000 ms.
        assertEquals(2000, player.getDuration());
        tap(activity, R.id.fabStop1);
        assertNull(activity.mediaPlayer);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());

        activity.inputPagerAdapter.filesFragment.fileClicked(notAudio(activity));
        TestSupport.idle();
        // Clears earlier toasts, so the assertion sees only the one this tap raises.
        ShadowToast.reset();
        tap(activity, R.id.fabPlay1);
        assertNull(activity.mediaPlayer);
        assertEquals(activity.getString(R.string.error_loading_data), ShadowToast.getTextOfLatestToast());
    }

    private static File notAudio(MainActivity activity) throws Exception {
        File file = new File(activity.getFilesDir(), "notes.wav");
        Files.write(file.toPath(), "not audio".getBytes("US-ASCII"));
        return file;
    }

    private static void tap(MainActivity activity, int id) {
        // performClick returns true only when a click listener handled the tap.
        assertTrue(activity.findViewById(id).performClick());
    }

    private static int icon(MainActivity activity) {
        // Identifies the process button's current icon by the resource it was created from.
        return shadowOf(activity.processPlayButton.getDrawable()).getCreatedFromResId();
    }

    private void listenToTrack() {
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> played.write(data, 0, data.length));
    }

    private static void awaitTrack() throws InterruptedException {
        // Polls every millisecond, failing early if the decode ended without making a track.
        while (AudioTools.audioTrack == null) {
            assertTrue(AudioTools.isDecodeRunning());
            Thread.sleep(1);
        }
    }

    private static Set<String> awaitDecodeWithLabels(MainActivity activity) throws InterruptedException {
        Set<String> labels = new HashSet<>();
        while (AudioTools.isDecodeRunning()) {
            TestSupport.idle();
            labels.add(MainActivityTest.text(activity, R.id.textViewOutputFile));
            // join(10) bounds each wait, so labels are sampled about every 10 ms while the main
            // looper keeps running.
            AudioTools.decodeThread.join(10);
        }
        TestSupport.idle();
        return labels;
    }

    /** White noise throughout, plus a 440 Hz tone in the second half. */
    private static short[] toneOverNoise(int rate, int seconds) {
        // A fixed seed makes the same samples each call, so the input can be rebuilt for
        // comparison with the output.
        Random random = new Random(7);
        short[] samples = new short[rate * seconds];
        for (int i = 0; i < samples.length; i++) {
            // The first half carries no tone. The second half adds a 6000-amplitude 440 Hz sine
            // under Gaussian noise with a standard deviation of 1500.
            double tone = i < samples.length / 2 ? 0 : 6000 * Math.sin(2 * Math.PI * 440 * i / rate);
            samples[i] = (short) (tone + 1500 * random.nextGaussian());
        }
        return samples;
    }

    private static short[] samples(byte[] pcm) {
        short[] samples = new short[pcm.length / 2];
        // Little-endian, the same byte order the test writes and checks in WAV files.
        ByteBuffer.wrap(pcm).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(samples);
        return samples;
    }

    private static double rms(short[] samples, int from, int to) {
        double sum = 0;
        for (int i = from; i < to; i++) {
            sum += (double) samples[i] * samples[i];
        }
        // The range is from inclusive to to exclusive. An empty range divides zero by zero and
        // gives NaN.
        return Math.sqrt(sum / (to - from));
    }

    private static void assertNear(int expected, int actual, double tolerance) {
        // The tolerance is a fraction of expected; for example, 0.1 of 32000 allows 3200 either
        // way.
        assertTrue(actual + " not near " + expected, Math.abs(actual - expected) <= expected * tolerance);
    }
}
