package app.util;

import android.util.Log;

/**
 * Writes debug messages to the Android log.
 */
public final class Logger {
    public final void debug(String tag, String message) {
        Log.d(tag, message);
    }
}
