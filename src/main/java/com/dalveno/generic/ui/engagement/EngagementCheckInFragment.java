/*
 * Collects a check-in photo for an engagement and submits the check-in request passed in the
 * fragment arguments. onActivityCreated loads the request into a fragment-scoped CheckInViewModel,
 * wires the picture and submit buttons, and starts reverse-geocoding the request's coordinates
 * into the view model's address. The picker stores the chosen file path and a preview bitmap.
 * Submit checks that a path exists and uploads the image with AttachmentUploader; onResponse
 * stores the returned id and only then calls submitCheckIn. Requests that name only a retailer or
 * only a distributor are saved as JSON in preferences and the host activity finishes; every other
 * request is handed to an activity-scoped SharedViewModel before navigating.
 */
package com.dalveno.generic.ui.engagement;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.Navigation;

import com.dalveno.generic.dto.Engagement.EngagementCheckInRequestDto;
import com.dalveno.rtm.R;
import com.google.gson.Gson;

import helper.ImagePicker;
import helper.ImagePickerListener;

import java.util.Objects;

import api.ApiError;
import api.ApiResult;
import api.ClaimResponseListener;

import enums.UploadTarget;

import upload.AttachmentUploader;

import checkin.CheckInViewModel;
import checkin.SharedViewModel;

import utils.PreferenceUtils;
import util.GeoCoderUtils;
import utils.UiUtils;
import u9.ValidationUtils;

import databinding.EngagementCheckInBinding;

public class EngagementCheckInFragment extends Fragment implements ClaimResponseListener {

    private Context context;
    /**
     * Nulled in onDestroyView; callbacks that can arrive later must check it.
     */
    private EngagementCheckInBinding binding;
    private CheckInViewModel viewModel;
    private SharedViewModel sharedViewModel;

    /**
     * Kept so onActivityResult can hand the camera result back to the same picker.
     */
    private ImagePicker imagePicker;


    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        binding = DataBindingUtil
            .inflate(inflater, R.layout.fragment_engagement_check_in, container,
                false);
        binding.setLifecycleOwner(getViewLifecycleOwner());
        if (getActivity() != null) {
            Objects.requireNonNull(((AppCompatActivity) getActivity()).getSupportActionBar()).setHomeAsUpIndicator(R.drawable.ic_back_black);
        }

