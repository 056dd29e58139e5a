/*
 * Shows gallery images in a horizontal strip that ends with a "view more" item, which opens
 * GalleryListActivity, and sends a tapped image to CropActivity. fetchImages checks the storage
 * permission, gets a cursor from DataSource and hands it to HorizontalGalleryAdapter. The fragment
 * keeps that cursor, closes it when it is replaced or on destroy, and reads it again on a tap to
 * turn a position into a media Uri. A tapped image's pixel count is read from its file bounds:
 * under 196608 pixels a confirmation dialog comes first, otherwise the crop screen opens directly.
 * While the permission prompt is pending, the host activity is told through DialogOpenerListener.
 */
package com.dortevel.inmate.galleryImages;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.dortevel.inmate.R;
import com.dortevel.inmate.crop.AspectRatio;
import com.dortevel.inmate.crop.ui.CropActivity;
import com.dortevel.inmate.data.DataSource;
import com.dortevel.inmate.data.Prefs;
import com.dortevel.inmate.listener.DialogOpenerListener;
import com.dortevel.inmate.main.InmateApplication;
import com.dortevel.inmate.util.Constant;
import com.dortevel.inmate.util.Permissions;
import com.dortevel.inmate.util.Utility;

public class BottomSheetGalleryImageListFragment extends Fragment implements HorizontalGalleryAdapter.ItemClickListener, Constant {

