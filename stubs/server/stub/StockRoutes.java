/*
 * Part of the stand-in server (see StubServer): a distributor's stock, listed with each product's
 * value (quantity x trade price), set to given quantities, or adjusted by given quantities (each
 * adjustment stored); its serial-tracked units (distributorSerialStock of stubs/data/stock.json);
 * a dealer's stock listed the same way. The stock records are distributorStock
 * of stubs/data/sales.json and dealerStock of stubs/data/stock.json; products come from
 * stubs/data/products.json.
 */
package stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class StockRoutes {

    static void register(StubServer s) {
        s.route("POST", "distributor-stock/list", req -> {
            JsonObject criteria = req.bodyObject();
            Long distributorId = SalesRoutes.number(criteria, "distributorId");
            if (distributorId == null) throw new StubServer.Failure(400, "Distributor is required");
            Long brandId = SalesRoutes.number(criteria, "productBrandId");
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject r : s.store.filter("distributorStock", r -> distributorId == r.get("distributorId").getAsLong())) {
                JsonObject product = s.store.find("products", r.get("productId").getAsLong());
                if (brandId != null && (product == null || brandId != product.get("productLineId").getAsLong())) continue;
                rows.add(withProduct(s, r, product));
            }
            return SalesRoutes.content(rows);
        });
        // the serial-tracked units, each with its product, and how many there are
        s.route("POST", "distributor-stock/serial/list", req -> {
            Long distributorId = SalesRoutes.number(req.bodyObject(), "distributorId");
            if (distributorId == null) throw new StubServer.Failure(400, "Distributor is required");
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject r : s.store.filter("distributorSerialStock", r -> distributorId == r.get("distributorId").getAsLong())) {
                JsonObject row = r.deepCopy();
                JsonObject product = s.store.find("products", r.get("productId").getAsLong());
                JsonObject p = new JsonObject();
                for (String key : new String[] {"id", "code", "name"}) p.add(key, product.get(key));
                row.add("product", p);
                rows.add(row);
            }
            return StubServer.ok(Map.of("content", Store.toArray(rows), "numberOfElements", rows.size()));
        });
        s.route("POST", "dealer-stock/list", req -> {
            Long dealerId = SalesRoutes.number(req.bodyObject(), "dealerId");
            if (dealerId == null) throw new StubServer.Failure(400, "Dealer is required");
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject r : s.store.filter("dealerStock", r -> dealerId == r.get("dealerId").getAsLong())) {
                rows.add(withProduct(s, r, s.store.find("products", r.get("productId").getAsLong())));
            }
            return SalesRoutes.content(rows);
        });
        s.route("POST", "distributor-stock/set", req -> {
            JsonObject t = req.bodyObject();
            long distributorId = distributorOf(s, t);
            List<JsonObject[]> lines = linesOf(s, t);
            for (JsonObject[] line : lines) {
                if (line[1].get("quantity").getAsDouble() < 0) throw new StubServer.Failure(400, "A quantity cannot be negative");
            }
            for (JsonObject[] line : lines) stockOf(s, distributorId, line[0]).addProperty("quantity", line[1].get("quantity").getAsDouble());
            return StubServer.ok(Map.of("success", true));
        });
        s.route("POST", "distributor-stock/adjust", req -> {
            JsonObject t = req.bodyObject();
            long distributorId = distributorOf(s, t);
            List<JsonObject[]> lines = linesOf(s, t);
            for (JsonObject[] line : lines) {
                JsonObject stock = stockOf(s, distributorId, line[0]);
                if (stock.get("quantity").getAsDouble() + line[1].get("quantity").getAsDouble() < 0) {
                    throw new StubServer.Failure(400, "The stock of " + line[0].get("name").getAsString() + " cannot go below zero");
                }
            }
            JsonArray items = new JsonArray();
            for (JsonObject[] line : lines) {
                JsonObject stock = stockOf(s, distributorId, line[0]);
                double change = line[1].get("quantity").getAsDouble();
                stock.addProperty("quantity", stock.get("quantity").getAsDouble() + change);
                JsonObject item = new JsonObject();
                item.addProperty("productId", line[0].get("id").getAsLong());
                item.addProperty("quantity", change);
                items.add(item);
            }
            JsonObject adjustment = new JsonObject();
            adjustment.addProperty("distributorId", distributorId);
            adjustment.add("items", items);
            return StubServer.ok(Map.of("id", s.store.add("stockAdjustments", adjustment)));
        });
    }

    /** A copy of the stock record with its product, distributor and value. */
    static JsonObject withProduct(StubServer s, JsonObject r, JsonObject product) {
        JsonObject row = r.deepCopy();
        if (product != null) {
            JsonObject p = new JsonObject();
            for (String key : new String[] {"id", "code", "name", "productLineId", "tradePrice"}) p.add(key, product.get(key));
            row.add("product", p);
            row.addProperty("value", r.get("quantity").getAsDouble() * product.get("tradePrice").getAsDouble());
        }
        JsonObject distributor = r.has("distributorId") ? s.store.find("distributors", r.get("distributorId").getAsLong()) : null;
        if (distributor != null) {
            JsonObject d = new JsonObject();
            d.add("id", distributor.get("id"));
            d.add("name", distributor.get("name"));
            row.add("distributor", d);
        }
        return row;
    }

    private static long distributorOf(StubServer s, JsonObject t) throws StubServer.Failure {
        JsonElement d = t.get("distributor");
        Long id = d == null || !d.isJsonObject() ? null : SalesRoutes.number(d.getAsJsonObject(), "id");
        if (id == null || s.store.find("distributors", id) == null) throw new StubServer.Failure(400, "Distributor is required");
        return id;
    }

    /** Each line as {stored product, line}; unknown products and missing quantities are refused. */
    private static List<JsonObject[]> linesOf(StubServer s, JsonObject t) throws StubServer.Failure {
        JsonElement list = t.get("productStockList");
        if (list == null || !list.isJsonArray() || list.getAsJsonArray().size() == 0) throw new StubServer.Failure(400, "Products are required");
        List<JsonObject[]> lines = new ArrayList<>();
        for (JsonElement e : list.getAsJsonArray()) {
            JsonObject line = e.getAsJsonObject();
            JsonElement p = line.get("product");
            Long productId = p == null || !p.isJsonObject() ? null : SalesRoutes.number(p.getAsJsonObject(), "id");
            JsonObject product = productId == null ? null : s.store.find("products", productId);
            if (product == null) throw new StubServer.Failure(400, "Unknown product");
            if (SalesRoutes.number(line, "quantity") == null) throw new StubServer.Failure(400, "Quantity is required");
            lines.add(new JsonObject[] {product, line});
        }
        return lines;
    }

    /** The distributor's stock record of the product, added with quantity 0 when there is none. */
    private static JsonObject stockOf(StubServer s, long distributorId, JsonObject product) {
        return stockOf(s, "distributorStock", "distributorId", distributorId, product);
    }

    /** The owner's record of the product in a stock collection (distributorStock by distributorId, dealerStock by dealerId), added with quantity 0 when there is none. */
    static JsonObject stockOf(StubServer s, String collection, String ownerKey, long ownerId, JsonObject product) {
        long productId = product.get("id").getAsLong();
        List<JsonObject> found = s.store.filter(collection,
                r -> r.get(ownerKey).getAsLong() == ownerId && r.get("productId").getAsLong() == productId);
        if (!found.isEmpty()) return found.get(0);
        JsonObject record = new JsonObject();
        record.addProperty(ownerKey, ownerId);
        record.addProperty("productId", productId);
        record.addProperty("productName", product.get("name").getAsString());
        record.addProperty("quantity", 0.0);
        s.store.add(collection, record);
        return record;
    }
}
