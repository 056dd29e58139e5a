/*
 * Covers the home screen after login: the banner, card, book and offer rows, every navigation
 * entry, the banner video, and the offline screen. Most tests start from homeLoaded, which
 * registers a user in the stub backend, logs in and waits for the seven home rows. The row and
 * tapDrawerItem helpers scroll before looking for views, because a RecyclerView binds only rows
 * that are laid out.
 */
package com.dortevel.inmate.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.dortevel.inmate.AppHost;
import com.dortevel.inmate.R;
import com.dortevel.inmate.address.AddressBookActivity;
import com.dortevel.inmate.cart.CartItemListActivity;
import com.dortevel.inmate.contactUs.ContactUsActivity;
import com.dortevel.inmate.faq.FAQActivity;
import com.dortevel.inmate.login.LoginActivity;
import com.dortevel.inmate.order.OrderListActivity;
import com.dortevel.inmate.policy.PolicyActivity;
import com.dortevel.inmate.profile.ProfileActivity;
import com.dortevel.inmate.savedItems.SavedItemListActivity;
import com.dortevel.inmate.termsOfUse.TermsOfUseActivity;
import com.dortevel.inmate.widget.CircleIndicator;
import com.dortevel.inmate.youtube.YoutubeActivity;

import org.junit.Test;

import java.util.ArrayList;

import stubs.backend.State;

/** The home screen and its navigation, and the banner video. */
public class HomeTest extends AppHost {

    /** Logs in as Jane, who has a first name and a picture, and waits for the home list. */
    private HomeActivity homeLoaded() {
        State.User user = registeredUser(EMAIL, PASSWORD);
        user.firstName = "Jane";
        // The picture is served by the stub backend, so the drawer header can load it as a bitmap.
        user.imageUrl = backend.baseUrl + "images/library_1.png";
        HomeActivity home = logIn(EMAIL, PASSWORD);
        // The home rows come from the server, so the count of seven is polled: a banner, four card
        // types, books and offers.
        waitFor("the home list", () -> homeList(home).getAdapter().getItemCount() == 7);
        return home;
    }

    private static RecyclerView homeList(Activity home) {
        return home.findViewById(R.id.homeRecyclerView);
    }

