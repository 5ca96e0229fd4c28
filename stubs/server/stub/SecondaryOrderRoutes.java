/*
 * Part of the stand-in server (see StubServer): secondary (retailer) orders and the market
 * targets whose achievement is summed from them. Seed data: stubs/data/sales.json
 * (secondaryOrders, salesMarkets: a tree of markets by parentId, marketTargets); customer invoices:
 * stubs/data/secondary.json.
 */
package stub;

import static stub.SalesRoutes.bool;
import static stub.SalesRoutes.content;
import static stub.SalesRoutes.number;
import static stub.SalesRoutes.text;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

class SecondaryOrderRoutes {

    private static final DateTimeFormatter DISPLAY = DateTimeFormatter.ofPattern("dd MMM yyyy", Locale.US);

    static void register(StubServer s) {
        s.route("POST", "secondary-order/add", req -> {
            JsonObject order = req.bodyObject().deepCopy();
            if (number(order, "customerId") == null) throw new StubServer.Failure(400, "Retailer is required");
            if (number(order, "marketId") == null) throw new StubServer.Failure(400, "Market is required");
            Double amount = order.has("totalAmount") && !order.get("totalAmount").isJsonNull() ? order.get("totalAmount").getAsDouble() : null;
            if (amount == null || amount <= 0) throw new StubServer.Failure(400, "Order amount must be more than zero");
            order.remove("id");
            if (text(order, "orderDate") == null) order.addProperty("orderDate", LocalDate.now().toString());
            if (text(order, "orderType") == null) order.addProperty("orderType", "ORDER");
            order.addProperty("approveStatus", "PENDING");
            order.addProperty("userId", userId(s, req.user));
            order.addProperty("active", true);
            order.addProperty("isComplete", false);
            return StubServer.ok(Map.of("id", s.store.add("secondaryOrders", order)));
        });
        s.route("POST", "secondary-order/details", req -> {
            // an order sent with its lines is priced (re-pricing while it is edited or invoiced)
            if (req.bodyObject().has("secondaryOrderDetailList") && req.bodyObject().get("secondaryOrderDetailList").isJsonArray()) {
                return StubServer.ok(Map.of("secondaryOrder", priced(s, req.bodyObject())));
            }
            Long id = number(req.bodyObject(), "id");
            JsonObject order = id == null ? null : s.store.find("secondaryOrders", id);
            if (order == null) throw new StubServer.Failure(404, "No secondary order " + id);
            return StubServer.ok(Map.of("secondaryOrder", OrderRoutes.view(s, "secondaryOrders", order)));
        });
        s.route("POST", "secondary-order/list", req -> {
            JsonObject c = req.bodyObject();
            List<JsonObject> found = matching(s, c, req.user);
            String sortBy = text(c, "sortBy");
            if (sortBy != null) {
                Comparator<JsonObject> order = Comparator.comparing(o -> o.get(sortBy) == null || o.get(sortBy).isJsonNull() ? "" : sortKey(o.get(sortBy)));
                found.sort("DESC".equalsIgnoreCase(text(c, "sortOrder")) ? order.reversed() : order);
            }
            return OrderRoutes.answer(s, "secondaryOrders", found);
        });
        s.route("GET", "secondary-order/total-of-day", req -> {
            List<JsonObject> orders = ofDay(s, req.query);
            double amount = 0;
            for (JsonObject o : orders) amount += o.get("totalAmount").getAsDouble();
            return StubServer.ok(Map.of("dto", Map.of("amount", amount, "count", orders.size())));
        });
        s.route("GET", "secondary-order/ordered-retailer-count", req -> {
            Set<Long> retailers = new HashSet<>();
            for (JsonObject o : ofDay(s, req.query)) retailers.add(number(o, "customerId"));
            return StubServer.ok(Map.of("count", retailers.size()));
        });

        // the order list with each order's volume: the quantities of its stored lines (secondaryOrderLines)
        s.route("POST", "secondary-order/list-with-volume", req -> {
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject o : matching(s, req.bodyObject(), req.user)) {
                JsonObject row = o.deepCopy();
                row.addProperty("volume", volume(s, o));
                rows.add(row);
            }
            rows.sort(Comparator.comparing((JsonObject o) -> text(o, "orderDate")).reversed().thenComparing(o -> number(o, "id")));
            return StubServer.ok(Map.of("list", rows));
        });
        // an edited order: its lines, returns (with their reason) and campaign discount replace the stored ones
        s.route("POST", "secondary-order/update", req -> {
            JsonObject body = req.bodyObject();
            JsonObject order = number(body, "id") == null ? null : s.store.find("secondaryOrders", number(body, "id"));
            if (order == null) throw new StubServer.Failure(404, "No secondary order " + number(body, "id"));
            if (!body.has("secondaryOrderDetailList") || !body.get("secondaryOrderDetailList").isJsonArray()
                    || body.getAsJsonArray("secondaryOrderDetailList").size() == 0) throw new StubServer.Failure(400, "The order has no product");
            JsonObject priced = priced(s, body);
            JsonObject reason = body.has("returnReason") && body.get("returnReason").isJsonObject() ? body.getAsJsonObject("returnReason") : null;
            if (priced.getAsJsonArray("returnDetailList").size() > 0 && (reason == null || s.store.find("returnReasons", number(reason, "id")) == null)) {
                throw new StubServer.Failure(400, "Return reason is required");
            }
            Long id = number(order, "id");
            s.store.list("secondaryOrderLines").removeIf(l -> id.equals(number(l, "orderId")));
            s.store.list("secondaryOrderReturns").removeIf(l -> id.equals(number(l, "orderId")));
            for (JsonElement e : priced.getAsJsonArray("secondaryOrderDetailList")) store(s, "secondaryOrderLines", id, e.getAsJsonObject(), null);
            for (JsonElement e : priced.getAsJsonArray("returnDetailList")) store(s, "secondaryOrderReturns", id, e.getAsJsonObject(), number(reason, "id"));
            order.add("totalAmount", priced.get("totalAmount"));
            order.add("discountTotal", priced.get("discountTotal"));
            order.add("totalReturnAmount", priced.get("totalReturnAmount"));
            return StubServer.ok(Map.of("id", id));
        });
        // a customer invoice made from a secondary order: priced as the order is, stored as the invoice list reads it
        s.route("POST", "customer-invoice/add", req -> {
            // the invoice screen's invoice of an approved order (InvoiceRoutes: priced as the other kinds are)
            if (req.bodyObject().has("secondaryOrderId")) return InvoiceRoutes.add(s, "customerInvoices", req.bodyObject(), InvoiceRoutes.configs(s, req.user));
            JsonObject body = req.bodyObject().deepCopy();
            body.add("secondaryOrderDetailList", body.get("customerInvoiceDetailList"));
            if (!body.has("secondaryOrderDetailList") || !body.get("secondaryOrderDetailList").isJsonArray()
                    || body.getAsJsonArray("secondaryOrderDetailList").size() == 0) throw new StubServer.Failure(400, "The invoice has no product");
            JsonObject priced = priced(s, body);
            JsonObject invoice = new JsonObject();
            JsonObject order = number(body, "orderId") == null ? null : s.store.find("secondaryOrders", number(body, "orderId"));
            invoice.addProperty("orderId", number(body, "orderId"));
            JsonObject customer = body.has("customer") && body.get("customer").isJsonObject() ? body.getAsJsonObject("customer") : null;
            invoice.addProperty("customerId", customer == null ? null : number(customer, "id"));
            invoice.addProperty("customerName", customer != null && text(customer, "customerName") != null ? text(customer, "customerName")
                    : order == null ? null : text(order, "customerName"));
            invoice.addProperty("invoiceDate", LocalDate.now().toString());
            invoice.add("totalAmount", priced.get("totalAmount"));
            invoice.add("discountTotal", priced.get("discountTotal"));
            JsonArray items = new JsonArray();
            for (JsonElement line : priced.getAsJsonArray("secondaryOrderDetailList")) {
                JsonObject l = line.getAsJsonObject(), item = new JsonObject();
                item.addProperty("productName", text(l.getAsJsonObject("product"), "name"));
                item.add("quantity", l.get("quantity"));
                item.add("amount", l.get("totalAmount"));
                items.add(item);
            }
            invoice.add("itemList", items);
            long id = s.store.add("customerInvoices", invoice);
            invoice.addProperty("invoiceNo", String.format(Locale.ROOT, "CI-%04d", id));
            if (order != null) order.addProperty("isComplete", true);
            return StubServer.ok(Map.of("id", id));
        });
        // customer invoices (stubs/data/secondary.json), filtered by the criteria in InvoiceRoutes with the other kinds
        s.route("POST", "customer-invoice/list", req -> InvoiceRoutes.content(s, "customerInvoices", req.bodyObject()));

