/*
 * Part of the stand-in server (see StubServer): the order lists and details of the four kinds of
 * order. Primary (distributor), dealer and retailer-to-dealer orders are seeded in
 * stubs/data/orders.json, each dated daysAgo days before the server starts, with their lines;
 * secondary orders are the sales area's (sales.json, dated the same way), with their lines in
 * secondaryOrderLines.
 * Lists are filtered by the criteria and carry their count and amount; approval and invoicing
 * change the stored orders, and an invoice made from an order is stored in customerInvoices (the
 * customer invoice list's records, secondary.json).
 */
package stub;

import static stub.SalesRoutes.bool;
import static stub.SalesRoutes.number;
import static stub.SalesRoutes.text;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

class OrderRoutes {

    static void register(StubServer s) {
        for (String kind : new String[]{"primaryOrders", "dealerOrders", "retailerToDealerOrders", "secondaryOrders"}) {
            for (JsonObject order : s.store.list(kind)) {
                if (order.has("daysAgo")) order.addProperty("orderDate", LocalDate.now().minusDays(order.remove("daysAgo").getAsLong()).toString());
            }
        }
        s.route("POST", "primary-order/list", req -> list(s, "primaryOrders", req.bodyObject()));
        s.route("POST", "dealer-order/list", req -> list(s, "dealerOrders", req.bodyObject()));
        s.route("POST", "retailer-to-dealer-order/list", req -> list(s, "retailerToDealerOrders", req.bodyObject()));
        String[][] kinds = {{"primary-order", "primaryOrders", "primaryOrder"}, {"dealer-order", "dealerOrders", "dealerOrder"},
                {"retailer-to-dealer-order", "retailerToDealerOrders", "retailerToDealerOrder"}, {"secondary-order", "secondaryOrders", "secondaryOrder"}};
        for (String[] k : kinds) {
            String path = k[0], kind = k[1], key = k[2];
            s.route("GET", path + "/{id}", req -> StubServer.ok(Map.of(key, view(s, kind, order(s, kind, req.pathParams.get("id"))))));
            s.route("POST", path + "/approve", req -> {
                JsonObject approval = req.bodyObject();
                JsonObject order = order(s, kind, String.valueOf(number(approval, "id")));
                Boolean approve = bool(approval, "isApproved");
                if (approve == null) throw new StubServer.Failure(400, "Approve or reject?");
                // only a pending order can be approved or rejected
                boolean pending = "PENDING".equals(text(order, "approveStatus"));
                if (pending) order.addProperty("approveStatus", approve ? "APPROVED" : "REJECTED");
                return StubServer.ok(Map.of("success", pending));
            });
            s.route("POST", path + "/{id}/close", req -> {
                JsonObject order = order(s, kind, req.pathParams.get("id"));
                if (!"APPROVED".equals(text(order, "approveStatus"))) throw new StubServer.Failure(400, "Only an approved order can be closed");
                if (Boolean.TRUE.equals(bool(order, "isComplete"))) throw new StubServer.Failure(400, "The order is already complete");
                order.addProperty("isComplete", true);
                return StubServer.ok(Map.of("id", number(order, "id")));
            });
            // a secondary order's edit is priced and stored by SecondaryOrderRoutes (secondary-order/update)
            if (!"secondaryOrders".equals(kind)) s.route("POST", path + "/update", req -> StubServer.ok(Map.of("id", update(s, kind, req.bodyObject()))));
        }
        s.route("POST", "secondary-order/{id}/invoice", req -> {
            JsonObject order = order(s, "secondaryOrders", req.pathParams.get("id"));
            if (!"APPROVED".equals(text(order, "approveStatus"))) throw new StubServer.Failure(400, "Order " + number(order, "id") + " is not approved");
            if (Boolean.TRUE.equals(bool(order, "isComplete"))) throw new StubServer.Failure(400, "Order " + number(order, "id") + " is already invoiced");
            // stored as the customer invoice list reads its records (secondary.json)
            JsonObject invoice = new JsonObject();
            invoice.addProperty("orderId", number(order, "id"));
            invoice.addProperty("customerId", number(order, "customerId"));
            invoice.addProperty("customerName", text(order, "customerName"));
            invoice.addProperty("distributorId", number(order, "distributorId"));
            invoice.addProperty("invoiceDate", LocalDate.now().toString());
            invoice.add("totalAmount", order.get("totalAmount"));
            JsonArray items = new JsonArray();
            for (JsonElement line : lines(s, "secondaryOrders", order)) {
                JsonObject l = line.getAsJsonObject(), item = new JsonObject();
                item.addProperty("productName", l.has("product") ? text(l.getAsJsonObject("product"), "name") : null);
                if (l.has("product")) item.add("productId", l.getAsJsonObject("product").get("id"));
                item.add("quantity", l.get("quantity"));
                item.add("amount", l.get("totalAmount"));
                items.add(item);
            }
            invoice.add("itemList", items);
            long id = s.store.add("customerInvoices", invoice);
            invoice.addProperty("invoiceNo", String.format(java.util.Locale.ROOT, "CI-%04d", id));
            order.addProperty("isComplete", true);
            return StubServer.ok(Map.of("id", id));
        });
    }

