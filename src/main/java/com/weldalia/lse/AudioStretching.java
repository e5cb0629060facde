/*
 * Java wrapper over a native audio-stretching engine. The constructor reads the engine version,
 * initialises the engine with the given sample rate, channel count and mode, and then caches the
 * input and output frame lengths in bytes that the engine reports. The remaining native methods
 * reset the engine and pass byte buffers in and out.
 */
package com.weldalia.lse;

import android.util.Log;

public class AudioStretching
{
    public float engineVersion;
    public int   inputFrameLen;
    public int   outputFrameLen;

    /**
     * Init runs before the frame-length queries. If a native method isn't linked, the error is
     * only logged, and any field not yet assigned stays at its default 0.
     */
    public AudioStretching(int sampleRate, int channelCount, int mode)
    {
        try {
            engineVersion = AudioStretchVersion();
            Log.d("AudioStretching", "engine version: " + engineVersion);
            AudioStretchInit(sampleRate, channelCount, 30, mode);
            inputFrameLen = GetLenInputFrameInByte();
            outputFrameLen = GetLenOutputFrameInByte();
            Log.d("AudioStretching", "lenInp: " + inputFrameLen + " lenOut: " + outputFrameLen);

        } catch (java.lang.UnsatisfiedLinkError e) {
            Log.e("AudioStretching", "WARNING: Could not load function from the native library : " + e.getMessage());
        }
    }

    public final native float AudioStretchVersion();

    public final native int AudioStretchInit(int sampleRate, int channelCount, int VolumeAmp, int mode);

    public final native int AudioStretchReset(int quality);

    public final native int SetBuffer(int bufLen, byte[] buffer);

    public final native int GetBuffer(byte[] buffer);

    public final native int GetLenInputFrameInByte();

    public final native int GetLenOutputFrameInByte();
}
