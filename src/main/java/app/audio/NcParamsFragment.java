/*
 * Fragment with a radio group and three sliders for the noise-cancellation settings: processing
 * method, suppression limit in dB, noise adaptation factor and musical-noise reduction factor.
 * Each change updates the fragment's fields, copies the value into AudioParams and broadcasts
 * NCParametersChanged to the static listener list. Slider changes also push all four values to
 * AudioTools.setNcParams. onResume loads the settings from preferences and applies them to the
 * widgets, onStop writes them back, and the default button resets them and updates the widgets the
 * same way.
 */
package app.audio;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.weldalia.lse.R;

import java.util.ArrayList;
import java.util.List;

import app.settings.AppPreferences;

public class NcParamsFragment extends Fragment implements View.OnClickListener {
    public final static String TAG = NcParamsFragment.class.getSimpleName();

    /**
     * The list is static, so it is shared by every instance and outlives any one fragment.
     * notifyParamsChanged delivers to it in list order.
     */
    public static List<ParameterEventListener> listeners = new ArrayList<ParameterEventListener>();

    /**
     * Working copies of the settings. The widget listeners, onResume and the default button keep
     * them in step with AudioParams and the widgets, and onStop persists them.
     */
    public int kindMode;
    public float sdb, nn, mn;

    public Button defaultButton;
    public RadioGroup modeGroup;
    public TextView sdbText, nnText, mnText;
    public SeekBar sdbSeekBar, nnSeekBar, mnSeekBar;



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Отображаем макет
        View v = inflater.inflate(R.layout.tab_nc_fragment, container, false);

        // Кнапка дефолтных настроек
        defaultButton = (Button) v.findViewById(R.id.button_default_nc);
        defaultButton.setOnClickListener(this);

