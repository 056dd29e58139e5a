/*
 * Drives the greeting-card flow against a stub backend whose state the tests read directly. A user
 * with a recipient starts at Home, picks a layout and fills the editor, and Next saves the card
 * and opens its preview. Assertions check the screens (snackbar prompts, prices, toasts) and what
 * the backend stored: product type, price, upload count, the note_json field, address and status.
 * Each flow then reopens the card from the preview, expires the backend's tokens, saves again and
 * expects the same single product to be updated before it moves to the cart. Private helpers build
 * saved cards as JSON, so reopening and per-panel limits are tested without composing the cards
 * first.
 */
package com.dortevel.inmate.pictureCard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.dortevel.inmate.EditorHost;
import com.dortevel.inmate.R;
import com.dortevel.inmate.home.HomeActivity;
import com.dortevel.inmate.pictureCard.doubleSided.DoubleSidedPictureCardEditActivity;
import com.dortevel.inmate.pictureCard.doubleSided.PictureCardPageEditActivity;
import com.dortevel.inmate.pictureCard.doubleSidedPreview.DoubleSidedPictureCardPreviewActivity;
import com.dortevel.inmate.pictureCard.pictureCardLayout.PictureCardLayoutSelectionActivity;
import com.dortevel.inmate.pictureCard.singleSided.SingleSidedPictureCardEditActivity;
import com.dortevel.inmate.pictureCard.singleSidedPreview.SingleSidedPictureCardPreviewActivity;
import com.dortevel.inmate.savedItems.SavedItemListActivity;
import com.dortevel.inmate.textEditor.EditorActivity;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.backend.State;

/** Greeting cards from Home: layouts, single- and double-sided editors, save, preview, cart. */
public class PictureCardTest extends EditorHost {

    /**
     * Single-sided flow: Next is refused first for a missing front image and then for a missing
     * address, and each refusal is read from the snackbar before the missing part is added.
     */
    @Test
    public void singleSidedCardFromTheStart() {
        // Position 1 of the layout list must carry the heading Single-Sided; layout() asserts it,
        // so a reordered list fails here rather than later in the editor.
        SingleSidedPictureCardEditActivity edit = layout(startWithRecipient(), 1, "Single-Sided",
                SingleSidedPictureCardEditActivity.class);
        // The price shows before anything is added to the card.
        assertEquals("$4.99", text(edit, R.id.price_text_view_value));
        tap(edit, R.id.next_button);
        // With nothing on the card, the first check Next makes is for the front image.
        assertEquals(app.getString(R.string.add_image_in_front), snackbar(edit));
        pickLibraryImage(edit, R.id.add_image_button_label);
        writeText(edit, R.id.add_text_button_label, "Happy birthday");
        pickSticker(edit, R.id.frontStickerTextLabel);
        tap(edit, R.id.next_button);
        // With an image, a text and a sticker on the front, Next moves on to the missing address.
        assertEquals(app.getString(R.string.add_address_in_template), snackbar(edit));
        // Lets the snackbar go before the address picker opens.
        messageRead();
        pickRecipient(edit, R.id.add_address_label);
        tap(edit, R.id.next_button);

        // The third Next passes both checks, so the card is saved and the preview opens.
        SingleSidedPictureCardPreviewActivity preview = next(SingleSidedPictureCardPreviewActivity.class);
        assertEquals("Greeting Card Saved", ShadowToast.getTextOfLatestToast());
        State.Product card = backend.state.products.get(0);
        assertEquals("3", card.type);
        assertEquals("4.99", card.price);
        // Exactly two uploads are expected for this card; any change in what the editor uploads
        // shows up here.
        assertEquals(2, backend.state.uploads.size());
        String json = card.fields.get("note_json");
        // The saved JSON must hold upload paths and no local file: reference.
        assertTrue(json, json.contains("movable_images") && json.contains("uploads") && !json.contains("file:"));
        assertTrue(json, json.contains("Happy birthday") && json.contains("stickers"));
        assertTrue(card.toAddress.contains("John"));
        assertEquals("$4.99", text(preview, R.id.price_text_view_value));

        // Edit in the preview menu reopens the same card, and waitFor holds until its address has
        // loaded.
        tapMenu(preview, R.id.picture_card_preview_toolbar, R.id.action_edit);
        SingleSidedPictureCardEditActivity again = next(SingleSidedPictureCardEditActivity.class);
        waitFor("the card", () -> text(again, R.id.address_text_view).startsWith("John Doe"));
        // The tokens are expired before the second save, which must still go through.
        backend.expireTokens();
        tap(again, R.id.next_button);
        preview = next(SingleSidedPictureCardPreviewActivity.class);
        // Still one product: the second save updates the first card rather than adding another.
        assertEquals(1, backend.state.products.size());
        // The same Product object is read again, so its fields show the update.
        json = card.fields.get("note_json");
        assertTrue(json, json.contains("Happy birthday") && json.contains("stickers") && json.contains("movable_images"));
        tap(preview, R.id.move_to_cart);
        // The cart lists one item, and the stored card's status becomes cart.
        cartShows(1);
        assertEquals("cart", card.status);
    }

