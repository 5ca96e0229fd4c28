/*
 * Part of the stand-in server (see StubServer): product returns. Returns by quantity
 * (distributorReturns, customerReturns) and by serial, one unit each (distributorReturnedProducts,
 * customerReturnedProducts), with their reasons, are seeded from stubs/data/returns.json; a seed
 * return is dated daysAgo days before the asking day. Lists are filtered by return status,
 * approval status and date range; adds are checked against the stored distributors, customers,
 * products and reasons, and a unit by serial against the stored serials (a distributor's serial
 * stock of stubs/data/stock.json, the serials sold to a customer in customerSerials); a refund is
 * stored on the return, and a delivery challan for returns (the replace screen) counts its lines
 * as replaced on them.
 */
package stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

class ReturnRoutes {

    private static final DateTimeFormatter SCREEN_DATE = DateTimeFormatter.ofPattern("dd MMM yyyy", Locale.US);

    static void register(StubServer s) {
        s.route("POST", "return-reason/list", req -> {
            Boolean forDistributor = SalesRoutes.bool(req.bodyObject(), "forDistributor");
            Boolean forCustomer = SalesRoutes.bool(req.bodyObject(), "forCustomer");
            return SalesRoutes.content(s.store.filter("returnReasons", r ->
                    (forDistributor == null || forDistributor == r.get("forDistributor").getAsBoolean())
                            && (forCustomer == null || forCustomer == r.get("forCustomer").getAsBoolean())));
        });
        for (String[] side : new String[][] {
                {"distributor-return", "distributorReturns", "false"},
                {"customer-return", "customerReturns", "true"},
                {"distributor-returned-product", "distributorReturnedProducts", "false"},
                {"customer-returned-product", "customerReturnedProducts", "true"}}) {
            String path = side[0];
            String collection = side[1];
            boolean customerSide = Boolean.parseBoolean(side[2]);
            boolean bySerial = collection.endsWith("ReturnedProducts");
            s.route("POST", path + "/list", req -> SalesRoutes.content(list(s, collection, req.bodyObject())));
            s.route("GET", path + "/{id}", req -> StubServer.ok(view(s, stored(s, collection, req.pathParams.get("id")))));
            s.route("POST", path + "/submit", req -> {
                JsonObject body = req.bodyObject();
                JsonElement lines = body.get("list");
                if (lines == null || lines.isJsonNull()) return refund(s, collection, body);
                if (!lines.isJsonArray() || lines.getAsJsonArray().size() == 0) throw new StubServer.Failure(400, "Products are required");
                List<JsonObject> records = new ArrayList<>();
                for (JsonElement line : lines.getAsJsonArray()) {
                    records.add(bySerial ? unitOf(s, collection, line.getAsJsonObject(), customerSide)
                            : lineOf(s, line.getAsJsonObject(), customerSide));
                }
                JsonArray ids = new JsonArray();
                for (JsonObject record : records) ids.add(s.store.add(collection, record));
                return StubServer.ok(Map.of("idList", ids));
            });
        }
        s.route("POST", "distributor-returned-product/advice", req -> advice(s, req.bodyObject(), false));
        s.route("POST", "customer-returned-product/advice", req -> advice(s, req.bodyObject(), true));
        s.route("POST", "distributor-returned-product/serials", req -> serials(s, req.bodyObject(), false));
        s.route("POST", "customer-returned-product/serials", req -> serials(s, req.bodyObject(), true));
        // challans replacing returns come in by the delivery paths (DeliveryRoutes hands them to deliver)
    }

