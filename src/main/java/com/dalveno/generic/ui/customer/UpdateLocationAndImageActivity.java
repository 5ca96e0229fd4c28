/*
 * Lets a user record the current position and a shop photo for one of three record types and send
 * both to the server. The COMMAND extra picks the type: customer, distributor or dealer. A Play
 * services client feeds position fixes into the latitude and longitude fields, which also move a
 * map marker. The camera writes a file that onActivityResult decodes, scales, rotates and stores
 * as a Base64 JPEG on the chosen record. On update, the matching validator must pass before the
 * customer or distributor is posted with Retrofit, or the dealer is handed to
 * DealerLocationUpdater, whose outcome returns through onRequestResult.
 */
package com.dalveno.generic.ui.customer;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.exifinterface.media.ExifInterface;

import api.ApiError;
import api.ApiResult;
import api.ClaimResponseListener;
import auth.TokenHelper;

import base.BaseActivity;

import com.dalveno.generic.dto.CustomerDTO;
import com.dalveno.generic.dto.DealerDTO;
import com.dalveno.generic.dto.DistributorDTO;
import com.dalveno.generic.response.BaseAddResponse;
import com.dalveno.generic.response.BaseAddResponseData;
import com.dalveno.rtm.R;
import com.fasterxml.jackson.databind.ObjectMapper;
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
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import helper.ApiClientProvider;
import d2.ImagePathStore;

import database.CustomerRepository;

import dealer.DealerLocationUpdater;

import exception.MissingDataException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

import service.CustomerService;
import service.DistributorService;

import utils.DateUtils;
import utils.UiUtils;
import u9.ValidationUtils;

/**
 * An activity to update the current location of a customer, distributor or dealer along with
 * image of the shop
 */
