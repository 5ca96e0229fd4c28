/*
 * Part of the stand-in server (see StubServer): deliveries (challans) against invoices, in four
 * kinds: to a distributor (its invoices), to a customer (from its distributor), to a dealer (from
 * its distributor, one invoice) and from a dealer to a retailer (one invoice). The advice says what
 * the invoices have left to deliver (with the serials in stock, unit by unit); an add is checked
 * against that and the stock it comes from, then raises the invoice lines' delivered quantities
 * and takes the stock out; receiving puts it into the receiver's stock; cancelling undoes both.
 * Invoices are customerInvoices (secondary.json, and those made from orders) and the other kinds'
 * *Invoices of stubs/data/delivery.json, challans its *Deliveries; stock is distributorStock
 * (sales.json), dealerStock and distributorSerialStock (stock.json).
 */
package stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static stub.SalesRoutes.number;
import static stub.SalesRoutes.text;

class DeliveryRoutes {

    /** One kind: its path, where its invoices and challans are kept, the stock it leaves and the stock it reaches. */
    private static class Kind {
        final String path;
        final String invoices;
        final String deliveries;
        /** The member the challan sits under in the answer's data; null: the data is the challan. */
        final String challanKey;
        final boolean singleInvoice;
        final String fromStock;
        final String fromOwner;
        final String toStock;
        final String toOwner;

        Kind(String path, String invoices, String deliveries, String challanKey, boolean singleInvoice,
             String fromStock, String fromOwner, String toStock, String toOwner) {
            this.path = path;
            this.invoices = invoices;
            this.deliveries = deliveries;
            this.challanKey = challanKey;
            this.singleInvoice = singleInvoice;
            this.fromStock = fromStock;
            this.fromOwner = fromOwner;
            this.toStock = toStock;
            this.toOwner = toOwner;
        }
    }

    private static final Kind DISTRIBUTOR = new Kind("distributor-delivery", "distributorInvoices", "distributorDeliveries",
            "distributorDeliveryChallan", false, null, null, "distributorStock", "distributorId");
    private static final Kind CUSTOMER = new Kind("customer-delivery", "customerInvoices", "customerDeliveries",
            "customerDeliveryChallan", false, "distributorStock", "distributorId", null, null);
    private static final Kind DEALER = new Kind("dealer-delivery", "dealerInvoices", "dealerDeliveries",
            null, true, "distributorStock", "distributorId", "dealerStock", "dealerId");
    private static final Kind RETAILER_TO_DEALER = new Kind("retailer-to-dealer-delivery", "retailerToDealerInvoices",
            "retailerToDealerDeliveries", null, true, "dealerStock", "dealerId", null, null);

    static void register(StubServer s) {
        s.route("POST", "delivery/list", req -> list(s));
        for (Kind k : new Kind[] {DISTRIBUTOR, CUSTOMER, DEALER, RETAILER_TO_DEALER}) {
            s.route("POST", k.path + "/advice", req -> advice(s, k, req.bodyObject(), false));
            // a challan with a return list replaces returned goods (ReturnRoutes); one against invoices is a delivery
            s.route("POST", k.path + (k == DISTRIBUTOR ? "/submit" : "/add"), req -> req.bodyObject().has("returnList")
                    ? ReturnRoutes.deliver(s, k == DISTRIBUTOR ? "distributorReturns" : "customerReturns", req.bodyObject())
                    : add(s, k, req, false));
            s.route("GET", k.path + "/{id}", req -> details(s, k, Long.parseLong(req.pathParams.get("id"))));
            s.route("POST", k.path + "/receive", req -> receive(s, k, req.bodyObject()));
            s.route("POST", k.path + "/{id}/cancel", req -> cancel(s, k, Long.parseLong(req.pathParams.get("id"))));
        }
        // unit by unit, each unit with its serials: the customer picks from the serials in stock
        s.route("POST", CUSTOMER.path + "/serial/advice", req -> advice(s, CUSTOMER, req.bodyObject(), true));
        for (Kind k : new Kind[] {DISTRIBUTOR, CUSTOMER}) {
            s.route("POST", k.path + (k == DISTRIBUTOR ? "/serial/submit" : "/serial/add"), req -> add(s, k, req, true));
            s.route("GET", k.path + "/serial/{id}", req -> details(s, k, Long.parseLong(req.pathParams.get("id"))));
            s.route("POST", k.path + "/serial/receive", req -> receive(s, k, req.bodyObject()));
            s.route("POST", k.path + "/serial/{id}/cancel", req -> cancel(s, k, Long.parseLong(req.pathParams.get("id"))));
        }
    }

