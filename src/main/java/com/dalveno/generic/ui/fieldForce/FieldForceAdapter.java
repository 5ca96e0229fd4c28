/*
 * Shows markets paired with their field-force member in a RecyclerView and narrows them by a
 * search query. setAllItems stores the full list and shows it. MarketFilter searches allItems off
 * the main thread and hands the matches back through publishResults to setDisplayedItems, which
 * replaces what getItemCount and onBindViewHolder read. A row tap goes to the OnItemClickListener,
 * and the track button opens TrackingMapActivity for the row's member. Both lists start empty, and
 * both setters swap null for an empty list, so displayedItems is never null.
 */
package com.dalveno.generic.ui.fieldForce;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;

import androidx.recyclerview.widget.RecyclerView;

import com.dalveno.generic.dto.microservice.MarketWithFieldForceDto;
import com.dalveno.generic.ui.tracking.TrackingMapActivity;
import com.dalveno.rtm.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import model.SpannableItem;

import dto.UserDto;

import utils.UiUtils;
import u9.ValidationUtils;

import databinding.ItemMarketBinding;

public class FieldForceAdapter extends RecyclerView.Adapter<FieldForceAdapter.MarketViewHolder> implements Filterable {
    /**
     * Rows currently shown. After setAllItems or an empty query this is the same list object as
     * allItems, not a copy.
     */
    private List<MarketWithFieldForceDto> displayedItems = new ArrayList<>();
    /**
     * Full unfiltered list that every query is matched against.
     */
    private List<MarketWithFieldForceDto> allItems = new ArrayList<>();
    /**
     * Created lazily by getFilter and then reused, so every query goes through one MarketFilter.
     */
    private MarketFilter marketFilter;
    private Context context;
    private com.dalveno.generic.ui.fieldForce.FieldForceAdapter.OnItemClickListener itemClickListener;

    public FieldForceAdapter(Context context, com.dalveno.generic.ui.fieldForce.FieldForceAdapter.OnItemClickListener itemClickListener) {
        this.context = context;
        this.itemClickListener = itemClickListener;
    }

    // UI Methods
    private void onItemClicked(MarketWithFieldForceDto m, View view) {
        // Taps are ignored when there is no listener or no item, or when the row's getLastLevel()
        // is true.
        if(itemClickListener != null && m != null && m.getLastLevel() == false) {
            itemClickListener.onItemSelected(m);
        }
    }

    /**
     * Does nothing for a row with no member. The new UserDto carries only the member's id, and
     * CALENDAR_KEY gets the current date and time from Calendar.getInstance().
     */
    private void onTrackClicked(MarketWithFieldForceDto m, View view) {
        if(m != null && m.getMember() != null){
            Intent intent = new Intent(view.getContext(), TrackingMapActivity.class);
            UserDto u = new UserDto();
            u.setId(m.getMember().getId());
            intent.putExtra("USER_DETAILS_KEY", u);
            intent.putExtra("CALENDAR_KEY", Calendar.getInstance());
            context.startActivity(intent);
        }
    }

    /**
     * Redraws the whole list through notifyDataSetChanged rather than with per-row updates.
     */
    private void setDisplayedItems(List<MarketWithFieldForceDto> marketList) {
        displayedItems = marketList;
        if (displayedItems == null) {
            displayedItems = new ArrayList<MarketWithFieldForceDto>();
        }
        notifyDataSetChanged();
    }

    // override
    @Override
    public Filter getFilter() {
        if (marketFilter == null) {
            marketFilter = new com.dalveno.generic.ui.fieldForce.FieldForceAdapter.MarketFilter();
        }
        return marketFilter;
    }

    @Override
    public int getItemCount() {
        return displayedItems.size();
    }

