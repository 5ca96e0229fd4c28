/*
 * Fetches each team member's latest tracking point once when the screen loads and turns each into
 * one text line in a plain list, with the number of lines in the summary. It shares the
 * people-lines layout with TrackingMapActivity.
 */
package com.dalveno.generic.ui.tracking;

import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dalveno.generic.dto.TrackingPointDTO;
import com.dalveno.generic.response.ContentListResponse;
import com.dalveno.rtm.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import api.ApiCallback;
import base.BaseActivity;
import helper.ApiClientProvider;
import retrofit2.Response;
import services.FieldForceService;
import utils.UiUtils;

/**
 * Where each team member was last seen. The map is a renderer that can't run here: the screen
 * lists the markers it would place, one per member.
 */
public class FieldForceCurrentLocationMapActivity extends BaseActivity {

    private TextView header;
    private TextView summary;
    private ListView markers;

    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_people_lines);
    }

    @Override
    protected void bindViews() {
        header = findViewById(R.id.tv_header);
        summary = findViewById(R.id.tv_summary);
        markers = findViewById(R.id.lv_lines);
    }

    @Override
    protected void populateViews() {
        header.setText(R.string.ff_current_location);
    }

    @Override
    protected void loadData() {
        ApiClientProvider.get(this).create(FieldForceService.class).getCurrentLocations()
                .enqueue(new ApiCallback<ContentListResponse<TrackingPointDTO>>(this) {
                    @Override
                    public void onSuccess(Response<ContentListResponse<TrackingPointDTO>> response) {
                        // A missing body or data leaves this empty, so the list shows nothing and
                        // the summary counts 0.
                        List<String> lines = new ArrayList<>();
                        if (response.body() != null && response.body().getData() != null) {
                            for (TrackingPointDTO p : response.body().getData().getContent()) {
                                // One line per point, with coordinates to five decimals in US
                                // format, for example "Name: 12.97160, 77.59460 at 10:15"; the
                                // time is printed as the DTO returns it.
                                lines.add(String.format(Locale.US, "%s: %.5f, %.5f at %s", p.getUserName(), p.getLatitude(), p.getLongitude(), p.getTime()));
                            }
                        }
                        markers.setAdapter(new ArrayAdapter<>(FieldForceCurrentLocationMapActivity.this, android.R.layout.simple_list_item_1, lines));
                        // The count is the number of lines, which equals the number of points
                        // received.
                        summary.setText(UiUtils.formatString(FieldForceCurrentLocationMapActivity.this, R.string.ff_markers, lines.size()));
                    }

                    @Override
                    public void onError(Throwable t) {
                        // On failure the list and summary keep what they showed before; only a
                        // dialog appears.
                        showErrorDialog(R.string.dialog_title_error, t.getMessage());
                    }
                });
    }
}
