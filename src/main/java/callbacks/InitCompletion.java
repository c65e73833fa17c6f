/*
 * Hears whether initialization succeeded, with an error object for reporting failure.
 */
package callbacks;

import errors.InitError;

public interface InitCompletion {
    void onInitCompleted(boolean success, InitError error);
}
