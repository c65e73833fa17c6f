/*
 * Error code for a liveness check whose request or answer failed.
 */
package codes;

public enum LivenessCheckErrorCode {
    PROCESSING_FAILED
}
