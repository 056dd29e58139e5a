/*
 * Walks checkout from the cart through the sender address form (FromAddressActivity) and the card
 * form (PaymentTypeActivity) to the result of the payment. shopper() gives a user whose profile
 * holds an address, and registeredUser one without. Without setGateway the backend declines
 * payments, so the tests that must pay install a PayingGateway first. Assertions read back the
 * backend's users, recorded calls, orders and products, and what the gateway was charged or sent.
 * Field errors are read from each field's container through fieldError.
 */
package com.dortevel.inmate.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.Spinner;

import com.dortevel.inmate.R;
import com.dortevel.inmate.cart.CartItemListActivity;
import com.dortevel.inmate.cart.ShopHost;
import com.dortevel.inmate.cart.coupon.CouponsListActivity;
import com.dortevel.inmate.home.HomeActivity;
import com.dortevel.inmate.payment.fromAddress.FromAddressActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;

import stubs.backend.State;

public class CheckoutTest extends ShopHost {

    private String spinner(FromAddressActivity screen, int id) {
        // This needs a loaded adapter, since getSelectedItem gives no item while the spinner is
        // empty.
        return ((Spinner) screen.findViewById(id)).getSelectedItem().toString();
    }

    /** The sender address comes from the profile; "save to profile" stores the change. */
    @Test
    public void senderAddressFromProfileSavedToProfile() {
        State.User user = shopper();
        postcardInBackend(user, "cart", "Postcard");
        CartItemListActivity cart = openCart(logIn(EMAIL, PASSWORD));
        tap(cart, R.id.continue_button);
        FromAddressActivity from = next(FromAddressActivity.class);
        // The test waits on the city, because the city list loads only for the chosen state; once
        // it reads Los Angeles, the profile address is fully applied.
        waitFor("the profile's city", () -> spinner(from, R.id.city_spinner).equals("Los Angeles"));
        assertEquals("Jane", text(from, R.id.first_name_edit_text));
        assertEquals("Roe", text(from, R.id.last_name_edit_text));
        assertEquals("5 Oak Avenue", text(from, R.id.street_one_edit_text));
        assertEquals("90001", text(from, R.id.zip_code_edit_text));
        assertEquals("USA", spinner(from, R.id.country_spinner));
        assertEquals("California", spinner(from, R.id.state_spinner));
        assertEquals("$3.23", text(from, R.id.total_amount_value));

        // The prompt rows drop a choice but keep the lists to choose from again.
        select(from, R.id.city_spinner, app.getString(R.string.select_city));
        select(from, R.id.city_spinner, "Los Angeles");
        select(from, R.id.state_spinner, app.getString(R.string.select_state));
        select(from, R.id.state_spinner, "California");
        waitFor("the cities", () -> ((Spinner) from.findViewById(R.id.city_spinner)).getCount() > 1);
        select(from, R.id.city_spinner, "Los Angeles");

        type(from, R.id.street_one_edit_text, "7 Elm Street");
        // With save to profile ticked, Pay also sends updateProfile, and the user's fields change
        // in the backend.
        tap(from, R.id.save_to_profile_check_box);
        tap(from, R.id.pay_button);
        PaymentTypeActivity payment = next(PaymentTypeActivity.class);
        assertEquals("7 Elm Street", user.streetLine1);
        assertEquals("Jane", user.firstName);
        // The first updateProfile call carries the profile's id as its id field.
        assertEquals(user.profileId, backend.state.calls.stream()
                .filter(call -> call.path.equals("updateProfile/")).findFirst().get().form.get("id"));
        assertEquals("$3.23", text(payment, R.id.total_amount_value));
    }

    /** The sender form's checks, each on its own field, for a user whose profile holds no address. */
    @Test
    public void senderAddressChecks() {
        State.User user = registeredUser(EMAIL, PASSWORD);
        postcardInBackend(user, "cart", "Postcard");
        CartItemListActivity cart = openCart(logIn(EMAIL, PASSWORD));
        tap(cart, R.id.continue_button);
        FromAddressActivity from = next(FromAddressActivity.class);
        // The form counts as ready once the progress bar is gone; for this user every field starts
        // empty.
        waitFor("the countries", () -> !shown(from, R.id.progress_bar_view));
        assertEquals("", text(from, R.id.first_name_edit_text));

        tap(from, R.id.pay_button);
        assertEquals(app.getString(R.string.empty_firstname), fieldError(from, R.id.first_name_container));
        // "R2D2" holds digits, so the name is filled but invalid.
        type(from, R.id.first_name_edit_text, "R2D2");
        tap(from, R.id.pay_button);
        assertEquals(app.getString(R.string.invalid_name), fieldError(from, R.id.first_name_container));
        type(from, R.id.first_name_edit_text, "Jane");
        type(from, R.id.last_name_edit_text, "Roe");
        tap(from, R.id.pay_button);
        assertEquals(app.getString(R.string.empty_street1), fieldError(from, R.id.street_one_container));
        type(from, R.id.street_one_edit_text, "5 Oak Avenue");
        // The optional second street line accepts nothing like "@@@", while the valid zip in the
        // same submission shows no error.
        type(from, R.id.street_two_edit_text, "@@@");
        type(from, R.id.zip_code_edit_text, "90001");
        tap(from, R.id.pay_button);
        assertEquals(app.getString(R.string.invalid_address), fieldError(from, R.id.street_two_container));
        assertNull(fieldError(from, R.id.zip_code_container));
        // Emptying the second street line clears its error, so the next failing check is the
        // now-empty zip.
        type(from, R.id.street_two_edit_text, "");
        type(from, R.id.zip_code_edit_text, "");
        tap(from, R.id.pay_button);
        assertEquals(app.getString(R.string.empty_zipcode), fieldError(from, R.id.zip_code_container));
        // Four digits are rejected as an invalid zip, and five digits then pass through to the
        // card form.
        type(from, R.id.zip_code_edit_text, "9000");
        tap(from, R.id.pay_button);
        assertEquals(app.getString(R.string.invalid_zip_code), fieldError(from, R.id.zip_code_container));
        type(from, R.id.zip_code_edit_text, "90001");
        tap(from, R.id.pay_button);
        next(PaymentTypeActivity.class);
    }

