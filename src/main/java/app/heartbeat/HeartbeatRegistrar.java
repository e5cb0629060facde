/*
 * Builds a HeartbeatInfo from every VersionEntry in the container, together with the single
 * HeartbeatStore that all instances share.
 */
package app.heartbeat;

import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentFactory;

import java.util.Set;

public final class HeartbeatRegistrar implements ComponentFactory<HeartbeatInfo> {

    public static final HeartbeatRegistrar INSTANCE = new HeartbeatRegistrar();

    @Override
    public HeartbeatInfo create(ComponentContainer container) {
        Set<VersionEntry> heartbeatSet =
                container.setOf(VersionEntry.class);
        // Lazily create the shared store.
        HeartbeatStore store = HeartbeatStore.instance;
        // Double-checked locking: instance is volatile, and a second read under the class lock
        // ensures that only one store is ever created.
        if (store == null) {
            synchronized (HeartbeatStore.class) {
                store = HeartbeatStore.instance;
                if (store == null) {
                    store = new HeartbeatStore();
                    HeartbeatStore.instance = store;
                }
            }
        }
        return new HeartbeatInfoImpl(heartbeatSet, store);
    }
}
