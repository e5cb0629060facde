package app.audio;

import com.weldalia.lse.MainActivity;
import com.weldalia.lse.R;

/**
 * Opens the privacy policy address from the About dialog.
 */
public class PrivacyPolicyListener extends UrlLinkListener {

    public PrivacyPolicyListener(MainActivity activity) {
        super(activity, R.string.url_privacy_policy);
    }
}
