/*
 * Part of the stand-in server (see StubServer): retailer returns made on secondary orders
 * (retailerReturnsByOrder in stubs/data/retailerReturnByOrder.json: the order, the approval
 * status, the reason and the returned products with quantities; a seed return is dated daysAgo
 * days before the asking day). The retailer, distributor and market are the stored order's, the
 * products the stored catalogue's, and a line's value is its quantity times the product's retailer
 * price. The list is filtered by date range, markets, distributor, retailer and approval status.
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
import java.util.Locale;
import java.util.Map;
import java.util.Set;

class RetailerReturnByOrderRoutes {

    static void register(StubServer s) {
        s.route("POST", "retailer-return-by-order/list", req -> {
            JsonObject c = req.bodyObject();
            LocalDate from = SecondaryOrderRoutes.date(text(c, "fromDate"));
            LocalDate to = SecondaryOrderRoutes.date(text(c, "toDate"));
            Set<Long> markets = OrderRoutes.ids(c.get("marketIds"));
            String status = text(c, "approveFilter");
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject r : s.store.list("retailerReturnsByOrder")) {
                JsonObject order = s.store.find("secondaryOrders", number(r, "orderId"));
                LocalDate day = day(r);
                if (order == null || (from != null && day.isBefore(from)) || (to != null && day.isAfter(to))
                        || (markets != null && !markets.contains(number(order, "marketId")))
                        || !OrderRoutes.same(number(c, "distributorId"), number(order, "distributorId"))
                        || !OrderRoutes.same(number(c, "customerId"), number(order, "customerId"))
                        || (status != null && !"ALL".equals(status) && !status.equals(text(r, "approvalStatus")))) continue;
                rows.add(row(s, r, order));
            }
            rows.sort(Comparator.comparing((JsonObject o) -> text(o, "returnDate")).reversed().thenComparing(o -> number(o, "id")));
            return SalesRoutes.content(rows);
        });
        s.route("GET", "retailer-return-by-order/{id}", req -> {
            JsonObject r = s.store.find("retailerReturnsByOrder", Long.parseLong(req.pathParams.get("id")));
            JsonObject order = r == null ? null : s.store.find("secondaryOrders", number(r, "orderId"));
            if (order == null) throw new StubServer.Failure(404, "No retailer return " + req.pathParams.get("id"));
            JsonObject details = row(s, r, order);
            // the details screen matches the status by its display name (Approved, Pending, Rejected)
            String name = text(r, "approvalStatus");
            details.addProperty("approvalStatus", name.charAt(0) + name.substring(1).toLowerCase(Locale.US));
            JsonObject reason = number(r, "reasonId") == null ? null : s.store.find("returnReasons", number(r, "reasonId"));
            if (reason != null) details.add("reason", reason.get("reason"));
            details.add("items", items(s, r));
            return StubServer.ok(details);
        });
    }

    /** The return's day: daysAgo days before today (a seed), else its returnDate. */
    private static LocalDate day(JsonObject r) {
        return r.has("daysAgo") ? LocalDate.now().minusDays(r.get("daysAgo").getAsLong()) : LocalDate.parse(text(r, "returnDate"));
    }

    /** The return as the list shows it: its order's retailer and distributor, its day, value and status. */
    private static JsonObject row(StubServer s, JsonObject r, JsonObject order) {
        JsonObject row = new JsonObject();
        row.add("id", r.get("id"));
        row.add("orderId", r.get("orderId"));
        row.add("customerName", order.get("customerName"));
        JsonObject distributor = s.store.find("distributors", number(order, "distributorId"));
        if (distributor != null) row.add("distributorName", distributor.get("name"));
        row.addProperty("returnDate", day(r).toString());
        double total = 0;
        for (JsonElement item : items(s, r)) total += item.getAsJsonObject().get("amount").getAsDouble();
        row.addProperty("totalAmount", total);
        row.add("approvalStatus", r.get("approvalStatus"));
        return row;
    }

    /** The returned products: name, code and picture from the catalogue, value at the retailer price. */
    private static JsonArray items(StubServer s, JsonObject r) {
        JsonArray items = new JsonArray();
        for (JsonElement e : r.getAsJsonArray("lines")) {
            JsonObject line = e.getAsJsonObject();
            JsonObject product = s.store.find("products", number(line, "productId"));
            if (product == null) continue;
            JsonObject item = new JsonObject();
            item.add("productName", product.get("name"));
            item.add("productCode", product.get("code"));
            item.add("quantity", line.get("quantity"));
            item.addProperty("amount", line.get("quantity").getAsDouble() * product.get("retailerPrice").getAsDouble());
            if (product.has("image") && !product.get("image").isJsonNull()) item.add("productImageUrl", product.get("image"));
            items.add(item);
        }
        return items;
    }
}
