/*
 * Collects and submits a sample requisition in one of three modes chosen by intent extras: primary
 * (distributor only), dealer (customer plus distributor) or project (a site chosen earlier).
 * Customer, distributor, site and product choices come back from list screens through
 * onActivityResult. Each picked product goes through a quantity dialog into requisiteProducts.
 * Every change redraws the matching views from the fields, so the fields are the single source of
 * the screen's state. On submit the list is checked, one of three submitters sends a
 * SampleRequisitionDTO, and its reply comes back through onResult, told apart by the submitter's
 * ACTION.
 */
package com.dalveno.generic.ui.requisition;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.dalveno.generic.dto.CustomerDTO;
import com.dalveno.generic.dto.DistributorDTO;
import com.dalveno.generic.dto.ProductDTO;
import com.dalveno.generic.dto.SampleRequisiteProductDTO;
import com.dalveno.generic.dto.SampleRequisitionDTO;
import com.dalveno.generic.ui.customer.CustomerListActivity;
import com.dalveno.generic.ui.distributor.DistributorListActivity;
import com.dalveno.generic.ui.product.OrderProductV2Activity;
import com.dalveno.generic.ui.project.SiteListFragment;
import com.dalveno.rtm.R;

import helper.ProductHelper;

import h5.DealerRequisitionSubmitter;
import h5.PrimaryRequisitionSubmitter;
import h5.ProjectRequisitionSubmitter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import api.ApiError;
import api.ApiResult;
import api.ClaimResponseListener;

import base.BaseActivity;

import repository.DistributorRepository;
import repository.PrimaryDistributorRepository;

import showDetailProducts.ProjectEntry;

import utils.DateUtils;
import utils.UiUtils;
import u9.ValidationUtils;

import w1.ProjectDtoConverter;

/**
 * The activity is passed as the ClaimResponseListener to every submitter, so all submit replies
 * arrive in onResult.
 */
public class SampleRequisitionAddActivity extends BaseActivity implements ClaimResponseListener {

    /**
     * Read from IS_PRIMARY_ORDER. It hides the customer section, picks the distributor lookup in
     * autoSelectDistributor and the submit branch, and goes to the product list as IS_PRIMARY.
     */
    private boolean isPrimary;
    /**
     * When true the project views replace the customer and distributor sections and the project
     * submit branch is used, whatever isPrimary holds.
     */
    private boolean isForProject;
    private DistributorDTO distributor;
    private CustomerDTO customer;
    private ProjectEntry project;
    /**
     * Stays null until addProduct adds the first product. Rows and their quantity fields point
     * into it by list index.
     */
    List<SampleRequisiteProductDTO> requisiteProducts;
    /**
     * Never changed in the code shown; it is only passed to ProductTitleUtils.buildTitle for the
     * dialog title.
     */
    private boolean quantityNotFractional = false;
    /**
     * Set only by autoSelectDistributor. While true, neither the distributor nor the customer
     * remove button is shown.
     */
    private boolean distributorAutoSelected = false;

    //Customer
    private LinearLayout customerAddLayout, customerLayout;
    private ImageView customerAddButton, customerRemoveButton;
    private TextView customerNameView, customerAddressView, customerCodeView;

    //Distributor
    private LinearLayout distributorAddLayout, distributorLayout;
    private ImageView distributorAddButton, distributorRemoveButton;
    private TextView distributorNameView, distributorCodeView, distributorAddressView;

    //Project
    private LinearLayout projectAddLayout, projectLayout;
    private ImageView  projectAddButton,projectRemoveButton;
    private TextView projectNameView, projectAddressView, projectCodeView;

    //Products
    private ImageView addItemButton;
    private LinearLayout productListLayout;

    private TextView startDateView;
    private ImageView startDateButton;
    private EditText shippingAddressEdit;
    private Button submitButton;
    /**
     * Stays null until the user picks a date. It is sent as the expected date by every branch.
     */
    private Calendar startDate;

