/*
 * Holds the shared set of version entries; the registrar creates the single instance lazily.
 */
package app.heartbeat;

import java.util.HashSet;
import java.util.Set;

public class HeartbeatStore {

    public volatile static HeartbeatStore instance;
    public final Set<VersionEntry> heartbeatSet;
    public HeartbeatStore() {
        this.heartbeatSet = new HashSet<>();
    }

}
