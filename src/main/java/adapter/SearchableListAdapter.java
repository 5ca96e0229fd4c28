package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A two-line list of items whose search filter keeps the items whose texts contain the query
 * (case ignored, see SearchFilter); an empty query shows them all. Subclasses say what the lines are.
 */
public abstract class SearchableListAdapter<T> extends BaseAdapter implements Filterable {

    private final Context context;
    private final List<T> allItems = new ArrayList<>();
    private List<T> shownItems = new ArrayList<>();
    private Filter filter;

    protected SearchableListAdapter(Context context, List<? extends T> items) {
        this.context = context;
        if (items != null) allItems.addAll(items);
        shownItems = new ArrayList<>(allItems);
    }

    protected abstract String getTitle(T item);

    protected abstract String getSubtitle(T item);

    /** What the search looks in: both lines, unless a subclass narrows it. */
    protected String getSearchText(T item) {
        return getTitle(item) + "\n" + getSubtitle(item);
    }

    /** The row layout, with the lines in text1 and text2. */
    protected int getRowLayout() {
        return android.R.layout.simple_list_item_2;
    }

    @Override
    public int getCount() {
        return shownItems.size();
    }

    @Override
    public T getItem(int position) {
        return shownItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(getRowLayout(), parent, false);
        T item = getItem(position);
        ((TextView) view.findViewById(android.R.id.text1)).setText(getTitle(item));
        ((TextView) view.findViewById(android.R.id.text2)).setText(getSubtitle(item));
        return view;
    }

    @Override
    public Filter getFilter() {
        if (filter == null) filter = new SearchFilter<>(allItems, item -> new String[]{getSearchText(item)}, found -> {
            shownItems = found;
            notifyDataSetChanged();
        });
        return filter;
    }

    protected static String join(String... parts) {
        StringBuilder text = new StringBuilder();
        for (String part : parts) {
            if (part == null || part.trim().isEmpty()) continue;
            if (text.length() > 0) text.append(" · ");
            text.append(part);
        }
        return text.toString();
    }
}
