/*
 * Exercises the cart opened from Home's bottom navigation. Items are seeded as postcards held by
 * the backend, and the test then checks the summary lines, moving an item to saved items, deleting
 * one, and going back to Home. A second test expires the tokens before the move to check that the
 * move still reaches the backend. Each test seeds the backend before `logIn`, so the cart loads
 * what was seeded.
 */
package com.dortevel.inmate.cart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;

import com.dortevel.inmate.R;
import com.dortevel.inmate.home.HomeActivity;

import org.junit.Test;

import java.util.Arrays;

import stubs.backend.State;

public class CartTest extends ShopHost {

    /**
     * The cart lists its items with a summary (items, tax on the subtotal, total); the save
     * icon moves an item back to saved items, delete empties the cart; back returns to Home.
     */
    @Test
    public void cartSummaryMoveToSavedItemsAndDelete() {
        State.User user = shopper();
        State.Product postcard = postcardInBackend(user, "cart", "Postcard");
        State.Product card = postcardInBackend(user, "cart", "Birthday card");
        // The price is set before logging in, so the cart loads it.
        card.price = "4.99";
        HomeActivity home = logIn(EMAIL, PASSWORD);
        CartItemListActivity cart = openCart(home);
        RecyclerView items = list(cart, R.id.cart_item_recycler_view, 2);
        assertEquals("2 item(s)", text(cart, R.id.item_count_text_view));
        assertEquals("$2.99", rowText(items, 0, R.id.product_value));
        // The subtotal is 2.99 + 4.99 = 7.98; tax at 8% is 0.6384, shown as $0.64; the total is
        // 7.98 + 0.64 = $8.62.
        assertEquals(Arrays.asList("Postcard $2.99", "Birthday card $4.99", "Sales Tax(8.0%) $0.64", "Total $8.62"), summary(cart));
        assertEquals("$8.62", text(cart, R.id.total_amount_value));

        tapRow(items, 0, R.id.save_items_icon);
        waitFor("the move", () -> items.getAdapter().getItemCount() == 1 && !shown(cart, R.id.progress_bar_view));
        assertEquals(app.getString(R.string.moved_to_save_item), snackbar(cart));
        // The move changes the backend record's status from "cart" to "saved".
        assertEquals("saved", postcard.status);
        // With only the card left, tax is 4.99 × 0.08 = 0.3992, shown as $0.40, and the total is
        // $5.39.
        assertEquals(Arrays.asList("Birthday card $4.99", "Sales Tax(8.0%) $0.40", "Total $5.39"), summary(cart));

        tapRow(items, 0, R.id.delete_image_view);
        waitFor("the empty cart", () -> shown(cart, R.id.no_cart_item_view_group));
        assertFalse(shown(cart, R.id.bottom_payment_bar_group));
        // Deleting removes the product from the backend, and an empty cart hides the payment bar.
        assertFalse(backend.state.products.contains(card));

        pressBack();
        // Back finishes the cart and returns to the same Home, which stays open.
        assertTrue(top() instanceof HomeActivity);
        assertFalse(home.isFinishing());
    }

    /** After the device token ran out, moving an item to saved items renews it and moves the item. */
    @Test
    public void moveToSavedItemsAfterTheTokenExpired() {
        State.User user = shopper();
        State.Product postcard = postcardInBackend(user, "cart", "Postcard");
        postcardInBackend(user, "cart", "Birthday card");
        HomeActivity home = logIn(EMAIL, PASSWORD);
        CartItemListActivity cart = openCart(home);
        RecyclerView items = list(cart, R.id.cart_item_recycler_view, 2);

        // The tokens are expired before the tap, so the move succeeds only if the app gets a new
        // token and repeats the call.
        backend.expireTokens();
        tapRow(items, 0, R.id.save_items_icon);
        waitFor("the move", () -> items.getAdapter().getItemCount() == 1 && !shown(cart, R.id.progress_bar_view));
        assertEquals("saved", postcard.status);
    }
}
