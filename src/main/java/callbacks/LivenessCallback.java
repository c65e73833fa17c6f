/*
 * Receives a liveness capture's outcome; LivenessCaptureActivity calls it when finishing.
 */
package callbacks;

import results.LivenessResponse;

public interface LivenessCallback {
    void onResult(LivenessResponse response);
}
