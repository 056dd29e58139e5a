/*
 * Walks the picture-letter flow and checks both the screens and the product held in backend.state.
 * letterFromTheStart builds a two-page letter from the Home card, switches the print to black and
 * white, saves, edits and saves again, then moves it to the cart. The other tests seed a saved
 * letter with savedLetter, open it through openSavedLetter, and check the first-page rules, the
 * prices per page count and print, the forty-page limit, reordering and deleting pages, a save
 * that waits for a connection, and a refused save sent again. Prices start at $5.99 in colour or
 * $3.99 in black and white for up to five pages, plus a charge for each page after the fifth.
 */
package com.dortevel.inmate.letter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.dortevel.inmate.EditorHost;
import com.dortevel.inmate.R;
import com.dortevel.inmate.home.HomeActivity;
import com.dortevel.inmate.letter.letterEdit.LetterEditActivity;
import com.dortevel.inmate.letter.letterLayout.LetterPageLayoutSelectionActivity;
import com.dortevel.inmate.letter.letterPagesPreview.LetterPagesPreviewActivity;
import com.dortevel.inmate.letter.letterPreview.LetterPreviewActivity;
import com.dortevel.inmate.textEditor.EditorActivity;
import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.backend.State;

/** The picture letter from Home: layouts, pages, price, save, preview, cart. */
public class LetterTest extends EditorHost {

    @Test
    public void letterFromTheStart() {
        // Layout row 2 is picked for the first page; background row 1 later appears in the saved
        // data as id 1.
        LetterEditActivity edit = firstPage(startWithRecipient(), 2);
        tapRow(edit.findViewById(R.id.letter_background_list_view), 1);
        ImageView background = edit.findViewById(R.id.image_holder);
        waitFor("the background", () -> background.getDrawable() != null);
        pickRecipient(edit, R.id.add_address_label);
        writeText(edit, R.id.add_text_container, "Dear John");
        pickLibraryImage(edit, R.id.add_thumbnail_image_container);
        // With recipient, text and image all set, saving passes the first-page checks and opens
        // the pages preview.
        tapMenu(edit, R.id.letter_edit_toolbar, R.id.ic_save);

        LetterPagesPreviewActivity pages = next(LetterPagesPreviewActivity.class);
        // One colour page is still priced at the $5.99 base.
        assertEquals("$5.99", text(pages, R.id.price_text_view_value));
        // Row 1 sits just after the single page; it is the entry that adds a page, which goes
        // through the layout screen first.
        tapRow(pages.findViewById(R.id.pages_list), 1);
        LetterPageLayoutSelectionActivity secondary = next(LetterPageLayoutSelectionActivity.class);
        tapMenu(secondary, R.id.letter_layout_toolbar, R.id.action_next);
        edit = next(LetterEditActivity.class);
        writeText(edit, R.id.add_text_container, "Page two");
        tapMenu(edit, R.id.letter_edit_toolbar, R.id.ic_save);
        // Saving a later page returns to the same pages preview instead of opening a new one.
        assertTrue(top() == pages);
        assertEquals("2", text(pages, R.id.total_number_of_pages_text_view));
        tap(pages, R.id.black_and_white_radio_button);
        // Two black-and-white pages stay within the base, so the price drops to $3.99.
        assertEquals("$3.99", text(pages, R.id.price_text_view_value));
        tap(pages, R.id.next_button);

        LetterPreviewActivity preview = next(LetterPreviewActivity.class);
        // NEXT saves the letter before the preview opens, as the toast shows.
        assertEquals(app.getString(R.string.letter_saved), ShadowToast.getTextOfLatestToast());
        State.Product letter = backend.state.products.get(0);
        // type "2" is the product type used for letters here and in savedLetter; letter_type "1"
        // records the black-and-white print, while the colour letter in savedLetter has "0".
        assertEquals("2", letter.type);
        assertEquals("1", letter.fields.get("letter_type"));
        assertEquals("3.99", letter.price);
        assertEquals(3, backend.state.uploads.size());
        assertTrue(letter.toAddress.contains("John"));
        String data = letter.fields.get("letter_data");
        // letter_data is the JSON array of pages; a page without a background stores id -1, as
        // savedLetter writes too.
        assertTrue("page 1 has the first background", data.contains("\"background\":{\"id\":\"1\""));
        assertTrue("page 2 has no background", data.contains("\"background\":{\"id\":\"-1\""));
        assertEquals("$3.99", text(preview, R.id.price_text_view_value));

        // Going back to edit must restore the black-and-white choice on the pages preview from the
        // saved letter.
        tapMenu(preview, R.id.letter_preview_toolbar, R.id.action_edit);
        pages = next(LetterPagesPreviewActivity.class);
        assertTrue(((RadioButton) pages.findViewById(R.id.black_and_white_radio_button)).isChecked());
        tap(pages, R.id.edit_icon);
        edit = next(LetterEditActivity.class);
        assertTrue(text(edit, R.id.address_text_view).startsWith("John Doe"));
        tap(edit, R.id.description_text_view);
        EditorActivity editor = next(EditorActivity.class);
        assertEquals("Dear John", text(editor, R.id.editor_edit_text));
        type(editor, R.id.editor_edit_text, "Dear Johnny");
        tapMenu(editor, R.id.editor_toolbar, R.id.ic_save);
        // top() is the page editor again once the text editor has saved and closed.
        tapMenu(top(), R.id.letter_edit_toolbar, R.id.ic_save);
        assertTrue(top() == pages);
        tap(pages, R.id.next_button);
        preview = next(LetterPreviewActivity.class);
        // Still one product: the second save updates the stored letter, whose fields now hold the
        // changed text.
        assertEquals(1, backend.state.products.size());
        assertTrue(letter.fields.get("letter_data").contains("Dear Johnny"));
        tap(preview, R.id.move_to_cart_button);

        cartShows(1);
        // Moving to the cart changes the same product's status to cart.
        assertEquals("cart", letter.status);
    }

