/*
 * Part of the stand-in server (see StubServer): the profile's picture, shifts and job address,
 * attendance (stored with position, shift and approval state; forward, approve and reject change
 * it), the place attendance is given at, team presence for a day computed from the stored
 * attendance and leaves, and work schedules. Seed data: stubs/data/profile.json; its "profiles"
 * add the attendance configs, shifts, job address and market hierarchy to the stored users,
 * and attendance and leave days are given as days from today, so the seed stays current.
 */
package stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

class ProfileRoutes {

    static void register(StubServer s) {
        for (JsonObject profile : s.store.list("profiles")) {
            JsonObject user = user(s, FieldRoutes.text(profile, "userName"));
            if (user != null) addProfile(user, profile);
        }
        for (JsonObject a : s.store.list("attendances")) {
            if (a.has("dayOffset")) {
                a.addProperty("createdAt", day(a.get("dayOffset").getAsInt()) + " " + FieldRoutes.text(a, "time"));
                a.remove("dayOffset");
                a.remove("time");
            }
        }
        for (JsonObject leave : s.store.list("leaves")) {
            if (leave.has("fromDayOffset")) {
                leave.addProperty("fromDate", day(leave.get("fromDayOffset").getAsInt()));
                leave.addProperty("toDate", day(leave.get("toDayOffset").getAsInt()));
                leave.remove("fromDayOffset");
                leave.remove("toDayOffset");
            }
        }
        for (JsonObject w : s.store.list("workSchedules")) {
            if (w.has("monthDay")) {
                Calendar day = Calendar.getInstance();
                day.set(Calendar.DAY_OF_MONTH, w.get("monthDay").getAsInt());
                w.addProperty("date", FieldRoutes.api(day.getTime()));
                w.remove("monthDay");
            }
        }
        // the profile's picture becomes an uploaded attachment
        s.route("POST", "user/profile/picture", req -> {
            JsonElement id = req.bodyObject().get("pictureId");
            JsonObject picture = id == null || id.isJsonNull() ? null : s.store.find("attachments", id.getAsLong());
            if (picture == null) throw new StubServer.Failure(404, "No such picture");
            JsonObject me = me(s, req);
            me.addProperty("pictureId", id.getAsLong());
            me.addProperty("imageUrl", "attachment/" + id.getAsLong() + "/" + FieldRoutes.text(picture, "fileName"));
            return StubServer.ok(Map.of("id", me.get("id").getAsLong()));
        });
        // a user's attendance between two times, in one shift when asked; the user's own when no user is named
        s.route("POST", "attendance/search", req -> {
            JsonObject body = req.bodyObject();
            long userId = body.has("userId") && !body.get("userId").isJsonNull() ? body.get("userId").getAsLong() : me(s, req).get("id").getAsLong();
            String from = FieldRoutes.text(body, "fromDateTime");
            String to = FieldRoutes.text(body, "toDateTime");
            Long shiftId = body.has("shiftId") && !body.get("shiftId").isJsonNull() ? body.get("shiftId").getAsLong() : null;
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject a : s.store.list("attendances")) {
                if (a.get("userId").getAsLong() != userId) continue;
                String at = FieldRoutes.text(a, "createdAt");
                if (from != null && at.compareTo(from) < 0) continue;
                if (to != null && at.compareTo(to) > 0) continue;
                if (shiftId != null && (!a.has("shift") || !a.get("shift").isJsonObject() || a.getAsJsonObject("shift").get("id").getAsLong() != shiftId)) continue;
                rows.add(shown(s, a));
            }
            rows.sort((x, y) -> FieldRoutes.text(x, "createdAt").compareTo(FieldRoutes.text(y, "createdAt")));
            JsonObject data = new JsonObject();
            data.add("content", Store.toArray(rows));
            return StubServer.ok(data);
        });
        // the signed-in user gives attendance IN or OUT at a position, in one of their shifts
        s.route("POST", "attendance/submit", req -> {
            JsonObject body = req.bodyObject();
            JsonObject me = me(s, req);
            String type = FieldRoutes.text(body, "attendanceType");
            if (!"IN".equals(type) && !"OUT".equals(type)) throw new StubServer.Failure(400, "Attendance type must be IN or OUT");
            if (number(body, "latitude") == 0 || number(body, "longitude") == 0) throw new StubServer.Failure(400, "The position is required");
            JsonArray shifts = me.has("shiftList") && me.get("shiftList").isJsonArray() ? me.getAsJsonArray("shiftList") : new JsonArray();
            if (shifts.size() > 0 && !(body.has("shift") && body.get("shift").isJsonObject() && shifts.contains(shift(shifts, body.getAsJsonObject("shift"))))) {
                throw new StubServer.Failure(400, "Choose one of your shifts");
            }
            JsonObject a = new JsonObject();
            a.addProperty("userId", me.get("id").getAsLong());
            for (String member : new String[]{"attendanceType", "latitude", "longitude", "shift", "note", "selfieImage", "selfieImageType"}) {
                a.add(member, body.has(member) ? body.get(member) : JsonNull.INSTANCE);
            }
            a.add("forwarded", JsonNull.INSTANCE);
            a.add("isApproved", JsonNull.INSTANCE);
            a.addProperty("createdAt", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
            return StubServer.ok(Map.of("id", s.store.add("attendances", a)));
        });
        // the presence of the user's team on a day
        s.route("POST", "attendance/team-presence", req -> {
            String date = FieldRoutes.text(req.bodyObject(), "date");
            if (date == null || FieldRoutes.parse(date) == null) throw new StubServer.Failure(400, "The day is required");
            JsonObject data = new JsonObject();
            data.add("content", Store.toArray(presence(s, req.user, FieldRoutes.api(FieldRoutes.parse(date)))));
            return StubServer.ok(data);
        });
        // the supervisor (the member's manager) forwards, approves or rejects an open record
        s.route("POST", "attendance/decision", req -> {
            JsonObject body = req.bodyObject();
            JsonElement id = body.get("id");
            JsonObject a = id == null || id.isJsonNull() ? null : s.store.find("attendances", id.getAsLong());
            if (a == null) throw new StubServer.Failure(404, "No such attendance");
            JsonObject member = s.store.find("teamMembers", a.get("userId").getAsLong());
            if (member == null || !req.user.equals(FieldRoutes.text(member, "manager"))) throw new StubServer.Failure(403, "Not your team's attendance");
            String status = status(a);
            boolean forward = body.has("forward") && !body.get("forward").isJsonNull();
            boolean approve = body.has("approve") && !body.get("approve").isJsonNull();
            if (forward == approve) throw new StubServer.Failure(400, "Forward, approve or reject?");
            if (forward && !"PENDING".equals(status)) throw new StubServer.Failure(400, "Only a pending attendance can be forwarded");
            if (approve && !"PENDING".equals(status) && !"FORWARDED".equals(status)) throw new StubServer.Failure(400, "This attendance is decided");
            if (forward) a.add("forwarded", body.get("forward"));
            else a.add("isApproved", body.get("approve"));
            return StubServer.ok(Map.of("id", id.getAsLong()));
        });
        // the work schedules of the user's team members in a month, by day
        s.route("POST", "work-schedule/team", req -> {
            JsonObject body = req.bodyObject();
            if (!body.has("year") || !body.has("month")) throw new StubServer.Failure(400, "The month is required");
            String month = String.format(Locale.US, "%04d-%02d-", body.get("year").getAsInt(), body.get("month").getAsInt());
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject w : s.store.list("workSchedules")) {
                JsonObject member = s.store.find("teamMembers", w.get("userId").getAsLong());
                if (member == null || !req.user.equals(FieldRoutes.text(member, "manager")) || !FieldRoutes.text(w, "date").startsWith(month)) continue;
                JsonObject row = w.deepCopy();
                row.add("userName", member.get("name"));
                row.add("userCode", member.get("code"));
                rows.add(row);
            }
            rows.sort((x, y) -> FieldRoutes.text(x, "date").compareTo(FieldRoutes.text(y, "date")));
            JsonObject data = new JsonObject();
            data.add("content", Store.toArray(rows));
            return StubServer.ok(data);
        });
        // what a day's schedule entries are chosen from: routes, the user's markets, station types, distributors, tour purposes
        s.route("GET", "work-schedule/options", req -> {
            JsonObject me = me(s, req);
            JsonArray markets = new JsonArray();
            if (me.has("marketList")) {
                for (JsonElement m : me.getAsJsonArray("marketList")) {
                    JsonObject market = new JsonObject();
                    market.add("id", m.getAsJsonObject().get("id"));
                    market.add("name", m.getAsJsonObject().get("marketName"));
                    markets.add(market);
                }
            }
            JsonObject data = new JsonObject();
            data.add("routes", Store.toArray(s.store.list("routes")));
            data.add("markets", markets);
            data.add("stationTypes", Store.toArray(s.store.list("stationTypes")));
            data.add("distributors", Store.toArray(s.store.list("distributors")));
            data.add("purposes", Store.toArray(s.store.list("tourPurposes")));
            return StubServer.ok(data);
        });
        // a day's schedule of the signed-in user or of one of their team members takes the place of what that day had
        s.route("POST", "work-schedule/update", req -> {
            JsonObject body = req.bodyObject();
            String date = FieldRoutes.text(body, "date");
            if (date == null || FieldRoutes.parse(date) == null) throw new StubServer.Failure(400, "The day is required");
            JsonObject me = me(s, req);
            long userId = body.has("userId") && !body.get("userId").isJsonNull() ? body.get("userId").getAsLong() : me.get("id").getAsLong();
            JsonObject member = s.store.find("teamMembers", userId);
            if (userId != me.get("id").getAsLong() && (member == null || !req.user.equals(FieldRoutes.text(member, "manager")))) {
                throw new StubServer.Failure(403, "Not your team member");
            }
            List<JsonObject> entries = new ArrayList<>();
            for (JsonElement id : array(body, "routeIds")) {
                JsonObject route = s.store.find("routes", id.getAsLong());
                if (route == null) throw new StubServer.Failure(404, "No such route");
                entries.add(entry(userId, "ROUTE_PLAN", FieldRoutes.text(route, "name"), "routeId", id));
            }
            for (JsonElement p : array(body, "pjpList")) {
                JsonObject pjp = p.getAsJsonObject();
                JsonObject market = null;
                for (JsonElement m : me.has("marketList") ? me.getAsJsonArray("marketList") : new JsonArray()) {
                    if (m.getAsJsonObject().get("id").equals(pjp.get("marketId"))) market = m.getAsJsonObject();
                }
                if (market == null) throw new StubServer.Failure(400, "Choose one of your markets");
                JsonObject entry = entry(userId, "PJP", FieldRoutes.text(market, "marketName"), "marketId", pjp.get("marketId"));
                entry.add("stationTypeId", pjp.get("stationTypeId"));
                entry.add("dbIds", pjp.has("dbIds") ? pjp.get("dbIds") : new JsonArray());
                entries.add(entry);
            }
            for (JsonElement t : array(body, "tourList")) {
                JsonObject tour = t.getAsJsonObject();
                if (FieldRoutes.text(tour, "destination") == null) throw new StubServer.Failure(400, "A tour needs its destination");
                entries.add(entry(userId, "TOUR", FieldRoutes.text(tour, "destination"), "purposeId", tour.get("purposeId")));
            }
            if (entries.isEmpty()) throw new StubServer.Failure(400, "The schedule is empty");
            String day = FieldRoutes.api(FieldRoutes.parse(date));
            s.store.list("workSchedules").removeIf(w -> w.get("userId").getAsLong() == userId && day.equals(FieldRoutes.text(w, "date")));
            for (JsonObject entry : entries) {
                entry.addProperty("date", day);
                s.store.add("workSchedules", entry);
            }
            return StubServer.ok(Map.of("count", entries.size()));
        });
        // where the signed-in user gives attendance from now on
        s.route("POST", "attendance/location", req -> {
            JsonObject body = req.bodyObject();
            if (number(body, "latitude") == 0 || number(body, "longitude") == 0) throw new StubServer.Failure(400, "The position is required");
            JsonObject me = me(s, req);
            me.addProperty("attendanceLat", number(body, "latitude"));
            me.addProperty("attendanceLon", number(body, "longitude"));
            return StubServer.ok(Map.of("id", me.get("id").getAsLong()));
        });
    }

    /**
     * The user's team members (teamMembers whose manager is the user) on a day: on leave when a
     * stored leave covers it, else in at the time of their first IN that was not rejected.
     */
    private static List<JsonObject> presence(StubServer s, String user, String date) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject member : s.store.filter("teamMembers", m -> user.equals(FieldRoutes.text(m, "manager")))) {
            long id = member.get("id").getAsLong();
            JsonObject row = new JsonObject();
            row.addProperty("userId", id);
            for (String key : new String[]{"name", "code", "designation"}) row.add(key, member.get(key));
            JsonObject leave = s.store.filter("leaves", l -> l.get("userId").getAsLong() == id
                    && date.compareTo(FieldRoutes.text(l, "fromDate")) >= 0 && date.compareTo(FieldRoutes.text(l, "toDate")) <= 0)
                    .stream().findFirst().orElse(null);
            row.addProperty("onLeave", leave != null);
            row.addProperty("leaveReason", leave == null ? null : FieldRoutes.text(leave, "reason"));
            String in = null;
            String out = null;
            for (JsonObject a : s.store.list("attendances")) {
                String at = FieldRoutes.text(a, "createdAt");
                if (a.get("userId").getAsLong() != id || !at.startsWith(date) || "REJECTED".equals(status(a))) continue;
                String time = at.substring(11);
                if ("IN".equals(FieldRoutes.text(a, "attendanceType")) && (in == null || time.compareTo(in) < 0)) in = time;
                if ("OUT".equals(FieldRoutes.text(a, "attendanceType")) && (out == null || time.compareTo(out) > 0)) out = time;
            }
            row.addProperty("inTime", leave == null ? in : null);
            row.addProperty("outTime", leave == null ? out : null);
            rows.add(row);
        }
        return rows;
    }

    private static JsonObject entry(long userId, String type, String name, String key, JsonElement id) {
        JsonObject entry = new JsonObject();
        entry.addProperty("userId", userId);
        entry.addProperty("workScheduleType", type);
        entry.addProperty("name", name);
        entry.add(key, id == null ? JsonNull.INSTANCE : id);
        return entry;
    }

    private static JsonArray array(JsonObject body, String member) {
        return body.has(member) && body.get(member).isJsonArray() ? body.getAsJsonArray(member) : new JsonArray();
    }

    /** The stored record with its state (PENDING, FORWARDED, APPROVED, REJECTED) and who gave it. */
    private static JsonObject shown(StubServer s, JsonObject a) {
        JsonObject row = a.deepCopy();
        row.addProperty("status", status(a));
        JsonObject member = member(s, a.get("userId").getAsLong());
        JsonObject by = new JsonObject();
        by.addProperty("id", a.get("userId").getAsLong());
        by.addProperty("name", member == null ? null : FieldRoutes.text(member, "name"));
        // team members have no sign-in name: they are shown by their name
        String userName = member == null ? null : FieldRoutes.text(member, "userName");
        by.addProperty("userName", userName != null ? userName : member == null ? null : FieldRoutes.text(member, "name"));
        by.addProperty("userCode", member == null ? null : member.has("code") ? FieldRoutes.text(member, "code") : FieldRoutes.text(member, "userCode"));
        by.addProperty("designation", member == null ? null : FieldRoutes.text(member, "designation"));
        row.add("createdBy", by);
        return row;
    }

    static String status(JsonObject a) {
        JsonElement approved = a.get("isApproved");
        if (approved != null && !approved.isJsonNull()) return approved.getAsBoolean() ? "APPROVED" : "REJECTED";
        JsonElement forwarded = a.get("forwarded");
        if (forwarded != null && !forwarded.isJsonNull()) return forwarded.getAsBoolean() ? "FORWARDED" : "REJECTED";
        return "PENDING";
    }

    /** A team member (teamMembers) or a user (users) by id. */
    private static JsonObject member(StubServer s, long id) {
        JsonObject member = s.store.find("teamMembers", id);
        return member != null ? member : s.store.find("users", id);
    }

    private static JsonObject shift(JsonArray shifts, JsonObject chosen) {
        for (JsonElement shift : shifts) {
            if (chosen.has("id") && shift.getAsJsonObject().get("id").equals(chosen.get("id"))) return shift.getAsJsonObject();
        }
        return null;
    }

    private static void addProfile(JsonObject user, JsonObject profile) {
        JsonObject configs = user.has("configs") ? user.getAsJsonObject("configs") : new JsonObject();
        for (Map.Entry<String, JsonElement> c : profile.getAsJsonObject("configs").entrySet()) configs.add(c.getKey(), c.getValue());
        user.add("configs", configs);
        user.add("poi", profile.get("poi"));
        user.add("shiftList", profile.get("shiftList"));
        if (!user.has("marketList")) return;
        for (JsonElement market : user.getAsJsonArray("marketList")) {
            for (JsonElement extra : profile.getAsJsonArray("markets")) {
                if (!market.getAsJsonObject().get("id").equals(extra.getAsJsonObject().get("id"))) continue;
                market.getAsJsonObject().add("marketLevel", extra.getAsJsonObject().get("marketLevel"));
                market.getAsJsonObject().add("parentMarketList", extra.getAsJsonObject().get("parentMarketList"));
            }
        }
    }

    static JsonObject user(StubServer s, String userName) {
        return s.store.filter("users", u -> userName != null && userName.equals(FieldRoutes.text(u, "userName"))).stream().findFirst().orElse(null);
    }

    static JsonObject me(StubServer s, StubServer.Request req) throws StubServer.Failure {
        JsonObject me = user(s, req.user);
        if (me == null) throw new StubServer.Failure(404, "No profile for " + req.user);
        return me;
    }

    static double number(JsonObject o, String member) {
        return o.has(member) && !o.get(member).isJsonNull() ? o.get(member).getAsDouble() : 0;
    }

    /** Today plus offset days, as yyyy-MM-dd. */
    static String day(int offset) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, offset);
        return FieldRoutes.api(day.getTime());
    }
}
