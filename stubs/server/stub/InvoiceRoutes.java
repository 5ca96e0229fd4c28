/*
 * Part of the stand-in server (see StubServer): the invoices of the four kinds, as the other areas
 * store them (delivery.json, secondary.json, and those made from orders): lines in itemList, a seed
 * dated daysAgo days before today. Lists are filtered by the criteria (status, dates, market,
 * distributor, dealer, customer, order), the history sums them by day, order previews are priced with
 * their campaigns and new invoices are priced from stored prices.
 */
package stub;

import static stub.SalesRoutes.number;
import static stub.SalesRoutes.text;
import static stub.OrderRoutes.ids;
import static stub.OrderRoutes.link;
import static stub.OrderRoutes.same;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

class InvoiceRoutes {


    static void register(StubServer s) {
        s.route("POST", "distributor-invoice/list", req -> content(s, "distributorInvoices", req.bodyObject()));
        s.route("POST", "dealer-invoice/list", req -> content(s, "dealerInvoices", req.bodyObject()));
        s.route("POST", "retailer-to-dealer-invoice/list", req -> content(s, "retailerToDealerInvoices", req.bodyObject()));
        s.route("GET", "customer-invoice/{id}", req -> StubServer.ok(Map.of("customerInvoice", view(s, "customerInvoices", invoice(s, "customerInvoices", req.pathParams.get("id"))))));
        s.route("GET", "distributor-invoice/{id}", req -> StubServer.ok(Map.of("distributorInvoice", view(s, "distributorInvoices", invoice(s, "distributorInvoices", req.pathParams.get("id"))))));
        s.route("GET", "dealer-invoice/{id}", req -> StubServer.ok(view(s, "dealerInvoices", invoice(s, "dealerInvoices", req.pathParams.get("id")))));
        s.route("GET", "retailer-to-dealer-invoice/{id}", req -> StubServer.ok(view(s, "retailerToDealerInvoices", invoice(s, "retailerToDealerInvoices", req.pathParams.get("id")))));
        String[][] approvals = {{"customer-invoice", "customerInvoices"}, {"distributor-invoice", "distributorInvoices"}, {"dealer-invoice", "dealerInvoices"}, {"retailer-to-dealer-invoice", "retailerToDealerInvoices"}};
        for (String[] a : approvals) s.route("POST", a[0] + "/approve", req -> approve(s, a[1], req.bodyObject()));
        for (String kind : new String[]{"primaryOrders", "secondaryOrders", "dealerOrders", "retailerToDealerOrders"}) {
            s.route("POST", path(kind) + "/preview", req -> StubServer.ok(preview(s, kind, req.bodyObject(), configs(s, req.user), null)));
        }
        s.route("POST", "distributor-invoice/add", req -> add(s, "distributorInvoices", req.bodyObject(), configs(s, req.user)));
        s.route("POST", "dealer-invoice/add", req -> add(s, "dealerInvoices", req.bodyObject(), configs(s, req.user)));
        s.route("POST", "retailer-to-dealer-invoice/add", req -> add(s, "retailerToDealerInvoices", req.bodyObject(), configs(s, req.user)));
        s.route("POST", "invoice-history/list", req -> {
            boolean primary = Boolean.parseBoolean(req.query.get("primary")), forDealer = Boolean.parseBoolean(req.query.get("forDealerOrder"));
            String kind = forDealer ? (primary ? "dealerInvoices" : "retailerToDealerInvoices") : (primary ? "distributorInvoices" : "customerInvoices");
            Map<String, double[]> days = new TreeMap<>((a, b) -> b.compareTo(a));
            for (JsonObject invoice : list(s, kind, req.bodyObject())) {
                double[] day = days.computeIfAbsent(day(invoice).toString(), d -> new double[3]);
                day[0]++;
                day[1] += amount(invoice, "totalAmount");
                day[2] += amount(invoice, "paidAmount");
            }
            JsonArray content = new JsonArray();
            for (Map.Entry<String, double[]> day : days.entrySet()) {
                JsonObject row = new JsonObject();
                row.addProperty("date", day.getKey());
                row.addProperty("invoiceCount", (int) day.getValue()[0]);
                row.addProperty("totalAmount", day.getValue()[1]);
                row.addProperty("paidAmount", day.getValue()[2]);
                content.add(row);
            }
            return StubServer.ok(Map.of("content", content));
        });
    }

