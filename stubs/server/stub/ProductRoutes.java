/* Part of the stand-in server (see StubServer): the product catalogue (products with prices per channel, VAT, discounts and images; their lines are the productLines records of sales.json). */
package stub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

class ProductRoutes {

    static void register(StubServer server) {
        // criteria: channel (PRIMARY, DEALER, SECONDARY: the products available for that order),
        // type (the return pickers' PRODUCT_ADVICE_* types want serial-tracked products),
        // search (name or code), productLineId
        server.route("POST", "product/list", request -> {
            JsonObject criteria = request.bodyObject();
            String channel = text(criteria, "channel");
            String type = text(criteria, "type");
            String search = text(criteria, "search");
            Long lineId = criteria.has("productLineId") && !criteria.get("productLineId").isJsonNull() ? criteria.get("productLineId").getAsLong() : null;
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject product : server.store.filter("products", p -> matches(p, channel, type, search, lineId))) {
                found.add(withLine(server, product));
            }
            found.sort(Comparator.comparing(p -> p.get("name").getAsString()));
            return StubServer.ok(Store.toArray(found));
        });
        // the product pictures (stubs/data/images/products); image loaders send no token
        server.openRoute("GET", "images/products/{name}", request -> {
            try (java.io.InputStream in = ProductRoutes.class.getResourceAsStream("/stubdata/images/products/" + request.pathParams.get("name"))) {
                if (in == null) throw new StubServer.Failure(404, "No such picture");
                return in.readAllBytes();
            } catch (java.io.IOException e) {
                throw new StubServer.Failure(500, e.getMessage());
            }
        });
        server.route("GET", "product/details/{id}", request -> {
            JsonObject product;
            try {
                product = server.store.find("products", Long.parseLong(request.pathParams.get("id")));
            } catch (NumberFormatException e) {
                throw new StubServer.Failure(400, "Invalid product id");
            }
            if (product == null) throw new StubServer.Failure(404, "No such product");
            return StubServer.ok(withLine(server, product));
        });
    }

    private static boolean matches(JsonObject p, String channel, String type, String search, Long lineId) {
        if ("PRIMARY".equals(channel) && !flag(p, "availableForPrimaryOrder")) return false;
        if ("DEALER".equals(channel) && !flag(p, "availableForDealerOrder")) return false;
        if ("SECONDARY".equals(channel) && !flag(p, "availableForSecondaryOrder")) return false;
        if (type != null && type.startsWith("PRODUCT_ADVICE") && !flag(p, "serialized")) return false;
        if (lineId != null && (!p.has("productLineId") || p.get("productLineId").getAsLong() != lineId)) return false;
        if (search != null && !search.isBlank()) {
            String q = search.trim().toLowerCase();
            return text(p, "name") != null && text(p, "name").toLowerCase().contains(q)
                    || text(p, "code") != null && text(p, "code").toLowerCase().contains(q);
        }
        return true;
    }

    /** A copy of the product with its line's name filled in from the productLines records. */
    private static JsonObject withLine(StubServer server, JsonObject product) {
        JsonObject copy = product.deepCopy();
        if (product.has("productLineId")) {
            JsonObject line = server.store.find("productLines", product.get("productLineId").getAsLong());
            if (line != null) copy.add("productLineName", line.get("name"));
        }
        return copy;
    }

    private static boolean flag(JsonObject p, String name) {
        JsonElement e = p.get(name);
        return e != null && !e.isJsonNull() && e.getAsBoolean();
    }

    private static String text(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }
}
