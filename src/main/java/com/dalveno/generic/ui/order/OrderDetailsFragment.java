/*
 * Loads one order and shows its party, date, status, lines and total. The arguments pick one of
 * four fetches. Each fetch ends in show, either directly or through onResult. show fills the views
 * and sets up the buttons that open the full screen and, on the rtm destination, the invoice and
 * edit screens. A RESULT_OK from the full screen runs the same fetch again.
 */
package com.dalveno.generic.ui.order;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.dalveno.generic.dto.DealerOrderDTO;
import com.dalveno.generic.dto.OrderBaseDTO;
import com.dalveno.generic.dto.OrderDetailsBaseDTO;
import com.dalveno.generic.dto.PrimaryOrderDTO;
import com.dalveno.generic.dto.RetailerToDealerOrderDTO;
import com.dalveno.generic.dto.SecondaryOrderDTO;
import com.dalveno.generic.response.PrimaryOrderDetailsResponse;
import com.dalveno.rtm.R;

import java.util.ArrayList;
import java.util.List;

import api.ApiCallback;
import api.ApiResult;
import api.ClaimResponseListener;
import api.PrimaryOrderService;
import app.order2.SecondaryOrderDetailsTask;
import dealerorder.DealerOrderRequest;
import helper.ApiClientProvider;
import retailertodealerorder.RetailerToDealerOrderRequest;
import retrofit2.Response;
import u9.ValidationUtils;
import utils.AmountFormatter;
import utils.DateUtils;
import utils.UiUtils;

/**
 * The order an order list or a return opens (destinations dest_order_details and
 * dest_rtm_order_details; arguments ORDER_DATA_KEY, the order id, IS_PRIMARY_ORDER and
 * FOR_DEALER_ORDER): the party, date, approval and amount, then each line. The rtm destination (TP_NO_DISCOUNT) shows
 * the lines at trade price without their discount. "Full details" opens the order on
 * OrderDetailsActivity.
 */
public class OrderDetailsFragment extends Fragment implements ClaimResponseListener {

    /**
     * Tags the full-details launch so onActivityResult reacts only to that screen's answer.
     */
    private static final int FULL_DETAILS_REQUEST = 1;

