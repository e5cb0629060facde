/*
 * On NCParametersChanged, copies kindMode, sdb, nn and mn from AudioParams into the activity, then
 * hands the activity's copies to AudioTools.setNcParams, all on the UI thread. Other events are
 * ignored. The values must be in AudioParams before the event is sent, since this listener reads
 * only them.
 */
package app.audio;

import android.util.Log;

import com.weldalia.lse.MainActivity;

public class NcEventListener implements ParameterEventListener {

    public final MainActivity activity;

    public NcEventListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onParameterChanged(ParameterEvent event) {

        Log.d("MainActivity", "============== TabNCFragment onEvent: finished");

        activity.runOnUiThread(new Runnable() {
            public void run() {
                switch (event) {
                    case NCParametersChanged:
                        activity.processingMethod = AudioParams.kindMode;
                        activity.spectralDbValue = AudioParams.sdb;
                        activity.noiseFactor = AudioParams.nn;
                        activity.musicReduction = AudioParams.mn;
                        // Called after the copy, so the activity fields and AudioTools get the
                        // same four values.
                        AudioTools.setNcParams(activity.processingMethod,
                                activity.spectralDbValue,
                                activity.noiseFactor,
                                activity.musicReduction);
                        break;
                    default:
                        break;
                }
            }
        });
    }
}
