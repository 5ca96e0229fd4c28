/*
 * Shows a picker whose first entry clears the brand filter and whose later entries are brands
 * loaded asynchronously through ProductLineTask. The loaded brands sit in a list that runs
 * parallel to the adapter, offset by one for the "All brands" row. Choosing an entry writes the
 * brand into the activity-scoped StockViewModel's criteria and then raises its loading flag.
 */
package stocklist;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.ArrayAdapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProvider;

import com.dalveno.generic.dto.SearchCriteriaDTO;
import com.dalveno.generic.dto.microservice.ProductLineDto;
import com.dalveno.rtm.R;

import java.util.ArrayList;
import java.util.List;

import api.ApiResult;
import api.ClaimResponseListener;
import app.catalog.ProductLineTask;

/**
 * Lists the brands (product lines) with "All brands" first. A pick stores the brand in the
 * screen's StockViewModel and asks the screen to reload.
 */
public class StockFilterDialog extends DialogFragment implements ClaimResponseListener {

    /**
     * Brands in adapter order, without the leading "All brands" row, so adapter position p maps to
     * brands.get(p - 1).
     */
    private final List<ProductLineDto> brands = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    public static StockFilterDialog newInstance() {
        return new StockFilterDialog();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        adapter = new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1, new ArrayList<>());
        adapter.add(getString(R.string.stock_filter_all_brands));
        // Empty criteria ask for every product line; the brand rows appear only when onResult
        // runs, after the dialog has been built.
        new ProductLineTask(requireActivity(), this).loadProductLines(new SearchCriteriaDTO());
        return new AlertDialog.Builder(requireContext()).setTitle(R.string.stock_filter_title)
                .setAdapter(adapter, (dialog, which) -> onBrandPicked(which)).create();
    }

    private void onBrandPicked(int position) {
        StockViewModel viewModel = new ViewModelProvider(requireActivity()).get(StockViewModel.class);
        // Position 0 is "All brands" and sets no brand; position 3 picks brands.get(2).
        viewModel.getFilterCriteria().setBrand(position == 0 ? null : brands.get(position - 1));
        // The criteria object is changed in place and emits nothing, so setting loading to true is
        // the only signal that a reload is wanted.
        viewModel.setLoading(true);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onResult(ApiResult result) {
        // Skips a null result, a result of another request, or a result whose payload is not a
        // list.
        if (result == null || !ProductLineTask.requestCode.equals(result.getKey()) || !(result.getData() instanceof List)) return;
        brands.clear();
        brands.addAll((List<ProductLineDto>) result.getData());
        // Names are appended after "All brands", which keeps each adapter position equal to the
        // brand index plus one.
        for (ProductLineDto brand : brands) adapter.add(brand.getName());
    }
}
