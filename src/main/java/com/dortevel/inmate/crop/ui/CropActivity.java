package com.dortevel.inmate.crop.ui;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.dortevel.inmate.R;
import com.dortevel.inmate.crop.AspectRatio;
import com.dortevel.inmate.crop.image.CropResultReceiver;
import com.dortevel.inmate.util.Utility;
import com.dortevel.inmate.widget.GlideApp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The crop screen of every image flow. It shows the image of the "image" extra (a Uri, or a
 * String holding an http(s) URL, a Uri or a file path) with a crop frame of the "aspect_ratio"
 * extra. Done writes the framed part as a JPEG temp file and hands its Uri to CropResultReceiver;
 * a load or write failure is reported there as well. Back and the toolbar arrow leave without a
 * result.
 */
public class CropActivity extends AppCompatActivity {

    private static final String IMAGE = "image";
    private static final String ASPECT_RATIO = "aspect_ratio";
    // Longest side the image is loaded at; a bigger photo is scaled down to fit it.
    private static final int MAX_IMAGE_SIZE = 2048;
    private static final int JPEG_QUALITY = 90;

    private CropImageView cropImageView;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop);

        Toolbar toolbar = findViewById(R.id.crop_toolbar);
        cropImageView = findViewById(R.id.crop_image_view);
        progressBar = findViewById(R.id.crop_progress_bar);

        toolbar.setNavigationOnClickListener(view -> finish());
        toolbar.inflateMenu(R.menu.crop_menu);
        toolbar.setOnMenuItemClickListener(item -> {
            cropImage();
            return true;
        });

        AspectRatio aspectRatio = getIntent().getParcelableExtra(ASPECT_RATIO);
        if (aspectRatio != null) {
            cropImageView.setAspectRatio(aspectRatio.getWidthRatio(), aspectRatio.getHeightRatio());
        }

        Bundle extras = getIntent().getExtras();
        loadImage(extras == null ? null : extras.get(IMAGE));
    }

    /**
     * Glide decodes the image off the main thread (fetching it first when it is remote) and
     * delivers it on the main thread. A missing image fails like an unreadable one.
     */
    private void loadImage(Object image) {
        GlideApp.with(this)
                .asBitmap()
                .load(image)
                .downsample(DownsampleStrategy.CENTER_INSIDE)
                .into(new CustomTarget<Bitmap>(MAX_IMAGE_SIZE, MAX_IMAGE_SIZE) {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource,
                            @Nullable Transition<? super Bitmap> transition) {
                        progressBar.setVisibility(View.GONE);
                        cropImageView.setImageBitmap(resource);
                    }

                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        onCropFailed(getString(R.string.cant_load_image));
                    }

                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {
                        // Glide takes the bitmap back, so the view must stop drawing it.
                        cropImageView.setImageBitmap(null);
                    }
                });
    }

    private void cropImage() {
        Bitmap croppedBitmap = cropImageView.getCroppedBitmap();
        // Nothing to crop until the image is shown; a second tap while finishing is ignored.
        if (croppedBitmap == null || isFinishing()) {
            return;
        }

        File file = Utility.createTempImageFile();
        if (file == null) {
            onCropFailed(getString(R.string.something_went_wrong));
            return;
        }
        boolean written;
        try (FileOutputStream outputStream = new FileOutputStream(file)) {
            written = croppedBitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, outputStream);
        } catch (IOException e) {
            written = false;
        }
        if (!written) {
            onCropFailed(getString(R.string.something_went_wrong));
            return;
        }

        CropResultReceiver.getInstance().onCropSuccess(Uri.fromFile(file));
        finish();
    }

    private void onCropFailed(String message) {
        if (isFinishing()) {
            return;
        }
        CropResultReceiver.getInstance().onCropFail(message);
        finish();
    }
}
