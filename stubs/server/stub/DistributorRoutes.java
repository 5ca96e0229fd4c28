/*
 * Part of the stand-in server (see StubServer): distributors (with their types and markets),
 * banks, the organisation's and the distributors' bank accounts, and campaigns with their offers.
 * Seed data: stubs/data/distributors.json.
 */
package stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class DistributorRoutes {

    static void register(StubServer s) {
        // marketIdList: only those markets' distributors; only/active: only active ones
        s.route("POST", "distributor/list", req -> {
            JsonObject c = req.bodyObject();
            List<Long> markets = ids(c, "marketIdList");
            boolean activeOnly = isTrue(c, "only") || isTrue(c, "active");
            return content(s.store.filter("distributors", r -> (!activeOnly || isTrue(r, "active"))
                    && (markets == null || markets.contains(nestedId(r, "market")))));
        });
        s.route("POST", "distributor-type/list", req -> content(s.store.list("distributorTypes")));
        s.route("POST", "bank/list", req -> {
            Boolean active = bool(req.bodyObject(), "active");
            return content(s.store.filter("banks", r -> active == null || active == isTrue(r, "active")));
        });
        // the organisation's accounts: those for everyone, plus those kept for the distributor / product line asked for
        s.route("POST", "organization-bank-account/list", req -> {
            JsonObject c = req.bodyObject();
            Long distributorId = number(c, "distributorId");
            Long productLineId = number(c, "productLineId");
            Boolean active = bool(c, "active");
            return content(withBanks(s, s.store.filter("organizationBankAccounts", r -> (active == null || active == isTrue(r, "active"))
                    && matchesOrOpen(r, "distributorId", distributorId) && matchesOrOpen(r, "productLineId", productLineId))));
        });
        s.route("POST", "distributor-bank-account/list", req -> {
            JsonObject c = req.bodyObject();
            Long distributorId = number(c, "distributorId");
            if (distributorId == null) throw new StubServer.Failure(400, "A distributor is required");
            Boolean active = bool(c, "active");
            return content(withBanks(s, s.store.filter("distributorBankAccounts", r -> (active == null || active == isTrue(r, "active"))
                    && distributorId.equals(number(r, "distributorId")))));
        });
        // campaigns running on the date asked for (yyyy-MM-dd), for whom the request says
        s.route("POST", "campaign/list", req -> {
            JsonObject c = req.bodyObject();
            String date = text(c, "date");
            return content(s.store.filter("campaigns", r -> (date == null
                    || (date.compareTo(text(r, "validFrom")) >= 0 && date.compareTo(text(r, "validTo")) <= 0))
                    && (!isTrue(c, "forDistributor") || isTrue(r, "forDistributor"))
                    && (!isTrue(c, "forCustomer") || isTrue(r, "forCustomer"))
                    && (!isTrue(c, "forDealer") || isTrue(r, "forDealer"))));
        });
    }

    /** Copies of the accounts, each with its bank record in place of bankId. */
    private static List<JsonObject> withBanks(StubServer s, List<JsonObject> accounts) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject account : accounts) {
            JsonObject copy = account.deepCopy();
            Long bankId = number(account, "bankId");
            if (bankId != null) copy.add("bank", s.store.find("banks", bankId));
            found.add(copy);
        }
        return found;
    }

    static Object content(List<JsonObject> records) {
        return StubServer.ok(Map.of("content", Store.toArray(records)));
    }

    private static boolean matchesOrOpen(JsonObject record, String member, Long wanted) {
        Long value = number(record, member);
        return value == null || value.equals(wanted);
    }

    static Long nestedId(JsonObject record, String member) {
        JsonElement e = record.get(member);
        return e == null || !e.isJsonObject() ? null : number(e.getAsJsonObject(), "id");
    }

    static List<Long> ids(JsonObject o, String member) {
        JsonElement e = o.get(member);
        if (e == null || !e.isJsonArray()) return null;
        List<Long> ids = new ArrayList<>();
        for (JsonElement id : (JsonArray) e) ids.add(id.isJsonNull() ? null : id.getAsLong());
        return ids;
    }

    static boolean isTrue(JsonObject o, String member) {
        return Boolean.TRUE.equals(bool(o, member));
    }

    static Boolean bool(JsonObject o, String member) {
        JsonElement e = o.get(member);
        return e == null || e.isJsonNull() ? null : e.getAsBoolean();
    }

    static Long number(JsonObject o, String member) {
        JsonElement e = o.get(member);
        return e == null || e.isJsonNull() ? null : e.getAsLong();
    }

    static String text(JsonObject o, String member) {
        JsonElement e = o.get(member);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }
}
