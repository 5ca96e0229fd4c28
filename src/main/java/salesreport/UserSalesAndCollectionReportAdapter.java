package salesreport;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dalveno.generic.dto.MarketDailySalesAndCollectionPerformanceDTO;
import com.dalveno.rtm.R;

import java.util.ArrayList;
import java.util.List;

import utils.AmountFormatter;
import utils.UiUtils;

/** One row per market: its name, the day's sales and the day's collection. */
public class UserSalesAndCollectionReportAdapter extends RecyclerView.Adapter<UserSalesAndCollectionReportAdapter.Holder> {

    private final Context context;
    private final List<MarketDailySalesAndCollectionPerformanceDTO> items = new ArrayList<>();

    public UserSalesAndCollectionReportAdapter(Context context) {
        this.context = context;
    }

    public void setItems(List<MarketDailySalesAndCollectionPerformanceDTO> list) {
        items.clear();
        if (list != null) items.addAll(list);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_user_sales_and_collection_report, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        MarketDailySalesAndCollectionPerformanceDTO item = items.get(position);
        holder.marketName.setText(UiUtils.getDisplayText(context, item.getMarketName()));
        holder.sales.setText(UiUtils.formatString(context, R.string.sales_and_collection_sales, AmountFormatter.format(item.getSalesAmount())));
        holder.collection.setText(UiUtils.formatString(context, R.string.sales_and_collection_collection, AmountFormatter.format(item.getCollectionAmount())));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView marketName;
        final TextView sales;
        final TextView collection;

        Holder(View view) {
            super(view);
            marketName = view.findViewById(R.id.tv_market_name);
            sales = view.findViewById(R.id.tv_sales_amount);
            collection = view.findViewById(R.id.tv_collection_amount);
        }
    }
}