    /** The first page asks for the recipient, then the message, then the image of its layout. */
    @Test
    public void firstPageChecks() {
        LetterEditActivity edit = firstPage(startWithRecipient(), 2);

        tapMenu(edit, R.id.letter_edit_toolbar, R.id.ic_save);
        assertEquals(app.getString(R.string.add_address_in_template), snackbar(edit));
        pickRecipient(edit, R.id.add_address_label);
        tapMenu(edit, R.id.letter_edit_toolbar, R.id.ic_save);
        assertEquals(app.getString(R.string.add_message_in_template), snackbar(edit));
        writeText(edit, R.id.add_text_container, "Hello");
        tapMenu(edit, R.id.letter_edit_toolbar, R.id.ic_save);
        assertEquals(app.getString(R.string.add_image_in_front), snackbar(edit));
        // None of the failed saves leaves the editor.
        assertTrue(top() == edit);
    }

    /** A saved letter with 5 colour pages reopens by its id; its price follows the page count and
     * the print: the sixth page, after the warning of its charge, costs the page price. */
    @Test
    public void savedLetterReopensAndPricesItsPages() {
        // Five colour pages sit exactly at the base price.
        LetterPagesPreviewActivity pages = openSavedLetter(5);
        assertTrue(((RadioButton) pages.findViewById(R.id.colored_radio_button)).isChecked());
        assertEquals("$5.99", text(pages, R.id.price_text_view_value));
        tap(pages, R.id.black_and_white_radio_button);
        assertEquals("$3.99", text(pages, R.id.price_text_view_value));
        tap(pages, R.id.colored_radio_button);

        // Row 5 follows the last of five pages: the add-page entry, which first warns about the
        // extra charge.
        tapRow(pages.findViewById(R.id.pages_list), 5);
        AlertDialog warning = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("$0.99 will be charged for every new page after 5th page.",
                ((TextView) warning.findViewById(android.R.id.message)).getText().toString());
        warning.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        LetterPageLayoutSelectionActivity layouts = next(LetterPageLayoutSelectionActivity.class);
        tapMenu(layouts, R.id.letter_layout_toolbar, R.id.action_next);
        LetterEditActivity edit = next(LetterEditActivity.class);
        writeText(edit, R.id.add_text_container, "Page six");
        tapMenu(edit, R.id.letter_edit_toolbar, R.id.ic_save);
        assertEquals("6", text(pages, R.id.total_number_of_pages_text_view));
        // Worked: $5.99 + $0.99 for the sixth page = $6.98; in black and white, $4.48 − $3.99
        // leaves $0.49 for that page.
        assertEquals("$6.98", text(pages, R.id.price_text_view_value));
        tap(pages, R.id.black_and_white_radio_button);
        assertEquals("$4.48", text(pages, R.id.price_text_view_value));
    }

