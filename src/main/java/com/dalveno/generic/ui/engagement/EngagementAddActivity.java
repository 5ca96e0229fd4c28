/*
 * Records a timed visit to a distributor or a customer and submits it with check-in and check-out
 * coordinates and a duration. initServices builds a 10-second high-accuracy location request and
 * connects a GoogleApiClient; once connected, fused location updates keep the latitude and
 * longitude fields current. The start button reveals the chronometer and form and takes a snapshot
 * of the current coordinates. The submit button reads the elapsed seconds and the latest
 * coordinates, builds an EngagementDTO and sends it through a distributor or customer task chosen
 * by the IS_PRIMARY extra; that task reports back through onResponse. Each window focus change
 * re-runs a location-settings check that can prompt the user to turn location on.
 */
package com.dalveno.generic.ui.engagement;

import android.Manifest;
import android.content.DialogInterface;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.dalveno.generic.dto.CustomerDTO;
import com.dalveno.generic.dto.DistributorDTO;
import com.dalveno.generic.dto.EngagementDTO;
import com.dalveno.generic.dto.LocationDTO;
import com.dalveno.rtm.R;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;

import api.ApiError;
import api.ApiResult;
import api.ClaimResponseListener;

import base.BaseActivity;

import customer.CustomerEngagementTask;

import distributor.DistributorEngagementTask;

import u9.ValidationUtils;

@Deprecated
public class EngagementAddActivity extends BaseActivity implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, LocationListener, ClaimResponseListener {

    /**
     * Filled from the intent extras; isPrimary decides whether the distributor or the customer is
     * attached to the engagement and which task submits it.
     */
    private DistributorDTO distributor;
    private CustomerDTO customer;
    private Boolean isPrimary;

    /**
     * The start pair is captured by startVisit; the end pair and duration are captured by
     * submitVisit, with duration in whole seconds.
     */
    private double startLongitude;
    private double startLatitude;
    private double endLongitude;
    private double endLatitude;
    private long duration;

    /**
     * Created on first submit and reused afterwards, so a repeated submit overwrites the same
     * objects instead of building new ones.
     */
    private EngagementDTO engagement;
    private LocationDTO checkInLocation;
    private LocationDTO checkOutLocation;

    private Button submitButton;
    private ImageButton startButton;
    private Chronometer chronometer;
    private LinearLayout mainBody;

    /**
     * Latest fix written by onLocationChanged. Both start at 0.0, so a visit started or submitted
     * before the first update records 0.0, 0.0.
     */
    private Double latitude = 0.0;
    private Double longitude = latitude;

    private GoogleApiClient googleApiClient;
    private LocationRequest locationRequest;
    /**
     * Keeps at most one settings check or resolution dialog outstanding; it is cleared by a
     * SUCCESS result or when the window regains focus.
     */
    private boolean resolutionPending = false;
    private final int resolutionRequestCode = 104;

    private void startVisit() {
        startButton.setVisibility(View.GONE);
        chronometer.setVisibility(View.VISIBLE);
        mainBody.setVisibility(View.VISIBLE);
        // The chronometer base is set to the current elapsedRealtime, so the display starts at
        // zero and submitVisit can compute the duration from the same base.
        chronometer.setBase(SystemClock.elapsedRealtime());
        chronometer.setFormat("%s");
        chronometer.start();
        // Uses whatever the last location update delivered; no fresh fix is requested here.
        startLongitude = longitude;
        startLatitude = latitude;
    }

    private void endVisit() {
        if (canSubmit()){
            submitVisit();
        }
    }

