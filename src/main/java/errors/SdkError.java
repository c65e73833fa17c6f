package errors;

/**
 * An error code with an optional message; every error of the SDK is one.
 */
public abstract class SdkError<C extends Enum<C>> {

    private final C code;
    private final String message;

    SdkError(C code, String message) {
        this.code = code;
        this.message = message;
    }

    public C getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return message == null ? code.name() : code + ": " + message;
    }
}
