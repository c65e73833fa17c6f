/*
 * Holds a face capture's outcome: an error or the photo bytes. The nested Builder writes into the
 * one instance it made, and build returns that instance. Any field that is not set stays null.
 */
package results;

import errors.FaceCaptureError;

public class FaceCaptureResponse {

    private FaceCaptureError error;
    private byte[] photo;

    public FaceCaptureError getError() {
        return error;
    }

    public byte[] getPhoto() {
        return photo;
    }

    public static class Builder {

        private final FaceCaptureResponse response = new FaceCaptureResponse();

        public Builder setError(FaceCaptureError error) {
            response.error = error;
            return this;
        }

        public Builder setPhoto(byte[] photo) {
            response.photo = photo;
            return this;
        }

        public FaceCaptureResponse build() {
            return response;
        }
    }
}
