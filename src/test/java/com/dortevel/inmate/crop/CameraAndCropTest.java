package com.dortevel.inmate.crop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.dortevel.inmate.R;
import com.dortevel.inmate.crop.ui.CropActivity;
import com.dortevel.inmate.postcard.BottomSheetImageListFragment;
import com.dortevel.inmate.postcard.PostCardActivity;
import com.dortevel.inmate.postcard.PostcardHost;
import com.dortevel.inmate.widget.StickerImageView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;

/** A photo from the camera app is cropped to the card's shape and shows on it. */
public class CameraAndCropTest extends PostcardHost {

    @Test
    public void cameraPhotosAreCroppedToTheFrontsShape() {
        PostCardActivity editor = openPostcardEditor();
        BottomSheetImageListFragment sheet = openImageSheet(editor);

        // The storage permission is asked first; refused, the camera does not open.
        sheet.getView().findViewById(R.id.camera_image_view).performClick();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(editor).getLastRequestedPermission().requestedPermissions[0]);
        answerPermission(editor, false);
        assertEquals(app.getString(R.string.cant_load_image), ShadowToast.getTextOfLatestToast());
        sheet.getView().findViewById(R.id.take_picture).performClick();
        answerPermission(editor, true);

        // A wide photo: the frame takes its full height at the front's 3:2.
        takePhoto(editor, nextIntent(), 1600, 400);
        cropDone();
        // A tall one: the frame takes its full width.
        openImageSheet(editor).getView().findViewById(R.id.camera_image_view).performClick();
        takePhoto(editor, nextIntent(), 400, 1600);
        cropDone();

        ArrayList<StickerImageView> images = frontImages(editor);
        assertEquals(2, images.size());
        assertEquals("600x400", size(images.get(0)));
        assertEquals("400x267", size(images.get(1)));
    }

    @Test
    public void aPhotoThatCannotBeLoadedLeavesTheCardAsItWas() {
        Uri photo = putPhotosOnDevice(1200, 800).get(0);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        PostCardActivity editor = openPostcardEditor();
        ((com.google.android.material.bottomnavigation.BottomNavigationView) openImageSheet(editor).getView().findViewById(R.id.bottom_navigation_view_image_list)).setSelectedItemId(R.id.ic_gallery);
        idle();
        androidx.recyclerview.widget.RecyclerView strip = list(fragment(editor,
                com.dortevel.inmate.galleryImages.BottomSheetGalleryImageListFragment.class), R.id.horizontal_gallery_list, 2);
        // The photo is deleted from the device (in another app) before the user taps it.
        try (android.database.Cursor row = app.getContentResolver().query(photo,
                new String[]{android.provider.MediaStore.Images.Media.DATA}, null, null, null)) {
            row.moveToFirst();
            assertTrue(new java.io.File(row.getString(0)).delete());
        }
        row(strip, 0).itemView.findViewById(R.id.gallery_image_view).performClick();
        idle();
        // Its size can't be read, so the low-resolution warning comes first.
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.continue_button).performClick();
        idle();
        CropActivity crop = next(CropActivity.class);
        waitFor("the crop screen to give up", crop::isFinishing);
        idle();
        assertTrue(top() == editor);
        assertEquals(0, frontImages(editor).size());
    }

    @SuppressWarnings("unchecked")
    private ArrayList<StickerImageView> frontImages(PostCardActivity editor) {
        ArrayList<StickerImageView> images = new ArrayList<>();
        android.view.ViewGroup plane = editor.findViewById(R.id.movable_images_plane);
        for (int i = 0; i < plane.getChildCount(); i++) {
            images.add((StickerImageView) plane.getChildAt(i));
        }
        return images;
    }

    /** The pixel size of the picture the image shows. */
    private String size(StickerImageView image) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(Uri.parse(image.getStickerImageUrl()).getPath(), options);
        return options.outWidth + "x" + options.outHeight;
    }
}
