// Stand-in for the app's backend server (which can't be had): the endpoints that read its
// catalogue (countries, states, cities, the home screen, books, library images, stickers,
// typefaces, borders, letter layouts and backgrounds, picture-card layouts, FAQ, policy, terms)
// and the contact form, which it keeps.
package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import static stubs.backend.Backend.obj;
import static stubs.backend.Backend.ok;

/** Catalogue reads, paged where the app pages, and contact-us. */
class ContentApi {

    /** Items per page of bookList/, LibraryImages/ and getStickerList/. */
    static final int PAGE_SIZE = 10;

    private final Backend backend;
    private final Catalogue catalogue;

    ContentApi(Backend backend) {
        this.backend = backend;
        this.catalogue = backend.catalogue;
        backend.on("getCountryList/", this::countries);
        backend.on("getStateList/", this::states);
        backend.on("getCityList/", this::cities);
        backend.on("home/", this::home);
        backend.on("bookList/", this::books);
        backend.on("LibraryImages/", this::libraryImages);
        backend.on("getStickerList/", this::stickers);
        backend.on("getPostCardBorder/", r -> ok(obj("message", "Borders.", "postCardBorder", catalogue.array("borders"))));
        backend.on("getTypeface/", r -> ok(obj("message", "Typefaces.", "typeface", catalogue.array("typefaces"))));
        backend.on("primaryLayoutImages/", r -> ok(obj("messsage", "Layouts.",
                "primarylayout", catalogue.object("letter_layouts").get("primary"))));
        backend.on("secondaryLayoutImages/", r -> ok(obj("messsage", "Layouts.",
                "secondarylayout", catalogue.object("letter_layouts").get("secondary"))));
        backend.on("getBackgroundImages/", r -> ok(obj("message", "Backgrounds.", "images", catalogue.array("letter_backgrounds"))));
        backend.on("PictureCardLayoutImages/", r -> ok(obj("message", "Layouts.", "layoutdata", catalogue.array("picture_card_layouts"))));
        backend.on("getFaq/", r -> ok(obj("result", "success", "message", "FAQ.", "faqList", catalogue.array("faq"))));
        backend.on("privacyPolicy/", r -> ok(obj("result", "success", "message", "Policy.", "policy", catalogue.object("policy"))));
        backend.on("termCondition/", r -> ok(obj("result", "success", "message", "Terms.",
                "terms", obj("content", catalogue.root.get("terms")))));
        backend.on("contactUs/", this::contactUs);
    }

    /** The entries of a catalogue array whose key has the value. */
    private JsonArray where(String array, String key, String value) {
        JsonArray result = new JsonArray();
        for (JsonElement element : catalogue.array(array)) {
            if (element.getAsJsonObject().get(key).getAsString().equals(value)) result.add(element);
        }
        return result;
    }

    private JsonObject countries(Request r) {
        return ok(obj("result", "success", "message", "Countries.", "countryList", where("countries", "active", "1")));
    }

    private JsonObject states(Request r) {
        return ok(obj("result", "success", "message", "States.", "stateList", where("states", "country_id", r.get("country"))));
    }

    private JsonObject cities(Request r) {
        JsonArray cities = new JsonArray();
        for (JsonElement city : where("cities", "state_id", r.get("state"))) {
            cities.add(obj("id", city.getAsJsonObject().get("id"), "name", city.getAsJsonObject().get("name")));
        }
        return ok(obj("result", "success", "message", "Cities.", "cityList", cities));
    }

    private JsonObject home(Request r) {
        JsonArray recommended = new JsonArray();
        for (JsonElement id : catalogue.array("recommended_books")) {
            recommended.add(catalogue.find("books", "id", id.getAsString()));
        }
        return ok(obj("message", "Home.", "banner", catalogue.array("banners"),
                "promotional_banner", catalogue.array("promotional_banners"), "recommended_books", recommended,
                "default_settings", catalogue.object("default_settings")));
    }

    /** The start_index field, 0 when absent or not a number. */
    private static int startIndex(Request r) {
        try {
            return Math.max(0, Integer.parseInt(r.get("start_index").trim()));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Adds the page from start to the reply: "cof" while more follow, "eof" at the end. */
    private static JsonObject page(JsonObject data, String listKey, JsonArray all, int start) {
        JsonArray page = new JsonArray();
        for (int i = start; i < Math.min(all.size(), start + PAGE_SIZE); i++) page.add(all.get(i));
        data.addProperty("Pagination", start + PAGE_SIZE < all.size() ? "cof" : "eof");
        data.add(listKey, page);
        return data;
    }

    /** filter_text matches the book's name, ignoring case. */
    private JsonObject books(Request r) {
        String filter = r.get("filter_text").trim().toLowerCase();
        JsonArray books = new JsonArray();
        for (JsonElement book : catalogue.array("books")) {
            if (book.getAsJsonObject().get("book_name").getAsString().toLowerCase().contains(filter)) books.add(book);
        }
        int start = startIndex(r);
        JsonObject data = page(obj("result", "success", "message", "Books."), "book_list", books, start);
        data.addProperty("last_index", String.valueOf(start + data.getAsJsonArray("book_list").size()));
        return ok(data);
    }

    private JsonObject libraryImages(Request r) {
        String type = r.get("product_type").isEmpty() ? "1" : r.get("product_type");
        return ok(page(obj("message", "Images."), "images", where("library_images", "product_type", type), startIndex(r)));
    }

    private JsonObject stickers(Request r) {
        return ok(page(obj("message", "Stickers."), "stickers", catalogue.array("stickers"), startIndex(r)));
    }

    private JsonObject contactUs(Request r) {
        State.ContactMessage message = new State.ContactMessage();
        message.uuid = r.get("uuid");
        message.firstName = r.get("f_name");
        message.lastName = r.get("l_name");
        message.contact = r.get("contact");
        message.email = r.get("email");
        message.message = r.get("message");
        backend.state.contactMessages.add(message);
        String text = "Thank you for your message. We will reply to " + message.email + " soon.";
        return ok(obj("result", text, "message", text));
    }
}
