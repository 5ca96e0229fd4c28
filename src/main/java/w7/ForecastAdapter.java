package w7;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dalveno.rtm.R;

import java.util.ArrayList;
import java.util.List;

import api.ClaimResponseListener;
import p1.MarketForecastItem;
import utils.AmountFormatter;
import utils.UiUtils;

/** One row per market: its name, month target, achievement so far and month-end forecast. */
public class ForecastAdapter extends RecyclerView.Adapter<ForecastAdapter.Holder> {

    private final Context context;
    private final List<MarketForecastItem> items = new ArrayList<>();

    public ForecastAdapter(Context context, ClaimResponseListener listener) {
        this.context = context;
    }

    public void setItems(List<MarketForecastItem> list) {
        items.clear();
        if (list != null) items.addAll(list);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_market_forecast, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        MarketForecastItem item = items.get(position);
        holder.name.setText(UiUtils.getDisplayText(context, item.getMarketName()));
        holder.target.setText(UiUtils.formatString(context, R.string.forecast_target, AmountFormatter.format(item.getTargetAmount())));
        holder.achieved.setText(UiUtils.formatString(context, R.string.forecast_achieved, AmountFormatter.format(item.getAchievedAmount())));
        holder.forecast.setText(UiUtils.formatString(context, R.string.forecast_forecast, AmountFormatter.format(item.getForecastAmount())));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView target;
        final TextView achieved;
        final TextView forecast;

        Holder(View view) {
            super(view);
            name = view.findViewById(R.id.tv_market_name);
            target = view.findViewById(R.id.tv_target);
            achieved = view.findViewById(R.id.tv_achieved);
            forecast = view.findViewById(R.id.tv_forecast);
        }
    }
}
