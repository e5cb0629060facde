/*
 * Dialog button handler that resets the output and record folders to fixed default names. Each
 * name is written into its edit field, read back into the activity and saved through
 * AppPreferences. Then the dialog closes and a toast confirms. Unlike FolderSelectListener, it
 * neither checks nor creates the directories.
 */
package app.audio;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Toast;

import com.weldalia.lse.MainActivity;

import app.settings.AppPreferences;

public class FolderDefaultsListener implements DialogInterface.OnClickListener {

    public final MainActivity activity;
    public final EditText outputEdit;
    public final EditText recordEdit;

    public FolderDefaultsListener(MainActivity activity,
                                  EditText outputEdit,
                                  EditText recordEdit) {
        this.activity = activity;
        this.outputEdit = outputEdit;
        this.recordEdit = recordEdit;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        String tempOutputFolder = "Vectors_Output";
        outputEdit.setText(tempOutputFolder);
        // Read back from the field, so the activity holds the same text the dialog shows.
        activity.outputFolder = outputEdit.getText().toString();

        AppPreferences.saveOutputFolder(activity.outputFolder, activity);

        recordEdit.setText("Vectors_Record");
        activity.recordFolder = recordEdit.getText().toString();

        AppPreferences.saveRecordFolder(activity.recordFolder, activity);

        dialog.cancel();
        Toast.makeText(activity.getApplicationContext(), "Set output/record folders by default", Toast.LENGTH_SHORT).show();
    }

}
