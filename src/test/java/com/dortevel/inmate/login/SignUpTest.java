/*
 * Drives the sign-up and e-mail verification screens of LoginActivity through the helpers
 * inherited from AppHost, then checks what the backend's in-memory state recorded. Each test
 * starts at the login screen and opens sign-up by its text button. It then types and taps as a
 * user would, using waitFor wherever the result depends on a server reply. Users, mailed codes and
 * the outbox are read straight from backend.state, so each assertion pairs what the screen shows
 * with what the server stored. Every sign-up submission goes through submitSignUp, which returns
 * the error text of one chosen field container.
 */
package com.dortevel.inmate.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.dortevel.inmate.AppHost;
import com.dortevel.inmate.R;

import org.junit.Test;

import stubs.backend.State;

/** Sign up and e-mail verification with the mailed code. */
public class SignUpTest extends AppHost {

    /**
     * No user holds this address at the start, so sign-up must create one; the verification test
     * registers it itself to reach that screen from a known unverified account.
     */
    private static final String NEW_EMAIL = "sam@example.com";

    @Test
    public void signsUpAndVerifiesTheMailedCode() {
        // The terms box is ticked before submitting, because an unticked box stops the form with a
        // snackbar, as the second test shows.
        LoginActivity login = startToLogin();
        tap(login, R.id.login_sign_up_text_button);
        tap(login, R.id.sign_up_terms_and_condition_check_box);
        backend.expireTokens(); // the device token runs out mid-job: it is renewed and the call repeated
        submitSignUp(login, NEW_EMAIL, PASSWORD, PASSWORD, R.id.sign_up_email_id_container);

        // The verification screen opens only after the server accepted the account, so by then the
        // user exists, still unverified, with the password stored as typed.
        waitFor("the verification screen", () -> shown(login, R.id.email_verification_verify_button));
        // user is the backend's own record, so the later check on user.verified sees the server's
        // change without another lookup.
        State.User user = backend.state.userByEmail(NEW_EMAIL);
        assertFalse(user.verified);
        assertEquals(PASSWORD, user.password);
        assertEquals(NEW_EMAIL, text(login, R.id.email_verification_email_id_edit_text));

        // lastCode gives the most recent code mailed to this address, the one the server now
        // accepts.
        type(login, R.id.email_verification_activation_code_edit_text, backend.lastCode(NEW_EMAIL));
        tap(login, R.id.email_verification_verify_button);

        // Both halves are needed: the verification fragment is off the back stack and its button
        // is gone, so the login screen is in front again.
        waitFor("the login screen again", () -> login.getSupportFragmentManager().getBackStackEntryCount() == 0
                && !shown(login, R.id.email_verification_verify_button));
        assertTrue(user.verified);
        assertTrue(shown(login, R.id.login_button));
        assertEquals(login.getString(R.string.email_verified), snackbar(login));
    }

    @Test
    public void signUpChecksTheFormAndShowsTheServersText() {
        registeredUser(EMAIL, PASSWORD);
        LoginActivity login = startToLogin();
        tap(login, R.id.login_sign_up_text_button);

        // Each submission starts from valid input, changes one field and reads the error under the
        // container it names.
        assertEquals(login.getString(R.string.empty_email), submitSignUp(login, "", PASSWORD, PASSWORD, R.id.sign_up_email_id_container));
        assertEquals(login.getString(R.string.invalid_email), submitSignUp(login, "sam@", PASSWORD, PASSWORD, R.id.sign_up_email_id_container));
        assertEquals(login.getString(R.string.empty_password), submitSignUp(login, NEW_EMAIL, "", "", R.id.sign_up_password_container));
        // "short1" has a letter and a digit, so only the length rule fails; "12345678" is long
        // enough but has no letter, and "lettersonly" has no digit.
        assertEquals(login.getString(R.string.password_rule_length), submitSignUp(login, NEW_EMAIL, "short1", "short1", R.id.sign_up_password_container));
        assertEquals(login.getString(R.string.password_rule_letter), submitSignUp(login, NEW_EMAIL, "12345678", "12345678", R.id.sign_up_password_container));
        assertEquals(login.getString(R.string.password_rule_digit), submitSignUp(login, NEW_EMAIL, "lettersonly", "lettersonly", R.id.sign_up_password_container));
        assertEquals(login.getString(R.string.password_not_matching), submitSignUp(login, NEW_EMAIL, PASSWORD, PASSWORD + "x", R.id.sign_up_confirm_password_container));

        // With a valid form and unticked terms, no field shows an error (null); the refusal comes
        // as a snackbar with a literal text.
        assertNull(submitSignUp(login, NEW_EMAIL, PASSWORD, PASSWORD, R.id.sign_up_confirm_password_container));
        assertEquals("Please accept terms and conditions.", snackbar(login));

        tap(login, R.id.sign_up_terms_and_condition_check_box);
        // EMAIL was registered at the start, so the server refuses it. No verification screen
        // opens, users still holds just that one entry, and no record exists for NEW_EMAIL.
        submitSignUp(login, EMAIL, PASSWORD, PASSWORD, R.id.sign_up_email_id_container);
        waitFor("the server's message", () -> "This e-mail address is already registered.".equals(snackbar(login)));
        assertFalse(shown(login, R.id.email_verification_verify_button));
        assertEquals(1, backend.state.users.size());
        assertNull(backend.state.userByEmail(NEW_EMAIL));
    }

