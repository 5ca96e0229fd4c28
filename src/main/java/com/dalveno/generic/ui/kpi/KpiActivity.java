/*
 * Shows one member's KPIs for the month fixed when the activity is created. populateViews writes
 * the header, and loadData asks FieldForceService for that user and month. On success each KPI
 * becomes one text line in a plain list. Without a user or id no request is made and the summary
 * says so. A failed call shows a dialog with the throwable's message.
 */
package com.dalveno.generic.ui.kpi;

import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dalveno.generic.dto.KpiDTO;
import com.dalveno.generic.response.ContentListResponse;
import com.dalveno.rtm.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import api.ApiCallback;
import base.BaseActivity;
import dto.UserDto;
import helper.ApiClientProvider;
import retrofit2.Response;
import services.FieldForceService;
import utils.UiUtils;

/** A member's KPIs for the current month (USER_DETAILS_KEY): target, achievement and its share. */
public class KpiActivity extends BaseActivity {

    private UserDto user;
    private TextView header;
    private TextView summary;
    private ListView kpis;
    /**
     * Year and month as yyyy-MM, fixed at construction and used both in the header and as the
     * query value; Locale.US keeps the digits ASCII.
     */
    private final String month = new SimpleDateFormat("yyyy-MM", Locale.US).format(Calendar.getInstance().getTime());

    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_people_lines);
    }

    @Override
    protected void readIntentExtras() {
        user = (UserDto) getIntent().getSerializableExtra("USER_DETAILS_KEY");
    }

    @Override
    protected void bindViews() {
        header = findViewById(R.id.tv_header);
        summary = findViewById(R.id.tv_summary);
        kpis = findViewById(R.id.lv_lines);
    }

    @Override
    protected void populateViews() {
        header.setText(UiUtils.formatString(this, R.string.kpi_header, UiUtils.getDisplayText(this, user == null ? null : user.getName()), month));
    }

    @Override
    protected void loadData() {
        // No request can be made without an id, so the summary explains that and the list stays
        // empty.
        if (user == null || user.getId() == null) {
            summary.setText(R.string.tracking_no_user);
            return;
        }
        ApiClientProvider.get(this).create(FieldForceService.class).getKpis(user.getId(), month)
                .enqueue(new ApiCallback<ContentListResponse<KpiDTO>>(this) {
                    @Override
                    public void onSuccess(Response<ContentListResponse<KpiDTO>> response) {
                        List<String> lines = new ArrayList<>();
                        // A missing body or data leaves lines empty, which shows the none message.
                        if (response.body() != null && response.body().getData() != null) {
                            for (KpiDTO k : response.body().getData().getContent()) lines.add(line(k));
                        }
                        kpis.setAdapter(new ArrayAdapter<>(KpiActivity.this, android.R.layout.simple_list_item_1, lines));
                        // Passing null clears the summary whenever there are lines.
                        summary.setText(lines.isEmpty() ? getString(R.string.kpi_none) : null);
                    }

                    @Override
                    public void onError(Throwable t) {
                        showErrorDialog(R.string.dialog_title_error, t.getMessage());
                    }
                });
    }

    /** "Name: achieved / target (share%)"; no share without a target. */
    private static String line(KpiDTO k) {
        // Missing values count as 0. Target 200 and achieved 150 give "Calls: 150 / 200 (75%)",
        // while a target of 0 gives "Calls: 150 / 0" with no share, avoiding a division by zero.
        double target = k.getTarget() == null ? 0 : k.getTarget();
        double achieved = k.getAchieved() == null ? 0 : k.getAchieved();
        String share = target > 0 ? String.format(Locale.US, " (%.0f%%)", achieved * 100 / target) : "";
        return String.format(Locale.US, "%s: %.0f / %.0f%s", k.getName(), achieved, target, share);
    }
}