    private static String path(String orderKind) {
        switch (orderKind) {
            case "primaryOrders": return "primary-order";
            case "dealerOrders": return "dealer-order";
            case "retailerToDealerOrders": return "retailer-to-dealer-order";
            default: return "secondary-order";
        }
    }

    private static String invoiceKind(String orderKind) {
        switch (orderKind) {
            case "primaryOrders": return "distributorInvoices";
            case "dealerOrders": return "dealerInvoices";
            case "retailerToDealerOrders": return "retailerToDealerInvoices";
            default: return "customerInvoices";
        }
    }

    /** The detail list's name in an order of the kind (as the app sends and reads it). */
    private static String orderDetailKey(String orderKind) {
        switch (orderKind) {
            case "primaryOrders": return "primaryOrderDetailList";
            case "dealerOrders": return "dealerOrderDetailList";
            case "retailerToDealerOrders": return "retailerToDealerOrderDetailList";
            default: return "secondaryOrderDetailList";
        }
    }

    /** The signed-in user's configs. */
    static JsonObject configs(StubServer s, String user) {
        for (JsonObject u : s.store.list("users")) {
            if (user.equals(text(u, "userName")) && u.has("configs")) return u.getAsJsonObject("configs");
        }
        return new JsonObject();
    }

    private static boolean on(JsonObject configs, String key) {
        return "true".equals(text(configs, key));
    }

    /** Who the kind of order is for, by the configs' names: DISTRIBUTOR, DEALER or CUSTOMER. */
    private static String party(String orderKind) {
        return "primaryOrders".equals(orderKind) ? "DISTRIBUTOR" : "dealerOrders".equals(orderKind) ? "DEALER" : "CUSTOMER";
    }

    /** The order's stored invoices, all but canceled ones. */
    static List<JsonObject> invoices(StubServer s, String orderKind, JsonObject order) {
        return s.store.filter(invoiceKind(orderKind), i -> number(order, "id").equals(number(i, "orderId")) && !"CANCELED".equals(text(i, "status")));
    }

    /** How much of the product the order's invoices (all but canceled ones) already hold. */
    static double invoiced(StubServer s, String orderKind, JsonObject order, Long productId) {
        double quantity = 0;
        for (JsonObject invoice : invoices(s, orderKind, order)) {
            if (!invoice.has("itemList")) continue;
            for (JsonElement line : invoice.getAsJsonArray("itemList")) {
                if (productId != null && productId.equals(number(line.getAsJsonObject(), "productId"))) quantity += amount(line.getAsJsonObject(), "quantity");
            }
        }
        return quantity;
    }

    /**
     * Prices lines sent by the app: each at its price (see below), less its
     * discount (a percentage when the configs say so for the kind, else an amount per unit).
     * Each priced line: productId, productName, quantity, price, discount, gross, totalAmount.
     */
    private static List<JsonObject> price(StubServer s, String orderKind, JsonArray lines, JsonObject configs, Map<Long, Double> orderPrices) {
        boolean percent = on(configs, "SET_DISCOUNT_FOR_" + party(orderKind) + "_IN_PERCENTAGE");
        List<JsonObject> priced = new ArrayList<>();
        for (JsonElement element : lines == null ? new JsonArray() : lines) {
            JsonObject line = element.getAsJsonObject();
            JsonObject product = line.has("product") && line.get("product").isJsonObject() ? s.store.find("products", number(line.getAsJsonObject("product"), "id")) : null;
            if (product == null) continue;
            String priceKey = "primaryOrders".equals(orderKind) ? "tradePrice" : "dealerOrders".equals(orderKind) ? "dealerPrice" : "retailerPrice";
            // an ordered product at the order's price; else at the price sent (a preview) or the product's
            double price = orderPrices != null ? orderPrices.getOrDefault(number(product, "id"), amount(product, priceKey))
                    : line.has("price") && !line.get("price").isJsonNull() ? amount(line, "price") : amount(product, priceKey);
            double quantity = amount(line, "quantity"), discount = amount(line, "discount");
            double gross = price * quantity;
            JsonObject p = new JsonObject();
            p.add("productId", product.get("id"));
            p.add("productName", product.get("name"));
            p.addProperty("quantity", quantity);
            p.addProperty("price", price);
            p.addProperty("discount", discount);
            p.addProperty("gross", gross);
            p.addProperty("totalAmount", Math.round((gross - (percent ? gross * discount / 100 : discount * quantity)) * 100) / 100.0);
            priced.add(p);
        }
        return priced;
    }

