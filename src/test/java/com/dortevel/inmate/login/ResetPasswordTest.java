/*
 * Exercises the forgot-password screen opened from login: an e-mail requests a code, which the
 * backend records, and submitReset fills the code and both password fields and reads the error
 * under a chosen field. One test completes a reset while the device token expires midway and
 * checks that the new password reached the backend. The other checks each form rule in turn, a
 * request for an unknown address, and a wrong code that leaves the old password and the reset
 * screen in place.
 */
package com.dortevel.inmate.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.dortevel.inmate.AppHost;
import com.dortevel.inmate.R;

import org.junit.Test;

import stubs.backend.State;

/** Forgot password: a code is mailed, and with it a new password is set. */
public class ResetPasswordTest extends AppHost {

    /**
     * Passes the length rule that rejects abc1 and differs from PASSWORD, so the mismatch check
     * can pair the two.
     */
    private static final String NEW_PASSWORD = "changed456";

    @Test
    public void resetsThePasswordWithTheMailedCode() {
        State.User user = registeredUser(EMAIL, PASSWORD);
        LoginActivity login = startToLogin();
        tap(login, R.id.login_forget_password_text_button);
        type(login, R.id.forgot_password_email_id_edit_text, EMAIL);
        tap(login, R.id.forgot_password_send_activation_text_button);
        // The code exists in the backend only once the snackbar confirms it was sent.
        waitFor("the code sent", () -> login.getString(R.string.activation_code_sent).equals(snackbar(login)));

        backend.expireTokens(); // the device token runs out mid-job: it is renewed and the call repeated
        // backend.lastCode gives the code just mailed, so this reset goes through with it.
        submitReset(login, backend.lastCode(EMAIL), NEW_PASSWORD, NEW_PASSWORD, R.id.forgot_password_activation_code_container);

        // An empty back stack means the reset screen closed and login shows again.
        waitFor("the login screen again", () -> login.getSupportFragmentManager().getBackStackEntryCount() == 0);
        // The backend user now holds the new password.
        assertEquals(NEW_PASSWORD, user.password);
        assertTrue(shown(login, R.id.login_button));
    }

    @Test
    public void resetChecksTheFormAndRejectsAWrongCode() {
        State.User user = registeredUser(EMAIL, PASSWORD);
        LoginActivity login = startToLogin();
        tap(login, R.id.login_forget_password_text_button);

        tap(login, R.id.forgot_password_send_activation_text_button);
        assertEquals(login.getString(R.string.empty_email), fieldError(login, R.id.forgot_password_email_id_container));
        type(login, R.id.forgot_password_email_id_edit_text, "nobody@example.com");
        tap(login, R.id.forgot_password_send_activation_text_button);
        // An unknown address is refused by the server, and its text is shown as sent.
        waitFor("the server's message", () -> "No account is registered with this e-mail address.".equals(snackbar(login)));

        // The e-mail field stays locked after a request: the user goes back and opens the screen again.
        assertFalse(login.findViewById(R.id.forgot_password_email_id_edit_text).isEnabled());
        // Back closes the locked screen, so a fresh one accepts the e-mail again.
        pressBack();
        tap(login, R.id.login_forget_password_text_button);
        type(login, R.id.forgot_password_email_id_edit_text, EMAIL);
        tap(login, R.id.forgot_password_send_activation_text_button);
        // Waits until the backend holds a code for the address before the form checks.
        waitFor("the code mailed", () -> backend.lastCode(EMAIL) != null);

        // Each call fails one client check, the container naming where the error shows: empty
        // code, a three-digit code too short, empty password, the short abc1, then differing
        // passwords.
        assertEquals(login.getString(R.string.empty_otp), submitReset(login, "", NEW_PASSWORD, NEW_PASSWORD, R.id.forgot_password_activation_code_container));
        assertEquals(login.getString(R.string.activation_code_length), submitReset(login, "123", NEW_PASSWORD, NEW_PASSWORD, R.id.forgot_password_activation_code_container));
        assertEquals(login.getString(R.string.empty_password), submitReset(login, "123456", "", "", R.id.forgot_password_new_password_container));
        assertEquals(login.getString(R.string.password_rule_length), submitReset(login, "123456", "abc1", "abc1", R.id.forgot_password_new_password_container));
        assertEquals(login.getString(R.string.password_mismatch), submitReset(login, "123456", NEW_PASSWORD, PASSWORD, R.id.forgot_password_confirm_password_container));

        // Picks a six-digit code sure to differ from the mailed one: 111111 if the code happens to
        // be 000000, otherwise 000000.
        String wrongCode = backend.lastCode(EMAIL).equals("000000") ? "111111" : "000000";
        submitReset(login, wrongCode, NEW_PASSWORD, NEW_PASSWORD, R.id.forgot_password_activation_code_container);
        waitFor("the server's message", () -> "The reset code is incorrect.".equals(snackbar(login)));
        // The rejected code leaves the password as it was and the reset screen still on the back
        // stack.
        assertEquals(PASSWORD, user.password);
        assertEquals(1, login.getSupportFragmentManager().getBackStackEntryCount());
    }

    /** Fills the code and the new password, taps "confirm" and returns the error under the container. */
    private String submitReset(Activity screen, String code, String password, String confirm, int container) {
        // formError takes the button, then the field ids and their values in matching order, and
        // the container to read.
        return formError(screen, R.id.forgot_password_confirm_button, new int[] {R.id.forgot_password_activation_code_edit_text,
                R.id.forgot_password_new_password_edit_text, R.id.forgot_password_confirm_password_edit_text},
                new String[] {code, password, confirm}, container);
    }
}
