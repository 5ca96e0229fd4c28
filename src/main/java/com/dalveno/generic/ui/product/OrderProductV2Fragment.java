/*
 * Lists products for a single pick. The adapter is filled first from the local store.
 * ProductListManager then requests the server's list using the criteria built from the fragment's
 * arguments, and onResult swaps that list in. The search field filters the adapter. A tap, or a
 * confirmed pick in the grid dialog, goes through onPick: a host activity that implements Callback
 * receives the product; otherwise the fragment navigates to the product details with PRODUCT_ID.
 */
package com.dalveno.generic.ui.product;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;

import com.dalveno.generic.DalveNoApplication;
import com.dalveno.generic.dto.ProductDTO;
import com.dalveno.generic.dto.ProductSearchDTO;
import com.dalveno.generic.ui.productOrderGridView.ProductOrderGridDialog;
import com.dalveno.rtm.R;

import java.util.ArrayList;
import java.util.List;

import api.ApiResult;
import api.ClaimResponseListener;
import database.ProductManager;
import receiveDelivery.ProductOrderItem;
import u9.ValidationUtils;
import v4.ProductListManager;

/**
 * The product list: it shows the stored products at once and then the server's current list for
 * the caller's channel (IS_PRIMARY, FOR_DEALER_ORDER), searchable by name or code. A picked
 * product, from the list or from the grid dialog, goes to the hosting activity's Callback; hosted
 * by the home screen, it opens the product's details.
 */
public class OrderProductV2Fragment extends Fragment implements ClaimResponseListener {

    public interface Callback {
        void onProductSelected(ProductDTO product);
    }

    private ProductListAdapter adapter;
    private ProductListManager manager;

    public static OrderProductV2Fragment newInstance(Bundle extras) {
        OrderProductV2Fragment fragment = new OrderProductV2Fragment();
        fragment.setArguments(extras);
        return fragment;
    }

    /** The search criteria the caller's extras describe. */
    static ProductSearchDTO criteria(Bundle args) {
        ProductSearchDTO criteria = new ProductSearchDTO();
        if (args != null) {
            if (args.getBoolean("FOR_DEALER_ORDER", false)) criteria.setChannel("DEALER");
            else if (args.containsKey("IS_PRIMARY")) criteria.setChannel(args.getBoolean("IS_PRIMARY") ? "PRIMARY" : "SECONDARY");
            criteria.setType(args.getString("TYPE"));
        }
        return criteria;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_order_product_v2, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Context context = requireContext();
        adapter = new ProductListAdapter(context);
        ListView listView = view.findViewById(R.id.list_view);
        listView.setEmptyView(view.findViewById(R.id.tv_empty));
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, row, position, id) -> onPick(adapter.getItem(position)));
        ((EditText) view.findViewById(R.id.et_search)).addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) { }
            @Override public void afterTextChanged(Editable s) {
                adapter.filter(s.toString());
            }
        });
        view.findViewById(R.id.btn_grid).setOnClickListener(v -> openGrid());
        // Stored products show right away, until the server result replaces them.
        adapter.setProducts(ProductManager.getInstance(DalveNoApplication.getInstance().getDatabase()).getAll());
        manager = new ProductListManager(context, this);
        manager.getProducts(criteria(getArguments()));
    }

    @Override
    public void onResult(ApiResult result) {
        // Other keys and non-list data are ignored, as is any result that arrives while the
        // adapter is unset.
        if (ValidationUtils.isEqual(result.getKey(), ProductListManager.KEY) && result.getData() instanceof List && adapter != null) {
            @SuppressWarnings("unchecked") List<ProductDTO> products = (List<ProductDTO>) result.getData();
            adapter.setProducts(products);
        }
    }

    /**
     * The grid receives every product currently in the adapter, with no quantities and an empty
     * preselection.
     */
    private void openGrid() {
        List<ProductOrderItem> items = new ArrayList<>();
        for (ProductDTO product : adapter.getProducts()) {
            ProductOrderItem item = new ProductOrderItem();
            item.setProduct(product);
            items.add(item);
        }
        ProductOrderGridDialog dialog = ProductOrderGridDialog.newInstance(items, new ArrayList<>(), true);
        dialog.setOnSelectionConfirmedListener((selected, limit) -> {
            // Only the first item that is not deleted is used; any later selections are dropped.
            for (ProductOrderItem item : selected) {
                if (item != null && !ValidationUtils.isTrue(item.getDeleted())) {
                    onPick(item.getProduct());
                    return;
                }
            }
        });
        dialog.show(getChildFragmentManager(), "product_grid");
    }

    private void onPick(ProductDTO product) {
        // A Callback host takes priority and receives the product even when it is null. Without
        // such a host, a null product leads nowhere.
        if (getActivity() instanceof Callback) {
            ((Callback) getActivity()).onProductSelected(product);
        } else if (product != null) {
            Bundle args = new Bundle();
            args.putLong("PRODUCT_ID", product.getId());
            NavHostFragment.findNavController(this).navigate(R.id.dest_product_details, args);
        }
    }
}
