/*
 * Lets the user choose several products with a quantity each. The selection lives in two maps
 * keyed by product id, and setQuantity always changes both together. Because the maps keep
 * insertion order, getDealerOrderCategory and getData line up position by position. The list first
 * shows stored products, and the server's list replaces them when onResult receives it. Single
 * taps go through askQuantity and the grid dialog through openGrid; both end in setQuantity, which
 * then redraws the list.
 */
package com.dalveno.generic.ui.product;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.dalveno.generic.DalveNoApplication;
import com.dalveno.generic.dto.ProductDTO;
import com.dalveno.generic.ui.productOrderGridView.ProductOrderGridDialog;
import com.dalveno.rtm.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import api.ApiResult;
import api.ClaimResponseListener;
import database.ProductManager;
import receiveDelivery.ProductOrderItem;
import u9.ValidationUtils;
import utils.UiUtils;
import v4.ProductListManager;

/**
 * Picks several products with quantities: a tap asks the quantity (0 takes the product out), the
 * grid dialog adds or removes several at once (new ones with quantity 1). Done hands the
 * selection to the activity through Callback.onCancel, which returns it to the caller.
 */
public class OrderProductMultipleSelectionV2Fragment extends Fragment implements ClaimResponseListener {

    public interface Callback {
        void onCancel();
    }

    private ProductListAdapter adapter;
    /**
     * A product keeps the position of its first pick. Putting a new quantity for an id already
     * present does not move it, and removing it and picking it again puts it last.
     */
    private final Map<Long, ProductDTO> picked = new LinkedHashMap<>();
    private final Map<Long, Integer> quantities = new LinkedHashMap<>();

    public static OrderProductMultipleSelectionV2Fragment newInstance(Bundle extras) {
        OrderProductMultipleSelectionV2Fragment fragment = new OrderProductMultipleSelectionV2Fragment();
        fragment.setArguments(extras);
        return fragment;
    }

    /** The picked products, in the order they were picked. */
    public ArrayList<ProductDTO> getDealerOrderCategory() {
        return new ArrayList<>(picked.values());
    }

