/*
 * Reacts to a file event by refreshing the main activity on its UI thread. Only inputFileChanged
 * does anything. It copies the input and output file names from AudioParams into the activity and
 * rewrites the input and format labels. Then it stops any player and any running decode. The
 * format label takes mime type, rate and channels from AudioTools and the time string from
 * AudioFormat.
 */
package app.audio;

import android.util.Log;

import com.weldalia.lse.MainActivity;
import com.weldalia.lse.R;

/**
 * Files event listener
 */
public class FilesEventListener implements FileEventListener {

    /**
     * Activity whose public fields, labels and buttons this listener writes.
     */
    public final MainActivity activity;

    public FilesEventListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFileEvent(FileEvent event) {

        Log.d("MainActivity", "============== TabFilesFragment onEvent: finished");

        // Labels and buttons may only be changed on the UI thread; runOnUiThread posts the block
        // there, or runs it at once when already on it.
        activity.runOnUiThread(new Runnable() {
            public void run() {
                switch (event) {
                    case inputFileChanged:
                        activity.inputFileName = AudioParams.inputFile;
                        activity.inputFileLabel.setText(
                                "INP: " + activity.inputFileName
                        );
                        activity.audioFormatLabel.setText(
                                "Format: "
                                        + AudioTools.mimeType
                                        + ", "
                                        + AudioTools.sampleRate
                                        + " Hz, "
                                        + AudioTools.channelCount
                                        + " ch, time: "
                                        + AudioFormat.elapsedTime
                        );
                        /* Get Output OutputFileName */
                        activity.outputFileName = AudioParams.outputFile;
                        Log.d("MainActivity", "============== TabFilesFragment, outFileName: "
                                + activity.outputFileName);
                        // Releasing frees the player and nulling the field marks that none exists,
                        // so a later null check sees no player; the play icon is reset to match.
                        if (activity.mediaPlayer != null) {
                            activity.mediaPlayer.stop();
                            activity.mediaPlayer.release();
                            activity.mediaPlayer = null;
                            activity.playButton.setImageResource(R.drawable.ic_media_play);
                        }
                        // A decode still running is stopped and the process button shows play
                        // again.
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