    /**
     * Stores the edited quantities of a pending order's lines (matched by product): each line's
     * amount is its quantity at the line's unit price, and the order's amount their sum.
     */
    private static long update(StubServer s, String kind, JsonObject edited) throws StubServer.Failure {
        JsonObject order = order(s, kind, String.valueOf(number(edited, "id")));
        if (!"PENDING".equals(text(order, "approveStatus"))) throw new StubServer.Failure(400, "Only a pending order can be edited");
        JsonElement editedLines = edited.get(detailKey(kind));
        if (editedLines == null || !editedLines.isJsonArray() || editedLines.getAsJsonArray().size() == 0) throw new StubServer.Failure(400, "The order has no lines");
        List<JsonObject> stored = storedLines(s, kind, order);
        double total = 0;
        for (JsonObject line : stored) {
            for (JsonElement e : editedLines.getAsJsonArray()) {
                JsonObject l = e.getAsJsonObject();
                JsonObject product = l.has("product") && l.get("product").isJsonObject() ? l.getAsJsonObject("product") : null;
                if (product == null || !number(line, "productId").equals(number(product, "id"))) continue;
                double quantity = l.get("quantity").getAsDouble();
                if (quantity <= 0) throw new StubServer.Failure(400, "A quantity must be more than zero");
                line.addProperty("price", price(line));
                line.addProperty("quantity", quantity);
                line.addProperty("totalAmount", quantity * price(line));
            }
            total += line.get("totalAmount").getAsDouble();
        }
        order.addProperty("totalAmount", total);
        return number(order, "id");
    }

    /** A line's unit price: kept once a line is edited, else its amount over its quantity. */
    private static double price(JsonObject line) {
        if (line.has("price")) return line.get("price").getAsDouble();
        double quantity = line.get("quantity").getAsDouble();
        return quantity == 0 ? 0 : line.get("totalAmount").getAsDouble() / quantity;
    }

    private static JsonObject order(StubServer s, String kind, String id) throws StubServer.Failure {
        JsonObject order = id == null || "null".equals(id) ? null : s.store.find(kind, Long.parseLong(id));
        if (order == null) throw new StubServer.Failure(404, "No order " + id);
        return order;
    }

