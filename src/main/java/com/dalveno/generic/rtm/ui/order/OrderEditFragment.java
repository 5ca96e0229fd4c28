/*
 * Screen for editing a secondary order. It shows the order's product lines, the selected returns
 * with a return reason, the campaign choices and the resulting offers and totals, and it lets the
 * user add or remove lines before submitting. Order state lives in an activity-scoped
 * OrderEditViewModel, and LiveData observers rebuild the product and return rows whenever that
 * state changes. Edits to quantities, returns or campaigns lead to submitIfValid, either at once
 * or after a two-second debounce, which sends the order to SecondaryOrderDetailsTask. Its reply in
 * onRequestResult refreshes the summary and may open the campaign dialog, whose Done button feeds
 * back into another update. The submit button runs the full validation and posts through
 * OrderDetailsTask, and the success dialog resets the view model and navigates up.
 */
package com.dalveno.generic.rtm.ui.order;

import static u9.ValidationUtils.isEmpty;
import static u9.ValidationUtils.isNotEmpty;
import static u9.ValidationUtils.size;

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
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import com.dalveno.generic.dto.CampaignDTO;
import com.dalveno.generic.dto.OrderBaseDTO;
import com.dalveno.generic.dto.OrderDetailsBaseDTO;
import com.dalveno.generic.dto.OrderOfferDTO;
import com.dalveno.generic.dto.ReturnReasonDTO;
import com.dalveno.generic.dto.SecondaryOrderDTO;
import com.dalveno.generic.response.SecondaryOrderDetailsResponse;
import com.dalveno.generic.ui.product.OrderProductMultipleSelectionV2Activity;
import com.dalveno.rtm.R;

import helper.PermissionChecker;

import listener.OnProductsChangedListener;
import listener.OnIdChangedListener;
import listener.OnProductQuantityListener;
import listener.OnProductsSelectedListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import api.ApiError;
import api.ApiResult;
import api.ClaimResponseListener;

import m4.OrderDetailsTask;

import enums.PermissionKey;

import returnreason.ProductFetchTask;

import app.order2.SecondaryOrderDetailsTask;

import model.OrderData;
import receiveDelivery.ProductExpandableAdapter;
import p1.ReturnSelection;

import p8.ProductPickerDialog;

import u1.ReturnItem;

import utils.UiUtils;
import u9.ValidationUtils;
import utils.AmountFormatter;

import x6.AppConfigViewModel;
import x6.OrderEditViewModel;

import loadDistributorDelivery.CartDetailsCampaignListItemBinding;
import z1.OrderReturnItemBinding;
import loadDistributorDelivery.InvoiceAddProductItemBinding;
import z1.RtmOrderEditFragmentBinding;

/**
 * Acts as the listener for several background tasks. Every task result, whatever its kind, arrives
 * through onRequestResult and is told apart there by its request code.
 */
public class OrderEditFragment extends Fragment implements ClaimResponseListener, OnIdChangedListener, OnProductsChangedListener, OnProductsSelectedListener, OnProductQuantityListener {
    private static final int PRODUCT_PICK_REQUEST = 3001;
    private RtmOrderEditFragmentBinding binding;

    /**
     * Scoped to this fragment. It supplies configuration such as whether returns are enabled and
     * the rule for returns that have no quantity.
     */
    private AppConfigViewModel appConfigViewModel;
    /**
     * Scoped to the activity, so the order, its lines, returns, selected campaigns and return
     * reason survive the move to the product screen and back. navigateBack calls reset to clear
     * them.
     */
    private OrderEditViewModel orderEditViewModel;

    /**
     * Set in onAttach and used for every toast, dialog and inflated row in this fragment.
     */
    private Context context;
    /**
     * Bound to the main looper, so the delayed auto-update runs on the UI thread and may touch
     * views.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * The single pending delayed submit. Both scheduling methods cancel it before posting a new
     * one, so at most one is queued at a time.
     */
    private Runnable pendingRunnable;

    /**
     * The last secondary order returned by the details request. It backs the summary views, the
     * offer list and the negative-total check, and it stays null until the first successful reply.
     */
    private OrderBaseDTO order;
    /**
     * Holds one inner list per campaign group from the latest reply. A group with one entry is
     * applied automatically, and a group with several entries needs the user to pick one.
     */
    private List<List<CampaignDTO>> applicableCampaigns;
    /**
     * Campaigns the order could qualify for. They are shown only as text in the dialog and are
     * never selectable.
     */
    private List<CampaignDTO> campaignSuggestions;
    /**
     * Set once suggestions have been shown and never cleared here, so suggestions alone reopen the
     * dialog only once per fragment instance.
     */
    private boolean suggestionsShown;
    /**
     * Runs parallel to applicableCampaigns: entry i holds the radio buttons built for group i. It
     * is rebuilt every time the dialog is built.
     */
    private List<List<RadioButton>> campaignRadioButtons;
    /**
     * Copy of the last collected selection, with one entry per group and null where nothing was
     * chosen. It is used to pre-check the buttons when the dialog is rebuilt.
     */
    private List<CampaignDTO> selectedCampaigns;
    /**
     * Sum of the order-offer discounts of the selected campaigns. collectSelectedCampaigns resets
     * it and computes it again.
     */
    private double totalDiscount = 0.0;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onDestroyView() {
        handler.removeCallbacks(pendingRunnable);
        super.onDestroyView();
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState
    ) {

        // Inflated with attachToRoot false because the fragment manager adds the returned view
        // itself.
        binding = DataBindingUtil.inflate(inflater, R.layout.rtm_order_edit_fragment, container, false);
        // Lets data-binding expressions in the layout observe LiveData, tied to this fragment's
        // lifecycle.
        binding.setLifecycleOwner(this);
        if (getActivity() != null) {
            ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
            // Throws if the host activity has no support action bar, so this screen requires one.
            Objects.requireNonNull(actionBar).setHomeAsUpIndicator(R.drawable.ic_back_black);
        }
        return binding.getRoot();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        appConfigViewModel = new ViewModelProvider(this).get(AppConfigViewModel.class);
        orderEditViewModel = new ViewModelProvider(requireActivity()).get(OrderEditViewModel.class);
        binding.setAppConfigViewModel(appConfigViewModel);
        binding.setOrderEditViewModel(orderEditViewModel);

        // Arguments go into the view model before the observers are attached. LiveData hands its
        // current value to a newly active observer, so the first render comes from that stored
        // value.
        readArguments();
        bindClickListeners();
        observeViewModel();
        // Return reasons are fetched only when returns are enabled; otherwise the reason spinner
        // is never filled.
        if (appConfigViewModel.isReturnEnabled()) {
            loadReturnReasons();
        }
    }