    private static boolean active(JsonObject campaign) {
        LocalDate today = LocalDate.now();
        return !SecondaryOrderRoutes.date(text(campaign, "validFrom")).isAfter(today) && !SecondaryOrderRoutes.date(text(campaign, "validTo")).isBefore(today);
    }

    /** The running campaigns for the kind of order. */
    private static List<JsonObject> campaigns(StubServer s, String orderKind) {
        String audience = "primaryOrders".equals(orderKind) ? "forDistributor" : "dealerOrders".equals(orderKind) ? "forDealer" : "forCustomer";
        return s.store.filter("campaigns", c -> Boolean.TRUE.equals(SalesRoutes.bool(c, audience)) && active(c));
    }

    /** The amount a campaign is reached on: its product's lines, or the whole order; null when it is not reached. */
    private static Double reached(JsonObject campaign, List<JsonObject> lines, double total) {
        if (campaign.has("product") && campaign.get("product").isJsonObject()) {
            Long product = number(campaign.getAsJsonObject("product"), "id");
            double quantity = 0, amount = 0;
            for (JsonObject l : lines) {
                if (product.equals(number(l, "productId"))) {
                    quantity += amount(l, "quantity");
                    amount += amount(l, "totalAmount");
                }
            }
            return quantity > 0 && quantity >= amount(campaign, "quantity") ? amount : null;
        }
        return campaign.has("minimumAmount") && total >= amount(campaign, "minimumAmount") ? total : null;
    }

    /** One choosable option of a campaign: the campaign with one of its offers, under that offer's id, with what it gives. */
    private static JsonObject option(JsonObject campaign, JsonObject offer, double base) {
        JsonObject o = campaign.deepCopy();
        o.add("id", offer.get("id"));
        JsonArray offers = new JsonArray();
        offers.add(offer);
        o.add("offerList", offers);
        JsonObject given = new JsonObject();
        JsonObject named = new JsonObject();
        named.add("id", offer.get("id"));
        named.add("name", campaign.get("name"));
        given.add("campaign", named);
        if (offer.has("freeProduct")) {
            given.add("freeProduct", offer.get("freeProduct"));
            given.add("freeQuantity", offer.get("freeQuantity"));
            given.addProperty("discount", 0);
        } else {
            double discount = Boolean.TRUE.equals(SalesRoutes.bool(offer, "isPercent")) ? base * amount(offer, "discount") / 100 : amount(offer, "discount");
            given.addProperty("discount", Math.round(discount * 100) / 100.0);
        }
        JsonArray gives = new JsonArray();
        gives.add(given);
        o.add("orderOfferList", gives);
        return o;
    }

