/*
 * Receives the outcome of a face capture: its photo or error.
 */
package callbacks;

import results.FaceCaptureResponse;

public interface FaceCaptureCallback {
    void onResult(FaceCaptureResponse response);
}
