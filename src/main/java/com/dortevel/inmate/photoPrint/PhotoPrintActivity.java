/*
 * Assembles a photo print from a list of chosen images: it previews the current image, sends it to
 * the crop screen, deletes it, adds more through the image picker, then takes a recipient address
 * and hands the images to the presenter for upload. The image list, the current index and a
 * counter are static, so they are shared with the adapter, the picker and the crop callback, and
 * they outlive recreate() and rotation. The flow is Next, then the address book, then
 * onFetchingAddress (an observer callback), then makeImageJson, uploadALLSuccess,
 * makeSavedPictureCollage and finally successfulCollagePost, which opens the preview. A non-empty
 * photo print address saved in Prefs marks an upload in progress and keeps the editing controls
 * locked when the screen is rebuilt. The Prefs rotation flag decides whether a saved print being
 * edited is fetched again.
 */
package com.dortevel.inmate.photoPrint;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dortevel.inmate.R;
import com.dortevel.inmate.address.AddressBookActivity;
import com.dortevel.inmate.address.AddressBookPresenter;
import com.dortevel.inmate.bean.Address;
import com.dortevel.inmate.bean.PhotoPrint;
import com.dortevel.inmate.bean.PhotoPrintData;
import com.dortevel.inmate.bean.PhotoPrintSelectedImagesList;
import com.dortevel.inmate.crop.image.CropResultReceiver;
import com.dortevel.inmate.crop.ui.CropActivity;
import com.dortevel.inmate.data.Prefs;
import com.dortevel.inmate.listener.AddressObserver;
import com.dortevel.inmate.listener.CroppedImageObserver;
import com.dortevel.inmate.main.InmateApplication;
import com.dortevel.inmate.photoPrint.preview.PreviewPhotoPrintActivity;
import com.dortevel.inmate.pictureCard.singleSided.SingleSidedPictureCardEditActivity;
import com.dortevel.inmate.util.Utility;
import com.dortevel.inmate.widget.GlideApp;
import com.dortevel.inmate.widget.TemplateImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener, as the adapter's callback, as an observer of the singleton
 * CropResultReceiver and AddressBookPresenter, and as the presenter's view; the observer
 * registrations made in onCreate are undone in onDestroy.
 */
