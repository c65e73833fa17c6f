/*
 * Reasons a liveness capture fails or ends without a result.
 */
package codes;

public enum LivenessErrorCode {
    CONTEXT_IS_NULL,
    NOT_INITIALIZED,
    IN_PROGRESS_ALREADY,
    CANCELLED
}
