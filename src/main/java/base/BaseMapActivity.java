package base;

import androidx.annotation.NonNull;

import com.dalveno.rtm.R;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.List;

/**
 * Base of the screens that draw a route on a Google map. The layout holds a container
 * (R.id.map_container) that gets the map; drawRouteOnMap runs once the views are filled and again
 * when the map is ready (googleMap stays null until then). loadData calls loadDataIfPermitted.
 */
public abstract class BaseMapActivity extends BaseActivity implements OnMapReadyCallback {

    protected GoogleMap googleMap;

    /** Draws the route; does nothing while googleMap is null. */
    protected abstract void drawRouteOnMap();

    /** Loads what the map shows, when the user may see it. */
    protected void loadDataIfPermitted() {
    }

    @Override
    protected void bindViews() {
        super.bindViews();
        SupportMapFragment map = SupportMapFragment.newInstance();
        getSupportFragmentManager().beginTransaction().replace(R.id.map_container, map).commitNow();
        map.getMapAsync(this);
    }

    @Override
    protected void populateViews() {
        super.populateViews();
        drawRouteOnMap();
    }

    @Override
    protected void loadData() {
        super.loadData();
        loadDataIfPermitted();
    }

    @Override
    public void onMapReady(@NonNull GoogleMap map) {
        googleMap = map;
        drawRouteOnMap();
    }

    /** The smallest bounds that hold every point. */
    protected LatLngBounds getLatLngBounds(List<LatLng> points) {
        LatLngBounds.Builder builder = LatLngBounds.builder();
        for (LatLng point : points) builder.include(point);
        return builder.build();
    }
}