    /** The quantities of the picked products, at the same positions. */
    public ArrayList<Integer> getData() {
        ArrayList<Integer> list = new ArrayList<>();
        // There is one entry per picked id, so both lists have the same length. quantities holds
        // every picked id because setQuantity fills both maps together.
        for (Long id : picked.keySet()) list.add(quantities.get(id));
        return list;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_order_product_multiple_selection_v2, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Context context = requireContext();
        adapter = new ProductListAdapter(context);
        // The adapter is given the quantities map. setQuantity changes that map and then calls
        // notifyDataSetChanged, so the rows redraw with the new quantities.
        adapter.setQuantities(quantities);
        ListView listView = view.findViewById(R.id.list_view);
        listView.setEmptyView(view.findViewById(R.id.tv_empty));
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, row, position, id) -> askQuantity(adapter.getItem(position)));
        ((EditText) view.findViewById(R.id.et_search)).addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) { }
            @Override public void afterTextChanged(Editable s) {
                adapter.filter(s.toString());
            }
        });
        view.findViewById(R.id.btn_grid).setOnClickListener(v -> openGrid());
        view.findViewById(R.id.btn_done).setOnClickListener(v -> {
            if (getActivity() instanceof Callback) ((Callback) getActivity()).onCancel();
        });
        // Stored products appear at once. The server request below replaces them when its result
        // reaches onResult.
        adapter.setProducts(ProductManager.getInstance(DalveNoApplication.getInstance().getDatabase()).getAll());
        // The criteria come from the same arguments and rules as the single-pick fragment, so both
        // screens list the same channel.
        new ProductListManager(context, this).getProducts(OrderProductV2Fragment.criteria(getArguments()));
    }

    @Override
    public void onResult(ApiResult result) {
        // Only results under ProductListManager.KEY whose data is a List are used. Nothing is done
        // while the adapter is unset.
        if (ValidationUtils.isEqual(result.getKey(), ProductListManager.KEY) && result.getData() instanceof List && adapter != null) {
            @SuppressWarnings("unchecked") List<ProductDTO> products = (List<ProductDTO>) result.getData();
            adapter.setProducts(products);
        }
    }

    private void askQuantity(ProductDTO product) {
        EditText input = new EditText(requireContext());
        input.setId(R.id.et_quantity);
        input.setInputType(InputType.TYPE_CLASS_NUMBER);
        // Prefills the current quantity, so editing a product already picked starts from its
        // value.
        Integer current = quantities.get(product.getId());
        if (current != null) input.setText(String.valueOf(current));
        new AlertDialog.Builder(requireContext()).setTitle(product.getName()).setMessage(R.string.product_quantity_prompt)
                .setView(input)
                .setPositiveButton(R.string.common_ok, (d, w) -> {
                    String text = input.getText().toString().trim();
                    // Empty input shows a toast and leaves the selection as it was.
                    if (text.isEmpty()) {
                        UiUtils.showToast(requireContext(), R.string.product_quantity_required);
                        return;
                    }
                    int quantity;
                    try {
                        // Text that does not fit an int, such as "99999999999", fails to parse and
                        // gets the same toast. A parsed 0 reaches setQuantity and removes the
                        // product.
                        quantity = Integer.parseInt(text);
                    } catch (NumberFormatException e) {
                        UiUtils.showToast(requireContext(), R.string.product_quantity_required);
                        return;
                    }
                    setQuantity(product, quantity);
                })
                .setNegativeButton(R.string.product_cancel, null).show();
    }

    private void setQuantity(ProductDTO product, int quantity) {
        // Zero or less removes the product from both maps. A positive value adds the product, or
        // updates its quantity in place.
        if (quantity <= 0) {
            picked.remove(product.getId());
            quantities.remove(product.getId());
        } else {
            picked.put(product.getId(), product);
            quantities.put(product.getId(), quantity);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Every listed product becomes an item carrying its current quantity, which is null when not
     * picked. Picked products also get a separate copy in the preselected list.
     */
    private void openGrid() {
        List<ProductOrderItem> items = new ArrayList<>();
        List<ProductOrderItem> selected = new ArrayList<>();
        for (ProductDTO product : adapter.getProducts()) {
            ProductOrderItem item = new ProductOrderItem();
            item.setProduct(product);
            item.setQuantity(quantities.get(product.getId()));
            items.add(item);
            if (picked.containsKey(product.getId())) {
                ProductOrderItem chosen = new ProductOrderItem();
                chosen.setProduct(product);
                chosen.setQuantity(item.getQuantity());
                selected.add(chosen);
            }
        }
        ProductOrderGridDialog dialog = ProductOrderGridDialog.newInstance(items, selected, false);
        // Items the dialog returns that are not marked deleted form the kept set. Picked products
        // missing from it are removed, new ones are added with quantity 1, and products already
        // picked keep their quantity. For example, {A:3, B:2} with A and C returned gives {A:3,
        // C:1}.
        dialog.setOnSelectionConfirmedListener((chosen, limit) -> {
            Map<Long, ProductDTO> keep = new LinkedHashMap<>();
            for (ProductOrderItem item : chosen) {
                if (item != null && item.getProduct() != null && !ValidationUtils.isTrue(item.getDeleted())) {
                    keep.put(item.getProduct().getId(), item.getProduct());
                }
            }
            // The loop walks a copy of the keys because setQuantity removes from picked, which
            // would otherwise break iteration over its own key set.
            for (Long id : new ArrayList<>(picked.keySet())) {
                if (!keep.containsKey(id)) setQuantity(picked.get(id), 0);
            }
            for (ProductDTO product : keep.values()) {
                if (!picked.containsKey(product.getId())) setQuantity(product, 1);
            }
        });
        dialog.show(getChildFragmentManager(), "product_grid");
    }
}