    @Override
    public void onBindViewHolder(FieldForceAdapter.MarketViewHolder holder, int position) {
        // The click lambdas below capture this row's item, so each rebind replaces the listeners
        // with ones for the new item.
        MarketWithFieldForceDto m = displayedItems.get(position);
        holder.binding.setMarket(m);
        if(m != null){
            if(m.getMarket() != null){
                // A market with no level is labelled "Market". For example, a level named Zone,
                // market East and code E1 yield "Zone: East (E1)", and only the name item is
                // passed true.
                String levelName = m.getMarket().getMarketLevel() == null ? "Market" : m.getMarket().getMarketLevel().getName();
                holder.binding.tvMarket.setText(UiUtils.buildSpannable(context,
                        new SpannableItem(levelName, R.color.colorTextGray, false),
                        new SpannableItem(":", R.color.colorTextGrayLight, false),
                        new SpannableItem(" "),
                        new SpannableItem(m.getMarket().getName(), R.color.colorTextBlack, true),
                        new SpannableItem(" "),
                        new SpannableItem("(" + m.getMarket().getCode() + ")", R.color.colorTextGrayLight, false)
                ));
            }
            if(m.getMember() != null){
                // Same layout as the market line, with "User" shown when the member has no
                // designation.
                String designation = m.getMember().getDesignation() == null ? "User" : m.getMember().getDesignation();
                holder.binding.tvMember.setText(UiUtils.buildSpannable(context,
                        new SpannableItem(designation, R.color.colorTextGray, false),
                        new SpannableItem(":", R.color.colorTextGrayLight, false),
                        new SpannableItem(" "),
                        new SpannableItem(m.getMember().getName(), R.color.colorTextBlack, true),
                        new SpannableItem(" "),
                        new SpannableItem("(" + m.getMember().getCode() + ")", R.color.colorTextGrayLight, false)
                ));
            }
        }
        holder.itemView.setOnClickListener(view -> onItemClicked(m, view));
        holder.binding.btnTrack.setOnClickListener(view -> onTrackClicked(m, view));
    }


    @Override
    public FieldForceAdapter.MarketViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ItemMarketBinding marketBinding = ItemMarketBinding
                .inflate(LayoutInflater.from(parent.getContext()),
                        parent, false);
        return new FieldForceAdapter.MarketViewHolder(marketBinding);
    }

    /**
     * The null check reads the field just set, while setDisplayedItems gets the parameter. A null
     * input therefore leaves both fields as two separate empty lists.
     */
    public void setAllItems(List<MarketWithFieldForceDto> allItems) {
        this.allItems = allItems;
        if (allItems == null) {
            this.allItems = new ArrayList<MarketWithFieldForceDto>();
        }
        setDisplayedItems(allItems);
    }

    // market view holder
    public static class MarketViewHolder extends RecyclerView.ViewHolder {
        ItemMarketBinding binding;

        public MarketViewHolder(ItemMarketBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }

    // market filter
    public class MarketFilter extends Filter {
        /**
         * An item matches when ValidationUtils.matchesSearch accepts the member's name or code, or
         * the market's name or code, tried in that order. A null item never matches.
         */
        private boolean matchesQuery(MarketWithFieldForceDto item, String query){
            if(item == null){return false;}
            if(item.getMember() != null){
                if(ValidationUtils.matchesSearch(item.getMember().getName(), query)) {
                    return true;
                }
                if(ValidationUtils.matchesSearch(item.getMember().getCode(), query)) {
                    return true;
                }
            }
            if(item.getMarket() != null){
                if(ValidationUtils.matchesSearch(item.getMarket().getName(), query)) {
                    return true;
                }
                if(ValidationUtils.matchesSearch(item.getMarket().getCode(), query)) {
                    return true;
                }
            }
            return false;
        }

        @Override
        protected FilterResults performFiltering(CharSequence charSequence) {
            FilterResults filterResults = new FilterResults();
            if (charSequence != null && charSequence.length() != 0) {
                List<MarketWithFieldForceDto> filterResultsData = new ArrayList<>();
                String query = charSequence.toString();
                for (MarketWithFieldForceDto mdr : allItems) {
                    if (matchesQuery(mdr, query)) {
                        filterResultsData.add(mdr);
                    }
                }
                filterResults.values = filterResultsData;
                filterResults.count = filterResultsData.size();
            } else {
                filterResults.values = allItems;
                filterResults.count = allItems.size();
            }
            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
            // Runs on the main thread. The unchecked cast holds because performFiltering only
            // stores a List of these items in values.
            setDisplayedItems((List<MarketWithFieldForceDto>) filterResults.values);
        }
    }

    // interface
    public interface OnItemClickListener{
        void onItemSelected(MarketWithFieldForceDto m);
    }
}
