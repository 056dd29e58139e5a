package com.dortevel.inmate.pictureCard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.TextView;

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

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import stubs.backend.State;

/** J17-J21: greeting cards from Home: layouts, single- and double-sided editors, save, preview, cart. */
public class PictureCardTest extends EditorHost {

    @Test
    public void singleSidedCardFromTheStart() {
        SingleSidedPictureCardEditActivity edit = layout(startWithRecipient(), 1, "Single-Sided",
                SingleSidedPictureCardEditActivity.class);
        assertEquals("$4.99", text(edit, R.id.price_text_view_value));
        tap(edit, R.id.next_button);
        assertEquals(app.getString(R.string.add_image_in_front), snackbar(edit));
        pickLibraryImage(edit, R.id.add_image_button_label);
        writeText(edit, R.id.add_text_button_label, "Happy birthday");
        pickSticker(edit, R.id.frontStickerTextLabel);
        tap(edit, R.id.next_button);
        assertEquals(app.getString(R.string.add_address_in_template), snackbar(edit));
        advance(2000);
        pickRecipient(edit, R.id.add_address_label);
        tap(edit, R.id.next_button);

        SingleSidedPictureCardPreviewActivity preview = next(SingleSidedPictureCardPreviewActivity.class);
        assertEquals("Greeting Card Saved", ShadowToast.getTextOfLatestToast());
        State.Product card = backend.state.products.get(0);
        assertEquals("3", card.type);
        assertEquals("4.99", card.price);
        assertEquals(2, backend.state.uploads.size());
        String json = card.fields.get("note_json");
        assertTrue(json, json.contains("movable_images") && json.contains("uploads") && !json.contains("file:"));
        assertTrue(json, json.contains("Happy birthday") && json.contains("stickers"));
        assertTrue(card.toAddress.contains("John"));
        assertEquals("$4.99", text(preview, R.id.price_text_view_value));

        tapMenu(preview, R.id.picture_card_preview_toolbar, R.id.action_edit);
        SingleSidedPictureCardEditActivity again = next(SingleSidedPictureCardEditActivity.class);
        waitFor("the card", () -> text(again, R.id.address_text_view).startsWith("John Doe"));
        tap(again, R.id.next_button);
        preview = next(SingleSidedPictureCardPreviewActivity.class);
        assertEquals(1, backend.state.products.size());
        json = card.fields.get("note_json");
        assertTrue(json, json.contains("Happy birthday") && json.contains("stickers") && json.contains("movable_images"));
        tap(preview, R.id.move_to_cart);
        cartShows(1);
        assertEquals("cart", card.status);
    }

    @Test
    public void doubleSidedCardFromTheStart() {
        DoubleSidedPictureCardEditActivity edit = layout(startWithRecipient(), 0, "Double-Sided",
                DoubleSidedPictureCardEditActivity.class);
        assertEquals("$4.99", text(edit, R.id.price_text_view_value));
        tap(edit, R.id.next_button);
        assertEquals(app.getString(R.string.add_address_in_template), snackbar(edit));
        pickRecipient(edit, R.id.add_address_label);
        tap(edit, R.id.next_button);
        assertEquals(app.getString(R.string.add_image_in_front), snackbar(edit));
        PictureCardPageEditActivity page = panel(edit, R.id.picture_card_front_view, 1);
        pickLibraryImage(page, R.id.add_image_button_icon);
        writeText(page, R.id.add_text_button_icon, "Front words");
        tap(page, R.id.save_button);
        tap(edit, R.id.next_button);
        assertEquals(app.getString(R.string.add_image_in_front), snackbar(edit));
        advance(2000);
        for (int side = 0; side < 2; side++) {
            page = panel(edit, R.id.picture_card_back_view, side);
            pickLibraryImage(page, R.id.add_image_button_icon);
            if (side == 0) pickSticker(page, R.id.front_add_sticker_icon);
            tap(page, R.id.save_button);
        }
        tap(edit, R.id.next_button);

        DoubleSidedPictureCardPreviewActivity preview = next(DoubleSidedPictureCardPreviewActivity.class);
        assertEquals("Greeting Card Saved", ShadowToast.getTextOfLatestToast());
        State.Product card = backend.state.products.get(0);
        assertEquals("4", card.type);
        assertEquals(4, backend.state.uploads.size());
        String json = card.fields.get("note_json");
        assertTrue(json, json.contains("front_top") && json.contains("Front words") && json.contains("stickers") && !json.contains("file:"));
        assertTrue(card.toAddress.contains("John"));
        assertEquals("$4.99", text(preview, R.id.price_value_text_view));

        tapMenu(preview, R.id.picture_card_preview_toolbar, R.id.action_edit);
        DoubleSidedPictureCardEditActivity again = next(DoubleSidedPictureCardEditActivity.class);
        assertTrue(text(again, R.id.address_text_view).startsWith("John Doe"));
        tap(again, R.id.next_button);
        preview = next(DoubleSidedPictureCardPreviewActivity.class);
        assertEquals(1, backend.state.products.size());
        tap(preview, R.id.move_to_cart);
        cartShows(1);
        assertEquals("cart", card.status);
    }

    // ---- steps

    /** Taps a panel of the double-sided card (the side's child at the index): its editor opens. */
    private PictureCardPageEditActivity panel(DoubleSidedPictureCardEditActivity card, int sideId, int index) {
        ((ViewGroup) card.findViewById(sideId)).getChildAt(index).performClick();
        idle();
        return next(PictureCardPageEditActivity.class);
    }

    /** Home card "Greeting Card", the layout at the position (its heading checked), then Next. */
    private <T extends android.app.Activity> T layout(HomeActivity home, int position, String heading, Class<T> editor) {
        openHomeCard(home, 2);
        PictureCardLayoutSelectionActivity layouts = next(PictureCardLayoutSelectionActivity.class);
        RecyclerView list = layouts.findViewById(R.id.picture_card_layout_list_view);
        tapRow(list, position);
        assertEquals(heading, ((TextView) list.findViewHolderForAdapterPosition(position).itemView
                .findViewById(R.id.layout_text_view)).getText().toString());
        tapMenu(layouts, R.id.picture_card_layout_toolbar, R.id.action_next);
        return next(editor);
    }
}
