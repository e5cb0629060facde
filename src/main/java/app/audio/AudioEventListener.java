/*
 * Callback that AudioTools.notifyEvent invokes once per event, on the thread that sent it.
 */
package app.audio;

public interface AudioEventListener {

    void onAudioEvent(AudioEvent event);

}