    private void loadReturnReasons() {
        // Without this permission no request is sent and populateReturnReasons never runs.
        if(!PermissionChecker.hasPermission(context, PermissionKey.VIEW_CUSTOMER_RETURN_REASON)) return;
        // The reply reaches onRequestResult under ProductFetchTask.requestCode and is handed on to
        // populateReturnReasons.
        ProductFetchTask task = new ProductFetchTask(context, this);
        task.execute(false);
    }


    /**
     * Final submission. The reply comes back to onRequestResult under
     * OrderDetailsTask.requestCode, where success opens the dialog that leaves this screen.
     */
    private void submitOrder() {
        SecondaryOrderDTO order = orderEditViewModel.getSecondaryOrder();
        OrderDetailsTask task = new OrderDetailsTask(context, this);
        task.submit(order);
    }

    /**
     * Sends the current order for recalculation. The reply, handled in onRequestResult under
     * SecondaryOrderDetailsTask.requestCode, refreshes the totals and campaigns. Nothing is sent
     * while the view model holds no secondary order.
     */
    private void submitOrderUpdate() {
        SecondaryOrderDTO order = orderEditViewModel.getSecondaryOrder();

        if (order != null) {
            SecondaryOrderDetailsTask task = new SecondaryOrderDetailsTask(context, this);
            task.fetchDetails(order, true);
        }
    }


    /**
     * All three observers use the view lifecycle owner, so they are dropped when the view is
     * destroyed and attached fresh with the next view.
     */
    private void observeViewModel() {
        observeProductList(orderEditViewModel.getOrderDetailsLiveData());
        // Observe order changes to keep summary in sync
        observeOrder(orderEditViewModel.getOrderLiveData());
        observeReturnProducts(orderEditViewModel.getReturnsLiveData());
    }

    private void observeOrder(LiveData<ProductExpandableAdapter> orderLiveData) {
        LifecycleOwner owner = getViewLifecycleOwner();
        // Each new order adapter pushes its lines into the details LiveData, which in turn drives
        // totals and rendering.
        orderLiveData.observe(owner, this::onOrderChanged);
    }




    private void observeProductList(LiveData<List<OrderDetailsBaseDTO>> productListLiveData) {
        LifecycleOwner owner = getViewLifecycleOwner();
        // Every new list value recomputes the totals and rebuilds all product rows.
        productListLiveData.observe(owner, this::onOrderDetailsChanged);
    }

    private void observeReturnProducts(LiveData<ReturnSelection> returnProductsLiveData) {
        LifecycleOwner owner = getViewLifecycleOwner();
        // Every new return selection rebuilds all return rows.
        returnProductsLiveData.observe(owner, this::onReturnsChanged);
    }


    /**
     * RadioGroup enforces a single choice only among its direct RadioButton children. Here each
     * button sits inside its own LinearLayout, so exclusivity within group listIndex is done by
     * hand: only the button whose id matches buttonId stays checked.
     */
    private void selectCampaignOption(int listIndex, int buttonId) {
        if(isNotEmpty(campaignRadioButtons)) {
            List<RadioButton> radioButtons = null;
            try {
                // An out-of-range index is caught and logged. radioButtons then stays null and
                // nothing changes.
                radioButtons = campaignRadioButtons.get(listIndex);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (isNotEmpty(radioButtons)) {
                for (RadioButton radioButton : radioButtons) {
                    radioButton.setChecked(radioButton.getId() == buttonId);
                }
            }
        }
    }


    /**
     * Full check before the final submission, stopping at the first failure with a toast. The
     * checks run in this order: no lines; a line with a bad quantity or the deleted flag; returns
     * lacking quantity under the config rule; returns without a reason; and finally a negative
     * total from the last server reply.
     */
    private boolean validateOrder() {
        List<OrderDetailsBaseDTO> items = orderEditViewModel.getOrderDetailsLiveData().getValue();
        if (isEmpty(items)) {
            UiUtils.showToast(context, R.string.common_validation_sku);
            return false;
        }
        if (hasInvalidProducts(items)) {
            UiUtils.showToast(context, R.string.empty_quantity_product_validation_invoice);
            return false;
        }
        if (appConfigViewModel.hasReturnWithoutQuantity(orderEditViewModel.getSelectedReturns())) {
            UiUtils.showToast(context, R.string.empty_quantity_product_validation_order_with_return);
            return false;
        }

        // A reason is required only when at least one return is selected.
        if (!orderEditViewModel.getSelectedReturns().isEmpty() && orderEditViewModel.getReturnReason() == null) {
            UiUtils.showToast(context, R.string.return_validation_return_reason);
            return false;
        }
        // Before any details reply arrives, order is null and this check is skipped.
        if (order != null && order.getTotalAmount() != null) {
            if (order.getTotalAmount() < 0) {
                UiUtils.showToast(context, R.string.order_total_amount_validation);
                return false;
            }
        }
        return true;
    }

    /**
     * Silent form of the line checks, used by every automatic update. It shows no toasts and
     * ignores returns, reasons and totals, so an update can be sent while returns are still
     * incomplete.
     */
    private boolean canUpdateOrder() {
        List<OrderDetailsBaseDTO> items = orderEditViewModel.getOrderDetailsLiveData().getValue();

        if (ValidationUtils.isEmpty(items)) {
            return false;
        }

        if (hasInvalidProducts(items)) {
            return false;
        }
        return true;
    }


    /**
     * Adds a blank full-width spacer 8 pixels tall. LayoutParams sizes are in raw pixels, not dp.
     */
    private void addDivider(LinearLayout container) {
        View spaceView = new View(context);
        LinearLayout.LayoutParams params =
                new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        8
                );
        spaceView.setLayoutParams(params);
        container.addView(spaceView);
    }





    /**
     * Savings on a line are (unit price − offer price) × quantity, e.g. (50 − 40) × 3 = 30. An
     * offer above the unit price gives a negative value.
     */
    private double calculateDiscount(double unitPrice, double offerPrice, double quantity) {

        double basePrice = unitPrice;
        return (basePrice - offerPrice) * quantity;
    }

