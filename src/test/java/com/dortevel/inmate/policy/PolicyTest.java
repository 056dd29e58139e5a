/*
 * Checks the policy screen reached from the drawer: a view pager with two tabs, each page a
 * WebView showing HTML from the stub server. It also checks that Retry still loads the policy
 * after an offline failure and a rotation. Page content is read through Robolectric's WebView
 * shadow, which keeps the last data passed to loadData.
 */
package com.dortevel.inmate.policy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.dortevel.inmate.R;
import com.dortevel.inmate.cart.ShopHost;
import com.dortevel.inmate.home.HomeActivity;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;

public class PolicyTest extends ShopHost {

    private String html(Fragment page) {
        // The page must already be created: a fragment with no view yet has nothing to read.
        return shadowOf((WebView) page.getView().findViewById(R.id.policy_data_view)).getLastLoadData().data;
    }

    /** Two tabs, privacy and cookie policy, each showing its HTML from the server. */
    @Test
    public void privacyAndCookieTabsShowTheirHtml() {
        PolicyActivity policy = fromDrawer(R.id.ic_policy, PolicyActivity.class);
        ViewPager pager = policy.findViewById(R.id.viewpager);
        // Tabs and pages are read only once the pager has an adapter.
        waitFor("the policy", () -> pager.getAdapter() != null);
        TabLayout tabs = policy.findViewById(R.id.tabs);
        assertEquals(app.getString(R.string.privacy_policy), tabs.getTabAt(0).getText().toString());
        assertEquals(app.getString(R.string.cookie_policy), tabs.getTabAt(1).getText().toString());
        ViewPagerAdapter pages = (ViewPagerAdapter) pager.getAdapter();
        assertTrue(html(pages.getItem(0)).contains("<h2>Privacy Policy</h2>"));
        // Selecting tab 1 moves the pager to page 1, which is checked after the looper runs.
        tabs.getTabAt(1).select();
        idle();
        assertEquals(1, pager.getCurrentItem());
        assertTrue(html(pages.getItem(1)).contains("<h2>Cookie Policy</h2>"));
    }

    /** Offline, the user turns the device; back online, Retry loads the policy. */
    @Test
    public void retryAfterTurningTheDeviceLoadsThePolicy() {
        registeredUser(EMAIL, PASSWORD);
        HomeActivity home = logIn(EMAIL, PASSWORD);
        // Offline, the first load fails, and the snackbar's action is tapped after the rotation
        // once the connection is back.
        connection(false);
        drawer(home, R.id.ic_policy);
        next(PolicyActivity.class);
        rotate();
        connection(true);
        // top() is read again here rather than using the screen from before the rotation.
        top().findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        waitFor("the policy", () -> !shown(top(), R.id.progress_bar_view));
        assertNull(snackbar(top()));
    }
}