    /** The orders of the kind that match the criteria, newest first, with their count and amount. */
    static Map<String, Object> list(StubServer s, String kind, JsonObject c) {
        LocalDate from = SecondaryOrderRoutes.date(text(c, "fromDate")), to = SecondaryOrderRoutes.date(text(c, "toDate"));
        Set<Long> markets = ids(c.get("marketIdList"));
        List<JsonObject> found = s.store.filter(kind, o -> (bool(c, "active") == null || bool(c, "active").equals(bool(o, "active")))
                && approval(text(c, "approveFilter"), text(o, "approveStatus"))
                && any(text(c, "orderType"), text(o, "orderType")) && any(text(c, "paymentType"), text(o, "paymentType"))
                && (bool(c, "isComplete") == null || bool(c, "isComplete").equals(Boolean.TRUE.equals(bool(o, "isComplete"))))
                && same(number(c, "distributorId"), number(o, "distributorId")) && same(number(c, "dealerId"), number(o, "dealerId"))
                && same(number(c, "customerId"), number(o, "customerId"))
                && (markets == null || markets.contains(number(o, "marketId")))
                && (from == null || !SecondaryOrderRoutes.date(text(o, "orderDate")).isBefore(from))
                && (to == null || !SecondaryOrderRoutes.date(text(o, "orderDate")).isAfter(to)));
        found.sort((a, b) -> text(b, "orderDate").compareTo(text(a, "orderDate")) != 0 ? text(b, "orderDate").compareTo(text(a, "orderDate"))
                : Long.compare(number(b, "id"), number(a, "id")));
        return answer(s, kind, found);
    }

