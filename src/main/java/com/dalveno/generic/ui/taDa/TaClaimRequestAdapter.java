/*
 * Binds a list of TA claim request records to RecyclerView rows through a data-binding layout, and
 * forwards row taps to a listener supplied by the host. setItems replaces the whole list and
 * redraws every row. onCreateViewHolder inflates one binding per holder. onBindViewHolder hands
 * the record to that binding, then fills in the requested-TA line and a colored status label
 * itself. The constructor's context is used only to build those colored texts.
 */
package com.dalveno.generic.ui.taDa;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.ColorRes;
import androidx.annotation.NonNull;
import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.dalveno.generic.dto.microservice.TaClaimRequestListDto;
import com.dalveno.rtm.R;

import java.util.ArrayList;
import java.util.List;

import utils.UiUtils;

import databinding.TaDaRequestListItemBinding;

public class TaClaimRequestAdapter extends RecyclerView.Adapter<TaClaimRequestAdapter.TaClaimViewHolder> {

    private Context context;
    /**
     * Starts empty so getItemCount returns zero before setItems is called, and setItems never
     * leaves it null.
     */
    private List<TaClaimRequestListDto> items = new ArrayList<>();
    private TaClaimItemListener listener;

    public TaClaimRequestAdapter(Context context, TaClaimItemListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull TaClaimViewHolder holder, int position) {
        TaClaimRequestListDto item = items.get(position);
        holder.binding.executePendingBindings();
        holder.bind(item, listener);

        if(item != null) {
            // A claim counts as modified once an approved TA above zero is set, and then the
            // requested-TA line is hidden. For example, an approved TA of 0 or null keeps the line
            // visible and shows the requested amount.
            boolean isModified = item.getApprovedTa() != null && item.getApprovedTa() > 0;
            holder.binding.tvRequestedTa.setVisibility(isModified ? View.GONE : View.VISIBLE);

            if(!isModified) {
                CharSequence text = UiUtils.getColoredText(context,
                        R.color.colorTextGray, R.color.colorTextBlack,
                        R.string.requested_ta, item.getRequestedTa());
                holder.binding.tvRequestedTa.setText(text);
            }

            @ColorRes int statusColor;
            String statusText ;
            // The approval flag has three states: null means no decision yet (pending), true means
            // approved and false means rejected. Each case picks both the label and its color.
            if(item.isApproved() == null) {
                statusColor = R.color.colorPending;
                statusText = "PENDING";
            } else if(item.isApproved()){
                statusColor = R.color.colorApproved;
                statusText = "APPROVED";
            } else {
                statusColor = R.color.colorRejected;
                statusText = "REJECTED";
            }

            holder.binding.tvStatus.setText(statusText);
            // The final text puts the common status string in gray and the label in the chosen
            // status color.
            CharSequence statusString = UiUtils.getColoredText(context,
                    R.color.colorTextGray, statusColor,
                    R.string.common_status, statusText);
            holder.binding.tvStatus.setText(statusString);
        }
    }

    @NonNull
    @Override
    public TaClaimViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        TaDaRequestListItemBinding itemBinding = DataBindingUtil.inflate(inflater, R.layout.ta_da_request_list_item, parent, false);
        return new TaClaimViewHolder(itemBinding);
    }

    /**
     * A null list is replaced by an empty one so later size and get calls stay valid.
     * notifyDataSetChanged rebinds every visible row instead of animating single changes.
     */
    public void setItems(List<TaClaimRequestListDto> items) {
        this.items = items;
        if(this.items == null) {
            this.items = new ArrayList<>();
        }
        this.notifyDataSetChanged();
    }

    public static class TaClaimViewHolder extends RecyclerView.ViewHolder {
        TaDaRequestListItemBinding binding;

        public TaClaimViewHolder(TaDaRequestListItemBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }

        private static void dispatchClick(TaClaimItemListener listener, TaClaimRequestListDto item, View view) {
            listener.onItemClick(item);
        }

        /**
         * The click handler captures the record passed here, so a recycled holder reports the item
         * it was last bound to.
         */
        void bind(final TaClaimRequestListDto item, final TaClaimItemListener listener) {
            binding.setItem(item);
            itemView.setOnClickListener(v -> dispatchClick(listener, item, v));
        }
    }



    /**
     * Implemented by the host to react when a row is tapped; it receives the record bound to that
     * row.
     */
    public interface TaClaimItemListener {
        void onItemClick(TaClaimRequestListDto item);
    }

}
