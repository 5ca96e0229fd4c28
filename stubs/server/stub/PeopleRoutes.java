/*
 * Part of the stand-in server (see StubServer): notices (with their attached files, served under
 * notice-files/ with the file name in Content-Disposition), notifications, the field force by
 * market, team members, their attendance and the team's presence. Seed data: stubs/data/people.json.
 */
package stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class PeopleRoutes {

    static void register(StubServer s) {
        // the notices meant for the signed-in user: those for everyone and those naming the user
        s.route("GET", "notice/my-notices", req -> {
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject n : s.store.filter("notices", r -> isFor(r, req.user))) {
                JsonObject row = new JsonObject();
                for (String member : new String[]{"id", "title", "description", "publishDate"}) row.add(member, n.get(member));
                rows.add(row);
            }
            return content(rows);
        });
        s.route("GET", "notice/{id}", req -> {
            JsonObject n = s.store.find("notices", parseId(req.pathParams.get("id")));
            if (n == null || !isFor(n, req.user)) throw new StubServer.Failure(404, "No such notice");
            JsonObject notice = new JsonObject();
            for (String member : new String[]{"id", "title", "description"}) notice.add(member, n.get(member));
            String image = text(n, "image");
            notice.addProperty("imageUrl", image == null ? null : fileUrl(s, n, image));
            JsonArray files = new JsonArray();
            for (JsonElement name : n.getAsJsonArray("files")) {
                JsonObject file = new JsonObject();
                file.addProperty("filerUrl", fileUrl(s, n, name.getAsString()));
                files.add(file);
            }
            notice.add("noticeFiles", files);
            notice.add("userDTO", n.get("author"));
            JsonObject data = new JsonObject();
            data.add("notice", notice);
            return StubServer.ok(data);
        });
        // the signed-in user's notifications, newest first
        s.route("GET", "notification/list", req -> {
            List<JsonObject> mine = s.store.filter("notifications", r -> req.user.equals(text(r, "userName")));
            mine.sort((a, b) -> text(b, "createdAt").compareTo(text(a, "createdAt")));
            return content(mine);
        });
        // the signed-in user's team, by the menu id its screens use
        s.route("GET", "team/my-team", req -> {
            List<JsonObject> teams = s.store.filter("teams", r -> req.user.equals(text(r, "userName")));
            if (teams.isEmpty()) throw new StubServer.Failure(404, "You lead no team");
            return StubServer.ok(teams.get(0));
        });
        // the signed-in user's team members
        s.route("GET", "user/team-members", req -> content(team(s, req.user)));
        // the markets under parentId (the top level without one), each with its member from the team
        s.route("POST", "market/field-force", req -> {
            Long parent = number(req.bodyObject(), "parentId");
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject m : s.store.filter("ffMarkets", r -> java.util.Objects.equals(parent, number(r, "parentId")))) {
                JsonObject market = new JsonObject();
                market.add("id", m.get("id"));
                market.add("name", m.get("name"));
                market.add("code", m.get("code"));
                JsonObject level = new JsonObject();
                level.add("name", m.get("level"));
                market.add("marketLevel", level);
                JsonObject row = new JsonObject();
                row.add("market", market);
                Long memberId = number(m, "memberId");
                row.add("member", memberId == null ? null : s.store.find("teamMembers", memberId));
                row.add("lastLevel", m.get("lastLevel"));
                rows.add(row);
            }
            return content(rows);
        });
        // one team member's points on a day, in time order
        s.route("GET", "tracking/user/{id}", req -> {
            long id = parseId(req.pathParams.get("id"));
            String date = req.query.get("date");
            if (date == null) throw new StubServer.Failure(400, "A date is required");
            List<JsonObject> points = s.store.filter("trackingPoints", r -> number(r, "userId") == id && date.equals(text(r, "date")));
            points.sort((a, b) -> text(a, "time").compareTo(text(b, "time")));
            return content(points);
        });
        // each team member's latest point, with the member's name
        s.route("GET", "tracking/current-locations", req -> {
            List<JsonObject> latest = new ArrayList<>();
            for (JsonObject member : team(s, req.user)) {
                JsonObject last = null;
                for (JsonObject p : s.store.filter("trackingPoints", r -> number(r, "userId").equals(number(member, "id")))) {
                    if (last == null || (text(p, "date") + text(p, "time")).compareTo(text(last, "date") + text(last, "time")) > 0) last = p;
                }
                if (last == null) continue;
                JsonObject point = last.deepCopy();
                point.add("userName", member.get("name"));
                point.addProperty("time", text(last, "date") + " " + text(last, "time"));
                latest.add(point);
            }
            return content(latest);
        });
        // a member's KPIs for a month (yyyy-MM): the monthly targets, and the achievements stored in that month summed
        s.route("GET", "kpi/user/{id}", req -> {
            long id = parseId(req.pathParams.get("id"));
            String month = req.query.get("month");
            if (month == null) throw new StubServer.Failure(400, "A month is required");
            List<JsonObject> kpis = new ArrayList<>();
            for (JsonObject t : s.store.filter("kpiTargets", r -> number(r, "userId") == id)) {
                double achieved = 0;
                for (JsonObject a : s.store.filter("kpiAchievements", r -> number(r, "userId") == id
                        && text(t, "name").equals(text(r, "name")) && text(r, "date").startsWith(month + "-"))) {
                    achieved += a.get("amount").getAsDouble();
                }
                JsonObject kpi = new JsonObject();
                kpi.add("name", t.get("name"));
                kpi.add("target", t.get("target"));
                kpi.addProperty("achieved", achieved);
                kpis.add(kpi);
            }
            return content(kpis);
        });
        // the attached files themselves (no sign-in, as a download manager fetches them): a few
        // bytes under the stored name, which only the Content-Disposition header gives
        s.context("/notice-files/", exchange -> {
            String[] parts = exchange.getRequestURI().getPath().split("/");
            int status = 404;
            String name = null;
            if (parts.length == 4) {
                JsonObject n = parts[2].matches("\\d+") ? s.store.find("notices", Long.parseLong(parts[2])) : null;
                String wanted = URLDecoder.decode(parts[3], StandardCharsets.UTF_8);
                if (n != null) {
                    for (JsonElement file : n.getAsJsonArray("files")) if (file.getAsString().equals(wanted)) name = wanted;
                    if (wanted.equals(text(n, "image"))) name = wanted;
                }
                if (name != null) status = 200;
            }
            byte[] body = name == null ? new byte[0] : ("file " + name).getBytes(StandardCharsets.UTF_8);
            if (name != null) exchange.getResponseHeaders().set("Content-Disposition", "attachment; filename=\"" + name + "\"");
            boolean head = "HEAD".equals(exchange.getRequestMethod());
            exchange.sendResponseHeaders(status, head || body.length == 0 ? -1 : body.length);
            if (!head && body.length > 0) {
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
            exchange.close();
        });
    }

    private static List<JsonObject> team(StubServer s, String user) {
        return s.store.filter("teamMembers", r -> user.equals(text(r, "manager")));
    }

    static Long number(JsonObject o, String member) {
        return o.has(member) && !o.get(member).isJsonNull() ? o.get(member).getAsLong() : null;
    }

    private static boolean isFor(JsonObject notice, String user) {
        JsonArray audience = notice.getAsJsonArray("audience");
        if (audience == null || audience.size() == 0) return true;
        for (JsonElement name : audience) if (name.getAsString().equals(user)) return true;
        return false;
    }

    private static String fileUrl(StubServer s, JsonObject notice, String name) {
        return s.getUrl() + "notice-files/" + notice.get("id").getAsLong() + "/" + name.replace(" ", "%20");
    }

    static long parseId(String text) throws StubServer.Failure {
        try {
            return Long.parseLong(text);
        } catch (NumberFormatException e) {
            throw new StubServer.Failure(400, "Not an id: " + text);
        }
    }

    static Object content(List<JsonObject> records) {
        JsonObject data = new JsonObject();
        data.add("content", Store.toArray(records));
        return StubServer.ok(data);
    }

    static String text(JsonObject o, String member) {
        return o.has(member) && !o.get(member).isJsonNull() ? o.get(member).getAsString() : null;
    }
}
