/*
 * Opens the terms screen from the drawer and, before login, from the sign-up screen's link. In
 * both cases it checks that the HTML handed to the screen's WebView holds the Terms of Use
 * heading.
 */
package com.dortevel.inmate.termsOfUse;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.dortevel.inmate.R;
import com.dortevel.inmate.cart.ShopHost;
import com.dortevel.inmate.login.LoginActivity;

import org.junit.Test;

public class TermsOfUseTest extends ShopHost {

    /**
     * Waits until Robolectric's shadow of the WebView has recorded a loadData call, which stays
     * null before that, then returns the HTML that was passed in.
     */
    private String html(TermsOfUseActivity terms) {
        WebView page = terms.findViewById(R.id.terms_of_use_description_text_view);
        waitFor("the terms", () -> shadowOf(page).getLastLoadData() != null);
        return shadowOf(page).getLastLoadData().data;
    }

    /** The terms' HTML from the drawer. */
    @Test
    public void termsFromTheDrawer() {
        assertTrue(html(fromDrawer(R.id.ic_terms_of_use, TermsOfUseActivity.class)).contains("<h2>Terms of Use</h2>"));
    }

    /** Before login: the sign-up screen's terms link. */
    @Test
    public void termsFromTheSignUpScreen() {
        LoginActivity login = startToLogin();
        tap(login, R.id.login_sign_up_text_button);
        tap(login, R.id.sign_up_terms_and_condition_label);
        assertTrue(html(next(TermsOfUseActivity.class)).contains("<h2>Terms of Use</h2>"));
    }
}