    /**
     * An order priced with its campaigns: each reached campaign is a group of options (one per
     * offer); the offers of the chosen options (appliedCampaignList, by offer id) are given, those
     * of product campaigns as item offers; campaigns of the order's products not reached yet are
     * suggested.
     */
    static JsonObject preview(StubServer s, String orderKind, JsonObject order, JsonObject configs, Map<Long, Double> orderPrices) {
        List<JsonObject> lines = price(s, orderKind, order.getAsJsonArray(orderDetailKey(orderKind)), configs, orderPrices);
        double total = 0;
        for (JsonObject l : lines) total += amount(l, "totalAmount");
        Set<Long> chosen = new java.util.HashSet<>();
        if (order.has("appliedCampaignList") && order.get("appliedCampaignList").isJsonArray()) {
            for (JsonElement c : order.getAsJsonArray("appliedCampaignList")) if (c.isJsonObject()) chosen.add(number(c.getAsJsonObject(), "id"));
        }
        JsonArray applicable = new JsonArray(), suggestions = new JsonArray(), orderOffers = new JsonArray(), itemOffers = new JsonArray();
        double itemDiscount = 0, orderDiscount = 0;
        for (JsonObject campaign : campaigns(s, orderKind)) {
            Double base = reached(campaign, lines, total);
            JsonArray offers = campaign.has("offerList") ? campaign.getAsJsonArray("offerList") : new JsonArray();
            if (base == null || offers.size() == 0) {
                if (base == null && (campaign.has("minimumAmount") || campaign.has("product"))) suggestions.add(campaign);
                continue;
            }
            JsonArray group = new JsonArray();
            for (JsonElement offer : offers) {
                JsonObject option = option(campaign, offer.getAsJsonObject(), base);
                group.add(option);
                if (!chosen.contains(number(option, "id"))) continue;
                JsonObject given = option.getAsJsonArray("orderOfferList").get(0).getAsJsonObject();
                if (campaign.has("product")) {
                    itemOffers.add(given);
                    itemDiscount += amount(given, "discount");
                } else {
                    orderOffers.add(given);
                    orderDiscount += amount(given, "discount");
                }
            }
            applicable.add(group);
        }
        JsonObject priced = order.deepCopy();
        JsonArray details = new JsonArray();
        for (JsonObject l : lines) {
            JsonObject d = new JsonObject();
            d.add("product", s.store.find("products", number(l, "productId")));
            for (String key : new String[]{"quantity", "price", "discount", "totalAmount"}) d.add(key, l.get(key));
            details.add(d);
        }
        priced.add(orderDetailKey(orderKind), details);
        priced.add("applicableCampaignList", applicable);
        priced.add("campaignSuggestionList", suggestions);
        priced.add("orderOfferList", orderOffers);
        priced.add("itemOfferList", itemOffers);
        priced.addProperty("totalAfterItemizedCampaign", total - itemDiscount);
        priced.addProperty("campaignDiscount", orderDiscount);
        priced.addProperty("totalAmount", total - itemDiscount - orderDiscount);
        return priced;
    }

