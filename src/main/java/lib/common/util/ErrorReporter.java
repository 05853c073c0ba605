package lib.common.util;

import android.util.Log;

/**
 * Logs failures that the app catches and goes on from.
 */
public class ErrorReporter {
    public static final String TAG = "ErrorReporter";

    public static void logException(Exception e) {
        Log.e(TAG, String.valueOf(e.getMessage()), e);
    }

    public static void logError(Error e) {
        Log.e(TAG, String.valueOf(e.getMessage()), e);
    }
}
