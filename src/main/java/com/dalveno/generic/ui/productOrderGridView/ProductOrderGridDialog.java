/*
 * Shows product order items in a four-column grid inside a dialog and lets the user toggle them,
 * keeping a working copy of the selected list. The arguments arrive serialized in one
 * ProductOrderArgs under "FRAGMENT_DATA_HOLDER". onActivityCreated reads them and hands both lists
 * to the adapter, whose toggles come back through selectionListener. An unselected item that has a
 * product is removed from the list and flagged deleted. In single-select mode the first toggle
 * trims the other entries, reports the list to OnSelectionConfirmedListener at once and dismisses
 * the dialog.
 */
package com.dalveno.generic.ui.productOrderGridView;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.order.ProductOrderViewModel;

import com.dalveno.rtm.R;

import java.util.ArrayList;
import java.util.List;

import loadDistributorDelivery.FragmentProductOrderGridDialogBinding;

import receiveDelivery.ProductOrderArgs;
import receiveDelivery.ProductOrderItem;

import u9.ValidationUtils;

public class ProductOrderGridDialog extends DialogFragment {

  // fragment related
  private FragmentProductOrderGridDialogBinding binding;
  /**
   * Set in onAttach and used to build the grid layout manager and the adapter.
   */
  private Context context;

  // watchers, listeners and adapters
  private ProductOrderGridAdapter adapter;

  // data holding related
  private List<ProductOrderItem> items;
  /**
   * A working copy of the caller's selection: the list object is new, but the items are the
   * caller's own, so setDeleted changes are visible to the caller.
   */
  private List<ProductOrderItem> selectedItems;
  private boolean singleSelect;
  private OnSelectionConfirmedListener listener;
  private int selectionLimit;

  // others
  private ProductOrderViewModel viewModel;

  /**
   * Puts both lists and the mode into one Serializable holder inside the arguments Bundle, so they
   * come back whenever the fragment is recreated from its arguments.
   */
  public static ProductOrderGridDialog newInstance(
      List<ProductOrderItem> items, List<ProductOrderItem> selectedItems, boolean singleSelect) {
    ProductOrderGridDialog fragment = new ProductOrderGridDialog();
    Bundle args = new Bundle();
    ProductOrderArgs fragmentDataHolder = new ProductOrderArgs();
    fragmentDataHolder.setItems(items);
    fragmentDataHolder.setSelectedItems(selectedItems);
    fragmentDataHolder.setSingleSelect(singleSelect);
    args.putSerializable("FRAGMENT_DATA_HOLDER", fragmentDataHolder);
    fragment.setArguments(args);
    return fragment;
  }

  /**
   * Sends the working selection and then dismisses, even when no listener was set.
   */
  private void confirmSelection() {
    if (listener != null) {
      listener.onSelectionConfirmed(selectedItems, selectionLimit);
    }
    this.dismiss();
  }

  @Override
  public void onActivityCreated(@Nullable Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    viewModel = new ViewModelProvider(this).get(ProductOrderViewModel.class);
    binding.searchView.onActionViewExpanded();
    binding.searchView.clearFocus();
    // initialization
    setupSearchView();
    // Must run before setupRecyclerView, because the adapter is given items and selectedItems, and
    // both are non-null once this call returns.
    readArguments();
    setupRecyclerView();
    binding.btnConfirm.setOnClickListener(v -> confirmSelection());
  }

  @Override
  public void onAttach(@NonNull Context context) {
    super.onAttach(context);
    this.context = context;
  }

  @Override
  public View onCreateView(
      LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    // binding
    binding =
        DataBindingUtil.inflate(inflater, R.layout.product_order_grid_dialog_fragment, container, false);
    binding.setLifecycleOwner(this);
    // set dialog
    Dialog dialog = getDialog();
    if (dialog != null) {
      Window window = dialog.getWindow();
      if (window != null) {
        // requestFeature only takes effect before the window's content is set, so it is done here
        // in onCreateView rather than later.
        window.requestFeature(Window.FEATURE_NO_TITLE);
      }
    }
    return binding.getRoot();
  }

  @Override
  public void onStart() {
    super.onStart();
    // adjust the with of the dialog
    Dialog dialog = getDialog();
    if (dialog != null) {
      // Stretches the dialog to full width; in onStart the dialog window exists and can be
      // resized.
      if (dialog.getWindow() != null)
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }
  }

  public void setOnSelectionConfirmedListener(OnSelectionConfirmedListener listener) {
    this.listener = listener;
  }

  private void readArguments() {
    Bundle arguments = this.getArguments();
    if (arguments != null) {
      ProductOrderArgs fragmentDataHolder =
          (ProductOrderArgs) arguments.getSerializable("FRAGMENT_DATA_HOLDER");
      if (fragmentDataHolder != null) {
        this.items = fragmentDataHolder.getItems();
        // Copies the list so that toggling never changes the list object the caller passed in.
        if (fragmentDataHolder.getSelectedItems() != null) this.selectedItems = new ArrayList<>(fragmentDataHolder.getSelectedItems());
        this.singleSelect = fragmentDataHolder.isSingleSelect();
      }
    }
    // A missing holder or missing lists become empty lists, so the adapter and the selection
    // listener never see null.
    if (items == null) items = new ArrayList<>();
    if (selectedItems == null) selectedItems = new ArrayList<>();
  }

