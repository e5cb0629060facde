/*
 * Runs as a plain Java program that hands itself to JUnit, so the Robolectric runner can supply an
 * application Context to the single test. The test builds a ComponentRuntime with three
 * components. The Context instance feeds a factory that contributes one VersionEntry to a set.
 * That set feeds HeartbeatRegistrar, which produces HeartbeatInfo. Once the info is obtained, one
 * more entry goes straight into HeartbeatStore.instance before printing. A DataCollectionConfig is
 * then built from the same runtime's Publisher.
 */
package examples;

import android.content.Context;
import android.content.pm.PackageManager;

import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentRuntime;
import com.google.firebase.components.Dependency;
import com.google.firebase.events.Publisher;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import app.datacollection.DataCollectionConfig;
import app.heartbeat.DataCollectionConfigFactory;
import app.heartbeat.HeartbeatInfo;
import app.heartbeat.HeartbeatRegistrar;
import app.heartbeat.HeartbeatStore;
import app.heartbeat.VersionEntry;

/**
 * Example of the Firebase component pieces, under Robolectric for the app's Context: a component
 * runtime gets one VersionEntry made by DataCollectionConfigFactory and the HeartbeatInfo made by
 * HeartbeatRegistrar; one more entry goes into HeartbeatStore.instance.
 */
@RunWith(RobolectricTestRunner.class)
public class HeartbeatExample {

    /**
     * Exits with 0 only when every test passed and 1 otherwise, after printing each failure's
     * stack trace to standard error.
     */
    public static void main(String[] args) {
        Result result = new JUnitCore().run(HeartbeatExample.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() {
        Context context = RuntimeEnvironment.getApplication();
        // Runnable::run as the executor runs any dispatched work on the calling thread. The empty
        // list means no registrars are discovered, so only the three components given here exist.
        ComponentRuntime runtime = new ComponentRuntime(Runnable::run, Collections.emptyList(),
                Component.of(context, Context.class),
                Component.intoSetBuilder(VersionEntry.class)
                        .add(Dependency.required(Context.class))
                        .factory(new DataCollectionConfigFactory(context.getPackageName(), HeartbeatExample::versionName))
                        .build(),
                Component.builder(HeartbeatInfo.class)
                        .add(Dependency.setOf(VersionEntry.class))
                        .factory(HeartbeatRegistrar.INSTANCE)
                        .build());
        // The first get is what makes the runtime call the factories, so HeartbeatStore.instance
        // is only used after this line.
        HeartbeatInfo info = runtime.get(HeartbeatInfo.class);
        // Added after the info was obtained; it still shows in the printed string, because
        // getHeartbeatInfo reads the store on each call.
        HeartbeatStore.instance.heartbeatSet.add(new VersionEntry("example-store", "2.0"));
        System.out.println("Heartbeat: " + info.getHeartbeatInfo());

        // The Publisher is taken from the same runtime, so the config shares its event plumbing.
        DataCollectionConfig config = new DataCollectionConfig(context, "example", runtime.get(Publisher.class));
        System.out.println("Data collection enabled: " + config.dataCollectionEnabled);
    }

    /**
     * Falls back to an empty string when the package is not found, so the factory always gets a
     * string rather than an exception.
     */
    private static String versionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
