package app.audio;

import com.weldalia.lse.MainActivity;
import com.weldalia.lse.R;

/**
 * Opens the user agreement address from the About dialog.
 */
public class UserAgreementListener extends UrlLinkListener {

    public UserAgreementListener(MainActivity activity) {
        super(activity, R.string.url_user_agreement);
    }
}