    private static Object advice(StubServer s, Kind k, JsonObject body, boolean serial) throws StubServer.Failure {
        List<JsonObject> invoices = invoicesOf(s, k, body);
        Map<Long, Double> left = remaining(invoices);
        left.values().removeIf(q -> q <= 0);
        if (left.isEmpty()) throw new StubServer.Failure(400, "Nothing is left to deliver on the invoices");
        JsonObject challan = header(s, k, invoices.get(0));
        addInvoices(k, challan, invoices);
        JsonArray lines = new JsonArray();
        for (Map.Entry<Long, Double> e : left.entrySet()) {
            JsonObject line = new JsonObject();
            line.add("product", product(s, e.getKey()));
            if (serial) {
                line.addProperty("remaining", e.getValue());
                JsonArray ones = new JsonArray();
                JsonArray twos = new JsonArray();
                for (JsonObject unit : serialStock(s, invoices.get(0), e.getKey())) {
                    ones.add(text(unit, "serialNumber"));
                    twos.add(text(unit, "serialTwo"));
                }
                line.add("serialOneList", ones);
                line.add("serialTwoList", twos);
            } else {
                line.addProperty("quantity", e.getValue());
            }
            lines.add(line);
        }
        challan.add(serial ? "adviceList" : "detailList", lines);
        return answer(k, challan);
    }

