package com.dortevel.inmate.letter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.dortevel.inmate.AppHost;
import com.dortevel.inmate.R;
import com.dortevel.inmate.address.AddressBookActivity;
import com.dortevel.inmate.crop.ui.CropActivity;
import com.dortevel.inmate.home.HomeActivity;
import com.dortevel.inmate.letter.letterEdit.LetterEditActivity;
import com.dortevel.inmate.letter.letterLayout.LetterPageLayoutSelectionActivity;
import com.dortevel.inmate.letter.letterPagesPreview.LetterPagesPreviewActivity;
import com.dortevel.inmate.letter.letterPreview.LetterPreviewActivity;
import com.dortevel.inmate.cart.CartItemListActivity;
import com.dortevel.inmate.postcard.BottomSheetImageListFragment;
import com.dortevel.inmate.textEditor.EditorActivity;

import static org.robolectric.Shadows.shadowOf;

import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.dortevel.inmate.savedItems.SavedItemListActivity;
import com.google.android.material.navigation.NavigationView;
import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.backend.State;

@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
public class LetterTest extends AppHost {

    @Test
    public void letterFromTheStart() {
        HomeActivity home = startLoggedIn();
        addressOf(EMAIL);
        tapRow(home.findViewById(R.id.homeRecyclerView), 3);

        LetterPageLayoutSelectionActivity layouts = next(LetterPageLayoutSelectionActivity.class);
        tapRow(layouts.findViewById(R.id.letter_layout_list_view), 2);
        tapMenu(layouts, R.id.letter_layout_toolbar, R.id.action_next);

        LetterEditActivity edit = next(LetterEditActivity.class);
        tapRow(edit.findViewById(R.id.letter_background_list_view), 1);
        tap(edit, R.id.add_address_label);
        AddressBookActivity book = next(AddressBookActivity.class);
        tapRow(book.findViewById(R.id.address_list_recycler_view), 0);
        assertTrue(top() == edit);
        writeText(edit, "Dear John");
        tap(edit, R.id.add_thumbnail_image_container);
        pickLibraryImage(edit, 0);
        tapMenu(edit, R.id.letter_edit_toolbar, R.id.ic_save);

        LetterPagesPreviewActivity pages = next(LetterPagesPreviewActivity.class);
        assertEquals("$5.99", text(pages, R.id.price_text_view_value));
        tapRow(pages.findViewById(R.id.pages_list), 1);
        LetterPageLayoutSelectionActivity secondary = next(LetterPageLayoutSelectionActivity.class);
        tapMenu(secondary, R.id.letter_layout_toolbar, R.id.action_next);
        edit = next(LetterEditActivity.class);
        writeText(edit, "Page two");
        tapMenu(edit, R.id.letter_edit_toolbar, R.id.ic_save);
        assertTrue(top() == pages);
        assertEquals("2", text(pages, R.id.total_number_of_pages_text_view));
        tap(pages, R.id.black_and_white_radio_button);
        assertEquals("$3.99", text(pages, R.id.price_text_view_value));
        tap(pages, R.id.next_button);

        LetterPreviewActivity preview = next(LetterPreviewActivity.class);
        assertEquals(app.getString(R.string.letter_saved), ShadowToast.getTextOfLatestToast());
        State.Product letter = backend.state.products.get(0);
        assertEquals("2", letter.type);
        assertEquals("1", letter.fields.get("letter_type"));
        assertEquals("3.99", letter.price);
        assertEquals(3, backend.state.uploads.size());
        assertTrue(letter.toAddress.contains("John"));
        assertTrue("page 2 has no background", letter.fields.get("letter_data").contains("\"background\":{\"id\":\"-1\""));
        assertEquals("$3.99", text(preview, R.id.price_text_view_value));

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
        tapMenu(top(), R.id.letter_edit_toolbar, R.id.ic_save);
        assertTrue(top() == pages);
        tap(pages, R.id.next_button);
        preview = next(LetterPreviewActivity.class);
        assertEquals(1, backend.state.products.size());
        assertTrue(letter.fields.get("letter_data").contains("Dear Johnny"));
        tap(preview, R.id.move_to_cart_button);

        CartItemListActivity cart = next(CartItemListActivity.class);
        assertEquals("cart", letter.status);
        RecyclerView items = cart.findViewById(R.id.cart_item_recycler_view);
        waitFor("the cart", () -> items.getAdapter() != null && items.getAdapter().getItemCount() == 1);
    }

