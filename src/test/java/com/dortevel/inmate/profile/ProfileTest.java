/*
 * Robolectric tests of the profile screen reached from Home's drawer header: viewing and editing
 * the profile with a camera or gallery photo, field checks, confirmed logout, changing the e-mail
 * with a verification code, changing the password, signing out of Google, and saving after the
 * backend token has expired. Each test seeds a user in the stub backend's State, logs in, opens
 * ProfileActivity through the drawer, then types and taps. It checks both the State record the
 * backend changed and what the screens show. The home field is set when the profile is opened, so
 * later steps can reopen its drawer or check that it was destroyed.
 */
package com.dortevel.inmate.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.dortevel.inmate.AppHost;
import com.dortevel.inmate.R;
import com.dortevel.inmate.data.Prefs;
import com.dortevel.inmate.home.HomeActivity;
import com.dortevel.inmate.login.LoginActivity;
import com.dortevel.inmate.profile.changeEmail.ChangeEmailActivity;
import com.dortevel.inmate.profile.changePassword.ChangePasswordActivity;
import com.dortevel.inmate.profile.editProfile.BottomSheetOpenCameraAndGallery;
import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.backend.State;

/** The profile and its account settings, opened from the drawer header of Home. */
public class ProfileTest extends AppHost {

    /**
     * Set by openProfile, and directly in the Google test; read later to reopen the drawer header
     * or to check that Home was destroyed by logout or an e-mail change.
     */
    private HomeActivity home;

    /** A user who filled in the profile earlier. */
    private State.User userWithProfile() {
        // The returned record is the backend's own, so the tests later read the same object to see
        // what a save changed. The ids 1, 1 and 2 are what the edit form shows as its country,
        // California and San Francisco.
        State.User user = registeredUser(EMAIL, PASSWORD);
        user.firstName = "Jane";
        user.lastName = "Roe";
        user.contact = "555 123 4567";
        user.streetLine1 = "1 Elm St.";
        user.countryId = "1";
        user.stateId = "1";
        user.cityId = "2";
        user.zipCode = "94103";
        return user;
    }

    /** Opens the drawer and returns its header. */
    private View drawerHeader(HomeActivity home) {
        // Frames run both before and after openDrawer, so the header is returned only after the
        // drawer has been driven through its slide.
        DrawerLayout drawer = home.findViewById(R.id.home_drawer_layout);
        slide(drawer);
        drawer.openDrawer(GravityCompat.START);
        slide(drawer);
        // The drawer has one header view, taken at index 0; the profile entry and the first name
        // shown there are looked up inside it.
        return ((NavigationView) home.findViewById(R.id.home_navigation_view)).getHeaderView(0);
    }

    /** The frames that draw the drawer's slide (a drawn frame moves it on). */
    private void slide(DrawerLayout drawer) {
        // Forty frames of 16 ms give 640 ms of animation time. computeScroll after each advance
        // lets the drawer's scroller move by the time that has passed.
        for (int i = 0; i < 40; i++) {
            advance(16);
            drawer.computeScroll();
        }
    }

    private ProfileActivity openProfile() {
        home = logIn(EMAIL, PASSWORD);
        drawerHeader(home).findViewById(R.id.navigation_profile_view).performClick();
        // Runs the work posted by the click before next() looks for the started ProfileActivity.
        idle();
        ProfileActivity profile = next(ProfileActivity.class);
        // The e-mail text is filled only once the loaded profile is bound. Waiting for it as well
        // as for the hidden progress bar keeps assertions off a half-loaded screen.
        waitFrames("the profile", () -> !shown(profile, R.id.progress_bar_view) && !text(profile, R.id.email_text_view).isEmpty());
        return profile;
    }

    private void waitForCity(ProfileActivity profile, String city) {
        // city.equals(...) returns false rather than throwing while the spinner has no selection
        // yet, so the wait simply keeps polling.
        waitFrames("the city " + city, () -> city.equals(((Spinner) profile.findViewById(R.id.city_spinner)).getSelectedItem()));
    }

    private void save(ProfileActivity profile) {
        tapMenu(profile, R.id.profile_toolbar, R.id.ic_save);
    }