    private static List<JsonObject> list(StubServer s, String collection, JsonObject criteria) throws StubServer.Failure {
        String status = SalesRoutes.text(criteria, "returnStatusFilter");
        String approval = SalesRoutes.text(criteria, "approveFilter");
        LocalDate from = date(SalesRoutes.text(criteria, "fromDate"));
        LocalDate to = date(SalesRoutes.text(criteria, "toDate"));
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject r : s.store.list(collection)) {
            LocalDate day = dayOf(r);
            if (from != null && day.isBefore(from) || to != null && day.isAfter(to)) continue;
            if (status != null && !"ALL".equals(status) && !status.equals(r.get("status").getAsString())) continue;
            if (approval != null && !"ALL".equals(approval) && !approval.equals(approvalOf(r))) continue;
            rows.add(view(s, r));
        }
        return rows;
    }

    /** The screen's dd MMM yyyy or the server's yyyy-MM-dd; empty text is no bound. */
    private static LocalDate date(String text) throws StubServer.Failure {
        if (text == null) return null;
        try {
            return text.matches("\\d{4}-\\d{2}-\\d{2}") ? LocalDate.parse(text) : LocalDate.parse(text, SCREEN_DATE);
        } catch (DateTimeParseException e) {
            throw new StubServer.Failure(400, "Bad date: " + text);
        }
    }

    private static LocalDate dayOf(JsonObject r) {
        return r.has("daysAgo") ? LocalDate.now().minusDays(r.get("daysAgo").getAsLong()) : LocalDate.parse(r.get("createdDate").getAsString());
    }

    private static String approvalOf(JsonObject r) {
        JsonElement approved = r.get("isApproved");
        return approved == null || approved.isJsonNull() ? "PENDING" : approved.getAsBoolean() ? "APPROVED" : "REJECTED";
    }

    private static JsonObject stored(StubServer s, String collection, String id) throws StubServer.Failure {
        JsonObject r = id == null || !id.matches("\\d+") ? null : s.store.find(collection, Long.parseLong(id));
        if (r == null) throw new StubServer.Failure(404, "No such return");
        return r;
    }

    /** The stored return as the app reads it: its parties, product and reason in full. */
    private static JsonObject view(StubServer s, JsonObject r) {
        JsonObject row = r.deepCopy();
        JsonObject distributor = s.store.find("distributors", r.get("distributorId").getAsLong());
        JsonObject d = new JsonObject();
        for (String key : new String[] {"id", "name", "code", "address"}) d.add(key, distributor.get(key));
        row.add("distributor", d);
        if (r.has("customerId")) {
            JsonObject customer = s.store.find("customers", r.get("customerId").getAsLong());
            JsonObject c = new JsonObject();
            c.add("id", customer.get("id"));
            c.add("customerName", customer.get("name"));
            c.add("customerCode", customer.get("code"));
            c.add("address", customer.get("address"));
            row.add("customer", c);
        }
        JsonObject product = s.store.find("products", r.get("productId").getAsLong());
        JsonObject p = new JsonObject();
        for (String key : new String[] {"id", "code", "name", "tradePrice", "retailerPrice"}) p.add(key, product.get(key));
        row.add("product", p);
        if (r.has("reasonId")) row.add("reason", s.store.find("returnReasons", r.get("reasonId").getAsLong()));
        if (r.has("quantity")) {
            row.addProperty("remainingQuantity", r.get("quantity").getAsDouble() - r.get("deliveredQuantity").getAsDouble());
        }
        row.addProperty("createdDate", dayOf(r).toString());
        row.remove("daysAgo");
        return row;
    }

    /** A returned line by quantity, as it is stored. */
    private static JsonObject lineOf(StubServer s, JsonObject line, boolean customerSide) throws StubServer.Failure {
        JsonObject record = partiesOf(s, line, customerSide, true);
        Long quantity = SalesRoutes.number(line, "quantity");
        if (quantity == null || quantity <= 0) throw new StubServer.Failure(400, "A quantity must be above zero");
        record.addProperty("quantity", line.get("quantity").getAsDouble());
        record.addProperty("deliveredQuantity", 0.0);
        for (String key : new String[] {"refId", "note", "image", "imageType", "returnFromMainStock"}) {
            if (line.has(key)) record.add(key, line.get(key));
        }
        return record;
    }

    /** A returned unit by serial: the serial must be the party's (in the distributor's serial stock, or sold to the customer) and not returned already. */
    private static JsonObject unitOf(StubServer s, String collection, JsonObject line, boolean customerSide) throws StubServer.Failure {
        JsonObject record = partiesOf(s, line, customerSide, false);
        String serial = SalesRoutes.text(line, "serialOne");
        if (serial == null) throw new StubServer.Failure(400, "A serial is required");
        if (serialsOf(s, customerSide, record).stream().noneMatch(u -> serial.equals(u.get("serialNumber").getAsString()))) {
            throw new StubServer.Failure(400, "Serial " + serial + " is not in stock");
        }
        if (!s.store.filter(collection, u -> serial.equals(SalesRoutes.text(u, "serialOne"))).isEmpty()) {
            throw new StubServer.Failure(400, "Serial " + serial + " is returned already");
        }
        record.addProperty("serialOne", serial);
        record.add("serialTwo", line.get("serialTwo"));
        for (String key : new String[] {"note", "image", "returnFromMainStock"}) {
            if (line.has(key)) record.add(key, line.get(key));
        }
        return record;
    }

    /** The serial units that the party can return: the distributor's serial stock, or the serials sold to the customer. */
    static List<JsonObject> serialsOf(StubServer s, boolean customerSide, JsonObject party) {
        long id = party.get(customerSide ? "customerId" : "distributorId").getAsLong();
        return customerSide ? s.store.filter("customerSerials", u -> u.get("customerId").getAsLong() == id)
                : s.store.filter("distributorSerialStock", u -> u.get("distributorId").getAsLong() == id);
    }

    /** The stored record's ids of the line's distributor, customer, product and reason, each known and each required (the reason where asked). */
    private static JsonObject partiesOf(StubServer s, JsonObject line, boolean customerSide, boolean reasonRequired) throws StubServer.Failure {
        JsonObject record = new JsonObject();
        record.addProperty("distributorId", idOf(s, line, "distributor", "distributors", "Distributor is required"));
        if (customerSide) record.addProperty("customerId", idOf(s, line, "customer", "customers", "Customer is required"));
        record.addProperty("productId", idOf(s, line, "product", "products", "Product is required"));
        // a unit by serial may come without a reason (the serial return screen sends none)
        JsonElement reason = line.get("reason");
        if (reasonRequired || reason != null && !reason.isJsonNull()) {
            record.addProperty("reasonId", idOf(s, line, "reason", "returnReasons", "Return reason is required"));
        }
        record.addProperty("status", "RETURNED");
        record.add("isApproved", com.google.gson.JsonNull.INSTANCE);
        record.addProperty("createdDate", LocalDate.now().toString());
        return record;
    }

    private static long idOf(StubServer s, JsonObject line, String key, String collection, String message) throws StubServer.Failure {
        JsonElement e = line.get(key);
        Long id = e == null || !e.isJsonObject() ? null : SalesRoutes.number(e.getAsJsonObject(), "id");
        if (id == null || s.store.find(collection, id) == null) throw new StubServer.Failure(400, message);
        return id;
    }

    /**
     * The serials of the body's product that its party can return and has not returned yet: a
     * customer's are those sold to it; a distributor's are in its main stock, or, from its return
     * stock, those its customers returned.
     */
    private static Object advice(StubServer s, JsonObject body, boolean customerSide) throws StubServer.Failure {
        JsonObject party = new JsonObject();
        String key = customerSide ? "customerId" : "distributorId";
        party.addProperty(key, idOf(s, body, customerSide ? "customer" : "distributor", customerSide ? "customers" : "distributors",
                customerSide ? "Customer is required" : "Distributor is required"));
        long productId = idOf(s, body, "product", "products", "Product is required");
        Boolean mainStock = SalesRoutes.bool(body, "returnFromMainStock");
        String returned = customerSide ? "customerReturnedProducts" : "distributorReturnedProducts";
        JsonArray ones = new JsonArray();
        JsonArray twos = new JsonArray();
        List<JsonObject> units = customerSide || mainStock == null || mainStock ? serialsOf(s, customerSide, party)
                : s.store.filter("customerReturnedProducts", u -> u.get("distributorId").getAsLong() == party.get(key).getAsLong());
        for (JsonObject unit : units) {
            if (unit.get("productId").getAsLong() != productId) continue;
            String one = unit.has("serialNumber") ? unit.get("serialNumber").getAsString() : unit.get("serialOne").getAsString();
            if (!s.store.filter(returned, u -> one.equals(SalesRoutes.text(u, "serialOne"))).isEmpty()) continue;
            ones.add(one);
            twos.add(unit.has("serialTwo") ? unit.get("serialTwo") : com.google.gson.JsonNull.INSTANCE);
        }
        JsonObject advice = new JsonObject();
        advice.add("product", body.get("product"));
        advice.add("serialOneList", ones);
        advice.add("serialTwoList", twos);
        return StubServer.ok(advice);
    }

    /** The units of the serials asked for that the party can return (sold to the customer, or in the distributor's serial stock) and has not returned yet; unknown serials are left out. */
    private static Object serials(StubServer s, JsonObject body, boolean customerSide) throws StubServer.Failure {
        JsonObject party = new JsonObject();
        if (customerSide) {
            party.addProperty("customerId", idOf(s, body, "customer", "customers", "Customer is required"));
        } else {
            Long distributorId = SalesRoutes.number(body, "distributorId");
            if (distributorId == null || s.store.find("distributors", distributorId) == null) throw new StubServer.Failure(400, "Distributor is required");
            party.addProperty("distributorId", distributorId);
        }
        JsonElement asked = body.get("serialList");
        if (asked == null || !asked.isJsonArray()) throw new StubServer.Failure(400, "Serials are required");
        String returned = customerSide ? "customerReturnedProducts" : "distributorReturnedProducts";
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : asked.getAsJsonArray()) {
            String serial = e.getAsString();
            if (!s.store.filter(returned, u -> serial.equals(SalesRoutes.text(u, "serialOne"))).isEmpty()) continue;
            for (JsonObject unit : serialsOf(s, customerSide, party)) {
                if (!serial.equals(unit.get("serialNumber").getAsString())) continue;
                JsonObject product = s.store.find("products", unit.get("productId").getAsLong());
                JsonObject p = new JsonObject();
                for (String key : new String[] {"id", "code", "name", "tradePrice", "retailerPrice"}) p.add(key, product.get(key));
                JsonObject row = new JsonObject();
                row.add("product", p);
                row.addProperty("serialOne", serial);
                row.add("serialTwo", unit.has("serialTwo") ? unit.get("serialTwo") : com.google.gson.JsonNull.INSTANCE);
                found.add(row);
            }
        }
        return SalesRoutes.content(found);
    }

    /** Stores the refund amount on the return, once. */
    private static Object refund(StubServer s, String collection, JsonObject body) throws StubServer.Failure {
        Long id = SalesRoutes.number(body, "id");
        JsonObject r = stored(s, collection, id == null ? null : String.valueOf(id));
        JsonElement amount = body.get("refundAmount");
        if (amount == null || amount.isJsonNull() || amount.getAsDouble() <= 0) throw new StubServer.Failure(400, "A refund amount must be above zero");
        if (r.has("refundAmount") && !r.get("refundAmount").isJsonNull()) throw new StubServer.Failure(400, "The return is refunded already");
        r.addProperty("refundAmount", amount.getAsDouble());
        r.addProperty("status", "REFUNDED");
        JsonArray ids = new JsonArray();
        ids.add(r.get("id").getAsLong());
        return StubServer.ok(Map.of("idList", ids));
    }

    /** A delivery challan that replaces returned goods: each line counts as replaced on the return of its product, up to what is still to replace. */
    static Object deliver(StubServer s, String collection, JsonObject challan) throws StubServer.Failure {
        JsonElement returns = challan.get("returnList");
        JsonElement details = challan.get("detailList");
        if (returns == null || !returns.isJsonArray() || returns.getAsJsonArray().size() == 0) throw new StubServer.Failure(400, "Returns are required");
        if (details == null || !details.isJsonArray() || details.getAsJsonArray().size() == 0) throw new StubServer.Failure(400, "Products are required");
        List<JsonObject[]> changes = new ArrayList<>();
        for (JsonElement e : returns.getAsJsonArray()) {
            Long id = SalesRoutes.number(e.getAsJsonObject(), "id");
            JsonObject r = stored(s, collection, id == null ? null : String.valueOf(id));
            for (JsonElement d : details.getAsJsonArray()) {
                JsonObject line = d.getAsJsonObject();
                JsonElement product = line.get("product");
                Long productId = product == null || !product.isJsonObject() ? null : SalesRoutes.number(product.getAsJsonObject(), "id");
                if (productId == null || productId != r.get("productId").getAsLong()) continue;
                double quantity = line.get("quantity").getAsDouble();
                double remaining = r.get("quantity").getAsDouble() - r.get("deliveredQuantity").getAsDouble();
                if (quantity <= 0 || quantity > remaining) throw new StubServer.Failure(400, "Only " + (long) remaining + " can be replaced");
                changes.add(new JsonObject[] {r, line});
            }
        }
        if (changes.isEmpty()) throw new StubServer.Failure(400, "No line replaces the returned product");
        for (JsonObject[] change : changes) {
            JsonObject r = change[0];
            double delivered = r.get("deliveredQuantity").getAsDouble() + change[1].get("quantity").getAsDouble();
            r.addProperty("deliveredQuantity", delivered);
            r.addProperty("status", delivered < r.get("quantity").getAsDouble() ? "PARTIALLY_DELIVERED" : "DELIVERED");
        }
        JsonObject record = challan.deepCopy();
        record.addProperty("returnCollection", collection);
        return StubServer.ok(Map.of("id", s.store.add("deliveryChallans", record)));
    }
}
