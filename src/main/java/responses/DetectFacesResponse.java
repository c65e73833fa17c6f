/*
 * Holds a face detection's outcome: an error or the found faces as Rects, built through the nested
 * Builder. The Builder fills the one instance it created, and build hands back that same object.
 * Fields that are never set stay null, and later setter calls still change the result.
 */
package responses;

import android.graphics.Rect;

import errors.DetectFacesError;

import java.util.List;

public class DetectFacesResponse {

    private DetectFacesError error;
    private List<Rect> faces;

    public DetectFacesError getError() {
        return error;
    }

    public List<Rect> getFaces() {
        return faces;
    }

    public static class Builder {

        private final DetectFacesResponse response = new DetectFacesResponse();

        public Builder setError(DetectFacesError error) {
            response.error = error;
            return this;
        }

        public Builder setFaces(List<Rect> faces) {
            response.faces = faces;
            return this;
        }

        public DetectFacesResponse build() {
            return response;
        }
    }
}
