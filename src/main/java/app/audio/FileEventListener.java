package app.audio;

/**
 * Listener for file events
 */
public interface FileEventListener {
    /**
     * Notify the activity that the file event occurs.
     *
     * @param event the file event which occurred
     */
    void onFileEvent(FileEvent event);

}
