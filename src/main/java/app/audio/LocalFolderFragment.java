package app.audio;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.weldalia.lse.FolderLayout;
import com.weldalia.lse.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Shows a folder browser that starts at the path saved under "input_folder_", else at the external
 * storage root.
 */
public class LocalFolderFragment extends Fragment implements View.OnClickListener, IFolderItemListener {

    public static final String TAG = LocalFolderFragment.class.getSimpleName();
    /**
     * This list is static and shared by every instance.
     */
    public static List<FolderItem> folderItems = new ArrayList<FolderItem>();
    public View rootView;
    public FolderLayout folderLayout;
    public String selectedPath = null;
    public String startPath = null;

    /**
     * These lifecycle overrides only set F and log, without calling super.
     */
    @Override
    public void C(Bundle savedInstanceState) {
        F = true;
        Log.d(TAG, "onActivityCreated");
    }

    @Override
    public void I(Bundle savedInstanceState) {
        super.I(savedInstanceState);
        C = true;
        a.k.a.k t = this.t;
        if (t != null) {
            if (!t.X()) {
                t.G.c.add(this);
            }
        } else {
            D = true;
        }

    }

    @Override
    public void M() {
        F = true;
        Log.d(TAG, "onDetach");
    }

    @Override
    public void U() {
        F = true;
        Log.d(TAG, "onResume");
    }

    @Override
    public void W() {
        F = true;
        Log.d(TAG, "onStart");
    }

    @Override
    public void X() {
        F = true;
        Log.d(TAG, "onStop");
    }

    // Show sdcard
    public void showLocalFolder() {
        Log.d(TAG, "showLocalFolder");

        String inputPath = null;
        String defVal = "/";
        String key = "input_folder_";
        // Only the first call checks permissions and builds the layout. Later calls just reload
        // the saved path.
        if (null == folderLayout) {
            a.k.a.e activity = e();
            int writeExternalStorage_permissionCheck = a.h.c.a_2.a(activity,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);
            int recordAudio_permissionCheck = a.h.c.a_2.a(activity,
                    Manifest.permission.RECORD_AUDIO);
            // Both storage and audio permissions are needed. If either is missing, they are
            // requested and the method returns early.
            if (!(writeExternalStorage_permissionCheck == PackageManager.PERMISSION_GRANTED
                    && recordAudio_permissionCheck == PackageManager.PERMISSION_GRANTED)) {
                String[] permissions = {Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE};
                int requestCode = 1;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (activity instanceof a.h.b.b_2.b_3) {
                        ((a.h.b.b_2.b_3) activity).o(requestCode);
                    }
                    activity.requestPermissions(permissions, requestCode);
                } else if (activity instanceof a.h.b.b_2.a_2) {
                    // Report the current permission state on the main thread.
                    new Handler(Looper.getMainLooper()).post(new a.h.b.a_2(permissions, activity, requestCode));
                }
                // folderLayout stays null, so the next call repeats the permission check.
                return;
            }
            // end check and request permissions for Android 6.0+

            folderLayout = (FolderLayout) rootView.findViewById(R.id.localfolders);
            folderLayout.setIFolderItemListener(this);
            // The default "/" always forces the external storage fallback below.
            inputPath = b.b.a.c.a_2.j(j()).getString(key, defVal);
            File inputDir = new File(inputPath);
            boolean exists = inputDir.exists();
            boolean isDir = inputDir.isDirectory();
            // The saved path is kept only if it exists and is not "/". Otherwise external storage
            // is used.
            if ((exists || isDir == true) && inputPath.contentEquals("/") == false) {
                ;
            } else {
                inputPath = Environment.getExternalStorageDirectory().getAbsolutePath();
            }

            Log.d(TAG, "showLocalFolder, inputPath: " + inputPath);
            folderLayout.setDir(inputPath);
        } else {
            // The saved path is read again so that a changed preference takes effect.
            inputPath = b.b.a.c.a_2.j(j()).getString(key, defVal);
            File inputDir = new File(inputPath);
            boolean exists = inputDir.exists();
            boolean isDir = inputDir.isDirectory();
            if ((exists || isDir == true) && inputPath.contentEquals("/") == false) {
                ;
            } else {
                inputPath = Environment.getExternalStorageDirectory().getAbsolutePath();
            }

            Log.d(TAG, "showLocalFolder, inputPath:: " + inputPath);
            folderLayout.setDir(inputPath);
        }
    }

    @Override
    public View L(LayoutInflater inflater,
                                    ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.tab_files_fragment, container,
                false);

        // This must run after inflation because showLocalFolder looks up R.id.localfolders in
        // rootView.
        showLocalFolder();

        return rootView;
    }

    @Override
    public void onClick(View v) {
        Log.d(TAG, "onClick");
    }
}