    /** Opens the camera-or-gallery sheet from the edit screen and taps one of its options. */
    private void choosePhotoSource(ProfileActivity profile, int option) {
        // The sheet is a child fragment of the fragment in R.id.container. It is searched for
        // there, and if several match, the last one in the list is used.
        tap(profile, R.id.change_photo_text_view);
        BottomSheetOpenCameraAndGallery sheet = null;
        for (Fragment fragment : profile.getSupportFragmentManager().findFragmentById(R.id.container).getChildFragmentManager().getFragments()) {
            if (fragment instanceof BottomSheetOpenCameraAndGallery) {
                sheet = (BottomSheetOpenCameraAndGallery) fragment;
            }
        }
        // If the sheet did not open, sheet is still null here and the test fails at this call.
        sheet.getDialog().findViewById(option).performClick();
        idle();
    }

    /** Waits for the snackbar with the text; it goes after its time. */
    private void seeSnackbar(android.app.Activity screen, String text) {
        // The wait matches on the exact text, so a stale snackbar with other words does not
        // satisfy it.
        waitFrames("the message \"" + text + "\"", () -> text.equals(snackbar(screen)));
        // Advancing 3 s lets the snackbar time out, so a later seeSnackbar sees a newly shown one.
        advance(3000);
    }

    @Test
    public void viewAndEditWithCameraPhoto() {
        // Kept so the backend record can be checked once the save reaches the stub.
        State.User user = userWithProfile();
        ProfileActivity profile = openProfile();
        // The header joins first and last name with a space: "Jane" and "Roe" give "Jane Roe".
        assertEquals("Jane Roe", text(profile, R.id.name_text_view));
        assertEquals(EMAIL, text(profile, R.id.email_text_view));
        deviceTiming();

        tap(profile, R.id.edit_Profile_icon);
        // The city is the last value the edit form restores, so waiting on it means all the
        // spinners have been set.
        waitForCity(profile, "San Francisco");
        assertEquals("Jane", text(profile, R.id.first_name_edit_text));
        assertEquals("555 123 4567", text(profile, R.id.contact_edit_text));
        assertEquals("California", ((Spinner) profile.findViewById(R.id.state_spinner)).getSelectedItem());

        type(profile, R.id.first_name_edit_text, "Janet");
        select(profile, R.id.state_spinner, "Texas");
        // Changing the state reloads the city list. Waiting for Texas's three cities keeps
        // "Houston" from being looked for in the old California list.
        waitFrames("the cities of Texas", () -> ((Spinner) profile.findViewById(R.id.city_spinner)).getCount() == 3);
        select(profile, R.id.city_spinner, "Houston");

        // Storage is granted before the camera option, so no permission dialog interrupts the
        // photo path.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        choosePhotoSource(profile, R.id.camera_option);
        // The photo is 800 by 600. After cropping, the uploaded image must be square (checked
        // below), so the crop changes the aspect ratio.
        takePhoto(profile, nextIntent(), 800, 600);
        cropDone();
        save(profile);

        // The save is asynchronous; the backend's first name changing marks it as done. The ids 3
        // and 6 are the stub's ids for Texas and Houston.
        waitFrames("the saved profile", () -> "Janet".equals(user.firstName));
        assertEquals("3", user.stateId);
        assertEquals("6", user.cityId);
        // Exactly one upload. Its url becomes the user's image url and, after returning to Home,
        // the stored profile image in Prefs.
        assertEquals(1, backend.state.uploads.size());
        assertEquals(backend.state.uploads.get(0).url, user.imageUrl);
        Bitmap photo = BitmapFactory.decodeByteArray(backend.state.uploads.get(0).bytes, 0, backend.state.uploads.get(0).bytes.length);
        assertEquals(photo.getWidth(), photo.getHeight());

        // After a save the edit form gives way to the profile view, whose name text is then
        // rebuilt from the new values.
        waitFrames("the profile", () -> shown(profile, R.id.name_text_view));
        assertEquals("Janet Roe", text(profile, R.id.name_text_view));
        pressBack();
        // The drawer header shows only the first name, unlike the profile's full name.
        assertEquals("Janet", ((TextView) drawerHeader(home).findViewById(R.id.navigation_profile_name)).getText().toString());
        assertEquals(user.imageUrl, Prefs.getInstance().getUserProfileImage());
    }

