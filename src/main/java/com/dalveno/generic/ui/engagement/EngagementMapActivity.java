/*
 * Shows on a map the route taken during one engagement, joined by a line. The route is a check-in
 * marker, then the user's tracked positions between check-in and check-out time, then a check-out
 * marker. The engagement arrives as an intent extra, and initVariables derives the user and time
 * window from it. loadDataIfPermitted then fetches tracking points from the location service when
 * the user may view locations. The response handler stores the points and redraws, so
 * drawRouteOnMap runs both before and after the data arrives.
 */
package com.dalveno.generic.ui.engagement;

import exception.MissingDataException;

import base.BaseMapActivity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.core.content.ContextCompat;

import com.dalveno.generic.dto.EngagementDTO;
import com.dalveno.generic.dto.LocationDTO;
import com.dalveno.generic.dto.SearchCriteriaDTO;
import com.dalveno.generic.dto.TrackingPointDTO;
import com.dalveno.generic.dto.UserDTO;
import com.dalveno.generic.response.LocationUserLocationListResponse;
import com.dalveno.generic.response.LocationUserLocationListResponseData;
import com.dalveno.rtm.R;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import helper.PermissionChecker;
import helper.ApiClientProvider;

import retrofit2.Retrofit;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import api.LocationService;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import auth.TokenHelper;

import enums.OrderEvent;
import enums.PermissionKey;

import utils.UiUtils;
import u9.ValidationUtils;
import utils.DateUtils;

/**
 * Class to show the engagement map
 */
public class EngagementMapActivity extends BaseMapActivity {

  private EngagementDTO engagement;
  private Calendar startDate;
  private Calendar endDate;
  private UserDTO user;
  /**
   * Null until a fetch succeeds. Until then drawRouteOnMap draws only the check-in and check-out
   * points.
   */
  private List<TrackingPointDTO> trackingLocations;

  @Override
  protected void initLayout() {
    setContentView(R.layout.activity_engagement_map);
  }

