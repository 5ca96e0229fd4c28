/*
 * Collects one payment from the user and submits it for a dealer, a distributor (primary sales) or
 * a customer (secondary sales), with the order type taken from intent extras. The BaseActivity
 * hooks read the extras, pick config flags, auto-select a distributor, fetch payment methods,
 * purposes and categories, bind views and fill the spinners. Picker screens, the gallery and the
 * camera return their results through onActivityResult, matched by the request-code fields. Every
 * spinner's backing list keeps a null placeholder at index 0, so a spinner position indexes
 * straight into its list and 0 means "nothing chosen". Submission runs validateForm, builds the
 * DTO for the order type and sends it through a direct API call or PaymentSubmitTask; every
 * outcome ends in handleSubmitResult.
 */
package com.dalveno.generic.ui.payment;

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

import com.dalveno.generic.dto.BankAccountDTO;
import com.dalveno.generic.dto.BankDTO;
import com.dalveno.generic.dto.CustomerDTO;
import com.dalveno.generic.dto.CustomerInvoiceDTO;
import com.dalveno.generic.dto.CustomerPaymentDTO;
import com.dalveno.generic.dto.DealerDTO;
import com.dalveno.generic.dto.DealerInvoiceDTO;
import com.dalveno.generic.dto.DealerPaymentDTO;
import com.dalveno.generic.dto.DistributorBankAccountDTO;
import com.dalveno.generic.dto.DistributorDTO;
import com.dalveno.generic.dto.DistributorInvoiceDTO;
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
import com.dalveno.generic.ui.bankAccount.BankAccountListActivity;
import com.dalveno.generic.ui.bank.BankListActivity;
import com.dalveno.generic.ui.customer.CustomerListActivity;
import com.dalveno.generic.ui.dealer.DealerListActivity;
import com.dalveno.generic.ui.distributor.DistributorListActivity;
import com.dalveno.rtm.R;
import com.fasterxml.jackson.databind.ObjectMapper;

import exception.MissingDataException;
import base.BaseActivity;
import androidx.exifinterface.media.ExifInterface;
import helper.ApiClientProvider;
import helper.ApproveDailyHelper;
import d2.ImagePathStore;
import helper.PermissionChecker;
import retrofit2.Retrofit;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import api.CustomerPaymentApi;
import api.DistributorPaymentApi;
import api.PaymentMethodApi;
import api.PaymentPurposeApi;
import h3.PaymentSubmitTask;
import api.ApiError;
import api.ApiResult;
import api.ClaimResponseListener;
import auth.TokenHelper;
import enums.ConfigKey;
import enums.PermissionKey;
import paymentcategory.PaymentCategoryTask;
import repository.DistributorRepository;
import repository.DistributorSearchRepository;
import repository.ProductLineRepository;
import utils.DateUtils;
import utils.UiUtils;
import u9.ValidationUtils;
import app.catalog.ProductLineTask;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Activity for Adding payment
 */
public class PaymentAddActivity extends BaseActivity implements ClaimResponseListener {

    /**
     * Tag for the Log.d lines that record the captured or picked image path.
     */
    private static String logTag = PaymentAddActivity.class.getName();
    // views
    private LinearLayout dealerAddLayout;
    private ImageView dealerAddImage;
    /**
     * Details row for the chosen dealer; updateDealerView shows either this row or
     * dealerAddLayout, never both, and hides both for non-dealer orders.
     */
    private LinearLayout dealerLayout;
    private TextView dealerNameText;
    private ImageView dealerRemoveImage;
    private TextView dealerCodeText;
    private TextView dealerAddressText;

    /**
     * Customer rows follow the same add/details pattern as the dealer rows, but updateCustomerView
     * hides them for every primary order, dealer orders included.
     */
    private LinearLayout customerAddLayout;
    private ImageView customerAddImage;
    private LinearLayout customerLayout;
    private TextView customerNameText;
    private ImageView customerRemoveImage;
    private TextView customerCodeText;
    private TextView customerAddressText;

    /**
     * The distributor rows are used by every order type; updateDistributorView always shows
     * exactly one of the add row and the details row.
     */
    private LinearLayout distributorAddLayout;
    private ImageView distributorAddImage;
    private LinearLayout distributorLayout;
    private TextView distributorNameText;
    private ImageView distributorRemoveImage;
    private TextView distributorCodeText;
    private TextView distributorAddressText;

    /**
     * Shown only when productLineEnabled (see updateButtons); its spinner's selection drives which
     * payment purposes are fetched.
     */
    private LinearLayout productLineLayout;
    private Spinner productLineSpinner;
    /**
     * The selected payment method decides which of the bank account, issuer bank, deposited
     * branch, reference number and receipt number sections are visible.
     */
    private Spinner paymentMethodSpinner;

    /**
     * bankAccountAddLayout is toggled both by updateBankAccountView and by the payment method
     * listener, which hides it again after a redraw when the method has no bank account.
     */
    private LinearLayout bankAccountAddLayout;
    private ImageView bankAccountAddImage;
    private LinearLayout bankAccountLayout;
    private TextView bankNameText;
    private ImageView bankAccountRemoveImage;
    private TextView bankBranchText;
    private TextView bankAccountNumberText;

    /**
     * Issuer bank rows mirror the bank account rows; only the distributor payment DTO carries the
     * chosen issuer bank.
     */
    private LinearLayout issuerBankAddLayout;
    private ImageView issuerBankAddImage;
    private LinearLayout issuerBankLayout;
    private TextView issuerBankNameText;
    private ImageView issuerBankRemoveImage;
    private TextView issuerBankCodeText;

    /**
     * Shown or hidden per payment method; when hidden its text is cleared to empty, so no text
     * from an earlier method is submitted.
     */
    private LinearLayout depositedBranchLayout;
    private EditText depositedBranchEdit;

    private LinearLayout referenceNoLayout;
    private EditText referenceNoEdit;

    private EditText amountEdit;
    private LinearLayout paymentPurposeLayout;
    private Spinner paymentPurposeSpinner;

    /**
     * Same rule as the deposited branch: visible per payment method, emptied when hidden.
     */
    private LinearLayout receiptNumberLayout;
    private EditText receiptNumberEdit;

    private TextView dateText;
    private ImageView dateImage;

    /**
     * Preview of the attached image; the encoded image itself lives in the payment field, not in
     * this view.
     */
    private ImageView paymentImage;
    private ImageView paymentBrowseImage;
    private ImageView paymentCaptureImage;
    private Button submitButton;

    /**
     * Visible only with the VIEW_PAYMENT_CATEGORY permission, the same check that decides whether
     * categories are fetched at all.
     */
    private LinearLayout paymentCategoryLayout;
    private Spinner paymentCategorySpinner;
    // calendar object for storing collection date
    private Calendar calendar;

    // selected distributor
    private DistributorDTO distributor;

    // auto selected distributor flag
    private boolean distributorAutoSelected = false;

    // selected customer
    private CustomerDTO customer;

    // selected dealer
    private DealerDTO dealer;

    // product lines
    private List<ProductLineDTO> productLines;

    // bank account
    private BankAccountDTO bankAccount;

    // issuer bank
    private BankDTO issuerBank;

    // payment purposes
    private List<PaymentPurposeDTO> paymentPurposes;

    // payment methods
    private List<PaymentMethodDTO> paymentMethods;

    // payment categories
    private List<PaymentCategoryDTO> paymentCategories;

    // flag to check if order is for dealer or customer
    private boolean isDealerOrder;
    // flag to check if order is for primary or secondary sales
    private boolean isPrimaryOrder;

    // request code for starting DistributorListActivity for result
    private final int distributorRequestCode = 101;
    // request code for starting CustomerListActivity for result
    private final int customerRequestCode = 102;
    // request code for picking an image from gallery
    private final int galleryRequestCode = 103;
    // request code for capturing a photo with camera
    private final int cameraRequestCode = 104;
    // request code for starting BankAccountListActivity for result
    private final int bankAccountRequestCode = 105;
    // request code for starting DealerListActivity for result
    private final int dealerRequestCode = 106;
    // request code for starting BankListActivity for result
    private final int bankRequestCode = 107;

    /**
     * Absolute path of the camera temp file; createImageFile also persists it through
     * ImagePathStore so the camera result can find it again.
     */
    private String photoPath = "";
    /**
     * Set to true once a camera or gallery image has been decoded and attached to the payment.
     */
    boolean hasImage = false;

    // payment dto
    private PaymentDTO payment = new PaymentDTO();

    /**
     * Only the invoice matching the order type is read from the extras; it caps the amount in
     * validateForm and is attached to the submitted DTO.
     */
    private DistributorInvoiceDTO distributorInvoice;
    private CustomerInvoiceDTO customerInvoice;
    private DealerInvoiceDTO dealerInvoice;

    // unpaid amount
    private Double unpaidAmount;

    // flag for checking if payment purpose is enabled
    private boolean paymentPurposeEnabled = false;
    // flag for checking if product line is enabled
    private boolean productLineEnabled = false;


