/*
 * Part of the stand-in server (see StubServer): visits to distributors, customers and projects
 * (stubs/data/visits.json), listed by the list's criteria (whom, approval status, entity, date
 * range) and approved or rejected in bulk. A seed visit is dated daysAgo days before the day the
 * list is asked for, so the app's default seven-day window always has visits in it.
 */
package stub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

class VisitRoutes {

    /** The format of the list's fromDate and toDate (the app's display date). */
    private static final DateTimeFormatter CRITERIA_DATE = DateTimeFormatter.ofPattern("dd MMM yyyy", Locale.ENGLISH);

    static void register(StubServer s) {
        s.route("POST", "visit/list", req -> {
            JsonObject c = req.bodyObject();
            String visitFor = text(c, "visitFor");
            String status = text(c, "approveFilter");
            Long distributorId = SalesRoutes.number(c, "distributorId");
            Long customerId = SalesRoutes.number(c, "customerId");
            Long projectId = SalesRoutes.number(c, "projectId");
            LocalDate from = date(c, "fromDate");
            LocalDate to = date(c, "toDate");
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject v : s.store.list("visits")) {
                LocalDate day = LocalDate.now().minusDays(v.get("daysAgo").getAsLong());
                if (visitFor != null && !visitFor.isEmpty() && !visitFor.equals(text(v, "visitFor"))) continue;
                if (status != null && !status.isEmpty() && !"ALL".equals(status) && !status.equals(text(v, "approveStatus"))) continue;
                if (distributorId != null && !distributorId.equals(SalesRoutes.number(v, "distributorId"))) continue;
                if (customerId != null && !customerId.equals(SalesRoutes.number(v, "customerId"))) continue;
                if (projectId != null && !projectId.equals(SalesRoutes.number(v, "projectId"))) continue;
                if ((from != null && day.isBefore(from)) || (to != null && day.isAfter(to))) continue;
                JsonObject row = v.deepCopy();
                row.addProperty("visitDate", day.toString());
                row.addProperty("entityName", entityName(s, v));
                EngagementRoutes.addEngagement(s, v, day, row);
                rows.add(row);
            }
            return SalesRoutes.content(rows);
        });
        registerFridgeSurveys(s);
        registerFridgeSurveyDetails(s);
        s.route("POST", "visit/bulk-approval", req -> {
            JsonObject b = req.bodyObject();
            JsonElement ids = b.get("idList");
            if (ids == null || ids.isJsonNull() || ids.getAsJsonArray().size() == 0) {
                throw new StubServer.Failure(400, "Select at least one visit");
            }
            Boolean approved = SalesRoutes.bool(b, "isApproved");
            if (approved == null) throw new StubServer.Failure(400, "Approve or reject is required");
            List<JsonObject> visits = new ArrayList<>();
            for (JsonElement id : ids.getAsJsonArray()) {
                JsonObject v = s.store.find("visits", id.getAsLong());
                if (v == null) throw new StubServer.Failure(400, "No visit " + id.getAsLong());
                if (!"PENDING".equals(text(v, "approveStatus"))) {
                    throw new StubServer.Failure(400, "Visit " + id.getAsLong() + " is not pending");
                }
                visits.add(v);
            }
            for (JsonObject v : visits) v.addProperty("approveStatus", approved ? "APPROVED" : "REJECTED");
            return StubServer.ok(Map.of("count", visits.size()));
        });
    }

    /**
     * Fridge stock surveys (stubs/data/fridge.json) of a customer, or of all customers, taken
     * between fromDate and toDate (yyyy-MM-dd); each survey's totals are summed from its lines at
     * the products' trade prices. A seed survey is dated daysAgo days before the asking day.
     */
    static void registerFridgeSurveys(StubServer s) {
        s.route("POST", "microservice/fridge-stock-survey/list", req -> {
            JsonObject c = req.bodyObject();
            Long customerId = SalesRoutes.number(c, "customerId");
            String from = text(c, "fromDate");
            String to = text(c, "toDate");
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject survey : s.store.list("fridgeStockSurveys")) {
                LocalDate day = LocalDate.now().minusDays(survey.get("daysAgo").getAsLong());
                if (customerId != null && !customerId.equals(SalesRoutes.number(survey, "customerId"))) continue;
                if ((from != null && day.isBefore(LocalDate.parse(from))) || (to != null && day.isAfter(LocalDate.parse(to)))) continue;
                double quantity = 0;
                double amount = 0;
                for (JsonElement e : survey.getAsJsonArray("lines")) {
                    JsonObject line = e.getAsJsonObject();
                    JsonObject product = s.store.find("products", line.get("productId").getAsLong());
                    quantity += line.get("quantity").getAsDouble();
                    if (product != null) amount += line.get("quantity").getAsDouble() * product.get("tradePrice").getAsDouble();
                }
                JsonObject customer = s.store.find("customers", survey.get("customerId").getAsLong());
                JsonObject row = new JsonObject();
                row.addProperty("id", survey.get("id").getAsLong());
                row.addProperty("customerName", customer == null ? null : text(customer, "name"));
                row.addProperty("surveyDate", day.toString());
                row.addProperty("totalQuantity", quantity);
                row.addProperty("totalAmount", amount);
                rows.add(row);
            }
            return SalesRoutes.content(rows);
        });
    }

    /** One survey: each line's product, quantity and amount (at the trade price), and the totals. */
    static void registerFridgeSurveyDetails(StubServer s) {
        s.route("GET", "microservice/fridge-stock-survey/{id}", req -> {
            JsonObject survey = s.store.find("fridgeStockSurveys", Long.parseLong(req.pathParams.get("id")));
            if (survey == null) throw new StubServer.Failure(404, "No such survey");
            com.google.gson.JsonArray lines = new com.google.gson.JsonArray();
            int quantity = 0;
            double amount = 0;
            for (JsonElement e : survey.getAsJsonArray("lines")) {
                JsonObject line = e.getAsJsonObject();
                JsonObject product = s.store.find("products", line.get("productId").getAsLong());
                int q = line.get("quantity").getAsInt();
                double a = product == null ? 0 : q * product.get("tradePrice").getAsDouble();
                JsonObject p = new JsonObject();
                if (product != null) for (String key : new String[] {"id", "code", "name"}) p.add(key, product.get(key));
                JsonObject row = new JsonObject();
                row.add("product", p);
                row.addProperty("quantity", q);
                row.addProperty("amount", a);
                lines.add(row);
                quantity += q;
                amount += a;
            }
            JsonObject details = new JsonObject();
            details.addProperty("id", survey.get("id").getAsLong());
            details.add("productWiseQuantityList", lines);
            details.addProperty("totalQuantity", quantity);
            details.addProperty("totalAmount", amount);
            details.add("imageUrl", survey.get("imageUrl"));
            return StubServer.ok(details);
        });
    }

    private static String entityName(StubServer s, JsonObject v) {
        String[][] kinds = {{"distributorId", "distributors"}, {"customerId", "customers"}, {"projectId", "projects"}};
        for (String[] kind : kinds) {
            Long id = SalesRoutes.number(v, kind[0]);
            if (id == null) continue;
            JsonObject entity = s.store.find(kind[1], id);
            return entity == null ? null : text(entity, "name");
        }
        return null;
    }

    private static String text(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static LocalDate date(JsonObject o, String key) throws StubServer.Failure {
        String value = text(o, key);
        if (value == null || value.isEmpty()) return null;
        try {
            return LocalDate.parse(value, CRITERIA_DATE);
        } catch (DateTimeParseException e) {
            throw new StubServer.Failure(400, "Unreadable date: " + value);
        }
    }
}
