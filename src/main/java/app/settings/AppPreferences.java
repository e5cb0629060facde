package app.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;

/**
 * The app's default preferences and the output and record folders kept in them. Folder paths are
 * the external storage root plus the saved folder name and end in "/", so callers append a file
 * name.
 */
public class AppPreferences {

    public static SharedPreferences getPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static void saveOutputFolder(String folder, Context context) {
        getPreferences(context).edit().putString("output_folder_", folder).apply();
    }

    public static void saveRecordFolder(String folder, Context context) {
        getPreferences(context).edit().putString("record_folder_", folder).apply();
    }

    public static String getFolderPath(Context context) {
        return storagePath(getPreferences(context).getString("output_folder_", "Vectors_Output"));
    }

    public static String getRecordFolderPath(Context context) {
        return storagePath(getPreferences(context).getString("record_folder_", "Vectors_Record"));
    }

    private static String storagePath(String folder) {
        return Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + folder + "/";
    }
}
