package com.dortevel.inmate.postcard;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.view.View;

import com.dortevel.inmate.AppHost;
import com.dortevel.inmate.R;
import com.dortevel.inmate.address.AddressBookActivity;

/** Shared steps of the editor tests: the user opens the postcard editor and uses its tools. */
public abstract class PostcardHost extends AppHost {

    /** Taps the front's add-image icon: the image-source sheet. */
    protected BottomSheetImageListFragment openImageSheet(PostCardActivity editor) {
        tap(editor, R.id.postcard_front_add_image_icon);
        return fragment(editor, BottomSheetImageListFragment.class);
    }

    /** Taps a view that opens the address book in pick mode and picks its first address. */
    protected void pickAddress(Activity screen, View tapped) {
        tapped.performClick();
        idle();
        AddressBookActivity book = next(AddressBookActivity.class);
        row(filled(book.findViewById(R.id.address_list_recycler_view), 1), 0).itemView.findViewById(R.id.address_list_item).performClick();
        idle();
        if (!book.isFinishing()) {
            fail("the address book stayed open");
        }
    }

    /** Flips the card in the editor or the preview and waits for the flip to end. */
    protected void flip(Activity screen, int buttonId) {
        tap(screen, buttonId);
        advance(screen.getResources().getInteger(R.integer.anim_length) + 700);
        idle();
    }

    /** The message of the dialog on screen. */
    protected String dialogMessage() {
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertNotNull("no dialog", dialog);
        android.widget.TextView message = dialog.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }

    /** Taps a button of the AlertDialog on screen. */
    protected void answerDialog(int which) {
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertNotNull("no dialog", dialog);
        ((androidx.appcompat.app.AlertDialog) dialog).getButton(which).performClick();
        idle();
    }
}
