package com.dortevel.inmate.pictureCard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dortevel.inmate.EditorHost;
import com.dortevel.inmate.R;
import com.dortevel.inmate.home.HomeActivity;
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
    }

    // ---- steps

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
