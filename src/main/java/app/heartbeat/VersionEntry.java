/*
 * Immutable pair of a library name and its version, set once in the constructor and read through
 * fields or getters.
 */
package app.heartbeat;

/**
 * A library name and its version.
 */
public class VersionEntry {

    public final String name;
    public final String version;

    public VersionEntry(String name, String version) {
        this.name = name;
        this.version = version;
    }

    public String getName() {
        return name;
    }

    public String getVersion() {
        return version;
    }
}
