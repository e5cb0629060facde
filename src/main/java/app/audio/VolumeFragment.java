/*
 * Shows and sets the music stream volume as a 0 to 100 percent on a seek bar. onCreateView reads
 * the current and maximum stream index from AudioManager and converts them to a percent. Each bar
 * change converts back to an index and applies it at once. onResume reads the system volume again,
 * so changes made elsewhere while the fragment was paused appear in the bar. The default button
 * sets 26 %.
 */
package app.audio;

import android.content.Context;
import android.media.AudioManager;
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

public class VolumeFragment extends Fragment implements View.OnClickListener {

    public final static String TAG = VolumeFragment.class.getSimpleName();

    /**
     * Percent shown on the bar, from 0 to maxProgress.
     */
    public int volumePercent;
    /**
     * Stream volume index in AudioManager units, from 0 to maxVolume.
     */
    public int volume;
    public int maxVolume;

    public AudioManager audioManager;

    public TextView volumeText;
    public Button defaultButton;
    public SeekBar volumeSeekBar;

    /**
     * With a max of 100, bar progress equals the percent directly.
     */
    public int maxProgress = 100;

    public VolumeFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");
        audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Truncates: with maxVolume 15 and volume 7, 700.0 / 15 = 46.67 gives 46 %.
        volumePercent = (int)(volume * 100.0/maxVolume);
        Log.d(TAG, "++++++ mMaxVolume: " + maxVolume);
        Log.d(TAG, "++++++ VolumePerCent: " + volumePercent + ", mVolume: " + volume);

        View view = inflater.inflate(R.layout.tab_volume_fragment, container, false);

        volumeText = view.findViewById(R.id.textViewVolume);
        volumeText.setText(String.valueOf(volumePercent) + " % ");

        defaultButton = view.findViewById(R.id.button_default_volume);
        defaultButton.setOnClickListener(this);

        volumeSeekBar = view.findViewById(R.id.seekBarVolume);
        volumeSeekBar.setMax(maxProgress);
        // Set before the listener is attached, so showing the first value does not write the
        // volume back.
        volumeSeekBar.setProgress(volumePercent);
        volumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                volumePercent = progress;
                volumeText.setText(String.valueOf(volumePercent) + " % ");
                // Rounds to the nearest index: 46 % of 15 is 6.9, plus 0.5 is 7.4, giving 7, the
                // index the percent came from.
                volume = (int) (0.5 + volumePercent * maxVolume / 100.0);
                // Flags 0, so no system volume panel is shown.
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
                Log.d(TAG, "++++++ VolumePerCent: " + volumePercent + ", mVolume: " + volume);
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

        volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        volumePercent = (int)(volume * 100.0/maxVolume);
        volumeText.setText(String.valueOf(volumePercent) + " % ");
        // If the percent differs from the bar's, this runs the listener, which writes the index
        // back through setStreamVolume.
        volumeSeekBar.setProgress(volumePercent);
        Log.d(TAG, "onResume, ++++++ VolumePerCent: " + volumePercent + ", mVolume: " + volume);
    }

    @Override
    public void onStop() {
        super.onStop();

        Log.d(TAG, "onStop");
    }

    @Override
    public void onDetach() {
        super.onDetach();

        Log.d(TAG, "onDetach");
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.button_default_volume){
            volumePercent = 26;
            volumeText.setText(String.valueOf(volumePercent) + " % ");
            // Runs the listener only if the bar was not already at 26, so the next two lines apply
            // the volume in every case.
            volumeSeekBar.setProgress(volumePercent);
            // With 15 steps, 26 % is 3.9, plus 0.5 gives index 4.
            volume = (int) (0.5 + volumePercent * maxVolume / 100.0);
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
            Log.d(TAG, "++++++ default, VolumePerCent: " + volumePercent + ", mVolume: " + volume);
        }
    }

}
