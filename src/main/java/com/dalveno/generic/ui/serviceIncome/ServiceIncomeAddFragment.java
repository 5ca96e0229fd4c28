/*
 * Form screen for recording one distributor's service income: a collection date, two amounts and a
 * required photo. Submitting runs as a fixed chain. isInputValid checks the fields, uploadImage
 * sends the picked photo through AttachmentUploader, and onUploadResult stores the returned image
 * id and calls submitIncome. submitIncome posts a NewIncomeRequestDto via IncomeSubmitRequest, and
 * the reply arrives in onResult, which flags success on the activity-scoped
 * ServiceIncomeSharedViewModel and shows a dialog. Photo picking goes through an ImagePicker that
 * reports back via photoCallback and relies on onActivityResult to forward camera and gallery
 * results.
 */
package com.dalveno.generic.ui.serviceIncome;

import incomerequest.IncomeSubmitRequest;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import serviceincome.ServiceIncomeAddViewModel;
import serviceincome.ServiceIncomeSharedViewModel;

import com.dalveno.generic.dto.microservice.NewIncomeRequestDto;
import com.dalveno.generic.ui.HomeActivity;
import com.dalveno.rtm.R;

import common.DatePickerHelper;
import helper.ImagePicker;
import d2.ImagePreviewHelper;
import helper.ImagePickerListener;

import java.util.Objects;

import api.ApiError;
import api.ApiResult;
import api.ClaimResponseListener;

import model.ImageUpload;

import upload.AttachmentUploader;

import enums.UploadTarget;

import utils.DateUtils;
import utils.UiUtils;
import u9.ValidationUtils;

import databinding.ServiceIncomeAddFragmentBinding;

public class ServiceIncomeAddFragment extends Fragment implements ClaimResponseListener {

    private ServiceIncomeAddViewModel viewModel;
    private ServiceIncomeAddFragmentBinding binding;
    private Context context;
    private ImagePicker photoHelper;
    private ServiceIncomeSharedViewModel sharedViewModel;
    /**
     * Read from the arguments. It stays null when there is no bundle and is -1 when the bundle
     * lacks the key.
     */
    private Long distributorId;