    /** Reached from the sign-up screen's link: a short code, a wrong code, a new code, then the right one. */
    @Test
    public void verificationChecksTheCodeAndSendsANewOne() {
        // The user is made unverified with a known code, so that code can be shown to stop working
        // once a new one is sent.
        State.User user = registeredUser(NEW_EMAIL, PASSWORD);
        user.verified = false;
        user.signUpCode = "482913";
        LoginActivity login = startToLogin();
        tap(login, R.id.login_sign_up_text_button);
        type(login, R.id.sign_up_email_id_edit_text, NEW_EMAIL);
        // The verify link beside the e-mail field opens verification for the typed address, which
        // arrives already filled in.
        tap(login, R.id.sign_up_email_verify_text_button);
        assertEquals(NEW_EMAIL, text(login, R.id.email_verification_email_id_edit_text));

        // Both checks give their result at once: an empty code, then a three-digit code rejected
        // for its length.
        tap(login, R.id.email_verification_verify_button);
        assertEquals(login.getString(R.string.empty_activation_code), fieldError(login, R.id.email_verification_activation_code_container));
        type(login, R.id.email_verification_activation_code_edit_text, "482");
        tap(login, R.id.email_verification_verify_button);
        assertEquals(login.getString(R.string.activation_code_length), fieldError(login, R.id.email_verification_activation_code_container));

        // Six digits pass the form's checks, so the code reaches the server, which rejects it; the
        // user stays unverified.
        type(login, R.id.email_verification_activation_code_edit_text, "111111");
        tap(login, R.id.email_verification_verify_button);
        waitFor("the server's message", () -> "The verification code is incorrect.".equals(snackbar(login)));
        assertFalse(user.verified);

        // Tokens expire just before the resend, so the resend also has to pass through token
        // renewal.
        backend.expireTokens();
        tap(login, R.id.email_verification_resend_activation_text_button);
        waitFor("a new code", () -> login.getString(R.string.verify_email).equals(snackbar(login)));
        // The outbox is counted only after quiet(), and it then holds exactly one mail, the resent
        // code.
        quiet();
        assertEquals(1, backend.state.outbox.size());
        // Once a code has been resent, the e-mail field is disabled.
        assertFalse(login.findViewById(R.id.email_verification_email_id_edit_text).isEnabled());
        // The code set at the start is refused now that a newer one was mailed.
        type(login, R.id.email_verification_activation_code_edit_text, "482913");
        tap(login, R.id.email_verification_verify_button);
        waitFor("the server's message", () -> "The verification code is incorrect.".equals(snackbar(login)));

        type(login, R.id.email_verification_activation_code_edit_text, backend.lastCode(NEW_EMAIL));
        tap(login, R.id.email_verification_verify_button);
        waitFor("the e-mail verified", () -> user.verified);
    }

    /** Fills the sign-up form, taps "create account" and returns the error under the container. */
    private String submitSignUp(Activity screen, String email, String password, String confirm, int container) {
        // The three field ids and the three values pair by index, so email, password and confirm
        // fill their matching fields. A null result means the container shows no error, which the
        // terms check relies on.
        return formError(screen, R.id.sign_up_create_account_button, new int[] {R.id.sign_up_email_id_edit_text,
                R.id.sign_up_password_edit_text, R.id.sign_up_confirm_password_edit_text}, new String[] {email, password, confirm}, container);
    }
}
