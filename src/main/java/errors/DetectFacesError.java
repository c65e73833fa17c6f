/*
 * A face detection error: a DetectFacesErrorCode with an optional message, stored by SdkError.
 */
package errors;

import codes.DetectFacesErrorCode;

public class DetectFacesError extends SdkError<DetectFacesErrorCode> {
    public DetectFacesError(DetectFacesErrorCode code, String message) {
        super(code, message);
    }
}
