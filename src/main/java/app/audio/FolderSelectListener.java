/*
 * Dialog button handler that applies the output and record folder names typed in the dialog, in
 * that order. For each non-empty name it builds a path under external storage, creates the
 * directory if missing, then stores the name in the activity and AppPreferences. An empty name
 * leaves that folder as it was. A failed output mkdirs skips only the output folder. A failed
 * record mkdirs closes the dialog and returns without saving the record folder.
 */
package app.audio;

import android.content.DialogInterface;
import android.os.Environment;
import android.util.Log;
import android.widget.EditText;
import android.widget.Toast;

import com.weldalia.lse.MainActivity;

import java.io.File;

import app.settings.AppPreferences;

public class FolderSelectListener implements DialogInterface.OnClickListener {
  /**
   * Folder Select Listener
   */
  public final MainActivity activity;
  public final EditText outputEdit;
  public final EditText recordEdit;

  public FolderSelectListener(MainActivity activity,
                              EditText outputEdit,
                              EditText recordEdit) {
    this.activity = activity;
    this.outputEdit = outputEdit;
    this.recordEdit = recordEdit;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {

    String tempOutputFolder = outputEdit.getText().toString();
    Log.d("MainActivity", "++++++ Set output directory: " + tempOutputFolder);
    // Labelled block, so a failed mkdirs can break out of the output branch alone and still reach
    // the record folder.
    output:
    if (!tempOutputFolder.isEmpty()) {
      File outputTemp = new File(Environment.getExternalStorageDirectory()
              + File.separator + tempOutputFolder);

      // A missing path is never a directory, so this is true only when nothing exists there; any
      // existing path takes the else branch.
      if (!outputTemp.exists() && !outputTemp.isDirectory()) {
        // create empty directory
        if (outputTemp.mkdirs()) {
          Log.d("MainActivity", "Output directory has been created");
        } else {
          Log.d("MainActivity", "Unable to create Output directory !");
          Toast.makeText(activity.getApplicationContext(), "Unable to create Output directory !", Toast.LENGTH_SHORT).show();
          // skip the output folder but still handle the record folder
          break output;
        }
      } else {
        Log.d("MainActivity", "Output directory already exists");
      }
      // Reached only when the directory existed or was just created.
      activity.outputFolder = tempOutputFolder;

      AppPreferences.saveOutputFolder(activity.outputFolder, activity);
    }

    String tempRecordFolder = recordEdit.getText().toString();
    Log.d("MainActivity", "++++++ Set record directory: " + tempRecordFolder);
    if (!tempRecordFolder.isEmpty()) {
      File recordTemp = new File(Environment.getExternalStorageDirectory()
              + File.separator + tempRecordFolder);

      if (!recordTemp.exists() && !recordTemp.isDirectory()) {
        // create empty directory
        if (recordTemp.mkdirs()) {
          Log.d("MainActivity", "Record directory has been created");
        } else {
          Log.d("MainActivity", "Unable to create Record directory !");
          Toast.makeText(activity.getApplicationContext(), "Unable to create Record directory !", Toast.LENGTH_SHORT).show();
          // The output folder may already have been saved above; the record folder keeps its old
          // value.
          dialog.cancel();
          Toast.makeText(activity.getApplicationContext(), "Output directory has been created: " + activity.outputFolder, Toast.LENGTH_SHORT).show();
          return;
        }
      } else {
        Log.d("MainActivity", "Record directory already exists");
      }
      activity.recordFolder = tempRecordFolder;

      AppPreferences.saveRecordFolder(activity.recordFolder, activity);
    }
    dialog.cancel();
    // The toast shows activity.outputFolder as it now stands, which is the earlier value if the
    // output name was empty or its step was skipped.
    Toast.makeText(activity.getApplicationContext(), "Output directory has been created: " + activity.outputFolder, Toast.LENGTH_SHORT).show();
  }
}
