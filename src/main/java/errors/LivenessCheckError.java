/*
 * A liveness check error: a LivenessCheckErrorCode with an optional message, stored by SdkError.
 */
package errors;

import codes.LivenessCheckErrorCode;

public class LivenessCheckError extends SdkError<LivenessCheckErrorCode> {
    public LivenessCheckError(LivenessCheckErrorCode code, String message) {
        super(code, message);
    }
}
