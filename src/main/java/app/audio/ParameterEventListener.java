package app.audio;

/**
 * Listener for parameter events
 */
public interface ParameterEventListener {

    /**
     * Notify the activity that the parameter event occurs.
     *
     * @param event the  parameter event which occurred
     */
    void onParameterChanged(ParameterEvent event);

}
