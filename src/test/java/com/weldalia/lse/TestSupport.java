package com.weldalia.lse;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

import app.audio.AudioTools;
import app.audio.LocalFolderFragment;
import app.audio.NcParamsFragment;
import app.audio.RecordFragment;
import app.audio.StretchFactorFragment;

/**
 * Starts MainActivity as the app does, and clears the static state that the app keeps in
 * AudioTools and the fragments' listener lists, which outlives one test in Robolectric's sandbox.
 */
final class TestSupport {

    /** The controller of the activity that start() built last, to stop and resume it. */
    static ActivityController<MainActivity> controller;

    private TestSupport() {
    }

    static MainActivity start(boolean grantPermissions) {
        reset();
        if (grantPermissions) {
            Application application = RuntimeEnvironment.getApplication();
            shadowOf(application).grantPermissions(Manifest.permission.RECORD_AUDIO,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        return controller.get();
    }

    static void reset() {
        Thread decode = AudioTools.decodeThread;
        AudioTools.stopDecode();
        join(decode);
        AudioTools.decodeThread = null;
        AudioTools.isRecording = false;
        join(AudioTools.recordThread);
        AudioTools.recordThread = null;
        AudioTools.audioRecord = null;
        AudioTools.isPaused = false;
        AudioTools.mimeType = "audio/raw";
        AudioTools.listeners.clear();
        RecordFragment.listeners.clear();
        LocalFolderFragment.localFolderEventListeners.clear();
        NcParamsFragment.listeners.clear();
        StretchFactorFragment.listeners.clear();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the processed playback thread has ended. */
    static void awaitDecode() throws InterruptedException {
        Thread decode = AudioTools.decodeThread;
        while (decode != null && decode.isAlive()) {
            idle();
            decode.join(20);
        }
        idle();
    }

    static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static void join(Thread thread) {
        if (thread != null) {
            try {
                thread.join(10_000);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Writes 16-bit PCM samples as a WAV file with the app's own header writer. */
    static File writeWav(File file, int rate, int channels, short[] samples) throws IOException {
        file.getParentFile().mkdirs();
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file))) {
            AudioTools.writeWavHeader(out, 1, rate, channels, 16, samples.length * 2);
            for (short sample : samples) {
                out.write(sample & 0xff);
                out.write((sample >> 8) & 0xff);
            }
        }
        return file;
    }
}
