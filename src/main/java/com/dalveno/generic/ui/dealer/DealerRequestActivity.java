/*
 * Collects a new dealer (shop) record from a form, attaches the device location and optional shop
 * and trade-licence photos, and submits it. Market selection is a cascade of spinners, one per
 * market level from the user's own level downward: choosing a market loads the next level's
 * markets, and marketLists and marketSpinners hold each level's data and spinner by the same
 * index. Location updates from GoogleApiClient keep overwriting latitude and longitude, which are
 * copied into the dealer only at save time. Photos from the camera or gallery are downscaled,
 * JPEG-encoded to Base64 and stored on the shared dealer object at once. Submitting validates the
 * form, posts the dealer, and after the user confirms success fetches the saved dealer back and
 * writes it to the local database.
 */
package com.dalveno.generic.ui.dealer;

import exception.MissingDataException;

import base.BaseActivity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.database.Cursor;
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
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import androidx.exifinterface.media.ExifInterface;

import com.dalveno.generic.dto.DealerDTO;
import com.dalveno.generic.dto.DealerMarketDTO;
import com.dalveno.generic.dto.DealerTypeDTO;
import com.dalveno.generic.dto.MarketDTO;
import com.dalveno.generic.dto.MarketLevelDTO;
import com.dalveno.generic.dto.SearchCriteriaDTO;
import com.dalveno.generic.dto.UserDTO;
import com.dalveno.generic.response.BaseAddResponse;
import com.dalveno.generic.response.BaseAddResponseData;
import com.dalveno.generic.response.MarketListResponse;
import com.dalveno.generic.response.MarketListResponseData;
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

import helper.ApiClientProvider;
import helper.ApproveDailyHelper;
import d2.ImagePathStore;
import helper.UserUtils;

import d3.DealerAddManager;
import d3.DealerDetailManager;
import d3.DealerTypeListManager;

import retrofit2.Callback;
import retrofit2.Call;
import retrofit2.Response;

import g2.MarketService;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import api.ApiError;
import api.ApiResult;
import api.ClaimResponseListener;
import auth.TokenHelper;

import enums.ConfigKey;

import s1.DealerDbHelper;

import utils.DateUtils;
import u9.ValidationUtils;

/**
 * Receives connection and location callbacks from Google Play services, and server results from
 * the manager classes through onResult, all on this one instance.
 */
