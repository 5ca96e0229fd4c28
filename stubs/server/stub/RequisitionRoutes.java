/*
 * Part of the stand-in server (see StubServer): sample requisitions of the three kinds (retailer
 * with its distributor, distributor, project site), seeded in stubs/data/requisition.json, each
 * dated daysAgo days before the server starts, with its product lines. Lists are filtered by the
 * criteria; adds are stored pending with new ids; an approval stores the approved quantity of each
 * line and the note, a rejection the status. Sites are the stored projects (visits.json).
 */
package stub;

import static stub.SalesRoutes.bool;
import static stub.SalesRoutes.number;
import static stub.SalesRoutes.text;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.List;
import java.util.Map;

class RequisitionRoutes {

    private static final String COLLECTION = "sampleRequisitions";

    static void register(StubServer s) {
        for (JsonObject r : s.store.list(COLLECTION)) {
            if (r.has("daysAgo")) r.addProperty("createdAt", LocalDate.now().minusDays(r.remove("daysAgo").getAsLong()).toString());
        }
        s.route("POST", "sample-requisition/{kind}/list", req -> list(s, req.pathParams.get("kind"), req.bodyObject()));
        s.route("GET", "sample-requisition/details/{id}", req -> StubServer.ok(view(s, requisition(s, req.pathParams.get("id")))));
        s.route("POST", "sample-requisition/approve", req -> approve(s, req.bodyObject(), req.user));
        s.route("POST", "sample-requisition/{kind}/add", req -> add(s, req.pathParams.get("kind"), req.bodyObject(), req.user));
        s.route("POST", "project/list", req -> SalesRoutes.content(s.store.list("projects")));
    }

    /** The requisitions of the kind that match the status, dates, distributor, customer and site, newest first. */
    private static Map<String, Object> list(StubServer s, String kind, JsonObject c) {
        LocalDate from = SecondaryOrderRoutes.date(text(c, "fromDate")), to = SecondaryOrderRoutes.date(text(c, "toDate"));
        String status = text(c, "approveFilter");
        List<JsonObject> found = s.store.filter(COLLECTION, r -> kind.equals(text(r, "kind"))
                && (status == null || "ALL".equals(status) || status.equals(text(r, "approveStatus")))
                && OrderRoutes.same(number(c, "distributorId"), number(r, "distributorId"))
                && OrderRoutes.same(number(c, "customerId"), number(r, "customerId"))
                && OrderRoutes.same(number(c, "projectId"), number(r, "projectId"))
                && (from == null || !LocalDate.parse(text(r, "createdAt")).isBefore(from))
                && (to == null || !LocalDate.parse(text(r, "createdAt")).isAfter(to)));
        found.sort((a, b) -> text(b, "createdAt").compareTo(text(a, "createdAt")) != 0 ? text(b, "createdAt").compareTo(text(a, "createdAt"))
                : Long.compare(number(b, "id"), number(a, "id")));
        JsonArray content = new JsonArray();
        for (JsonObject r : found) content.add(view(s, r));
        return StubServer.ok(Map.of("content", content));
    }

    /** Stores a new pending requisition of the kind, for its distributor, retailer or site, with its product lines. */
    private static Map<String, Object> add(StubServer s, String kind, JsonObject body, String userName) throws StubServer.Failure {
        JsonObject r = new JsonObject();
        r.addProperty("kind", kind);
        switch (kind) {
            case "retailer":
                r.addProperty("customerId", required(s, body, "retailer", "customers", "A retailer"));
                r.addProperty("distributorId", required(s, body, "distributor", "distributors", "A distributor"));
                break;
            case "distributor":
                r.addProperty("distributorId", required(s, body, "distributor", "distributors", "A distributor"));
                break;
            case "project":
                r.addProperty("projectId", required(s, body, "project", "projects", "A site"));
                break;
            default:
                throw new StubServer.Failure(404, "No requisitions of kind " + kind);
        }
        JsonElement given = body.get("requisiteProductList");
        if (given == null || !given.isJsonArray() || given.getAsJsonArray().size() == 0) throw new StubServer.Failure(400, "The requisition has no products");
        JsonArray lines = new JsonArray();
        for (JsonElement e : given.getAsJsonArray()) {
            JsonObject l = e.getAsJsonObject();
            Long productId = l.has("product") && l.get("product").isJsonObject() ? number(l.getAsJsonObject("product"), "id") : null;
            if (productId == null || s.store.find("products", productId) == null) throw new StubServer.Failure(400, "Unknown product");
            if (!l.has("quantity") || l.get("quantity").isJsonNull() || l.get("quantity").getAsDouble() <= 0) throw new StubServer.Failure(400, "A quantity must be more than zero");
            JsonObject line = new JsonObject();
            line.addProperty("productId", productId);
            line.add("quantity", l.get("quantity"));
            lines.add(line);
        }
        r.add("lines", lines);
        r.addProperty("shippingAddress", text(body, "shippingAddress"));
        r.addProperty("expectedDate", text(body, "expectedDate"));
        r.addProperty("createdAt", LocalDate.now().toString());
        JsonObject user = user(s, userName);
        if (user != null) r.add("userId", user.get("id"));
        r.addProperty("approveStatus", "PENDING");
        return StubServer.ok(Map.of("id", s.store.add(COLLECTION, r)));
    }

