/*
 * Lets the user build an invoice from a secondary order by editing product quantities, picking
 * campaigns, and then submitting. Arguments are loaded into an OrderViewModel, and its product and
 * order LiveData drive how the product rows and totals are drawn. Quantity edits and order changes
 * send the order to SecondaryOrderDetailsTask, which recalculates it. Each server reply may open a
 * campaign-selection dialog or just show the offers, and it feeds back into the next request.
 * Submit sends a CustomerInvoiceDTO through TourAllowanceClaimViewModel. Both network replies come
 * back through onRequestResult, told apart by request code.
 */
package com.dalveno.generic.rtm.ui.invoice;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;

import claim.TourAllowanceClaimViewModel;

import com.dalveno.generic.dto.CampaignDTO;
import com.dalveno.generic.dto.CustomerInvoiceDTO;
import com.dalveno.generic.dto.OrderBaseDTO;
import com.dalveno.generic.dto.OrderDetailsBaseDTO;
import com.dalveno.generic.dto.OrderOfferDTO;
import com.dalveno.generic.dto.SecondaryOrderDTO;
import com.dalveno.generic.dto.akijFlour.SecondaryOrderDto;
import com.dalveno.generic.ui.product.OrderProductMultipleSelectionV2Activity;
import com.dalveno.rtm.R;

import listener.OnIdChangedListener;
import listener.OnProductsChangedListener;
import listener.OnProductQuantityListener;
import listener.OnProductsSelectedListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import api.ApiError;
import api.ApiResult;
import api.ClaimResponseListener;

import app.order2.SecondaryOrderDetailsTask;

import model.OrderData;
import receiveDelivery.ProductExpandableAdapter;

import utils.AmountFormatter;
import utils.UiUtils;
import u9.ValidationUtils;

import viewmodel.OrderViewModel;
import checkin.SharedViewModel;

import loadDistributorDelivery.CartDetailsCampaignListItemBinding;
import loadDistributorDelivery.InvoiceAddFragmentBinding;
import loadDistributorDelivery.InvoiceAddProductItemBinding;

/**
 * Acts as the listener for both network callers and for the product-list callbacks, so every
 * asynchronous result ends up back in this one instance.
 */
