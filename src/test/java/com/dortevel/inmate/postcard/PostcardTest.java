/*
 * Exercises the postcard editor against the stub backend. The tests cover composing front and
 * back, the checks Next makes before saving, save and preview, reopening from the preview and from
 * the saved-items list, and moving the card to the cart. They read the screen through visible text
 * and sticker view counts, and the backend through the stored product's fields. Sides turn with an
 * animation, so each flip, or a Next that turns the card, is followed by advancing the clock past
 * the animation length before the shown side is checked. Changing the back layout goes through a
 * confirmation dialog before the layouts sheet opens.
 */
package com.dortevel.inmate.postcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.dortevel.inmate.R;
import com.dortevel.inmate.cart.CartItemListActivity;
import com.dortevel.inmate.home.HomeActivity;
import com.dortevel.inmate.savedItems.SavedItemListActivity;
import com.dortevel.inmate.postcard.postcardBorder.BottomSheetBordersListFragment;
import com.dortevel.inmate.postcard.postcardLayout.BottomSheetLayoutListFragment;
import com.dortevel.inmate.postcard.preview.PostcardPreviewActivity;
import com.dortevel.inmate.widget.StickerImageView;
import com.dortevel.inmate.widget.StickerTextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import stubs.backend.State;

/** The postcard from the editor through the preview to the cart. */
public class PostcardTest extends PostcardHost {

    @Test
    public void composeSaveAndEditFromThePreview() {
        PostCardActivity editor = openPostcardEditor();
        // The address must be in the book before pickAddress expects exactly one row there.
        addressInBook(backend.state.userByEmail(EMAIL), "John");

        // Front: a library image, a text and the first border (through the "Borders" label).
        pickLibraryImage(editor, R.id.postcard_front_add_image_icon);
        writeText(editor, R.id.postcard_front_add_text_icon, "Hello from home");
        tap(editor, R.id.postcard_front_borders_label);
        // The borders sheet must list two rows.
        RecyclerView borders = list(fragment(editor, BottomSheetBordersListFragment.class), R.id.layout_list_view, 2);
        // Row 1 is picked, and the saved card later records border_id 1.
        row(borders, 1).itemView.findViewById(R.id.layout_image_view).performClick();
        idle();

        // Back: a text on the first layout, then another layout, which asks first.
        flip(editor, R.id.postcard_flip_button);
        writeText(editor, R.id.postcard_back_add_text_icon, "Draft");
        // After the dialog is confirmed, the new layout starts empty: the next assertion finds the
        // draft text gone.
        chooseBackLayout(editor, 1);
        assertTrue(!shownText(editor.findViewById(R.id.postcard_back_view)).contains("Draft"));
        writeText(editor, R.id.postcard_back_add_text_icon, "See you soon");
        pickAddress(editor, editor.findViewById(R.id.addAddressLabel));
        assertTrue(shownText(editor.findViewById(R.id.postcard_back_view)).contains("John Doe"));

        tap(editor, R.id.postcard_next_button);
        PostcardPreviewActivity preview = next(PostcardPreviewActivity.class);
        assertEquals(app.getString(R.string.post_card_save), ShadowToast.getTextOfLatestToast());
        // Next saved exactly one product before the preview opened.
        assertEquals(1, backend.state.products.size());
        State.Product saved = backend.state.products.get(0);
        assertEquals("1", saved.fields.get("border_id"));
        // The back records layout_type 3 after the layout at position 1 was picked.
        assertTrue(saved.fields.get("back").contains("\"layout_type\":\"3\""));
        assertTrue(saved.toAddress.contains("John"));
        assertTrue(saved.fields.get("front").contains("uploads"));
        // The thumbnail points into the server's uploads.
        assertTrue(saved.thumbnail.startsWith(backend.baseUrl + "uploads/"));
        // Lets the preview place its images and texts before they are counted.
        advance(100);
        assertEquals(1, count(preview.findViewById(R.id.postcard_front_view), StickerImageView.class));
        assertTrue(shownText(preview.findViewById(R.id.postcard_front_view)).contains("Hello from home"));

        // Edit from the preview: the editor shows the card as it was saved.
        tapMenu(preview, R.id.postcard_preview_toolbar, R.id.action_edit);
        editor = next(PostCardActivity.class);
        // The editor loads the saved card, and waiting on the progress bar holds until it has.
        waitFor("the saved postcard", () -> !shown(top(), R.id.progress_bar_view));
        advance(100);
        PostCardActivity loaded = editor;
        assertEquals(1, count(loaded.findViewById(R.id.postcard_front_view), StickerImageView.class));
        assertTrue(shownText(loaded.findViewById(R.id.postcard_front_view)).contains("Hello from home"));
        // The back's content is checked after a flip, as in the preview.
        flip(loaded, R.id.postcard_flip_button);
        String back = shownText(loaded.findViewById(R.id.postcard_back_view));
        assertTrue(back, back.contains("See you soon") && back.contains("John Doe"));
    }

