/*
 * Builds a one-screen summary of the orders that the order list stored as JSON in preferences.
 * readIntentExtras reads the filter and the optional id list. bindViews finds the views. loadData
 * then uses both: it keeps the matching orders, totals them, counts them by approval state, groups
 * them by date, and writes everything into the views. loadData therefore relies on the other two
 * hooks having run before it.
 */
package com.dalveno.generic.ui.order;

import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dalveno.generic.dto.OrderBaseDTO;
import com.dalveno.rtm.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import base.BaseActivity;
import onReceiveClicked.OrderFilter;
import utils.AmountFormatter;
import utils.DateUtils;
import utils.PreferenceUtils;
import utils.UiUtils;

/**
 * The summary of the orders the order list showed (kept as JSON under ORDER_LIST), limited to the
 * ids it passes (ORDER_ID_LIST) when it passes some: the filter's period, how many orders, their amount and volume, how
 * many are pending, approved and rejected, and the count and amount of each day.
 */
public class OrderSummaryActivity extends BaseActivity {

    private OrderFilter filter;
    private List<Long> orderIds;
    private TextView periodText, countText, amountText, volumeText, statusText;
    private ListView dayList;

    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_order_summary);
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void readIntentExtras() {
        super.readIntentExtras();
        filter = (OrderFilter) getIntent().getSerializableExtra("FILTER");
        // This is an unchecked cast. When the extra is absent the list is null, and loadData then
        // keeps every stored order.
        orderIds = (List<Long>) getIntent().getSerializableExtra("ORDER_ID_LIST");
        setTitle(R.string.title_order_summary);
    }

    @Override
    protected void bindViews() {
        super.bindViews();
        periodText = findViewById(R.id.tv_summary_period);
        countText = findViewById(R.id.tv_summary_count);
        amountText = findViewById(R.id.tv_summary_amount);
        volumeText = findViewById(R.id.tv_summary_volume);
        statusText = findViewById(R.id.tv_summary_status);
        dayList = findViewById(R.id.list_summary_days);
    }

    @Override
    protected void loadData() {
        super.loadData();
        String json = PreferenceUtils.getString(this, "ORDER_LIST", null);
        // With nothing stored, shown is null, orders stays empty, and every total and count shows
        // zero with no day rows.
        List<OrderBaseDTO> shown = json == null ? null : new Gson().fromJson(json, new TypeToken<List<OrderBaseDTO>>() { }.getType());
        List<OrderBaseDTO> orders = new ArrayList<>();
        if (shown != null) {
            for (OrderBaseDTO order : shown) {
                // Null entries are skipped. A null or empty id list keeps every order; otherwise
                // only orders whose id is in the list are kept.
                if (order != null && (orderIds == null || orderIds.isEmpty() || orderIds.contains(order.getId()))) orders.add(order);
            }
        }
        double amount = 0, volume = 0;
        int pending = 0, approved = 0, rejected = 0;
        // The keys are date strings, so the TreeMap gives the day rows in the string order of
        // those keys. Each value is a pair of {order count, amount sum}.
        Map<String, double[]> byDay = new TreeMap<>();
        for (OrderBaseDTO order : orders) {
            // A missing total counts as 0, both in the overall amount and in its day's amount.
            double orderAmount = order.getTotalAmount() == null ? 0 : order.getTotalAmount();
            amount += orderAmount;
            if (order.getVolume() != null) volume += order.getVolume();
            // A null approval counts as pending, true as approved and false as rejected, so each
            // order lands in exactly one of the three counts.
            if (order.getIsApproved() == null) pending++;
            else if (order.getIsApproved()) approved++;
            else rejected++;
            // Orders without a date share the "" key, which sorts before any other key. For
            // example, two orders on the same date with amounts 10 and 5 end as {2, 15}.
            double[] day = byDay.computeIfAbsent(order.getOrderDate() == null ? "" : order.getOrderDate(), d -> new double[2]);
            day[0]++;
            day[1] += orderAmount;
        }
        // Without a filter the period view keeps whatever text the layout gives it.
        if (filter != null) {
            periodText.setText(UiUtils.formatString(this, R.string.order_summary_period, DateUtils.formatDate(filter.getFromDate()), DateUtils.formatDate(filter.getToDate())));
        }
        countText.setText(UiUtils.formatCount(this, orders.size()));
        amountText.setText(AmountFormatter.format(amount));
        volumeText.setText(UiUtils.formatNumber(this, volume));
        statusText.setText(getString(R.string.order_summary_status, pending, approved, rejected));
        List<String> rows = new ArrayList<>();
        for (Map.Entry<String, double[]> day : byDay.entrySet()) {
            // The count is held as a double in the pair and cast back to int for the row text.
            rows.add(getString(R.string.order_summary_day, DateUtils.formatDate(day.getKey()), (int) day.getValue()[0], AmountFormatter.format(day.getValue()[1])));
        }
        dayList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
    }
}
