/*
 * Names the events that AudioTools.notifyEvent delivers to each registered AudioEventListener.
 */
package app.audio;

public enum AudioEvent {
    DecoderPlay_isFinished,
    DecoderPlayNC_isFinished,
    DecoderPlayNC_getTimePosition,
    DecoderNCToWavFile_isFinished,
    DecoderNCToWavFile_isRun,
    AudioRecorder_getTimePosition,
    AudioRecorder_isRun,
    AUDIO_PROCESSING_UPDATED
}
