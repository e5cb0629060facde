/*
 * Checks the heartbeat string and the data-collection flag under Robolectric. The first test
 * builds the same three-component runtime as the example. It shows that the factory's entry comes
 * first and that entries added later to HeartbeatStore.instance appear on the next call. The
 * second pins the single-space join and the empty result. The third walks the flag's precedence:
 * true with no setting, manifest metadata over that default, and a per-name preference in
 * device-protected storage over the manifest.
 */
package app.heartbeat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentRuntime;
import com.google.firebase.components.Dependency;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import app.datacollection.DataCollectionConfig;

@RunWith(RobolectricTestRunner.class)
public class HeartbeatTest {

    /**
     * Used both as the manifest metadata key and as the preference key.
     */
    private static final String FLAG = "firebase_data_collection_default_enabled";
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void clearStore() {
        // Clears the static store before each test so entries added by one test cannot leak into
        // the next, and each runtime must set it again.
        HeartbeatStore.instance = null;
    }

    @Test
    public void runtimeJoinsTheFactoryEntryAndThenTheStoreEntries() {
        ComponentRuntime runtime = new ComponentRuntime(Runnable::run, Collections.emptyList(),
                Component.of(context, Context.class),
                Component.intoSetBuilder(VersionEntry.class)
                        .add(Dependency.required(Context.class))
                        .factory(new DataCollectionConfigFactory("lib", Context::getPackageName))
                        .build(),
                Component.builder(HeartbeatInfo.class)
                        .add(Dependency.setOf(VersionEntry.class))
                        .factory(HeartbeatRegistrar.INSTANCE)
                        .build());
        HeartbeatInfo info = runtime.get(HeartbeatInfo.class);
        assertEquals("lib/com.weldalia.lse", info.getHeartbeatInfo());

        HeartbeatStore.instance.heartbeatSet.add(new VersionEntry("store", "2"));
        // Store entries follow the runtime's set entries, separated by one space, and are picked
        // up without asking the runtime again.
        assertEquals("lib/com.weldalia.lse store/2", info.getHeartbeatInfo());
    }

    @Test
    public void entriesAreJoinedBySingleSpaces() {
        Set<VersionEntry> entries = new LinkedHashSet<>();
        entries.add(new VersionEntry("a", "1"));
        entries.add(new VersionEntry("b", "2"));
        assertEquals("a/1 b/2", new HeartbeatInfoImpl(entries, new HeartbeatStore()).getHeartbeatInfo());
        // An empty set with an empty store gives the empty string, with no stray space.
        assertEquals("", new HeartbeatInfoImpl(Collections.emptySet(), new HeartbeatStore()).getHeartbeatInfo());
    }

    @Test
    public void dataCollectionFlagComesFromPreferencesThenManifestElseTrue() {
        // With neither manifest metadata nor a stored preference, the flag defaults to true.
        assertTrue(new DataCollectionConfig(context, "none", null).dataCollectionEnabled);

        Bundle metaData = new Bundle();
        metaData.putBoolean(FLAG, false);
        // Writes the metadata into Robolectric's package info, so the next config reads false from
        // the manifest.
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName())
                .applicationInfo.metaData = metaData;
        assertFalse(new DataCollectionConfig(context, "manifest", null).dataCollectionEnabled);

        // The manifest goes back to true. Then a false preference is stored in the file whose name
        // ends in ":app", which only the config named "app" reads. So "app" is false while "other"
        // falls back to the manifest's true.
        metaData.putBoolean(FLAG, true);
        context.createDeviceProtectedStorageContext()
                .getSharedPreferences("com.google.firebase.common.prefs:app", Context.MODE_PRIVATE)
                .edit().putBoolean(FLAG, false).commit();
        assertFalse(new DataCollectionConfig(context, "app", null).dataCollectionEnabled);
        assertTrue(new DataCollectionConfig(context, "other", null).dataCollectionEnabled);
    }
}