    /**
     * Makes an invoice of an approved order: its lines priced from the stored products (no more of
     * an ordered product than the order has left to invoice), less the chosen campaigns' offers,
     * the additional discount (a percentage) and the adjustment where the configs apply them.
     * The order counts the invoice, and is complete once all of it is invoiced.
     */
    static Object add(StubServer s, String kind, JsonObject invoice, JsonObject configs) throws StubServer.Failure {
        String orderKind = orderKind(kind);
        String idKey = "primaryOrders".equals(orderKind) ? "primaryOrderId" : "dealerOrders".equals(orderKind) ? "dealerOrderId"
                : "retailerToDealerOrders".equals(orderKind) ? "retailerToDealerOrderId" : "secondaryOrderId";
        JsonObject order = number(invoice, idKey) == null ? null : s.store.find(orderKind, number(invoice, idKey));
        if (order == null) throw new StubServer.Failure(404, "No order " + number(invoice, idKey));
        if (!"APPROVED".equals(text(order, "approveStatus"))) throw new StubServer.Failure(400, "Order " + number(order, "id") + " is not approved");
        JsonObject draft = new JsonObject();
        draft.add(orderDetailKey(orderKind), invoice.get(detailKey(kind)));
        draft.add("appliedCampaignList", invoice.get("appliedCampaignList"));
        List<JsonObject> ordered = new ArrayList<>();
        Map<Long, Double> orderPrices = new java.util.HashMap<>();
        for (JsonElement line : OrderRoutes.lines(s, orderKind, order)) {
            ordered.add(line.getAsJsonObject());
            orderPrices.put(number(line.getAsJsonObject().getAsJsonObject("product"), "id"), amount(line.getAsJsonObject(), "price"));
        }
        JsonObject priced = preview(s, orderKind, draft, configs, orderPrices);
        List<JsonObject> lines = price(s, orderKind, invoice.getAsJsonArray(detailKey(kind)), configs, orderPrices);
        if (lines.isEmpty()) throw new StubServer.Failure(400, "The invoice has no products");
        double gross = 0;
        for (JsonObject l : lines) {
            gross += amount(l, "gross");
            for (JsonObject o : ordered) {
                if (!number(o.getAsJsonObject("product"), "id").equals(number(l, "productId"))) continue;
                double left = amount(o, "quantity") - amount(o, "invoiceUnit");
                if (amount(l, "quantity") > left) {
                    throw new StubServer.Failure(400, String.format(java.util.Locale.ROOT, "Quantity of %s is more than the order allows (%.0f left)", text(l, "productName"), left));
                }
            }
        }
        String party = "distributorInvoices".equals(kind) ? "DISTRIBUTOR" : "dealerInvoices".equals(kind) ? "DEALER"
                : "retailerToDealerInvoices".equals(kind) ? "RETAILER_TO_DEALER" : "CUSTOMER";
        double subTotal = amount(priced, "totalAmount");
        double additional = 0;
        if (on(configs, "APPLY_ADDITIONAL_DISCOUNT_ON_" + party + "_INVOICE")) {
            String onDiscounted = "FOR_" + ("distributorInvoices".equals(kind) ? "PRIMARY" : "dealerInvoices".equals(kind) ? "DEALER"
                    : "retailerToDealerInvoices".equals(kind) ? "RETAILER_TO_DEALER" : "SECONDARY") + "_ORDER_CALCULATE_ADDITIONAL_DISCOUNT_ON_DISCOUNTED_TOTAL";
            additional = amount(invoice, "additionalDiscount") * (on(configs, onDiscounted) ? subTotal : gross) / 100;
        }
        double adjustment = on(configs, "APPLY_ADJUSTMENT_ON_" + party + "_INVOICE") ? amount(invoice, "adjustment") : 0;
        JsonObject stored = new JsonObject();
        stored.addProperty("orderId", number(order, "id"));
        for (String key : new String[]{"distributorId", "dealerId", "customerId", "customerName", "marketId"}) if (order.has(key)) stored.add(key, order.get(key));
        stored.addProperty("invoiceDate", LocalDate.now().toString());
        stored.addProperty("status", "CREATED");
        stored.addProperty("paidAmount", 0);
        // lines as every invoice keeps them (delivery.json): product, quantity, amount, delivered so far
        JsonArray items = new JsonArray();
        for (JsonObject l : lines) {
            JsonObject item = new JsonObject();
            for (String key : new String[]{"productId", "productName", "quantity", "price", "discount"}) item.add(key, l.get(key));
            item.add("amount", l.get("totalAmount"));
            item.addProperty("deliveredQuantity", 0);
            items.add(item);
        }
        stored.add("itemList", items);
        stored.add("orderOfferList", priced.get("orderOfferList"));
        stored.add("itemOfferList", priced.get("itemOfferList"));
        stored.addProperty("additionalDiscount", amount(invoice, "additionalDiscount"));
        stored.addProperty("totalAdditionalDiscount", Math.round(additional * 100) / 100.0);
        stored.addProperty("adjustment", adjustment);
        stored.addProperty("totalAmount", Math.round((subTotal - additional - adjustment) * 100) / 100.0);
        long id = s.store.add(kind, stored);
        String prefix = "distributorInvoices".equals(kind) ? "DI" : "dealerInvoices".equals(kind) ? "DLI" : "retailerToDealerInvoices".equals(kind) ? "RDI" : "CI";
        stored.addProperty("invoiceNo", String.format(java.util.Locale.ROOT, "%s-%04d", prefix, id));
        boolean complete = true;
        for (JsonElement line : OrderRoutes.lines(s, orderKind, order)) {
            if (amount(line.getAsJsonObject(), "invoiceUnit") < amount(line.getAsJsonObject(), "quantity")) complete = false;
        }
        order.addProperty("isComplete", complete);
        return StubServer.ok(Map.of("id", id));
    }

