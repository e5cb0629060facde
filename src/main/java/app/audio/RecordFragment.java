/*
 * Fragment with one button that starts and stops recording 16-bit mono microphone audio at 48 kHz
 * into a timestamped WAV file, and a label that shows the elapsed time. Starting checks the
 * permissions, creates the folder, opens an AudioRecord in AudioTools and runs a WavRecordingTask
 * on AudioTools.recordThread. It then publishes the path and format through AudioParams and
 * AudioFormat and sends runFileRecord. Stopping clears AudioTools.isRecording, joins the thread,
 * releases the recorder and sends stopFileRecord with the output path and final time. The label
 * follows AudioRecorder_getTimePosition events through a listener that is registered between
 * onActivityCreated and onDetach.
 */
package app.audio;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioRecord;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.weldalia.lse.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import app.settings.AppPreferences;

public class RecordFragment extends Fragment implements View.OnClickListener {
    public static final String TAG = RecordFragment.class.getSimpleName();
    /**
     * The list is static, so every instance shares it. notifyRecordState delivers runFileRecord
     * and stopFileRecord to it.
     */
    public static List<FileEventListener> listeners = new ArrayList<FileEventListener>();

    public FloatingActionButton recordButton;
    public TextView positionText;
    public AudioEventListener audioEventListener;
    /**
     * inpFileName is the full path of the file being recorded. outFileName is built on stop from
     * the preference folder path and fileName. fileName keeps the timestamped name from the start
     * click to the stop click.
     */
    public String inpFileName = null,
            outFileName = null,
            fileName = null;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Отображаем макет
        View v = inflater.inflate(R.layout.tab_record_fragment, container, false);

        // Текущий счетчик позиции записи
        positionText = (TextView)v.findViewById(R.id.textViewRecordPosition);
        // The label starts at zero and changes only when position events arrive.
        positionText.setText("00:00:00");

        // Кнапка Старт/Стоп
        recordButton = (FloatingActionButton)v.findViewById(R.id.fabRecord);
        recordButton.setOnClickListener(this);

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.d(TAG, "onActivityCreated");