public class InvoiceAddFragment extends Fragment
        implements ClaimResponseListener, OnProductsChangedListener, OnProductQuantityListener, OnProductsSelectedListener, OnIdChangedListener
{
    private static final int PRODUCT_PICK_REQUEST = 3001;
    /**
     * Set in onAttach and used for every inflation, dialog and toast, so these calls only work
     * while the fragment is attached.
     */
    private Context context;
    private InvoiceAddFragmentBinding binding;
    private OrderViewModel orderViewModel;
    private SharedViewModel sharedViewModel;
    /**
     * Sum of the order-level offer discounts from the campaigns chosen in updateSelectedCampaigns.
     * It is reset to zero on each pass.
     */
    private double totalDiscount = 0;
    /**
     * The most recent recalculated order returned by SecondaryOrderDetailsTask. It stays null
     * until the first successful reply arrives.
     */
    private OrderBaseDTO order;
    /**
     * One inner list per campaign group from the server. A group with one entry is applied
     * automatically, and a group with several entries needs a radio choice.
     */
    private List<List<CampaignDTO>> applicableCampaigns;
    private List<CampaignDTO> suggestedCampaigns;
    private boolean suggestionShown;
    /**
     * Built in parallel with applicableCampaigns. Index i holds the radio buttons made for group
     * i, so a checked button's position maps straight back to a campaign.
     */
    private List<List<RadioButton>> campaignRadioButtons;
    /**
     * Copy of the last selection, used to pre-check matching radio buttons when the dialog is
     * rebuilt.
     */
    private List<CampaignDTO> selectedCampaigns;
    /**
     * Bound to the main looper so the delayed recalculation runs on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Kept so the previous delayed recalculation can be cancelled before a new one is posted.
     */
    private Runnable pendingRecalculation;

    public InvoiceAddFragment()
    {
    }

    /**
     * Appends an empty full-width view as a spacer between campaign sections. The height is in
     * pixels, not density-independent units.
     */
    private void addDivider(LinearLayout llRoot) {
        View divider = new View(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                8 // height
        );
        divider.setLayoutParams(params);
        llRoot.addView(divider);
    }

    /**
     * Worked example: a retailer price of 50, an offer price of 45 and a quantity of 2 give a
     * discount of 10.
     */
    private double calculateDiscount(double retailerPrice, double offerPrice, double quantity)
    {
        return (retailerPrice - offerPrice) * quantity;
    }

    /**
     * Walks the radio-button groups and produces exactly one entry per group, in group order. A
     * group with one button takes its only campaign. A group with several buttons takes the
     * campaign at the checked button's index, or null when nothing is checked. Order-offer
     * discounts from each chosen campaign are added into totalDiscount. The list goes both to the
     * view model and to selectedCampaigns. Null entries are kept so later code can spot an
     * unanswered group by position.
     */
    private void updateSelectedCampaigns()
    {
        try
        {
            List<CampaignDTO> campaignHouse = new ArrayList<>();
            totalDiscount = 0;
            if (ValidationUtils.isNotEmpty(campaignRadioButtons))
            {
                for (int i = 0; i < campaignRadioButtons.size(); i++)
                {
                    CampaignDTO selectedCampaign = null;
                    List<RadioButton> campaignRadioButtonList = campaignRadioButtons.get(i);
                    if (ValidationUtils.isNotEmpty(campaignRadioButtonList))
                    {
                        // Single-campaign groups have no visible radio buttons in the dialog, but
                        // they still have a one-button list, so they are selected without user
                        // input.
                        if (ValidationUtils.size(campaignRadioButtonList) == 1) // single campaign
                        {
                            selectedCampaign = applicableCampaigns.get(i).get(0);
                        } else
                        {
                            for (int j = 0; j < campaignRadioButtonList.size(); j++)
                            {
                                RadioButton item = campaignRadioButtonList.get(j);
                                if (item.isChecked())
                                {
                                    try
                                    {
                                        selectedCampaign = applicableCampaigns.get(i).get(j);
                                    } catch (Exception ex)
                                    {
                                        ex.printStackTrace();
                                    }
                                }
                            }
                        }
                    }
                    if (selectedCampaign != null)
                    {
                        List<OrderOfferDTO> orderOfferList = selectedCampaign.getOrderOfferList();
                        if (ValidationUtils.isNotEmpty(orderOfferList))
                        {
                            for (OrderOfferDTO item : orderOfferList)
                            {
                                if (item.getDiscount() != null)
                                    totalDiscount += item.getDiscount();
                            }
                        }
                    }
                    // The entry is added even when it is null, so that campaignHouse stays
                    // index-aligned with applicableCampaigns.
                    campaignHouse.add(selectedCampaign);
                }
            }
            orderViewModel.setSelectedCampaigns(campaignHouse);
            selectedCampaigns = new ArrayList<>(campaignHouse);
        } catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }
    /**
     * The offer price wins only when it is positive. For example, a retailer price of 50, an offer
     * of 45 and a quantity of 2 give 90. With an offer of 0 the result is 100.
     */
    private double calculateSubTotal(double retailerPrice, double offerPrice, double quantity)
    {
        double price = offerPrice > 0 ? offerPrice : retailerPrice;
        return price * quantity;
    }
    /**
     * Marks the hosting activity's result as OK with an ACTION_OCCURRED flag. It then pops the
     * parent fragment's nav stack until the order-details destination is on top, or until no
     * destination is left.
     */
    private void navigateBackToDetails()
    {
        if (getActivity() != null)
        {
            Intent result = new Intent();
            result.putExtra("ACTION_OCCURRED", true);
            getActivity().setResult(Activity.RESULT_OK, result);
        }
        // requireParentFragment throws if this fragment has no parent fragment, so this navigation
        // assumes it is hosted inside one.
        NavController navController =
                NavHostFragment.findNavController(requireParentFragment());
        while (navController.getCurrentDestination() != null &&
                navController.getCurrentDestination().getId() != R.id.dest_rtm_order_details)
        {
            navController.navigateUp();
        }
    }
    /**
     * Save only asks for a fresh server recalculation of the order, and only when every product
     * has a positive quantity. It does not create an invoice.
     */
    private void onSaveClick()
    {
        submitIfValid();
    }
    private void goBack()
    {
        navigateBackToDetails();
    }
    /**
     * Submit runs the full validation with toasts before anything is sent to the invoice endpoint.
     */
    private void onSubmitClick()
    {
        if (validateOrder())
        {
            saveCustomerInvoice();
        }
    }
    /**
     * Asks for confirmation, then removes the item from the same list instance and publishes it
     * again. The products observer then rebuilds every row, so the row positions captured in click
     * listeners are refreshed.
     */
    private void removeProductConfirm(int position, List<OrderDetailsBaseDTO> products)
    {
        OrderDetailsBaseDTO item = products.get(position);
        UiUtils.showConfirmDialog(
                context,
                R.string.dialog_title_warning,
                String.format(
                        context.getString(R.string.order_add_product_delete_message),
                        item.getProduct().getName()
                ), (dialog, which) -> {
                    products.remove(position);
                    orderViewModel.setProducts(products);
                },
                null
        );
    }
    /**
     * Opens the product picker with the current order, its product list and customer details. It
     * also passes this destination's id so the picker knows where it was opened from.
     */
    private void openProductList()
    {
        Bundle bundle = new Bundle();
        bundle.putSerializable("ORDER", (Serializable) orderViewModel.getOrderData().getValue());
        bundle.putSerializable("ORDER_PRODUCT_LIST", (Serializable) orderViewModel.getProductData().getValue());
        bundle.putBoolean("IS_PRIMARY", false);

        // The customer, distributor and order id are only added when order data exists. Otherwise
        // the picker receives just the order, product list and flags.
        if(orderViewModel.getOrderData().getValue() != null){
            bundle.putSerializable("CUSTOMER_DETAILS_KEY",
                    orderViewModel.getOrderData().getValue().getCustomer());
            bundle.putSerializable("DISTRIBUTOR_DETAILS_KEY",
                    orderViewModel.getOrderData().getValue().getDistributor());
            bundle.putLong("ORDER_ID",
                    orderViewModel.getOrderData().getValue().getOrderId());
        }
        bundle.putInt("DESTINATION_ID", R.id.dest_rtm_invoice_add);

        // Started for its result, which onActivityResult adds to the lines.
        startActivityForResult(new Intent(context, OrderProductMultipleSelectionV2Activity.class).putExtras(bundle), PRODUCT_PICK_REQUEST);
    }
//    region Product Update
    private void updateProductRow(OrderDetailsBaseDTO product, double quantity, TextView tvSubTotal, int position)
    {
        double offerPrice = product != null && product.getOfferPrice() != null && product.getOfferPrice() > 0
                ? product.getOfferPrice()
                : product != null && product.getProduct() != null
                ? product.getProduct().getRetailerPrice()
                : 0d;

        // The subtotal and discount calls below read getProduct() again, so the product here is
        // expected to carry a product.
        if (product != null)
        {
            product.setQuantity(quantity);
            product.setOfferPrice(offerPrice);
            product.setSubTotal(
                    calculateSubTotal(
                            product.getProduct().getRetailerPrice(),
                            offerPrice,
                            quantity
                    )
            );
            product.setDiscount(
                    calculateDiscount(
                            product.getProduct().getRetailerPrice(),
                            offerPrice,
                            quantity
                    )
            );
            tvSubTotal.setText(
                    UiUtils.formatString(context, R.string.common_taka_tv, product.getSubTotal())
            );
        }
    }
//    endregion
//    region Validation
    private boolean hasInvalidQuantity(List<OrderDetailsBaseDTO> products)
    {
        if (products == null || products.isEmpty()) return false;

        for (OrderDetailsBaseDTO p : products)
        {
            if (p == null || p.getQuantity() == null || p.getQuantity() <= 0)
            {
                return true;
            }
        }
        return false;
    }
//    endregion
//    region Read arguments
    private void readArguments()
    {
        // Two launch modes are handled. If the "ORDER" key is present, it fills the order
        // LiveData, and a null value becomes a fresh empty instance. Otherwise "ORDER_DETAILS" is
        // read and passed as details, even if it is missing.
        Bundle args = getArguments();
        if (args == null) return;

        if (args.containsKey("ORDER"))
        {
            ProductExpandableAdapter order =
                    (ProductExpandableAdapter) args.getSerializable("ORDER");
            if (order == null)
            {
                order = new ProductExpandableAdapter();
            }
            orderViewModel.setOrder(order);
        } else {
            SecondaryOrderDto orderDetails =
                    (SecondaryOrderDto) args.getSerializable("ORDER_DETAILS");

            orderViewModel.setOrderDetails(orderDetails);
        }
    }
    //    endregion
//    region Interaction Handling
    private void bindClickListeners()
    {
        binding.btnAddProduct.setOnClickListener(this::onAddProductClick);
        binding.btnBack.setOnClickListener(this::onBackButtonClick);
        binding.btnSubmit.setOnClickListener(this::onSubmitButtonClick);
        binding.btnSave.setOnClickListener(this::onSaveButtonClick);
    }
    private void onAddProductClick(View v)
    {
        openProductList();
    }
    private void onBackButtonClick(View v)
    {
        goBack();
    }
    private void onSubmitButtonClick(View v)
    {
        onSubmitClick();
    }
    private void onSaveButtonClick(View v)
    {
        onSaveClick();
    }
    /**
     * Only the success dialog after an invoice submission uses this. Dismissing it returns to
     * order details.
     */
    private void onSuccessDialogDismiss(DialogInterface dialog, int which)
    {
        navigateBackToDetails();
    }
    //    endregion
//    region Campaign
    private void onCampaignDoneClick(Dialog dialog, View v)
    {
        updateSelectedCampaigns();
        updateTotals(orderViewModel.getProductData().getValue());
        try{
            if(ValidationUtils.isNotEmpty(orderViewModel.getSelectedCampaigns()))
            {
                int index = 0;
                for (int i = 0; i < orderViewModel.getSelectedCampaigns().size(); i++)
                {
                    CampaignDTO campaign = orderViewModel.getSelectedCampaigns().get(i);
                    List<CampaignDTO> campaignList = applicableCampaigns.get(i);
                    if(ValidationUtils.size(campaignList) > 1)
                    {
                        index++;
                    }
                    if(campaign == null)
                    {
                        UiUtils.showToast(
                                context,
                                String.format(getResources().getString(R.string.order_select_campaign_option_tv), index)
                        );
                        return;
                    }
                }
            }
        }catch (Exception ex)
        {
            ex.printStackTrace();
        }
        renderOfferList();
        dialog.dismiss();
        submitIfValid();
    }
    /**
     * Each radio button sits inside its own LinearLayout, so the RadioGroup cannot uncheck its
     * siblings. This handler enforces one choice per group by hand.
     */
    private void onCampaignRadioClick(int currentCheckRadioIndex, View v)
    {
        checkRadioButton(currentCheckRadioIndex, v.getId());
    }

    private static void onCampaignCancelClick(Dialog dialog, View v)
    {
        dialog.dismiss();
    }
    //    endregion
    private void onRemoveProductClick(int position, List<OrderDetailsBaseDTO> products, View v)
    {
        removeProductConfirm(position, products);
    }
    /**
     * The products are always taken from the new order. When auto-recalculate is not true, every
     * order change also triggers an immediate server recalculation. When it is true, recalculation
     * comes from the debounced quantity edits.
     */
    private void onOrderChanged(ProductExpandableAdapter order)
    {
        List<OrderDetailsBaseDTO> products = order != null ? order.getProductList() : null;

        orderViewModel.setProducts(products);
        if (!ValidationUtils.isTrue(orderViewModel.getAutoRecalculate().getValue()))
        {
            submitOrder();
        }
    }
    /**
     * The totals are updated before the rows are rebuilt. Each rebuild drops and re-creates every
     * quantity field and its watcher.
     */
    private void onProductsChanged(List<OrderDetailsBaseDTO> products)
    {
        updateTotals(products);
        renderProductList(products);
    }
    /**
     * Blank or unparseable text gives 0, so the callers treat it as a missing quantity and do not
     * throw.
     */
    private double parseAmount(String text)
    {
        if (ValidationUtils.isEmpty(text)) return 0;
        try
        {
            return Double.parseDouble(text);
        } catch (NumberFormatException e)
        {
            return 0;
        }
    }
//    region Order Summary
    private void updateTotals(List<OrderDetailsBaseDTO> products)
    {
        double orderTotal = 0;
        double subTotal = 0;

        if (products != null)
        {
            for (OrderDetailsBaseDTO p : products)
            {
                if (p != null)
                {
                    double retailerPrice = (p.getProduct() != null) ? p.getProduct().getRetailerPrice() : 0d;
                    double qty = (p.getQuantity() != null) ? p.getQuantity() : 0d;

                    if (p.getSubTotal() != null)
                    {
                        subTotal += p.getSubTotal();
                    }

                    orderTotal += qty * retailerPrice;
                    if(p.getDiscount() != null)
                    {
                        p.getOfferPrice().doubleValue();
                    }
                }
            }
        }

        // Update total and sub total
        binding.tvTotal.setText(UiUtils.formatString(
                context,
                R.string.common_taka_tv,
                AmountFormatter.format(orderTotal)
        ));

        binding.tvSubTotal.setText(UiUtils.formatString(
                context,
                R.string.common_taka_tv,
                AmountFormatter.format(subTotal)
        ));
    }
//    endregion
//    region Render Offer List
    private void renderOfferList()
    {
        binding.offerContainer.removeAllViews();
        List<OrderOfferDTO> offerList = new ArrayList<>();
        if (order != null && ValidationUtils.isNotEmpty(order.getOrderOfferList()))
        {
            offerList.addAll(order.getOrderOfferList());
        }
        if (order != null && ValidationUtils.isNotEmpty(order.getItemOfferList()))
        {
            offerList.addAll(order.getItemOfferList());
        }
        if (ValidationUtils.isNotEmpty(offerList))
        {
            binding.setHasOffers(true);

            int i = 0;
            for (OrderOfferDTO offer : offerList)
            {
                if (offer != null)
                {
                    CartDetailsCampaignListItemBinding entryBinding =
                            DataBindingUtil.inflate(
                                    LayoutInflater.from(context),
                                    R.layout.cart_details_campaign_list_item,
                                    null,
                                    false
                            );
                    // Flags the final entry so its layout can style the end of the list
                    // differently.
                    entryBinding.setIsLast(i == offerList.size() - 1);
                    i++;

                    entryBinding.tvTitle.setText(
                            (offer.getProduct() == null)
                                    ? getResources().getString(R.string.cart_amount_discount)
                                    : offer.getProduct().getName()
                    );

                    Double amount = offer.getOffer().getDiscount();
                    Double quantity = offer.getQuantity();
                    Double discount = offer.getDiscount();

                    // Percentage offers show the raw amount with a percent sign. Since the amount
                    // is a Double, 10 shows as "10.0%".
                    if (offer.getOffer().getIsPercent())
                    {
                        entryBinding.setIsPercent(true);
                        entryBinding.tvPercent.setText(amount + "%");
                    }
                    if (quantity != null && quantity > 0)
                    {
                        entryBinding.setHasQuantity(true);
                        entryBinding.tvQuantity.setText(String.valueOf(quantity));
                    }
                    if (discount != null && discount > 0)
                    {
                        entryBinding.setHasDiscount(true);
                        entryBinding.tvDiscount.setText(String.valueOf(discount));
                    }
                    binding.offerContainer.addView(entryBinding.getRoot());
                }
            }
        }
    }
//    endregion
//    region Campaign Dialog
    private void showCampaignDialog()
    {
        if (!ValidationUtils.isNotEmpty(applicableCampaigns) &&
                !ValidationUtils.isNotEmpty(suggestedCampaigns))
        {
            orderViewModel.setSelectedCampaigns(new ArrayList<>());
            selectedCampaigns = null;
            UiUtils.showSuccessDialog(
                    context,
                    R.string.dialog_title_success,
                    R.string.campaign_nothing_to_apply
            );
        } else
        {
            // Rebuilt from scratch on every call, so the indices stay aligned with the current
            // applicableCampaigns.
            campaignRadioButtons = new ArrayList<>();

            // populate dialog
            Dialog dialog = new Dialog(context, android.R.style.Theme_Material_Light_Dialog);
            Window window = dialog.getWindow();

            if (window != null)
            {
                window.setLayout(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                );
            }
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setContentView(R.layout.dialog_campaign);

            LinearLayout llRoot = dialog.findViewById(R.id.ll_campaign_select);
            Button btnCancel = dialog.findViewById(R.id.btn_cancel);
            Button btnDone = dialog.findViewById(R.id.btn_campaign_selection_done);

            boolean buttonShowFlag = false;
            boolean singleEntryFlag = false;
            boolean multipleEntryFlag = false;
            List<RadioGroup> radioGroups = new ArrayList<>();
            if (ValidationUtils.isNotEmpty(applicableCampaigns))
            {
                // Two flags record whether any group has exactly one campaign or more than one.
                // They decide whether the "applied" header and the divider before suggestions are
                // drawn.
                for (List<CampaignDTO> campaignList : applicableCampaigns)
                {
                    if (ValidationUtils.size(campaignList) == 1) singleEntryFlag = true;
                    else if (ValidationUtils.size(campaignList) > 1) multipleEntryFlag = true;
                }
                if (singleEntryFlag)
                {
                    TextView tvTitleSingleCampaign = new TextView(context);
                    tvTitleSingleCampaign.setText(R.string.campaign_applied);
                    tvTitleSingleCampaign.setTypeface(
                            tvTitleSingleCampaign.getTypeface(),
                            Typeface.BOLD
                    );
                    llRoot.addView(tvTitleSingleCampaign);

                    for (List<CampaignDTO> campaignList : applicableCampaigns)
                    {
                        if (ValidationUtils.size(campaignList) == 1
                        )
                        {
                            for (CampaignDTO campaign : campaignList)
                            {
                                if (campaign != null)
                                {
                                    TextView tvCampaignText = new TextView(context);
                                    tvCampaignText.setText(
                                            UiUtils.formatString(
                                                    context,
                                                    R.string.campaign_applied_tv,
                                                    campaign.getName()
                                            ));
                                    llRoot.addView(tvCampaignText);
                                }
                            }
                        }
                    }
                }
                // A RadioGroup and a button list are added for every group, even an empty or
                // single one. This keeps campaignRadioButtons index-aligned with
                // applicableCampaigns.
                for (int i = 0; i < applicableCampaigns.size(); i++)
                {
                    List<CampaignDTO> campaignList = applicableCampaigns.get(i);
                    RadioGroup radioGroup = new RadioGroup(context);
                    List<RadioButton> radioButtons = new ArrayList<>();
                    if (ValidationUtils.isNotEmpty(campaignList))
                    {
                        if (ValidationUtils.size(campaignList) > 1)
                        {
                            addDivider(llRoot);

                            TextView tvTitleMultipleCampaign = new TextView(context);
                            tvTitleMultipleCampaign.setText(R.string.campaign_select);
                            tvTitleMultipleCampaign.setTypeface(
                                    tvTitleMultipleCampaign.getTypeface(),
                                    Typeface.BOLD
                            );
                            llRoot.addView(tvTitleMultipleCampaign);
                        }
                        for (CampaignDTO campaign : campaignList)
                        {
                            if (campaign != null)
                            {
                                RadioButton radioButton = new RadioButton(context);
                                radioButton.setId(View.generateViewId());
                                // The button is recorded before the size check. That is how a
                                // single-campaign group ends up with a one-element list that
                                // updateSelectedCampaigns treats as auto-selected.
                                radioButtons.add(radioButton);

                                // Restores the previous choice by matching campaign ids against
                                // the last selection.
                                if(ValidationUtils.isNotEmpty(selectedCampaigns))
                                {
                                    for (CampaignDTO selectedCampaign : selectedCampaigns)
                                    {
                                        if(selectedCampaign != null && ValidationUtils.isEqual(campaign.getId(), selectedCampaign.getId()))
                                        {
                                            radioButton.setChecked(true);
                                        }
                                    }
                                }
                                if (ValidationUtils.size(campaignList) > 1)
                                {
                                    LinearLayout llRadioItem = new LinearLayout(context);
                                    LinearLayout llLabelAndDetails = new LinearLayout(context);
                                    llLabelAndDetails.setOrientation(LinearLayout.VERTICAL);

                                    llRadioItem.addView(
                                            radioButton,
                                            new LinearLayout.LayoutParams(
                                                    ViewGroup.LayoutParams.WRAP_CONTENT,
                                                    ViewGroup.LayoutParams.WRAP_CONTENT
                                            )
                                    );
                                    llRadioItem.addView(
                                            llLabelAndDetails,
                                            new LinearLayout.LayoutParams(
                                                    ViewGroup.LayoutParams.MATCH_PARENT,
                                                    ViewGroup.LayoutParams.WRAP_CONTENT
                                            )
                                    );
                                    TextView tvRadioText = new TextView(context);
                                    tvRadioText.setText(UiUtils.getDisplayText(context, campaign.getName()));
                                    llLabelAndDetails.addView(tvRadioText);
                                    // The loop index is copied into a final local so the lambda
                                    // can capture which group this button belongs to.
                                    final int tempIndex = i;
                                    radioButton.setOnClickListener(v ->
                                            onCampaignRadioClick(tempIndex, v));
                                    radioGroup.addView(llRadioItem);
                                    // The Done button only needs showing when at least one
                                    // multi-option group exists.
                                    buttonShowFlag = true;
                                }
                            }
                        }
                    }
                    llRoot.addView(radioGroup);
                    radioGroups.add(radioGroup);
                    campaignRadioButtons.add(radioButtons);
                }
            }
            if (ValidationUtils.isNotEmpty(suggestedCampaigns))
            {
                if (singleEntryFlag || multipleEntryFlag)
                {
                    addDivider(llRoot);
                }
                TextView tvTitleSuggestedCampaign = new TextView(context);
                tvTitleSuggestedCampaign.setText(R.string.campaign_suggestion);
                tvTitleSuggestedCampaign.setTypeface(
                        tvTitleSuggestedCampaign.getTypeface(),
                        Typeface.BOLD
                );
                llRoot.addView(tvTitleSuggestedCampaign);
                for (CampaignDTO campaign : suggestedCampaigns)
                {
                    if (campaign != null)
                    {
                        TextView tvCampaignText = new TextView(context);
                        tvCampaignText.setText(
                                UiUtils.formatString(
                                        context,
                                        R.string.campaign_suggestion_tv,
                                        campaign.getName()
                                ));
                        llRoot.addView(tvCampaignText);
                    }
                }
                // Recording that suggestions were shown stops onRequestResult from reopening the
                // dialog only for them on the next reply.
                suggestionShown = true;
            }
            btnCancel.setOnClickListener(v -> onCampaignCancelClick(dialog, v));

            btnDone.setOnClickListener(v -> onCampaignDoneClick(dialog, v));
            if (ValidationUtils.isNotEmpty(suggestedCampaigns) || buttonShowFlag)
            {
                dialog.show();
            } else
            {
                // With no choice to make, this runs the same steps as the Done button but skips
                // the unanswered-group check.
                updateSelectedCampaigns();
                updateTotals(orderViewModel.getProductData().getValue());
                renderOfferList();
                dialog.dismiss();
                submitIfValid();
            }
        }
    }
//    endregion
//    region Summary + Lists + Returns
    private void showOrderSummary()
    {
        if (order != null)
        {
            binding.tvSubTotal.setText(String.format(AmountFormatter.format(order.getTotalAmount())));
            if(order.getDiscountTotal() != null)
            {
                binding.tvDiscount.setText(order.getDiscountTotal().toString());
            }
        }
    }
    //    region Product List Rendering
    private void renderProductList(List<OrderDetailsBaseDTO> products)
    {
        binding.productContainer.removeAllViews();

        if (!ValidationUtils.isNotEmpty(products)) return;

        int count = products.size();
        int index = 0;

        for (OrderDetailsBaseDTO product : products)
        {
            InvoiceAddProductItemBinding productItemBinding =
                    DataBindingUtil.inflate(
                            LayoutInflater.from(context),
                            R.layout.rtm_invoice_add_product_item,
                            null,
                            false
                    );

            if (index == count - 1 || count == 1)
            {
                productItemBinding.divider.setVisibility(View.GONE);
            }
            productItemBinding.setItem(product);
            final int currentIndex = index;
            if (product.getSubTotal() == null && product.getQuantity() != null) updateProductRow(product, product.getQuantity(), productItemBinding.tvSubTotal, currentIndex);
            productItemBinding.btnRemove.setOnClickListener(v -> onRemoveProductClick(currentIndex, products, v));
            productItemBinding.etQuantity.addTextChangedListener(new TextWatcher()
            {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after)
                {
                }
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count)
                {
                    try
                    {
                        String text = s == null ? "" : s.toString();
                        // Empty or non-numeric input becomes 0 and shows the inline error. The
                        // product's quantity is still updated, so the validation later rejects the
                        // order.
                        double qty = ValidationUtils.isNotEmpty(text) ? parseAmount(text) : 0;
                        if (qty <= 0)
                        {
                            productItemBinding.etQuantity.setError("Quantity is required");
                        } else
                        {
                            productItemBinding.etQuantity.setError(null);
                        }
                        // The row's product is changed in place before the totals are recomputed
                        // from the view model's list.
                        updateProductRow(product, qty, productItemBinding.tvSubTotal, currentIndex);
                        updateTotals(orderViewModel.getProductData().getValue());
                        // Only the auto-recalculate mode sends edits to the server, and it
                        // debounces them.
                        if (ValidationUtils.isTrue(orderViewModel.getAutoRecalculate().getValue()))
                        {
                            scheduleRecalculation();
                        }
                    } catch (Exception ex)
                    {
                        ex.printStackTrace();
                    }
                }
                @Override
                public void afterTextChanged(Editable s)
                {
                }
            });

            binding.productContainer.addView(productItemBinding.getRoot());
            index++;
        }
    }

    /**
     * A return amount exists only on SecondaryOrderDTO, and the section is only revealed when that
     * amount is non-null.
     */
    private void showReturnAmount()
    {
        if (order != null)
        {
            if (order instanceof SecondaryOrderDTO)
            {
                SecondaryOrderDTO orderDTO = (SecondaryOrderDTO) order;
                if (orderDTO.getTotalReturnAmount() != null)
                {
                    binding.setHasReturn(true);
                    binding.tvReturnAmount.setText(orderDTO.getTotalReturnAmount().toString());
                }
            }
        }
    }
