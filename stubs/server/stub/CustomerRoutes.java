/*
 * Part of the stand-in server (see StubServer): customers (the list by criteria, a page at a time;
 * photo and location updates; approval of pending ones) and the location and photo updates of
 * distributors and dealers.
 */
package stub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class CustomerRoutes {

    static void register(StubServer server) {
        server.route("POST", "customer/list", request -> {
            JsonObject body = request.bodyObject();
            String status = text(body, "approvalStatus");
            Long marketId = number(body, "marketId");
            Long distributorId = number(body, "distributorId");
            // a distributor's customers are those its customerIdList names (stubs/data/distributors.json)
            JsonObject distributor = distributorId == null ? null : server.store.find("distributors", distributorId);
            List<Long> served = distributor == null ? null : DistributorRoutes.ids(distributor, "customerIdList");
            Boolean hasAsset = flag(body, "hasAsset");
            int page = body.has("page") && !body.get("page").isJsonNull() ? body.get("page").getAsInt() : 0;
            int size = body.has("size") && !body.get("size").isJsonNull() ? body.get("size").getAsInt() : 20;
            if (page < 0 || size <= 0) throw new StubServer.Failure(400, "Bad page or size");
            List<JsonObject> found = server.store.filter("customers", c ->
                    (status == null || "ALL".equals(status) || status.equals(text(c, "approvalStatus")))
                            && (marketId == null || marketId.equals(number(c, "marketId")))
                            && (distributorId == null || served != null && served.contains(number(c, "id")))
                            && (hasAsset == null || hasAsset.equals(flag(c, "hasAsset"))));
            int totalPages = Math.max(1, (found.size() + size - 1) / size);
            int from = Math.min(found.size(), page * size);
            List<JsonObject> content = found.subList(from, Math.min(found.size(), from + size));
            Map<String, Object> pageInfo = new LinkedHashMap<>();
            pageInfo.put("number", page + 1);
            pageInfo.put("size", size);
            pageInfo.put("totalPages", totalPages);
            pageInfo.put("totalElements", found.size());
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("content", Store.toArray(content));
            data.put("page", pageInfo);
            return StubServer.ok(data);
        });
        server.route("POST", "customer/update-image", request -> {
            JsonObject customer = record(server, "customers", request.bodyObject());
            if (text(request.bodyObject(), "image") == null) throw new StubServer.Failure(400, "No image");
            copy(request.bodyObject(), customer, "image", "imageType");
            return StubServer.ok(Map.of("id", customer.get("id").getAsLong()));
        });
        server.route("POST", "customer/update-location", request -> updateLocation(server, "customers", request.bodyObject()));
        server.route("POST", "distributor/update-location", request -> updateLocation(server, "distributors", request.bodyObject()));
        server.route("POST", "dealer/update-location", request -> updateLocation(server, "dealers", request.bodyObject()));
        server.route("POST", "customer/approve/{id}", request -> {
            JsonObject customer = server.store.find("customers", Long.parseLong(request.pathParams.get("id")));
            if (customer == null) throw new StubServer.Failure(404, "No such customer");
            if (!"PENDING".equals(text(customer, "approvalStatus"))) throw new StubServer.Failure(400, "The customer is not pending");
            customer.addProperty("approvalStatus", "APPROVED");
            return StubServer.ok(Map.of("id", customer.get("id").getAsLong()));
        });
    }

    /** Stores the position and the photo on the record; all three are required. */
    private static Object updateLocation(StubServer server, String collection, JsonObject body) throws StubServer.Failure {
        JsonObject record = record(server, collection, body);
        if (!hasNumber(body, "latitude") || !hasNumber(body, "longitude")) {
            throw new StubServer.Failure(400, "No location");
        }
        if (text(body, "image") == null) throw new StubServer.Failure(400, "No image");
        copy(body, record, "latitude", "longitude", "image", "imageType");
        return StubServer.ok(Map.of("id", record.get("id").getAsLong()));
    }

    private static JsonObject record(StubServer server, String collection, JsonObject body) throws StubServer.Failure {
        Long id = number(body, "id");
        if (id == null) throw new StubServer.Failure(400, "No id");
        JsonObject record = server.store.find(collection, id);
        if (record == null) throw new StubServer.Failure(404, "No such record: " + collection + " " + id);
        return record;
    }

    private static void copy(JsonObject from, JsonObject to, String... names) {
        for (String name : names) to.add(name, from.has(name) ? from.get(name) : null);
    }

    private static boolean hasNumber(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e != null && !e.isJsonNull() && e.getAsJsonPrimitive().isNumber();
    }

    private static String text(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static Long number(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e == null || e.isJsonNull() ? null : (long) e.getAsDouble();
    }

    private static Boolean flag(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e == null || e.isJsonNull() ? null : e.getAsBoolean();
    }
}