    @Test
    public void logoutAsksFirst() {
        registeredUser(EMAIL, PASSWORD);
        ProfileActivity profile = openProfile();
        // A user with no names gets the guest string in place of a name.
        assertEquals(app.getString(R.string.guest), text(profile, R.id.name_text_view));

        tap(profile, R.id.logout_view);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Cancelling the confirmation leaves the screen open and the stored UUID in place.
        idle();
        assertFalse(profile.isFinishing());
        assertFalse(Prefs.getInstance().getUUID().isEmpty());

        // The user had also connected Facebook and Instagram for their photos.
        com.facebook.AccessToken.setCurrentAccessToken(new com.facebook.AccessToken("fb-token",
                app.getString(R.string.facebook_app_id), "10", null, null, null, null, null, null, null));
        // Facebook and Instagram tokens are stored first, so the confirmed logout can be checked
        // for clearing them too.
        app.getSharedPreferences("instagram_preferences", 0).edit().putString("access_token", "ig-token").commit();
        tap(profile, R.id.logout_view);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        LoginActivity login = next(LoginActivity.class);
        // After a confirmed logout the UUID is cleared, both third-party tokens are gone, and Home
        // and the profile are destroyed, leaving only the login screen.
        assertTrue(Prefs.getInstance().getUUID().isEmpty());
        assertNull(com.facebook.AccessToken.getCurrentAccessToken());
        assertFalse(com.dortevel.inmate.instagramImages.InstagramApp.getInstance().hasAccessToken());
        assertTrue(home.isDestroyed());
        assertTrue(profile.isDestroyed());
        assertTrue(shown(login, R.id.login_button));
    }

    @Test
    public void editChecksThenGalleryPhotoAfterThePermission() {
        State.User user = userWithProfile();
        ProfileActivity profile = openProfile();
        deviceTiming();
        tap(profile, R.id.edit_Profile_icon);
        waitForCity(profile, "San Francisco");

        // Each row holds the field, the container that shows its error, and the expected message.
        // wrong[i] and right[i] belong to row i. For example, row 0 types "R2D2", saves, expects
        // invalid_name on the first-name container, then restores "Jane". Putting the right value
        // back after each row leaves only the next row's field failing. The empty right values
        // show that last name, street one and zip code accept blank input.
        int[][] checks = {
                {R.id.first_name_edit_text, R.id.first_name_container, R.string.invalid_name},
                {R.id.last_name_edit_text, R.id.last_name_container, R.string.invalid_name},
                {R.id.street_one_edit_text, R.id.street_one_container, R.string.invalid_address},
                {R.id.street_two_edit_text, R.id.street_two_container, R.string.invalid_address},
                {R.id.contact_edit_text, R.id.contact_container, R.string.invalid_contact},
                {R.id.zip_code_edit_text, R.id.zip_code_container, R.string.invalid_zip_code}};
        String[] wrong = {"R2D2", "Roe!", "1 Elm St. <rear>", "Apt %4", "555 12-34", "9410"};
        String[] right = {"Jane", "", "", "Apt 4", "+1 (555) 123-4567", ""};
        for (int i = 0; i < checks.length; i++) {
            type(profile, checks[i][0], wrong[i]);
            save(profile);
            assertEquals(app.getString(checks[i][2]), fieldError(profile, checks[i][1]));
            type(profile, checks[i][0], right[i]);
        }
        // Still "Roe": none of the rejected saves reached the backend.
        assertEquals("Roe", user.lastName);

        choosePhotoSource(profile, R.id.gallery_option);
        // The gallery path asks for read permission. Denying it ends with the cant_load_image
        // toast and no picker.
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, shadowOf(profile).getLastRequestedPermission().requestedPermissions[0]);
        answerPermission(profile, false);
        assertEquals(app.getString(R.string.cant_load_image), ShadowToast.getTextOfLatestToast());

        // A 640 by 960 photo is put on the device so that the picker's answer has a real uri to
        // load and crop.
        android.net.Uri photo = putPhotosOnDevice(640, 960).get(0);
        choosePhotoSource(profile, R.id.gallery_option);
        answerPermission(profile, true);
        Intent pick = nextIntent();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The pick is answered with that uri as the picker's result.
        answer(profile, android.app.Activity.RESULT_OK, new Intent().setData(photo));
        cropDone();
        save(profile);

