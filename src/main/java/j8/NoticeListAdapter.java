package j8;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalveno.generic.dto.MyNoticeListDTO;
import com.dalveno.generic.ui.notice.NoticeDetailsActivity;
import com.dalveno.rtm.R;

import java.util.ArrayList;
import java.util.List;

import u9.ValidationUtils;
import utils.UiUtils;

/** Notice rows (title, date, text); a tap opens the notice. The filter searches title and text. */
public class NoticeListAdapter extends RecyclerView.Adapter<NoticeListAdapter.Holder> implements Filterable {

    private final Context context;
    private List<MyNoticeListDTO> allItems = new ArrayList<>();
    private List<MyNoticeListDTO> items = new ArrayList<>();

    public NoticeListAdapter(Context context) {
        this.context = context;
    }

    public void submitList(List<MyNoticeListDTO> list) {
        allItems = list == null ? new ArrayList<>() : list;
        items = allItems;
        notifyDataSetChanged();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_notice, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        MyNoticeListDTO notice = items.get(position);
        holder.title.setText(UiUtils.getDisplayText(context, notice.getTitle()));
        holder.date.setText(UiUtils.getDisplayText(context, notice.getPublishDate()));
        holder.description.setText(UiUtils.getDisplayText(context, notice.getDescription()));
        holder.itemView.setOnClickListener(v -> context.startActivity(
                new Intent(context, NoticeDetailsActivity.class).putExtra("NOTICE_ID", notice.getId())));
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
                List<MyNoticeListDTO> found = new ArrayList<>();
                String query = constraint == null ? "" : constraint.toString();
                for (MyNoticeListDTO notice : allItems) {
                    if (ValidationUtils.matchesSearch(notice.getTitle(), query)
                            || ValidationUtils.matchesSearch(notice.getDescription(), query)) found.add(notice);
                }
                FilterResults results = new FilterResults();
                results.values = found;
                results.count = found.size();
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                items = (List<MyNoticeListDTO>) results.values;
                notifyDataSetChanged();
            }
        };
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView date;
        final TextView description;

        Holder(View view) {
            super(view);
            title = view.findViewById(R.id.tv_title);
            date = view.findViewById(R.id.tv_date);
            description = view.findViewById(R.id.tv_description);
        }
    }
}