    /**
     * Approves an invoice, or (isApproved false) cancels it: its status becomes CANCELED and its
     * order no longer counts it. An invoice that is already canceled is not changed (success false).
     */
    static Object approve(StubServer s, String kind, JsonObject approval) throws StubServer.Failure {
        JsonObject invoice = invoice(s, kind, String.valueOf(number(approval, "id")));
        Boolean approve = SalesRoutes.bool(approval, "isApproved");
        if (approve == null) throw new StubServer.Failure(400, "Approve or cancel?");
        boolean open = !"CANCELED".equals(text(invoice, "status"));
        if (open && approve) invoice.addProperty("isApproved", true);
        if (open && !approve) invoice.addProperty("status", "CANCELED");
        return StubServer.ok(Map.of("success", open));
    }

    static JsonObject invoice(StubServer s, String kind, String id) throws StubServer.Failure {
        JsonObject invoice = id == null || "null".equals(id) ? null : s.store.find(kind, Long.parseLong(id));
        if (invoice == null) throw new StubServer.Failure(404, "No invoice " + id);
        return invoice;
    }

    /** A list answer: the invoices of the kind that match the criteria, as the app reads them. */
    static Object content(StubServer s, String kind, JsonObject c) {
        JsonArray content = new JsonArray();
        for (JsonObject invoice : list(s, kind, c)) content.add(view(s, kind, invoice));
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("content", content);
        return StubServer.ok(data);
    }

    /** The stored invoices of the kind that match the criteria, newest first. */
    static List<JsonObject> list(StubServer s, String kind, JsonObject c) {
        LocalDate from = SecondaryOrderRoutes.date(text(c, "fromDate")), to = SecondaryOrderRoutes.date(text(c, "toDate"));
        Set<Long> markets = ids(c.get("marketIdList"));
        String status = text(c, "invoiceStatusFilter");
        List<JsonObject> found = s.store.filter(kind, i -> status(status, i)
                && same(number(c, "distributorId"), number(i, "distributorId")) && same(number(c, "dealerId"), number(i, "dealerId"))
                && same(number(c, "customerId"), number(i, "customerId")) && same(number(c, "orderId"), number(i, "orderId"))
                && (markets == null || markets.contains(marketId(s, kind, i)))
                && (from == null || !day(i).isBefore(from)) && (to == null || !day(i).isAfter(to)));
        found.sort((a, b) -> day(b).compareTo(day(a)) != 0 ? day(b).compareTo(day(a)) : Long.compare(number(b, "id"), number(a, "id")));
        return new ArrayList<>(found);
    }

    /** The invoice's day: daysAgo days before today (a seed), else its invoiceDate. */
    static LocalDate day(JsonObject invoice) {
        return invoice.has("daysAgo") ? LocalDate.now().minusDays(invoice.get("daysAgo").getAsLong()) : SecondaryOrderRoutes.date(text(invoice, "invoiceDate"));
    }

    /** NONE (or none) matches every invoice; CREATED_AND_PARTIALLY_DELIVERED both open ones; UNPAID those not fully paid. */
    private static boolean status(String wanted, JsonObject invoice) {
        String status = text(invoice, "status") == null ? "CREATED" : text(invoice, "status");
        if (wanted == null || "NONE".equals(wanted)) return true;
        if ("CREATED_AND_PARTIALLY_DELIVERED".equals(wanted)) return "CREATED".equals(status) || "PARTIALLY_DELIVERED".equals(status);
        if ("UNPAID".equals(wanted)) return !"CANCELED".equals(status) && amount(invoice, "paidAmount") < amount(invoice, "totalAmount");
        return wanted.equals(status);
    }

