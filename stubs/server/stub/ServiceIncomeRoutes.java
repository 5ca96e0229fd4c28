/*
 * Part of the stand-in server (see StubServer): distributors' service incomes, listed by
 * distributor and collection days, and recorded with an uploaded photo (attachment/upload, see
 * EngagementRoutes). Seed data: stubs/data/serviceIncome.json, where each income's collection day
 * is given as days from today (dayOffset).
 */
package stub;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

class ServiceIncomeRoutes {

    static void register(StubServer s) {
        for (JsonObject income : s.store.list("serviceIncomes")) {
            if (income.has("dayOffset")) {
                Calendar day = Calendar.getInstance();
                day.add(Calendar.DAY_OF_MONTH, income.get("dayOffset").getAsInt());
                income.addProperty("collectionDate", FieldRoutes.api(day.getTime()));
                income.remove("dayOffset");
            }
        }
        // one distributor's incomes collected from one day to another (both included), latest first
        s.route("POST", "microservice/service-income/list", req -> {
            JsonObject body = req.bodyObject();
            Long distributorId = SalesRoutes.number(body, "distributorId");
            String from = FieldRoutes.api(FieldRoutes.parse(FieldRoutes.text(body, "fromDate")));
            String to = FieldRoutes.api(FieldRoutes.parse(FieldRoutes.text(body, "toDate")));
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject income : s.store.list("serviceIncomes")) {
                String day = FieldRoutes.text(income, "collectionDate");
                if (distributorId == null || income.get("distributorId").getAsLong() != distributorId) continue;
                if ((from != null && day.compareTo(from) < 0) || (to != null && day.compareTo(to) > 0)) continue;
                rows.add(income);
            }
            rows.sort((a, b) -> FieldRoutes.text(b, "collectionDate").compareTo(FieldRoutes.text(a, "collectionDate")));
            JsonObject data = new JsonObject();
            data.add("content", Store.toArray(rows));
            return StubServer.ok(data);
        });
        // a new income of a known distributor with its uploaded photo; the same request sent again gives the stored income's id
        s.route("POST", "microservice/service-income/add", req -> {
            JsonObject body = req.bodyObject();
            String requestId = FieldRoutes.text(body, "requestId");
            for (JsonObject income : s.store.filter("serviceIncomes", i -> requestId != null && requestId.equals(FieldRoutes.text(i, "requestId")))) {
                return StubServer.ok(FieldRoutes.idData(income.get("id").getAsLong()));
            }
            Long distributorId = SalesRoutes.number(body, "distributorId");
            if (distributorId == null || s.store.find("distributors", distributorId) == null) throw new StubServer.Failure(404, "No such distributor");
            Date date = FieldRoutes.parse(FieldRoutes.text(body, "collectionDate"));
            if (date == null) throw new StubServer.Failure(400, "The collection date is required");
            String image = FieldRoutes.text(body, "image");
            if (image == null || !image.matches("\\d+") || s.store.find("attachments", Long.parseLong(image)) == null) {
                throw new StubServer.Failure(400, "The photo is required");
            }
            if (SalesRoutes.number(body, "fromMrp") == null || SalesRoutes.number(body, "fromServiceOrDelivery") == null) {
                throw new StubServer.Failure(400, "Both amounts are required");
            }
            JsonObject income = new JsonObject();
            income.addProperty("requestId", requestId);
            income.addProperty("distributorId", distributorId);
            income.addProperty("collectionDate", FieldRoutes.api(date));
            income.add("fromMrp", body.get("fromMrp"));
            income.add("fromServiceOrDelivery", body.get("fromServiceOrDelivery"));
            income.addProperty("image", image);
            income.add("userName", ProfileRoutes.me(s, req).get("name"));
            return StubServer.ok(FieldRoutes.idData(s.store.add("serviceIncomes", income)));
        });
    }
}