    /**
     * Double-sided flow: Next asks for the address first and then for an image on each checked
     * panel in turn. Each panel is edited in its own page editor and saved back to the card.
     */
    @Test
    public void doubleSidedCardFromTheStart() {
        // Position 0 of the layout list is the double-sided layout.
        DoubleSidedPictureCardEditActivity edit = layout(startWithRecipient(), 0, "Double-Sided",
                DoubleSidedPictureCardEditActivity.class);
        assertEquals("$4.99", text(edit, R.id.price_text_view_value));
        // On this card the address is checked before any image.
        nextAsks(edit, R.string.add_address_in_template);
        pickRecipient(edit, R.id.add_address_label);
        nextAsks(edit, R.string.add_image_in_front);
        // The front side is a group of panels, and the child at index 1 gets an image and a text.
        PictureCardPageEditActivity page = panelWithImage(edit, R.id.picture_card_front_view, 1);
        writeText(page, R.id.add_text_button_icon, "Front words");
        tap(page, R.id.save_button);
        // The message stays the same for every panel: after the front panel has an image, Next
        // still asks while a back panel is empty.
        nextAsks(edit, R.string.add_image_in_front);
        page = panelWithImage(edit, R.id.picture_card_back_view, 0);
        pickSticker(page, R.id.front_add_sticker_icon);
        tap(page, R.id.save_button);
        nextAsks(edit, R.string.add_image_in_front);
        // The last back panel gets an image and is saved at once, which lets the following Next
        // pass.
        tap(panelWithImage(edit, R.id.picture_card_back_view, 1), R.id.save_button);
        tap(edit, R.id.next_button);

        DoubleSidedPictureCardPreviewActivity preview = next(DoubleSidedPictureCardPreviewActivity.class);
        assertEquals("Greeting Card Saved", ShadowToast.getTextOfLatestToast());
        State.Product card = backend.state.products.get(0);
        assertEquals("4", card.type);
        // Four uploads are expected for this card.
        assertEquals(4, backend.state.uploads.size());
        String json = card.fields.get("note_json");
        // note_json is keyed by panel (front_top is one key) and holds no local file: reference.
        assertTrue(json, json.contains("front_top") && json.contains("Front words") && json.contains("stickers") && !json.contains("file:"));
        assertTrue(card.toAddress.contains("John"));
        assertEquals("$4.99", text(preview, R.id.price_value_text_view));

        tapMenu(preview, R.id.picture_card_preview_toolbar, R.id.action_edit);
        DoubleSidedPictureCardEditActivity again = next(DoubleSidedPictureCardEditActivity.class);
        // Unlike the single-sided reopening, the address is asserted without waiting.
        assertTrue(text(again, R.id.address_text_view).startsWith("John Doe"));
        backend.expireTokens();
        tap(again, R.id.next_button);
        preview = next(DoubleSidedPictureCardPreviewActivity.class);
        // One product after the second save, as on the single-sided card.
        assertEquals(1, backend.state.products.size());
        tap(preview, R.id.move_to_cart);
        cartShows(1);
        assertEquals("cart", card.status);
    }

