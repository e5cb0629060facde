package app.heartbeat;

import b.b.b.k.d0;

import java.util.Set;

/**
 * Builds a HeartbeatInfoImpl from the container's VersionEntry set and one process-wide
 * HeartbeatStore.
 */
public final class HeartbeatRegistrar implements b.b.b.k.g {

    public static final HeartbeatRegistrar INSTANCE = new HeartbeatRegistrar();

    @Override
    public Object a(b.b.b.k.e container) {
        Set<VersionEntry> heartbeatSet =
                ((d0) container).c(VersionEntry.class);
        // Lazily create the shared store.
        HeartbeatStore store = HeartbeatStore.instance;
        if (store == null) {
            synchronized (HeartbeatStore.class) {
                // The instance is read again under the lock so that two racing threads cannot each
                // create a store. This relies on instance being volatile.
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