//    endregion
//    region Network
    private void saveCustomerInvoice()
    {
        // The invoice is assembled by the view model from its current state. The reply arrives in
        // onRequestResult under TourAllowanceClaimViewModel's request code.
        CustomerInvoiceDTO customerInvoice = orderViewModel.getCustomerInvoice();
        TourAllowanceClaimViewModel claimViewModel = new TourAllowanceClaimViewModel(context, this);
        claimViewModel.submitCustomerInvoice(customerInvoice);
    }

    private void submitIfValid()
    {
        if (hasValidProducts())
        submitOrder();
    }

    /**
     * Sends the current secondary order for recalculation. The reply returns to onRequestResult,
     * which may reopen the campaign dialog, so this forms a loop that ends once every campaign
     * group has an answer.
     */
    private void submitOrder()
    {
        SecondaryOrderDTO secondaryOrderDTO = orderViewModel.getSecondaryOrder();
        SecondaryOrderDetailsTask task = new SecondaryOrderDetailsTask(context, this);
        task.fetchDetails(secondaryOrderDTO, false);
    }
//    endregion
//    region View Model Binding
    private void observeViewModels()
    {
        observeProducts(orderViewModel.getProductData());
        observeOrder(orderViewModel.getOrderData());
    }
    private void observeOrder(LiveData<ProductExpandableAdapter> liveData)
    {
        liveData.observe(getViewLifecycleOwner(), this::onOrderChanged);
    }
    private void observeProducts(LiveData<List<OrderDetailsBaseDTO>> liveData)
    {
        liveData.observe(getViewLifecycleOwner(), this::onProductsChanged);
    }
    //    endregion
