/*
 * Shows the signed-in user's profile, the current date and time, and the assigned markets, and
 * submits IN or OUT attendance with location, shift, an optional selfie and a note. A
 * GoogleApiClient built in initViewModel streams fused location fixes into AttendanceViewModel.
 * That view model is the shared state for profile, shift list, attendance list, location and the
 * pending attendance request. Picking a shift reloads today's attendance list from AttendanceApi,
 * and the approved records in it decide which of the IN and OUT buttons is enabled. A button press
 * snapshots the request, then runs selfie capture (when allowed for that type), a comment dialog,
 * validation and the submit call, in that order.
 */
package com.dalveno.generic.ui.profile;

import exception.MissingDataException;

import base.BaseActivity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.lifecycle.ViewModelProvider;

import com.dalveno.generic.dto.DailyShiftDTO;
import com.dalveno.generic.dto.MarketDTO;
import com.dalveno.generic.dto.SearchCriteriaDTO;
import com.dalveno.generic.dto.UserAttendanceDTO;
import com.dalveno.generic.response.AttendanceListResponse;
import com.dalveno.generic.response.AttendanceListResponseData;
import com.dalveno.generic.response.BaseAddResponse;
import com.dalveno.generic.response.BaseAddResponseData;
import com.dalveno.generic.ui.HomeActivity;
import com.dalveno.rtm.R;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.gson.Gson;

import d2.AttendanceStore;
import helper.ApiClientProvider;
import helper.ImagePicker;
import helper.ImagePickerListener;
import d2.LocationStore;
import helper.PermissionChecker;
import helper.UserUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

import api.AttendanceApi;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import enums.PermissionKey;
import n1.AttendanceType;

import model.MiddlewareMenuItem;

import viewmodel.AttendanceViewModel;

import u9.ValidationUtils;
import utils.DateUtils;

import androidx.core.content.ContextCompat;

import auth.TokenHelper;

/**
 * Registers itself as the GoogleApiClient connection callbacks and as the fused LocationListener,
 * so location fixes arrive in onLocationChanged for as long as the client stays connected.
 */
