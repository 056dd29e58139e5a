/*
 * Shows gallery images in a grid and sends a tapped one to CropActivity; once a crop succeeds, the
 * activity finishes itself. fetchImages checks the storage permission and hands DataSource's
 * cursor to GalleryListAdapter. A tap reads the media id at that position, stores its Uri in Prefs
 * and loads the image with Glide to measure it; under 196608 pixels a confirmation dialog appears
 * first. Whether that dialog is open is saved across recreation, and the Uri in Prefs lets it be
 * rebuilt. The activity stays registered with CropResultReceiver from onCreate until onDestroy.
 */
package com.dortevel.inmate.galleryImages;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.dortevel.inmate.R;
import com.dortevel.inmate.crop.AspectRatio;
import com.dortevel.inmate.crop.image.CropResultReceiver;
import com.dortevel.inmate.crop.ui.CropActivity;
import com.dortevel.inmate.data.DataSource;
import com.dortevel.inmate.data.Prefs;
import com.dortevel.inmate.listener.CroppedImageObserver;
import com.dortevel.inmate.util.Constant;
import com.dortevel.inmate.util.Permissions;
import com.dortevel.inmate.util.Utility;
import com.dortevel.inmate.widget.GlideApp;

public class GalleryListActivity extends AppCompatActivity implements GalleryListAdapter.OnItemClickListener, CroppedImageObserver, Constant {


