/* Part of the stand-in server (see StubServer): the in-memory records, seeded from stubs/data. */
package stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

public class Store {

    private final Map<String, List<JsonObject>> collections = new HashMap<>();

    /** Every stubs/data/*.json file: an object whose members are collections of records with ids. */
    static Store seeded() throws IOException {
        Store store = new Store();
        URL dir = Store.class.getResource("/stubdata");
        if (dir == null) throw new IOException("stubdata is not on the class path");
        File[] files;
        try {
            files = new File(dir.toURI()).listFiles((d, name) -> name.endsWith(".json"));
        } catch (URISyntaxException e) {
            throw new IOException(e);
        }
        if (files == null) return store;
        for (File file : files) {
            try (Reader reader = new InputStreamReader(file.toURI().toURL().openStream(), StandardCharsets.UTF_8)) {
                JsonObject seed = JsonParser.parseReader(reader).getAsJsonObject();
                for (Map.Entry<String, JsonElement> entry : seed.entrySet()) {
                    for (JsonElement record : entry.getValue().getAsJsonArray()) {
                        store.list(entry.getKey()).add(record.getAsJsonObject());
                    }
                }
            }
        }
        return store;
    }

    public synchronized List<JsonObject> list(String collection) {
        return collections.computeIfAbsent(collection, k -> new ArrayList<>());
    }

    public synchronized List<JsonObject> filter(String collection, Predicate<JsonObject> test) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject record : list(collection)) if (test.test(record)) found.add(record);
        return found;
    }

    public synchronized JsonObject find(String collection, long id) {
        for (JsonObject record : list(collection)) {
            if (record.has("id") && record.get("id").getAsLong() == id) return record;
        }
        return null;
    }

    /** Stores the record under a new id (one past the highest) and returns that id. */
    public synchronized long add(String collection, JsonObject record) {
        long id = 0;
        for (JsonObject existing : list(collection)) {
            if (existing.has("id")) id = Math.max(id, existing.get("id").getAsLong());
        }
        record.addProperty("id", id + 1);
        list(collection).add(record);
        return id + 1;
    }

    public static JsonArray toArray(List<JsonObject> records) {
        JsonArray array = new JsonArray();
        for (JsonObject record : records) array.add(record);
        return array;
    }
}