        return binding.getRoot();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        viewModel = new ViewModelProvider(this).get(CheckInViewModel.class);
        // Scoped to the activity, so the request stored here stays available after navigation
        // leaves this fragment.
        sharedViewModel = new ViewModelProvider(requireActivity()).get(SharedViewModel.class);
        binding.setViewModel(viewModel);
        // Must run before resolveAddress, which reads the request from the view model.
        loadRequest();
        bindClicks();
        resolveAddress();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        binding = null;
    }

    private void loadRequest(){
        Bundle bundle = getArguments();
        if (bundle == null) return;
        viewModel.setRequest((EngagementCheckInRequestDto) bundle.
                getSerializable("ENGAGEMENT_CHECK_IN_REQUEST"));
    }

    private void bindClicks() {
        binding.btnTakePicture.setOnClickListener(this::onPickImageClicked);
        binding.btnSubmit.setOnClickListener(this::onSubmitClicked);
    }

    private boolean isCustomerVisit(EngagementCheckInRequestDto request) {
        // True only when the retailer id is the single id present. For example, retailer 5 with no
        // project or distributor counts as a customer visit, while retailer 5 plus project 2
        // matches neither check and falls through to the shared-view-model path.
        return request.getRetailerId() != null && request.getProjectId() == null && request.getDistributorId() == null;
    }

    private boolean isDistributorVisit(EngagementCheckInRequestDto request) {
        return request.getDistributorId() != null && request.getProjectId() == null && request.getRetailerId() == null;
    }

    private void onPickImageClicked(View ignoredView) {
        openImagePicker();
    }

    private void onSubmitClicked(View ignoredView) {
        validateAndUpload();
    }

    private void resolveAddress() {
        EngagementCheckInRequestDto request = viewModel.getRequest();
        // Geocoding is skipped when there is no request or either coordinate is null, so the
        // address view keeps its layout text.
        if (request == null || ValidationUtils.isAnyNull(request.getLatitude(),
            request.getLongitude())) {
            return;
        }
        binding.tvAddress.setText(R.string.engagement_check_in_resolving_address);
        GeoCoderUtils.resolveAddress(context,
            request.getLatitude(), request.getLongitude(),
            viewModel::setAddress);
    }

    private final ImagePickerListener imageListener = new ImagePickerListener() {
        @Override
        public void onImageSelected(@NonNull String type, @NonNull String uriStr,
            @NonNull String absolutePath) {
            viewModel.setImagePath(absolutePath);
        }

        @Override
        public void onBitmapSelected(@NonNull Bitmap bitmap) {
            // The binding is checked because the picker may deliver its bitmap after the view has
            // been destroyed.
            if (binding != null) binding.ivCheckInImage.setImageBitmap(bitmap);
        }
    };

    private void startUpload() {
        // The upload target comes from getVisitType, and the uploader reports back to onResponse
        // under AttachmentUploader.KEY.
        new AttachmentUploader(context, this).setTarget(getVisitType())
            .setCompress(true)
            .setImageSize(150, 10)
            .upload(viewModel.getImagePath());
    }

    private boolean isImageValid(){
        EngagementCheckInRequestDto request = viewModel.getRequest();
        // A missing request fails validation without a toast; only a missing image path shows one.
        if (request == null) {
            return false;
        }
        if (ValidationUtils.isEmpty(viewModel.getImagePath())) {
            UiUtils.showToast(context, R.string
                .image_validation);
            return false;
        }
        return true;
    }

    private UploadTarget getVisitType() {
        EngagementCheckInRequestDto request = viewModel.getRequest();
        UploadTarget target;
        // The retailer id takes precedence, then the distributor id; a request with neither is
        // treated as a project visit.
        if (request.getRetailerId() != null) {
            target = UploadTarget.CUSTOMER_VISIT;
        } else if (request.getDistributorId() != null) {
            target = UploadTarget.DISTRIBUTOR_VISIT;
        } else {
            target = UploadTarget.PROJECT_VISIT;
        }
        return target;
    }

    private void submitCheckIn() {
        EngagementCheckInRequestDto request = viewModel.getRequest();
        request.setCheckInAddress(viewModel.getAddress().getValue());
        // The image id was set by onResponse when the upload returned a Long.
        request.setCheckInImage(viewModel.getImageId());
        if (isCustomerVisit(request)) {
           PreferenceUtils.putString(context,
                "PREF_PENDING_CUSTOMER_ENGAGEMENT_CHECK_IN",
                new Gson().toJson(request));
            if (getActivity() != null) {
                getActivity().finish();
            }
        } else if (isDistributorVisit(request)){
            PreferenceUtils.putString(context,
                "PREF_PENDING_DISTRIBUTOR_ENGAGEMENT_CHECK_IN",
                new Gson().toJson(request));
            if (getActivity() != null) {
                getActivity().finish();
            }
        } else {
            sharedViewModel.setCheckInRequest(request);
            if (binding != null) Navigation.findNavController(binding.getRoot()).navigateUp();
        }
    }

    private void openImagePicker() {
        imagePicker = new ImagePicker(context, this, imageListener);
        imagePicker.show();
    }

    private void validateAndUpload() {
        if (!isImageValid()) return;
        startUpload();
    }

    @Override
    public void onActivityResult(int requestCode,
                                 int resultCode,
                                 Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 901 with RESULT_OK is forwarded, and only if a picker was opened.
        if (requestCode == 901
            && resultCode == Activity.RESULT_OK) {
            if (imagePicker != null)
                imagePicker.onCameraResult();
        }
    }

    @Override
    public void onResult(ApiResult result) {
        if (result == null) return;
        // An ApiError is thrown into the catch, so the check-in is not submitted. A successful
        // result that is not a Long still submits, just without setting an image id.
        if (ValidationUtils.isEqual(result.getKey(), AttachmentUploader.KEY)) {
            try {
                if (result.getData() instanceof ApiError) throw new Exception();
                if (result.getData() instanceof Long) {
                    Long id = (Long) result.getData();
                    if (id != null) viewModel.setImageId(id.toString());
                }
                submitCheckIn();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
}
