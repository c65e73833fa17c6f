/*
 * A liveness error that holds only its code; its message is always null.
 */
package errors;

import codes.LivenessErrorCode;

public class LivenessError extends SdkError<LivenessErrorCode> {
    public LivenessError(LivenessErrorCode code) {
        super(code, null);
    }
}
