/*
 * Receives the StretchFactorChanged events that StretchFactorFragment sends and applies them on
 * the activity's UI thread; other events do nothing.
 */
package app.audio;

import android.util.Log;

import com.weldalia.lse.MainActivity;

/**
 * Ts Events Listener
 */
public class TsEventListener implements ParameterEventListener {

    public final MainActivity activity;

    public TsEventListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onParameterChanged(ParameterEvent event) {

        Log.d("MainActivity", "============== TabTSFragment onEvent: finished");

        // runOnUiThread runs the block at once when already on the UI thread, as when the seek bar
        // listener notifies. Otherwise it posts the block, so the copy may land after notify
        // returns.
        activity.runOnUiThread(new Runnable() {
            public void run() {
                switch (event) {
                    case StretchFactorChanged:
                        // AudioParams.stretchFactor holds the stretch percent set by
                        // StretchFactorFragment. It goes both to the activity and to
                        // AudioTools.stretchFactor.
                        activity.stretchFactor = AudioParams.stretchFactor;
                        AudioTools.stretchFactor = AudioParams.stretchFactor;
                        break;
                    default:
                        break;
                }
            }
        });
    }
}
