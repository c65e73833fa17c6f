package listeners;

/**
 * Hears the service's answer (JSON) to a capture session's video.
 */
public interface SessionCallback {
    void onSessionResult(String sessionId, String response);
}