        s.route("POST", "market-target/list", req -> targets(s, req.bodyObject(), 1));
        s.route("POST", "market-target/second/list", req -> targets(s, req.bodyObject(), 2));
        s.route("POST", "market-target/third/list", req -> targets(s, req.bodyObject(), 3));
    }

    /** An order's volume: the quantities of its stored lines (secondaryOrderLines). */
    static double volume(StubServer s, JsonObject order) {
        double volume = 0;
        for (JsonObject line : s.store.filter("secondaryOrderLines", l -> number(order, "id").equals(number(l, "orderId")))) {
            volume += line.get("quantity").getAsDouble();
        }
        return volume;
    }

    /**
     * The order priced from the stored products: each line at its product's retailer price (a
     * quantity of zero or less is refused). The customers' campaigns running today that the order
     * meets are applicable (one group per product, and one per amount campaign); those it does not
     * meet yet are suggested. The chosen applicable campaigns (selectedCampaignList) give their
     * offers: a discount (percent of the product's or the order's amount, or a fixed amount) or a
     * free quantity; their discounts make discountTotal, which the total is reduced by, as it is by
     * the returns sent with it (returnDetailList, at retailer prices: totalReturnAmount).
     */
    private static JsonObject priced(StubServer s, JsonObject body) throws StubServer.Failure {
        JsonObject order = body.deepCopy();
        double total = 0;
        Map<Long, Double> quantities = new java.util.HashMap<>(), amounts = new java.util.HashMap<>();
        for (JsonElement element : order.getAsJsonArray("secondaryOrderDetailList")) {
            JsonObject line = element.getAsJsonObject();
            Long productId = line.has("product") && line.get("product").isJsonObject() ? number(line.getAsJsonObject("product"), "id") : null;
            JsonObject product = productId == null ? null : s.store.find("products", productId);
            if (product == null) throw new StubServer.Failure(400, "No product " + productId);
            Double quantity = line.has("quantity") && !line.get("quantity").isJsonNull() ? line.get("quantity").getAsDouble() : null;
            if (quantity == null || quantity <= 0) throw new StubServer.Failure(400, "Quantity of " + text(product, "name") + " must be more than zero");
            double price = product.get("retailerPrice").getAsDouble(), amount = price * quantity;
            line.add("product", product);
            line.addProperty("price", price);
            line.addProperty("offerPrice", price);
            line.addProperty("subTotal", amount);
            line.addProperty("totalAmount", amount);
            quantities.merge(productId, quantity, Double::sum);
            amounts.merge(productId, amount, Double::sum);
            total += amount;
        }
        Set<Long> chosen = new HashSet<>();
        if (order.has("selectedCampaignList") && order.get("selectedCampaignList").isJsonArray()) {
            for (JsonElement c : order.getAsJsonArray("selectedCampaignList")) if (c.isJsonObject()) chosen.add(number(c.getAsJsonObject(), "id"));
        }
        String today = LocalDate.now().toString();
        Map<String, JsonArray> groups = new java.util.LinkedHashMap<>();
        JsonArray suggestions = new JsonArray(), orderOffers = new JsonArray(), itemOffers = new JsonArray();
        double discountTotal = 0;
        for (JsonObject campaign : s.store.filter("campaigns", c -> Boolean.TRUE.equals(bool(c, "forCustomer"))
                && today.compareTo(text(c, "validFrom")) >= 0 && today.compareTo(text(c, "validTo")) <= 0)) {
            Long productId = campaign.has("product") && campaign.get("product").isJsonObject() ? number(campaign.getAsJsonObject("product"), "id") : null;
            boolean met = productId != null ? quantities.getOrDefault(productId, 0d) >= campaign.get("quantity").getAsDouble()
                    : campaign.has("minimumAmount") && total >= campaign.get("minimumAmount").getAsDouble();
            boolean near = productId != null ? quantities.containsKey(productId) : total > 0;
            if (!met) {
                if (near) suggestions.add(campaign);
                continue;
            }
            double base = productId != null ? amounts.get(productId) : total;
            JsonObject applied = campaign.deepCopy();
            JsonArray offers = new JsonArray();
            for (JsonElement o : campaign.getAsJsonArray("offerList")) {
                JsonObject offer = o.getAsJsonObject().deepCopy(), given = new JsonObject();
                if (!offer.has("isPercent")) offer.addProperty("isPercent", false);
                given.add("campaign", campaign);
                given.add("offer", offer);
                if (offer.has("freeProduct")) {
                    given.add("product", offer.get("freeProduct"));
                    given.add("quantity", offer.get("freeQuantity"));
                } else {
                    double d = offer.get("discount").getAsDouble();
                    given.addProperty("discount", Boolean.TRUE.equals(bool(offer, "isPercent")) ? base * d / 100 : d);
                    if (productId != null) given.add("product", campaign.get("product"));
                }
                offers.add(given);
                if (chosen.contains(number(campaign, "id"))) {
                    (productId != null || offer.has("freeProduct") ? itemOffers : orderOffers).add(given);
                    if (given.has("discount")) discountTotal += given.get("discount").getAsDouble();
                }
            }
            applied.add("orderOfferList", offers);
            groups.computeIfAbsent(productId != null ? "product " + productId : "amount " + number(campaign, "id"), k -> new JsonArray()).add(applied);
        }
        JsonArray applicable = new JsonArray();
        for (JsonArray group : groups.values()) applicable.add(group);
        // returns: each at its product's retailer price, a quantity of zero or less refused
        double returned = 0;
        JsonArray returns = order.has("returnDetailList") && order.get("returnDetailList").isJsonArray() ? order.getAsJsonArray("returnDetailList") : new JsonArray();
        for (JsonElement element : returns) {
            JsonObject line = element.getAsJsonObject();
            JsonObject product = s.store.find("products", number(line.getAsJsonObject("product"), "id"));
            Double quantity = line.has("quantity") && !line.get("quantity").isJsonNull() ? line.get("quantity").getAsDouble() : null;
            if (product == null || quantity == null || quantity <= 0) throw new StubServer.Failure(400, "Every returned product needs a quantity");
            line.add("product", product);
            line.addProperty("totalAmount", quantity * product.get("retailerPrice").getAsDouble());
            returned += quantity * product.get("retailerPrice").getAsDouble();
        }
        order.add("returnDetailList", returns);
        order.addProperty("totalReturnAmount", returned);
        order.add("applicableCampaignList", applicable);
        order.add("campaignSuggestionList", suggestions);
        order.add("orderOfferList", orderOffers);
        order.add("itemOfferList", itemOffers);
        order.addProperty("discountTotal", discountTotal);
        order.addProperty("totalAmount", total - discountTotal - returned);
        return order;
    }

    private static void store(StubServer s, String collection, Long orderId, JsonObject line, Long reasonId) {
        JsonObject stored = new JsonObject();
        stored.addProperty("orderId", orderId);
        stored.addProperty("productId", number(line.getAsJsonObject("product"), "id"));
        stored.add("quantity", line.get("quantity"));
        stored.addProperty("discount", 0);
        stored.add("totalAmount", line.get("totalAmount"));
        if (reasonId != null) stored.addProperty("reasonId", reasonId);
        s.store.add(collection, stored);
    }

    /** The stored orders that match the list criteria (approval, type, distributor, retailer, user, payment, markets, days). */
    private static List<JsonObject> matching(StubServer s, JsonObject c, String user) {
        LocalDate from = date(text(c, "fromDate")), to = date(text(c, "toDate"));
        Set<Long> markets = ids(c.get("marketIdList"));
        Long me = userId(s, user);
        return s.store.filter("secondaryOrders", o ->
                matches(c, "active", o) && matchesText(text(c, "approveFilter"), text(o, "approveStatus"))
                && matchesText(text(c, "orderType"), text(o, "orderType")) && matches(c, "isComplete", o)
                && same(number(c, "distributorId"), number(o, "distributorId")) && same(number(c, "userId"), number(o, "userId"))
                && same(number(c, "customerId"), number(o, "customerId"))
                && matchesText(text(c, "paymentType"), text(o, "paymentType"))
                && (markets == null || markets.contains(number(o, "marketId")))
                && (from == null || !date(text(o, "orderDate")).isBefore(from)) && (to == null || !date(text(o, "orderDate")).isAfter(to))
                && (!Boolean.TRUE.equals(bool(c, "subordinatesOnly")) || !me.equals(number(o, "userId"))));
    }

    /** The active orders of the query's day, in its markets when it names some. */
    private static List<JsonObject> ofDay(StubServer s, Map<String, String> query) throws StubServer.Failure {
        LocalDate day = date(query.get("date"));
        if (day == null) throw new StubServer.Failure(400, "Date is required");
        Set<Long> markets = null;
        if (query.get("marketIdList") != null) {
            markets = new HashSet<>();
            for (String id : query.get("marketIdList").split(",")) markets.add(Long.parseLong(id));
        }
        Set<Long> in = markets;
        return s.store.filter("secondaryOrders", o -> o.get("active").getAsBoolean() && day.equals(date(text(o, "orderDate")))
                && (in == null || in.contains(number(o, "marketId"))));
    }

    /**
     * The targets of the month for the markets at this depth of the market tree (within the listed
     * markets and the level, when given); each achievement is the sum of the month's active orders
     * (not returns) placed in the market or in a market under it.
     */
    private static Object targets(StubServer s, JsonObject c, int depth) throws StubServer.Failure {
        Long year = number(c, "year"), month = number(c, "month");
        if (year == null || month == null) throw new StubServer.Failure(400, "Year and month are required");
        Set<Long> within = ids(c.get("marketIdList"));
        Long levelId = number(c, "marketLevelId");
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject target : s.store.filter("marketTargets", t -> year.equals(number(t, "year")) && month.equals(number(t, "month")))) {
            JsonObject market = s.store.find("salesMarkets", number(target, "marketId"));
            if (market == null || depth(s, market) != depth || (levelId != null && !levelId.equals(number(market, "marketLevelId")))) continue;
            if (within != null && !underAny(s, market, within)) continue;
            double achieved = 0;
            for (JsonObject o : s.store.filter("secondaryOrders", o -> o.get("active").getAsBoolean() && "ORDER".equals(text(o, "orderType")))) {
                LocalDate day = date(text(o, "orderDate"));
                JsonObject orderMarket = s.store.find("salesMarkets", number(o, "marketId"));
                if (day.getYear() == year && day.getMonthValue() == month && orderMarket != null
                        && underAny(s, orderMarket, Set.of(number(market, "id")))) achieved += o.get("totalAmount").getAsDouble();
            }
            JsonObject row = new JsonObject();
            row.addProperty("marketId", number(market, "id"));
            row.addProperty("marketName", text(market, "name"));
            row.addProperty("year", year);
            row.addProperty("month", month);
            row.add("targetAmount", target.get("targetAmount"));
            row.addProperty("achievementAmount", achieved);
            rows.add(row);
        }
        return content(rows);
    }

    private static int depth(StubServer s, JsonObject market) {
        Long parent = number(market, "parentId");
        return parent == null ? 1 : 1 + depth(s, s.store.find("salesMarkets", parent));
    }

    /** Whether the market or one above it is in the set. */
    private static boolean underAny(StubServer s, JsonObject market, Set<Long> ids) {
        for (JsonObject m = market; m != null; m = number(m, "parentId") == null ? null : s.store.find("salesMarkets", number(m, "parentId"))) {
            if (ids.contains(number(m, "id"))) return true;
        }
        return false;
    }

    private static Long userId(StubServer s, String userName) {
        for (JsonObject user : s.store.list("users")) if (userName.equals(text(user, "userName"))) return number(user, "id");
        return null;
    }

    private static Set<Long> ids(JsonElement list) {
        if (list == null || !list.isJsonArray()) return null;
        Set<Long> ids = new HashSet<>();
        for (JsonElement e : (JsonArray) list) ids.add(e.getAsLong());
        return ids;
    }

    /** The app sends days as "dd MMM yyyy"; the store keeps "yyyy-MM-dd". */
    static LocalDate date(String text) {
        if (text == null) return null;
        try {
            return text.contains("-") ? LocalDate.parse(text) : LocalDate.parse(text, DISPLAY);
        } catch (DateTimeParseException e) {
            return null;
        }
    }

    private static boolean matches(JsonObject criteria, String key, JsonObject record) {
        Boolean wanted = bool(criteria, key);
        return wanted == null || wanted.equals(bool(record, key));
    }

    private static boolean matchesText(String wanted, String value) {
        return wanted == null || "ALL".equalsIgnoreCase(wanted) || wanted.equalsIgnoreCase(value);
    }

    private static boolean same(Long wanted, Long value) {
        return wanted == null || wanted.equals(value);
    }

    private static String sortKey(JsonElement e) {
        return e.getAsJsonPrimitive().isNumber() ? String.format(Locale.ROOT, "%020.4f", e.getAsDouble()) : e.getAsString();
    }
}
