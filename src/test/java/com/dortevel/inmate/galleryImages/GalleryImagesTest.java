package com.dortevel.inmate.galleryImages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dortevel.inmate.R;
import com.dortevel.inmate.postcard.BottomSheetImageListFragment;
import com.dortevel.inmate.postcard.PostCardActivity;
import com.dortevel.inmate.postcard.PostcardHost;
import com.dortevel.inmate.widget.StickerImageView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** The device's photos in the image sheet and in "view more", behind the storage permission. */
public class GalleryImagesTest extends PostcardHost {

    @Test
    public void galleryAsksForStorageShowsTheNewestTenAndWarnsOfSmallPhotos() {
        // Eleven photos, the newest one small.
        int[] sizes = new int[24];
        for (int i = 0; i < 22; i += 2) {
            sizes[i] = 1200;
            sizes[i + 1] = 800;
        }
        sizes[22] = 300;
        sizes[23] = 200;
        putPhotosOnDevice(sizes);
        PostCardActivity editor = openPostcardEditor();
        BottomSheetImageListFragment sheet = openImageSheet(editor);
        ((BottomNavigationView) sheet.getView().findViewById(R.id.bottom_navigation_view_image_list)).setSelectedItemId(R.id.ic_gallery);
        idle();
        Fragment gallery = fragment(editor, BottomSheetGalleryImageListFragment.class);

        // Refused: the sheet says so and offers to try again, which asks again.
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, shadowOf(editor).getLastRequestedPermission().requestedPermissions[0]);
        answerPermission(editor, false);
        assertEquals(app.getString(R.string.cant_load_image), text(gallery, R.id.message));
        gallery.getView().findViewById(R.id.retry_button).performClick();
        idle();
        answerPermission(editor, true);

        RecyclerView strip = list(gallery, R.id.horizontal_gallery_list, 11);
        assertEquals(11, strip.getAdapter().getItemCount());
        // The newest photo is small: a warning first; cancel keeps the user in the sheet.
        row(strip, 0).itemView.findViewById(R.id.gallery_image_view).performClick();
        idle();
        Dialog warning = ShadowDialog.getLatestDialog();
        assertTrue(warning.isShowing());
        warning.findViewById(R.id.cancel_button).performClick();
        idle();
        assertTrue(!warning.isShowing());
        row(strip, 0).itemView.findViewById(R.id.gallery_image_view).performClick();
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.continue_button).performClick();
        idle();
        cropDone();
        assertEquals(1, count(editor.findViewById(R.id.postcard_front_view), StickerImageView.class));

        // "View more" holds all of them; a large one goes straight to the crop screen.
        row(strip, 10).itemView.performClick();
        idle();
        GalleryListActivity all = next(GalleryListActivity.class);
        RecyclerView grid = all.findViewById(R.id.gallery_list);
        assertEquals(12, grid.getAdapter().getItemCount());
        row(grid, 5).itemView.findViewById(R.id.gallery_item).performClick();
        cropDone();
        assertTrue(all.isFinishing());
        assertEquals(2, count(editor.findViewById(R.id.postcard_front_view), StickerImageView.class));
    }

    /**
     * "View more" opened again after the storage permission was taken away asks for it, then shows
     * the photos; two photos tapped quickly each reach the crop screen.
     */
    @Test
    public void viewMoreAsksForStorageAgainAndCropsEachTappedPhoto() {
        List<Uri> photos = putPhotosOnDevice(1200, 800, 800, 1200);
        GalleryListActivity all = launch(new Intent(app, GalleryListActivity.class));
        answerPermission(all, true);
        RecyclerView grid = all.findViewById(R.id.gallery_list);
        assertEquals(2, grid.getAdapter().getItemCount());
        row(grid, 0).itemView.findViewById(R.id.gallery_item).performClick();
        row(grid, 1).itemView.findViewById(R.id.gallery_item).performClick();
        assertEquals(new HashSet<>(photos), new HashSet<>(Arrays.asList(
                (Uri) nextIntent().getParcelableExtra("image"), (Uri) nextIntent().getParcelableExtra("image"))));
    }

    private String text(Fragment fragment, int id) {
        return ((android.widget.TextView) fragment.getView().findViewById(id)).getText().toString();
    }
}
