package app.heartbeat;

import android.content.Context;

/**
 * Reads a version string from the app's Context.
 */
public interface ValueExtractor {

    String extract(Context context);
}
