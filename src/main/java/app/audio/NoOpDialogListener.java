/*
 * Dialog button handler whose click does nothing, for buttons that need a listener but no action.
 */
package app.audio;

import android.content.DialogInterface;

import com.weldalia.lse.MainActivity;

public class NoOpDialogListener implements DialogInterface.OnClickListener {

  public NoOpDialogListener(MainActivity activity) {

  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    // no action
  }
}
