/*
 * Error code for a face detection request that failed.
 */
package codes;

public enum DetectFacesErrorCode {
    REQUEST_FAILED
}
