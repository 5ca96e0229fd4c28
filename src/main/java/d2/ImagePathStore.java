package d2;

import android.content.Context;

import utils.PreferenceUtils;

/** Values the app keeps between runs. */
public class ImagePathStore {

    private static final String KEY_TOUR_TYPE_LOADED = "tour_type_loaded";

    public static void setTourTypeLoaded(Context context, boolean loaded) {
        PreferenceUtils.putString(context, KEY_TOUR_TYPE_LOADED, String.valueOf(loaded));
    }
}