    private static Object add(StubServer s, Kind k, StubServer.Request req, boolean serial) throws StubServer.Failure {
        JsonObject body = req.bodyObject();
        List<JsonObject> invoices = invoicesOf(s, k, body);
        JsonObject first = invoices.get(0);
        Map<Long, Double> wanted = new LinkedHashMap<>();
        JsonArray units = new JsonArray();
        if (serial) {
            List<String> given = new ArrayList<>();
            for (JsonElement e : array(body, "deliveredProductList")) {
                JsonObject unit = e.getAsJsonObject();
                long productId = productId(s, unit);
                String one = text(unit, "serialOne");
                if (one == null) throw new StubServer.Failure(400, "Every unit needs its serial");
                if (given.contains(one)) throw new StubServer.Failure(400, "Serial " + one + " is given twice");
                given.add(one);
                if (k == CUSTOMER && serialStock(s, first, productId).stream().noneMatch(u -> one.equals(text(u, "serialNumber")))) {
                    throw new StubServer.Failure(400, "Serial " + one + " is not in stock");
                }
                JsonObject stored = new JsonObject();
                stored.addProperty("productId", productId);
                stored.addProperty("serialOne", one);
                stored.addProperty("serialTwo", text(unit, "serialTwo"));
                units.add(stored);
                wanted.merge(productId, 1.0, Double::sum);
            }
        } else {
            for (JsonElement e : array(body, "detailList")) {
                JsonObject line = e.getAsJsonObject();
                long productId = productId(s, line);
                JsonElement q = line.get("quantity");
                if (q == null || q.isJsonNull()) throw new StubServer.Failure(400, "Quantity is required");
                if (q.getAsDouble() < 0) throw new StubServer.Failure(400, "A quantity cannot be negative");
                if (q.getAsDouble() > 0) wanted.merge(productId, q.getAsDouble(), Double::sum);
            }
        }
        if (wanted.isEmpty()) throw new StubServer.Failure(400, "Nothing to deliver");
        Map<Long, Double> left = remaining(invoices);
        for (Map.Entry<Long, Double> e : wanted.entrySet()) {
            String name = text(s.store.find("products", e.getKey()), "name");
            double open = left.getOrDefault(e.getKey(), 0.0);
            if (e.getValue() > open) throw new StubServer.Failure(400, "Only " + amount(open) + " of " + name + " is left to deliver");
            // serial-tracked units are stocked unit by unit (distributorSerialStock), checked above
            if (k.fromStock != null && !serial) {
                double inStock = stock(s, k.fromStock, k.fromOwner, first, e.getKey()).get("quantity").getAsDouble();
                if (e.getValue() > inStock) throw new StubServer.Failure(400, "Only " + amount(inStock) + " of " + name + " is in stock");
            }
        }
        // carried out: the invoices' lines in turn, the stock it leaves, the serials it takes
        JsonArray allocations = new JsonArray();
        for (Map.Entry<Long, Double> e : wanted.entrySet()) {
            double rest = e.getValue();
            for (JsonObject invoice : invoices) {
                for (JsonElement l : items(invoice)) {
                    JsonObject line = l.getAsJsonObject();
                    if (rest <= 0 || number(line, "productId") == null || line.get("productId").getAsLong() != e.getKey()) continue;
                    double take = Math.min(rest, line.get("quantity").getAsDouble() - delivered(line));
                    if (take <= 0) continue;
                    line.addProperty("deliveredQuantity", delivered(line) + take);
                    rest -= take;
                    JsonObject allocation = new JsonObject();
                    allocation.addProperty("invoiceId", invoice.get("id").getAsLong());
                    allocation.addProperty("productId", e.getKey());
                    allocation.addProperty("quantity", take);
                    allocations.add(allocation);
                }
                updateStatus(invoice);
            }
            if (k.fromStock != null && !serial) move(s, k.fromStock, k.fromOwner, first, e.getKey(), -e.getValue());
        }
        if (k == CUSTOMER) {
            for (JsonElement u : units) {
                String one = text(u.getAsJsonObject(), "serialOne");
                s.store.list("distributorSerialStock").removeIf(r -> one.equals(text(r, "serialNumber")));
            }
        }
        JsonObject record = new JsonObject();
        for (String key : new String[] {"distributorId", "customerId", "dealerId"}) {
            if (first.has(key)) record.add(key, first.get(key));
        }
        JsonArray invoiceIds = new JsonArray();
        for (JsonObject invoice : invoices) invoiceIds.add(invoice.get("id"));
        record.add("invoiceIds", invoiceIds);
        JsonArray lines = new JsonArray();
        for (Map.Entry<Long, Double> e : wanted.entrySet()) {
            JsonObject line = new JsonObject();
            line.addProperty("productId", e.getKey());
            line.addProperty("quantity", e.getValue());
            lines.add(line);
        }
        record.add("lines", lines);
        record.add("units", units);
        record.addProperty("serial", serial);
        record.add("allocations", allocations);
        record.addProperty("deliveryStatus", "IN_PROGRESS");
        record.addProperty("createdAt", LocalDate.now().toString());
        record.addProperty("createdBy", req.user);
        return StubServer.ok(Map.of("id", s.store.add(k.deliveries, record)));
    }

    /** Every stored challan, kind by kind: its kind, id, status, date and the party that receives the goods. */
    private static Object list(StubServer s) {
        String[] names = {"DISTRIBUTOR", "CUSTOMER", "DEALER", "RETAILER_TO_DEALER"};
        Kind[] kinds = {DISTRIBUTOR, CUSTOMER, DEALER, RETAILER_TO_DEALER};
        List<JsonObject> rows = new ArrayList<>();
        for (int i = 0; i < kinds.length; i++) {
            for (JsonObject record : s.store.list(kinds[i].deliveries)) {
                JsonObject header = header(s, kinds[i], record);
                JsonObject row = new JsonObject();
                row.addProperty("kind", names[i]);
                row.add("id", record.get("id"));
                row.add("deliveryStatus", record.get("deliveryStatus"));
                row.add("createdAt", record.get("createdAt"));
                row.add("partyName", header.has("customer") ? header.getAsJsonObject("customer").get("customerName")
                        : header.getAsJsonObject(header.has("dealer") ? "dealer" : "distributor").get("name"));
                rows.add(row);
            }
        }
        return SalesRoutes.content(rows);
    }

