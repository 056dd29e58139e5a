/*
 * Drives the cart's coupon screen end to end against the stubbed backend. A shopper with two cart
 * items opens the coupon list and sees the server's messages for an unknown and an expired code.
 * The shopper then applies a coupon from the list, and later a typed one. Each accepted coupon
 * closes the coupon screen and returns to the cart, whose summary lines and total are checked
 * against the discount and tax amounts.
 */
package com.dortevel.inmate.cart.coupon;

import static org.junit.Assert.assertEquals;

import androidx.recyclerview.widget.RecyclerView;

import com.dortevel.inmate.R;
import com.dortevel.inmate.cart.CartItemListActivity;
import com.dortevel.inmate.cart.ShopHost;

import org.junit.Test;

import java.util.Arrays;

import stubs.backend.State;

public class CouponsTest extends ShopHost {

    /**
     * The active coupons are listed; an unknown and an expired code show the server's
     * message; a coupon from the list or a typed one puts its discount into the cart summary,
     * the tax taken after the discount.
     */
    @Test
    public void couponFromListOrTypedCode() {
        State.User user = shopper();
        postcardInBackend(user, "cart", "Postcard");
        // The second item's price is set to 4.99, so the subtotal is 2.99 + 4.99 = 7.98, the base
        // of every amount asserted below.
        postcardInBackend(user, "cart", "Birthday card").price = "4.99";
        CartItemListActivity cart = openCart(logIn(EMAIL, PASSWORD));

        tap(cart, R.id.coupon_card_view);
        CouponsListActivity coupons = next(CouponsListActivity.class);
        RecyclerView list = list(coupons, R.id.coupons_list_view, 2);
        assertEquals("WELCOME10", rowText(list, 0, R.id.coupon_code_text_view));
        assertEquals("20% off for family orders", rowText(list, 1, R.id.coupon_title_text_view));
        type(coupons, R.id.coupon_code_edit_text, "NOPE");
        tap(coupons, R.id.apply_button);
        // The server answers asynchronously, so the test polls for the snackbar text instead of
        // reading it right after the tap.
        waitFor("the answer", () -> "This coupon code is not valid.".equals(snackbar(coupons)));
        type(coupons, R.id.coupon_code_edit_text, "SPRING15");
        tap(coupons, R.id.apply_button);
        waitFor("the answer", () -> "This coupon has expired.".equals(snackbar(coupons)));

        tapRow(list, 1, R.id.apply_button);
        // The coupon screen finishing is the sign that the coupon was accepted; only then is the
        // cart read.
        waitFor("the coupon", coupons::isFinishing);
        top();
        assertEquals("FAMILY20", text(cart, R.id.applied_coupon_code));
        // 20% of 7.98 is 1.596, shown as 1.60; the tax is 8% of 6.384, which is 0.51; the total is
        // 6.384 + 0.511, which shows as 6.89.
        assertEquals(Arrays.asList("Postcard $2.99", "Birthday card $4.99", "Discount(20.0%) -$1.60",
                "Sales Tax(8.0%) $0.51", "Total $6.89"), summary(cart));

        tap(cart, R.id.cancel_coupon_icon);
        // With the coupon removed, the total falls back to 7.98 plus 8% tax, 8.6184, shown as
        // $8.62.
        assertEquals("$8.62", text(cart, R.id.total_amount_value));
        tap(cart, R.id.coupon_card_view);
        CouponsListActivity again = next(CouponsListActivity.class);
        type(again, R.id.coupon_code_edit_text, "WELCOME10");
        tap(again, R.id.apply_button);
        waitFor("the coupon", again::isFinishing);
        top();
        assertEquals("WELCOME10", text(cart, R.id.applied_coupon_code));
        // 10% of 7.98 is 0.798, and the tax on 7.182 is 0.5746. The total of 7.757 shows as $7.76,
        // one cent above the sum of the rounded lines, 7.98 − 0.80 + 0.57 = 7.75.
        assertEquals(Arrays.asList("Postcard $2.99", "Birthday card $4.99", "Discount(10.0%) -$0.80",
                "Sales Tax(8.0%) $0.57", "Total $7.76"), summary(cart));
        assertEquals("$7.76", text(cart, R.id.total_amount_value));
    }
}