    /** At 40 pages no page can be added; a page dragged to another place and a deleted page
     * change the letter, saved again under its id (without a connection the save waits for the
     * user's retry, and an expired device token is renewed first). */
    @Test
    public void fortyPagesAtMostAndPagesReorderedAndDeleted() {
        LetterPagesPreviewActivity pages = openSavedLetter(40);
        State.Product letter = backend.state.products.get(0);
        RecyclerView list = pages.findViewById(R.id.pages_list);
        // Moves the row at position 1 to position 2; afterwards page 3 comes before page 2, as the
        // saved data confirms below.
        drag(list, 1, 2);
        assertEquals("3", text(pages, R.id.current_page_number_text_view));
        // Row 40 is the add-page entry after forty pages, and the limit refuses it.
        tapRow(list, 40);
        assertEquals(app.getString(R.string.letter_page_limit), snackbar(pages));

        // Row 39 is the fortieth page, the one deleted next.
        tapRow(list, 39);
        tap(pages, R.id.delete_icon);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("39", text(pages, R.id.total_number_of_pages_text_view));
        // Worked: 39 colour pages = $5.99 + 34 × $0.99 = $39.65.
        assertEquals("$39.65", text(pages, R.id.price_text_view_value));
        // The active network is kept so it can be put back after NEXT fails without one.
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        tap(pages, R.id.next_button);
        assertEquals(app.getString(R.string.internet_not_available), snackbar(pages));
        shadowOf(connectivity).setActiveNetworkInfo(network);
        // With the tokens expired, the retried save must renew the device token before it goes
        // through.
        backend.expireTokens();
        // The snackbar's action is the retry; it saves now that the network is back.
        pages.findViewById(com.google.android.material.R.id.snackbar_action).performClick();

        next(LetterPreviewActivity.class);
        // One product, so the save updated the letter under its id rather than adding another.
        assertEquals(1, backend.state.products.size());
        assertEquals("39", letter.fields.get("page_number"));
        String data = letter.fields.get("letter_data");
        // Thumbnails carry ?p=n, so the string positions show the saved page order and that page
        // 40 is gone.
        assertTrue(data.indexOf("?p=3\"") < data.indexOf("?p=2\""));
        assertTrue(data.contains("?p=39\"") && !data.contains("?p=40\""));
    }

    /** After the backend refuses the save, NEXT saves the letter again from its first page. */
    @Test
    public void refusedSaveIsSavedAgain() {
        LetterPagesPreviewActivity pages = openSavedLetter(2);
        State.Product letter = backend.state.products.get(0);
        State.User user = backend.state.userByUuid(letter.uuid);
        // A uuid the backend does not know makes it refuse the save.
        user.uuid = "unknown";
        tap(pages, R.id.black_and_white_radio_button);
        tap(pages, R.id.next_button);
        waitFor("the refusal", () -> app.getString(R.string.something_went_wrong).equals(snackbar(pages)));
        // Restoring the uuid lets the next NEXT succeed.
        user.uuid = letter.uuid;
        tap(pages, R.id.next_button);

        next(LetterPreviewActivity.class);
        assertEquals(app.getString(R.string.letter_saved), ShadowToast.getTextOfLatestToast());
        assertEquals(1, backend.state.products.size());
        // The save sent again still carries the black-and-white print chosen before the refusal.
        assertEquals("1", letter.fields.get("letter_type"));
        assertEquals("3.99", letter.price);
    }