    /** The id of the stored record the body names under key, or a refusal that says what is missing. */
    private static long required(StubServer s, JsonObject body, String key, String collection, String what) throws StubServer.Failure {
        Long id = body.has(key) && body.get(key).isJsonObject() ? number(body.getAsJsonObject(key), "id") : null;
        if (id == null || s.store.find(collection, id) == null) throw new StubServer.Failure(400, what + " is required");
        return id;
    }

    /** Approves a pending requisition with each line's approved quantity and the note, or rejects it. */
    private static Map<String, Object> approve(StubServer s, JsonObject body, String userName) throws StubServer.Failure {
        JsonObject r = requisition(s, String.valueOf(number(body, "id")));
        Boolean approve = bool(body, "approved");
        if (approve == null) throw new StubServer.Failure(400, "Approve or reject?");
        // only a pending requisition can be approved or rejected
        if (!"PENDING".equals(text(r, "approveStatus"))) return StubServer.ok(Map.of("success", false));
        if (approve) {
            JsonElement given = body.get("requisiteProductList");
            for (JsonElement line : r.getAsJsonArray("lines")) {
                JsonObject l = line.getAsJsonObject();
                double approved = l.get("quantity").getAsDouble();
                if (given != null && given.isJsonArray()) {
                    for (JsonElement e : given.getAsJsonArray()) {
                        JsonObject g = e.getAsJsonObject();
                        if (!g.has("product") || !g.get("product").isJsonObject() || !number(l, "productId").equals(number(g.getAsJsonObject("product"), "id"))) continue;
                        if (g.has("approvedQuantity") && !g.get("approvedQuantity").isJsonNull()) approved = g.get("approvedQuantity").getAsDouble();
                    }
                }
                if (approved < 0) throw new StubServer.Failure(400, "An approved quantity can't be less than zero");
                l.addProperty("approvedQuantity", approved);
            }
            r.addProperty("approvalNote", text(body, "approvalNote"));
        }
        r.addProperty("approveStatus", approve ? "APPROVED" : "REJECTED");
        JsonObject user = user(s, userName);
        if (user != null) r.add("approvedByUserId", user.get("id"));
        r.addProperty("lastTimestamp", LocalDateTime.now().withNano(0).toString().replace('T', ' '));
        return StubServer.ok(Map.of("success", true));
    }

    private static JsonObject requisition(StubServer s, String id) throws StubServer.Failure {
        JsonObject r = id == null || "null".equals(id) ? null : s.store.find(COLLECTION, Long.parseLong(id));
        if (r == null) throw new StubServer.Failure(404, "No requisition " + id);
        return r;
    }

    private static JsonObject user(StubServer s, String userName) {
        List<JsonObject> found = s.store.filter("users", u -> userName != null && userName.equals(text(u, "userName")));
        return found.isEmpty() ? null : found.get(0);
    }

    /**
     * A requisition as the app reads it: approved (null while pending), its distributor, retailer
     * (customerName, customerCode) or project, who made and who decided it, and its lines with
     * their products.
     */
    private static JsonObject view(StubServer s, JsonObject r) {
        JsonObject v = r.deepCopy();
        v.remove("lines");
        String status = text(r, "approveStatus");
        if ("APPROVED".equals(status) || "REJECTED".equals(status)) v.addProperty("approved", "APPROVED".equals(status));
        OrderRoutes.link(s, v, "distributorId", "distributors", "distributor");
        OrderRoutes.link(s, v, "projectId", "projects", "project");
        JsonObject customer = number(r, "customerId") == null ? null : s.store.find("customers", number(r, "customerId"));
        if (customer != null) {
            JsonObject c = customer.deepCopy();
            c.add("customerName", customer.get("name"));
            c.add("customerCode", customer.get("code"));
            v.add("retailer", c);
        }
        JsonObject by = number(r, "userId") == null ? null : s.store.find("users", number(r, "userId"));
        if (by != null) {
            v.add("user", person(by));
            v.add("createdBy", person(by));
        }
        JsonObject decidedBy = number(r, "approvedByUserId") == null ? null : s.store.find("users", number(r, "approvedByUserId"));
        if (decidedBy != null) v.add("approvedBy", person(decidedBy));
        JsonArray lines = new JsonArray();
        for (JsonElement line : r.getAsJsonArray("lines")) {
            JsonObject l = line.getAsJsonObject(), out = new JsonObject();
            out.add("product", s.store.find("products", number(l, "productId")));
            out.add("quantity", l.get("quantity"));
            out.add("approvedQuantity", l.has("approvedQuantity") ? l.get("approvedQuantity") : l.get("quantity"));
            lines.add(out);
        }
        v.add("requisiteProductList", lines);
        return v;
    }

    private static JsonObject person(JsonObject user) {
        JsonObject p = new JsonObject();
        p.add("id", user.get("id"));
        p.add("name", user.get("name"));
        p.add("userName", user.get("userName"));
        return p;
    }
}