  @Override
  protected void drawRouteOnMap() {
    // The map may not be ready yet. handleLocationResponse calls this again after data arrives.
    if (googleMap == null) {
      return;
    }
    
    // Clearing first keeps a redraw from stacking duplicate markers and lines on top of earlier
    // ones.
    googleMap.clear();
    
    // Points are collected in draw order: check-in first, tracking points next, check-out last.
    // The polyline joins them in list order.
    List<LatLng> allLatLngs = new ArrayList<>();
    
    if (engagement != null) {
      LocationDTO checkInLocation = engagement.getCheckInLocation();
      if (checkInLocation != null && 
          !ValidationUtils.isEmptyLocation(checkInLocation.getLatitude(), checkInLocation.getLongitude())) {
        LatLng checkInLatLng = new LatLng(checkInLocation.getLatitude(), checkInLocation.getLongitude());
        allLatLngs.add(checkInLatLng);
        googleMap.addMarker(new MarkerOptions()
            .position(checkInLatLng)
            .title(getString(R.string.engagement_start_location))
            .icon(BitmapDescriptorFactory.defaultMarker()));
      }
    }
    
    if (ValidationUtils.isNotEmpty(trackingLocations)) {
      for (TrackingPointDTO location : trackingLocations) {
        if (location != null) {
          // Tracking points are checked only for null entries, not for empty coordinates.
          LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
          allLatLngs.add(latLng);
          
          // Only primary and secondary order events get a green marker titled with their time.
          // Every other point just shapes the line.
          if (ValidationUtils.isEqual(location.getEvent(), OrderEvent.PRIMARY_ORDER.getName())
              || ValidationUtils.isEqual(location.getEvent(), OrderEvent.SECONDARY_ORDER.getName())) {
            googleMap.addMarker(new MarkerOptions()
                .position(latLng)
                .title(UiUtils.formatString(this, R.string.order_tv, location.getTime()))
                .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN)));
          }
        }
      }
    }
    
    if (engagement != null) {
      LocationDTO checkOutLocation = engagement.getCheckOutLocation();
      if (checkOutLocation != null && 
          !ValidationUtils.isEmptyLocation(checkOutLocation.getLatitude(), checkOutLocation.getLongitude())) {
        LatLng checkOutLatLng = new LatLng(checkOutLocation.getLatitude(), checkOutLocation.getLongitude());
        allLatLngs.add(checkOutLatLng);
        googleMap.addMarker(new MarkerOptions()
            .position(checkOutLatLng)
            .title(getString(R.string.engagement_end_location))
            .icon(BitmapDescriptorFactory.defaultMarker()));
      }
    }
    
    // With no points at all, nothing is drawn and the camera is not moved.
    if (ValidationUtils.isNotEmpty(allLatLngs)) {
      PolylineOptions polylineOptions = new PolylineOptions()
          .clickable(true)
          .addAll(allLatLngs)
          .color(getResources().getColor(R.color.colorMapLine));
      googleMap.addPolyline(polylineOptions);

      LatLngBounds bounds = getLatLngBounds(allLatLngs);

      int width = getResources().getDisplayMetrics().widthPixels;
      int height = getResources().getDisplayMetrics().heightPixels;
      // Padding is 12% of the screen width, truncated to an int. On a 1080-pixel-wide screen that
      // is 129.6, cut down to 129 pixels, applied on every side of the bounds.
      int padding = (int) (width * 0.12);

      googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, width, height, padding));

      // The my-location layer is turned on only if fine location permission is already granted; it
      // is never requested here.
      if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
        googleMap.setMyLocationEnabled(true);
      }
    }
  }

  @Override
  protected void readIntentExtras() {
    super.readIntentExtras();
    Bundle extras = getIntent().getExtras();
    if (extras != null) {
      // engagement must be set here before initVariables reads it. Without it there is no user or
      // time window, so no fetch happens.
      engagement = (EngagementDTO) extras.get("ENGAGEMENT");
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  protected void loadDataIfPermitted() {
    super.loadDataIfPermitted();
    // The fetch is gated on the app-level VIEW_LOCATION permission, which is separate from the
    // Android location permission.
    if (PermissionChecker.hasPermission(this, PermissionKey.VIEW_LOCATION)) {
      fetchTrackingLocations();
    }
  }

  private void fetchTrackingLocations() {
    // Both guards depend on initVariables. A null user, start date or end date ends the call with
    // no request and no message.
    if (user == null) {
      return;
    }
    if (startDate == null || endDate == null) {
      return;
    }
    
    Retrofit client = ApiClientProvider.get(this);
    SearchCriteriaDTO searchCriteria = new SearchCriteriaDTO();
    searchCriteria.setUserId(user.getId());
    // The request window is the engagement's check-in time to its check-out time.
    searchCriteria.setFromDateTime(DateUtils.formatDateTime(startDate));
    searchCriteria.setToDateTime(DateUtils.formatDateTime(endDate));
    
    LocationService service = client.create(LocationService.class);
    Call<LocationUserLocationListResponse> call = service.getUserLocationList(searchCriteria);
    
    // Both callbacks dismiss this dialog first, so it does not stay up once the call ends.
    showProgress();
    
    call.enqueue(new Callback<LocationUserLocationListResponse>() {
      @Override
      public void onResponse(Call<LocationUserLocationListResponse> call, Response<LocationUserLocationListResponse> response) {
        hideProgress();
        // Unauthorized: refresh the token
        if (response.code() == 401) {
          try {
            TokenHelper.refreshToken(context);
            showErrorDialog(R.string.dialog_title_error, R.string.common_refresh_token_updated);
          } catch (Exception e) {
            e.printStackTrace();
            showErrorDialog(R.string.dialog_title_error, e.getMessage());
          }
        } else {
          // Any response with a body is handled normally. Otherwise the error body is parsed as
          // the same response type so its content can still reach handleLocationResponse.
          if (response.isSuccessful() || response.body() != null) {
            handleLocationResponse(response.body());
          } else {
            // Parse the error body as a regular response
            try {
              String message = response.errorBody().string();
              ObjectMapper mapper = new ObjectMapper();
              LocationUserLocationListResponse resp = mapper.readValue(message, LocationUserLocationListResponse.class);
              handleLocationResponse(resp);
            } catch (Exception e) {
              e.printStackTrace();
              showErrorDialog(R.string.dialog_title_error, e.getMessage());
            }
          }
        }
      }

      @Override
      public void onFailure(Call<LocationUserLocationListResponse> call, Throwable t) {
        hideProgress();
        showErrorDialog(R.string.dialog_title_error, t.getMessage());
      }
    });
  }

  private void handleLocationResponse(LocationUserLocationListResponse resp) {
    try {
      // Anything thrown here, from checkResponse or the missing-data checks, becomes an error
      // dialog showing its message. In that case the previous trackingLocations stay in place.
      checkResponse(resp);
      LocationUserLocationListResponseData data = resp.getData();
      if (data == null) {
        throw new MissingDataException("Data");
      }
      List<TrackingPointDTO> pagedData =  data.getContent();
      if (pagedData == null) {
        throw new MissingDataException("Tracking List");
      }

      // The list is replaced wholesale and the map is redrawn from scratch.
      trackingLocations = pagedData;
      drawRouteOnMap();
    } catch (Exception e) {
      showErrorDialog(R.string.dialog_title_error, e.getMessage());
    }
  }

  @Override
  protected void createHelpers() {
    super.createHelpers();
    if (engagement != null) {
      // Both dates come from the engagement's check-in and check-out times, and a fetch needs
      // both.
      startDate = DateUtils.toCalendar(engagement.getCheckInTime());
      endDate = DateUtils.toCalendar(engagement.getCheckOutTime());
      user = engagement.getUser();
    }
  }
}
