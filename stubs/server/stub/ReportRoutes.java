/*
 * Part of the stand-in server (see StubServer): the report screens (sales and collection, order vs
 * delivery, forecasts, follow-ups, project demands, target and achievement, tour allowance claims).
 * Seed data: stubs/data/reports.json; sales figures come from the stored secondary orders.
 */
package stub;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

class ReportRoutes {

    static void register(StubServer s) {
        // each market of the level: the orders and collections of its markets and their sub-markets in the date range
        s.route("POST", "report/market-summary", req -> {
            JsonObject criteria = req.bodyObject();
            Long level = SalesRoutes.number(criteria, "marketLevelId");
            String from = SalesRoutes.text(criteria, "fromDate");
            String to = SalesRoutes.text(criteria, "toDate");
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject market : s.store.filter("salesMarkets", m -> level == null ? m.get("parentId").isJsonNull()
                    : level == m.get("marketLevelId").getAsLong())) {
                Set<Long> ids = subtree(s, market.get("id").getAsLong());
                double sales = 0;
                for (JsonObject o : s.store.filter("secondaryOrders", o -> ids.contains(o.get("marketId").getAsLong())
                        && "ORDER".equals(o.get("orderType").getAsString()) && inRange(o.get("orderDate").getAsString(), from, to))) {
                    sales += o.get("totalAmount").getAsDouble();
                }
                double collection = 0;
                for (JsonObject c : s.store.filter("collections", c -> ids.contains(c.get("marketId").getAsLong())
                        && inRange(c.get("date").getAsString(), from, to))) {
                    collection += c.get("amount").getAsDouble();
                }
                JsonObject row = new JsonObject();
                row.addProperty("marketId", market.get("id").getAsLong());
                row.addProperty("marketName", market.get("name").getAsString());
                row.addProperty("date", from);
                row.addProperty("salesAmount", sales);
                row.addProperty("collectionAmount", collection);
                rows.add(row);
            }
            return SalesRoutes.content(rows);
        });
        // each market of the level: its month target, its orders so far, and the month-end amount at that daily pace
        s.route("POST", "report/market-forecast", req -> {
            JsonObject criteria = req.bodyObject();
            Long level = SalesRoutes.number(criteria, "marketLevelId");
            Long year = SalesRoutes.number(criteria, "year");
            Long month = SalesRoutes.number(criteria, "month");
            if (year == null || month == null) throw new StubServer.Failure(400, "Year and month are required");
            java.time.LocalDate today = java.time.LocalDate.now();
            java.time.YearMonth ym = java.time.YearMonth.of(year.intValue(), month.intValue());
            int elapsed = ym.equals(java.time.YearMonth.from(today)) ? today.getDayOfMonth() : ym.lengthOfMonth();
            String prefix = ym.toString();
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject market : s.store.filter("salesMarkets", m -> level == null ? m.get("parentId").isJsonNull()
                    : level == m.get("marketLevelId").getAsLong())) {
                long id = market.get("id").getAsLong();
                Set<Long> ids = subtree(s, id);
                double target = 0;
                for (JsonObject t : s.store.filter("marketTargets", t -> t.get("marketId").getAsLong() == id
                        && t.get("year").getAsLong() == year && t.get("month").getAsLong() == month)) {
                    target += t.get("targetAmount").getAsDouble();
                }
                double achieved = 0;
                for (JsonObject o : s.store.filter("secondaryOrders", o -> ids.contains(o.get("marketId").getAsLong())
                        && "ORDER".equals(o.get("orderType").getAsString()) && o.get("orderDate").getAsString().startsWith(prefix))) {
                    achieved += o.get("totalAmount").getAsDouble();
                }
                JsonObject row = new JsonObject();
                row.addProperty("marketId", id);
                row.addProperty("marketName", market.get("name").getAsString());
                row.addProperty("targetAmount", target);
                row.addProperty("achievedAmount", achieved);
                row.addProperty("forecastAmount", achieved / elapsed * ym.lengthOfMonth());
                rows.add(row);
            }
            return SalesRoutes.content(rows);
        });
        // the follow-up dates of one record, in date order
        s.route("GET", "follow-up/list/{id}", req -> {
            long id = Long.parseLong(req.pathParams.get("id"));
            List<String> dates = new ArrayList<>();
            for (JsonObject f : s.store.filter("followUps", f -> f.get("detailsId").getAsLong() == id)) dates.add(f.get("date").getAsString());
            java.util.Collections.sort(dates);
            return StubServer.ok(java.util.Map.of("content", dates));
        });
        // the project demands dated within the range
        s.route("POST", "project-demand/list", req -> {
            String from = SalesRoutes.text(req.bodyObject(), "fromDate");
            String to = SalesRoutes.text(req.bodyObject(), "toDate");
            return SalesRoutes.content(s.store.filter("projectDemands", d -> inRange(d.get("demandDate").getAsString(), from, to)));
        });
        // targets of the month for the asked markets, each with what the stored orders (and their lines) achieved
        s.route("POST", "target-achievement/sales", req -> targetAchievements(s, req.bodyObject(), "marketTargets"));
        s.route("POST", "target-achievement/product", req -> targetAchievements(s, req.bodyObject(), "productTargets"));
        s.route("POST", "target-achievement/misc", req -> targetAchievements(s, req.bodyObject(), "miscTargets"));
        s.route("POST", "report/order-vs-delivery", req -> orderVsDelivery(s, req.query.get("groupBy")));
    }

    /** Ordered and delivered quantities summed per user, SKU or brand over the stored order lines. */
    static Object orderVsDelivery(StubServer s, String groupBy) throws StubServer.Failure {
        String field = "USER".equals(groupBy) ? "userName" : "SKU".equals(groupBy) ? "sku" : "BRAND".equals(groupBy) ? "brand" : null;
        if (field == null) throw new StubServer.Failure(400, "groupBy must be USER, SKU or BRAND");
        java.util.Map<String, JsonObject> groups = new java.util.LinkedHashMap<>();
        for (JsonObject line : s.store.list("orderDeliveryLines")) {
            JsonObject g = groups.computeIfAbsent(line.get(field).getAsString(), name -> {
                JsonObject o = new JsonObject();
                o.addProperty("name", name);
                o.addProperty("orderedQuantity", 0.0);
                o.addProperty("deliveredQuantity", 0.0);
                return o;
            });
            g.addProperty("orderedQuantity", g.get("orderedQuantity").getAsDouble() + line.get("orderedQuantity").getAsDouble());
            g.addProperty("deliveredQuantity", g.get("deliveredQuantity").getAsDouble() + line.get("deliveredQuantity").getAsDouble());
        }
        return SalesRoutes.content(new ArrayList<>(groups.values()));
    }

    static Object targetAchievements(StubServer s, JsonObject criteria, String collection) throws StubServer.Failure {
        Long year = SalesRoutes.number(criteria, "year");
        Long month = SalesRoutes.number(criteria, "month");
        if (year == null || month == null) throw new StubServer.Failure(400, "Year and month are required");
        Set<Long> markets = new HashSet<>();
        if (criteria.has("marketIdList") && criteria.get("marketIdList").isJsonArray()) {
            criteria.getAsJsonArray("marketIdList").forEach(e -> markets.add(e.getAsLong()));
        }
        String prefix = java.time.YearMonth.of(year.intValue(), month.intValue()).toString();
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject t : s.store.filter(collection, t -> markets.contains(t.get("marketId").getAsLong())
                && t.get("year").getAsLong() == year && t.get("month").getAsLong() == month)) {
            Set<Long> subtree = subtree(s, t.get("marketId").getAsLong());
            Set<Long> orders = new HashSet<>();
            double amount = 0;
            for (JsonObject o : s.store.filter("secondaryOrders", o -> subtree.contains(o.get("marketId").getAsLong())
                    && "ORDER".equals(o.get("orderType").getAsString()) && o.get("orderDate").getAsString().startsWith(prefix))) {
                orders.add(o.get("id").getAsLong());
                amount += o.get("totalAmount").getAsDouble();
            }
            JsonObject row = new JsonObject();
            JsonObject market = s.store.find("salesMarkets", t.get("marketId").getAsLong());
            JsonObject m = new JsonObject();
            m.addProperty("id", t.get("marketId").getAsLong());
            m.addProperty("marketName", market == null ? null : market.get("name").getAsString());
            m.addProperty("marketCode", market == null ? null : "M" + market.get("id").getAsLong());
            row.add("market", m);
            if (collection.equals("marketTargets")) {
                row.addProperty("targetType", "Sales");
                row.addProperty("targetAmount", t.get("targetAmount").getAsDouble());
                row.addProperty("achievedAmount", amount);
                row.addProperty("targetQuantity", 0.0);
                row.addProperty("achievedQuantity", 0.0);
            } else {
                boolean product = collection.equals("productTargets");
                double quantity = 0;
                for (JsonObject line : s.store.filter("orderDeliveryLines", l -> l.has("orderId") && orders.contains(l.get("orderId").getAsLong())
                        && (product ? l.get("productId").getAsLong() == t.get("productId").getAsLong()
                        : l.get("brand").getAsString().equals(t.get("brand").getAsString())))) {
                    quantity += line.get("orderedQuantity").getAsDouble();
                }
                row.addProperty("targetType", product ? "Product" : "Brand");
                if (product) {
                    JsonObject p = new JsonObject();
                    p.addProperty("id", t.get("productId").getAsLong());
                    p.addProperty("name", t.get("productName").getAsString());
                    row.add("product", p);
                } else {
                    row.addProperty("miscellaneousType", t.get("miscellaneousType").getAsString());
                    JsonObject b = new JsonObject();
                    b.addProperty("name", t.get("brand").getAsString());
                    row.add("productBrand", b);
                }
                row.addProperty("targetAmount", 0.0);
                row.addProperty("achievedAmount", 0.0);
                row.addProperty("targetQuantity", t.get("targetQuantity").getAsDouble());
                row.addProperty("achievedQuantity", quantity);
            }
            rows.add(row);
        }
        return SalesRoutes.content(rows);
    }

    /** The market and every market below it. */
    static Set<Long> subtree(StubServer s, long marketId) {
        Set<Long> ids = new HashSet<>();
        ids.add(marketId);
        boolean grown = true;
        while (grown) {
            grown = false;
            for (JsonObject m : s.store.list("salesMarkets")) {
                if (!m.get("parentId").isJsonNull() && ids.contains(m.get("parentId").getAsLong()) && ids.add(m.get("id").getAsLong())) grown = true;
            }
        }
        return ids;
    }

    /** Dates are yyyy-MM-dd, so text order is date order; a missing bound is open. */
    static boolean inRange(String date, String from, String to) {
        return date != null && (from == null || date.compareTo(from) >= 0) && (to == null || date.compareTo(to.length() > 10 ? to.substring(0, 10) : to) <= 0);
    }
}
