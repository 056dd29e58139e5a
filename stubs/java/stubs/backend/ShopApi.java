// Stand-in for the app's backend server (which can't be had): the endpoints for products
// (postcards, letters, picture cards, photo prints), saved items, the cart, coupons, payment and
// orders. Prices come from the catalogue's default_settings; the payment is charged through the
// installed Gateway (stubs.gateway), which declines unless a test installs a paying one.
package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static stubs.backend.Backend.obj;
import static stubs.backend.Backend.ok;

/** Products, saved items, cart, coupons, payment and orders. */
class ShopApi {

    private static final String SAVED = "saved", CART = "cart", ORDERED = "ordered";

    private final Backend backend;
    private final State state;
    private final Catalogue catalogue;

    ShopApi(Backend backend) {
        this.backend = backend;
        this.state = backend.state;
        this.catalogue = backend.catalogue;
        backend.on("savePostCardData/", this::savePostcard);
        backend.on("getPostCardData/", r -> ok(obj("postCardData",
                postcard(product(r, "postCard_id", SAVED, CART, ORDERED)))));
        backend.on("saveLetterData/", this::saveLetter);
        backend.on("getLetterData/", r -> ok(obj("message", "Letter.", "letterdata",
                letter(product(r, "letter_id", SAVED, CART, ORDERED)))));
        backend.on("saveNotecardData/", this::savePictureCard);
        backend.on("getNoteData/", r -> ok(obj("message", "Picture card.", "notecarddata",
                pictureCard(product(r, "noteCard_id", SAVED, CART, ORDERED)))));
        backend.on("savePictureCollage/", this::savePhotoPrint);
        backend.on("getPictureCollage/", r -> ok(obj("message", "Photo prints.", "picturedata",
                photoPrint(product(r, "picture_id", SAVED, CART, ORDERED)))));
        backend.on("getProductData/", this::savedItems);
        backend.on("deleteProductData/", r -> delete(r, SAVED, CART));
        backend.on("saveItemsCart/", r -> move(r, CART, "Item added to cart.", SAVED, CART));
        backend.on("CartItemToSave/", r -> move(r, SAVED, "Item moved to saved items.", CART));
        backend.on("CartData/", this::cart);
        backend.on("deleteCartItem/", r -> delete(r, CART));
        backend.on("getCouponsList/", r -> ok(obj("message", "Coupons.",
                "coupon_list", where(catalogue.array("coupons"), "is_active", "1"))));
        backend.on("validateCoupon/", this::validateCoupon);
        backend.on("create_an_accept_transaction/", this::pay);
        backend.on("getOrderDetail/", this::orders);
        backend.on("orderDetail/", this::order);
    }

    // ---- saving and reading products

    /** Saves the user's product with the id (a new one when there is none, or it was ordered). */
    private State.Product save(Request r, String idField, String type, String name, String thumbnail, String... fields) {
        State.User user = backend.user(r);
        State.Product product = null;
        for (State.Product p : state.products) {
            if (p.id.equals(r.get(idField)) && p.uuid.equals(user.uuid) && !p.status.equals(ORDERED)) product = p;
        }
        if (product == null) {
            product = new State.Product();
            product.id = state.newId();
            product.uuid = user.uuid;
            state.products.add(product);
        }
        product.type = type;
        product.name = name;
        product.thumbnail = thumbnail;
        for (String field : fields) product.fields.put(field, r.get(field));
        product.updated = Backend.now();
        return product;
    }

    /** The user's product with the id (and product_type, when sent) in one of the statuses. */
    private State.Product product(Request r, String idField, String... statuses) {
        State.User user = backend.user(r);
        for (State.Product p : state.products) {
            if (p.id.equals(r.get(idField)) && p.uuid.equals(user.uuid) && Arrays.asList(statuses).contains(p.status)
                    && (r.get("product_type").isEmpty() || r.get("product_type").equals(p.type))) return p;
        }
        throw new Backend.Fail("Item not found.");
    }

    private JsonObject savePostcard(Request r) {
        State.Product p = save(r, "postCard_id", "1", r.get("product_name"), r.get("postcard_thumbnail"),
                "border_id", "border_url", "front", "back");
        p.price = Backend.money(catalogue.price("postcard_price"));
        p.toAddress = recipient(p.fields.get("back"), p.fields.get("front"));
        return ok(obj("message", "Postcard saved.", "postcarddata", postcard(p)));
    }

