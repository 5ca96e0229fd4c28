/*
 * Part of the stand-in server (see StubServer): fridges at retailers by serial. The serial check
 * answers the stored fridge with that serial (no data for a new serial); a registration stores a
 * new fridge under a new id, or moves a known serial to the retailer with the details given. The
 * photo is an uploaded FRIDGE attachment's id, or the known fridge's image URL sent back.
 * Seed data: the "fridges" of stubs/data/fridge.json.
 */
package stub;

import com.google.gson.JsonObject;

import java.util.List;
import java.util.Map;

class FridgeRoutes {

    static void register(StubServer s) {
        s.route("GET", "microservice/fridge/serial/{serial}", req -> StubServer.ok(bySerial(s, req.pathParams.get("serial"))));
        s.route("POST", "microservice/fridge/inject", req -> {
            JsonObject b = req.bodyObject();
            Long retailerId = SalesRoutes.number(b, "retailerId");
            if (retailerId == null || s.store.find("customers", retailerId) == null) throw new StubServer.Failure(400, "No such retailer");
            for (String key : new String[]{"serial", "brand", "model", "size"}) {
                if (SalesRoutes.text(b, key) == null || SalesRoutes.text(b, key).isBlank()) throw new StubServer.Failure(400, "The fridge's " + key + " is required");
            }
            if (SalesRoutes.number(b, "purchaseYear") == null) throw new StubServer.Failure(400, "The purchase year is required");
            String imageUrl = imageUrl(s, SalesRoutes.text(b, "image"));
            JsonObject fridge = bySerial(s, SalesRoutes.text(b, "serial"));
            boolean known = fridge != null;
            if (!known) fridge = new JsonObject();
            for (String key : new String[]{"serial", "brand", "model", "size", "purchaseYear", "retailerId"}) fridge.add(key, b.get(key));
            fridge.addProperty("imageUrl", imageUrl);
            long id = known ? fridge.get("id").getAsLong() : s.store.add("fridges", fridge);
            return StubServer.ok(Map.of("id", id));
        });
    }

    private static JsonObject bySerial(StubServer s, String serial) {
        List<JsonObject> found = s.store.filter("fridges", f -> serial != null && serial.trim().equalsIgnoreCase(SalesRoutes.text(f, "serial")));
        return found.isEmpty() ? null : found.get(0);
    }

    /** An uploaded fridge photo's address from its attachment id; any other text is an image URL already. */
    private static String imageUrl(StubServer s, String image) throws StubServer.Failure {
        if (image == null || image.isBlank()) throw new StubServer.Failure(400, "The fridge's photo is required");
        if (!image.matches("\\d+")) return image;
        JsonObject attachment = s.store.find("attachments", Long.parseLong(image));
        if (attachment == null || !"FRIDGE".equals(SalesRoutes.text(attachment, "target"))) throw new StubServer.Failure(400, "No such fridge photo");
        return "attachment/" + image + "/" + SalesRoutes.text(attachment, "fileName");
    }
}
