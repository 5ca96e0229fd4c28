/*
 * Part of the stand-in server (see StubServer): engagements. An engagement is a stored visit
 * (VisitRoutes, "visits") with its check-in and check-out positions, check-in and check-out times
 * of day (checkInAt, checkOutAt, on the visit's day), its length in seconds and its user; the list
 * and the approvals are the visit routes'. Here: an engagement's submission (stored as a pending
 * visit of today), and a user's tracked positions ("trackingPoints", each dated by date or
 * daysAgo) between two times, with the orders taken at them (stubs/data/engagement.json). And the
 * uploads of attachments (a check-in photo...): stored with their target, name and bytes, and
 * answered with their new id.
 */
package stub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class EngagementRoutes {

    private static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    static void register(StubServer s) {
        s.route("POST", "engagement/{kind}/add", req -> {
            String kind = req.pathParams.get("kind");
            String collection = "distributor".equals(kind) ? "distributors" : "customer".equals(kind) ? "customers" : null;
            if (collection == null) throw new StubServer.Failure(404, "No such engagement kind: " + kind);
            JsonObject body = req.bodyObject();
            JsonElement counterpart = body.get(kind);
            Long id = counterpart == null || !counterpart.isJsonObject() ? null : SalesRoutes.number(counterpart.getAsJsonObject(), "id");
            if (id == null || s.store.find(collection, id) == null) throw new StubServer.Failure(400, "Choose the " + kind + " of the engagement");
            Long duration = SalesRoutes.number(body, "duration");
            if (duration == null || duration < 0) throw new StubServer.Failure(400, "The engagement's duration is required");
            JsonObject me = s.store.filter("users", u -> req.user.equals(SalesRoutes.text(u, "userName"))).stream().findFirst().orElse(null);
            LocalDateTime end = LocalDateTime.now().withNano(0);
            JsonObject visit = new JsonObject();
            visit.addProperty("visitFor", kind.toUpperCase());
            visit.addProperty(kind + "Id", id);
            visit.addProperty("daysAgo", 0);
            visit.addProperty("purpose", "Engagement");
            visit.addProperty("approveStatus", "PENDING");
            visit.addProperty("visitedBy", me == null ? req.user : SalesRoutes.text(me, "name"));
            if (me != null) visit.add("userId", me.get("id"));
            visit.addProperty("duration", duration);
            visit.addProperty("checkInAt", end.minusSeconds(duration).toLocalTime().toString());
            visit.addProperty("checkOutAt", end.toLocalTime().toString());
            visit.add("checkInLocation", body.get("checkInLocation"));
            visit.add("checkOutLocation", body.get("checkOutLocation"));
            return StubServer.ok(Map.of("id", s.store.add("visits", visit)));
        });
        s.route("POST", "attachment/upload", req -> {
            JsonObject file = req.bodyObject();
            if (SalesRoutes.text(file, "target") == null) throw new StubServer.Failure(400, "The attachment's target is required");
            String data = SalesRoutes.text(file, "data");
            byte[] bytes;
            try {
                bytes = data == null ? new byte[0] : java.util.Base64.getDecoder().decode(data);
            } catch (IllegalArgumentException e) {
                throw new StubServer.Failure(400, "Unreadable file");
            }
            if (bytes.length == 0) throw new StubServer.Failure(400, "The file is empty");
            JsonObject attachment = new JsonObject();
            for (String key : new String[]{"target", "fileName", "mimeType", "data"}) attachment.add(key, file.get(key));
            attachment.addProperty("size", bytes.length);
            return StubServer.ok(Map.of("id", s.store.add("attachments", attachment)));
        });
        s.route("POST", "location/user-location/list", req -> {
            JsonObject c = req.bodyObject();
            Long userId = SalesRoutes.number(c, "userId");
            LocalDateTime from = dateTime(SalesRoutes.text(c, "fromDateTime"));
            LocalDateTime to = dateTime(SalesRoutes.text(c, "toDateTime"));
            if (userId == null || from == null || to == null) throw new StubServer.Failure(400, "A user and a time window are required");
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject p : s.store.filter("trackingPoints", r -> userId.equals(SalesRoutes.number(r, "userId")))) {
                LocalDate day = p.has("date") ? LocalDate.parse(SalesRoutes.text(p, "date")) : LocalDate.now().minusDays(p.get("daysAgo").getAsLong());
                LocalDateTime at = LocalDateTime.of(day, java.time.LocalTime.parse(SalesRoutes.text(p, "time")));
                if (at.isBefore(from) || at.isAfter(to)) continue;
                JsonObject row = p.deepCopy();
                row.addProperty("time", at.format(DATE_TIME));
                rows.add(row);
            }
            rows.sort((a, b) -> SalesRoutes.text(a, "time").compareTo(SalesRoutes.text(b, "time")));
            return SalesRoutes.content(rows);
        });
    }

    /** A listed visit that is an engagement gets its check-in and check-out times on its day, and its user. */
    static void addEngagement(StubServer s, JsonObject visit, LocalDate day, JsonObject row) {
        if (visit.has("checkInAt")) row.addProperty("checkInTime", day + " " + java.time.LocalTime.parse(SalesRoutes.text(visit, "checkInAt")).format(DateTimeFormatter.ofPattern("HH:mm:ss")));
        if (visit.has("checkOutAt")) row.addProperty("checkOutTime", day + " " + java.time.LocalTime.parse(SalesRoutes.text(visit, "checkOutAt")).format(DateTimeFormatter.ofPattern("HH:mm:ss")));
        Long userId = SalesRoutes.number(visit, "userId");
        JsonObject user = userId == null ? null : s.store.find("users", userId);
        if (user == null) return;
        JsonObject shown = new JsonObject();
        shown.add("id", user.get("id"));
        shown.add("name", user.get("name"));
        row.add("user", shown);
    }

    private static LocalDateTime dateTime(String text) throws StubServer.Failure {
        if (text == null || text.isEmpty()) return null;
        try {
            return LocalDateTime.parse(text, DATE_TIME);
        } catch (DateTimeParseException e) {
            throw new StubServer.Failure(400, "Unreadable time: " + text);
        }
    }
}
