/*
 * Loads one user's tracking points for one date and lists them in the order the server returns
 * them, each with its time and coordinates. It then sums the great-circle hops between consecutive
 * points into the distance shown in the summary. The user and date come from the extras. Without a
 * usable user id no request is made and the summary says so.
 */
package com.dalveno.generic.ui.tracking;

import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dalveno.generic.dto.TrackingPointDTO;
import com.dalveno.generic.response.ContentListResponse;
import com.dalveno.rtm.R;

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
import utils.DateUtils;
import utils.UiUtils;

/**
 * One member's movement on a day (USER_DETAILS_KEY, CALENDAR_KEY). The map itself is a renderer
 * that can't run here: the screen lists the points the map would join, in order, and the distance
 * of that path.
 */
public class TrackingMapActivity extends BaseActivity {

    private UserDto user;
    private Calendar date;
    private TextView header;
    private TextView summary;
    private ListView points;

    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_people_lines);
    }

    @Override
    protected void readIntentExtras() {
        user = (UserDto) getIntent().getSerializableExtra("USER_DETAILS_KEY");
        date = (Calendar) getIntent().getSerializableExtra("CALENDAR_KEY");
        // A missing date falls back to today, so the header and the request always have a date.
        if (date == null) date = Calendar.getInstance();
    }

    @Override
    protected void bindViews() {
        header = findViewById(R.id.tv_header);
        summary = findViewById(R.id.tv_summary);
        points = findViewById(R.id.lv_lines);
    }

    @Override
    protected void populateViews() {
        header.setText(UiUtils.formatString(this, R.string.tracking_header,
                UiUtils.getDisplayText(this, user == null ? null : user.getName()), DateUtils.formatDate(date)));
    }

    @Override
    protected void loadData() {
        // Without a user or an id only this message is shown and the list stays empty.
        if (user == null || user.getId() == null) {
            summary.setText(R.string.tracking_no_user);
            return;
        }
        // The date goes to the server in DateUtils' API format, separate from the display format
        // used in the header.
        ApiClientProvider.get(this).create(FieldForceService.class).getTrack(user.getId(), DateUtils.formatApiDate(date))
                .enqueue(new ApiCallback<ContentListResponse<TrackingPointDTO>>(this) {
                    @Override
                    public void onSuccess(Response<ContentListResponse<TrackingPointDTO>> response) {
                        // A missing body or data is treated as an empty track.
                        List<TrackingPointDTO> track = response.body() == null || response.body().getData() == null
                                ? new ArrayList<>() : response.body().getData().getContent();
                        showTrack(track);
                    }

                    @Override
                    public void onError(Throwable t) {
                        showErrorDialog(R.string.dialog_title_error, t.getMessage());
                    }
                });
    }

    private void showTrack(List<TrackingPointDTO> track) {
        List<String> lines = new ArrayList<>();
        double km = 0;
        for (int i = 0; i < track.size(); i++) {
            TrackingPointDTO p = track.get(i);
            lines.add(String.format(Locale.US, "%s  %.5f, %.5f", p.getTime(), p.getLatitude(), p.getLongitude()));
            // Each point after the first adds its distance from the one before it, so the total
            // follows the path order and a single point gives 0.00 km.
            if (i > 0) km += distanceKm(track.get(i - 1), p);
        }
        points.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, lines));
        // An empty track shows its own message instead of a summary with zero points.
        summary.setText(track.isEmpty() ? getString(R.string.tracking_no_points)
                : UiUtils.formatString(this, R.string.tracking_summary, track.size(), String.format(Locale.US, "%.2f", km)));
    }

    /** Great-circle distance between two points. */
    static double distanceKm(TrackingPointDTO a, TrackingPointDTO b) {
        // Haversine formula with a mean Earth radius of 6371 km. Two points one degree of latitude
        // apart on the same meridian give dLat ≈ 0.017453 rad and h ≈ 7.615e-5, which comes to
        // about 111.19 km.
        double lat1 = Math.toRadians(a.getLatitude()), lat2 = Math.toRadians(b.getLatitude());
        double dLat = lat2 - lat1, dLng = Math.toRadians(b.getLongitude() - a.getLongitude());
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * 6371 * Math.asin(Math.sqrt(h));
    }
}
