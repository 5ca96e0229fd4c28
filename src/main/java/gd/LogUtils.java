package gd;

import android.util.Log;

/** Debug log lines under the app's tag. */
public class LogUtils {

    public static void log(String message) {
        Log.d("Dalveno", String.valueOf(message));
    }
}
