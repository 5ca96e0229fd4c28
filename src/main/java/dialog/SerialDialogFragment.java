/*
 * Shows a pick list of units labelled by their serial strings and reports the choice through
 * Listener. newInstance copies both lists into the arguments, so the dialog rebuilds its rows from
 * them after recreation. The listener is a plain field, so after recreation it is null until
 * setListener is called again, and choices made before that are dropped.
 */
package dialog;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.dalveno.rtm.R;

import java.util.ArrayList;
import java.util.List;

import receiveDelivery.ProductOrderItem;

/**
 * Lists units by their serials (ProductOrderItem.getSerials) to pick from. A single pick reports
 * the tapped unit at once; otherwise the checked units are reported on OK. The listener gets the
 * picked units and how many may be picked (0 for no limit).
 */
public class SerialDialogFragment extends DialogFragment {

    public interface Listener {
        void onSelected(List<ProductOrderItem> items, int selectionLimit);
    }

    private static final String ARG_ITEMS = "ITEMS";
    private static final String ARG_SELECTED = "SELECTED";
    private static final String ARG_SINGLE = "SINGLE_SELECT";

    private Listener listener;

    /**
     * Null lists become empty ones, and each list is copied into an ArrayList, which is
     * Serializable whatever list type was passed.
     */
    public static SerialDialogFragment newInstance(List<ProductOrderItem> items, List<ProductOrderItem> selected, boolean singleSelect) {
        SerialDialogFragment fragment = new SerialDialogFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_ITEMS, items == null ? new ArrayList<>() : new ArrayList<>(items));
        args.putSerializable(ARG_SELECTED, selected == null ? new ArrayList<>() : new ArrayList<>(selected));
        args.putBoolean(ARG_SINGLE, singleSelect);
        fragment.setArguments(args);
        return fragment;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    @SuppressWarnings("unchecked")
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        List<ProductOrderItem> items = (List<ProductOrderItem>) requireArguments().getSerializable(ARG_ITEMS);
        List<ProductOrderItem> selected = (List<ProductOrderItem>) requireArguments().getSerializable(ARG_SELECTED);
        String[] labels = new String[items.size()];
        boolean[] checked = new boolean[items.size()];
        for (int i = 0; i < items.size(); i++) {
            labels[i] = items.get(i).getSerials();
            // A row starts checked when any selected unit has the same non-null serial. Matching
            // is by serial text, not by object, so serials [A, B, A] with selected [A] check rows
            // 0 and 2.
            for (ProductOrderItem item : selected) checked[i] |= labels[i] != null && labels[i].equals(item.getSerials());
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext()).setTitle(R.string.serial);
        if (requireArguments().getBoolean(ARG_SINGLE)) {
            // Single mode has no checkboxes and no OK button; a tap reports that one unit, and the
            // dialog closes.
            builder.setItems(labels, (dialog, which) -> report(List.of(items.get(which))));
        } else {
            // The array is updated in place, so OK reads the latest ticks.
            builder.setMultiChoiceItems(labels, checked, (dialog, which, isChecked) -> checked[which] = isChecked);
            builder.setPositiveButton(R.string.action_dialog_ok, (dialog, which) -> {
                List<ProductOrderItem> picked = new ArrayList<>();
                // Picked units keep the list's order, not the order in which they were ticked.
                for (int i = 0; i < items.size(); i++) if (checked[i]) picked.add(items.get(i));
                report(picked);
            });
        }
        return builder.setNegativeButton(R.string.action_dialog_cancel, null).create();
    }

    private void report(List<ProductOrderItem> picked) {
        // The limit is 1 in single mode and 0 otherwise. A fresh ArrayList is passed, so the
        // listener gets a list it can change even when the pick came from List.of.
        if (listener != null) listener.onSelected(new ArrayList<>(picked), requireArguments().getBoolean(ARG_SINGLE) ? 1 : 0);
    }
}