    /** A list answer: the orders as the app reads them, with their count and total amount. */
    static Map<String, Object> answer(StubServer s, String kind, List<JsonObject> found) {
        JsonArray content = new JsonArray();
        double amount = 0;
        for (JsonObject o : found) {
            content.add(view(s, kind, o));
            amount += o.get("totalAmount").getAsDouble();
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("content", content);
        data.put("totalElements", found.size());
        data.put("totalAmount", amount);
        return StubServer.ok(data);
    }

    /**
     * An order as the app reads it: the stored record with isApproved (from its approval status),
     * its invoice count (of its stored invoices but the canceled ones), its distributor, dealer, customer and market, and its lines with their products.
     */
    static JsonObject view(StubServer s, String kind, JsonObject order) {
        JsonObject v = order.deepCopy();
        v.remove("lines");
        String status = text(order, "approveStatus");
        if ("APPROVED".equals(status) || "REJECTED".equals(status)) v.addProperty("isApproved", "APPROVED".equals(status));
        v.addProperty("invoiceCount", InvoiceRoutes.invoices(s, kind, order).size());
        if (status != null) v.addProperty("status", status);
        // a secondary order's volume is worked out from its lines (a primary order stores its own)
        if ("secondaryOrders".equals(kind)) v.addProperty("volume", SecondaryOrderRoutes.volume(s, order));
        // the invoice form starts from an order's additional discount and adjustment: 0 where none is stored
        for (String key : new String[]{"additionalDiscount", "adjustment"}) if (!v.has(key)) v.addProperty(key, 0);
        // a primary order says itself whether it may still be approved and edited: while pending
        if ("primaryOrders".equals(kind)) {
            v.addProperty("canApprove", "PENDING".equals(status));
            v.addProperty("canEdit", "PENDING".equals(status));
        }
        v.add("createdAt", order.get("orderDate"));
        JsonObject user = number(order, "userId") == null ? null : s.store.find("users", number(order, "userId"));
        if (user != null) {
            JsonObject by = new JsonObject();
            by.add("id", user.get("id"));
            by.add("name", user.get("name"));
            by.add("userName", user.get("userName"));
            v.add("createdBy", by);
        }
        String payment = text(order, "paymentType");
        if (payment != null) v.addProperty("paymentTypeDisplayName", payment.charAt(0) + payment.substring(1).toLowerCase(java.util.Locale.ROOT));
        link(s, v, "distributorId", "distributors", "distributor");
        link(s, v, "dealerId", "dealers", "dealer");
        JsonObject customer = number(order, "customerId") == null ? null : s.store.find("customers", number(order, "customerId"));
        if (customer != null) {
            JsonObject c = customer.deepCopy();
            // the app reads a customer's name as customerName; a secondary order names its retailer itself
            c.addProperty("customerName", text(order, "customerName") != null ? text(order, "customerName") : text(customer, "name"));
            v.add("customer", c);
        }
        JsonObject market = number(order, "marketId") == null ? null : s.store.find("salesMarkets", number(order, "marketId"));
        if (market != null) {
            JsonObject m = new JsonObject();
            m.add("id", market.get("id"));
            m.add("marketName", market.get("name"));
            v.add("market", m);
        }
        v.add(detailKey(kind), lines(s, kind, order));
        return v;
    }

    private static String detailKey(String kind) {
        switch (kind) {
            case "primaryOrders": return "primaryOrderDetailList";
            case "dealerOrders": return "dealerOrderDetailList";
            case "retailerToDealerOrders": return "retailerToDealerOrderDetailList";
            default: return "secondaryOrderDetailList";
        }
    }

    /** The order's stored lines: kept in the order, or for secondary orders in secondaryOrderLines. */
    private static List<JsonObject> storedLines(StubServer s, String kind, JsonObject order) {
        List<JsonObject> stored = new java.util.ArrayList<>();
        if (order.has("lines")) {
            for (JsonElement line : order.getAsJsonArray("lines")) stored.add(line.getAsJsonObject());
        } else if ("secondaryOrders".equals(kind)) {
            stored = s.store.filter("secondaryOrderLines", l -> number(l, "orderId").equals(number(order, "id")));
        }
        return stored;
    }

    /** The order's lines with their unit prices and products. */
    static JsonArray lines(StubServer s, String kind, JsonObject order) {
        JsonArray lines = new JsonArray();
        for (JsonObject line : storedLines(s, kind, order)) {
            JsonObject l = new JsonObject();
            l.add("quantity", line.get("quantity"));
            l.addProperty("price", price(line));
            l.addProperty("subTotal", line.get("quantity").getAsDouble() * price(line));
            l.add("discountAmount", line.get("discount"));
            l.add("discount", line.get("discount"));
            l.add("totalAmount", line.get("totalAmount"));
            // counted in units; what the order's invoices already hold of the product (InvoiceRoutes)
            l.addProperty("quantityType", "UNIT");
            l.add("unit", line.get("quantity"));
            l.addProperty("invoiceUnit", InvoiceRoutes.invoiced(s, kind, order, number(line, "productId")));
            l.addProperty("invoicedUnit", InvoiceRoutes.invoiced(s, kind, order, number(line, "productId")));
            JsonObject product = s.store.find("products", number(line, "productId"));
            if (product != null) l.add("product", product);
            // a retailer's line is offered at the product's retailer price
            if (product != null && "secondaryOrders".equals(kind)) l.add("offerPrice", product.get("retailerPrice"));
            lines.add(l);
        }
        return lines;
    }

    static void link(StubServer s, JsonObject v, String idKey, String collection, String as) {
        Long id = number(v, idKey);
        JsonObject record = id == null ? null : s.store.find(collection, id);
        if (record != null) v.add(as, record);
    }

    /** ALL (or none) matches every status; APPROVED_AND_REJECTED both decided ones. */
    private static boolean approval(String wanted, String status) {
        if (wanted == null || "ALL".equals(wanted)) return true;
        if ("APPROVED_AND_REJECTED".equals(wanted)) return "APPROVED".equals(status) || "REJECTED".equals(status);
        return wanted.equals(status);
    }

    private static boolean any(String wanted, String value) {
        return wanted == null || "ALL".equalsIgnoreCase(wanted) || wanted.equalsIgnoreCase(value);
    }

    static boolean same(Long wanted, Long value) {
        return wanted == null || wanted.equals(value);
    }

    static Set<Long> ids(JsonElement list) {
        if (list == null || !list.isJsonArray()) return null;
        Set<Long> ids = new HashSet<>();
        for (JsonElement e : (JsonArray) list) ids.add(e.getAsLong());
        return ids;
    }
}