    private JsonObject postcard(State.Product p) {
        String borderId = p.fields.get("border_id").isEmpty() ? "0" : p.fields.get("border_id");
        return obj("uuid", p.uuid, "postCard_id", p.id, "postcard_name", p.name, "border_id", borderId,
                "border_url", p.fields.get("border_url"), "postcard_thumbnail", p.thumbnail,
                "front", p.fields.get("front"), "back", p.fields.get("back"), "price", p.price);
    }

    /** Base price for up to 5 pages, plus the page price for each page after the 5th. */
    private JsonObject saveLetter(Request r) {
        State.Product p = save(r, "letter_id", "2", r.get("letter_name"), r.get("letter_thumbnail"),
                "letter_data", "letter_type", "page_number");
        String ink = p.fields.get("letter_type").equals("1") ? "black" : "color";
        int pages = count(p.fields.get("page_number"), p.fields.get("letter_data"));
        p.price = Backend.money(catalogue.price("picture_letter_" + ink + "_base_price")
                .add(catalogue.price("picture_letter_" + ink + "_page_price").multiply(BigDecimal.valueOf(Math.max(0, pages - 5)))));
        p.toAddress = recipient(p.fields.get("letter_data"));
        return ok(obj("message", "Letter saved.", "letterdata", letter(p)));
    }

    private JsonObject letter(State.Product p) {
        return obj("uuid", p.uuid, "letter_thumbnail", p.thumbnail, "letter_name", p.name, "product_type", p.type,
                "letter_id", p.id, "price", p.price, "letterjson", p.fields.get("letter_data"),
                "letter_type", p.fields.get("letter_type"));
    }

    /** product_type "3" single-sided, "4" double-sided; one price for both. */
    private JsonObject savePictureCard(Request r) {
        State.Product p = save(r, "noteCard_id", r.get("product_type"), r.get("product_name"), r.get("note_thumbnail"),
                "note_json");
        p.price = Backend.money(catalogue.price("picture_card_price"));
        p.toAddress = recipient(p.fields.get("note_json"));
        return ok(obj("message", "Picture card saved.", "notecarddata", pictureCard(p)));
    }

    private JsonObject pictureCard(State.Product p) {
        return obj("uuid", p.uuid, "noteCard_id", p.id, "product_name", p.name, "note_thumbnail", p.thumbnail,
                "product_type", p.type, "price", p.price, "note_json", p.fields.get("note_json"));
    }

    /** The price covers 5 prints; each print after the 5th adds the per-print price. */
    private JsonObject savePhotoPrint(Request r) {
        State.Product p = save(r, "picture_id", "5", r.get("product_name"), r.get("thumbnail"),
                "data_json", "json_count", "address");
        int prints = count(p.fields.get("json_count"), p.fields.get("data_json"));
        p.price = Backend.money(catalogue.price("photo_print_price")
                .add(catalogue.price("photo_print_per_page_price").multiply(BigDecimal.valueOf(Math.max(0, prints - 5)))));
        p.toAddress = recipient(obj("address", p.fields.get("address")).toString());
        return ok(obj("message", "Photo prints saved.", "picturedata", photoPrint(p)));
    }

    private JsonObject photoPrint(State.Product p) {
        return obj("uuid", p.uuid, "picture_id", p.id, "picture_name", p.name, "product_type", p.type,
                "price", p.price, "data_json", p.fields.get("data_json"), "thumbnail", p.thumbnail);
    }

    /** The number sent, or else the length of the JSON array. */
    private static int count(String number, String jsonArray) {
        try {
            return Integer.parseInt(number.trim());
        } catch (NumberFormatException e) {
            JsonElement array = parse(jsonArray);
            return array.isJsonArray() ? array.getAsJsonArray().size() : 0;
        }
    }

    private static JsonElement parse(String text) {
        try {
            JsonElement element = JsonParser.parseString(text == null ? "" : text);
            return element == null ? JsonNull.INSTANCE : element;
        } catch (JsonSyntaxException e) {
            return JsonNull.INSTANCE;
        }
    }