public class UpdateLocationAndImageActivity extends BaseActivity implements ClaimResponseListener,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener,
        OnMapReadyCallback {

    /**
     * Tag for the debug log line written when a captured picture's path is read back.
     */
    private static String TAG = UpdateLocationAndImageActivity.class.getCanonicalName();

    /**
     * readExtras fills only the one record that matches the command, and the other two stay null,
     * so every branch that touches a record must first check the command.
     */
    private CustomerDTO customer;
    private DistributorDTO distributor;
    private DealerDTO dealer;

    /**
     * Built and connected in setupLocationClient, which initialize calls, and disconnected in
     * onDestroy. onConnected starts location updates on it, and the settings check also runs
     * through it.
     */
    private GoogleApiClient googleApiClient;
    private LocationRequest locationRequest;
    /**
     * Null until onMapReady runs, and updateMarker returns early while it is null.
     */
    private GoogleMap googleMap;
    /**
     * Holds the one position marker. updateMarker removes the previous marker before adding a new
     * one, so fixes never pile up on the map.
     */
    private Marker marker;

    private ImageView shopImageView;
    private ImageView captureImageView;
    private Button updateButton;

    /**
     * Latest fix from onLocationChanged. A value of 0 means no fix yet: updateMarker skips it and
     * the validators show the location message.
     */
    private Double latitude;
    private Double longitude;

    // code to ask for location
    private final int REQUEST_LOCATION_SETTINGS = 101;
    // code to capture image
    private static final int REQUEST_IMAGE_CAPTURE = 102;

    // flag to detect if location setting popup has been displayed
    private boolean settingsDialogShown;

    /**
     * Value of the COMMAND extra. Every branch on record type compares against it, so a missing or
     * unknown command makes those branches do nothing.
     */
    private String command;
    /**
     * Absolute path of the latest camera output file. It is also kept in ImagePathStore, and
     * onActivityResult takes it from there.
     */
    private String imagePath;

    /**
     * Constructor, initializes variable
     */
    public UpdateLocationAndImageActivity() {
        super();
        // Starting both coordinates at zero marks them as unknown until the first location
        // callback replaces them.
        this.latitude = 0D;
        this.longitude = 0D;
        // initialize settings dialog displayed as false
        this.settingsDialogShown = false;
        // Empty until createImageFile runs. If the camera is cancelled before any file exists, the
        // delete in onActivityResult gets this empty path.
        this.imagePath = "";
    }

    /**
     * Creates image file and returns it
     */
    private File createImageFile() throws IOException {
        // create an image file name
        String timeStamp = DateUtils.getTimestamp();
        // createTempFile appends its own random characters to this prefix, so two captures with
        // the same timestamp still get separate files.
        String fileName = "DalveNo_" + timeStamp;
        // Uses the app's external files directory when external storage is mounted, and falls back
        // to internal app storage otherwise.
        File storageDir = isExternalStorageMounted() ? getExternalFilesDir(null) : getFilesDir();

        // save a file: path for use with file-prefixed intents
        File image = File.createTempFile(fileName, ".jpg", storageDir);
        // The path goes into both the field and ImagePathStore before the camera starts.
        // onActivityResult reads it back from the store, not from the field.
        this.imagePath = image.getAbsolutePath();
        ImagePathStore.saveImagePath(this, this.imagePath);
        return image;
    }

    /**
     * Starts the camera to capture an image into a newly created file
     */
    private void dispatchTakePictureIntent() {
        // The camera app writes the photo to the EXTRA_OUTPUT location rather than returning it in
        // the result intent, so the file path is the only way to reach the picture.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // ensure that there's a camera activity to handle the intent
        if (intent.resolveActivity(getPackageManager()) != null) {
            // create the File for the shot
            File image = null;
            // If the file can't be created, the stack trace is printed and the camera is not
            // launched, so the user sees nothing happen.
            try {
                image = createImageFile();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
            // continue only if the File was successfully created
            if (image != null) {
                // From Android N on, a FileProvider content URI is needed, because handing a file
                // URI to another app throws there. Older versions pass the plain file URI.
                Uri photoUri = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                        ? FileProvider.getUriForFile(this, "com.dalveno.rtm.provider", image)
                        : Uri.fromFile(image);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                // The outcome comes back in onActivityResult under REQUEST_IMAGE_CAPTURE.
                startActivityForResult(intent, REQUEST_IMAGE_CAPTURE);
            }
        }
    }

    /**
     * Asks camera to capture image
     */
    private void captureImage() {
        dispatchTakePictureIntent();
    }

    /**
     * Handles the distributor update response and shows the result dialog
     */
    private void onDistributorUpdateResponse(BaseAddResponse response) {
        // Any exception in this block, including a missing data object or id, becomes an error
        // dialog that shows the exception message.
        try {
            checkResponse(response);
            BaseAddResponseData data = response.getData();
            if (data == null) {
                throw new MissingDataException("Data");
            }
            // A non-null id in the response counts as success. The id's value isn't used beyond
            // that check.
            Long id = data.getId();
            if (id == null) {
                throw new MissingDataException("Id");
            }
            // show success dialog
            showSuccessDialog(R.string.dialog_title_success, R.string.distributor_update_location_and_image_successful);
        } catch (Exception e) {
            // show error dialog
            showErrorDialog(R.string.dialog_title_error, e.getMessage());
        }
    }

    /**
     * Handles the customer update response and shows the result dialog
     */
    private void onCustomerUpdateResponse(BaseAddResponse response) {
        try {
            checkResponse(response);
            BaseAddResponseData data = response.getData();
            if (data == null) {
                throw new MissingDataException("Data");
            }
            Long id = data.getId();
            if (id == null) {
                throw new MissingDataException("Id");
            }
            // The local customer copy gets the new coordinates and is saved to the repository only
            // after the server confirms success, so a failed call leaves local data unchanged.
            this.customer.setLatitude(this.latitude);
            this.customer.setLongitude(this.longitude);
            CustomerRepository repository = new CustomerRepository(getApplicationContext());
            if (this.customer != null) {
                // returnResult then hands the coordinates back to the calling activity through the
                // result intent.
                repository.update(this.customer);
            }
            // set location in return result
            returnResult(this.latitude, this.longitude);
            // show success dialog
            showSuccessDialog(R.string.dialog_title_success, R.string.customer_update_successful);
        } catch (Exception e) {
            // show error dialog
            showErrorDialog(R.string.dialog_title_error, e.getMessage());
        }
    }

    /**
     * Validates and submits the update for the current command
     */
    private void onUpdateClick() {
        // Each command runs its own validator, which shows a message for the first failing check.
        // No request is sent unless all checks pass.
        if (ValidationUtils.isEqual(command, "UPDATE_CUSTOMER_LOCATION_AND_IMAGE")) {
            // get validation status
            boolean isValidated = validateCustomer();
            if (!isValidated) {
                return;
            }
            updateCustomerLocation();
        } else if (ValidationUtils.isEqual(command, "UPDATE_DISTRIBUTOR_LOCATION_AND_IMAGE")) {
            // get validation status
            boolean isValidated = validateDistributor();
            if (!isValidated) {
                return;
            }
            updateDistributorLocation();
        } else if (ValidationUtils.isEqual(command, "UPDATE_DEALER_LOCATION_AND_IMAGE")) {
            // get validation status
            boolean isValidated = validateDealer();
            if (!isValidated) {
                return;
            }
            updateDealerLocation();
        }
    }

    /**
     * Initializes connection to google play services and prepare to be connected. Also initializes
     * location requests such as set interval
     */
    private void setupLocationClient() {
        // create Locationrequest object and set the parameters
        this.locationRequest = LocationRequest.create();
        // Asks for high-accuracy fixes every 10 seconds (10 * 1000 ms). Setting the fastest
        // interval to the same value stops updates from arriving more often than that.
        this.locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        this.locationRequest.setInterval(10 * 1000);
        this.locationRequest.setFastestInterval(10 * 1000);

        // create a googleapiclient instance
        this.googleApiClient = new GoogleApiClient.Builder(this)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();

        // prepare connection request
        this.googleApiClient.connect();
    }

    /**
     * Setups map
     */
    private void setupMap() {
        // Expects a SupportMapFragment with id map in the layout set by initLayout. getMapAsync
        // calls onMapReady once the map is loaded.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);
    }

    /**
     * Changes update button state
     */
    private void updateButtonState() {
        // Starts the button disabled while the selected record has no image. For a dealer command
        // neither branch runs, so the button keeps its layout state until a photo enables it in
        // onActivityResult. This reads command and updateButton, so readExtras and bindViews must
        // have run first.
        if (ValidationUtils.isEqual(command, "UPDATE_CUSTOMER_LOCATION_AND_IMAGE")) {
            if (this.customer == null || this.customer.getImage() == null) {
                this.updateButton.setEnabled(false);
            } else {
                this.updateButton.setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary));
                this.updateButton.setEnabled(true);
            }
        } else if (ValidationUtils.isEqual(command, "UPDATE_DISTRIBUTOR_LOCATION_AND_IMAGE")) {
            if (this.distributor == null || this.distributor.getImage() == null) {
                this.updateButton.setEnabled(false);
            } else {
                this.updateButton.setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary));
                this.updateButton.setEnabled(true);
            }
        }
    }

    /**
     * Checks if external storage is available
     *
     * @return true, if external storage is available
     */
    private boolean isExternalStorageMounted() {
        // Only the MEDIA_MOUNTED state counts as available. Read-only or missing storage makes
        // createImageFile use internal storage.
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state);
    }

    /**
     * This method is called on click capture button
     */
    private void onCaptureClick(View view) {
        captureImage();
    }

    /**
     * This method is called on click update button
     */
    private void onUpdateButtonClick(View view) {
        onUpdateClick();
    }

    /**
     * Updates dealer's location and image
     */
    private void updateDealerLocation() {
        // prepare dealer data object
        DealerDTO dealer = new DealerDTO();
        // A new DTO gets only the id, the coordinates and the image with its type, so no other
        // field of the received dealer is sent.
        dealer.setId(this.dealer.getId());
        dealer.setLongitude(this.longitude);
        dealer.setLatitude(this.latitude);
        dealer.setImageType(this.dealer.getImageType());
        dealer.setImage(this.dealer.getImage());
        // perform update
        DealerLocationUpdater updater = new DealerLocationUpdater(this, this);
        // The activity is passed in as the listener. onRequestResult picks out results tagged
        // DealerLocationUpdater.UPDATE_TAG.
        updater.execute(dealer);
    }

    /**
     * Updates distributor's location
     */
    private void updateDistributorLocation() {
        // prepare distributor data object
        DistributorDTO distributor = new DistributorDTO();
        // Like the dealer path, the request object carries only the id, the coordinates and the
        // image taken from the received distributor.
        distributor.setId(this.distributor.getId());
        distributor.setLatitude(this.latitude);
        distributor.setLongitude(this.longitude);
        distributor.setImageType(this.distributor.getImageType());
        distributor.setImage(this.distributor.getImage());
        // Balance and discount are set to null on purpose, so the location request never carries
        // those values.
        distributor.setBalance(null);
        distributor.setDiscount(null);
        // perform server call
        Retrofit apiClient = ApiClientProvider.get(this);
        Call<BaseAddResponse> call = apiClient.create(DistributorService.class).updateLocation(distributor);
        // show progress bar
        showProgress();
        // Retrofit on Android delivers these callbacks on the main thread, so dialogs and progress
        // changes are safe to make here. The progress indicator is hidden first on both paths.
        call.enqueue(new Callback<BaseAddResponse>() {
            @Override
            public void onResponse(Call<BaseAddResponse> call, Response<BaseAddResponse> response) {
                // hide progress bar
                hideProgress();
                try {
                    // A 401 response starts a token refresh and shows a message. The update is not
                    // resent, so the user has to press the button again.
                    if (response.code() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                        // refresh token
                        TokenHelper.refreshToken(context);
                        // show notification
                        showErrorDialog(R.string.dialog_title_error, R.string.common_refresh_token_updated);
                    } else if (response.isSuccessful() || response.body() != null) {
                        // A success status, or any response that still parsed a body, goes to the
                        // shared handler. That handler validates the body and reports success or
                        // error.
                        BaseAddResponse addResponse = response.body();
                        onDistributorUpdateResponse(addResponse);
                    } else {
                        // parse JSON error body
                        String jsonString = response.errorBody().string();
                        // For other error statuses, Jackson parses the raw error body as the same
                        // response type, so the handler can run its checks and show the error.
                        ObjectMapper mapper = new ObjectMapper();
                        BaseAddResponse addResponse = mapper.readValue(jsonString, BaseAddResponse.class);
                        onDistributorUpdateResponse(addResponse);
                    }
                } catch (Exception e) {
                    // Exceptions here, such as an error body that can't be parsed, are printed
                    // and shown in an error dialog.
                    e.printStackTrace();
                    showErrorDialog(R.string.dialog_title_error, e.getMessage());
                }
            }

            @Override
            public void onFailure(Call<BaseAddResponse> call, Throwable t) {
                // hide progress bar
                hideProgress();
                // show dialog
                UiUtils.showDialog(UpdateLocationAndImageActivity.this, R.string.dialog_title_error, R.string.common_network_error_message);
            }
        });
    }

    /**
     * Requests for location availability and location info
     */
    private void requestLocationSettings() {
        // While a check or its resolution dialog is pending, the flag makes repeat calls from
        // focus changes return at once, so the prompt is not stacked.
        if (this.settingsDialogShown) return;
        this.settingsDialogShown = true;
        LocationSettingsRequest.Builder locationSettingsRequestBuilder = new LocationSettingsRequest.Builder()
                .addLocationRequest(this.locationRequest);
        // Built from the same high-accuracy request used for updates, so the check asks for
        // exactly the settings those updates need.
        locationSettingsRequestBuilder.setAlwaysShow(true);
        PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi
                .checkLocationSettings(this.googleApiClient, locationSettingsRequestBuilder.build());
        result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
            @Override
            public void onResult(LocationSettingsResult locationSettingsResult) {
                // Only SUCCESS clears the flag here. After RESOLUTION_REQUIRED, or any status not
                // listed, the flag stays set until onWindowFocusChanged clears it when the window
                // regains focus.
                final Status status = locationSettingsResult.getStatus();
                switch (status.getStatusCode()) {
                    case LocationSettingsStatusCodes.SUCCESS:
                        // Location settings are satisfied.
                        settingsDialogShown = false;
                        break;
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        // Location settings are not satisfied. But could be
                        // fixed by showing the user a dialog.
                        try {
                            // Show the dialog by calling startResolutionForResult(),
                            // and check the result in onActivityResult().
                            status.startResolutionForResult(UpdateLocationAndImageActivity.this, REQUEST_LOCATION_SETTINGS);
                        } catch (IntentSender.SendIntentException e) {
                            // If the resolution dialog can't be started, the trace is printed and
                            // the flag stays set until the next focus gain.
                            e.printStackTrace();
                        }
                        break;
                }
            }
        });
    }

    /**
     * Updates customer's location and image
     */
    private void updateCustomerLocation() {
        // Unlike the other two types, the received customer object itself is sent once the
        // coordinates are written onto it, so all of its existing fields go with the request.
        Retrofit apiClient = ApiClientProvider.get(this);
        // set new values for customer
        this.customer.setLatitude(this.latitude);
        this.customer.setLongitude(this.longitude);
        Call<BaseAddResponse> call = apiClient.create(CustomerService.class).updateLocation(this.customer);
        // show progress bar
        showProgress();
        call.enqueue(new Callback<BaseAddResponse>() {
            @Override
            public void onResponse(Call<BaseAddResponse> call, Response<BaseAddResponse> response) {
                hideProgress();
                try {
                    // A 401 response is handled the same way as on the distributor path: the token
                    // is refreshed, a message is shown, and the call is not retried.
                    if (response.code() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                        // refresh token
                        TokenHelper.refreshToken(context);
                        // show notification
                        showErrorDialog(R.string.dialog_title_error, R.string.common_refresh_token_updated);
                    } else if (response.isSuccessful() || response.body() != null) {
                        BaseAddResponse addResponse = response.body();
                        onCustomerUpdateResponse(addResponse);
                    } else {
                        // parse JSON error body
                        String jsonString = response.errorBody().string();
                        ObjectMapper mapper = new ObjectMapper();
                        BaseAddResponse addResponse = mapper.readValue(jsonString, BaseAddResponse.class);
                        // The customer handler also runs on a parsed error body. It shows the
                        // error dialog, and local data and the returned result stay untouched.
                        onCustomerUpdateResponse(addResponse);
                    }
                } catch (Exception e) {
                    // Parse failures are printed and shown in an error dialog.
                    e.printStackTrace();
                    showErrorDialog(R.string.dialog_title_error, e.getMessage());
                }
            }

            @Override
            public void onFailure(Call<BaseAddResponse> call, Throwable t) {
                // hide progress bar
                hideProgress();
                UiUtils.showDialog(UpdateLocationAndImageActivity.this, R.string.dialog_title_error, R.string.common_network_error_message);
            }
        });
    }

    /**
     * Rotates a bitmap by the given angle
     */
    private Bitmap rotateBitmap(Bitmap source, float angle) {
        // The matrix rotates around the origin, and createBitmap computes the output size. At 90
        // or 270 degrees the width and height swap, for example 800x600 becomes 600x800.
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(),
                matrix, true);
    }

    /**
     * Updates marker with new location
     */
    private void updateMarker() {
        // Both the map and a nonzero fix are needed. Whichever of onMapReady or onLocationChanged
        // arrives second draws the first marker.
        if (this.googleMap == null) return;
        if (this.latitude == null || this.longitude == null
                || this.latitude == 0.0 || this.longitude == 0.0)
            return;
        if (this.marker != null) {
            this.marker.remove();
        }
        LatLng currentLocation = new LatLng(this.latitude, this.longitude);
        this.marker = this.googleMap.addMarker(new MarkerOptions()
                .position(currentLocation));
        // Centres on the fix at zoom level 14 with no animation. This runs on every fix, so the
        // camera follows the device.
        this.googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(currentLocation, 14));
    }

    /**
     * Returns result to receiver activity
     */
    private void returnResult(Double latitude, Double longitude) {
        // The coordinates go under the keys LATITUDE and LONGITUDE as Double extras with
        // RESULT_OK. Only the customer path calls this, so other record types return no
        // coordinates.
        Intent result = new Intent();
        result.putExtra("LATITUDE", latitude);
        result.putExtra("LONGITUDE", longitude);
        setResult(Activity.RESULT_OK, result);
    }

    /**
     * Validates data
     */
    private boolean validateCustomer() {
        // check if object is null
        if (this.customer == null || this.customer.getId() == null) {
            // show dialog
            showMessage(R.string.customer_validation_id);
            // Checks run in order: id, then location, then image. Only the first failing check's
            // message is shown, and an empty DTO made by readExtras fails here on the id.
            return false;
        }
        // check location values
        if (this.latitude == null || this.longitude == null || this.latitude == 0.0 || this.longitude == 0.0) {
            // show dialog
            showMessage(R.string.customer_validation_location);
            return false;
        }
        // check image
        if (ValidationUtils.isEmpty(this.customer.getImage())) {
            // show dialog
            showMessage(R.string.customer_validation_image);
            return false;
        }
        return true;
    }

    /**
     * Validates data
     */
    private boolean validateDealer() {
        // check if object is null
        if (this.dealer == null || this.dealer.getId() == null) {
            // show dialog
            showMessage(R.string.dealer_validation_id);
            // Same order and rules as validateCustomer, using the dealer message strings.
            return false;
        }
        // check location values
        if (this.latitude == null || this.longitude == null || this.latitude == 0.0 || this.longitude == 0.0) {
            // show dialog
            showMessage(R.string.dealer_validation_location);
            return false;
        }
        // check image
        if (ValidationUtils.isEmpty(this.dealer.getImage())) {
            // show dialog
            showMessage(R.string.dealer_validation_image);
            return false;
        }
        return true;
    }

    /**
     * Validates data
     */
    private boolean validateDistributor() {
        // check if object is null
        if (this.distributor == null || this.distributor.getId() == null) {
            // show dialog
            showMessage(R.string.distributor_validation_id);
            // Same order and rules as validateCustomer, using the distributor message strings.
            return false;
        }
        // check location values
        if (this.latitude == null || this.longitude == null || this.latitude == 0.0 || this.longitude == 0.0) {
            // show dialog
            showMessage(R.string.distributor_validation_location);
            return false;
        }
        // check image
        if (ValidationUtils.isEmpty(this.distributor.getImage())) {
            // show dialog
            showMessage(R.string.distributor_validation_image);
            return false;
        }
        return true;
    }

    @Override
    protected void initLayout() {
        // This layout must contain the map fragment, iv_shop, iv_capture and
        // btn_update_location_image, because setupMap and bindViews look them up by id.
        setContentView(R.layout.activity_update_location_and_image);
    }

    @Override
    protected void populateViews() {
        // The location client starts connecting at once, while the map loads in the background.
        // Whichever finishes last triggers the first marker.
        super.populateViews();
        // setup location client
        setupLocationClient();
        // show map
        setupMap();
        // initialize update button state
        updateButtonState();
    }

    @Override
    protected void readIntentExtras() {
        // If the record extra is missing, an empty DTO takes its place so later code never hits a
        // null record. Its null id then fails validation with the id message.
        super.readIntentExtras();
        // get parameters
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // With no extras bundle, command stays null and every record field stays null.
            this.command = bundle.getString("COMMAND");
            if (ValidationUtils.isEqual(command, "UPDATE_CUSTOMER_LOCATION_AND_IMAGE")) {
                this.customer = (CustomerDTO) bundle.getSerializable("CUSTOMER_DETAILS_KEY");
                if (this.customer == null) {
                    this.customer = new CustomerDTO();
                }
            } else if (ValidationUtils.isEqual(command, "UPDATE_DISTRIBUTOR_LOCATION_AND_IMAGE")) {
                this.distributor = (DistributorDTO) bundle.getSerializable("DISTRIBUTOR_DETAILS_KEY");
                if (this.distributor == null) {
                    this.distributor = new DistributorDTO();
                }
            } else if (ValidationUtils.isEqual(command, "UPDATE_DEALER_LOCATION_AND_IMAGE")) {
                this.dealer = (DealerDTO) bundle.getSerializable("DEALER_DETAILS_KEY");
                if (this.dealer == null) {
                    this.dealer = new DealerDTO();
                }
            }
        }
    }

    @Override
    protected void bindListeners() {
        // The click handlers need the views that bindViews found, so they must be bound before
        // this runs.
        super.bindListeners();
        // capture image
        this.captureImageView.setOnClickListener(view -> onCaptureClick(view));
        // perform update operation
        this.updateButton.setOnClickListener(view -> onUpdateButtonClick(view));
    }

    @Override
    public void onResult(ApiResult result) {
        // exit method in case of null object
        if (result == null) return;
        // Only dealer update results are handled. An ApiError, or data that isn't a Long, raises
        // an exception that is printed; a missing id is also shown in an error dialog (for an
        // ApiError the updater has shown its own).
        if (ValidationUtils.isEqual(result.getKey(), DealerLocationUpdater.UPDATE_TAG)) {
            try {
                if (result.getData() instanceof ApiError) {
                    throw new Exception();
                }
                // The dealer update counts as successful only when the result data is a Long id.
                Long id = (result.getData() instanceof Long) ? (Long) result.getData() : null;
                if (id == null) {
                    throw new MissingDataException("Id");
                }
                showSuccessDialog(R.string.dialog_title_success, R.string.dealer_update_location_and_image_successful);
            } catch (Exception e) {
                e.printStackTrace();
                if (!(result.getData() instanceof ApiError)) showErrorDialog(R.string.dialog_title_error, e.getMessage());
            }
        }
    }

    @Override
    protected void createHelpers() {
        super.createHelpers();
    }

    @Override
    protected void bindViews() {
        super.bindViews();
        this.shopImageView = findViewById(R.id.iv_shop);
        this.captureImageView = findViewById(R.id.iv_capture);
        this.updateButton = findViewById(R.id.btn_update_location_image);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelling the location settings dialog closes the activity. Accepting it lets the
        // running updates start delivering fixes.
        if (requestCode == REQUEST_LOCATION_SETTINGS) {
            if (resultCode == Activity.RESULT_CANCELED) finish();
        } else if (requestCode == REQUEST_IMAGE_CAPTURE) {
            if (resultCode == Activity.RESULT_OK) {
                // check image path
                this.imagePath = ImagePathStore.getImagePath(this);
                if (ValidationUtils.isNotEmpty(imagePath)) {
                    // enable save button
                    updateButton.setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary));
                    updateButton.setEnabled(true);
                }
                Log.d(TAG, "Picture captured: " + imagePath);
                // prepare image for preview and transfer to server
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                // A sample size of 4 decodes at a quarter of each dimension to save memory, for
                // example a 4000x3000 photo decodes as 1000x750.
                options.inSampleSize = 4;
                Bitmap bitmap = BitmapFactory.decodeFile(this.imagePath, options);
                if (bitmap == null) return;
                // scale image
                int newWidth = 800;
                // Rescales to a fixed width of 800 while keeping the aspect ratio. For a 1000x750
                // decode the scale is 0.8 and the new height is (int) 600.0 = 600.
                double scale = (double) newWidth / (double) bitmap.getWidth();
                double newHeightDouble = bitmap.getHeight() * scale;
                int newHeight = (int) newHeightDouble;
                bitmap = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
                // check if rotation required
                try {
                    ExifInterface exif = new ExifInterface(imagePath);
                    // A missing tag defaults to 1, the normal orientation, so the bitmap is left
                    // as is. Orientations other than the three listed, such as flips, also pass
                    // through unrotated.
                    int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 1);
                    // determine rotation angle
                    switch (orientation) {
                        case ExifInterface.ORIENTATION_ROTATE_90:
                            bitmap = rotateBitmap(bitmap, 90);
                            break;
                        case ExifInterface.ORIENTATION_ROTATE_180:
                            bitmap = rotateBitmap(bitmap, 180);
                            break;
                        case ExifInterface.ORIENTATION_ROTATE_270:
                            bitmap = rotateBitmap(bitmap, 270);
                            break;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                ByteArrayOutputStream byteArrayoutputStream = new ByteArrayOutputStream();
                // Compresses to JPEG at quality 90. These bytes, not the file on disk, become the
                // image sent to the server, and the preview shows the scaled, rotated bitmap.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, byteArrayoutputStream);
                // update UI
                shopImageView.setImageBitmap(bitmap);
                // convert to base64 string and save in object
                if (ValidationUtils.isEqual(command, "UPDATE_CUSTOMER_LOCATION_AND_IMAGE")) {
                    // Base64.DEFAULT adds line breaks within the encoded text. The image type is
                    // set to JPEG to match the compression above.
                    this.customer.setImage(Base64.encodeToString(byteArrayoutputStream.toByteArray(), Base64.DEFAULT));
                    this.customer.setImageType("JPEG");
                } else if (ValidationUtils.isEqual(command, "UPDATE_DISTRIBUTOR_LOCATION_AND_IMAGE")) {
                    this.distributor.setImage(Base64.encodeToString(byteArrayoutputStream.toByteArray(), Base64.DEFAULT));
                    this.distributor.setImageType("JPEG");
                } else if (ValidationUtils.isEqual(command, "UPDATE_DEALER_LOCATION_AND_IMAGE")) {
                    this.dealer.setImage(Base64.encodeToString(byteArrayoutputStream.toByteArray(), Base64.DEFAULT));
                    this.dealer.setImageType("JPEG");
                }
            } else {
                // delete result file from local store as its not required
                try {
                    // On cancel or failure the temp file is deleted, since the camera may have
                    // left it empty. Errors during the delete are only printed.
                    File imageFile = new File(this.imagePath);
                    imageFile.delete();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
        // request location changes if permission has been granted
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED) {
            // Updates start only when either location permission has already been granted. This
            // class never requests permission, so without it no fix arrives and every validator
            // stops at the location check.
            LocationServices.FusedLocationApi.requestLocationUpdates(this.googleApiClient, this.locationRequest, this);
        }
    }

    /**
     * Connection failures and suspensions are ignored, so no fixes arrive and validation keeps
     * failing on location.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        // disconnect play service connection
        googleApiClient.disconnect();
        // The client is disconnected before the base class finishes destroying the activity.
        super.onDestroy();
    }

    @Override
    public void onLocationChanged(Location location) {
        try {
            // get coordinates
            this.latitude = location.getLatitude();
            // Each fix overwrites the previous one, so the update sends whichever position arrived
            // last before the button press.
            this.longitude = location.getLongitude();
            // refresh map marker
            updateMarker();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // keep reference to the loaded map
        this.googleMap = googleMap;
        // update marker if location info is available
        updateMarker();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Regaining focus, for example when the settings dialog closes, clears the flag. The check
        // below then runs again and re-prompts while settings are still unsatisfied.
        if (hasFocus) {
            if (settingsDialogShown) {
                settingsDialogShown = false;
            }
        }
        // request for location settings
        requestLocationSettings();
    }
}
