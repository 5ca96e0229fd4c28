/*
 * Keeps the orders through SearchableRecyclerAdapter and fills each row in bind from the order.
 * bind reads savedOrder and showVolume each time, so changing them affects rows bound after the
 * change. Each row's click handler is attached in bind and reads the listener field when tapped,
 * so the listener can be set after the rows are built.
 */
package com.dalveno.generic.akijFlour.ui.order;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalveno.generic.dto.microservice.SecondaryOrderListDto;
import com.dalveno.rtm.R;

import java.util.List;

import adapter.SearchableRecyclerAdapter;
import utils.AmountFormatter;
import utils.DateUtils;
import utils.UiUtils;

/**
 * The secondary orders of the order list: retailer, day, approval state (not for saved orders),
 * amount and, when asked, volume. A tapped row reports its order id; the search looks in the
 * retailer's name and the state.
 */
public class SecondaryOrderAdapter extends SearchableRecyclerAdapter<SecondaryOrderListDto, SecondaryOrderAdapter.Holder> {

    /**
     * Gets the id of the tapped order.
     */
    public interface OnOrderClickListener {
        void onOrderClick(Long orderId);
    }

    /** Whether the orders are primary ones; the list shows secondary orders (false). */
    private final boolean primary;
    /**
     * When true, the approval status is hidden in every row bound afterwards.
     */
    private boolean savedOrder;
    private boolean showVolume;
    /**
     * May stay null; taps are then ignored.
     */
    private OnOrderClickListener onOrderClickListener;

    public SecondaryOrderAdapter(Context context, List<SecondaryOrderListDto> orders, boolean primary) {
        super(context, R.layout.secondary_order_list_item);
        this.primary = primary;
        // The orders go to the base adapter, which also searches them.
        setItems(orders);
    }

    public void setSavedOrder(boolean savedOrder) {
        this.savedOrder = savedOrder;
    }

    public void setShowVolume(boolean showVolume) {
        this.showVolume = showVolume;
    }

    public void setOnOrderClickListener(OnOrderClickListener listener) {
        this.onOrderClickListener = listener;
    }

    @Override
    protected Holder createHolder(View row) {
        return new Holder(row);
    }

    @Override
    protected void bind(Holder holder, SecondaryOrderListDto order) {
        holder.customer.setText(UiUtils.getDisplayText(context, order.getCustomerName()));
        holder.date.setText(DateUtils.formatDate(order.getOrderDate()));
        holder.status.setText(order.getApproveStatus());
        // For example, with savedOrder true the status text is still set but the view is GONE.
        holder.status.setVisibility(savedOrder ? View.GONE : View.VISIBLE);
        holder.amount.setText(AmountFormatter.format(order.getTotalAmount()));
        // The volume text is filled even when the view is hidden, so switching showVolume on needs
        // only a rebind.
        holder.volume.setText(String.valueOf(order.getVolume()));
        holder.volume.setVisibility(showVolume ? View.VISIBLE : View.GONE);
        // Replaced on every bind, so a recycled row reports the order it was bound to last.
        holder.itemView.setOnClickListener(v -> {
            if (onOrderClickListener != null) onOrderClickListener.onOrderClick(order.getId());
        });
    }

    @Override
    protected String[] getSearchTexts(SecondaryOrderListDto order) {
        // Only the retailer's name and the approval status are searched; the date and amounts are
        // not.
        return new String[]{order.getCustomerName(), order.getApproveStatus()};
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView customer;
        final TextView date;
        final TextView status;
        final TextView amount;
        final TextView volume;

        Holder(View row) {
            super(row);
            customer = row.findViewById(R.id.tv_customer_name);
            date = row.findViewById(R.id.tv_order_date);
            status = row.findViewById(R.id.tv_approve_status);
            amount = row.findViewById(R.id.tv_amount);
            volume = row.findViewById(R.id.tv_volume);
        }
    }
}