    /**
     * The four request codes only need to differ from each other, so onActivityResult can tell
     * which list screen is answering.
     */
    private final int distributorRequestCode = 101;
    private final int customerRequestCode = 102;
    private final int productRequestCode = 103;
    private final int projectRequestCode = 104;



    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_sample_requisition_add);
    }

    /**
     * Restores the mode flags and any preselected distributor, customer or site from the launching
     * intent. With no extras every flag stays false and every selection stays null.
     */
    @Override
    protected void readIntentExtras() {
        super.readIntentExtras();
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            isPrimary = bundle.getBoolean("IS_PRIMARY_ORDER", false);
            distributor = (DistributorDTO) bundle.getSerializable("DISTRIBUTOR_DETAILS_KEY");
            customer = (CustomerDTO) bundle.getSerializable("CUSTOMER_DETAILS_KEY");
            project = (ProjectEntry) bundle.getSerializable("site");
            isForProject = bundle.getBoolean("IS_FOR_PROJECT", false);
        }
    }

    /**
     * Wires each button to a one-line handler. The views must already be bound, or these calls hit
     * null fields.
     */
    @Override
    protected void bindListeners() {
        super.bindListeners();
        customerAddButton.setOnClickListener(this::onAddCustomerClick);
        customerRemoveButton.setOnClickListener(this::onRemoveCustomerClick);
        distributorAddButton.setOnClickListener(this::onAddDistributorClick);
        distributorRemoveButton.setOnClickListener(this::onRemoveDistributorClick);
        projectAddButton.setOnClickListener(this::onAddProjectClick);
        projectRemoveButton.setOnClickListener(this::onProjectRemoveClick);
        addItemButton.setOnClickListener(this::onAddProductClick);
        startDateButton.setOnClickListener(this::onStartDateClick);
        submitButton.setOnClickListener(this::onSubmitClick);
    }

    @Override
    protected void loadPreferences() {
        super.loadPreferences();
    }

    /**
     * Gives the same reply for all three submitters. An ApiError result is thrown and caught
     * inside the branch, so the success dialog is skipped and only a stack trace is printed. A
     * null result or an unknown action does nothing.
     */
    @Override
    public void onResult(ApiResult apiResult) {
        if (apiResult == null) {
            return;
        }
        if (ValidationUtils.isEqual(apiResult.getKey(), PrimaryRequisitionSubmitter.ACTION)) {
            try {
                if (apiResult.getData() instanceof ApiError) {
                    throw new Exception();
                }
                showSuccessDialog(R.string.dialog_title_success, R.string.submit_successful);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        else if (ValidationUtils.isEqual(apiResult.getKey(), DealerRequisitionSubmitter.ACTION)) {
            try {
                if (apiResult.getData() instanceof ApiError) {
                    throw new Exception();
                }
                showSuccessDialog(R.string.dialog_title_success, R.string.submit_successful);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        else if (ValidationUtils.isEqual(apiResult.getKey(), ProjectRequisitionSubmitter.ACTION)) {
            try {
                if (apiResult.getData() instanceof ApiError) {
                    throw new Exception();
                }
                showSuccessDialog(R.string.dialog_title_success, R.string.submit_successful);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Auto-selection depends on isPrimary and customer, so it gives its intended result only after
     * loadArguments has filled them.
     */
    @Override
    protected void createHelpers() {
        super.createHelpers();
        autoSelectDistributor();
    }

    /**
     * Every id must exist in activity_sample_requisition_add, because later code calls methods on
     * these fields without null checks.
     */
    @Override
    protected void bindViews() {
        super.bindViews();
        //Customers
        customerAddLayout = findViewById(R.id.ll_customer_add);
        customerAddButton = findViewById(R.id.iv_customer_add);
        customerLayout = findViewById(R.id.ll_customer);
        customerNameView = findViewById(R.id.tv_customer_name);
        customerAddressView = findViewById(R.id.tv_customer_address);
        customerCodeView = findViewById(R.id.tv_customer_code);
        customerRemoveButton = findViewById(R.id.iv_customer_remove);

        //Distributor
        distributorAddLayout = findViewById(R.id.ll_distributor_add);
        distributorAddButton = findViewById(R.id.iv_distributor_add);
        distributorLayout = findViewById(R.id.ll_distributor);
        distributorNameView = findViewById(R.id.tv_distributor_name);
        distributorRemoveButton = findViewById(R.id.iv_distributor_remove);
        distributorCodeView = findViewById(R.id.tv_distributor_code);
        distributorAddressView = findViewById(R.id.tv_distributor_address);

        //Project
        projectAddLayout = findViewById(R.id.ll_project_add);
        projectLayout = findViewById(R.id.ll_project);
        projectAddButton = findViewById(R.id.iv_project_add);
        projectRemoveButton = findViewById(R.id.iv_project_remove);
        projectNameView = findViewById(R.id.tv_project_name);
        projectAddressView = findViewById(R.id.tv_project_address);
        projectCodeView = findViewById(R.id.tv_project_code);

        //Products
        addItemButton = findViewById(R.id.iv_add_item);
        productListLayout = findViewById(R.id.ll_product_list);
        startDateView = findViewById(R.id.tv_start_date);
        startDateButton = findViewById(R.id.iv_start_date);
        shippingAddressEdit = findViewById(R.id.et_shipping_address);
        submitButton = findViewById(R.id.btn_submit);
    }

    /**
     * The order matters. updateProjectViews runs after the distributor and customer updates, so in
     * project mode it overrides whatever visibility they set.
     */
    @Override
    protected void populateViews() {
        super.populateViews();
        updateDistributorViews();
        updateCustomerViews();
        updateProjectViews();
        refreshProductList();
        updateDateView();
    }

    /**
     * Each branch acts only on RESULT_OK with non-null extras, so a cancelled pick leaves the
     * current choice as it was. A returned null distributor or customer clears that choice, but a
     * null project is ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == distributorRequestCode) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    Bundle bundle = data.getExtras();
                    if (bundle != null) {
                        distributor = (DistributorDTO) bundle.getSerializable("DISTRIBUTOR_DETAILS_KEY");
                        updateDistributorViews();
                    }
                }
            }
        }
        else if (requestCode == customerRequestCode) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    Bundle bundle = data.getExtras();
                    if (bundle != null) {
                        customer = (CustomerDTO) bundle.getSerializable("CUSTOMER_DETAILS_KEY");
                        updateCustomerViews();
                    }
                }
            }
        }
        else if (requestCode == productRequestCode) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    Bundle bundle = data.getExtras();
                    if (bundle != null) {
                        // A picked product is not added yet. The quantity dialog adds it only when
                        // the user presses OK.
                        ProductDTO product = (ProductDTO) bundle.getSerializable("PRODUCT_DETAILS_KEY");
                        if (product != null) {
                            showQuantityDialog(product);
                        }
                    }
                }
            }
        }
        else if (requestCode == projectRequestCode) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    Bundle bundle = data.getExtras();
                    if (bundle != null) {
                        project = (ProjectEntry) bundle.getSerializable("PROJECT_DETAILS_KEY");
                        if (project != null) {
                            updateProjectViews();
                        }
                    }
                }
            }
        }
    }

    /**
     * Leaving the screen loses the unsent requisition, so back goes through a warning dialog and
     * finish runs only from its positive button.
     */
    @Override
    public void onBackPressed() {
        showConfirmDialog(
                R.string.dialog_title_warning,
                getResources().getString(R.string.sample_requisition_exit),
                (dialog, id) -> {
                    finish();
                },
                null
        );
    }

    /**
     * Fills the distributor card from the distributor field, or shows the add row when it is null.
     * In project mode it returns early, and updateProjectViews handles the distributor layouts.
     */
    private void updateDistributorViews() {
        // For project requisitions only the project views are hidden here; updateProjectViews shows them
        if (ValidationUtils.isTrue(isForProject)) {
            projectAddLayout.setVisibility(View.GONE);
            projectLayout.setVisibility(View.GONE);
            return;
        }
        // Otherwise hide project UI completely
        projectAddLayout.setVisibility(View.GONE);
        projectLayout.setVisibility(View.GONE);

        if (distributor != null) {
            distributorNameView.setText(
                    String.format(
                            getResources().getString(R.string.order_add_distributor_name),
                            distributor.getName()
                    )
            );

            distributorCodeView.setText(
                    String.format(
                            getResources().getString(R.string.order_add_distributor_code),
                            distributor.getCode()
                    )
            );

            distributorAddressView.setText(
                    String.format(
                            getResources().getString(R.string.order_add_distributor_address),
                            distributor.getAddress()
                    )
            );

            distributorAddLayout.setVisibility(View.GONE);
            distributorLayout.setVisibility(View.VISIBLE);

            // An auto-selected distributor cannot be removed here, only replaced through
            // onActivityResult.
            if (distributorAutoSelected) {
                distributorRemoveButton.setVisibility(View.GONE);
            } else {
                distributorRemoveButton.setVisibility(View.VISIBLE);
            }

        } else {
            distributorAddLayout.setVisibility(View.VISIBLE);
            distributorLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Primary requisitions have no customer, so both customer layouts stay hidden. Otherwise it
     * shows the card or the add row depending on whether customer is null.
     */
    private void updateCustomerViews() {
        if (isPrimary) {
            customerAddLayout.setVisibility(View.GONE);
            customerLayout.setVisibility(View.GONE);
        } else {
            if (customer == null) {
                customerAddLayout.setVisibility(View.VISIBLE);
                customerLayout.setVisibility(View.GONE);
            } else {
                customerNameView.setText(String.format(getResources().getString(R.string.order_add_customer_name), customer.getCustomerName()));
                customerCodeView.setText(String.format(getResources().getString(R.string.order_add_customer_code), customer.getCustomerCode()));
                customerAddressView.setText(String.format(getResources().getString(R.string.order_add_customer_address), customer.getAddress()));
                customerAddLayout.setVisibility(View.GONE);
                customerLayout.setVisibility(View.VISIBLE);
                // This follows the distributor flag, not a customer flag. When the distributor was
                // found from the passed-in customer, the customer cannot be removed either.
                if (distributorAutoSelected) {
                    customerRemoveButton.setVisibility(View.GONE);
                } else {
                    customerRemoveButton.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Rebuilds every row from requisiteProducts, so row positions always match list indexes after
     * an add or remove. If the list is still null, the layout is left untouched.
     */
    private void refreshProductList() {
        if (requisiteProducts == null) {
            return;
        }
        productListLayout.removeAllViews();
        for (int i=0; i < requisiteProducts.size(); i++) {
            SampleRequisiteProductDTO requisiteProduct = requisiteProducts.get(i);
            // Skipped entries still use up their index, so later rows keep the right position into
            // the list.
            if (requisiteProduct == null) continue;
            ProductDTO product = requisiteProduct.getProduct();
            if(product == null) continue;

            LinearLayout row = new LinearLayout(this);
            row.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER);

            TextView nameView = createNameView(String.format("%s", product.getName()));
            // Quantities are stored as doubles but shown with no decimals, e.g. 3.0 becomes "3".
            // Locale.US keeps the digits ASCII so parseQuantity can read them back.
            EditText quantityEdit = createQuantityField(String.format(Locale.US, "%.0f", requisiteProduct.getQuantity()), i);

            // A copy of i is needed because the lambda can only capture a variable that never
            // changes.
            int position = i;
            row.setOnLongClickListener( (v) -> {
                return this.onProductLongClick(position, v);
            });

            row.addView(nameView);
            row.addView(quantityEdit);

            productListLayout.addView(row);
        }
    }

    /**
     * Does nothing outside project mode. In project mode it hides the customer and distributor
     * sections and shows the site card without add or remove controls, so the site from the intent
     * cannot be swapped here. The text is filled only when project is non-null.
     */
    private void updateProjectViews() {
        if (isForProject) {

            customerAddLayout.setVisibility(View.GONE);
            customerLayout.setVisibility(View.GONE);

            distributorLayout.setVisibility(View.GONE);
            distributorAddLayout.setVisibility(View.GONE);

            projectLayout.setVisibility(View.VISIBLE);
            projectAddLayout.setVisibility(View.GONE);
            projectRemoveButton.setVisibility(View.GONE);
            if (project != null) {
                projectNameView.setText(String.format(getResources().getString(R.string.project_name), project.getName()));
                projectCodeView.setText(String.format(getResources().getString(R.string.project_code_tv), project.getCode()));
                projectAddressView.setText(String.format(getResources().getString(R.string.project_address_tv), project.getAddress()));
            }

        }
    }

    /**
     * A null startDate leaves the view showing its layout text.
     */
    private void updateDateView() {
        if (startDate != null) {
            startDateView.setText(String.format("%s", DateUtils.formatDate(startDate)));
        }
    }

    /**
     * Returning true consumes the long click, so no normal click also fires on the row.
     */
    private boolean onProductLongClick(int position, View view) {
        // show confirm dialog and if user click yes, remove product from list
        confirmRemoveProduct(position);
        return true;
    }

    /**
     * Uses the row's position to show the product name. That position is valid only because every
     * removal rebuilds the rows.
     */
    private void confirmRemoveProduct(final int position) {
        showConfirmDialog(
                R.string.dialog_title_warning,
                String.format(
                        getResources().getString(R.string.order_add_product_delete_message),
                        requisiteProducts.get(position).getProduct().getName()
                ),
                (dialog, id) -> {
                    removeProduct(position, dialog, id);
                },
                null
        );
    }

    /**
     * Rebuilding afterwards renumbers the remaining rows. For example, after removing index 0 of
     * three, the old rows 1 and 2 get positions 0 and 1.
     */
    private void removeProduct(int position, DialogInterface dialogInterface, int i) {
        requisiteProducts.remove(position);
        refreshProductList();
    }

    /**
     * Opened for each product returned from the product list. Cancel drops the product; OK passes
     * the typed text to onQuantityEntered.
     */
    private void showQuantityDialog(ProductDTO product) {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        String title = ProductHelper.getTitleName(product, isPrimary, quantityNotFractional);
        alert.setTitle(UiUtils.getDisplayText(this, title));
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(20, 0, 20, 0);

        final EditText quantityEdit = new EditText(this);
        // Plain number input allows digits only, with no sign or decimal point.
        quantityEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        layout.addView(quantityEdit);
        alert.setView(layout);

        alert.setPositiveButton(R.string.action_dialog_ok, (dialog, id) -> {
            onQuantityEntered(product, quantityEdit, dialog, id);
        });

        alert.setNegativeButton(R.string.action_dialog_cancel, null);
        alert.show();
    }

    /**
     * An empty field gives the default quantity of 1 through parseQuantity. The int cast then
     * drops any fraction, e.g. "" gives 1.0 and then 1.
     */
    private void onQuantityEntered(ProductDTO product, EditText quantityEdit, DialogInterface dialogInterface, int i) {
        String quantityString = quantityEdit.getText().toString();
        double quantityLong = parseQuantity(quantityString);
        addProduct(product, (int) quantityLong);
    }

    /**
     * Builds one SampleRequisitionDTO for the active mode and hands it to that mode's submitter.
     * Project mode is checked before isPrimary. Every branch sets the expected date, and only the
     * dealer branch sets a retailer.
     */
    private void submitRequisition() {
        if(!isForProject){
            if (isPrimary) {
                SampleRequisitionDTO sampleRequisitionDTO = new SampleRequisitionDTO();
                sampleRequisitionDTO.setDistributor(distributor);
                sampleRequisitionDTO.setRequisiteProductList(requisiteProducts);
                sampleRequisitionDTO.setExpectedDate(DateUtils.formatApiDate(startDate));
                // The shipping address is attached only when the field has text; otherwise it
                // stays unset on the DTO.
                if (ValidationUtils.isNotEmpty(shippingAddressEdit.getText().toString())) {
                    sampleRequisitionDTO.setShippingAddress(shippingAddressEdit.getText().toString());
                }
                // The activity is passed twice, as the context and as the listener whose onResult
                // gets the reply.
                PrimaryRequisitionSubmitter primaryRequisitionSubmitter = new PrimaryRequisitionSubmitter(this, this);
                primaryRequisitionSubmitter.submit(sampleRequisitionDTO);
            } else {
                SampleRequisitionDTO dealerSampleRequisitionDTO = new SampleRequisitionDTO();
                dealerSampleRequisitionDTO.setRetailer(customer);
                dealerSampleRequisitionDTO.setDistributor(distributor);
                dealerSampleRequisitionDTO.setRequisiteProductList(requisiteProducts);
                dealerSampleRequisitionDTO.setExpectedDate(DateUtils.formatApiDate(startDate));
                if (ValidationUtils.isNotEmpty(shippingAddressEdit.getText().toString())) {
                    dealerSampleRequisitionDTO.setShippingAddress(shippingAddressEdit.getText().toString());
                }
                DealerRequisitionSubmitter dealerRequisitionSubmitter = new DealerRequisitionSubmitter(this, this);
                dealerRequisitionSubmitter.submit(dealerSampleRequisitionDTO);
            }
        }else{
            SampleRequisitionDTO projectSampleRequisitionDTO = new SampleRequisitionDTO();
            // ProjectEntry is not sent directly; ProjectDtoConverter turns it into the type the
            // DTO takes.
            projectSampleRequisitionDTO.setProject(
                    ProjectDtoConverter.convert(project)
            );
            projectSampleRequisitionDTO.setRequisiteProductList(requisiteProducts);
            projectSampleRequisitionDTO.setExpectedDate(DateUtils.formatApiDate(startDate));

            if (ValidationUtils.isNotEmpty(shippingAddressEdit.getText().toString())) {
                projectSampleRequisitionDTO.setShippingAddress(shippingAddressEdit.getText().toString());
            }
            ProjectRequisitionSubmitter projectRequisitionSubmitter = new ProjectRequisitionSubmitter(this, this);
            projectRequisitionSubmitter.submit(projectSampleRequisitionDTO);

            }

    }

    /**
     * Opens a date picker seeded from calendar, or from today when it is null. Only a pick made
     * for startDateButton's id is stored.
     */
    private void showDatePicker(int viewId, Calendar calendar) {
        DatePickerDialog.OnDateSetListener dateSetListener = (view, year, month, dayOfMonth) -> {
            if (viewId == startDateButton.getId()) {
                if (startDate == null) {
                    // Created lazily. On the first pick, the time of day comes from the moment of
                    // creation, because only year, month and day are set afterwards.
                    startDate = Calendar.getInstance();
                }
                // DatePickerDialog and Calendar both count months from 0, so the month is passed
                // through unchanged.
                startDate.set(Calendar.YEAR, year);
                startDate.set(Calendar.MONTH, month);
                startDate.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                updateDateView();
            }
        };
        Calendar temp;
        if (calendar == null) {
            temp = Calendar.getInstance();
        } else {
            // The picker is seeded from a clone, so reading it never changes startDate itself.
            temp = (Calendar) calendar.clone();
        }
        DatePickerDialog datePickerDialog = new DatePickerDialog(
                this,
                dateSetListener,
                temp.get(Calendar.YEAR),
                temp.get(Calendar.MONTH),
                temp.get(Calendar.DAY_OF_MONTH)
        );
        datePickerDialog.show();
    }

    /**
     * Requires at least one product. A null or empty list shows a message and blocks submission;
     * the quantities are not checked.
     */
    private boolean validateProducts() {
        if (requisiteProducts == null || requisiteProducts.size() == 0) {
            showMessage(R.string.return_validation_product);
            return false;
        }
        return true;
    }

    /**
     * Adds a product or merges it into an existing row. Products without an id are ignored. For
     * example, adding 3 to a product already held with 2 leaves one row with 5.
     */
    private void addProduct(ProductDTO product, int quantity) {
        if (product == null || product.getId() == null) {
            return;
        }
        if (requisiteProducts == null) {
            requisiteProducts = new ArrayList<>();
        }
        int index = -1;
        for (int i = 0; i < requisiteProducts.size(); i++) {
            // Duplicates are found with ProductDTO.equals, so what counts as the same product
            // depends on that method.
            if (product.equals(requisiteProducts.get(i).getProduct())) {
                index = i;
                break;
            }
        }
        SampleRequisiteProductDTO newReturnProductDto =  new SampleRequisiteProductDTO();
        if (index == -1) {
            newReturnProductDto.setProduct(product);
            newReturnProductDto.setQuantity((double) quantity);
            requisiteProducts.add(newReturnProductDto);
        } else {
            SampleRequisiteProductDTO oldReturnProductDto = requisiteProducts.get(index);
            oldReturnProductDto.setQuantity(oldReturnProductDto.getQuantity() + quantity);
        }
        refreshProductList();
    }

    /**
     * Builds the editable quantity cell of a row. Every edit is written straight back into the
     * list entry at position, so submit sends whatever is typed here.
     */
    private EditText createQuantityField(String text, final int position) {
        final EditText quantityEdit = new EditText(this);
        // Weight 1 against the name view's 3 gives the quantity a quarter of the row width.
        LinearLayout.LayoutParams paramsProductName =  new LinearLayout.LayoutParams(
                0,
                LinearLayout.LayoutParams.WRAP_CONTENT,
                1f
        );
        quantityEdit.setPadding(10, 10, 10, 10);
        quantityEdit.setLayoutParams(paramsProductName);
        quantityEdit.setGravity(Gravity.CENTER);
        // The text is set before the watcher is added, so filling the field does not trigger a
        // write-back.
        quantityEdit.setText(text);
        quantityEdit.setSingleLine(true);
        quantityEdit.setMaxLines(1);
        quantityEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        quantityEdit.setTextColor(ContextCompat.getColor(this, R.color.colorTextBlack));
        quantityEdit.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) { }
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String quantityString = s.toString();
                double quantityLong = parseQuantity(quantityString);
                // The value is truncated to a whole number, and an emptied field stores the
                // default 1 even though it looks blank.
                quantityLong = (int) quantityLong;
                requisiteProducts.get(position).setQuantity(quantityLong);
            }
        });
        return quantityEdit;
    }

    /**
     * Returns 1 for null, blank or unparseable text, and the parsed value otherwise, e.g. "12"
     * gives 12.0 and "abc" gives 1 with a printed stack trace.
     */
    private double parseQuantity(String qty) {
        double quantityLong = 1;
        if (qty != null && qty.trim().length() > 0) {
            try {
                quantityLong = Double.parseDouble(qty);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return quantityLong;
    }

    /**
     * Builds the product name cell of a row. It takes three quarters of the row width through its
     * layout weight against the quantity field.
     */
    private TextView createNameView(String text) {
        TextView tvProductName =  new TextView(this);
        LinearLayout.LayoutParams paramsProductName =  new LinearLayout.LayoutParams(
                0,
                LinearLayout.LayoutParams.WRAP_CONTENT,
                3f
        );
        tvProductName.setPadding(10, 10, 10, 10);
        tvProductName.setLayoutParams(paramsProductName);
        tvProductName.setGravity(Gravity.CENTER);
        tvProductName.setText(text);
        tvProductName.setTextColor(ContextCompat.getColor(this, R.color.colorTextBlack));
        return tvProductName;
    }

    private void onAddCustomerClick(View v) {
        openCustomerList();
    }

    private void onRemoveCustomerClick(View v) {
        clearCustomer();
    }

    private void onAddDistributorClick(View v) {
        openDistributorList();
    }

    private void onRemoveDistributorClick(View v) {
        clearDistributor();
    }

    private void onAddProjectClick(View view) {
        openSiteList();
    }

    private void onProjectRemoveClick(View view) {
        clearProject();
    }

    private void onAddProductClick(View view) {
        openProductList();
    }

    private void onStartDateClick(View view) {
        pickDate(startDateButton.getId());
    }

    private void onSubmitClick(View view) {
        submitIfValid();
    }

    /**
     * SELECT_ONLY asks the list screen to return a choice. The answer comes back under
     * customerRequestCode.
     */
    private void openCustomerList() {
        Intent intent = new Intent(this, CustomerListActivity.class);
        intent.putExtra("SELECT_ONLY", true);
        startActivityForResult(intent, customerRequestCode);
    }

    private void clearCustomer() {
        customer = null;
        updateCustomerViews();
    }

    /**
     * Only startDateButton has a stored calendar. Any other id opens the picker on today, and
     * showDatePicker ignores the result.
     */
    private void pickDate(int viewId) {
        Calendar calendar = null;
        if (viewId == startDateButton.getId()) {
            calendar = startDate;
        }
        showDatePicker(viewId, calendar);
    }

    private void openDistributorList() {
        Intent intent = new Intent(this, DistributorListActivity.class);
        intent.putExtra("SELECT_ONLY", true);
        startActivityForResult(intent, distributorRequestCode);
    }

    private void clearDistributor() {
        distributor = null;
        updateDistributorViews();
    }

    /**
     * Passes the primary flag so the product list matches the requisition type. The answer comes
     * back under productRequestCode.
     */
    private void openProductList() {
        Intent intent = new Intent(this, OrderProductV2Activity.class);
        intent.putExtra("SELECT_ONLY", true);
        intent.putExtra("IS_PRIMARY", isPrimary);
        startActivityForResult(intent, productRequestCode);
    }

    /**
     * The answer comes back under projectRequestCode with the site under PROJECT_DETAILS_KEY.
     */
    private void openSiteList() {
        Intent intent = new Intent(this, SiteListFragment.class);
        intent.putExtra("TYPE", 0);
        startActivityForResult(intent, projectRequestCode);
    }

    /**
     * Outside project mode updateProjectViews does nothing, so clearing only resets the field.
     */
    private void clearProject() {
        project = null;
        updateProjectViews();
    }

    /**
     * Submission goes ahead only when the product list passes validation.
     */
    private void submitIfValid() {
        if (validateProducts()) {
            submitRequisition();
        }
    }

    /**
     * Picks a distributor automatically when exactly one candidate exists. With zero or several
     * candidates, the distributor from the intent, or null, is left in place.
     */
    private void autoSelectDistributor() {
        // The flag is reset first, so a run with no single match never leaves remove buttons
        // hidden from an earlier run.
        distributorAutoSelected = false;
        List<DistributorDTO> distributors;
        if (isPrimary) {
            PrimaryDistributorRepository primaryDistributorRepository = new PrimaryDistributorRepository(this);
            distributors = primaryDistributorRepository.getPrimaryDistributors();
            if (distributors != null && distributors.size() == 1) {
                distributor = distributors.get(0);
                distributorAutoSelected = true;
            }
        } else {
            // Dealer lookup needs a customer with an id. Without one, nothing is searched and the
            // flag stays false.
            if (customer != null && customer.getId() != null) {
                DistributorRepository distributorRepository = new DistributorRepository(this);
                distributors = distributorRepository.getByCustomer(customer);
                if (distributors != null && distributors.size() == 1) {
                    distributor = distributors.get(0);
                    distributorAutoSelected = true;
                }
            }
        }
    }

}