    private static Object details(StubServer s, Kind k, long id) throws StubServer.Failure {
        JsonObject record = delivery(s, k, id);
        JsonObject challan = header(s, k, record);
        challan.add("id", record.get("id"));
        List<JsonObject> invoices = new ArrayList<>();
        for (JsonElement e : record.getAsJsonArray("invoiceIds")) invoices.add(s.store.find(k.invoices, e.getAsLong()));
        addInvoices(k, challan, invoices);
        JsonArray lines = new JsonArray();
        for (JsonElement e : record.getAsJsonArray("lines")) {
            JsonObject line = new JsonObject();
            line.add("product", product(s, e.getAsJsonObject().get("productId").getAsLong()));
            line.add("quantity", e.getAsJsonObject().get("quantity"));
            lines.add(line);
        }
        challan.add("detailList", lines);
        JsonArray units = new JsonArray();
        for (JsonElement e : record.getAsJsonArray("units")) {
            JsonObject unit = e.getAsJsonObject().deepCopy();
            unit.add("product", product(s, unit.remove("productId").getAsLong()));
            units.add(unit);
        }
        challan.add("deliveredProductList", units);
        challan.add("deliveryStatus", record.get("deliveryStatus"));
        challan.add("createdAt", record.get("createdAt"));
        challan.add("deliveredAt", record.get("createdAt"));
        JsonObject user = s.store.filter("users", u -> text(record, "createdBy").equals(text(u, "userName"))).stream().findFirst().orElse(null);
        JsonObject createdBy = new JsonObject();
        createdBy.add("userName", record.get("createdBy"));
        if (user != null) createdBy.add("name", user.get("name"));
        challan.add("createdBy", createdBy);
        return answer(k, challan);
    }

    private static Object receive(StubServer s, Kind k, JsonObject body) throws StubServer.Failure {
        Long id = number(body, "id");
        if (id == null) throw new StubServer.Failure(400, "The delivery is required");
        JsonObject record = delivery(s, k, id);
        if (!"IN_PROGRESS".equals(text(record, "deliveryStatus"))) throw new StubServer.Failure(400, "The delivery is not in progress");
        if (k.toStock != null && !isSerial(record)) {
            for (JsonElement e : record.getAsJsonArray("lines")) {
                JsonObject line = e.getAsJsonObject();
                move(s, k.toStock, k.toOwner, record, line.get("productId").getAsLong(), line.get("quantity").getAsDouble());
            }
        }
        if (k == DISTRIBUTOR) {
            for (JsonElement e : record.getAsJsonArray("units")) {
                JsonObject unit = new JsonObject();
                unit.add("distributorId", record.get("distributorId"));
                unit.add("productId", e.getAsJsonObject().get("productId"));
                unit.add("serialNumber", e.getAsJsonObject().get("serialOne"));
                unit.add("serialTwo", e.getAsJsonObject().get("serialTwo"));
                s.store.add("distributorSerialStock", unit);
            }
        }
        record.addProperty("deliveryStatus", "DELIVERED");
        return StubServer.ok(Map.of("success", true));
    }

