/*
 * Fragment with a seek bar that sets the stretch percent as progress plus 50, so progress 50 is
 * 100 %. Each change shows the percent with a low, normal or high label and stores it in
 * AudioParams.stretchFactor. It then calls each listener in the static list, which all instances
 * share. The percent is saved under stretch_factor_Id in onStop and read back in onResume, with
 * 100 as the default; onResume also notifies the listeners. The default button sets 100 %.
 */
package app.audio;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.weldalia.lse.R;

import java.util.ArrayList;
import java.util.List;

import app.settings.AppPreferences;

public class StretchFactorFragment extends Fragment implements View.OnClickListener {

    public final static String TAG = StretchFactorFragment.class.getSimpleName();

    /**
     * Current stretch percent; onStop saves it, so its last value is what the next onResume
     * restores.
     */
    public int stretchFactor;

    public TextView stretchText;
    public Button defaultButton;
    public SeekBar stretchSeekBar;

    /**
     * Registered parameter event listeners
     */
    public static List<ParameterEventListener> listeners = new ArrayList<>();

    public StretchFactorFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.tab_ts_fragment, container, false);

        stretchText = view.findViewById(R.id.textViewStretchFactor);

        defaultButton = view.findViewById(R.id.button_default_ts);
        defaultButton.setOnClickListener(this);

        stretchSeekBar = view.findViewById(R.id.seekBarStretchFactor);
        // Also runs when setProgress changes the value from code, as in onResume and onClick, not
        // only on user drags.
        stretchSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Examples: progress 30 gives 80 % (low), 50 gives 100 % (normal), 70 gives 120 %
                // (high).
                stretchFactor = progress + 50;
                if (stretchFactor == 100){
                    stretchText.setText(String.valueOf(stretchFactor) + " % (" + getResources().getString(R.string.label_stretch_norma) +")");
                }
                else {
                    if (stretchFactor < 100){
                        stretchText.setText(String.valueOf(stretchFactor) + " % (" + getResources().getString(R.string.label_stretch_low) +")");
                    }
                    else {
                        stretchText.setText(String.valueOf(stretchFactor) + " % (" + getResources().getString(R.string.label_stretch_high) +")");
                    }
                }
                // TsEventListener reads the percent from AudioParams.stretchFactor, so it must be
                // set before the listeners are notified.
                AudioParams.stretchFactor = stretchFactor;
                // notify Ts Fragment here
                if (listeners != null)
                    notifyParameterChanged(ParameterEvent.StretchFactorChanged);
                // Set after the listeners run; when this runs on the UI thread, TsEventListener
                // has already written the same value here.
                AudioTools.stretchFactor = stretchFactor;
                Log.d(TAG, "++++++ StretchFactorPerCent: " + stretchFactor);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d(TAG, "onStart");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.d(TAG, "onActivityCreated");
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");

        // 100 is used when no value has been saved yet.
        stretchFactor = AppPreferences.getPreferences(getContext()).getInt("stretch_factor_Id", 100);
        // The label is written here from the loaded value, with the same range text as the seek bar
        // listener, because setProgress calls onProgressChanged only when the value changes.
        int range = stretchFactor == 100 ? R.string.label_stretch_norma : stretchFactor < 100 ? R.string.label_stretch_low : R.string.label_stretch_high;
        stretchText.setText(String.valueOf(stretchFactor) + " % (" + getResources().getString(range) +")");
        // Inverse of the listener's mapping: 120 % becomes progress 70.
        stretchSeekBar.setProgress(stretchFactor - 50);
        AudioParams.stretchFactor = stretchFactor;
        // notify Ts Fragment here
        if (listeners != null)
            notifyParameterChanged(ParameterEvent.StretchFactorChanged);
    }

    @Override
    public void onStop() {
        super.onStop();

        Log.d(TAG, "onStop");
        // Saved on every stop so the value is there for the next onResume; apply writes in the
        // background.
        SharedPreferences.Editor editor = AppPreferences.getPreferences(getContext()).edit();
        editor.putInt("stretch_factor_Id", stretchFactor);
        editor.apply();
    }

    @Override
    public void onDetach() {
        super.onDetach();

        Log.d(TAG, "onDetach");
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.button_default_ts){
            stretchFactor = 100;
            stretchText.setText(String.valueOf(stretchFactor) + " % (" + getResources().getString(R.string.label_stretch_norma) +")");
            // Progress 50 is 100 %. If the bar moves, the seek bar listener also sets
            // AudioTools.stretchFactor and notifies again.
            stretchSeekBar.setProgress(stretchFactor - 50);

            // Needed when the bar was already at 50, since setProgress then does not run the
            // listener.
            AudioParams.stretchFactor = stretchFactor;
            // notify Ts Fragment here
            if (listeners != null)
                notifyParameterChanged(ParameterEvent.StretchFactorChanged);
        }
    }

    /**
     * Calls each registered listener in list order on the caller's thread; a listener added twice
     * is called twice, and an empty list does nothing.
     */
    public static void notifyParameterChanged(ParameterEvent event) {
        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).onParameterChanged(event);
        }
    }

}
