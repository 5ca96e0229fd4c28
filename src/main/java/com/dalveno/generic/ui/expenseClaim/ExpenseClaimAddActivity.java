/*
 * Shows a form for creating or editing one expense claim with a single detail line: date, purpose,
 * type, optional sub type, optional billing organization, from/to, amount, description, comment,
 * market and a receipt image. Intent extras set the mode. Edit mode preloads the claim passed in,
 * tour-plan mode fixes the date, market and tour plan detail, and multi-add mode hands the built
 * claim back to the caller instead of sending it. Purposes and types come from enqueued API
 * searches, while billing organizations and sub types come from loaders that report through
 * onTaskResult. Every list keeps a null prompt at index 0, so spinner positions index the lists
 * directly. Submitting validates the form, builds the DTO from the views, and then either creates
 * or updates it on the server.
 */
package com.dalveno.generic.ui.expenseClaim;

import exception.MissingDataException;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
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

import base.BaseActivity;

import com.dalveno.generic.dto.BaseEntityDTO;
import com.dalveno.generic.dto.BillingOrganizationDTO;
import com.dalveno.generic.dto.ExpenseClaimDTO;
import com.dalveno.generic.dto.ExpenseClaimDetailDTO;
import com.dalveno.generic.dto.ExpensePurposeDTO;
import com.dalveno.generic.dto.ExpenseSubTypeDTO;
import com.dalveno.generic.dto.ExpenseTypeDTO;
import com.dalveno.generic.dto.MarketDTO;
import com.dalveno.generic.dto.SearchCriteriaDTO;
import com.dalveno.generic.dto.TourPlanDetailDTO;
import com.dalveno.generic.response.BaseAddResponse;
import com.dalveno.generic.response.BaseAddResponseData;
import com.dalveno.generic.response.ExpensePurposeListResponse;
import com.dalveno.generic.response.ExpensePurposeListResponseData;
import com.dalveno.generic.response.ExpenseTypeListResponse;
import com.dalveno.generic.response.ExpenseTypeListResponseData;
import com.dalveno.generic.ui.market.MarketActivity;
import com.dalveno.rtm.R;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.squareup.picasso.Picasso;

import helper.ApiClientProvider;
import helper.ApproveDailyHelper;
import helper.ImagePicker;
import helper.ImagePickerListener;
import helper.PermissionChecker;

import retrofit2.Retrofit;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import api.ExpenseClaimApi;
import api.ExpensePurposeApi;
import api.ExpenseTypeApi;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import api.ApiError;
import api.ApiResult;
import api.ClaimResponseListener;
import auth.TokenHelper;

import enums.ConfigKey;
import enums.PermissionKey;

import utils.DateUtils;
import utils.UiUtils;
import u9.ValidationUtils;

import billingorg.BillingOrgLoader;
import expensesubtype.SubTypeLoader;

public class ExpenseClaimAddActivity extends BaseActivity implements ClaimResponseListener {

    /**
     * Compared against the "TYPE" extra to choose tour-plan or multi-add behaviour; any other
     * value, including the empty default, gives the plain single-claim flow.
     */
    private static final String TYPE_FROM_TOUR_PLAN = "TYPE_FROM_TOUR_PLAN";
    private static final String TYPE_FROM_EXPENSE_CLAIM_MULTIPLE_ADD = "TYPE_FROM_EXPENSE_CLAIM_MULTIPLE_ADD";

    /**
     * Request codes that onActivityResult uses to route camera, gallery and market picker results;
     * they must stay distinct from one another.
     */
    private static final int REQUEST_CAPTURE = 901;
    private static final int REQUEST_BROWSE = 902;
    private static final int EXPENSE_CLAIM_MARKET_REQUEST_KEY = 1006;

    // Layout views
    private LinearLayout dateLayout;
    private TextView dateText;
    private ImageView dateIcon;
    private Spinner purposeSpinner;
    private Spinner typeSpinner;
    private LinearLayout subTypeLayout;
    private TextView subTypeText;
    private Spinner subTypeSpinner;

    /**
     * Set from the VIEW_EXPENSE_SUB_TYPE permission; while false, no sub type is ever fetched or
     * shown.
     */
    private boolean subTypeEnabled = false;
    private LinearLayout billingOrgLayout;
    private Spinner billingOrgSpinner;

    private EditText fromEdit;
    private EditText toEdit;
    private EditText amountEdit;
    private EditText descriptionEdit;
    private EditText commentEdit;
    private TextView marketText;
    private ImageView marketAddIcon;
    private ImageView marketRemoveIcon;
    private ImageView browseIcon;
    private ImageView captureIcon;
    private ImageView receiptImage;
    private Button submitButton;

    // Buffer
    private List<ExpensePurposeDTO> expensePurposes;
    /**
     * Each buffer stays aligned with its spinner: index 0 holds a null prompt entry and index i
     * holds the DTO shown at spinner position i, which validateInput and buildExpenseClaim rely
     * on.
     */
    private List<ExpenseTypeDTO> expenseTypes;
    private List<ExpenseSubTypeDTO> expenseSubTypes;
    private List<BillingOrganizationDTO> billingOrgs;