    /**
     * Uses the offer price when it is positive, else the unit price. Unit 50, offer 40, qty 3
     * gives 120, while offer 0 gives 150.
     */
    private double calculateSubTotal(double unitPrice, double offerPrice, double quantity) {

        double basePrice = unitPrice;
        if (offerPrice > 0) {
            basePrice = offerPrice;
        }
        return basePrice * quantity;
    }


    /**
     * Resets the shared view model first so the next edit session starts empty, then pops this
     * screen.
     */
    private void navigateBack() {
        orderEditViewModel.reset();
        NavController navController = Navigation.findNavController(binding.getRoot());
        navController.navigateUp();
    }


    private void openProductPicker() {
        // The picker is only opened when the fragment is attached to an Activity context.
        if (!(context instanceof Activity)) {
            return;
        }

        FragmentManager fm = getChildFragmentManager();

        FragmentTransaction ft = fm.beginTransaction();

        // Passing the current selection lets the picker open with those returns already marked. A
        // fresh selection is created in multi-select mode.
        ReturnSelection preSelectedReturns =
                orderEditViewModel.getReturnsLiveData().getValue();

        if (preSelectedReturns == null) {
            preSelectedReturns = new ReturnSelection();
            preSelectedReturns.setMultiSelect(true);
        }

        ProductPickerDialog productPickerDialog =
                ProductPickerDialog.newInstance(preSelectedReturns);

        productPickerDialog.show(ft, "Product List");

        // Everything here runs on the main thread, so the user cannot pick anything before this
        // listener is set, even though show is called first.
        productPickerDialog.setOnProductsPickedListener(
                returns -> onProductsPicked(productPickerDialog, returns)
        );
    }


    /**
     * The Update button goes through the same silent check and recalculation as the automatic
     * updates, so it never shows a validation toast.
     */
    private void onUpdateClicked() {
        submitIfValid();
    }

    private void onSubmitClicked() {
        // Only the final submission runs the full validation with toasts.
        if (!validateOrder()) {
            return;
        }

        submitOrder();

    }

    /**
     * Removal is confirmed first, with the product name filled into the message. Only the positive
     * button changes anything.
     */
    private void confirmRemoveProduct(int position, List<OrderDetailsBaseDTO> items) {

        UiUtils.showConfirmDialog(
                context,
                R.string.dialog_title_warning,
                String.format(
                        context.getString(R.string.order_add_product_delete_message),
                        items.get(position).getProduct().getName()
                ),
                // POSITIVE → DELETE
                (dialog, which) -> onRemoveConfirmed(items, position, dialog, which),
                // NEGATIVE → ignore
                null
        );
    }


    /**
     * Hands the current order, its lines, customer, distributor and order id to the product screen
     * so it can edit the same cart.
     */
    private void openProductAdd() {

        Bundle args = new Bundle();

        // Existing cart
        args.putSerializable(
                "ORDER",
                orderEditViewModel.getOrderLiveData().getValue()
        );

        List<OrderDetailsBaseDTO> orderProductList =
                orderEditViewModel.getOrderDetailsLiveData().getValue();

        // The cast requires the list held by the view model to be Serializable, as ArrayList is;
        // another List type would throw here.
        args.putSerializable("ORDER_PRODUCT_LIST", (Serializable) orderProductList);
        args.putBoolean("IS_PRIMARY", false);

        // Customer, distributor and order id are only sent when an order adapter is present.
        if (orderEditViewModel.getOrderLiveData().getValue() != null) {

            args.putSerializable("CUSTOMER_DETAILS_KEY", orderEditViewModel.getOrderLiveData().getValue().getCustomer());
            args.putSerializable("DISTRIBUTOR_DETAILS_KEY", orderEditViewModel.getOrderLiveData().getValue().getDistributor());
            args.putLong("ORDER_ID", orderEditViewModel.getOrderLiveData().getValue().getOrderId());
        }

        // Started for its result, which onActivityResult adds to the lines; this screen stays.
        startActivityForResult(new Intent(context, OrderProductMultipleSelectionV2Activity.class).putExtras(args), PRODUCT_PICK_REQUEST);
    }

    /**
     * Writes the new quantity and prices onto the line in place and shows its amount. Offer and
     * unit price are both the retailer price here, so the subtotal is retailer price × quantity,
     * e.g. 25 × 4 = 100, and the computed discount is zero.
     */
    private void updateProductRow(OrderDetailsBaseDTO item, double qty, TextView amountView, int position) {

        double offer = 0.0;

        // A line's own positive offer price is kept; otherwise the offer is the retailer price,
        // and it stays 0 when the line or its product is missing.
        if (item != null && item.getOfferPrice() != null && item.getOfferPrice() > 0) {
            offer = item.getOfferPrice();
        } else if (item != null && item.getProduct() != null) {
            offer = item.getProduct().getRetailerPrice();
        }

        // ---- Calculation Section ----

        if (item != null) {

            // The line object is changed in place rather than posting a new list. That keeps the
            // details observer from rebuilding the rows while the user is typing.
            item.setQuantity(qty);
            item.setOfferPrice(offer);

            item.setSubTotal(
                    calculateSubTotal(
                            item.getProduct().getRetailerPrice(),
                            offer,
                            qty
                    )
            );

            item.setDiscount(
                    calculateDiscount(
                            item.getProduct().getRetailerPrice(),
                            offer,
                            qty
                    )
            );

            amountView.setText(UiUtils.formatString(context, R.string.common_taka_tv, item.getSubTotal()));
        }
    }

    // True when any product is missing, has no positive quantity or is marked deleted
    private boolean hasInvalidProducts(List<OrderDetailsBaseDTO> items) {
        // A null or empty list counts as valid here; both callers reject empty lists before
        // calling.
        if (items != null && !items.isEmpty()) {
            for (OrderDetailsBaseDTO item : items) {
                if (item == null
                        || item.getQuantity() == null
                        || item.getQuantity() <= 0.0
                        || ValidationUtils.isTrue(item.getDeleted())) {
                    return true;
                }
            }
        }
        return false;
    }

