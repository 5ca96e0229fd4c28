/*
 * Binds each survey into a recycled row of three text views. SearchableRecyclerAdapter filters the
 * rows by the texts that getSearchTexts returns. A tap navigates to the details destination with
 * the survey's id in the arguments.
 */
package y7;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.navigation.Navigation;
import androidx.recyclerview.widget.RecyclerView;

import com.dalveno.generic.dto.microservice.FridgeStockSurveyListDto;
import com.dalveno.rtm.R;

import adapter.SearchableRecyclerAdapter;
import utils.UiUtils;

/** Rows of the fridge stock survey list (customer, date, totals), filtered by customer name; a tap opens the survey. */
public class FridgeStockSurveyListAdapter extends SearchableRecyclerAdapter<FridgeStockSurveyListDto, FridgeStockSurveyListAdapter.Holder> {

    public FridgeStockSurveyListAdapter(Context context) {
        super(context, R.layout.fridge_stock_survey_list_item);
    }

    @Override
    protected Holder createHolder(View row) {
        return new Holder(row);
    }

    @Override
    protected void bind(Holder holder, FridgeStockSurveyListDto survey) {
        holder.customer.setText(survey.getCustomerName());
        holder.date.setText(survey.getSurveyDate());
        // The listener is set again on every bind, so a recycled row opens the survey it now shows
        // and not the one it showed before.
        holder.itemView.setOnClickListener(v -> {
            Bundle args = new Bundle();
            // The id is stored as a Serializable under this literal key, so whatever reads it
            // needs the same key.
            args.putSerializable("DETAILS_ID_KEY", survey.getId());
            Navigation.findNavController(v).navigate(R.id.dest_fridge_survey_details, args);
        });
        // The totals string takes two arguments in order: the formatted total quantity, then the
        // formatted total amount.
        holder.totals.setText(context.getString(R.string.fridge_survey_totals,
                UiUtils.formatNumber(context, survey.getTotalQuantity()), UiUtils.formatAmount(context, survey.getTotalAmount())));
    }

    @Override
    protected String[] getSearchTexts(FridgeStockSurveyListDto survey) {
        // Only the customer name is searched, so the date and totals play no part in filtering.
        return new String[]{survey.getCustomerName()};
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
