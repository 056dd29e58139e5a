package com.dortevel.inmate.cart;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.dortevel.inmate.AppHost;
import com.dortevel.inmate.R;
import com.dortevel.inmate.address.AddressBookActivity;
import com.dortevel.inmate.crop.ui.CropActivity;
import com.dortevel.inmate.home.HomeActivity;
import com.dortevel.inmate.payment.PaymentTypeActivity;
import com.dortevel.inmate.payment.fromAddress.FromAddressActivity;
import com.dortevel.inmate.postcard.BottomSheetImageListFragment;
import com.dortevel.inmate.postcard.PostCardActivity;
import com.dortevel.inmate.postcard.preview.PostcardPreviewActivity;
import com.google.android.material.navigation.NavigationView;

import org.robolectric.annotation.GraphicsMode;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import stubs.backend.State;
import stubs.gateway.Gateway;

/**
 * Steps the shop tests share: a postcard saved through its editor or held by the backend, the
 * drawer, the bottom navigation, the checkout. Images on the card are decoded as on a device
 * (native graphics).
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class ShopHost extends AppHost {

    /** The card a test pays with (passes the Luhn check). */
    protected static final String CARD = "4111 1111 1111 1111";

    /** A gateway that pays every charge and keeps what it charged (tests alone install it). */
    public static class PayingGateway implements Gateway {
        public final List<BigDecimal> charged = new ArrayList<>();
        public final List<String> paymentData = new ArrayList<>();

        @Override
        public boolean charge(String dataDescriptor, String dataValue, BigDecimal amount) {
            charged.add(amount);
            paymentData.add(dataDescriptor + " " + dataValue);
            return true;
        }
    }

    protected String rowText(RecyclerView list, int position, int id) {
        return ((TextView) row(list, position).itemView.findViewById(id)).getText().toString();
    }

    /** The rows of a list waited for until it holds the count. */
    protected RecyclerView list(android.app.Activity screen, int id, int count) {
        RecyclerView list = screen.findViewById(id);
        waitFor(count + " rows", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == count);
        return list;
    }

    /** Taps an item of the home screen's drawer. */
    protected void drawer(HomeActivity home, int itemId) {
        ((NavigationView) home.findViewById(R.id.home_navigation_view)).getMenu().performIdentifierAction(itemId, 0);
        idle();
    }

    /** A registered user logs in and opens the screen behind a drawer item. */
    protected <T extends android.app.Activity> T fromDrawer(int itemId, Class<T> screen) {
        registeredUser(EMAIL, PASSWORD);
        drawer(logIn(EMAIL, PASSWORD), itemId);
        return next(screen);
    }

    /** Taps an item of the home screen's bottom navigation. */
    protected void bottomNavigation(HomeActivity home, int itemId) {
        tap(home, itemId);
    }

    private android.net.NetworkInfo network;

    /** The device's connection goes (false) or comes back (true). */
    protected void connection(boolean on) {
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (!on && manager.getActiveNetworkInfo() != null) {
            network = manager.getActiveNetworkInfo();
        }
        shadowOf(manager).setActiveNetworkInfo(on ? network : null);
    }

    /**
     * A postcard the backend holds as it stores one after savePostCardData/ (front image, back
     * text, recipient), in the status ("saved" or "cart").
     */
    protected State.Product postcardInBackend(State.User user, String status, String name) {
        State.Product product = new State.Product();
        product.id = String.valueOf(100 + backend.state.products.size());
        product.uuid = user.uuid;
        product.type = "1";
        product.name = name;
        product.thumbnail = backend.baseUrl + "images/library_1.png";
        product.price = "2.99";
        product.status = status;
        product.updated = "2024-03-05T10:00:00Z";
        product.toAddress = "{\"f_name\":\"John\",\"l_name\":\"Doe\",\"inmate_number\":\"A-1234\","
                + "\"facility_name\":\"County Jail\",\"street_address_line1\":\"1 Main Street\","
                + "\"street_address_line2\":\"\",\"city_name\":\"\",\"initials\":\"\",\"zipCode\":\"10001\",\"country_name\":\"\"}";
        product.fields.put("border_id", "");
        product.fields.put("border_url", "");
        product.fields.put("front", "{\"layout_type\":\"1\",\"component_data\":{}}");
        product.fields.put("back", "{\"layout_type\":\"4\",\"component_data\":{}}");
        backend.state.products.add(product);
        return product;
    }

    /** Home card "Postcard": a library image on the front and on the back, the recipient, Next. */
    protected PostcardPreviewActivity savePostcard(HomeActivity home) {
        RecyclerView cards = home.findViewById(R.id.homeRecyclerView);
        waitFor("the home cards", () -> cards.getAdapter() != null && cards.getAdapter().getItemCount() > 1);
        tapRow(cards, 1, 0);
        PostCardActivity editor = next(PostCardActivity.class);
        tap(editor, R.id.postcard_front_add_image_label);
        pickLibraryImage(editor);
        tap(editor, R.id.postcard_flip_button);
        advance(2000);
        tap(editor, R.id.addImageContainer);
        pickLibraryImage(editor);
        tap(editor, R.id.addAddressLabel);
        AddressBookActivity book = next(AddressBookActivity.class);
        tapRow(list(book, R.id.address_list_recycler_view, 1), 0, R.id.address_list_item);
        top();
        tap(editor, R.id.postcard_next_button);
        return next(PostcardPreviewActivity.class);
    }

    /** The image-source sheet's Library tab: the first image, cropped as it comes. */
    private void pickLibraryImage(FragmentActivity editor) {
        Fragment sheet = null;
        for (Fragment fragment : editor.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof BottomSheetImageListFragment) sheet = fragment;
        }
        assertNotNull("the image-source sheet", sheet);
        Fragment library = sheet.getChildFragmentManager().findFragmentById(R.id.bottom_sheet_container);
        RecyclerView images = library.getView().findViewById(R.id.horizontal_gallery_list);
        waitFor("the library images", () -> images.getAdapter() != null && images.getAdapter().getItemCount() > 0);
        tapRow(images, 0, R.id.gallery_image_view);
        CropActivity crop = next(CropActivity.class);
        waitFor("the image to crop", () -> !shown(crop, R.id.crop_progress_bar));
        ((Toolbar) crop.findViewById(R.id.crop_toolbar)).getMenu().performIdentifierAction(R.id.ic_save, 0);
        top();
        waitFor("the image on the card", () -> !shown(editor, R.id.progress_bar_view));
    }

    /** The bottom navigation's cart, waited for until its list is loaded. */
    protected CartItemListActivity openCart(HomeActivity home) {
        bottomNavigation(home, R.id.cart_option);
        CartItemListActivity cart = next(CartItemListActivity.class);
        waitFor("the cart", () -> !shown(cart, R.id.progress_bar_view));
        return cart;
    }

    /** The cart summary's rows as "title amount". */
    protected List<String> summary(CartItemListActivity cart) {
        RecyclerView rows = cart.findViewById(R.id.cart_details_recycler_view);
        List<String> lines = new ArrayList<>();
        for (int i = 0; i < rows.getAdapter().getItemCount(); i++) {
            lines.add(rowText(rows, i, R.id.item_title) + " " + rowText(rows, i, R.id.item_price));
        }
        return lines;
    }

    /** Cart "continue" and the sender address as the profile pre-fills it: the payment screen. */
    protected PaymentTypeActivity checkout(CartItemListActivity cart) {
        tap(cart, R.id.continue_button);
        FromAddressActivity from = next(FromAddressActivity.class);
        waitFor("the profile", () -> !shown(from, R.id.progress_bar_view) && !text(from, R.id.first_name_edit_text).isEmpty());
        tap(from, R.id.pay_button);
        return next(PaymentTypeActivity.class);
    }

    /** Fills the card form and taps Pay. */
    protected void pay(PaymentTypeActivity payment, String number, String expiry, String cvv, String name) {
        type(payment, R.id.card_number_edit_text, number);
        type(payment, R.id.card_expiry_edit_text, expiry);
        type(payment, R.id.card_cvv_edit_text, cvv);
        type(payment, R.id.card_holder_edit_text, name);
        tap(payment, R.id.pay_button);
    }

    /** A user whose profile holds the sender address the checkout pre-fills. */
    protected State.User shopper() {
        State.User user = registeredUser(EMAIL, PASSWORD);
        user.firstName = "Jane";
        user.lastName = "Roe";
        user.streetLine1 = "5 Oak Avenue";
        user.zipCode = "90001";
        user.countryId = "1";
        user.stateId = "1";
        user.cityId = "1";
        return user;
    }

    /** Pays for what the cart holds through the app (a paying gateway installed); back on Home. */
    protected HomeActivity placeOrder(HomeActivity home) {
        CartItemListActivity cart = openCart(home);
        PaymentTypeActivity payment = checkout(cart);
        pay(payment, CARD, "12/35", "123", "Jane Roe");
        return next(HomeActivity.class);
    }
}
