/*
 * Reasons initialization fails: no context, or one already running.
 */
package codes;

public enum InitErrorCode {
    CONTEXT_IS_NULL,
    IN_PROGRESS_ALREADY
}
