/* Part of the stand-in server (see StubServer): sign-in and the user's profile. */
package stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import java.util.Map;

class CoreRoutes {

    static void register(StubServer server) {
        server.openRoute("POST", "auth/token", request -> {
            JsonObject body = request.bodyObject();
            String username = body.has("username") ? body.get("username").getAsString() : null;
            return Map.of("token", server.issueToken(username));
        });
        server.route("GET", "user/profile", request -> {
            for (JsonObject user : server.store.list("users")) {
                if (request.user.equals(user.get("userName").getAsString())) return StubServer.ok(withMarketLevels(server, user));
            }
            throw new StubServer.Failure(404, "No profile for " + request.user);
        });
    }

    /**
     * The profile with the stored market levels (marketLevels): the user's role's level filled in
     * by its id, and the whole hierarchy from the top rank down.
     */
    private static JsonObject withMarketLevels(StubServer server, JsonObject user) {
        List<JsonObject> levels = new ArrayList<>(server.store.list("marketLevels"));
        if (levels.isEmpty()) return user;
        JsonObject profile = user.deepCopy();
        levels.sort(Comparator.comparingInt(l -> l.get("rank").getAsInt()));
        JsonArray hierarchy = new JsonArray();
        for (JsonObject level : levels) hierarchy.add(level.deepCopy());
        profile.add("marketLevelHierarchy", hierarchy);
        JsonObject role = profile.has("userRole") && profile.get("userRole").isJsonObject() ? profile.getAsJsonObject("userRole") : null;
        if (role != null && role.has("marketLevel") && role.get("marketLevel").isJsonObject() && role.getAsJsonObject("marketLevel").has("id")) {
            JsonObject level = server.store.find("marketLevels", role.getAsJsonObject("marketLevel").get("id").getAsLong());
            if (level != null) role.add("marketLevel", level.deepCopy());
        }
        return profile;
    }
}
