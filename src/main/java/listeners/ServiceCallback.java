package listeners;

/**
 * Hears the service's answer (JSON) to every request, by the request's name.
 */
public interface ServiceCallback {
    void onServiceResponse(String request, String response);
}
