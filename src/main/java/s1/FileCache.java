package s1;

import android.content.Context;
import android.content.SharedPreferences;

/** Where each downloaded file (by its URL) was saved on the device. */
public class FileCache {

    private final SharedPreferences preferences;

    public FileCache(Context context) {
        preferences = context.getSharedPreferences("file_cache", Context.MODE_PRIVATE);
    }

    public String getPath(String url) {
        return url == null ? null : preferences.getString(url, null);
    }

    public void put(String url, String path) {
        if (url != null) preferences.edit().putString(url, path).apply();
    }
}
