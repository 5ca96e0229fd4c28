/*
 * Collects the details of a fridge for one customer, taken from the arguments, and submits them
 * through FridgeInjectApi. A serial can be typed in or scanned with the barcode activity. Either
 * way it is checked through FridgeSerialApi, and a found fridge locks the serial field and fills
 * the details and image. A photo comes from the camera or the gallery through ImagePicker and is
 * held in the view model as an ImageUpload. On submit, the form is validated, the photo is
 * uploaded first when it has no attachment id yet, and then the inject request is sent. Both API
 * replies arrive in the same onResponse and are told apart by result code.
 */
package com.dalveno.generic.ui.fridge;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelProvider;

import com.dalveno.generic.barcodeReader.BarcodeScannerNewActivity;
import com.dalveno.generic.dto.CustomerDTO;
import com.dalveno.generic.dto.microservice.FridgeDto;
import com.dalveno.generic.dto.microservice.FridgeInjectRequestDto;
import com.dalveno.rtm.R;
import com.google.gson.JsonSyntaxException;
import com.squareup.picasso.Picasso;

import helper.ImagePicker;
import helper.ImagePickerListener;
import d2.ImagePreviewHelper;

import java.util.Calendar;
import java.util.List;
import java.util.Objects;

import api.ApiError;
import api.ApiResult;
import api.ClaimResponseListener;

import enums.UploadTarget;

import model.ImageUpload;

import utils.UiUtils;
import u9.ValidationUtils;

import y3.FridgeInjectApi;
import y3.FridgeSerialApi;

import y7.FridgeSharedViewModel;
import y7.FridgeViewModel;

import z1.DialogYearPickerBinding;
import z1.FragmentFridgeAddBinding;

import upload.AttachmentUploader;

public class FridgeAddFragment extends Fragment implements ClaimResponseListener {

    private FragmentFridgeAddBinding binding;
    private FridgeViewModel viewModel;
    private FridgeSharedViewModel sharedViewModel;

    private Context context;
    private ImagePicker imageHelper;

