package com.dortevel.inmate.imageLibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import androidx.recyclerview.widget.RecyclerView;

import com.dortevel.inmate.R;
import com.dortevel.inmate.galleryImages.BottomSheetGalleryImageListFragment;
import com.dortevel.inmate.postcard.BottomSheetImageListFragment;
import com.dortevel.inmate.postcard.PostCardActivity;
import com.dortevel.inmate.postcard.PostcardHost;
import com.dortevel.inmate.widget.StickerImageView;

import org.junit.Test;

/** The image-source sheet opens on the library; "view more" pages to the end. */
public class LibraryImagesTest extends PostcardHost {

    @Test
    public void librarySheetAndViewMorePageToTheEndAndATapCrops() {
        PostCardActivity editor = openPostcardEditor();
        BottomSheetImageListFragment sheet = openImageSheet(editor);
        RecyclerView strip = list(fragment(editor, BottomSheetLibraryImageListFragment.class), R.id.horizontal_gallery_list, 1);
        // The postcard's first page: ten images and "view more".
        assertEquals(11, strip.getAdapter().getItemCount());

        row(strip, 10).itemView.performClick();
        idle();
        LibraryImageListActivity more = next(LibraryImageListActivity.class);
        RecyclerView grid = more.findViewById(R.id.library_list);
        // It starts with the sheet's page and asks for the next one as its end shows.
        row(grid, 9);
        waitFor("the next page", () -> grid.getAdapter().getItemCount() == 12);
        row(grid, 11);
        idle();
        assertEquals(12, grid.getAdapter().getItemCount());

        row(grid, 11).itemView.findViewById(R.id.gallery_item).performClick();
        idle();
        cropDone();
        assertTrue(more.isFinishing());
        assertEquals(1, count(editor.findViewById(R.id.postcard_front_view), StickerImageView.class));

        // The sheet's other tab shows the device's gallery.
        ((com.google.android.material.bottomnavigation.BottomNavigationView) sheet.getView()
                .findViewById(R.id.bottom_navigation_view_image_list)).setSelectedItemId(R.id.ic_gallery);
        idle();
        fragment(editor, BottomSheetGalleryImageListFragment.class);
    }
}
