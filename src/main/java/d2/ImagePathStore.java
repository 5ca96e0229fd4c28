package d2;

import android.content.Context;

import utils.PreferenceUtils;

/** Values the app keeps between runs: the path of the last camera file (so a screen recreated while the camera was open can find it), and flags. */
public class ImagePathStore {

    private static final String KEY_TOUR_TYPE_LOADED = "tour_type_loaded";
    private static final String KEY_IMAGE_PATH = "image_path";

    public static void setTourTypeLoaded(Context context, boolean loaded) {
        PreferenceUtils.putString(context, KEY_TOUR_TYPE_LOADED, String.valueOf(loaded));
    }

    public static void saveImagePath(Context context, String path) {
        PreferenceUtils.putString(context, KEY_IMAGE_PATH, path);
    }

    public static String getImagePath(Context context) {
        return PreferenceUtils.getString(context, KEY_IMAGE_PATH, "");
    }
}