    /** A saved card reopens by its id with what it held; each face (single-sided) and each panel
     * (double-sided) takes at most 5 images, 5 stickers and 4 texts within the character limit. */
    @Test
    public void savedCardsReopenAndKeepTheLimitsPerPanel() {
        HomeActivity home = startWithRecipient();
        // full is filled to the image and sticker limits and holds one text fewer than the text
        // limit, so checkLimits can add exactly one more text.
        JsonObject full = panel(5, 5, 3);
        // Card 81 is double-sided: the address on front_top, single-image panels elsewhere and the
        // full panel on back_top, which the test later opens as the back side's first panel.
        savedCard("81", "4", "2024-01-01T10:00:00Z", obj("front_top", obj("address", new Gson().toJsonTree(recipient())),
                "front_bottom", panel(1, 0, 0), "back_top", full, "back_bottom", panel(1, 0, 0)));
        // Card 80 is single-sided, full on the front with the address on the back, and its updated
        // time is later than card 81's. editSavedItem is expected to open it first, while row 1
        // later opens the double-sided card.
        savedCard("80", "3", "2024-01-02T10:00:00Z", obj("front", full, "back", obj("address", new Gson().toJsonTree(recipient()))));
        editSavedItem(home);

        SingleSidedPictureCardEditActivity single = next(SingleSidedPictureCardEditActivity.class);
        waitFor("the card", () -> text(single, R.id.address_text_view).startsWith("John Doe"));
        advance(100); // the saved images, stickers and texts take their places at the next layout
        checkLimits(single);
        // Leaving the editor asks first, and the positive answer returns to the saved-items list.
        single.onBackPressed();
        answerDialog(AlertDialog.BUTTON_POSITIVE);

        SavedItemListActivity saved = (SavedItemListActivity) top();
        // Row 1 is the older, double-sided card.
        tapRow(saved.findViewById(R.id.saved_item_recycler_view), 1, R.id.edit_button);
        DoubleSidedPictureCardEditActivity card = next(DoubleSidedPictureCardEditActivity.class);
        waitFor("the card", () -> text(card, R.id.address_text_view).startsWith("John Doe"));
        // Opens the page editor of the back side's first panel, which holds the full panel.
        PictureCardPageEditActivity page = panel(card, R.id.picture_card_back_view, 0);
        advance(100); // the saved images, stickers and texts take their places at the next layout
        checkLimits(page);
    }

    // ---- steps

    /** On a face holding 5 images, 5 stickers and 3 texts of 100 characters (limit 400): no image
     * and no sticker more; a text of at most 100 characters, then no text more. */
    private void checkLimits(android.app.Activity face) {
        // Each tap on a full category is refused with a toast, and no editor opens.
        tap(face, R.id.add_image_button_icon);
        assertEquals("Maximum limit of 5 Images Reached !", ShadowToast.getTextOfLatestToast());
        tap(face, R.id.front_add_sticker_icon);
        assertEquals("Maximum limit of 5 Stickers Reached !", ShadowToast.getTextOfLatestToast());
        tap(face, R.id.add_text_button_icon);
        // Only texts have room left, so this tap opens the text editor, whose counter shows the
        // per-text limit.
        EditorActivity editor = next(EditorActivity.class);
        assertEquals("/100", text(editor, R.id.total_character_text_view));
        // 120 characters are typed, and the field keeps the first 100.
        type(editor, R.id.editor_edit_text, new String(new char[120]).replace('\0', 'y'));
        assertEquals(100, text(editor, R.id.editor_edit_text).length());
        // Saving brings the face to 4 texts and 3×100+100 = 400 characters, so the next text tap
        // is refused.
        tapMenu(editor, R.id.editor_toolbar, R.id.ic_save);
        // top() is the face again once the text editor has closed.
        tap(top(), R.id.add_text_button_icon);
        assertEquals("Maximum limit of 4 Texts Reached !", ShadowToast.getTextOfLatestToast());
    }

    /** A face or panel as the app saves it, with so many images, stickers and 100-character texts. */
    private JsonObject panel(int images, int stickers, int texts) {
        // Counts and lists are stored as strings, each list as serialized JSON text rather than as
        // a nested array.
        JsonArray imageList = new JsonArray(), stickerList = new JsonArray(), textList = new JsonArray();
        for (int i = 0; i < images; i++) {
            imageList.add(obj("image_url", backend.baseUrl + "images/library_1.png", "image_pos_x", "50", "image_pos_y", "50",
                    "image_rotation", "0", "image_width", "40", "image_height", "40"));
        }
        for (int i = 0; i < stickers; i++) {
            stickerList.add(obj("sticker_id", "1", "sticker_title", "Sun", "sticker_image_url", backend.baseUrl + "images/sticker_1.png",
                    "sticker_pos_x", "50", "sticker_pos_y", "50", "sticker_rotation", "0", "sticker_width", "20", "sticker_height", "20"));
        }
        for (int i = 0; i < texts; i++) {
            // The texts differ by letter: i=0 gives 100 a's and i=2 gives 100 c's, each inside a
            // <p dir="ltr"> element.
            textList.add(obj("content", "<p dir=\"ltr\">" + new String(new char[100]).replace('\0', (char) ('a' + i)) + "</p>",
                    "typeface", "1", "text_pos_x", "50", "text_pos_y", "50", "text_rotation", "0", "text_width", "80", "text_height", "20"));
        }
        // Every panel gets the empty image and message entries and a movable_images entry, even
        // with zero images.
        JsonObject panel = obj("image", obj("url", ""), "message", obj("content", "", "typeface", "1"),
                "movable_images", obj("no_of_images", String.valueOf(images), "image_list", imageList.toString()));
        // stickers and movable_texts are added only when their count is above zero.
        if (stickers > 0) panel.add("stickers", obj("no_of_stickers", String.valueOf(stickers), "sticker_list", stickerList.toString()));
        if (texts > 0) panel.add("movable_texts", obj("no_of_texts", String.valueOf(texts), "text_list", textList.toString()));
        return panel;
    }

