package app.audio;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.weldalia.lse.MainActivity;
import com.weldalia.lse.R;

/**
 * Opens the app's web address from the About dialog in whichever app handles ACTION_VIEW, as
 * StoreLinkListener does for the store page.
 */
public class UrlLinkListener implements View.OnClickListener {

    public final MainActivity activity;
    public final int urlId;

    public UrlLinkListener(MainActivity activity) {
        this(activity, R.string.url_home);
    }

    protected UrlLinkListener(MainActivity activity, int urlId) {
        this.activity = activity;
        this.urlId = urlId;
    }

    @Override
    public void onClick(View view) {
        final Intent viewIntent = new Intent(Intent.ACTION_VIEW);
        viewIntent.setData(Uri.parse(activity.getString(urlId)));
        activity.startActivity(viewIntent);
    }
}
