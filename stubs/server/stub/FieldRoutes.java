/*
 * Part of the stand-in server (see StubServer): movement requests (own and team lists by approval
 * state and dates, add, approve or reject, cancel). Seed data: stubs/data/field.json, where each
 * movement's date is given as days from today (dayOffset), so the seed stays current.
 */
package stub;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

class FieldRoutes {

    static void register(StubServer s) {
        for (JsonObject m : s.store.list("movements")) {
            if (m.has("dayOffset")) {
                Calendar day = Calendar.getInstance();
                day.add(Calendar.DAY_OF_MONTH, m.get("dayOffset").getAsInt());
                m.addProperty("dateOfMovement", api(day.getTime()));
                m.remove("dayOffset");
            }
        }
        // own movements (selfMovement) or those of the user's team (teamMovement), by approval state and date range
        s.route("POST", "movement/list", req -> {
            JsonObject body = req.bodyObject();
            boolean self = flag(body, "selfMovement");
            boolean team = flag(body, "teamMovement");
            if (!self && !team) throw new StubServer.Failure(400, "Say whose movements: selfMovement or teamMovement");
            String state = text(body, "approveFilter");
            String from = api(parse(text(body, "fromDate")));
            String to = api(parse(text(body, "toDate")));
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject m : s.store.list("movements")) {
                if (flag(m, "cancelled")) continue;
                boolean mine = req.user.equals(text(m, "userName"));
                boolean ofTeam = req.user.equals(text(m, "supervisor"));
                if (!((self && mine) || (team && ofTeam))) continue;
                if (state != null && !state.equals("ALL") && !state.equals(state(m))) continue;
                String date = text(m, "dateOfMovement");
                if (from != null && date.compareTo(from) < 0) continue;
                if (to != null && date.compareTo(to) > 0) continue;
                rows.add(m);
            }
            rows.sort((a, b) -> (text(a, "dateOfMovement") + text(a, "fromTime")).compareTo(text(b, "dateOfMovement") + text(b, "fromTime")));
            return StubServer.ok(rows);
        });
        s.route("POST", "movement/add", req -> {
            JsonObject body = req.bodyObject();
            String date = text(body, "dateOfMovement");
            if (date == null || parse(date) == null) throw new StubServer.Failure(400, "Date of movement is required");
            if (text(body, "destination") == null || text(body, "destination").trim().isEmpty()) throw new StubServer.Failure(400, "Destination is required");
            JsonObject m = new JsonObject();
            for (String member : new String[]{"fromTime", "toTime", "destination", "reason"}) m.add(member, body.get(member));
            m.addProperty("dateOfMovement", api(parse(date)));
            m.add("approved", JsonNull.INSTANCE);
            m.addProperty("userName", req.user);
            JsonObject me = s.store.filter("users", u -> req.user.equals(text(u, "userName"))).stream().findFirst().orElse(null);
            m.addProperty("supervisor", me == null ? null : text(me, "supervisor"));
            JsonObject user = new JsonObject();
            user.addProperty("name", me == null ? req.user : text(me, "name"));
            user.addProperty("code", me == null ? null : text(me, "userCode"));
            m.add("user", user);
            return StubServer.ok(idData(s.store.add("movements", m)));
        });
        // only the supervisor of the movement's user decides, and only while it is pending
        s.route("POST", "movement/approve", req -> {
            JsonObject body = req.bodyObject();
            JsonObject m = pending(s, body, "approve");
            if (!req.user.equals(text(m, "supervisor"))) throw new StubServer.Failure(403, "Not your team's movement");
            if (!body.has("approve") || body.get("approve").isJsonNull()) throw new StubServer.Failure(400, "Approve or reject?");
            m.addProperty("approved", body.get("approve").getAsBoolean());
            m.addProperty("decidedBy", req.user);
            return StubServer.ok(null);
        });
        // the user cancels an own pending movement: it is removed from the lists
        s.route("POST", "movement/cancel", req -> {
            JsonObject body = req.bodyObject();
            JsonObject m = pending(s, body, "cancel");
            if (!req.user.equals(text(m, "userName"))) throw new StubServer.Failure(403, "Not your movement");
            m.addProperty("cancelled", true);
            return StubServer.ok(idData(m.get("id").getAsLong()));
        });
    }

    private static JsonObject pending(StubServer s, JsonObject body, String what) throws StubServer.Failure {
        JsonElement id = body.get("id");
        JsonObject m = id == null || id.isJsonNull() ? null : s.store.find("movements", id.getAsLong());
        if (m == null) throw new StubServer.Failure(404, "No such movement");
        if (flag(m, "cancelled") || !"PENDING".equals(state(m))) throw new StubServer.Failure(400, "Only a pending movement can be " + (what.equals("cancel") ? "cancelled" : "decided"));
        return m;
    }

    static String state(JsonObject m) {
        JsonElement approved = m.get("approved");
        if (approved == null || approved.isJsonNull()) return "PENDING";
        return approved.getAsBoolean() ? "APPROVED" : "REJECTED";
    }

    static JsonObject idData(long id) {
        JsonObject data = new JsonObject();
        data.addProperty("id", id);
        return data;
    }

    static boolean flag(JsonObject o, String member) {
        return o.has(member) && !o.get(member).isJsonNull() && o.get(member).getAsBoolean();
    }

    static String text(JsonObject o, String member) {
        return o != null && o.has(member) && !o.get(member).isJsonNull() ? o.get(member).getAsString() : null;
    }

    /** A date as the app sends it: yyyy-MM-dd or the screen's dd MMM yyyy; null when it is neither. */
    static Date parse(String text) {
        if (text == null || text.isEmpty()) return null;
        for (String format : new String[]{"yyyy-MM-dd", "dd MMM yyyy"}) {
            try {
                SimpleDateFormat f = new SimpleDateFormat(format, Locale.US);
                f.setLenient(false);
                return f.parse(text);
            } catch (ParseException ignored) {
                // try the next format
            }
        }
        return null;
    }

    static String api(Date date) {
        return date == null ? null : new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date);
    }
}
