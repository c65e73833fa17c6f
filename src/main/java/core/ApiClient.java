/*
 * Uploads a recorded video to the service, built with an endpoint and optional callbacks.
 * uploadVideo runs on a new thread: it reads the whole file into memory, posts it with the frame
 * size, session ids and sector in the query, and passes the answer to the session callback.
 */
package core;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import listeners.ServiceCallback;
import listeners.SessionCallback;
import logging.Logger;

public class ApiClient {

    private String endpoint;
    private ServiceCallback serviceCallback;
    private SessionCallback sessionCallback;

    // Off the main thread; the session callback hears the answer.
    public void uploadVideo(File video, int width, int height, String sessionId, String videoSessionId, int sector) {
        new Thread(() -> {
            try {
                // Null session ids become empty parameters; the sector goes as a plain number.
                String url = endpoint + "/video?width=" + width + "&height=" + height + "&sessionId="
                        + ServiceClient.encode(sessionId) + "&videoSessionId=" + ServiceClient.encode(videoSessionId)
                        + "&sector=" + sector;
                // The service callback hears the answer first, even for an error status.
                String answer = ServiceClient.post(url, ServiceClient.readAll(new FileInputStream(video)), serviceCallback, "video");
                if (sessionCallback != null)
                    sessionCallback.onSessionResult(sessionId, answer);
            } catch (IOException e) {
                // A failed read or an error status is only logged; the session callback then hears
                // nothing.
                Logger.error(e);
            }
        }).start();
    }

    public static class Builder {

        private final ApiClient client = new ApiClient();

        public Builder(String endpoint) {
            client.endpoint = endpoint;
        }

        public Builder setServiceCallback(ServiceCallback callback) {
            client.serviceCallback = callback;
            return this;
        }

        public Builder setSessionCallback(SessionCallback callback) {
            client.sessionCallback = callback;
            return this;
        }

        public ApiClient build() {
            return client;
        }
    }
}
