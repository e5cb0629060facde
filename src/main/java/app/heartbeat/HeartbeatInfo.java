package app.heartbeat;

/**
 * The joined "name/version" string of the libraries known to the component runtime.
 */
public interface HeartbeatInfo {

    String getHeartbeatInfo();
}