    private Toolbar toolbar;
    private RecyclerView galleryRecyclerView;
    private GalleryListAdapter galleryListAdapter;
    private Cursor cursor;
    private AspectRatio aspectRatio;
    private int scrollListToPosition;
    private CropResultReceiver cropResultReceiver;
    private final int STORAGE_PERMISSION_REQUEST_CODE = 0;
    private FrameLayout progressBar;
    /**
     * Uri of the image whose low-resolution dialog is rebuilt after recreation.
     */
    private Uri imageUri = null;
    private AlertDialog alertDialogBuilder;
    private final String IS_SHOWING_DIALOG = "IS_SHOWING_DIALOG";
    /**
     * True from the moment the low-resolution dialog is shown until one of its buttons is pressed;
     * the dismiss in onPause leaves it set, which is how an open dialog survives rotation.
     */
    private Boolean isShowingDialog = false;
    private final String FIRST_POSITION_VISIBLE_IN_LIST = "first_position_visible";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery_list);
        toolbar = findViewById(R.id.gallery_toolbar);
        Intent intent = getIntent();
        if (intent != null)
            aspectRatio = intent.getParcelableExtra("aspect_ratio");
        galleryRecyclerView = findViewById(R.id.gallery_list);
        progressBar = findViewById(R.id.progress_bar_view);
        // The column count comes from a resource, so it can differ by configuration.
        galleryRecyclerView.setLayoutManager(new GridLayoutManager(this, getResources().getInteger(R.integer.list_item_span_number)));

        galleryListAdapter = new GalleryListAdapter(this);
        galleryRecyclerView.setAdapter(galleryListAdapter);
        cropResultReceiver = CropResultReceiver.getInstance();
        // Registered here and removed in onDestroy, so the shared receiver reaches this activity
        // only while it exists.
        cropResultReceiver.registerObserver(this);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GalleryListActivity.this.finish();
            }
        });
        // Runs after the adapter is set, because it ends by fetching images into it.
        getValueFromSavedInstanceState(savedInstanceState);
    }

    private void getValueFromSavedInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            isShowingDialog = savedInstanceState.getBoolean(IS_SHOWING_DIALOG, false);
            // Rebuilds the dialog for the Uri that onItemClicked stored in Prefs before
            // recreation.
            if (isShowingDialog) {
                imageUri = Prefs.getInstance().getImageInOrientationShown();
                createLowResImageDialogue(imageUri);
            } else {
                // to set or remove default value stored in SharedPrefs
                Prefs.getInstance().saveImageInOrientationShown(null);
            }
        }
        // Runs on every creation, whether or not state was restored.
        fetchImages();
    }

    private void fetchImages() {
        if (Permissions.getInstance().checkForPermissionInActivity(this, STORAGE_PERMISSION_REQUEST_CODE, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            cursor = DataSource.getInstance().getImagesFromGallery();
            // With a null or empty cursor the progress overlay stays visible and the grid stays
            // empty.
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    progressBar.setVisibility(View.GONE);
                    galleryListAdapter.swapCursor(cursor);
                }
            }
        }
    }

    @Override
    public void onItemClicked(int position) {
        cursor.moveToPosition(position);
        final Uri uri = Utility.getMediaImageUri(cursor.getInt(0));
        // Stored so a low-resolution dialog opened for this image can be rebuilt after recreation.
        Prefs.getInstance().saveImageInOrientationShown(uri);

        // check for image resolution
        // load the image uri as a bitmap; the load belongs to this screen, so Glide drops it when
        // the screen is destroyed
        GlideApp.with(this)
                .asBitmap()
                .load(uri)
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(final Bitmap bitmap, Transition<? super Bitmap> transition) {

                        // Pixel count of the loaded bitmap: 320 x 480 = 153600 is under 196608 and
                        // shows the dialog, while 1080 x 1920 = 2073600 opens the crop screen.
                        int imageResolution = bitmap.getHeight() * bitmap.getWidth();

                        if (imageResolution < 196608) {
                            // The clicked image's Uri is used, as the cursor may have moved since.
                            createLowResImageDialogue(uri);
                        } else {
                            Intent intent = new Intent(GalleryListActivity.this, CropActivity.class);
                            intent.putExtra("image", uri);
                            intent.putExtra("aspect_ratio", aspectRatio);
                            GalleryListActivity.this.startActivity(intent);
                        }
                    }
                });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A denied or interrupted request leaves the progress overlay showing; only a grant
        // fetches again.
        if (requestCode == STORAGE_PERMISSION_REQUEST_CODE && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            fetchImages();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        cropResultReceiver.unregisterObserver(this);
    }

    @Override
    public void onCropImageSuccess(Uri resultUri) {
        // Closes the grid once a crop succeeds, so the user does not come back to it.
        finish();
    }

    @Override
    public void onCropImageFail(String error) {
        // do nothing
    }

    /**
     * The dialog is kept in a field so onPause can dismiss it; each button clears isShowingDialog
     * before dismissing.
     */
    private void createLowResImageDialogue(final Uri imageUri) {
        alertDialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(this).create();
        View view = LayoutInflater.from(this).inflate(R.layout.image_resolution_dialog, null);
        TextView cancelButton =  view.findViewById(R.id.cancel_button);
        TextView continueButton =  view.findViewById(R.id.continue_button);
        alertDialogBuilder.setView(view);
        cancelButton.findViewById(R.id.cancel_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isShowingDialog = false;
                alertDialogBuilder.dismiss();
            }
        });
        continueButton.findViewById(R.id.continue_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(GalleryListActivity.this, CropActivity.class);
                intent.putExtra("image", imageUri);
                intent.putExtra("aspect_ratio", aspectRatio);
                GalleryListActivity.this.startActivity(intent);
                isShowingDialog = false;
                alertDialogBuilder.dismiss();
            }
        });
        alertDialogBuilder.show();
        alertDialogBuilder.setCanceledOnTouchOutside(false);
        // Set so onSaveInstanceState records an open dialog; the buttons clear it again.
        isShowingDialog = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Closes the dialog window before the activity may be destroyed. isShowingDialog stays
        // true, so onSaveInstanceState records it and getValueFromSavedInstanceState shows the
        // dialog again.
        if (alertDialogBuilder != null && alertDialogBuilder.isShowing()) {
            alertDialogBuilder.dismiss();
        }
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        outState.putBoolean(IS_SHOWING_DIALOG, isShowingDialog);
        fetchImages();
        super.onSaveInstanceState(outState);
    }
}
