/*
 * Listens to GPS fixes while the fragment is resumed, keeps the latest one and shows its
 * coordinates. On Save it sends that fix through AttendanceLocationTask, which reports back
 * through onResult. A result that isn't an ApiError shows a confirmation and returns to the
 * previous destination. Saving before any fix has arrived only shows a validation toast.
 */
package com.dalveno.generic.ui.profile;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;

import com.dalveno.generic.dto.LocationDTO;
import com.dalveno.rtm.R;

import java.util.Locale;

import api.ApiError;
import api.ApiResult;
import api.ClaimResponseListener;
import task.AttendanceLocationTask;
import utils.UiUtils;

/**
 * The destination dest_update_attendance_location (opened by the attendance screen through
 * HomeActivity): shows the device's position as it arrives and stores it as the place where the
 * user gives attendance.
 */
public class UpdateAttendanceLocationFragment extends Fragment implements LocationListener, ClaimResponseListener {

    private TextView locationText;
    /**
     * The latest fix, null until the first update arrives. It survives pause and resume, so an
     * older fix can still be saved.
     */
    private Location location;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_update_attendance_location, container, false);
        locationText = root.findViewById(R.id.tv_location);
        Button saveButton = root.findViewById(R.id.btn_save);
        saveButton.setOnClickListener(this::onSaveClick);
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        Context context = requireContext();
        // Without the fine location permission no updates are requested, so location stays as it
        // was and Save keeps failing validation until a fix arrives.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            // GPS only, with at most one update every 10 seconds and no minimum distance.
            manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 10000L, 0f, this);
        }
    }

    @Override
    public void onPause() {
        ((LocationManager) requireContext().getSystemService(Context.LOCATION_SERVICE)).removeUpdates(this);
        // Updates are removed as the fragment pauses, so no fix arrives while it is not shown.
        super.onPause();
    }

    @Override
    public void onLocationChanged(@NonNull Location location) {
        this.location = location;
        // Six decimals in US format, for example "12.971600, 77.594600".
        locationText.setText(String.format(Locale.US, "%.6f, %.6f", location.getLatitude(), location.getLongitude()));
    }

    private void onSaveClick(View view) {
        if (location == null) {
            UiUtils.showToast(requireContext(), R.string.user_attendance_location_validation);
            return;
        }
        LocationDTO position = new LocationDTO();
        position.setLatitude(location.getLatitude());
        position.setLongitude(location.getLongitude());
        new AttendanceLocationTask(requireContext(), this).execute(position);
    }

    @Override
    public void onResult(ApiResult apiResult) {
        // An ApiError result ends here with no message from this fragment. A fragment that is no
        // longer attached has no context, so the toast and navigation are skipped.
        if (apiResult.getData() instanceof ApiError || getContext() == null) return;
        UiUtils.showToast(requireContext(), R.string.attendance_location_updated);
        NavHostFragment.findNavController(this).navigateUp();
    }
}