    /**
     * Only sets the layout; bindViews looks every view up by id from it.
     */
    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_payment_add);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void readIntentExtras() {
        // Sets the order-type flags and the party/invoice pair that loadPreferences, initFlags and
        // validateForm all branch on later.
        super.readIntentExtras();
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            isPrimaryOrder = bundle.getBoolean("IS_PRIMARY_ORDER", false);
            isDealerOrder = bundle.getBoolean("FOR_DEALER_ORDER", false);
            // The dealer flag is tested first, so a dealer order that is also primary still reads
            // dealer extras; the shared INVOICE_DETAILS_KEY is cast to the invoice type of
            // whichever branch runs.
            if (isDealerOrder) {
                dealer = (DealerDTO) bundle.getSerializable("DEALER_DETAILS_KEY");
                dealerInvoice = (DealerInvoiceDTO) bundle.getSerializable("INVOICE_DETAILS_KEY");
            } else if (isPrimaryOrder) {
                distributor = (DistributorDTO) bundle.getSerializable("DISTRIBUTOR_DETAILS_KEY");
                distributorInvoice = (DistributorInvoiceDTO) bundle.getSerializable("INVOICE_DETAILS_KEY");
            } else {
                customer = (CustomerDTO) bundle.getSerializable("CUSTOMER_DETAILS_KEY");
                customerInvoice = (CustomerInvoiceDTO) bundle.getSerializable("INVOICE_DETAILS_KEY");
            }
            // Without the key unpaidAmount stays null and bindViews leaves the amount empty; the
            // -1 default also fails the non-negative check there.
            if (bundle.containsKey("UNPAID_AMOUNT")) {
                unpaidAmount = bundle.getDouble("UNPAID_AMOUNT", -1D);
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void bindListeners() {
        // Attaches click handlers to the fields assigned in bindViews, so those views must already
        // be bound.
        super.bindListeners();

        dealerAddImage.setOnClickListener(this::onDealerAddClick);
        dealerRemoveImage.setOnClickListener(this::onDealerRemoveClick);
        customerAddImage.setOnClickListener(this::onCustomerAddClick);
        customerRemoveImage.setOnClickListener(this::onCustomerRemoveClick);
        distributorAddImage.setOnClickListener(this::onDistributorAddClick);
        distributorRemoveImage.setOnClickListener(this::onDistributorRemoveClick);
        bankAccountAddImage.setOnClickListener(this::onBankAccountAddClick);
        issuerBankAddImage.setOnClickListener(this::onIssuerBankAddClick);
        bankAccountRemoveImage.setOnClickListener(this::onBankAccountRemoveClick);
        issuerBankRemoveImage.setOnClickListener(this::onIssuerBankRemoveClick);
        dateImage.setOnClickListener(this::onDateClick);
        paymentBrowseImage.setOnClickListener(this::onPickImageClick);
        paymentCaptureImage.setOnClickListener(this::onCaptureClick);
        submitButton.setOnClickListener(this::onSubmitClick);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void loadPreferences() {
        super.loadPreferences();
        // Picks the purpose config key with the same dealer, then primary, then customer
        // precedence used throughout the class.
        if (isDealerOrder) {
            paymentPurposeEnabled = ApproveDailyHelper.isEnabled(this, ConfigKey.DEALER_PAYMENT_HAS_PAYMENT_PURPOSE);
        } else if (isPrimaryOrder) {
            paymentPurposeEnabled = ApproveDailyHelper.isEnabled(this, ConfigKey.DISTRIBUTOR_PAYMENT_HAS_PAYMENT_PURPOSE);
        } else {
            paymentPurposeEnabled = ApproveDailyHelper.isEnabled(this, ConfigKey.CUSTOMER_PAYMENT_HAS_PAYMENT_PURPOSE);
        }
        // Product lines apply only to distributor payments, meaning primary and not dealer; for
        // all other orders productLineEnabled stays false.
        if (isPrimaryOrder && !isDealerOrder) {
            productLineEnabled = ApproveDailyHelper.isEnabled(this, ConfigKey.ASSIGN_PRODUCT_LINE_WITH_DISTRIBUTOR_PAYMENT);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void loadData() {
        super.loadData();
        // Payment methods are always needed, because validateForm rejects a form without one.
        fetchPaymentMethods();
        // When product lines are enabled, purposes depend on the chosen product line, so they are
        // fetched from the product line spinner listener instead of here.
        if (paymentPurposeEnabled && !productLineEnabled) {
            fetchPaymentPurposes();
        }
        // loading payment categories
        if (PermissionChecker.hasPermission(this, PermissionKey.VIEW_PAYMENT_CATEGORY)) {
            fetchPaymentCategories();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onResult(ApiResult result) {
        // Receives results of the tasks that report through ClaimResponseListener (product lines,
        // dealer payment submit, categories), matched by each task's request code.
        if (result == null) {
            return;
        }
        if (ValidationUtils.isEqual(result.getKey(), ProductLineTask.requestCode)) {
            try {
                // Unchecked cast of the task data; a bad type is caught below and only printed.
                productLines = (List<ProductLineDTO>) result.getData();
                populateProductLineSpinner();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (ValidationUtils.isEqual(result.getKey(), PaymentSubmitTask.requestCode)) {
            try {
                // An ApiError payload is turned into an exception so it falls into the catch; a
                // failed dealer submit therefore only prints a stack trace and shows no dialog.
                if (result.getData() instanceof ApiError) {
                    throw new Exception();
                }
                handleSubmitResult((BaseAddResponse) result.getData());
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (ValidationUtils.isEqual(result.getKey(), PaymentCategoryTask.requestCode)) {
            try {
                if (result.getData() instanceof ApiError) {
                    throw new Exception();
                }
                // The list from the task is then given its index-0 placeholder by
                // populatePaymentCategorySpinner.
                paymentCategories = (List<PaymentCategoryDTO>) result.getData();
                populatePaymentCategorySpinner();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * handles dealer add click
     **/
    private void onDealerAddClick(View view) {
        openDealerList();
    }

    /**
     * handles dealer remove click
     **/
    private void onDealerRemoveClick(View view) {
        clearDealer();
    }

    /**
     * auto-selects the distributor if exactly one is available
     **/
    @Override
    protected void createHelpers() {
        // Resets the auto-select flag first, so it is true only when this run chose the
        // distributor itself.
        super.createHelpers();
        List<DistributorDTO> distributors;
        distributorAutoSelected = false;
        if (isDealerOrder) {
            // Dealer orders auto-select only for primary sales, from the primary distributor
            // repository.
            if (!isPrimaryOrder) return;
            // if dealer order is for primary sales
            // get distributor list
            distributors = new DistributorSearchRepository(this).getAll();
            // Only exactly one candidate is auto-selected; zero or several leave the choice to the
            // user.
            if (distributors == null || distributors.size() != 1) return;
        } else {
            // Distributor (primary, non-dealer) orders never auto-select; customer orders need a
            // saved customer with an id to look up its distributors.
            if (isPrimaryOrder) return;
            // if order is not for primary sales
            if (customer == null) return;
            if (customer.getId() == null) return;
            // get distributor list of the customer
            distributors = new DistributorRepository(this).getByCustomer(customer);
            if (distributors == null || distributors.size() != 1) return;
        }
        // Example: a customer linked to exactly one distributor gets it preselected, and the
        // update*View methods then hide the remove buttons for the party and the distributor.
        distributor = distributors.get(0);
        distributorAutoSelected = true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onPostInit() {
        // Adds nothing to the base behaviour.
        super.onPostInit();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void bindViews() {
        // Looks up every view; the listeners and update methods rely on these fields being set.
        super.bindViews();
        dealerAddLayout = findViewById(R.id.ll_dealer_add);
        dealerAddImage = findViewById(R.id.iv_dealer_add);
        dealerLayout = findViewById(R.id.ll_dealer);
        dealerNameText = findViewById(R.id.tv_dealer_name);
        dealerRemoveImage = findViewById(R.id.iv_dealer_remove);
        dealerCodeText = findViewById(R.id.tv_dealer_code);
        dealerAddressText = findViewById(R.id.tv_dealer_address);

        customerAddLayout = findViewById(R.id.ll_customer_add);
        customerAddImage = findViewById(R.id.iv_customer_add);
        customerLayout = findViewById(R.id.ll_customer);
        customerNameText = findViewById(R.id.tv_customer_name);
        customerRemoveImage = findViewById(R.id.iv_customer_remove);
        customerCodeText = findViewById(R.id.tv_customer_code);
        customerAddressText = findViewById(R.id.tv_customer_address);

        distributorAddLayout = findViewById(R.id.ll_distributor_add);
        distributorAddImage = findViewById(R.id.iv_distributor_add);
        distributorLayout = findViewById(R.id.ll_distributor);
        distributorNameText = findViewById(R.id.tv_distributor_name);
        distributorRemoveImage = findViewById(R.id.iv_distributor_remove);
        distributorCodeText = findViewById(R.id.tv_distributor_code);
        distributorAddressText = findViewById(R.id.tv_distributor_address);

        productLineLayout = findViewById(R.id.ll_product_line);
        productLineSpinner = findViewById(R.id.spinner_product_line);
        paymentMethodSpinner = findViewById(R.id.spinner_payment_method);

        bankAccountAddLayout = findViewById(R.id.ll_bank_account_add);
        bankAccountAddImage = findViewById(R.id.iv_bank_account_add);
        bankAccountLayout = findViewById(R.id.ll_bank_account);
        bankNameText = findViewById(R.id.tv_bank_name);
        bankAccountRemoveImage = findViewById(R.id.iv_bank_account_remove);
        bankBranchText = findViewById(R.id.tv_bank_branch);
        bankAccountNumberText = findViewById(R.id.tv_bank_account_number);

        issuerBankAddLayout = findViewById(R.id.ll_issuer_bank_add);
        issuerBankAddImage = findViewById(R.id.iv_issuer_bank_add);
        issuerBankLayout = findViewById(R.id.ll_issuer_bank);
        issuerBankNameText = findViewById(R.id.tv_issuer_bank_name);
        issuerBankRemoveImage = findViewById(R.id.iv_issuer_bank_remove);
        issuerBankCodeText = findViewById(R.id.tv_issuer_bank_code);

        depositedBranchLayout = findViewById(R.id.ll_deposited_branch);
        depositedBranchEdit = findViewById(R.id.et_deposited_branch);

        referenceNoLayout = findViewById(R.id.ll_reference_no);
        referenceNoEdit = findViewById(R.id.et_reference_no);

        amountEdit = findViewById(R.id.et_amount);

        paymentPurposeLayout = findViewById(R.id.ll_payment_purpose);
        paymentPurposeSpinner = findViewById(R.id.spinner_payment_purpose);

        receiptNumberLayout = findViewById(R.id.ll_receipt_number);
        receiptNumberEdit = findViewById(R.id.et_receipt_number);

        dateText = findViewById(R.id.tv_date);
        dateImage = findViewById(R.id.iv_date);

        paymentImage = findViewById(R.id.iv_payment);
        paymentBrowseImage = findViewById(R.id.iv_payment_browse);
        paymentCaptureImage = findViewById(R.id.iv_payment_capture);
        submitButton = findViewById(R.id.btn_submit);

        paymentCategoryLayout = findViewById(R.id.ll_payment_category);
        paymentCategorySpinner = findViewById(R.id.spinner_payment_category);

        // setting amount
        if (unpaidAmount != null && Double.compare(unpaidAmount, 0D) >= 0) {
            // Prefills the unpaid amount; for example 1500.0 is written using
            // UiUtils.formatAmount, while a missing or negative value leaves the field empty.
            amountEdit.setText(UiUtils.formatNumber(this, unpaidAmount));
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void populateViews() {
        // loadProductLines must run before populateProductLineSpinner so the distributor's lines
        // are in the list that receives the placeholder; each populate call also resets its
        // spinner to position 0.
        super.populateViews();
        updateCustomerView();
        updateDealerView();
        updateDistributorView();
        loadProductLines();
        populateProductLineSpinner();
        populatePaymentMethodSpinner();
        updateBankAccountView();
        updateIssuerBankView();
        populatePaymentPurposeSpinner();
        populatePaymentCategorySpinner();
        updateDateView();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void applyVisibility() {
        super.applyVisibility();
        // Visibility follows the flags from loadPreferences and the category permission, not
        // whether the lists have loaded.
        setVisible(productLineLayout, productLineEnabled);
        setVisible(paymentPurposeLayout, paymentPurposeEnabled);
        setVisible(paymentCategoryLayout, PermissionChecker.hasPermission(this, PermissionKey.VIEW_PAYMENT_CATEGORY));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each picker result replaces its own field and redraws its own rows (a distributor also
        // its product lines); a cancelled pick or missing extras keeps the previous value.
        if (requestCode == distributorRequestCode) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    Bundle bundle = data.getExtras();
                    if (bundle != null) {
                        distributor = (DistributorDTO) bundle.getSerializable("DISTRIBUTOR_DETAILS_KEY");
                        updateDistributorView();
                        loadProductLines();
                        populateProductLineSpinner();
                    }
                }
            }
        } else if (requestCode == customerRequestCode) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    Bundle bundle = data.getExtras();
                    if (bundle != null) {
                        customer = (CustomerDTO) bundle.getSerializable("CUSTOMER_DETAILS_KEY");
                        updateCustomerView();
                    }
                }
            }
        } else if (requestCode == dealerRequestCode) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    Bundle bundle = data.getExtras();
                    if (bundle != null) {
                        dealer = (DealerDTO) bundle.getSerializable("DEALER_DETAILS_KEY");
                        updateDealerView();
                    }
                }
            }
        } else if (requestCode == bankAccountRequestCode) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    Bundle bundle = data.getExtras();
                    if (bundle != null) {
                        bankAccount = (BankAccountDTO) bundle.getSerializable("BANK_ACCOUNT_DETAILS_KEY");
                        updateBankAccountView();
                    }
                }
            }
        } else if (requestCode == bankRequestCode) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    Bundle bundle = data.getExtras();
                    if (bundle != null) {
                        issuerBank = (BankDTO) bundle.getSerializable("BANK_DETAILS_KEY");
                        updateIssuerBankView();
                    }
                }
            }
        } else if (requestCode == cameraRequestCode) {
            if (resultCode == Activity.RESULT_OK) {
                // The path is read back from the store that createImageFile wrote, so it is found
                // even if this activity instance was recreated while the camera app ran.
                photoPath = ImagePathStore.getImagePath(this);
                Log.d(logTag, "Picture captured: " + photoPath);
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                // A sample size of 4 decodes at a quarter of the width and height, e.g. a
                // 4000x3000 photo becomes 1000x750.
                options.inSampleSize = 4;
                Bitmap bitmap = BitmapFactory.decodeFile(photoPath, options);
                if (bitmap == null) {
                    return;
                }
                int w = bitmap.getWidth();
                int h = bitmap.getHeight();
                // Rescales to 800 px wide keeping the aspect ratio: 1000x750 gives ratio 0.8 and
                // hOut 600; the int cast truncates.
                double ratio = 800D / w;
                int hOut = (int) (h * ratio);
                bitmap = Bitmap.createScaledBitmap(bitmap, 800, hOut, true);
                try {
                    // Rotation is applied after scaling, so a 90 or 270 turn swaps the sides, e.g.
                    // 800x600 becomes 600x800; a missing tag defaults to 1 and leaves the image
                    // unrotated.
                    ExifInterface ei = new ExifInterface(photoPath);
                    int orientation = ei.getAttributeInt("Orientation", 1);
                    // EXIF orientation values: 6 = 90, 3 = 180, 8 = 270 degrees
                    switch (orientation) {
                        case 6:
                            bitmap = rotateBitmap(bitmap, 90);
                            break;

                        case 3:
                            bitmap = rotateBitmap(bitmap, 180);
                            break;

                        case 8:
                            bitmap = rotateBitmap(bitmap, 270);
                            break;
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                }
                hasImage = true;
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                // Compressed as JPEG at quality 90 and Base64-encoded with DEFAULT flags, which
                // wrap lines; the submit methods copy this string and the type from the payment
                // field.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, byteArrayOutputStream);
                paymentImage.setImageBitmap(bitmap);
                payment.setImage(Base64.encodeToString(byteArrayOutputStream.toByteArray(), Base64.DEFAULT));
                payment.setImageType("JPEG");

            } else {
                // On a cancelled or failed capture the temp file made before launching the camera
                // is deleted.
                try {
                    new File(photoPath).delete();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (requestCode == galleryRequestCode) {
            // Gallery picks are resolved from the content URI to a file path through the
            // MediaStore DATA column, then decoded and scaled the same way as camera photos, but
            // without the EXIF rotation step.
            if (resultCode == Activity.RESULT_OK && data != null) {
                try {
                    Uri selectedImage = data.getData();
                    String[] filePath = {MediaStore.Images.Media.DATA};
                    if (selectedImage == null) {
                        // A null URI, a missing cursor (which leaves the path empty) or a failed
                        // decode all end in the catch below, which only prints, so the previous
                        // image stays attached.
                        throw new Exception();
                    }
                    Cursor c = getContentResolver().query(selectedImage, filePath, null, null, null);
                    String imagePath = "";
                    if (c != null) {
                        try {
                            c.moveToFirst();
                            int columnIndex = c.getColumnIndex(filePath[0]);
                            imagePath = c.getString(columnIndex);
                        } finally {
                            c.close();
                        }
                    }

                    Log.d(logTag, "Image selected: " + imagePath);
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                    options.inSampleSize = 4;
                    Bitmap bitmap = BitmapFactory.decodeFile(imagePath, options);
                    int w = bitmap.getWidth();
                    int h = bitmap.getHeight();
                    double ratio = 800D / w;
                    int hOut = (int) (h * ratio);
                    bitmap = Bitmap.createScaledBitmap(bitmap, 800, hOut, true);
                    hasImage = true;
                    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 90, byteArrayOutputStream);
                    paymentImage.setImageBitmap(bitmap);
                    payment.setImage(Base64.encodeToString(byteArrayOutputStream.toByteArray(), Base64.DEFAULT));
                    payment.setImageType("JPEG");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * handles date click
     **/
    private void onDateClick(View view) {
        pickDate();
    }

    /**
     * handles gallery browse click
     **/
    private void onPickImageClick(View view) {
        pickImageFromGallery();
    }

    /**
     * handles camera capture click
     **/
    private void onCaptureClick(View view) {
        capturePhoto();
    }

    /**
     * handles submit click
     **/
    private void onSubmitClick(View view) {
        submitIfValid();
    }

    /**
     * handles customer add click
     **/
    private void onCustomerAddClick(View view) {
        openCustomerList();
    }

    /**
     * handles customer remove click
     **/
    private void onCustomerRemoveClick(View view) {
        clearCustomer();
    }

    /**
     * handles distributor add click
     **/
    private void onDistributorAddClick(View view) {
        openDistributorList();
    }

    /**
     * handles distributor remove click
     **/
    private void onDistributorRemoveClick(View v) {
        clearDistributor();
    }

    /**
     * handles bank account add click
     **/
    private void onBankAccountAddClick(View view) {
        openBankAccountList();
    }

    /**
     * handles issuer bank add click
     **/
    private void onIssuerBankAddClick(View view) {
        openIssuerBankList();
    }

    /**
     * handles bank account remove click
     **/
    private void onBankAccountRemoveClick(View view) {
        clearBankAccount();
    }

    /**
     * handles issuer bank remove click
     **/
    private void onIssuerBankRemoveClick(View view) {
        clearIssuerBank();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onBackPressed() {
        // Back never finishes the activity directly; only confirming the dialog reaches
        // onExitConfirmed and finish().
        showConfirmDialog(
                R.string.dialog_title_warning,
                getResources().getString(R.string.payment_add_exit_confirm),
                this::onExitConfirmed,
                null);
    }

    /**
     * finishes the activity once exit is confirmed
     **/
    private void onExitConfirmed(DialogInterface dialog, int i) {
        finish();
    }

    /**
     * opens a date picker dialogue and updates collection date
     */
    private void pickDate() {
        // The listener creates the calendar on the first pick; Calendar and DatePicker both use
        // 0-based months, so the values are copied through unchanged.
        DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int day) {
                if (calendar == null) calendar = Calendar.getInstance();
                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, month);
                calendar.set(Calendar.DAY_OF_MONTH, day);
                updateDateView();
            }
        };
        // The dialog opens on the chosen date, or on today while nothing has been picked.
        Calendar cal = calendar;
        if (cal == null) cal = Calendar.getInstance();
        DatePickerDialog dialog = new DatePickerDialog(
                PaymentAddActivity.this,
                date,
                cal.get(Calendar.YEAR),
                cal.get(Calendar.MONTH),
                cal.get(Calendar.DAY_OF_MONTH)
        );
        // Dates after the current moment can't be picked.
        dialog.getDatePicker().setMaxDate(System.currentTimeMillis());
        dialog.show();
    }

    /**
     * updates dateText
     */
    private void updateDateView() {
        // Redrawn after every pick and from updateViews, when the calendar may still be null.
        dateText.setText(UiUtils.getDisplayText(this, DateUtils.formatDate(calendar)));
    }

    /**
     * updates dealer views
     */
    private void updateDealerView() {
        // Three states: not a dealer order hides both dealer rows; no dealer shows only the add
        // row; a chosen dealer shows the details row and also hides the customer rows.
        if (!isDealerOrder) {
            // if order is not for dealer hide
            dealerAddLayout.setVisibility(View.GONE);
        } else {
            if (dealer == null) {
                dealerAddLayout.setVisibility(View.VISIBLE);
            } else {
                // hide customer if dealer is selected
                customerAddLayout.setVisibility(View.GONE);
                customerLayout.setVisibility(View.GONE);

                // update dealer name
                dealerNameText.setText(
                        UiUtils.formatString(
                                this,
                                R.string.order_add_dealer_name,
                                dealer.getName()
                        )
                );
                // update dealer code
                dealerCodeText.setText(
                        String.format(
                                getResources().getString(R.string.order_add_dealer_code),
                                dealer.getCode()
                        )
                );
                // update dealer address
                dealerAddressText.setText(
                        String.format(
                                getResources().getString(R.string.order_add_dealer_address),
                                dealer.getAddress()
                        )
                );

                dealerAddLayout.setVisibility(View.GONE);
                dealerLayout.setVisibility(View.VISIBLE);
                // An auto-selected distributor also hides the dealer remove button, so the dealer
                // chosen with it stays fixed.
                if (distributorAutoSelected) {
                    // hide remove button if distributor is auto-selected
                    dealerRemoveImage.setVisibility(View.GONE);
                } else {
                    // display remove button
                    dealerRemoveImage.setVisibility(View.VISIBLE);
                }
                // Returning here skips the last line, which hides the details row in every other
                // state.
                return;
            }
        }
        dealerLayout.setVisibility(View.GONE);
    }

    /**
     * opens a dealer list
     */
    private void openDealerList() {
        // starting Dealer List Activity;
        Intent intent = new Intent(this, DealerListActivity.class);
        // The chosen dealer comes back under DEALER_DETAILS_KEY and is handled in onActivityResult
        // with dealerRequestCode.
        intent.putExtra("SELECT_ONLY", true);
        startActivityForResult(intent, dealerRequestCode);
    }

    /**
     * clears dealer details
     */
    private void clearDealer() {
        dealer = null;
        updateDealerView();
    }

    /**
     * updates customer views
     */
    private void updateCustomerView() {
        // Primary orders, dealer or distributor, never use a customer, so only the add row is
        // hidden here and the final line hides the details row.
        if (isPrimaryOrder) {
            // customer is not used for primary orders
            customerAddLayout.setVisibility(View.GONE);
        } else {
            if (customer == null) {
                customerAddLayout.setVisibility(View.VISIBLE);
            } else {
                // update customer name
                customerNameText.setText(
                        String.format(
                                getResources().getString(R.string.order_add_customer_name),
                                customer.getCustomerName()
                        )
                );
                // update customer code
                customerCodeText.setText(
                        String.format(
                                getResources().getString(R.string.order_add_customer_code),
                                customer.getCustomerCode()
                        )
                );
                // update customer address
                customerAddressText.setText(
                        String.format(
                                getResources().getString(R.string.order_add_customer_address),
                                customer.getAddress()
                        )
                );

                // A chosen customer also hides the dealer add row.
                dealerAddLayout.setVisibility(View.GONE);
                customerAddLayout.setVisibility(View.GONE);
                customerLayout.setVisibility(View.VISIBLE);
                if (distributorAutoSelected) {
                    // hide remove button if distributor is auto-selected
                    customerRemoveImage.setVisibility(View.GONE);
                } else {
                    // display remove button
                    customerRemoveImage.setVisibility(View.VISIBLE);
                }
                return;
            }
        }
        customerLayout.setVisibility(View.GONE);
    }

    /**
     * opens a customer list
     */
    private void openCustomerList() {
        // starting customer List Activity;
        Intent intent = new Intent(this, CustomerListActivity.class);
        intent.putExtra("SELECT_ONLY", true);
        startActivityForResult(intent, customerRequestCode);
    }

    /**
     * clears customer details
     */
    private void clearCustomer() {
        customer = null;
        updateCustomerView();
    }

    /**
     * updates distributor views
     */
    private void updateDistributorView() {
        // Unlike the party rows, the distributor rows are shown for every order type.
        if (distributor == null) {
            distributorAddLayout.setVisibility(View.VISIBLE);
            distributorLayout.setVisibility(View.GONE);
        } else {
            // update distributor name
            distributorNameText.setText(
                    String.format(
                            getResources().getString(R.string.order_add_distributor_name),
                            distributor.getName()
                    )
            );
            // update distributor code
            distributorCodeText.setText(
                    String.format(
                            getResources().getString(R.string.order_add_distributor_code),
                            distributor.getCode()
                    )
            );
            // update distributor address
            distributorAddressText.setText(
                    String.format(
                            getResources().getString(R.string.order_add_distributor_address),
                            distributor.getAddress()
                    )
            );

            distributorAddLayout.setVisibility(View.GONE);
            distributorLayout.setVisibility(View.VISIBLE);
            if (distributorAutoSelected) {
                // hide remove button if distributor is auto-selected
                distributorRemoveImage.setVisibility(View.GONE);
            } else {
                // display remove button
                distributorRemoveImage.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * opens a distributor list
     */
    private void openDistributorList() {
        // starting Distributor List Activity;
        Intent intent = new Intent(this, DistributorListActivity.class);
        // The current customer, which may be null, goes along with the request; the selection
        // returns under DISTRIBUTOR_DETAILS_KEY.
        intent.putExtra("SELECT_ONLY", true);
        intent.putExtra("CUSTOMER_DETAILS_KEY", customer);
        startActivityForResult(intent, distributorRequestCode);
    }

    /**
     * clears distributor details
     */
    private void clearDistributor() {
        // For non-primary orders the chosen bank account is cleared with the distributor; the
        // issuer bank view is only redrawn, and the issuer bank itself is kept.
        distributor = null;
        updateDistributorView();
        if (!isPrimaryOrder) {
            bankAccount = null;
            updateBankAccountView();
            updateIssuerBankView();
        }
    }

    /**
     * loads product lines of distributor
     */
    private void loadProductLines() {
        // Replaces productLines with the repository records whose ids match the distributor's
        // product lines, skipping null entries; without a distributor or its list the current
        // productLines stay unchanged.
        if (isPrimaryOrder && productLineEnabled) {
            if (distributor != null && distributor.getProductLineList() != null) {
                List<Long> productLineIdList = new ArrayList<>();
                for (ProductLineDTO productLine : distributor.getProductLineList()) {
                    if (productLine != null) {
                        productLineIdList.add(productLine.getId());
                    }
                }
                productLines = new ProductLineRepository(this).findByIds(productLineIdList);
            }
        }
    }

    /**
     * populates product line spinner
     */
    private void populateProductLineSpinner() {
        // A null list becomes empty so a placeholder can still be added; after this the list is
        // never null.
        if (productLines == null) {
            productLines = new ArrayList<>();
        }
        List<String> productLineNameList = new ArrayList<>();
        // The placeholder is inserted only when the list is empty or starts with a real item, so
        // repeated calls don't stack them: [A, B] becomes [null, A, B] and a second call leaves it
        // as is.
        if (productLines.isEmpty() || productLines.get(0) != null) {
            productLines.add(0, null);
        }
        for (ProductLineDTO productLine : productLines) {
            productLineNameList.add(
                    productLine == null
                            ? getResources().getString(R.string.payment_product_line_select)
                            : productLine.getName()
            );
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, productLineNameList);
        productLineSpinner.setAdapter(adapter);
        productLineSpinner.setSelection(0);
        productLineSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long arg3) {
                // Any product line change empties and resets the purpose spinner; choosing the
                // placeholder at 0 leaves purposes empty, any other position fetches purposes for
                // that line.
                paymentPurposes = null;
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

    /**
     * populates payment method spinner
     */
    private void populatePaymentMethodSpinner() {
        // Same placeholder rule as the product line spinner; handlePaymentMethodList replaces the
        // list and calls this again.
        if (paymentMethods == null) {
            paymentMethods = new ArrayList<>();
        }
        List<String> paymentMethodNameList = new ArrayList<>();
        if (paymentMethods.isEmpty() || paymentMethods.get(0) != null) {
            paymentMethods.add(0, null);
        }
        for (PaymentMethodDTO pm : paymentMethods) {
            paymentMethodNameList.add(
                    pm == null
                            ? getResources().getString(R.string.payment_method_select)
                            : pm.getName()
            );
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, paymentMethodNameList);
        paymentMethodSpinner.setAdapter(adapter);
        paymentMethodSpinner.setSelection(0);
        paymentMethodSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long arg3) {
                try {
                    PaymentMethodDTO pm;
                    // The bounds check gives null for an out-of-range position, and the
                    // placeholder at 0 is null too; a null method leaves every show flag null.
                    if (ValidationUtils.isNotEmpty(paymentMethods) && position < paymentMethods.size()) {
                        pm = paymentMethods.get(position);
                    } else {
                        pm = null;
                    }
                    Boolean showBankAccount = null, showDepositedBranch = null,
                            showReceiptNumber = null, showIssuerBank = null,
                            showReferenceNo = null;
                    if (pm != null) {
                        showBankAccount = pm.getShowBankAccount();
                        showDepositedBranch = pm.getShowDepositedBranch();
                        showReceiptNumber = pm.getShowReceiptNumber();
                        showIssuerBank = pm.getShowIssuerBank();
                        showReferenceNo = pm.getShowReferenceNo();
                    }
                    // A section is shown only when the method's flag passes isTrue; otherwise its
                    // value is cleared and the section hidden, so nothing from a previous method
                    // is submitted.
                    if (ValidationUtils.isTrue(showBankAccount)) {
                        bankAccountAddLayout.setVisibility(View.VISIBLE);
                        updateBankAccountView();
                    } else {
                        // Order matters: the redraw makes the add row visible for a null account,
                        // so the row is hidden only after it.
                        bankAccount = null;
                        updateBankAccountView();
                        bankAccountAddLayout.setVisibility(View.GONE);
                    }
                    if (ValidationUtils.isTrue(showIssuerBank)) {
                        issuerBankAddLayout.setVisibility(View.VISIBLE);
                        updateIssuerBankView();
                    } else {
                        // Same order as for the bank account: clear, redraw, then hide the add row
                        // the redraw just showed.
                        issuerBank = null;
                        updateIssuerBankView();
                        issuerBankAddLayout.setVisibility(View.GONE);
                    }
                    if (ValidationUtils.isTrue(showDepositedBranch)) {
                        depositedBranchLayout.setVisibility(View.VISIBLE);
                    } else {
                        depositedBranchEdit.setText("");
                        depositedBranchLayout.setVisibility(View.GONE);
                    }
                    if (ValidationUtils.isTrue(showReferenceNo)) {
                        referenceNoLayout.setVisibility(View.VISIBLE);
                    } else {
                        referenceNoEdit.setText("");
                        referenceNoLayout.setVisibility(View.GONE);
                    }
                    if (ValidationUtils.isTrue(showReceiptNumber)) {
                        receiptNumberLayout.setVisibility(View.VISIBLE);
                    } else {
                        receiptNumberEdit.setText("");
                        receiptNumberLayout.setVisibility(View.GONE);
                    }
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
     * updates bank account views
     */
    private void updateBankAccountView() {
        // With no account only the add row shows; the payment method listener may hide that row
        // afterwards.
        if (bankAccount == null) {
            bankAccountAddLayout.setVisibility(View.VISIBLE);
            bankAccountLayout.setVisibility(View.GONE);
        } else {
            bankNameText.setText(String.format("%s", bankAccount.getBankName()));
            bankBranchText.setText(String.format(getResources().getString(R.string.bank_branch_tv), bankAccount.getBranchName()));
            bankAccountNumberText.setText(String.format(getResources().getString(R.string.bank_account_number_tv), bankAccount.getAccountNumber()));
            bankAccountAddLayout.setVisibility(View.GONE);
            bankAccountLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * updates issuer bank views
     */
    private void updateIssuerBankView() {
        if (issuerBank == null) {
            issuerBankAddLayout.setVisibility(View.VISIBLE);
            issuerBankLayout.setVisibility(View.GONE);
        } else {
            // The name row uses "%s" only to turn the value into text.
            issuerBankNameText.setText(String.format("%s", issuerBank.getName()));
            issuerBankCodeText.setText(String.format(getResources().getString(R.string.issuer_bank_code_tv), issuerBank.getShortName()));
            issuerBankAddLayout.setVisibility(View.GONE);
            issuerBankLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * populates payment purpose spinner
     */
    private void populatePaymentPurposeSpinner() {
        // Same placeholder rule; there is no listener, and validateForm treats position 0 as no
        // purpose chosen when purposes are enabled.
        if (paymentPurposes == null) {
            paymentPurposes = new ArrayList<>();
        }
        List<String> paymentPurposeNameList = new ArrayList<>();
        if (paymentPurposes.isEmpty() || paymentPurposes.get(0) != null) {
            paymentPurposes.add(0, null);
        }
        for (PaymentPurposeDTO paymentPurpose : paymentPurposes) {
            paymentPurposeNameList.add(
                    paymentPurpose == null
                            ? getResources().getString(R.string.payment_purpose_select)
                            : paymentPurpose.getName()
            );
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, paymentPurposeNameList);
        paymentPurposeSpinner.setAdapter(adapter);
        paymentPurposeSpinner.setSelection(0);
    }

    /**
     * submits the payment according to the order type
     */
    private void submitPayment() {
        // Same precedence as everywhere else: dealer first, then primary, then customer.
        if (isDealerOrder) {
            submitDealerPayment();
        } else if (isPrimaryOrder) {
            submitDistributorPayment();
        } else {
            submitCustomerPayment();
        }
    }

    /**
     * submits customer payment
     **/
    private void submitCustomerPayment() {
        Retrofit apiClient = ApiClientProvider.get(this);

        CustomerPaymentDTO customerPaymentDTO = new CustomerPaymentDTO();
        customerPaymentDTO.setCustomer(this.customer);
        customerPaymentDTO.setDistributor(distributor);
        // The position indexes paymentMethods directly because of the placeholder; validateForm
        // has already rejected the null entry at 0.
        customerPaymentDTO.setMethod(paymentMethods.get(paymentMethodSpinner.getSelectedItemPosition()));
        // Customer payments need the chosen account to be a DistributorBankAccountDTO for this
        // cast to succeed; a null account passes through as null.
        customerPaymentDTO.setBankAccount((DistributorBankAccountDTO) bankAccount);

        customerPaymentDTO.setDepositedBranch(depositedBranchEdit.getText().toString());
        double amount = 0D;
        try {
            amount = Double.valueOf(amountEdit.getText().toString());
        } catch (NumberFormatException e) {
            // invalid amount is sent as zero
        }
        customerPaymentDTO.setReferenceNo(referenceNoEdit.getText().toString());
        customerPaymentDTO.setAmount(amount);

        int purposePosition = paymentPurposeSpinner.getSelectedItemPosition();
        if (paymentPurposeEnabled) {
            // Position 0 is the placeholder, so a purpose is sent only when it is enabled and a
            // real entry is selected.
            if (paymentPurposes != null && purposePosition > 0 && purposePosition < paymentPurposes.size()) {
                customerPaymentDTO.setPurpose(paymentPurposes.get(purposePosition));
            }
        }
        // The category list always has at least the placeholder after updateViews, so with nothing
        // chosen, or no permission to view categories, the category sent is null.
        customerPaymentDTO.setCategory(paymentCategories.get(paymentCategorySpinner.getSelectedItemPosition()));
        customerPaymentDTO.setReceiptNumber(receiptNumberEdit.getText().toString());
        // The collection time is the picked date in ISO form, built from the calendar field set by
        // pickDate.
        customerPaymentDTO.setCollectionTime(DateUtils.formatApiDate(calendar));
        customerPaymentDTO.setImage(payment.getImage());
        customerPaymentDTO.setImageType(payment.getImageType());
        customerPaymentDTO.setInvoice(customerInvoice);
        // setting request details
        CustomerPaymentApi paymentAPI = apiClient.create(CustomerPaymentApi.class);
        Call<BaseAddResponse> call = paymentAPI.submitPayment(customerPaymentDTO);
        // show progress bar
        showProgress();
        // Progress shown above is hidden first in both callbacks, whatever the outcome.
        call.enqueue(new Callback<BaseAddResponse>() {
            @Override
            public void onResponse(Call<BaseAddResponse> call, Response<BaseAddResponse> response) {
                // hide progress bar
                hideProgress();
                // A 401 refreshes the token and tells the user; the payment is not resent
                // automatically.
                if (response.code() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                    try {
                        TokenHelper.refreshToken(context);
                        showErrorDialog(R.string.dialog_title_error, R.string.common_refresh_token_updated);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (response.isSuccessful() || response.body() != null) {
                    handleCustomerResponse(response.body());
                } else {
                    try {
                        String json = response.errorBody().string();
                        ObjectMapper mapper = new ObjectMapper();
                        BaseAddResponse errorResponse = mapper.readValue(json, BaseAddResponse.class);
                        handleCustomerResponse(errorResponse);
                    } catch (Exception e) {
                        e.printStackTrace();
                        showErrorDialog(R.string.dialog_title_error, e.getMessage());
                    }
                }
            }

            @Override
            public void onFailure(Call<BaseAddResponse> call, Throwable t) {
                // hide progress bar
                hideProgress();
                // Transport failures (no response at all) only show the generic network error
                // dialog.
                UiUtils.showDialog(PaymentAddActivity.this, R.string.dialog_title_error, R.string.common_network_error_message);
            }
        });
    }

    /**
     * submits dealer payment
     **/
    private void submitDealerPayment() {
        // Builds the dealer DTO from the same form fields as the customer payment, without a
        // reference number or category.
        try {
            DealerPaymentDTO dealerPaymentDTO = new DealerPaymentDTO();
            dealerPaymentDTO.setDealer(this.dealer);
            dealerPaymentDTO.setDistributor(distributor);
            dealerPaymentDTO.setMethod(paymentMethods.get(paymentMethodSpinner.getSelectedItemPosition()));
            dealerPaymentDTO.setBankAccount((DistributorBankAccountDTO) bankAccount);
            dealerPaymentDTO.setDepositedBranch(depositedBranchEdit.getText().toString());
            double amount = 0D;
            try {
                amount = Double.valueOf(amountEdit.getText().toString());
            } catch (NumberFormatException e) {
                // invalid amount is sent as zero
            }
            dealerPaymentDTO.setAmount(amount);

            int purposePosition = paymentPurposeSpinner.getSelectedItemPosition();
            if (paymentPurposeEnabled) {
                if (paymentPurposes != null && purposePosition > 0 && purposePosition < paymentPurposes.size()) {
                    dealerPaymentDTO.setPurpose(paymentPurposes.get(purposePosition));
                }
            }

            dealerPaymentDTO.setReceiptNumber(receiptNumberEdit.getText().toString());
            dealerPaymentDTO.setCollectionTime(DateUtils.formatApiDate(calendar));
            dealerPaymentDTO.setImage(payment.getImage());
            dealerPaymentDTO.setImageType(payment.getImageType());
            dealerPaymentDTO.setInvoice(dealerInvoice);
            // Unlike the other two types, this submit runs through PaymentSubmitTask, and its
            // result returns to onResponse under PaymentSubmitTask.requestCode.
            new PaymentSubmitTask(this, this).submit(dealerPaymentDTO);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * submits distributor payment
     **/
    private void submitDistributorPayment() {
        Retrofit apiClient = ApiClientProvider.get(this);

        DistributorPaymentDTO distributorPaymentDTO = new DistributorPaymentDTO();
        distributorPaymentDTO.setDistributor(this.distributor);

        int productLinePosition = productLineSpinner.getSelectedItemPosition();
        if (productLineEnabled) {
            // The product line is sent only when enabled and a non-placeholder entry is selected;
            // otherwise the DTO keeps no product line.
            if (productLines != null && productLinePosition > 0 && productLinePosition < productLines.size()) {
                distributorPaymentDTO.setProductLine(productLines.get(productLinePosition));
            }
        }

        distributorPaymentDTO.setMethod(paymentMethods.get(paymentMethodSpinner.getSelectedItemPosition()));
        // Distributor payments need the chosen account to be an OrganizationBankAccountDTO for
        // this cast; customer and dealer payments cast to DistributorBankAccountDTO instead.
        distributorPaymentDTO.setBankAccount((OrganizationBankAccountDTO) bankAccount);
        // Only this DTO carries the issuer bank; the other payment types leave it out.
        distributorPaymentDTO.setIssuerBank(issuerBank);
        distributorPaymentDTO.setDepositedBranch(depositedBranchEdit.getText().toString());
        distributorPaymentDTO.setReferenceNo(referenceNoEdit.getText().toString());
        distributorPaymentDTO.setCategory(paymentCategories.get(paymentCategorySpinner.getSelectedItemPosition()));
        double amount = 0D;
        try {
            amount = Double.valueOf(amountEdit.getText().toString());
        } catch (NumberFormatException e) {
            // invalid amount is sent as zero
        }
        distributorPaymentDTO.setAmount(amount);
        int purposePosition = paymentPurposeSpinner.getSelectedItemPosition();
        if (paymentPurposeEnabled) {
            if (paymentPurposes != null && purposePosition > 0 && purposePosition < paymentPurposes.size()) {
                distributorPaymentDTO.setPurpose(paymentPurposes.get(purposePosition));
            }
        }
        distributorPaymentDTO.setReceiptNumber(receiptNumberEdit.getText().toString());
        distributorPaymentDTO.setCollectionTime(DateUtils.formatApiDate(calendar));
        distributorPaymentDTO.setImage(payment.getImage());
        distributorPaymentDTO.setImageType(payment.getImageType());
        distributorPaymentDTO.setInvoice(distributorInvoice);
        // setting request details
        DistributorPaymentApi paymentAPI = apiClient.create(DistributorPaymentApi.class);
        Call<BaseAddResponse> call = paymentAPI.submitPayment(distributorPaymentDTO);
        // show progress bar
        showProgress();
        call.enqueue(new Callback<BaseAddResponse>() {
            @Override
            public void onResponse(Call<BaseAddResponse> call, Response<BaseAddResponse> response) {
                // hide progress bar
                hideProgress();
                // Same response handling as the customer submit: refresh on 401, handler on
                // success or any body, parsed error body otherwise.
                if (response.code() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                    try {
                        TokenHelper.refreshToken(context);
                        showErrorDialog(R.string.dialog_title_error, R.string.common_refresh_token_updated);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (response.isSuccessful() || response.body() != null) {
                    handleDistributorResponse(response.body());
                } else {
                    try {
                        String json = response.errorBody().string();
                        ObjectMapper mapper = new ObjectMapper();
                        BaseAddResponse errorResponse = mapper.readValue(json, BaseAddResponse.class);
                        handleDistributorResponse(errorResponse);
                    } catch (Exception e) {
                        e.printStackTrace();
                        showErrorDialog(R.string.dialog_title_error, e.getMessage());
                    }
                }
            }

            @Override
            public void onFailure(Call<BaseAddResponse> call, Throwable t) {
                // hide progress bar
                hideProgress();
                UiUtils.showDialog(PaymentAddActivity.this, R.string.dialog_title_error, R.string.common_network_error_message);
            }
        });
    }

    /**
     * clears bank account
     */
    private void clearBankAccount() {
        // The redraw brings back the add row even if the current payment method hides bank
        // accounts; the method listener only re-hides it on the next selection.
        bankAccount = null;
        updateBankAccountView();
    }

    /**
     * clears issuer bank
     */
    private void clearIssuerBank() {
        issuerBank = null;
        updateIssuerBankView();
    }

    /**
     * handles responses from distributor payment operation
     */
    private void handleDistributorResponse(BaseAddResponse response) {
        // Distributor and customer results share handleSubmitResult; these wrappers add nothing.
        handleSubmitResult(response);
    }

    /**
     * handles responses from customer payment operation
     */
    private void handleCustomerResponse(BaseAddResponse response) {
        handleSubmitResult(response);
    }

    /**
     * handles result of payment submit operation
     *
     * @param response response object
     */
    private void handleSubmitResult(BaseAddResponse response) {
        // Success needs a response that passes checkResponse and data with an id; any exception,
        // including the MissingDataException cases, becomes an error dialog showing its message.
        try {
            checkResponse(response);
            BaseAddResponseData data = response.getData();
            if (data == null) {
                throw new MissingDataException("Data");
            }
            if (data.getId() == null) {
                throw new MissingDataException("Id");
            }
            showSuccessDialog(R.string.dialog_title_success, R.string.payment_submit_successful);
        } catch (Exception e) {
            showErrorDialog(R.string.dialog_title_error, e.getMessage());
        }
    }

    /**
     * opens a bank account list
     */
    private void openBankAccountList() {
        // A distributor must be chosen first, since it is passed to the list screen.
        if (distributor == null) {
            showMessage(R.string.payment_validation_distributor);
            return;
        }
        // productLines has its placeholder after updateViews, so position 0 gives null here.
        ProductLineDTO pl = productLines.get(productLineSpinner.getSelectedItemPosition());
        // The product line is required only when enabled; otherwise a null product line is passed
        // along.
        if (productLineEnabled && pl == null) {
            showMessage(R.string.payment_validation_product_line);
            return;
        }
        // starting payment bank account List Activity;
        Intent intent = new Intent(this, BankAccountListActivity.class);
        // The list screen gets the order type, distributor and product line; the pick returns
        // under BANK_ACCOUNT_DETAILS_KEY.
        intent.putExtra("IS_PRIMARY", isPrimaryOrder);
        intent.putExtra("DISTRIBUTOR_DETAILS_KEY", distributor);
        intent.putExtra("PRODUCT_LINE_KEY", pl);
        startActivityForResult(intent, bankAccountRequestCode);
    }

    /**
     * opens a bank list
     */
    private void openIssuerBankList() {
        // Same preconditions as the bank account list; the chosen bank returns under
        // BANK_DETAILS_KEY with bankRequestCode.
        if (distributor == null) {
            showMessage(R.string.payment_validation_distributor);
            return;
        }
        ProductLineDTO pl = productLines.get(productLineSpinner.getSelectedItemPosition());
        if (productLineEnabled && pl == null) {
            showMessage(R.string.payment_validation_product_line);
            return;
        }
        // starting bank List Activity;
        Intent intent = new Intent(this, BankListActivity.class);
        intent.putExtra("IS_PRIMARY", isPrimaryOrder);
        intent.putExtra("DISTRIBUTOR_DETAILS_KEY", distributor);
        intent.putExtra("PRODUCT_LINE_KEY", pl);
        startActivityForResult(intent, bankRequestCode);
    }

    /**
     * fetches payment methods from API
     */
    private void fetchPaymentMethods() {
        // Requests only active payment methods.
        Retrofit apiClient = ApiClientProvider.get(this);

        // setting search criteria

        SearchCriteriaDTO searchCriteria = new SearchCriteriaDTO();
        searchCriteria.setActive(true);

        // setting request details
        PaymentMethodApi pma = apiClient.create(PaymentMethodApi.class);
        Call<PaymentMethodListResponse> call = pma.searchPaymentMethods(searchCriteria);
        // show progress bar
        showProgress();
        call.enqueue(new Callback<PaymentMethodListResponse>() {
            @Override
            public void onResponse(Call<PaymentMethodListResponse> call, Response<PaymentMethodListResponse> response) {
                // hide progress bar
                hideProgress();
                // Same response handling as the submits, with handlePaymentMethodList as the
                // handler.
                if (response.code() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                    try {
                        TokenHelper.refreshToken(context);
                        showErrorDialog(R.string.dialog_title_error, R.string.common_refresh_token_updated);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (response.isSuccessful() || response.body() != null) {
                    handlePaymentMethodList(response.body());
                } else {
                    try {
                        String json = response.errorBody().string();
                        ObjectMapper mapper = new ObjectMapper();
                        PaymentMethodListResponse errorResponse = mapper.readValue(json, PaymentMethodListResponse.class);
                        handlePaymentMethodList(errorResponse);
                    } catch (Exception e) {
                        e.printStackTrace();
                        showErrorDialog(R.string.dialog_title_error, e.getMessage());
                    }
                }
            }

            @Override
            public void onFailure(Call<PaymentMethodListResponse> call, Throwable t) {
                // hide progress bar
                hideProgress();
                UiUtils.showDialog(PaymentAddActivity.this, R.string.dialog_title_error, R.string.common_network_error_message);
            }
        });
    }

    /**
     * handles result of payment method list read operation
     *
     * @param response response object
     */
    private void handlePaymentMethodList(PaymentMethodListResponse response) {
        // The server's content list becomes paymentMethods directly, and the populate call then
        // inserts the placeholder into it.
        try {
            checkResponse(response);
            PaymentMethodListResponseData data = response.getData();
            if (data == null) {
                throw new MissingDataException("Data");
            }
            List<PaymentMethodDTO> content = data.getContent();
            if (content == null) {
                throw new MissingDataException("Payment Method List");
            }
            paymentMethods = content;
            populatePaymentMethodSpinner();
        } catch (Exception e) {
            showErrorDialog(R.string.dialog_title_error, e.getMessage());
        }
    }

    /**
     * fetches payment purposes from API
     */
    private void fetchPaymentPurposes() {
        // The purpose search is filtered by the party of the order type: dealer id, distributor id
        // plus optional product line, or customer id; missing parties add no filter.
        Retrofit apiClient = ApiClientProvider.get(this);

        // setting search criteria

        SearchCriteriaDTO searchCriteria = new SearchCriteriaDTO();
        if (isDealerOrder) {
            if (dealer != null) {
                searchCriteria.setDealerId(dealer.getId());
            }
        } else if (isPrimaryOrder) {
            if (distributor != null) {
                searchCriteria.setDistributorId(distributor.getId());
            }
            // The product line filter is added only when enabled and a real line is selected,
            // matching the listener, which fetches only for positions above 0.
            int productLinePosition = productLineSpinner.getSelectedItemPosition();
            if (productLineEnabled) {
                if (productLines != null && productLinePosition > 0 && productLinePosition < productLines.size()) {
                    ProductLineDTO productLine = productLines.get(productLinePosition);
                    if (productLine != null) {
                        searchCriteria.setProductLineId(productLine.getId());
                    }
                }
            }
        } else {
            if (customer != null) {
                searchCriteria.setCustomerId(customer.getId());
            }
        }
        searchCriteria.setActive(true);

        // setting request details
        PaymentPurposeApi pma = apiClient.create(PaymentPurposeApi.class);
        Call<PaymentPurposeListResponse> call = pma.searchPaymentPurposes(searchCriteria);
        // show progress bar
        showProgress();
        call.enqueue(new Callback<PaymentPurposeListResponse>() {
            @Override
            public void onResponse(Call<PaymentPurposeListResponse> call, Response<PaymentPurposeListResponse> response) {
                // hide progress bar
                hideProgress();
                // Same response handling as the other fetches, with handlePaymentPurposeList as
                // the handler.
                if (response.code() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                    try {
                        TokenHelper.refreshToken(context);
                        showErrorDialog(R.string.dialog_title_error, R.string.common_refresh_token_updated);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (response.isSuccessful() || response.body() != null) {
                    handlePaymentPurposeList(response.body());
                } else {
                    try {
                        String json = response.errorBody().string();
                        ObjectMapper mapper = new ObjectMapper();
                        PaymentPurposeListResponse errorResponse = mapper.readValue(json, PaymentPurposeListResponse.class);
                        handlePaymentPurposeList(errorResponse);
                    } catch (Exception e) {
                        e.printStackTrace();
                        showErrorDialog(R.string.dialog_title_error, e.getMessage());
                    }
                }
            }

            @Override
            public void onFailure(Call<PaymentPurposeListResponse> call, Throwable t) {
                // hide progress bar
                hideProgress();
                UiUtils.showDialog(PaymentAddActivity.this, R.string.dialog_title_error, R.string.common_network_error_message);
            }
        });
    }

    /**
     * handles result of payment purpose list read operation
     *
     * @param response response object
     */
    private void handlePaymentPurposeList(PaymentPurposeListResponse response) {
        // Replaces the purpose list with the server content, which then gets its placeholder; a
        // missing list shows an error dialog and keeps the old one.
        try {
            checkResponse(response);
            PaymentPurposeListResponseData data = response.getData();
            if (data == null) {
                throw new MissingDataException("Data");
            }
            List<PaymentPurposeDTO> content = data.getContent();
            if (content == null) {
                throw new MissingDataException("Payment Purpose List");
            }
            paymentPurposes = content;
            populatePaymentPurposeSpinner();
        } catch (Exception e) {
            showErrorDialog(R.string.dialog_title_error, e.getMessage());
        }
    }

    /**
     * validates payment form before payment
     *
     * @return true if form is valid
     */
    private boolean validateForm() {
        // checking customer
        if (isDealerOrder) {// if for dealer
            // Checks run in a fixed order and stop at the first failure with a warning: party,
            // distributor, product line, method, method-driven fields, amount, invoice cap,
            // purpose, receipt number.
            if (dealer == null || dealer.getId() == null) {
                // show warning that dealer is not selected
                showMessage(R.string.order_add_validation_dealer);
                return false;
            }
        } else {// if for customer
            if (!isPrimaryOrder) {
                // Distributor orders (primary, non-dealer) have no party besides the distributor
                // checked next.
                if (customer == null || customer.getId() == null) {
                    // show warning that customer is not selected
                    showMessage(R.string.order_add_validation_customer);
                    return false;
                }
            }
        }
        // checking distributor
        if (distributor == null || distributor.getId() == null) {
            // show warning that distributor is not selected
            showMessage(R.string.order_add_validation_distributor);
            return false;
        }

        // checking product line
        ProductLineDTO pl = productLines.get(productLineSpinner.getSelectedItemPosition());
        // A null entry at the selected position means the placeholder, which fails only for
        // distributor orders with product lines enabled.
        if (isPrimaryOrder && productLineEnabled && pl == null) {
            // show warning that product line is not selected
            showMessage(R.string.payment_validation_product_line);
            return false;
        }

        // checking payment method
        PaymentMethodDTO pm = paymentMethods.get(paymentMethodSpinner.getSelectedItemPosition());
        // Position 0 holds the null placeholder, so this catches "no method chosen"; every check
        // below relies on the method being non-null.
        if (pm == null) {
            // show warning that payment method is not selected
            showMessage(R.string.payment_validation_payment_method);
            return false;
        }

        // checking bank account
        if (ValidationUtils.isTrue(pm.getBankAccountRequired()) && bankAccount == null) {
            // show warning that bank account is not selected
            showMessage(R.string.payment_validation_bank_account);
            return false;
        }

        // checking deposited branch
        if (ValidationUtils.isTrue(pm.getDepositedBranchRequired()) && ValidationUtils.isEmpty(depositedBranchEdit.getText().toString())) {
            // show warning that deposited branch is empty
            showMessage(R.string.payment_validation_deposited_branch);
            return false;
        }

        // checking issuer bank
        if (ValidationUtils.isTrue(pm.getIssuerBankRequired()) && issuerBank == null) {
            // show warning that issuer bank is not selected
            showMessage(R.string.payment_validation_issuer_bank);
            return false;
        }

        // checking reference no.
        if (ValidationUtils.isTrue(pm.getShowReferenceNo()) && (ValidationUtils.isEmpty(referenceNoEdit.getText().toString()))) {
            // show warning that reference no. is empty
            showMessage(R.string.payment_validation_reference_no);
            return false;
        }

        // checking amount
        if (ValidationUtils.isEmpty(amountEdit.getText().toString())) {
            // show warning that amount is empty
            showMessage(R.string.payment_validation_amount);
            return false;
        }

        // The zero check uses ValidationUtils.parseAmount on the same text already checked as
        // non-empty.
        double parsedAmount = ValidationUtils.parseAmount(amountEdit.getText().toString());
        if (parsedAmount == 0D) {
            // show warning that amount is zero
            showMessage(R.string.payment_validation_zero_amount);
            return false;
        }

        // Caps the amount at the unpaid part of the invoice, with null totals read as 0: total
        // 1000 and paid 400 give a cap of 600, so 650 is rejected with 600 in the message.
        if (distributorInvoice != null || customerInvoice != null || dealerInvoice != null) {
            Double totalAmount = null;
            Double paidAmount = null;
            if (isDealerOrder) {
                if (dealerInvoice != null) {
                    totalAmount = dealerInvoice.getTotalAmount();
                    paidAmount = dealerInvoice.getPaidAmount();
                }
            } else if (isPrimaryOrder) {
                if (distributorInvoice != null) {
                    totalAmount = distributorInvoice.getTotalAmount();
                    paidAmount = distributorInvoice.getPaidAmount();
                }
            } else {
                if (customerInvoice != null) {
                    totalAmount = customerInvoice.getTotalAmount();
                    paidAmount = customerInvoice.getPaidAmount();
                }
            }
            if (totalAmount == null) {
                totalAmount = 0D;
            }
            if (paidAmount == null) {
                paidAmount = 0D;
            }
            Double maxAmount = totalAmount - paidAmount;

            double enteredAmount = 0D;
            try {
                enteredAmount = Double.valueOf(amountEdit.getText().toString());
            } catch (NumberFormatException e) {
                // invalid amount is treated as zero
            }
            // Double.compare > 0 lets an amount equal to the cap pass; text that Double.valueOf
            // can't parse counts as 0 here.
            if (Double.compare(enteredAmount, maxAmount) > 0) {
                // show warning that amount shouldn't be more than the unpaid invoice amount
                showMessage(UiUtils.formatString(this, R.string.payment_validation_max_amount, UiUtils.formatAmount(this, maxAmount)));
                return false;
            }
        }

        // checking payment purpose
        if (paymentPurposeEnabled && paymentPurposeSpinner.getSelectedItemPosition() == 0) {
            // show warning that payment purpose is not selected
            showMessage(R.string.payment_validation_purpose);
            // Purpose position 0 is the placeholder, so an enabled purpose spinner left on it
            // fails.
            return false;
        }

        // checking receipt no.
        if (ValidationUtils.isTrue(pm.getReceiptNumberRequired()) && ValidationUtils.isEmpty(receiptNumberEdit.getText().toString())) {
            // show warning that receipt number is empty
            showMessage(R.string.payment_validation_receipt);
            return false;
        }

        // Reaching here means every required field for the selected method is present.
        return true;
    }

    /***
     * rotate the image
     * @param source image to rotate
     * @param angle angle to rotate
     * @return rotated Bitmap
     */
    private Bitmap rotateBitmap(Bitmap source, float angle) {
        // postRotate turns the image about the origin, and createBitmap with this matrix returns a
        // new bitmap sized to the rotated bounds, filtered.
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    /**
     * selects a picture from gallery
     */
    private void pickImageFromGallery() {
        // The picked content URI comes back in the result data and is resolved in onActivityResult
        // with galleryRequestCode.
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, galleryRequestCode);
    }

    /**
     * captures a photo using camera
     */
    private void capturePhoto() {
        dispatchCameraIntent();
    }

    /**
     * Creates a new image file to take photo in native camera
     *
     * @return image file
     * @throws IOException in case of failure
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = DateUtils.getTimestamp();
        // createTempFile appends generated characters between this prefix and ".jpg", so each
        // capture gets its own file.
        String imageFileName = "DalveNo_" + timeStamp;
        File storageDir;
        // The app-specific external files directory is used when external storage is mounted,
        // internal files otherwise.
        if (isExternalStorageMounted()) {
            storageDir = getExternalFilesDir(null);
        } else {
            storageDir = getFilesDir();
        }
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );
        // Saving image path
        photoPath = image.getAbsolutePath();
        // Saved both to the field and to the store; onActivityResult reads the stored copy.
        ImagePathStore.saveImagePath(this, photoPath);
        return image;
    }


    /**
     * Invokes android native camera application to take photo
     */
    private void dispatchCameraIntent() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // With no camera app to handle the intent nothing happens, and no temp file is created.
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            // Create the File where the photo should go
            File photoFile = null;
            try {
                photoFile = createImageFile();
            } catch (IOException ex) {
                // Error occurred while creating the File
                ex.printStackTrace();
            }

            // If the file could not be created the camera is not launched.
            if (photoFile != null) {
                Uri photoURI;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    photoURI = FileProvider.getUriForFile(
                            this,
                            "com.dalveno.rtm.provider",
                            photoFile
                    );
                } else {
                    photoURI = Uri.fromFile(photoFile);
                }
                // The camera writes the full-size photo to this URI, which is why the result
                // handler decodes the file rather than reading intent data.
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                startActivityForResult(takePictureIntent, cameraRequestCode);
            }
        }
    }

    /**
     * Checks if external storage is mounted or not
     *
     * @return true if external storage is mounted
     */
    private boolean isExternalStorageMounted() {
        // True only in the MEDIA_MOUNTED state; read-only or absent storage falls back to internal
        // files.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * submits the payment if the form is valid
     */
    private void submitIfValid() {
        // Nothing is sent unless every check in validateForm passes.
        if (validateForm()) {
            submitPayment();
        }
    }

    /**
     * fetches payment categories
     */
    private void fetchPaymentCategories() {
        // The task reports back to onResponse under PaymentCategoryTask.requestCode, where the
        // list is stored and its spinner filled.
        PaymentCategoryTask task = new PaymentCategoryTask(this, this);
        task.execute();
    }

    /**
     * populates payment category spinner
     */
    private void populatePaymentCategorySpinner() {
        // Same placeholder rule as the other spinners, so category position 0 means no category
        // chosen.
        if (paymentCategories == null) {
            paymentCategories = new ArrayList<>();
        }
        List<String> categoryNameList = new ArrayList<>();
        if (paymentCategories.isEmpty() || paymentCategories.get(0) != null) {
            paymentCategories.add(0, null);
        }
        for (PaymentCategoryDTO category : paymentCategories) {
            categoryNameList.add(
                    category == null
                            ? getResources().getString(R.string.payment_category_select)
                            : category.getName()
            );
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, categoryNameList);
        paymentCategorySpinner.setAdapter(adapter);
        paymentCategorySpinner.setSelection(0);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Adds nothing beyond the base class, which calls the overridden hooks above.
        super.onCreate(savedInstanceState);
    }

}
