/*
 * Gives Java access to native methods from the "nc" library, which MainActivity loads. The
 * constructor asks for the engine version and initializes the engine, keeping the returned status
 * in initStatus.
 */
package com.weldalia.lse;

import android.util.Log;

public class NoiseCancellation {
    public float engineVersion = 0.0f;
    public int initStatus;

    public NoiseCancellation (int samplesPerSec, int frameSize, char mode, float sDb,  float nNv, float mNv) {
        try {
            engineVersion = SpectSubtractVersion();
            Log.d("NoiseCancellation", "engine version: " + engineVersion);
            initStatus = SpectSubtractInit(samplesPerSec, frameSize, mode, sDb,  nNv, mNv);
        }
        catch (UnsatisfiedLinkError e) {
            Log.e("NoiseCancellation", "WARNING: Could not load native library: " + e.getMessage());
        }
    }

    /**
     * A native method that is implemented by the 'nc' native library,
     * which is packaged with this application.
     */
    public final native float SpectSubtractVersion();
    public final native int SpectSubtractInit (int samplesPerSec, int frameSize, char mode, float sDb,  float nNv, float mNv);
    public final native int SpectSubtractReset(char mode,  float sDb,  float nNv, float mNv);
    public final native int SetGetBuffer(char mode, int framesLength, byte[] inData, byte[] outData);
}
