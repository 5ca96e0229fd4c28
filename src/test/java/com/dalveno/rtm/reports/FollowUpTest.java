package com.dalveno.rtm.reports;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;

import com.dalveno.generic.ui.HomeActivity;
import com.dalveno.rtm.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import model.MiddlewareMenuItem;

public class FollowUpTest extends ReportTestBase {

    /** Opened through HomeActivity with the record's id (as the list screens open details): its dates, in order. */
    @Test
    public void showsTheRecordsFollowUpDates() {
        store("followUps", "{detailsId:1,date:'2026-12-31'}");
        open(); // signed in, as when a list screen opens the details
        await(() -> auth.TokenHelper.getToken(context) != null);
        Bundle args = new Bundle();
        args.putLong("DETAILS_ID_KEY", 1L);
        Intent intent = new Intent(context, HomeActivity.class);
        intent.putExtra(HomeActivity.AS_MIDDLEWARE, true);
        intent.putExtra(HomeActivity.MIDDLEWARE_BUNDLE, new MiddlewareMenuItem(R.string.menu_follow_up, R.drawable.ic_menu_follow_up, R.id.dest_follow_up, args));
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
        await(() -> screen(activity).contains("05 Dec 2026|20 Dec 2026|31 Dec 2026"));
        assertTrue(!screen(activity).contains("15 Dec 2026"));
    }

    /** From the menu there is no record id: the request goes out for id 0 and the empty state shows. */
    @Test
    public void withoutARecordTheEmptyStateShows() {
        HomeActivity activity = open("Summary", "Follow-ups");
        await(() -> screen(activity).contains("No follow-up dates."));
        assertTrue(server.getRequestLog().contains("GET follow-up/list/0"));
    }
}
