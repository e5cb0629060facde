/*
 * Updates the main activity on its UI thread when a recording starts or stops. On runFileRecord it
 * takes the input name from AudioParams and shows it with the current AudioFormat values. On
 * stopFileRecord it takes the output name, refreshes the format label and stops and releases any
 * player. It then reloads the input file through AudioTools.loadAudioFile and stops any running
 * decode. inputFileChanged and any other event do nothing here.
 */
package app.audio;

import android.content.Context;
import android.util.Log;

import com.weldalia.lse.MainActivity;
import com.weldalia.lse.R;

/**
 * Record Events Listener
 */
public class RecordEventListener implements FileEventListener {

    public final MainActivity activity;
    /**
     * Passed only to AudioTools.loadAudioFile.
     */
    public final Context context;

    public RecordEventListener(MainActivity activity, Context context) {
        this.activity = activity;
        this.context = context;
    }

    @Override
    public void onFileEvent(FileEvent event) {

        Log.d("MainActivity", "============== TabRecordFragment onEvent: finished");

        // The whole switch runs on the UI thread because it changes labels and buttons.
        activity.runOnUiThread(new Runnable() {
            public void run() {
                switch (event) {
                    case runFileRecord:
                        activity.inputFileName = AudioParams.inputFile;
                        activity.inputFileLabel.setText(
                                "INP: " + activity.inputFileName
                        );
                        activity.audioFormatLabel.setText(
                                "Format: "
                                        + AudioFormat.mimeType
                                        + ", "
                                        + AudioFormat.sampleRate
                                        + " Hz, "
                                        + AudioFormat.channelCount
                                        + " ch, time: "
                                        + AudioFormat.elapsedTime
                        );
                        break;
                    case stopFileRecord:
                        /* Get Output OutputFileName */
                        activity.outputFileName = AudioParams.outputFile;
                        Log.d("MainActivity", "============== TabRecordFragment, outFileName: "
                                + activity.outputFileName);
                        // Written before loadAudioFile below, so it shows the AudioFormat values
                        // as they stand when the stop event arrives.
                        activity.audioFormatLabel.setText(
                                "Format: "
                                        + AudioFormat.mimeType
                                        + ", "
                                        + AudioFormat.sampleRate
                                        + " Hz, "
                                        + AudioFormat.channelCount
                                        + " ch, time: "
                                        + AudioFormat.elapsedTime
                        );
                        // Stopped, released and nulled, so later null checks see no player; the
                        // play icon is reset to match.
                        if (activity.mediaPlayer != null) {
                            activity.mediaPlayer.stop();
                            activity.mediaPlayer.release();
                            activity.mediaPlayer = null;
                            activity.playButton.setImageResource(R.drawable.ic_media_play);
                        }
                        /* Get Input information */
                        AudioTools.loadAudioFile(context, activity.inputFileName);
                        // Runs after loadAudioFile, which reads activity.inputFileName as this
                        // case leaves it unchanged. A decode still running is then stopped and the
                        // process button shows play again.
                        if (AudioTools.isDecodeRunning()){
                            AudioTools.stopDecode();
                            activity.processPlayButton.setImageResource(R.drawable.ic_media_play_process);
                        }
                        break;
                    default:
                        break;
                }
            }
        });
    }
}