    /** The invoice's market, or else its order's. */
    private static Long marketId(StubServer s, String kind, JsonObject invoice) {
        if (number(invoice, "marketId") != null) return number(invoice, "marketId");
        JsonObject order = number(invoice, "orderId") == null ? null : s.store.find(orderKind(kind), number(invoice, "orderId"));
        return order == null ? null : number(order, "marketId");
    }

    private static String orderKind(String kind) {
        switch (kind) {
            case "distributorInvoices": return "primaryOrders";
            case "dealerInvoices": return "dealerOrders";
            case "retailerToDealerInvoices": return "retailerToDealerOrders";
            default: return "secondaryOrders";
        }
    }

    private static String detailKey(String kind) {
        switch (kind) {
            case "distributorInvoices": return "invoiceDetailList";
            case "dealerInvoices": return "dealerInvoiceDetailList";
            case "retailerToDealerInvoices": return "retailerToDealerInvoiceDetailList";
            default: return "customerInvoiceDetailList";
        }
    }

    /**
     * An invoice as the app reads it: the stored record with its date (invoicedAt), status, paid
     * amount, distributor, dealer, customer and market, and its lines with their products.
     */
    static JsonObject view(StubServer s, String kind, JsonObject invoice) {
        JsonObject v = invoice.deepCopy();
        v.addProperty("invoiceDate", day(invoice).toString());
        v.addProperty("invoicedAt", day(invoice).toString());
        v.addProperty("createdAt", day(invoice).toString());
        if (!v.has("status")) v.addProperty("status", "CREATED");
        if (!v.has("paidAmount")) v.addProperty("paidAmount", 0);
        for (String key : new String[]{"additionalDiscount", "totalAdditionalDiscount", "adjustment"}) if (!v.has(key)) v.addProperty(key, 0);
        v.addProperty("age", java.time.temporal.ChronoUnit.DAYS.between(day(invoice), LocalDate.now()));
        link(s, v, "distributorId", "distributors", "distributor");
        link(s, v, "dealerId", "dealers", "dealer");
        if (number(invoice, "customerId") != null) {
            JsonObject stored = s.store.find("customers", number(invoice, "customerId"));
            JsonObject c = stored == null ? new JsonObject() : stored.deepCopy();
            c.addProperty("id", number(invoice, "customerId"));
            c.addProperty("customerName", text(invoice, "customerName") != null ? text(invoice, "customerName") : text(c, "name"));
            v.add("customer", c);
        }
        JsonObject market = marketId(s, kind, invoice) == null ? null : s.store.find("salesMarkets", marketId(s, kind, invoice));
        if (market != null) {
            JsonObject m = new JsonObject();
            m.add("id", market.get("id"));
            m.add("marketName", market.get("name"));
            v.add("market", m);
        }
        JsonArray lines = new JsonArray();
        JsonArray stored = invoice.has("itemList") ? invoice.getAsJsonArray("itemList") : new JsonArray();
        for (JsonElement element : stored) {
            JsonObject line = element.getAsJsonObject(), l = new JsonObject();
            for (String key : new String[]{"quantity", "price", "discount"}) if (line.has(key)) l.add(key, line.get(key));
            l.add("totalAmount", line.get("amount"));
            if (!l.has("discount")) l.addProperty("discount", 0);
            // counted in units, before discount
            l.addProperty("quantityType", "UNIT");
            l.addProperty("unit", amount(line, "quantity"));
            if (!l.has("price") && amount(line, "quantity") > 0) l.addProperty("price", amount(line, "amount") / amount(line, "quantity"));
            JsonObject product = number(line, "productId") == null ? null : s.store.find("products", number(line, "productId"));
            if (product == null) {
                product = new JsonObject();
                product.addProperty("name", text(line, "productName"));
            }
            l.add("product", product);
            l.addProperty("subTotal", amount(l, "price") * amount(l, "quantity"));
            lines.add(l);
        }
        v.add(detailKey(kind), lines);
        return v;
    }

    static double amount(JsonObject record, String key) {
        return record.has(key) && !record.get(key).isJsonNull() ? record.get(key).getAsDouble() : 0;
    }
}
