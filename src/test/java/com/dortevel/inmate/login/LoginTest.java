/*
 * Logs in through the login screen with e-mail and password or with Google, and checks the user
 * record in backend.state and the ids stored in Prefs. The password tests register users first and
 * meet the form checks in the order empty e-mail, invalid e-mail, empty password, then the
 * server's refusals. The Google tests tap the Google button, check that the Play services sign-in
 * activity is launched, and answer it with a result as that activity would.
 */
package com.dortevel.inmate.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.dortevel.inmate.AppHost;
import com.dortevel.inmate.R;
import com.dortevel.inmate.data.Prefs;
import com.dortevel.inmate.home.HomeActivity;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import stubs.backend.State;

/** Login with e-mail and password, and Google login. */
public class LoginTest extends AppHost {

    @Test
    public void logsInWithPasswordAndSendsThePushToken() {
        // Registering first gives the backend a user whose uuid the app must store and send with
        // the push token.
        State.User user = registeredUser(EMAIL, PASSWORD);

        HomeActivity home = logIn(EMAIL, PASSWORD);

        assertFalse(home.isFinishing());
        assertEquals(user.uuid, Prefs.getInstance().getUUID());
        assertEquals(EMAIL, Prefs.getInstance().getUserEmailId());
        // The first push token received belongs to the logged-in user.
        assertEquals(user.uuid, backend.state.pushTokens.get(0).uuid);
    }

    @Test
    public void loginChecksTheFieldsAndShowsTheServersText() {
        registeredUser(EMAIL, PASSWORD);
        State.User unverified = registeredUser("new@example.com", PASSWORD);
        // An unverified user passes the form checks but is refused by the server.
        unverified.verified = false;
        LoginActivity login = startToLogin();

        tap(login, R.id.login_button);
        assertEquals(login.getString(R.string.empty_email), fieldError(login, R.id.login_email_container));
        // Has no top-level domain, so it fails the format check.
        type(login, R.id.login_email_edit_text, "jane@example");
        tap(login, R.id.login_button);
        assertEquals(login.getString(R.string.invalid_email), fieldError(login, R.id.login_email_container));
        type(login, R.id.login_email_edit_text, EMAIL);
        tap(login, R.id.login_button);
        assertEquals(login.getString(R.string.empty_password), fieldError(login, R.id.login_password_container));

        type(login, R.id.login_password_edit_text, "wrong-password1");
        tap(login, R.id.login_button);
        // Server messages arrive later in a snackbar, so they are awaited rather than asserted at
        // once.
        waitForSnackbar(login, "The e-mail address or password is incorrect.");

        type(login, R.id.login_email_edit_text, "new@example.com");
        type(login, R.id.login_password_edit_text, PASSWORD);
        tap(login, R.id.login_button);
        waitForSnackbar(login, "Please verify your e-mail address before logging in.");
        // After the refusal the progress bar is hidden and the stored uuid stays empty.
        assertFalse(shown(login, R.id.progress_bar_view));
        assertEquals("", Prefs.getInstance().getUUID());
    }

    @Test
    public void logsInWithAGoogleAccount() throws Exception {
        LoginActivity login = startToLogin();

        tap(login, R.id.login_google_button);
        assertEquals(SignInHubActivity.class.getName(), nextIntent().getComponent().getClassName());
        // The account picker's answer, as Play services hands it back.
        GoogleSignInAccount account = GoogleSignInAccount.zaa("{\"id\":\"109876543210\",\"email\":\"sam@gmail.com\","
                + "\"givenName\":\"Sam\",\"familyName\":\"Lee\",\"displayName\":\"Sam Lee\","
                + "\"photoUrl\":\"https://example.com/sam.png\",\"expirationTime\":\"" + (System.currentTimeMillis() / 1000 + 3600)
                + "\",\"obfuscatedIdentifier\":\"sam\",\"grantedScopes\":[\"email\",\"profile\"]}");
        // The account travels back under the googleSignInAccount extra.
        answer(login, Activity.RESULT_OK, new Intent().putExtra("googleSignInAccount", account));

        next(HomeActivity.class);
        State.User user = backend.state.userByEmail("sam@gmail.com");
        // The backend creates the user from the Google account, marked verified.
        assertEquals("109876543210", user.googleId);
        assertTrue(user.verified);
        assertEquals("Sam", user.firstName);
        assertEquals("https://example.com/sam.png", user.imageUrl);
        assertEquals(user.uuid, Prefs.getInstance().getUUID());
    }

    @Test
    public void cancelledGooglePickerShowsAToast() {
        LoginActivity login = startToLogin();

        tap(login, R.id.login_google_button);
        nextIntent();
        answer(login, Activity.RESULT_CANCELED, null);

        // A cancelled picker shows a toast, hides the progress bar and creates no user.
        assertEquals("Google login failed at this time!", ShadowToast.getTextOfLatestToast());
        assertFalse(shown(login, R.id.progress_bar_view));
        assertTrue(backend.state.users.isEmpty());
    }

    private void waitForSnackbar(Activity screen, String text) {
        waitFor("the message \"" + text + "\"", () -> text.equals(snackbar(screen)));
    }
}
