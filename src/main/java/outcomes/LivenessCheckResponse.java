/*
 * Holds a liveness check's outcome: an error or the live flag, filled in through the nested
 * Builder. The Builder writes into the one instance it created, and build returns that same
 * object. Setter calls made after build therefore still change the response, and live stays false
 * unless it is set.
 */
package outcomes;

import errors.LivenessCheckError;

public class LivenessCheckResponse {

    private LivenessCheckError error;
    private boolean live;

    public LivenessCheckError getError() {
        return error;
    }

    public boolean isLive() {
        return live;
    }

    public static class Builder {

        private final LivenessCheckResponse response = new LivenessCheckResponse();

        public Builder setError(LivenessCheckError error) {
            response.error = error;
            return this;
        }

        public Builder setLive(boolean live) {
            response.live = live;
            return this;
        }

        public LivenessCheckResponse build() {
            return response;
        }
    }
}
