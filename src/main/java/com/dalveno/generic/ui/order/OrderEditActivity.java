/*
 * Edits the quantities of one order and sends it back to the server. readIntentExtras takes the
 * order and its line list; populateViews adds one quantity field per line, in line order.
 * onSaveClick reads those fields back by index, updates the lines and the order total, and
 * submits. onResult closes the screen with RESULT_OK once the update succeeds.
 */
package com.dalveno.generic.ui.order;

import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalveno.generic.dto.DealerOrderDTO;
import com.dalveno.generic.dto.OrderBaseDTO;
import com.dalveno.generic.dto.OrderDetailsBaseDTO;
import com.dalveno.generic.dto.PrimaryOrderDTO;
import com.dalveno.generic.dto.RetailerToDealerOrderDTO;
import com.dalveno.generic.dto.SecondaryOrderDTO;
import com.dalveno.rtm.R;

import java.util.ArrayList;
import java.util.List;

import api.ApiResult;
import api.ClaimResponseListener;
import base.BaseActivity;
import request.OrderUpdateRequest;
import u9.ValidationUtils;
import utils.AmountFormatter;
import utils.UiUtils;

/**
 * Edits a pending order's quantities (extras IS_PRIMARY_ORDER, FOR_DEALER_ORDER and ORDER, as the
 * order details screen passes them): one row per line with its product and quantity, the total at
 * the lines' unit prices, and Save, which stores the order and returns RESULT_OK.
 */
public class OrderEditActivity extends BaseActivity implements ClaimResponseListener {

    private OrderBaseDTO order;
    /**
     * Stays an empty list when the order has no line list or is of none of the four known types.
     */
    private List<? extends OrderDetailsBaseDTO> lines = new ArrayList<>();
    /**
     * Input i belongs to line i; saving relies on both lists having the same order and length.
     */
    private final List<EditText> quantityInputs = new ArrayList<>();
    private TextView titleText, totalText;
    private LinearLayout lineLayout;

    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_order_edit);
    }

    @Override
    protected void readIntentExtras() {
        super.readIntentExtras();
        order = (OrderBaseDTO) getIntent().getSerializableExtra("ORDER");
        List<? extends OrderDetailsBaseDTO> details = null;
        if (order instanceof PrimaryOrderDTO) details = ((PrimaryOrderDTO) order).getPrimaryOrderDetailList();
        else if (order instanceof DealerOrderDTO) details = ((DealerOrderDTO) order).getDealerOrderDetailList();
        else if (order instanceof RetailerToDealerOrderDTO) details = ((RetailerToDealerOrderDTO) order).getRetailerToDealerOrderDetailList();
        else if (order instanceof SecondaryOrderDTO) details = ((SecondaryOrderDTO) order).getSecondaryOrderDetailList();
        // A null detail list keeps the empty default, so the later loops simply do nothing.
        if (details != null) lines = details;
    }

    @Override
    protected void bindViews() {
        super.bindViews();
        titleText = findViewById(R.id.tv_order_edit_title);
        lineLayout = findViewById(R.id.ll_order_edit_lines);
        totalText = findViewById(R.id.tv_order_edit_total);
    }

    @Override
    protected void bindListeners() {
        super.bindListeners();
        findViewById(R.id.btn_order_edit_save).setOnClickListener(this::onSaveClick);
    }

    @Override
    protected void populateViews() {
        super.populateViews();
        if (order == null) return;
        titleText.setText(getString(R.string.order_edit_title, order.getId()));
        for (OrderDetailsBaseDTO line : lines) {
            LinearLayout row = new LinearLayout(this);
            row.setOrientation(LinearLayout.HORIZONTAL);
            TextView name = new TextView(this);
            name.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
            name.setText(UiUtils.getDisplayText(this, line.getProduct() == null ? null : line.getProduct().getName()));
            EditText quantity = new EditText(this);
            // Decimal quantities are allowed, such as 2.5.
            quantity.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            quantity.setText(UiUtils.formatNumber(this, line.getQuantity()));
            row.addView(name);
            row.addView(quantity);
            lineLayout.addView(row);
            quantityInputs.add(quantity);
        }
        // The first total shown is the order's stored one; it is worked out again only on save.
        totalText.setText(AmountFormatter.format(order.getTotalAmount()));
    }

    /** Every quantity must be a number above zero; the lines then go to the server with their new quantities. */
    private void onSaveClick(View v) {
        double total = 0;
        for (int i = 0; i < lines.size(); i++) {
            // The first empty, unreadable or non-positive field stops the save with a message.
            Double quantity = parse(quantityInputs.get(i).getText().toString());
            if (quantity == null || quantity <= 0) {
                showMessage(R.string.order_edit_quantity_required);
                return;
            }
            lines.get(i).setQuantity(quantity);
            // A line with a price gets quantity times price as its new total, for example 4 at 2.5
            // gives 10. A line without a price keeps its old total and adds nothing to the order
            // total.
            if (lines.get(i).getPrice() != null) {
                lines.get(i).setTotalAmount(quantity * lines.get(i).getPrice());
                total += quantity * lines.get(i).getPrice();
            }
        }
        order.setTotalAmount(total);
        new OrderUpdateRequest(this, this).submit(order);
    }

    private static Double parse(String text) {
        try {
            // Blank text and text that is not a number both give null, which the save treats as
            // invalid.
            return ValidationUtils.isEmpty(text) ? null : Double.valueOf(text.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    @Override
    public void onResult(ApiResult result) {
        // Answers from any other request are ignored.
        if (result == null || !ValidationUtils.isEqual(result.getKey(), OrderUpdateRequest.REQUEST_KEY)) return;
        if (result.getData() instanceof Long) {
            // The caller gets RESULT_OK only after the success dialog is confirmed, and the screen
            // then closes.
            showSuccessDialog(R.string.dialog_title_success, R.string.order_edit_saved, (d, w) -> {
                setResult(RESULT_OK);
                finish();
            });
        }
    }
}
