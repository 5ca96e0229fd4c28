/*
 * Shows one month of daily TA/DA claims as rows built by hand in a LinearLayout. The TYPE extra
 * picks the mode: the signed-in user's own claims, another user's claims, or claims awaiting
 * approval by others with a status filter chosen from permissions. loadClaims turns the user ids,
 * the status filter and the month range into search criteria and starts a loader with this
 * activity as listener. onResult stores the returned list and rebuilds the rows. The filter screen
 * (request 1001) and the add-claim screen (request 101) both lead back to loadData, which
 * refetches for the current month.
 */
package com.dalveno.generic.ui.taDa;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.dalveno.generic.dto.DailyTaDaClaimDTO;
import com.dalveno.generic.dto.MarketDTO;
import com.dalveno.generic.dto.SearchCriteriaDTO;
import com.dalveno.generic.dto.UserDTO;
import com.dalveno.generic.ui.HomeActivity;
import com.dalveno.rtm.R;

import base.BaseActivity;

import helper.PermissionChecker;
import helper.UserUtils;

import java.util.Calendar;
import java.util.List;

import api.ApiResult;
import api.ClaimResponseListener;

import enums.ApprovalStatusFilter;
import enums.PermissionKey;

import model.MiddlewareMenuItem;

import loader.DailyTaDaClaimLoader;

import utils.DateUtils;
import utils.UiUtils;
import u9.ValidationUtils;

public class TaDaListActivity extends BaseActivity implements ClaimResponseListener {

    private TextView monthYearText;

    private LinearLayout dataContainer;
    private LinearLayout noDataContainer;

    private TextView nameText;
    private View nameBorder;
    private TextView marketText;
    private View marketBorder;

    /**
     * Owner of the requested claims. It is set in the own-claims and field-force modes and stays
     * null in the pending-approval mode.
     */
    private Long userId;
    /**
     * Set only in the pending-approval mode, to the signed-in user's id, and sent as the search's
     * not-user id.
     */
    private Long notUserId;
    /**
     * Name of an ApprovalStatusFilter value, set only in the pending-approval mode.
     */
    private String approveFilter;
    /**
     * Only its month and year matter, because loadClaims turns it into a first-to-last-day range
     * of that month.
     */
    private Calendar filterDate;
    private List<DailyTaDaClaimDTO> claims;
    /**
     * True only in the pending-approval mode, where each row also shows the claimant's name and
     * market.
     */
    private boolean showNameAndMarket = false;

    private String type;