    /** The first page asks for the recipient, then the message, then the image of its layout. */
    @Test
    public void firstPageChecks() {
        HomeActivity home = startLoggedIn();
        addressOf(EMAIL);
        tapRow(home.findViewById(R.id.homeRecyclerView), 3);
        LetterPageLayoutSelectionActivity layouts = next(LetterPageLayoutSelectionActivity.class);
        tapRow(layouts.findViewById(R.id.letter_layout_list_view), 2);
        tapMenu(layouts, R.id.letter_layout_toolbar, R.id.action_next);
        LetterEditActivity edit = next(LetterEditActivity.class);

        tapMenu(edit, R.id.letter_edit_toolbar, R.id.ic_save);
        assertEquals(app.getString(R.string.add_address_in_template), snackbar(edit));
        tap(edit, R.id.add_address_label);
        tapRow(next(AddressBookActivity.class).findViewById(R.id.address_list_recycler_view), 0);
        tapMenu(top(), R.id.letter_edit_toolbar, R.id.ic_save);
        assertEquals(app.getString(R.string.add_message_in_template), snackbar(edit));
        writeText(edit, "Hello");
        tapMenu(edit, R.id.letter_edit_toolbar, R.id.ic_save);
        assertEquals(app.getString(R.string.add_image_in_front), snackbar(edit));
        assertTrue(top() == edit);
    }

    /** A saved letter with 5 colour pages reopens by its id; its price follows the page count and
     * the print: the sixth page, after the warning of its charge, costs the page price. */
    @Test
    public void savedLetterReopensAndPricesItsPages() {
        HomeActivity home = startLoggedIn();
        savedLetter("0", 5);
        LetterPagesPreviewActivity pages = openSaved(home);
        waitFor("the letter", () -> "5".equals(text(pages, R.id.total_number_of_pages_text_view)));
        assertTrue(((RadioButton) pages.findViewById(R.id.colored_radio_button)).isChecked());
        assertEquals("$5.99", text(pages, R.id.price_text_view_value));
        tap(pages, R.id.black_and_white_radio_button);
        assertEquals("$3.99", text(pages, R.id.price_text_view_value));
        tap(pages, R.id.colored_radio_button);

        tapRow(pages.findViewById(R.id.pages_list), 5);
        AlertDialog warning = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("$0.99 will be charged for every new page after 5th page.",
                ((TextView) warning.findViewById(android.R.id.message)).getText().toString());
        warning.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        LetterPageLayoutSelectionActivity layouts = next(LetterPageLayoutSelectionActivity.class);
        tapMenu(layouts, R.id.letter_layout_toolbar, R.id.action_next);
        LetterEditActivity edit = next(LetterEditActivity.class);
        writeText(edit, "Page six");
        tapMenu(edit, R.id.letter_edit_toolbar, R.id.ic_save);
        assertEquals("6", text(pages, R.id.total_number_of_pages_text_view));
        assertEquals("$6.98", text(pages, R.id.price_text_view_value));
        tap(pages, R.id.black_and_white_radio_button);
        assertEquals("$4.48", text(pages, R.id.price_text_view_value));
    }

    /** At 40 pages no page can be added; a page dragged to another place and a deleted page
     * change the letter that is saved again under its id. */
    @Test
    public void fortyPagesAtMostAndPagesReorderedAndDeleted() {
        HomeActivity home = startLoggedIn();
        State.Product letter = savedLetter("0", 40);
        LetterPagesPreviewActivity pages = openSaved(home);
        waitFor("the letter", () -> "40".equals(text(pages, R.id.total_number_of_pages_text_view)));
        RecyclerView list = pages.findViewById(R.id.pages_list);
        drag(list, 1, 2);
        assertEquals("3", text(pages, R.id.current_page_number_text_view));
        tapRow(list, 40);
        assertEquals(app.getString(R.string.letter_page_limit), snackbar(pages));
        tapRow(list, 39);
        tap(pages, R.id.delete_icon);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("39", text(pages, R.id.total_number_of_pages_text_view));
        assertEquals("$39.65", text(pages, R.id.price_text_view_value));
        backend.expireTokens();
        tap(pages, R.id.next_button);

        next(LetterPreviewActivity.class);
        assertEquals(1, backend.state.products.size());
        assertEquals("39", letter.fields.get("page_number"));
        String data = letter.fields.get("letter_data");
        assertTrue(data.indexOf("?p=3\"") < data.indexOf("?p=2\""));
        assertTrue(data.contains("?p=39\"") && !data.contains("?p=40\""));
    }

    // ---- steps