    private boolean canSubmit() {
        return true;
    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_engagement_add);
    }

    @Override
    protected void createHelpers() {
        super.createHelpers();
        setupLocationClient();
    }

    @Override
    protected void readIntentExtras() {
        super.readIntentExtras();
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            isPrimary = bundle.getBoolean("IS_PRIMARY", false);
            distributor = (DistributorDTO) bundle
                    .getSerializable("DISTRIBUTOR_DETAILS_KEY");
            customer = (CustomerDTO) bundle.getSerializable("CUSTOMER_DETAILS_KEY");
        }
    }

    @Override
    protected void bindListeners() {
        super.bindListeners();
        startButton.setOnClickListener(this::onStartClicked);
        submitButton.setOnClickListener(this::onSubmitClicked);
    }

    /**
     * Handles only results keyed by the distributor or customer engagement task. An ApiError
     * payload is thrown into the catch, so the success dialog is skipped and only a stack trace is
     * printed.
     */
    @Override
    public void onResult(ApiResult result) {
       if (result==null){
           return;
       }
       if (ValidationUtils.isEqual(result.getKey(), DistributorEngagementTask.KEY) ||
               ValidationUtils.isEqual(result.getKey(), CustomerEngagementTask.KEY)){
           try {
               if (result.getData() instanceof ApiError) {
                   throw new Exception();
               }
               //submit successful
               showSuccessDialog(R.string.dialog_title_success, R.string.submit_successful);
           } catch (Exception ex) {
               ex.printStackTrace();
           }
       }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void bindViews() {
        super.bindViews();
        startButton = findViewById(R.id.btn_visit_start);
        submitButton = findViewById(R.id.btn_visit_submit);
        chronometer = findViewById(R.id.chronometer_visit);
        mainBody = findViewById(R.id.ll_main_body);
    }

    private void onStartClicked(View ignoredView) {
        startVisit();
    }


    @Override
    public void onBackPressed() {
        // Back only leaves after the user confirms; the negative action is null, so that button
        // just closes the dialog.
        showConfirmDialog(R.string.dialog_title_warning, getResources()
            .getString(R.string.visit_add_exit_confirm),
            this::onExitConfirmed, null);
    }

    private void onExitConfirmed(DialogInterface dialog, int which){
       finish();
    }

    private void onSubmitClicked(View ignoredView) {
        endVisit();
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        // Updates are requested only if fine or coarse permission is already granted; otherwise
        // the coordinates keep their last value. This activity is the listener that receives the
        // updates.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, this);
        }
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    protected void onDestroy() {
        if (googleApiClient != null) {
            if (googleApiClient.isConnected()) {
                LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, this);
            }
            googleApiClient.disconnect();
        }
        super.onDestroy();
    }

    private void setupLocationClient() {
        locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        // 10*1000 ms gives a 10-second interval, and the equal fastest interval keeps updates from
        // arriving more often than every 10 seconds.
        locationRequest.setInterval(10*1000);
        locationRequest.setFastestInterval(10*1000);

        googleApiClient = new GoogleApiClient.Builder(this)
            .addApi(LocationServices.API)
            .addConnectionCallbacks(this)
            .addOnConnectionFailedListener(this).build();

        // connect is asynchronous; location updates start from onConnected, not here.
        googleApiClient.connect();
    }

    private void submitVisit() {
        // Elapsed milliseconds since the start base, divided down to seconds. For example, a base
        // of 5,000,000 and a current time of 5,125,400 give 125; the remaining 400 ms are dropped
        // by integer division.
        duration = (SystemClock.elapsedRealtime() - chronometer.getBase())/1000;
        chronometer.stop();
        endLongitude = longitude;
        endLatitude = latitude;
        if (engagement == null){
            engagement = new EngagementDTO();
        }
        // Only one counterpart is set, based on the same isPrimary flag that later chooses the
        // submitting task.
        if (isPrimary){
            engagement.setDistributor(distributor);
        }
        else {
            engagement.setCustomer(customer);
        }
        engagement.setDuration(duration);

        if (checkInLocation == null){
            checkInLocation = new LocationDTO();
        }
        checkInLocation.setLatitude(startLatitude);
        checkInLocation.setLongitude(startLongitude);
        engagement.setCheckInLocation(checkInLocation);

        if (checkOutLocation == null){
            checkOutLocation = new LocationDTO();
        }
        checkOutLocation.setLatitude(endLatitude);
        checkOutLocation.setLongitude(endLongitude);
        engagement.setCheckOutLocation(checkOutLocation);
        // This activity is passed as both arguments, so the task's result comes back through
        // onResponse.
        if (isPrimary){
            new DistributorEngagementTask(this, this).submit(engagement);
        }else {
            new CustomerEngagementTask(this, this).submit(engagement);
        }
    }

    @Override
    public void onLocationChanged(@NonNull Location location) {
        // Exceptions are printed and swallowed, so a bad update leaves the previous coordinates in
        // place.
        try {
            latitude = location.getLatitude();
            longitude = location.getLongitude();
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Regaining focus clears the pending flag so the next check can run. For example, a
        // resolution dialog takes focus and that call returns early because the flag is still set;
        // when the dialog closes, focus returns, the flag is cleared and the settings are checked
        // again.
        if (hasFocus && resolutionPending) {
            resolutionPending = false;
        }
        requestLocationSettings();
    }

    private void requestLocationSettings() {
        if (resolutionPending) {
            return;
        }
        // Set before the asynchronous check starts, so focus changes that happen while it is in
        // flight do not start a second check.
        resolutionPending = true;

        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
            .addLocationRequest(locationRequest);
        builder.setAlwaysShow(true);
        PendingResult<LocationSettingsResult> result =
            LocationServices.SettingsApi.checkLocationSettings(googleApiClient, builder.build());
        result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
            @Override
            public void onResult(@NonNull LocationSettingsResult result) {
                final Status status = result.getStatus();
                switch (status.getStatusCode()) {
                    case LocationSettingsStatusCodes.SUCCESS:
                        resolutionPending = false;
                        // All location settings are satisfied. No need to prompt the user to enable
                        // location settings.
                        break;
                    // The pending flag stays set here, so the focus loss caused by the resolution
                    // dialog does not trigger another check. Any other status code also leaves the
                    // flag set until focus returns.
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        // Location settings are not satisfied. Show the user a dialog to
                        // choose whether to enable location services.
                        try {
                            status.startResolutionForResult(EngagementAddActivity.this, resolutionRequestCode);
                        } catch (IntentSender.SendIntentException e) {
                            e.printStackTrace();
                        }
                        break;
                }
            }
        });
    }
}