    /** The recipient: the first non-empty "address" object in the product's JSON texts, with the
     * names filled in from the ids, as an Address JSON text. */
    private String recipient(String... jsonTexts) {
        State.Address address = new State.Address();
        for (String text : jsonTexts) {
            JsonObject found = findAddress(parse(text));
            if (found != null) {
                address = Backend.GSON.fromJson(found, State.Address.class);
                break;
            }
        }
        address.clean();
        catalogue.fillNames(address);
        return Backend.GSON.toJson(address);
    }

    private static JsonObject findAddress(JsonElement element) {
        if (element.isJsonArray()) {
            for (JsonElement item : element.getAsJsonArray()) {
                JsonObject found = findAddress(item);
                if (found != null) return found;
            }
        } else if (element.isJsonObject()) {
            for (Map.Entry<String, JsonElement> entry : element.getAsJsonObject().entrySet()) {
                JsonElement value = entry.getValue();
                if (entry.getKey().equals("address")) {
                    if (value.isJsonPrimitive()) value = parse(value.getAsString());
                    if (value.isJsonObject() && value.getAsJsonObject().size() > 0) return value.getAsJsonObject();
                }
                JsonObject found = findAddress(value);
                if (found != null) return found;
            }
        }
        return null;
    }

    // ---- saved items and cart

    private List<State.Product> products(State.User user, String status) {
        List<State.Product> products = new ArrayList<>();
        for (State.Product p : state.products) {
            if (p.uuid.equals(user.uuid) && p.status.equals(status)) products.add(p);
        }
        return products;
    }

    /** Products neither in the cart nor ordered, newest first. */
    private JsonObject savedItems(Request r) {
        List<State.Product> saved = products(backend.user(r), SAVED);
        saved.sort((a, b) -> b.updated.compareTo(a.updated) != 0 ? b.updated.compareTo(a.updated)
                : Integer.compare(Integer.parseInt(b.id), Integer.parseInt(a.id)));
        JsonArray items = new JsonArray();
        for (State.Product p : saved) {
            items.add(obj("id", p.id, "product_title", p.name, "product_type", p.type, "thumbnail", p.thumbnail,
                    "updated", p.updated));
        }
        return ok(obj("message", "Saved items.", "productdata", items));
    }

    private JsonObject delete(Request r, String... statuses) {
        state.products.remove(product(r, "product_id", statuses));
        return ok(obj("message", "Item deleted."));
    }

    private JsonObject move(Request r, String status, String text, String... from) {
        State.Product p = product(r, "product_id", from);
        p.status = status;
        p.updated = Backend.now();
        return ok(obj("message", text, "product_id", p.id));
    }

    private JsonObject cart(Request r) {
        JsonArray items = new JsonArray();
        for (State.Product p : products(backend.user(r), CART)) {
            items.add(obj("id", p.id, "product_title", p.name, "product_type", p.type, "thumbnail", p.thumbnail,
                    "price", p.price));
        }
        return ok(obj("message", "Cart.", "cart_data", items, "tax", catalogue.object("tax")));
    }

    // ---- coupons

    private static JsonArray where(JsonArray array, String key, String value) {
        JsonArray result = new JsonArray();
        for (JsonElement element : array) {
            if (element.getAsJsonObject().get(key).getAsString().equals(value)) result.add(element);
        }
        return result;
    }

    /** The active coupon with the code. */
    private JsonObject coupon(String code) {
        if (code.trim().isEmpty()) throw new Backend.Fail("Please enter a coupon code.");
        JsonObject coupon = catalogue.find("coupons", "coupon_code", code.trim());
        if (coupon == null) throw new Backend.Fail("This coupon code is not valid.");
        if (!coupon.get("is_active").getAsString().equals("1")) throw new Backend.Fail("This coupon has expired.");
        return coupon.deepCopy();
    }

    /** coupon_list is the one coupon here, not a list. */
    private JsonObject validateCoupon(Request r) {
        backend.user(r);
        return ok(obj("message", "Coupon applied.", "coupon_list", coupon(r.get("coupon_code"))));
    }

    // ---- payment and orders

