/*
 * Looks up an address off the main thread and sends the result back on it. The caller's Consumer
 * is always called on the main looper, with the address text or null.
 */
package util;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

/** Reverse geocoding off the main thread: the first address line of a position, or null when none is found. */
public class GeoCoderUtils {

    /**
     * A single thread, so lookups run one at a time in the order they are submitted.
     */
    private static final ExecutorService WORKER = Executors.newSingleThreadExecutor();

    public static void resolveAddress(Context context, Double latitude, Double longitude, Consumer<String> onAddress) {
        // Created here but bound to the main looper, so the callback runs on the main thread
        // whatever thread calls this.
        Handler main = new Handler(Looper.getMainLooper());
        Geocoder geocoder = new Geocoder(context, Locale.getDefault());
        WORKER.execute(() -> {
            String line = null;
            try {
                // Asks for one result only; its first address line is used.
                List<Address> found = geocoder.getFromLocation(latitude, longitude, 1);
                if (found != null && !found.isEmpty()) line = found.get(0).getAddressLine(0);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // An effectively final copy so the posted lambda can capture it.
            String address = line;
            main.post(() -> onAddress.accept(address));
        });
    }
}
