// Stand-in for the app's backend server (which can't be had): its read-only reference data,
// loaded from backend/catalogue.json on the class path (countries, states, cities, prices and
// text limits, tax, coupons, banners, books, library images, stickers, typefaces, borders,
// letter layouts and backgrounds, picture-card layouts, FAQ, policy, terms and small HTML pages).
// "{base}" in the file becomes the server's own address, where it serves the placeholder images.
package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;

/** The catalogue, with the look-ups the endpoints need. */
class Catalogue {

    final JsonObject root;

    Catalogue(String baseUrl) {
        try (InputStream in = Catalogue.class.getResourceAsStream("/backend/catalogue.json")) {
            String text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            root = JsonParser.parseString(text.replace("{base}", baseUrl)).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    JsonArray array(String key) {
        return root.getAsJsonArray(key).deepCopy();
    }

    JsonObject object(String key) {
        return root.getAsJsonObject(key).deepCopy();
    }

    /** A price or limit from default_settings. */
    BigDecimal price(String key) {
        return new BigDecimal(root.getAsJsonObject("default_settings").get(key).getAsString());
    }

    /** The entry of the array whose key has the value, or null. */
    JsonObject find(String array, String key, String value) {
        for (JsonElement element : root.getAsJsonArray(array)) {
            JsonObject entry = element.getAsJsonObject();
            if (entry.get(key).getAsString().equalsIgnoreCase(value)) return entry;
        }
        return null;
    }

    /** Fills in the country, state and city names and the state's initials from known ids. */
    void fillNames(State.Address address) {
        JsonObject country = find("countries", "id", address.country_id);
        JsonObject state = find("states", "id", address.state_id);
        JsonObject city = find("cities", "id", address.city_id);
        if (country != null) address.country_name = country.get("name").getAsString();
        if (state != null) address.name = state.get("name").getAsString();
        if (state != null) address.initials = state.get("initials").getAsString();
        if (city != null) address.city_name = city.get("name").getAsString();
    }

    String name(String array, String id) {
        JsonObject entry = find(array, "id", id);
        return entry == null ? "" : entry.get("name").getAsString();
    }
}