    /**
     * Charges the cart: subtotal less the coupon's percent, plus tax on what is left (the sum the
     * app shows). Paid: an order with the cart's products, which become ordered.
     */
    private JsonObject pay(Request r) {
        State.User user = backend.user(r);
        List<State.Product> cart = products(user, CART);
        if (cart.isEmpty()) throw new Backend.Fail("Your cart is empty.");
        BigDecimal subtotal = BigDecimal.ZERO;
        for (State.Product p : cart) subtotal = subtotal.add(new BigDecimal(p.price));
        BigDecimal percent = r.get("coupon_code").trim().isEmpty() ? BigDecimal.ZERO
                : new BigDecimal(coupon(r.get("coupon_code")).get("coupon_percent").getAsString());
        BigDecimal hundred = BigDecimal.valueOf(100);
        BigDecimal discount = subtotal.multiply(percent).divide(hundred, 10, RoundingMode.HALF_UP);
        BigDecimal tax = subtotal.subtract(discount)
                .multiply(new BigDecimal(catalogue.object("tax").get("tax").getAsString())).divide(hundred, 10, RoundingMode.HALF_UP);
        BigDecimal total = subtotal.subtract(discount).add(tax).setScale(2, RoundingMode.HALF_UP);

        if (!backend.gateway().charge(r.get("encryption_type"), r.get("authorize_payload"), total)) {
            return Backend.reply("error", obj("message", "The card was declined. No payment was made."));
        }
        State.Address from = new State.Address();
        from.uuid = user.uuid;
        from.f_name = r.get("f_name");
        from.l_name = r.get("l_name");
        from.country_id = r.get("country_id");
        from.state_id = r.get("state_id");
        from.city_id = r.get("city_id");
        from.zipCode = r.get("zipCode");
        from.street_address_line1 = r.get("street_address_line1");
        from.street_address_line2 = r.get("street_address_line2");
        catalogue.fillNames(from);

        State.Order order = new State.Order();
        order.id = String.valueOf(state.nextOrderId++);
        order.uuid = user.uuid;
        order.date = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"));
        order.status = "Order Placed";
        order.paidAmount = Backend.money(total);
        order.tax = Backend.money(tax);
        order.discount = Backend.money(discount);
        order.couponCode = r.get("coupon_code").trim();
        order.transactionId = String.valueOf(40_000_000_000L + backend.random.nextInt(1_000_000_000));
        order.address = Backend.GSON.toJson(from);
        for (State.Product p : cart) {
            p.status = ORDERED;
            p.updated = Backend.now();
            order.products.add(p);
        }
        state.orders.add(order);
        return ok(obj("transaction_id", order.transactionId, "total_amount", order.paidAmount, "email", user.email,
                "f_name", from.f_name, "l_name", from.l_name, "uuid", user.uuid, "tax", order.tax,
                "message", "Your order has been placed."));
    }

    private static JsonObject orderJson(State.Order order) {
        StringBuilder ids = new StringBuilder();
        for (State.Product p : order.products) ids.append(ids.length() == 0 ? "" : ",").append(p.id);
        return obj("userCard_id", order.transactionId, "order_id", order.id, "product_type", order.products.get(0).type,
                "paid_amount", order.paidAmount, "productId", ids.toString(), "order_date", order.date,
                "order_status", order.status, "address", order.address);
    }

    private static JsonArray productItems(State.Order order) {
        JsonArray items = new JsonArray();
        for (State.Product p : order.products) {
            items.add(obj("price", p.price, "thumbnail", p.thumbnail, "product_title", p.name, "uuid", p.uuid,
                    "product_type", p.type, "product_id", p.id, "to_address", p.toAddress));
        }
        return items;
    }

    /** The user's orders, newest first. */
    private JsonObject orders(Request r) {
        State.User user = backend.user(r);
        JsonArray list = new JsonArray();
        for (int i = state.orders.size() - 1; i >= 0; i--) {
            State.Order order = state.orders.get(i);
            if (order.uuid.equals(user.uuid)) list.add(obj("orderList", orderJson(order), "Product_list", productItems(order)));
        }
        return ok(obj("message", "Orders.", "orderdetail", list));
    }

    private JsonObject order(Request r) {
        State.User user = backend.user(r);
        for (State.Order order : state.orders) {
            if (order.id.equals(r.get("order_id")) && order.uuid.equals(user.uuid)) {
                return ok(obj("message", "Order.", "order_detail", orderJson(order), "product_list", productItems(order)));
            }
        }
        throw new Backend.Fail("Order not found.");
    }
}
