package app.datacollection;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.google.firebase.events.Publisher;

/**
 * Holds one app's data collection flag. It is read once at construction: first from the per-app
 * preferences, then from the manifest metadata, else true.
 */
public class DataCollectionConfig {

  public final Context context;
  public boolean dataCollectionEnabled;
  public final SharedPreferences prefs;
  public final Publisher provider;

  private static final String DATA_COLLECTION_DEFAULT_ENABLED = "firebase_data_collection_default_enabled";
  private static final String MANIFEST_METADATA_FOR_DATA_COLLECTION_DEFAULT_ENABLED = "firebase_data_collection_default_enabled";
  private static final String PREF_DATA_COLLECTION_DEFAULT_ENABLED = "firebase_data_collection_default_enabled";
  private static final String PREFS_NAME = "com.google.firebase.common.prefs:";

  public DataCollectionConfig(Context context, String firebaseAppName,
                       Publisher provider) {
    // The storage context is switched before the preferences are opened, so on API 24+ the file is
    // looked up in device protected storage.
    if (Build.VERSION.SDK_INT >= 24) {
      // On Android 7.0+ the preferences are kept in device protected storage.
      context = context.createDeviceProtectedStorageContext();
    }
    this.context = context;
    // The file name is the prefix plus the app name, so each app name has its own preferences
    // file.
    this.prefs = context.getSharedPreferences(
            PREFS_NAME + firebaseAppName, Context.MODE_PRIVATE);
    this.provider = provider;

    // Reads whether automatic data collection is enabled.
    this.dataCollectionEnabled = readAutoDataCollectionEnabled();
  }

  private boolean readAutoDataCollectionEnabled() {
    // Read the auto data collection enabled flag from SharedPreferences, else from the
    // AndroidManifest metadata.
    if (prefs.contains(PREF_DATA_COLLECTION_DEFAULT_ENABLED)) {

      // This default is never used because contains() was checked just above.
      return prefs.getBoolean(PREF_DATA_COLLECTION_DEFAULT_ENABLED, /* defaultValue= */ true);

    } else {

      try {

        PackageManager packageManager = context.getPackageManager();
        if (packageManager != null) {
          ApplicationInfo applicationInfo =

              packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);

          // A manifest key that is missing, or a missing metadata bundle, falls through to true.
          if (applicationInfo != null
              && applicationInfo.metaData != null
              && applicationInfo.metaData.containsKey(MANIFEST_METADATA_FOR_DATA_COLLECTION_DEFAULT_ENABLED)) {

            return applicationInfo.metaData.getBoolean(MANIFEST_METADATA_FOR_DATA_COLLECTION_DEFAULT_ENABLED);
          }
        }
      } catch (PackageManager.NameNotFoundException e) {
        // Fall through to the default.

      }

      // Return the default if there is no AndroidManifest or SharedPreferences value.
      return true;
    }
  }

}
