/*
 * Part of the stand-in server (see StubServer): dealers and dealer types (stubs/data/dealers.json);
 * a dealer's market is one of the sales area's markets (salesMarkets).
 * A requested dealer is stored as active and pending approval, under a new id.
 */
package stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

class DealerRoutes {

    static void register(StubServer s) {
        MarketRoutes.register(s);
        s.route("GET", "dealer-type/list", req ->
                StubServer.ok(Map.of("content", Store.toArray(s.store.filter("dealerTypes", t -> t.get("active").getAsBoolean())))));

        // dealers filtered by active and, when listed, by the markets they serve
        s.route("POST", "dealer/list", req -> {
            JsonObject c = req.bodyObject();
            Boolean active = c.has("active") && !c.get("active").isJsonNull() ? c.get("active").getAsBoolean() : null;
            Set<Long> markets = null;
            if (c.has("marketIdList") && c.get("marketIdList").isJsonArray()) {
                markets = new HashSet<>();
                for (JsonElement id : c.getAsJsonArray("marketIdList")) markets.add(id.getAsLong());
            }
            Set<Long> in = markets;
            return StubServer.ok(Map.of("content", Store.toArray(s.store.filter("dealers", d ->
                    (active == null || active == d.get("active").getAsBoolean()) && (in == null || in.contains(marketId(d)))))));
        });

        s.route("GET", "dealer/{id}", req -> {
            String id = req.pathParams.get("id");
            JsonObject dealer = id.matches("\\d+") ? s.store.find("dealers", Long.parseLong(id)) : null;
            if (dealer == null) throw new StubServer.Failure(404, "No dealer " + id);
            return StubServer.ok(dealer);
        });

        s.route("POST", "dealer/add", req -> {
            JsonObject dealer = req.bodyObject().deepCopy();
            for (String field : new String[]{"name", "ownerName", "address", "mobile"}) {
                if (text(dealer, field) == null) throw new StubServer.Failure(400, field + " is required");
            }
            Long typeId = dealer.has("dealerType") && dealer.get("dealerType").isJsonObject()
                    ? MarketRoutes.number(dealer.getAsJsonObject("dealerType"), "id") : null;
            JsonObject type = typeId == null ? null : s.store.find("dealerTypes", typeId);
            if (type == null) throw new StubServer.Failure(400, "Unknown dealer type");
            Long marketId = marketId(dealer);
            JsonObject market = marketId == null ? null : s.store.find("salesMarkets", marketId);
            if (market == null) throw new StubServer.Failure(400, "Unknown market");
            String code = text(dealer, "code");
            if (code != null && !s.store.filter("dealers", d -> code.equalsIgnoreCase(text(d, "code"))).isEmpty()) {
                throw new StubServer.Failure(400, "Dealer code " + code + " is taken");
            }
            dealer.add("dealerType", type.deepCopy());
            JsonObject entry = new JsonObject();
            entry.add("market", MarketRoutes.view(s, market));
            JsonArray list = new JsonArray();
            list.add(entry);
            dealer.add("dealerMarketList", list);
            dealer.addProperty("active", true);
            dealer.addProperty("approvalStatus", "PENDING");
            long id = s.store.add("dealers", dealer);
            if (code == null) dealer.addProperty("code", String.format("DLR-%04d", id));
            return StubServer.ok(Map.of("id", id));
        });
    }

    /** The id of the dealer's first market, or null. */
    private static Long marketId(JsonObject dealer) {
        JsonElement list = dealer.get("dealerMarketList");
        if (list == null || !list.isJsonArray() || list.getAsJsonArray().size() == 0) return null;
        JsonElement first = list.getAsJsonArray().get(0);
        return first.isJsonObject() && first.getAsJsonObject().has("market") && first.getAsJsonObject().get("market").isJsonObject()
                ? MarketRoutes.number(first.getAsJsonObject().getAsJsonObject("market"), "id") : null;
    }

    private static String text(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() || e.getAsString().trim().isEmpty() ? null : e.getAsString();
    }
}