    @Test
    public void previewFlipsAndMovesTheCardToTheCart() {
        PostcardPreviewActivity preview = saveSimplePostcard();
        View front = preview.findViewById(R.id.postcard_front_view), back = preview.findViewById(R.id.postcard_back_view);
        // Each flip swaps which side is shown, and two flips bring the front back.
        flip(preview, R.id.flip_button);
        assertTrue(back.isShown() && !front.isShown());
        assertTrue(shownText(back).contains("John Doe"));
        flip(preview, R.id.flip_button);
        assertTrue(front.isShown() && !back.isShown());

        // Moving to the cart sets the stored status and opens the cart with one row that names a
        // postcard.
        tap(preview, R.id.move_to_cart);
        CartItemListActivity cart = next(CartItemListActivity.class);
        assertEquals("cart", backend.state.products.get(0).status);
        assertTrue(shownText(row(filled(cart.findViewById(R.id.cart_item_recycler_view), 1), 0).itemView).contains("Postcard"));
    }

    /** A card stored with a front message keeps it when it is edited and saved again. */
    @Test
    public void frontMessageStaysWhenTheCardIsSavedAgain() {
        PostcardPreviewActivity preview = saveSimplePostcard();
        State.Product saved = backend.state.products.get(0);
        // The stored front JSON is edited in the backend, adding component_data.message, so the
        // editor receives a message it never wrote.
        JsonObject front = JsonParser.parseString(saved.fields.get("front")).getAsJsonObject();
        JsonObject message = new JsonObject();
        message.addProperty("content", "Sent with love");
        message.addProperty("typeface", "1");
        front.getAsJsonObject("component_data").add("message", message);
        saved.fields.put("front", front.toString());
        tapMenu(preview, R.id.postcard_preview_toolbar, R.id.action_edit);
        next(PostCardActivity.class);
        waitFor("the saved postcard", () -> !shown(top(), R.id.progress_bar_view));
        // Next saves again with no change from the user, and the message must survive the reload
        // and the save.
        tap(top(), R.id.postcard_next_button);
        next(PostcardPreviewActivity.class);
        assertTrue(saved.fields.get("front"), saved.fields.get("front").contains("Sent with love"));
    }

    @Test
    public void savedPostcardOpensForEditingAsItWas() {
        PostcardPreviewActivity preview = saveSimplePostcard();
        // Back from the preview returns to Home, whose drawer opens the saved items.
        pressBack();
        HomeActivity home = (HomeActivity) top();
        ((com.google.android.material.navigation.NavigationView) home.findViewById(R.id.home_navigation_view))
                .getMenu().performIdentifierAction(R.id.ic_saved_items, 0);
        idle();
        SavedItemListActivity savedItems = next(SavedItemListActivity.class);
        // The list must hold exactly one row: the card just saved.
        row(filled(savedItems.findViewById(R.id.saved_item_recycler_view), 1), 0).itemView.findViewById(R.id.edit_button).performClick();
        idle();
        PostCardActivity editor = next(PostCardActivity.class);
        waitFor("the saved postcard", () -> !shown(editor, R.id.progress_bar_view));
        advance(100);
        assertTrue(shownText(editor.findViewById(R.id.postcard_front_view)).contains("Hi there"));
        flip(editor, R.id.postcard_flip_button);
        String back = shownText(editor.findViewById(R.id.postcard_back_view));
        assertTrue(back, back.contains("Back soon") && back.contains("John Doe"));

        // The layouts sheet marks the layout the card was saved with, and another one can be had.
        tap(editor, R.id.postcard_back_layouts_option_icon);
        // The back has content, so the layouts option asks before the sheet opens.
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        RecyclerView layouts = list(fragment(editor, BottomSheetLayoutListFragment.class), R.id.layout_list_view, 4);
        // The layout the card was saved with (row 0) is marked by a background, and another row
        // has none.
        assertNotNull(row(layouts, 0).itemView.findViewById(R.id.layout_image_view).getBackground());
        assertNull(row(layouts, 2).itemView.findViewById(R.id.layout_image_view).getBackground());
        // Picking row 2 changes the layout and clears the back's text.
        row(layouts, 2).itemView.performClick();
        idle();
        assertTrue(!shownText(editor.findViewById(R.id.postcard_back_view)).contains("Back soon"));
    }

