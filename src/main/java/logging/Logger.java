/*
 * Sends debug lines, and errors with their stack traces, to the Android log under one fixed tag.
 */
package logging;

import android.util.Log;

public final class Logger {

    private static final String TAG = "FaceSdk";

    public static void log(String message) {
        Log.d(TAG, message);
    }

    public static void error(Throwable error) {
        Log.e(TAG, String.valueOf(error.getMessage()), error);
    }
}
