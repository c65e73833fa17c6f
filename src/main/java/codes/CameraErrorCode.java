/*
 * Reasons the camera cannot be used: missing permission or no camera.
 */
package codes;

public enum CameraErrorCode {
    CAMERA_NO_PERMISSION,
    CAMERA_NOT_AVAILABLE
}
