/*
 * Drives one team member's attendance screen, reached by tapping the first row of the team
 * presence list, which fires an intent that the test starts itself. One test approves one pending
 * record and rejects another, then reads the stored records. The other test first removes
 * APPROVE_ATTENDANCE from the user's permissions, so only forwarding is offered. Status text and
 * buttons are read from rows freshly inflated through the adapter's getView, so each read shows
 * the adapter's current data.
 */
package com.dalveno.rtm.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalveno.generic.ui.HomeActivity;
import com.dalveno.generic.ui.attendance.UserAttendanceActivity;
import com.dalveno.generic.ui.team.TeamPresenceSummaryDetailsFragment;
import com.dalveno.rtm.R;
import com.dalveno.rtm.support.Screens;
import com.dalveno.rtm.support.SignedInTestBase;
import com.google.gson.JsonArray;
import com.google.gson.JsonPrimitive;

import org.junit.Test;

import java.util.List;

public class UserAttendanceTest extends SignedInTestBase {

    @Test
    public void aMembersAttendanceIsApprovedAndRejectedFromTheTeamPresence() {
        UserAttendanceActivity screen = openSabbirsAttendance();
        ListView list = screen.findViewById(R.id.list_view);
        // yesterday's IN is approved; yesterday's OUT and today's IN wait for a decision
        assertEquals(List.of("APPROVED", "PENDING", "PENDING"), statuses(list));
        assertTrue(texts(row(list, 0)).containsAll(List.of("Sabbir Hossain", "Code: FF-011", "Type: IN")));
        // The approved row offers no approve button.
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.btn_approve).getVisibility());
        // While the user holds APPROVE_ATTENDANCE, a pending row shows no forward button; the
        // second test shows it once that permission is gone.
        assertEquals(View.GONE, row(list, 1).findViewById(R.id.btn_forward).getVisibility());

        // Each click is awaited before the next, so the second click acts on a list that already
        // shows the first decision.
        row(list, 2).findViewById(R.id.btn_approve).performClick();
        await(() -> statuses(list).get(2).equals("APPROVED"));
        row(list, 1).findViewById(R.id.btn_reject).performClick();
        await(() -> statuses(list).get(1).equals("REJECTED"));
        // The server store is read by record id, proving the decisions reached the server and not
        // only the list.
        assertEquals(true, server.store.find("attendances", 1).get("isApproved").getAsBoolean());
        // A rejected record stays not forwarded.
        assertEquals(false, server.store.find("attendances", 3).get("forwarded").getAsBoolean());
    }

    @Test
    public void withoutTheRightToApproveAPendingAttendanceIsForwarded() {
        // The permission is removed before the screen opens, so the change is in place when the
        // screen loads.
        JsonArray permissions = server.store.list("users").get(0).getAsJsonArray("permissions");
        permissions.remove(new JsonPrimitive("APPROVE_ATTENDANCE"));
        UserAttendanceActivity screen = openSabbirsAttendance();
        ListView list = screen.findViewById(R.id.list_view);
        assertEquals(View.GONE, row(list, 2).findViewById(R.id.btn_approve).getVisibility());
        row(list, 2).findViewById(R.id.btn_forward).performClick();
        await(() -> statuses(list).get(2).equals("FORWARDED"));
        // forwarded: it waits for someone who may approve
        assertEquals(View.GONE, row(list, 2).findViewById(R.id.btn_forward).getVisibility());
        assertEquals(View.GONE, row(list, 2).findViewById(R.id.btn_reject).getVisibility());
    }

    private UserAttendanceActivity openSabbirsAttendance() {
        HomeActivity home = TeamPresenceTest.openTeamEntry("Team presence");
        await(() -> Screens.current(home) instanceof TeamPresenceSummaryDetailsFragment);
        RecyclerView presence = home.findViewById(R.id.rv_presence_list);
        // Clicking before the three presence rows are bound would find no row 0.
        await(() -> presence.getAdapter().getItemCount() == 3);
        Screens.row(presence, 0).itemView.performClick();
        // Robolectric records the started intent instead of launching it; starting the activity
        // from that same intent keeps its extras.
        Intent opened = shadowOf(home).getNextStartedActivity();
        UserAttendanceActivity screen = Screens.start(UserAttendanceActivity.class, opened);
        ListView list = screen.findViewById(R.id.list_view);
        // Both the adapter and its three rows must be present before the caller reads positions 0
        // to 2.
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        return screen;
    }

    private static View row(ListView list, int position) {
        // A null convertView makes the adapter inflate a new row on every call, so a row taken
        // earlier does not update; callers fetch it again after each change.
        return list.getAdapter().getView(position, null, list);
    }

    private static List<String> statuses(ListView list) {
        List<String> shown = new java.util.ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Statuses come back in adapter order, one per row, so index 2 in a caller means the
            // third row.
            shown.add(((android.widget.TextView) row(list, i).findViewById(R.id.tv_status)).getText().toString());
        }
        return shown;
    }
}
