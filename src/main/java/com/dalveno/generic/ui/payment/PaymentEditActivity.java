/*
 * Edits an existing payment in one of three modes chosen from intent extras: dealer payments,
 * primary (distributor) payments, or secondary (customer) payments. The mode flags decide which
 * config keys are read, which sections are shown, which checks run and which submit path builds
 * the request. Choices made in child list screens come back through onActivityResult into fields
 * that the show methods render. Payment methods, purposes and categories load asynchronously into
 * spinners whose lists get a null placeholder at index 0. A captured or picked photo is shrunk,
 * re-encoded as JPEG and stored as Base64 on the payment, and submit copies it into a fresh DTO.
 */
package com.dalveno.generic.ui.payment;

import exception.MissingDataException;

import base.BaseActivity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import app.catalog.ProductLineTask;

import androidx.exifinterface.media.ExifInterface;

import com.dalveno.generic.dto.BankAccountDTO;
import com.dalveno.generic.dto.BankDTO;
import com.dalveno.generic.dto.CustomerDTO;
import com.dalveno.generic.dto.CustomerPaymentDTO;
import com.dalveno.generic.dto.DealerDTO;
import com.dalveno.generic.dto.DealerPaymentDTO;
import com.dalveno.generic.dto.DistributorBankAccountDTO;
import com.dalveno.generic.dto.DistributorDTO;
import com.dalveno.generic.dto.DistributorPaymentDTO;
import com.dalveno.generic.dto.OrganizationBankAccountDTO;
import com.dalveno.generic.dto.PaymentCategoryDTO;
import com.dalveno.generic.dto.PaymentDTO;
import com.dalveno.generic.dto.PaymentMethodDTO;
import com.dalveno.generic.dto.PaymentPurposeDTO;
import com.dalveno.generic.dto.ProductLineDTO;
import com.dalveno.generic.dto.SearchCriteriaDTO;
import com.dalveno.generic.response.BaseAddResponse;
import com.dalveno.generic.response.BaseAddResponseData;
import com.dalveno.generic.response.PaymentMethodListResponse;
import com.dalveno.generic.response.PaymentMethodListResponseData;
import com.dalveno.generic.response.PaymentPurposeListResponse;
import com.dalveno.generic.response.PaymentPurposeListResponseData;
import com.dalveno.generic.ui.bank.BankListActivity;
import com.dalveno.generic.ui.bankAccount.BankAccountListActivity;
import com.dalveno.generic.ui.customer.CustomerListActivity;
import com.dalveno.generic.ui.dealer.DealerListActivity;
import com.dalveno.generic.ui.distributor.DistributorListActivity;
import com.dalveno.rtm.R;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.squareup.picasso.Picasso;

import helper.ApiClientProvider;
import helper.ApproveDailyHelper;
import d2.ImagePathStore;
import helper.PermissionChecker;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

import api.CustomerPaymentApi;
import api.DistributorPaymentApi;
import api.PaymentMethodApi;
import api.PaymentPurposeApi;

import h3.PaymentSubmitTask;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import api.ApiError;
import api.ApiResult;
import api.ClaimResponseListener;
import auth.TokenHelper;

import enums.ConfigKey;
import enums.PermissionKey;

import paymentcategory.PaymentCategoryTask;

import repository.DistributorRepository;
import repository.ProductLineRepository;

import utils.AmountFormatter;
import utils.DateUtils;
import utils.UiUtils;
import u9.ValidationUtils;

