/*
 * Each overridden step first runs VisitDetailsActivity's version, which handles the visit part. It
 * then adds the engagement part, read from the same VISIT_DETAILS_KEY extra cast to EngagementDTO.
 * The route button passes that engagement on to the map screen.
 */
package com.dalveno.generic.ui.engagement;

import android.content.Intent;
import android.widget.TextView;

import com.dalveno.generic.dto.EngagementDTO;
import com.dalveno.generic.dto.LocationDTO;
import com.dalveno.generic.ui.visit.VisitDetailsActivity;
import com.dalveno.rtm.R;

import utils.UiUtils;

/**
 * One engagement, as the list handed it over (VISIT_DETAILS_KEY): the visit's details, its length
 * and its check-in and check-out positions and times; the route button opens its map.
 */
public class EngagementDetailsActivity extends VisitDetailsActivity {

    private EngagementDTO engagement;

    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_engagement_details);
    }

    @Override
    protected void readIntentExtras() {
        super.readIntentExtras();
        engagement = (EngagementDTO) getIntent().getSerializableExtra("VISIT_DETAILS_KEY");
    }

    @Override
    protected void bindListeners() {
        super.bindListeners();
        findViewById(R.id.btn_route_map).setOnClickListener(v -> openMap());
    }

    @Override
    protected void populateViews() {
        super.populateViews();
        // Without an engagement the visit part is still shown, and the engagement lines keep
        // whatever the layout holds.
        if (engagement == null) return;
        ((TextView) findViewById(R.id.tv_duration)).setText(UiUtils.formatString(this, R.string.engagement_duration_tv,
                engagement.getDuration() == null ? null : engagement.getDuration() / 60));
        ((TextView) findViewById(R.id.tv_check_in)).setText(UiUtils.formatString(this, R.string.engagement_check_in_tv,
                engagement.getCheckInTime(), position(engagement.getCheckInLocation())));
        ((TextView) findViewById(R.id.tv_check_out)).setText(UiUtils.formatString(this, R.string.engagement_check_out_tv,
                engagement.getCheckOutTime(), position(engagement.getCheckOutLocation())));
    }

    private static String position(LocationDTO location) {
        // Joins latitude and longitude with a comma, so 12.5 and 77.25 give "12.5, 77.25"; a
        // missing location passes null to the format.
        return location == null ? null : location.getLatitude() + ", " + location.getLongitude();
    }

    private void openMap() {
        Intent intent = new Intent(this, EngagementMapActivity.class);
        // The map screen receives the engagement under ENGAGEMENT, which is null when the extra
        // was missing.
        intent.putExtra("ENGAGEMENT", engagement);
        startActivity(intent);
    }
}
