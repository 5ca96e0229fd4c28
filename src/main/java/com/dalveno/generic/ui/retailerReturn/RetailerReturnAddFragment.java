/*
 * Builds a retailer return request on screen and submits it. RetailerReturnViewModel holds the
 * customer, distributor, product items, reason, return date and optional photo. Pickers are
 * started for a result that comes back through onActivityResult, and product rows are redrawn from
 * the view model's item list after each change. On submit, validateInputs runs first. If a photo
 * is set it is uploaded, and the return is submitted from the upload callback once an upload id
 * arrives; otherwise the return is submitted directly. Product fetch and submit results both
 * arrive in onResponse, told apart by their task tag.
 */
package com.dalveno.generic.ui.retailerReturn;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelProvider;

import com.dalveno.generic.dto.CustomerDTO;
import com.dalveno.generic.dto.DistributorDTO;
import com.dalveno.generic.dto.ProductDTO;
import com.dalveno.generic.dto.RetailerReturnAddRequest;
import com.dalveno.generic.dto.ReturnReasonDTO;
import com.dalveno.generic.ui.customer.CustomerListActivity;
import com.dalveno.generic.ui.distributor.DistributorListActivity;
import com.dalveno.generic.ui.product.OrderProductV2Activity;
import com.dalveno.rtm.R;

import helper.ImagePicker;
import helper.ImagePickerListener;
import d2.ImagePreviewHelper;

import i5.SubmitReturnTask;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

import api.ApiError;
import api.ApiResult;
import api.ClaimResponseListener;

import enums.UploadTarget;

import returnreason.ProductFetchTask;

import model.ImageUpload;

import upload.AttachmentUploader;

import repository.DistributorRepository;

import utils.UiUtils;
import u9.ValidationUtils;

import y8.RetailerReturnViewModel;

import z1.RetailerReturnAddBinding;
import z1.ReturnItemBinding;

