/*
 * Loads one retailer return-by-order by the id passed in the arguments and shows its approval
 * status and product rows. The details task reports back through onResult, which stores the
 * DTO in the view model. The view model's observer then colours the status label and rebuilds one
 * inflated row per item, while the data-bound layout reads the same view model. The request goes
 * out only on the first activity creation of each fragment instance, and tapping the order section
 * opens one of three order-detail destinations depending on the user's permissions.
 */
package com.dalveno.generic.ui.retailerReturnByOrder;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.Navigation;

import com.dalveno.generic.dto.retailerReturnByOrder.RetailerReturnByOrderDetailsDTO;
import com.dalveno.generic.ui.HomeActivity;
import com.dalveno.rtm.R;
import com.squareup.picasso.Picasso;

import d2.ImagePreviewHelper;
import helper.PermissionChecker;

import j5.RetailerReturnByOrderDetailsTask;

import java.util.List;
import java.util.Objects;

import api.ApiError;
import api.ApiResult;
import api.ClaimResponseListener;

import enums.ApprovalStatusFilter;
import enums.PermissionKey;

import u9.ValidationUtils;

import z1.FragmentRetailerReturnByOrderDetailsBinding;
import z1.RetailerReturnByOrderDetailsProductItemBinding;
import z8.RetailerReturnByOrderDetailsViewModel;

/**
 * Fragment to display details of a retailer return by order.
 * This fragment shows a list of products associated with the return,
 * along with its approval status, and links to the order details.
 */
public class RetailerReturnByOrderDetailsFragment extends Fragment implements ClaimResponseListener {

    /**
     * The context this fragment is attached to.
     */
    private Context context;
    
    /**
     * Data binding object for the fragment layout.
     */
    private FragmentRetailerReturnByOrderDetailsBinding binding;
    
    /**
     * ViewModel for managing return details data.
     */
    private RetailerReturnByOrderDetailsViewModel viewModel;
    
    /**
     * The unique identifier of the return.
     */
    private Long returnId;
    
    /**
     * Flag indicating if the fragment has been initialized.
     */
    private boolean initialized;

    /**
     * Called when the fragment is attached to an activity.
     * 
     * @param context The context of the fragment.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for the request task, colour lookups, row inflation, navigation and image preview,
        // all of which run after attachment.
        this.context = context;
    }

    /**
     * Called to have the fragment instantiate its user interface view.
     * 
     * @param inflater The LayoutInflater object that can be used to inflate
     * any views in the fragment,
     * @param container If non-null, this is the parent view that the fragment's
     * UI should be attached to.
     * @param savedInstanceState If non-null, this fragment is being re-constructed
     * from a previous saved state as given here.
     * @return The root view of the binding.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false; the fragment framework adds the returned root to the
        // container itself.
        this.binding = DataBindingUtil.inflate(inflater, R.layout.retailer_return_by_order_details_fragment, container, false);
        // A lifecycle owner is needed for data-bound expressions to follow LiveData values in the
        // view model.
        this.binding.setLifecycleOwner(this);

        if (getActivity() != null) {
            Objects.requireNonNull(
                            ((AppCompatActivity) getActivity()).getSupportActionBar())
                    .setHomeAsUpIndicator(R.drawable.ic_back_black);
        }
        return this.binding.getRoot();
    }

    /**
     * Called when the activity's onCreate method has returned.
     * 
     * @param savedInstanceState If non-null, this fragment is being re-constructed
     * from a previous saved state as given here.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        this.viewModel = new ViewModelProvider(this).get(RetailerReturnByOrderDetailsViewModel.class);
        // The same view model feeds both the data-bound layout and bindDetails, so it must be
        // bound before any details arrive.
        this.binding.setViewModel(viewModel);
        // readArguments must run before fetchOnce, because requestDetails sends nothing while
        // returnId is null.
        readArguments();
        loadDetails();
        setClickListeners();
        // initialized lives on the fragment instance, so coming back to this screen reuses the
        // stored details instead of requesting them again.
        if (!initialized) {
            fetchOnce();
        }
        initialized = true;
    }

    /**
     * Notifies the home activity that this fragment has resumed.
     */
    @Override
    public void onResume() {
        super.onResume();
        // The hosting activity must be a HomeActivity; any other host makes this cast throw
        // ClassCastException.
        Context homeActivity = requireActivity();
        ((HomeActivity) homeActivity).onFragmentResumed();
    }