    /**
     * Launch mode read from the "TYPE" extra; stays empty when the activity is started without
     * extras.
     */
    private String type = "";
    /**
     * Chosen expense date; null means no date yet, which validateInput rejects.
     */
    private Calendar calendar;
    /**
     * Id of the tour plan detail the claim is attached to, or null; when set, it also makes
     * fetchExpenseTypes ask for tour-plan claimable types.
     */
    private Long tourPlanDetailId;

    private MarketDTO market;
    private ExpenseClaimDTO expenseClaim;
    private ExpenseClaimDetailDTO expenseClaimDetail;

    /**
     * Index of this entry in the caller's multi-add list, echoed back with the result; -1 when the
     * extra is absent.
     */
    private int position = -1;
    /**
     * Becomes false once an editable claim arrives in the extras; it decides create versus update
     * and whether the date and market can still be changed.
     */
    private boolean isNew = true;

    private boolean billingOrgEnabled;
    private ImagePicker imagePicker;

    /**
     * Id of the expense type whose sub types were last requested, or null; onTaskResult compares
     * it with the current selection before accepting sub type results.
     */
    private Long expenseTypeId;

    // Listeners
    ImagePickerListener imageListener = new ImagePickerListener() {
        // Stores the picked image's file path plus its type on the detail, creating the detail
        // first if none exists, so buildExpenseClaim sends the image with the claim.
        @Override
        public void onImageSelected(String imageType, String imageUri, String imagePath) {
            if (expenseClaimDetail == null) {
                expenseClaimDetail = new ExpenseClaimDetailDTO();
            }
            expenseClaimDetail.setImage(imagePath);
            expenseClaimDetail.setImageType(imageType);
        }

        @Override
        public void onBitmapSelected(Bitmap bitmap) {
            // Only shows the preview; the data that gets submitted is stored separately by
            // onImageSelected.
            receiptImage.setImageBitmap(bitmap);
        }
    };

    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_expense_claim_add);
    }

    @Override
    protected void readIntentExtras() {
        super.readIntentExtras();
        // Without extras the screen stays in new single-claim mode with no date, market or tour
        // plan detail.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            type = extras.getString("TYPE");
            // Edit mode edits only the first detail of the passed claim; a missing claim or detail
            // is replaced by an empty DTO, so later code can read fields without null checks.
            boolean isEditable = extras.getBoolean("IS_EDITABLE", false);
            if (isEditable) {
                isNew = false;
                expenseClaim = (ExpenseClaimDTO) extras.getSerializable("EXPENSE_CLAIM_KEY");
                if (expenseClaim == null) {
                    expenseClaim = new ExpenseClaimDTO();
                }
                // Converts the claim's stored expense date into the calendar that is shown and
                // later validated.
                calendar = DateUtils.parseDate(expenseClaim.getExpenseDate());
                market = expenseClaim.getMarket();
                List<ExpenseClaimDetailDTO> detailList = expenseClaim.getDetailList();
                if (ValidationUtils.isNotEmpty(detailList)) {
                    expenseClaimDetail = detailList.get(0);
                }
                if (expenseClaimDetail == null) {
                    expenseClaimDetail = new ExpenseClaimDetailDTO();
                }
            }

            // Runs after the edit block, so in tour-plan mode the date and market from the extras
            // override those of an edited claim.
            if (ValidationUtils.isEqual(type, TYPE_FROM_TOUR_PLAN)) {
                // getLong cannot return null, so -1 marks an absent extra and is turned back into
                // null; a missing key gives -1, then null, and no tour plan detail is attached.
                tourPlanDetailId = extras.getLong("TOUR_PLAN_DETAIL_KEY", -1);
                if (tourPlanDetailId == -1) {
                    tourPlanDetailId = null;
                }
                calendar = (Calendar) extras.getSerializable("CALENDAR_KEY");
                market = (MarketDTO) extras.getSerializable("MARKET_KEY");
            } else if (ValidationUtils.isEqual(type, TYPE_FROM_EXPENSE_CLAIM_MULTIPLE_ADD)) {
                // In multi-add mode a date already taken from an edited claim wins; the extra date
                // is used only when none was set.
                if (calendar == null)
                    calendar = (Calendar) extras.getSerializable("CALENDAR_KEY");
                position = extras.getInt("EXPENSE_CLAIM_POSITION_KEY", -1);
            }
        }
    }

    @Override
    protected void bindListeners() {
        super.bindListeners();
        // Every view used here must already be bound by bindViews, otherwise these calls throw
        // NullPointerException.
        dateIcon.setOnClickListener(this::onDateIconClick);
        marketAddIcon.setOnClickListener(this::onMarketAddClick);
        marketRemoveIcon.setOnClickListener(this::onMarketRemoveClick);
        browseIcon.setOnClickListener(this::onBrowseClick);
        captureIcon.setOnClickListener(this::onCaptureClick);
        submitButton.setOnClickListener(this::onSubmitClick);
    }

    @Override
    protected void loadPreferences() {
        super.loadPreferences();
        // loadInitialData, applyVisibility, populateTypes and validateInput all branch on these
        // two flags, so the flags must be read before those run.
        billingOrgEnabled = ApproveDailyHelper.isEnabled(this, ConfigKey.ADD_BILLING_ORGANIZATION_WITH_EXPENSE_CLAIM);
        subTypeEnabled = PermissionChecker.hasPermission(this, PermissionKey.VIEW_EXPENSE_SUB_TYPE);
    }

    @Override
    protected void loadData() {
        super.loadData();
        // Starts asynchronous loads, each of which later refills its spinner. The type search
        // reads tourPlanDetailId, so intent extras must already be read.
        this.fetchExpensePurposes();
        this.fetchExpenseTypes();
        if (billingOrgEnabled) {
            this.fetchBillingOrgs();
        }
    }

    @Override
    public void onResult(ApiResult result) {
        // Receives results from BillingOrgLoader and SubTypeLoader, told apart by tag; they can
        // arrive in any order relative to the API calls and to each other.
        if (result == null) return;
        if (ValidationUtils.isEqual(result.getKey(), BillingOrgLoader.TASK_KEY)) {
            try {
                @SuppressWarnings("unchecked")
                List<BillingOrganizationDTO> billOrgs = (List<BillingOrganizationDTO>) result.getData();
                // An empty list still reaches populateBillingOrgs after the error dialog, leaving
                // only the prompt entry in the spinner.
                if (ValidationUtils.isEmpty(billOrgs)) {
                    showErrorDialog(R.string.dialog_title_error, R.string.expense_claim_no_billing_organization);
                }
                billingOrgs = billOrgs;
                populateBillingOrgs();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (ValidationUtils.isEqual(result.getKey(), SubTypeLoader.TASK_KEY)) {
            try {
                // An ApiError payload is turned into an exception, so the catch block skips
                // updating the spinner.
                if (result.getData() instanceof ApiError) {
                    throw new Exception();
                }
                @SuppressWarnings("unchecked")
                List<ExpenseSubTypeDTO> subTypes = (List<ExpenseSubTypeDTO>) result.getData();
                // Example: the user picks a type, then returns to the prompt before its sub types
                // arrive; onItemSelected has cleared expenseTypeId and the selection is now null,
                // so the late result is discarded.
                BaseEntityDTO selectedExpenseType = getSelectedExpenseType();
                // Ignore results that belong to a previously selected expense type
                if (selectedExpenseType == null || !ValidationUtils.isEqual(selectedExpenseType.getId(), expenseTypeId)) {
                    return;
                }
                expenseSubTypes = subTypes;
                populateSubTypes();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void createHelpers() {
        super.createHelpers();
        // Creates the picker up front; browseImage and captureImage recreate it if it is still
        // null.
        initImagePicker();
    }

    @Override
    protected void bindViews() {
        // findViewById returns null for an id that is not in the layout, which would surface later
        // as a NullPointerException in the populate and listener code.
        super.bindViews();
        dateLayout = findViewById(R.id.ll_date);
        dateText = findViewById(R.id.tv_date);
        dateIcon = findViewById(R.id.iv_date);
        purposeSpinner = findViewById(R.id.spinner_purpose);
        typeSpinner = findViewById(R.id.spinner_type);
        subTypeLayout = findViewById(R.id.ll_sub_type);
        subTypeText = findViewById(R.id.tv_sub_type);
        subTypeSpinner = findViewById(R.id.spinner_sub_type);

        billingOrgLayout = findViewById(R.id.ll_billing_organization);
        billingOrgSpinner = findViewById(R.id.spinner_billing_organization);

        fromEdit = findViewById(R.id.et_from);
        toEdit = findViewById(R.id.et_to);
        amountEdit = findViewById(R.id.et_amount);
        descriptionEdit = findViewById(R.id.et_description);
        commentEdit = findViewById(R.id.et_comment);
        marketText = findViewById(R.id.tv_market);
        marketAddIcon = findViewById(R.id.iv_market_add);
        marketRemoveIcon = findViewById(R.id.iv_market_remove);
        browseIcon = findViewById(R.id.iv_browse);
        captureIcon = findViewById(R.id.iv_capture);
        receiptImage = findViewById(R.id.iv_expense_claim);
        submitButton = findViewById(R.id.btn_submit);
    }

    @Override
    protected void populateViews() {
        super.populateViews();
        // Spinners start with only their prompt entries and are repopulated when the asynchronous
        // lists arrive. populateBillingOrgs runs even with billing disabled, so billingOrgs holds
        // the prompt at index 0 for buildExpenseClaim to read.
        updateTitle();
        updateSubmitText();
        updateDateText();
        populatePurposes();
        populateTypes();
        fillDetailFields();
        updateMarketText();
        populateBillingOrgs();
        loadExpenseImage();
    }

    @Override
    protected void applyVisibility() {
        super.applyVisibility();
        boolean multipleExpenseClaim = ValidationUtils.isEqual(type, TYPE_FROM_EXPENSE_CLAIM_MULTIPLE_ADD);
        // The date row appears only in multi-add mode, and the date icon only for new claims, so
        // an edited claim's date cannot be changed.
        setVisible(dateLayout, multipleExpenseClaim);
        setVisible(dateIcon, isNew);
        setVisible(billingOrgLayout, billingOrgEnabled);
        // The sub type row starts hidden; populateSubTypes shows it once sub types exist for a
        // selected type and the permission allows it.
        setVisible(subTypeLayout,false);
    }

    @Override
    protected void onActivityResult(
            int requestCode,
            int resultCode,
            Intent data
    ) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are routed by request code; cancelled results and null data are ignored, leaving
        // the current image and market as they were.
        if (requestCode == REQUEST_CAPTURE) {
            if (resultCode == RESULT_OK) {
                if (imagePicker != null) {
                    // A capture result carries no data intent, so ImagePicker is called without
                    // one.
                    imagePicker.onCameraResult();
                }
            }
        } else if (requestCode == REQUEST_BROWSE) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    if (imagePicker != null) {
                        imagePicker.onGalleryResult(data);
                    }
                }
            }
        } else if (requestCode == EXPENSE_CLAIM_MARKET_REQUEST_KEY) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    Bundle bundle = data.getExtras();
                    if (bundle != null) {
                        // The chosen market replaces any current one, and the label and add/remove
                        // icons are refreshed.
                        market = (MarketDTO) bundle.getSerializable("MARKET_DETAILS_KEY");
                        updateMarketText();
                    }
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    ///////////////////////////////////////////////////////////////////////
    // Click handlers

    private void onDateIconClick(View view) {
        openDatePicker();
    }

    private void onMarketAddClick(View view) {
        openMarketPicker();
    }

    private void onMarketRemoveClick(View view) {
        clearMarket();
    }

    private void onBrowseClick(View view) {
        browseImage();
    }

    private void onCaptureClick(View view) {
        captureImage();
    }

    private void onSubmitClick(View view) {
        finishOrSubmit();
    }

    /**
     * Runs when the user confirms the missing-billing-organization warning. It submits straight to
     * the server rather than going through finishOrSubmit, and buildExpenseClaim then records the
     * prompt entry as a null billing organization.
     */
    private void onBillingWarningConfirm(DialogInterface dialogInterface, int i) {
        submitExpenseClaim();
    }

    ///////////////////////////////////////////////////////////////////////
    // Populate views
    private void populateBillingOrgs() {
        // Ensures the prompt sentinel exists exactly once; a list already starting with null is
        // left alone, so repeated calls do not stack prompts. Example: [A, B] becomes [null, A,
        // B], and the spinner shows the select prompt, A and B.
        if (billingOrgs == null) billingOrgs = new ArrayList<>();
        // A null entry at index 0 stands for the "select" prompt
        if (billingOrgs.isEmpty() || billingOrgs.get(0) != null) {
            billingOrgs.add(0, null);
        }
        List<String> items = new ArrayList<>();
        for (BillingOrganizationDTO billOrg : billingOrgs) {
            String name = (billOrg == null) ? getResources().getString(R.string.expense_claim_billing_organization_select) : billOrg.getName();
            items.add(name);
        }
        ArrayAdapter<String> dataAdapter =
                new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, items);
        billingOrgSpinner.setAdapter(dataAdapter);

        // In edit mode, the claim's billing organization is preselected by matching its name among
        // the spinner labels; otherwise the prompt at position 0 stays selected.
        int selection = 0;
        if (expenseClaim != null && expenseClaim.getBillingOrg() != null) {
            selection = UiUtils.indexOf(items, expenseClaim.getBillingOrg().getName());
        }
        billingOrgSpinner.setSelection(selection);
    }

    private void updateDateText() {
        // Leaves the previous text untouched while no date is set.
        if (calendar != null) {
            String dateString = DateUtils.formatDate(calendar);
            String text = String.format("%s", dateString);
            dateText.setText(text);
        }
    }

    private void loadExpenseImage() {
        // Loads only when the detail already carries image data; the placeholder shows while
        // loading, and the error drawable shows if Picasso cannot load the stored string.
        if (
                expenseClaimDetail != null &&
                        ValidationUtils.isNotEmpty(expenseClaimDetail.getImage())
        ) {
            Picasso
                    .get()
                    .load(expenseClaimDetail.getImage())
                    .placeholder(
                            getResources()
                                    .getDrawable(R.drawable.ic_expense_claim))
                    .error(getResources()
                            .getDrawable(R.drawable.baseline_sync_problem_black_48)
                    )
                    .into(receiptImage);
        }
    }

    private void updateMarketText() {
        if (market != null) {
            marketText.setText(UiUtils.getDisplayText(this, market.getMarketName()));
        } else {
            marketText.setText(R.string.dummy_string);
        }

        // The add and remove icons are mutually exclusive, and both stay hidden in edit mode, so
        // an existing claim's market is read-only.
        setVisible(marketAddIcon, isNew && market == null);
        setVisible(marketRemoveIcon, isNew && market != null);
    }

    private void fillDetailFields() {
        // Only edit mode has stored values to show; readIntentExtras always creates
        // expenseClaimDetail when isNew is false, so it is non-null here.
        if (!isNew) {
            amountEdit.setText(ValidationUtils.nullToEmpty(ValidationUtils.format(expenseClaimDetail.getAmount())));
            fromEdit.setText(ValidationUtils.nullToEmpty(expenseClaimDetail.getFrom()));
            toEdit.setText(ValidationUtils.nullToEmpty(expenseClaimDetail.getTo()));
            descriptionEdit.setText(ValidationUtils.nullToEmpty(expenseClaimDetail.getDescription()));
            commentEdit.setText(ValidationUtils.nullToEmpty(expenseClaimDetail.getComment()));
        }
    }

    private void populatePurposes() {
        // Uses the same prompt-at-0 pattern as populateBillingOrgs; in edit mode the stored
        // purpose is preselected by name.
        if (expensePurposes == null) expensePurposes = new ArrayList<>();
        List<String> items = new ArrayList<>();
        if (expensePurposes.isEmpty() || expensePurposes.get(0) != null) {
            expensePurposes.add(0, null);
        }
        for (ExpensePurposeDTO expensePurpose : expensePurposes) {
            String name = (expensePurpose == null) ? getResources().getString(R.string.expense_purpose_select) : expensePurpose.getName();
            items.add(name);
        }
        ArrayAdapter<String> dataAdapter =
                new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, items);
        purposeSpinner.setAdapter(dataAdapter);
        int selection = 0;
        if (expenseClaimDetail != null && expenseClaimDetail.getExpensePurpose() != null) {
            selection = UiUtils.indexOf(items, expenseClaimDetail.getExpensePurpose().getName());
        }
        purposeSpinner.setSelection(selection);
    }

    private void populateSubTypes() {
        if (expenseSubTypes == null) expenseSubTypes = new ArrayList<>();
        // Existence is measured before the prompt is inserted, because afterwards the list is
        // never empty.
        boolean subTypesExist = ValidationUtils.isNotEmpty(expenseSubTypes);
        List<String> items = new ArrayList<>();
        if (expenseSubTypes.isEmpty() || expenseSubTypes.get(0) != null) {
            expenseSubTypes.add(0, null);
        }
        // With the type prompt selected, any fetched sub types are discarded and the row is
        // hidden, leaving only the prompt entry.
        if (typeSpinner.getSelectedItemPosition() == 0) {
            expenseSubTypes.clear();
            expenseSubTypes.add(0, null);
            subTypesExist = false;
        }
        boolean visible = subTypeEnabled && subTypesExist;
        setVisible(subTypeLayout, visible);

        ExpenseTypeDTO expenseType = getSelectedExpenseType();
        // The selected type may supply its own label for the sub type row; a missing or empty
        // label falls back to the generic string.
        String title = (expenseType == null) ? null : expenseType.getExpenseSubTypeTitle();
        if (ValidationUtils.isEmpty(title)) {
            title = getResources().getString(R.string.expense_claim_sub_type);
        }
        subTypeText.setText(title);

        for (ExpenseSubTypeDTO expenseSubType : expenseSubTypes) {
            String name = (expenseSubType == null) ? getResources().getString(R.string.expense_sub_type_select) : expenseSubType.getName();
            items.add(name);
        }
        ArrayAdapter<String> dataAdapter =
                new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, items);
        subTypeSpinner.setAdapter(dataAdapter);
        int selection = 0;
        if (expenseClaimDetail != null && expenseClaimDetail.getExpenseSubType() != null) {
            selection = UiUtils.indexOf(items, expenseClaimDetail.getExpenseSubType().getName());
        }
        subTypeSpinner.setSelection(selection);
    }

    private void updateSubmitText() {
        String text = (ValidationUtils.isEqual(type, TYPE_FROM_EXPENSE_CLAIM_MULTIPLE_ADD)) ? getResources().getString(R.string.common_done) : getResources().getString(R.string.common_submit);
        submitButton.setText(text);
    }

    private void updateTitle() {
        if (!isNew) setTitle(R.string.title_activity_expense_claim_edit);
    }

    private void populateTypes() {
        // Rebuilding the adapter also re-registers the selection listener; this runs once with the
        // empty initial list and again when the type search returns.
        if (expenseTypes == null) expenseTypes = new ArrayList<>();
        List<String> items = new ArrayList<>();
        if (expenseTypes.isEmpty() || expenseTypes.get(0) != null) {
            expenseTypes.add(0, null);
        }
        for (ExpenseTypeDTO expenseType : expenseTypes) {
            String name = (expenseType == null) ? getResources().getString(R.string.expense_type_select) : expenseType.getName();
            items.add(name);
        }
        ArrayAdapter<String> dataAdapter =
                new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, items);
        typeSpinner.setAdapter(dataAdapter);
        int selection = 0;
        if (expenseClaimDetail != null && expenseClaimDetail.getExpenseType() != null) {
            selection = UiUtils.indexOf(items, expenseClaimDetail.getExpenseType().getName());
        }
        typeSpinner.setSelection(selection);
        typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // A real type with sub types enabled starts a fresh fetch with an emptied list, so
                // the row hides until results arrive. The prompt, or disabled sub types, clears
                // expenseTypeId instead, so any pending result is dropped.
                if (subTypeEnabled && typeSpinner.getSelectedItemPosition() != 0) {
                    expenseSubTypes = new ArrayList<>();
                    fetchExpenseSubTypes();
                } else {
                    expenseTypeId = null;
                }
                populateSubTypes();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        // Covers the preselected type of an edited claim: the row is reset, and sub types are
        // fetched for that type without waiting for a selection event.
        if (subTypeEnabled && selection != 0) {
            expenseSubTypes = new ArrayList<>();
            populateSubTypes();
            fetchExpenseSubTypes();
        }
    }

    ///////////////////////////////////////////////////////////////////////
    // Actions

    private void browseImage() {
        // Recreates the picker if createHelpers has not set one.
        if (imagePicker == null) {
            initImagePicker();
        }
        imagePicker.openGallery();
    }

    private void captureImage() {
        if (imagePicker == null) {
            initImagePicker();
        }
        imagePicker.show();
    }

    private void openDatePicker() {
        showDatePickerDialog();
    }

    private void submitExpenseClaim() {
        // Sends the DTO built from the current form: create when isNew, otherwise update of the
        // passed claim.
        Retrofit apiClient = ApiClientProvider.get(this);

        ExpenseClaimDTO expenseClaim = buildExpenseClaim();
        ExpenseClaimApi expenseClaimApi = apiClient.create(ExpenseClaimApi.class);
        Call<BaseAddResponse> expenseClaimCall = (isNew) ? expenseClaimApi.create(expenseClaim) : expenseClaimApi.update(expenseClaim);
        showProgress();
        expenseClaimCall.enqueue(new Callback<BaseAddResponse>() {
            @Override
            public void onResponse(
                    Call<BaseAddResponse> call,
                    Response<BaseAddResponse> response
            ) {
                hideProgress();
                // A 401 refreshes the token and informs the user, but the request is not repeated;
                // the user has to submit again.
                if (response.code() == 401) {
                    try {
                        TokenHelper.refreshToken(context);
                        showErrorDialog(R.string.dialog_title_error, R.string.common_refresh_token_updated);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (response.isSuccessful() || response.body() != null) {
                    handleSubmitResponse(response.body());
                } else
                    try {
                        // Error bodies are parsed as the same response type, so server messages
                        // reach the user through the same handler; bodies that fail to parse are
                        // logged and shown in an error dialog.
                        String errJson = response.errorBody().string();
                        BaseAddResponse baseAddResponse = new ObjectMapper().readValue(errJson, BaseAddResponse.class);
                        handleSubmitResponse(baseAddResponse);
                    } catch (Exception e) {
                    e.printStackTrace();
                    showErrorDialog(R.string.dialog_title_error, e.getMessage());
                }
            }

            @Override
            public void onFailure(Call<BaseAddResponse> call, Throwable t) {
                hideProgress();
                // Network-level failures show the throwable's message in an error dialog.
                showErrorDialog(R.string.dialog_title_error, t.getMessage());
            }
        });
    }

    private void fetchExpensePurposes() {
        Retrofit apiClient = ApiClientProvider.get(this);
        SearchCriteriaDTO searchCriteria = new SearchCriteriaDTO();
        // Only active purposes are requested.
        searchCriteria.setActive(true);

        ExpensePurposeApi expensePurposeApi = apiClient.create(ExpensePurposeApi.class);
        Call<ExpensePurposeListResponse> expensePurposeCall = expensePurposeApi.search(searchCriteria);
        showProgress();
        expensePurposeCall.enqueue(new Callback<ExpensePurposeListResponse>() {
            @Override
            public void onResponse(
                    Call<ExpensePurposeListResponse> call,
                    Response<ExpensePurposeListResponse> response
            ) {
                hideProgress();
                // Uses the same status handling as submitExpenseClaim: a 401 refreshes the token,
                // bodies go to the handler, and error bodies are parsed into the list response.
                if (response.code() == 401) {
                    try {
                        TokenHelper.refreshToken(context);
                        showErrorDialog(R.string.dialog_title_error, R.string.common_refresh_token_updated);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (response.isSuccessful() || response.body() != null) {
                    handlePurposeListResponse(response.body());
                } else
                    try {
                        String errJson = response.errorBody().string();
                        ExpensePurposeListResponse expensePurposeListResponse = new ObjectMapper().readValue(errJson, ExpensePurposeListResponse.class);
                        handlePurposeListResponse(expensePurposeListResponse);
                    } catch (Exception e) {
                    e.printStackTrace();
                    showErrorDialog(R.string.dialog_title_error, e.getMessage());
                }
            }

            @Override
            public void onFailure(Call<ExpensePurposeListResponse> call, Throwable t) {
                hideProgress();
                showErrorDialog(R.string.dialog_title_error, t.getMessage());
            }
        });
    }

    private void fetchExpenseSubTypes() {
        SubTypeLoader subTypeLoader = new SubTypeLoader(this, this);
        ExpenseTypeDTO selectedType = getSelectedExpenseType();
        // expenseTypeId is cleared, then set to the selected type's id, so after this method it
        // names the type of the latest request; with no type selected, the loader runs without an
        // id.
        expenseTypeId = null;
        if (selectedType != null) {
            subTypeLoader.setExpenseTypeId(expenseTypeId = selectedType.getId());
        }
        subTypeLoader.load();
    }

    private void fetchExpenseTypes() {
        Retrofit apiClient = ApiClientProvider.get(this);
        SearchCriteriaDTO searchCriteria = new SearchCriteriaDTO();
        searchCriteria.setActive(true);
        // Asks for tour-plan claimable types only when a tour plan detail id is present.
        searchCriteria.setClaimFromTourPlan(tourPlanDetailId != null);

        ExpenseTypeApi expenseTypeApi = apiClient.create(ExpenseTypeApi.class);
        Call<ExpenseTypeListResponse> expenseTypeCall = expenseTypeApi.search(searchCriteria);
        showProgress();
        expenseTypeCall.enqueue(new Callback<ExpenseTypeListResponse>() {
            @Override
            public void onResponse(
                    Call<ExpenseTypeListResponse> call,
                    Response<ExpenseTypeListResponse> response
            ) {
                hideProgress();
                // Uses the same status handling as the purpose search, with results going to
                // handleTypeListResponse.
                if (response.code() == 401) {
                    try {
                        TokenHelper.refreshToken(context);
                        showErrorDialog(R.string.dialog_title_error, R.string.common_refresh_token_updated);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (response.isSuccessful() || response.body() != null) {
                    handleTypeListResponse(response.body());
                } else
                    try {
                        String errJson = response.errorBody().string();
                        ExpenseTypeListResponse expenseTypeListResponse = new ObjectMapper().readValue(errJson, ExpenseTypeListResponse.class);
                        handleTypeListResponse(expenseTypeListResponse);
                    } catch (Exception e) {
                    e.printStackTrace();
                    showErrorDialog(R.string.dialog_title_error, e.getMessage());
                }
            }

            @Override
            public void onFailure(Call<ExpenseTypeListResponse> call, Throwable t) {
                hideProgress();
                showErrorDialog(R.string.dialog_title_error, t.getMessage());
            }
        });
    }

    private void showDatePickerDialog() {
        DatePickerDialog.OnDateSetListener onDateSetListener = new
                DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(
                            DatePicker datePicker,
                            int year,
                            int month,
                            int dayOfMonth
                    ) {
                        // Month is zero-based in both DatePicker and Calendar, so it is copied
                        // through unchanged; a newly created Calendar keeps its current
                        // time-of-day fields.
                        if (calendar == null) {
                            calendar = Calendar.getInstance();
                        }
                        calendar.set(Calendar.YEAR, year);
                        calendar.set(Calendar.MONTH, month);
                        calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                        updateDateText();
                    }
                };
        // The dialog opens on the stored date, or on today when none has been chosen.
        Calendar selection = calendar == null ? Calendar.getInstance() : calendar;
        DatePickerDialog datePickerDialog = new DatePickerDialog(this, onDateSetListener,
                selection.get(Calendar.YEAR),
                selection.get(Calendar.MONTH),
                selection.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.show();
    }

    private boolean validateInput() {
        // Checks run in order and stop at the first failure, so only one message is shown; spinner
        // position 0 is the prompt entry and counts as not chosen.
        if (calendar == null) {
            showMessage(R.string.expense_claim_validation_date);
            return false;
        }
        if (purposeSpinner.getSelectedItemPosition() == 0) {
            showMessage(R.string.expense_validation_purpose);
            return false;
        }
        if (typeSpinner.getSelectedItemPosition() == 0) {
            showMessage(R.string.expense_validation_type);
            return false;
        }
        // Blank or non-numeric text is refused; the number itself is parsed in buildExpenseClaim.
        if (!ValidationUtils.isNumeric(amountEdit.getText().toString())) {
            showMessage(R.string.expense_validation_amount);
            return false;
        }
        // A missing billing organization gives a warning the user may confirm rather than a hard
        // error; false is still returned, so finishOrSubmit does nothing more and the confirm
        // callback does the submitting.
        if (billingOrgEnabled && billingOrgSpinner.getSelectedItemPosition() == 0) {
            showConfirmDialog(
                    R.string.dialog_title_warning,
                    getString(R.string.expense_validation_billing_organization),
                    (dialog, which) -> onBillingWarningConfirm(dialog, which),
                    null
            );
            return false;
        }
        return true;
    }

    ///////////////////////////////////////////////////////////////////////
    // Handlers

    private void handleTypeListResponse(ExpenseTypeListResponse response) {
        try {
            // checkResponse runs first; a missing data object or content list becomes an exception
            // whose message appears in an error dialog, and the old buffer stays in place.
            checkResponse(response);
            ExpenseTypeListResponseData data = response.getData();
            if (data == null) {
                throw new MissingDataException("Data");
            }
            List<ExpenseTypeDTO> typeList = data.getContent();
            if (typeList == null) {
                throw new MissingDataException("Expense Type List");
            }
            // The new list replaces the buffer, and populateTypes then inserts the prompt at index
            // 0 of this same list.
            this.expenseTypes = typeList;
            populateTypes();
        } catch (Exception e) {
            showErrorDialog(R.string.dialog_title_error, e.getMessage());
        }
    }

    private void handlePurposeListResponse(ExpensePurposeListResponse response) {
        try {
            checkResponse(response);
            ExpensePurposeListResponseData data = response.getData();
            if (data == null) {
                throw new MissingDataException("Data");
            }
            List<ExpensePurposeDTO> purposeList = data.getContent();
            if (purposeList == null) {
                throw new MissingDataException("Expense Purpose List");
            }
            this.expensePurposes = purposeList;
            populatePurposes();
        } catch (Exception e) {
            showErrorDialog(R.string.dialog_title_error, e.getMessage());
        }
    }

    private void handleSubmitResponse(BaseAddResponse response) {
        try {
            // Success requires a response that passes checkResponse and carries a saved id; only
            // then is the success dialog shown.
            checkResponse(response);
            BaseAddResponseData data = response.getData();
            if (data == null) {
                throw new MissingDataException("Data");
            }
            Long id = data.getId();
            if (id == null) {
                throw new MissingDataException("Id");
            }
            showSuccessDialog(R.string.dialog_title_success, R.string.expense_claim_submit_success);
        } catch (Exception e) {
            showErrorDialog(R.string.dialog_title_error, e.getMessage());
        }
    }

    ///////////////////////////////////////////////////////////////////////
    // Pickers

    private void openMarketPicker() {
        // The chosen market comes back through onActivityResult under
        // EXPENSE_CLAIM_MARKET_REQUEST_KEY.
        Intent intent = new Intent(this, MarketActivity.class);
        startActivityForResult(intent, EXPENSE_CLAIM_MARKET_REQUEST_KEY);
    }

    private void clearMarket() {
        this.market = null;
        updateMarketText();
    }

    ///////////////////////////////////////////////////////////////////////
    // Others

    private void finishOrSubmit() {
        if (validateInput()) {
            // Multi-add mode hands the built claim and its list position back to the caller and
            // closes without any network call; the other modes send it to the server.
            if (ValidationUtils.isEqual(type, TYPE_FROM_EXPENSE_CLAIM_MULTIPLE_ADD)) {
                Intent returnIntent = new Intent();
                returnIntent.putExtra("EXPENSE_CLAIM_DETAILS_KEY", buildExpenseClaim());
                returnIntent.putExtra("EXPENSE_CLAIM_POSITION_KEY", position);
                setResult(RESULT_OK, returnIntent);
                finish();
            } else {
                submitExpenseClaim();
            }
        }
    }

    private ExpenseClaimDTO buildExpenseClaim() {
        // Reuses the passed claim in edit mode, so fields not on this form keep their values; the
        // date and market are written only for new claims, because they cannot change when
        // editing.
        if (expenseClaim == null) expenseClaim = new ExpenseClaimDTO();
        if (isNew) {
            expenseClaim.setExpenseDate(DateUtils.formatApiDate(calendar));
            expenseClaim.setMarket(this.market);
        }
        if (expenseClaimDetail == null) {
            expenseClaimDetail = new ExpenseClaimDetailDTO();
        }
        // Spinner positions index the buffers directly because of the prompt at 0; validateInput
        // has already ensured that purpose and type positions are above 0 before any caller gets
        // here.
        expenseClaimDetail.setExpensePurpose(expensePurposes.get(purposeSpinner.getSelectedItemPosition()));
        expenseClaimDetail.setExpenseType(expenseTypes.get(typeSpinner.getSelectedItemPosition()));

        ExpenseSubTypeDTO expenseSubType = null;
        // A sub type is taken only while its row is visible and the position is in range;
        // otherwise null is set, replacing any sub type the detail had.
        if (subTypeLayout.getVisibility() == View.VISIBLE && expenseSubTypes != null) {
            int position = subTypeSpinner.getSelectedItemPosition();
            if (position >= 0 && position < expenseSubTypes.size()) {
                expenseSubType = expenseSubTypes.get(position);
            }
        }
        expenseClaimDetail.setExpenseSubType(expenseSubType);

        if (tourPlanDetailId != null) {
            TourPlanDetailDTO tourPlanDetail = new TourPlanDetailDTO();
            tourPlanDetail.setId(tourPlanDetailId);
            expenseClaimDetail.setTourPlanDetail(tourPlanDetail);
        }
        // With billing disabled or the prompt selected, position 0 yields the null prompt entry,
        // so no billing organization is set.
        expenseClaim.setBillingOrg(billingOrgs.get(billingOrgSpinner.getSelectedItemPosition()));
        expenseClaimDetail.setFrom(fromEdit.getText().toString());
        expenseClaimDetail.setTo(toEdit.getText().toString());

        // Text that Double.valueOf cannot parse was refused in validateInput; "12.50" gives
        // 12.5.
        double amount = 0;
        try {
            amount = Double.valueOf(amountEdit.getText().toString());
        } catch (NumberFormatException e) {
        }
        expenseClaimDetail.setAmount(amount);
        expenseClaimDetail.setDescription(descriptionEdit.getText().toString());
        expenseClaimDetail.setComment(commentEdit.getText().toString());
        // The claim always carries exactly this one detail, replacing any detail list it came
        // with.
        expenseClaim.setDetailList(Collections.singletonList(expenseClaimDetail));
        return expenseClaim;
    }

    private void initImagePicker() {
        this.imagePicker = new ImagePicker(this, imageListener);
    }

    private ExpenseTypeDTO getSelectedExpenseType() {
        // Returns null for the prompt at position 0, for out-of-range positions such as
        // AdapterView.INVALID_POSITION (-1), and before the list or spinner exists.
        if (expenseTypes != null && typeSpinner != null) {
            int selectedItemPosition = typeSpinner.getSelectedItemPosition();
            if (selectedItemPosition >= 0 && selectedItemPosition < expenseTypes.size()) {
                return expenseTypes.get(selectedItemPosition);
            }
        }
        return null;
    }

    private void fetchBillingOrgs() {
        // Results come back through onTaskResult under BillingOrgLoader.TASK_KEY.
        BillingOrgLoader billingOrgLoader = new BillingOrgLoader(this, this);
        billingOrgLoader.load();
    }
}
