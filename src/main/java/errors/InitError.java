/*
 * An initialization error that holds only its code; its message is always null.
 */
package errors;

import codes.InitErrorCode;

public class InitError extends SdkError<InitErrorCode> {
    public InitError(InitErrorCode code) {
        super(code, null);
    }
}
