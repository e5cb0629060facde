/*
 * Runs the app's main screen: it builds two tabbed pagers, one for choosing the input and one for
 * the processing parameters, and sends the clicks of six floating buttons to onClick. onCreate
 * reads saved parameters and folder names into public fields, loads the default input through
 * AudioTools, and adds listener objects to static lists held by the fragment classes and
 * AudioTools; onDestroy removes those same objects. Plain input playback uses a local MediaPlayer.
 * Processed playback copies the parameter fields into AudioTools statics and starts
 * DecoderPlaybackTask on a daemon thread. Progress and completion come back through
 * audioEventListener, which updates the buttons and labels on the UI thread.
 */
package com.weldalia.lse;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import app.audio.AudioEvent;
import app.audio.AudioEventListener;
import app.audio.AudioTools;
import app.audio.DecoderPlaybackTask;
import app.audio.FilesEventListener;
import app.audio.FolderDefaultsListener;
import app.audio.FolderSelectListener;
import app.audio.LocalFolderFragment;
import app.audio.MainPagerAdapter;
import app.audio.MainTabListener;
import app.audio.NcEventListener;
import app.audio.NcParamsFragment;
import app.audio.NoOpDialogListener;
import app.audio.ParametersTabListener;
import app.audio.PrivacyPolicyListener;
import app.audio.RecordEventListener;
import app.audio.RecordFragment;
import app.audio.StoreLinkListener;
import app.audio.StretchFactorFragment;
import app.audio.TabPagerAdapter;
import app.audio.TsEventListener;
import app.audio.UrlLinkListener;
import app.audio.UserAgreementListener;
import app.settings.AppPreferences;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;

import java.io.File;
import java.io.IOException;

public class MainActivity extends AppCompatActivity implements View.OnClickListener {
    public ViewPager inputViewPager;
    public MainPagerAdapter inputPagerAdapter;

    public ViewPager parametersViewPager;
    public TabPagerAdapter parametersPagerAdapter;

    public TextView inputFileLabel;
    public TextView outputFileLabel;
    public TextView audioFormatLabel;

    public FloatingActionButton playButton;
    public FloatingActionButton stopButton;
    public FloatingActionButton processFileButton;
    public FloatingActionButton processPlayButton;
    public FloatingActionButton play2Button;
    public FloatingActionButton stop2Button;
    /**
     * Player for the unprocessed input, or null when none is loaded. Stop, completion, a failed
     * prepare and onDestroy all release it and set it back to null, so outside onClick a non-null
     * value is a prepared player.
     */
    public MediaPlayer mediaPlayer;

    /**
     * A value containing "/" is played from the file system and a bare name from the app's assets;
     * onCreate starts it at the bundled asset name.
     */
    public String inputFileName;
    public String outputFileName = null;
    public String outputFolder;
    public String recordFolder;
    /**
     * These five processing values are read from preferences in onCreate and copied into
     * AudioTools at the moment processed playback starts.
     */
    public float spectralDbValue;
    public float noiseFactor;
    public float musicReduction;
    public int stretchFactor;
    public int processingMethod;
    /**
     * Prefix joined to the default input name to build outputFileName; it is empty until onCreate
     * reads it from AppPreferences.
     */
    public String folderPath = "";
    /**
     * These listeners are kept in fields so that onDestroy can remove exactly the objects onCreate
     * added to the static lists.
     */
    public FilesEventListener filesEventListener;
    public RecordEventListener recordEventListener;
    public NcEventListener ncEventListener;
    public TsEventListener tsEventListener;
    public AudioEventListener audioEventListener;

