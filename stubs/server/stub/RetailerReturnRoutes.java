/*
 * Part of the stand-in server (see StubServer): retailer returns (retailerReturns in
 * stubs/data/retailerReturn.json: the retailer, its distributor, the day, the reason, the approval
 * flag (null: pending), an optional photo (an uploaded attachment) and the returned products with
 * quantities; a seed return is dated daysAgo days before the asking day). A line's value is its
 * quantity times the stored product's retailer price. The list is filtered by date range, the
 * retailer's market, distributor and retailer; a new return is stored pending under a new id.
 */
package stub;

import static stub.SalesRoutes.number;
import static stub.SalesRoutes.text;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;

class RetailerReturnRoutes {

    static void register(StubServer s) {
        s.route("POST", "retailer-return/list", req -> {
            JsonObject c = req.bodyObject();
            LocalDate from = SecondaryOrderRoutes.date(text(c, "fromDate"));
            LocalDate to = SecondaryOrderRoutes.date(text(c, "toDate"));
            Set<Long> markets = OrderRoutes.ids(c.get("marketIds"));
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject r : s.store.list("retailerReturns")) {
                JsonObject customer = s.store.find("customers", number(r, "customerId"));
                LocalDate day = day(r);
                if (customer == null || (from != null && day.isBefore(from)) || (to != null && day.isAfter(to))
                        || (markets != null && !markets.contains(number(customer, "marketId")))
                        || !OrderRoutes.same(number(c, "distributorId"), number(r, "distributorId"))
                        || !OrderRoutes.same(number(c, "customerId"), number(r, "customerId"))) continue;
                JsonObject row = new JsonObject();
                row.add("id", r.get("id"));
                row.add("customerName", customer.get("name"));
                JsonObject distributor = s.store.find("distributors", number(r, "distributorId"));
                if (distributor != null) row.add("distributorName", distributor.get("name"));
                row.addProperty("returnDate", day.toString());
                double total = 0;
                for (JsonElement line : r.getAsJsonArray("lines")) total += value(s, line.getAsJsonObject());
                row.addProperty("totalValue", total);
                row.add("isApproved", r.get("isApproved"));
                rows.add(row);
            }
            rows.sort(Comparator.comparing((JsonObject o) -> text(o, "returnDate")).reversed().thenComparing(o -> number(o, "id")));
            return SalesRoutes.content(rows);
        });
        s.route("POST", "retailer-return/add", req -> {
            JsonObject a = req.bodyObject();
            String requestId = text(a, "requestId");
            // a request sent twice (same requestId) is stored once
            for (JsonObject r : s.store.list("retailerReturns")) {
                if (requestId != null && requestId.equals(text(r, "requestId"))) return StubServer.ok(Map.of("id", number(r, "id")));
            }
            if (s.store.find("customers", orZero(number(a, "customerId"))) == null) throw new StubServer.Failure(400, "The retailer is required");
            if (s.store.find("distributors", orZero(number(a, "distributorId"))) == null) throw new StubServer.Failure(400, "The distributor is required");
            if (s.store.find("returnReasons", orZero(number(a, "reasonId"))) == null) throw new StubServer.Failure(400, "The return reason is required");
            LocalDate day = SecondaryOrderRoutes.date(text(a, "returnDate"));
            if (day == null) throw new StubServer.Failure(400, "The return date is required");
            JsonArray lines = new JsonArray();
            JsonElement items = a.get("items");
            if (items != null && items.isJsonArray()) {
                for (JsonElement e : items.getAsJsonArray()) {
                    JsonObject item = e.getAsJsonObject();
                    Long quantity = number(item, "quantity");
                    if (s.store.find("products", orZero(number(item, "productId"))) == null || quantity == null || quantity <= 0) {
                        throw new StubServer.Failure(400, "Each product needs a quantity");
                    }
                    JsonObject line = new JsonObject();
                    line.add("productId", item.get("productId"));
                    line.addProperty("quantity", quantity);
                    lines.add(line);
                }
            }
            if (lines.size() == 0) throw new StubServer.Failure(400, "The return has no products");
            JsonObject record = new JsonObject();
            record.addProperty("requestId", requestId);
            record.add("customerId", a.get("customerId"));
            record.add("distributorId", a.get("distributorId"));
            record.addProperty("returnDate", day.toString());
            record.add("reasonId", a.get("reasonId"));
            record.add("isApproved", null);
            record.add("imageId", a.get("imageId"));
            record.add("lines", lines);
            return StubServer.ok(Map.of("id", s.store.add("retailerReturns", record)));
        });
    }

    private static long orZero(Long id) {
        return id == null ? 0 : id;
    }

    /** The return's day: daysAgo days before today (a seed), else its returnDate. */
    private static LocalDate day(JsonObject r) {
        return r.has("daysAgo") ? LocalDate.now().minusDays(r.get("daysAgo").getAsLong()) : LocalDate.parse(text(r, "returnDate"));
    }

    /** A line's value: its quantity times the product's retailer price. */
    private static double value(StubServer s, JsonObject line) {
        JsonObject product = s.store.find("products", number(line, "productId"));
        return product == null ? 0 : line.get("quantity").getAsDouble() * product.get("retailerPrice").getAsDouble();
    }
}
