/*
 * Builds a GoogleMap whose delegate is a dynamic proxy. addMarker and addPolyline calls record
 * their options in lists, moveCamera raises a counter, clear empties both lists, and every other
 * call returns a default. Before the map exists, the constructor installs proxy factories into
 * BitmapDescriptorFactory and CameraUpdateFactory, so screens can build icons and camera updates.
 * stub and answer work together: a method whose return type is an interface gets another stub, so
 * chained calls get objects rather than null.
 */
package com.dalveno.rtm.engagement;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/**
 * The map renderer's stand-in: a GoogleMap over a delegate that draws nothing and keeps what it is
 * asked to draw (markers, lines, camera moves), as Google Maps would get it on a device.
 */
final class RecordingMap {

    final List<MarkerOptions> markers = new ArrayList<>();
    final List<PolylineOptions> lines = new ArrayList<>();
    /**
     * Counts moveCamera calls only; other camera methods pass unrecorded.
     */
    int cameraMoves;
    final GoogleMap map;

    RecordingMap() {
        // the marker icons and camera updates come from factories that Play services would set up
        BitmapDescriptorFactory.zza(stub(com.google.android.gms.internal.maps.zzi.class));
        CameraUpdateFactory.zza(stub(ICameraUpdateFactoryDelegate.class));
        map = new GoogleMap((IGoogleMapDelegate) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{IGoogleMapDelegate.class}, (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "clear":
                            markers.clear();
                            lines.clear();
                            // clear returns at once, since it needs no value; the recording cases
                            // break out and return through answer.
                            return null;
                        case "addMarker":
                            markers.add((MarkerOptions) args[0]);
                            break;
                        case "addPolyline":
                            lines.add((PolylineOptions) args[0]);
                            break;
                        case "moveCamera":
                            cameraMoves++;
                            break;
                        default:
                    }
                    // Every call, recorded or not, returns a value of its declared type: a fresh
                    // stub for interfaces, zero or false for the listed primitives, null
                    // otherwise.
                    return answer(method.getReturnType());
                }));
    }

    @SuppressWarnings("unchecked")
    private static <T> T stub(Class<T> type) {
        return (T) Proxy.newProxyInstance(RecordingMap.class.getClassLoader(), new Class<?>[]{type},
                (proxy, method, args) -> answer(method.getReturnType()));
    }

    /**
     * void.class is neither an interface nor any listed primitive, so void methods get null.
     */
    private static Object answer(Class<?> type) {
        if (type.isInterface()) return stub(type);
        if (type == boolean.class) return false;
        if (type == int.class) return 0;
        if (type == float.class) return 0f;
        if (type == double.class) return 0d;
        if (type == long.class) return 0L;
        return null;
    }
}
