/*
 * Holds a liveness capture's outcome: an error or the photo bytes. The nested Builder fills the
 * single instance it made, and build returns that instance. Unset fields stay null.
 */
package results;

import errors.LivenessError;

public class LivenessResponse {

    private LivenessError error;
    private byte[] photo;

    public LivenessError getError() {
        return error;
    }

    public byte[] getPhoto() {
        return photo;
    }

    public static class Builder {

        private final LivenessResponse response = new LivenessResponse();

        public Builder setError(LivenessError error) {
            response.error = error;
            return this;
        }

        public Builder setPhoto(byte[] photo) {
            response.photo = photo;
            return this;
        }

        public LivenessResponse build() {
            return response;
        }
    }
}