    @Override
    public void onClick(View view) {
        // The six buttons share this one listener, and each branch is chosen by the clicked view's
        // id.
        if (view.getId() == R.id.fabProcessWithPlay) {

            // Inputs whose mime type starts with this prefix are refused with a message before any
            // file check or thread start.
            if (AudioTools.mimeType.startsWith("video/mp4v-es")) {
                Toast.makeText(this, "Current format does not support !", Toast.LENGTH_LONG).show();
                return;
            }
            File f = new File(inputFileName);
            // The bundled asset name is exempt: as a relative File it does not exist on disk, but
            // it is opened from assets later. Any other missing path only shows a message.
            if (!f.exists() && inputFileName.compareTo("inp8khzmono.wav") != 0) {
                Toast toast = Toast.makeText(this, "Audio file does not exist: " + inputFileName, Toast.LENGTH_SHORT);
                toast.show();
            } else {
                // While a decode is running, the same button pauses and resumes it instead of
                // starting a second thread.
                if (AudioTools.isDecodeRunning()) {
                    // isPaused only changes when an audioTrack exists. The icon is updated either
                    // way.
                    if(AudioTools.isPaused == false) {
                        if(AudioTools.audioTrack != null) {
                            AudioTools.isPaused = true;
                            AudioTools.audioTrack.pause();
                        }
                        processPlayButton.setImageResource(R.drawable.ic_media_play_process);
                    }
                    else {
                        if(AudioTools.audioTrack != null) {
                            AudioTools.isPaused = false;
                            AudioTools.audioTrack.play();
                        }
                        processPlayButton.setImageResource(R.drawable.ic_media_pause);
                    }
                }
                else {
                    Toast toastAlert = Toast.makeText(this, R.string.alert_play_with_postprocess, Toast.LENGTH_SHORT);
                    toastAlert.show();
                    // The icon shows pause at once and stop2Button is enabled, so the running
                    // decode can be paused here or stopped with fabStop2.
                    processPlayButton.setImageResource(R.drawable.ic_media_pause);
                    stop2Button.setEnabled(true);
                    Log.d("AudioTools", "=================decoderMpegWithNC: START ! ================");
                    // The parameter fields are written into the AudioTools statics before the
                    // thread is created, so they are in place when the task starts.
                    AudioTools.methodId = processingMethod;
                    AudioTools.ncSdb = spectralDbValue;
                    AudioTools.ncNoiseRate = noiseFactor;
                    AudioTools.ncMusicReduction = musicReduction;
                    AudioTools.stretchFactor = stretchFactor;
                    // decode and play with post-processing on a background daemon thread
                    AudioTools.decodeThread = new Thread(new DecoderPlaybackTask(inputFileName, this));
                    AudioTools.decodeThread.setName("decoderThread");
                    // As a daemon thread it does not keep the process alive by itself.
                    AudioTools.decodeThread.setDaemon(true);
                    AudioTools.decodeThread.start();
                    // start() returns at once, so this line is logged when the thread has been
                    // launched, not when decoding ends; the end is reported later as
                    // DecoderPlayNC_isFinished.
                    Log.d("MainActivity", "+++++++++++++++++++++++++ decoderMpegPlayWithNC - is finished");
                }
            }
        }
        else if (view.getId() == R.id.fabProcessToFile || view.getId() == R.id.fabPlay2) {
            Toast toast = Toast.makeText(this, R.string.label_restriction, Toast.LENGTH_LONG);
            toast.show();
        }
        else if (view.getId() == R.id.fabPlay1) {
            // There are three cases. A playing player is paused and the method returns. A paused
            // player skips creation and is resumed by start() below. With no player, a new one is
            // built and prepared first.
            if (mediaPlayer != null) {
                if (mediaPlayer.isPlaying())
                {
                    mediaPlayer.pause();
                    playButton.setImageResource(R.drawable.ic_media_play);
                    return;
                }
            }
            else {
                try {
                    mediaPlayer = new MediaPlayer();
                    // A name containing "/" is a file path. A bare name is read from the APK's
                    // assets through a descriptor with its start offset and length.
                    if(inputFileName.contains("/")){
                        mediaPlayer.setDataSource(inputFileName);
                    }
                    else {
                        AssetFileDescriptor fileDescriptor = getAssets().openFd(inputFileName);
                        mediaPlayer.setDataSource(
                                fileDescriptor.getFileDescriptor(),
                                fileDescriptor.getStartOffset(),
                                fileDescriptor.getLength());
                        // The descriptor may be closed as soon as setDataSource has returned.
                        fileDescriptor.close();
                    }
                    // prepare() is synchronous, so the input is loaded on the UI thread before
                    // start() is reached.
                    mediaPlayer.prepare();
                    // On completion the player is released and cleared, so the next tap on
                    // fabPlay1 builds a fresh one.
                    mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        public void onCompletion(MediaPlayer mPlayer1) {
                            Log.d("MainActivity", "---------------------------onCompletion mPlayer1");
                            mediaPlayer.stop();
                            mediaPlayer.release();
                            mediaPlayer = null;
                            playButton.setImageResource(R.drawable.ic_media_play);
                        }
                    });
                } catch (IllegalArgumentException | IllegalStateException | IOException ex) {
                    ex.printStackTrace();
                    // A player that could not be prepared cannot start: it is dropped, and the
                    // next tap tries again.
                    mediaPlayer.release();
                    mediaPlayer = null;
                    Toast.makeText(this, R.string.error_loading_data, Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            // Reached both by a freshly prepared player and by a paused one being resumed.
            mediaPlayer.start();
            playButton.setImageResource(R.drawable.ic_media_pause);
        }
        else if (view.getId() == R.id.fabStop1) {
            if (mediaPlayer != null) {
                // Stop releases the player fully rather than rewinding it, so the next play
                // prepares the input again from its beginning.
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
                playButton.setImageResource(R.drawable.ic_media_play);
            }
        }
        else if (view.getId() == R.id.fabStop2) {
            // Does nothing when no decode is running. The play-process icon is reset only after
            // stopDecode() has been called.
            if (AudioTools.isDecodeRunning()) {
                AudioTools.stopDecode();
                processPlayButton.setImageResource(R.drawable.ic_media_play_process);
            }
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.about_title);
        toolbar.setTitleTextColor(getResources().getColor(R.color.colorText));
        setSupportActionBar(toolbar);

        // Create the adapter that will return a fragment for each of the
        // primary sections of the activity.
        inputViewPager = findViewById(R.id.viewPagerInput);

        // Create a tab layout with input files and input parameters
        TabLayout tabLayout = findViewById(R.id.tabLayout);
        tabLayout.setTabTextColors(
                getResources().getColor(R.color.colorHeaderText), getResources().getColor(R.color.colorHeaderText));
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        tabLayout.setupWithViewPager(inputViewPager);

        inputPagerAdapter = new MainPagerAdapter(this, getSupportFragmentManager());
        inputViewPager.setAdapter(inputPagerAdapter);
        inputViewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));

