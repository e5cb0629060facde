/*
 * Click handler whose onClick does nothing; its constructor ignores the fragment it is given.
 */
package app.audio;

import android.content.DialogInterface;

public class EmptyDialogClickListener implements DialogInterface.OnClickListener {

    public EmptyDialogClickListener(LocalFolderFragment localFolderFragment) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {}

}
