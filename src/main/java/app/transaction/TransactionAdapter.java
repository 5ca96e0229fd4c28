/*
 * Lists transactions in an ArrayAdapter with text search. The constructor stores one list as both
 * allItems and items, or a new empty list when given null. getCount, getItem and getView read
 * items, and TransactionFilter replaces items with the matching part of allItems, then refreshes.
 * Every row shows the type, amount, balance and previous balance. Name, reference id, time and
 * operation type appear only for distributor transactions whose distributor has a name.
 */
package app.transaction;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.dalveno.generic.dto.DistributorTransactionDTO;
import com.dalveno.generic.dto.TransactionDTO;
import com.dalveno.rtm.R;

import java.util.ArrayList;
import java.util.List;

import utils.AmountFormatter;
import utils.DateUtils;
import utils.UiUtils;
import u9.ValidationUtils;

/**
 * The superclass gets no list, so its own storage stays empty; getItem and getCount are overridden
 * to read items instead.
 */
public class TransactionAdapter extends ArrayAdapter<TransactionDTO> {

    private Context context;
    /**
     * The rows currently shown, either allItems or a filtered list.
     */
    private List<? extends TransactionDTO> items;
    /**
     * The unfiltered source searched by TransactionFilter; it is never reassigned after
     * construction.
     */
    private List<? extends TransactionDTO> allItems;
    private LayoutInflater inflater;
    private TransactionFilter transactionFilter;

    public TransactionAdapter(Context context, List<? extends TransactionDTO> items) {
        super(context, R.layout.listitem_transaction);
        this.context = context;
        this.items = items;
        this.allItems = items;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A null list is replaced by one empty list shared by both fields.
        if (this.items == null) {
            this.items = this.allItems = new ArrayList<>();
        }
    }

    @Override
    public TransactionDTO getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Filter getFilter() {
        if (transactionFilter == null) transactionFilter = new TransactionFilter();
        return transactionFilter;
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so ids shift whenever the filter changes the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        TransactionViewHolder holder;
        // Inflates and looks up the row's views only once. Reused rows get their holder back from
        // the view tag.
        if (convertView == null) {
            view = inflater.inflate(R.layout.listitem_transaction, null);
            holder = new TransactionViewHolder();

            holder.nameView = view.findViewById(R.id.tv_name);
            holder.typeView = view.findViewById(R.id.tv_transaction_type);
            holder.amountView = view.findViewById(R.id.tv_amount);
            holder.balanceView = view.findViewById(R.id.tv_balance);
            holder.previousBalanceView = view.findViewById(R.id.tv_previous_balance);
            holder.referenceIdView = view.findViewById(R.id.tv_reference_id);
            holder.timeView = view.findViewById(R.id.tv_transaction_time);
            holder.operationTypeView = view.findViewById(R.id.tv_transaction_operation_type);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (TransactionViewHolder) view.getTag();
        }
        TransactionDTO dto = getItem(position);
        if (dto != null) {
            // Name, reference id, time and operation type are cleared, then filled only for
            // distributor transactions whose distributor has a name.
            holder.nameView.setText("");
            holder.referenceIdView.setText("");
            holder.timeView.setText("");
            holder.operationTypeView.setText("");
            if (dto instanceof DistributorTransactionDTO) {
                if (((DistributorTransactionDTO) dto).getDistributor() != null) {
                    if (((DistributorTransactionDTO) dto).getDistributor().getName() != null) {
                        holder.nameView.setText(String.format("%s", ((DistributorTransactionDTO) dto).getDistributor().getName()));
                        holder.referenceIdView.setText(UiUtils.formatString(context, R.string.transaction_ref_id_tv, ((DistributorTransactionDTO) dto).getReferenceId()));
                        String dateString = DateUtils.formatDateTime(((DistributorTransactionDTO) dto).getTransactionTime());
                        holder.timeView.setText(UiUtils.formatString(context, R.string.transaction_time_tv, dateString));
                        holder.operationTypeView.setText(UiUtils.formatString(context, R.string.transaction_operation_type_tv, ((DistributorTransactionDTO) dto).getTransactionOperationType()));
                    }
                }
            }
            // These four fields are set for every non-null transaction, so reused rows never keep
            // stale values in them.
            holder.typeView.setText(UiUtils.formatString(context, R.string.transaction_type_tv, dto.getTransactionType()));
            holder.amountView.setText(UiUtils.formatString(context, R.string.transaction_amount_tv, AmountFormatter.format(dto.getAmount())));
            holder.balanceView.setText(UiUtils.formatString(context, R.string.transaction_balance_tv, AmountFormatter.format(dto.getBalance())));
            holder.previousBalanceView.setText(UiUtils.formatString(context, R.string.transaction_previous_balance_tv, AmountFormatter.format(dto.getPreviousBalance())));
        }
        return view;
    }

    class TransactionViewHolder {

        TextView nameView;
        TextView typeView;
        TextView amountView;
        TextView balanceView;
        TextView previousBalanceView;
        TextView referenceIdView;
        TextView timeView;
        TextView operationTypeView;
    }

    public class TransactionFilter extends Filter {

        /**
         * An item matches on its distributor name or operation type (distributor transactions
         * only), then its transaction type, then its formatted amount. The first hit wins, and
         * null items never match.
         */
        private boolean matches(TransactionDTO item, String text) {
            if (item == null) return false;

            if (item instanceof DistributorTransactionDTO) {
                if (((DistributorTransactionDTO) item).getDistributor() != null) {
                    if (ValidationUtils.matchesSearch(((DistributorTransactionDTO) item).getDistributor().getName(), text))
                        return true;
                }
                if (((DistributorTransactionDTO) item).getTransactionOperationType() != null) {
                    if (ValidationUtils.matchesSearch(((DistributorTransactionDTO) item).getTransactionOperationType(), text))
                        return true;
                }
            }

            if (item.getTransactionType() != null) {
                if (ValidationUtils.matchesSearch(item.getTransactionType(), text)) return true;
            }
            // The amount is matched as formatted text, so searches compare against the same form
            // the row shows.
            String amount = AmountFormatter.format(item.getAmount());
            return ValidationUtils.matchesSearch(amount, text);
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();

            // An empty or null constraint returns allItems itself, which restores the full list.
            if (constraint != null && constraint.length() != 0) {
                List<TransactionDTO> filteredItems = new ArrayList<>();

                // Runs on the Filter's worker thread and reads allItems without copying it.
                for (TransactionDTO item : (List<TransactionDTO>) allItems) {
                    if (matches(item, constraint.toString())) {
                        filteredItems.add(item);
                    }
                }

                results.values = filteredItems;
                results.count = filteredItems.size();
            } else {
                results.values = allItems;
                results.count = allItems.size();
            }

            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Runs on the UI thread. Null results become an empty list before the refresh.
            items = (List<TransactionDTO>) results.values;
            if (items == null) {
                items = new ArrayList<>();
            }
            notifyDataSetChanged();
        }
    }
}
