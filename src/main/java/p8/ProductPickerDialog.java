/*
 * Builds an alert dialog at once and fetches the catalogue in the background. When the list
 * arrives, show() fills the dialog's list with product names and ticks those already in the passed
 * selection. Done reads the ticks back by position into a new selection for the listener. The
 * products field links the two steps: row i of the list is products.get(i), so both steps must
 * fill and read it in the same order.
 */
package p8;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.dalveno.generic.dto.ProductDTO;
import com.dalveno.generic.dto.ProductSearchDTO;
import com.dalveno.generic.response.ProductListResponse;
import com.dalveno.rtm.R;

import java.util.ArrayList;
import java.util.List;

import api.ApiCallback;
import api.ProductApi;
import helper.ApiClientProvider;
import p1.ReturnSelection;
import retrofit2.Response;
import u1.ReturnItem;

/**
 * Picks the products a retailer returns: the catalogue's products with a tick each (the ones
 * already picked ticked); Done hands the picked ones back as a ReturnSelection.
 */
public class ProductPickerDialog extends DialogFragment {

    public interface OnProductsPickedListener {
        void onProductsPicked(ReturnSelection selection);
    }

    private ReturnSelection selection;
    /**
     * Not kept in the arguments, so the caller must set it again after the dialog is recreated.
     * When it is unset, Done builds the selection but nothing receives it.
     */
    private OnProductsPickedListener listener;
    private final List<ProductDTO> products = new ArrayList<>();

    public static ProductPickerDialog newInstance(ReturnSelection preSelected) {
        ProductPickerDialog dialog = new ProductPickerDialog();
        Bundle args = new Bundle();
        // The same key literal is read back in onCreateDialog.
        args.putSerializable("RETURN_SELECTION", preSelected);
        dialog.setArguments(args);
        return dialog;
    }

    public void setOnProductsPickedListener(OnProductsPickedListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        selection = (ReturnSelection) requireArguments().getSerializable("RETURN_SELECTION");
        // The empty item array makes the builder give the dialog a list view, which show() fills
        // later with an adapter.
        AlertDialog dialog = new AlertDialog.Builder(requireContext()).setTitle(R.string.secondary_pick_returns)
                .setMultiChoiceItems(new CharSequence[0], null, null)
                .setPositiveButton(R.string.campaign_done, (d, which) -> done((AlertDialog) d))
                .setNegativeButton(R.string.action_dialog_cancel, null).create();
        // Sent with no criteria set here.
        ProductSearchDTO search = new ProductSearchDTO();
        ApiClientProvider.get(requireContext()).create(ProductApi.class).getList(search).enqueue(new ApiCallback<ProductListResponse>(requireContext()) {
            @Override
            public void onSuccess(Response<ProductListResponse> response) {
                // A response without a body or data leaves the list empty, and Done then hands
                // back an empty selection.
                if (response.body() != null && response.body().getData() != null) show(dialog, response.body().getData());
            }

            @Override
            public void onError(Throwable t) {
                utils.UiUtils.showToast(dialog.getContext(), t.getMessage());
            }
        });
        return dialog;
    }

    private void show(AlertDialog dialog, List<ProductDTO> found) {
        products.clear();
        products.addAll(found);
        List<String> names = new ArrayList<>();
        for (ProductDTO product : products) names.add(product.getName());
        // Multiple choice mode is what lets isItemChecked in done report each tick.
        dialog.getListView().setChoiceMode(android.widget.ListView.CHOICE_MODE_MULTIPLE);
        dialog.getListView().setAdapter(new android.widget.ArrayAdapter<>(dialog.getContext(), android.R.layout.simple_list_item_multiple_choice, names));
        // Ticks by id. For example, a selection holding id 7 ticks the row whose product has id 7,
        // and a selected id missing from the catalogue ticks nothing.
        for (int i = 0; i < products.size(); i++) {
            for (ReturnItem item : selection.getItems()) {
                if (products.get(i).getId().equals(item.getId())) dialog.getListView().setItemChecked(i, true);
            }
        }
    }

    private void done(AlertDialog dialog) {
        ReturnSelection picked = new ReturnSelection();
        // The new selection keeps the caller's multi-select flag.
        picked.setMultiSelect(selection.isMultiSelect());
        // Rows map to products by index, matching the order the adapter was filled in. Each picked
        // item takes the product's id, name and retailer price.
        for (int i = 0; i < products.size(); i++) {
            if (dialog.getListView().isItemChecked(i)) {
                ProductDTO product = products.get(i);
                picked.getItems().add(new ReturnItem(product.getId(), product.getName(), product.getRetailerPrice()));
            }
        }
        if (listener != null) listener.onProductsPicked(picked);
    }
}