    private static Object cancel(StubServer s, Kind k, long id) throws StubServer.Failure {
        JsonObject record = delivery(s, k, id);
        String status = text(record, "deliveryStatus");
        if ("CANCELED".equals(status)) throw new StubServer.Failure(400, "The delivery is already cancelled");
        for (JsonElement e : record.getAsJsonArray("allocations")) {
            JsonObject allocation = e.getAsJsonObject();
            JsonObject invoice = s.store.find(k.invoices, allocation.get("invoiceId").getAsLong());
            for (JsonElement l : items(invoice)) {
                JsonObject line = l.getAsJsonObject();
                if (number(line, "productId") == null || line.get("productId").getAsLong() != allocation.get("productId").getAsLong()) continue;
                double back = Math.min(delivered(line), allocation.get("quantity").getAsDouble());
                line.addProperty("deliveredQuantity", delivered(line) - back);
                allocation.addProperty("quantity", allocation.get("quantity").getAsDouble() - back);
            }
            updateStatus(invoice);
        }
        for (JsonElement e : isSerial(record) ? new JsonArray() : record.getAsJsonArray("lines")) {
            JsonObject line = e.getAsJsonObject();
            long productId = line.get("productId").getAsLong();
            double quantity = line.get("quantity").getAsDouble();
            if (k.fromStock != null) move(s, k.fromStock, k.fromOwner, record, productId, quantity);
            if (k.toStock != null && "DELIVERED".equals(status)) move(s, k.toStock, k.toOwner, record, productId, -quantity);
        }
        for (JsonElement e : record.getAsJsonArray("units")) {
            String one = text(e.getAsJsonObject(), "serialOne");
            if (k == CUSTOMER) {
                JsonObject unit = new JsonObject();
                unit.add("distributorId", record.get("distributorId"));
                unit.add("productId", e.getAsJsonObject().get("productId"));
                unit.addProperty("serialNumber", one);
                unit.add("serialTwo", e.getAsJsonObject().get("serialTwo"));
                s.store.add("distributorSerialStock", unit);
            } else if ("DELIVERED".equals(status)) {
                s.store.list("distributorSerialStock").removeIf(r -> one.equals(text(r, "serialNumber")));
            }
        }
        record.addProperty("deliveryStatus", "CANCELED");
        return StubServer.ok(Map.of("success", true));
    }

    /** The stored invoices the challan names (invoiceList, or invoiceId for the one-invoice kinds), all of one party. */
    private static List<JsonObject> invoicesOf(StubServer s, Kind k, JsonObject challan) throws StubServer.Failure {
        List<Long> ids = new ArrayList<>();
        if (k.singleInvoice) {
            Long id = number(challan, "invoiceId");
            if (id != null) ids.add(id);
        } else {
            for (JsonElement e : array(challan, "invoiceList")) {
                Long id = e.isJsonObject() ? number(e.getAsJsonObject(), "id") : null;
                if (id != null) ids.add(id);
            }
        }
        if (ids.isEmpty()) throw new StubServer.Failure(400, "An invoice is required");
        List<JsonObject> invoices = new ArrayList<>();
        for (long id : ids) {
            JsonObject invoice = s.store.find(k.invoices, id);
            if (invoice == null) throw new StubServer.Failure(404, "No such invoice: " + id);
            if ("CANCELED".equals(text(invoice, "status"))) throw new StubServer.Failure(400, "Invoice " + id + " is cancelled");
            for (String key : new String[] {"distributorId", "customerId", "dealerId"}) {
                if (!invoices.isEmpty() && !String.valueOf(invoice.get(key)).equals(String.valueOf(invoices.get(0).get(key)))) {
                    throw new StubServer.Failure(400, "The invoices are of different parties");
                }
            }
            invoices.add(invoice);
        }
        return invoices;
    }

    /** What the invoices have left to deliver, product by product. */
    private static Map<Long, Double> remaining(List<JsonObject> invoices) {
        Map<Long, Double> left = new LinkedHashMap<>();
        for (JsonObject invoice : invoices) {
            for (JsonElement l : items(invoice)) {
                JsonObject line = l.getAsJsonObject();
                if (!line.has("productId")) continue;
                left.merge(line.get("productId").getAsLong(),
                        line.get("quantity").getAsDouble() - delivered(line), Double::sum);
            }
        }
        return left;
    }

    private static void updateStatus(JsonObject invoice) {
        boolean any = false;
        boolean all = true;
        for (JsonElement l : items(invoice)) {
            JsonObject line = l.getAsJsonObject();
            double delivered = delivered(line);
            any |= delivered > 0;
            all &= delivered >= line.get("quantity").getAsDouble();
        }
        invoice.addProperty("status", all ? "COMPLETED" : any ? "PARTIALLY_DELIVERED" : "CREATED");
    }