    @Override
    protected void readIntentExtras() {
        super.readIntentExtras();
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            type = bundle.getString("TYPE");
            // An unknown or missing TYPE leaves the user id, the not-user id and the status filter
            // all null.
            if (ValidationUtils.isEqual(type, "MY_TA_DA")) {
                userId = UserUtils.getUserId(this);
            } else if (ValidationUtils.isEqual(type,  "FIELD_FORCE_TA_DA")) {
                userId = bundle.getLong("USER_ID_KEY");
            } else if (ValidationUtils.isEqual(type, "FIELD_FORCE_PENDING_TA_DA")) {
                notUserId = UserUtils.getUserId(this);
                ApprovalStatusFilter approveFilterStatus = ApprovalStatusFilter.PENDING;
                // Approver permissions widen the status filter. Forward and approve together give
                // PENDING_AND_FORWARDED, approve alone gives FORWARDED, and anything else keeps
                // PENDING.
                if (PermissionChecker.hasPermission(this, PermissionKey.FORWARD_DAILY_TA_DA_CLAIM) && PermissionChecker.hasPermission(this,PermissionKey.APPROVE_DAILY_TA_DA_CLAIM)) {
                    approveFilterStatus = ApprovalStatusFilter.PENDING_AND_FORWARDED;
                } else if (PermissionChecker.hasPermission(this, PermissionKey.APPROVE_DAILY_TA_DA_CLAIM)) {
                    approveFilterStatus = ApprovalStatusFilter.FORWARDED;
                }
                approveFilter = approveFilterStatus.name();
                showNameAndMarket = true;
            }
        }
    }

    @Override
    protected void createHelpers() {
        super.createHelpers();
        // The shown month defaults to the current month until the filter screen returns another
        // one.
        filterDate = Calendar.getInstance();
    }

    @Override
    protected void bindViews() {
        super.bindViews();

        monthYearText = findViewById(R.id.tv_month_year);

        dataContainer = findViewById(R.id.ll_ta_da_data);
        noDataContainer = findViewById(R.id.ll_ta_da_no_data);

        nameText = findViewById(R.id.tv_name);
        nameBorder = findViewById(R.id.border_name);
        marketText = findViewById(R.id.tv_market);
        marketBorder = findViewById(R.id.border_market);
    }

    @Override
    protected void populateViews() {
        super.populateViews();
        updateMonthTitle();
        // Draws whatever claims are held at this point; rows from the server arrive later through
        // onResult.
        refreshList();
    }

    @Override
    protected void applyVisibility() {
        super.applyVisibility();
        setVisible(nameText, showNameAndMarket);
        setVisible(nameBorder, showNameAndMarket);
        setVisible(marketText, showNameAndMarket);
        setVisible(marketBorder, showNameAndMarket);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.ta_da_list_menu, menu);

        // The add action is visible only to users allowed to claim TA through the form with DA and
        // mileage.
        boolean canClaim = PermissionChecker.hasPermission(this, PermissionKey.CLAIM_TA_USING_FORM_WITH_DA_AND_MILEAGE);
        menu.findItem(R.id.action_add).setVisible(canClaim);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_add) {
            openAddClaim();
            return true;
        } else if (item.getItemId() == R.id.action_filter) {
            openFilter();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // A cancelled result, or one without extras, returns early with no reload. Otherwise
            // the new month is stored and shown, and control falls into the add-claim case so the
            // list reloads.
            case 1001:  // filter
                if (resultCode != RESULT_OK) {
                    return;
                }
                if (data == null) return;
                Bundle bundle = data.getExtras();
                if (bundle == null) return;
                filterDate = (Calendar) bundle.getSerializable("FILTER_DATE");
                updateMonthTitle();
                // falls through to reload the list
            case 101:   // add claim
                // Coming back from the add-claim screen reloads the list whatever the result code.
                // The details screen's request code matches no case, so nothing reloads after it.
                loadData();
                break;
        }
    }

    private void openFilter() {
        Intent intent = new Intent(this, TaDaListFilterActivity.class);
        // Passes the current month so the filter screen opens with it already selected.
        intent.putExtra("FILTER_DATE", filterDate);
        this.startActivityForResult(intent, 1001);
    }

    private void openDetails(DailyTaDaClaimDTO d) {
        Intent intent = new Intent(this, TaDaDetailsActivity.class);
        intent.putExtra("TA_DA_DETAILS", d);
        this.startActivityForResult(intent, 1008);
    }

    private void openAddClaim() {
        Intent intent = new Intent(this, HomeActivity.class);
        // Opens the claim form inside the home screen as a middleware destination. The menu item
        // carries the title, the icon and the navigation destination.
        MiddlewareMenuItem item = new MiddlewareMenuItem(R.string.title_ta_da_claim, R.drawable.ic_menu_ta_da, R.id.dest_ta_da_claim);
        Bundle bundle = new Bundle();
        bundle.putBoolean("AS_MIDDLEWARE", true);
        bundle.putSerializable("MIDDLEWARE_BUNDLE", item);
        intent.putExtras(bundle);
        this.startActivityForResult(intent, 101);
    }

    /**
     * Rebuilds every row each time: the container is emptied, then one view is added per non-null
     * claim. An empty list shows the no-data view instead.
     */
    private void refreshList() {
        if (ValidationUtils.isEmpty(claims)) {
            noDataContainer.setVisibility(View.VISIBLE);
            dataContainer.setVisibility(View.GONE);
        } else {
            noDataContainer.setVisibility(View.GONE);
            dataContainer.setVisibility(View.VISIBLE);
            dataContainer.removeAllViews();
            for (DailyTaDaClaimDTO claim : claims) {
                View row = createItemView(claim);
                if (row != null) {
                    dataContainer.addView(row);
                }
            }
        }
    }

    private void updateMonthTitle() {
        String monthYear = DateUtils.formatMonthYear(filterDate);
        monthYear = UiUtils.getDisplayText(this, monthYear);
        monthYearText.setText(monthYear);
    }

    private View createItemView(final DailyTaDaClaimDTO item) {
        if (item == null) return null;
        Context context = this;
        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(R.layout.listitem_ta_da, null);

        TextView dateText = v.findViewById(R.id.tv_date);
        TextView statusText = v.findViewById(R.id.tv_status);
        TextView nameText = v.findViewById(R.id.tv_name);
        View nameBorder = v.findViewById(R.id.border_name);
        TextView marketText = v.findViewById(R.id.tv_market);
        View marketBorder = v.findViewById(R.id.border_market);
        TextView taText = v.findViewById(R.id.tv_ta);
        TextView daText = v.findViewById(R.id.tv_da);

        // Only the day of the month is shown, underlined and in the blue text color. For example,
        // a claim dated the 7th shows 7. A date that cannot be parsed leaves the layout's default
        // text.
        Calendar date = DateUtils.parseDate(item.getClaimDate());
        if (date != null) {
            String dateTxt = UiUtils.formatNumber(this, date.get(Calendar.DATE));
            dateText.setText(dateTxt);
            int red = context.getResources().getColor(R.color.colorTextBlue);
            dateText.setTextColor(red);
            dateText.setPaintFlags(dateText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        }
        CharSequence spannable = UiUtils.getStatusText(this, item.getStatus());
        statusText.setText(spannable, TextView.BufferType.SPANNABLE);

        // These views are only switched on here. When the flag is false they keep the visibility
        // set in the row layout.
        if (showNameAndMarket) {
            nameText.setVisibility(View.VISIBLE);
            nameBorder.setVisibility(View.VISIBLE);
            marketText.setVisibility(View.VISIBLE);
            marketBorder.setVisibility(View.VISIBLE);
        }
        UserDTO user = item.getUser();
        if (user != null) {
            // Shown as "code - name", with each part passed through getDisplayText.
            String _nameText = String.format("%s - %s", UiUtils.getDisplayText(this, user.getUserCode()), UiUtils.getDisplayText(this, user.getUserName()));
            nameText.setText(_nameText);
        }
        MarketDTO market = item.getMarket();
        if (market != null) {
            String _marketText = UiUtils.getDisplayText(this, market.getMarketName());
            marketText.setText(_marketText);
        }

        // The TA and DA amounts are formatted with the same shared string resource.
        String _taText = UiUtils.formatString(this, R.string.common_double_tv, item.getTA());
        taText.setText(_taText);
        String _daText = UiUtils.formatString(this, R.string.common_double_tv, item.getDA());
        daText.setText(_daText);

        // The lambda captures this row's claim, so a tap opens the details screen for that claim.
        v.setOnClickListener(view -> onClaimClicked(item, view));
        return v;
    }

    private void onClaimClicked(DailyTaDaClaimDTO claim, View view) {
        openDetails(claim);
    }

    private void loadClaims() {
        SearchCriteriaDTO criteria = new SearchCriteriaDTO();
        criteria.setUserId(userId);
        criteria.setNotUserId(notUserId);
        criteria.setApproveFilter(approveFilter);
        // Whatever day filterDate holds, the range runs from the first to the last day of its
        // month.
        String fromDate = DateUtils.formatDate(DateUtils.startOfMonth(filterDate));
        criteria.setFromDate(fromDate);
        String toDate = DateUtils.formatDate(DateUtils.endOfMonth(filterDate));
        criteria.setToDate(toDate);
        // Results come back through onResult, because this activity is passed as the response
        // listener.
        new DailyTaDaClaimLoader(this, this).load(criteria);
    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_ta_da_list);
    }

    @Override
    protected void loadData() {
        super.loadData();
        // The filter and add-claim results reach this method, so claims are refetched with the
        // current criteria.
        loadClaims();
    }

    @Override
    public void onResult(ApiResult result) {
        if (result == null) return;
        String request = result.getKey();
        // Results are matched by request name, and responses for other requests are ignored.
        if (ValidationUtils.isEqual(request, DailyTaDaClaimLoader.REQUEST_NAME)) {
            try {
                // The data is cast without a type check. An exception from the cast or the redraw
                // is only printed.
                claims = (List<DailyTaDaClaimDTO>) result.getData();
                refreshList();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
}
