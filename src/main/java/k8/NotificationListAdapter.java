/*
 * Shows notification items in the notice row layout, reusing NoticeListAdapter.Holder. Title,
 * creation time and message each pass through UiUtils.getDisplayText. The list given to the
 * constructor is handed to the base adapter through setItems.
 */
package k8;

import android.content.Context;
import android.view.View;

import com.dalveno.rtm.R;

import java.util.List;

import adapter.SearchableRecyclerAdapter;
import j8.NoticeListAdapter;
import u1.NotificationItem;
import utils.UiUtils;

/** Notification rows (title, time, message) in the notice row layout; the filter searches title and message. */
public class NotificationListAdapter extends SearchableRecyclerAdapter<NotificationItem, NoticeListAdapter.Holder> {

    public NotificationListAdapter(Context context, List<NotificationItem> list) {
        super(context, R.layout.listitem_notice);
        setItems(list);
    }

    @Override
    protected NoticeListAdapter.Holder createHolder(View row) {
        return new NoticeListAdapter.Holder(row);
    }

    @Override
    protected void bind(NoticeListAdapter.Holder holder, NotificationItem item) {
        // Unlike notice rows, binding attaches no tap action; only the three texts change.
        holder.title.setText(UiUtils.getDisplayText(context, item.getTitle()));
        // The creation time fills the row's date field.
        holder.date.setText(UiUtils.getDisplayText(context, item.getCreatedAt()));
        holder.description.setText(UiUtils.getDisplayText(context, item.getMessage()));
    }

    @Override
    protected String[] getSearchTexts(NotificationItem item) {
        return new String[]{item.getTitle(), item.getMessage()};
    }
}