        MainTabListener tabListener = new MainTabListener(this);
        tabLayout.addOnTabSelectedListener(tabListener);

        filesEventListener = new FilesEventListener(this);
        // These listener lists are static. Every onCreate adds another entry, and each entry holds
        // this activity instance until onDestroy removes it.
        LocalFolderFragment.localFolderEventListeners.add(filesEventListener);
        recordEventListener = new RecordEventListener(this, this);
        RecordFragment.listeners.add(recordEventListener);
        // end input files

        // Create the adapter that will return a fragment for each of the primary sections of the activity.
        parametersViewPager = findViewById(R.id.viewPagerParameters);
        // Tab layout for the parameter pages, kept in sync with the pager
        TabLayout tabLayoutParameters = findViewById(R.id.tabLayoutParameters);
        tabLayoutParameters.setTabTextColors(
                getResources().getColor(R.color.colorHeaderText), getResources().getColor(R.color.colorHeaderText));
        tabLayoutParameters.setTabGravity(TabLayout.GRAVITY_FILL);
        tabLayoutParameters.setupWithViewPager(parametersViewPager);
        // Create the adapter that will return a fragment for each of the primary sections of the activity.
        parametersPagerAdapter = new TabPagerAdapter(this, getSupportFragmentManager());
        parametersViewPager.setAdapter(parametersPagerAdapter);
        parametersViewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayoutParameters));
        ParametersTabListener parametersTabListener = new ParametersTabListener(this);
        tabLayoutParameters.addOnTabSelectedListener(parametersTabListener);

        ncEventListener = new NcEventListener(this);
        NcParamsFragment.listeners.add(ncEventListener);

        tsEventListener = new TsEventListener(this);
        StretchFactorFragment.listeners.add(tsEventListener);

        // Saved values and their defaults: stretch factor 100, method 0, spectral value -20, noise
        // factor 0.95 and music reduction 0.98.
        stretchFactor = AppPreferences.getPreferences(this)
                .getInt("stretch_factor_Id",100);
        processingMethod = AppPreferences.getPreferences(this)
                .getInt("method_Id",0);
        spectralDbValue  = AppPreferences.getPreferences(this).getFloat("pSdb_val", -20.0f);
        noiseFactor      = AppPreferences.getPreferences(this).getFloat("pNn_val", 0.95f);
        musicReduction   = AppPreferences.getPreferences(this).getFloat("pMn_val", 0.98f);

        // Both native libraries are loaded before any native method is used, and
        // NoiseCancellation's methods need "nc". A repeated load of the same name in this process
        // is ignored, so a recreated activity does not load them twice. A missing library throws
        // UnsatisfiedLinkError out of onCreate.
        System.loadLibrary("audistretch");
        System.loadLibrary("nc");

        // Starting format values, set before the default input is loaded.
        AudioTools.sampleRate = 8000;
        AudioTools.channelCount = 1;

        inputFileName = "inp8khzmono.wav";

        // Folder names are relative to the external storage root, and an empty name skips
        // directory creation.
        outputFolder = AppPreferences.getPreferences(this)
                .getString("output_folder_", "Vectors_Output");

        folderPath =  AppPreferences.getFolderPath(this);
        // Built from the stored folder path and the default input name. The finished-file label
        // later appends it after the storage root and outputFolder.
        outputFileName = folderPath + "inp8khzmono.wav";

        if (!outputFolder.isEmpty()) {
            File file = new File(Environment.getExternalStorageDirectory() + File.separator + outputFolder);
            String responseText;
            // A path that does not exist is never a directory, so this is a non-existence test. A
            // failed mkdirs is only logged and startup goes on.
            if (!file.exists() && !file.isDirectory()) {
                if (file.mkdirs()) {
                    responseText = "Output directory has been created";
                } else {
                    responseText = "Unable to create Output directory !";
                }
            } else {
                responseText = "Output directory already exists";
            }
            Log.d("MainActivity", responseText);
        }

        recordFolder = AppPreferences.getPreferences(this)
                .getString("record_folder_", "Vectors_Record");
        // The same steps as for the output folder, logged under the record wording.
        if (!recordFolder.isEmpty()) {
            File file = new File(Environment.getExternalStorageDirectory() + File.separator + recordFolder);
            String responseText;
            if (!file.exists() && !file.isDirectory()) {
                if (file.mkdirs()) {
                    responseText = "Record directory has been created";
                } else {
                    responseText = "Unable to create Record directory !";
                }
            } else {
                responseText = "Record directory already exists";
            }
            Log.d("MainActivity", responseText);
        }

        inputFileLabel = (TextView) findViewById(R.id.textViewInputFile);
        inputFileLabel.setText( "INP: " + inputFileName);

        audioFormatLabel = (TextView) findViewById(R.id.textViewAudioFormat);
        // The file must be loaded before the label is built, because duration, mimeType and the
        // format fields are read from AudioTools right after.
        AudioTools.loadAudioFile(this, inputFileName);
        long duration = AudioTools.duration;
        // duration is in microseconds. For example, 3,725,000,000 µs gives 3725 s, so sec = 5,
        // min = 62 % 60 = 2, hr = 3,725,000,000 / 3,600,000 / 1000 = 1, which formats as
        // "01:02:05". Hours are not wrapped at 24.
        int sec = (int) (duration / 1000_000L) % 60;
        int min = (int) (duration / 60_000_000L) % 60;
        int hr = (int) (duration / 3600_000L) / 1000;
        // Math.abs keeps a negative duration from printing a minus sign in each field.
        String timeString = String.format("%02d:%02d:%02d",
                Math.abs(hr), Math.abs(min), Math.abs(sec));
        audioFormatLabel.setText("Format: " + AudioTools.mimeType + ", " +
                AudioTools.sampleRate + " Hz, " + AudioTools.channelCount + " ch, " +
                "time: " + timeString);

        outputFileLabel = (TextView) findViewById(R.id.textViewOutputFile);
        outputFileLabel.setText("OUT: ");

        playButton = findViewById(R.id.fabPlay1);
        playButton.setOnClickListener(this);
        stopButton = findViewById(R.id.fabStop1);
        stopButton.setOnClickListener(this);
        processPlayButton = findViewById(R.id.fabProcessWithPlay);
        processPlayButton.setOnClickListener(this);
        processFileButton = findViewById(R.id.fabProcessToFile);
        processFileButton.setOnClickListener(this);
        play2Button = findViewById(R.id.fabPlay2);
        play2Button.setOnClickListener(this);
        play2Button.setEnabled(true);
        stop2Button = findViewById(R.id.fabStop2);
        stop2Button.setOnClickListener(this);
        // stop2Button starts disabled. It is enabled when processed playback starts or when a file
        // process finishes.
        stop2Button.setEnabled(false);

        // AudioTools calls this for each event it raises. The UI work is posted with
        // runOnUiThread, so the views are touched on the main thread whichever thread raised the
        // event.
        audioEventListener = new AudioEventListener(){
            @Override
            public void onAudioEvent(AudioEvent event) {
                Log.d("MainActivity", "============== AudioTools onEvent: finished");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        switch (event) {
                            // The sync icon is set both while the file process runs and when it
                            // has finished.
                            case DecoderNCToWavFile_isRun:
                                processFileButton.setImageResource(R.drawable.ic_sync);
                                break;
                            // The label joins the storage root, outputFolder and outputFileName
                            // with "/". For example, with outputFolder "Vectors_Output" it reads
                            // the root, then "/Vectors_Output/", then folderPath followed by the
                            // input name.
                            case DecoderNCToWavFile_isFinished:
                                processFileButton.setImageResource(R.drawable.ic_sync);
                                play2Button.setImageResource(R.drawable.ic_media_play);
                                play2Button.setEnabled(true);
                                stop2Button.setEnabled(true);
                                String outputPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/"
                                        + outputFolder + "/" + outputFileName;
                                outputFileLabel.setText("OUT: " + outputPath);
                                break;
                            // Only the icon is reset here, and stop2Button stays enabled.
                            case DecoderPlayNC_isFinished:
                                processPlayButton.setImageResource(R.drawable.ic_media_play_process);
                                break;
                            // Both duration and lastPosition are in microseconds and are formatted
                            // the same way as in onCreate.
                            case DecoderPlayNC_getTimePosition:
                                long duration = AudioTools.duration;
                                int sec = (int) (duration / 1000_000L) % 60;
                                int min = (int) (duration / 60_000_000L) % 60;
                                int hr = (int) (duration / 3600_000L) / 1000;
                                String timeString = String.format("%02d:%02d:%02d",
                                        Math.abs(hr), Math.abs(min), Math.abs(sec));
                                long position = AudioTools.lastPosition;
                                sec = (int) (position / 1000_000L) % 60;
                                min = (int) (position / 60_000_000L) % 60;
                                hr = (int) (position / 3600_000L) / 1000;
                                String positionString = String.format("%02d:%02d:%02d",
                                        Math.abs(hr), Math.abs(min), Math.abs(sec));
                                outputFileLabel.setText("PLAY: " + positionString + " / " + timeString);
                                // Playback is capped at three minutes by adding the position's
                                // minutes and seconds. For example, 185,000,000 µs gives min 3 and
                                // sec 5, so position 185 ≥ 180: the decode is stopped and the
                                // limit message shown. Hours are not part of the sum.
                                position = min * 60 + sec;
                                if(position >= 180){
                                    if (AudioTools.isDecodeRunning()) {
                                        AudioTools.stopDecode();
                                        processPlayButton.setImageResource(R.drawable.ic_media_play_process);
                                    }
                                    Toast.makeText(MainActivity.this, R.string.label_restriction_time, Toast.LENGTH_LONG).show();
                                }
                                break;
                            // The label text here is a fixed string.
                            case AUDIO_PROCESSING_UPDATED:
                                String str = "0 % is completed";
                                outputFileLabel.setText("OUT: " + str);
                                break;
                            // While recording, the format label is rewritten with the record
                            // position, and with the record rate and channel count instead of the
                            // input's.
                            case AudioRecorder_getTimePosition:
                                position = AudioTools.getRecordPosition();
                                sec = (int) (position / 1000_000L) % 60;
                                min = (int) (position / 60_000_000L) % 60;
                                hr = (int) (position / 3600_000L) / 1000;
                                String posString = String.format("%02d:%02d:%02d",
                                        Math.abs(hr), Math.abs(min), Math.abs(sec));
                                audioFormatLabel.setText("Format: " + AudioTools.mimeType + ", " +
                                        AudioTools.recordRate + " Hz, " + AudioTools.recordChannels + " ch, " +
                                        "time: " + posString);
                                break;
                        }

                    }
                });
            }
        };
        // Registered last, after every button and label it updates has been found; onDestroy
        // removes it.
        AudioTools.listeners.add(audioEventListener);
    }

    /**
     * Takes this activity's listeners out of the static lists, so that a recreated activity leaves
     * no stale one behind, and releases the input player.
     */
    @Override
    protected void onDestroy() {
        LocalFolderFragment.localFolderEventListeners.remove(filesEventListener);
        RecordFragment.listeners.remove(recordEventListener);
        NcParamsFragment.listeners.remove(ncEventListener);
        StretchFactorFragment.listeners.remove(tsEventListener);
        AudioTools.listeners.remove(audioEventListener);
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        // super.onDestroy() runs only after this instance has been taken out of every static list.
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.d("MainActivity", "onOptionsItemSelected, item.getItemId(): " + item.getItemId());
        AlertDialog dialog;
        Context appContext = null;
        String packageName;
        View view;
        // Handle item selection
        switch (item.getItemId()) {
            // If the package lookup fails, versionName stays empty and the label reads just
            // "Version ".
            case R.id.action_about:
                String versionName = "";
                appContext = getApplicationContext();
                try {
                    versionName = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0).versionName;
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                LayoutInflater layoutInflater = getLayoutInflater();
                // Inflated with a null parent because the AlertDialog hosts the view through
                // setView.
                view = layoutInflater.inflate(R.layout.about_dialog, null,  false);
                ((TextView) view.findViewById(R.id.textViewUrl)).setOnClickListener(new UrlLinkListener(MainActivity.this));
                ((TextView) view.findViewById(R.id.textViewUrlPrivacyPolicy)).setOnClickListener(new PrivacyPolicyListener(MainActivity.this));
                ((TextView) view.findViewById(R.id.textViewUrlUserAgreement)).setOnClickListener(new UserAgreementListener(MainActivity.this));
                TextView textView = (TextView) view.findViewById(R.id.textViewVersion);
                textView.setText("Version " + versionName);
                packageName = getPackageName();
                // The neutral button gets the package name for the store link, and the negative OK
                // button only closes the dialog.
                dialog = new AlertDialog.Builder(this)
                        .setView(view)
                        .setTitle(String.valueOf(getResources().getText(R.string.about_program)))
                        .setNeutralButton(String.valueOf(getResources().getText(R.string.set_rate)), new StoreLinkListener(this, packageName))
                        .setNegativeButton("OK", null)
                        .create();
                dialog.show();
                // The buttons are styled after show(), because the dialog builds its button views
                // when it is first shown.
                dialog.getButton(AlertDialog.BUTTON_NEGATIVE)
                        .setTextColor(getResources().getColor(R.color.colorPrimaryDark));
                dialog.getButton(AlertDialog.BUTTON_NEUTRAL)
                        .setTextColor(getResources().getColor(R.color.colorPrimaryDark));
                return true;

            // The folder dialog starts with the current folder names. OK and Default each get both
            // edit fields, and Cancel goes to NoOpDialogListener.
            case R.id.action_save:
                layoutInflater = getLayoutInflater();
                view = layoutInflater.inflate(R.layout.setting_outdirectory, null,  false);
                final EditText etOutDirectory = view.findViewById(R.id.etOutDirectory);
                final EditText etRecordDirectory = view.findViewById(R.id.etRecordDirectory);
                etOutDirectory.setText(outputFolder);
                etRecordDirectory.setText(recordFolder);

                dialog = new AlertDialog.Builder(this)
                        .setView(view)
                        .setTitle(String.valueOf(getResources().getText(R.string.about_set_folder)))
                        .setPositiveButton("OK", new FolderSelectListener(MainActivity.this, etOutDirectory, etRecordDirectory))
                        .setNegativeButton("Cancel", new NoOpDialogListener(this))
                        .setNeutralButton("Default", new FolderDefaultsListener(this, etOutDirectory, etRecordDirectory))
                        .create();

                dialog.show();

                dialog.getButton(AlertDialog.BUTTON_NEGATIVE)
                        .setTextColor(getResources().getColor(R.color.colorPrimaryDark));
                dialog.getButton(AlertDialog.BUTTON_POSITIVE)
                        .setTextColor(getResources().getColor(R.color.colorPrimaryDark));
                dialog.getButton(AlertDialog.BUTTON_NEUTRAL)
                        .setTextColor(getResources().getColor(R.color.colorPrimaryDark));
                return true;

            default:
                // If we got here, the user's action was not recognized.
                // Invoke the superclass to handle it.
                return super.onOptionsItemSelected(item);
        }
    }
}
