package schedule;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalveno.rtm.R;

import java.util.List;
import java.util.function.Consumer;

import adapter.SearchableRecyclerAdapter;

/** Rows of a title and a detail line, made from the items by the given texts; a row tap goes to the row listener, when one is set. */
public class ScheduleRowAdapter<T> extends SearchableRecyclerAdapter<T, ScheduleRowAdapter.Holder> {

    /** The title and the detail of an item's row. */
    public interface Texts<T> {
        String[] of(T item);
    }

    private final Texts<T> texts;
    private Consumer<T> onRowClick;

    public ScheduleRowAdapter(Context context, List<T> items, Texts<T> texts) {
        super(context, R.layout.schedule_row_item);
        this.texts = texts;
        setItems(items);
    }

    public ScheduleRowAdapter<T> setOnRowClick(Consumer<T> onRowClick) {
        this.onRowClick = onRowClick;
        return this;
    }

    @Override
    protected Holder createHolder(View row) {
        return new Holder(row);
    }

    @Override
    protected void bind(Holder holder, T item) {
        String[] shown = texts.of(item);
        holder.title.setText(shown[0]);
        holder.detail.setText(shown[1]);
        if (onRowClick != null) holder.itemView.setOnClickListener(view -> onRowClick.accept(item));
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView detail;

        Holder(View row) {
            super(row);
            title = row.findViewById(R.id.tv_title);
            detail = row.findViewById(R.id.tv_detail);
        }
    }
}