    private void readArguments() {
        Bundle args = getArguments();
        if (args != null) {
            // ORDER carries a product-adapter order; otherwise ORDER_DETAILS holds a secondary
            // order. With no arguments at all, the view model keeps whatever it already held.
            if (args.containsKey("ORDER")) {
                ProductExpandableAdapter argOrder = (ProductExpandableAdapter) args.getSerializable("ORDER");
                // A present key with a null value still yields an empty adapter, so observers
                // always receive a non-null order on this path.
                orderEditViewModel.setOrder(argOrder == null ? new ProductExpandableAdapter() : argOrder);
            } else {
                SecondaryOrderDTO orderDetails = (SecondaryOrderDTO) args.getSerializable("ORDER_DETAILS");
                // May store null when ORDER_DETAILS is absent, in which case submitOrderUpdate
                // sends nothing.
                orderEditViewModel.setSecondaryOrder(orderDetails);
            }
        }
    }

    private void bindClickListeners() {
        binding.addProductButton.setOnClickListener(v -> onAddProductClicked(v));
        binding.updateButton.setOnClickListener(v -> onUpdateButtonClicked(v));
        binding.submitButton.setOnClickListener(v -> onSubmitButtonClicked(v));
        binding.addReturnButton.setOnClickListener(v -> onPickerButtonClicked(v));
    }


    /**
     * Stores the picked returns, which the returns observer then renders, and closes the picker.
     */
    private void onProductsPicked(ProductPickerDialog dialog, ReturnSelection preSelectedReturns){
        orderEditViewModel.setReturns(preSelectedReturns);
        dialog.dismiss();
    }


    /**
     * items is the same list instance the rows were built from. Removing from it and setting it
     * back triggers a full re-render, and the recalculation is debounced so several quick removals
     * send one update.
     */
    private void onRemoveConfirmed(List<OrderDetailsBaseDTO> items, int finalPosition, DialogInterface dialog, int which){

        items.remove(finalPosition);

        // Update ViewModel
        orderEditViewModel.setOrderDetails(items);
        scheduleAutoUpdateAfterRemove();
    }
    private void onAddProductClicked(View v) {
        openProductAdd();
    }

    private void onUpdateButtonClicked(View v) {
        onUpdateClicked();
    }

    private void onSubmitButtonClicked(View v) {
        onSubmitClicked();
    }

    private void onPickerButtonClicked(View v) {
        openProductPicker();
    }


    private  void onSubmitSuccessDismissed(DialogInterface dialog, int which){
        navigateBack();
    }

    /**
     * v is the clicked radio button, and its generated id identifies which option to keep checked.
     */
    private void onCampaignOptionClicked(int listIndex, View v ){
        selectCampaignOption(listIndex, v.getId());
    }


    /**
     * Cancel closes the dialog without collecting anything, so the previous selection in the view
     * model stays unchanged.
     */
    private static void dismissDialog(Dialog dialog, View view){
        dialog.dismiss();
    }

    /**
     * Collects the choices, then checks every group in order. The first group with no selection
     * shows a message counting the multi-option groups seen so far, and the dialog stays open.
     * Example: group sizes [1, 3] with the second group unselected gives count 1. Only when every
     * group is filled are the offers rendered, the dialog closed and an update sent.
     */
    private void onCampaignDialogDone(Dialog dialog, View view){
        collectSelectedCampaigns();
        updateTotals();

        try {
            if (isNotEmpty(orderEditViewModel.getSelectedCampaigns())) {
                int count = 0;
                for (int i = 0; i < orderEditViewModel.getSelectedCampaigns().size(); i++) {
                    int cl = size(applicableCampaigns.get(i));
                    if (cl > 1) {
                        count++;
                    }
                    CampaignDTO sc = orderEditViewModel.getSelectedCampaigns().get(i);
                    if (sc != null) {
                        continue;
                    }
                    String msg = String.format(getResources().getString(R.string.order_select_campaign_option_tv), count);
                    UiUtils.showToast(context, msg);
                    return;
                }
            }
        } catch (Exception e) {
            // just do not crash
            e.printStackTrace();
        }
        renderOfferList();
        dialog.dismiss();
        submitIfValid();
    }


    /**
     * The raw List parameter is the row list passed in from renderProductList, and index is that
     * row's position when the rows were built.
     */
    private void onRemoveProductClicked(int index, List items, View v){
        int position = index;

        confirmRemoveProduct(position, items);
    }

    /**
     * Removes the return from the view model and removes its row directly, then sends the update
     * at once without the debounce.
     */
    private void onReturnRemoveClicked(ReturnItem item, OrderReturnItemBinding row, View v){

        orderEditViewModel.removeReturnItem(
                item.getId()
        );

        binding.returnContainer.removeView(
                row.getRoot()
        );

        submitIfValid();
    }

    /**
     * Copies the adapter's lines into the details LiveData, or null when no order is set. That in
     * turn drives onOrderDetailsChanged.
     */
    private void onOrderChanged(ProductExpandableAdapter order) {
        List<OrderDetailsBaseDTO> orderDetails = (order != null) ? order.getProductList() : null;
        orderEditViewModel.setOrderDetails(orderDetails);
    }

    /**
     * Writes the list back onto the current order adapter so openProductAdd passes up-to-date
     * lines, then refreshes the totals and rebuilds the rows.
     */
    private void onOrderDetailsChanged(List<OrderDetailsBaseDTO> items) {
        ProductExpandableAdapter order = orderEditViewModel.getOrderLiveData().getValue();
        if (order != null) {
            order.setProductList(items);
        }
        updateTotals();
        renderProductList(items);
    }

    private void onReturnsChanged(ReturnSelection returns){
        renderReturnList(returns);
    }


    /**
     * Blank or unparsable text yields 0 and never throws: "2.5" gives 2.5 and "abc" gives 0.
     */
    private double parseQuantity(String text){

        if (isEmpty(text)) {
            return 0.0;
        }
        try {
            return Double.parseDouble(text);
        } catch (NumberFormatException e) {
            return 0.0;
        }
    }

