/*
 * Loads the active records once through the subclass's list call and keeps them in items. On each
 * search, and after each load, it filters them against the current query into shownItems and puts
 * a fresh adapter over that list. A tap returns the row's record from shownItems, so click
 * positions always refer to the filtered list. Subclasses supply the call, the way records are
 * taken out of the answer, the search texts, the row binding and the result key; bindViews must
 * run before updateAdapter, because updateAdapter uses emptyView.
 */
package base;

import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.dalveno.generic.dto.SearchCriteriaDTO;
import com.dalveno.generic.response.BaseResponse;
import com.dalveno.rtm.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import api.ApiCallback;
import exception.MissingDataException;
import retrofit2.Call;
import retrofit2.Response;
import u9.ValidationUtils;

/**
 * A picker over the active records that the server lists: searchable on the texts that
 * getSearchTexts gives, and a tap returns the record to the caller under getResultKey.
 */
public abstract class SearchablePickerActivity<T extends Serializable, S extends BaseResponse> extends BaseListActivity {

    /**
     * Starts as an empty list, so an update before the load finishes shows no rows; a successful
     * load replaces it by reference.
     */
    private List<T> items = new ArrayList<>();
    /**
     * The adapter is given this same list instance, which is cleared and refilled on every update;
     * click positions index into it, not into items.
     */
    private final List<T> shownItems = new ArrayList<>();
    /**
     * Null until the first search; a null or empty query lets every record through.
     */
    private String query;
    private TextView emptyView;

    protected abstract int getEmptyViewId();

    protected abstract int getRowLayoutId();

    /** The list call for these criteria (active records). */
    protected abstract Call<S> createListCall(SearchCriteriaDTO criteria);

    /** The records in the answer, or null when it holds none. */
    protected abstract List<T> getContent(S body);

    /** What the list is called in the missing-data message. */
    protected abstract String getListName();

    /**
     * A record matches when any one of these texts matches the query under
     * ValidationUtils.matchesSearch.
     */
    protected abstract String[] getSearchTexts(T item);

    protected abstract void bindRow(View row, T item);

    protected abstract String getResultKey();

    /** Whether a tap returns the record (true unless the subclass says otherwise). */
    protected boolean canPick() {
        return true;
    }

    @Override
    protected void bindViews() {
        super.bindViews();
        emptyView = findViewById(getEmptyViewId());
    }

    @Override
    protected void loadData() {
        SearchCriteriaDTO criteria = new SearchCriteriaDTO();
        // Only active records are asked for.
        criteria.setActive(true);
        Call<S> call = createListCall(criteria);
        showProgress();
        call.enqueue(new ApiCallback<S>(this) {
            @Override
            public void onSuccess(Response<S> response) {
                hideProgress();
                try {
                    // Any exception here, including MissingDataException, goes to onError, which
                    // shows the message in an error dialog.
                    checkResponse(response.body());
                    List<T> content = getContent(response.body());
                    // A null content counts as a failure, while an empty list is kept and shows
                    // the empty view.
                    if (content == null) {
                        throw new MissingDataException(context, getListName());
                    }
                    items = content;
                    // The current query is applied again, so text typed while the load was running
                    // still filters the new records.
                    updateAdapter();
                } catch (Exception e) {
                    onError(e);
                }
            }

            @Override
            public void onError(Throwable t) {
                hideProgress();
                showErrorDialog(R.string.dialog_title_error, t.getMessage());
            }
        });
    }

    @Override
    protected void onSearchQuery(String query) {
        this.query = query;
        updateAdapter();
    }

    @Override
    protected void hideFilterMenuItem(MenuItem searchMenuItem, MenuItem filterMenuItem) {
        // The filter item is hidden and the search item is left as it is.
        filterMenuItem.setVisible(false);
    }

    @Override
    protected void updateAdapter() {
        shownItems.clear();
        for (T item : items) {
            // For example, with query null every item is added; with query "ab" only items where
            // one of their search texts matches "ab" are added.
            if (ValidationUtils.isEmpty(query) || matchesQuery(item)) {
                shownItems.add(item);
            }
        }
        listView.setAdapter(new ArrayAdapter<T>(this, getRowLayoutId(), shownItems) {
            @NonNull
            @Override
            public View getView(int position, View convertView, @NonNull ViewGroup parent) {
                // Reuses the recycled row when there is one and inflates the row layout only
                // otherwise; bindRow runs in both cases.
                View row = convertView != null ? convertView
                        : getLayoutInflater().inflate(getRowLayoutId(), parent, false);
                bindRow(row, getItem(position));
                return row;
            }
        });
        // Passes true exactly when no record is left after filtering.
        setVisible(emptyView, shownItems.isEmpty());
    }

    private boolean matchesQuery(T item) {
        for (String text : getSearchTexts(item)) {
            if (ValidationUtils.matchesSearch(text, query)) return true;
        }
        return false;
    }

    @Override
    protected void onListItemClick(int position) {
        // When canPick returns false, the tap does nothing and the screen stays open.
        if (!canPick()) return;
        Intent data = new Intent();
        // The record goes in as a Serializable extra, which T allows, taken from the filtered list
        // at the tapped position.
        data.putExtra(getResultKey(), shownItems.get(position));
        setResult(RESULT_OK, data);
        finish();
    }
}
