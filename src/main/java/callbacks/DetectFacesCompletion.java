/*
 * Receives the result of a face detection request, faces or error.
 */
package callbacks;

import responses.DetectFacesResponse;

public interface DetectFacesCompletion {
    void onResult(DetectFacesResponse response);
}