    /**
     * Recalculates totals from the current orderDetails list and updates the summary views.
     */
    private void updateTotals() {

        List<OrderDetailsBaseDTO> items = orderEditViewModel.getOrderDetailsLiveData().getValue();

        double subTotal = 0;


        if (items != null) {
            for (OrderDetailsBaseDTO it : items) {

                // Null lines are skipped, and a missing product or quantity counts as 0.
                if (it == null) {
                    continue;
                }

                double price =
                        it.getProduct() != null
                                ? it.getProduct().getRetailerPrice()
                                : 0.0;

                double qty =
                        it.getQuantity() != null
                                ? it.getQuantity()
                                : 0.0;

                double lineSubtotal =
                        it.getSubTotal() != null
                                ? it.getSubTotal()
                                : 0.0;


                // The displayed subtotal is retailer price × quantity summed over all lines, e.g.
                // 10 × 3 + 5 × 2 = 40, regardless of any offers.
                subTotal += price * qty;

                double disc = it.getDiscount() != null ?
                        (it.getDiscount() * it.getOfferPrice()) : 0.0;


            }
        }

        // Update UI
        binding.subTotalView.setText(
                AmountFormatter.format(subTotal)
        );
    }

    /**
     * Rebuilds the offer rows from the last details reply, with order-level offers first and
     * item-level offers after them. With no offers the container is left empty and the campaign
     * section's visibility is not changed.
     */
    private void renderOfferList() {
        binding.offerContainer.removeAllViews();

        List<OrderOfferDTO> offers = new ArrayList<>();

        if (order != null && ValidationUtils.isNotEmpty(order.getOrderOfferList())) {
            offers.addAll(order.getOrderOfferList());
        }
        if (order != null && ValidationUtils.isNotEmpty(order.getItemOfferList())) {
            offers.addAll(order.getItemOfferList());
        }
        if (!ValidationUtils.isNotEmpty(offers)) {
            return;
        }

        binding.setCampaignsVisible(true);
        int i = 0;
        for (OrderOfferDTO offer: offers) {
            if(offer == null) continue;
            CartDetailsCampaignListItemBinding item = (CartDetailsCampaignListItemBinding) DataBindingUtil.inflate(
                    LayoutInflater.from(context),
                    R.layout.cart_details_campaign_list_item,
                    null,
                    false
            );
            // Marks the last row so its layout can treat it as the final entry.
            item.setIsLast((i++) == offers.size() - 1);

            // An offer without a product is shown as an order-amount discount.
            if (offer.getProduct() == null) {
                item.tvTitle.setText(getResources().getString(R.string.cart_amount_discount));
            } else {
                item.tvTitle.setText(offer.getProduct().getName());
            }



            Double amount  = offer.getOffer().getDiscount();
            Double quantity  = offer.getQuantity();
            Double discount  = offer.getDiscount();

            // Percentage offers show their amount with a percent sign, e.g. a Double of 5 shows as
            // 5.0%.
            if (offer.getOffer().getIsPercent()) {
                item.setIsPercent(true);
                item.tvPercent.setText(amount + "%");
            }

            // The quantity and discount lines appear only when their values are positive.
            if (quantity != null && quantity > 0) {
                item.setHasQuantity(true);
                item.tvQuantity.setText(String.valueOf(quantity));
            }

            if (discount != null && discount > 0) {
                item.setHasDiscount(true);
                item.tvDiscount.setText(String.valueOf(discount));
            }


            binding.offerContainer.addView(item.getRoot());
        }
    }


