/*
 * Fills item_market_forecast rows from market forecast items by implementing the searchable base
 * adapter's createHolder and bind hooks. Each amount is first formatted by AmountFormatter and
 * then placed into its own format string resource.
 */
package w7;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalveno.rtm.R;

import adapter.SearchableRecyclerAdapter;
import api.ClaimResponseListener;
import p1.MarketForecastItem;
import utils.AmountFormatter;
import utils.UiUtils;

/** One row per market: its name, month target, achievement so far and month-end forecast. */
public class ForecastAdapter extends SearchableRecyclerAdapter<MarketForecastItem, ForecastAdapter.Holder> {

    public ForecastAdapter(Context context, ClaimResponseListener listener) {
        super(context, R.layout.item_market_forecast);
    }

    @Override
    protected Holder createHolder(View row) {
        return new Holder(row);
    }

    @Override
    protected void bind(Holder holder, MarketForecastItem item) {
        // The market name goes through getDisplayText instead of being set on the view directly.
        holder.name.setText(UiUtils.getDisplayText(context, item.getMarketName()));
        // Target, achieved and forecast all follow the same steps: format the amount, then insert
        // it into that line's string resource.
        holder.target.setText(UiUtils.formatString(context, R.string.forecast_target, AmountFormatter.format(item.getTargetAmount())));
        holder.achieved.setText(UiUtils.formatString(context, R.string.forecast_achieved, AmountFormatter.format(item.getAchievedAmount())));
        holder.forecast.setText(UiUtils.formatString(context, R.string.forecast_forecast, AmountFormatter.format(item.getForecastAmount())));
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView target;
        final TextView achieved;
        final TextView forecast;

        /**
         * Finds the four views once when the holder is created, so bind only sets their text and
         * never searches the row again.
         */
        Holder(View view) {
            super(view);
            name = view.findViewById(R.id.tv_market_name);
            target = view.findViewById(R.id.tv_target);
            achieved = view.findViewById(R.id.tv_achieved);
            forecast = view.findViewById(R.id.tv_forecast);
        }
    }
}