    /** The challan's parties, from an invoice or a stored challan (distributorId, customerId, dealerId). */
    private static JsonObject header(StubServer s, Kind k, JsonObject owner) {
        JsonObject challan = new JsonObject();
        Long distributorId = number(owner, "distributorId");
        if (distributorId != null) {
            challan.add("distributor", party(s.store.find("distributors", distributorId), "id", "name", "code", "address"));
        }
        Long dealerId = number(owner, "dealerId");
        if (dealerId != null) challan.add("dealer", party(s.store.find("dealers", dealerId), "id", "name", "code", "address"));
        Long customerId = number(owner, "customerId");
        if (customerId != null) {
            JsonObject customer = s.store.find("customers", customerId);
            JsonObject c = new JsonObject();
            c.addProperty("id", customerId);
            c.add("customerName", customer == null ? owner.get("customerName") : customer.get("name"));
            if (customer != null) c.add("customerCode", customer.get("code"));
            if (customer != null) c.add("address", customer.get("address"));
            challan.add("customer", c);
        }
        return challan;
    }

    private static void addInvoices(Kind k, JsonObject challan, List<JsonObject> invoices) {
        if (k.singleInvoice) {
            challan.add("invoiceId", invoices.get(0).get("id"));
            return;
        }
        JsonArray list = new JsonArray();
        for (JsonObject invoice : invoices) {
            JsonObject i = new JsonObject();
            i.add("id", invoice.get("id"));
            i.add("status", invoice.get("status"));
            list.add(i);
        }
        challan.add("invoiceList", list);
    }

    private static Object answer(Kind k, JsonObject challan) {
        if (k.challanKey == null) return StubServer.ok(challan);
        JsonObject data = new JsonObject();
        data.add(k.challanKey, challan);
        return StubServer.ok(data);
    }

    private static JsonObject delivery(StubServer s, Kind k, long id) throws StubServer.Failure {
        JsonObject record = s.store.find(k.deliveries, id);
        if (record == null) throw new StubServer.Failure(404, "No such delivery");
        return record;
    }

    /** The invoice's items (itemList, as the customer invoice list reads them): productId, quantity and deliveredQuantity. */
    private static JsonArray items(JsonObject invoice) {
        return array(invoice, "itemList");
    }

    /** A delivery unit by unit moves serial-tracked stock only. */
    private static boolean isSerial(JsonObject record) {
        return record.has("serial") && record.get("serial").getAsBoolean();
    }

    private static double delivered(JsonObject item) {
        return item.has("deliveredQuantity") ? item.get("deliveredQuantity").getAsDouble() : 0;
    }

    private static JsonObject party(JsonObject record, String... keys) {
        JsonObject p = new JsonObject();
        for (String key : keys) p.add(key, record.get(key));
        return p;
    }

    private static JsonObject product(StubServer s, long id) {
        return party(s.store.find("products", id), "id", "code", "name");
    }

    private static long productId(StubServer s, JsonObject line) throws StubServer.Failure {
        JsonElement p = line.get("product");
        Long id = p == null || !p.isJsonObject() ? null : number(p.getAsJsonObject(), "id");
        if (id == null || s.store.find("products", id) == null) throw new StubServer.Failure(400, "Unknown product");
        return id;
    }

    private static JsonArray array(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || !e.isJsonArray() ? new JsonArray() : e.getAsJsonArray();
    }

    /** The serial-tracked units of the product in the owner's distributor stock. */
    private static List<JsonObject> serialStock(StubServer s, JsonObject owner, long productId) {
        Long distributorId = number(owner, "distributorId");
        return s.store.filter("distributorSerialStock", r -> distributorId != null
                && distributorId == r.get("distributorId").getAsLong() && productId == r.get("productId").getAsLong());
    }

    private static JsonObject stock(StubServer s, String collection, String ownerKey, JsonObject owner, long productId) {
        return StockRoutes.stockOf(s, collection, ownerKey, owner.get(ownerKey).getAsLong(), s.store.find("products", productId));
    }

    private static void move(StubServer s, String collection, String ownerKey, JsonObject owner, long productId, double change) {
        JsonObject stock = stock(s, collection, ownerKey, owner, productId);
        stock.addProperty("quantity", stock.get("quantity").getAsDouble() + change);
    }

    private static String amount(double quantity) {
        return quantity == Math.rint(quantity) ? String.valueOf((long) quantity) : String.valueOf(quantity);
    }
}