        // Группа радио кнопок - метод обработки
        modeGroup = (RadioGroup) v.findViewById(R.id.radioGroup);
        // Every change of the checked button sets kindMode, including the programmatic checks in
        // onResume and onClick. An unknown id falls back to method 0.
        modeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        switch (checkedId) {
                            case R.id.rbMethod0:
                                kindMode = 0;
                                break;
                            case R.id.rbMethod1:
                                kindMode = 1;
                                break;
                            case R.id.rbMethod2:
                                kindMode = 2;
                                break;
                            default:
                                kindMode = 0;
                                break;
                        }
                        // The radio change updates only AudioParams. AudioTools receives the new
                        // method with the next slider change, because only the sliders call
                        // setNcParams.
                        AudioParams.kindMode = kindMode;
                        if (listeners != null) {
                            notifyParamsChanged(ParameterEvent.NCParametersChanged);
                        }
                        Log.d(TAG, "++++++ mKindMode: " + kindMode);
                    }
                });

        // Ограничение подавления
        sdbText = (TextView) v.findViewById(R.id.textViewLimitSuppression);
        sdbSeekBar = (SeekBar) v.findViewById(R.id.seekBarLimitSuppression);
        // Progress p maps to sdb = p - 100, so progress 80 gives -20 dB. onResume and the default
        // button set the progress as 100 + sdb, which is the inverse.
        sdbSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                sdb = progress - 100;

                sdbText.setText(String.valueOf(sdb) + " db");
                AudioParams.sdb = sdb;
                if (listeners != null) {
                    notifyParamsChanged(ParameterEvent.NCParametersChanged);
                }
                // Passes all four current fields, including kindMode and the other two sliders'
                // values, so AudioTools always holds one consistent set.
                AudioTools.setNcParams(kindMode, sdb, nn, mn);
                Log.d(TAG, "++++++ Limitation suppression: " + sdb);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {}
        });

        // Фактор адаптации к шуму
        nnText = (TextView) v.findViewById(R.id.textViewNoiseAdaptationRate);
        nnSeekBar = (SeekBar) v.findViewById(R.id.seekBarNoiseAdaptationRate);
        nnSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress is read in hundredths, so 95 gives 0.95. The reverse mapping, 100 * nn
                // cast to int, drops any fraction.
                nn = (float) (progress / 100.0);

                nnText.setText(Float.toString(nn));
                AudioParams.nn = nn;
                if (listeners != null) {
                    notifyParamsChanged(ParameterEvent.NCParametersChanged);
                }
                AudioTools.setNcParams(kindMode, sdb, nn, mn);
                Log.d(TAG, "++++++ Noise adaptation rate: " + nn);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {}
        });

        // Фактор подавления музыкального шума
        mnText = (TextView) v.findViewById(R.id.textViewMusicRedution);
        mnSeekBar = (SeekBar) v.findViewById(R.id.seekBarMusicRedution);
        mnSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Uses the same hundredths mapping as the noise adaptation slider, so 98 gives
                // 0.98.
                mn = (float) (progress / 100.0);

                mnText.setText(Float.toString(mn));
                AudioParams.mn = mn;
                if (listeners != null) {
                    notifyParamsChanged(ParameterEvent.NCParametersChanged);
                }
                AudioTools.setNcParams(kindMode, sdb, nn, mn);
                Log.d(TAG, "++++++ Musical noise reduction: " + mn);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {}
        });

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.d(TAG, "onActivityCreated");
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d(TAG, "onStart");
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");

        // When no preference is stored, the values are method 0, -20 dB, 0.95 and 0.98. All four
        // are loaded before any widget is touched, so listeners fired below push a complete set.
        kindMode = AppPreferences.getPreferences(getContext()).getInt("method_Id", 0);
        sdb = AppPreferences.getPreferences(getContext()).getFloat("pSdb_val", -20.f);
        nn = AppPreferences.getPreferences(getContext()).getFloat("pNn_val", 0.95f);
        mn = AppPreferences.getPreferences(getContext()).getFloat("pMn_val", 0.98f);
        // If the selection changes, this check runs the radio listener above, which also notifies.
        switch (kindMode) {
            case 0:
                modeGroup.check(R.id.rbMethod0);
                break;
            case 1:
                modeGroup.check(R.id.rbMethod1);
                break;
            case 2:
                modeGroup.check(R.id.rbMethod2);
                break;
            default:
                modeGroup.check(R.id.rbMethod0);
                break;
        }
        Log.d(TAG, "onResume, mKindMode: " + kindMode +
                ", mSdb: " + sdb + ", mNn: " + nn + ", mMn: " + mn);

        sdbText.setText(String.valueOf(sdb) + " db");
        // If the progress actually changes, these calls run the slider listeners. The fields are
        // then reset from the progress, and AudioTools.setNcParams receives the loaded values.
        sdbSeekBar.setProgress((int)(100.f + sdb));
        nnText.setText(Float.toString(nn));
        nnSeekBar.setProgress((int)(100.f * nn));
        mnText.setText(Float.toString(mn));
        mnSeekBar.setProgress((int)(100.f * mn));

        // The values are copied again here because the widget listeners do not fire when a widget
        // already shows the loaded value.
        AudioParams.kindMode = kindMode;
        AudioParams.sdb = sdb;
        AudioParams.nn = nn;
        AudioParams.mn = mn;

        // One final broadcast makes sure listeners hear about the loaded settings even when no
        // widget changed.
        if (listeners != null) {
            notifyParamsChanged(ParameterEvent.NCParametersChanged);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.d(TAG, "onStop");

        // Each put uses its own editor and apply, so the four values are saved asynchronously and
        // not as one transaction. The keys match those read in onResume.
        AppPreferences.getPreferences(getContext()).edit().putInt("method_Id", kindMode).apply();
        AppPreferences.getPreferences(getContext()).edit().putFloat("pSdb_val", sdb).apply();
        AppPreferences.getPreferences(getContext()).edit().putFloat("pNn_val", nn).apply();
        AppPreferences.getPreferences(getContext()).edit().putFloat("pMn_val", mn).apply();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Log.d(TAG, "onDetach");
    }

    /**
     * Calls each listener in order on the calling thread. In this fragment it is always called
     * from UI callbacks.
     */
    public static void notifyParamsChanged(ParameterEvent event) {
        for (int i = 0; i < listeners.size(); i++) {
            ParameterEventListener listener = listeners.get(i);
            listener.onParameterChanged(event);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_default_nc:
                kindMode = 0;
                // The reset value of -18 dB differs from the -20 dB used when no preference is
                // stored.
                sdb = -18.f;
                nn = 0.95f;
                mn = 0.98f;

                // kindMode was just set to 0, so this always checks method 0. The switch has the
                // same form as the one in onResume.
                switch (kindMode) {
                    case 0:
                        modeGroup.check(R.id.rbMethod0);
                        break;
                    case 1:
                        modeGroup.check(R.id.rbMethod1);
                        break;
                    case 2:
                        modeGroup.check(R.id.rbMethod2);
                        break;
                    default:
                        modeGroup.check(R.id.rbMethod0);
                        break;
                }

                sdbText.setText(String.valueOf(sdb) + " db");
                // This gives progress 82 for -18 dB, and 95 and 98 for the two factors. Where the
                // progress changes, the slider listeners push the values to AudioTools.
                sdbSeekBar.setProgress((int)(100.f + sdb));
                nnText.setText(Float.toString(nn));
                nnSeekBar.setProgress((int)(100.f * nn));
                mnText.setText(Float.toString(mn));
                mnSeekBar.setProgress((int)(100.f * mn));

                // The values are copied directly because sliders already at these positions fire
                // no listener.
                AudioParams.kindMode = kindMode;
                AudioParams.sdb = sdb;
                AudioParams.nn = nn;
                AudioParams.mn = mn;

                if (listeners != null) {
                    notifyParamsChanged(ParameterEvent.NCParametersChanged);
                }
                break;
        }

    }


}
