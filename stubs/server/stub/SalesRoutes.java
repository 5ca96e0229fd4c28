/*
 * Part of the stand-in server (see StubServer): product lines, tour types, site owner types, OTPs
 * and stock. Seed data: stubs/data/sales.json.
 */
package stub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class SalesRoutes {

    static void register(StubServer s) {
        SecondaryOrderRoutes.register(s);
        s.route("GET", "microservice/product-line/list", req -> content(s.store.list("productLines")));
        s.route("POST", "tour-type/list", req -> {
            Boolean active = bool(req.bodyObject(), "active");
            return content(s.store.filter("tourTypes", r -> active == null || active == r.get("active").getAsBoolean()));
        });
        s.route("GET", "microservice/site-owner-type/list", req -> content(s.store.list("siteOwnerTypes")));

        s.route("POST", "otp/submit", req -> submitOtp(s, req.bodyObject(), null));
        s.route("POST", "otp/submit/{target}", req -> submitOtp(s, req.bodyObject(), req.pathParams.get("target")));
        s.route("POST", "otp/verify", req -> {
            String token = req.query.get("token");
            JsonObject stored = token == null || !token.matches("\\d+") ? null : s.store.find("otps", Long.parseLong(token));
            if (stored == null) throw new StubServer.Failure(404, "Unknown OTP token");
            String code = text(req.bodyObject(), "otp");
            return StubServer.ok(Map.of("success", code != null && code.equals(stored.get("otp").getAsString())));
        });

        // the stock of each product: the sum over the distributors' stock (one distributor's when given)
        s.route("POST", "stock/current-products", req -> {
            Long distributorId = number(req.bodyObject(), "distributorId");
            Map<Long, JsonObject> byProduct = new LinkedHashMap<>();
            for (JsonObject r : s.store.filter("distributorStock", r -> distributorId == null || distributorId == r.get("distributorId").getAsLong())) {
                JsonObject sum = byProduct.computeIfAbsent(r.get("productId").getAsLong(), id -> {
                    JsonObject o = new JsonObject();
                    o.addProperty("productId", id);
                    o.addProperty("productName", r.get("productName").getAsString());
                    o.addProperty("quantity", 0.0);
                    return o;
                });
                sum.addProperty("quantity", sum.get("quantity").getAsDouble() + r.get("quantity").getAsDouble());
            }
            return content(List.copyOf(byProduct.values()));
        });
        s.route("POST", "alternate/stock/distributor/list", req -> content(ofDistributor(s, "distributorStock", req.bodyObject())));
        // each with its product, so a screen can hand the product on
        s.route("POST", "alternate/stock/distributor/return/list", req -> content(ofDistributor(s, "distributorReturnStock", req.bodyObject()).stream()
                .map(r -> StockRoutes.withProduct(s, r, s.store.find("products", r.get("productId").getAsLong()))).collect(java.util.stream.Collectors.toList())));
    }

    private static Object submitOtp(StubServer s, JsonObject otp, String target) throws StubServer.Failure {
        if (text(otp, "otp") == null || text(otp, "phone") == null) throw new StubServer.Failure(400, "Phone and OTP are required");
        JsonObject record = otp.deepCopy();
        if (target != null) record.addProperty("target", target);
        return StubServer.ok(Map.of("id", s.store.add("otps", record)));
    }

    private static List<JsonObject> ofDistributor(StubServer s, String collection, JsonObject criteria) throws StubServer.Failure {
        Long distributorId = number(criteria, "distributorId");
        if (distributorId == null) throw new StubServer.Failure(400, "Distributor is required");
        return s.store.filter(collection, r -> distributorId == r.get("distributorId").getAsLong());
    }

    static Map<String, Object> content(List<JsonObject> records) {
        return StubServer.ok(Map.of("content", Store.toArray(records)));
    }

    static Long number(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsLong();
    }

    static Boolean bool(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsBoolean();
    }

    static String text(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() || e.getAsString().isEmpty() ? null : e.getAsString();
    }
}