        // The blank last name reaching the backend marks the save as done; the other values are
        // checked after it.
        waitFrames("the saved profile", () -> user.lastName.isEmpty());
        assertEquals("Apt 4", user.streetLine2);
        assertEquals("+1 (555) 123-4567", user.contact);
        assertEquals("", user.zipCode);
        assertEquals(backend.state.uploads.get(0).url, user.imageUrl);
        Bitmap uploaded = BitmapFactory.decodeByteArray(backend.state.uploads.get(0).bytes, 0, backend.state.uploads.get(0).bytes.length);
        assertEquals(uploaded.getWidth(), uploaded.getHeight());
        waitFrames("the profile", () -> shown(profile, R.id.name_text_view));
        // With an empty last name the joined name keeps its separator; trim() leaves just "Jane".
        assertEquals("Jane", text(profile, R.id.name_text_view).trim());
    }

    @Test
    public void changeEmailWithItsCode() {
        String newEmail = "jane.roe@example.org";
        registeredUser(EMAIL, PASSWORD);
        ProfileActivity profile = openProfile();
        tap(profile, R.id.change_email_view);
        ChangeEmailActivity change = next(ChangeEmailActivity.class);

        // Each formError call pairs field ids with values, taps the button, and compares the error
        // of the given container. The checks go in order: empty e-mail, malformed e-mail, then a
        // valid e-mail with no password.
        assertEquals(app.getString(R.string.empty_email), formError(change, R.id.change_email_button,
                new int[]{R.id.email_edit_text}, new String[]{""}, R.id.email_id_container));
        assertEquals(app.getString(R.string.invalid_email), formError(change, R.id.change_email_button,
                new int[]{R.id.email_edit_text}, new String[]{"jane.roe@"}, R.id.email_id_container));
        assertEquals(app.getString(R.string.empty_password), formError(change, R.id.change_email_button,
                new int[]{R.id.email_edit_text}, new String[]{newEmail}, R.id.password_container));
        type(change, R.id.password_edit_text, "wrong-password1");
        tap(change, R.id.change_email_button);
        seeSnackbar(change, "The password is incorrect.");

        type(change, R.id.password_edit_text, PASSWORD);
        tap(change, R.id.change_email_button);
        // A correct password moves the screen on to the code step, which shows the new address.
        waitFrames("the code screen", () -> shown(change, R.id.verifyButton));
        assertEquals(newEmail, text(change, R.id.emailAddressText));
        assertEquals(app.getString(R.string.empty_activation_code), formError(change, R.id.verifyButton,
                new int[]{R.id.activationCodeText}, new String[]{""}, R.id.activationCodeContainer));
        assertEquals(app.getString(R.string.activation_code_length), formError(change, R.id.verifyButton,
                new int[]{R.id.activationCodeText}, new String[]{"123"}, R.id.activationCodeContainer));
        String firstCode = backend.lastCode(newEmail);
        // Types whichever of the two codes differs from the real one, so this attempt is always
        // wrong.
        type(change, R.id.activationCodeText, firstCode.equals("111111") ? "222222" : "111111");
        tap(change, R.id.verifyButton);
        seeSnackbar(change, "The verification code is incorrect.");

        tap(change, R.id.resendActivationTextButton);
        seeSnackbar(change, "A new verification code has been sent to " + newEmail + ".");
        quiet();
        // Two mails: the first code and the resent one. lastCode then returns the resent code.
        assertEquals(2, backend.state.outbox.size());
        type(change, R.id.activationCodeText, backend.lastCode(newEmail));
        tap(change, R.id.verifyButton);
        // A verified change logs the user out: the UUID is cleared and Home destroyed.
        LoginActivity login = next(LoginActivity.class);
        assertTrue(Prefs.getInstance().getUUID().isEmpty());
        assertTrue(home.isDestroyed());

        type(login, R.id.login_email_edit_text, EMAIL);
        type(login, R.id.login_password_edit_text, PASSWORD);
        tap(login, R.id.login_button);
        // The old address no longer logs in; the new one does, and it is what Prefs then stores.
        seeSnackbar(login, "The e-mail address or password is incorrect.");
        type(login, R.id.login_email_edit_text, newEmail);
        tap(login, R.id.login_button);
        next(HomeActivity.class);
        assertEquals(newEmail, Prefs.getInstance().getUserEmailId());
    }

    @Test
    public void changePasswordChecksThenTheNewOneLogsIn() {
        String newPassword = "n3wSecret";
        registeredUser(EMAIL, PASSWORD);
        ProfileActivity profile = openProfile();
        tap(profile, R.id.change_password_view);
        ChangePasswordActivity change = next(ChangePasswordActivity.class);
        // Each formError values array follows this order: old, new, confirm. The cases go in
        // order: empty old, empty new, no digit, same as old, confirmation mismatch.
        int[] fields = {R.id.old_password_text, R.id.new_password_text, R.id.confirm_password_text};

        assertEquals(app.getString(R.string.empty_password), formError(change, R.id.change_password_button,
                fields, new String[]{"", newPassword, newPassword}, R.id.old_password_container));
        assertEquals(app.getString(R.string.empty_password), formError(change, R.id.change_password_button,
                fields, new String[]{PASSWORD, "", ""}, R.id.new_password_container));
        assertEquals(app.getString(R.string.password_rule_digit), formError(change, R.id.change_password_button,
                fields, new String[]{PASSWORD, "newsecret", "newsecret"}, R.id.new_password_container));
        assertEquals(app.getString(R.string.password_same), formError(change, R.id.change_password_button,
                fields, new String[]{PASSWORD, PASSWORD, PASSWORD}, R.id.confirm_password_container));
        assertEquals(app.getString(R.string.password_not_matching), formError(change, R.id.change_password_button,
                fields, new String[]{PASSWORD, newPassword, newPassword + "x"}, R.id.confirm_password_container));

        // Only the old and confirm fields are retyped. The new field still holds newPassword from
        // the last formError call.
        type(change, R.id.old_password_text, "wrong-password1");
        type(change, R.id.confirm_password_text, newPassword);
        tap(change, R.id.change_password_button);
        seeSnackbar(change, "The current password is incorrect.");

        // Tokens expire before the valid attempt, so the change must renew its token first.
        backend.expireTokens();
        type(change, R.id.old_password_text, PASSWORD);
        // Clicked directly, then rotate() runs while the request is still in flight.
        change.findViewById(R.id.change_password_button).performClick();
        // Turned while the change runs: the new screen hears how it ends.
        rotate();
        // The recreated change screen closing and leaving the profile on top shows that the result
        // reached it.
        waitFrames("the change", () -> top() instanceof ProfileActivity);

        tap(profile, R.id.logout_view);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        LoginActivity login = next(LoginActivity.class);
        type(login, R.id.login_email_edit_text, EMAIL);
        type(login, R.id.login_password_edit_text, PASSWORD);
        tap(login, R.id.login_button);
        // The old password is now rejected and the new one logs in.
        seeSnackbar(login, "The e-mail address or password is incorrect.");
        type(login, R.id.login_password_edit_text, newPassword);
        tap(login, R.id.login_button);
        next(HomeActivity.class);
    }

    @Test
    public void googleUserLogsOutOfGoogleToo() throws Exception {
        LoginActivity login = startToLogin();
        tap(login, R.id.login_google_button);
        nextIntent();
        // The account is built from JSON with an expiry of the current seconds plus 3600, one hour
        // ahead.
        com.google.android.gms.auth.api.signin.GoogleSignInAccount account = com.google.android.gms.auth.api.signin.GoogleSignInAccount.zaa(
                "{\"id\":\"1098\",\"email\":\"sam@gmail.com\",\"givenName\":\"Sam\",\"familyName\":\"Lee\","
                + "\"expirationTime\":\"" + (System.currentTimeMillis() / 1000 + 3600) + "\",\"obfuscatedIdentifier\":\"sam\","
                + "\"grantedScopes\":[\"email\",\"profile\"]}");
        // Play services' sign-in screen keeps the account it hands back.
        com.google.android.gms.auth.api.signin.internal.Storage.getInstance(app).saveDefaultGoogleSignInAccount(account,
                com.google.android.gms.auth.api.signin.GoogleSignInOptions.DEFAULT_SIGN_IN);
        // The login screen receives the account as the sign-in result's extra.
        answer(login, android.app.Activity.RESULT_OK, new Intent().putExtra("googleSignInAccount", account));
        home = next(HomeActivity.class);
        drawerHeader(home).findViewById(R.id.navigation_profile_view).performClick();
        idle();
        ProfileActivity profile = next(ProfileActivity.class);
        // The profile name comes from the account's given and family names.
        waitFrames("the profile", () -> text(profile, R.id.name_text_view).equals("Sam Lee"));

        tap(profile, R.id.logout_view);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        next(LoginActivity.class);
        // A confirmed logout also clears Google's last signed-in account as well as the UUID.
        assertNull(com.google.android.gms.auth.api.signin.GoogleSignIn.getLastSignedInAccount(app));
        assertTrue(Prefs.getInstance().getUUID().isEmpty());
    }

    /** A profile saved after the device token ran out is saved once the token is renewed. */
    @Test
    public void saveAfterTheTokenExpired() {
        State.User user = userWithProfile();
        ProfileActivity profile = openProfile();
        deviceTiming();
        tap(profile, R.id.edit_Profile_icon);
        waitForCity(profile, "San Francisco");
        type(profile, R.id.first_name_edit_text, "Janet");
        // Tokens expire after editing and before saving, so the save itself has to renew the token
        // before it succeeds.
        backend.expireTokens();
        save(profile);
        waitFrames("the saved profile", () -> "Janet".equals(user.firstName));
        waitFrames("the profile", () -> shown(profile, R.id.name_text_view));
        assertEquals("Janet Roe", text(profile, R.id.name_text_view));
    }
}