    /**
     * Shows one dialog listing the automatically applied campaigns, a radio choice for each
     * multi-option group and any suggestions. With nothing to show, an info dialog appears
     * instead. When there are no suggestions and no group needs a choice, the dialog is never
     * displayed: the single-option groups are collected and applied, and an update is sent
     * directly.
     */
    private void showCampaignDialog() {
        // Set once a campaign the user has to choose from is added
        boolean shouldShowDialog = false;
        if (!isNotEmpty(applicableCampaigns) && !isNotEmpty(campaignSuggestions)) {
            orderEditViewModel.setSelectedCampaigns(new ArrayList<>());
            selectedCampaigns = null;
            UiUtils.showDialog(
                    context,
                    R.string.dialog_title_success,
                    R.string.campaign_nothing_to_apply
            );
        } else {

            // Rebuilt on each call so its indices match the current applicableCampaigns.
            campaignRadioButtons = new ArrayList<>();

            Dialog dialog = new Dialog(this.context, android.R.style.Theme_Material_Light_Dialog);
            Window window = dialog.getWindow();
            if (window != null) {
                window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            }
            // Not cancellable, so the dialog ends only through Cancel or Done.
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setContentView(R.layout.dialog_campaign);

            LinearLayout container = dialog.findViewById(R.id.ll_campaign_select);

            Button cancelButton = dialog.findViewById(R.id.btn_cancel);

            Button doneButton = dialog.findViewById(R.id.btn_campaign_selection_done);
            List<RadioGroup> radioGroups = new ArrayList<>();

            boolean defaultCamps = false; // automatically applied
            boolean hasMultiCamps = false; // for multiple choice

            if (isNotEmpty(applicableCampaigns)) {

                // A first scan tells whether any group is auto-applied or needs a choice. That
                // decides the applied heading and the divider placed before the suggestions.
                for (List<CampaignDTO> lc : applicableCampaigns) {
                    if (size(lc) == 1) {
                        defaultCamps = true;
                    } else if (size(lc) > 1) {
                        hasMultiCamps = true;
                    }
                }

                if (defaultCamps) {

                    TextView titleView = new TextView(context);
                    titleView.setText(R.string.campaign_applied);
                    titleView.setTypeface(titleView.getTypeface(), Typeface.BOLD);
                    container.addView(titleView);

                    for (List<CampaignDTO> lc : applicableCampaigns) {
                        if (size(lc) == 1) {
                            for (CampaignDTO campaign : lc) {
                                if (campaign != null) {
                                    TextView sugTextView = new TextView(context);
                                    sugTextView.setText(UiUtils.formatString(context, R.string.campaign_applied_tv, campaign.getName()));
                                    container.addView(sugTextView);
                                }
                            }
                        }

                    }
                }

                // Every group, including single-option and empty ones, adds one RadioGroup and one
                // button list. This keeps campaignRadioButtons index-aligned with
                // applicableCampaigns for collectSelectedCampaigns and onCampaignDialogDone.
                for (int i = 0; i < applicableCampaigns.size(); i++) {

                    List<CampaignDTO> list = applicableCampaigns.get(i);

                    RadioGroup campaignHeader = new RadioGroup(context);

                    List<RadioButton> listRadio = new ArrayList<>();

                    if (isNotEmpty(list)) {

                        if (size(list) > 1) {
                            addDivider(container);

                            TextView titleView = new TextView(context);
                            titleView.setText(R.string.campaign_select);
                            titleView.setTypeface(titleView.getTypeface(), Typeface.BOLD);
                            container.addView(titleView);

                        }
                        for (CampaignDTO campaign : list) {
                            if (campaign != null) {
                                // A button is made for single-option groups too, though it is
                                // never added to the view. Its non-empty list tells
                                // collectSelectedCampaigns to take the group's only campaign.
                                RadioButton rb = new RadioButton(context);
                                rb.setId(View.generateViewId());
                                listRadio.add(rb);

                                // Pre-checks the option whose id matches an earlier selection, so
                                // reopening the dialog keeps the previous choices.
                                if (isNotEmpty(selectedCampaigns)) {
                                    for (CampaignDTO sc : selectedCampaigns) {
                                        if (sc != null && ValidationUtils.isEqual(campaign.getId(), sc.getId())) {
                                            rb.setChecked(true);
                                        }
                                    }
                                }


                                // Only multi-option groups get visible rows, and a visible choice
                                // is what makes the dialog worth showing.
                                if (size(list) > 1) {
                                    LinearLayout itemContainer = new LinearLayout(context);
                                    LinearLayout labelContainer = new LinearLayout(context);
                                    labelContainer.setOrientation(LinearLayout.VERTICAL);
                                    itemContainer.addView(rb, new LinearLayout.LayoutParams(
                                            LinearLayout.LayoutParams.WRAP_CONTENT,
                                            LinearLayout.LayoutParams.WRAP_CONTENT
                                    ));
                                    itemContainer.addView(labelContainer, new LinearLayout.LayoutParams(
                                            LinearLayout.LayoutParams.MATCH_PARENT,
                                            LinearLayout.LayoutParams.WRAP_CONTENT
                                    ));

                                    TextView tv = new TextView(context);
                                    tv.setText(UiUtils.getDisplayText(context, campaign.getName()));
                                    labelContainer.addView(tv);
                                    // listIndex is copied into a final local so each click
                                    // listener knows its own group.
                                    final int listIndex = i;
                                    rb.setOnClickListener(v -> onCampaignOptionClicked(listIndex, v));

                                    campaignHeader.addView(itemContainer);
                                    shouldShowDialog = true;
                                }
                            }
                        }
                    }
                    container.addView(campaignHeader);
                    radioGroups.add(campaignHeader);
                    campaignRadioButtons.add(listRadio);
                }
            }

            if (isNotEmpty(campaignSuggestions)) {

                if (defaultCamps || hasMultiCamps) {
                    addDivider(container);
                }

                TextView suggestionTitle = new TextView(context);
                suggestionTitle.setText(R.string.campaign_suggestion);
                suggestionTitle.setTypeface(suggestionTitle.getTypeface(), Typeface.BOLD);
                container.addView(suggestionTitle);

                for (CampaignDTO campaign : campaignSuggestions) {

                    if (campaign != null) {
                        TextView sugTextView = new TextView(context);
                        sugTextView.setText(UiUtils.formatString(context, R.string.campaign_suggestion_tv, campaign.getName()));
                        container.addView(sugTextView);
                    }
                }
                // From here on, suggestions alone no longer make onRequestResult open the dialog.
                suggestionsShown = true;
            }

            cancelButton.setOnClickListener(v -> dismissDialog(dialog, v));

            doneButton.setOnClickListener(v -> onCampaignDialogDone(dialog, v));
            // With nothing for the user to choose or read, the choices are applied immediately.
            // The new selection has one entry per group, so on the next reply the counts match and
            // only the offers are rendered, which keeps the dialog from reopening.
            if (!isNotEmpty(campaignSuggestions) && !shouldShowDialog) {

                collectSelectedCampaigns();
                updateTotals();
                renderOfferList();
                dialog.dismiss();

                submitIfValid();
            } else {
                dialog.show();
            }
        }
    }

