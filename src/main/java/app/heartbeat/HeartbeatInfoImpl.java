/*
 * Builds a heartbeat string of the form "name/version" joined by spaces. The component entries are
 * serialized once in the constructor. getHeartbeatInfo appends the entries held in the shared
 * HeartbeatStore when that set is not empty.
 */
package app.heartbeat;

import java.util.Collections;
import java.util.Iterator;
import java.util.Set;

public class HeartbeatInfoImpl implements HeartbeatInfo {

  public final String heartbeats;
  public final HeartbeatStore store;

  public HeartbeatInfoImpl(Set<VersionEntry> heartbeatSet, HeartbeatStore store) {
    this.heartbeats = serialize(heartbeatSet);
    this.store = store;
  }

  /**
   * Entries are written in the set's iteration order; for entries a/1 and b/2 the result is "a/1
   * b/2", and an empty set gives "".
   */
  public static String serialize(Set<VersionEntry> heartbeatSet) {
    StringBuilder result = new StringBuilder();
    for (Iterator<VersionEntry> iterator = heartbeatSet.iterator(); iterator.hasNext(); ) {
      VersionEntry heartbeat = iterator.next();
      result.append(heartbeat.getName());
      result.append('/');
      result.append(heartbeat.getVersion());

      if (iterator.hasNext()) {
        result.append(' ');
      }
    }
    return result.toString();
  }

  @Override
  public String getHeartbeatInfo() {
    Set<VersionEntry> heartbeatSet;
    synchronized (store.heartbeatSet) {
      heartbeatSet = Collections.unmodifiableSet(store.heartbeatSet);
    }
    // With an empty store, only the string built in the constructor is returned, with no trailing
    // space.
    if (heartbeatSet.isEmpty()) {
      return heartbeats;
    } else {
      StringBuilder result = new StringBuilder()
          .append(heartbeats)
          .append(' ');
      Set<VersionEntry> storedSet;
      synchronized (store.heartbeatSet) {
        storedSet = Collections.unmodifiableSet(store.heartbeatSet);
      }
      return result
          .append(serialize(storedSet))
          .toString();
    }
  }
}
