/*
 * Dialog button handler that opens the store details page for the given package with an
 * ACTION_VIEW intent; the system picks the app that handles the web link.
 */
package app.audio;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.weldalia.lse.MainActivity;

/**
 * Store link listener
 */
public class StoreLinkListener implements DialogInterface.OnClickListener {

    public final MainActivity activity;
    /**
     * Appended as the id value at the end of the store link.
     */
    public final String packageName;

    public StoreLinkListener(MainActivity activity, String packageName) {
        this.activity = activity;
        this.packageName = packageName;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        final Intent viewIntent = new Intent(Intent.ACTION_VIEW);
        viewIntent.setData(Uri.parse("http://play.google.com/store/apps/details?id=" + packageName));
        activity.startActivity(viewIntent);
    }
}
