/*
 * Lets a user turn an existing order from the intent into an invoice for one of four flows, chosen
 * by the primary-order and dealer-order flags: distributor, customer, dealer or
 * retailer-to-dealer. The lifecycle hooks read the flags and the order, load configuration
 * switches and build editable lines holding each line's not-yet-invoiced quantity. They then draw
 * the header, the product rows and any campaign offers already on the order. Editing a quantity,
 * discount, additional discount or adjustment recomputes line and order totals on the spot, and
 * any change to quantities or lines clears the campaign state. The preview button posts the lines
 * as an order of the matching type; applicable campaigns and suggestions come back through
 * onResult, which may loop through a selection dialog before showing offers. The submit button
 * posts the invoice with the chosen campaigns, either through a direct Retrofit call or through a
 * request class that answers in onResult.
 */
package com.dalveno.generic.ui.invoice;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.databinding.DataBindingUtil;

import com.dalveno.generic.dto.CampaignDTO;
import com.dalveno.generic.dto.CustomerDTO;
import com.dalveno.generic.dto.CustomerInvoiceDTO;
import com.dalveno.generic.dto.CustomerInvoiceDetailsDTO;
import com.dalveno.generic.dto.DealerDTO;
import com.dalveno.generic.dto.DealerInvoiceDTO;
import com.dalveno.generic.dto.DealerInvoiceDetailsDTO;
import com.dalveno.generic.dto.DealerOrderDTO;
import com.dalveno.generic.dto.DealerOrderDetailDTO;
import com.dalveno.generic.dto.DistributorDTO;
import com.dalveno.generic.dto.DistributorInvoiceDTO;
import com.dalveno.generic.dto.DistributorInvoiceDetailDTO;
import com.dalveno.generic.dto.OrderBaseDTO;
import com.dalveno.generic.dto.OrderDetailsBaseDTO;
import com.dalveno.generic.dto.OrderOfferDTO;
import com.dalveno.generic.dto.PrimaryOrderDTO;
import com.dalveno.generic.dto.PrimaryOrderDetailDTO;
import com.dalveno.generic.dto.ProductDTO;
import com.dalveno.generic.dto.RetailerToDealerInvoiceDTO;
import com.dalveno.generic.dto.RetailerToDealerInvoiceDetailsDTO;
import com.dalveno.generic.dto.RetailerToDealerOrderDTO;
import com.dalveno.generic.dto.RetailerToDealerOrderDetailDTO;
import com.dalveno.generic.dto.SecondaryOrderDTO;
import com.dalveno.generic.dto.SecondaryOrderDetailDTO;
import com.dalveno.generic.response.BaseAddResponse;
import com.dalveno.generic.response.BaseAddResponseData;
import com.dalveno.generic.ui.campaign.CampaignListActivity;
import com.dalveno.generic.ui.product.OrderProductV2Activity;
import com.dalveno.rtm.R;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.android.material.textfield.TextInputLayout;

import helper.ApiClientProvider;
import helper.ApproveDailyHelper;
import d2.FeatureHelper;
import d2.OrderCalculator;
import helper.ProductHelper;
import helper.OrderItemHelper;

import retrofit2.Retrofit;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import services.CustomerInvoiceService;
import services.DistributorInvoiceService;

import dealerorder.DealerOrderRequest;

import f3.DealerInvoiceRequest;
import t4.PrimaryOrderRequest;
import o5.SecondaryOrderRequest;
import retailertodealerorder.RetailerToDealerOrderRequest;
import l5.RetailerToDealerInvoiceRequest;

import exception.MissingDataException;
import base.BaseActivity;
import api.ApiError;
import api.ApiResult;
import api.ClaimResponseListener;
import auth.TokenHelper;
import enums.ConfigKey;
import n1.FeatureType;
import n1.OrderType;
import enums.QuantityType;
import databinding.OrderDetailsCampaignListItemBinding;

import utils.AmountFormatter;
import utils.UiUtils;
import u9.ValidationUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Activity for creating an invoice from an existing order
 */
public class InvoiceAddActivity extends BaseActivity implements ClaimResponseListener {

    /**
     * Tag for the debug log written when a campaign radio button is clicked.
     */
    private static String LOG_TAG = InvoiceAddActivity.class.getCanonicalName();

    // information
    private CustomerDTO customer;
    /**
     * Copied from the order in loadOrderDetails only when the linked check passes. validateOrder
     * requires it, with an id, for every flow except retailer-to-dealer, and the dealer, primary
     * and secondary preview orders send it.
     */
    private DistributorDTO distributor;
    /**
     * Filled from a dealer or retailer-to-dealer order. validateOrder requires it, with an id,
     * whenever forDealerOrder is set, and both dealer-side preview orders send it.
     */
    private DealerDTO dealer;
    /**
     * The order being invoiced, deserialized from the ORDER extra. Its id links the invoice, its
     * order type decides whether products and campaigns can be changed, and it is the first value
     * of appliedOrder.
     */
    private OrderBaseDTO order;
    /**
     * Editable invoice lines, addressed by position. Deleting a line only flags it, so the indexes
     * captured by input watchers and long-click listeners keep pointing at the same line.
     * loadOrderDetails replaces the list and addProductToOrder appends to it.
     */
    private List<OrderDetailsBaseDTO> orderDetails = new ArrayList<>();

    /**
     * Together with forDealerOrder, picks one of four flows: dealer (both true),
     * retailer-to-dealer (dealer only), primary distributor (primary only) or secondary customer
     * (neither). Both come from the intent and are consulted throughout.
     */
    private boolean primaryOrder;
    /**
     * Set for the two dealer-side flows; with primaryOrder it also selects the config keys,
     * prices, VAT and discount bounds.
     */
    private boolean forDealerOrder;

    // customer view
    private TextView customerNameView;
    private TextView customerCodeView;
    private TextView customerAddressView;
    // dealer view
    private TextView dealerNameView;
    private TextView dealerCodeView;
    private TextView dealerAddressView;
    // distributor view
    private TextView distributorNameView;
    private TextView distributorCodeView;
    private TextView distributorAddressView;

    // remarks view
    private TextView commentView;

    // audit info
    private TextView createdByView;
    private TextView createdAtView;

    // approval info
    private TextView approvedByView;
    private TextView approvedAtView;

    // add item button
    private ImageView addItemButton;

    // item list
    private LinearLayout productListLayout;

    private TextView discountTitleView;
    private TextView totalPriceView;
    private TextView totalQuantityView;

    // additional discount fields
    private LinearLayout additionalDiscountLayout;
    private EditText additionalDiscountInput;
    private TextView additionalDiscountView;

    private LinearLayout adjustmentLayout;
    private EditText adjustmentInput;

    // net payable
    private TextView netPayableView;

    // flags
    private boolean fractionalQuantityDisallowed;
    /**
     * When true, line discounts are percentages checked against the percent bounds. When false,
     * loadOrderDetails copies each line's discount amount into its discount, and validateDiscount
     * checks it against the amount bounds.
     */
    private boolean discountInPercent;
    /**
     * This and the next two switches are passed unchanged to OrderCalculator.calculateItem for
     * every line total.
     */
    private boolean vatOnDeclaredPrice;
    private boolean vatOnDiscountedPrice;
    private boolean subTotalWithDiscount;
    /**
     * Chooses the base of the additional discount in updateTotals: the campaign-adjusted subtotal
     * when true, or the sum of the line subtotals when false.
     */
    private boolean additionalDiscountOnDiscountedTotal;
    /**
     * When off, updateTotals counts the additional discount as zero and applyVisibility hides its
     * row.
     */
    private boolean applyAdditionalDiscount;
    /**
     * When off, updateTotals counts the adjustment as zero and applyVisibility hides its row.
     */
    private boolean applyAdjustment;
    /**
     * Picks the three-field unit, pack and volume dialog over the single-field quantity dialog
     * when a product is added.
     */
    private boolean productFilterHierarchyView;

    // campaign discount and coordinates
    private double campaignDiscount = 0.0D;
    /**
     * Coordinates attached to every preview order; both start at zero.
     */
    private Double latitude = 0.0D;
    private Double longitude = 0.0D;

    // campaign variables
    private OrderBaseDTO appliedOrder;

    /**
     * Campaigns picked last time. They only pre-check matching radio buttons when the dialog is
     * rebuilt. They are seeded from the order's offers and replaced by buildSelectedCampaigns.
     */
    private List<CampaignDTO> previousCampaigns;
    /**
     * Campaign groups from the latest preview. Each inner list is one choice: a one-item group is
     * applied outright and a larger group needs a radio pick. Its indexes line up with
     * campaignRadioButtons and appliedCampaigns.
     */
    private List<List<CampaignDTO>> applicableCampaigns;
    /**
     * One list per group in applicableCampaigns, rebuilt by showCampaignDialog, with a button for
     * each non-null campaign in group order.
     */
    private List<List<RadioButton>> campaignRadioButtons;
    /**
     * The campaign chosen for each group, with a null entry where no pick exists. It is sent on
     * preview orders and invoices, and onResult compares its size with applicableCampaigns to
     * decide whether to ask again.
     */
    private List<CampaignDTO> appliedCampaigns;
    /**
     * Suggestions from the latest preview, listed as plain text in the dialog.
     */
    private List<CampaignDTO> campaignSuggestions;
    /**
     * Set once suggestions have been shown in the dialog, so onResult does not reopen the dialog
     * for them alone; resetCampaigns clears it.
     */
    private boolean suggestionsApplied;

    // campaign view
    private LinearLayout campaignLayout;

    // new campaign views
    private LinearLayout campaignProductList;

    // preview order button
    private Button previewButton;

    // submit button
    private Button submitButton;

    /**
     * Request code for the product picker, matched in onActivityResult.
     */
    private final int REQUEST_PRODUCT = 101;
    /**
     * Guard for the detailed quantity dialog. While one field's watcher writes the other two
     * fields, their watchers return at once instead of writing back in an endless loop.
     */
    private boolean quantityUpdating = false;