    private View rootView;
    private RecyclerView horizontalGalleryList;
    private HorizontalGalleryAdapter horizontalGalleryAdapter;
    private AspectRatio imageAspectRatio;
    private ProgressBar progressBar;
    /**
     * Bundle key for the aspect ratio; it reads the fragment arguments and is also the intent
     * extra for the crop and full-list screens.
     */
    private final String ASPECT_RATIO = "aspect_ratio";
    private TextView messageTextView;
    private MaterialButton retryButton;
    private Cursor cursor;
    /**
     * Request code matched in onRequestPermissionsResult; it is the only request code this
     * fragment uses.
     */
    private final int STORAGE_PERMISSION_REQUEST_CODE = 0;
    /**
     * Set in onActivityCreated only if the host activity implements the interface; fetchImages and
     * onRequestPermissionsResult use it to report whether the permission prompt is showing.
     */
    private DialogOpenerListener dialogOpenerListener;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this instance across configuration changes, so the open cursor and the aspect
        // ratio survive rotation instead of being rebuilt.
        setRetainInstance(true);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView =  inflater.inflate(R.layout.fragment_gallery_images, container, false);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Stays null when no arguments were given, and is then passed on as a null extra.
            imageAspectRatio = bundle.getParcelable(ASPECT_RATIO);
        }
        horizontalGalleryList = rootView.findViewById(R.id.horizontal_gallery_list);
        progressBar = rootView.findViewById(R.id.progress_bar);
        messageTextView = rootView.findViewById(R.id.message);
        retryButton = rootView.findViewById(R.id.retry_button);
        horizontalGalleryList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        horizontalGalleryAdapter = new HorizontalGalleryAdapter(getContext(), this);
        horizontalGalleryList.setAdapter(horizontalGalleryAdapter);
        // The spinner stays up until fetchImages fills the list, or until a message replaces it.
        progressBar.setVisibility(View.VISIBLE);
        // Retry becomes visible only after the permission is denied; running fetchImages again
        // re-checks the permission.
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fetchImages();
            }
        });

        return rootView;
    }

    // fetch first 10 images from gallery
    private void fetchImages() {
        // When the check fails, the host is told a dialog is up; onRequestPermissionsResult tells
        // it false again.
        if (Permissions.getInstance().checkForPermissionInFragment(this, STORAGE_PERMISSION_REQUEST_CODE, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            // The previous cursor is closed before it is replaced, because retry and the
            // permission result can each call this again.
            if (cursor != null) {
                cursor.close();
            }
            cursor = DataSource.getInstance().getFirstTenGalleryImages();
            // moveToFirst returning false covers an empty query, and the null check covers a
            // missing cursor; both show the no-photo message instead of the list.
            if (cursor != null && cursor.moveToFirst()) {
                progressBar.setVisibility(View.GONE);
                horizontalGalleryList.setVisibility(View.VISIBLE);
                // The adapter reads rows by position from this same cursor, so the cursor must
                // stay open while the list is shown.
                horizontalGalleryAdapter.swapCursor(cursor);
            } else {
                progressBar.setVisibility(View.GONE);
                messageTextView.setVisibility(View.VISIBLE);
                messageTextView.setText(R.string.no_photo_gallery);
            }
        } else {
            dialogOpenerListener.isDialogVisible(true);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Cleared before the request code is checked, so the host hears that the prompt closed
        // whatever the result was.
        dialogOpenerListener.isDialogVisible(false);
        if (requestCode == STORAGE_PERMISSION_REQUEST_CODE) {
            // An empty grantResults array, as on an interrupted request, falls to the denied
            // branch.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Clears any earlier error state before fetching again; fetchImages then shows
                // either the list or the message.
                progressBar.setVisibility(View.GONE);
                messageTextView.setVisibility(View.GONE);
                retryButton.setVisibility(View.GONE);
                fetchImages();
            } else {
                progressBar.setVisibility(View.GONE);
                messageTextView.setText(R.string.cant_load_image);
                messageTextView.setVisibility(View.VISIBLE);
                retryButton.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The listener has to be bound before the first fetchImages, because a missing permission
        // is reported through it.
        if (getActivity() instanceof DialogOpenerListener) {
            dialogOpenerListener = (DialogOpenerListener) getActivity();
        }
        fetchImages();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Nulled after closing so the null checks elsewhere treat the cursor as gone.
        if (cursor != null) {
            cursor.close();
            cursor = null;
        }
    }

    @Override
    public void imageClickListener(int position) {
        // Column 0 of the gallery cursor is read as the media id, and Utility turns it into a
        // content Uri.
        cursor.moveToPosition(position);
        Uri uri = Utility.getMediaImageUri(cursor.getInt(0));
        // Records the picked Uri in Prefs, the same store GalleryListActivity reads when it
        // restores its low-resolution dialog.
        Prefs.getInstance().saveImageInOrientationShown(uri);


        BitmapFactory.Options options = new BitmapFactory.Options();
        // Get the dimensions of the bitmap
        options.inJustDecodeBounds = true;

        String filePath = getPathFromURI(InmateApplication.getInstance(), uri);
        // With inJustDecodeBounds set, decodeFile returns no bitmap and only fills outWidth and
        // outHeight, so the size is read without loading the pixels.
        BitmapFactory.decodeFile(filePath, options);

        // Pixel count of the image
        int imageResolution = options.outHeight * options.outWidth;


        // Below 196608 pixels the confirm dialog comes first: 400 x 300 = 120000 goes to the
        // dialog, while 640 x 480 = 307200 opens the crop screen directly.
        if (imageResolution < 196608) {
            createLowResImageDialogue(Utility.getMediaImageUri(cursor.getInt(0)));
        } else {
            Intent intent = new Intent(getActivity(), CropActivity.class);
            intent.putExtra("image", Utility.getMediaImageUri(cursor.getInt(0)));
            intent.putExtra(ASPECT_RATIO, imageAspectRatio);
            // The crop screen starts from the host activity, with the Uri under "image" and the
            // aspect ratio under the shared key.
            getActivity().startActivity(intent);
        }
    }

    @Override
    public void viewMoreClickListener() {
        // move to gallery list
        Intent intent = new Intent(getContext(), GalleryListActivity.class);
        intent.putExtra(ASPECT_RATIO, imageAspectRatio);
        startActivity(intent);
    }

    /**
     * Builds a dialog with a custom view for a low-resolution image: cancel only closes it, and
     * continue starts CropActivity with the given Uri and then closes it.
     */
    private void createLowResImageDialogue(final Uri imageUri) {
        final androidx.appcompat.app.AlertDialog alertDialogBuilder = new AlertDialog.Builder(getContext()).create();
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.image_resolution_dialog, null);
        TextView cancelButton =  view.findViewById(R.id.cancel_button);
        TextView continueButton =  view.findViewById(R.id.continue_button);
        alertDialogBuilder.setView(view);
        cancelButton.findViewById(R.id.cancel_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialogBuilder.dismiss();
            }
        });
        continueButton.findViewById(R.id.continue_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), CropActivity.class);
                intent.putExtra("image", imageUri);
                intent.putExtra(ASPECT_RATIO, imageAspectRatio);
                getActivity().startActivity(intent);
                alertDialogBuilder.dismiss();
            }
        });
        alertDialogBuilder.show();
        // A touch outside the dialog does not close it, so the choice goes through its buttons.
        alertDialogBuilder.setCanceledOnTouchOutside(false);
    }

    /**
     * Resolves a Uri to a file path through MediaStore's DATA column and returns null when no row
     * matches. On API 19 and later, document Uris are looked up by their id; any other Uri is
     * queried directly.
     */
    public static String getPathFromURI(final Context context, final Uri uri) {

        // DocumentProvider
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && DocumentsContract.isDocumentUri(context, uri)) {
            return getPathForV19AndUp(context, uri);
        } else {
            return getPathForPreV19(context, uri);
        }
    }




    /**
     * Queries the Uri itself for the DATA column; the finally block closes the cursor even if the
     * column lookup throws.
     */
    private static String getPathForPreV19(Context context, Uri uri) {
        String filePath = null;
        String[] projection = {MediaStore.Images.Media.DATA};

        Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);

        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    int column_index = cursor.getColumnIndexOrThrow(projection[0]);
                    filePath = cursor.getString(column_index);
                }
            } finally {
                cursor.close();
            }
        }

        return filePath;
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private static String getPathForV19AndUp(Context context, Uri uri) {

        String filePath = null;
        String _id = DocumentsContract.getDocumentId(uri);
        // Keeps the segment after the first colon of the document id, so "image:42" gives "42",
        // which is then matched against the _ID column.
        _id = _id.split(":")[1];

        final String[] imageColumns = {MediaStore.Images.Media.DATA };
        final String imageOrderBy = null;

        // Searches the external images table by id, passed as a selection argument, instead of
        // querying the document Uri itself.
        Cursor imageCursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, imageColumns,
                MediaStore.Images.Media._ID + "=?", new String[]{_id}, imageOrderBy);

        if (imageCursor != null) {
            try {
                int columnIndex = imageCursor.getColumnIndex(imageColumns[0]);
                if (imageCursor.moveToFirst()) {
                    filePath = imageCursor.getString(columnIndex);
                }
            } finally {
                imageCursor.close();
            }
        }
        return filePath;
    }


}
