/*
 * Reasons a face capture fails or ends without a photo.
 */
package codes;

public enum FaceCaptureErrorCode {
    CONTEXT_IS_NULL,
    NOT_INITIALIZED,
    IN_PROGRESS_ALREADY,
    CAMERA_NO_PERMISSION,
    CANCELLED
}