    /**
     * Builds one entry per group from the radio buttons. A one-button group takes its sole
     * campaign, a multi-option group takes the campaign at the checked button's position, and a
     * group with no check or no buttons gives null. Button position n is matched to campaign n,
     * which holds when the group has no null campaigns. It also sums totalDiscount from the chosen
     * campaigns' order offers.
     */
    private void collectSelectedCampaigns() {
        try {
            List<CampaignDTO> campaigns = new ArrayList<>();
            totalDiscount = 0.0;
            if (isNotEmpty(campaignRadioButtons)) {
                for (int i = 0; i < campaignRadioButtons.size(); i++) {

                    CampaignDTO selected = null;

                    List<RadioButton> listRadioButtons = campaignRadioButtons.get(i);

                    if (isNotEmpty(listRadioButtons)) {
                        if (ValidationUtils.size(listRadioButtons) == 1) {
                            selected = applicableCampaigns.get(i).get(0);
                        } else {

                            for (int n = 0; n < listRadioButtons.size(); n++) {
                                if (listRadioButtons.get(n).isChecked()) {
                                    try {
                                        selected = applicableCampaigns.get(i).get(n);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    }
                    if (selected != null) {
                        List<OrderOfferDTO> offerList = selected.getOrderOfferList();
                        if (ValidationUtils.isNotEmpty(offerList)) {
                            for (OrderOfferDTO offerDTO : offerList) {
                                // Offers without a discount add nothing to the sum.
                                if (offerDTO.getDiscount() != null) {
                                    totalDiscount += offerDTO.getDiscount();
                                }
                            }
                        }
                    }
                    // null is added as well, so the list length matches the group count that
                    // onRequestResult compares against.
                    campaigns.add(selected);
                }
            }

            // Update ViewModel
            orderEditViewModel.setSelectedCampaigns(campaigns);
            // Kept as a separate copy so the pre-checks in the next dialog use this selection.
            this.selectedCampaigns = new ArrayList<>(campaigns);
        } catch (Exception e) {
            // just do not crash
            e.printStackTrace();
        }
    }

    /**
     * Shows the total and discount from the last reply. The return total is shown only when the
     * reply is a SecondaryOrderDTO, and a null discount leaves the previous text in place.
     */
    private void updateOrderSummary() {
        if (order != null) {
            binding.totalAmountView.setText(
                    String.format(AmountFormatter.format(order.getTotalAmount()))
            );
            if (order.getDiscountTotal() != null) {
                binding.discountView.setText(order.getDiscountTotal().toString());
            }

            if (order instanceof SecondaryOrderDTO) {
                SecondaryOrderDTO secondaryOrder = (SecondaryOrderDTO) order;
                binding.returnTotalView.setText(
                        String.format(AmountFormatter.format(secondaryOrder.getTotalReturnAmount()))
                );
            }

        }
    }

    /**
     * Drops all rows and inflates one per line, each wired to remove its line and to recompute on
     * quantity edits. Every new details list triggers this rebuild.
     */
    private void renderProductList(List<OrderDetailsBaseDTO> items) {

        binding.productContainer.removeAllViews();

        if (!ValidationUtils.isNotEmpty(items)) {
            return;
        }

        int count = items.size();
        int i = 0;

        for (OrderDetailsBaseDTO item : items) {

            // ---- Inflate Item Layout ----
            InvoiceAddProductItemBinding row = DataBindingUtil.inflate(
                    LayoutInflater.from(context),
                    R.layout.rtm_invoice_add_product_item,
                    null,
                    false
            );

            // ---- Last Row Divider Fix ----
            if (i == count - 1 || count == 1) {
                row.divider.setVisibility(View.GONE);
            }

            // ---- Bind Data ----
            row.setItem(item);

            // Captured position within the list as it was when the rows were built. A removal
            // rebuilds all rows, so the positions stay aligned with the list.
            final int index = i;
            if (item.getSubTotal() == null && item.getQuantity() != null) updateProductRow(item, item.getQuantity(), row.tvSubTotal, index);

            // ---- Remove Button ----
            row.btnRemove.setOnClickListener(v -> onRemoveProductClicked(index, items, v));

            // ---- Quantity Watcher ----
            row.etQuantity.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    try {
                        String text = s == null ? "" : s.toString();
                        // Text that is not numeric counts as 0. The field is then marked with an
                        // error, but the line is still updated with 0.
                        double qty = 0;
                        if (ValidationUtils.isNumeric(text)) {
                             qty = parseQuantity(text);
                        }


                        if (qty <= 0) {
                            row.etQuantity.setError("Quantity is required");
                        } else {
                            row.etQuantity.setError(null);
                        }

                        // Update calculations
                        updateProductRow(item, qty, row.tvSubTotal, index);

                        // Totals update immediately, while the server recalculation waits until
                        // two seconds pass without another edit.
                        updateTotals();
                        scheduleAutoUpdate();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });

            // ---- Add To Screen ----
            binding.productContainer.addView(row.getRoot());

            i++;
        }
    }


    /**
     * Rebuilds one row per selected return. Each row starts at a quantity of at least 1, which is
     * written back to the view model so the stored quantity matches what is shown.
     */
    private void renderReturnList(ReturnSelection returns) {

        binding.returnContainer.removeAllViews();

        if (returns == null || returns.getItems() == null) {
            return;
        }

        int count = ValidationUtils.size(returns.getItems());

        int i = 1;

        for (ReturnItem item : returns.getItems()) {

            // ---- Inflate Item Layout ----

            OrderReturnItemBinding row =
                    DataBindingUtil.inflate(
                            LayoutInflater.from(context),
                            R.layout.order_return_product_list_item,
                            null,
                            false
                    );

            // ---- Set Model ----

            row.setItem(item);

            // Every row but the last gets a divider: with 3 items, rows 1 and 2 get one and row 3
            // does not.
            row.setDivider(
                    i < count
            );

            Double quantity = orderEditViewModel.getReturnQuantity(item.getId());

            // A missing or below-1 quantity becomes 1, e.g. 0.5 becomes 1.0.
            if (quantity == null || quantity < 1.0) {
                quantity = 1.0;
            }
            row.setQuantity(quantity);
            orderEditViewModel.setReturnQuantity(item, quantity);

            // A return without a price counts as 0, which gives an amount of 0.
            double price = (item.getPrice() == null) ? 0 : item.getPrice();

            // The label is built by concatenation, so a price of 30 shows as Tk 30.0.
            row.priceView.setText("Tk " + price);
            Double amount = orderEditViewModel.getReturnAmount(item.getId());
            // A stored amount takes precedence; otherwise the amount is quantity × price, e.g. 2 ×
            // 30 = 60.
            if (amount == null) {
                amount = quantity * price;
            }
            row.setAmount(amount);

            // ---- Remove Button ----

            row.removeButton.setOnClickListener(v -> onReturnRemoveClicked(item, row, v));

            // ---- Quantity Change ----

            row.quantityInput.addTextChangedListener(
                    new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                            try {
                                String text = s == null ? "" : s.toString();
                                double qty = 0.0;
                                if (ValidationUtils.isNumeric(text)) {
                                    qty = parseQuantity(text);
                                }

                                // Store qty in ViewModel
                                orderEditViewModel.updateReturnQuantity(
                                        item.getId(),
                                        qty
                                );
                                scheduleAutoUpdate();
                            } catch (NumberFormatException e) {

                            }
                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                        }
                    }
            );

            row.quantityInput.addTextChangedListener(
                    new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                            try {
                                String text = s == null ? "" : s.toString();
                                double qty = 0.0;
                                if (ValidationUtils.isNumeric(text)) {
                                    qty = parseQuantity(text);
                                }

                                if (qty <= 0) {
                                    row.quantityInput.setError("Quantity is required");
                                } else {
                                    row.quantityInput.setError(null);
                                }

                                // Store qty in ViewModel
                                orderEditViewModel.setReturnQuantity(item, qty);
                                Double amount = qty * price;
                                row.setAmount(amount);

                                updateTotals();
                                scheduleAutoUpdate();
                            } catch (NumberFormatException e) {

                            }
                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                        }
                    }
            );

            i++;

            // ---- Add To Screen ----

            binding.returnContainer.addView(row.getRoot());
        }
    }


    /**
     * Fills the reason spinner with a placeholder at position 0 followed by the reasons, so
     * spinner positions index straight into the list. Choosing the placeholder stores null, which
     * validateOrder rejects when returns exist.
     */
    private void populateReturnReasons(List<ReturnReasonDTO> returnReasonList) {
        if (returnReasonList == null) {
            returnReasonList = new ArrayList<>();
        }
        // Inserts the null placeholder only when it is not already first, so calling this twice
        // with the same list adds it once. The passed list itself is modified.
        if (returnReasonList.isEmpty() || returnReasonList.get(0) != null) {
            returnReasonList.add(0, null);
        }
        List<String> data = new ArrayList<>();
        for (ReturnReasonDTO dto : returnReasonList) {
            String s;
            if (dto == null) s = getResources().getString(R.string.return_reason_select);
            else s = dto.getReason();
            data.add(s);
        }
        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(context,
                android.R.layout.simple_spinner_dropdown_item,
                data);
        binding.returnReasonSpinner.setAdapter(spinnerAdapter);
        int selection = 0;

        if (this.orderEditViewModel.getReturnReason() != null) {
            // Restores the earlier reason by matching its text; the selection stays 0 when no
            // reason was chosen before.
            selection = UiUtils.indexOf(data, orderEditViewModel.getReturnReason().getReason());
        }
        binding.returnReasonSpinner.setSelection(selection);
        List<ReturnReasonDTO> reasons = returnReasonList;
        binding.returnReasonSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // reasons is the same list that holds the placeholder, so position 0 maps to null.
                orderEditViewModel.setReturnReason(reasons.get(position));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }


    @Override
    public void onIdChanged(Long orderId) {

    }

    @Override
    public void onProductListChanged(List<OrderDetailsBaseDTO> items) {
        // Replaces the lines with whatever arrives, even null or empty, unlike
        // onProductListReceived.
        orderEditViewModel.setOrderDetails(items);
    }

    @Override
    public void onResult(ApiResult result) {
        // Single entry point for all task replies, dispatched by request code: order
        // recalculation, final submission and return reasons.
        if (result == null) {
            return;
        }

        if (ValidationUtils.isEqual(result.getKey(),
                SecondaryOrderDetailsTask.requestCode)) {
            if (result.getData() instanceof SecondaryOrderDetailsResponse) {
                SecondaryOrderDetailsResponse response =
                        (SecondaryOrderDetailsResponse) result.getData();

                // Any status other than 200 leaves the order and the views as they were.
                if (response.getStatusCode() != 200) {
                    UiUtils.showToast(context, response.getStatusMessage());
                    return;
                }

                OrderBaseDTO order = response.getData().getSecondaryOrder();
                this.order = order;

                if (order != null) {

                    updateOrderSummary();

                    // Both lists are replaced on every successful reply, so the dialog always
                    // reflects the campaigns of the latest server response.
                    applicableCampaigns = order.getApplicableCampaignList();
                    campaignSuggestions = order.getCampaignSuggestionList();
                    // The dialog opens when the group count differs from the number of selections,
                    // e.g. 3 groups with nothing selected yet. It also opens when suggestions
                    // exist and have not yet been shown. Otherwise only the offers are redrawn.
                    if (!(size(applicableCampaigns) == size(orderEditViewModel.getSelectedCampaigns()))
                            || (!suggestionsShown && size(campaignSuggestions) > 0)) {
                        showCampaignDialog();
                    } else {
                        renderOfferList();
                    }

                }
            }
        } else if (ValidationUtils.isEqual(result.getKey(), OrderDetailsTask.requestCode)) {
            try {
                // An ApiError reply is routed to the catch, where it is only logged and the user
                // stays on this screen.
                if (result.getData() instanceof ApiError) {
                    throw new Exception();
                }
                Long orderId = (Long) result.getData();
                // Dismissing the success dialog resets the view model and leaves the screen.
                UiUtils.showSuccessDialog(
                        this.context,
                        R.string.dialog_title_success,
                        R.string.order_edit_submit_successful,
                        false,
                        (dialog, which) -> onSubmitSuccessDismissed(dialog, which)
                );

            } catch (Exception ex) {
                ex.printStackTrace();
            }

        } else if (ValidationUtils.isEqual(ProductFetchTask.EVENT, result.getKey())) {

            try {
                // Unchecked cast: data that is not a List throws here, and a list of other element
                // types fails later inside populateReturnReasons. Either way the error is caught
                // and logged.
                List<ReturnReasonDTO> returnReasons = (List<ReturnReasonDTO>) result.getData();

                populateReturnReasons(returnReasons);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }
    }

    @Override
    public void onProductQuantityChanged(OrderDetailsBaseDTO product, int index) {

    }

    @Override
    public void onProductsSelected(List<OrderDetailsBaseDTO> items) {

        // Null or empty lists are ignored, so an empty fetch does not wipe the existing lines.
        if (ValidationUtils.isNotEmpty(items)) {
            orderEditViewModel.setOrderDetails(items);
        }
    }

    /**
     * The product picker hands back its selection (OrderData) on every way out, with RESULT_OK:
     * the picked products join the lines.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PRODUCT_PICK_REQUEST && resultCode == Activity.RESULT_OK) {
            onProductsSelected(((OrderData) data.getSerializableExtra("ORDER_DATA_KEY")).addTo(orderEditViewModel.getOrderDetailsLiveData().getValue()));
        }
    }

    /**
     * Schedules an update after 2 seconds of inactivity
     */
    public void scheduleAutoUpdate() {

        // Remove old pending update
        handler.removeCallbacks(pendingRunnable);

        // Create new update task
        pendingRunnable = new Runnable() {
            // Debounce: each call cancels the pending submit, so typing 1, 12 and 120 within two
            // seconds sends one update two seconds after the last keystroke. The runnable is
            // shared with scheduleAutoUpdateAfterRemove, so edits and removals also cancel each
            // other's pending submit.
            @Override
            public void run() {
                submitIfValid();
            }
        };

        // Run after 2 seconds
        handler.postDelayed(pendingRunnable, 2000);
    }


    /* =========================
       AUTO UPDATE AFTER REMOVE
       ========================= */

    public void scheduleAutoUpdateAfterRemove() {

        // Remove old pending update
        handler.removeCallbacks(pendingRunnable);

        // Create new update task
        pendingRunnable = new Runnable() {
            // Same two-second debounce as scheduleAutoUpdate, used after a product line is
            // removed.
            @Override
            public void run() {
                submitIfValid();
            }
        };

        // Run after 2 seconds
        handler.postDelayed(pendingRunnable, 2000);
    }

    /**
     * Common path for all automatic and Update-button recalculations. It sends only when there are
     * lines and every line has a positive quantity and is not marked deleted.
     */
    private void submitIfValid() {
        if (!canUpdateOrder()) {
            return;
        }
        submitOrderUpdate();
    }

}