        // Обработчик событий ядра, в данном фрагменте используется для
        // определения позиции записи
        audioEventListener = new AudioEventListener() {
            @Override
            public void onAudioEvent(final AudioEvent event) {
                Log.d(TAG, "============== AudioTools onEvent: finished");
                if(getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (event == AudioEvent.AudioRecorder_getTimePosition) {
                                String timeString;
                                long position = AudioTools.getRecordPosition();
                                // position is in microseconds. For 3723000000 µs: sec = 3723 % 60
                                // = 3, min = 62 % 60 = 2, hours = 3723000000 / 1000 / 3600 / 1000
                                // = 1. Hours do not wrap.
                                int sec = (int) (position / 1000000) % 60,
                                        min = (int) (position / 1000000 / 60) % 60,
                                        hours = (int) (position / 1000 / 60 / 60) / 1000;
                                hours = Math.abs(hours);
                                min = Math.abs(min);
                                sec = Math.abs(sec);
                                timeString = String.format("%02d:%02d:%02d", hours, min, sec);
                                positionText.setText(timeString);
                            }
                        }
                    });
                }
            }
        };
        // The instance is kept in a field because onDetach must pass this same object to remove
        // it.
        AudioTools.listeners.add(audioEventListener);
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
        AudioTools.listeners.remove(audioEventListener);
    }

    @Override
    public void onClick(View v) {
        Context context = getContext();
        FragmentActivity activity = getActivity();
        switch (v.getId()) {

            case R.id.fabRecord:
                boolean permissionGranted = false;
                // Both storage and microphone permission are needed. If either one is missing, the
                // click only requests them, so the user must click again after granting.
                int sdPermRes = ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                int audioRecRes = ContextCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO);
                if (sdPermRes == PackageManager.PERMISSION_GRANTED &&
                        audioRecRes == PackageManager.PERMISSION_GRANTED) {
                    permissionGranted = true;
                }
                if(permissionGranted) {
                    // folderName places the new file under external storage. path, taken from
                    // AppPreferences, is the prefix that forms outFileName on stop.
                    String folderName = AppPreferences.getPreferences(context).getString("record_folder_", "Vectors_Record");
                    String path = AppPreferences.getRecordFolderPath(context);
                    // The same button toggles: a running recording is stopped, otherwise a new one
                    // starts.
                    if(AudioTools.isRecording)  {
                        if(AudioTools.audioRecord != null) {
                            AudioTools.isRecording = false;
                            // The recording thread writes the WAV file as it ends; it must be
                            // there before the stop event loads it as the input.
                            try {
                                AudioTools.recordThread.join();
                            } catch (InterruptedException e) {
                                // Restores the interrupt flag. The recorder is still stopped and
                                // released below.
                                Thread.currentThread().interrupt();
                            }
                            // stop is called only on an initialized recorder. Releasing the
                            // recorder and nulling both references lets the next start create
                            // fresh ones.
                            if (AudioTools.audioRecord.getState() == AudioRecord.STATE_INITIALIZED) {
                                AudioTools.audioRecord.stop();
                            }

                            AudioTools.audioRecord.release();
                            AudioTools.audioRecord = null;
                            AudioTools.recordThread = null;
                        }
                        recordButton.setImageResource(R.drawable.mic);
                        outFileName = path + fileName;
                        Log.d(TAG, "outFileName: " + outFileName);
                        String timeStr;
                        long position = AudioTools.getRecordPosition();
                        // Same hh:mm:ss conversion as the position listener, applied to the byte
                        // count the recording left behind.
                        int sec = (int) (position / 1000000) % 60,
                                min = (int) (position / 1000000 / 60) % 60,
                                hours = (int) (position / 1000 / 60 / 60) / 1000;
                        hours = Math.abs(hours);
                        min = Math.abs(min);
                        sec = Math.abs(sec);
                        timeStr = String.format("%02d:%02d:%02d", hours, min, sec);
                        // The output path and final time are published before stopFileRecord so
                        // listeners can read them when the event arrives.
                        AudioParams.outputFile = outFileName;
                        AudioFormat.elapsedTime = timeStr;
                        if (listeners != null) {
                            notifyRecordState(FileEvent.stopFileRecord);
                        }
                    }
                    else {
                        Toast.makeText(context, "Start audio record", Toast.LENGTH_LONG).show();
                        recordButton.setImageResource(R.drawable.ic_media_stop);
                        // The name has the form record, the date as yyyy-MM-dd, an underscore, the
                        // time as HH-mm-ss, then .wav. The date and time are formatted from two
                        // separate Date objects.
                        fileName = "record" + new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date()) +
                                "_" + new SimpleDateFormat("HH-mm-ss", Locale.getDefault()).format(new Date()) + ".wav";
                        File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), folderName + "/" + fileName);
                        // mkdirs returns false both on failure and when the folder already exists.
                        // The isDirectory check tells the two apart, so only a missing folder
                        // aborts the start.
                        if(!file.getParentFile().mkdirs()) {
                            if(!file.getParentFile().isDirectory()) {
                                Toast.makeText(context, "Record file could not be created", Toast.LENGTH_LONG).show();
                                recordButton.setImageResource(R.drawable.mic);
                                break;
                            }
                        }
                        int format = android.media.AudioFormat.ENCODING_PCM_16BIT, chan = android.media.AudioFormat.CHANNEL_IN_MONO;
                        int recSampRate = 48000;
                        // The buffer is three times the device minimum for 48 kHz mono 16-bit. The
                        // same bufSize is later passed to WavRecordingTask.
                        int bufSize = 3 * AudioRecord.getMinBufferSize(recSampRate, chan, format);
                        // These are set before recording begins, so getRecordPosition divides by
                        // 48000 * 2 * 1 = 96000 bytes per second.
                        AudioTools.recordRate = recSampRate;
                        AudioTools.recordChannels = 1;

                        AudioTools.audioRecord = new AudioRecord(android.media.MediaRecorder.AudioSource.MIC, recSampRate, chan, format, bufSize);
                        if(AudioTools.audioRecord.getState() == AudioRecord.STATE_INITIALIZED) {
                            AudioTools.audioRecord.startRecording();
                        }
                        else {
                            // The microphone could not be had, e.g. another app holds it: nothing
                            // is recorded and the button returns to the microphone.
                            AudioTools.audioRecord.release();
                            AudioTools.audioRecord = null;
                            Toast.makeText(context, "Audio record could not be started", Toast.LENGTH_LONG).show();
                            recordButton.setImageResource(R.drawable.mic);
                            break;
                        }
                        // Set only after a recorder has started. A failed start leaves it false,
                        // so the next click tries to start again.
                        AudioTools.isRecording = true;

                        // The thread reference is stored in AudioTools so the stop branch can join
                        // it.
                        AudioTools.recordThread = new Thread(new WavRecordingTask(bufSize, file), "AudioRecorder Thread");
                        AudioTools.recordThread.start();

                        // The recording file becomes the current input. Its format info comes from
                        // the recording settings and is not read from the file.
                        inpFileName = file.getAbsoluteFile().toString();
                        AudioParams.inputFile = inpFileName;
                        // Информация об инпут файле (формат, скорость, количество каналов, затраченное время)
                        AudioFormat.mimeType = AudioTools.mimeType;
                        AudioFormat.sampleRate = recSampRate;
                        AudioFormat.channelCount = 1;
                        AudioFormat.elapsedTime = "00:00:00";
                        Log.d(TAG, "inpFileName: " + inpFileName);
                        if (listeners != null) {
                            notifyRecordState(FileEvent.runFileRecord);
                        }
                    }
                }
                else {
                    // Both permissions are requested even if one is already granted. The result
                    // goes to the activity under request code 1.
                    String[] permissions = {Manifest.permission.RECORD_AUDIO,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE};
                    int requestCode = 1;
                    ActivityCompat.requestPermissions(activity, permissions, requestCode);
                }

                break;
        }

    }

    /**
     * Calls each listener in order on the calling thread. Here that is the UI thread, from
     * onClick.
     */
    public static void notifyRecordState(FileEvent event) {
        for (int i = 0; i < listeners.size(); i++) {
            FileEventListener listener = listeners.get(i);
            listener.onFileEvent(event);
        }
    }


}