    /**
     * The card form's checks; the gateway stand-in declines, so the failure screen shows and
     * nothing is ordered; Try again leads back to the card form, and once the card is paid the
     * order is placed and Home shows.
     */
    @Test
    public void declinedPaymentThenPaidOnTryAgain() {
        State.User user = shopper();
        State.Product postcard = postcardInBackend(user, "cart", "Postcard");
        // No gateway is set here, so the backend declines this test's payment.
        PaymentTypeActivity payment = checkout(openCart(logIn(EMAIL, PASSWORD)));
        assertEquals("$3.23", text(payment, R.id.total_amount_value));

        // This number differs from the valid CARD only in its last digit and is rejected; the
        // following lines test month 13, a two-digit CVV and an empty holder.
        pay(payment, "4111 1111 1111 1112", "12/35", "123", "Jane Roe");
        assertEquals(app.getString(R.string.invalid_card_number), fieldError(payment, R.id.card_number_container));
        pay(payment, CARD, "13/35", "123", "Jane Roe");
        assertEquals(app.getString(R.string.invalid_card_expiry), fieldError(payment, R.id.card_expiry_container));
        pay(payment, CARD, "12/35", "12", "Jane Roe");
        assertEquals(app.getString(R.string.invalid_card_cvv), fieldError(payment, R.id.card_cvv_container));
        pay(payment, CARD, "12/35", "123", "");
        assertEquals(app.getString(R.string.empty_card_holder), fieldError(payment, R.id.card_holder_container));

        // Every field is valid but the gateway declines: the failure screen opens, no order
        // exists, and the postcard stays in the cart.
        pay(payment, CARD, "12/35", "123", "Jane Roe");
        PaymentFailActivity failed = next(PaymentFailActivity.class);
        assertTrue(backend.state.orders.isEmpty());
        assertEquals("cart", postcard.status);

        // Try again returns to the same PaymentTypeActivity instance with its fields kept, so Pay
        // can be tapped again once a paying gateway is set.
        tap(failed, R.id.try_again_button);
        assertTrue(top() == payment);
        PayingGateway gateway = new PayingGateway();
        backend.setGateway(gateway);
        tap(payment, R.id.pay_button);
        waitFor("the payment", () -> payment.isFinishing());
        // Success shows a toast, finishes the card form and starts Home with CLEAR_TOP.
        assertEquals(app.getString(R.string.payment_successful), ShadowToast.getTextOfLatestToast());
        Intent home = nextIntent();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertEquals(1, backend.state.orders.size());
        // The gateway receives the card number with its spaces removed, inside a JSON payload
        // behind a fixed prefix.
        assertEquals("COMMON.ACCEPT.INAPP.PAYMENT {\"cardNumber\":\"4111111111111111\",\"expirationDate\":\"12/35\",\"cardCode\":\"123\"}",
                gateway.paymentData.get(0));
    }

    /**
     * Paid: the backend charges what the cart summary showed (coupon, then tax), places the
     * order with the sender address and coupon, and the cart is empty afterwards.
     */
    @Test
    public void paidOrderChargesTheCartTotal() {
        State.User user = shopper();
        postcardInBackend(user, "cart", "Postcard");
        postcardInBackend(user, "cart", "Birthday card").price = "4.99";
        PayingGateway gateway = new PayingGateway();
        backend.setGateway(gateway);
        HomeActivity home = logIn(EMAIL, PASSWORD);
        CartItemListActivity cart = openCart(home);
        tap(cart, R.id.coupon_card_view);
        CouponsListActivity coupons = next(CouponsListActivity.class);
        // The first of the two listed coupons is applied, and the coupon list finishes once it
        // takes effect.
        tapRow(list(coupons, R.id.coupons_list_view, 2), 0, R.id.apply_button);
        waitFor("the coupon", coupons::isFinishing);
        top();
        // Row 4 of the summary is the total: 7.99 minus the 0.80 discount gives 7.19, and the 0.57
        // tax makes 7.76.
        String shown = summary(cart).get(4);
        assertEquals("Total $7.76", shown);

        PaymentTypeActivity payment = checkout(cart);
        pay(payment, CARD, "12/35", "123", "Jane Roe");
        // The Home reached is the same instance the user logged in to.
        assertTrue(next(HomeActivity.class) == home);
        // The amount charged matches the total the cart showed.
        assertEquals(new BigDecimal("7.76"), gateway.charged.get(0));
        State.Order order = backend.state.orders.get(0);
        assertEquals("7.76", order.paidAmount);
        assertEquals("0.80", order.discount);
        assertEquals("0.57", order.tax);
        assertEquals("WELCOME10", order.couponCode);
        // The address is stored as a JSON string built from the profile's sender fields; the
        // failure message prints it.
        assertTrue(order.address, order.address.contains("\"f_name\":\"Jane\"") && order.address.contains("\"street_address_line1\":\"5 Oak Avenue\""));
        assertEquals(2, order.products.size());

        CartItemListActivity empty = openCart(home);
        // The order empties the cart, so reopening it shows the no-items view.
        assertTrue(shown(empty, R.id.no_cart_item_view_group));
    }
}
