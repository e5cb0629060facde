/*
 * Lets the user browse local folders and pick an audio file as the processing input. The first
 * showLocalFolder call checks permissions, binds the folder view and registers this fragment for
 * its callbacks; later calls only reopen the saved folder. A file click loads the file through
 * AudioTools, formats its duration, sets the input and output paths, saves the file's folder in
 * the preferences and tells the static listener list that the input file changed. The fragment is
 * retained, so its fields survive configuration changes.
 */
package app.audio;

import android.Manifest;
import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.weldalia.lse.FolderLayout;
import com.weldalia.lse.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.audio.core.FolderItemListener;
import app.settings.AppPreferences;

public class LocalFolderFragment extends Fragment implements View.OnClickListener, FolderItemListener {

    public static final String TAG = LocalFolderFragment.class.getSimpleName();
    /**
     * Static, so the list is shared by every instance of this fragment.
     */
    public static List<FolderItem> folderItems = new ArrayList<FolderItem>();
    /**
     * Static list of listeners that notifyInputFileChanged calls in list order.
     */
    public static List<FileEventListener> localFolderEventListeners = new ArrayList<FileEventListener>();
    public View rootView;
    public FolderLayout folderLayout;
    public String selectedPath = null;
    public String startPath = null;

    /**
     * These lifecycle overrides only call super and log.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.d(TAG, "onActivityCreated");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps folderLayout and selectedPath when the activity is
        // recreated.
        setRetainInstance(true);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Log.d(TAG, "onDetach");
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d(TAG, "onStart");
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.d(TAG, "onStop");
    }

    // Show sdcard
    public void showLocalFolder() {
        Log.d(TAG, "showLocalFolder");

        // The folder is stored under the key "input_folder_" with "/" as the default; fileClicked
        // writes to the same key.
        String inputPath = null;
        String defVal = "/";
        String key = "input_folder_";
        // A null folderLayout means the view has not been bound yet, so permissions are checked
        // first.
        if (null == folderLayout) {
            FragmentActivity activity = getActivity();
            int writeExternalStorage_permissionCheck = ContextCompat.checkSelfPermission(activity,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);
            int recordAudio_permissionCheck = ContextCompat.checkSelfPermission(activity,
                    Manifest.permission.RECORD_AUDIO);
            // Both storage and recording permissions must be granted before the folder view is
            // used.
            if (!(writeExternalStorage_permissionCheck == PackageManager.PERMISSION_GRANTED
                    && recordAudio_permissionCheck == PackageManager.PERMISSION_GRANTED)) {
                String[] permissions = {Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE};
                int requestCode = 1;
                // Returning here leaves folderLayout null, so the next call runs the permission
                // check again.
                ActivityCompat.requestPermissions(activity, permissions, requestCode);
                return;
            }
            // end check and request permissions for Android 6.0+

            folderLayout = (FolderLayout) rootView.findViewById(R.id.localfolders);
            // This fragment receives the folder view's fileClicked and cantRead callbacks.
            folderLayout.setFolderItemListener(this);
            inputPath = AppPreferences.getPreferences(getContext()).getString(key, defVal);
            File inputDir = new File(inputPath);
            boolean exists = inputDir.exists();
            boolean isDir = inputDir.isDirectory();
            // A saved path that does not exist, or is the root "/", is replaced by the external
            // storage directory.
            if (!(exists || isDir) || inputPath.contentEquals("/")) {
                inputPath = Environment.getExternalStorageDirectory().getAbsolutePath();
            }

            Log.d(TAG, "showLocalFolder, inputPath: " + inputPath);
            folderLayout.setDir(inputPath);
        } else {
            // The view is already bound, so only the folder is resolved again, in the same way as
            // the first branch.
            inputPath = AppPreferences.getPreferences(getContext()).getString(key, defVal);
            File inputDir = new File(inputPath);
            boolean exists = inputDir.exists();
            boolean isDir = inputDir.isDirectory();
            if (!(exists || isDir) || inputPath.contentEquals("/")) {
                inputPath = Environment.getExternalStorageDirectory().getAbsolutePath();
            }

            Log.d(TAG, "showLocalFolder, inputPath:: " + inputPath);
            folderLayout.setDir(inputPath);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                                    ViewGroup container, Bundle savedInstanceState) {
        // rootView must be assigned before showLocalFolder runs, because that method looks up the
        // folder view in it.
        rootView = inflater.inflate(R.layout.tab_files_fragment, container,
                false);

        showLocalFolder();

        return rootView;
    }

    @Override
    public void onClick(View v) {
        Log.d(TAG, "onClick");
    }

    /**
     * The clicked file becomes the input; the browser reopens in its folder next time.
     */
    @Override
    public void fileClicked(File file) {
        selectedPath = file.getAbsolutePath();
        AudioParams.inputFile = selectedPath;
        // AudioTools.duration is read right after this call, in microseconds.
        AudioTools.loadAudioFile(getContext(), selectedPath);
        long duration = AudioTools.duration;
        // For a duration of 3,725,000,000 µs this gives hr 1, min 2 (3725 / 60 = 62, then % 60),
        // sec 5, which formats as "01:02:05". Hours are not wrapped, so they can exceed two
        // digits.
        int sec = (int) (duration / 1000_000L) % 60;
        int min = (int) (duration / 60_000_000L) % 60;
        int hr = (int) (duration / 3600_000L) / 1000;
        AudioFormat.elapsedTime = String.format("%02d:%02d:%02d",
                Math.abs(hr), Math.abs(min), Math.abs(sec));
        // The output keeps the input's file name inside the folder that AppPreferences returns.
        AudioParams.outputFile = AppPreferences.getFolderPath(getContext()) + file.getName();
        // Saving the parent folder makes showLocalFolder open that folder the next time.
        AppPreferences.getPreferences(getContext()).edit()
                .putString("input_folder_", file.getParent()).apply();
        notifyInputFileChanged(FileEvent.inputFileChanged);
    }

    @Override
    public void cantRead(File file) {
        // The dialog shows the file name in brackets; its OK button has a handler that does
        // nothing.
        new AlertDialog.Builder(getActivity())
                .setTitle("[" + file.getName() + "]")
                .setMessage(R.string.cant_read_folder)
                .setPositiveButton("OK", new EmptyDialogClickListener(this))
                .show();
    }

    public static void notifyInputFileChanged(FileEvent event) {
        // The loop goes by index and reads size() on every pass, so a listener added during
        // notification is also called.
        for (int i = 0; i < localFolderEventListeners.size(); i++) {
            FileEventListener listener = localFolderEventListeners.get(i);
            listener.onFileEvent(event);
        }
    }
}
