/*
 * Static, mutable format values that RecordEventListener and FilesEventListener read into the
 * format label.
 */
package app.audio;

public class AudioFormat {

    /**
     * Extracted audio file parameters
     */
    public static String mimeType = "audio/raw";
    public static int sampleRate = 0;
    public static int channelCount = 0;
    public static String elapsedTime = "00:00:00";
}
