/*
 * Drives the postcard editor's image-source sheet on its Instagram tab, using the instagram and
 * graph objects to set what those services answer. Each test opens the editor, switches the sheet
 * to the Instagram tab and signs in through instagramSignIn, whose boolean chooses a completed or
 * a closed sign-in. The tests then check what the tab shows: the photo strip and a crop into the
 * postcard front, the messages for a cancelled sign-in and for an account without photos, and the
 * sign-in button once tokens are revoked. The last test checks that after a logout and a new login
 * neither the Instagram nor the Facebook sign-in is remembered.
 */
package com.dortevel.inmate.instagramImages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dortevel.inmate.ImageSourceHost;
import com.dortevel.inmate.R;
import com.dortevel.inmate.home.HomeActivity;
import com.dortevel.inmate.instagramImages.ui.BottomSheetInstagramListFragment;
import com.dortevel.inmate.login.LoginActivity;
import com.dortevel.inmate.postcard.PostCardActivity;
import com.dortevel.inmate.profile.ProfileActivity;
import com.dortevel.inmate.widget.StickerImageView;
import com.facebook.AccessToken;

import java.util.Date;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Instagram photos in the editors' image-source sheet, from the Home card "Postcard". */
public class InstagramPhotosTest extends ImageSourceHost {

    @Test
    public void signedInUserCropsAPhotoIntoThePostcard() {
        PostCardActivity editor = openPostcardEditor();
        View sheet = openSheetTab(editor, R.id.ic_instagram, BottomSheetInstagramListFragment.class).getView();
        instagramSignIn(sheet, true);

        // Asks only for the first row here; the whole set of 14 photos is awaited on the next
        // line.
        RecyclerView photos = list(sheet, R.id.horizontal_instagram_list, 1);
        waitFor("the photos", () -> photos.getAdapter().getItemCount() == 14);
        // The front view is read from top() inside the wait, so the check runs on whatever
        // activity is shown once cropping ends.
        tapRow(photos, 0, R.id.gallery_image_view);
        cropDone();
        waitFor("the photo in the template", () -> count(top().findViewById(R.id.postcard_front_view), StickerImageView.class) == 1);
    }

    @Test
    public void aClosedSignInAUserWithoutPhotosAndARevokedToken() {
        PostCardActivity editor = openPostcardEditor();
        View sheet = openSheetTab(editor, R.id.ic_instagram, BottomSheetInstagramListFragment.class).getView();
        instagramSignIn(sheet, false);
        assertEquals("Instagram sign-in was cancelled.", text(sheet, R.id.message));

        // The next sign-in succeeds but the account has no media, so the tab answers with the
        // empty-account message rather than photos.
        instagram.setUserHasMedia(false);
        instagramSignIn(sheet, true);
        waitFor("the answer", () -> "No photos found on your Instagram account.".equals(text(sheet, R.id.message)));

        // The user removed the app on Instagram: the stored token is refused, so the tab asks to
        // sign in again.
        instagram.revokeAccessTokens();
        // The revoked token only shows once the tab is built anew and asks again, which switchTabs
        // forces.
        View again = switchTabs(editor).getView();
        waitFor("the sign-in button", () -> again.findViewById(R.id.instagram_login_button).isShown());
        // The refused token is also dropped from InstagramApp, not just hidden behind the button.
        assertFalse(InstagramApp.getInstance().hasAccessToken());
    }

    @Test
    public void logoutForgetsTheInstagramAndFacebookSignIns() {
        // A Facebook token issued by graph and valid for one more hour (3600_000 ms), so the
        // logout below has a live Facebook sign-in to forget.
        AccessToken.setCurrentAccessToken(facebookToken(graph.issueAccessToken(), new Date(System.currentTimeMillis() + 3600_000)));
        HomeActivity home = startLoggedIn();
        PostCardActivity editor = openPostcardEditor(home);
        View sheet = openSheetTab(editor, R.id.ic_instagram, BottomSheetInstagramListFragment.class).getView();
        instagramSignIn(sheet, true);
        // Waits for the photo list, so the Instagram sign-in has finished before the editor
        // closes.
        list(sheet, R.id.horizontal_instagram_list, 14);
        editor.finish();

        // Profile, Logout, Yes.
        home.findViewById(R.id.navigation_profile_view).performClick();
        idle();
        ProfileActivity profile = next(ProfileActivity.class);
        waitFor("the profile", () -> profile.findViewById(R.id.logout_view) != null);
        tap(profile, R.id.logout_view);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        next(LoginActivity.class);
        // Logout clears the current Facebook token.
        assertNull(AccessToken.getCurrentAccessToken());

        LoginActivity login = (LoginActivity) top();
        type(login, R.id.login_email_edit_text, EMAIL);
        type(login, R.id.login_password_edit_text, PASSWORD);
        tap(login, R.id.login_button);
        // A fresh login and a fresh editor: the Instagram tab must offer sign-in again instead of
        // the earlier photos.
        editor = openPostcardEditor(next(HomeActivity.class));
        View signedOut = openSheetTab(editor, R.id.ic_instagram, BottomSheetInstagramListFragment.class).getView();
        assertTrue(signedOut.findViewById(R.id.instagram_login_button).isShown());
    }

    /** Leaves the Instagram tab and comes back to it, which builds it anew. */
    private Fragment switchTabs(PostCardActivity editor) {
        // The tab bar lives in the parent of the Instagram list fragment, so its view is taken
        // from there.
        Fragment old = fragment(editor, BottomSheetInstagramListFragment.class);
        View tabs = old.getParentFragment().getView();
        tabs.findViewById(R.id.ic_template).performClick();
        idle();
        tabs.findViewById(R.id.ic_instagram).performClick();
        idle();
        // Compares by identity: until the new fragment is attached, the lookup still returns the
        // old one.
        waitFor("a new tab", () -> fragment(editor, BottomSheetInstagramListFragment.class) != old);
        return fragment(editor, BottomSheetInstagramListFragment.class);
    }
}