  private void setupRecyclerView() {
    GridLayoutManager layoutManager =
        new GridLayoutManager(this.context, 4);
    layoutManager.setOrientation(RecyclerView.VERTICAL);
    binding.recyclerView.setHasFixedSize(true);
    binding.recyclerView.setLayoutManager(layoutManager);
    // adapter
    adapter = new ProductOrderGridAdapter(this.context, selectionListener, items, selectedItems);
    binding.recyclerView.setAdapter(adapter);
  }

  private void setupSearchView() {
    binding.searchView.setOnQueryTextListener(
        new SearchView.OnQueryTextListener() {
          @Override
          public boolean onQueryTextSubmit(String query) {
            if (adapter != null) {
              adapter.getFilter().filter(query);
            }
            // Filtering happens on submit; onQueryTextChange leaves the list unfiltered while the
            // user types, and shows all items again when the query is cleared.
            return false;
          }

          @Override
          public boolean onQueryTextChange(String newText) {
            if (adapter != null && (newText == null || newText.isEmpty())) {
              adapter.getFilter().filter("");
            }
            return false;
          }
        });
  }

  /**
   * Keeps selectedItems in step with the adapter's toggles, matching entries by product rather
   * than by object identity.
   */
  private ProductOrderGridAdapter.SelectionListener selectionListener = new ProductOrderGridAdapter.SelectionListener() {
    @Override
    public void onSelectionChanged(ProductOrderItem selectedItem, Boolean selected) {
      // store selection or unselection
      if (selectedItems == null) selectedItems = new ArrayList<>();
      int selectedItemIndex = findSelectedIndex(selectedItem);
      if (selected) {
        // A new product is appended. For one already listed, a null entry is replaced, and the
        // deleted flag is cleared, which undoes a flag left by single-select trimming.
        if (selectedItemIndex == -1) {// not found
          selectedItems.add(selectedItem);
        } else {// found
          ProductOrderItem tempItem = selectedItems.get(selectedItemIndex);
          if (tempItem == null) {
            selectedItems.set(selectedItemIndex, selectedItem);
            tempItem = selectedItem;
          }
          tempItem.setDeleted(null);
        }
      } else {
        if (selectedItemIndex != -1) {// found
          ProductOrderItem tempItem = selectedItems.get(selectedItemIndex);
          // Entries without a product are simply removed; otherwise the removed item is also
          // flagged deleted.
          if (tempItem == null || tempItem.getProduct() == null) {
            selectedItems.remove(selectedItemIndex);
          } else {
            selectedItems.remove(selectedItemIndex);
            tempItem.setDeleted(true);//keep track of deleting this item
          }
          selectedItemIndex = -1;
        }
      }
      // single select
      if (singleSelect) {
        // clear selection
        if (ValidationUtils.isNotEmpty(selectedItems)) {
          // A newly appended item sits at the end, so the last index is the one to keep. Example:
          // with [A with an id, B without one], selecting a new C appends it at index 2, then B is
          // removed and A stays but is flagged deleted, leaving [A deleted, C]. The dialog then
          // confirms and closes, even when the toggle was an unselect.
          if (selected && selectedItemIndex == -1) {
            selectedItemIndex = selectedItems.size() - 1;
          }
          // Walks backwards so that removals do not shift indices still to be visited.
          for (int i = selectedItems.size() - 1; i >= 0; i--) {
            if (i != selectedItemIndex) {
              ProductOrderItem tempItem = selectedItems.get(i);
              // Entries with no id are dropped outright; those with an id stay in the list but are
              // flagged deleted.
              if (tempItem == null || tempItem.getId() == null) {
                selectedItems.remove(i);
              } else {
                tempItem.setDeleted(true);
              }
            }
          }
        }
        // dismiss dialog
        confirmSelection();
      }
    }

    // Returns the index of the first non-null entry whose product equals the item's product under
    // ValidationUtils.isEqual, or -1 for a null item or no match.
    private int findSelectedIndex(ProductOrderItem item) {
      int index = -1;
      if (item != null && selectedItems != null) {
        for (int i = 0; i < selectedItems.size(); i++) {
          ProductOrderItem tempItem = selectedItems.get(i);
          if (tempItem != null && ValidationUtils.isEqual(item.getProduct(), tempItem.getProduct())) {
            index = i;
            break;
          }
        }
      }
      return index;
    }
  };

  /**
   * Entries flagged deleted can still be in the list, so the receiver gets both chosen and deleted
   * items.
   */
  public interface OnSelectionConfirmedListener {
    void onSelectionConfirmed(List<ProductOrderItem> selectedItems, int selectionLimit);
  }
}
