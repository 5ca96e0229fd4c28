/*
 * Writes a location's coordinates into preferences under one key, replacing the previous fix.
 */
package d2;

import android.location.Location;

import com.dalveno.generic.DalveNoApplication;

import utils.PreferenceUtils;

/** Keeps the device's last position fix ("latitude,longitude"). */
public class LocationStore {

    private static final String KEY_LOCATION = "last_location";

    public static void save(Location location) {
        // Uses the application instance as the context, so no screen is needed; location must not
        // be null.
        PreferenceUtils.putString(DalveNoApplication.getInstance(), KEY_LOCATION,
                location.getLatitude() + "," + location.getLongitude());
    }
}