    /** The row at that position of the home list, scrolled into view. */
    private View row(Activity home, int position) {
        RecyclerView list = homeList(home);
        // Scrolling and then idling lets the list bind the row. findViewHolderForAdapterPosition
        // returns null for a row that is not laid out, and the assertion turns that into a clear
        // failure.
        list.scrollToPosition(position);
        idle();
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull("row " + position + " is shown", holder);
        return holder.itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void homeShowsBannersCardsBooksAndOffers() {
        HomeActivity home = homeLoaded();
        ((DrawerLayout) home.findViewById(R.id.home_drawer_layout)).openDrawer(GravityCompat.START);
        idle();
        assertEquals("Jane", text(home, R.id.navigation_profile_name));
        ImageView picture = home.findViewById(R.id.navigation_profile_icon);
        // The profile picture is downloaded, so the test waits until the icon holds a bitmap
        // rather than any other drawable.
        waitFor("the profile picture", () -> picture.getDrawable() instanceof BitmapDrawable);

        View banner = row(home, 0);
        ViewPager pager = banner.findViewById(R.id.home_banner_view_pager);
        CircleIndicator indicator = banner.findViewById(R.id.home_banner_circle_indicator);
        // Three banners give three pages and one indicator dot each.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(3, indicator.getChildCount());

        assertEquals("Starting at $2.99", text(row(home, 1), R.id.card_type_price_text_view));
        assertEquals("Starting at $4.99", text(row(home, 2), R.id.card_type_price_text_view));
        assertEquals("Starting at $5.99", text(row(home, 3), R.id.card_type_price_text_view));
        assertEquals("Starting at $9.99", text(row(home, 4), R.id.card_type_price_text_view));

        RecyclerView books = row(home, 5).findViewById(R.id.recommended_books_recycler_view);
        assertEquals(5, books.getAdapter().getItemCount());
        RecyclerView offers = row(home, 6).findViewById(R.id.offer_list_recycler_view);
        assertEquals(3, offers.getAdapter().getItemCount());

        // Position 1 of the books list holds "Moby Dick". Its click opens the shop page for book 2
        // in a browser, caught as the next started intent.
        View firstBook = books.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("Moby Dick", text(firstBook, R.id.book_title_label));
        firstBook.performClick();
        Intent browser = nextIntent();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(backend.baseUrl + "pages/shop.html?book=2", browser.getDataString());
    }

    /** Taps the drawer entry with that title, as the user does with the drawer open. */
    private void tapDrawerItem(Activity home, String title) {
        ((DrawerLayout) home.findViewById(R.id.home_drawer_layout)).openDrawer(GravityCompat.START);
        idle();
        ViewGroup drawer = home.findViewById(R.id.home_navigation_view);
        // The navigation view's first child is the menu list. Scrolling it to the end and idling
        // lays out the lower entries before the text search.
        RecyclerView menu = (RecyclerView) drawer.getChildAt(0);
        menu.scrollToPosition(menu.getAdapter().getItemCount() - 1);
        idle();
        ArrayList<View> found = new ArrayList<>();
        drawer.findViewsWithText(found, title, View.FIND_VIEWS_WITH_TEXT);
        assertFalse("no drawer item " + title, found.isEmpty());
        View item = found.get(0);
        while (!item.isClickable()) item = (View) item.getParent();
        item.performClick();
        idle();
    }

    @Test
    public void everyDrawerAndBottomItemOpensItsScreen() {
        HomeActivity home = homeLoaded();

        tap(home, R.id.cart_option);
        next(CartItemListActivity.class);
        pressBack();
        tap(home, R.id.orders_option);
        next(OrderListActivity.class);
        pressBack();
        tap(home, R.id.address_book_option);
        next(AddressBookActivity.class);
        pressBack();

        // Each pair is a drawer title and the screen it must open; pressBack returns to home
        // before the next entry.
        Object[][] drawer = {{"My Orders", OrderListActivity.class}, {"Saved items", SavedItemListActivity.class},
                {"Terms of use", TermsOfUseActivity.class}, {"Policies", PolicyActivity.class},
                {"FAQ", FAQActivity.class}, {"Contact us", ContactUsActivity.class}};
        for (Object[] entry : drawer) {
            tapDrawerItem(home, (String) entry[0]);
            // The cast is unchecked because the table holds the classes as Object.
            next((Class<? extends Activity>) entry[1]);
            pressBack();
        }
        tap(home, R.id.navigation_profile_view);
        next(ProfileActivity.class);
    }

    /** The banner page the pager shows after the user swipes to it. */
    private View swipeToBanner(ViewPager pager, int page) {
        // Passing false jumps without animation, so after idling the pager's scroll offset already
        // sits on the requested page.
        pager.setCurrentItem(page, false);
        idle();
        // ViewPager children are not kept in page order, so the shown page is the child whose left
        // edge equals the current scroll offset.
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) return pager.getChildAt(i);
        }
        throw new AssertionError("banner " + page + " is not shown");
    }

    @Test
    public void aBannerWithAVideoPlaysIt() {
        HomeActivity home = homeLoaded();
        ViewPager pager = row(home, 0).findViewById(R.id.home_banner_view_pager);

        // A banner without a video starts nothing: the next screen is the video of banner 3.
        swipeToBanner(pager, 0).performClick();
        // Page 2 is the third banner. The next screen started must be its video, which shows that
        // the tap on page 0 started nothing.
        swipeToBanner(pager, 2).performClick();
        YoutubeActivity video = next(YoutubeActivity.class);
        WebView player = video.findViewById(R.id.web_view);
        // The player loads the video page from the stub backend's base URL.
        assertEquals(backend.baseUrl + "pages/video.html", shadowOf(player).getLastLoadedUrl());
    }

    @Test
    public void withoutConnectionTryAgainLoadsTheHomeScreen() {
        registeredUser(EMAIL, PASSWORD);
        LoginActivity login = startToLogin();
        type(login, R.id.login_email_edit_text, EMAIL);
        type(login, R.id.login_password_edit_text, PASSWORD);
        tap(login, R.id.login_button);
        // The login's intent to home is captured without being launched, so connectivity can be
        // cut first and the home screen starts offline.
        Intent toHome = nextIntent();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // The active network is kept so it can be restored before try again is tapped.
        shadowOf(connectivity).setActiveNetworkInfo(null);

        HomeActivity home = launch(toHome);
        assertTrue(shown(home, R.id.no_internet_view_container));
        assertFalse(shown(home, R.id.homeRecyclerView));

        shadowOf(connectivity).setActiveNetworkInfo(network);
        // Try again reloads with the network back, and the list replaces the offline view.
        tap(home, R.id.try_again_button);
        waitFor("the home list", () -> homeList(home).getAdapter().getItemCount() == 7);
        assertFalse(shown(home, R.id.no_internet_view_container));
        assertTrue(shown(home, R.id.homeRecyclerView));
    }
}
