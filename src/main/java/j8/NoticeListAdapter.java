/*
 * Lists notices with title, publish date and description, each passed through
 * UiUtils.getDisplayText before display. The searchable base adapter holds the items, and
 * submitList feeds them to it through setItems. This class supplies holder creation, binding,
 * search texts and the tap that opens NoticeDetailsActivity.
 */
package j8;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalveno.generic.dto.MyNoticeListDTO;
import com.dalveno.generic.ui.notice.NoticeDetailsActivity;
import com.dalveno.rtm.R;

import java.util.List;

import adapter.SearchableRecyclerAdapter;
import utils.UiUtils;

/** Notice rows (title, date, text); a tap opens the notice. The filter searches title and text. */
public class NoticeListAdapter extends SearchableRecyclerAdapter<MyNoticeListDTO, NoticeListAdapter.Holder> {

    public NoticeListAdapter(Context context) {
        super(context, R.layout.listitem_notice);
    }

    public void submitList(List<MyNoticeListDTO> list) {
        setItems(list);
    }

    @Override
    protected Holder createHolder(View row) {
        return new Holder(row);
    }

    @Override
    protected void bind(Holder holder, MyNoticeListDTO notice) {
        holder.title.setText(UiUtils.getDisplayText(context, notice.getTitle()));
        holder.date.setText(UiUtils.getDisplayText(context, notice.getPublishDate()));
        holder.description.setText(UiUtils.getDisplayText(context, notice.getDescription()));
        // The listener is set on every bind because holders are reused, so a tap opens the notice
        // bound at that moment; its id travels in the "NOTICE_ID" extra.
        holder.itemView.setOnClickListener(v -> context.startActivity(
                new Intent(context, NoticeDetailsActivity.class).putExtra("NOTICE_ID", notice.getId())));
    }

    @Override
    protected String[] getSearchTexts(MyNoticeListDTO notice) {
        // Only title and description are searched; the publish date is not.
        return new String[]{notice.getTitle(), notice.getDescription()};
    }

    /**
     * Public because NotificationListAdapter reuses this holder with the same row layout.
     */
    public static class Holder extends RecyclerView.ViewHolder {
        public final TextView title;
        public final TextView date;
        public final TextView description;

        public Holder(View view) {
            super(view);
            title = view.findViewById(R.id.tv_title);
            date = view.findViewById(R.id.tv_date);
            description = view.findViewById(R.id.tv_description);
        }
    }
}