    // ---- steps

    /** Home card "Picture Letter", the layout at the position, then the page editor. */
    private LetterEditActivity firstPage(HomeActivity home, int layout) {
        openHomeCard(home, 3);
        LetterPageLayoutSelectionActivity layouts = next(LetterPageLayoutSelectionActivity.class);
        // layout is a row position in the layout list.
        tapRow(layouts.findViewById(R.id.letter_layout_list_view), layout);
        tapMenu(layouts, R.id.letter_layout_toolbar, R.id.action_next);
        return next(LetterEditActivity.class);
    }

    /** Logs in and opens, from Saved items, the letter of that many pages the user saved earlier. */
    private LetterPagesPreviewActivity openSavedLetter(int pageCount) {
        HomeActivity home = startLoggedIn();
        // The letter is put into backend.state before Saved items opens, so the list can include
        // it.
        savedLetter(pageCount);
        editSavedItem(home);
        LetterPagesPreviewActivity pages = next(LetterPagesPreviewActivity.class);
        // Waits until the shown page count matches, since the letter loads after the activity
        // starts.
        waitFor("the letter", () -> String.valueOf(pageCount).equals(text(pages, R.id.total_number_of_pages_text_view)));
        return pages;
    }

    /** A colour letter the user saved earlier: page 1 holds the recipient, the others text;
     * thumbnails tell the pages apart (?p=n). */
    private void savedLetter(int pageCount) {
        State.Address to = recipient();
        // The pages form one JSON array; each page after the first is preceded by a comma.
        StringBuilder pages = new StringBuilder("[");
        for (int n = 1; n <= pageCount; n++) {
            // Each page's message is an HTML paragraph holding its own number, with the quotes
            // escaped for JSON; page 2, for instance, reads Page 2.
            String message = "{\"content\":\"<p dir=\\\"ltr\\\">Page " + n + "</p>\",\"typeface\":\"1\"}";
            // Page 1 gets layout_type 2 and the recipient's address as Gson JSON; every other page
            // gets layout_type 1 and no address.
            pages.append(n == 1 ? "" : ",").append("{\"id\":\"").append(n).append("\",\"layout_type\":\"").append(n == 1 ? 2 : 1)
                    .append("\",\"thumbnail\":\"").append(backend.baseUrl).append("images/letter_secondary_1.png?p=").append(n)
                    .append("\",\"component_data\":{\"message\":").append(message)
                    .append(",\"background\":{\"id\":\"-1\",\"url\":\"\"}")
                    .append(n == 1 ? ",\"address\":" + new Gson().toJson(to) : "").append("}}");
        }
        State.Product letter = new State.Product();
        letter.id = "70";
        letter.uuid = to.uuid;
        letter.type = "2";
        letter.name = "Old letter";
        letter.thumbnail = backend.baseUrl + "images/letter_secondary_1.png?p=1";
        letter.price = "5.99";
        letter.updated = "2024-01-01T10:00:00Z";
        // The array is closed only here, after the loop.
        letter.fields.put("letter_data", pages.append("]").toString());
        // letter_type 0 and price 5.99 give the colour letter the preview shows checked, and
        // page_number is the count openSavedLetter waits for.
        letter.fields.put("letter_type", "0");
        letter.fields.put("page_number", String.valueOf(pageCount));
        backend.state.products.add(letter);
    }
}