//    region Radio Button Logic
    private void checkRadioButton(int index, int checkedId)
    {
        if (ValidationUtils.isNotEmpty(campaignRadioButtons))
        {
            List<RadioButton> campaignRadioButtonList = null;
            try
            {
                campaignRadioButtonList = campaignRadioButtons.get(index);
            } catch (Exception ex)
            {
                ex.printStackTrace();
            }
            if (ValidationUtils.isNotEmpty(campaignRadioButtonList))
            {
                for (RadioButton item : campaignRadioButtonList)
                {
                    item.setChecked(item.getId() == checkedId);
                }
            }
        }
    }
    //    endregion
    private boolean validateOrder()
    {
        List<OrderDetailsBaseDTO> products = orderViewModel.getProductData().getValue();

        if (ValidationUtils.isEmpty(products))
        {
            UiUtils.showToast(context, R.string.common_validation_sku);
            return false;
        }

        if (hasInvalidQuantity(products))
        {
            UiUtils.showToast(context, R.string.empty_quantity_product_validation_invoice);
            return false;
        }

        // The total check uses the last server order. When nothing has been recalculated yet, the
        // check is skipped.
        if (order != null &&
                order.getTotalAmount() != null &&
                order.getTotalAmount() < 0)
        {

            UiUtils.showToast(context, R.string.order_total_amount_validation);
            return false;
        }

        return true;
    }
    /**
     * Does the same product checks as validateOrder but shows no toasts, for use before silent
     * recalculations.
     */
    private boolean hasValidProducts()
    {
        List<OrderDetailsBaseDTO> products = orderViewModel.getProductData().getValue();

        if (ValidationUtils.isEmpty(products))
            return false;

        return !hasInvalidQuantity(products);
    }
    /**
     * Debounces recalculation. Each call cancels the pending run and starts a new 2000 ms delay.
     * Typing "1" and then "2" within two seconds sends only one request, two seconds after the
     * last keystroke.
     */
    public void scheduleRecalculation()
    {
        handler.removeCallbacks(pendingRecalculation);
        pendingRecalculation = new Runnable()
        {
            @Override
            public void run()
            {
                submitOrder();
            }
        };
        handler.postDelayed(pendingRecalculation, 2000);
    }
