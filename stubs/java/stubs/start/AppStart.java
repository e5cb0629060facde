/*
 * Runs its own test through JUnitCore from main, exiting with 0 only when it passes, and prints
 * the stack trace of each failure first.
 */
package stubs.start;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.weldalia.lse.MainActivity;
import com.weldalia.lse.R;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * The app's start on this machine: Robolectric is its host (the device stand-in). It builds
 * MainActivity, answers the permission request with Allow, lets the main looper run and prints
 * what the screen shows. -Dtaps=id,id,... taps those views in order, printing the labels and any
 * toast after each.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    public static void main(String[] args) {
        Result result = new JUnitCore().run(AppStart.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request != null) {
            shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
        }
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("Title: " + activity.getSupportActionBar().getTitle());
        System.out.println("Tabs: " + tabs(activity.findViewById(R.id.tabLayout))
                + " | " + tabs(activity.findViewById(R.id.tabLayoutParameters)));
        printLabels(activity);
        StringBuilder buttons = new StringBuilder("Buttons:");
        for (int id : new int[] {R.id.fabPlay1, R.id.fabStop1, R.id.fabProcessWithPlay,
                R.id.fabProcessToFile, R.id.fabPlay2, R.id.fabStop2, R.id.fabRecord}) {
            View button = activity.findViewById(id);
            buttons.append(' ').append(activity.getResources().getResourceEntryName(id))
                    .append(button.isEnabled() ? "" : " (disabled)");
        }
        System.out.println(buttons);

        String taps = System.getProperty("taps", "");
        for (String name : taps.split(",")) {
            if (name.isBlank()) {
                continue;
            }
            int id = activity.getResources().getIdentifier(name.trim(), "id", activity.getPackageName());
            System.out.println("> tap " + name.trim());
            activity.findViewById(id).performClick();
            // The real sleep gives background threads time to work, then idleFor moves the main
            // looper's clock on by 500 ms so tasks they posted, and delayed ones, run before the
            // labels are read.
            Thread.sleep(500);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            printLabels(activity);
            CharSequence toast = ShadowToast.getTextOfLatestToast();
            if (toast != null) {
                System.out.println("Toast: " + toast);
                ShadowToast.reset();
            }
        }
    }

    private static String tabs(TabLayout tabLayout) {
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            titles.append(i == 0 ? "" : " / ").append(tabLayout.getTabAt(i).getText());
        }
        return titles.toString();
    }

    private static void printLabels(MainActivity activity) {
        for (int id : new int[] {R.id.textViewInputFile, R.id.textViewAudioFormat, R.id.textViewOutputFile}) {
            System.out.println(((TextView) activity.findViewById(id)).getText());
        }
    }
}
