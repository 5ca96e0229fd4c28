/*
 * Shows one visit handed over in the intent: readIntentExtras takes it from the extras, and
 * populateViews writes five of its fields into the layout's text views, each through
 * UiUtils.getDisplayText.
 */
package com.dalveno.generic.ui.visit;

import android.widget.TextView;

import com.dalveno.generic.dto.VisitDTO;
import com.dalveno.rtm.R;

import base.BaseActivity;
import utils.UiUtils;

/** One visit, as the list handed it over (VISIT_DETAILS_KEY): whom, when, why, by whom, its status. */
public class VisitDetailsActivity extends BaseActivity {

    private VisitDTO visit;

    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_visit_details);
    }

    @Override
    protected void readIntentExtras() {
        visit = (VisitDTO) getIntent().getSerializableExtra("VISIT_DETAILS_KEY");
    }

    @Override
    protected void populateViews() {
        // With no visit in the extras, the views keep the text the layout gives them.
        if (visit == null) return;
        show(R.id.tv_visit_entity, visit.getEntityName());
        show(R.id.tv_visit_date, visit.getVisitDate());
        show(R.id.tv_visit_purpose, visit.getPurpose());
        show(R.id.tv_visit_by, visit.getVisitedBy());
        show(R.id.tv_visit_status, visit.getApproveStatus());
    }

    /**
     * The view under id must be a TextView, or the cast fails.
     */
    private void show(int id, String text) {
        ((TextView) findViewById(id)).setText(UiUtils.getDisplayText(this, text));
    }
}
