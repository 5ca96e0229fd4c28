package k8;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalveno.rtm.R;

import java.util.ArrayList;
import java.util.List;

import u1.NotificationItem;
import u9.ValidationUtils;
import utils.UiUtils;

/** Notification rows (title, time, message); the filter searches title and message. */
public class NotificationListAdapter extends RecyclerView.Adapter<NotificationListAdapter.Holder> implements Filterable {

    private final Context context;
    private final List<NotificationItem> allItems;
    private List<NotificationItem> items;

    public NotificationListAdapter(Context context, List<NotificationItem> list) {
        this.context = context;
        allItems = list == null ? new ArrayList<>() : list;
        items = allItems;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_notice, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        NotificationItem item = items.get(position);
        holder.title.setText(UiUtils.getDisplayText(context, item.getTitle()));
        holder.date.setText(UiUtils.getDisplayText(context, item.getCreatedAt()));
        holder.message.setText(UiUtils.getDisplayText(context, item.getMessage()));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                List<NotificationItem> found = new ArrayList<>();
                String query = constraint == null ? "" : constraint.toString();
                for (NotificationItem item : allItems) {
                    if (query.trim().isEmpty() || ValidationUtils.matchesSearch(item.getTitle(), query)
                            || ValidationUtils.matchesSearch(item.getMessage(), query)) found.add(item);
                }
                FilterResults results = new FilterResults();
                results.values = found;
                results.count = found.size();
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                items = (List<NotificationItem>) results.values;
                notifyDataSetChanged();
            }
        };
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView date;
        final TextView message;

        Holder(View view) {
            super(view);
            title = view.findViewById(R.id.tv_title);
            date = view.findViewById(R.id.tv_date);
            message = view.findViewById(R.id.tv_description);
        }
    }
}