public class RetailerReturnAddFragment
    extends Fragment
    implements ClaimResponseListener {

  /**
   * Created in onCreateView. onActivityCreated and every click handler use it, so the view must
   * exist before they run.
   */
  private RetailerReturnAddBinding binding;
  /**
   * Scoped to this fragment through ViewModelProvider(this) and assigned in onActivityCreated; all
   * form state lives here.
   */
  private RetailerReturnViewModel viewModel;
  /**
   * Captured in onAttach and used for dialogs, tasks, intents and adapters.
   */
  private Context context;
  /**
   * Created in onActivityCreated, and again on demand by openGallery and openCamera; the 901 and
   * 902 results are forwarded to it.
   */
  private ImagePicker imagePicker;

  /**
   * onImageSelected wraps the picker's current bitmap, file name and extension in an ImageUpload
   * on the view model, which makes the next submit upload it first. onBitmapReady only updates the
   * preview image.
   */
  ImagePickerListener imageListener =
      new ImagePickerListener() {
        @Override
        public void onImageSelected(String fileName, String path, String extension) {
          // Any failure while building the upload is logged, and the view model keeps its previous
          // upload.
          try {
            if (imagePicker != null) {
              Bitmap bmp = imagePicker.getBitmap();
              if (bmp != null) {
                ImageUpload imageUpload = new ImageUpload();
                imageUpload.setBitmap(bmp);
                imageUpload.setName(fileName);
                imageUpload.setMimeType(extension);
                viewModel.setImageUpload(imageUpload);
              }
            }
          } catch (Exception ex) {
            ex.printStackTrace();
          }
        }

        @Override
        public void onBitmapSelected(Bitmap bitmap) {
          binding.ivImage.setImageBitmap(bitmap);
        }
      };

  /**
   * Order matters: the view model must exist before the binding, the arguments, the product load
   * and the click listeners use it.
   */
  @Override
  public void onActivityCreated(@Nullable Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    viewModel = new ViewModelProvider(this).get(RetailerReturnViewModel.class);
    binding.setViewModel(viewModel);
    // A new random id is generated every time this runs, before any submit can read the request.
    viewModel.setRequestId(UUID.randomUUID().toString());
    loadCustomerFromArguments();
    loadProductsIfRequired();
    observeReasons();
    bindClickListeners();
    // Draws the spinner from whatever reasons are already loaded; the observer registered above
    // redraws it as reasons change.
    refreshReasonSpinner();
    createImagePicker();
  }

  /**
   * Dispatches by request code. 7001 (product), 7002 (distributor) and 7003 (customer) match the
   * pickers started in this fragment. 901 and 902 go to the image picker's camera and gallery
   * handlers.
   */
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (requestCode == 7001) {
      if (resultCode == Activity.RESULT_OK && data != null) {
        ProductDTO product = null;
        Bundle bundle = data.getExtras();
        if (bundle != null) {
          // A returned product only opens the quantity prompt; nothing is added until the prompt
          // is confirmed.
          product = (ProductDTO) bundle.getSerializable("PRODUCT_DETAILS_KEY");
          if(product!=null)
          showQuantityDialog(product);
        }
      }
    } else if (requestCode == 901) {
      if (resultCode == Activity.RESULT_OK) {
        // Only the result code is checked here, and the picker is told the capture finished
        // without being given the intent.
        if (imagePicker != null) imagePicker.onCameraResult();
      }
    } else if (requestCode == 902) {
      if (resultCode == Activity.RESULT_OK && data != null) {
        if (imagePicker != null) imagePicker.onGalleryResult(data);
      }
    } else if (requestCode == 7002) {
      if (resultCode == Activity.RESULT_OK && data != null) {
        DistributorDTO distributor = null;
        Bundle bundle = data.getExtras();
        if (bundle != null) {
          distributor = (DistributorDTO) bundle.getSerializable("DISTRIBUTOR_DETAILS_KEY");
          // A missing extra passes null, which clears the selected distributor.
          viewModel.setDistributor(distributor);
        }
      }
    } else if (requestCode == 7003) {
      if (resultCode == Activity.RESULT_OK && data != null) {
        CustomerDTO customer = null;
        Bundle bundle = data.getExtras();
        if (bundle != null) {
          customer = (CustomerDTO) bundle.getSerializable("CUSTOMER_DETAILS_KEY");
          // A missing extra passes null, which clears the selected customer.
          viewModel.setCustomer(customer);
        }
      }
    }
  }

  @Override
  public void onAttach(@NonNull Context context) {
    super.onAttach(context);
    this.context = context;
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  public View onCreateView(
      LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    binding = RetailerReturnAddBinding.inflate(inflater, container, false);
    binding.setLifecycleOwner(this);
    if (getActivity() != null) {
      AppCompatActivity activity = (AppCompatActivity) getActivity();
      // Throws if the host activity has no support action bar.
      Objects.requireNonNull(activity.getSupportActionBar()).setHomeAsUpIndicator(R.drawable.ic_back_black);
    }
    return binding.getRoot();
  }

  @Override
  public void onResult(ApiResult result) {
    // Return reason results become the reasons and redraw the reason spinner. Submit results
    // show the success dialog only when a non-null Long id comes back.
    if (result == null) return;
    if (ValidationUtils.isEqual(ProductFetchTask.EVENT, result.getKey())) {
      try {
        // The raw list is stored as the reasons without checking its element type; a cast failure is
        // caught and logged.
        List items = (List) result.getData();
        viewModel.setReasons(items);
        populateReasonSpinner();
      } catch (Exception ex) {
        ex.printStackTrace();
      }
    } else if (ValidationUtils.isEqual(result.getKey(), SubmitReturnTask.TAG)) {
      try {
        // An ApiError payload is turned into an exception so it lands in the logging catch and no
        // dialog is shown.
        if (result.getData() instanceof ApiError) throw new Exception();
        Long returnId = (Long) result.getData();
        if (returnId != null) {
          UiUtils.showSuccessDialog(
              context,
              R.string.dialog_title_success,
              R.string.return_add_submit_successful);
        }
      } catch (Exception ex) {
        ex.printStackTrace();
      }
    }
  }

  /**
   * Observes with the view lifecycle owner, so updates stop once the view is destroyed.
   */
  private void observeReasonData(LiveData<List<ReturnReasonDTO>> response) {
    response.observe(getViewLifecycleOwner(), this::onReasonsChanged);
  }

  private void bindClickListeners() {
    // Each button goes through a small handler method. All of them need viewModel, so listeners
    // are bound after it is created.
    binding.btnAddProduct.setOnClickListener(this::onProductClick);
    binding.btnSubmit.setOnClickListener(this::onSubmitClick);
    binding.btnReturnDate.setOnClickListener(this::onDateClick);
    binding.btnCamera.setOnClickListener(this::onCameraClick);
    binding.btnGallery.setOnClickListener(this::onGalleryClick);
    binding.btnSelectDistributor.setOnClickListener(this::onDistributorClick);
    binding.btnSelectCustomer.setOnClickListener(this::onCustomerClick);
    binding.btnClearCustomer.setOnClickListener(this::onClearCustomerClick);
    binding.btnClearDistributor.setOnClickListener(this::onClearDistributorClick);
    binding.ivImage.setOnClickListener(this::onPreviewClick);
  }

  private void refreshReasonSpinner() {
    populateReasonSpinner();
  }

  /**
   * The result returns through onResponse under ProductFetchTask.TAG.
   */
  private void loadProducts() {
    ProductFetchTask task = new ProductFetchTask(context, this);
    task.execute(false);
  }

  private void loadProductsIfRequired() {
    // The view model decides whether items still need to be fetched.
    if (viewModel.shouldLoadProducts()) loadProducts();
  }

  /**
   * Prompts for a number with numeric input. OK passes the text to onQuantityConfirmed; Cancel
   * drops the product.
   */
  private void showQuantityDialog(ProductDTO product) {
    AlertDialog.Builder builder = new AlertDialog.Builder(context);
    builder.setTitle(R.string.order_add_product_quantity);
    final EditText edtInput = new EditText(context);
    LinearLayout linearLayout = new LinearLayout(context);
    linearLayout.setOrientation(LinearLayout.VERTICAL);
    // setPadding takes pixels, not dp.
    linearLayout.setPadding(20, 0, 20, 0);
    edtInput.setInputType(InputType.TYPE_CLASS_NUMBER);
    linearLayout.addView(edtInput);
    builder.setView(linearLayout);
    builder.setPositiveButton(
        R.string.action_dialog_ok, (dialog, which) -> onQuantityConfirmed(product, edtInput, dialog, which));
    builder.setNegativeButton(R.string.action_dialog_cancel, null);
    builder.show();
  }

  private void openCustomerPicker() {
    Intent intent = new Intent(context, CustomerListActivity.class);
    intent.putExtra("SELECT_ONLY", true);
    startActivityForResult(intent, 7003);
  }

  private void onCustomerClick(View view) {
    openCustomerPicker();
  }

  private void openDistributorPicker() {
    Intent intent = new Intent(context, DistributorListActivity.class);
    intent.putExtra("SELECT_ONLY", true);
    // Passes the currently selected customer, which may be null, under CUSTOMER_DETAILS_KEY.
    intent.putExtra("CUSTOMER_DETAILS_KEY", (Serializable) viewModel.getCustomer().getValue());
    startActivityForResult(intent, 7002);
  }

  private void onDistributorClick(View view) {
    openDistributorPicker();
  }

  private void onGalleryClick(View view) {
    openGallery();
  }

  private void onCameraClick(View view) {
    openCamera();
  }

  private void onDateClick(View view) {
    showDatePicker();
  }

  private void onSubmitClick(View view) {
    submitIfValid();
  }

  private void onProductClick(View view) {
    openProductPicker();
  }

  private void openProductPicker() {
    // Products can only be picked after a customer with an id is chosen; otherwise a toast is
    // shown and nothing opens.
    if (viewModel.getCustomer().getValue() == null
        || viewModel.getCustomer().getValue().getId() == null) {
      UiUtils.showToast(context, R.string.order_add_validation_customer);
      return;
    }
    Intent intent = new Intent(context, OrderProductV2Activity.class);
    intent.putExtra("SELECT_ONLY", true);
    intent.putExtra("IS_PRIMARY", false);
    startActivityForResult(intent, 7001);
  }

  private void clearCustomer() {
    viewModel.setCustomer(null);
  }

  private void clearDistributor() {
    viewModel.setDistributor(null);
  }

  private void onClearCustomerClick(View view) {
    clearCustomer();
  }

  private void onClearDistributorClick(View view) {
    clearDistributor();
  }

  private void onPreviewClick(View view) {
    // Preview opens only when a photo has been selected.
    if (viewModel.getImageUpload() != null) {
      ImagePreviewHelper.show(context, viewModel.getImageUpload().getBitmap());
    }
  }

  /**
   * Empty text becomes quantity 1 through parseQuantity. Digits too large for an int, such as
   * 99999999999, also fall back to 1 because parsing throws.
   */
  private void onQuantityConfirmed(
      ProductDTO product, EditText edtInput, DialogInterface dialog, int which) {
    String strQty = edtInput.getText().toString();
    int qty = parseQuantity(strQty);
    addProductItem(product, qty);
  }

  /**
   * Ignores the delivered list and redraws from the view model's current value, which comes from
   * the same LiveData.
   */
  private void onReasonsChanged(List<ReturnReasonDTO> reasons) {
    populateReasonSpinner();
  }

  /**
   * Continues the two-step submit: a Long upload id is stored on the view model and then the
   * return is submitted. An ApiError or any other payload stops here, with at most a log entry.
   */
  private void onUploadResult(ApiResult response) {
    try {
      if (response.getData() instanceof ApiError) throw new Exception();
      if (response.getData() instanceof Long) {
        Long uploadId = (Long) response.getData();
        viewModel.setUploadId(uploadId);
        submitReturn();
      }
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  private void createImagePicker() {
    imagePicker = new ImagePicker(context, this, imageListener);
  }

  private void openGallery() {
    // Creates the picker on demand so a null picker never reaches openGallery.
    if (imagePicker == null) createImagePicker();
    imagePicker.openGallery();
  }

  private void openCamera() {
    if (imagePicker == null) createImagePicker();
    imagePicker.show();
  }

  /**
   * Inserts a null placeholder at index 0 of the list held by the view model's LiveData, so
   * spinner positions match list indices. It inserts only when the first entry is not already
   * null, so repeated calls do not stack placeholders.
   */
  private void populateReasonSpinner() {
    List<ReturnReasonDTO> reasons = viewModel.getReasons().getValue();
    if ((ValidationUtils.isEmpty(reasons) || reasons.get(0) != null) && reasons != null)
      reasons.add(0, null);
    // The null placeholder is shown as the select-reason prompt, and every other entry shows its
    // reason text.
    List<String> spReasons = new ArrayList<>();
    if (ValidationUtils.isNotEmpty(reasons)) {
      for (ReturnReasonDTO reason : reasons) {
        if (reason == null) {
          String strDefault = getResources().getString(R.string.return_reason_select);
          spReasons.add(strDefault);
        } else {
          spReasons.add(reason.getReason());
        }
      }
    }
    ArrayAdapter<String> spTowerAdapter =
        new ArrayAdapter<>(context, android.R.layout.simple_spinner_dropdown_item, spReasons);
    binding.spReturnReason.setAdapter(spTowerAdapter);
    // Starts on the prompt entry.
    binding.spReturnReason.setSelection(0);
    binding.spReturnReason.setOnItemSelectedListener(
        new AdapterView.OnItemSelectedListener() {
          @Override
          public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // Position 0 is the null placeholder, so choosing the prompt sets the reason to null
            // and validateInputs rejects it.
            ReturnReasonDTO cityDetails = reasons.get(position);
            viewModel.setReason(cityDetails);
          }

          @Override
          public void onNothingSelected(AdapterView<?> parent) {}
        });
  }

  /**
   * Rebuilds every row from the item list. Each row captures its index, so any removal must
   * re-render to keep row indices aligned with the list.
   */
  private void renderProductItems() {
    if (viewModel.getItems() == null) return;

    binding.llProductList.removeAllViews();
    if (ValidationUtils.isNotEmpty(viewModel.getItems())) {
      for (int i = 0; i < viewModel.getItems().size(); i++) {
        ReturnItemBinding itemBinding =
            DataBindingUtil.inflate(
                LayoutInflater.from(context),
                R.layout.retailer_return_add_product_item,
                null,
                false);
        RetailerReturnAddRequest.ItemDto item = viewModel.getItems().get(i);
        int index = i;
        itemBinding.setItem(item);
        itemBinding.etQuantity.addTextChangedListener(
            new TextWatcher() {
              @Override
              public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

              @Override
              public void onTextChanged(CharSequence s, int start, int before, int count) {
                Integer qty = null;
                double total = 0;
                // Empty or non-numeric text leaves the item unchanged and shows a total of 0.
                // Numeric text updates quantity and value; for example, typing 3 at a price of
                // 12.5 stores quantity 3 and value 37.5.
                if (s != null && ValidationUtils.isNumeric(s.toString())) {
                  qty = parseQuantity(s.toString());
                }
                if (qty != null) {
                  total = qty * item.getProductPrice();
                  viewModel.getItems().get(index).setQuantity(qty);
                  viewModel.getItems().get(index).setValue(total);
                }
                itemBinding.setTotal(total);
              }

              @Override
              public void afterTextChanged(Editable s) {}
            });
        // A long press on a row asks before deleting that row's item.
        itemBinding.layoutItem.setOnLongClickListener(
            v -> {
              onProductLongClick(index, v);
              return true;
            });
        binding.llProductList.addView(itemBinding.getRoot());
      }
    }
  }

  private void onProductLongClick(int index, View v) {
    confirmProductDelete(index);
  }

  private void confirmProductDelete(int index) {
    String text = viewModel.getItems().get(index).getProductName();
    UiUtils.showConfirmDialog(
        context,
        R.string.dialog_title_warning,
        String.format(
            getResources().getString(R.string.order_add_product_delete_message),
            UiUtils.getDisplayText(context, text)),
        (dialog, which) -> removeProductItem(index, dialog, which),
        null);
  }

  /**
   * Removes by position and then redraws, so the indices captured by the rows are renumbered.
   */
  private void removeProductItem(int index, DialogInterface dialog, int which) {
    viewModel.getItems().remove(index);
    renderProductItems();
  }

  /**
   * Merges by product id. A new row copies the name and retailer price. An existing row has its
   * quantity and value increased; for example, adding 2 at price 10 to a row with quantity 3 and
   * value 30 gives quantity 5 and value 50.
   */
  private void addProductItem(ProductDTO product, int qty) {
    if(product==null || product.getId()==null) return;
    double total;

    // -1 means no row with this product id exists yet.
    int index = -1;
    for (int i = 0; i < viewModel.getItems().size(); i++) {
      if (product.getId().equals(viewModel.getItems().get(i).getProductId())) {
        index = i;
        break;
      }
    }
    RetailerReturnAddRequest.ItemDto item = new RetailerReturnAddRequest.ItemDto();
    if (index == -1) {
      item.setProductId(product.getId());
      item.setProductName(product.getName());
      item.setQuantity(qty);
      item.setProductPrice(product.getRetailerPrice());
      total = qty * product.getRetailerPrice();
      item.setValue(total);
      viewModel.getItems().add(item);
    } else {
      item = viewModel.getItems().get(index);
      item.setQuantity(item.getQuantity() + qty);
      // The value is accumulated using the row's stored price, not the price on the newly returned
      // product.
      total = item.getValue() + qty * item.getProductPrice();
      item.setValue(total);
    }
    renderProductItems();
  }

  /**
   * Returns 1 for null, blank or unparsable text. Text with spaces, such as " 4", also gives 1,
   * because only the emptiness check trims.
   */
  private int parseQuantity(String strQty) {
    int qty = 1;
    if (strQty != null && strQty.trim().length() > 0) {
      try {
        qty = Integer.parseInt(strQty);
      } catch (NumberFormatException ex) {
        ex.printStackTrace();
      }
    }
    return qty;
  }

  private void observeReasons() {
    observeReasonData(viewModel.getReasons());
  }

  /**
   * Opens on the chosen return date if there is one, otherwise on today.
   */
  private void showDatePicker() {
    Calendar date = null;
    if (viewModel.getReturnDate() != null) {
      date = viewModel.getReturnDate().getValue();
    }
    showDatePickerDialog(date);
  }

  /**
   * The month is zero-based, as DatePicker reports it and Calendar.MONTH expects. The hour and
   * minutes keep the current time of day.
   */
  private void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
    Calendar cal = Calendar.getInstance();
    cal.set(Calendar.YEAR, year);
    cal.set(Calendar.MONTH, month);
    cal.set(Calendar.DATE, dayOfMonth);
    viewModel.setReturnDate(cal);
  }

  private void showDatePickerDialog(Calendar date) {
    DatePickerDialog.OnDateSetListener listener =
        (datePicker, year, month, dayOfMonth) -> onDateSet(datePicker, year, month, dayOfMonth);
    if (date == null) date = Calendar.getInstance();
    DatePickerDialog datePickerDialog =
        new DatePickerDialog(
            context,
            listener,
            date.get(Calendar.YEAR),
            date.get(Calendar.MONTH),
            date.get(Calendar.DAY_OF_MONTH));
    // Dates after now cannot be picked.
    datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
    datePickerDialog.show();
  }

  /**
   * When the fragment is opened with a customer, preselects it. If the repository finds exactly
   * one distributor for that customer, that distributor is preselected too and the binding is
   * flagged as single-distributor. Zero or several distributors leave the choice to the user.
   */
  private void loadCustomerFromArguments() {
    // Customer
    Bundle bundle = getArguments();
    if (bundle != null) {
      CustomerDTO customer =
          (CustomerDTO) bundle.getSerializable("CUSTOMER_DETAILS_KEY");
      // A null customer in the arguments is still written to the view model.
      viewModel.setCustomer(customer);
      if (customer != null && customer.getId() != null) {
        DistributorRepository distributorRepository = new DistributorRepository(context);
        List<DistributorDTO> lstDistributor = distributorRepository.getByCustomer(customer);
        if (lstDistributor != null && lstDistributor.size() == 1) {
          viewModel.setDistributor(lstDistributor.get(0));
          binding.setSingleDistributor(true);
        }
      }
    }
  }

  /**
   * Sends the request built by the view model; the outcome arrives in onResponse under
   * SubmitReturnTask.TAG.
   */
  private void submitReturn() {
    SubmitReturnTask task = new SubmitReturnTask(context, this);
    task.execute(viewModel.getRequest());
  }

  /**
   * With a photo, submission waits for onUploadResult; without one it goes straight to the submit
   * task.
   */
  private void submitIfValid() {
    if (validateInputs()) {
      if (viewModel.getImageUpload() != null) uploadAttachment();
      else submitReturn();
    }
  }

  /**
   * Checks in a fixed order and stops at the first failure with its own toast: customer id,
   * distributor id, return date, reason, then at least one item. The photo is optional.
   */
  private boolean validateInputs() {
    // Customer
    CustomerDTO customer = viewModel.getCustomer().getValue();
    if (customer == null || customer.getId() == null) {
      UiUtils.showToast(context, R.string.common_validation_customer);
      return false;
    }
    // Distributor
    DistributorDTO distributor = viewModel.getDistributor().getValue();
    if (distributor == null || distributor.getId() == null) {
      UiUtils.showToast(context, R.string.common_validation_distributor);
      return false;
    }
    // Return date
    if (viewModel.getReturnDate().getValue() == null) {
      UiUtils.showToast(context, R.string.return_empty_return_date_validation);
      return false;
    }
    // Return reason
    if (viewModel.getReason() == null) {
      UiUtils.showToast(context, R.string.return_validation_return_reason);
      return false;
    }
    if (ValidationUtils.isEmpty(viewModel.getItems())) {
      UiUtils.showToast(context, R.string.return_validation_product);
      return false;
    }
    return true;
  }

  /**
   * Starts an upload only when a photo exists and no upload id is stored yet; the result continues
   * in onUploadResult. With an upload id already stored, the return is submitted directly.
   */
  private void uploadAttachment() {
    ImageUpload imageUpload = viewModel.getImageUpload();
    if (imageUpload != null && viewModel.getUploadId() == null) {
      AttachmentUploader uploader =
          new AttachmentUploader(context, this::onUploadResult)
              .setShowProgress(true)
              .setTarget(UploadTarget.RETAILER_RETURN);
      uploader.setImageSize(150, 10);
      uploader.start(imageUpload.getBitmap());
    } else if (imageUpload != null) {
      submitReturn();
    }
  }
}
