/*
 * Part of the stand-in server (see StubServer): the signed-in user's tour-allowance claims, listed
 * by days and approval state, and added one a day at the daily rate. Seed data:
 * stubs/data/tourAllowance.json, where each claim's day is given as days from today (dayOffset).
 * Tour types are served by SalesRoutes (tour-type/list).
 */
package stub;

import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

class TourAllowanceRoutes {

    static void register(StubServer s) {
        for (JsonObject c : s.store.list("tourAllowanceClaims")) {
            if (c.has("dayOffset")) {
                Calendar day = Calendar.getInstance();
                day.add(Calendar.DAY_OF_MONTH, c.get("dayOffset").getAsInt());
                c.addProperty("claimDate", FieldRoutes.api(day.getTime()));
                c.remove("dayOffset");
            }
        }
        // the user's claims from one day to another (both included) in an approval state (ALL or none: every state), latest first
        s.route("POST", "tour-allowance-claim/list", req -> {
            JsonObject body = req.bodyObject();
            String from = FieldRoutes.api(FieldRoutes.parse(FieldRoutes.text(body, "fromDate")));
            String to = FieldRoutes.api(FieldRoutes.parse(FieldRoutes.text(body, "toDate")));
            String state = FieldRoutes.text(body, "approveFilter");
            long me = ProfileRoutes.me(s, req).get("id").getAsLong();
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject c : s.store.list("tourAllowanceClaims")) {
                String day = FieldRoutes.text(c, "claimDate");
                if (c.get("userId").getAsLong() != me) continue;
                if (state != null && !state.equals("ALL") && !state.equals(FieldRoutes.state(c))) continue;
                if ((from != null && day.compareTo(from) < 0) || (to != null && day.compareTo(to) > 0)) continue;
                JsonObject row = c.deepCopy();
                row.addProperty("status", FieldRoutes.state(c));
                rows.add(row);
            }
            rows.sort((a, b) -> FieldRoutes.text(b, "claimDate").compareTo(FieldRoutes.text(a, "claimDate")));
            JsonObject data = new JsonObject();
            data.add("content", Store.toArray(rows));
            return StubServer.ok(data);
        });
        // a claim for a day, pending, at the daily rate; a day the user has claimed already is refused
        s.route("POST", "tour-allowance-claim/add", req -> {
            Date date = FieldRoutes.parse(FieldRoutes.text(req.bodyObject(), "claimDate"));
            if (date == null) throw new StubServer.Failure(400, "The day is required");
            String day = FieldRoutes.api(date);
            long me = ProfileRoutes.me(s, req).get("id").getAsLong();
            if (!s.store.filter("tourAllowanceClaims", c -> c.get("userId").getAsLong() == me && day.equals(FieldRoutes.text(c, "claimDate"))).isEmpty()) {
                throw new StubServer.Failure(400, "The allowance for " + day + " is already claimed");
            }
            JsonObject claim = new JsonObject();
            claim.addProperty("userId", me);
            claim.addProperty("claimDate", day);
            claim.add("amount", s.store.list("tourAllowanceRates").get(0).get("dailyAmount"));
            claim.add("approved", JsonNull.INSTANCE);
            return StubServer.ok(FieldRoutes.idData(s.store.add("tourAllowanceClaims", claim)));
        });
    }
}
