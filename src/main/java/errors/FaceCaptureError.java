/*
 * A face capture error that holds only its code; its message is always null.
 */
package errors;

import codes.FaceCaptureErrorCode;

public class FaceCaptureError extends SdkError<FaceCaptureErrorCode> {
    public FaceCaptureError(FaceCaptureErrorCode code) {
        super(code, null);
    }
}