    /**
     * Sets click listeners for UI elements.
     */
    private void setClickListeners() {
        binding.layoutOrder.setOnClickListener(this::onOrderClick);
    }

    /**
     * Requests the return details.
     */
    private void fetchOnce() {
        requestDetails();
    }

    /**
     * Handles click events for the order section.
     * 
     * @param view The view that was clicked.
     */
    private void onOrderClick(View view) {
        navigateToOrderDetails();
    }

    /**
     * Handles the result of API requests.
     * 
     * @param apiResult The result of the API request.
     */
    @Override
    public void onResult(ApiResult apiResult) {
        if (apiResult == null) {
            return;
        }
        String requestTag = apiResult.getKey();
        // Only results tagged by the details task are handled; an ApiError is routed to the catch,
        // which prints the trace and leaves the previous details in place.
        if (ValidationUtils.isEqual(requestTag, RetailerReturnByOrderDetailsTask.TAG)) {
            try {
                if (apiResult.getData() instanceof ApiError) {
                    throw new Exception();
                }
                RetailerReturnByOrderDetailsDTO details = (RetailerReturnByOrderDetailsDTO) apiResult.getData();
                // Storing the DTO fires the observer, which runs bindDetails.
                this.viewModel.setDetails(details);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads arguments passed to the fragment.
     * Extracts the return ID from the fragment arguments.
     */
    private void readArguments() {
        Bundle args = getArguments();
        if (args != null) {
            // returnId stays null when there are no arguments, and becomes -1 when the bundle
            // lacks the key; only the null case stops requestDetails from fetching.
            returnId = args.getLong("RETURN_DETAILS_KEY", -1L);
        }
    }

    /**
     * Starts observing the return details.
     */
    private void loadDetails() {
        observeDetails(viewModel.getDetails());
    }

    /**
     * Observes return details.
     * 
     * @param data The LiveData containing return details.
     */
    private void observeDetails(LiveData<RetailerReturnByOrderDetailsDTO> data) {
        data.observe(getViewLifecycleOwner(), this::bindDetails);
    }

    /**
     * Navigates to the order details fragment matching the user's permissions.
     */
    private void navigateToOrderDetails() {
        // The plain order details screen is the default; the TP-no-discount permission is checked
        // first, so a user holding both permissions goes to dest_rtm_order_details.
        int action = R.id.dest_order_details;
        if (PermissionChecker.hasPermission(context, PermissionKey.SECONDARY_ORDER_TP_NO_DISCOUNT_VIEW_ORDER)) {
            action = R.id.dest_rtm_order_details;
        } else if (PermissionChecker.hasPermission(context, PermissionKey.SECONDARY_ORDER_SELLING_PRICE_VIEW_ORDER)) {
            action = R.id.dest_akij_flour_order_details;
        }
        RetailerReturnByOrderDetailsDTO details = viewModel.getDetails().getValue();
        if (details == null) {
            return;
        }
        Bundle args = new Bundle();
        args.putLong("ORDER_DATA_KEY", details.getOrderId());
        // The nav controller is looked up from the nav host view in the activity, so context must
        // be the hosting Activity.
        Navigation.findNavController(
                        ((Activity) context)
                                .findViewById(R.id.nav_host_fragment))
                .navigate(action, args);
    }

    /**
     * Fetches return details from the server.
     */
    private void requestDetails() {
        RetailerReturnByOrderDetailsTask task = new RetailerReturnByOrderDetailsTask(context, this);
        // The task is built either way, but fetch is called only when an id is present.
        if (returnId != null) {
            task.fetch(returnId);
        }
    }

    /**
     * Binds return details to the UI.
     * 
     * @param returnDetails The return details to bind.
     */
    private void bindDetails(RetailerReturnByOrderDetailsDTO returnDetails) {
        // A null DTO leaves the current status colours and item rows unchanged.
        if (returnDetails != null) {
            applyStatusColor(returnDetails.getApprovalStatus());
            populateItems(returnDetails.getItems());
        }
    }

    /**
     * Applies color and style to the status text based on approval status.
     * 
     * @param status The approval status string.
     */
    private void applyStatusColor(String status) {
        // An empty status returns before any colour is chosen.
        if (ValidationUtils.isEmpty(status)) return;
        int textColor;
        int backgroundColor;
        // The status is matched against the display names of ApprovalStatusFilter; e.g. the
        // PENDING display name gives colorTextPending on colorPendingBackGround, and an unknown
        // status returns without changing the colours.
        if (status.equals(ApprovalStatusFilter.PENDING.getDisplayName())) {
            textColor = R.color.colorTextPending;
            backgroundColor = R.color.colorPendingBackGround;
        } else if (status.equals(ApprovalStatusFilter.APPROVED.getDisplayName())) {
            textColor = R.color.colorApproved;
            backgroundColor = R.color.colorApprovedBackGround;
        } else if (status.equals(ApprovalStatusFilter.REJECTED.getDisplayName())) {
            textColor = R.color.colorTextRejected;
            backgroundColor = R.color.colorRejectedBackGround;
        } else {
            return;
        }
        // The background is applied as a tint, so the label keeps its own background drawable and
        // only its colour changes.
        binding.tvApprovalStatus.setBackgroundTintList(
                ColorStateList.valueOf(ContextCompat.getColor(context, backgroundColor)));
        binding.tvApprovalStatus.setTextColor(
                ColorStateList.valueOf(ContextCompat.getColor(context, textColor)));
    }

    /**
     * Populates the list of return items.
     * 
     * @param items The list of return items.
     */
    private void populateItems(List<RetailerReturnByOrderDetailsDTO.ItemDTO> items) {
        // Old rows are removed first so repeated deliveries do not duplicate them; an empty or
        // null list then leaves the container empty.
        binding.layoutItems.removeAllViews();
        if (ValidationUtils.isEmpty(items)) return;
        for (RetailerReturnByOrderDetailsDTO.ItemDTO item : items) {
            if (item != null) {
                // Inflated against layoutItems with attachToRoot false so the row takes its layout
                // params from the container, then added explicitly below.
                RetailerReturnByOrderDetailsProductItemBinding binder =
                        DataBindingUtil.inflate(LayoutInflater.from(context), R.layout.retailer_return_by_order_details_product_item, binding.layoutItems, false);
                binder.setItem(item);
                // Rows without an image URL keep the layout's own image and get no click handler.
                if (ValidationUtils.isNotEmpty(item.getProductImageUrl())) {
                    loadProductImage(item.getProductImageUrl(), binder);
                }
                binding.layoutItems.addView(binder.getRoot());
            }
        }
    }

    /**
     * Loads and displays the product image.
     * 
     * @param imageUrl The URL of the product image.
     * @param binder The binding object for the product item layout.
     */
    private void loadProductImage(String imageUrl, RetailerReturnByOrderDetailsProductItemBinding binder) {
        if (ValidationUtils.isNotEmpty(imageUrl)) {
            // The URL goes through ValidationUtils.getFullUrl before Picasso loads it into the
            // row's image view.
            Picasso.get()
                    .load(ValidationUtils.getFullUrl(imageUrl))
                    .error(R.drawable.baseline_sync_problem_24)
                    .into(binder.ivProductImage);
            // A tap on the image opens a preview of the same URL.
            binder.ivProductImage.setOnClickListener(view -> copyToClipboard(imageUrl, view));
        }
    }

    /**
     * Handles a click on a product image by passing its URL to ImagePreviewHelper.
     * 
     * @param imageUrl The URL of the image.
     * @param view The view that was clicked.
     */
    private void copyToClipboard(String imageUrl, View view) {
            // Only passes the URL to ImagePreviewHelper.show; nothing here touches the clipboard.
            ImagePreviewHelper.show(context, imageUrl);
    }
}