//    region Lifecycle

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // The order view model is scoped to this fragment, while the shared one is scoped to the
        // activity and outlives this screen.
        orderViewModel = new ViewModelProvider(this).get(OrderViewModel.class);
        sharedViewModel = new ViewModelProvider(requireActivity()).get(SharedViewModel.class);

        // Arguments are read only after the view model is bound to the layout and before observers
        // are attached, so the first observed values already reflect the launch mode.
        binding.setViewModel(orderViewModel);

        readArguments();
        bindClickListeners();
        observeViewModels();
    }

    @Override
    public void onAttach(@NonNull Context context)
    {
        super.onAttach(context);
        // The context is kept for the helpers. It is valid only between attach and detach.
        this.context = context;
    }

    @Nullable
    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState
    )
    {
        binding = DataBindingUtil.inflate(
                inflater,
                R.layout.rtm_invoice_add_fragment,
                container,
                false
        );

        // Exposes this fragment to the layout as its handler, so layout expressions can call into
        // it.
        binding.setHandler(this);

        if (getActivity() != null)
        {
            // requireNonNull throws if the hosting activity has no support action bar.
            Objects.requireNonNull(
                    ((AppCompatActivity) getActivity()).getSupportActionBar()
            ).setHomeAsUpIndicator(R.drawable.ic_back_black);
        }
        return binding.getRoot();
    }

    @Override
    public void onDestroyView()
    {
        handler.removeCallbacks(pendingRecalculation);
        super.onDestroyView();
    }
    //    endregion
    @Override
    public void onProductListChanged(List<OrderDetailsBaseDTO> products)
    {
        // Replacing the products goes through the view model, so the rows and totals are redrawn
        // by the observer.
        orderViewModel.setProducts(products);
    }

    @Override
    public void onIdChanged(Long productId)
    {

    }

    @Override
    public void onProductQuantityChanged(OrderDetailsBaseDTO orderDetailsBaseDTO, int position)
    {

    }
    @Override
    public void onProductsSelected(List<OrderDetailsBaseDTO> products)
    {
        // An empty or null selection is ignored, so the current product list is never cleared from
        // here.
        if (ValidationUtils.isNotEmpty(products))
        {
            orderViewModel.setProducts(products);
        }
    }
    /**
     * The product picker hands back its selection (OrderData) on every way out, with RESULT_OK:
     * the picked products join the lines.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PRODUCT_PICK_REQUEST && resultCode == Activity.RESULT_OK)
        {
            onProductsSelected(((OrderData) data.getSerializableExtra("ORDER_DATA_KEY")).addTo(orderViewModel.getProductData().getValue()));
        }
    }
    @Override
    public void onResult(ApiResult result) {
        // Replies are routed by request code. An ApiError is turned into an exception so that the
        // catch block skips all UI updates for that reply.
        if (result == null) return;
        if (ValidationUtils.isEqual(
                result.getKey(),
                SecondaryOrderDetailsTask.requestCode
        )) {
            orderViewModel.setFetching(false);
            try {
                if (result.getData() instanceof ApiError) {
                    throw new Exception();
                }
                if (result.getData() instanceof SecondaryOrderDTO) {
                    // The server's order replaces the local one, and its campaign groups and
                    // suggestions replace the cached ones.
                    order = (SecondaryOrderDTO) result.getData();
                    if (order != null) {
                        showOrderSummary();
                        showReturnAmount();

                        applicableCampaigns = order.getApplicableCampaignList();
                        suggestedCampaigns = order.getCampaignSuggestionList();
                        // The dialog opens when the number of groups differs from the number of
                        // stored selections, or when unseen suggestions exist. After Done, the two
                        // sizes match, so the next reply only redraws offers and the recalculation
                        // loop stops.
                        if (ValidationUtils.size(applicableCampaigns) !=
                                ValidationUtils.size(orderViewModel.getSelectedCampaigns()) ||
                                (!suggestionShown &&
                                        ValidationUtils.size(suggestedCampaigns) > 0)) {
                            showCampaignDialog();
                        } else {
                            renderOfferList();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (ValidationUtils.isEqual(
                result.getKey(),
                TourAllowanceClaimViewModel.requestCode)) {
            try {
                if (result.getData() instanceof ApiError) {
                    throw new Exception();
                }
                // The reply data is cast to the new invoice id. A non-Long reply falls through to
                // the catch block, and no success dialog appears.
                Long customerInvoiceId = (Long) result.getData();
                UiUtils.showSuccessDialog(
                        context,
                        R.string.dialog_title_success,
                        R.string.submit_successful,
                        false,
                        this::onSuccessDialogDismiss
                );
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
}
