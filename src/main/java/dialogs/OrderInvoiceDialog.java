/*
 * Shows one row per order and, when create is tapped, invoices the orders one at a time.
 * submitNext starts an InvoiceTask for the order at next, and onResult counts the answer and calls
 * submitNext again. next and created are shared by these methods and reset by start. After the
 * last order, the dialog shows a success dialog, tells the listener true and dismisses itself;
 * cancel tells it false at once.
 */
package dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.dalveno.generic.dto.SecondaryOrderDTO;
import com.dalveno.rtm.R;

import java.util.ArrayList;
import java.util.List;

import api.ApiResult;
import api.ClaimResponseListener;
import invoice.InvoiceTask;
import u9.ValidationUtils;
import utils.AmountFormatter;

/**
 * Lists the orders picked for invoicing and, on confirmation, makes their invoices one after the
 * other (InvoiceTask), then reports how many were made and tells the listener true. Cancelling
 * tells it false.
 */
public class OrderInvoiceDialog extends DialogFragment implements ClaimResponseListener {

    public interface OnResultListener {
        void onResult(boolean invoiced);
    }

    private static final String ARG_ORDERS = "ORDERS";

    /**
     * Refilled from the arguments in onCreateView; it is cleared first so the orders are not
     * duplicated when the view is created again.
     */
    private final List<SecondaryOrderDTO> orders = new ArrayList<>();
    private OnResultListener resultListener;
    private TextView progressText;
    private Button createButton;
    /**
     * next is the index of the order to submit; created counts the orders whose answer was an id.
     */
    private int next;
    private int created;

    public static OrderInvoiceDialog newInstance(List<SecondaryOrderDTO> orders) {
        OrderInvoiceDialog dialog = new OrderInvoiceDialog();
        Bundle args = new Bundle();
        args.putSerializable(ARG_ORDERS, new ArrayList<>(orders));
        dialog.setArguments(args);
        return dialog;
    }

    public void setOnResultListener(OnResultListener listener) {
        this.resultListener = listener;
    }

    @SuppressWarnings("unchecked")
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_order_invoice, container, false);
        if (getArguments() != null && getArguments().getSerializable(ARG_ORDERS) != null) {
            orders.clear();
            orders.addAll((List<SecondaryOrderDTO>) getArguments().getSerializable(ARG_ORDERS));
        }
        List<String> rows = new ArrayList<>();
        for (SecondaryOrderDTO order : orders) {
            // Prefers the linked customer's name and falls back to the order's own name; a null
            // name shows as blank. For example, order 12 for Alpha gives "#12 Alpha" followed by
            // the formatted amount.
            String party = order.getCustomer() != null ? order.getCustomer().getCustomerName() : order.getCustomerName();
            rows.add(String.format("#%d %s  %s", order.getId(), party == null ? "" : party, AmountFormatter.format(order.getTotalAmount())));
        }
        ((ListView) view.findViewById(R.id.list_invoice_orders)).setAdapter(new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1, rows));
        progressText = view.findViewById(R.id.tv_invoice_progress);
        progressText.setText(getString(R.string.order_invoice_count, ValidationUtils.size(orders)));
        createButton = view.findViewById(R.id.btn_invoice_create);
        createButton.setOnClickListener(v -> start());
        view.findViewById(R.id.btn_invoice_cancel).setOnClickListener(v -> finish(false));
        return view;
    }

    private void start() {
        // Disabling the button stops a second tap from starting a parallel run.
        createButton.setEnabled(false);
        next = 0;
        created = 0;
        submitNext();
    }

    private void submitNext() {
        // With an empty list this finishes at once, with 0 of 0 made.
        if (next >= orders.size()) {
            progressText.setText(getString(R.string.successfully_created_invoice, created, orders.size()));
            finish(true);
            return;
        }
        SecondaryOrderDTO order = orders.get(next);
        // next is incremented before submitting, so setCounts gets the 1-based position, for
        // example 1 of 3 for the first order.
        next++;
        new InvoiceTask(requireActivity(), this).setCounts(next, orders.size()).submit(order.getId());
    }

    /** Each invoice's answer: an id counts as made, an error does not; either way the next one goes. */
    @Override
    public void onResult(ApiResult result) {
        // Ignores results under other keys, and any that arrive after the dialog is detached, when
        // getString and requireActivity would throw.
        if (result == null || !ValidationUtils.isEqual(result.getKey(), InvoiceTask.TASK_ID) || !isAdded()) return;
        // Only a Long payload counts as made; an error still moves on to the next order, so one
        // failure does not stop the rest.
        if (result.getData() instanceof Long) created++;
        progressText.setText(getString(R.string.successfully_created_invoice, created, orders.size()));
        submitNext();
    }

    private void finish(boolean invoiced) {
        if (invoiced) {
            utils.UiUtils.showDialog(requireActivity(), R.string.dialog_title_success,
                    getString(R.string.successfully_created_invoice, created, orders.size()));
        }
        if (resultListener != null) resultListener.onResult(invoiced);
        // Allowing state loss lets the dismissal run even after the host has saved its state.
        dismissAllowingStateLoss();
    }
}