public class DealerRequestActivity extends BaseActivity
        implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, LocationListener, ClaimResponseListener {

    /**
     * Tag for Log.d output from the capture, gallery and market-selection paths.
     */
    private static String logTag = "com.dalveno.generic.ui.dealer.DealerRequestActivity";

    // Layout components
    private ScrollView scrollView;
    private EditText shopNameInput;
    private LinearLayout dealerCodeLayout;
    private EditText codeInput;
    private EditText ownerNameInput;
    private EditText addressInput;
    private EditText mobileInput;
    private Spinner shopTypeSpinner;
    private LinearLayout marketLayout;
    private CardView paymentCard;
    private ImageView shopImageView;
    private ImageView shopBrowseView;
    private ImageView shopCaptureView;
    private ImageView tradeLicenseImageView;
    private ImageView tradeLicenseBrowseView;
    private ImageView tradeLicenseCaptureView;
    private Button submitButton;

    private LocationRequest locationRequest;
    private GoogleApiClient googleApiClient;
    /**
     * Set while a location-settings check or its resolution dialog is in progress, so focus
     * changes do not start a second check.
     */
    private boolean locationResolutionPending;
    /**
     * Request code for the location-settings resolution dialog; a cancelled result closes the
     * activity in onActivityResult.
     */
    private final int checkSettingsRequestCode = 101;
    /**
     * Read from configuration; validateInput checks only the shop image against it, not the trade
     * licence.
     */
    private boolean imageRequired;

    private DealerDTO dealer;
    private List<DealerTypeDTO> dealerTypes;
    private List<MarketLevelDTO> marketLevels;
    private UserDTO user;
    /**
     * Indexed by position in marketLevels; an entry stays null until createMarketLevelView fills
     * it for that level.
     */
    private List<Spinner> marketSpinners;
    /**
     * Same indexing as marketSpinners; an entry stays null until onMarketListLoaded stores that
     * level's markets.
     */
    private List<List<MarketDTO>> marketLists;
    /**
     * Rank of the user's own market level, or -1 when the user or any part of the role chain is
     * missing; dropdowns start at index userMarketRank - 1.
     */
    private int userMarketRank;
    /**
     * Stays 0.0 until the first location fix, so a dealer saved before any fix carries 0.0
     * coordinates.
     */
    private Double latitude = 0.0;
    private Double longitude = 0.0;
    /**
     * When true the code field is hidden and validateInput does not require it.
     */
    private boolean autoGenerateCode;
    private final int pickImageRequestCode = 102;
    private final int captureImageRequestCode = 103;
    /**
     * Zero disables the mobile length check; any other value must equal the trimmed mobile length.
     */
    private int mobileDigitCount = 0;
    /**
     * 201 for the shop photo, 202 for the trade licence; set just before the picker or camera
     * starts and read when its result returns.
     */
    private int imageTarget = 0;
    /**
     * Absolute path of the latest camera temp file; also persisted through ImagePathStore.
     */
    private String imagePath = "";
    boolean imageChanged = false;
    private boolean unusedFlag = false;

    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_dealer_request);
    }

    /**
     * The location client starts before the data requests, so location settings can be checked
     * while the lists load.
     */
    @Override
    protected void loadData() {
        super.loadData();
        setupLocationClient();
        loadInitialData();
    }

    /**
     * Builds the empty dealer and sizes the per-level lists from the user's market hierarchy; with
     * no user or hierarchy both lists are empty and no market dropdowns appear.
     */
    @Override
    protected void readIntentExtras() {
        super.readIntentExtras();
        dealer = new DealerDTO();
        user = UserUtils.getUser(this);
        if (user != null && user.getUserRole() != null && user.getUserRole().getMarketLevel() != null && user.getUserRole().getMarketLevel().getRank() != null) {
            userMarketRank = user.getUserRole().getMarketLevel().getRank();
        } else {
            userMarketRank = -1;
        }

        marketLevels = user == null ? null : user.getMarketLevelHierarchy();
        if(marketLevels == null) {
            marketLevels = new ArrayList<>();
        }
        // Arrays.asList over a fixed array gives a list that allows set(i, ...) by level index but
        // throws on add, so its size must stay equal to marketLevels.size(); every slot starts
        // null.
        marketSpinners = Arrays.asList(new Spinner[marketLevels.size()]);
        marketLists = Arrays.asList(new List[marketLevels.size()]);
    }

    @Override
    protected void loadPreferences() {
        super.loadPreferences();
        // Missing keys fall back to whatever ApproveDailyHelper returns for an unset value;
        // mobileDigitCount of 0 turns the length rule off.
        mobileDigitCount = ApproveDailyHelper.getInt(this, ConfigKey.NUMBER_OF_DIGITS_OF_MOBILE_NUMBER);
        autoGenerateCode = ApproveDailyHelper.isEnabled(this, ConfigKey.AUTO_GENERATE_DEALER_CODE);
        imageRequired = ApproveDailyHelper.isEnabled(this, ConfigKey.DEALER_IMAGE_REQUIRED);
    }

    @Override
    protected void bindViews() {
        super.bindViews();
        scrollView = findViewById(R.id.sv_dealer_request_main);
        shopNameInput = findViewById(R.id.et_dealer_request_shop_name);
        dealerCodeLayout = findViewById(R.id.ll_dealer_code);
        codeInput = findViewById(R.id.et_dealer_request_code);
        ownerNameInput = findViewById(R.id.et_owner_name);
        addressInput = findViewById(R.id.et_dealer_request_address);
        mobileInput = findViewById(R.id.et_dealer_request_mobile);
        shopTypeSpinner = findViewById(R.id.spinner_shop_type);
        marketLayout = findViewById(R.id.ll_market);
        paymentCard = findViewById(R.id.cv_payment);
        shopImageView = findViewById(R.id.iv_dealer_request_show_shop);
        shopBrowseView = findViewById(R.id.iv_dealer_request_shop_browse);
        shopCaptureView = findViewById(R.id.iv_dealer_request_shop_capture);
        tradeLicenseImageView = findViewById(R.id.iv_dealer_request_show_trade_license);
        tradeLicenseBrowseView = findViewById(R.id.iv_dealer_request_trade_license_browse);
        tradeLicenseCaptureView = findViewById(R.id.iv_dealer_request_trade_license_capture);
        submitButton = findViewById(R.id.btn_dealer_request_submit);
    }

    @Override
    protected void bindListeners() {
        super.bindListeners();
        shopBrowseView.setOnClickListener(view -> onShopBrowseClicked(view));
        shopCaptureView.setOnClickListener(view -> onShopCaptureClicked(view));
        tradeLicenseBrowseView.setOnClickListener(view -> onTradeLicenseBrowseClicked(view));
        tradeLicenseCaptureView.setOnClickListener(view -> onTradeLicenseCaptureClicked(view));
        submitButton.setOnClickListener(view -> onSubmitClicked(view));
    }

    @Override
    protected void populateViews() {
        super.populateViews();
        populateDealerTypeSpinner();
        addMarketDropdowns();
    }

    @Override
    protected void applyVisibility() {
        super.applyVisibility();
        setVisible(dealerCodeLayout, ValidationUtils.isFalse(autoGenerateCode));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            imageTarget = savedInstanceState.getInt("imageTarget", 0);
        }
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("imageTarget", imageTarget);
    }

    /**
     * Requests the dealer types and the markets of the user's own level, the top of the cascade,
     * with no parent filter; deeper levels load only after a selection.
     */
    private void loadInitialData() {
        loadDealerTypes();
        // Converts the rank to a list index, e.g. userMarketRank 2 gives index 1; an unknown rank
        // (-1) or rank 0 gives a negative index, and nothing is loaded.
        int rank = userMarketRank - 1;
        if(marketLevels != null && rank >= 0 && marketLevels.size() > 0 && rank < marketLevels.size()) {
            loadMarketList(rank, marketLevels.get(rank).getId(), null);
        }
    }

    /**
     * Asks for high-accuracy fixes every 10 seconds; connect() is asynchronous, and updates start
     * in onConnected once the client is ready.
     */
    private void setupLocationClient() {
        locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setInterval(10000);
        locationRequest.setFastestInterval(10000);

        googleApiClient = new GoogleApiClient.Builder(this)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
        googleApiClient.connect();
    }

    /**
     * Handles three independent request codes: the location-settings dialog, camera capture and
     * gallery pick; each block checks its own code, so only one block acts per result.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Declining to enable location closes the form, so a dealer can only be entered with
        // location turned on.
        if (requestCode == checkSettingsRequestCode && resultCode == RESULT_CANCELED) {
            finish();
        }

        if(requestCode == captureImageRequestCode) {
            if(resultCode == RESULT_OK) {
                // Read back from ImagePathStore, where createImageFile saved it, so the path is
                // still known if the field was reset while the camera was in front.
                imagePath = ImagePathStore.getImagePath(this);
                Log.d(logTag, "Picture captured: " + imagePath);
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                // Decoding at 1/4 size cuts memory use before scaling to a fixed width of 800 with
                // the aspect ratio kept, e.g. a 4000x3000 photo decodes to 1000x750 and then ratio
                // 0.8 gives 800x600.
                options.inSampleSize = 4;
                Bitmap image = BitmapFactory.decodeFile(imagePath, options);
                if (image == null) return;
                int newWidth = 800;
                double ratio = (double) newWidth / image.getWidth();
                int newHeight = (int) (ratio * image.getHeight());
                Bitmap scaledImage = Bitmap.createScaledBitmap(image, newWidth, newHeight, true);
                try {
                    // The orientation is read from the original file because the decoded bitmap is
                    // not rotated to match it; other orientation values, or an IOException, leave
                    // the image as decoded.
                    ExifInterface ex = new ExifInterface(imagePath);
                    int rotation = ex.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                    switch(rotation) {
                        case ExifInterface.ORIENTATION_ROTATE_180:
                            scaledImage = rotateBitmap(scaledImage, 180);
                            break;
                        case ExifInterface.ORIENTATION_ROTATE_90:
                            scaledImage = rotateBitmap(scaledImage, 90);
                            break;
                        case ExifInterface.ORIENTATION_ROTATE_270:
                            scaledImage = rotateBitmap(scaledImage, 270);
                            break;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // The same compressed bytes feed either target; imageTarget decides whether they
                // become the shop image or the trade licence, each tagged as JPEG.
                imageChanged = true;
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                // JPEG at quality 90, then Base64 with DEFAULT flags, which inserts line breaks
                // into the encoded text.
                scaledImage.compress(Bitmap.CompressFormat.JPEG, 90, stream);
                if(imageTarget == 201) {
                    shopImageView.setImageBitmap(scaledImage);
                    dealer.setImage(Base64.encodeToString(stream.toByteArray(), Base64.DEFAULT));
                    dealer.setImageType("JPEG");
                } else if(imageTarget == 202) {
                    tradeLicenseImageView.setImageBitmap(scaledImage);
                    dealer.setTradeLicence(Base64.encodeToString(stream.toByteArray(), Base64.DEFAULT));
                    dealer.setTradeLicenceImageType("JPEG");
                }
            } else {
                try {
                    // A cancelled or failed capture leaves the temp file made before launch, so it
                    // is deleted here.
                    new File(imagePath).delete();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // Turns the picked content URI into a file path through the MediaStore DATA column, then
        // scales and encodes it like a captured photo but without the orientation step.
        if(requestCode == pickImageRequestCode) {
            if (resultCode == RESULT_OK && data != null) {
                try {
                    Uri imageUri = data.getData();
                    String[] filePathColumn = {MediaStore.Images.Media.DATA};

                    if (imageUri == null) {
                        // A missing URI jumps to the catch block, so the dealer's images stay as
                        // they were.
                        throw new Exception();
                    }
                    Cursor cursor = getContentResolver().query(imageUri,
                            filePathColumn, null, null, null);
                    String filePath = "";
                    // With no cursor the path stays empty, the decode yields no bitmap and the
                    // next step fails into the catch, again leaving the images unchanged.
                    if (cursor != null) {
                        try {
                            cursor.moveToFirst();
                            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                            filePath = cursor.getString(columnIndex);
                        } finally {
                            cursor.close();
                        }
                    }

                    Log.d(logTag, "Image selected: " + filePath);
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                    options.inSampleSize = 4;
                    Bitmap image = BitmapFactory.decodeFile(filePath, options);
                    int newWidth = 800;
                    double ratio = (double) newWidth / image.getWidth();
                    int newHeight = (int) (ratio * image.getHeight());
                    Bitmap scaledImage = Bitmap.createScaledBitmap(image, newWidth, newHeight, true);
                    imageChanged = true;
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    scaledImage.compress(Bitmap.CompressFormat.JPEG, 90, stream);
                    if(imageTarget == 201) {
                        shopImageView.setImageBitmap(scaledImage);
                        dealer.setImage(Base64.encodeToString(stream.toByteArray(), Base64.DEFAULT));
                        dealer.setImageType("JPEG");
                    } else if(imageTarget == 202) {
                        tradeLicenseImageView.setImageBitmap(scaledImage);
                        dealer.setTradeLicence(Base64.encodeToString(stream.toByteArray(), Base64.DEFAULT));
                        dealer.setTradeLicenceImageType("JPEG");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Disconnects before the base teardown so no location callback reaches a destroyed activity.
     */
    @Override
    protected void onDestroy() {
        googleApiClient.disconnect();
        super.onDestroy();
    }

    /**
     * Regaining focus, for example when the settings dialog closes, clears the pending flag; every
     * focus change then runs checkLocationSettings, which returns early while a check is still
     * pending.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            if (locationResolutionPending) {
                locationResolutionPending = false;
            }
        }
        checkLocationSettings();
    }

    /**
     * Sets the pending flag before the asynchronous check; SUCCESS clears it, while
     * RESOLUTION_REQUIRED opens the system dialog and leaves it set until focus returns; any other
     * status code also leaves it set.
     */
    private void checkLocationSettings() {
        if (locationResolutionPending) {
            return;
        }
        locationResolutionPending = true;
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
                        locationResolutionPending = false;
                        break;
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        try {
                            // The dialog's outcome arrives in onActivityResult under
                            // checkSettingsRequestCode, where a cancel closes the activity.
                            status.startResolutionForResult(DealerRequestActivity.this, checkSettingsRequestCode);
                        } catch (IntentSender.SendIntentException e) {
                            e.printStackTrace();
                        }
                }
            }
        });
    }

    /**
     * Starts updates only if fine or coarse location permission is already granted; no permission
     * is requested here, so without it the coordinates stay at 0.0.
     */
    @Override
    public void onConnected(@Nullable Bundle bundle) {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, this);
        } else if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, this);
        }
    }

    @Override
    public void onConnectionSuspended(int i) {
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
    }

    /**
     * Keeps only the latest fix; an exception here, such as a null location, is logged and the
     * previous coordinates remain.
     */
    @Override
    public void onLocationChanged(Location location) {
        try {
            this.latitude = location.getLatitude();
            this.longitude = location.getLongitude();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Routes each manager's result by its key; an ApiError or an unexpected type is turned into an
     * exception that is only logged, so these failures show the user nothing.
     */
    @Override
    public void onResult(ApiResult result) {
        if (result == null) return;
        if (ValidationUtils.isEqual(result.getKey(), DealerTypeListManager.KEY)) {
            try {
                if (result.getData() instanceof ApiError) {
                    throw new Exception();
                }
                dealerTypes = (List<DealerTypeDTO>) result.getData();
                // Rebuilding the spinner adds the placeholder at index 0, so spinner positions
                // index dealerTypes directly.
                populateDealerTypeSpinner();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (ValidationUtils.isEqual(result.getKey(), DealerAddManager.KEY)) {
            try {
                if (result.getData() instanceof ApiError) {
                    throw new Exception();
                }
                onAddSuccess((BaseAddResponse) result.getData());
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if(ValidationUtils.isEqual(result.getKey(), DealerDetailManager.KEY)) {
            try {
                if(result.getData() instanceof ApiError) {
                    throw new Exception();
                } else if(! (result.getData() instanceof DealerDTO)) {
                    throw new Exception();
                } else {
                    // The dealer fetched after a successful add is stored locally as a one-element
                    // list before the success dialog appears.
                    DealerDTO dealer = (DealerDTO) result.getData();
                    DealerDbHelper dataHelper = new DealerDbHelper(this);
                    dataHelper.saveDealers(Collections.singletonList(dealer));
                    showErrorDialog(R.string.dialog_title_success, getString(R.string.dealer_sync_success));
                }
            }  catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Adds one dropdown row per level from index userMarketRank - 1 to the deepest level, e.g.
     * rank 2 with four levels gives rows for indices 1, 2 and 3; a negative start index skips the
     * loop.
     */
    private void addMarketDropdowns() {
        for(int i=userMarketRank-1;i>=0 && i<marketLevels.size();i++) {
            MarketLevelDTO m = marketLevels.get(i);
            View v = createMarketLevelView(m, i);
            marketLayout.addView(v);
        }
    }

    /**
     * Registers the spinner in marketSpinners before the null check, so even a null level keeps
     * its slot filled; a non-null level gets its label and spinner contents.
     */
    private View createMarketLevelView(MarketLevelDTO m, int i) {
        View view = LayoutInflater.from(this).inflate(R.layout.listitem_market_dropdown, null);
        TextView tv = view.findViewById(R.id.tv_market_level);
        Spinner spinner = view.findViewById(R.id.spinner_market);
        marketSpinners.set(i, spinner);
        if(m == null) {
            return view;
        }
        String text = String.format("%s:", m.getMarketLevelName());
        tv.setText(text);
        populateMarketSpinner(i);
        return view;
    }

    /**
     * Position 0 is always the placeholder, so position p maps to marketLists.get(i).get(p - 1); a
     * level without data yet shows only the placeholder.
     */
    private void populateMarketSpinner(int i) {
        List<MarketDTO> marketList = marketLists.get(i);
        Spinner spinner = marketSpinners.get(i);
        if(marketList == null) {
            marketList = new ArrayList<>();
        }
        List<String> dd = new ArrayList<>();
        dd.add(getResources().getString(R.string.market_select));
        for(MarketDTO m: marketList) {
            // Null entries keep their slot with the placeholder text so later positions still line
            // up with the list.
            dd.add(m != null ? m.getMarketName() : getResources().getString(R.string.market_select));
        }
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, dd);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(dataAdapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Log.d(logTag, "market level: " + i + " position:" + position);
                // Choosing the placeholder resets this spinner and every deeper one to position 0,
                // so getSelectedMarket cannot pick a stale child of an unselected parent.
                if (position == 0) {
                    for (int adx = i; adx < marketLevels.size(); adx++) {
                        Spinner sp = marketSpinners.get(adx);
                        if(sp != null) {
                            sp.setSelection(0);
                        }
                    }
                } else if (i + 1 < marketLevels.size()) {
                    // Example: position 3 on level 1 loads level 2's markets whose parent is
                    // marketLists.get(1).get(2); the deepest level loads nothing further.
                    loadMarketList(i + 1, marketLevels.get(i + 1).getId(), marketLists.get(i).get(position - 1).getId());
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) { }
        });
    }

    /**
     * Fetches active markets of one level, filtered by parent when parentMarketId is given, and
     * passes them to onMarketListLoaded with the level index so they land in the right slot.
     */
    private void loadMarketList(int level, Long marketLevelId, Long parentMarketId) {
        MarketService service = ApiClientProvider.get(this).create(MarketService.class);
        SearchCriteriaDTO criteria = new SearchCriteriaDTO();
        criteria.setActive(true);
        criteria.setMarketLevelId(marketLevelId);
        criteria.setParentMarketId(parentMarketId);
        Call<MarketListResponse> call = service.getMarketList(criteria);
        showProgress();
        call.enqueue(new Callback<MarketListResponse>() {
            @Override
            public void onResponse(Call<MarketListResponse> call, Response<MarketListResponse> response) {
                hideProgress();
                try {
                    // A 401 refreshes the token and asks the user to try again; the list is not
                    // reloaded on its own.
                    if (response.code() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                        TokenHelper.refreshToken(context);
                        showErrorDialog(R.string.dialog_title_error, R.string.common_refresh_token_updated);
                    } else {
                        // A successful call or any body goes straight on; otherwise the error body
                        // is parsed as a MarketListResponse and handled by onMarketListLoaded the
                        // same way.
                        if (response.isSuccessful() || response.body() != null) {
                            onMarketListLoaded(response.body(), level);
                        } else {
                            String respPayload = response.errorBody().string();
                            MarketListResponse marketListResponse = new ObjectMapper().readValue(respPayload, MarketListResponse.class);
                            onMarketListLoaded(marketListResponse, level);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    showErrorDialog(R.string.dialog_title_error, e.getMessage());
                }
            }

            @Override
            public void onFailure(Call<MarketListResponse> call, Throwable t) {
                hideProgress();
                showErrorDialog(R.string.dialog_title_error, t.getMessage());
            }
        });
    }

    private void loadDealerTypes() {
        new DealerTypeListManager(this, this).getDealerTypeList();
    }

    /**
     * Runs from populateViews before the types arrive and again from onResult; it starts from
     * an empty list when none is loaded and inserts a null placeholder at index 0 so spinner
     * position equals list index.
     */
    private void populateDealerTypeSpinner() {
        if (dealerTypes == null) {
            dealerTypes = new ArrayList<>();
        }
        dealerTypes.add(0, null);
        List<String> dd = new ArrayList<>();
        for (DealerTypeDTO dt : dealerTypes) {
            dd.add(dt != null ? dt.getName() : getResources().getString(R.string.dealer_type_select));
        }
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, dd);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        shopTypeSpinner.setAdapter(dataAdapter);
    }

    private void onSubmitClicked(View v) {
        submit();
    }

    private void submit() {
        if (validateInput()) {
            saveDealer();
        }
    }

    /**
     * Copies the form into the shared dealer, which already holds any chosen images; only the code
     * is trimmed, and the dealer type is taken by spinner position, which validateInput keeps
     * above 0.
     */
    private void saveDealer() {
        dealer.setName(shopNameInput.getText().toString());
        dealer.setCode(ValidationUtils.normalize(codeInput.getText().toString()));
        dealer.setOwnerName(ownerNameInput.getText().toString());
        dealer.setAddress(addressInput.getText().toString());
        dealer.setMobile(mobileInput.getText().toString());
        dealer.setDealerType(dealerTypes.get(shopTypeSpinner.getSelectedItemPosition()));
        MarketDTO market = getSelectedMarket();
        DealerMarketDTO dm = new DealerMarketDTO();
        dm.setMarket(market);
        // The deepest selected market becomes the dealer's only market entry.
        dealer.setDealerMarketList(Collections.singletonList(dm));
        dealer.setLatitude(latitude);
        dealer.setLongitude(longitude);
        new DealerAddManager(this, this).addDealer(dealer);
    }

    /**
     * Scans from the deepest level up to the user's own level and returns the first selection with
     * a non-null id, e.g. levels 1 and 2 chosen but level 3 at the placeholder returns the level-2
     * market.
     */
    private MarketDTO getSelectedMarket() {
        int position;
        MarketDTO market = null;
        try {
            for (int i = marketLevels.size() - 1; i >= userMarketRank - 1; i--) {
                position = marketSpinners.get(i).getSelectedItemPosition();
                if (position == 0) {
                    continue;
                }
                market = marketLists.get(i).get(position - 1);
                if(market != null && market.getId() != null) {
                    break;
                }
                market = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return market;
    }

    /**
     * Checks fields top to bottom and stops at the first failure, showing its message and, for
     * form fields, scrolling to them.
     */
    private boolean validateInput() {
        if (ValidationUtils.isEmpty(shopNameInput.getText().toString())) {
            showMessage(R.string.dealer_validation_name);
            scrollToView(shopNameInput);
            return false;
        }

        if (ValidationUtils.isFalse(autoGenerateCode)) {
            if (ValidationUtils.isEmpty(codeInput.getText().toString())) {
                showMessage(R.string.dealer_validation_code);
                scrollToView(codeInput);
                return false;
            }
        }

        if (ValidationUtils.isEmpty(ownerNameInput.getText().toString())) {
            showMessage(R.string.dealer_validation_owner_name);
            scrollToView(ownerNameInput);
            return false;
        }

        if (ValidationUtils.isEmpty(addressInput.getText().toString())) {
            showMessage(R.string.dealer_validation_address);
            scrollToView(addressInput);
            return false;
        }

        String mobile = ValidationUtils.normalize(mobileInput.getText().toString());
        if (ValidationUtils.isEmpty(mobile)) {
            showMessage(R.string.dealer_validation_mobile);
            scrollToView(mobileInput);
            return false;
        } else if(mobileDigitCount != 0 && ValidationUtils.isNotEmpty(mobile)) {
            if(mobile.length() != mobileDigitCount) {
                showMessage(String.format(getResources().getString(R.string.customer_validation_mobile_digit), mobileDigitCount));
                scrollToView(mobileInput);
                return false;
            }
        }

        // Position 0 is the placeholder inserted by populateDealerTypeSpinner.
        if (shopTypeSpinner.getSelectedItemPosition() == 0) {
            showMessage(R.string.dealer_validation_type);
            scrollToView(shopTypeSpinner);
            return false;
        }

        MarketDTO market = getSelectedMarket();
        if (market == null) {
            showMessage(R.string.dealer_validation_market);
            return false;
        }

        if(imageRequired) {
            if (ValidationUtils.isEmpty(dealer.getImage())) {
                showMessage(R.string.dealer_validation_image);
                return false;
            }
        }

        return true;
    }

    /**
     * Scrolls so the view sits 32 pixels below the top of the visible area; only text fields take
     * focus.
     */
    private void scrollToView(View view) {
        if (view instanceof EditText) {
            view.requestFocus();
        }
        scrollView.smoothScrollTo(0, view.getTop() - 32);
    }

    /**
     * 200+1 is the shop-photo target read back through imageTarget.
     */
    private void onShopBrowseClicked(View v) {
        pickImageFromGallery(200+1);
    }

    /**
     * Records the target first, because onActivityResult uses the shared imageTarget to decide
     * where the picked image goes.
     */
    private void pickImageFromGallery(int target) {
        imageTarget = target;
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, pickImageRequestCode);
    }

    private void onShopCaptureClicked(View v) {
        captureImage(200+1);
    }

    /**
     * 200+2 is the trade-licence target.
     */
    private void onTradeLicenseBrowseClicked(View v) {
        pickImageFromGallery(200+2);
    }

    private void onTradeLicenseCaptureClicked(View v) {
        captureImage(200+2);
    }

    private void captureImage(int target) {
        imageTarget = target;
        dispatchCameraIntent();
    }

    /**
     * Launches only when some app can handle the capture intent and the output file exists; the
     * camera writes the full photo to that file rather than returning it in the result.
     */
    private void dispatchCameraIntent() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            File photoFile = null;
            try {
                photoFile = createImageFile();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
            if (photoFile != null) {
                Uri photoURI = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ?
                        FileProvider.getUriForFile(this, "com.dalveno.rtm.provider",
                                photoFile) : Uri.fromFile(photoFile);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                startActivityForResult(takePictureIntent, captureImageRequestCode);
            }
        }
    }

    /**
     * Creates a uniquely named temp file in app-specific external storage when it is mounted,
     * otherwise in internal storage, and records its path both in imagePath and in ImagePathStore
     * for onActivityResult.
     */
    private File createImageFile() throws IOException {
        String timeStamp = DateUtils.getTimestamp();
        String imageFileName = "ExampleApp_" + timeStamp;
        File storageDir;
        if (isExternalStorageAvailable()) {
            storageDir = getExternalFilesDir(null);
        } else {
            storageDir = getFilesDir();
        }
        File imageFile = File.createTempFile(imageFileName, ".jpg", storageDir);
        imagePath = imageFile.getAbsolutePath();
        ImagePathStore.saveImagePath(this, imagePath);
        return imageFile;
    }

    private boolean isExternalStorageAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Returns a new rotated bitmap with filtering on; for 90 or 270 degrees the width and height
     * swap.
     */
    private Bitmap rotateBitmap(Bitmap source, float angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    /**
     * Treats a missing data object or id as a failure; any failure, including one raised by
     * checkResponse, is shown with the exception's message.
     */
    private void onAddSuccess(BaseAddResponse baseAddResponse) {
        try {
            checkResponse(baseAddResponse);
            BaseAddResponseData data = baseAddResponse.getData();
            if (data == null) {
                throw new MissingDataException("Data");
            }
            Long id = data.getId();
            if (id == null) {
                throw new MissingDataException("Id");
            }

            // Confirming the dialog uses the new id to fetch the saved dealer back for local
            // storage.
            showSuccessDialog(R.string.dialog_title_success,
                    getResources().getString(R.string.dealer_add_success),
                    (dialog, which) -> onSuccessDialogConfirmed(id, dialog, which));
        } catch (Exception e) {
            showErrorDialog(R.string.dialog_title_error, e.getMessage());
        }
    }

    private void onSuccessDialogConfirmed(Long id, DialogInterface dialog, int which) {
        syncDealer(id);
    }

    /**
     * The fetched dealer returns through onResult under DealerDetailManager.KEY.
     */
    private void syncDealer(Long id) {
        new DealerDetailManager(this, this).getDealer(id);
    }

    /**
     * Stores the markets in their level's slot and rebuilds only that spinner; deeper levels keep
     * their old lists until a new selection reloads them.
     */
    private void onMarketListLoaded(MarketListResponse marketListResponse, int level) {
        try {
            checkResponse(marketListResponse);
            MarketListResponseData data = marketListResponse.getData();
            if (data == null) {
                throw new MissingDataException("Data");
            }
            List<MarketDTO> marketList = data.getContent();
            if (marketList == null) {
                throw new MissingDataException("Market List");
            }
            marketLists.set(level, marketList);
            populateMarketSpinner(level);
        } catch (Exception e) {
            showErrorDialog(R.string.dialog_title_error, e.getMessage());
        }
    }
}