    /**
     * Build a quantity or discount input
     *
     * @param value             initial amount
     * @param index             position in the order detail list
     * @param fieldType         field type (quantity or discount)
     * @param enabled           whether field is editable
     * @param totalView         total amount view
     * @param quantityIsInteger whether quantity must be whole number
     * @return text input layout
     */
    private TextInputLayout createInputField(String value, int index, int fieldType, boolean enabled, TextView totalView, boolean quantityIsInteger) {
        final EditText input = new EditText(this);
        final TextInputLayout inputLayout = new TextInputLayout(this);
        // Only non-quantity fields (the discount, 702) take an equal-weight column share. The
        // quantity field (701) sits inside the weighted vertical column that refreshProductList
        // builds for it.
        if (fieldType != 701) {
            inputLayout.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));
        }
        inputLayout.addView(input);
        inputLayout.setGravity(Gravity.CENTER);
        input.setPadding(10, 10, 10, 10);
        input.setLayoutParams(new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        input.setGravity(Gravity.CENTER);
        input.setText(value);
        input.setSingleLine(true);
        input.setMaxLines(1);
        // Quantity fields get a digits-only keyboard when fractions are disallowed globally or the
        // line counts units; otherwise decimals are allowed. Discount fields always allow
        // decimals.
        if (fieldType == 701) {
            if (ValidationUtils.isTrue(fractionalQuantityDisallowed || quantityIsInteger)) {
                input.setInputType(InputType.TYPE_CLASS_NUMBER);
            } else {
                input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            }
        } else if (fieldType == 702) {
            input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        }
        // A disabled field, used for discounts on products whose discount is not applicable, also
        // loses focus in touch mode, so no cursor can land in it.
        if (!enabled) {
            input.setEnabled(false);
            input.setFocusable(false);
            input.setFocusableInTouchMode(false);
        }
        input.setTextColor(ContextCompat.getColor(this, R.color.colorTextBlack));
        // Edits take effect on every keystroke. The new value is written into orderDetails at the
        // captured index, then that row's total and the order totals are recomputed.
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // A quantity change clears campaigns and the offers shown, because any previewed
                // campaign was based on the old quantities. An emptied field counts as quantity 1
                // through parseQuantity.
                if (fieldType == 701) {
                    double qty = parseQuantity(s.toString());
                    orderDetails.get(index).setQuantity(qty);
                    resetCampaigns();
                } else if (fieldType == 702) {
                    // An out-of-range discount is still stored on the line; validateDiscount only
                    // marks the field with an error.
                    double discount = validateDiscount(inputLayout, s.toString(), index);
                    orderDetails.get(index).setDiscount(discount);
                }
                // Recomputes this row through the shared total cell, which both the quantity and
                // the discount field of the row were given.
                updateItemTotal(totalView, index);
                updateTotals();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        return inputLayout;
    }

    /**
     * Parse quantity from input
     *
     * @param input user entered text
     * @return quantity or default 1
     */
    private double parseQuantity(String input) {
        // Empty, blank or null text yields 1, not 0, so clearing a quantity field leaves a
        // one-piece line. Unparsable text such as "1.2.3" also yields 1 after its stack trace is
        // printed.
        double qty = 1;
        if (input != null && input.trim().length() > 0) {
            try {
                qty = Double.parseDouble(input);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return qty;
    }

    /**
     * Create a standard table cell
     *
     * @param value cell text
     * @return created cell
     */
    private TextView createCell(String value) {
        return createWeightedCell(value, 1.0f);
    }

    /**
     * Create a cell with custom weight
     *
     * @param value  cell text
     * @param weight layout weight
     * @return created cell
     */
    private TextView createWeightedCell(String value, float weight) {
        TextView cell = new TextView(this);
        // A zero width with a weight lets the row's LinearLayout split the width by weight, so
        // every cell from createCell gets an equal column.
        LinearLayout.LayoutParams cellParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, weight);
        cell.setPadding(10, 10, 10, 10);
        cell.setLayoutParams(cellParams);
        cell.setGravity(Gravity.CENTER);
        cell.setText(value);
        cell.setTextColor(ContextCompat.getColor(this, R.color.colorTextBlack));
        return cell;
    }

    /**
     * Verify entered order then request the campaign preview
     */
    private void validateAndSubmit() {
        // The campaign state is cleared before validating, so even a preview that fails validation
        // leaves no stale offers on screen. The preview order then goes out with no applied
        // campaigns.
        resetCampaigns();
        if (validateOrder()) {
            submitOrderByType();
        }
    }

    /**
     * Handle customer invoice creation response
     *
     * @param response response payload
     */
    private void onCustomerInvoiceResponse(BaseAddResponse response) {
        // Both Retrofit invoice paths end here and the request-based paths reach the same handler
        // through onResult, so every invoice flow shares one success and error treatment.
        handleInvoiceResponse(response);
    }


    /**
     * Handle distributor invoice creation response
     *
     * @param response response payload
     */
    private void onDistributorInvoiceResponse(BaseAddResponse response) {
        handleInvoiceResponse(response);
    }

    /**
     * Handle invoice API response
     *
     * @param response response payload
     */
    private void handleInvoiceResponse(BaseAddResponse response) {
        try {
            // checkResponse runs first. Any exception it throws, and a missing data block or id,
            // land in the catch and show an error dialog with the exception message.
            checkResponse(response);
            BaseAddResponseData data = response.getData();
            if (data == null) throw new MissingDataException("Data");
            if (data.getId() == null) throw new MissingDataException("Id");
            // Success needs a returned id. The dialog's button ends the activity with RESULT_OK
            // through finishWithResult.
            showSuccessDialog(R.string.dialog_title_success, R.string.invoice_add_successful,
                    (dialog, which) -> finishWithResult(dialog, which));
        } catch (Exception e) {
            showErrorDialog(R.string.dialog_title_error, e.getMessage());
        }
    }

    /**
     * Open product picker activity
     */
    private void openProductPicker() {
        Intent intent = new Intent(this, OrderProductV2Activity.class);
        // The extras pass the selection mode and both flow flags. The chosen product comes back to
        // onActivityResult under REQUEST_PRODUCT.
        intent.putExtra("SELECT_ONLY", true);
        intent.putExtra("IS_PRIMARY", primaryOrder);
        intent.putExtra("FOR_DEALER_ORDER", forDealerOrder);
        startActivityForResult(intent, REQUEST_PRODUCT);
    }

    /**
     * Delegate submission based on context
     */
    private void submitInvoice() {
        // Routes by the two flow flags. Dealer and retailer-to-dealer invoices go through request
        // classes that answer in onResult; distributor and customer invoices go through direct
        // Retrofit calls. Each sends whatever appliedCampaigns holds at that moment.
        if (forDealerOrder) {
            if (primaryOrder) {
                submitDealerInvoice();
            } else {
                submitRetailerToDealerInvoice();
            }
        } else {
            if (primaryOrder) {
                submitDistributorInvoice();
            } else {
                submitCustomerInvoice();
            }
        }
    }

    /**
     * Load order details from the original order
     */
    private void loadOrderDetails() {
        // Builds the editable lines from the order's own detail list for the current flow, sets
        // each line's quantity to what is still left to invoice, and seeds the campaign state from
        // the order's offers. It reads discountInPercent and both flow flags, so those must be set
        // before it runs.
        orderDetails = new ArrayList<>();
        if (order != null) {
            // The distributor is copied only when ValidationUtils.isDistributorLinked accepts the
            // flag, which is true just for the retailer-to-dealer flow.
            if (ValidationUtils.isDistributorLinked(!primaryOrder && forDealerOrder)) {
                distributor = order.getDistributor();
            }
            // The order's runtime type must match the flow. A mismatched type leaves orderDetails
            // empty and dealer or customer unset, and validateOrder reports one of them.
            if (forDealerOrder) {
                // for dealer order
                if (order instanceof DealerOrderDTO) {
                    // dealer order
                    dealer = ((DealerOrderDTO) order).getDealer();
                    orderDetails.addAll(((DealerOrderDTO) order).getDealerOrderDetailList());
                } else if (order instanceof RetailerToDealerOrderDTO) {
                    // retailer to dealer order
                    dealer = ((RetailerToDealerOrderDTO) order).getDealer();
                    customer = ((RetailerToDealerOrderDTO) order).getCustomer();
                    orderDetails.addAll(((RetailerToDealerOrderDTO) order).getRetailerToDealerOrderDetailList());
                }
            } else {
                // for distributor/customer order
                if (primaryOrder) {
                    if (order instanceof PrimaryOrderDTO) {
                        // primary order
                        orderDetails.addAll(((PrimaryOrderDTO) order).getPrimaryOrderDetailList());
                    }
                } else {
                    if (order instanceof SecondaryOrderDTO) {
                        // secondary order
                        customer = ((SecondaryOrderDTO) order).getCustomer();
                        orderDetails.addAll(((SecondaryOrderDTO) order).getSecondaryOrderDetailList());
                    }
                }
            }
        }

        if (ValidationUtils.isNotEmpty(orderDetails)) {
            for (OrderDetailsBaseDTO item : orderDetails) {
                if (item == null) continue;
                Double quantity = null;
                String quantityType = item.getQuantityType();
                // The remaining quantity is the ordered amount minus the amount already invoiced,
                // in the line's own quantity type; for example, 10 units ordered with 4 invoiced
                // leaves 6. Unit lines read the invoiced count from getInvoiceUnit in every flow
                // except primary distributor, which uses getInvoicedUnit.
                if (ValidationUtils.isEqual(quantityType, QuantityType.UNIT.getName())) {
                    quantity = item.getUnit();
                    Double invoiced;
                    if (forDealerOrder || !primaryOrder) {
                        invoiced = item.getInvoiceUnit();
                    } else {
                        invoiced = item.getInvoicedUnit();
                    }
                    if (quantity != null && invoiced != null) {
                        quantity = quantity - invoiced;
                    }
                } else if (ValidationUtils.isEqual(quantityType, QuantityType.PACK.getName())) {
                    quantity = item.getPack();
                    if (quantity != null && item.getInvoicedPack() != null) {
                        quantity = quantity - item.getInvoicedPack();
                    }
                } else if (ValidationUtils.isEqual(quantityType, QuantityType.VOLUME.getName())) {
                    quantity = item.getVolume();
                    if (quantity != null && item.getInvoicedVolume() != null) {
                        quantity = quantity - item.getInvoicedVolume();
                    }
                }
                // A missing amount or an unknown quantity type gives 0. An over-invoiced line (10
                // ordered, 12 invoiced, giving -2) is clamped to 0. Such lines are hidden by
                // refreshProductList and left out of the invoice.
                if (quantity == null) {
                    quantity = 0.0;
                }
                if (quantity < 0.0) {
                    quantity = 0.0;
                }
                item.setQuantity(quantity);
                // In amount mode the line's stored discount amount becomes the editable discount,
                // so the discount field shows money rather than a percentage.
                if (!discountInPercent) {
                    item.setDiscount(item.getDiscountAmount());
                }
            }
        }

        // Starting with appliedOrder set to the original order lets refreshCampaignOffers show the
        // offers already attached to it before any preview runs.
        appliedOrder = order;

        appliedCampaigns = new ArrayList<>();
        List<OrderOfferDTO> offerList = new ArrayList<>();
        if (appliedOrder != null && ValidationUtils.isNotEmpty(appliedOrder.getOrderOfferList())) {
            offerList.addAll(appliedOrder.getOrderOfferList());
        }
        if (appliedOrder != null && ValidationUtils.isNotEmpty(appliedOrder.getItemOfferList())) {
            offerList.addAll(appliedOrder.getItemOfferList());
        }

        // Order-level and item-level offers both contribute their campaign, in that order, and
        // offers without a campaign are skipped.
        for (OrderOfferDTO offer : offerList) {
            if (offer != null && offer.getCampaign() != null) {
                appliedCampaigns.add(offer.getCampaign());
            }
        }

        // The copy lets the first campaign dialog pre-check the campaigns the order already
        // carries.
        previousCampaigns = new ArrayList<>(appliedCampaigns);
    }

    /**
     * Reset campaign selections and refresh the campaign offer views
     */
    private void resetCampaigns() {
        // Clears every campaign pick and the previewed order, zeroes the local campaign discount
        // used by updateTotals, and empties the offer list on screen. campaignSuggestions and
        // previousCampaigns are kept.
        applicableCampaigns = null;
        campaignRadioButtons = null;
        appliedCampaigns = null;
        appliedOrder = null;
        campaignDiscount = 0.0D;
        suggestionsApplied = false;
        refreshCampaignOffers();
    }

    private void finishWithResult(DialogInterface dialog, int id) {
        // An empty intent with RESULT_OK reports to the caller that an invoice was created; the
        // dialog arguments are not used.
        Intent intent = new Intent();
        setResult(RESULT_OK, intent);
        finish();
    }

    private void onAddItemClick(View view) {
        openProductPicker();
    }

    private void onPreviewButtonClick(View view) {
        validateAndSubmit();
    }

    private void onSubmitButtonClick(View view) {
        submitInvoice();
    }

    private void onCampaignRadioSelected(int parentIndex, View buttonView) {
        // The generated id of the clicked button is how checkRadioButton tells it apart from its
        // siblings in the same group.
        Log.d(LOG_TAG, "radio button id: " + buttonView.getId());
        checkRadioButton(parentIndex, buttonView.getId());
    }

    private static void dismissDialog(Dialog dialog, View view) {
        // Cancel closes the dialog without touching appliedCampaigns or applicableCampaigns, so
        // the state of the last preview stays as it was.
        dialog.dismiss();
    }

    private void onCampaignDoneClick(Dialog dialog, View view) {
        // The radio state is read into appliedCampaigns first, with one entry per group, so the
        // null check below can find unanswered groups.
        buildSelectedCampaigns();
        try {
            if (ValidationUtils.isNotEmpty(appliedCampaigns)) {
                // The counter tracks how many multi-option groups have been passed, which gives
                // the ordinal of the unanswered one for the message. For example, with group sizes
                // 1, 3, 2 and no pick in the last group, the message shows 2 and the dialog stays
                // open.
                int selectCampaignOption = 0;
                for (int i = 0; i < appliedCampaigns.size(); i++) {
                    if (ValidationUtils.size(applicableCampaigns.get(i)) > 1) {
                        selectCampaignOption++;
                    }
                    CampaignDTO campaign = appliedCampaigns.get(i);
                    if (campaign == null) {
                        showMessage(String.format(getResources().getString(R.string.order_select_campaign_option_tv), selectCampaignOption));
                        return;
                    }
                }
            }
        } catch (Exception e) {
            // Exceptions while checking are only logged, and the flow goes on as if every group
            // had an answer.
            e.printStackTrace();
        }
        // With every group answered, the offer list is redrawn, the dialog is closed and the order
        // is previewed again with the picks, so onResult receives server totals for the chosen
        // campaigns.
        refreshCampaignOffers();
        dialog.dismiss();
        submitOrderByType();
    }

    private boolean onProductLongClick(int index, View view) {
        // Returning true consumes the long click, so no ordinary click follows it on the row.
        confirmDeleteProduct(index);
        return true;
    }

    private void onDeleteProductConfirmed(int index, DialogInterface dialog, int which) {
        // Deletion only flags the line, so positions in orderDetails stay stable for captured
        // indexes. The rows are redrawn without it, and campaigns are cleared because the totals
        // changed.
        orderDetails.get(index).setDeleted(true);
        refreshProductList();
        resetCampaigns();
    }

    private void onQuantityDialogOk(ProductDTO product, EditText quantityView, DialogInterface dialog, int which) {
        // A blank entry adds a quantity of 1, because parseQuantity defaults to 1.
        double quantity = parseQuantity(quantityView.getText().toString());
        addProductToOrder(product, quantity);
    }

    private void onUnitQuantityConfirmed(String quantityType, EditText unitView, EditText packView, EditText volumeView, ProductDTO product, DialogInterface dialog, int which) {
        // The quantity is taken from the field that matches the product's quantity type for this
        // flow. If none matches, the text stays null and the quantity becomes 1.
        String quantityText = null;
        if (ValidationUtils.isEqual(quantityType, QuantityType.UNIT.getName())) {
            quantityText = unitView.getText().toString();
        } else if (ValidationUtils.isEqual(quantityType, QuantityType.PACK.getName())) {
            quantityText = packView.getText().toString();
        } else if (ValidationUtils.isEqual(quantityType, QuantityType.VOLUME.getName())) {
            quantityText = volumeView.getText().toString();
        }
        // Whole numbers are enforced when fractions are disallowed or the product counts units:
        // every character after the first dot must be 0. So "5.00" passes, while "5.50" is
        // rejected with a toast and nothing is added.
        if (fractionalQuantityDisallowed || ValidationUtils.isEqual(ProductHelper.getQuantityType(product, primaryOrder, forDealerOrder), QuantityType.UNIT.getName())) {
            if (quantityText != null) {
                int dotIndex = quantityText.indexOf(".");
                if (dotIndex != -1) {
                    for (int i = dotIndex + 1; i < quantityText.length(); i++) {
                        if (quantityText.charAt(i) != '0') {
                            UiUtils.showToast(this, R.string.order_quantity_can_not_be_fractional);
                            return;
                        }
                    }
                }
            }
        }
        double quantity = parseQuantity(quantityText);
        addProductToOrder(product, quantity);
    }

    /**
     * Refresh campaign offer views from appliedOrder
     */
    private void refreshCampaignOffers() {
        // remove all existing views
        campaignProductList.removeAllViews();

        // Offers come only from appliedOrder. That is the original order at start, the latest
        // preview after onResult, and null after resetCampaigns, in which case the list stays
        // empty.
        List<OrderOfferDTO> offerList = new ArrayList<>();
        if (appliedOrder != null && ValidationUtils.isNotEmpty(appliedOrder.getOrderOfferList())) {
            offerList.addAll(appliedOrder.getOrderOfferList());
        }
        if (appliedOrder != null && ValidationUtils.isNotEmpty(appliedOrder.getItemOfferList())) {
            offerList.addAll(appliedOrder.getItemOfferList());
        }

        if (ValidationUtils.isNotEmpty(offerList)) {
            for (OrderOfferDTO offer : offerList) {
                if (offer != null) {
                    // Each non-null offer gets its own data-bound row, inflated with no parent and
                    // then appended to the offer list.
                    LayoutInflater layoutInflater = LayoutInflater.from(this);
                    OrderDetailsCampaignListItemBinding campaignListItemBinding = DataBindingUtil
                            .inflate(layoutInflater, R.layout.order_details_campaign_list_item, null, false);
                    campaignListItemBinding.setCampaign(offer);
                    campaignProductList.addView(campaignListItemBinding.getRoot());
                }
            }
        }
    }

    /**
     * Show campaign offer dialog
     */
    private void showCampaignDialog() {
        // When there is nothing to choose and nothing to suggest, a success dialog says so and the
        // campaign state is left as it is.
        if (!ValidationUtils.isNotEmpty(applicableCampaigns) && !ValidationUtils.isNotEmpty(campaignSuggestions)) {
            showSuccessDialog(R.string.dialog_title_success, R.string.campaign_nothing_to_apply);
            return;
        }

        // Rebuilt on every opening, so its indexes match the current applicableCampaigns.
        campaignRadioButtons = new ArrayList<>();

        final Dialog dialog;
        // Uses the Material light dialog theme on Lollipop and newer. The window fills the screen
        // and ignores back and outside touches, so only Cancel or Done can close it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            dialog = new Dialog(this, android.R.style.Theme_Material_Light_Dialog);
        } else {
            dialog = new Dialog(this);
        }

        Window window = dialog.getWindow();
        if (window != null) {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(R.layout.dialog_campaign);
        dialog.setTitle(R.string.campaign_select_title);
        final LinearLayout layoutCampaign = dialog.findViewById(R.id.ll_campaign_select);

        Button cancelButton = dialog.findViewById(R.id.btn_cancel);
        Button doneButton = dialog.findViewById(R.id.btn_campaign_selection_done);

        List<RadioGroup> radioGroups = new ArrayList<>();
        // These act as flags (0 or 1) for whether any one-item or multi-item group exists. They
        // decide the applied heading and the divider before suggestions.
        int singleOption = 0;
        int multipleOption = 0;
        if (ValidationUtils.isNotEmpty(applicableCampaigns)) {
            for (List<CampaignDTO> group : applicableCampaigns) {
                if (ValidationUtils.size(group) == 1) {
                    singleOption = 1;
                } else if (ValidationUtils.size(group) > 1) {
                    multipleOption = 1;
                }
            }
            // One-item groups need no choice, so their campaigns are listed as plain text under a
            // single heading.
            if (singleOption == 1) {
                TextView tvSingleOption = new TextView(this);
                String text = getResources().getString(R.string.campaign_applied);
                tvSingleOption.setText(text);
                tvSingleOption.setTypeface(tvSingleOption.getTypeface(), Typeface.BOLD);
                layoutCampaign.addView(tvSingleOption);
                for (List<CampaignDTO> group : applicableCampaigns) {
                    if (ValidationUtils.size(group) == 1) {
                        for (CampaignDTO item : group) {
                            if (item != null) {
                                TextView tv = new TextView(this);
                                text = UiUtils.formatString(this, R.string.campaign_applied_tv, item.getName());
                                tv.setText(text);
                                layoutCampaign.addView(tv);
                            }
                        }
                    }
                }
            }
            // Every group, one-item ones included, gets a RadioGroup and a button list, so indexes
            // stay aligned with applicableCampaigns. Only groups with more than one campaign put
            // their buttons on screen.
            for (int i = 0; i < applicableCampaigns.size(); i++) {
                List<CampaignDTO> group = applicableCampaigns.get(i);
                RadioGroup radioGroup = new RadioGroup(this);
                List<RadioButton> radioButtons = new ArrayList<>();
                if (ValidationUtils.isNotEmpty(group)) {
                    if (ValidationUtils.size(group) > 1) {
                        addDivider(layoutCampaign);
                        TextView tv = new TextView(this);
                        String text = getResources().getString(R.string.campaign_select);
                        tv.setText(text);
                        tv.setTypeface(tv.getTypeface(), Typeface.BOLD);
                        layoutCampaign.addView(tv);
                    }
                    for (CampaignDTO item : group) {
                        if (item != null) {
                            RadioButton radioButton = new RadioButton(this);

                            // Generated ids are unique within the view tree, and checkRadioButton
                            // relies on that to find the clicked button.
                            @SuppressLint("InlinedApi") int id = View.generateViewId();
                            radioButton.setId(id);

                            radioButtons.add(radioButton);

                            // A button starts checked when its campaign id matches one picked
                            // before, so reopening the dialog keeps earlier choices.
                            if (ValidationUtils.isNotEmpty(previousCampaigns)) {
                                for (CampaignDTO prev : previousCampaigns) {
                                    if (prev != null && ValidationUtils.isEqual(item.getId(), prev.getId())) {
                                        radioButton.setChecked(true);
                                    }
                                }
                            }

                            // Each button sits in its own row next to the campaign name. The
                            // RadioGroup no longer sees it as a direct child and so cannot keep
                            // the buttons exclusive; the click listener hands that job to
                            // checkRadioButton.
                            if (ValidationUtils.size(group) > 1) {
                                LinearLayout linearLayout = new LinearLayout(this);
                                LinearLayout innerLayout = new LinearLayout(this);
                                innerLayout.setOrientation(LinearLayout.VERTICAL);
                                linearLayout.addView(radioButton, new LinearLayout.LayoutParams(
                                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                                linearLayout.addView(innerLayout, new LinearLayout.LayoutParams(
                                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                                TextView tv = new TextView(this);
                                tv.setText(UiUtils.getDisplayText(this, item.getName()));
                                innerLayout.addView(tv);

                                final int parentIndex = i;
                                radioButton.setOnClickListener(v -> onCampaignRadioSelected(parentIndex, v));

                                radioGroup.addView(linearLayout);
                            }
                        }
                    }
                }
                layoutCampaign.addView(radioGroup);
                radioGroups.add(radioGroup);
                campaignRadioButtons.add(radioButtons);
            }
        }
        // Suggestions are shown as text only. Showing them sets suggestionsApplied, so the next
        // preview result does not reopen the dialog for them alone.
        if (ValidationUtils.isNotEmpty(campaignSuggestions)) {
            if (singleOption == 1 || multipleOption == 1) {
                addDivider(layoutCampaign);
            }
            TextView tvSuggestedOption = new TextView(this);
            String text = getResources().getString(R.string.campaign_suggestion);
            tvSuggestedOption.setText(text);
            tvSuggestedOption.setTypeface(tvSuggestedOption.getTypeface(), Typeface.BOLD);
            layoutCampaign.addView(tvSuggestedOption);
            for (CampaignDTO item : campaignSuggestions) {
                if (item != null) {
                    TextView tv = new TextView(this);
                    text = UiUtils.formatString(this, R.string.campaign_suggestion_tv, item.getName());
                    tv.setText(text);
                    layoutCampaign.addView(tv);
                }
            }
            suggestionsApplied = true;
        }

        // Cancel only dismisses the dialog; Done validates the picks and previews again.
        cancelButton.setOnClickListener(v -> dismissDialog(dialog, v));

        doneButton.setOnClickListener(v -> onCampaignDoneClick(dialog, v));

        dialog.show();
    }

    /**
     * Populate order header information
     */
    private void bindOrderHeader() {
        // Without an order the header keeps whatever the layout shows.
        if (order == null) return;

        // The distributor text is built first; with no distributor on the order, all three parts
        // stay empty strings.
        DistributorDTO distributorDto = order.getDistributor();
        String name = "";
        String code = "";
        String address = "";
        if (distributorDto != null) {
            name = distributorDto.getName();
            code = String.format(getResources().getString(R.string.distributor_code_tv), distributorDto.getCode());
            address = String.format(getResources().getString(R.string.distributor_address_tv), distributorDto.getAddress());
        }

        DealerDTO dealerDto = null;
        CustomerDTO customerDto = null;
        // In the dealer flow, and below in the secondary flow, each distributor line gets a prefix
        // from the distributor string resource. The primary distributor flow shows them without
        // it.
        if (forDealerOrder) {
            if (primaryOrder) {
                name = getResources().getString(R.string.distributor) + ": " + name;
                code = getResources().getString(R.string.distributor) + " " + code;
                address = getResources().getString(R.string.distributor) + " " + address;
                if (order instanceof DealerOrderDTO) {
                    dealerDto = ((DealerOrderDTO) order).getDealer();
                }
            } else {
                // The retailer-to-dealer flow fills the dealer and customer views, while
                // applyVisibility hides its distributor text.
                if (order instanceof RetailerToDealerOrderDTO) {
                    dealerDto = ((RetailerToDealerOrderDTO) order).getDealer();
                    customerDto = ((RetailerToDealerOrderDTO) order).getCustomer();
                }
            }
            if (customerDto != null) {
                customerNameView.setText(String.format("%s", customerDto.getCustomerName()));
                customerCodeView.setText(String.format(getResources().getString(R.string.customer_code_tv), customerDto.getCustomerCode()));
                customerAddressView.setText(String.format(getResources().getString(R.string.customer_address_tv), customerDto.getAddress()));
            }
            if (dealerDto != null) {
                dealerNameView.setText(String.format("%s", dealerDto.getName()));
                dealerCodeView.setText(String.format(getResources().getString(R.string.dealer_code_tv), dealerDto.getCode()));
                dealerAddressView.setText(String.format(getResources().getString(R.string.dealer_address_tv), dealerDto.getAddress()));
            }
        } else {
            if (!primaryOrder) {
                name = getResources().getString(R.string.distributor) + ": " + name;
                code = getResources().getString(R.string.distributor) + " " + code;
                address = getResources().getString(R.string.distributor) + " " + address;
                if (order instanceof SecondaryOrderDTO) {
                    customerDto = ((SecondaryOrderDTO) order).getCustomer();
                }
            }
            if (customerDto != null) {
                customerNameView.setText(String.format("%s", customerDto.getCustomerName()));
                customerCodeView.setText(String.format(getResources().getString(R.string.customer_code_tv), customerDto.getCustomerCode()));
                customerAddressView.setText(String.format(getResources().getString(R.string.customer_address_tv), customerDto.getAddress()));
            }
        }
        distributorNameView.setText(name);
        distributorCodeView.setText(code);
        distributorAddressView.setText(address);

        // Creator and approver names are set only when those users are present; the two timestamps
        // are formatted in every case.
        if (order.getCreatedBy() != null) {
            createdByView.setText(String.format(getResources().getString(R.string.order_created_by), order.getCreatedBy().getUserName()));
        }
        createdAtView.setText(String.format(getResources().getString(R.string.order_created_at), order.getCreatedAt()));
        if (order.getApprovedBy() != null) {
            approvedByView.setText(String.format(getResources().getString(R.string.order_approved_by), order.getApprovedBy().getUserName()));
        }
        approvedAtView.setText(String.format(getResources().getString(R.string.order_approved_at), order.getLastTimestamp()));
    }

    /**
     * Update total amount for a single item
     *
     * @param priceTextView item view
     * @param index         item index
     */
    private void updateItemTotal(TextView priceTextView, int index) {
        // Recalculates one line in OrderCalculator with the current VAT and discount switches. It
        // shows the line total to two decimals in the US locale, so the separator is a dot, and
        // then refreshes the order totals.
        OrderDetailsBaseDTO detail = orderDetails.get(index);
        if (detail == null) return;
        detail = OrderCalculator.calculateItem(
                detail,
                primaryOrder,
                forDealerOrder,
                discountInPercent,
                vatOnDeclaredPrice,
                vatOnDiscountedPrice,
                subTotalWithDiscount,
                true);
        priceTextView.setText(String.format(Locale.US, "%.2f", detail.getTotalAmount()));
        updateTotals();
    }

    private void updateOrderTotal() {
        // Shows the server's total from the previewed order in the net payable view; a later
        // updateTotals call writes its own figure over it.
        if (appliedOrder != null) {
            netPayableView.setText(String.format(AmountFormatter.format(appliedOrder.getTotalAmount())));
        }
    }

    /**
     * Refresh product list UI
     */
    private void refreshProductList() {
        // Rebuilds every row from orderDetails: product label, price, quantity input with its
        // measurement label, discount input and line total.
        if (order == null) return;
        final List<OrderDetailsBaseDTO> list = orderDetails;
        if (list == null) return;
        productListLayout.removeAllViews();
        int index = 0;
        for (OrderDetailsBaseDTO item : list) {
            // The counter advances before any skip, so finalIndex is always the line's position in
            // orderDetails rather than its row on screen; watchers and the long-click listener
            // rely on that.
            int finalIndex = index++;
            if (item == null) continue;
            // Deleted lines, lines without a product, and lines with no quantity or one equal to
            // zero by isEqualAmount are not drawn, so fully invoiced lines from the order never
            // appear.
            if (item.getDeleted() != null && item.getDeleted()) continue;
            ProductDTO product = item.getProduct();
            if (product == null) continue;
            if (item.getQuantity() == null || ValidationUtils.isEqualAmount(item.getQuantity(), 0.0))
                continue;
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            LinearLayout linearLayout = new LinearLayout(this);
            linearLayout.setLayoutParams(layoutParams);
            linearLayout.setOrientation(LinearLayout.HORIZONTAL);
            linearLayout.setGravity(Gravity.CENTER);

            String productLabel = String.format("%s", ProductHelper.getProductLabel(this, product));
            TextView productNameTextView = createCell(productLabel);
            linearLayout.addView(productNameTextView);

            TextView priceTextView = createCell(String.format(Locale.US, "%.2f", item.getPrice()));
            linearLayout.addView(priceTextView);

            TextView totalPriceTextView = createCell(String.format(Locale.US, "%.2f", item.getTotalAmount()));

            LinearLayout quantityLinearLayout = new LinearLayout(this);
            quantityLinearLayout.setLayoutParams(new LinearLayout.LayoutParams(0,
                    ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));
            quantityLinearLayout.setOrientation(LinearLayout.VERTICAL);
            String quantityType = item.getQuantityType();
            // Unit quantities use the app's number formatter. Other types show two decimals, or
            // none when fractions are disallowed.
            boolean quantityIsInteger = ValidationUtils.isEqual(quantityType, QuantityType.UNIT.getName());
            String qtyStr = quantityIsInteger ?
                    UiUtils.formatNumber(this, item.getQuantity()) :
                    String.format(Locale.US, fractionalQuantityDisallowed ? "%.0f" : "%.2f", item.getQuantity());
            quantityLinearLayout.addView(createInputField(qtyStr, finalIndex, 701, true, totalPriceTextView, quantityIsInteger));
            TextView tvPackSize = new TextView(this);
            String text = ProductHelper.getMeasurementLabel(product, primaryOrder, forDealerOrder);
            tvPackSize.setText(UiUtils.getDisplayText(this, text));
            quantityLinearLayout.addView(tvPackSize);
            quantityLinearLayout.setGravity(Gravity.CENTER);
            linearLayout.addView(quantityLinearLayout);

            String discountStr = String.format(Locale.US, "%.2f", item.getDiscount());
            // The discount input is editable only when the product marks its discount as
            // applicable.
            linearLayout.addView(createInputField(discountStr, finalIndex, 702, ValidationUtils.isTrue(product.getDiscountApplicable()), totalPriceTextView, quantityIsInteger));

            // The total cell is computed before it is added, so it shows the recalculated figure
            // when the row appears.
            updateItemTotal(totalPriceTextView, finalIndex);
            linearLayout.addView(totalPriceTextView);

            linearLayout.setOnLongClickListener(v -> onProductLongClick(finalIndex, v));

            productListLayout.addView(linearLayout);
        }

        // Additional discount and adjustment are refilled from the original order on each rebuild,
        // and any watcher already on these inputs fires on the setText.
        additionalDiscountInput.setText(String.format(Locale.US, "%.2f", order.getAdditionalDiscount()));
        adjustmentInput.setText(String.format(Locale.US, "%.2f", order.getAdjustment()));

        updateTotals();
    }

    /**
     * Update discount caption
     */
    private void updateDiscountTitle() {
        // The caption matches how discount inputs are read: percent or amount.
        discountTitleView.setText(discountInPercent ? R.string.discount_percent : R.string.discount);
    }

    /**
     * Calculate and display totals
     */
    private void updateTotals() {
        // Sums quantity, line totals and line subtotals over the non-deleted lines, then derives
        // subtotal, additional discount and net payable for display. Nothing is written back to
        // the lines.
        try {
            double qty = 0;
            double totalAmount = 0;
            double subTotalAmount = 0;
            boolean allSameQuantity = true;
            OrderDetailsBaseDTO firstItem = null;
            String quantityType = null;
            if (this.orderDetails != null) {
                for (OrderDetailsBaseDTO item : this.orderDetails) {
                    if (item == null) continue;
                    if ((item.getDeleted() != null && item.getDeleted())) continue;
                    // The quantity key of each line is compared with that of the first shown line
                    // to decide whether a single total quantity makes sense.
                    String quantityKey = OrderCalculator.getQuantityKey(item, primaryOrder, forDealerOrder, true);
                    // Lines hidden from the list take no part in the comparison.
                    boolean shown = item.getQuantity() != null && !ValidationUtils.isEqualAmount(item.getQuantity(), 0.0);
                    if (shown && firstItem == null) {
                        firstItem = item;
                        quantityType = quantityKey;
                    }
                    qty += OrderItemHelper.getQuantity(item);
                    if (item.getTotalAmount() != null) {
                        totalAmount += item.getTotalAmount();
                    }
                    if (item.getSubTotal() != null) {
                        subTotalAmount += item.getSubTotal();
                    }
                    if (shown && !ValidationUtils.isEqual(quantityKey, quantityType)) {
                        allSameQuantity = false;
                    }
                }
            }

            // The summed quantity is shown only while every shown item shares the first shown
            // item's quantity key. Mixing units, packs or volume hides the figure.
            if (allSameQuantity) {
                totalQuantityView.setText(String.valueOf(qty));
                totalQuantityView.setVisibility(View.VISIBLE);
            } else {
                totalQuantityView.setVisibility(View.INVISIBLE);
            }

            totalPriceView.setText(String.format(AmountFormatter.format(totalAmount)));

            // Server figures take priority. When the previewed order carries both values, the
            // subtotal is its total after itemized campaigns minus its campaign discount.
            // Otherwise it is the local line total minus campaignDiscount, for example 1000.00 -
            // 50.00 = 950.00.
            double subTotal;
            if (appliedOrder != null && appliedOrder.getTotalAfterItemizedCampaign() != null
                    && appliedOrder.getCampaignDiscount() != null) {
                subTotal = appliedOrder.getTotalAfterItemizedCampaign() - appliedOrder.getCampaignDiscount();
            } else {
                subTotal = totalAmount - campaignDiscount;
            }

            // The input is read as a percentage of the chosen base. For example, 10 on a 950.00
            // subtotal gives 95.00; when the discounted-total switch is off, the base is the sum
            // of line subtotals instead.
            double additionalDiscount;
            if (applyAdditionalDiscount) {
                double additionalDiscountRate = parseAmount(additionalDiscountInput.getText().toString());
                double additionalDiscountBase = additionalDiscountOnDiscountedTotal ?
                        subTotal : subTotalAmount;
                additionalDiscount = additionalDiscountRate * additionalDiscountBase / 100.0;
            } else {
                additionalDiscount = 0;
            }

            // The adjustment is an amount subtracted as typed. Continuing the example with 5.00,
            // net payable is 950.00 - 95.00 - 5.00 = 850.00.
            double adjustment = applyAdjustment ? parseAmount(adjustmentInput.getText().toString()) : 0D;
            double netAmount = subTotal - additionalDiscount - adjustment;

            additionalDiscountView.setText(String.format(Locale.US, "%.2f", additionalDiscount));
            netPayableView.setText(String.format(AmountFormatter.format(netAmount)));
        } catch (Exception e) {
            // Any exception is only logged, leaving whatever the total views showed before.
            e.printStackTrace();
        }
    }

    /**
     * Asks before deleting the line at index and names its product; confirmation goes to
     * onDeleteProductConfirmed.
     */
    private void confirmDeleteProduct(int index) {
        showConfirmDialog(R.string.dialog_title_warning, String.format(getResources().getString(R.string.order_add_product_delete_message),
                        orderDetails.get(index).getProduct().getName()), (dialog, id) -> onDeleteProductConfirmed(index, dialog, id),
                null);
    }

    /**
     * Posts a customer invoice for the secondary order through a Retrofit service. The invoice is
     * linked by the order id and carries the remaining lines, the campaign picks, the additional
     * discount and the adjustment.
     */
    private void submitCustomerInvoice() {
        final Retrofit apiClient = ApiClientProvider.get(this);
        CustomerInvoiceDTO invoice = new CustomerInvoiceDTO();
        invoice.setSecondaryOrderId(order.getId());
        List<CustomerInvoiceDetailsDTO> customerInvoiceDetailList = new ArrayList<>();
        for (OrderDetailsBaseDTO item : orderDetails) {
            if (item == null || ValidationUtils.isTrue(item.getDeleted())) continue;
            // Lines whose quantity is 0 (and lines deleted on screen) are left out of the invoice.
            if (ValidationUtils.isEqualAmount(item.getQuantity(), 0.0)) continue;
            CustomerInvoiceDetailsDTO invoiceDto = new CustomerInvoiceDetailsDTO(item);
            // The id is set to null, so the invoice line goes out without an id whatever the
            // constructor filled in.
            invoiceDto.setId(null);
            customerInvoiceDetailList.add(invoiceDto);
        }
        invoice.setCustomerInvoiceDetailList(customerInvoiceDetailList);
        invoice.setAppliedCampaignList(appliedCampaigns);
        // Both amounts are parsed from the inputs as typed; blank or unparsable text sends 0.
        invoice.setAdditionalDiscount(parseAmount(additionalDiscountInput.getText().toString()));
        invoice.setAdjustment(parseAmount(adjustmentInput.getText().toString()));
        CustomerInvoiceService service = apiClient.create(CustomerInvoiceService.class);
        Call<BaseAddResponse> call = service.addInvoice(invoice);
        // Progress is shown just before enqueueing and hidden first in both callbacks.
        showProgress();
        call.enqueue(new Callback<BaseAddResponse>() {
            @Override
            public void onResponse(Call<BaseAddResponse> call, Response<BaseAddResponse> response) {
                hideProgress();
                // A 401 triggers a token refresh and an error dialog with the refresh message. The
                // invoice is not resent, so the user submits again.
                if (response.code() == 401) {
                    try {
                        TokenHelper.refreshToken(context);
                        showErrorDialog(R.string.dialog_title_error, R.string.common_refresh_token_updated);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return;
                }
                // A failed call with no body has its error body parsed into BaseAddResponse. This
                // sends the server's message through the same handler. Parse failures show an
                // error dialog.
                if (!response.isSuccessful() && response.body() == null) {
                    try {
                        String errorBody = response.errorBody().string();
                        ObjectMapper mapper = new ObjectMapper();
                        BaseAddResponse error = mapper.readValue(errorBody, BaseAddResponse.class);
                        onCustomerInvoiceResponse(error);
                    } catch (Exception e) {
                        e.printStackTrace();
                        showErrorDialog(R.string.dialog_title_error, e.getMessage());
                    }
                    return;
                }
                // The body goes to the shared handler, where checkResponse and the id check decide
                // success.
                BaseAddResponse content = response.body();
                onCustomerInvoiceResponse(content);
            }

            @Override
            public void onFailure(Call<BaseAddResponse> call, Throwable t) {
                // Network or conversion failures show their own message in an error dialog.
                hideProgress();
                showErrorDialog(R.string.dialog_title_error, t.getMessage());
            }
        });
    }

    /**
     * Same payload as the customer invoice, but keyed by the dealer order id and sent by
     * DealerInvoiceRequest, whose result arrives in onResult under its request key.
     */
    private void submitDealerInvoice() {
        DealerInvoiceDTO invoice = new DealerInvoiceDTO();
        invoice.setDealerOrderId(order.getId());
        List<DealerInvoiceDetailsDTO> dealerInvoiceDetailList = new ArrayList<>();
        for (OrderDetailsBaseDTO item : orderDetails) {
            if (item == null || ValidationUtils.isTrue(item.getDeleted())) continue;
            // Lines whose quantity is zero are left out, as in every invoice path.
            if (ValidationUtils.isEqualAmount(item.getQuantity(), 0.0)) continue;
            DealerInvoiceDetailsDTO invoiceDto = new DealerInvoiceDetailsDTO(item);
            invoiceDto.setId(null);
            dealerInvoiceDetailList.add(invoiceDto);
        }
        invoice.setDealerInvoiceDetailList(dealerInvoiceDetailList);
        invoice.setAppliedCampaignList(appliedCampaigns);
        invoice.setAdditionalDiscount(parseAmount(additionalDiscountInput.getText().toString()));
        invoice.setAdjustment(parseAmount(adjustmentInput.getText().toString()));
        new DealerInvoiceRequest(this, this).send(invoice);
    }

    /**
     * Builds a dealer order from the current lines to preview campaigns and totals. The reply
     * lands in onResult under DealerOrderRequest.EVENT_KEY.
     */
    private void submitDealerOrder() {
        // The local order shadows the field; this.order further down still reads the original
        // order's type.
        DealerOrderDTO order = new DealerOrderDTO();
        order.setDealer(dealer);
        order.setDistributor(distributor);
        List<DealerOrderDetailDTO> dealerOrderDetailList = new ArrayList<>();
        // Unlike the invoices, zero-quantity lines are included here. Only deleted lines and lines
        // of another detail type are dropped, and the same detail objects are passed on.
        for (OrderDetailsBaseDTO detail : orderDetails) {
            if (detail != null && !ValidationUtils.isTrue(detail.getDeleted())) {
                if (detail instanceof DealerOrderDetailDTO) {
                    dealerOrderDetailList.add((DealerOrderDetailDTO) detail);
                }
            }
        }
        order.setDealerOrderDetailList(dealerOrderDetailList);
        order.setAppliedCampaignList(appliedCampaigns);
        order.setLatitude(latitude);
        order.setLongitude(longitude);
        // The preview keeps the original order's type.
        order.setOrderType(this.order.getOrderType());
        new DealerOrderRequest(this, this).send(order);
    }

    /**
     * Posts a distributor invoice for the primary order through a Retrofit service. It is keyed by
     * the primary order id and otherwise matches the customer invoice.
     */
    private void submitDistributorInvoice() {
        final Retrofit apiClient = ApiClientProvider.get(this);
        DistributorInvoiceDTO invoice = new DistributorInvoiceDTO();
        invoice.setPrimaryOrderId(order.getId());
        List<DistributorInvoiceDetailDTO> invoiceDetailList = new ArrayList<>();
        for (OrderDetailsBaseDTO item : orderDetails) {
            if (item == null || ValidationUtils.isTrue(item.getDeleted())) continue;
            if (ValidationUtils.isEqualAmount(item.getQuantity(), 0.0)) continue;
            DistributorInvoiceDetailDTO invoiceDto = new DistributorInvoiceDetailDTO(item);
            invoiceDto.setId(null);
            invoiceDetailList.add(invoiceDto);
        }
        invoice.setInvoiceDetailList(invoiceDetailList);
        invoice.setAppliedCampaignList(appliedCampaigns);
        invoice.setAdditionalDiscount(parseAmount(additionalDiscountInput.getText().toString()));
        invoice.setAdjustment(parseAmount(adjustmentInput.getText().toString()));
        DistributorInvoiceService service = apiClient.create(DistributorInvoiceService.class);
        Call<BaseAddResponse> call = service.addInvoice(invoice);
        showProgress();
        call.enqueue(new Callback<BaseAddResponse>() {
            @Override
            public void onResponse(Call<BaseAddResponse> call, Response<BaseAddResponse> response) {
                hideProgress();
                // The 401 and error-body handling mirrors the customer invoice, ending in
                // onDistributorInvoiceResponse.
                if (response.code() == 401) {
                    try {
                        TokenHelper.refreshToken(context);
                        showErrorDialog(R.string.dialog_title_error, R.string.common_refresh_token_updated);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return;
                }
                if (!response.isSuccessful() && response.body() == null) {
                    try {
                        String errorBody = response.errorBody().string();
                        ObjectMapper mapper = new ObjectMapper();
                        BaseAddResponse error = mapper.readValue(errorBody, BaseAddResponse.class);
                        onDistributorInvoiceResponse(error);
                    } catch (Exception e) {
                        e.printStackTrace();
                        showErrorDialog(R.string.dialog_title_error, e.getMessage());
                    }
                    return;
                }
                BaseAddResponse content = response.body();
                onDistributorInvoiceResponse(content);
            }

            @Override
            public void onFailure(Call<BaseAddResponse> call, Throwable t) {
                hideProgress();
                showErrorDialog(R.string.dialog_title_error, t.getMessage());
            }
        });
    }

    /**
     * Sends the preview order for the current flow. The preview button uses it, and the dialog's
     * Done button uses it again once picks are made.
     */
    private void submitOrderByType() {
        if (forDealerOrder) {
            if (primaryOrder) {
                submitDealerOrder();
            } else {
                submitRetailerToDealerOrder();
            }
        } else {
            if (primaryOrder) {
                submitPrimaryOrder();
            } else {
                submitSecondaryOrder();
            }
        }
    }

    /**
     * The primary-flow preview carries the distributor and the current lines. It reports under
     * PrimaryOrderRequest.REQUEST_KEY.
     */
    private void submitPrimaryOrder() {
        PrimaryOrderDTO order = new PrimaryOrderDTO();
        order.setDistributor(distributor);
        List<PrimaryOrderDetailDTO> primaryOrderDetailList = new ArrayList<>();
        for (OrderDetailsBaseDTO detail : orderDetails) {
            if (detail != null && !ValidationUtils.isTrue(detail.getDeleted())) {
                if (detail instanceof PrimaryOrderDetailDTO) {
                    primaryOrderDetailList.add((PrimaryOrderDetailDTO) detail);
                }
            }
        }
        order.setPrimaryOrderDetailList(primaryOrderDetailList);
        order.setAppliedCampaignList(appliedCampaigns);
        order.setLatitude(latitude);
        order.setLongitude(longitude);
        order.setOrderType(this.order.getOrderType());
        new PrimaryOrderRequest(this, this).send(order, false);
    }

    /**
     * Show dialog to select product quantity
     *
     * @param product selected product
     */
    private void showQuantityDialog(ProductDTO product) {
        // The hierarchy-view switch routes to the three-field dialog instead.
        if (productFilterHierarchyView) {
            showDetailedQuantityDialog(product);
            return;
        }

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle(UiUtils.getDisplayText(this, ProductHelper.getTitleName(product, primaryOrder, forDealerOrder)));

        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setOrientation(LinearLayout.VERTICAL);

        linearLayout.setPadding(20, 0, 20, 0);
        final EditText quantityInput = new EditText(this);
        // Whole numbers only when fractions are disallowed or the product counts units for this
        // flow.
        boolean quantityIsInteger = fractionalQuantityDisallowed || ValidationUtils
                .isEqual(ProductHelper.getQuantityType(product, primaryOrder, forDealerOrder), QuantityType.UNIT.getName());
        if (ValidationUtils.isTrue(quantityIsInteger)) {
            quantityInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        } else {
            quantityInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        }
        linearLayout.addView(quantityInput);
        alertDialog.setView(linearLayout);

        // OK adds the product with the typed quantity; Cancel adds nothing.
        alertDialog.setPositiveButton(R.string.action_dialog_ok, (dialog, id) -> onQuantityDialogOk(product, quantityInput, dialog, id));
        alertDialog.setNegativeButton(R.string.action_dialog_cancel, null);

        alertDialog.show();
    }

    /**
     * Show dialog to enter product quantity as volume, unit or pack
     *
     * @param product selected product
     */
    private void showDetailedQuantityDialog(ProductDTO product) {
        if (product == null) return;
        // The quantity type comes from the product field for the flow; both retailer-side flows
        // use the retailer order quantity.
        String quantityType = null;
        if (forDealerOrder) {
            if (primaryOrder) {
                quantityType = product.getDealerOrderQuantityType();
            } else {
                quantityType = product.getRetailerOrderQuantity();
            }
        } else {
            if (primaryOrder) {
                quantityType = product.getDistributorOrderQuantity();
            } else {
                quantityType = product.getRetailerOrderQuantity();
            }
        }
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle(R.string.common_quantity);

        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setPadding(20, 0, 20, 0);

        // Volume and pack fields are always shown. The unit field is added only for unit-type
        // products, though the other fields still write into it.
        String volumeTitle = QuantityType.VOLUME.getDisplayName();
        if (ValidationUtils.isNotEmpty(product.getMeasurementUnit())) {
            volumeTitle = volumeTitle + " (" + product.getMeasurementUnit() + ")";
        }
        TextView volumeView = new TextView(this);
        volumeView.setText(volumeTitle);
        EditText volumeInput = new EditText(this);
        volumeInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        linearLayout.addView(volumeView);
        linearLayout.addView(volumeInput);

        String unitTitle = QuantityType.UNIT.getDisplayName();
        if (ValidationUtils.isNotEmpty(product.getMeasurementUnitForUnit())) {
            unitTitle = unitTitle + " (" + product.getMeasurementUnitForUnit() + ")";
        }
        TextView unitView = new TextView(this);
        unitView.setText(unitTitle);
        EditText unitInput = new EditText(this);
        // The unit field accepts digits only.
        unitInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        if (ValidationUtils.isEqual(quantityType, QuantityType.UNIT.getName())) {
            linearLayout.addView(unitView);
            linearLayout.addView(unitInput);
        }

        String packTitle = QuantityType.PACK.getDisplayName();
        if (ValidationUtils.isNotEmpty(product.getMeasurementUnitForPack())) {
            packTitle = packTitle + " (" + product.getMeasurementUnitForPack() + ")";
        }
        TextView packView = new TextView(this);
        packView.setText(packTitle);
        EditText packInput = new EditText(this);
        packInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        linearLayout.addView(packView);
        linearLayout.addView(packInput);

        alertDialog.setView(linearLayout);

        final String finalQuantityType = quantityType;
        alertDialog.setPositiveButton(R.string.action_dialog_ok, (dialog, id) -> onUnitQuantityConfirmed(finalQuantityType, unitInput, packInput, volumeInput, product, dialog, id));
        alertDialog.setNegativeButton(R.string.action_dialog_cancel, null);

        alertDialog.show();
        // The guard is reset after showing, so a flag left over from an earlier dialog cannot
        // block these watchers.
        quantityUpdating = false;

        unitInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Returning early while another watcher is writing stops the three fields from
                // updating each other in a loop.
                if (quantityUpdating) return;
                quantityUpdating = true;
                double unit = parseQuantity(s.toString());
                // Converting from units: packs = units / pack size, volume = units × unit volume.
                // With a pack size of 12 and 0.5 per unit, 24 units give 2 packs and 12 volume.
                double pack = unit / product.getPackSize();
                double volume = unit * product.getUnitVolume();
                // Passing null for the field being edited leaves its text and cursor untouched.
                updateQuantityFields(null, packInput, volumeInput, unit, pack, volume);
                quantityUpdating = false;
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        packInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (quantityUpdating) return;
                quantityUpdating = true;
                double pack = parseQuantity(s.toString());
                // Converting from packs with the same product: 3 packs give 36 units and 18
                // volume.
                double unit = pack * product.getPackSize();
                double volume = pack * product.getPackSize() * product.getUnitVolume();
                updateQuantityFields(unitInput, null, volumeInput, unit, pack, volume);
                quantityUpdating = false;
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        volumeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (quantityUpdating) return;
                quantityUpdating = true;
                double volume = parseQuantity(s.toString());
                // Converting from volume with the same product: 6 volume gives 12 units and 1
                // pack.
                double unit = volume / product.getUnitVolume();
                double pack = volume / (product.getUnitVolume() * product.getPackSize());
                updateQuantityFields(unitInput, packInput, null, unit, pack, volume);
                quantityUpdating = false;
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Submit retailer to dealer invoice
     */
    private void submitRetailerToDealerInvoice() {
        // Builds a retailer-to-dealer invoice keyed by that order's id, with the same lines,
        // campaigns and amounts as the other invoices. RetailerToDealerInvoiceRequest sends it and
        // answers in onResult.
        RetailerToDealerInvoiceDTO invoice = new RetailerToDealerInvoiceDTO();
        invoice.setRetailerToDealerOrderId(order.getId());
        List<RetailerToDealerInvoiceDetailsDTO> retailerToDealerInvoiceDetailList = new ArrayList<>();
        for (OrderDetailsBaseDTO item : orderDetails) {
            if (item == null || ValidationUtils.isTrue(item.getDeleted())) continue;
            if (ValidationUtils.isEqualAmount(item.getQuantity(), 0.0)) continue;
            RetailerToDealerInvoiceDetailsDTO invoiceDto = new RetailerToDealerInvoiceDetailsDTO(item);
            invoiceDto.setId(null);
            retailerToDealerInvoiceDetailList.add(invoiceDto);
        }
        invoice.setRetailerToDealerInvoiceDetailList(retailerToDealerInvoiceDetailList);
        invoice.setAppliedCampaignList(appliedCampaigns);
        invoice.setAdditionalDiscount(parseAmount(additionalDiscountInput.getText().toString()));
        invoice.setAdjustment(parseAmount(adjustmentInput.getText().toString()));
        new RetailerToDealerInvoiceRequest(this, this).send(invoice);
    }

    /**
     * The retailer-to-dealer preview carries the dealer and the customer but no distributor. It
     * reports under RetailerToDealerOrderRequest.EVENT_KEY.
     */
    private void submitRetailerToDealerOrder() {
        RetailerToDealerOrderDTO order = new RetailerToDealerOrderDTO();
        order.setDealer(dealer);
        order.setCustomer(customer);
        List<RetailerToDealerOrderDetailDTO> retailerToDealerOrderDetailList = new ArrayList<>();
        for (OrderDetailsBaseDTO detail : orderDetails) {
            if (detail != null && !ValidationUtils.isTrue(detail.getDeleted())) {
                if (detail instanceof RetailerToDealerOrderDetailDTO) {
                    retailerToDealerOrderDetailList.add((RetailerToDealerOrderDetailDTO) detail);
                }
            }
        }
        order.setRetailerToDealerOrderDetailList(retailerToDealerOrderDetailList);
        order.setAppliedCampaignList(appliedCampaigns);
        order.setLatitude(latitude);
        order.setLongitude(longitude);
        order.setOrderType(this.order.getOrderType());
        new RetailerToDealerOrderRequest(this, this).send(order);
    }

    /**
     * The secondary preview carries the customer and the distributor. It reports under
     * SecondaryOrderRequest.REQUEST_KEY.
     */
    private void submitSecondaryOrder() {
        SecondaryOrderDTO order = new SecondaryOrderDTO();
        order.setCustomer(customer);
        order.setDistributor(distributor);
        List<SecondaryOrderDetailDTO> secondaryOrderDetailList = new ArrayList<>();
        for (OrderDetailsBaseDTO detail : orderDetails) {
            if (detail != null && !ValidationUtils.isTrue(detail.getDeleted())) {
                if (detail instanceof SecondaryOrderDetailDTO) {
                    secondaryOrderDetailList.add((SecondaryOrderDetailDTO) detail);
                }
            }
        }
        order.setSecondaryOrderDetailList(secondaryOrderDetailList);
        order.setAppliedCampaignList(appliedCampaigns);
        order.setLatitude(latitude);
        order.setLongitude(longitude);
        order.setOrderType(this.order.getOrderType());
        new SecondaryOrderRequest(this, this).send(order, false);
    }

    private void openCampaignList() {
        // Opens the campaign list for the current flow for display only; startActivity expects no
        // result back.
        Intent detailsIntent = new Intent(this, CampaignListActivity.class);
        detailsIntent.putExtra("IS_PRIMARY", primaryOrder);
        detailsIntent.putExtra("FOR_DEALER_ORDER", forDealerOrder);
        startActivity(detailsIntent);
    }

    /**
     * Check selected radio button for campaigns
     *
     * @param parentIndex   parent group index
     * @param radioButtonId id of the radio button checked
     */
    private void checkRadioButton(int parentIndex, int radioButtonId) {
        // Keeps one checked button per campaign group by checking only the button whose id
        // matches. A bad group index is logged and ignored.
        if (ValidationUtils.isNotEmpty(campaignRadioButtons)) {
            List<RadioButton> radioButtonList = null;
            try {
                radioButtonList = campaignRadioButtons.get(parentIndex);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (ValidationUtils.isNotEmpty(radioButtonList)) {
                for (RadioButton radioButton : radioButtonList) {
                    radioButton.setChecked((radioButton.getId() == radioButtonId));
                }
            }
        }
    }

    /**
     * Update quantity fields with new values
     */
    private void updateQuantityFields(EditText unitInput, EditText packInput, EditText volumeInput, Double unit, Double pack, Double volume) {
        // Volume goes through the amount formatter, while unit and pack go through the number
        // formatter.
        if (unitInput != null) {
            unitInput.setText(UiUtils.formatNumber(this, unit));
        }
        if (packInput != null) {
            packInput.setText(UiUtils.formatNumber(this, pack));
        }
        if (volumeInput != null) {
            volumeInput.setText(OrderCalculator.formatAmount(this, volume));
        }
    }

    /**
     * Validate order data before submission
     *
     * @return true if valid
     */
    private boolean validateOrder() {
        // Checks run in order and stop at the first failure, showing its message: the dealer for
        // dealer-side flows, the customer for non-primary flows, the distributor where required,
        // then a non-empty line list.
        int messageId;
        if (forDealerOrder) {
            if (dealer == null || dealer.getId() == null) {
                messageId = R.string.order_add_validation_dealer;
                showMessage(messageId);
                return false;
            }
        }
        if (!primaryOrder) {
            if (customer == null || customer.getId() == null) {
                messageId = R.string.order_add_validation_customer;
                showMessage(messageId);
                return false;
            }
        }
        // The condition reduces to primaryOrder or not forDealerOrder, which means every flow
        // except retailer-to-dealer; the same rule shows the distributor views.
        if ((forDealerOrder && primaryOrder) || (!forDealerOrder && primaryOrder) || !forDealerOrder) {
            if (distributor == null || distributor.getId() == null) {
                messageId = R.string.order_add_validation_distributor;
                showMessage(messageId);
                return false;
            }
        }
        if (orderDetails == null || orderDetails.size() == 0) {
            messageId = R.string.common_validation_sku;
            showMessage(messageId);
            return false;
        }
        return true;
    }

    private void addDivider(LinearLayout linearLayout) {
        // An empty view 8 pixels tall, used as spacing between dialog sections.
        View divider = new View(this);
        divider.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, (8)));
        linearLayout.addView(divider);
    }

    /**
     * Add a product to the current order details
     *
     * @param product  product to add
     * @param quantity quantity for the product
     */
    private void addProductToOrder(ProductDTO product, double quantity) {
        // Products without an id are ignored.
        if (product == null || product.getId() == null) return;
        if (orderDetails == null) {
            orderDetails = new ArrayList<>();
        }
        int itemIndex = -1;
        // Existing lines are found with ProductDTO.equals, so a product already in the list,
        // deleted or not, is updated in place instead of being added twice.
        for (int i = 0; i < orderDetails.size(); i++) {
            if (product.equals(orderDetails.get(i).getProduct())) {
                itemIndex = i;
                break;
            }
        }

        OrderDetailsBaseDTO item;
        // The detail subtype must match the flow, or the instanceof filters in the preview methods
        // would drop the line.
        if (forDealerOrder) {
            if (primaryOrder) {
                item = new DealerOrderDetailDTO();
            } else {
                item = new RetailerToDealerOrderDetailDTO();
            }
        } else {
            if (primaryOrder) {
                item = new PrimaryOrderDetailDTO();
            } else {
                item = new SecondaryOrderDetailDTO();
            }
        }
        if (itemIndex == -1) {
            item.setProduct(product);
            item.setQuantity(quantity);

            Double price;
            // The price depends on the flow: dealer price for dealer orders, trade price for
            // primary distributor orders, and retailer price for both retailer-side flows. VAT
            // follows the same split below.
            if (forDealerOrder) {
                if (primaryOrder) {
                    price = product.getDealerPrice();
                } else {
                    price = product.getRetailerPrice();
                }
            } else {
                if (primaryOrder) {
                    price = product.getTradePrice();
                } else {
                    price = product.getRetailerPrice();
                }
            }
            item.setPrice(price);

            Double vat;
            if (forDealerOrder) {
                if (primaryOrder) {
                    vat = product.getDealerVat();
                } else {
                    vat = product.getRPVat();
                }
            } else {
                if (primaryOrder) {
                    vat = product.getVat();
                } else {
                    vat = product.getRPVat();
                }
            }
            item.setVat(vat);

            // The starting discount comes from ProductHelper for this flow and discount mode.
            item.setDiscount(ProductHelper.getDefaultDiscount(product, primaryOrder, forDealerOrder, discountInPercent));

            orderDetails.add(item);
        } else {
            double newQuantity;
            OrderDetailsBaseDTO existingItem = orderDetails.get(itemIndex);
            // A deleted line comes back with only the new quantity; a live line adds to its
            // quantity, for example 5 + 3 = 8.
            if ((existingItem.getDeleted() != null && existingItem.getDeleted())) {
                existingItem.setDeleted(false);
                newQuantity = quantity;
            } else {
                newQuantity = existingItem.getQuantity() + quantity;
            }
            existingItem.setQuantity(newQuantity);
        }

        // Redraws the rows and clears campaigns, since the totals behind any earlier preview have
        // changed.
        refreshProductList();
        resetCampaigns();
    }

    /**
     * Populate applied campaign list based on user selection
     */
    private void buildSelectedCampaigns() {
        // Turns the radio state into one appliedCampaigns entry per group, in group order, and
        // adds the order-level offer discounts of the picked campaigns into campaignDiscount.
        try {
            appliedCampaigns = new ArrayList<>();
            campaignDiscount = 0.0;
            if (ValidationUtils.isNotEmpty(campaignRadioButtons)) {
                for (int i = 0; i < campaignRadioButtons.size(); i++) {
                    CampaignDTO campaign = null;
                    List<RadioButton> radioButtons = campaignRadioButtons.get(i);
                    if (ValidationUtils.isNotEmpty(radioButtons)) {
                        // A one-button group gives its single campaign. In a larger group the last
                        // checked button wins, and no checked button leaves null.
                        if (ValidationUtils.size(radioButtons) == 1) {
                            campaign = applicableCampaigns.get(i).get(0);
                        } else {
                            for (int j = 0; j < radioButtons.size(); j++) {
                                if (radioButtons.get(j).isChecked()) {
                                    try {
                                        campaign = applicableCampaigns.get(i).get(j);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    }
                    // Only order-level offers that have a discount add to campaignDiscount. For
                    // example, picks with offers of 30 and 20 give 50, which updateTotals
                    // subtracts when the preview has no server figures.
                    if (campaign != null) {
                        List<OrderOfferDTO> offers = campaign.getOrderOfferList();
                        if (ValidationUtils.isNotEmpty(offers)) {
                            for (OrderOfferDTO offer : offers) {
                                if (offer.getDiscount() != null) {
                                    campaignDiscount += offer.getDiscount();
                                }
                            }
                        }
                    }
                    // Null is still added, so positions match applicableCampaigns;
                    // onCampaignDoneClick looks for these nulls.
                    appliedCampaigns.add(campaign);
                }
            }
            // Saved so the next dialog pre-checks these picks.
            previousCampaigns = new ArrayList<>(appliedCampaigns);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Parse expected number format into double
     *
     * @param input user entered text
     * @return numeric value or 0 if invalid
     */
    private double parseAmount(String input) {
        // Unlike parseQuantity, blank or unparsable text gives 0, so an empty additional discount
        // or adjustment counts as none.
        double amount = 0.0;
        if (input != null && input.trim().length() > 0) {
            try {
                amount = Double.parseDouble(input);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return amount;
    }

    /**
     * Reads the min, max and default bounds for the flow and discount mode from the product,
     * parses the input and marks the field when the value is out of range. Both dealer-side flows
     * use the dealer bounds.
     */
    private double validateDiscount(TextInputLayout inputLayout, String input, int index) {
        ProductDTO product = orderDetails.get(index).getProduct();
        double minDiscount = 0.0;
        double maxDiscount = 0.0;
        double defaultDiscount = 0.0;
        if (forDealerOrder) {
            if (discountInPercent) {
                minDiscount = product.getMinDiscountForDealer();
                maxDiscount = product.getMaxDiscountForDealer();
                defaultDiscount = product.getDefaultDiscountForDealer();
            } else {
                minDiscount = product.getMinDiscountAmountForDealer();
                maxDiscount = product.getMaxDiscountAmountForDealer();
                defaultDiscount = product.getDefaultDiscountAmountForDealer();
            }
        } else {
            if (primaryOrder) {
                if (discountInPercent) {
                    minDiscount = product.getMinDiscountForDistributor();
                    maxDiscount = product.getMaxDiscountForDistributor();
                    defaultDiscount = product.getDefaultDiscountForDistributor();
                } else {
                    minDiscount = product.getMinDiscountAmountForDistributor();
                    maxDiscount = product.getMaxDiscountAmountForDistributor();
                    defaultDiscount = product.getDefaultDiscountAmountForDistributor();
                }
            } else {
                if (discountInPercent) {
                    minDiscount = product.getMinDiscount();
                    maxDiscount = product.getMaxDiscount();
                    defaultDiscount = product.getDefaultDiscount();
                } else {
                    minDiscount = product.getMinDiscountAmountForRetailer();
                    maxDiscount = product.getMaxDiscountAmountForRetailer();
                    defaultDiscount = product.getDefaultDiscountAmountForRetailer();
                }
            }
        }
        double discount = 0.0;
        if (input != null && input.trim().length() > 0) {
            try {
                discount = Double.parseDouble(input);
            } catch (NumberFormatException e) {
                // unparsable input counts as no discount
            }
        }
        // Bounds are inclusive. With min 0 and max 10, an entry of 10 is accepted, while 10.5
        // marks the field with an error listing min, max and default. The parsed value is returned
        // in both cases.
        if (discount < minDiscount || discount > maxDiscount) {
            inputLayout.setError(String.format(Locale.US,
                    getResources().getString(R.string.order_discount_min_max_default_tv),
                    minDiscount, maxDiscount, defaultDiscount));
        } else {
            // Clearing the error and disabling it removes the error space under a field that was
            // flagged before.
            inputLayout.setError(null);
            inputLayout.setErrorEnabled(false);
        }
        return discount;
    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_invoice_add);
    }

    @Override
    protected void readIntentExtras() {
        super.readIntentExtras();
        Bundle data = getIntent().getExtras();
        if (data != null) {
            // The flow flags default to false, which selects the secondary customer flow. The
            // order comes from the ORDER extra and stays null when there are no extras.
            primaryOrder = data.getBoolean("IS_PRIMARY_ORDER", false);
            forDealerOrder = data.getBoolean("FOR_DEALER_ORDER", false);
            order = (OrderBaseDTO) data.getSerializable("ORDER");
        }
    }

    @Override
    protected void bindListeners() {
        super.bindListeners();

        addItemButton.setOnClickListener(this::onAddItemClick);
        previewButton.setOnClickListener(this::onPreviewButtonClick);
        submitButton.setOnClickListener(this::onSubmitButtonClick);

        // Any edit to the additional discount or adjustment recomputes totals at once; neither
        // clears the campaign picks.
        additionalDiscountInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateTotals();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        adjustmentInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateTotals();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    protected void loadPreferences() {
        super.loadPreferences();
        // Each switch below is looked up by a config key chosen from the two flow flags, so
        // readIntentExtras must have run first; otherwise the secondary-flow keys are used.
        fractionalQuantityDisallowed = ApproveDailyHelper.isEnabled(this, ConfigKey.ORDER_QUANTITY_CAN_NOT_BE_FRACTIONAL);
        ConfigKey discountKey;
        if (forDealerOrder) {
            if (primaryOrder) {
                discountKey = ConfigKey.SET_DISCOUNT_FOR_DEALER_IN_PERCENTAGE;
            } else {
                // Both retailer-side flows share the customer percentage key.
                discountKey = ConfigKey.SET_DISCOUNT_FOR_CUSTOMER_IN_PERCENTAGE;
            }
        } else {
            if (primaryOrder) {
                discountKey = ConfigKey.SET_DISCOUNT_FOR_DISTRIBUTOR_IN_PERCENTAGE;
            } else {
                discountKey = ConfigKey.SET_DISCOUNT_FOR_CUSTOMER_IN_PERCENTAGE;
            }
        }
        discountInPercent = ApproveDailyHelper.isEnabled(this, discountKey);

        ConfigKey vatKey;
        if (forDealerOrder) {
            if (primaryOrder) {
                vatKey = ConfigKey.FOR_DEALER_ORDER_CALCULATE_VAT_ON_DECLARED_PRICE;
            } else {
                vatKey = ConfigKey.FOR_RETAILER_TO_DEALER_ORDER_CALCULATE_VAT_ON_DECLARED_PRICE;
            }
        } else {
            if (primaryOrder) {
                vatKey = ConfigKey.FOR_PRIMARY_ORDER_CALCULATE_VAT_ON_DECLARED_PRICE;
            } else {
                vatKey = ConfigKey.FOR_SECONDARY_ORDER_CALCULATE_VAT_ON_DECLARED_PRICE;
            }
        }
        vatOnDeclaredPrice = ApproveDailyHelper.isEnabled(this, vatKey);

        ConfigKey vatOnDiscountedPriceKey;
        if (forDealerOrder) {
            if (primaryOrder) {
                vatOnDiscountedPriceKey = ConfigKey.FOR_DEALER_ORDER_CALCULATE_VAT_ON_DISCOUNTED_PRICE;
            } else {
                vatOnDiscountedPriceKey = ConfigKey.FOR_RETAILER_TO_DEALER_ORDER_CALCULATE_VAT_ON_DISCOUNTED_PRICE;
            }
        } else {
            if (primaryOrder) {
                vatOnDiscountedPriceKey = ConfigKey.FOR_PRIMARY_ORDER_CALCULATE_VAT_ON_DISCOUNTED_PRICE;
            } else {
                vatOnDiscountedPriceKey = ConfigKey.FOR_SECONDARY_ORDER_CALCULATE_VAT_ON_DISCOUNTED_PRICE;
            }
        }
        vatOnDiscountedPrice = ApproveDailyHelper.isEnabled(this, vatOnDiscountedPriceKey);

        ConfigKey additionalDiscountKey;
        if (forDealerOrder) {
            if (primaryOrder) {
                additionalDiscountKey = ConfigKey.FOR_DEALER_ORDER_CALCULATE_ADDITIONAL_DISCOUNT_ON_DISCOUNTED_TOTAL;
            } else {
                additionalDiscountKey = ConfigKey.FOR_RETAILER_TO_DEALER_ORDER_CALCULATE_ADDITIONAL_DISCOUNT_ON_DISCOUNTED_TOTAL;
            }
        } else {
            if (primaryOrder) {
                additionalDiscountKey = ConfigKey.FOR_PRIMARY_ORDER_CALCULATE_ADDITIONAL_DISCOUNT_ON_DISCOUNTED_TOTAL;
            } else {
                additionalDiscountKey = ConfigKey.FOR_SECONDARY_ORDER_CALCULATE_ADDITIONAL_DISCOUNT_ON_DISCOUNTED_TOTAL;
            }
        }
        additionalDiscountOnDiscountedTotal = ApproveDailyHelper.isEnabled(this, additionalDiscountKey);

        ConfigKey applyAdditionalDiscountKey;
        if (forDealerOrder) {
            if (primaryOrder) {
                applyAdditionalDiscountKey = ConfigKey.APPLY_ADDITIONAL_DISCOUNT_ON_DEALER_INVOICE;
            } else {
                applyAdditionalDiscountKey = ConfigKey.APPLY_ADDITIONAL_DISCOUNT_ON_RETAILER_TO_DEALER_INVOICE;
            }
        } else {
            if (primaryOrder) {
                applyAdditionalDiscountKey = ConfigKey.APPLY_ADDITIONAL_DISCOUNT_ON_DISTRIBUTOR_INVOICE;
            } else {
                applyAdditionalDiscountKey = ConfigKey.APPLY_ADDITIONAL_DISCOUNT_ON_CUSTOMER_INVOICE;
            }
        }
        applyAdditionalDiscount = ApproveDailyHelper.isEnabled(this, applyAdditionalDiscountKey);

        ConfigKey applyAdjustmentKey;
        if (forDealerOrder) {
            if (primaryOrder) {
                applyAdjustmentKey = ConfigKey.APPLY_ADJUSTMENT_ON_DEALER_INVOICE;
            } else {
                applyAdjustmentKey = ConfigKey.APPLY_ADJUSTMENT_ON_RETAILER_TO_DEALER_INVOICE;
            }
        } else {
            if (primaryOrder) {
                applyAdjustmentKey = ConfigKey.APPLY_ADJUSTMENT_ON_DISTRIBUTOR_INVOICE;
            } else {
                applyAdjustmentKey = ConfigKey.APPLY_ADJUSTMENT_ON_CUSTOMER_INVOICE;
            }
        }
        applyAdjustment = ApproveDailyHelper.isEnabled(this, applyAdjustmentKey);

        // These two switches are the same for every flow.
        productFilterHierarchyView = ApproveDailyHelper.isEnabled(this, ConfigKey.PRODUCT_FILTER_HIERARCHY_VIEW);
        subTotalWithDiscount = ApproveDailyHelper.isEnabled(this, ConfigKey.CALCULATE_SUB_TOTAL_WITH_DISCOUNT);
    }

    @Override
    protected void onPostInit() {
        super.onPostInit();
    }

    @Override
    public void onResult(ApiResult apiResult) {
        // Handles results for the four preview requests and the two request-based invoices,
        // matched by key; any other key is ignored.
        if (apiResult == null) return;
        if (ValidationUtils.isEqual(apiResult.getKey(), PrimaryOrderRequest.REQUEST_KEY)) {
            // A payload of another type returns without changing anything.
            if (!(apiResult.getData() instanceof PrimaryOrderDTO)) return;
            PrimaryOrderDTO order = (PrimaryOrderDTO) apiResult.getData();
            // The reply becomes appliedOrder, so its offers and server totals drive
            // refreshCampaignOffers and updateTotals.
            appliedOrder = order;
            if (appliedOrder == null) return;
            updateOrderTotal();
            applicableCampaigns = appliedOrder.getApplicableCampaignList();
            campaignSuggestions = appliedOrder.getCampaignSuggestionList();
            // The dialog opens when the number of campaign groups differs from the picks sent, or
            // when there are suggestions not yet shown; otherwise only the offers are redrawn.
            // After Done sends one pick per group, the counts match and the loop ends.
            if (ValidationUtils.size(applicableCampaigns) == ValidationUtils.size(appliedCampaigns)
                    && (suggestionsApplied || ValidationUtils.size(campaignSuggestions) <= 0)) {
                refreshCampaignOffers();
            } else {
                showCampaignDialog();
            }
        } else if (ValidationUtils.isEqual(apiResult.getKey(), SecondaryOrderRequest.REQUEST_KEY)) {
            // Secondary previews are handled the same way as primary ones.
            if (!(apiResult.getData() instanceof SecondaryOrderDTO)) return;
            SecondaryOrderDTO order = (SecondaryOrderDTO) apiResult.getData();
            appliedOrder = order;
            if (appliedOrder == null) return;
            updateOrderTotal();
            applicableCampaigns = appliedOrder.getApplicableCampaignList();
            campaignSuggestions = appliedOrder.getCampaignSuggestionList();
            if (ValidationUtils.size(applicableCampaigns) == ValidationUtils.size(appliedCampaigns)
                    && (suggestionsApplied || ValidationUtils.size(campaignSuggestions) <= 0)) {
                refreshCampaignOffers();
            } else {
                showCampaignDialog();
            }
        } else if (ValidationUtils.isEqual(apiResult.getKey(), DealerOrderRequest.EVENT_KEY)) {
            // Dealer and retailer-to-dealer previews report under EVENT_KEY rather than
            // REQUEST_KEY but are handled the same way.
            if (!(apiResult.getData() instanceof DealerOrderDTO)) return;
            DealerOrderDTO order = (DealerOrderDTO) apiResult.getData();
            appliedOrder = order;
            if (appliedOrder == null) return;
            updateOrderTotal();
            applicableCampaigns = appliedOrder.getApplicableCampaignList();
            campaignSuggestions = appliedOrder.getCampaignSuggestionList();
            if (ValidationUtils.size(applicableCampaigns) == ValidationUtils.size(appliedCampaigns)
                    && (suggestionsApplied || ValidationUtils.size(campaignSuggestions) <= 0)) {
                refreshCampaignOffers();
            } else {
                showCampaignDialog();
            }
        } else if (ValidationUtils.isEqual(apiResult.getKey(), RetailerToDealerOrderRequest.EVENT_KEY)) {
            if (!(apiResult.getData() instanceof RetailerToDealerOrderDTO)) return;
            RetailerToDealerOrderDTO order = (RetailerToDealerOrderDTO) apiResult.getData();
            appliedOrder = order;
            if (appliedOrder == null) return;
            updateOrderTotal();
            applicableCampaigns = appliedOrder.getApplicableCampaignList();
            campaignSuggestions = appliedOrder.getCampaignSuggestionList();
            if (ValidationUtils.size(applicableCampaigns) == ValidationUtils.size(appliedCampaigns)
                    && (suggestionsApplied || ValidationUtils.size(campaignSuggestions) <= 0)) {
                refreshCampaignOffers();
            } else {
                showCampaignDialog();
            }
        } else if (ValidationUtils.isEqual(apiResult.getKey(), DealerInvoiceRequest.REQUEST_KEY)) {
            // A BaseAddResponse goes to the shared invoice handler for its success or error
            // dialog.
            try {
                // An ApiError result, whose message the request has already shown, throws into the
                // catch below and is only logged.
                if (apiResult.getData() instanceof ApiError) {
                    throw new Exception();
                } else if (apiResult.getData() instanceof BaseAddResponse) {
                    BaseAddResponse invoiceResponse = (BaseAddResponse) apiResult.getData();
                    if (invoiceResponse != null) {
                        handleInvoiceResponse(invoiceResponse);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (ValidationUtils.isEqual(apiResult.getKey(), RetailerToDealerInvoiceRequest.REQUEST_KEY)) {
            // Retailer-to-dealer invoice results are handled like dealer invoice results.
            try {
                if (apiResult.getData() instanceof ApiError) {
                    throw new Exception();
                } else if (apiResult.getData() instanceof BaseAddResponse) {
                    BaseAddResponse invoiceResponse = (BaseAddResponse) apiResult.getData();
                    if (invoiceResponse != null) {
                        handleInvoiceResponse(invoiceResponse);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void createHelpers() {
        super.createHelpers();
        // Loads the lines here so they exist before populateViews draws them; the flags and the
        // discount mode must already be set.
        loadOrderDetails();
    }

    @Override
    protected void bindViews() {
        super.bindViews();
        customerNameView = findViewById(R.id.tv_customer_name);
        customerCodeView = findViewById(R.id.tv_customer_code);
        customerAddressView = findViewById(R.id.tv_customer_address);
        dealerNameView = findViewById(R.id.tv_dealer_name);
        dealerCodeView = findViewById(R.id.tv_dealer_code);
        dealerAddressView = findViewById(R.id.tv_dealer_address);
        distributorNameView = findViewById(R.id.tv_distributor_name);
        distributorCodeView = findViewById(R.id.tv_distributor_code);
        distributorAddressView = findViewById(R.id.tv_distributor_address);
        createdByView = findViewById(R.id.tv_created_by);
        createdAtView = findViewById(R.id.tv_created_at);
        approvedByView = findViewById(R.id.tv_approved_by);
        approvedAtView = findViewById(R.id.tv_approved_at);
        addItemButton = findViewById(R.id.iv_add_item);
        productListLayout = findViewById(R.id.ll_product_list);
        discountTitleView = findViewById(R.id.tv_discount_title);
        totalPriceView = findViewById(R.id.tv_total_price);
        totalQuantityView = findViewById(R.id.tv_total_quantity);

        additionalDiscountLayout = findViewById(R.id.ll_additional_discount);
        additionalDiscountInput = findViewById(R.id.et_additional_discount);
        additionalDiscountView = findViewById(R.id.tv_additional_discount);

        adjustmentLayout = findViewById(R.id.ll_adjustment);
        adjustmentInput = findViewById(R.id.et_adjustment);

        netPayableView = findViewById(R.id.tv_net_payable);

        campaignLayout = findViewById(R.id.ll_campaign);
        campaignProductList = findViewById(R.id.ll_campaign_product_list);

        previewButton = findViewById(R.id.btn_campaign_preview);

        commentView = findViewById(R.id.tv_comment);

        submitButton = findViewById(R.id.btn_submit);
    }

    @Override
    protected void populateViews() {
        super.populateViews();
        // Draws header, caption, rows and offers in that order; refreshProductList also fills the
        // totals.
        bindOrderHeader();
        updateDiscountTitle();
        refreshProductList();
        refreshCampaignOffers();
        if (ValidationUtils.isNotEmpty(order.getRemarks())) {
            commentView.setText(order.getRemarks());
        }
    }

    @Override
    protected void applyVisibility() {
        super.applyVisibility();
        // Dealer views show for dealer-side flows, customer views for non-primary flows, and
        // distributor views for every flow except retailer-to-dealer.
        setVisible(dealerNameView, forDealerOrder);
        setVisible(dealerCodeView, forDealerOrder);
        setVisible(dealerAddressView, forDealerOrder);
        setVisible(customerNameView, !primaryOrder);
        setVisible(customerCodeView, !primaryOrder);
        setVisible(customerAddressView, !primaryOrder);
        setVisible(distributorNameView, (forDealerOrder && primaryOrder) ||
                (!forDealerOrder && primaryOrder) || !forDealerOrder);
        setVisible(distributorCodeView, (forDealerOrder && primaryOrder) ||
                (!forDealerOrder && primaryOrder) || !forDealerOrder);
        setVisible(distributorAddressView, (forDealerOrder && primaryOrder) ||
                (!forDealerOrder && primaryOrder) || !forDealerOrder);
        // Products can be added only when the order's type equals ORDER, ignoring case; the
        // campaign section also needs the campaign feature enabled.
        setVisible(addItemButton, order != null && ValidationUtils.isEqualIgnoreCase(order.getOrderType(), OrderType.ORDER.name()));
        setVisible(additionalDiscountLayout, applyAdditionalDiscount);
        setVisible(adjustmentLayout, applyAdjustment);
        setVisible(campaignLayout, FeatureHelper.isEnabled(this, FeatureType.CAMPAIGN)
                && order != null
                && ValidationUtils.isEqualIgnoreCase(order.getOrderType(), OrderType.ORDER.name()));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only a successful picker result with a product under PRODUCT_DETAILS_KEY goes on to the
        // quantity dialog.
        if (requestCode == REQUEST_PRODUCT && resultCode == RESULT_OK && intent != null) {
            Bundle dataBundle = intent.getExtras();
            if (dataBundle != null) {
                ProductDTO product = (ProductDTO) dataBundle.getSerializable("PRODUCT_DETAILS_KEY");
                if (product != null) {
                    showQuantityDialog(product);
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The campaign list item uses id 0, which onOptionsItemSelected matches. It appears under
        // the same conditions as the campaign section.
        if (FeatureHelper.isEnabled(this, FeatureType.CAMPAIGN)
                && order != null
                && ValidationUtils.isEqualIgnoreCase(order.getOrderType(), OrderType.ORDER.name())) {
            menu.add(0, 0, 0, R.string.campaign_show_list)
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case 0:
                openCampaignList();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
