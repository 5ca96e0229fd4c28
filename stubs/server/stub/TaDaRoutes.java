/*
 * Part of the stand-in server (see StubServer): travel and daily allowances (stubs/data/tada.json).
 * A daily TA/DA claim is one user's TA and DA for one day; it is searched by owner (userId or
 * everyone but notUserId), month range and approval state, forwarded and then approved or rejected
 * by the owner's manager. A day's claim information counts the user's stored visits
 * (visits.json) against the targets of taDaAllowances; a TA claim for a day is stored as a daily
 * claim whose DA is the user's daily allowance when both visit targets are met. TA claim requests
 * are the user's own claims in a date range. Seed claims are dated in the current month by slot
 * (the slot-th day that is neither today nor yesterday, which the claim form's tests use) or
 * monthsAgo/day.
 */
package stub;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

class TaDaRoutes {

    static void register(StubServer s) {
        LocalDate today = LocalDate.now();
        List<LocalDate> free = new ArrayList<>();
        for (int d = 1; d <= today.lengthOfMonth(); d++) {
            LocalDate day = today.withDayOfMonth(d);
            if (!day.equals(today) && !day.equals(today.minusDays(1))) free.add(day);
        }
        for (JsonObject c : s.store.list("dailyTaDaClaims")) {
            LocalDate day = c.has("slot") ? free.get(c.get("slot").getAsInt())
                    : today.minusMonths(c.get("monthsAgo").getAsLong()).withDayOfMonth(c.get("day").getAsInt());
            c.addProperty("claimDate", day.toString());
            c.remove("slot");
            c.remove("monthsAgo");
            c.remove("day");
        }
        s.route("POST", "daily-ta-da-claim/search", req -> {
            JsonObject body = req.bodyObject();
            Long userId = PeopleRoutes.number(body, "userId");
            Long notUserId = PeopleRoutes.number(body, "notUserId");
            String filter = FieldRoutes.text(body, "approveFilter");
            String from = FieldRoutes.api(FieldRoutes.parse(FieldRoutes.text(body, "fromDate")));
            String to = FieldRoutes.api(FieldRoutes.parse(FieldRoutes.text(body, "toDate")));
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject c : s.store.list("dailyTaDaClaims")) {
                long owner = c.get("userId").getAsLong();
                if (userId != null && owner != userId) continue;
                if (notUserId != null && owner == notUserId) continue;
                if (!matches(filter, status(c))) continue;
                String date = FieldRoutes.text(c, "claimDate");
                if (from != null && date.compareTo(from) < 0) continue;
                if (to != null && date.compareTo(to) > 0) continue;
                rows.add(c);
            }
            rows.sort((a, b) -> FieldRoutes.text(a, "claimDate").compareTo(FieldRoutes.text(b, "claimDate")));
            List<JsonObject> shown = new ArrayList<>();
            for (JsonObject c : rows) shown.add(shown(s, c));
            return PeopleRoutes.content(shown);
        });
        // forwarded (true, or false to reject at the forward step) or isApproved, by the owner's manager
        s.route("POST", "daily-ta-da-claim/status", req -> {
            JsonObject body = req.bodyObject();
            JsonObject c = s.store.find("dailyTaDaClaims", PeopleRoutes.parseId(FieldRoutes.text(body, "id")));
            if (c == null) throw new StubServer.Failure(404, "No such TA/DA claim");
            if (!req.user.equals(ExpenseClaimRoutes.manager(s, c.get("userId").getAsLong()))) throw new StubServer.Failure(403, "Not your team's claim");
            long me = ExpenseClaimRoutes.me(s, req.user).get("id").getAsLong();
            String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
            JsonElement forwarded = body.get("forwarded");
            JsonElement approved = body.get("isApproved");
            if (forwarded != null && !forwarded.isJsonNull()) {
                if (!"PENDING".equals(status(c))) throw new StubServer.Failure(400, "Only a pending claim can be forwarded");
                c.addProperty("forwarded", forwarded.getAsBoolean());
                c.addProperty("forwardedBy", me);
                c.addProperty("forwardedAt", now);
            } else if (approved != null && !approved.isJsonNull()) {
                String state = status(c);
                if (!state.equals("PENDING") && !state.equals("FORWARDED")) throw new StubServer.Failure(400, "The claim is already decided");
                c.addProperty("isApproved", approved.getAsBoolean());
                c.addProperty("approvedBy", me);
                c.addProperty("approvedAt", now);
            } else {
                throw new StubServer.Failure(400, "Forward, approve or reject?");
            }
            return StubServer.ok(FieldRoutes.idData(c.get("id").getAsLong()));
        });
        s.route("GET", "ta-claim/info", req -> {
            LocalDate day = day(req.query.get("date"));
            JsonObject me = ExpenseClaimRoutes.me(s, req.user);
            return StubServer.ok(info(s, me, day));
        });
        s.route("POST", "ta-claim/submit", req -> {
            JsonObject body = req.bodyObject();
            LocalDate day = day(FieldRoutes.text(body, "date"));
            JsonElement ta = body.get("ta");
            if (ta == null || ta.isJsonNull() || ta.getAsDouble() <= 0) throw new StubServer.Failure(400, "The transport expense must be more than zero");
            JsonObject me = ExpenseClaimRoutes.me(s, req.user);
            JsonObject info = info(s, me, day);
            if (info.get("ta").getAsDouble() > 0) throw new StubServer.Failure(400, "TA is already claimed for " + day);
            JsonObject allowance = allowance(s, me.get("id").getAsLong());
            boolean met = info.get("visitedDistributor").getAsInt() >= info.get("distributorVisitTarget").getAsInt()
                    && info.get("visitedRetailer").getAsInt() >= info.get("retailerVisitTarget").getAsInt();
            JsonObject c = new JsonObject();
            c.add("userId", me.get("id"));
            c.addProperty("claimDate", day.toString());
            c.add("market", allowance == null ? JsonNull.INSTANCE : allowance.get("market"));
            c.addProperty("ta", ta.getAsDouble());
            c.addProperty("da", met && allowance != null ? allowance.get("dailyAllowance").getAsDouble() : 0.0);
            c.add("approvedTa", JsonNull.INSTANCE);
            c.add("forwarded", JsonNull.INSTANCE);
            c.add("isApproved", JsonNull.INSTANCE);
            return StubServer.ok(FieldRoutes.idData(s.store.add("dailyTaDaClaims", c)));
        });
        // the signed-in user's own TA claims from fromDate to toDate
        s.route("GET", "ta-claim/request/list", req -> {
            LocalDate from = day(req.query.get("fromDate"));
            LocalDate to = day(req.query.get("toDate"));
            long me = ExpenseClaimRoutes.me(s, req.user).get("id").getAsLong();
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject c : s.store.list("dailyTaDaClaims")) {
                LocalDate date = LocalDate.parse(FieldRoutes.text(c, "claimDate"));
                if (c.get("userId").getAsLong() != me || date.isBefore(from) || date.isAfter(to)) continue;
                JsonObject r = new JsonObject();
                r.add("id", c.get("id"));
                r.addProperty("date", date.toString());
                r.add("requestedTa", c.get("ta"));
                r.add("approvedTa", c.get("approvedTa"));
                String state = status(c);
                r.add("approved", state.equals("APPROVED") ? new com.google.gson.JsonPrimitive(true)
                        : state.equals("REJECTED") ? new com.google.gson.JsonPrimitive(false) : JsonNull.INSTANCE);
                rows.add(r);
            }
            rows.sort((a, b) -> FieldRoutes.text(a, "date").compareTo(FieldRoutes.text(b, "date")));
            return PeopleRoutes.content(rows);
        });
    }

    /** The TA the user has claimed for the day, the mileage, and the day's visits against the targets. */
    private static JsonObject info(StubServer s, JsonObject me, LocalDate day) {
        long id = me.get("id").getAsLong();
        String name = FieldRoutes.text(me, "name");
        double ta = 0;
        for (JsonObject c : s.store.list("dailyTaDaClaims")) {
            if (c.get("userId").getAsLong() == id && day.toString().equals(FieldRoutes.text(c, "claimDate")) && !"REJECTED".equals(status(c))) {
                ta += c.get("ta").getAsDouble();
            }
        }
        int distributors = 0;
        int retailers = 0;
        for (JsonObject v : s.store.list("visits")) {
            Long owner = PeopleRoutes.number(v, "userId");
            boolean mine = owner != null ? owner == id : name != null && name.equals(FieldRoutes.text(v, "visitedBy"));
            if (!mine || !LocalDate.now().minusDays(v.get("daysAgo").getAsLong()).equals(day)) continue;
            if ("DISTRIBUTOR".equals(FieldRoutes.text(v, "visitFor"))) distributors++;
            if ("CUSTOMER".equals(FieldRoutes.text(v, "visitFor"))) retailers++;
        }
        JsonObject allowance = allowance(s, id);
        JsonObject info = new JsonObject();
        info.addProperty("ta", ta);
        info.add("mileage", allowance == null ? JsonNull.INSTANCE : allowance.get("mileage"));
        info.addProperty("visitedDistributor", distributors);
        info.addProperty("distributorVisitTarget", allowance == null ? 0 : allowance.get("distributorVisitTarget").getAsInt());
        info.addProperty("visitedRetailer", retailers);
        info.addProperty("retailerVisitTarget", allowance == null ? 0 : allowance.get("retailerVisitTarget").getAsInt());
        return info;
    }

    private static JsonObject allowance(StubServer s, long userId) {
        return s.store.filter("taDaAllowances", a -> a.get("userId").getAsLong() == userId).stream().findFirst().orElse(null);
    }

    /** APPROVED or REJECTED once decided (a rejection at the forward step too), else FORWARDED or PENDING. */
    private static String status(JsonObject c) {
        JsonElement approved = c.get("isApproved");
        if (approved != null && !approved.isJsonNull()) return approved.getAsBoolean() ? "APPROVED" : "REJECTED";
        JsonElement forwarded = c.get("forwarded");
        if (forwarded != null && !forwarded.isJsonNull()) return forwarded.getAsBoolean() ? "FORWARDED" : "REJECTED";
        return "PENDING";
    }

    private static boolean matches(String filter, String status) {
        if (filter == null || filter.isEmpty() || filter.equals("ALL")) return true;
        if (filter.equals("PENDING_AND_FORWARDED")) return status.equals("PENDING") || status.equals("FORWARDED");
        if (filter.equals("APPROVED_AND_REJECTED")) return status.equals("APPROVED") || status.equals("REJECTED");
        return filter.equals(status);
    }

    /** The claim as the app reads it: owner, status, and who forwarded and approved it. */
    private static JsonObject shown(StubServer s, JsonObject c) {
        JsonObject out = c.deepCopy();
        out.add("user", ExpenseClaimRoutes.user(s, c.get("userId").getAsLong()));
        out.addProperty("status", status(c));
        for (String who : new String[]{"forwardedBy", "approvedBy"}) {
            Long id = PeopleRoutes.number(c, who);
            out.add(who, id == null ? JsonNull.INSTANCE : ExpenseClaimRoutes.user(s, id));
        }
        return out;
    }

    private static LocalDate day(String text) throws StubServer.Failure {
        Date date = FieldRoutes.parse(text);
        if (date == null) throw new StubServer.Failure(400, "Unreadable date: " + text);
        return LocalDate.parse(FieldRoutes.api(date));
    }
}
