package com.weldalia.lse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
public class EnginesTest {

    @BeforeClass
    public static void load() {
        System.loadLibrary("nc");
        System.loadLibrary("audistretch");
    }

    @Test
    public void noiseCancellationGivesBackAsManyBytesAsItGets() {
        NoiseCancellation nc = new NoiseCancellation(8000, 1, (char) 0, -20f, 0.95f, 0.98f);
        assertEquals(80, nc.initStatus);
        Random random = new Random(3);
        for (int size : new int[] {512, 7, 160, 1001, 2, 4096}) {
            byte[] in = new byte[size];
            random.nextBytes(in);
            byte[] out = new byte[size + 10];
            Arrays.fill(out, (byte) 42);
            assertEquals(size, nc.SetGetBuffer('\u0001', size, in, out));
            assertTrue(count42(out, 0, size) < size);
            assertEquals(10, count42(out, size, size + 10));
        }
    }

    @Test
    public void stretchingOutputFollowsThePercent() {
        for (int percent : new int[] {100, 50, 150}) {
            AudioStretching as = new AudioStretching(8000, 1, percent);
            double frames = (double) as.GetLenInputFrameInByte() / as.GetLenOutputFrameInByte();
            assertEquals(percent / 100.0, frames, 0.05);
            Random random = new Random(5);
            int total = 0;
            for (int i = 0; i < 200; i++) {
                byte[] in = new byte[512];
                random.nextBytes(in);
                as.AudioStretchReset(percent);
                byte[] out = new byte[as.SetBuffer(in.length, in)];
                total += as.GetBuffer(out);
            }
            double expected = 200 * 512 * 100.0 / percent;
            assertTrue(percent + " %: " + total, total <= expected && total > expected - 4800);
        }
    }

    private static int count42(byte[] bytes, int from, int to) {
        int count = 0;
        for (int i = from; i < to; i++) {
            count += bytes[i] == 42 ? 1 : 0;
        }
        return count;
    }
}