    /** A greeting card the user saved earlier (type "3" single-sided, "4" double-sided). */
    private void savedCard(String id, String type, String updated, JsonObject json) {
        // The card belongs to the recipient's uuid, has the same price as a new card and keeps its
        // JSON as text under note_json.
        State.Product card = new State.Product();
        card.id = id;
        card.uuid = recipient().uuid;
        card.type = type;
        card.name = "Old card";
        card.thumbnail = backend.baseUrl + "images/card_layout_1.png";
        card.price = "4.99";
        card.updated = updated;
        card.fields.put("note_json", json.toString());
        backend.state.products.add(card);
    }

    /**
     * Builds a JsonObject from alternating key/value arguments. JsonElement values are nested as
     * they are and any other value is cast to String, so obj("a", "1", "b", obj()) gives
     * {"a":"1","b":{}}. An odd number of arguments fails on pairs[i + 1], and a value of another
     * type fails the cast.
     */
    private static JsonObject obj(Object... pairs) {
        JsonObject object = new JsonObject();
        for (int i = 0; i < pairs.length; i += 2) {
            Object value = pairs[i + 1];
            if (value instanceof JsonElement) object.add((String) pairs[i], (JsonElement) value);
            else object.addProperty((String) pairs[i], (String) value);
        }
        return object;
    }

    /** The user reads the message: it goes, and the card has ended any flip. */
    private void messageRead() {
        // Five seconds on the clock, enough in these tests for the snackbar to go and a flip to
        // end before the next step.
        advance(5000);
    }

    /**
     * Clicks a button of the latest dialog, then runs the pending main-looper work so its effect
     * is done before the next assertion.
     */
    private void answerDialog(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        idle();
    }

    /** Next on the double-sided card shows the message, which the user reads. */
    private void nextAsks(DoubleSidedPictureCardEditActivity card, int message) {
        tap(card, R.id.next_button);
        // The snackbar must show the expected message for this step.
        assertEquals(app.getString(message), snackbar(card));
        messageRead();
    }

    /** Opens a panel's editor and puts a library image on it. */
    private PictureCardPageEditActivity panelWithImage(DoubleSidedPictureCardEditActivity card, int sideId, int index) {
        // The panel's editor is returned so the caller can add more or save it.
        PictureCardPageEditActivity page = panel(card, sideId, index);
        pickLibraryImage(page, R.id.add_image_button_icon);
        return page;
    }

    /** Taps a panel of the double-sided card (the side's child at the index): its editor opens. */
    private PictureCardPageEditActivity panel(DoubleSidedPictureCardEditActivity card, int sideId, int index) {
        ((ViewGroup) card.findViewById(sideId)).getChildAt(index).performClick();
        // Lets the click's activity start run before next looks for the page editor.
        idle();
        return next(PictureCardPageEditActivity.class);
    }

    /** Home card "Greeting Card", the layout at the position (its heading checked), then Next. */
    private <T extends android.app.Activity> T layout(HomeActivity home, int position, String heading, Class<T> editor) {
        // Home card 2 opens the layout selection.
        openHomeCard(home, 2);
        PictureCardLayoutSelectionActivity layouts = next(PictureCardLayoutSelectionActivity.class);
        RecyclerView list = layouts.findViewById(R.id.picture_card_layout_list_view);
        tapRow(list, position);
        // The heading is read from the row's view holder after the tap, so the row must be laid
        // out at that position.
        assertEquals(heading, ((TextView) list.findViewHolderForAdapterPosition(position).itemView
                .findViewById(R.id.layout_text_view)).getText().toString());
        // Next in the toolbar menu opens the editor of the class the caller asked for.
        tapMenu(layouts, R.id.picture_card_layout_toolbar, R.id.action_next);
        return next(editor);
    }
}
