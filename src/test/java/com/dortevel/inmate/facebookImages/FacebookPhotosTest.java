/*
 * Exercises the Facebook tab of the postcard editor's image sheet against a stubbed Graph service.
 * It covers signing in, listing albums, paging, and cropping a photo into the card, plus the
 * expired, cancelled and empty cases. Each test opens the editor, switches the sheet to the
 * Facebook tab and signs in through facebookLogin, whose last argument chooses whether the sign-in
 * is cancelled.
 */
package com.dortevel.inmate.facebookImages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dortevel.inmate.ImageSourceHost;
import com.dortevel.inmate.R;
import com.dortevel.inmate.facebookImages.album.BottomSheetFacebookAlbumListFragment;
import com.dortevel.inmate.facebookImages.photoImages.PhotoListFragment;
import com.dortevel.inmate.postcard.PostCardActivity;
import com.dortevel.inmate.widget.StickerImageView;

import com.facebook.AccessToken;

import java.util.Date;

import org.junit.Test;

/** Facebook photos in the editors' image-source sheet, from the Home card "Postcard". */
public class FacebookPhotosTest extends ImageSourceHost {

    @Test
    public void signedInUserCropsAnAlbumPhotoIntoThePostcard() {
        PostCardActivity editor = openPostcardEditor();
        Fragment facebook = openSheetTab(editor, R.id.ic_facebook, BottomSheetFacebookAlbumListFragment.class);
        // Before sign-in, the tab offers the login button.
        assertTrue(facebook.getView().findViewById(R.id.login_button).isShown());

        facebookLogin(editor, facebook.getView(), false);

        // The sheet shows the first 10 albums and "view more".
        RecyclerView albums = list(facebook.getView(), R.id.horizontal_facebook_list, 11);
        assertEquals(11, albums.getAdapter().getItemCount());
        tapRow(albums, 0, 0);
        AlbumDetailActivity album = next(AlbumDetailActivity.class);
        // The album screen's title is the name of the tapped album.
        assertEquals("Holidays", album.toolbar.getTitle().toString());
        RecyclerView photos = list(album.findViewById(R.id.container), R.id.fb_album_list_view, 6);
        tapRow(photos, 0, 0);
        cropDone();

        // Finishing the crop also closes the album screen. The photo is placed in the template
        // asynchronously, so its arrival is awaited.
        assertTrue(album.isFinishing());
        waitFor("the photo in the template", () -> count(top().findViewById(R.id.postcard_front_view), StickerImageView.class) == 1);
    }

    @Test
    public void viewMoreFollowsTheAlbumPagesAndAnAlbumLoadsPastFiftyPhotos() {
        PostCardActivity editor = openPostcardEditor();
        Fragment facebook = openSheetTab(editor, R.id.ic_facebook, BottomSheetFacebookAlbumListFragment.class);
        facebookLogin(editor, facebook.getView(), false);
        RecyclerView sheetAlbums = list(facebook.getView(), R.id.horizontal_facebook_list, 11);

        // "View more" lists every album: the stand-in serves 25 a page, the app follows the cursor.
        tapRow(sheetAlbums, 10, 0);
        AlbumDetailActivity all = next(AlbumDetailActivity.class);
        // At 25 albums a page, 27 albums means the second page of two albums arrives only after
        // the first page, so the full count is awaited.
        RecyclerView albums = list(all.findViewById(R.id.container), R.id.fb_album_list_view, 27);
        waitFor("the last album", () -> albums.getAdapter().getItemCount() == 27);
        assertEquals("Album 27", text(row(albums, 26).itemView, R.id.album_name));
        assertEquals("55 photos", text(row(albums, 1).itemView, R.id.album_count));
        ImageView cover = row(albums, 0).itemView.findViewById(R.id.album_cover_photo);
        // Cover pictures load after the rows, so the drawable is polled.
        waitFor("the album picture", () -> cover.getDrawable() != null);

        tapRow(albums, 1, 0);
        PhotoListFragment family = fragment(all, PhotoListFragment.class);
        RecyclerView photos = list(family.getView(), R.id.fb_album_list_view, 50);
        // An album of 55 photos fills its first 50 rows, and the remaining 5 come from a further
        // request.
        waitFor("the photos after the first 50", () -> photos.getAdapter().getItemCount() == 55);
        assertEquals("Family", all.toolbar.getTitle().toString());
    }

    @Test
    public void anExpiredSessionACancelledSignInAndAUserWithoutAlbums() {
        // Signed in long ago: the stored token has expired, so the sheet asks to sign in again.
        AccessToken.setCurrentAccessToken(facebookToken(graph.issueAccessToken(), new Date(System.currentTimeMillis() - 1000)));
        PostCardActivity editor = openPostcardEditor();
        Fragment facebook = openSheetTab(editor, R.id.ic_facebook, BottomSheetFacebookAlbumListFragment.class);
        View sheet = facebook.getView();
        assertTrue(sheet.findViewById(R.id.login_button).isShown());

        // A cancelled sign-in leaves a message in the sheet instead of the albums.
        facebookLogin(editor, sheet, true);
        assertEquals("Facebook login was cancelled.", text(sheet, R.id.message));

        // With the stub reporting no albums, a successful sign-in ends in the empty message, and
        // the album list stays hidden.
        graph.setUserHasAlbums(false);
        facebookLogin(editor, sheet, false);
        waitFor("the answer", () -> "No photos found.".equals(text(sheet, R.id.message)));
        assertFalse(sheet.findViewById(R.id.horizontal_facebook_list).isShown());
    }
}
