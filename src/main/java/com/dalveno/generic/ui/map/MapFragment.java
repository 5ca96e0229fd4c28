package com.dalveno.generic.ui.map;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.dalveno.rtm.R;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

/**
 * A map centred on one position, with a marker there when asked. The map itself is drawn by
 * Google Maps (a SupportMapFragment inside); the marker is worked out from the arguments at once
 * and put on the map when it is ready. Without a position, nothing is marked.
 */
public class MapFragment extends Fragment {

    private static final String ARG_LATITUDE = "LATITUDE";
    private static final String ARG_LONGITUDE = "LONGITUDE";
    private static final String ARG_SHOW_MARKER = "SHOW_MARKER";

    private MarkerOptions markerOptions;
    private LatLng position;

    public static MapFragment newInstance(Double latitude, Double longitude, boolean showMarker) {
        MapFragment fragment = new MapFragment();
        Bundle args = new Bundle();
        if (latitude != null) args.putDouble(ARG_LATITUDE, latitude);
        if (longitude != null) args.putDouble(ARG_LONGITUDE, longitude);
        args.putBoolean(ARG_SHOW_MARKER, showMarker);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = requireArguments();
        if (args.containsKey(ARG_LATITUDE) && args.containsKey(ARG_LONGITUDE)) {
            position = new LatLng(args.getDouble(ARG_LATITUDE), args.getDouble(ARG_LONGITUDE));
            if (args.getBoolean(ARG_SHOW_MARKER)) markerOptions = new MarkerOptions().position(position);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_map, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        SupportMapFragment map = SupportMapFragment.newInstance();
        getChildFragmentManager().beginTransaction().replace(R.id.map_container, map).commitNow();
        map.getMapAsync(this::onMapReady);
    }

    private void onMapReady(GoogleMap googleMap) {
        if (markerOptions != null) googleMap.addMarker(markerOptions);
        if (position != null) googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(position, 15));
    }

    /** The marker the map shows, or null when there is no position or no marker was asked for. */
    public MarkerOptions getMarkerOptions() {
        return markerOptions;
    }
}
