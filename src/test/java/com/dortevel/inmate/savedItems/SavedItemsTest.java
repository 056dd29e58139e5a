/*
 * Robolectric tests of the saved-items list opened from Home's drawer: listing saved postcards,
 * opening one in its editor, deleting, moving to the cart, renewing an expired token, and retrying
 * after lost connection. Each test seeds a shopper and postcards in the stub backend, logs in, and
 * opens SavedItemListActivity. They then check the rows on screen and the product records in the
 * backend State.
 */
package com.dortevel.inmate.savedItems;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.dortevel.inmate.R;
import com.dortevel.inmate.cart.CartItemListActivity;
import com.dortevel.inmate.cart.ShopHost;
import com.dortevel.inmate.home.HomeActivity;
import com.dortevel.inmate.postcard.PostCardActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

import stubs.backend.State;

public class SavedItemsTest extends ShopHost {

    /** A postcard saved in its editor is listed; edit opens it, delete and move to cart work. */
    @Test
    public void savedPostcardIsListedEditedDeletedAndMovedToCart() throws Exception {
        State.User user = shopper();
        addressInBook(user, "John");
        HomeActivity home = logIn(EMAIL, PASSWORD);
        // The postcard saved in the editor becomes the backend's first product. A second saved
        // card is then seeded directly.
        savePostcard(home);
        pressBack();
        State.Product saved = backend.state.products.get(0);
        State.Product older = postcardInBackend(user, "saved", "Birthday card");

        drawer(home, R.id.ic_saved_items);
        SavedItemListActivity screen = next(SavedItemListActivity.class);
        // Waits for both rows; the editor's card is listed first.
        RecyclerView items = list(screen, R.id.saved_item_recycler_view, 2);
        assertEquals("Postcard", rowText(items, 0, R.id.saved_item_name));
        assertEquals(app.getString(R.string.postcard), rowText(items, 0, R.id.saved_item_type));
        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        // The backend keeps updated as UTC text. The row shows it as MM/dd/yyyy, formatted here in
        // the default time zone to match.
        assertEquals(new SimpleDateFormat("MM/dd/yyyy", Locale.US).format(utc.parse(saved.updated)), rowText(items, 0, R.id.last_modified_value));
        assertEquals("Birthday card", rowText(items, 1, R.id.saved_item_name));
        // The seeded card is expected to show 03/05/2024.
        assertEquals("03/05/2024", rowText(items, 1, R.id.last_modified_value));

        tapRow(items, 0, R.id.edit_button);
        PostCardActivity editor = next(PostCardActivity.class);
        waitFor("the postcard", () -> !shown(editor, R.id.progress_bar_view));
        assertEquals("Postcard", ((Toolbar) editor.findViewById(R.id.postcard_toolbar)).getTitle().toString());
        pressBack();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        top();

        tapRow(items, 1, R.id.delete_image_view);
        // The delete is done when one row is left and the progress bar is gone; the backend no
        // longer has the card.
        waitFor("the delete", () -> items.getAdapter().getItemCount() == 1 && !shown(screen, R.id.progress_bar_view));
        assertFalse(backend.state.products.contains(older));

        tapRow(items, 0, R.id.move_to_cart_heading);
        // Moving the last row empties the list and sets the product's status to "cart", and the
        // cart then lists it.
        waitFor("the move", () -> shown(screen, R.id.no_saved_item_view_group));
        assertEquals(app.getString(R.string.moved_to_cart_success), snackbar(screen));
        assertEquals("cart", saved.status);

        pressBack();
        CartItemListActivity cart = openCart(home);
        assertEquals("Postcard", rowText(list(cart, R.id.cart_item_recycler_view, 1), 0, R.id.cart_item_name));
    }

    /** An expired token on the list is renewed and the list shown; no connection offers Try again. */
    @Test
    public void expiredTokenAndNoConnection() {
        State.User user = shopper();
        postcardInBackend(user, "saved", "Birthday card");
        HomeActivity home = logIn(EMAIL, PASSWORD);
        // Tokens expire before the list opens; the list still loads its one row.
        backend.expireTokens();
        drawer(home, R.id.ic_saved_items);
        SavedItemListActivity screen = next(SavedItemListActivity.class);
        list(screen, R.id.saved_item_recycler_view, 1);
        pressBack();

        connection(false);
        drawer(home, R.id.ic_saved_items);
        SavedItemListActivity offline = next(SavedItemListActivity.class);
        // With no connection the screen shows its no-internet view. Try again, after reconnecting,
        // loads the list and hides that view.
        assertTrue(shown(offline, R.id.no_internet_view_container));
        connection(true);
        tap(offline, R.id.try_again_button);
        list(offline, R.id.saved_item_recycler_view, 1);
        assertFalse(shown(offline, R.id.no_internet_view_container));
    }

    /** After the device token ran out, move to cart renews it and moves the item. */
    @Test
    public void moveToCartAfterTheTokenExpired() {
        State.User user = shopper();
        State.Product card = postcardInBackend(user, "saved", "Birthday card");
        HomeActivity home = logIn(EMAIL, PASSWORD);
        drawer(home, R.id.ic_saved_items);
        SavedItemListActivity screen = next(SavedItemListActivity.class);
        RecyclerView items = list(screen, R.id.saved_item_recycler_view, 1);

        // The token expires after the list loads, so the move itself must renew it before the
        // status changes.
        backend.expireTokens();
        tapRow(items, 0, R.id.move_to_cart_heading);
        waitFor("the move", () -> shown(screen, R.id.no_saved_item_view_group));
        assertEquals("cart", card.status);
    }
}
