/*
 * Checks the order list and order details screens against orders placed through ShopHost's
 * checkout helpers, with a paying gateway set on the backend. twoOrders builds the shared case: a
 * cart postcard is paid, that order is back-dated, then a second card at a higher price is paid.
 * orders opens the list from the bottom navigation and returns the fragment inside it. Rows and
 * their fields are read through list, row and rowText.
 */
package com.dortevel.inmate.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;

import com.dortevel.inmate.R;
import com.dortevel.inmate.cart.ShopHost;
import com.dortevel.inmate.home.HomeActivity;
import com.dortevel.inmate.order.details.OrderDetailsActivity;

import org.junit.Test;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import stubs.backend.State;

public class OrdersTest extends ShopHost {

    /** Two orders paid through the app (a paying gateway installed); the first one a while ago. */
    private HomeActivity twoOrders() {
        State.User user = shopper();
        postcardInBackend(user, "cart", "Postcard");
        // Without a paying gateway the backend declines, so both orders need this one set before
        // placeOrder.
        backend.setGateway(new PayingGateway());
        HomeActivity home = placeOrder(logIn(EMAIL, PASSWORD));
        // The first placed order is back-dated in the backend's date format, so the two rows show
        // different dates; the list shows it as 03/05/2024.
        backend.state.orders.get(0).date = "2024-03-05 09:30";
        // The second card costs 4.99, so the two totals differ: $5.39 for it against $3.23 for the
        // postcard.
        postcardInBackend(user, "cart", "Birthday card").price = "4.99";
        return placeOrder(home);
    }

    private OrderListFragment orders(HomeActivity home) {
        bottomNavigation(home, R.id.orders_option);
        OrderListActivity screen = next(OrderListActivity.class);
        // The list lives in the fragment hosted in order_container.
        return (OrderListFragment) screen.getSupportFragmentManager().findFragmentById(R.id.order_container);
    }

    /** My orders, newest first, with their dates, amounts, status and products. */
    @Test
    public void ordersNewestFirst() {
        OrderListFragment orders = orders(twoOrders());
        RecyclerView list = list(orders.getActivity(), R.id.order_recycler_view, 2);
        // Newest first: 1002, placed second with today's date, is row 0, and 1001 is row 1.
        assertEquals("Order ID: 1002", rowText(list, 0, R.id.order_id));
        assertEquals(LocalDate.now().format(DateTimeFormatter.ofPattern("MM/dd/yyyy")), rowText(list, 0, R.id.ordered_on_date));
        assertEquals("$5.39", rowText(list, 0, R.id.order_amount));
        assertEquals("Order Placed", rowText(list, 0, R.id.order_status));
        assertEquals("Order ID: 1001", rowText(list, 1, R.id.order_id));
        assertEquals("03/05/2024", rowText(list, 1, R.id.ordered_on_date));
        assertEquals("$3.23", rowText(list, 1, R.id.order_amount));
        // Each order row holds its own product list; the older order has the one postcard.
        RecyclerView products = row(list, 1).itemView.findViewById(R.id.my_order_items_recycler_view);
        assertEquals(1, products.getAdapter().getItemCount());
    }

    /** A tapped order shows its number, amount, sender and products with their recipients. */
    @Test
    public void orderDetails() {
        OrderListFragment orders = orders(twoOrders());
        tapRow(list(orders.getActivity(), R.id.order_recycler_view, 2), 0, 0);
        OrderDetailsActivity details = next(OrderDetailsActivity.class);
        RecyclerView products = list(details, R.id.product_list_view, 1);
        assertEquals("1002", text(details, R.id.order_number_text));
        assertEquals("$5.39", text(details, R.id.amount_paid_text));
        assertEquals("Jane Roe", text(details, R.id.name_text));
        // The sender comes from the shopper's profile, with the address lines joined by newlines.
        assertEquals("5 Oak Avenue\nLos Angeles CA 90001\nUSA", text(details, R.id.address_text));
        assertEquals("Order Placed", text(details, R.id.status_text));
        assertEquals("Birthday card", rowText(products, 0, R.id.product_title_text));
        assertEquals("$4.99", rowText(products, 0, R.id.product_amount_text));
        // The recipient's address stays hidden until the expand icon is tapped.
        tapRow(products, 0, R.id.expand_icon);
        assertTrue(row(products, 0).itemView.findViewById(R.id.order_detail_item_to_address).isShown());
        assertTrue(rowText(products, 0, R.id.order_detail_item_to_address).startsWith("John Doe\nInmate ID: A-1234\n\nCounty Jail\n1 Main Street"));
    }

    /**
     * No orders yet: offline the list offers Retry; back online it shows that there are none,
     * also after the user turned the device.
     */
    @Test
    public void noOrdersAndNoConnection() {
        registeredUser(EMAIL, PASSWORD);
        HomeActivity home = logIn(EMAIL, PASSWORD);
        // The device goes offline before the list opens, so it shows the no-internet snackbar. Its
        // action is tapped after reconnecting, and the empty list then loads.
        connection(false);
        OrderListFragment orders = orders(home);
        assertEquals(app.getString(R.string.internet_not_available), snackbar(orders.getActivity()));
        connection(true);
        orders.getActivity().findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        waitFor("the empty list", () -> shown(orders.getActivity(), R.id.no_order_view_group));
        // Rotating recreates the screen, so the new instance is read through top() rather than
        // orders.getActivity(), and it counts as ready once its progress bar is gone.
        rotate();
        waitFor("the empty list again", () -> !shown(top(), R.id.progress_bar_view));
        assertTrue(shown(top(), R.id.no_order_view_group));
    }
}