    /**
     * Callback given to each new ImagePicker. Only the path and name recorded in the view model
     * feed validation and upload.
     */
    ImagePickerListener photoCallback = new ImagePickerListener() {
        @Override
        public void onImageSelected(String fileName, String imageName, String imagePath) {
            try {
                // Nothing is recorded unless the helper exists and yields a bitmap, so a failed
                // decode leaves the previous image state in place.
                if (photoHelper != null) {
                    Bitmap bitmap = photoHelper.getBitmap();
                    if (bitmap != null) {
                        ImageUpload imageUpload = new ImageUpload();
                        imageUpload.setBitmap(bitmap);
                        imageUpload.setName(imagePath);
                        imageUpload.setFileName(photoHelper.getFileName());
                        viewModel.setImagePath(imagePath);
                        viewModel.setImageName(imageName);
                        viewModel.setUploadedImageId(null);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        @Override
        public void onBitmapSelected(Bitmap bitmap) {
            // Shows the picked image in the form as soon as the picker has it, separately from
            // onImagePicked.
            binding.ivImage.setImageBitmap(bitmap);
        }
    };

    // region open image picker

    private void openImagePicker() {
        // A new picker is built on every click and kept in photoHelper so onActivityResult can
        // hand the camera or gallery result to the same instance.
        photoHelper = new ImagePicker(this.context, this, photoCallback);
        photoHelper.show();
    }

    // endregion

    // region open image

    private void openImage() {
        if (viewModel.getImagePath() != null) {
            // The preview opens only when a non-empty path has been recorded.
            if (ValidationUtils.isNotEmpty(viewModel.getImagePath().getValue()))
                ImagePreviewHelper.show(context, viewModel.getImagePath().getValue());
        }
    }

    // endregion

    // region clear image

    private void clearImage() {
        // Clearing both path and name makes the image check in isInputValid fail until another
        // image is picked, and restores the placeholder drawable.
        viewModel.setImagePath(null);
        viewModel.setImageName(null);
        binding.ivImage.setImageResource(R.drawable.baseline_image_24);
    }

    // endregion

    // region submit service income

    private void submitIfValid() {
        boolean valid = isInputValid();
        // Valid input does not submit directly: submission continues in onUploadResult once the
        // upload replies.
        if (valid) {
            binding.btnSubmit.setEnabled(false);
            uploadImage();
        }
    }

    // endregion

    // region read distributor Id

    private void readDistributorId() {
        Bundle arguments = getArguments();
        if (arguments != null) {
            // Uses the same key that ServiceIncomeListFragment writes when it navigates here.
            distributorId = arguments.getLong("DISTRIBUTOR_DETAILS_KEY", -1L);
        }
    }

    // endregion

    // region add listeners

    private void setListeners() {
        binding.tvDate.setOnClickListener(s -> onDateClick(s));
        binding.btnSubmit.setOnClickListener(s -> onSubmitClick(s));
        binding.btnPickImage.setOnClickListener(s -> onPickImageClick(s));
        binding.btnClearImage.setOnClickListener(s -> onClearImageClick(s));
        binding.ivImage.setOnClickListener(s -> onImageClick(s));
        // Both watchers clear the error set by isInputValid as soon as the field is edited, so a
        // stale error does not stay after the user corrects it.
        binding.etFromMrp.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                binding.tilFromMrp.setError(null);
            }
        });
        binding.etFromService.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                binding.tilFromService.setError(null);
            }
        });
    }

    // endregion

    // region on click

    private void onDateClick(View v) {
        // Opens with the current date preselected and writes the chosen date straight into the
        // view model through setDate.
        DatePickerHelper.show(
                context,
                viewModel.getDate().getValue(),
                viewModel::setDate,
                false,
                true);
    }

    private void onSubmitClick(View s) {
        submitIfValid();
    }

    private void onPickImageClick(View s) {
        openImagePicker();
    }

    private void onClearImageClick(View s) {
        clearImage();
    }

    private void onImageClick(View s) {
        openImage();
    }

    // endregion

    // region on response

    private void onUploadResult(ApiResult response) {
        try {
            // An ApiError is thrown into the catch, so the income is never submitted after a
            // failed upload. A non-Long result skips storing an id but still goes on to
            // submitIncome.
            if (response.getData() instanceof ApiError) {
                throw new Exception();
            } else {
                if (response.getData() instanceof Long) {
                    Long imageId = (Long) response.getData();
                    viewModel.setUploadedImageId(imageId);
                }
            }
            submitIncome();
        } catch (Exception ex) {
            ex.printStackTrace();
            binding.btnSubmit.setEnabled(true);
            // The uploader has already shown its own refusal.
            if (!(response.getData() instanceof ApiError)) UiUtils.showToast(context, "Something went wrong. Please try again.");
        }
    }

    // endregion

    private void highlightRequiredField() {
        // Colours only the first '*' in the label red. For a label "Income*", indexOf gives 6 and
        // the span covers 6 to 7. A label without '*' is shown uncoloured.
        String originalString = this.context.getResources().getString(R.string.service_income_or_delivery_charge);
        SpannableString spannable = new SpannableString(originalString);
        int starIndex = originalString.indexOf("*");
        if (starIndex != -1) {
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.RED);
            // SPAN_EXCLUSIVE_EXCLUSIVE keeps text later inserted at either edge of the star from
            // taking the red colour.
            spannable.setSpan(colorSpan, starIndex, starIndex + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        binding.tvServiceIncomeLabel.setText(spannable);
    }

    private void submitIncome() {
        // Built from the view model and the two edit texts at the moment of submission. The date
        // is formatted by DateUtils, and both amounts are parsed as integers.
        NewIncomeRequestDto body = new NewIncomeRequestDto();
        body.setRequestId(viewModel.getRequestId());
        body.setCollectionDate(DateUtils.formatDate(viewModel.getDate().getValue()));
        body.setFromMrp(Integer.valueOf(binding.etFromMrp.getText().toString()));
        body.setDistributorId(distributorId);
        body.setImage(viewModel.getUploadedImageId().toString());
        body.setFromServiceOrDelivery(Integer.valueOf(binding.etFromService.getText().toString()));
        // This fragment is the listener, so the reply lands in onResult under
        // IncomeSubmitRequest.TAG.
        IncomeSubmitRequest request = new IncomeSubmitRequest(context, this);
        request.setBody(body);
        request.execute();
    }

    private void uploadImage() {
        String imagePath = viewModel.getImagePath().getValue();
        // The upload starts only when no image id is stored yet and a path is present; a stored
        // id is submitted directly, and otherwise the submit button is enabled again.
        if (viewModel.getUploadedImageId() == null && ValidationUtils.isNotEmpty(imagePath)) {
            AttachmentUploader attachmentUploader = new AttachmentUploader(context, (response) ->
                    onUploadResult(response));
            // The image is compressed before upload and tagged with the SERVICE_INCOME target. The
            // reply goes to onUploadResult through the lambda.
            attachmentUploader.setCompress(true)
                    .setTarget(UploadTarget.SERVICE_INCOME)
                    .setImageSize(150, 10).upload(imagePath);
        } else if (viewModel.getUploadedImageId() != null) {
            submitIncome();
        } else {
            binding.btnSubmit.setEnabled(true);
        }
    }

    // region input validation

    private boolean isInputValid() {
        // Checks run in a fixed order and stop at the first failure, so only one message is shown
        // at a time: date, then service amount, then MRP amount, then image.
        if (viewModel.getDate().getValue() == null) {
            UiUtils.showToast(context, context.getResources().getString(
                    R.string.service_collection_date_validation));
            return false;
        }
        if (ValidationUtils.isEmpty(binding.etFromService.getText().toString())) {
            UiUtils.showToast(this.context, R.string.service_income_from_service_validation);
            binding.tilFromService.setError(this.context.getResources().getString(R.string.service_income_from_service_validation));
            return false;
        }
        if (ValidationUtils.isEmpty(binding.etFromMrp.getText().toString())) {
            UiUtils.showToast(this.context, R.string.service_mrp_validation);
            binding.tilFromMrp.setError(getResources().getString(R.string.service_mrp_validation));
            return false;
        }
        // The image check passes if either the name or the path is non-empty.
        if (ValidationUtils.isEmpty(viewModel.getImageName().getValue())
                && ValidationUtils.isEmpty(viewModel.getImagePath().getValue())) {
            UiUtils.showToast(this.context, R.string.image_validation);
            return false;
        }
        return true;
    }

    // endregion

    // region onResult

    @Override
    public void onResult(ApiResult apiResult) {
        if (apiResult == null) {
            return;
        }
        // Replies with other tags are ignored. An ApiError, whose refusal the request has already
        // shown, is logged and enables submit again instead of showing the success dialog.
        if (ValidationUtils.isEqual(
                apiResult.getKey(),
                IncomeSubmitRequest.TAG
        )) {
            try {
                if (apiResult.getData() instanceof ApiError) {
                    throw new Exception();
                }
                // The success flag goes on the activity-scoped view model so other screens sharing
                // it, such as the income list, can react.
                sharedViewModel.setSubmitSuccess(true);
                UiUtils.showSuccessDialog(context, R.string.dialog_title_success,
                        R.string.submit_successful);
            } catch (Exception ex) {
                ex.printStackTrace();
                binding.btnSubmit.setEnabled(true);
                if (!(apiResult.getData() instanceof ApiError)) UiUtils.showToast(context, "Something went wrong. Please try again.");
            }
        }
    }

    // endregion

    // region On Activity Created

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The fragment-scoped view model keeps form state across view recreation, while the shared
        // one is the same instance the list screen uses.
        viewModel = new ViewModelProvider(this).get(ServiceIncomeAddViewModel.class);
        binding.setViewModel(viewModel);
        sharedViewModel = new ViewModelProvider(requireActivity()).get(ServiceIncomeSharedViewModel.class);
        if (getActivity() != null) {
            ActionBar actionbar = ((AppCompatActivity) getActivity()).getSupportActionBar();
            Objects.requireNonNull(actionbar);
            actionbar.setHomeAsUpIndicator(R.drawable.ic_back_black);
        }
        // Runs here because it needs the context set in onAttach and the binding inflated in
        // onCreateView.
        highlightRequiredField();
        readDistributorId();
        setListeners();
    }

    // endregion

    // region On activity result

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 901: camera capture, 902: gallery pick
        if (requestCode == 901) {
            // Results are forwarded only when the user completed the action and a picker exists. A
            // gallery result also needs a non-null data intent.
            if (resultCode == Activity.RESULT_OK) {
                if (photoHelper != null) {
                    photoHelper.onCameraResult();
                }
            }
        } else if (requestCode == 902) {
            if (resultCode == Activity.RESULT_OK) {
                if (photoHelper != null && data != null) {
                    photoHelper.onGalleryResult(data);
                }
            }
        }
    }

    // endregion

    // region On Attach

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    // endregion

    // region On Create View

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        binding = DataBindingUtil.inflate(inflater,
                R.layout.service_income_add_fragment,
                container,
                false);
        binding.setLifecycleOwner(this);

        return binding.getRoot();
    }

    // endregion

    @Override
    public void onResume() {
        super.onResume();
        // The host must be a HomeActivity; any other activity makes this cast throw.
        HomeActivity homeActivity = (HomeActivity) requireActivity();
        homeActivity.onFragmentResumed();
    }
}
