package adapter;

import android.widget.Filter;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;

import u9.ValidationUtils;

/**
 * The search filter of a list: keeps the items any of whose texts contain the query (case
 * ignored); an empty query keeps them all. The items found go to the list's publisher.
 */
public class SearchFilter<T> extends Filter {

    private final List<T> items;
    private final Function<T, String[]> texts;
    private final Consumer<List<T>> publisher;

    public SearchFilter(List<T> items, Function<T, String[]> texts, Consumer<List<T>> publisher) {
        this.items = items;
        this.texts = texts;
        this.publisher = publisher;
    }

    @Override
    protected FilterResults performFiltering(CharSequence constraint) {
        String query = constraint == null ? "" : constraint.toString();
        List<T> found = new ArrayList<>();
        for (T item : items) {
            if (query.trim().isEmpty() || matches(item, query)) found.add(item);
        }
        FilterResults results = new FilterResults();
        results.values = found;
        results.count = found.size();
        return results;
    }

    private boolean matches(T item, String query) {
        for (String text : texts.apply(item)) {
            if (ValidationUtils.matchesSearch(text, query)) return true;
        }
        return false;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void publishResults(CharSequence constraint, FilterResults results) {
        publisher.accept((List<T>) results.values);
    }
}
