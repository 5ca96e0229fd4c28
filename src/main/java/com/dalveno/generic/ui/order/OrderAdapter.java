/*
 * Builds the order list's rows and keeps which orders are checked. The adapter holds its own full
 * copy of the orders beside the filtered items of its base class. Selection is stored as order
 * ids, not positions, so it survives searching and row reuse. Selection changes go to an optional
 * SelectionListener; approve taps go to an optional ApproveListener.
 */
package com.dalveno.generic.ui.order;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dalveno.generic.dto.DealerOrderDTO;
import com.dalveno.generic.dto.OrderBaseDTO;
import com.dalveno.generic.dto.RetailerToDealerOrderDTO;
import com.dalveno.generic.dto.SecondaryOrderDTO;
import com.dalveno.rtm.R;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import adapter.SearchableListAdapter;
import utils.AmountFormatter;
import utils.DateUtils;

/**
 * The order list's rows: who ordered (retailer, dealer or distributor) and the order number, then
 * date, approval, amount (and volume, where shown). When rows are selectable each has a check box,
 * and the checked ids are kept across searches; an approve button shows on pending orders when
 * the list allows approval.
 */
public class OrderAdapter extends SearchableListAdapter<OrderBaseDTO> {

    public interface SelectionListener {
        /**
         * allSelected is true only when the list is not empty and every order in it is checked.
         */
        void onSelectionChanged(boolean allSelected);
    }

    public interface ApproveListener {
        void onApprove(Long orderId);
    }

    private final Context context;
    /**
     * The complete list as given to the constructor; setAllSelected and the all-selected test use
     * this, not what a search currently shows.
     */
    private final List<OrderBaseDTO> orders = new ArrayList<>();
    private final boolean selectable;
    /**
     * Ids in the order they were checked; getSelectedIds returns them in that order as a new list.
     */
    private final Set<Long> selectedIds = new LinkedHashSet<>();
    private boolean showSaved;
    /**
     * These four flags are read while a row is drawn, so a change shows only after the list is
     * redrawn.
     */
    private boolean canApprove;
    private boolean showOrderVolume;
    private boolean assignDistributionPoint;
    private SelectionListener selectionListener;
    private ApproveListener approveListener;

    public OrderAdapter(Context context, List<? extends OrderBaseDTO> orders, boolean selectable) {
        super(context, orders);
        this.context = context;
        // A null list gives an empty adapter.
        if (orders != null) this.orders.addAll(orders);
        this.selectable = selectable;
    }

    public void setShowSaved(boolean showSaved) {
        this.showSaved = showSaved;
    }

    public void setCanApprove(boolean canApprove) {
        this.canApprove = canApprove;
    }

    public void setShowOrderVolume(boolean showOrderVolume) {
        this.showOrderVolume = showOrderVolume;
    }

    public void setAssignDistributionPoint(boolean assignDistributionPoint) {
        this.assignDistributionPoint = assignDistributionPoint;
    }

    public void onSelectionChanged(SelectionListener listener) {
        this.selectionListener = listener;
    }

    public void onApproveClick(ApproveListener listener) {
        this.approveListener = listener;
    }

    public List<Long> getSelectedIds() {
        // A copy, so callers cannot change the selection through it.
        return new ArrayList<>(selectedIds);
    }

    public int getSelectedCount() {
        return selectedIds.size();
    }

    /** Checks or unchecks every order of the list (not only the ones a search shows). */
    public void setAllSelected(boolean selected) {
        selectedIds.clear();
        if (selected) {
            for (OrderBaseDTO order : orders) selectedIds.add(order.getId());
        }
        // Rows are redrawn first so the check boxes match, then the listener hears the new state.
        notifyDataSetChanged();
        notifySelection();
    }

    public void reset() {
        // Clears the selection, redraws and notifies, just as setAllSelected(false) does.
        selectedIds.clear();
        notifyDataSetChanged();
        notifySelection();
    }

    private void notifySelection() {
        // Example: 3 orders with 3 checked ids gives true; 2 checked gives false; an empty list
        // always gives false.
        if (selectionListener != null) selectionListener.onSelectionChanged(!orders.isEmpty() && selectedIds.size() == orders.size());
    }

    @Override
    protected String getTitle(OrderBaseDTO order) {
        // The party depends on the order's type: the customer for secondary and retailer-to-dealer
        // orders, the dealer for dealer orders, and the distributor for any other type.
        String party = null;
        if (order instanceof SecondaryOrderDTO) {
            SecondaryOrderDTO secondary = (SecondaryOrderDTO) order;
            // A secondary order without a customer object falls back to its own customer name.
            party = secondary.getCustomer() != null ? secondary.getCustomer().getCustomerName() : secondary.getCustomerName();
        } else if (order instanceof RetailerToDealerOrderDTO) {
            RetailerToDealerOrderDTO toDealer = (RetailerToDealerOrderDTO) order;
            party = toDealer.getCustomer() != null ? toDealer.getCustomer().getCustomerName() : null;
        } else if (order instanceof DealerOrderDTO) {
            party = ((DealerOrderDTO) order).getDealer() != null ? ((DealerOrderDTO) order).getDealer().getName() : null;
        } else if (order.getDistributor() != null) {
            party = order.getDistributor().getName();
        }
        return join(party, "#" + order.getId());
    }

    @Override
    protected String getSubtitle(OrderBaseDTO order) {
        // No approval value reads as pending, true as approved, false as rejected.
        String status = order.getIsApproved() == null ? context.getString(R.string.order_status_pending)
                : order.getIsApproved() ? context.getString(R.string.order_status_approved) : context.getString(R.string.order_status_rejected);
        // Volume and distribution point appear only when their flag is on and the order has the
        // value; the saved label goes on every row while showSaved is set.
        String volume = showOrderVolume && order.getVolume() != null ? context.getString(R.string.order_volume_value, order.getVolume()) : null;
        String point = assignDistributionPoint && order.getMarket() != null ? order.getMarket().getMarketName() : null;
        String saved = showSaved ? context.getString(R.string.order_saved) : null;
        return join(DateUtils.formatDate(order.getOrderDate()), status, AmountFormatter.format(order.getTotalAmount()), volume, point, saved);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled row views are filled again in full, because they still show the last order's
        // texts and state.
        View view = convertView != null ? convertView : LayoutInflater.from(context).inflate(R.layout.item_order, parent, false);
        OrderBaseDTO order = getItem(position);
        ((TextView) view.findViewById(R.id.tv_order_title)).setText(getTitle(order));
        ((TextView) view.findViewById(R.id.tv_order_subtitle)).setText(getSubtitle(order));
        CheckBox check = view.findViewById(R.id.cb_order_select);
        // The old listener is removed first, since setChecked on a recycled box would otherwise
        // fire it and change the selection of the order that row showed before.
        check.setOnCheckedChangeListener(null);
        check.setVisibility(selectable ? View.VISIBLE : View.GONE);
        check.setChecked(selectedIds.contains(order.getId()));
        // The listener captures this row's order, so a tap changes only that order's id.
        check.setOnCheckedChangeListener((button, checked) -> {
            if (checked) selectedIds.add(order.getId()); else selectedIds.remove(order.getId());
            notifySelection();
        });
        View approve = view.findViewById(R.id.btn_order_approve);
        // Approve shows only on pending orders, and only while approval is allowed.
        approve.setVisibility(canApprove && order.getIsApproved() == null ? View.VISIBLE : View.GONE);
        approve.setOnClickListener(v -> {
            // A tap with no listener set does nothing.
            if (approveListener != null) approveListener.onApprove(order.getId());
        });
        return view;
    }
}
