/*
 * Reads and writes one private SharedPreferences file through static helpers, each of which
 * resolves the file from any Context.
 */
package utils;

import android.content.Context;
import android.content.SharedPreferences;

/** The app's settings and saved values, in one SharedPreferences file. */
public class PreferenceUtils {

    private static final String FILE = "dalveno_preferences";

    private static SharedPreferences preferences(Context context) {
        // Resolving through the application context lets any Context be passed without holding on
        // to an activity.
        return context.getApplicationContext().getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    public static void putString(Context context, String key, String value) {
        // apply writes to disk in the background, while getString sees the new value at once.
        preferences(context).edit().putString(key, value).apply();
    }

    public static String getString(Context context, String key, String defaultValue) {
        return preferences(context).getString(key, defaultValue);
    }

    public static void remove(Context context, String key) {
        // Afterwards getString returns the caller's default for this key.
        preferences(context).edit().remove(key).apply();
    }
}
