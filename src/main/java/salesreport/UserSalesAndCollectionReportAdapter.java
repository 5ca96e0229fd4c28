/*
 * Gives SearchableRecyclerAdapter the row layout and supplies the createHolder and bind hooks. The
 * bind hook fills three text views from one market's sales and collection item.
 */
package salesreport;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalveno.generic.dto.MarketDailySalesAndCollectionPerformanceDTO;
import com.dalveno.rtm.R;

import adapter.SearchableRecyclerAdapter;
import utils.AmountFormatter;
import utils.UiUtils;

/** One row per market: its name, the day's sales and the day's collection. */
public class UserSalesAndCollectionReportAdapter extends SearchableRecyclerAdapter<MarketDailySalesAndCollectionPerformanceDTO, UserSalesAndCollectionReportAdapter.Holder> {

    public UserSalesAndCollectionReportAdapter(Context context) {
        super(context, R.layout.item_user_sales_and_collection_report);
    }

    @Override
    protected Holder createHolder(View row) {
        return new Holder(row);
    }

    @Override
    protected void bind(Holder holder, MarketDailySalesAndCollectionPerformanceDTO item) {
        // Each amount is formatted by AmountFormatter and then inserted into a string resource, so
        // the label comes from the resource and the number from the formatter.
        holder.marketName.setText(UiUtils.getDisplayText(context, item.getMarketName()));
        holder.sales.setText(UiUtils.formatString(context, R.string.sales_and_collection_sales, AmountFormatter.format(item.getSalesAmount())));
        holder.collection.setText(UiUtils.formatString(context, R.string.sales_and_collection_collection, AmountFormatter.format(item.getCollectionAmount())));
    }

    /**
     * Looks the three views up once when the holder is created, so bind only sets text on reused
     * rows.
     */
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
