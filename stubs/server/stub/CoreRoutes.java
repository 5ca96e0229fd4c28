/* Part of the stand-in server (see StubServer): sign-in and the user's profile. */
package stub;

import com.google.gson.JsonObject;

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
                if (request.user.equals(user.get("userName").getAsString())) return StubServer.ok(user);
            }
            throw new StubServer.Failure(404, "No profile for " + request.user);
        });
    }
}