    /**
     * The preview bitmap is taken from the image helper, not from the fileUri argument. Any
     * exception is logged, and the previous preview and upload are kept.
     */
    private ImagePickerListener imageCallback = new ImagePickerListener() {
        @Override
        public void onImageSelected(String mimeType, String fileUri, String fileName) {
            try {

                if (imageHelper != null) {
                    Bitmap bitmap = imageHelper.getBitmap();
                    if (bitmap != null) {

                        ImageUpload upload = new ImageUpload();
                        upload.setBitmap(bitmap);
                        upload.setName(fileName);
                        upload.setMimeType(mimeType);
                        upload.setPath(fileName);

                        binding.ivFridgeImage.setImageBitmap(bitmap);
                        viewModel.setUpload(upload);
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onBitmapSelected(Bitmap bitmap) {
        }
    };

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        viewModel = new ViewModelProvider(this).get(FridgeViewModel.class);
        sharedViewModel = new ViewModelProvider(requireActivity()).get(FridgeSharedViewModel.class);

        binding.setViewModel(viewModel);

        // The helper is created here so that camera and gallery results have a target. Each camera
        // or gallery click replaces it with a new one.
        imageHelper = new ImagePicker(context, this, imageCallback);

        readCustomerArg();
        bindClicks();

        observeFridgeData();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        binding = DataBindingUtil.inflate(inflater, R.layout.fridge_add_fragment, container, false);
        binding.setLifecycleOwner(this);

        if (getActivity() != null) {
            Objects.requireNonNull(((AppCompatActivity) getActivity()).getSupportActionBar())
                    .setHomeAsUpIndicator(R.drawable.ic_back_black);
        }

        return binding.getRoot();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Code 1014 matches the request code passed in openBarcodeScanner. Only the first scanned
        // serial is used, so a list of "A" and "B" gives "A", which is stored and checked remotely
        // at once.
        if (requestCode == 1014) {

            if (resultCode == Activity.RESULT_OK && data != null) {

                Bundle bundle = data.getExtras();
                if (bundle != null) {
                    try {
                        List<String> list = bundle.getStringArrayList("serial_list");
                        if (ValidationUtils.isNotEmpty(list)) {

                            viewModel.setSerial(list.get(0));
                            checkSerialRemote(list.get(0));
                        }
                    } catch (JsonSyntaxException e) {
                        e.printStackTrace();
                    }
                }
            }

        } else if (requestCode == 901) {

            // Results for 901 and 902 go to whichever helper is current, and cancelled results are
            // ignored.
            if (resultCode == Activity.RESULT_OK && imageHelper != null) {
                imageHelper.onCameraResult();
            }

        } else if (requestCode == 902) {

            if (resultCode == Activity.RESULT_OK && data != null && imageHelper != null) {
                imageHelper.onGalleryResult(data);
            }
        }
    }

    private void readCustomerArg() {
        Bundle args = getArguments();
        if (args != null) {
            // A missing key gives a null customer, and validateForm then refuses to submit.
            CustomerDTO customer = (CustomerDTO) args.getSerializable("CUSTOMER_DETAILS_KEY");
            viewModel.setCustomer(customer);
        }
    }

    private void bindClicks() {

        binding.btnScan.setOnClickListener(this::onScanClicked);
        binding.btnCheckSerial.setOnClickListener(this::onValidateClicked);
        binding.btnSubmit.setOnClickListener(this::onSubmitClicked);

        binding.btnCamera.setOnClickListener(this::onCameraClicked);
        binding.btnGallery.setOnClickListener(this::onGalleryClicked);
        binding.ivFridgeImage.setOnClickListener(this::onViewImageClicked);

        binding.tvPurchaseYear.setOnClickListener(this::onYearClicked);
    }

    private void onScanClicked(View v) {
        openBarcodeScanner();
    }

    private void onValidateClicked(View v) {
        checkSerial();
    }

    private void onSubmitClicked(View v) {
        submitForm();
    }

    private void onCameraClicked(View v) {
        launchCamera();
    }

    private void onGalleryClicked(View v) {
        launchGallery();
    }

    private void onViewImageClicked(View v) {
        viewImage();
    }

    private void onYearClicked(View v) {
        showYearPicker();
    }

    /**
     * The year is stored only when OK is pressed. Closing the dialog any other way leaves the
     * earlier value.
     */
    private void onYearConfirmed(DialogYearPickerBinding dialogBinding, Dialog dialog, View v) {

        int selectedYear = dialogBinding.yearPicker.getValue();
        viewModel.setPurchaseYear(selectedYear);
        dialog.dismiss();
    }


    private void observeFridgeData() {
        observeFridge(viewModel.getFridge());
    }

    private void observeFridge(LiveData<FridgeDto> liveData) {
        liveData.observe(getViewLifecycleOwner(), this::showFridge);
    }

    /**
     * Runs for every fridge delivered by the view model, including a value already held when the
     * view is rebuilt.
     */
    private void showFridge(FridgeDto fridge) {

        binding.layoutFridgeDetails.setVisibility(View.VISIBLE);
        binding.btnCheckSerial.setVisibility(View.GONE);

        disableButtons();

        // Clearing the pending upload makes buildInjectRequest fall back to the loaded fridge's
        // image URL.
        viewModel.setUpload(null);
        viewModel.setLoadedFridge(fridge);

        loadFridgeImage(fridge);
    }

    private void disableButtons() {
        binding.etSerial.setEnabled(false);
        binding.serialLayout.setEnabled(false);
    }

    @Override
    public void onResult(ApiResult result) {

        if (result == null) return;

        try {

            // The two APIs share this listener and are told apart only by result code. Any other
            // code is ignored.
            if (ValidationUtils.isEqual(result.getKey(), FridgeSerialApi.SUCCESS_CODE)) {

                if (result.getData() instanceof ApiError) throw new Exception();
                viewModel.setFridge((FridgeDto) result.getData());

            } else if (ValidationUtils.isEqual(result.getKey(), FridgeInjectApi.SUCCESS_CODE)) {

                if (result.getData() instanceof ApiError) throw new Exception();

                // The flag lives in the activity-scoped view model, so other fragments of the
                // activity can react to the successful inject.
                sharedViewModel.setInjected(Boolean.TRUE);

                UiUtils.showDialog(context,
                        R.string.dialog_title_success, R.string.fridge_injected_successfully);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void checkSerial() {

        String serial = viewModel.getSerial().getValue();

        if (ValidationUtils.isEmpty(serial)) {
            UiUtils.showToast(context, R.string.fridge_serial_validation);
            scrollTo(binding.etSerial);
            return;
        }
        // The reply returns through onResponse under FridgeSerialApi.SUCCESS_CODE and then reaches
        // showFridge through the fridge LiveData.
        checkSerialRemote(serial);
    }

    private void checkSerialRemote(String serial) {
        new FridgeSerialApi(context, this).execute(serial);
    }

    private void viewImage() {

        // A locally picked file is preferred. Otherwise the loaded fridge's remote image is shown,
        // and with neither nothing happens.
        if (viewModel.getUpload() != null &&
                ValidationUtils.isNotEmpty(viewModel.getUpload().getFilePath())) {

            ImagePreviewHelper.show(context, viewModel.getUpload().getFilePath());

        } else if (viewModel.getFridge().getValue() != null) {

            ImagePreviewHelper.show(
                    context,
                    viewModel.getFridge().getValue().getImageUrl()
            );
        }
    }

    private void launchCamera() {
        // A fresh helper is created on each click so that the next camera or gallery result goes
        // to it.
        imageHelper = new ImagePicker(context, this, imageCallback);
        imageHelper.show();
    }

    private void launchGallery() {
        imageHelper = new ImagePicker(context, this, imageCallback);
        imageHelper.openGallery();
    }

    private void submitForm() {

        if (!validateForm()) return;

        ImageUpload upload = viewModel.getUpload();

        // An upload is needed only when a file path exists and no attachment id has been stored
        // yet. A second submit after a successful upload therefore skips the upload and goes
        // straight to the inject request.
        if (upload != null && ValidationUtils.isNotEmpty(upload.getFilePath()) && upload.getAttachmentId() == null) {
            uploadImage();
        } else {
            injectFridge();
        }
    }

    private void uploadImage() {

        ImageUpload upload = viewModel.getUpload();

        if (upload != null &&
                ValidationUtils.isNotEmpty(upload.getFilePath()) &&
                upload.getAttachmentId() == null) {

            // The upload reports back to onUploadResult, and only that method sends the inject
            // request on this path.
            new AttachmentUploader(context, result ->
                    onUploadResult(upload, result))
                    .setCompress(true)
                    .setTarget(UploadTarget.FRIDGE)
                    .setImageSize(150, 10)
                    .upload(upload.getFilePath());
        }
    }


    private void onUploadResult(ImageUpload upload, ApiResult result) {
        try {
            if (result.getData() instanceof ApiError) {
                throw new Exception();
            }

            // The Long payload becomes the attachment id that buildInjectRequest turns into the
            // image value. Any other payload leaves the id null, and the request is still sent.
            if (result.getData() instanceof Long) {
                upload.setAttachmentId((Long) result.getData());
            }
            injectFridge();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void injectFridge() {
        new FridgeInjectApi(context, this).execute(buildInjectRequest());
    }

    private FridgeInjectRequestDto buildInjectRequest() {

        FridgeInjectRequestDto req = new FridgeInjectRequestDto();

        // Values are read from the LiveData at the moment of submit, so the request holds whatever
        // the bound fields contain then.
        req.setBrand(viewModel.getBrand().getValue());
        req.setModel(viewModel.getModel().getValue());
        req.setSize(viewModel.getSize().getValue());
        req.setSerial(viewModel.getSerial().getValue());

        if (viewModel.getPurchaseYear() != null && viewModel.getPurchaseYear().getValue() != null) {
            req.setPurchaseYear(viewModel.getPurchaseYear().getValue());
        }

        if (viewModel.getCustomer().getValue() != null) {
            req.setRetailerId(viewModel.getCustomer().getValue().getId());
        }

        String image = null;

        // With no new photo the loaded fridge's image URL is sent. After an upload the attachment
        // id is sent as text, so id 42 becomes "42". Otherwise the image stays null.
        if (viewModel.getUpload() == null && viewModel.getFridge().getValue() != null) {
            image = viewModel.getFridge().getValue().getImageUrl();
        } else if (viewModel.getUpload().getAttachmentId() != null) {
            image = String.valueOf(viewModel.getUpload().getAttachmentId());
        }

        req.setImage(image);

        return req;
    }

    private boolean validateForm() {

        // The checks run in a fixed order, and only the first failure is shown, with a toast and a
        // scroll to its field.
        if (viewModel.getCustomer().getValue() == null) {
            UiUtils.showToast(context, R.string.fridge_customer_validation);
            return false;
        }

        if (ValidationUtils.isEmpty(viewModel.getSerial().getValue())) {
            UiUtils.showToast(context, R.string.fridge_serial_validation);
            scrollTo(binding.etSerial);
            return false;
        }

        if (ValidationUtils.isEmpty(viewModel.getBrand().getValue())) {
            UiUtils.showToast(context, R.string.fridge_brand_validation);
            scrollTo(binding.etBrand);
            return false;
        }

        if (ValidationUtils.isEmpty(viewModel.getModel().getValue())) {
            UiUtils.showToast(context, R.string.fridge_model_validation);
            scrollTo(binding.etModel);
            return false;
        }

        if (ValidationUtils.isEmpty(viewModel.getSize().getValue())) {
            UiUtils.showToast(context, R.string.fridge_size_validation);
            scrollTo(binding.etSize);
            return false;
        }

        // The image check passes with either a newly picked photo or a fridge already loaded from
        // the serial check.
        if (viewModel.getUpload() == null && viewModel.getFridge().getValue() == null) {
            UiUtils.showToast(context, R.string.fridge_image_validation);
            scrollTo(binding.layoutImage);
            return false;
        }

        if (viewModel.getPurchaseYear().getValue() == null) {
            UiUtils.showToast(context, R.string.fridge_purchase_year_validation);
            scrollTo(binding.layoutPurchaseYear);
            return false;
        }


        return true;
    }

    private void loadFridgeImage(FridgeDto fridge) {

        if (fridge != null && ValidationUtils.isNotEmpty(fridge.getImageUrl())) {

            Picasso.get()
                    .load(ValidationUtils.getFullUrl(fridge.getImageUrl()))
                    .error(R.drawable.baseline_sync_problem_24)
                    .into(binding.ivFridgeImage);

        } else {

            binding.ivFridgeImage.setImageDrawable(
                    ContextCompat.getDrawable(context, R.drawable.baseline_image_24));
        }
    }

    private void openBarcodeScanner() {
        Intent intent = new Intent(context, BarcodeScannerNewActivity.class);
        intent.putExtra("IS_SINGLE_SELECTION", true);
        startActivityForResult(intent, 1014);
    }

    private void scrollTo(View view) {

        if (view instanceof EditText) {
            view.requestFocus();
        }

        // The view is scrolled 32 pixels above its top edge, so a field whose top is at 400
        // scrolls to 368. The target comes out negative for views near the top.
        binding.scrollView.smoothScrollTo(0, view.getTop() - 32);
    }

    private void showYearPicker() {

        Dialog dialog = new Dialog(context);

        DialogYearPickerBinding dialogBinding =
                DialogYearPickerBinding.inflate(LayoutInflater.from(context));

        dialog.setContentView(dialogBinding.getRoot());

        if (dialog.getWindow() != null) {
            // The dialog takes 95% of the screen width, so a 1080-pixel-wide screen gives 1026
            // pixels, and its height wraps the content.
            dialog.getWindow().setLayout(
                    (int) (requireContext().getResources().getDisplayMetrics().widthPixels * 0.95),
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );
        }

        int currentYear = Calendar.getInstance().get(Calendar.YEAR);

        // The wheel runs from 1999 up to the current year and does not wrap from one end to the
        // other.
        dialogBinding.yearPicker.setMinValue(1999);
        dialogBinding.yearPicker.setMaxValue(currentYear);
        dialogBinding.yearPicker.setWrapSelectorWheel(false);

        // A year that was already chosen is preselected. Otherwise the picker starts at its
        // minimum value.
        Integer existing = viewModel.getPurchaseYear().getValue();
        if (existing != null) {
            dialogBinding.yearPicker.setValue(existing);
        }

        dialogBinding.btnOk.setOnClickListener(v -> onYearConfirmed(dialogBinding, dialog, v));

        dialog.show();
    }

}