    /** A letter the user saved earlier: page 1 holds the recipient, the others text; thumbnails
     * tell the pages apart (?p=n). */
    private State.Product savedLetter(String letterType, int pageCount) {
        State.Address to = addressOf(EMAIL);
        StringBuilder pages = new StringBuilder("[");
        for (int n = 1; n <= pageCount; n++) {
            String message = "{\"content\":\"<p dir=\\\"ltr\\\">Page " + n + "</p>\",\"typeface\":\"1\"}";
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
        letter.fields.put("letter_data", pages.append("]").toString());
        letter.fields.put("letter_type", letterType);
        letter.fields.put("page_number", String.valueOf(pageCount));
        backend.state.products.add(letter);
        return letter;
    }

    /** Opens Saved items from the drawer and edits the first saved item. */
    private LetterPagesPreviewActivity openSaved(HomeActivity home) {
        NavigationView drawer = home.findViewById(R.id.home_navigation_view);
        drawer.getMenu().performIdentifierAction(R.id.ic_saved_items, 0);
        idle();
        SavedItemListActivity saved = next(SavedItemListActivity.class);
        RecyclerView list = saved.findViewById(R.id.saved_item_recycler_view);
        tapRow(list, 0, R.id.edit_button);
        return next(LetterPagesPreviewActivity.class);
    }

    /** A recipient in the user's address book (a precondition). */
    private State.Address addressOf(String email) {
        if (!backend.state.addresses.isEmpty()) return backend.state.addresses.get(0);
        State.Address address = new State.Address();
        address.id = "a1";
        address.uuid = backend.state.userByEmail(email).uuid;
        address.f_name = "John";
        address.l_name = "Doe";
        address.inmate_number = "12345";
        address.facility_name = "State Prison";
        address.street_address_line1 = "1 Main St";
        address.country_id = "1";
        address.state_id = "1";
        address.city_id = "1";
        address.zipCode = "90000";
        backend.state.addresses.add(address);
        return address;
    }

    /** Taps the page's text box and writes the text in the text editor. */
    private void writeText(Activity edit, String text) {
        tap(edit, R.id.add_text_container);
        EditorActivity editor = next(EditorActivity.class);
        type(editor, R.id.editor_edit_text, text);
        tapMenu(editor, R.id.editor_toolbar, R.id.ic_save);
        top();
    }

    /** Opens the image sheet's library tab result: taps the image, crops it with Done. */
    private void pickLibraryImage(FragmentActivity editor, int position) {
        BottomSheetImageListFragment sheet = null;
        for (Fragment f : editor.getSupportFragmentManager().getFragments()) {
            if (f instanceof BottomSheetImageListFragment) sheet = (BottomSheetImageListFragment) f;
        }
        BottomSheetImageListFragment found = sheet;
        waitFor("the library list", () -> found.getDialog().findViewById(R.id.horizontal_gallery_list) != null);
        tapRow(found.getDialog().findViewById(R.id.horizontal_gallery_list), position);
        CropActivity crop = next(CropActivity.class);
        waitFor("the image to crop", () -> !shown(crop, R.id.crop_progress_bar));
        tapMenu(crop, R.id.crop_toolbar, R.id.ic_save);
        top();
    }

    // ---- generic

    protected void tapMenu(Activity screen, int toolbarId, int itemId) {
        Toolbar toolbar = screen.findViewById(toolbarId);
        toolbar.getMenu().performIdentifierAction(itemId, 0);
        idle();
    }

    /** Taps the row at the position of a list (its clickable view), once the list holds it;
     * the list is scrolled as a user swipes, half a screen at a time, until the row shows. */
    protected void tapRow(RecyclerView list, int position) {
        tapRow(list, position, 0);
    }

    /** Taps the view with the id in the row (0: the row's clickable view). */
    protected void tapRow(RecyclerView list, int position, int viewId) {
        waitFor("row " + position, () -> list.getAdapter() != null && list.getAdapter().getItemCount() > position);
        waitFor("row " + position + " on screen", () -> {
            advance(20);
            if (list.findViewHolderForAdapterPosition(position) != null) return true;
            int first = list.getChildCount() == 0 ? 0 : list.getChildAdapterPosition(list.getChildAt(0));
            int step = first > position ? -1 : 1;
            if (list.getLayoutManager().canScrollVertically()) list.scrollBy(0, step * list.getHeight() / 2);
            else list.scrollBy(step * list.getWidth() / 2, 0);
            return false;
        });
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        View target = viewId == 0 ? clickable(row) : row.findViewById(viewId);
        assertTrue("row " + position + " takes no tap", target != null);
        target.performClick();
        idle();
    }

    /** Long-presses the row at from and drags it, as a finger does, onto the row at to. */
    protected void drag(RecyclerView list, int from, int to) {
        View start = list.findViewHolderForAdapterPosition(from).itemView;
        View end = list.findViewHolderForAdapterPosition(to).itemView;
        float x = start.getX() + start.getWidth() / 2f, y = start.getY() + start.getHeight() / 2f;
        // a little past the target's middle, so the dragged row's edge passes the target's edge
        float endX = end.getX() + end.getWidth() / 2f + Math.signum(end.getX() - start.getX()) * end.getWidth() / 4f;
        float endY = end.getY() + end.getHeight() / 2f + Math.signum(end.getY() - start.getY()) * end.getHeight() / 4f;
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        advance(ViewConfiguration.getLongPressTimeout() + 100);
        for (int i = 1; i <= 10; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE,
                    x + (endX - x) * i / 10, y + (endY - y) * i / 10, 0));
            advance(20);
        }
        list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, endX, endY, 0));
        advance(1000);
        idle();
    }

    private static View clickable(View view) {
        if (view.hasOnClickListeners()) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = clickable(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
