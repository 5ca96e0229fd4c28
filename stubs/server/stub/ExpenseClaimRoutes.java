/*
 * Part of the stand-in server (see StubServer): expense claims (search by owner, dates and
 * approval state; one by id; add; edit; approve or reject one or many) and what a claim names
 * (purposes, types with their sub types, billing organisations). Seed data:
 * stubs/data/expenseClaim.json, where each claim's date is given as days from today (dayOffset).
 * A claim is stored with its owner's user id and ids for what it names; answers spell them out
 * and add the status, the total and whether the signed-in user may edit or approve it.
 */
package stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

class ExpenseClaimRoutes {

    static void register(StubServer s) {
        for (JsonObject c : s.store.list("expenseClaims")) {
            if (c.has("dayOffset")) {
                Calendar day = Calendar.getInstance();
                day.add(Calendar.DAY_OF_MONTH, c.get("dayOffset").getAsInt());
                c.addProperty("expenseDate", FieldRoutes.api(day.getTime()));
                c.remove("dayOffset");
            }
        }
        // the claims of one user (userId) or of everyone but one (notUserId), by dates and approval state
        s.route("POST", "expense-claim/search", req -> {
            JsonObject body = req.bodyObject();
            Long userId = number(body, "userId");
            Long notUserId = number(body, "notUserId");
            String state = FieldRoutes.text(body, "approveFilter");
            String from = FieldRoutes.api(FieldRoutes.parse(FieldRoutes.text(body, "fromDate")));
            String to = FieldRoutes.api(FieldRoutes.parse(FieldRoutes.text(body, "toDate")));
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject c : s.store.list("expenseClaims")) {
                long owner = c.get("userId").getAsLong();
                if (userId != null && owner != userId) continue;
                if (notUserId != null && owner == notUserId) continue;
                if (state != null && !state.equals("ALL") && !state.equals(FieldRoutes.state(c))) continue;
                String date = FieldRoutes.text(c, "expenseDate");
                if (from != null && date.compareTo(from) < 0) continue;
                if (to != null && date.compareTo(to) > 0) continue;
                rows.add(c);
            }
            rows.sort((a, b) -> FieldRoutes.text(a, "expenseDate").compareTo(FieldRoutes.text(b, "expenseDate")));
            List<JsonObject> shown = new ArrayList<>();
            for (JsonObject c : rows) shown.add(shown(s, req, c));
            JsonObject data = new JsonObject();
            data.add("content", StubServer.GSON.toJsonTree(shown));
            return StubServer.ok(data);
        });
        s.route("GET", "expense-claim/{id}", req -> {
            JsonObject c = claim(s, req.pathParams.get("id"));
            JsonObject data = new JsonObject();
            data.add("expenseClaim", shown(s, req, c));
            return StubServer.ok(data);
        });
        s.route("POST", "expense-claim/create", req -> {
            JsonObject body = req.bodyObject();
            Date date = FieldRoutes.parse(FieldRoutes.text(body, "expenseDate"));
            if (date == null) throw new StubServer.Failure(400, "Expense date is required");
            JsonObject c = new JsonObject();
            c.addProperty("userId", me(s, req.user).get("id").getAsLong());
            c.addProperty("expenseDate", FieldRoutes.api(date));
            c.add("market", body.has("market") ? body.get("market") : JsonNull.INSTANCE);
            c.add("billingOrg", idOnly(body.get("billingOrg")));
            c.add("detailList", details(body));
            c.add("approved", JsonNull.INSTANCE);
            return StubServer.ok(FieldRoutes.idData(s.store.add("expenseClaims", c)));
        });
        // an edit by the owner of a pending claim, or (with isApproved) the decision of the owner's manager
        s.route("POST", "expense-claim/update", req -> {
            JsonObject body = req.bodyObject();
            JsonElement id = body.get("id");
            JsonObject c = claim(s, id == null || id.isJsonNull() ? null : id.getAsString());
            if (!"PENDING".equals(FieldRoutes.state(c))) throw new StubServer.Failure(400, "Only a pending claim can be changed");
            JsonElement approve = body.get("isApproved");
            if (approve != null && !approve.isJsonNull()) {
                decide(s, req.user, c, approve.getAsBoolean());
            } else {
                if (c.get("userId").getAsLong() != me(s, req.user).get("id").getAsLong()) throw new StubServer.Failure(403, "Not your claim");
                c.add("billingOrg", idOnly(body.get("billingOrg")));
                c.add("detailList", details(body));
            }
            return StubServer.ok(FieldRoutes.idData(c.get("id").getAsLong()));
        });
        s.route("POST", "expense-claim/bulk-approval", req -> {
            JsonObject body = req.bodyObject();
            if (!body.has("isApproved") || body.get("isApproved").isJsonNull()) throw new StubServer.Failure(400, "Approve or reject?");
            JsonArray ids = body.has("idList") && body.get("idList").isJsonArray() ? body.getAsJsonArray("idList") : new JsonArray();
            if (ids.size() == 0) throw new StubServer.Failure(400, "No claim is selected");
            List<JsonObject> claims = new ArrayList<>();
            for (JsonElement id : ids) {
                JsonObject c = claim(s, id.getAsString());
                if (!"PENDING".equals(FieldRoutes.state(c))) throw new StubServer.Failure(400, "Claim " + id + " is not pending");
                if (!req.user.equals(manager(s, c.get("userId").getAsLong()))) throw new StubServer.Failure(403, "Not your team's claim");
                claims.add(c);
            }
            for (JsonObject c : claims) decide(s, req.user, c, body.get("isApproved").getAsBoolean());
            return StubServer.ok(null);
        });
        s.route("POST", "expense-purpose/search", req -> StubServer.ok(content(
                s.store.filter("expensePurposes", p -> !FieldRoutes.flag(req.bodyObject(), "active") || FieldRoutes.flag(p, "active")))));
        // with claimFromTourPlan only the types that can be claimed from a tour plan
        s.route("POST", "expense-type/search", req -> StubServer.ok(content(s.store.filter("expenseTypes", t ->
                (!FieldRoutes.flag(req.bodyObject(), "active") || FieldRoutes.flag(t, "active")) && (!FieldRoutes.flag(req.bodyObject(), "claimFromTourPlan") || FieldRoutes.flag(t, "claimFromTourPlan"))))));
        // the sub types of one type (expenseTypeId), or of all when none is given
        s.route("GET", "expense-sub-type/list", req -> {
            String typeId = req.query.get("expenseTypeId");
            if (typeId != null && find(s, "expenseTypes", typeId) == null) throw new StubServer.Failure(404, "No such expense type");
            return StubServer.ok(content(s.store.filter("expenseSubTypes", t -> typeId == null || typeId.equals(t.get("typeId").getAsString()))));
        });
        s.route("GET", "billing-organization/list", req -> StubServer.ok(content(s.store.list("billingOrganizations"))));
    }

    /** The manager of the claim's owner approves (true) or rejects it. */
    private static void decide(StubServer s, String user, JsonObject c, boolean approve) throws StubServer.Failure {
        if (!user.equals(manager(s, c.get("userId").getAsLong()))) throw new StubServer.Failure(403, "Not your team's claim");
        c.addProperty("approved", approve);
        c.addProperty("decidedBy", user);
    }

    /** The claim as the app reads it: owner, names, status, total and the signed-in user's rights. */
    private static JsonObject shown(StubServer s, StubServer.Request req, JsonObject c) throws StubServer.Failure {
        JsonObject out = c.deepCopy();
        long owner = c.get("userId").getAsLong();
        out.add("user", user(s, owner));
        String status = FieldRoutes.state(c);
        out.addProperty("status", status);
        out.add("billingOrg", named(s, "billingOrganizations", c.get("billingOrg")));
        double total = 0;
        JsonArray details = new JsonArray();
        for (JsonElement e : c.getAsJsonArray("detailList")) {
            JsonObject d = e.getAsJsonObject().deepCopy();
            d.add("expensePurpose", named(s, "expensePurposes", d.get("expensePurpose")));
            d.add("expenseType", named(s, "expenseTypes", d.get("expenseType")));
            d.add("expenseSubType", named(s, "expenseSubTypes", d.get("expenseSubType")));
            d.addProperty("status", status);
            if (d.has("amount") && !d.get("amount").isJsonNull()) total += d.get("amount").getAsDouble();
            details.add(d);
        }
        out.add("detailList", details);
        out.addProperty("totalAmount", total);
        boolean mine = owner == me(s, req.user).get("id").getAsLong();
        out.addProperty("canEdit", mine && status.equals("PENDING"));
        out.addProperty("canApprove", !mine && status.equals("PENDING") && req.user.equals(manager(s, owner)));
        return out;
    }

    /** The detail lines of a claim as sent, keeping ids only for what they name. */
    private static JsonArray details(JsonObject body) throws StubServer.Failure {
        JsonArray sent = body.has("detailList") && body.get("detailList").isJsonArray() ? body.getAsJsonArray("detailList") : new JsonArray();
        if (sent.size() == 0) throw new StubServer.Failure(400, "A claim needs at least one expense");
        JsonArray lines = new JsonArray();
        for (JsonElement e : sent) {
            JsonObject d = e.getAsJsonObject();
            if (idOnly(d.get("expensePurpose")).isJsonNull()) throw new StubServer.Failure(400, "Expense purpose is required");
            if (idOnly(d.get("expenseType")).isJsonNull()) throw new StubServer.Failure(400, "Expense type is required");
            if (!d.has("amount") || d.get("amount").isJsonNull() || d.get("amount").getAsDouble() <= 0) throw new StubServer.Failure(400, "Amount must be more than zero");
            JsonObject line = new JsonObject();
            for (String member : new String[]{"expensePurpose", "expenseType", "expenseSubType"}) line.add(member, idOnly(d.get(member)));
            for (String member : new String[]{"from", "to", "amount", "description", "comment", "image", "imageType"}) {
                line.add(member, d.has(member) ? d.get(member) : JsonNull.INSTANCE);
            }
            lines.add(line);
        }
        return lines;
    }

    private static JsonElement idOnly(JsonElement named) {
        if (named == null || !named.isJsonObject() || !named.getAsJsonObject().has("id") || named.getAsJsonObject().get("id").isJsonNull()) return JsonNull.INSTANCE;
        JsonObject ref = new JsonObject();
        ref.add("id", named.getAsJsonObject().get("id"));
        return ref;
    }

    private static JsonElement named(StubServer s, String collection, JsonElement ref) {
        if (ref == null || ref.isJsonNull()) return JsonNull.INSTANCE;
        JsonObject found = s.store.find(collection, ref.getAsJsonObject().get("id").getAsLong());
        return found == null ? JsonNull.INSTANCE : found;
    }

    /** The claim's owner as a UserDTO: the signed-in users (core.json) or the team members (people.json). */
    static JsonObject user(StubServer s, long id) {
        JsonObject user = new JsonObject();
        user.addProperty("id", id);
        JsonObject u = s.store.find("users", id);
        if (u != null) {
            user.add("name", u.get("name"));
            user.add("userName", u.get("userName"));
            user.add("userCode", u.get("userCode"));
            return user;
        }
        JsonObject m = s.store.find("teamMembers", id);
        if (m != null) {
            user.add("name", m.get("name"));
            user.add("userName", m.get("name"));
            user.add("userCode", m.get("code"));
        }
        return user;
    }

    static String manager(StubServer s, long userId) {
        JsonObject m = s.store.find("teamMembers", userId);
        return m == null ? null : FieldRoutes.text(m, "manager");
    }

    static JsonObject me(StubServer s, String userName) throws StubServer.Failure {
        return s.store.filter("users", u -> userName.equals(FieldRoutes.text(u, "userName"))).stream().findFirst()
                .orElseThrow(() -> new StubServer.Failure(403, "Unknown user"));
    }

    private static JsonObject claim(StubServer s, String id) throws StubServer.Failure {
        JsonObject c = find(s, "expenseClaims", id);
        if (c == null) throw new StubServer.Failure(404, "No such expense claim");
        return c;
    }

    private static JsonObject find(StubServer s, String collection, String id) {
        try {
            return id == null ? null : s.store.find(collection, Long.parseLong(id));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static JsonObject content(List<JsonObject> rows) {
        JsonObject data = new JsonObject();
        data.add("content", StubServer.GSON.toJsonTree(rows));
        return data;
    }

    private static Long number(JsonObject o, String member) {
        return o.has(member) && !o.get(member).isJsonNull() ? o.get(member).getAsLong() : null;
    }
}
