/*
 * Lists the device's gallery images in a grid so they can be picked for printing. On each view
 * creation it checks the storage read permission and, if granted, queries images through
 * DataSource. It turns each media id into a file-path URI and keeps it in galleryImages, which is
 * then handed to the adapter. When the check fails, onRequestPermissionsResult either loads and
 * shows the images or shows an error message with a retry button. The adapter shares
 * PhotoPrintActivity's static selection list and the listener taken from the host activity in
 * onAttach.
 */
package com.dortevel.inmate.photoPrint.gallery;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.dortevel.inmate.R;
import com.dortevel.inmate.bean.PhotoPrintSelectedImagesList;
import com.dortevel.inmate.crop.AspectRatio;
import com.dortevel.inmate.data.DataSource;
import com.dortevel.inmate.photoPrint.ImageClickCountListner;
import com.dortevel.inmate.photoPrint.PhotoPrintActivity;
import com.dortevel.inmate.util.Permissions;
import com.dortevel.inmate.util.Utility;

import java.io.File;
import java.util.ArrayList;

/*
This class loads Gallery Images

 */
public class GalleryImageListForPrintFragment extends Fragment {

    private final String ASPECT_RATIO = "aspect_ratio";
    private View rootView;
    private RecyclerView horizontalGalleryList;
    private ProgressBar progressBar;
    private TextView messageTextView;
    private MaterialButton retryButton;
    private GallerySelectForPrintAdapter gallerySelectForPrintAdapter;
    private ArrayList<PhotoPrintSelectedImagesList> galleryImages;
    private AspectRatio imageAspectRatio;
    /**
     * Matched in onRequestPermissionsResult to recognise the answer to this fragment's request.
     */
    private final int STORAGE_PERMISSION_REQUEST_CODE = 0;
    private Cursor cursor;
    /**
     * Set in onAttach only when the host implements ImageClickCountListner; otherwise it stays
     * null and the adapter gets null.
     */
    private ImageClickCountListner listener;
    /**
     * Reassigned to a new object on each row in fetchImages, so every list entry is a distinct
     * object.
     */
    private PhotoPrintSelectedImagesList photoPrintSelectedImagesLists = null;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_gallery_images_print, container, false);
        // A new list on each view creation, so a rebuilt view always loads the gallery again.
        galleryImages = new ArrayList<>();

        Bundle bundle = getArguments();
        if (bundle != null) {
            imageAspectRatio = bundle.getParcelable(ASPECT_RATIO);
        }

        horizontalGalleryList = rootView.findViewById(R.id.horizontal_gallery_list);
        progressBar = rootView.findViewById(R.id.progress_bar);
        messageTextView = rootView.findViewById(R.id.message);
        retryButton = rootView.findViewById(R.id.retry_button);

        horizontalGalleryList.setLayoutManager(new GridLayoutManager(getActivity(), getResources().getInteger(R.integer.list_item_span_number)));
        // Stays visible until setPhotoAdapterList or the permission result hides it.
        progressBar.setVisibility(View.VISIBLE);

        // onAttach runs before onCreateView, so listener already holds its final value here.
        gallerySelectForPrintAdapter = new GallerySelectForPrintAdapter(getActivity(), PhotoPrintActivity.tempPrintSelectedImagesLists, listener, progressBar);

        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry reruns fetchImages, which checks the permission again before querying.
                fetchImages();
            }
        });

        // The list was just created empty, so this fetch runs on every view creation.
        if (galleryImages != null && galleryImages.size() == 0) {
            fetchImages();
        }

        // Runs after the fetch; if the permission check returned false, the list is still empty
        // and the grid is shown empty.
        setPhotoAdapterList();
        return rootView;

    }

    /*
    This method show images list from gallery
     */
    private void setPhotoAdapterList() {
        horizontalGalleryList.setAdapter(gallerySelectForPrintAdapter);
        if (galleryImages != null) {
            progressBar.setVisibility(View.GONE);
            horizontalGalleryList.setVisibility(View.VISIBLE);
            gallerySelectForPrintAdapter.addInList(galleryImages);
        } else {
            progressBar.setVisibility(View.GONE);
            messageTextView.setVisibility(View.VISIBLE);
            messageTextView.setText(R.string.no_photo_gallery);
        }
    }

    /*
    This method loads images from gallery
     */
    private void fetchImages() {
        // Query runs only when the check returns true; otherwise loading waits for
        // onRequestPermissionsResult.
        if (Permissions.getInstance().checkForPermissionInFragment(this, STORAGE_PERMISSION_REQUEST_CODE, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            cursor = DataSource.getInstance().getImagesFromGallery();
            try {
                // Walks rows by index with moveToPosition, reading column 0 as the integer media
                // id.
                for (int index = 0; index < cursor.getCount(); index++) {
                    photoPrintSelectedImagesLists = new PhotoPrintSelectedImagesList();
                    cursor.moveToPosition(index);
                    // The media id becomes a content URI, is resolved to a file path, and is
                    // stored as a file URI string; for id 42 the stored image id is "42" and the
                    // URL starts with "file:".
                    Uri imageUri = Utility.getMediaImageUri(cursor.getInt(0));
                    String realPath = getRealPathFromUri(getActivity(), imageUri);
                    File file = new File(realPath);
                    Uri uri = Uri.fromFile(file);
                    photoPrintSelectedImagesLists.setImageUrl(String.valueOf(uri));
                    photoPrintSelectedImagesLists.setImageId(String.valueOf(cursor.getInt(0)));
                    galleryImages.add(photoPrintSelectedImagesLists);

                }
            } finally {
                // The finally block closes the cursor even when resolving a path throws partway
                // through.
                cursor.close();
                cursor = null;
            }
        }
    }

    /*
    This method gives the actual file path of a content uri
     */

    public static String getRealPathFromUri(Context context, Uri contentUri) {
        // Queries only the DATA column of the given content URI and returns its value from the
        // first row; a non-null context is required, because with null the cursor stays null.
        Cursor cursor = null;
        try {
            String[] proj = {MediaStore.Images.Media.DATA};
            if (context != null) {
                cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
            }
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            return cursor.getString(column_index);
        } finally {
            // Closes the query cursor whether a path was returned or an exception was thrown.
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == STORAGE_PERMISSION_REQUEST_CODE) {
            try {
                // Reads only the first result; an empty array throws and is caught below, ending
                // in the same failure message.
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    progressBar.setVisibility(View.GONE);
                    messageTextView.setVisibility(View.GONE);
                    retryButton.setVisibility(View.GONE);
                    // Loads only when nothing is cached, so a repeated grant does not add
                    // duplicate entries.
                    if (galleryImages != null && galleryImages.size() == 0) {
                        fetchImages();
                        setPhotoAdapterList();
                    }


                } else {
                    // On denial the message and retry button are shown so the user can ask again.
                    progressBar.setVisibility(View.GONE);
                    messageTextView.setText(R.string.cant_load_image);
                    messageTextView.setVisibility(View.VISIBLE);
                    retryButton.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                // Any failure while loading or showing the images also ends in the message and
                // retry state.
                e.printStackTrace();
                progressBar.setVisibility(View.GONE);
                messageTextView.setText(R.string.cant_load_image);
                messageTextView.setVisibility(View.VISIBLE);
                retryButton.setVisibility(View.VISIBLE);
            }

        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The listener == null test keeps the first listener when the fragment is attached again.
        if (getActivity() instanceof ImageClickCountListner && listener == null) {
            listener = (ImageClickCountListner) getActivity();
        }
    }
}
