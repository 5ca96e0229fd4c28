package y7;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.RecyclerView;

import com.dalveno.generic.dto.microservice.FridgeStockSurveyListDto;
import com.dalveno.rtm.R;

import java.util.ArrayList;
import java.util.List;

import u9.ValidationUtils;
import utils.UiUtils;

/** Rows of the fridge stock survey list (customer, date, totals), filtered by customer name; a tap opens the survey. */
public class FridgeStockSurveyListAdapter extends RecyclerView.Adapter<FridgeStockSurveyListAdapter.Holder> implements Filterable {

    private final Context context;
    private final List<FridgeStockSurveyListDto> all = new ArrayList<>();
    private List<FridgeStockSurveyListDto> shown = new ArrayList<>();

    public FridgeStockSurveyListAdapter(Context context) {
        this.context = context;
    }

    public void setItems(List<FridgeStockSurveyListDto> items) {
        all.clear();
        all.addAll(items);
        shown = new ArrayList<>(all);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.fridge_stock_survey_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        FridgeStockSurveyListDto survey = shown.get(position);
        holder.customer.setText(survey.getCustomerName());
        holder.date.setText(survey.getSurveyDate());
        holder.itemView.setOnClickListener(v -> {
            Bundle args = new Bundle();
            args.putSerializable("DETAILS_ID_KEY", survey.getId());
            Navigation.findNavController(v).navigate(R.id.dest_fridge_survey_details, args);
        });
        holder.totals.setText(context.getString(R.string.fridge_survey_totals,
                UiUtils.formatNumber(context, survey.getTotalQuantity()), UiUtils.formatAmount(context, survey.getTotalAmount())));
    }

    @Override
    public int getItemCount() {
        return shown.size();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence text) {
                List<FridgeStockSurveyListDto> matches = new ArrayList<>();
                for (FridgeStockSurveyListDto s : all) {
                    if (ValidationUtils.matchesSearch(s.getCustomerName(), text == null ? "" : text.toString())) matches.add(s);
                }
                FilterResults results = new FilterResults();
                results.values = matches;
                return results;
            }

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence text, FilterResults results) {
                shown = (List<FridgeStockSurveyListDto>) results.values;
                notifyDataSetChanged();
            }
        };
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView customer;
        final TextView date;
        final TextView totals;

        Holder(View view) {
            super(view);
            customer = view.findViewById(R.id.tv_survey_customer);
            date = view.findViewById(R.id.tv_survey_date);
            totals = view.findViewById(R.id.tv_survey_totals);
        }
    }
}
