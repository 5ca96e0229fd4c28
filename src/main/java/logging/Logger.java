package logging;

import android.util.Log;

/** Debug lines of the app, under one tag. */
public final class Logger {

    private static final String TAG = "rtm";

    private Logger() {
    }

    public static void debug(String message) {
        Log.d(TAG, message);
    }
}