public class ProfileInfoActivity extends BaseActivity
        implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener,
        LocationListener {
    private TextView dateMonthText;
    private TextView yearText;
    private TextView hourMinuteText;
    private TextView amPmText;
    private TextView nameText;
    private TextView designationText;
    private TextView codeText;
    private TextView totalCustomerText;
    private TextView lastAttendanceTimeText;
    private LinearLayout marketLayout;
    private CardView waitingLocationCard;
    private LinearLayout attendanceLayout;
    private LinearLayout shiftLayout;
    private Spinner shiftSpinner;
    private LinearLayout attendanceButtonSection;
    private Button attendanceInButton;
    private Button attendanceOutButton;
    private Button updateLocationButton;
    /**
     * Guards requestLocationSettings against starting a second settings check while one is pending
     * or its resolution dialog is open. It is cleared on SUCCESS or when the window regains focus.
     */
    private boolean resolvingLocation = false;
    /**
     * Request code passed to startResolutionForResult; onActivityResult matches it to recognise
     * the reply from the location settings dialog.
     */
    private final int locationRequestCode = 101;

    private LocationRequest locationRequest;
    private GoogleApiClient googleApiClient;
    private AttendanceViewModel attendanceViewModel;
    /**
     * Created in startSelfieCapture, and created again in onActivityResult when it is null there,
     * so a selfie result can still be handled if the field was not set.
     */
    private ImagePicker selfieHelper;

    /**
     * The Cancel button of the comment dialog also goes on to validation and submission. It only
     * skips storing the typed text, so the note keeps whatever value the view model already held.
     */
    private void onCommentNegative(DialogInterface dialog, int id) {
        validateAndSubmit();
    }

    /**
     * Buttons stay disabled until both the profile and today's attendance list have loaded. Only
     * approved records count. With no approved IN or OUT, only IN is enabled; with an approved IN
     * and no OUT, only OUT is enabled; every other mix disables both. A gray SRC_IN filter marks
     * each disabled button and is removed from enabled ones.
     */
    private void updateButtonStates() {
        boolean enableIn = false, enableOut = false;
        if (attendanceViewModel.isProfileLoaded() && attendanceViewModel.isAttendanceLoaded()) {
            boolean inDone = false, outDone = false;
            if (ValidationUtils.isNotEmpty(attendanceViewModel.getAttendanceList())) {
                for (UserAttendanceDTO attendance : attendanceViewModel.getAttendanceList()) {
                    if (attendance != null && ValidationUtils.isTrue(attendance.getIsApproved())) {
                        if (ValidationUtils.isEqual(AttendanceType.IN.getName(), attendance.getAttendanceType())) {
                            inDone = true;
                        } else if (ValidationUtils.isEqual(AttendanceType.OUT.getName(), attendance.getAttendanceType())) {
                            outDone = true;
                        }
                    }
                }
            }
            // Example: approved [IN] gives inDone=true and outDone=false, so only OUT is enabled.
            // An approved OUT with no approved IN falls through both branches and leaves both
            // buttons off.
            if (!inDone && !outDone) enableIn = true;
            else if (inDone && !outDone) enableOut = true;
            attendanceInButton.setEnabled(enableIn);
            attendanceOutButton.setEnabled(enableOut);
            if (enableIn)
                attendanceInButton.getBackground().setColorFilter(null);
            else
                attendanceInButton.getBackground().setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_IN);
            if (enableOut)
                attendanceOutButton.getBackground().setColorFilter(null);
            else
                attendanceOutButton.getBackground().setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_IN);
        } else {
            attendanceInButton.setEnabled(false);
            attendanceOutButton.setEnabled(false);
            attendanceInButton.getBackground().setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_IN);
            attendanceOutButton.getBackground().setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Rebuilds the shift spinner before recomputing buttons, because setupShiftSpinner may start
     * the attendance load whose result the buttons depend on.
     */
    private void refreshShiftAndButtons() {
        setupShiftSpinner();
        updateButtonStates();
    }

    /**
     * Fills the last-attendance line only for users with SUBMIT_ATTENDANCE. The stored value is
     * split on commas: the first part is formatted as the time and the second replaces the default
     * type label. Example: "T,IN" shows IN with T formatted. A missing value or a failed format
     * keeps the resource defaults.
     */
    private void showLastAttendanceTime() {
        if (!PermissionChecker.hasPermission(this, PermissionKey.SUBMIT_ATTENDANCE)) return;
        String lastAttendanceString = AttendanceStore.getLastAttendance(this);
        String timestamp = getResources().getString(R.string.dummy_string);
        String attendanceType = getResources().getString(R.string.attendance);
        if (lastAttendanceString != null) {
            try {
                String[] parts = lastAttendanceString.split(",");
                try {
                    if (parts.length > 0) {
                        timestamp = DateUtils.formatDateTime(parts[0]);
                    }
                    if (parts.length > 1) {
                        attendanceType = parts[1];
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        // The resource format takes the type first and the timestamp second, so the argument order
        // here must match it.
        String message = String.format(
                getResources().getString(R.string.user_attendance_last_time),
                attendanceType,
                timestamp
        );
        lastAttendanceTimeText.setText(message);
    }

    /**
     * Appends views to marketLayout and never removes any here, so each call adds another set of
     * rows. Every non-null market gets a divider, then its own row if it has a level, then one row
     * per parent market that has a level.
     */
    private void showMarketList() {
        if (attendanceViewModel.getProfile() == null) return;
        List<MarketDTO> marketList = attendanceViewModel.getProfile().getMarketList();
        if (marketList == null) return;
        for (MarketDTO market : marketList) {
            if (market == null) continue;
            View divider = createMarketDivider();
            marketLayout.addView(divider);
            // A market without a level still gets its divider and its parents' rows, but no row of
            // its own.
            if (market.getMarketLevel() != null) {
                View marketRow = createMarketRow(
                        market.getMarketLevel().getMarketLevelName(),
                        market.getMarketName(),
                        market.getMarketCode()
                );
                marketLayout.addView(marketRow);
            }
            // Parent markets loop
            List<MarketDTO> parentMarkets = market.getParentMarketList();
            // A market with no parent list ends here and the loop moves on to the next market.
            if (parentMarkets == null) continue;
            for (MarketDTO parent : parentMarkets) {
                if (parent == null || parent.getMarketLevel() == null) continue;
                View parentRow = createMarketRow(
                        parent.getMarketLevel().getMarketLevelName(),
                        parent.getMarketName(),
                        parent.getMarketCode()
                );
                marketLayout.addView(parentRow);
            }
        }
    }

    /**
     * With no shifts, the shift row is hidden and attendance is loaded at once with no shift id.
     * Otherwise the list gets a null placeholder at index 0, shown as the "select shift" prompt,
     * and a listener that reloads attendance for each real shift picked.
     */
    private void setupShiftSpinner() {
        if (attendanceViewModel.getShiftList() == null)
            attendanceViewModel.setShiftList(new ArrayList<>());
        if (ValidationUtils.isEmpty(attendanceViewModel.getShiftList())) {
            setVisible(shiftLayout, false);
            if (PermissionChecker.hasPermission(this, PermissionKey.SUBMIT_ATTENDANCE)) {
                loadAttendanceList();
            }
            return;
        }
        setVisible(shiftLayout, true);
        List<String> shiftNames = new ArrayList<>();
        // Adds the placeholder only when index 0 is not already null, so calling this again does
        // not stack more prompts. Spinner positions therefore line up with list indexes, and
        // onItemSelected can read get(position) directly.
        if (attendanceViewModel.getShiftList().isEmpty() || attendanceViewModel.getShiftList().get(0) != null) {
            attendanceViewModel.getShiftList().add(0, null);
        }
        for (DailyShiftDTO shift : attendanceViewModel.getShiftList()) {
            shiftNames.add(
                    shift == null
                            ? getResources().getString(R.string.attendance_shift_select)
                            : shift.getName()
            );
        }
        ArrayAdapter<CharSequence> adapter = new ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, shiftNames);
        shiftSpinner.setAdapter(adapter);
        // Size 2 means one real shift plus the placeholder. Example: [A] becomes [null, A], so A
        // is preselected at position 1. With several shifts the prompt is selected and the user
        // must choose.
        if (attendanceViewModel.getShiftList().size() == 2) {
            shiftSpinner.setSelection(1);
        } else {
            shiftSpinner.setSelection(0);
        }
        shiftSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 stores the null placeholder as the shift. isAttendanceValid then
                // fails in validateAndSubmit unless loadSavedAttendance supplies a shift.
                attendanceViewModel.setShift(
                        attendanceViewModel.getShiftList().get(position)
                );
                // Clearing the list and the loaded flag first disables both buttons until the
                // reply for the newly chosen shift arrives.
                attendanceViewModel.setAttendanceList(null);
                attendanceViewModel.setAttendanceLoaded(false);
                updateButtonStates();
                // Picking the prompt at position 0 loads nothing, so the buttons stay disabled
                // until a real shift is chosen.
                if (position != 0 && PermissionChecker.hasPermission(context, PermissionKey.SUBMIT_ATTENDANCE)) {
                    loadAttendanceList();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * All four labels come from the view model's current Calendar, so they show the moment it
     * holds, not a live clock.
     */
    private void showCurrentDateTime() {
        dateMonthText.setText(
                String.format(
                        "%s %s",
                        DateUtils.getMonthName(attendanceViewModel.getCurrentDate()),
                        attendanceViewModel.getCurrentDate().get(Calendar.DAY_OF_MONTH)
                )
        );
        // Locale.US keeps the year in ASCII digits whatever the device locale is.
        yearText.setText(
                String.format(
                        Locale.US,
                        "%d",
                        attendanceViewModel.getCurrentDate().get(Calendar.YEAR)
                )
        );
        hourMinuteText.setText(
                String.format(
                        "%s:%s",
                        DateUtils.getHour(attendanceViewModel.getCurrentDate()),
                        DateUtils.getMinute(attendanceViewModel.getCurrentDate())
                )
        );
        amPmText.setText(
                String.format(
                        "%s",
                        DateUtils.getAmPm(attendanceViewModel.getCurrentDate())
                )
        );
    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_profile_info);
    }

    /**
     * The buttons are assigned in findViews, so this needs findViews to have run before it.
     */
    @Override
    protected void bindListeners() {
        super.bindListeners();
        attendanceInButton.setOnClickListener(this::onAttendanceInClick);
        attendanceOutButton.setOnClickListener(this::onAttendanceOutClick);
        updateLocationButton.setOnClickListener(this::onUpdateLocationClick);
    }

    @Override
    protected void loadData() {
        super.loadData();
    }

    @Override
    protected void createHelpers() {
        super.createHelpers();
        // The location client is built right after the view model exists, because
        // onLocationChanged writes straight into attendanceViewModel.
        attendanceViewModel = new ViewModelProvider(this).get(AttendanceViewModel.class);

        buildGoogleApiClient();
    }

    @Override
    protected void bindViews() {
        super.bindViews();
        dateMonthText = findViewById(R.id.tv_date_month);
        yearText = findViewById(R.id.tv_year);
        hourMinuteText = findViewById(R.id.tv_hour_min);
        amPmText = findViewById(R.id.tv_am_pm);
        nameText = findViewById(R.id.tv_name);
        designationText = findViewById(R.id.tv_designation);
        codeText = findViewById(R.id.tv_code);
        totalCustomerText = findViewById(R.id.tv_total_customer);
        marketLayout = findViewById(R.id.ll_market);
        lastAttendanceTimeText = findViewById(R.id.tv_last_attendance_time);

        waitingLocationCard = findViewById(R.id.cv_waiting_for_location);
        attendanceLayout = findViewById(R.id.ll_attendance);
        shiftLayout = findViewById(R.id.ll_shift);
        shiftSpinner = findViewById(R.id.spinner_shift);
        attendanceButtonSection = findViewById(R.id.ll_attendance_button_section);
        attendanceInButton = findViewById(R.id.btn_attendance_in);
        attendanceOutButton = findViewById(R.id.btn_attendance_out);
        updateLocationButton = findViewById(R.id.btn_update_attendance_location);
    }

    /**
     * Order matters: setupShiftSpinner, reached through refreshShiftAndButtons, may call
     * loadAttendanceList, which needs the profile already present in the view model.
     */
    @Override
    protected void populateViews() {
        super.populateViews();
        nameText.setText(String.format("%s", UserUtils.getName(this)));
        designationText.setText(String.format("%s", UserUtils.getDesignation(this)));
        codeText.setText(String.format("%s", UserUtils.getCode(this)));
        showCurrentDateTime();
        showLastAttendanceTime();
        refreshShiftAndButtons();
        showMarketList();
    }

    /**
     * Three attendance sections show only with SUBMIT_ATTENDANCE. The update-location button's
     * enabled state also depends on isLocationUpdateAllowed, so it follows the current profile and
     * is re-run on each onResume.
     */
    @Override
    protected void applyVisibility() {
        super.applyVisibility();
        setVisibilityByPermission(lastAttendanceTimeText, PermissionKey.SUBMIT_ATTENDANCE);
        setVisibilityByPermission(attendanceLayout, PermissionKey.SUBMIT_ATTENDANCE);
        setVisibilityByPermission(attendanceButtonSection, PermissionKey.SUBMIT_ATTENDANCE);
        setPermissionEnabled(updateLocationButton, PermissionKey.UPDATE_ATTENDANCE_LOCATION, isLocationUpdateAllowed());
    }

    /**
     * Asks for high-accuracy fixes every 10000 ms, with the fastest rate also 10000 ms, so updates
     * come at most about every ten seconds. connect() is asynchronous; updates begin only in
     * onConnected.
     */
    private void buildGoogleApiClient() {
        locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setInterval(10000L);
        locationRequest.setFastestInterval(10000L);
        googleApiClient = new GoogleApiClient.Builder(this)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
        googleApiClient.connect();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelling the location settings dialog closes the screen, so attendance cannot go on
        // without the requested location settings.
        if (requestCode == locationRequestCode) {
            if (resultCode == Activity.RESULT_CANCELED) {
                finish();
            }
        } else if (requestCode == 901) {
            if (resultCode == Activity.RESULT_OK) {
                if (selfieHelper == null)
                    selfieHelper = new ImagePicker(this, selfieCallback);
                selfieHelper.onCameraResult();
                showCommentDialog();
            }
        }
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        // Updates are requested if either fine or coarse location is granted. With neither, no
        // fixes arrive and the waiting card stays visible.
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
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
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Disconnecting stops the fused updates registered against this client, so no fixes reach this
     * activity after it is destroyed.
     */
    @Override
    protected void onDestroy() {
        googleApiClient.disconnect();
        super.onDestroy();
    }

    /**
     * A fix with latitude or longitude equal to zero is still saved to the view model and
     * LocationStore, but does not mark location resolved. Any exception is printed, and the fix is
     * otherwise dropped.
     */
    @Override
    public void onLocationChanged(Location location) {
        try {
            attendanceViewModel.setLatitude(location.getLatitude());
            attendanceViewModel.setLongitude(location.getLongitude());
            LocationStore.save(location);
            if (attendanceViewModel.getLatitude() != null &&
                    attendanceViewModel.getLongitude() != null &&
                    ValidationUtils.isNotZero(attendanceViewModel.getLatitude(), 0d) &&
                    ValidationUtils.isNotZero(attendanceViewModel.getLongitude(), 0d)) {
                attendanceViewModel.setLocationResolved(true);
                waitingLocationCard.setVisibility(View.GONE);
                updateButtonStates();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * refresh() runs before updateViewVisibility so the permission and profile checks see the
     * refreshed view model.
     */
    @Override
    protected void onResume() {
        super.onResume();
        attendanceViewModel.refresh();
        applyVisibility();
    }

    /**
     * Runs on every focus change. Losing focus keeps resolvingLocation set, so the call below
     * returns early while a resolution dialog is up; regaining focus clears it, so the settings
     * check runs again and shows the dialog once more if settings are still off.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus && resolvingLocation) {
            resolvingLocation = false;
        }
        requestLocationSettings();
    }

    /**
     * Needs VIEW_ATTENDANCE and a loaded profile, otherwise it quietly returns and the buttons
     * stay disabled. The search covers the user's records from the start to the end of the view
     * model's current date, narrowed to the chosen shift when there is one.
     */
    private void loadAttendanceList() {
        if (!PermissionChecker.hasPermission(this, PermissionKey.VIEW_ATTENDANCE))
            return;
        if (attendanceViewModel.getProfile() == null)
            return;
        Retrofit apiClient = ApiClientProvider.get(this);
        SearchCriteriaDTO searchCriteria = new SearchCriteriaDTO();
        searchCriteria.setUserId(attendanceViewModel.getProfile().getId());
        searchCriteria.setFromDateTime(DateUtils.getStartDateTime(attendanceViewModel.getCurrentDate()));
        searchCriteria.setToDateTime(DateUtils.getEndDateTime(attendanceViewModel.getCurrentDate()));
        if (attendanceViewModel.getShift() != null) {
            searchCriteria.setShiftId(attendanceViewModel.getShift().getId());
        }
        AttendanceApi service = apiClient.create(AttendanceApi.class);
        Call<AttendanceListResponse> call = service.search(searchCriteria);
        showProgress();
        // In this callback, a receives the call and its response, and b receives a Throwable,
        // whose message it shows in an error dialog. Progress is hidden first on every path.
        call.enqueue(new Callback<AttendanceListResponse>() {
            @Override
            public void onResponse(Call<AttendanceListResponse> call, Response<AttendanceListResponse> response) {
                hideProgress();
                // When response.code() is 401, the token held by TokenHelper is cleared and a
                // refresh-token dialog is shown. The attendance list is left untouched.
                if (response.code() == 401) {
                    try {
                        TokenHelper.clear(context);
                        showErrorDialog(R.string.dialog_title_error, R.string.common_refresh_token_updated);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } else if (response.isSuccessful() || response.body() != null) {
                    onAttendanceListLoaded(response.body());
                } else {
                    try {
                        String json = response.errorBody().string();
                        ObjectMapper objectMapper = new ObjectMapper();
                        AttendanceListResponse addResponse = objectMapper.readValue(json, AttendanceListResponse.class);
                        onAttendanceListLoaded(addResponse);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        showErrorDialog(R.string.dialog_title_error, ex.getMessage());
                    }
                }
            }

            @Override
            public void onFailure(Call<AttendanceListResponse> call, Throwable t) {
                hideProgress();
                showErrorDialog(R.string.dialog_title_error, t.getMessage());
            }
        });
    }

    /**
     * The dialog cannot be dismissed by tapping outside or pressing back, so one of its two
     * buttons must be used. Both lead to validateAndSubmit. The padding is given in raw pixels.
     */
    private void showCommentDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle(R.string.common_comment);

        LinearLayout dialogLayout = new LinearLayout(this);
        dialogLayout.setOrientation(LinearLayout.VERTICAL);
        dialogLayout.setPadding(20, 0, 20, 0);

        final EditText userInput = new EditText(this);
        dialogLayout.addView(userInput);

        alertDialogBuilder.setView(dialogLayout);
        alertDialogBuilder.setCancelable(false);

        alertDialogBuilder.setPositiveButton(R.string.action_dialog_ok, (dialog, id) -> onCommentConfirmed(userInput, dialog, id));

        alertDialogBuilder.setNegativeButton(R.string.action_dialog_cancel,
                (dialog, id) -> onCommentNegative(dialog, id)
        );
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Asks Play services whether the current settings meet locationRequest; setAlwaysShow forces
     * the dialog. On RESOLUTION_REQUIRED the system dialog is started with locationRequestCode,
     * and the flag stays set until the window regains focus. Any other status also leaves the flag
     * set until then.
     */
    private void requestLocationSettings() {
        if (resolvingLocation) return;
        resolvingLocation = true;
        LocationSettingsRequest.Builder locationSettingsRequestBuilder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);
        locationSettingsRequestBuilder.setAlwaysShow(true);
        PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi.checkLocationSettings(googleApiClient, locationSettingsRequestBuilder.build());
        result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
            @Override
            public void onResult(@NonNull LocationSettingsResult locationSettingsResult) {
                Status status = locationSettingsResult.getStatus();
                switch (status.getStatusCode()) {
                    case CommonStatusCodes.SUCCESS:
                        resolvingLocation = false;
                        break;
                    case CommonStatusCodes.RESOLUTION_REQUIRED:
                        try {
                            status.startResolutionForResult(ProfileInfoActivity.this, locationRequestCode);
                        } catch (IntentSender.SendIntentException e) {
                            e.printStackTrace();
                        }
                        break;
                }
            }
        });
    }

    /**
     * Copies the picked image's path and file name into the pending request's selfie fields.
     * isAttendanceValid later requires the selfie path to be non-blank whenever a selfie was
     * needed. The base64 string and bitmap are ignored.
     */
    ImagePickerListener selfieCallback = new ImagePickerListener() {
        @Override
        public void onImageSelected(String fileName, String imageB64String, String path) {
            attendanceViewModel.getAttendanceRequest().setSelfieImage(path);
            attendanceViewModel.getAttendanceRequest().setSelfieImageType(fileName);
        }

        @Override
        public void onBitmapSelected(Bitmap bitmap) {
            // Do nothing
        }
    };

    /**
     * Location, type, shift and note are copied from the view model into the request just before
     * sending, so changes made by loadSavedAttendance or the comment dialog are included.
     */
    private void submitAttendance() {
        AttendanceApi service = ApiClientProvider.get(this).create(AttendanceApi.class);
        attendanceViewModel.getAttendanceRequest().setLatitude(attendanceViewModel.getLatitude());
        attendanceViewModel.getAttendanceRequest().setLongitude(attendanceViewModel.getLongitude());
        attendanceViewModel.getAttendanceRequest().setAttendanceType(attendanceViewModel.getAttendanceType());
        attendanceViewModel.getAttendanceRequest().setShift(attendanceViewModel.getShift());
        attendanceViewModel.getAttendanceRequest().setNote(attendanceViewModel.getNote());
        Call<BaseAddResponse> call = service.submit(attendanceViewModel.getAttendanceRequest());
        showProgress();
        call.enqueue(new Callback<BaseAddResponse>() {
            @Override
            public void onResponse(Call<BaseAddResponse> call, Response<BaseAddResponse> response) {
                hideProgress();
                // Same handling as the attendance list load: the 401 branch clears the token, the
                // other branches pass response.body() or the parsed response.errorBody().string() to
                // onAttendanceSubmitted.
                if (response.code() == 401) {
                    try {
                        TokenHelper.clear(context);
                        showErrorDialog(R.string.dialog_title_error, R.string.common_refresh_token_updated);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } else if (response.isSuccessful() || response.body() != null) {
                    onAttendanceSubmitted(response.body());
                } else {
                    try {
                        String json = response.errorBody().string();
                        ObjectMapper objectMapper = new ObjectMapper();
                        BaseAddResponse addResponse = objectMapper.readValue(json, BaseAddResponse.class);
                        onAttendanceSubmitted(addResponse);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        showErrorDialog(R.string.dialog_title_error, ex.getMessage());
                    }
                }
            }

            @Override
            public void onFailure(Call<BaseAddResponse> call, Throwable t) {
                hideProgress();
                showErrorDialog(R.string.dialog_title_error, t.getMessage());
            }
        });
    }

    /**
     * Runs only when location is null or zero, or when the type or shift is null. It parses the
     * saved JSON and gives it the current selfie fields, then hands it to the view model. It then
     * sets the view model's location, type and shift from the request's values.
     */
    private void loadSavedAttendance() {
        if (
                attendanceViewModel.getLatitude() == null
                        || attendanceViewModel.getLongitude() == null
                        || ValidationUtils.isZero(attendanceViewModel.getLatitude(), 0d)
                        || ValidationUtils.isZero(attendanceViewModel.getLongitude(), 0d)
                        || attendanceViewModel.getAttendanceType() == null
                        || attendanceViewModel.getShift() == null
        ) {
            String json = AttendanceStore.getSavedAttendance(this);
            try {
                // With nothing stored, Gson gives null, the next setter throws, and the catch
                // skips the rest, so the view model keeps its earlier values.
                UserAttendanceDTO savedAttendance = new Gson().fromJson(json, UserAttendanceDTO.class);
                savedAttendance.setSelfieImage(attendanceViewModel.getAttendanceRequest().getSelfieImage());
                savedAttendance.setSelfieImageType(attendanceViewModel.getAttendanceRequest().getSelfieImageType());
                attendanceViewModel.setSavedAttendance(savedAttendance);
                attendanceViewModel.setLatitude(attendanceViewModel.getAttendanceRequest().getLatitude());
                attendanceViewModel.setLongitude(attendanceViewModel.getAttendanceRequest().getLongitude());
                attendanceViewModel.setAttendanceType(attendanceViewModel.getAttendanceRequest().getAttendanceType());
                attendanceViewModel.setShift(attendanceViewModel.getAttendanceRequest().getShift());
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Reached from both buttons of the comment dialog, after the note has been stored or left as
     * it was.
     */
    private void validateAndSubmit() {
        // Fall back to the saved attendance when location, type or shift is missing
        loadSavedAttendance();
        // Validate data and submit
        if (isAttendanceValid()) {
            submitAttendance();
        }
    }

    /**
     * Location must be present and non-zero. When the type's selfie rule applies (IN with
     * isInAllowed, or OUT with isOutAllowed), a non-blank selfie path is also needed. Example: OUT
     * with outAllowed and no image fails with the image message.
     */
    private boolean isAttendanceValid() {
        int messageId = 0;
        boolean valid = false;

        if (attendanceViewModel.getLatitude() != null &&
                attendanceViewModel.getLongitude() != null &&
                ValidationUtils.isNotZero(attendanceViewModel.getLatitude(), 0d) &&
                ValidationUtils.isNotZero(attendanceViewModel.getLongitude(), 0d)) {
            valid = true;
            String attendanceType = attendanceViewModel.getAttendanceType();
            boolean inAllowed = attendanceViewModel.isInAllowed();
            boolean outAllowed = attendanceViewModel.isOutAllowed();
            String image = attendanceViewModel.getAttendanceRequest().getSelfieImage();
            if ((ValidationUtils.isEqual(attendanceType, AttendanceType.IN.name()) && inAllowed)
                    || (ValidationUtils.isEqual(attendanceType, AttendanceType.OUT.name()) && outAllowed)) {
                if (ValidationUtils.isEmpty(image)) {
                    valid = false;
                    messageId = R.string.user_attendance_image_validation;
                }
            }
        }

        // Any failure that did not set a message is a location failure, so the location message is
        // the default. When the check passes, no message is shown.
        if (messageId == 0) {
            messageId = R.string.user_attendance_location_validation;
        }

        if (!valid)
            showMessage(messageId);
        return valid;
    }

    /**
     * Uses the same rule as isAttendanceValid. When a selfie is required, the camera opens first
     * and onActivityResult shows the comment dialog afterwards; otherwise the comment dialog opens
     * straight away.
     */
    private void proceedWithAttendance() {
        if ((ValidationUtils.isEqual(attendanceViewModel.getAttendanceType(), AttendanceType.IN.name()) && attendanceViewModel.isInAllowed()) ||
                (ValidationUtils.isEqual(attendanceViewModel.getAttendanceType(), AttendanceType.OUT.name()) && attendanceViewModel.isOutAllowed())) {
            startSelfieCapture();
        } else {
            showCommentDialog();
        }
    }

    /**
     * Enables the update-location button when no profile is loaded yet, and otherwise when
     * ValidationUtils.isLocationMissing reports the profile's attendance latitude and longitude as
     * missing.
     */
    private boolean isLocationUpdateAllowed() {
        if (attendanceViewModel.getProfile() == null) {
            return true;
        }
        return ValidationUtils.isEmptyLocation(attendanceViewModel.getProfile().getAttendanceLat(),
                attendanceViewModel.getProfile().getAttendanceLon());
    }

    private void onCommentConfirmed(EditText userInput, DialogInterface dialog, int id) {
        attendanceViewModel.setNote(ValidationUtils.normalize(userInput.getText().toString()));
        validateAndSubmit();
    }

    /**
     * A new picker is made on each capture, bound to the same selfieCallback used in
     * onActivityResult.
     */
    private void startSelfieCapture() {
        selfieHelper = new ImagePicker(this, selfieCallback);
        selfieHelper.show();
    }

    /**
     * checkResponse may throw, and a missing data object or id also throws, so only a reply
     * with an id records the attendance time and type in AttendanceStore. Every failure, including
     * a null response, ends in an error dialog showing the exception message.
     */
    private void onAttendanceSubmitted(BaseAddResponse addResponse) {
        try {
            checkResponse(addResponse);
            BaseAddResponseData data = addResponse.getData();
            if (data == null) throw new MissingDataException("Data");
            if (data.getId() == null) throw new MissingDataException("Id");
            AttendanceStore.saveAttendanceTime(this, System.currentTimeMillis(), attendanceViewModel.getAttendanceType());
            showSuccessDialog(R.string.dialog_title_success, R.string.user_attendance_submit_successful);
        } catch (Exception ex) {
            showErrorDialog(R.string.dialog_title_error, ex.getMessage());
        }
    }

    /**
     * A full-width black bar 2 dp tall with a 16 dp top margin, placed before each market's rows.
     */
    private View createMarketDivider() {
        LinearLayout divider = new LinearLayout(this);
        LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                dpToPx(2)
        );
        dividerParams.setMargins(0, dpToPx(16), 0, 0);
        divider.setLayoutParams(dividerParams);
        divider.setBackgroundColor(getResources().getColor(R.color.colorBlack));
        return divider;
    }

    /**
     * A horizontal LinearLayout holding a bold "label:   " followed by "name - code". A null name
     * or code is printed by String.format as the text "null".
     */
    private View createMarketRow(String label, String name, String code) {
        LinearLayout row = new LinearLayout(this);
        LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        rowParams.setMargins(0, dpToPx(16), 0, 0);
        row.setLayoutParams(rowParams);
        TextView labelView = new TextView(this);
        labelView.setText(String.format("%s:   ", label));
        labelView.setTypeface(null, Typeface.BOLD);
        row.addView(labelView);
        TextView nameView = new TextView(this);
        nameView.setText(String.format("%s - %s", name, code));
        row.addView(nameView);
        return row;
    }

    /**
     * Rounds to the nearest pixel for positive values. Example: 16 dp at density 2.75 gives 44.0 +
     * 0.5 = 44.5, which truncates to 44.
     */
    private int dpToPx(int dp) {
        float density = getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5);
    }

    /**
     * An empty content list is accepted, which enables IN. Only a null data object or null content
     * is an error. The list is stored and marked loaded before updateButtonStates, because that
     * method checks both. The list is then persisted and the last-attendance text refreshed.
     */
    private void onAttendanceListLoaded(AttendanceListResponse response) {
        try {
            checkResponse(response);
            AttendanceListResponseData data = response.getData();
            if (data == null) throw new MissingDataException("Data");
            List<UserAttendanceDTO> attendanceList = data.getContent();
            if (attendanceList == null) throw new MissingDataException("Attendance List");
            attendanceViewModel.setAttendanceList(attendanceList);
            attendanceViewModel.setAttendanceLoaded(true);
            updateButtonStates();
            AttendanceStore.saveAttendanceList(this, attendanceList);
            showLastAttendanceTime();
        } catch (Exception ex) {
            showErrorDialog(R.string.dialog_title_error, ex.getMessage());
        }
    }

    private void onAttendanceInClick(View view) {
        saveAndSubmitAttendance(AttendanceType.IN.name());
    }

    private void onAttendanceOutClick(View view) {
        saveAndSubmitAttendance(AttendanceType.OUT.name());
    }

    /**
     * Sets the type and copies the current location and shift into the request. The request is
     * written as JSON to AttendanceStore before the selfie or comment step begins.
     */
    private void saveAndSubmitAttendance(String attendanceType) {
        attendanceViewModel.setAttendanceType(attendanceType);
        attendanceViewModel.getAttendanceRequest().setLatitude(attendanceViewModel.getLatitude());
        attendanceViewModel.getAttendanceRequest().setLongitude(attendanceViewModel.getLongitude());
        attendanceViewModel.getAttendanceRequest().setAttendanceType(attendanceViewModel.getAttendanceType());
        attendanceViewModel.getAttendanceRequest().setShift(attendanceViewModel.getShift());
        AttendanceStore.saveSavedAttendance(this, new Gson().toJson(attendanceViewModel.getAttendanceRequest()));
        proceedWithAttendance();
    }

    private void onUpdateLocationClick(View view) {
        openUpdateLocation();
    }

    /**
     * Opens HomeActivity with AS_MIDDLEWARE set to true and a MiddlewareMenuItem under
     * MIDDLEWARE_BUNDLE that points at the update-attendance-location destination.
     */
    private void openUpdateLocation() {
        Intent intent = new Intent(this, HomeActivity.class);
        MiddlewareMenuItem menuItem = new MiddlewareMenuItem(R.string.update_attendance_location, R.drawable.logo_biz_motion, R.id.dest_update_attendance_location, null);
        Bundle bundle = new Bundle();
        bundle.putBoolean("AS_MIDDLEWARE", true);
        bundle.putSerializable("MIDDLEWARE_BUNDLE", menuItem);
        intent.putExtras(bundle);
        startActivity(intent);
    }

}