    /**
     * Set from the arguments on each view creation; -1 when no id was passed.
     */
    private long orderId;
    private boolean isPrimary;
    private boolean forDealer;
    private boolean tradePriceNoDiscount;
    private TextView partyText, infoText, totalText;
    private ListView lineList;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_order_details, container, false);
        partyText = view.findViewById(R.id.tv_order_details_party);
        infoText = view.findViewById(R.id.tv_order_details_info);
        totalText = view.findViewById(R.id.tv_order_details_total);
        lineList = view.findViewById(R.id.list_order_details_lines);
        // The arguments are read here rather than in onCreate, so each new view reads them again
        // and starts a fresh load.
        Bundle args = getArguments() == null ? new Bundle() : getArguments();
        orderId = args.getLong("ORDER_DATA_KEY", -1);
        isPrimary = args.getBoolean("IS_PRIMARY_ORDER", false);
        forDealer = args.getBoolean("FOR_DEALER_ORDER", false);
        tradePriceNoDiscount = args.getBoolean("TP_NO_DISCOUNT", false);
        load();
        return view;
    }

    private void load() {
        // The two flags pick the fetch: both set is a dealer order, dealer alone is
        // retailer-to-dealer, primary alone uses PrimaryOrderService, and neither is a secondary
        // order.
        if (forDealer && isPrimary) {
            new DealerOrderRequest(requireContext(), this).fetch(orderId);
        } else if (forDealer) {
            new RetailerToDealerOrderRequest(requireContext(), this).fetch(orderId);
        } else if (isPrimary) {
            ApiClientProvider.get(requireContext()).create(PrimaryOrderService.class).fetch(orderId)
                    .enqueue(new ApiCallback<PrimaryOrderDetailsResponse>(requireContext()) {
                        @Override
                        public void onSuccess(Response<PrimaryOrderDetailsResponse> response) {
                            PrimaryOrderDetailsResponse body = response.body();
                            // A response with no body or no data leaves the screen as it was; show
                            // itself checks that the fragment is still attached.
                            if (body != null && body.getData() != null) show(body.getData().getPrimaryOrder());
                        }

                        @Override
                        public void onError(Throwable t) {
                            if (isAdded()) UiUtils.showDialog(requireContext(), R.string.dialog_title_error, t.getMessage());
                        }
                    });
        } else {
            // The secondary task is given an order holding only the id; the full order comes back
            // through onResult.
            SecondaryOrderDTO order = new SecondaryOrderDTO();
            order.setId(orderId);
            new SecondaryOrderDetailsTask(requireContext(), this).fetchDetails(order, false);
        }
    }

    /**
     * Results arrive here from the secondary task and both dealer requests. Any other key, or data
     * that is not an order, is ignored.
     */
    @Override
    public void onResult(ApiResult result) {
        // the secondary, dealer and retailer-to-dealer fetches answer here with the order itself
        if (result != null && result.getData() instanceof OrderBaseDTO && (ValidationUtils.isEqual(result.getKey(), SecondaryOrderDetailsTask.requestCode)
                || ValidationUtils.isEqual(result.getKey(), DealerOrderRequest.EVENT_KEY) || ValidationUtils.isEqual(result.getKey(), RetailerToDealerOrderRequest.EVENT_KEY))) {
            show((OrderBaseDTO) result.getData());
        }
    }

    private void show(OrderBaseDTO order) {
        // A late answer after the fragment is gone, or a missing order, draws nothing.
        if (order == null || !isAdded()) return;
        // The line list and party come from whichever order type this is; an unknown type keeps no
        // lines and no party.
        List<? extends OrderDetailsBaseDTO> lines = null;
        String party = null;
        if (order instanceof PrimaryOrderDTO) {
            lines = ((PrimaryOrderDTO) order).getPrimaryOrderDetailList();
            party = order.getDistributor() != null ? order.getDistributor().getName() : null;
        } else if (order instanceof DealerOrderDTO) {
            lines = ((DealerOrderDTO) order).getDealerOrderDetailList();
            party = ((DealerOrderDTO) order).getDealer() != null ? ((DealerOrderDTO) order).getDealer().getName() : null;
        } else if (order instanceof RetailerToDealerOrderDTO) {
            RetailerToDealerOrderDTO toDealer = (RetailerToDealerOrderDTO) order;
            lines = toDealer.getRetailerToDealerOrderDetailList();
            party = toDealer.getCustomer() != null ? toDealer.getCustomer().getCustomerName() : null;
        } else if (order instanceof SecondaryOrderDTO) {
            SecondaryOrderDTO secondary = (SecondaryOrderDTO) order;
            lines = secondary.getSecondaryOrderDetailList();
            party = secondary.getCustomer() != null ? secondary.getCustomer().getCustomerName() : secondary.getCustomerName();
        }
        String status = getString(order.getIsApproved() == null ? R.string.order_status_pending
                : order.getIsApproved() ? R.string.order_status_approved : R.string.order_status_rejected);
        // The party and id go on one line, for example "Store A  #42".
        partyText.setText(UiUtils.getDisplayText(requireContext(), party) + "  #" + order.getId());
        infoText.setText(getString(R.string.order_details_info, DateUtils.formatDate(order.getOrderDate()), status));
        List<String> rows = new ArrayList<>();
        // The shown total is the sum of the line amounts as this screen works them out, not the
        // order's stored total.
        double total = 0;
        if (lines != null) {
            for (OrderDetailsBaseDTO line : lines) {
                String name = line.getProduct() == null ? null : line.getProduct().getName();
                double quantity = line.getQuantity() == null ? 0 : line.getQuantity();
                double amount;
                // With trade pricing the amount is quantity times the product's trade price,
                // ignoring discount: 3 at 12.5 gives 37.5. A missing quantity or price counts as
                // 0.
                if (tradePriceNoDiscount) {
                    double price = line.getProduct() == null || line.getProduct().getTradePrice() == null ? 0 : line.getProduct().getTradePrice();
                    amount = quantity * price;
                    rows.add(getString(R.string.order_details_line, UiUtils.getDisplayText(requireContext(), name), UiUtils.formatNumber(requireContext(), quantity), AmountFormatter.format(amount)));
                } else {
                    // Otherwise each line keeps its own stored total, and the discount is shown
                    // beside it.
                    amount = line.getTotalAmount() == null ? 0 : line.getTotalAmount();
                    rows.add(getString(R.string.order_details_line_discount, UiUtils.getDisplayText(requireContext(), name), UiUtils.formatNumber(requireContext(), quantity),
                            AmountFormatter.format(line.getDiscount()), AmountFormatter.format(amount)));
                }
                total += amount;
            }
        }
        lineList.setAdapter(new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1, rows));
        // Only without a line list does the order's own total show; an empty but present list
        // shows 0.
        totalText.setText(AmountFormatter.format(lines == null ? order.getTotalAmount() : total));
        showFullDetailsButton(order);
        // The invoice and edit buttons appear only for secondary orders opened on the rtm
        // destination.
        androidx.navigation.NavDestination shown = androidx.navigation.fragment.NavHostFragment.findNavController(this).getCurrentDestination();
        if (order instanceof SecondaryOrderDTO && shown != null && shown.getId() == R.id.dest_rtm_order_details) showInvoiceButton((SecondaryOrderDTO) order);
    }

    /**
     * Every order opens in full on OrderDetailsActivity (its lines, campaigns and invoices, and what
     * can be done with it), with the extras that screen reads; what it changes is shown on return.
     */
    private void showFullDetailsButton(OrderBaseDTO order) {
        View button = requireView().findViewById(R.id.btn_order_details_full);
        button.setVisibility(View.VISIBLE);
        // Each show sets a new listener, so the button always opens the order most recently
        // loaded.
        button.setOnClickListener(v -> {
            Intent intent = new Intent(requireContext(), OrderDetailsActivity.class);
            intent.putExtra("IS_PRIMARY_ORDER", isPrimary);
            intent.putExtra("FOR_DEALER_ORDER", forDealer);
            intent.putExtra("ORDER", order);
            startActivityForResult(intent, FULL_DETAILS_REQUEST);
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The order is fetched again, so changes made on the full screen appear here.
        if (requestCode == FULL_DETAILS_REQUEST && resultCode == android.app.Activity.RESULT_OK) load();
    }

    /**
     * On dest_rtm_order_details, a secondary order is invoiced on the invoice screen
     * (dest_rtm_invoice_add, which returns here) or edited (orderEditFragment); both get its cart
     * under ORDER.
     */
    private void showInvoiceButton(SecondaryOrderDTO order) {
        View button = requireView().findViewById(R.id.btn_order_details_invoice);
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(v -> {
            Bundle bundle = new Bundle();
            // Both buttons build the bundle when tapped, from the order passed to this call.
            bundle.putSerializable("ORDER", receiveDelivery.ProductExpandableAdapter.of(order));
            androidx.navigation.fragment.NavHostFragment.findNavController(this).navigate(R.id.dest_rtm_invoice_add, bundle);
        });
        View edit = requireView().findViewById(R.id.btn_order_details_edit);
        edit.setVisibility(View.VISIBLE);
        edit.setOnClickListener(v -> {
            Bundle bundle = new Bundle();
            bundle.putSerializable("ORDER", receiveDelivery.ProductExpandableAdapter.of(order));
            androidx.navigation.fragment.NavHostFragment.findNavController(this).navigate(R.id.orderEditFragment, bundle);
        });
    }
}
