/*
 * Receives a liveness check result; ServiceClient calls it on a worker thread.
 */
package callbacks;

import outcomes.LivenessCheckResponse;

public interface LivenessCheckCompletion {
    void onResult(LivenessCheckResponse response);
}
