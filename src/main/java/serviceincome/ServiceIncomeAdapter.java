/*
 * Fills the three hooks the searchable base adapter declares: a holder per inflated row, the
 * binding of one income to that holder, and the texts a search is matched against.
 */
package serviceincome;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalveno.generic.dto.microservice.ServiceIncomeDto;
import com.dalveno.rtm.R;

import adapter.SearchableRecyclerAdapter;
import utils.DateUtils;
import utils.UiUtils;

/** A distributor's service incomes: collection day, the two amounts and who recorded it; searched by day and recorder. */
public class ServiceIncomeAdapter extends SearchableRecyclerAdapter<ServiceIncomeDto, ServiceIncomeAdapter.Holder> {

    public ServiceIncomeAdapter(Context context) {
        super(context, R.layout.service_income_list_item);
    }

    @Override
    protected Holder createHolder(View row) {
        return new Holder(row);
    }

    @Override
    protected void bind(Holder holder, ServiceIncomeDto income) {
        // The date is formatted here the same way as in getSearchTexts, so what the user types
        // matches what the row shows.
        holder.date.setText(DateUtils.formatDate(income.getCollectionDate()));
        // Both amounts are put into format strings through the context field the base adapter
        // keeps.
        holder.fromMrp.setText(UiUtils.formatString(context, R.string.service_income_from_mrp_value, income.getFromMrp()));
        holder.fromService.setText(UiUtils.formatString(context, R.string.service_income_from_service_value, income.getFromServiceOrDelivery()));
        holder.user.setText(UiUtils.getDisplayText(context, income.getUserName()));
    }

    @Override
    protected String[] getSearchTexts(ServiceIncomeDto income) {
        // The user name goes in as received, without the getDisplayText wrapping used in bind.
        return new String[]{DateUtils.formatDate(income.getCollectionDate()), income.getUserName()};
    }

    /**
     * Looks up the four text views once per row, so binding does no view searches.
     */
    static class Holder extends RecyclerView.ViewHolder {
        final TextView date;
        final TextView fromMrp;
        final TextView fromService;
        final TextView user;

        Holder(View row) {
            super(row);
            date = row.findViewById(R.id.tv_collection_date);
            fromMrp = row.findViewById(R.id.tv_from_mrp);
            fromService = row.findViewById(R.id.tv_from_service);
            user = row.findViewById(R.id.tv_user_name);
        }
    }
}