public class PaymentEditActivity extends BaseActivity implements ClaimResponseListener {
    private static String logTag = PaymentAddActivity.class.getName();
    /**
     * Request codes for startActivityForResult. Each must stay distinct, because onActivityResult
     * picks the extras key and the field to fill using only this number.
     */
    private final int distributorRequestCode = 101;
    private final int customerRequestCode = 102;
    private final int dealerRequestCode = 106;
    private final int imagePickRequestCode = 103;
    private final int imageCaptureRequestCode = 104;
    private final int bankAccountRequestCode = 105;
    private final int bankRequestCode = 107;
    /**
     * The payment being edited, read from the PAYMENT_DETAILS_KEY extra. Its concrete subtype
     * (DealerPaymentDTO, DistributorPaymentDTO or CustomerPaymentDTO) must match the mode flags,
     * or initFlags leaves every selection empty. A newly captured or picked image is written into
     * it, and each submit path copies the image from here.
     */
    private PaymentDTO payment;
    /**
     * isPrimary selects distributor payments and isDealerOrder selects dealer payments. Wherever
     * both are tested, the dealer check comes first. With neither set, the screen handles customer
     * payments.
     */
    private boolean isPrimary;
    private boolean isDealerOrder;
    private CustomerDTO customer;
    private DistributorDTO distributor;
    private DealerDTO dealer;
    private BankDTO issuerBank;
    private BankAccountDTO bankAccount;
    boolean isImageChanged = false;
    /**
     * Null until the user picks a date. While it is null, showDate displays the payment's stored
     * collection time instead.
     */
    private Calendar collectionCalendar;
    /**
     * False only until the first payment-method selection callback finishes. That first call must
     * not wipe values loaded from the payment, while later calls clear whatever the newly chosen
     * method hides. Nothing sets it back to false.
     */
    private boolean isSpinnerSelectionChanged = false;
    /**
     * hasPaymentPurpose and hasProductLine are set from configuration in loadPreferences. They
     * decide whether the purpose and product-line sections are shown, validated, fetched and
     * submitted.
     */
    private boolean hasPaymentPurpose = false;
    private boolean hasProductLine = false;
    /**
     * Each party and bank section is a pair: an add row shown while nothing is selected, and a
     * details layout shown once something is. The matching show method always makes exactly one of
     * the two visible, or hides both where a mode does not use the section.
     */
    private LinearLayout customerAddLayout;
    private LinearLayout customerLayout;
    private TextView customerNameText;
    private TextView customerCodeText;
    private TextView customerAddressText;
    private LinearLayout paymentCategoryLayout;
    private LinearLayout dealerAddLayout;
    private LinearLayout dealerLayout;
    private TextView dealerNameText;
    private TextView dealerCodeText;
    private TextView dealerAddressText;
    private LinearLayout distributorAddLayout;
    private LinearLayout distributorLayout;
    private TextView distributorNameText;
    private TextView distributorCodeText;
    private TextView distributorAddressText;
    /**
     * Backing lists for the spinners. After its populate method runs, each list holds a null at
     * index 0 for the select prompt. A spinner position is therefore also the list index, and a
     * null entry means nothing real was chosen.
     */
    private List<ProductLineDTO> productLines;
    private List<PaymentMethodDTO> paymentMethods;
    private LinearLayout productLineLayout;
    private Spinner productLineSpinner;
    private Spinner paymentCategorySpinner;
    private Spinner paymentMethodSpinner;
    private LinearLayout issuerBankAddLayout;
    private LinearLayout issuerBankLayout;
    private TextView issuerBankNameText;
    private TextView issuerBankCodeText;
    private LinearLayout referenceNoLayout;
    private EditText referenceNoEdit;
    private LinearLayout bankAccountAddLayout;
    private LinearLayout bankAccountLayout;
    private TextView bankNameText;
    private TextView bankBranchText;
    private TextView bankAccountNumberText;
    private LinearLayout depositedBranchLayout;
    private EditText depositedBranchEdit;
    private EditText amountEdit;
    private LinearLayout paymentPurposeLayout;
    private Spinner paymentPurposeSpinner;
    private LinearLayout receiptNumberLayout;
    private EditText receiptNumberEdit;
    private List<PaymentPurposeDTO> paymentPurposes;
    private List<PaymentCategoryDTO> paymentCategories;
    private TextView dateText;
    private ImageView paymentImage;
    private ImageView paymentBrowseButton;
    private ImageView paymentCaptureButton;
    private Button submitButton;
    private ImageView customerAddButton;
    private ImageView customerRemoveButton;
    private ImageView dealerAddButton;
    private ImageView dealerRemoveButton;
    private ImageView distributorAddButton;
    private ImageView distributorRemoveButton;
    private ImageView issuerBankAddButton;
    private ImageView issuerBankRemoveButton;
    private ImageView bankAccountAddButton;
    private ImageView bankAccountRemoveButton;
    private ImageView dateButton;
    /**
     * Absolute path of the temp file the camera writes into. It is set in createImageFile and also
     * persisted through ImagePathStore.
     */
    private String imagePath = "";

    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_payment_edit);
    }

    @Override
    protected void bindListeners() {
        // Every button used below must already have been assigned by bindViews, or these calls
        // throw NullPointerException.
        super.bindListeners();
        customerAddButton.setOnClickListener(v -> onCustomerAddClick(v));
        customerRemoveButton.setOnClickListener(v -> onCustomerRemoveClick(v));
        dealerAddButton.setOnClickListener(v -> onDealerAddClick(v));
        dealerRemoveButton.setOnClickListener(v -> onDealerRemoveClick(v));
        distributorAddButton.setOnClickListener(v -> onDistributorAddClick(v));
        distributorRemoveButton.setOnClickListener(v -> onDistributorRemoveClick(v));
        issuerBankAddButton.setOnClickListener(v -> onIssuerBankAddClick(v));
        bankAccountRemoveButton.setOnClickListener(v -> onBankAccountRemoveClick(v));
        dateButton.setOnClickListener(v -> onDateClick(v));
        paymentBrowseButton.setOnClickListener(v -> onPickImageClick(v));
        paymentCaptureButton.setOnClickListener(v -> onCaptureClick(v));
        bankAccountAddButton.setOnClickListener(v -> onBankAccountAddClick(v));
        issuerBankRemoveButton.setOnClickListener(v -> onIssuerBankRemoveClick(v));
        submitButton.setOnClickListener(v -> onSubmitButtonClick(v));
    }

    private void onDealerAddClick(View v) {
        openDealerList();
    }

    private void onDealerRemoveClick(View v) {
        clearDealer();
    }

    private void onDistributorAddClick(View v) {
        openDistributorList();
    }

    private void onDistributorRemoveClick(View v) {
        clearDistributor();
    }

    private void onBankAccountAddClick(View v) {
        openBankAccountList();
    }

    private void onBankAccountRemoveClick(View v) {
        clearBankAccount();
    }

    private void onDateClick(View v) {
        openDatePicker();
    }

    private void onPickImageClick(View v) {
        openImagePicker();
    }

    @Override
    protected void loadPreferences() {
        super.loadPreferences();

        // Each mode has its own config key for whether payments carry a purpose. The flags tested
        // here are set only in autoReceiveDelivery, so they read false unless that has run first.
        ConfigKey hasPaymentPurposeConfig = null;
        if (isDealerOrder) {
            hasPaymentPurposeConfig = ConfigKey.DEALER_PAYMENT_HAS_PAYMENT_PURPOSE;
        } else if (isPrimary) {
            hasPaymentPurposeConfig = ConfigKey.DISTRIBUTOR_PAYMENT_HAS_PAYMENT_PURPOSE;
        } else {
            hasPaymentPurposeConfig = ConfigKey.CUSTOMER_PAYMENT_HAS_PAYMENT_PURPOSE;
        }
        hasPaymentPurpose = ApproveDailyHelper.isEnabled(this, hasPaymentPurposeConfig);

        // Product lines apply only to distributor payments, so hasProductLine stays false in
        // dealer and customer modes.
        if (isPrimary && !isDealerOrder) {
            hasProductLine =
                    ApproveDailyHelper.isEnabled(
                            this, ConfigKey.ASSIGN_PRODUCT_LINE_WITH_DISTRIBUTOR_PAYMENT);
        }
    }

    @Override
    protected void loadData() {
        super.loadData();
        // Payment methods are always requested. When product lines are enabled, purposes are not
        // fetched here. Instead, the product-line spinner listener fetches them once a real line
        // is chosen, because the purpose search is then filtered by that line.
        fetchPaymentMethods();
        if (hasPaymentPurpose && !hasProductLine) {
            fetchPaymentPurposes();
        }

        // Without the category permission nothing is fetched, and the category spinner keeps only
        // its placeholder.
        if (PermissionChecker.hasPermission(this, PermissionKey.VIEW_PAYMENT_CATEGORY)) {
            fetchPaymentCategories();
        }
    }

    @Override
    public void onResult(ApiResult event) {
        // Results from PaymentCategoryTask, ProductLineTask and DealerPaymentPresenter all arrive
        // here and are told apart only by their key.
        if (event == null) {
            return;
        }

        // The product-line branch is a separate if, outside the else-if chain below. A failed cast
        // or spinner rebuild is only logged.
        if (ValidationUtils.isEqual(event.getKey(), ProductLineTask.requestCode)) {
            try {
                productLines = (List<ProductLineDTO>) event.getData();
                populateProductLineSpinner();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // An ApiError result is turned into an exception so it lands in the catch. There it is
        // only logged and no dialog appears. Any other result is treated as a successful dealer
        // payment edit.
        if (ValidationUtils.isEqual(event.getKey(), PaymentSubmitTask.requestCode)) {
            try {
                if (event.getData() instanceof ApiError) {
                    throw new Exception();
                }
                showSuccessDialog(R.string.dialog_title_success, R.string.payment_edit_successful);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (ValidationUtils.isEqual(event.getKey(), PaymentCategoryTask.requestCode)) {
            // A category ApiError is likewise only logged. A real list replaces paymentCategories,
            // and rebuilding the spinner adds the placeholder back at index 0.
            try {
                if (event.getData() instanceof ApiError) {
                    throw new Exception();
                }
                paymentCategories = (List<PaymentCategoryDTO>) event.getData();
                populatePaymentCategorySpinner();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void createHelpers() {
        super.createHelpers();
        // A missing payment extra is replaced by an empty PaymentDTO, so later methods can read
        // payment without null checks. An empty PaymentDTO matches none of the subtypes below, so
        // every selection stays null.
        if (payment == null) {
            payment = new PaymentDTO();
        }
        if (isDealerOrder) {
            // Dealer mode returns early unless the payment really is a DealerPaymentDTO, leaving
            // dealer, distributor and bank account empty.
            if (!(payment instanceof DealerPaymentDTO)) return;
            dealer = ((DealerPaymentDTO) payment).getDealer();
            distributor = ((DealerPaymentDTO) payment).getDistributor();
            bankAccount = ((DealerPaymentDTO) payment).getBankAccount();
        } else {
            if (isPrimary) {
                // For distributor payments, the first product-line list comes from the distributor
                // embedded in the payment. loadProductLines may replace it later with the
                // repository's records.
                if (payment instanceof DistributorPaymentDTO) {
                    distributor = ((DistributorPaymentDTO) payment).getDistributor();
                    bankAccount = ((DistributorPaymentDTO) payment).getBankAccount();
                    issuerBank = ((DistributorPaymentDTO) payment).getIssuerBank();
                    productLines = distributor.getProductLineList();
                }
            } else {
                // Customer mode also needs the matching subtype. Customer payments keep a
                // distributor and bank account but no issuer bank.
                if (!(payment instanceof CustomerPaymentDTO)) return;
                distributor = ((CustomerPaymentDTO) payment).getDistributor();
                customer = ((CustomerPaymentDTO) payment).getCustomer();
                bankAccount = ((CustomerPaymentDTO) payment).getBankAccount();
            }
        }
    }

    @Override
    protected void bindViews() {
        // Every view field read by the show and populate methods is assigned here. Those methods
        // use the fields without null checks.
        super.bindViews();
        customerAddLayout = findViewById(R.id.ll_customer_add);
        customerAddButton = findViewById(R.id.iv_customer_add);
        customerLayout = findViewById(R.id.ll_customer);
        customerNameText = findViewById(R.id.tv_customer_name);
        customerRemoveButton = findViewById(R.id.iv_customer_remove);
        customerCodeText = findViewById(R.id.tv_customer_code);
        customerAddressText = findViewById(R.id.tv_customer_address);
        dealerAddLayout = findViewById(R.id.ll_dealer_add);
        dealerAddButton = findViewById(R.id.iv_dealer_add);
        dealerLayout = findViewById(R.id.ll_dealer);
        dealerNameText = findViewById(R.id.tv_dealer_name);
        dealerRemoveButton = findViewById(R.id.iv_dealer_remove);
        dealerCodeText = findViewById(R.id.tv_dealer_code);
        dealerAddressText = findViewById(R.id.tv_dealer_address);
        distributorAddLayout = findViewById(R.id.ll_distributor_add);
        distributorAddButton = findViewById(R.id.iv_distributor_add);
        distributorLayout = findViewById(R.id.ll_distributor);
        distributorNameText = findViewById(R.id.tv_distributor_name);
        distributorRemoveButton = findViewById(R.id.iv_distributor_remove);
        distributorCodeText = findViewById(R.id.tv_distributor_code);
        distributorAddressText = findViewById(R.id.tv_distributor_address);
        productLineLayout = findViewById(R.id.ll_product_line);
        productLineSpinner = findViewById(R.id.spinner_product_line);
        paymentMethodSpinner = findViewById(R.id.spinner_payment_method);
        issuerBankAddLayout = findViewById(R.id.ll_issuer_bank_add);
        issuerBankAddButton = findViewById(R.id.iv_issuer_bank_add);
        issuerBankLayout = findViewById(R.id.ll_issuer_bank);
        issuerBankNameText = findViewById(R.id.tv_issuer_bank_name);
        issuerBankRemoveButton = findViewById(R.id.iv_issuer_bank_remove);
        issuerBankCodeText = findViewById(R.id.tv_issuer_bank_code);
        referenceNoLayout = findViewById(R.id.ll_reference_no);
        referenceNoEdit = findViewById(R.id.et_reference_no);
        bankAccountAddLayout = findViewById(R.id.ll_bank_account_add);
        bankAccountAddButton = findViewById(R.id.iv_bank_account_add);
        bankAccountLayout = findViewById(R.id.ll_bank_account);
        bankNameText = findViewById(R.id.tv_bank_name);
        bankAccountRemoveButton = findViewById(R.id.iv_bank_account_remove);
        bankBranchText = findViewById(R.id.tv_bank_branch);
        bankAccountNumberText = findViewById(R.id.tv_bank_account_number);
        depositedBranchLayout = findViewById(R.id.ll_deposited_branch);
        depositedBranchEdit = findViewById(R.id.et_deposited_branch);
        amountEdit = findViewById(R.id.et_amount);
        paymentPurposeLayout = findViewById(R.id.ll_payment_purpose);
        paymentPurposeSpinner = findViewById(R.id.spinner_payment_purpose);
        receiptNumberLayout = findViewById(R.id.ll_receipt_number);
        receiptNumberEdit = findViewById(R.id.et_receipt_number);
        dateText = findViewById(R.id.tv_date);
        dateButton = findViewById(R.id.iv_date);
        paymentImage = findViewById(R.id.iv_payment);
        paymentBrowseButton = findViewById(R.id.iv_payment_browse);
        paymentCaptureButton = findViewById(R.id.iv_payment_capture);
        submitButton = findViewById(R.id.btn_submit);
        paymentCategoryLayout = findViewById(R.id.ll_payment_category);
        paymentCategorySpinner = findViewById(R.id.spinner_payment_category);
    }

    @Override
    protected void populateViews() {
        super.populateViews();
        // loadProductLines runs before populateProductLineSpinner, so the spinner is built from
        // the repository list. The method, purpose and category spinners are built again when
        // their remote lists arrive.
        showCustomer();
        showDealer();
        showDistributor();
        loadProductLines();
        populateProductLineSpinner();
        populatePaymentMethodSpinner();
        showIssuerBank();
        showBankAccount();
        showDepositedBranch();
        showReferenceNo();
        showAmount();
        populatePaymentPurposeSpinner();
        showReceiptNumber();
        showDate();
        populatePaymentCategorySpinner();
        showPaymentImage();
    }

    @Override
    protected void applyVisibility() {
        super.applyVisibility();
        // The product-line section is visible only when configuration enables it. The same goes
        // for the purpose section, and for the category section when the category permission is
        // held.
        setVisible(productLineLayout, hasProductLine);
        setVisible(paymentPurposeLayout, hasPaymentPurpose);
        setVisible(paymentCategoryLayout, PermissionChecker.hasPermission(this, PermissionKey.VIEW_PAYMENT_CATEGORY));
    }

    @Override
    protected void readIntentExtras() {
        super.readIntentExtras();
        // Without extras, both flags stay false (customer mode) and payment stays null until
        // initFlags creates an empty one.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            isPrimary = extras.getBoolean("IS_PRIMARY", false);
            isDealerOrder = extras.getBoolean("FOR_DEALER_ORDER", false);
            // extras.get returns Object, so this cast throws ClassCastException if the extra is
            // not a PaymentDTO.
            payment = (PaymentDTO) extras.get("PAYMENT_DETAILS_KEY");
        }
    }

    private void loadProductLines() {
        if (isPrimary && hasProductLine && distributor != null) {
            DistributorDTO searchedDistributor =
                    (new DistributorRepository(this)).findById(distributor.getId());
            if (searchedDistributor == null || searchedDistributor.getProductLineList() == null) return;
            List<Long> productLineIds = new ArrayList<>();
            for (ProductLineDTO productLine : searchedDistributor.getProductLineList()) {
                if (productLine == null) continue;
                productLineIds.add(productLine.getId());
            }
            productLines = (new ProductLineRepository(this)).findByIds(productLineIds);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Each picker result is applied only for RESULT_OK with a non-null intent and bundle, so
        // cancelling keeps the current selection. The returned DTO is read from the key that
        // picker uses, and only the matching section is redrawn.
        if (requestCode == dealerRequestCode) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                Bundle bundle = data.getExtras();
                if (bundle != null) {
                    this.dealer = (DealerDTO) bundle.getSerializable("DEALER_DETAILS_KEY");
                    showDealer();
                }
            }
        } else if (requestCode == distributorRequestCode) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                Bundle bundle = data.getExtras();
                if (bundle != null) {
                    // A new distributor does not clear the bank account or reload product lines
                    // here; only the distributor card is redrawn.
                    this.distributor =
                            (DistributorDTO) bundle.getSerializable("DISTRIBUTOR_DETAILS_KEY");
                    showDistributor();
                }
            }
        } else if (requestCode == customerRequestCode) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                Bundle bundle = data.getExtras();
                if (bundle != null) {
                    this.customer =
                            (CustomerDTO) bundle.getSerializable("CUSTOMER_DETAILS_KEY");
                    showCustomer();
                }
            }
        } else if (requestCode == bankRequestCode) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                Bundle bundle = data.getExtras();
                if (bundle != null) {
                    this.issuerBank = (BankDTO) bundle.getSerializable("BANK_DETAILS_KEY");
                    showIssuerBank();
                }
            }
        } else if (requestCode == bankAccountRequestCode) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                Bundle bundle = data.getExtras();
                if (bundle != null) {
                    this.bankAccount =
                            (BankAccountDTO) bundle.getSerializable("BANK_ACCOUNT_DETAILS_KEY");
                    showBankAccount();
                }
            }
        } else if (requestCode == imageCaptureRequestCode) {
            if (resultCode == Activity.RESULT_OK) {
                // restore the path saved before the camera was launched
                imagePath = ImagePathStore.getImagePath(this);

                Log.d(logTag, "Picture captured: " + imagePath);

                // inSampleSize 4 decodes at a quarter of each dimension. The bitmap is then scaled
                // to a fixed width of 800, keeping the aspect ratio. Example: a 4000x3000 photo
                // decodes as 1000x750, resizedHeight = 750 * (800 / 1000.0) = 600, giving 800x600.
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                options.inSampleSize = 4;
                Bitmap originalImage = BitmapFactory.decodeFile(imagePath, options);
                if (originalImage == null) return;
                int resizedWidth = 800;
                // The cast to double keeps the ratio fractional. With integer division, 800 / 1000
                // would be 0 and the height would collapse to 0.
                int resizedHeight = (int) (originalImage.getHeight() * (resizedWidth / (double) originalImage.getWidth()));
                Bitmap thumbnail = Bitmap.createScaledBitmap(originalImage, resizedWidth, resizedHeight, true);
                try {
                    ExifInterface exifReader = new ExifInterface(imagePath);
                    int rotateDegree = exifReader.getAttributeInt("Orientation", 1);
                    // EXIF orientation values: 6 = 90, 3 = 180, 8 = 270 degrees
                    switch (rotateDegree) {
                        case 6: {
                            thumbnail = rotateBitmap(thumbnail, 90);
                            break;
                        }
                        case 3: {
                            thumbnail = rotateBitmap(thumbnail, 180);
                            break;
                        }
                        case 8: {
                            thumbnail = rotateBitmap(thumbnail, 270);
                            break;
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                isImageChanged = true;
                // The thumbnail is compressed to JPEG at quality 90 and shown in the preview. Its
                // Base64 text is stored on payment with type JPEG. The submit methods copy both
                // fields from payment, so a new image reaches the server only this way.
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                thumbnail.compress(Bitmap.CompressFormat.JPEG, 90, byteArrayOutputStream);
                paymentImage.setImageBitmap(thumbnail);
                String base64Encoded = Base64.encodeToString(byteArrayOutputStream.toByteArray(), Base64.DEFAULT);
                payment.setImage(base64Encoded);
                payment.setImageType("JPEG");
            } else {
                // On cancel, the empty temp file created before the camera launched is deleted.
                // Any error here is only logged.
                try {
                    File fdelete = new File(imagePath);
                    fdelete.delete();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (requestCode == imagePickRequestCode) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                try {
                    Uri imageUri = data.getData();
                    // The chosen content URI is resolved to a file path through the MediaStore
                    // DATA column, so the image can be decoded with BitmapFactory.decodeFile.
                    String[] filePathColumn = {MediaStore.Images.Media.DATA};
                    // A null URI becomes an exception, so the whole pick is abandoned in the catch
                    // and the current image stays.
                    if (imageUri == null) throw new Exception();
                    Cursor cursor = getContentResolver().query(imageUri, filePathColumn, null, null, null);
                    String picturePath = "";
                    // If the query returns no cursor, picturePath stays empty and decoding that
                    // path fails into the catch.
                    if (cursor != null) {
                        try {
                            cursor.moveToFirst();
                            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                            picturePath = cursor.getString(columnIndex);
                        } finally {
                            cursor.close();
                        }
                    }
                    Log.d(logTag, "Image selected: " + picturePath);
                    // Same downscale as the camera path (quarter-size decode, then width 800 with
                    // proportional height), but without any orientation correction.
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                    options.inSampleSize = 4;
                    Bitmap originalImage = BitmapFactory.decodeFile(picturePath, options);
                    int resizedWidth = 800;
                    int resizedHeight = (int) (originalImage.getHeight() * (resizedWidth / (double) originalImage.getWidth()));
                    Bitmap resizedImage = Bitmap.createScaledBitmap(originalImage, resizedWidth, resizedHeight, true);
                    isImageChanged = true;
                    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                    resizedImage.compress(Bitmap.CompressFormat.JPEG, 90, byteArrayOutputStream);
                    paymentImage.setImageBitmap(resizedImage);
                    String base64Encoded = Base64.encodeToString(byteArrayOutputStream.toByteArray(), Base64.DEFAULT);
                    payment.setImage(base64Encoded);
                    payment.setImageType("JPEG");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void onCustomerAddClick(View v) {
        openCustomerList();
    }

    private void onCustomerRemoveClick(View v) {
        clearCustomer();
    }

    private void onCaptureClick(View v) {
        startCamera();
    }

    private void onIssuerBankAddClick(View v) {
        openBankList();
    }

    private void onIssuerBankRemoveClick(View v) {
        clearIssuerBank();
    }

    @Override
    public void onBackPressed() {
        // Leaving requires confirmation. The activity finishes only through the positive action,
        // so one back press does not drop unsaved edits.
        showConfirmDialog(
                R.string.dialog_title_warning,
                R.string.payment_edit_exit_confirm,
                (dialog, which) -> onExitConfirmed(dialog, which),
                null);
    }

    private void onExitConfirmed(DialogInterface dialog, int which) {
        finish();
    }

    /**
     * Builds a new bitmap through a rotation matrix. At 90 or 270 degrees, width and height swap,
     * so an 800x600 thumbnail becomes 600x800.
     */
    private Bitmap rotateBitmap(Bitmap bitmap, float angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    private void clearCustomer() {
        customer = null;
        showCustomer();
    }

    private void clearDealer() {
        dealer = null;
        showDealer();
    }

    /**
     * In any non-primary mode, the bank account is cleared together with the distributor. The
     * issuer bank is only redrawn, not cleared. In primary mode, the bank account stays.
     */
    private void clearDistributor() {
        distributor = null;
        showDistributor();
        if (!isPrimary) {
            bankAccount = null;
            showBankAccount();
            showIssuerBank();
        }
    }

    private void clearIssuerBank() {
        issuerBank = null;
        showIssuerBank();
    }

    private void clearBankAccount() {
        bankAccount = null;
        showBankAccount();
    }

    /**
     * Primary payments have no customer, so both customer layouts are hidden. Otherwise the filled
     * card appears when a customer is set and the add row when not.
     */
    private void showCustomer() {
        if (isPrimary) {
            customerAddLayout.setVisibility(View.GONE);
            customerLayout.setVisibility(View.GONE);
        } else {
            if (customer != null) {
                customerNameText.setText(
                        String.format(
                                getResources().getString(R.string.order_add_customer_name),
                                customer.getCustomerName()));
                customerCodeText.setText(
                        String.format(
                                getResources().getString(R.string.order_add_customer_code),
                                customer.getCustomerCode()));
                customerAddressText.setText(
                        String.format(
                                getResources().getString(R.string.order_add_customer_address),
                                customer.getAddress()));
                customerAddLayout.setVisibility(View.GONE);
                customerLayout.setVisibility(View.VISIBLE);
            } else {
                customerAddLayout.setVisibility(View.VISIBLE);
                customerLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The dealer section exists only in dealer mode. In every other mode both dealer layouts are
     * hidden.
     */
    private void showDealer() {
        if (isDealerOrder) {
            if (dealer != null) {
                dealerNameText.setText(
                        String.format(
                                getResources().getString(R.string.order_add_dealer_name), dealer.getName()));
                dealerCodeText.setText(
                        String.format(
                                getResources().getString(R.string.order_add_dealer_code), dealer.getCode()));
                dealerAddressText.setText(
                        String.format(
                                getResources().getString(R.string.order_add_dealer_address), dealer.getAddress()));
                dealerAddLayout.setVisibility(View.GONE);
                dealerLayout.setVisibility(View.VISIBLE);
            } else {
                dealerAddLayout.setVisibility(View.VISIBLE);
                dealerLayout.setVisibility(View.GONE);
            }
        } else {
            dealerAddLayout.setVisibility(View.GONE);
            dealerLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The distributor section is used in every mode, so one of its two layouts is always visible.
     */
    private void showDistributor() {
        if (distributor != null) {
            distributorNameText.setText(
                    String.format(
                            getResources().getString(R.string.order_add_distributor_name),
                            distributor.getName()));
            distributorCodeText.setText(
                    String.format(
                            getResources().getString(R.string.order_add_distributor_code),
                            distributor.getCode()));
            distributorAddressText.setText(
                    String.format(
                            getResources().getString(R.string.order_add_distributor_address),
                            distributor.getAddress()));
            distributorAddLayout.setVisibility(View.GONE);
            distributorLayout.setVisibility(View.VISIBLE);
        } else {
            distributorAddLayout.setVisibility(View.VISIBLE);
            distributorLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Checks the form in a fixed order and stops at the first failure, showing only that message.
     * Which fields are required depends on the mode flags and on the flags of the selected payment
     * method.
     */
    private boolean validateInput() {
        if (isDealerOrder) {
            if (dealer == null || dealer.getId() == null) {
                showMessage(R.string.order_add_validation_dealer);
                return false;
            }
        }

        if (!isPrimary) {
            if (customer == null || customer.getId() == null) {
                showMessage(R.string.order_add_validation_customer);
                return false;
            }
        }

        if (distributor == null || distributor.getId() == null) {
            showMessage(R.string.order_add_validation_distributor);
            return false;
        }

        // Position 0 is the null placeholder, so null here means no product line was picked. The
        // check only rejects this when product lines are enabled.
        ProductLineDTO selectedProductLine =
                productLines.get(productLineSpinner.getSelectedItemPosition());
        if (hasProductLine && selectedProductLine == null) {
            showMessage(R.string.payment_validation_product_line);
            return false;
        }

        PaymentMethodDTO paymentMethod =
                paymentMethods.get(paymentMethodSpinner.getSelectedItemPosition());
        // Null means the method spinner is still on its placeholder.
        if (paymentMethod == null) {
            showMessage(R.string.payment_validation_payment_method);
            return false;
        }
        // Each following requirement applies only when the chosen method's matching flag passes
        // ValidationUtils.isTrue. Example: a method with bankAccountRequired set and no
        // bankAccount chosen fails here with the bank-account message.
        if (ValidationUtils.isTrue(paymentMethod.getIssuerBankRequired()) && (issuerBank == null)) {
            showMessage(R.string.payment_validation_issuer_bank);
            return false;
        }
        if (ValidationUtils.isTrue(paymentMethod.getShowReferenceNo())
                && ValidationUtils.isEmpty(referenceNoEdit.getText().toString())) {
            showMessage(R.string.payment_validation_reference_no);
            return false;
        }
        if (ValidationUtils.isTrue(paymentMethod.getBankAccountRequired()) && (bankAccount == null)) {
            showMessage(R.string.payment_validation_bank_account);
            return false;
        }
        if (ValidationUtils.isTrue(paymentMethod.getDepositedBranchRequired())
                && ValidationUtils.isEmpty(depositedBranchEdit.getText().toString())) {
            showMessage(R.string.payment_validation_deposited_branch);
            return false;
        }
        // The amount is only checked for non-blank text here. It is parsed at submit time, where
        // text that cannot be parsed is refused.
        if (ValidationUtils.isEmpty(amountEdit.getText().toString())) {
            showMessage(R.string.payment_validation_amount);
            return false;
        }
        // Index 0 is the purpose placeholder. A real purpose is therefore required whenever
        // purposes are enabled, even while the list holds nothing but the placeholder.
        if (hasPaymentPurpose && (paymentPurposeSpinner.getSelectedItemPosition() == 0)) {
            showMessage(R.string.payment_validation_purpose);
            return false;
        }
        if (ValidationUtils.isTrue(paymentMethod.getReceiptNumberRequired())
                && ValidationUtils.isEmpty(receiptNumberEdit.getText().toString())) {
            showMessage(R.string.payment_validation_receipt);
            return false;
        }

        return true;
    }

    private void showIssuerBank() {
        // A selected issuer bank is shown on its card and hides the add row. Otherwise the add row
        // shows.
        if (issuerBank != null) {
            issuerBankNameText.setText(String.format("%s", issuerBank.getName()));
            issuerBankCodeText.setText(
                    String.format(getResources().getString(R.string.issuer_bank_code_tv), issuerBank.getShortName()));
            issuerBankAddLayout.setVisibility(View.GONE);
            issuerBankLayout.setVisibility(View.VISIBLE);
        } else {
            issuerBankAddLayout.setVisibility(View.VISIBLE);
            issuerBankLayout.setVisibility(View.GONE);
        }
    }

    private void showBankAccount() {
        // A selected account shows its bank name, branch and account number on the card. Otherwise
        // the add row shows.
        if (bankAccount != null) {
            bankNameText.setText(String.format("%s", bankAccount.getBankName()));
            bankBranchText.setText(
                    String.format(
                            getResources().getString(R.string.bank_branch_tv), bankAccount.getBranchName()));
            bankAccountNumberText.setText(
                    String.format(
                            getResources().getString(R.string.bank_account_number_tv),
                            bankAccount.getAccountNumber()));
            bankAccountAddLayout.setVisibility(View.GONE);
            bankAccountLayout.setVisibility(View.VISIBLE);
        } else {
            bankAccountAddLayout.setVisibility(View.VISIBLE);
            bankAccountLayout.setVisibility(View.GONE);
        }
    }

    private void showDepositedBranch() {
        // Edit fields are filled only when the payment has a value, so existing text is never
        // replaced by empty text.
        if (ValidationUtils.isNotEmpty(payment.getDepositedBranch())) {
            depositedBranchEdit.setText(String.format("%s", payment.getDepositedBranch()));
        }
    }

    private void showReferenceNo() {
        // Only distributor and customer payment types carry a reference number. Dealer payments
        // leave the field untouched.
        if (payment instanceof DistributorPaymentDTO) {
            String referenceNo = ((DistributorPaymentDTO) payment).getReferenceNo();
            if (ValidationUtils.isNotEmpty(referenceNo)) {
                referenceNoEdit.setText(String.format("%s", referenceNo));
            }
        }
        if (payment instanceof CustomerPaymentDTO) {
            CustomerPaymentDTO customerPayment = (CustomerPaymentDTO) payment;
            if (ValidationUtils.isNotEmpty(customerPayment.getReferenceNo())) {
                referenceNoEdit.setText(String.format("%s", customerPayment.getReferenceNo()));
            }
        }
    }

    private void showAmount() {
        // The amount is shown through AmountFormatter. Each submit path strips commas before
        // parsing, so text such as 1,250.50 is read back as 1250.5.
        if (payment.getAmount() != null) {
            amountEdit.setText(String.format("%s", AmountFormatter.format(payment.getAmount())));
        }
    }

    private void showReceiptNumber() {
        if (ValidationUtils.isNotEmpty(payment.getReceiptNumber())) {
            receiptNumberEdit.setText(String.format("%s", payment.getReceiptNumber()));
        }
    }

    private void showDate() {
        // A date picked on this screen takes precedence over the stored collection time.
        if (this.collectionCalendar != null) {
            dateText.setText(DateUtils.formatDate(this.collectionCalendar));
        } else {
            dateText.setText(DateUtils.formatDate(payment.getCollectionTime()));
        }
    }

    /** What submit sends as the collection time: as showDate, a date picked here, else the stored one. */
    private String collectionTime() {
        return collectionCalendar != null ? DateUtils.formatApiDate(collectionCalendar) : payment.getCollectionTime();
    }

    private void showPaymentImage() {
        // The preview is loaded through Picasso only when the payment has image text. Otherwise
        // the layout's default drawable stays.
        if (ValidationUtils.isNotEmpty(payment.getImage())) {
            Picasso imageLoader = Picasso.get();
            imageLoader
                    .load(payment.getImage())
                    .placeholder(getResources().getDrawable(R.drawable.ic_payment))
                    .error(getResources().getDrawable(R.drawable.baseline_sync_problem_black_48))
                    .into(paymentImage);
        }
    }

    /**
     * The placeholder is inserted only when the list is empty or its first entry is not already
     * null, so later calls do not stack placeholders. Example: [A, B] becomes [null, A, B] with
     * labels [prompt, A, B]; calling again leaves it unchanged.
     */
    private void populatePaymentCategorySpinner() {
        if (paymentCategories == null) {
            paymentCategories = new ArrayList<>();
        }
        int selectedIndex = 0;
        List<String> categoryStringList = new ArrayList<>();
        if (paymentCategories.isEmpty() || paymentCategories.get(0) != null) {
            paymentCategories.add(0, null);
        }
        for (PaymentCategoryDTO category : paymentCategories) {
            String categoryName =
                    (category == null)
                            ? getResources().getString(R.string.payment_category_select)
                            : category.getName();
            categoryStringList.add(categoryName);
        }
        ArrayAdapter<String> adapter =
                new ArrayAdapter<String>(
                        this, android.R.layout.simple_spinner_dropdown_item, categoryStringList);
        paymentCategorySpinner.setAdapter(adapter);
        // The saved category is preselected by matching its name against the labels, not by id.
        if (payment.getCategory() != null) {
            selectedIndex = UiUtils.indexOf(categoryStringList, payment.getCategory().getName());
        }
        paymentCategorySpinner.setSelection(selectedIndex);
    }

    /**
     * Rebuilt both from updateViews and after the method list arrives. Each call attaches a new
     * listener, replacing the previous one.
     */
    private void populatePaymentMethodSpinner() {
        if (paymentMethods == null) {
            paymentMethods = new ArrayList<>();
        }
        int selectedIndex = 0;
        List<String> paymentMethodStringList = new ArrayList<>();
        if (paymentMethods.isEmpty() || paymentMethods.get(0) != null) {
            paymentMethods.add(0, null);
        }
        for (PaymentMethodDTO paymentMethod : paymentMethods) {
            String methodName =
                    (paymentMethod == null)
                            ? getResources().getString(R.string.payment_method_select)
                            : paymentMethod.getName();
            paymentMethodStringList.add(methodName);
        }
        ArrayAdapter<String> adapter =
                new ArrayAdapter<String>(
                        this, android.R.layout.simple_spinner_dropdown_item, paymentMethodStringList);
        paymentMethodSpinner.setAdapter(adapter);
        if (payment.getMethod() != null) {
            selectedIndex = UiUtils.indexOf(paymentMethodStringList, payment.getMethod().getName());
        }
        paymentMethodSpinner.setSelection(selectedIndex);
        paymentMethodSpinner.setOnItemSelectedListener(
                new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        try {
                            // The position indexes paymentMethods directly because of the
                            // placeholder. Position 0 yields null, which leaves every flag null
                            // and hides all method-specific sections.
                            PaymentMethodDTO selectedPaymentMethod =
                                    ValidationUtils.isNotEmpty(paymentMethods) && position < paymentMethods.size()
                                            ? paymentMethods.get(position)
                                            : null;
                            Boolean showBankAccount = null;
                            Boolean showDepositedBranch = null;
                            Boolean showReceiptNumber = null;
                            Boolean showIssuerBank = null;
                            Boolean showReferenceNo = null;
                            if (selectedPaymentMethod != null) {
                                showBankAccount = selectedPaymentMethod.getShowBankAccount();
                                showDepositedBranch = selectedPaymentMethod.getShowDepositedBranch();
                                showReceiptNumber = selectedPaymentMethod.getShowReceiptNumber();
                                showIssuerBank = selectedPaymentMethod.getShowIssuerBank();
                                showReferenceNo = selectedPaymentMethod.getShowReferenceNo();
                            }
                            // For each section below: it is shown when the method's flag is true.
                            // Otherwise it is hidden, and after the first callback its value is
                            // also cleared, so input from a previously chosen method is not kept.
                            if (ValidationUtils.isTrue(showIssuerBank)) {
                                issuerBankAddLayout.setVisibility(View.VISIBLE);
                                // showIssuerBank then chooses between card and add row, hiding the
                                // add row again when an issuer bank is already set.
                                showIssuerBank();
                            } else {
                                if (isSpinnerSelectionChanged) {
                                    issuerBank = null;
                                }
                                showIssuerBank();
                                // This is set after showIssuerBank because that call makes the add
                                // row visible whenever issuerBank is null.
                                issuerBankAddLayout.setVisibility(View.GONE);
                            }
                            if (ValidationUtils.isTrue(showReferenceNo)) {
                                referenceNoLayout.setVisibility(View.VISIBLE);
                            } else {
                                if (isSpinnerSelectionChanged) {
                                    referenceNoEdit.setText("");
                                }
                                referenceNoLayout.setVisibility(View.GONE);
                            }
                            if (ValidationUtils.isTrue(showBankAccount)) {
                                bankAccountAddLayout.setVisibility(View.VISIBLE);
                                showBankAccount();
                            } else {
                                if (isSpinnerSelectionChanged) {
                                    bankAccount = null;
                                }
                                showBankAccount();
                                // Same ordering as the issuer bank: showBankAccount runs first,
                                // then the add row is forced hidden for methods without a bank
                                // account.
                                bankAccountAddLayout.setVisibility(View.GONE);
                            }
                            if (ValidationUtils.isTrue(showDepositedBranch)) {
                                depositedBranchLayout.setVisibility(View.VISIBLE);
                            } else {
                                if (isSpinnerSelectionChanged) {
                                    depositedBranchEdit.setText("");
                                }
                                depositedBranchLayout.setVisibility(View.GONE);
                            }
                            if (ValidationUtils.isTrue(showReceiptNumber)) {
                                receiptNumberLayout.setVisibility(View.VISIBLE);
                            } else {
                                if (isSpinnerSelectionChanged) {
                                    receiptNumberEdit.setText("");
                                }
                                receiptNumberLayout.setVisibility(View.GONE);
                            }
                            // From here on, every selection change clears the fields the chosen
                            // method hides.
                            isSpinnerSelectionChanged = true;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });
    }

    /**
     * Same placeholder rule as the other spinners. After the product-line listener nulls
     * paymentPurposes, this leaves only the prompt until the next fetch refills the list.
     */
    private void populatePaymentPurposeSpinner() {
        if (paymentPurposes == null) {
            paymentPurposes = new ArrayList<>();
        }
        int selectedIndex = 0;
        List<String> purposeStringList = new ArrayList<>();
        if (paymentPurposes.isEmpty() || paymentPurposes.get(0) != null) {
            paymentPurposes.add(0, null);
        }
        for (PaymentPurposeDTO purpose : paymentPurposes) {
            String purposeName =
                    (purpose == null)
                            ? getResources().getString(R.string.payment_purpose_select)
                            : purpose.getName();
            purposeStringList.add(purposeName);
        }
        ArrayAdapter<String> adapter =
                new ArrayAdapter<String>(
                        this, android.R.layout.simple_spinner_dropdown_item, purposeStringList);
        paymentPurposeSpinner.setAdapter(adapter);
        if (payment.getPurpose() != null) {
            selectedIndex = UiUtils.indexOf(purposeStringList, payment.getPurpose().getName());
        }
        paymentPurposeSpinner.setSelection(selectedIndex);
    }

    /**
     * Same placeholder rule. The saved product line is preselected by name, and only for
     * distributor payments.
     */
    private void populateProductLineSpinner() {
        if (productLines == null) {
            productLines = new ArrayList<>();
        }
        int selectedIndex = 0;
        List<String> productLineStringList = new ArrayList<>();
        if (productLines.isEmpty() || productLines.get(0) != null) {
            productLines.add(0, null);
        }
        for (ProductLineDTO productLine : productLines) {
            String productLineName =
                    (productLine == null)
                            ? getResources().getString(R.string.payment_product_line_select)
                            : productLine.getName();
            productLineStringList.add(productLineName);
        }
        ArrayAdapter<String> adapter =
                new ArrayAdapter<String>(
                        this, android.R.layout.simple_spinner_dropdown_item, productLineStringList);
        productLineSpinner.setAdapter(adapter);
        if (isPrimary && payment instanceof DistributorPaymentDTO) {
            ProductLineDTO productLine = ((DistributorPaymentDTO) payment).getProductLine();
            if (productLine != null) {
                selectedIndex = UiUtils.indexOf(productLineStringList, productLine.getName());
            }
        }
        productLineSpinner.setSelection(selectedIndex);
        // Every product-line selection discards the current purposes and rebuilds the purpose
        // spinner with only the placeholder. A real line (position above 0) then triggers a
        // purpose fetch filtered by that line, and its result refills the spinner.
        productLineSpinner.setOnItemSelectedListener(
                new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        paymentPurposes = null; // force reload
                        populatePaymentPurposeSpinner();
                        if (position != 0) {
                            fetchPaymentPurposes();
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });
    }

    private void openImagePicker() {
        // Opens the system gallery. The chosen URI comes back under imagePickRequestCode.
        startActivityForResult(
                (new Intent(
                        Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI)),
                imagePickRequestCode);
    }

    private void startCamera() {
        launchCamera();
    }

    private boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Creates an empty, uniquely named .jpg (createTempFile adds random characters after the
     * prefix). It goes in the app's external files directory when external storage is mounted,
     * otherwise in internal files storage.
     */
    private File createImageFile() throws IOException {
        String imageFileName = "Contoso_" + DateUtils.getTimestamp();
        File storageDir = null;
        if (isExternalStorageMounted()) {
            storageDir = getExternalFilesDir(null);
        } else {
            storageDir = getFilesDir();
        }
        File image = File.createTempFile(imageFileName, ".jpg", storageDir);

        // The path is kept in the field and persisted as well, so the capture result handler can
        // load it back even after the activity has been recreated.
        imagePath = image.getAbsolutePath();
        ImagePathStore.saveImagePath(this, imagePath);

        return image;
    }

    /**
     * Nothing happens when no app can handle the capture intent, or when the file cannot be
     * created.
     */
    private void launchCamera() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Ensure that there's a camera activity to handle the intent
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            // Create the File where the photo should go
            File photoFile = null;
            try {
                photoFile = createImageFile();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
            // Continue only if the File was successfully created
            if (photoFile != null) {
                Uri photoURI;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    photoURI = FileProvider.getUriForFile(this, "com.dalveno.rtm.provider", photoFile);
                } else {
                    photoURI = Uri.fromFile(photoFile);
                }
                // EXTRA_OUTPUT makes the camera write the full image into photoFile. That is why
                // the result handler decodes imagePath rather than reading data from the returned
                // intent.
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);

                startActivityForResult(takePictureIntent, imageCaptureRequestCode);
            }
        }
    }

    private void openDatePicker() {
        showDatePicker();
    }

    private void fetchPaymentCategories() {
        (new PaymentCategoryTask(this, this)).execute();
    }

    /**
     * The picker opens on the previously chosen date, or on today. Month is zero-based in both
     * DatePicker and Calendar, so it is passed through unchanged. Only year, month and day are
     * set; the time of day stays as Calendar.getInstance first set it.
     */
    private void showDatePicker() {
        DatePickerDialog.OnDateSetListener datePickerListener =
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int day) {
                        if (PaymentEditActivity.this.collectionCalendar == null) {
                            PaymentEditActivity.this.collectionCalendar = Calendar.getInstance();
                        }
                        PaymentEditActivity.this.collectionCalendar.set(Calendar.YEAR, year);
                        PaymentEditActivity.this.collectionCalendar.set(Calendar.MONTH, month);
                        PaymentEditActivity.this.collectionCalendar.set(Calendar.DAY_OF_MONTH, day);
                        showDate();
                    }
                };

        Calendar calendar =
                (PaymentEditActivity.this.collectionCalendar == null)
                        ? Calendar.getInstance()
                        : PaymentEditActivity.this.collectionCalendar;

        DatePickerDialog datePickerDialog =
                new DatePickerDialog(
                        this,
                        datePickerListener,
                        calendar.get(Calendar.YEAR),
                        calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH));
        // Capping at the current time keeps future collection dates from being chosen.
        datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
        datePickerDialog.show();
    }

    private void onSubmitButtonClick(View v) {
        // Nothing is sent unless every check in validateInput passes; a failure has already shown
        // its message.
        if (validateInput()) {
            submitPayment();
        }
    }

    private void submitPayment() {
        // The dispatch order matches loadPreferences: dealer first, then primary, then customer.
        if (isDealerOrder) {
            submitDealerPayment();
        } else if (isPrimary) {
            submitDistributorPayment();
        } else {
            submitCustomerPayment();
        }
    }

    /**
     * Builds a new CustomerPaymentDTO instead of sending payment itself. The id links it to the
     * payment being edited; other values come from the selection fields and the form text. The
     * image comes from payment, which holds either the original image or one captured or picked on
     * this screen.
     */
    private void submitCustomerPayment() {
        if (payment == null) return;
        Retrofit apiClient = ApiClientProvider.get(this);

        CustomerPaymentDTO customerPaymentDTO = new CustomerPaymentDTO();
        customerPaymentDTO.setId(payment.getId());
        customerPaymentDTO.setCustomer(customer);
        customerPaymentDTO.setDistributor(distributor);
        // The spinner position indexes paymentMethods directly because of the placeholder.
        PaymentMethodDTO paymentMethod =
                paymentMethods.get(paymentMethodSpinner.getSelectedItemPosition());
        customerPaymentDTO.setMethod(paymentMethod);
        // The cast requires bankAccount to be null or a DistributorBankAccountDTO. Any other
        // BankAccountDTO subtype throws ClassCastException before the request is built.
        customerPaymentDTO.setBankAccount((DistributorBankAccountDTO) bankAccount);
        customerPaymentDTO.setDepositedBranch(depositedBranchEdit.getText().toString());
        customerPaymentDTO.setCategory(
                paymentCategories.get(paymentCategorySpinner.getSelectedItemPosition()));
        customerPaymentDTO.setReferenceNo(referenceNoEdit.getText().toString());
        double amount = 0;
        try {
            // Text Double.valueOf cannot parse, such as 12a, is refused and nothing is sent.
            amount = Double.valueOf(amountEdit.getText().toString().replace(",", ""));
        } catch (NumberFormatException e) {
            showMessage(R.string.payment_validation_amount);
            return;
        }
        customerPaymentDTO.setAmount(amount);
        int paymentPurposePosition = paymentPurposeSpinner.getSelectedItemPosition();
        // A purpose is set only for a real entry. Position 0 is the placeholder, and the upper
        // bound keeps get within the current list.
        if (hasPaymentPurpose && paymentPurposes != null && paymentPurposePosition > 0 && paymentPurposePosition < paymentPurposes.size()) {
            PaymentPurposeDTO paymentPurpose = paymentPurposes.get(paymentPurposePosition);
            customerPaymentDTO.setPurpose(paymentPurpose);
        }
        customerPaymentDTO.setReceiptNumber(receiptNumberEdit.getText().toString());
        customerPaymentDTO.setCollectionTime(collectionTime());
        customerPaymentDTO.setImage(payment.getImage());
        customerPaymentDTO.setImageType(payment.getImageType());
        // The call runs asynchronously. The progress indicator stays up until one of the two
        // callbacks hides it.
        Call<BaseAddResponse> responseCall = apiClient.create(CustomerPaymentApi.class).submitPayment(customerPaymentDTO);
        showProgress();
        responseCall.enqueue(new Callback<BaseAddResponse>() {

            @Override
            public void onResponse(Call<BaseAddResponse> call, Response<BaseAddResponse> response) {
                hideProgress();
                try {
                    // When response.b() is 401, the token is refreshed through TokenHelper and an
                    // alert is shown. The payment is not resubmitted.
                    if (response.code() == 401) {
                        TokenHelper.refreshToken(context);
                        showErrorDialog(R.string.dialog_title_error, R.string.common_refresh_token_updated);
                    } else if (response.isSuccessful() || (response.body() != null)) {
                        handleCustomerPaymentResponse(response.body());
                    } else {
                        String responseString = response.errorBody().string();
                        ObjectMapper objectMapper = new ObjectMapper();
                        BaseAddResponse baseAddResponse = objectMapper.readValue(responseString, BaseAddResponse.class);
                        handleCustomerPaymentResponse(baseAddResponse);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    showErrorDialog(R.string.dialog_title_error, e.getMessage());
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
     * Dealer payments send no category, issuer bank or reference number. The request goes through
     * DealerPaymentPresenter, and its result arrives in onResponse under
     * PaymentSubmitTask.requestCode.
     */
    private void submitDealerPayment() {
        if (payment == null) return;
        DealerPaymentDTO dealerPaymentDTO = new DealerPaymentDTO();
        dealerPaymentDTO.setId(payment.getId());
        dealerPaymentDTO.setDealer(dealer);
        dealerPaymentDTO.setDistributor(distributor);
        PaymentMethodDTO paymentMethod =
                paymentMethods.get(paymentMethodSpinner.getSelectedItemPosition());
        dealerPaymentDTO.setMethod(paymentMethod);
        // As on the customer path, bankAccount must be null or a DistributorBankAccountDTO, or the
        // cast throws.
        dealerPaymentDTO.setBankAccount((DistributorBankAccountDTO) bankAccount);
        dealerPaymentDTO.setDepositedBranch(depositedBranchEdit.getText().toString());
        double amount = 0;
        try {
            amount = Double.valueOf(amountEdit.getText().toString().replace(",", ""));
        } catch (NumberFormatException e) {
            showMessage(R.string.payment_validation_amount);
            return;
        }
        dealerPaymentDTO.setAmount(amount);
        int paymentPurposePosition = paymentPurposeSpinner.getSelectedItemPosition();
        if (hasPaymentPurpose && paymentPurposes != null && paymentPurposePosition > 0 && paymentPurposePosition < paymentPurposes.size()) {
            PaymentPurposeDTO paymentPurpose = paymentPurposes.get(paymentPurposePosition);
            dealerPaymentDTO.setPurpose(paymentPurpose);
        }
        dealerPaymentDTO.setReceiptNumber(receiptNumberEdit.getText().toString());
        dealerPaymentDTO.setCollectionTime(collectionTime());
        dealerPaymentDTO.setImage(payment.getImage());
        dealerPaymentDTO.setImageType(payment.getImageType());
        new PaymentSubmitTask(this, this).submit(dealerPaymentDTO);
    }

    /**
     * Distributor payments add product line, issuer bank and reference number to the common
     * fields.
     */
    private void submitDistributorPayment() {
        if (payment == null) return;
        Retrofit apiClient = ApiClientProvider.get(this);

        DistributorPaymentDTO distributorPaymentDTO = new DistributorPaymentDTO();
        distributorPaymentDTO.setId(payment.getId());
        distributorPaymentDTO.setDistributor(distributor);
        int productLineSelectedIndex = productLineSpinner.getSelectedItemPosition();
        // The product line is sent only when the feature is enabled and a real entry (position
        // above 0, within the list) is selected.
        if (hasProductLine && productLines != null && productLineSelectedIndex > 0 && productLineSelectedIndex < productLines.size()) {
            ProductLineDTO productLine = productLines.get(productLineSelectedIndex);
            distributorPaymentDTO.setProductLine(productLine);
        }
        PaymentMethodDTO paymentMethod =
                paymentMethods.get(paymentMethodSpinner.getSelectedItemPosition());
        distributorPaymentDTO.setMethod(paymentMethod);
        distributorPaymentDTO.setIssuerBank(issuerBank);
        distributorPaymentDTO.setReferenceNo(referenceNoEdit.getText().toString());
        // Distributor payments require the account to be null or an OrganizationBankAccountDTO, or
        // the cast throws ClassCastException.
        distributorPaymentDTO.setBankAccount((OrganizationBankAccountDTO) bankAccount);
        distributorPaymentDTO.setDepositedBranch(depositedBranchEdit.getText().toString());
        distributorPaymentDTO.setCategory(
                paymentCategories.get(paymentCategorySpinner.getSelectedItemPosition()));
        double amount = 0;
        try {
            // Commas are removed before parsing, so grouped text like 1,250.50 yields 1250.5. Text
            // that still fails to parse is refused and nothing is sent.
            amount =
                    Double.parseDouble(
                            amountEdit.getText().toString().replace(",", ""));
        } catch (NumberFormatException e) {
            showMessage(R.string.payment_validation_amount);
            return;
        }
        distributorPaymentDTO.setAmount(amount);
        int paymentPurposePosition = paymentPurposeSpinner.getSelectedItemPosition();
        if (hasPaymentPurpose && paymentPurposes != null && paymentPurposePosition > 0 && paymentPurposePosition < paymentPurposes.size()) {
            PaymentPurposeDTO paymentPurpose = paymentPurposes.get(paymentPurposePosition);
            distributorPaymentDTO.setPurpose(paymentPurpose);
        }
        distributorPaymentDTO.setReceiptNumber(receiptNumberEdit.getText().toString());
        distributorPaymentDTO.setCollectionTime(collectionTime());
        distributorPaymentDTO.setImage(payment.getImage());
        distributorPaymentDTO.setImageType(payment.getImageType());
        Call<BaseAddResponse> responseCall =
                apiClient.create(DistributorPaymentApi.class).submitPayment(distributorPaymentDTO);
        showProgress();
        responseCall.enqueue(new Callback<BaseAddResponse>() {

            @Override
            public void onResponse(Call<BaseAddResponse> call, Response<BaseAddResponse> response) {
                hideProgress();
                try {
                    if (response.code() == 401) {
                        TokenHelper.refreshToken(context);
                        showErrorDialog(R.string.dialog_title_error, R.string.common_refresh_token_updated);
                    } else if (response.isSuccessful() || (response.body() != null)) {
                        handleDistributorPaymentResponse(response.body());
                    } else {
                        String responseString = response.errorBody().string();
                        ObjectMapper objectMapper = new ObjectMapper();
                        BaseAddResponse baseAddResponse = objectMapper.readValue(responseString, BaseAddResponse.class);
                        handleDistributorPaymentResponse(baseAddResponse);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    showErrorDialog(R.string.dialog_title_error, e.getMessage());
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
     * Requests only active payment methods. A successful reply replaces paymentMethods and
     * rebuilds the spinner through handlePaymentMethodList. The 401 and parsing branches work as
     * in the submit callbacks.
     */
    private void fetchPaymentMethods() {
        Retrofit apiClient = ApiClientProvider.get(this);
        SearchCriteriaDTO searchCriteria = new SearchCriteriaDTO();
        searchCriteria.setActive(true);

        Call<PaymentMethodListResponse> responseCall =
                apiClient.create(PaymentMethodApi.class).searchPaymentMethods(searchCriteria);
        showProgress();
        responseCall.enqueue(new Callback<PaymentMethodListResponse>() {

            @Override
            public void onResponse(
                    Call<PaymentMethodListResponse> call, Response<PaymentMethodListResponse> response) {
                hideProgress();
                try {
                    if (response.code() == 401) {
                        TokenHelper.refreshToken(context);
                        showErrorDialog(R.string.dialog_title_error, R.string.common_refresh_token_updated);
                    } else if (response.isSuccessful() || (response.body() != null)) {
                        handlePaymentMethodList(response.body());
                    } else {
                        String responseString = response.errorBody().string();
                        ObjectMapper objectMapper = new ObjectMapper();
                        PaymentMethodListResponse listResponse =
                                objectMapper.readValue(responseString, PaymentMethodListResponse.class);
                        handlePaymentMethodList(listResponse);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    showErrorDialog(R.string.dialog_title_error, e.getMessage());
                }
            }

            @Override
            public void onFailure(Call<PaymentMethodListResponse> call, Throwable t) {
                hideProgress();
                showErrorDialog(R.string.dialog_title_error, t.getMessage());
            }
        });
    }

    /**
     * Filters purposes by the party of the current mode: dealer id; distributor id plus the
     * selected product line for primary payments; or customer id. A party that is not yet chosen
     * leaves its filter unset, so the search runs without it.
     */
    private void fetchPaymentPurposes() {
        Retrofit apiClient = ApiClientProvider.get(this);
        SearchCriteriaDTO searchCriteria = new SearchCriteriaDTO();
        if (isDealerOrder) {
            if (dealer != null) {
                searchCriteria.setDealerId(dealer.getId());
            }
        } else if (isPrimary) {
            if (distributor != null) {
                searchCriteria.setDistributorId(distributor.getId());
            }

            int productLineSelectedIndex = productLineSpinner.getSelectedItemPosition();
            // Only a real product-line entry adds the filter. The placeholder at position 0 is
            // skipped.
            if (hasProductLine && productLines != null && productLineSelectedIndex > 0 && productLineSelectedIndex < productLines.size()) {
                ProductLineDTO productLine = productLines.get(productLineSelectedIndex);
                if (productLine != null) {
                    searchCriteria.setProductLineId(productLine.getId());
                }
            }
        } else {
            if (customer != null) {
                searchCriteria.setCustomerId(customer.getId());
            }
        }
        searchCriteria.setActive(true);
        Call<PaymentPurposeListResponse> responseCall =
                apiClient.create(PaymentPurposeApi.class).searchPaymentPurposes(searchCriteria);
        showProgress();
        responseCall.enqueue(new Callback<PaymentPurposeListResponse>() {

            @Override
            public void onResponse(
                    Call<PaymentPurposeListResponse> call, Response<PaymentPurposeListResponse> response) {
                hideProgress();
                try {
                    if (response.code() == 401) {
                        TokenHelper.refreshToken(context);
                        showErrorDialog(R.string.dialog_title_error, R.string.common_refresh_token_updated);
                    } else if (response.isSuccessful() || (response.body() != null)) {
                        handlePaymentPurposeList(response.body());
                    } else {
                        String responseString = response.errorBody().string();
                        ObjectMapper objectMapper = new ObjectMapper();
                        PaymentPurposeListResponse listResponse =
                                objectMapper.readValue(responseString, PaymentPurposeListResponse.class);
                        handlePaymentPurposeList(listResponse);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    showErrorDialog(R.string.dialog_title_error, e.getMessage());
                }
            }

            @Override
            public void onFailure(Call<PaymentPurposeListResponse> call, Throwable t) {
                hideProgress();
                showErrorDialog(R.string.dialog_title_error, t.getMessage());
            }
        });
    }

    /**
     * Success requires checkResponse to pass and the response to carry data with a non-null id.
     * Any failure, including the MissingDataException thrown here, shows its message in an error
     * dialog instead of the success dialog.
     */
    private void handleSaveResponse(BaseAddResponse baseAddResponse) {
        try {
            checkResponse(baseAddResponse);
            BaseAddResponseData data = baseAddResponse.getData();
            if (data == null) {
                throw new MissingDataException("Data");
            }
            if (data.getId() == null) {
                throw new MissingDataException("Id");
            }
            showSuccessDialog(R.string.dialog_title_success, R.string.payment_edit_successful);
        } catch (Exception e) {
            showErrorDialog(R.string.dialog_title_error, e.getMessage());
        }
    }

    /**
     * Customer and distributor saves share the same success and failure handling.
     */
    private void handleCustomerPaymentResponse(BaseAddResponse baseAddResponse) {
        handleSaveResponse(baseAddResponse);
    }

    private void handleDistributorPaymentResponse(BaseAddResponse baseAddResponse) {
        handleSaveResponse(baseAddResponse);
    }

    /**
     * A valid reply replaces paymentMethods with the server list and rebuilds the spinner, which
     * inserts the null placeholder into that list. A missing data or content block shows an error
     * and keeps the previous list.
     */
    private void handlePaymentMethodList(PaymentMethodListResponse paymentMethodListResponse) {
        try {
            checkResponse(paymentMethodListResponse);
            PaymentMethodListResponseData data = paymentMethodListResponse.getData();
            if (data == null) throw new MissingDataException("Data");
            List<PaymentMethodDTO> content = data.getContent();
            if (content == null) throw new MissingDataException("Payment Method List");
            this.paymentMethods = content;
            populatePaymentMethodSpinner();
        } catch (Exception e) {
            showErrorDialog(R.string.dialog_title_error, e.getMessage());
        }
    }

    /**
     * Same flow for purposes: a valid list replaces paymentPurposes and refills the spinner, and a
     * missing block shows an error.
     */
    private void handlePaymentPurposeList(PaymentPurposeListResponse paymentPurposeListResponse) {
        try {
            checkResponse(paymentPurposeListResponse);
            PaymentPurposeListResponseData data = paymentPurposeListResponse.getData();
            if (data == null) throw new MissingDataException("Data");
            List<PaymentPurposeDTO> content = data.getContent();
            if (content == null) throw new MissingDataException("Payment Purpose List");
            this.paymentPurposes = content;
            populatePaymentPurposeSpinner();
        } catch (Exception e) {
            showErrorDialog(R.string.dialog_title_error, e.getMessage());
        }
    }

    /**
     * Each list screen is opened with SELECT_ONLY. The picked item returns to onActivityResult
     * under this screen's request code.
     */
    private void openCustomerList() {
        Intent intent = new Intent(this, CustomerListActivity.class);
        intent.putExtra("SELECT_ONLY", true);
        startActivityForResult(intent, customerRequestCode);
    }

    private void openDistributorList() {
        Intent intent = new Intent(this, DistributorListActivity.class);
        intent.putExtra("SELECT_ONLY", true);
        // The current customer, possibly null, is passed along to the distributor list.
        intent.putExtra("CUSTOMER_DETAILS_KEY", customer);
        startActivityForResult(intent, distributorRequestCode);
    }

    private void openDealerList() {
        Intent intent = new Intent(this, DealerListActivity.class);
        intent.putExtra("SELECT_ONLY", true);
        startActivityForResult(intent, dealerRequestCode);
    }

    /**
     * Choosing a bank needs a distributor, plus a real product line when product lines are
     * enabled. Both are passed to the bank list along with isPrimary. With product lines off, the
     * placeholder's null is passed as the product line.
     */
    private void openBankList() {
        if (distributor == null) {
            showMessage(R.string.payment_validation_distributor);
            return;
        }

        ProductLineDTO selectedProductLine =
                productLines.get(productLineSpinner.getSelectedItemPosition());
        if (hasProductLine && selectedProductLine == null) {
            showMessage(R.string.payment_validation_product_line);
            return;
        }

        Intent intent = new Intent(this, BankListActivity.class);
        intent.putExtra("IS_PRIMARY", isPrimary);
        intent.putExtra("DISTRIBUTOR_DETAILS_KEY", distributor);
        intent.putExtra("PRODUCT_LINE_KEY", selectedProductLine);
        startActivityForResult(intent, bankRequestCode);
    }

    /**
     * Same preconditions and extras as openBankList, but it opens the bank-account list. Its
     * result fills bankAccount under bankAccountRequestCode.
     */
    private void openBankAccountList() {
        if (distributor == null) {
            showMessage(R.string.payment_validation_distributor);
            return;
        }

        ProductLineDTO selectedProductLine =
                productLines.get(productLineSpinner.getSelectedItemPosition());
        if (hasProductLine && selectedProductLine == null) {
            showMessage(R.string.payment_validation_product_line);
            return;
        }

        Intent intent = new Intent(this, BankAccountListActivity.class);
        intent.putExtra("IS_PRIMARY", isPrimary);
        intent.putExtra("DISTRIBUTOR_DETAILS_KEY", distributor);
        intent.putExtra("PRODUCT_LINE_KEY", selectedProductLine);
        startActivityForResult(intent, bankAccountRequestCode);
    }
}