    /**
     * Next checks the front for an image or text, then turns to the back and checks it, then
     * checks the address, each time showing the side that fails. Nothing is saved until all the
     * checks pass.
     */
    @Test
    public void nextChecksEachSideAndTurnsToTheFailingOne() {
        PostCardActivity editor = openPostcardEditor();
        addressInBook(backend.state.userByEmail(EMAIL), "John");
        View front = editor.findViewById(R.id.postcard_front_view), back = editor.findViewById(R.id.postcard_back_view);

        tap(editor, R.id.postcard_next_button);
        assertEquals(app.getString(R.string.add_image_or_text_in_template), snackbar(editor));
        writeText(editor, R.id.postcard_front_add_text_icon, "Say \"hi\"");

        // The private next(editor) taps Next and waits out the turn.
        next(editor);
        assertTrue(back.isShown() && !front.isShown());
        assertEquals(app.getString(R.string.add_image_or_text_in_template), snackbar(editor));
        writeText(editor, R.id.postcard_back_add_text_icon, "Back \"soon\"");
        // Flipping back to the front means Next must turn to the back again when the address is
        // missing.
        flip(editor, R.id.postcard_flip_button);
        next(editor);
        assertTrue(back.isShown() && !front.isShown());
        assertEquals(app.getString(R.string.add_address_in_template), snackbar(editor));
        // No product exists after refused Next taps.
        assertTrue(backend.state.products.isEmpty());

        pickAddress(editor, editor.findViewById(R.id.addAddressLabel));
        tap(editor, R.id.postcard_next_button);
        PostcardPreviewActivity preview = next(PostcardPreviewActivity.class);
        advance(100);
        // The text reads as typed after the checks that read it before saving.
        String shownFront = shownText(preview.findViewById(R.id.postcard_front_view));
        // The quotes read as typed, followed by a newline.
        assertTrue(shownFront, shownFront.contains("Say \"hi\"\n"));
        flip(preview, R.id.flip_button);
        String shownBack = shownText(preview.findViewById(R.id.postcard_back_view));
        assertTrue(shownBack, shownBack.contains("Back \"soon\"\n"));
    }

    @Test
    public void leavingTheEditorAsksFirst() {
        PostCardActivity editor = openPostcardEditor();
        pressBack();
        assertEquals(app.getString(R.string.postcard_exit_message), dialogMessage());
        // Negative keeps the editor open and on top; positive finishes it and leaves Home on top.
        answerDialog(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(top() == editor && !editor.isFinishing());
        pressBack();
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        assertTrue(editor.isFinishing());
        assertTrue(top() instanceof HomeActivity);
    }

    @Test
    public void theFrontHoldsFiveImagesFourTextsAnd350Characters() {
        PostCardActivity editor = openPostcardEditor();
        ViewGroup texts = editor.findViewById(R.id.movable_texts_plane);

        // A longer text is cut to 350 characters, and then no more text can be added.
        writeText(editor, R.id.postcard_front_add_text_icon, new String(new char[400]).replace('\0', 'x'));
        assertEquals(350, ((StickerTextView) texts.getChildAt(0)).getTextLength());
        tap(editor, R.id.postcard_front_add_text_icon);
        assertEquals("Maximum limit of 350 Characters Reached !", ShadowToast.getTextOfLatestToast());
        // Deleting that text through its delete icon frees the budget, and four short texts then
        // reach the text count limit.
        texts.getChildAt(0).findViewWithTag("deleteIcon").performClick();
        for (String text : new String[]{"one", "two", "three", "four"}) {
            writeText(editor, R.id.postcard_front_add_text_icon, text);
        }
        tap(editor, R.id.postcard_front_add_text_icon);
        assertEquals("Maximum limit of 4 Texts Reached !", ShadowToast.getTextOfLatestToast());

        // Images have their own limit of five, apart from the four texts already placed.
        for (int i = 0; i < 5; i++) {
            pickLibraryImage(editor, R.id.postcard_front_add_image_icon);
        }
        tap(editor, R.id.postcard_front_add_image_icon);
        assertEquals("Maximum limit of 5 Images Reached !", ShadowToast.getTextOfLatestToast());
        assertEquals(5, count(editor.findViewById(R.id.postcard_front_view), StickerImageView.class));
    }

    /** Taps Next and waits for the card to turn. */
    private void next(PostCardActivity editor) {
        // Taps Next and waits the animation length plus 700 ms, as flip does, so the side Next
        // turns to is settled before any check.
        tap(editor, R.id.postcard_next_button);
        advance(editor.getResources().getInteger(R.integer.anim_length) + 700);
        idle();
    }

    /** Composes a postcard with a front text, a back text and the recipient, saves it and
     * returns the preview. */
    private PostcardPreviewActivity saveSimplePostcard() {
        PostCardActivity editor = openPostcardEditor();
        addressInBook(backend.state.userByEmail(EMAIL), "John");
        writeText(editor, R.id.postcard_front_add_text_icon, "Hi there");
        flip(editor, R.id.postcard_flip_button);
        writeText(editor, R.id.postcard_back_add_text_icon, "Back soon");
        pickAddress(editor, editor.findViewById(R.id.addAddressLabel));
        // Both sides have text and the address is set, so this Next passes every check and saves.
        tap(editor, R.id.postcard_next_button);
        return next(PostcardPreviewActivity.class);
    }

    /** Taps the layouts option, confirms when the back has content, and picks the layout. */
    private void chooseBackLayout(PostCardActivity editor, int position) {
        tap(editor, R.id.postcard_back_layouts_option_icon);
        // The dialog is required here: the helper is used only after text is on the back.
        assertEquals(app.getString(R.string.postcard_back_layouts_dialog_message), dialogMessage());
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        RecyclerView layouts = list(fragment(editor, BottomSheetLayoutListFragment.class), R.id.layout_list_view, 4);
        // The whole row is clicked here, while the borders sheet above was clicked on its image
        // view.
        row(layouts, position).itemView.performClick();
        idle();
    }
}
