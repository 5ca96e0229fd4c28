/*
 * Part of the stand-in server (see StubServer): markets and their levels. The markets are the
 * sales area's tree (salesMarkets in stubs/data/sales.json: name, marketLevelId, parentId; a
 * market without "active" is active); the levels are in stubs/data/dealers.json (marketLevels),
 * which the user's profile also carries (CoreRoutes).
 */
package stub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class MarketRoutes {

    static void register(StubServer s) {
        // markets filtered by the criteria that are set: active, level, parent market
        s.route("POST", "market/list", req -> {
            JsonObject c = req.bodyObject();
            Boolean active = c.has("active") && !c.get("active").isJsonNull() ? c.get("active").getAsBoolean() : null;
            Long levelId = number(c, "marketLevelId");
            Long parentId = number(c, "parentMarketId");
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject m : s.store.filter("salesMarkets", m -> (active == null || active == isActive(m))
                    && (levelId == null || levelId.equals(number(m, "marketLevelId")))
                    && (parentId == null || parentId.equals(number(m, "parentId"))))) {
                found.add(view(s, m));
            }
            return StubServer.ok(Map.of("content", Store.toArray(found)));
        });
    }

    private static boolean isActive(JsonObject market) {
        return !market.has("active") || market.get("active").isJsonNull() || market.get("active").getAsBoolean();
    }

    /** A stored market as the app reads it: its name as marketName, with its level. */
    static JsonObject view(StubServer s, JsonObject market) {
        JsonObject out = market.deepCopy();
        out.add("marketName", market.get("name"));
        out.add("parentMarketId", market.get("parentId"));
        Long levelId = number(market, "marketLevelId");
        JsonObject level = levelId == null ? null : s.store.find("marketLevels", levelId);
        if (level != null) out.add("marketLevel", level.deepCopy());
        return out;
    }

    static Long number(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsLong();
    }
}
