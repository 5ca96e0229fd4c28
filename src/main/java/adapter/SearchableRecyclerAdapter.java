/*
 * Keeps a full list and a shown list for a RecyclerView. setItems replaces both, and getFilter
 * builds a SearchFilter over the full list whose results become the shown list that rows are bound
 * from.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * A RecyclerView list of items, one row layout each, whose search filter keeps the items that
 * getSearchTexts matches (see SearchFilter). Subclasses make the holder and bind the row.
 */
public abstract class SearchableRecyclerAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> implements Filterable {

    protected final Context context;
    private final int rowLayout;
    private List<T> allItems = new ArrayList<>();
    /**
     * Starts as the same list object as allItems; only a filter result makes it a separate list.
     */
    private List<T> shownItems = allItems;
    private Filter filter;

    protected SearchableRecyclerAdapter(Context context, int rowLayout) {
        this.context = context;
        this.rowLayout = rowLayout;
    }

    /**
     * Stores the caller's list itself, and a null becomes an empty list. The cached filter is
     * dropped because a SearchFilter keeps the list it was built on, so the next getFilter builds
     * one over the new items.
     */
    public void setItems(List<T> items) {
        allItems = items == null ? new ArrayList<>() : items;
        shownItems = allItems;
        filter = null;
        notifyDataSetChanged();
    }

    protected abstract VH createHolder(View row);

    protected abstract void bind(VH holder, T item);

    /** What the search looks in; nothing unless a subclass says. */
    protected String[] getSearchTexts(T item) {
        // With no texts, a non-blank query matches no item, while a blank query still keeps every
        // item in SearchFilter.
        return new String[0];
    }

    public T getItem(int position) {
        return shownItems.get(position);
    }

    @NonNull
    @Override
    public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createHolder(LayoutInflater.from(context).inflate(rowLayout, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull VH holder, int position) {
        bind(holder, getItem(position));
    }

    @Override
    public int getItemCount() {
        return shownItems.size();
    }

    @Override
    public Filter getFilter() {
        // The filter is built on first use. Each result replaces shownItems and redraws the whole
        // list.
        if (filter == null) filter = new SearchFilter<>(allItems, this::getSearchTexts, found -> {
            shownItems = found;
            notifyDataSetChanged();
        });
        return filter;
    }
}