public class PhotoPrintActivity extends AppCompatActivity
        implements View.OnClickListener, AddImagesListAdapter.PhotoPrintImagesSelectionListener,
        CroppedImageObserver, PhotoPrintContract.View, AddressObserver {

    private final String TAG = PhotoPrintActivity.class.getSimpleName();
    private Toolbar toolbar;
    private TemplateImageView photoPrintPreviewImage;
    private FrameLayout photoPrintView;
    private RecyclerView addImageListRecyclerView;
    private AddImagesListAdapter addImagesListAdapter;
    private CropResultReceiver cropResultReceiver;
    private MaterialButton nextButton;
    private ConstraintLayout noInternetContainer;
    private AppCompatDialog appCompatDialog;
    /**
     * Images in print order. onFetchingEditPhotoPrintInfo replaces this static list and then calls
     * recreate(), and the new instance builds its adapter from it in onCreate, so it must stay
     * static for that hand-off to work.
     */
    public static ArrayList<PhotoPrintSelectedImagesList> printSelectedImagesLists = new ArrayList<>();
    /**
     * Copy of the main list, taken in onCreate and before opening the picker, and cleared on a
     * confirmed exit; nothing in this class reads it back.
     */
    public static ArrayList<PhotoPrintSelectedImagesList> tempPrintSelectedImagesLists = new ArrayList<>();
    /**
     * Index of the image shown in the large preview. The crop result, the delete dialog and the
     * crop launch all act on this one index, so it has to be a valid index whenever the list is
     * non-empty.
     */
    public static int position;
    /**
     * Reset to 0 when a deletion leaves the selection at index 0 and when the user confirms
     * leaving the screen.
     */
    public static int imageCount = 0;
    private final String ASPECT_RATIO = "aspect_ratio";
    private final String FROM_ACTIVITY = "from_activity";
    /**
     * Id of a saved print; setPhotoPrintEditData fetches it only when imageEdit equals
     * "ImageEdit".
     */
    private String imageId = "";
    private String imageEdit = "";
    private final String IMAGE_POSITION = "image_position";
    private PhotoPrintPresenter photoPrintPresenter;
    private Snackbar snackbar;
    /**
     * JSON of the chosen recipient address, built in onFetchingAddress and sent with the collage
     * once every image has uploaded.
     */
    private String inmateAddress;
    private FrameLayout progressBarView;
    private ImageView deleteCurrentImageIcon, cropCurrentImageIcon, tutorialView;
    private TextView selectImage;
    private ImageView photoPrintImageIcon;
    private AddressBookPresenter addressBookPresenter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_print_photo);
        toolbar = findViewById(R.id.photo_print_toolbar);
        photoPrintPreviewImage = findViewById(R.id.photo_print_preview_image);
        photoPrintImageIcon = findViewById(R.id.photo_print_image_icon);
        photoPrintView = findViewById(R.id.photo_print_preview_view);
        tutorialView = findViewById(R.id.tutorial_image_view);
        addImageListRecyclerView = findViewById(R.id.add_image_list);
        nextButton = findViewById(R.id.next_button);
        noInternetContainer = findViewById(R.id.no_internet_view_container);
        selectImage = findViewById(R.id.select_image);
        deleteCurrentImageIcon = findViewById(R.id.delete_image_icon);
        cropCurrentImageIcon = findViewById(R.id.crop_image_icon);
        progressBarView = findViewById(R.id.progress_bar_view);
        // Registered before any crop can start, so onCropImageSuccess is sure to receive the
        // result of a crop launched from this screen.
        cropResultReceiver = CropResultReceiver.getInstance();
        cropResultReceiver.registerObserver(this);
        inmateAddress = "";
        addImageListRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        // Snapshot of the current selection; it is skipped when the list is empty, so an older
        // snapshot is kept in that case.
        if (printSelectedImagesLists != null && printSelectedImagesLists.size() > 0) {
            tempPrintSelectedImagesLists.clear();
            tempPrintSelectedImagesLists.addAll(printSelectedImagesLists);
        }
        initObservers();
        // Intent values are read first, and saved-state values then override them, so after
        // recreation the saved position and id win.
        getValueFromIntent();
        getValuesFromSaveStateInstance(savedInstanceState);

        // The adapter must exist before the upload-lock block below, which calls its setters, and
        // the presenter must exist before setPhotoPrintEditData uses it.
        setImagesInHorizontalAdapter();
        initializePresenter();
        setListeners();
        //set the view enabled for not selectable if photoprint uploading is going on
        if (Prefs.getInstance().getPhotoPrintAddress() != null && !Prefs.getInstance().getPhotoPrintAddress().isEmpty()) {
            addImagesListAdapter.setUPloadFailed(false);
            addImagesListAdapter.setIsNextPressed(true);
            nextButton.setEnabled(false);
            cropCurrentImageIcon.setEnabled(false);
            deleteCurrentImageIcon.setEnabled(false);
            cropCurrentImageIcon.setVisibility(View.INVISIBLE);
            deleteCurrentImageIcon.setVisibility(View.INVISIBLE);
            photoPrintView.setEnabled(false);
        }
        // onRetainCustomNonConfigurationInstance sets the rotation flag, and openImageList and a
        // confirmed exit clear it. A screen rebuilt with the presenter retained therefore keeps
        // the current list and does not fetch the saved print a second time.
        if (!Prefs.getInstance().getRotation()) {
            if (imageId != null && !imageId.isEmpty() && imageEdit.equals("ImageEdit")) {
                setPhotoPrintEditData();
            }
        }
        // The tutorial overlay is shown only until the first tap, which hides it and stores the
        // flag so it never appears again.
        if (Prefs.getInstance().isPhotoPrintTutorialShown()) {
            tutorialView.setVisibility(View.GONE);
        } else {
            tutorialView.setVisibility(View.VISIBLE);
            tutorialView.setOnClickListener((v) -> {
                tutorialView.setVisibility(View.GONE);
                Prefs.getInstance().savePhotoPrintTutorialShown(true);
            });
        }

    }

    private void getValueFromIntent() {
        if (getIntent() != null) {
            // getIntExtra gives 0 when the extra is absent, so a fresh screen (Home sends no
            // extras) starts at the first image; getStringExtra gives null for absent keys, which
            // the later null checks on imageId allow for.
            position = getIntent().getIntExtra(IMAGE_POSITION, 0);
            imageId = getIntent().getStringExtra("photo_print_id");
            imageEdit = getIntent().getStringExtra("image_edit");
        }
    }

    private void getValuesFromSaveStateInstance(Bundle savedInstanceState) {
        Log.e("TAG", "save instance called");
        if (savedInstanceState != null) {
            // Keys match those written in onSaveInstanceState; on a first launch the bundle is
            // null and the intent values stay.
            imageId = savedInstanceState.getString("photo_print_id");
            imageEdit = savedInstanceState.getString("image_edit");
            position = savedInstanceState.getInt(IMAGE_POSITION);
        }

    }

    //Loads the saved photo print that is being edited
    private void setPhotoPrintEditData() {
        // Stays visible until onFetchingEditPhotoPrintInfo hides it.
        displayLoadingProgressBar(true);
        if (imageId != null) {
            photoPrintPresenter.makePhotoPrintDataCall(imageId);
        }
    }

    private void setSelectedImageCount() {
        if (printSelectedImagesLists != null && printSelectedImagesLists.size() > 0) {
            // Appends the count to the label, for example "(3)" for three images, and "(0)" when
            // the list is empty.
            selectImage.setText(getResources().getString(R.string.selected_images) + "(" + printSelectedImagesLists.size() + ")");
        } else {
            selectImage.setText(getResources().getString(R.string.selected_images) + "(0)");
        }
    }

    /**
     * Builds a new adapter on the current list and index, then loads the preview. It uses the
     * cropped file when one exists and the original otherwise, and shows a white placeholder plus
     * the add icon when nothing is selected.
     */
    private void setImagesInHorizontalAdapter() {
        setSelectedImageCount();
        addImagesListAdapter = new AddImagesListAdapter(this, printSelectedImagesLists, position);
        addImageListRecyclerView.setAdapter(addImagesListAdapter);
        if (printSelectedImagesLists != null && printSelectedImagesLists.size() > 0) {
            photoPrintImageIcon.setVisibility(View.GONE);
            if ((printSelectedImagesLists.get(position).getCropImageUrl() == null)) {
                GlideApp.with(photoPrintPreviewImage.getContext().getApplicationContext())
                        .load(printSelectedImagesLists.get(position).getImageUrl())
                        .into(photoPrintPreviewImage);
            } else {
                GlideApp.with(photoPrintPreviewImage.getContext().getApplicationContext())
                        .load(printSelectedImagesLists.get(position).getCropImageUrl())
                        .into(photoPrintPreviewImage);
            }
        } else {
            GlideApp.with(photoPrintPreviewImage.getContext().getApplicationContext())
                    .load(new ColorDrawable(ContextCompat.getColor(this, android.R.color.white)))
                    .into(photoPrintPreviewImage);
            photoPrintImageIcon.setVisibility(View.VISIBLE);
        }

    }


    /**
     * Same preview rule as setImagesInHorizontalAdapter, but it keeps the existing adapter and
     * only notifies it, which suits the repeated refreshes after each background crop is written.
     */
    private void notifyHorizontalAdapter() {
        setSelectedImageCount();
        addImagesListAdapter.notifyDataSetChanged();
        if (printSelectedImagesLists != null && printSelectedImagesLists.size() > 0) {
            photoPrintImageIcon.setVisibility(View.GONE);
            if ((printSelectedImagesLists.get(position).getCropImageUrl() == null)) {
                GlideApp.with(photoPrintPreviewImage.getContext().getApplicationContext())
                        .load(printSelectedImagesLists.get(position).getImageUrl())
                        .into(photoPrintPreviewImage);
            } else {
                GlideApp.with(photoPrintPreviewImage.getContext().getApplicationContext())
                        .load(printSelectedImagesLists.get(position).getCropImageUrl())
                        .into(photoPrintPreviewImage);
            }
        } else {
            GlideApp.with(photoPrintPreviewImage.getContext().getApplicationContext())
                    .load(new ColorDrawable(ContextCompat.getColor(this, android.R.color.white)))
                    .into(photoPrintPreviewImage);
            photoPrintImageIcon.setVisibility(View.VISIBLE);
        }

    }

    private void setListeners() {
        photoPrintView.setOnClickListener(this);
        deleteCurrentImageIcon.setOnClickListener(this);
        cropCurrentImageIcon.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Tapping the preview and tapping the crop icon both open the crop screen; with no
            // images, both only show a prompt.
            case R.id.photo_print_preview_view:
                if (printSelectedImagesLists.size() > 0) {
                    cropSelectedImagesWithRatio();
                } else {
                    showMessage(getResources().getString(R.string.select_images));
                }
                break;

            case R.id.crop_image_icon:
                if (printSelectedImagesLists.size() > 0) {
                    cropSelectedImagesWithRatio();
                } else {
                    showMessage(getResources().getString(R.string.select_images));
                }
                break;
            case R.id.delete_image_icon:
                if (printSelectedImagesLists.size() > 0) {
                    deletePagePopUp();
                } else {
                    showMessage(getResources().getString(R.string.select_images));
                }
                break;
            case R.id.next_button:
                nextButtonClick();
                break;
            default:
                break;
        }
    }

    /**
     * Checks run in this order: connection, non-empty, at least 5, at most 20. For example, 4
     * images gives the minimum message and 21 gives the limit message. A button reading "Retry"
     * (set by viewImageUploadFail) uploads again at once with the address already held, and
     * otherwise the address book opens.
     */
    private void nextButtonClick() {
        if (Utility.isInternetConnectionAvailable()) {
            if (printSelectedImagesLists.size() > 0) {
                if (printSelectedImagesLists.size() >= 5) {
                    if (printSelectedImagesLists.size() <= 20) {

                        if (nextButton.getText().equals("Retry")) {
                            Toast.makeText(this, getString(R.string.image_getting_uploaded), Toast.LENGTH_LONG).show();
                            // Locks the same controls as onFetchingAddress so the list can't
                            // change while the upload runs again.
                            photoPrintPresenter.makeImageJson(printSelectedImagesLists);
                            addImagesListAdapter.setUPloadFailed(false);
                            addImagesListAdapter.setIsNextPressed(true);
                            nextButton.setEnabled(false);
                            photoPrintView.setEnabled(false);
                            cropCurrentImageIcon.setEnabled(false);
                            deleteCurrentImageIcon.setEnabled(false);
                            cropCurrentImageIcon.setVisibility(View.INVISIBLE);
                            deleteCurrentImageIcon.setVisibility(View.INVISIBLE);
                        } else {
                            //Go to the address book to pick the recipient address.
                            Intent addressBookLauncherIntent = new Intent(this, AddressBookActivity.class);
                            addressBookLauncherIntent.putExtra(FROM_ACTIVITY, SingleSidedPictureCardEditActivity.class.getSimpleName());
                            // The chosen address comes back through the AddressObserver callback
                            // onFetchingAddress, not through an activity result.
                            startActivity(addressBookLauncherIntent);
                        }
                    } else {
                        showMessage(getResources().getString(R.string.images_add_limit));
                    }
                } else {
                    showMessage(getResources().getString(R.string.min_images_add_limit));
                }
            } else {
                showMessage(getResources().getString(R.string.select_images));
            }

        } else {
            showMessage(getResources().getString(R.string.internet_not_available));
        }
    }

    private void showMessage(String message) {
        // Dismisses any visible snackbar first, so a new message replaces it instead of waiting
        // behind it.
        if (snackbar != null && snackbar.isShown()) {
            snackbar.dismiss();
        }
        snackbar = Snackbar.make(addImageListRecyclerView, message,
                Snackbar.LENGTH_SHORT);
        Utility.initializeSnackBar(snackbar, this);
        snackbar.show();
    }

    private void cropSelectedImagesWithRatio() {
        if (printSelectedImagesLists.size() > 0) {
            Intent imageCropPreview = new Intent(this, CropActivity.class);
            // Sends the original image URL, not the earlier crop, along with the preview frame's
            // aspect ratio. The result arrives through CropResultReceiver in onCropImageSuccess or
            // onCropImageFail.
            imageCropPreview.putExtra("image", printSelectedImagesLists.get(position).getImageUrl());
            imageCropPreview.putExtra(ASPECT_RATIO, photoPrintPreviewImage.getAspectRatio());
            startActivity(imageCropPreview);
        }
    }

    @Override
    public void onCropImageFail(String errorMessage) {
        Log.e("TAG", "crop fail");
    }

    @Override
    public void onCropImageSuccess(Uri uri) {
        Log.e("TAG", "crop success");
        // Both URLs point at the crop output, so the next crop of this image starts from the
        // cropped version, and the preview and thumbnails show it.
        printSelectedImagesLists.get(position).setImageUrl(uri.toString());
        printSelectedImagesLists.get(position).setCropImageUrl(uri.toString());
        photoPrintImageIcon.setVisibility(View.GONE);
        photoPrintPreviewImage.setImageURI(uri);
        // Rebuilds the adapter so the thumbnail at this index shows the new crop.
        setImagesInHorizontalAdapter();
    }

    @Override
    public void onPageSelect(int position) {
        if (printSelectedImagesLists.size() > 0) {
            photoPrintImageIcon.setVisibility(View.GONE);
            PhotoPrintActivity.position = position;
            Glide.with(photoPrintPreviewImage.getContext())
                    .load(printSelectedImagesLists.get(position).getCropImageUrl() != null
                            ? printSelectedImagesLists.get(position).getCropImageUrl()
                            : printSelectedImagesLists.get(position).getImageUrl())
                    .into(photoPrintPreviewImage);
        }
    }

    @Override
    public void onAddNewPageClick() {
        if (printSelectedImagesLists.size() > 0) {
            // Snapshot is taken before the picker opens.
            tempPrintSelectedImagesLists.clear();
            tempPrintSelectedImagesLists.addAll(printSelectedImagesLists);
            openImageList();
        } else if (printSelectedImagesLists.size() == 0) {
            // With nothing selected, both lists are cleared so the picker starts empty.
            printSelectedImagesLists.clear();
            tempPrintSelectedImagesLists.clear();
            openImageList();

        } else {
            openImageList();
        }
    }

    @Override
    public void onPageDeleted(int position) {
        PhotoPrintActivity.position = position;
        if (PhotoPrintActivity.position == 0) {
            imageCount = 0;
        }
        setImagesInHorizontalAdapter();
    }

    @Override
    public void onRetryCalled() {
        nextButtonClick();
    }

    public void openImageList() {
        // Clears the rotation flag, so that when this screen is created again it does not count as
        // a rotation.
        Prefs.getInstance().setRotaionOn(false);
        Intent imageListIntent = new Intent(this, SelectImageForPrintActivity.class);
        imageListIntent.putExtra(ASPECT_RATIO, photoPrintPreviewImage.getAspectRatio());
        imageListIntent.putExtra("photo_print_id", imageId);
        imageListIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 1 is the one onActivityResult checks for to make crops of newly added
        // images.
        startActivityForResult(imageListIntent, 1);
    }

    private void deletePagePopUp() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.warning));
        builder.setMessage(getString(R.string.delete_message));
        builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The adapter removes the page at the shared index, and through onPageDeleted it
                // reports the index to select next.
                addImagesListAdapter.deletePage(position);
                appCompatDialog.dismiss();
            }
        });
        builder.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                appCompatDialog.dismiss();
            }
        });
        appCompatDialog = builder.create();
        appCompatDialog.show();

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Rebinds the adapter to the static list, which the picker may have changed, no matter
        // which request returned.
        setList(printSelectedImagesLists);
        setSelectedImageCount();
        if (requestCode == 1) {
            Log.e("", "");
            // For picker results, each image that has no crop yet gets a default one. Glide
            // decodes a 288 by 432 centre crop, which is a 2:3 frame, writes it to a temporary
            // JPEG and stores that path as the crop URL. Loads finish one by one in the
            // background, and each finished load refreshes the list.
            for (PhotoPrintSelectedImagesList photoPrintSelectedImagesList : printSelectedImagesLists) {
                if (photoPrintSelectedImagesList.getCropImageUrl() == null) {

                    GlideApp
                            .with(PhotoPrintActivity.this)
                            .asBitmap()
                            .centerCrop()
                            .override(288, 432)
                            .load(photoPrintSelectedImagesList.getImageUrl())
                            .skipMemoryCache(true)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .into(new SimpleTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                    File tmpFile = Utility.createTempImageFile();

                                    if ((resource) != null) {
                                        try (FileOutputStream fos = new FileOutputStream(tmpFile)) {
                                            // Quality 100 keeps JPEG compression loss at its
                                            // lowest for the default crop.
                                            resource.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                                            String filePath = tmpFile.getAbsolutePath();
                                            // Setting the crop URL is what makes the preview and
                                            // thumbnails show the cropped file instead of the
                                            // original.
                                            photoPrintSelectedImagesList.setCropImageUrl(filePath);
                                            notifyHorizontalAdapter();
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            });
                }
            }
        } else {
            // Other results only refresh the preview and thumbnails.
            notifyHorizontalAdapter();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses the snackbar, then unregisters from both singletons so they no longer call
        // into a destroyed screen; any exception from unregistering is ignored.
        if (snackbar != null) {
            snackbar.dismiss();
        }
        try {
            if (cropResultReceiver != null) {
                cropResultReceiver.unregisterObserver(this);
            }
            addressBookPresenter.unregisterObserver(this);
        } catch (Exception e) {
        }

    }

    private void initializePresenter() {
        // Keep reference of the presenter when the System destroys this activity on screen rotation.
        // When the activity is recreated, use existing presenter instance
        photoPrintPresenter = (PhotoPrintPresenter) getLastCustomNonConfigurationInstance();
        // Only a new presenter is attached and started; a retained one is given this view as well.
        if (photoPrintPresenter == null) {
            photoPrintPresenter = new PhotoPrintPresenter();
            photoPrintPresenter.onAttachView();
            photoPrintPresenter.start();
        }
        photoPrintPresenter.setView(this);
    }

    @Override
    public void displayLoadingProgressBar(boolean displayProgressBar) {
        if (displayProgressBar) {
            progressBarView.setVisibility(View.VISIBLE);
        } else {
            progressBarView.setVisibility(View.GONE);
        }
    }


    @Override
    public void showApiErrorMessage(String apiResponseErrorString) {

    }


    @Override
    public void showNoInternetConnectionLayout() {
        // Hides the spinner before passing the no-connection message to showApiErrorMessage.
        displayLoadingProgressBar(false);
        showApiErrorMessage(InmateApplication.getInstance().getString(R.string.internet_not_available));
    }

    @Override
    public void uploadALLSuccess(ArrayList<PhotoPrintSelectedImagesList> photoPrintSelectedImagesList) {
        // Runs after every image has uploaded; it posts the print with the edited print's id and
        // the address JSON from onFetchingAddress.
        photoPrintPresenter.makeSavedPictureCollage(imageId, inmateAddress);
    }

    @Override
    public void successfulCollagePost(PhotoPrint photoPrint) {
        // Clearing the saved address ends the upload lock, so the next photo print screen opens
        // unlocked.
        Prefs.getInstance().savePhotoPrintAddress("");
        Prefs.getInstance().setRotaionOn(false);
        Intent previewPhotoPrintIntent = new Intent(this, PreviewPhotoPrintActivity.class);
        previewPhotoPrintIntent.putExtra("price", photoPrint.getPrice());
        previewPhotoPrintIntent.putExtra("photo_print_id", photoPrint.getPictureId());
        startActivity(previewPhotoPrintIntent);
        // Finishes so that Back from the preview does not return to this editor.
        finish();
    }

    @Override
    public void setList(ArrayList<PhotoPrintSelectedImagesList> photoPrintSelectedImagesList) {
        // Points the adapter at the given list; onActivityResult passes the static list after the
        // picker returns.
        addImagesListAdapter.setList(photoPrintSelectedImagesList);
    }


    @Override
    public void updateList() {
        addImagesListAdapter.notifyDataSetChanged();
    }

    @Override
    public void viewImageUploadFail() {
        // nextButtonClick recognizes this exact "Retry" text and uploads again instead of opening
        // the address book. Crop stays disabled, and delete is disabled again here.
        nextButton.setText("Retry");
        nextButton.setEnabled(true);
        addImagesListAdapter.setUPloadFailed(true);
        deleteCurrentImageIcon.setEnabled(false);
    }

    @Override
    public void onFetchingEditPhotoPrintInfo(PhotoPrintData photoPrintData) {
        if (photoPrintData != null) {
            // The TypeToken keeps the generic element type, so Gson builds
            // PhotoPrintSelectedImagesList objects rather than generic maps.
            Type listType = new TypeToken<ArrayList<PhotoPrintSelectedImagesList>>() {
            }.getType();
            printSelectedImagesLists = new Gson().fromJson(photoPrintData.getPhotoPrint().getPhotoPrintImagesJsonString(),
                    listType);
            if (printSelectedImagesLists != null) {
                for (PhotoPrintSelectedImagesList list : printSelectedImagesLists) {
                    // Saved images count as already cropped: copying imageUrl into cropImageUrl
                    // makes the preview show them and keeps onActivityResult from making new
                    // default crops for them.
                    list.setCropImageUrl(list.getImageUrl());
                }
            }
            // Assigns the static list and then recreates, so onCreate builds the adapter from the
            // fetched images; the spinner is hidden in either case.
            recreate();
        }
        displayLoadingProgressBar(false);
    }

    @Override
    public void onBackPressed() {
        // Leaving needs confirmation, because accepting throws away the whole selection.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setMessage(R.string.photo_print_exit_message);
        alertDialogBuilder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Detaches the presenter and resets every piece of shared state, including the
                // saved address, both lists, the counter and the rotation flag, so the next photo
                // print starts empty and unlocked.
                photoPrintPresenter.onDetachView();
                Prefs.getInstance().savePhotoPrintAddress("");
                tempPrintSelectedImagesLists.clear();
                printSelectedImagesLists.clear();
                imageCount = 0;
                Prefs.getInstance().setRotaionOn(false);
                PhotoPrintActivity.super.onBackPressed();
            }
        });
        alertDialogBuilder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertDialogBuilder.create().show();

    }

    private void initObservers() {
        // Registers with the singleton so that an address picked in the address book reaches
        // onFetchingAddress.
        addressBookPresenter = AddressBookPresenter.getInstance();
        addressBookPresenter.registerObserver(this);
    }


    @Override
    public void onFetchingAddress(Address address) {
        try {
            addImagesListAdapter.setUPloadFailed(false);
            addImagesListAdapter.setIsNextPressed(true);
            nextButton.setEnabled(false);
            cropCurrentImageIcon.setEnabled(false);
            deleteCurrentImageIcon.setEnabled(false);
            cropCurrentImageIcon.setVisibility(View.INVISIBLE);
            deleteCurrentImageIcon.setVisibility(View.INVISIBLE);
            photoPrintView.setEnabled(false);

            //initialize json object with response parameters
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("id", address.getAddressId());
            jsonObject.put("uuid", address.getUuid());
            jsonObject.put("f_name", address.getFirstName());
            jsonObject.put("l_name", address.getLastName());
            jsonObject.put("country_id", address.getCountryId());
            jsonObject.put("country_name", address.getCountryName());
            jsonObject.put("state_id", address.getStateId());
            jsonObject.put("name", address.getStateName());
            jsonObject.put("initials", address.getStateInitial());
            jsonObject.put("city_id", address.getCityId());
            jsonObject.put("city_name", address.getCityName());
            jsonObject.put("zipCode", address.getZipCode());
            jsonObject.put("street_address_line1", address.getStreetAddressLineOne());
            jsonObject.put("street_address_line2", address.getStreetAddressLineTwo());
            jsonObject.put("inmate_number", address.getInmateId());
            jsonObject.put("facility_name", address.getFacilityName());
            // Sent as empty strings.
            jsonObject.put("address_book_id", "");
            jsonObject.put("address_type", "");
            inmateAddress = jsonObject.toString();
            Prefs.getInstance().savePhotoPrintAddress(inmateAddress);
            Toast.makeText(this, getString(R.string.image_getting_uploaded), Toast.LENGTH_LONG).show();
            photoPrintPresenter.makeImageJson(printSelectedImagesLists);
        } catch (JSONException e) {

        }

    }

    /**
     * Runs on rotation and on recreate(). It sets the rotation flag that makes onCreate skip the
     * edit fetch, and returns the presenter that initializePresenter picks up again.
     */
    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // Retain references in case of screen rotation
        Prefs.getInstance().setRotaionOn(true);
        return photoPrintPresenter;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {

        Log.e(TAG, "onSavedInstanceState");
        if (outState != null) {
            // Only the index, id and edit flag go into the bundle; the image list is static and is
            // not saved here.
            outState.putInt(IMAGE_POSITION, position);
            outState.putString("photo_print_id", imageId);
            outState.putString("image_edit", imageEdit);
        }
        super.onSaveInstanceState(outState);
    }

}
