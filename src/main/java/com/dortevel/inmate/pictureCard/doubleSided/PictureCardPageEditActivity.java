/*
 * Edits one side of a double-sided picture card and returns it to the caller. A side has a
 * background image, a description text, and three layers of draggable items: stickers, movable
 * texts and cropped images. Starting values come from the launching intent or, after recreation,
 * from the saved bundle, and setScreen rebuilds each layer after its parent view is laid out,
 * because positions are stored as percentages of the parent's size. New items arrive through
 * observer callbacks from the text editor, the crop receiver and the sticker list presenter.
 * Results that must survive a recreation are handed over through Prefs keys, which clearPreference
 * resets.
 */
package com.dortevel.inmate.pictureCard.doubleSided;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import com.google.android.material.button.MaterialButton;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.reflect.TypeToken;
import com.dortevel.inmate.R;
import com.dortevel.inmate.bean.FontTypeface;
import com.dortevel.inmate.bean.Sticker;
import com.dortevel.inmate.bean.StickerImageItem;
import com.dortevel.inmate.bean.StickerItem;
import com.dortevel.inmate.bean.StickerTextItem;
import com.dortevel.inmate.crop.image.CropResultReceiver;
import com.dortevel.inmate.crop.ui.CropActivity;
import com.dortevel.inmate.data.Prefs;
import com.dortevel.inmate.listener.CroppedImageObserver;
import com.dortevel.inmate.listener.DialogOpenerListener;
import com.dortevel.inmate.listener.TextEditorObserver;
import com.dortevel.inmate.main.InmateApplication;
import com.dortevel.inmate.postcard.BottomSheetImageListFragment;
import com.dortevel.inmate.stickers.BottomSheetStickerListFragment;
import com.dortevel.inmate.stickers.HorizontalStickerListAdapter;
import com.dortevel.inmate.stickers.StickerListContract;
import com.dortevel.inmate.stickers.StickerListPresenter;
import com.dortevel.inmate.stickers.StickerView;
import com.dortevel.inmate.textEditor.EditorActivity;
import com.dortevel.inmate.textEditor.EditorPresenter;
import com.dortevel.inmate.util.Permissions;
import com.dortevel.inmate.util.Utility;
import com.dortevel.inmate.widget.EditorTextView;
import com.dortevel.inmate.widget.GlideApp;
import com.dortevel.inmate.widget.StickerImageView;
import com.dortevel.inmate.widget.StickerTextView;
import com.dortevel.inmate.widget.TemplateImageView;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Random;

/**
 * Acts as observer for EditorPresenter and CropResultReceiver from onCreate until onDestroy, and
 * subscribes to StickerListPresenter each time the sticker sheet opens, so results from the
 * editor, crop and sticker screens all land in this one instance.
 */
public class PictureCardPageEditActivity extends AppCompatActivity implements View.OnClickListener, CroppedImageObserver,
        DialogOpenerListener, TextEditorObserver, StickerListContract.StickerObserver,
        HorizontalStickerListAdapter.PostcardBackLayoutSelectionListener {

    private Toolbar toolbar;
    private MaterialButton saveButton;
    /**
     * Description text from the intent or the saved bundle; setScreen calls isEmpty on it, so it
     * must never be null.
     */
    private String text;
    /**
     * Background image URI as a string; empty means no background was chosen, and the add-image
     * placeholder stays visible.
     */
    private String imageUri;
    private FontTypeface fontTypeface;
    private EditorTextView descriptionTextView;
    private TemplateImageView backgroundImageView;
    private FrameLayout pictureCardView;
    private FrameLayout stickersParentView;
    private FrameLayout movableTextsParentView;
    private FrameLayout movableImagesParentView;
    private ImageView addTextButton, addImageButton, frontStickerIcon;
    private LinearLayout addTextContainer, addImageContainer;
    private FrameLayout progressBarGroup;
    private EditorPresenter editorPresenter;
    private CropResultReceiver cropResultReceiver;
    /**
     * JSON array of StickerItem for the sticker layer, or an empty string when there are none;
     * read once by setScreen.
     */
    private String stickersJsonString;
    /**
     * JSON array of StickerTextItem for the movable text layer, or an empty string when there are
     * none.
     */
    private String stickerTextsJsonString;
    /**
     * JSON array of StickerImageItem for the cropped image layer, or an empty string when there
     * are none.
     */
    private String stickerImagesJsonString;
    /**
     * Sticker views in stacking order: a tapped sticker is moved to the end, so the saved list
     * matches the drawing order. openStickerBottomSheet refuses to add a sixth.
     */
    private ArrayList<StickerView> stickerViewArrayList;
    /**
     * Movable text views; the add-text path stops at four, and the combined length of their texts
     * counts against the character limit in getMaxLengthOfTextView.
     */
    private ArrayList<StickerTextView> movableTextsArrayList;
    /**
     * Cropped image views on the movable image layer; openImageListBottomSheet refuses to add a
     * sixth.
     */
    private ArrayList<StickerImageView> movableImagesArrayList;
    private BottomSheetImageListFragment bottomSheetImageListFragment;
    /**
     * Temp file the camera app writes into. Only photoImageUrl, its absolute path, is kept in the
     * saved bundle, so openCropActivity reads that field instead of this one.
     */
    private File cameraImageFile;
    private BottomSheetStickerListFragment bottomSheetStickerListFragment;
    private File photoImageUrl;
    /**
     * Which side of the card is being edited. It defaults to 1 and goes back to the caller
     * unchanged under "picture_side".
     */
    private int pictureCardSide;
    private final int STORAGE_PERMISSION_REQUEST_CODE = 0;
    private final int IMAGE_FROM_CAMERA = 100;
    /**
     * Static, so it is built when the class loads and needs the application instance to exist by
     * then. It must match the FileProvider authority the app declares, or getUriForFile throws.
     */
    private static final String FILE_PROVIDER_AUTHORITY =
            InmateApplication.getInstance().getPackageName() + ".fileprovider";
    private final String TEXT = "text";
    private final String TEXT_TYPEFACE = "text_typeface";
    private final String TEMPLATE_IMAGE = "image";
    private final String TEMPLATE_STICKERS = "stickers";
    private final String TEXT_MAX_LENGTH = "text_max_length";
    private final String TYPEFACE_ID = "typeface_id";
    private final String IS_ENTER_LINE_ENABLED = "is_enter_line_enabled";
    private final String PRODUCT_TYPE = "product_type";
    private final String ASPECT_RATIO = "aspect_ratio";
    private final String STICKERS = "stickers";
    private final String PRODUCT_TITLE = "title";
    private final String SELECTED_BORDER = "selected_border";
    private final String IMAGE_LIST_BOTTOM_SHEET = "image_list_bottom_sheet";
    private final String IMAGE_LIST_LAST_FRAGMENT_POSITION = "image_list_bottom_sheet_last_fragment";
    private final String STICKER_LIST_BOTTOM_SHEET = "sticker_list_bottom_sheet";
    private final String STICKER_TEXTS = "STICKER_TEXTS";
    private final String STICKER_IMAGES = "STICKER_IMAGES";
    private final String CAMERA_PHOTO_IMAGE_URL = "camera_photo_image_url";
    /**
     * Product type sent to the image list sheet so it can tell which product it is serving.
     */
    private final String DOUBLE_SIDED_PICTURE_CARD_PRODUCT_TYPE = "4";
    /**
     * Decides what onFetchingText does with the next text. ADD_TEXT creates a new view and
     * EDIT_TEXT replaces the one at currentStickerTextEditPosition. It starts at -1, so neither
     * branch runs until a click or the edit icon sets it.
     */
    private int TEXT_MODE = -1;
    private final int ADD_TEXT = 0;
    private final int EDIT_TEXT = 1;
    /**
     * Index into movableTextsArrayList, captured when a text's edit icon is tapped and read when
     * the edited text comes back.
     */
    private int currentStickerTextEditPosition = -1;
    private String title;
    /**
     * True when the image sheet should be reopened by setScreen. onSaveInstanceState refreshes it
     * from the fragment, and it comes back from the bundle.
     */
    private boolean isImageListBottomSheetVisible = false;
    private boolean isStickerBottomSheetVisible = false;
    /**
     * Set through isDialogVisible. While a dialog opened from the image sheet is showing,
     * onSaveInstanceState leaves the sheet open.
     */
    private boolean dialogOpened = false;
    /**
     * Set in onSaveInstanceState and reset in onPause. onDestroy reads it to keep the Prefs
     * hand-over keys when the activity is only being recreated.
     */
    private boolean isSaveInstanceStateCalled = false;
    /**
     * Page the image sheet last showed. It is saved and passed to the next sheet so it reopens on
     * the same page.
     */
    private int imageListLastOpenedFragmentPosition = 0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_picture_card_page_edit);
        toolbar = findViewById(R.id.picture_card_edit_toolbar);
        saveButton = findViewById(R.id.save_button);
        pictureCardView = findViewById(R.id.picture_card_view);
        addTextButton = findViewById(R.id.add_text_button_icon);
        addImageButton = findViewById(R.id.add_image_button_icon);
        frontStickerIcon = findViewById(R.id.front_add_sticker_icon);
        progressBarGroup = findViewById(R.id.progress_bar_view);
        addTextContainer = pictureCardView.findViewById(R.id.add_text_container);
        addImageContainer = pictureCardView.findViewById(R.id.add_image_container);
        descriptionTextView = pictureCardView.findViewById(R.id.description_text_view);
        backgroundImageView = pictureCardView.findViewById(R.id.background_image_holder);
        stickersParentView = pictureCardView.findViewById(R.id.stickers_plane);


        // Both singletons keep a reference to this activity until onDestroy. EditorActivity and
        // CropActivity are started with plain startActivity, so their results reach this screen
        // only through these registrations.
        editorPresenter = EditorPresenter.getInstance();
        editorPresenter.registerObserver(this);
        cropResultReceiver = CropResultReceiver.getInstance();
        cropResultReceiver.registerObserver(this);

        stickersParentView = pictureCardView.findViewById(R.id.stickers_plane);
        movableTextsParentView = pictureCardView.findViewById(R.id.movable_texts_plane);
        movableImagesParentView = pictureCardView.findViewById(R.id.movable_images_plane);
        // Order matters: intent values are read first so that saved-state values can overwrite
        // them, and setScreen runs last because it reads every field those two loaders fill.
        setListeners();
        getValuesFromIntent();
        getValuesFromSaveInstanceState(savedInstanceState);
        setScreen();
    }

    /**
     * Creates fresh item lists, so views from an earlier instance are never tracked. It then
     * rebuilds the description, the background, each layer, any pending Prefs results and any open
     * sheets.
     */
    private void setScreen() {
        //get the character limit for this side, 350 when none is saved
        String characterLimit = Prefs.getInstance().getPictureCardCharacterLimitLayout_1();
        // The limit in Prefs is a decimal string, and an empty string falls back to 350. A
        // non-numeric value would throw NumberFormatException here.
        int mText = characterLimit.isEmpty() ? 350 : Integer.parseInt(Prefs.getInstance().getPictureCardCharacterLimitLayout_1());
        descriptionTextView.setMaxTextLength(mText);
        stickerViewArrayList = new ArrayList<>();
        movableTextsArrayList = new ArrayList<>();
        movableImagesArrayList = new ArrayList<>();
        // With an existing description, both placeholders are hidden. The text is added while the
        // view is gone and shown only afterwards.
        if (!text.isEmpty()) {
            descriptionTextView.setVisibility(View.GONE);
            descriptionTextView.addText(text, fontTypeface);
            descriptionTextView.setVisibility(View.VISIBLE);
            addTextContainer.setVisibility(View.INVISIBLE);
            addImageContainer.setVisibility(View.INVISIBLE);
        }
        // With a background, the add-image placeholder is hidden. The add-text placeholder stays
        // visible only while the description is still empty.
        if (!imageUri.isEmpty()) {
            backgroundImageView.setImageURI(Uri.parse(imageUri));
            GlideApp.with(this).load(imageUri).into(backgroundImageView);
            addImageContainer.setVisibility(View.INVISIBLE);
            if (descriptionTextView.getText().toString().isEmpty())
                addTextContainer.setVisibility(View.VISIBLE);
            else addTextContainer.setVisibility(View.INVISIBLE);
        }
        // Each layer is restored from its JSON; the restore methods wait for layout before placing
        // views, because they need the layer's measured size.
        if (!stickersJsonString.isEmpty())
            setStickersFromList(stickersJsonString);
        if (!stickerTextsJsonString.isEmpty()) {
            setStickerTextsFromList(stickerTextsJsonString);
            addTextContainer.setVisibility(View.INVISIBLE);
            addImageContainer.setVisibility(View.INVISIBLE);
        }
        // Restored images also clear the image layer's background and hide both placeholders, as a
        // newly cropped image does in onCropImageSuccess.
        if (!stickerImagesJsonString.isEmpty()) {
            setStickerImagesFromList(stickerImagesJsonString);
            addImageContainer.setVisibility(View.INVISIBLE);
            movableImagesParentView.setBackground(null);
            addTextContainer.setVisibility(View.INVISIBLE);
        }

        // get saved movable images added to postcard page
        String savedUrlOfMovableImage = Prefs.getInstance().getCroppedImageUrl();
        // Deferred to the first layout pass, because onCropImageSuccess sizes the first image to
        // the layer's width and height, which are still 0 during onCreate. The listener removes
        // itself so it fires only once.
        if (!savedUrlOfMovableImage.isEmpty())
            movableImagesParentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    onCropImageSuccess(Uri.parse(savedUrlOfMovableImage));
                    // clear preference
                    Prefs.getInstance().setCroppedImageUrl("");
                    movableImagesParentView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            });
        // get the drawable for the movable images and add it movable images section
        if (savedUrlOfMovableImage.isEmpty() && !Prefs.getInstance().getCroppedImageUrl().isEmpty()) {
            setImageFromSavedPreference();
            Prefs.getInstance().setCroppedImageUrl("");
        }

        //get the drawable for the texts and add it movable texts section
        if (!Prefs.getInstance().getSavedMovableTextString().isEmpty()) {
            setTextFromSavedPreference();
            Prefs.getInstance().saveMovableTextString("");
            Prefs.getInstance().saveMovableTextFontID("1");
        }
        // get the drawable for the stickers and add it stickers section
        if (!Prefs.getInstance().getStickerUrl().isEmpty()) {
            addStickerFromSavedPreference();
            Prefs.getInstance().saveStickerUrl("");
        }

        //open up the bottomsheets again when the screen is recreated
        if (isImageListBottomSheetVisible)
            openImageListBottomSheet();

        if (isStickerBottomSheetVisible)
            openStickerBottomSheet();
    }

    /**
     * One onClick handles the add-text, add-image, description and sticker icons. The toolbar
     * arrow goes through the same exit confirmation as the back key.
     */
    private void setListeners() {
        addTextButton.setOnClickListener(this);
        addImageButton.setOnClickListener(this);
        addTextContainer.setOnClickListener(this);
        addImageContainer.setOnClickListener(this);
        descriptionTextView.setOnClickListener(this);
        frontStickerIcon.setOnClickListener(this);
        toolbar.setNavigationOnClickListener(view -> onBackPressed());
        // Builds the result using the same keys the caller used to launch this screen, so the
        // caller can relaunch with these extras to edit again. Each layer becomes a JSON array
        // string, or "" when it is empty.
        saveButton.setOnClickListener(view -> {
            Intent intent = new Intent();
            intent.putExtra(TEXT, descriptionTextView.getHtmlText());
            intent.putExtra(TEXT_TYPEFACE, descriptionTextView.getFont());
            // An ImageView with no drawable means no background, so the result sends "" rather
            // than a stale URI.
            if (backgroundImageView.getDrawable() == null)
                intent.putExtra(TEMPLATE_IMAGE, "");
            else
                intent.putExtra(TEMPLATE_IMAGE, backgroundImageView.getImageUri());
            if (stickerViewArrayList != null && stickerViewArrayList.size() > 0) {
                ArrayList<StickerItem> stickerItemArrayList = getStickerItemArrayList();
                JsonArray arrayListJson = new Gson().toJsonTree(stickerItemArrayList).getAsJsonArray();
                intent.putExtra(STICKERS, new Gson().toJson(arrayListJson));
            } else
                intent.putExtra(STICKERS, "");

            // Texts are written with JsonArray.toString, while stickers and images go through
            // Gson.toJson; both produce a JSON array string that the set*FromList methods parse.
            if (movableTextsArrayList != null && movableTextsArrayList.size() > 0) {
                ArrayList<StickerTextItem> stickerTextItemArrayList = getStickerTextItemArrayList();
                intent.putExtra(STICKER_TEXTS, new Gson().toJsonTree(stickerTextItemArrayList).getAsJsonArray().toString());
            } else
                intent.putExtra(STICKER_TEXTS, "");
            if (movableImagesArrayList != null && movableImagesArrayList.size() > 0) {
                ArrayList<StickerImageItem> stickerImageItemArrayList = getStickerImageItemArrayList();
                JsonArray arrayListJson = new Gson().toJsonTree(stickerImageItemArrayList).getAsJsonArray();
                intent.putExtra(STICKER_IMAGES, new Gson().toJson(arrayListJson));
            } else
                intent.putExtra(STICKER_IMAGES, "");
            // The side number goes back to the caller so it knows which side these values belong
            // to.
            intent.putExtra("picture_side", pictureCardSide);
            setResult(RESULT_OK, intent);
            finish();
        });
    }

    /**
     * Required by the adapter listener interface; choosing a layout does nothing on this screen.
     */
    @Override
    public void onLayoutSelected(int position) {

    }

    /**
     * Get the details from intent
     */
    private void getValuesFromIntent() {
        // getStringExtra returns null for a missing extra, and setScreen calls isEmpty on the
        // text, the image and the three JSON strings, so the caller must send all of them, at
        // least as empty strings.
        text = getIntent().getStringExtra(TEXT);
        imageUri = getIntent().getStringExtra(TEMPLATE_IMAGE);
        fontTypeface = getIntent().getParcelableExtra(TEXT_TYPEFACE);
        stickersJsonString = getIntent().getStringExtra(STICKERS);
        stickerTextsJsonString = getIntent().getStringExtra(STICKER_TEXTS);
        stickerImagesJsonString = getIntent().getStringExtra(STICKER_IMAGES);
        title = getIntent().getStringExtra(PRODUCT_TITLE);
        // A missing side defaults to 1.
        pictureCardSide = getIntent().getIntExtra("picture_side", 1);
    }

    private void getValuesFromSaveInstanceState(Bundle savedBundle) {
        // Saved values replace the intent values. The title is not saved and keeps its intent
        // value. A null bundle means a fresh launch, so any leftover Prefs hand-over keys are
        // cleared.
        if (savedBundle != null) {
            text = savedBundle.getString(TEXT);
            imageUri = savedBundle.getString(TEMPLATE_IMAGE);
            fontTypeface = savedBundle.getParcelable(TEXT_TYPEFACE);
            stickersJsonString = savedBundle.getString(STICKERS);
            stickerTextsJsonString = savedBundle.getString(STICKER_TEXTS);
            stickerImagesJsonString = savedBundle.getString(STICKER_IMAGES);
            isImageListBottomSheetVisible = savedBundle.getBoolean(IMAGE_LIST_BOTTOM_SHEET);
            imageListLastOpenedFragmentPosition = savedBundle.getInt(IMAGE_LIST_LAST_FRAGMENT_POSITION);
            isStickerBottomSheetVisible = savedBundle.getBoolean(STICKER_LIST_BOTTOM_SHEET);
            // The camera file path is restored so openCropActivity can still find the photo when
            // the activity was recreated while the camera app was open.
            if (savedBundle.getString(CAMERA_PHOTO_IMAGE_URL) != null)
                photoImageUrl = new File(savedBundle.getString(CAMERA_PHOTO_IMAGE_URL));
        } else
            clearPreference();
    }

    private void openImageListBottomSheet() {
        // The flag is set before the limit check, so a refused open still counts as visible until
        // onSaveInstanceState refreshes it from the fragment.
        isImageListBottomSheetVisible = true;
        if (movableImagesArrayList != null && movableImagesArrayList.size() >= 5) {
            Utility.showToast("Maximum limit of 5 Images Reached !");
        } else {
            bottomSheetImageListFragment = new BottomSheetImageListFragment();
            Bundle bundle = new Bundle();
            // The sheet gets the background's aspect ratio for cropping, the product type and the
            // page to reopen on.
            bundle.putParcelable(ASPECT_RATIO, backgroundImageView.getAspectRatio());
            bundle.putString(PRODUCT_TYPE, DOUBLE_SIDED_PICTURE_CARD_PRODUCT_TYPE);
            bundle.putInt(IMAGE_LIST_LAST_FRAGMENT_POSITION, imageListLastOpenedFragmentPosition);
            bottomSheetImageListFragment.setArguments(bundle);
            bottomSheetImageListFragment.show(getSupportFragmentManager(), bottomSheetImageListFragment.getTag());
        }
    }

    private void openStickerBottomSheet() {
        // Needs stickerViewArrayList created by setScreen. The subscription is renewed on every
        // open so that the presenter's selection reaches onSelectingSticker.
        if (stickerViewArrayList.size() < 5) {
            StickerListPresenter.getInstance().registerSubscriber(this);
            bottomSheetStickerListFragment = new BottomSheetStickerListFragment();
            Bundle bundle = new Bundle();
            bundle.putInt(SELECTED_BORDER, 0);
            bottomSheetStickerListFragment.setArguments(bundle);
            bottomSheetStickerListFragment.show(getSupportFragmentManager(), bottomSheetStickerListFragment.getTag());
        } else
            Utility.showToast("Maximum limit of 5 Stickers Reached !");
    }

    /**
     * Open the editor for adding the text to the PictureCard Postcard
     */
    private void openTextEditorScreenToAddText() {
        //check if number of texts are above the limit
        if (movableTextsArrayList != null && movableTextsArrayList.size() >= 4) {
            // The four-text cap is checked before the character budget.
            Utility.showToast("Maximum limit of 4 Texts Reached !");
        } else {
            //check if the characters left is zero or not
            if (getMaxLengthOfTextView() == 0) {
                Utility.showToast("Maximum limit of 350 Characters Reached !");
            } else {
                // A new text always starts empty, in font "1", with line breaks disabled. It comes
                // back through EditorPresenter into onFetchingText, with TEXT_MODE already set to
                // ADD_TEXT by onClick.
                Intent intent = new Intent(this, EditorActivity.class);
                intent.putExtra(TYPEFACE_ID, "1");
                intent.putExtra(TEXT, "");
                intent.putExtra(IS_ENTER_LINE_ENABLED, false);
                intent.putExtra(TEXT_MAX_LENGTH, getMaxLengthOfTextView());
                startActivity(intent);
            }
        }
    }

    /**
     * Open the editor to edit the text added to the PictureCard Postcard
     */
    public void openTextEditorWithText(CharSequence textToEdit, String fontId, int addedTextLength) {
        // The editor's maximum is the remaining budget plus this text's own length, because its
        // characters were already subtracted. Example: limit 350 and texts of 100 and 80 leave
        // 170, so editing the 100-character text allows 270.
        Intent intent = new Intent(this, EditorActivity.class);
        intent.putExtra(TYPEFACE_ID, fontId);
        intent.putExtra(TEXT, textToEdit);
        intent.putExtra(IS_ENTER_LINE_ENABLED, false);
        intent.putExtra(TEXT_MAX_LENGTH, getMaxLengthOfTextView() + addedTextLength);
        startActivity(intent);
    }

    @Override
    public void onClick(View view) {
        // A tap on the description view also adds a new movable text, because it shares the
        // add-text case. TEXT_MODE is set before the editor opens so that onFetchingText creates a
        // new view.
        switch (view.getId()) {
            case R.id.add_image_button_icon:
            case R.id.add_image_container:
                openImageListBottomSheet();
                break;
            case R.id.add_text_button_icon:
            case R.id.add_text_container:
            case R.id.description_text_view:
                TEXT_MODE = ADD_TEXT;
                openTextEditorScreenToAddText();
                break;
            case R.id.front_add_sticker_icon:
                openStickerBottomSheet();
                break;
        }
    }

    @Override
    public void onCropImageFail(String errorMessage) {
        // The error message is not shown; the progress bar is hidden and the image sheet is
        // closed.
        displayLoadingProgressBar(false);
        if (bottomSheetImageListFragment != null)
            bottomSheetImageListFragment.dismiss();
    }

    @Override
    public void onCropImageSuccess(Uri croppedImageUri) {
        // Reached from CropResultReceiver and from the Prefs replay after layout. Adding an image
        // hides the add-image placeholder and the layer background, and hides the add-text
        // placeholder only when texts already exist.
        addImageContainer.setVisibility(View.GONE);
        movableImagesParentView.setBackground(null);
        if (movableTextsArrayList != null && movableTextsArrayList.size() > 0) {
            addTextContainer.setVisibility(View.GONE);
        }
        // The view is created with the application context and the image layer's current width.
        StickerImageView stickerImageView = new StickerImageView(InmateApplication.getInstance(), movableImagesParentView.getWidth());
        stickerImageView.setStickerImageUrl(croppedImageUri.toString());
        stickerImageView.setImageGlide(croppedImageUri.toString());
        stickerImageView.invalidate();
        movableImagesParentView.addView(stickerImageView);
        // The first image fills the whole layer. Later ones get a random offset, measured against
        // the sticker layer's size, so they do not stack exactly on top of each other.
        if (movableImagesArrayList.size() == 0) {
            stickerImageView.getLayoutParams().width = movableImagesParentView.getWidth();
            stickerImageView.getLayoutParams().height = movableImagesParentView.getHeight();
        } else {
            randomiseStickerPosition(stickerImageView);
        }
        // Controls are hidden on every earlier image, so only the newly added one shows its
        // controls.
        if (movableImagesArrayList != null && movableImagesArrayList.size() > 0) {
            for (StickerImageView existingStickerImageView : movableImagesArrayList) {
                existingStickerImageView.setControlItemsHidden(true);
            }

        }
        movableImagesArrayList.add(stickerImageView);
        // When the last image is removed and no texts remain, the background's placeholder colour
        // and the add-image placeholder come back.
        stickerImageView.setOnStickerDeleteIconClickedListener(() -> {
            movableImagesArrayList.remove(stickerImageView);
            movableImagesParentView.removeView(stickerImageView);

            if (movableImagesArrayList.size() == 0) {
                if (movableTextsArrayList == null || movableTextsArrayList.size() == 0) {
                    backgroundImageView.setVisibility(View.VISIBLE);
                    backgroundImageView.setBackground(new ColorDrawable(Color.parseColor("#b6c5d7")));
                    addImageContainer.setVisibility(View.VISIBLE);
                }
            }
        });
        // A tap raises the view and moves it to the end of the list, keeping the list in drawing
        // order for saving. The loop then hides controls on every image, the tapped one included.
        stickerImageView.setOnStickerTappedListener(() -> {
            stickerImageView.bringToFront();
            movableImagesArrayList.remove(stickerImageView);
            movableImagesArrayList.add(stickerImageView);
            for (Iterator<StickerImageView> iterator = movableImagesArrayList.iterator(), index = iterator; index.hasNext() && iterator.hasNext(); ) {
                iterator.next().setControlItemsHidden(true);
            }
        });
    }

    @Override
    public void onFetchingText(String text, FontTypeface font) {
        // Called by EditorPresenter when the editor returns, and by the Prefs replay. Empty text
        // in add mode is ignored, so cancelling an add creates nothing.
        switch (TEXT_MODE) {
            case ADD_TEXT:
                if (text.isEmpty()) return;
                addTextContainer.setVisibility(View.GONE);
                addImageContainer.setVisibility(View.GONE);
                movableImagesParentView.setBackground(null);
                // Sized from the sticker layer's width and given a fixed height of 300 px, then
                // added to the movable text layer.
                StickerTextView stickerTextView = new StickerTextView(InmateApplication.getInstance(), stickersParentView.getWidth());
                stickerTextView.setText(text,font);
                stickerTextView.getLayoutParams().width = stickersParentView.getWidth();
                stickerTextView.getLayoutParams().height = 300;
                movableTextsParentView.addView(stickerTextView);
                // Hides controls on earlier texts, so only the new one shows them.
                if (movableTextsArrayList != null && movableTextsArrayList.size() > 0) {
                    for (StickerTextView existingStickerTextView : movableTextsArrayList) {
                        existingStickerTextView.setControlItemsHidden(true);
                    }
                }
                movableTextsArrayList.add(stickerTextView);
                stickerTextView.setOnStickerDeleteIconClickedListener(() -> {
                    movableTextsArrayList.remove(stickerTextView);
                    movableTextsParentView.removeView(stickerTextView);
                });
                // The edit icon switches to edit mode and records this view's index. It passes the
                // current text, the font id ("1" when there is no font) and the text's length, so
                // the length limit can be widened by that amount.
                stickerTextView.setOnStickerEditIconClickedListener(() -> {
                    TEXT_MODE = EDIT_TEXT;
                    currentStickerTextEditPosition = movableTextsArrayList.indexOf(stickerTextView);
                    openTextEditorWithText(((AppCompatTextView) stickerTextView.getMainView()).getText(), stickerTextView.getFont()==null ? "1" : stickerTextView.getFont().getFontId(), stickerTextView.getTextLength());
                });
                // A tap hides controls on every other text. Unlike stickers and images, texts are
                // not raised or reordered.
                stickerTextView.setOnStickerTappedListener(stickerView -> {
                    for (StickerTextView stickerTextView1 : movableTextsArrayList) {
                        if (!stickerTextView1.equals(stickerView)) {
                            stickerTextView1.setControlItemsHidden(true);
                        }
                    }
                });
                break;
            case EDIT_TEXT:
                // Uses the index captured by the edit icon. Empty text deletes the view; otherwise
                // its content and font are replaced.
                if (currentStickerTextEditPosition < 0 || currentStickerTextEditPosition >= movableTextsArrayList.size())
                    break;
                StickerTextView clickedStickerTextView = movableTextsArrayList.get(currentStickerTextEditPosition);
                if (text.isEmpty()) {
                    movableTextsArrayList.remove(clickedStickerTextView);
                    movableTextsParentView.removeView(clickedStickerTextView);
                } else
                clickedStickerTextView.setText(text,font);
                break;
        }
    }

    /**
     * Shows or hides the full-screen progress overlay.
     */
    public void displayLoadingProgressBar(boolean shouldDisplay) {
        if (shouldDisplay)
            progressBarGroup.setVisibility(View.VISIBLE);
        else
            progressBarGroup.setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        // Both the back key and the toolbar arrow ask for confirmation. Yes runs the default back
        // handling, which finishes without setResult, so the caller gets no edits.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setMessage(R.string.picture_card_page_exit_message);
        alertDialogBuilder.setPositiveButton(R.string.yes,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        PictureCardPageEditActivity.super.onBackPressed();
                    }
                });

        alertDialogBuilder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    @Override
    public void onSelectingSticker(Sticker sticker) {
        // The sticker is also stored in Prefs as JSON; setScreen replays a stored sticker through
        // this method after a recreation, and clearPreference empties the key.
        Prefs.getInstance().saveStickerUrl(new Gson().toJson(sticker));
        bottomSheetStickerListFragment.dismiss();
        // Created with the sticker layer's width, then given a random offset once it is added to
        // the layer.
        StickerView stickerView = new StickerView(InmateApplication.getInstance(), stickersParentView.getWidth());
        stickerView.setStickerId(sticker.getStickerId());
        stickerView.setStickerTitle(sticker.getStickerTitle());
        stickerView.setStickerImageUrl(sticker.getStickerImageUrl());
        stickerView.setImageGlide(sticker.getStickerImageUrl());
        stickerView.invalidate();
        stickersParentView.addView(stickerView);
        randomiseStickerPosition(stickerView);
        // Controls are hidden on earlier stickers, so only the new one shows them.
        if (stickerViewArrayList != null && stickerViewArrayList.size() > 0) {
            for (StickerView existingStickerView : stickerViewArrayList) {
                existingStickerView.setControlItemsHidden(true);
            }

        }

        stickerViewArrayList.add(stickerView);
        stickerView.setOnStickerDeleteIconClickedListener(() -> {
            stickerViewArrayList.remove(stickerView);
            stickersParentView.removeView(stickerView);
        });
        // A tap raises the sticker and moves it to the end of the list, so the saved order matches
        // the drawing order. Controls are then hidden on all stickers.
        stickerView.setOnStickerTappedListener(() -> {
            stickerView.bringToFront();
            stickerViewArrayList.remove(stickerView);
            stickerViewArrayList.add(stickerView);
            for (Iterator<StickerView> iterator = stickerViewArrayList.iterator(), index = iterator; index.hasNext() && iterator.hasNext(); ) {
                iterator.next().setControlItemsHidden(true);
            }
        });
    }

    /**
     * Works in translation units measured against the sticker layer, whatever layer the view is
     * in. nextInt needs a positive bound, so the layer must be wider than 50 px and taller than 40
     * px, or it throws IllegalArgumentException.
     */
    private void randomiseStickerPosition(View stickerView) {
        int maxRandomValueBuffer = 50;
        Random random = new Random();
        int posXMax = stickersParentView.getWidth() - maxRandomValueBuffer;
        int posXMin = maxRandomValueBuffer;
        int posYMax = stickersParentView.getHeight() - 40;
        int posYMin = maxRandomValueBuffer;
        int maxX = -stickersParentView.getWidth() / 2 + posXMin;
        int minX = stickersParentView.getWidth() / 2;
        // nextInt(1) returns 0, so this branch applies. Example: width 1000 gives posXMax 950 and
        // maxX -450, so translationX = -450 + nextInt(950) - 50, which lies between -500 and 449.
        if (random.nextInt(1) == 0)
            stickerView.setTranslationX(maxX + (random.nextInt(posXMax) - posXMin));
        else
            stickerView.setTranslationX(random.nextInt(posXMax) - posXMin + posXMin);
        int maxY = -stickersParentView.getHeight() / 2 + posYMin;
        int minY = stickersParentView.getHeight() / 2;
        // Same pattern vertically. Example: height 600 gives posYMax 560 and maxY -250, so
        // translationY = -250 + nextInt(560) - 50, which lies between -300 and 259.
        if (random.nextInt(1) == 0)
            stickerView.setTranslationY(maxY + (random.nextInt(posYMax) - posYMin));
        else
            stickerView.setTranslationY(random.nextInt(posYMax) - posYMin + posYMin);
    }

    /**
     * Turns each sticker's translation into a position relative to the layer, as a percentage.
     * Example: a layer of 800x600 and a translation of (-100, 60) give positions 300 and 360,
     * stored as "37.5" and "60.0". A main view 160 px wide is stored as "20.0".
     */
    private ArrayList<StickerItem> getStickerItemArrayList() {
        ArrayList<StickerItem> stickers = new ArrayList<>();
        float initialPosX = stickersParentView.getWidth() / 2;
        float initialPosY = stickersParentView.getHeight() / 2;
        float posX, posY, stickerRotation, stickerWidth, stickerHeight, relativeX, relativeY, relativeWidth, relativeHeight;
        StickerItem stickerItem;
        for (StickerView currentStickerView : stickerViewArrayList) {
            posX = currentStickerView.getTranslationX() + initialPosX;
            posY = currentStickerView.getTranslationY() + initialPosY;
            stickerRotation = currentStickerView.getRotation();
            // Width and height come from the main view, not the whole sticker view. Before layout
            // the layer size is 0, and float division then gives NaN or Infinity rather than
            // throwing.
            stickerWidth = currentStickerView.getMainView().getWidth();
            stickerHeight = currentStickerView.getMainView().getHeight();
            relativeX = (posX / stickersParentView.getWidth()) * 100;
            relativeY = (posY / stickersParentView.getHeight()) * 100;
            relativeWidth = (stickerWidth / stickersParentView.getWidth()) * 100;
            relativeHeight = (stickerHeight / stickersParentView.getHeight()) * 100;
            stickerItem = new StickerItem();
            stickerItem.setStickerId(currentStickerView.getStickerId());
            stickerItem.setStickerTitle(currentStickerView.getStickerTitle());
            stickerItem.setStickerImageUrl(currentStickerView.getStickerImageUrl());
            stickerItem.setStickerPositionX(String.valueOf(relativeX));
            stickerItem.setStickerPositionY(String.valueOf(relativeY));
            stickerItem.setStickerRotation(String.valueOf(stickerRotation));
            stickerItem.setStickerWidth(String.valueOf(relativeWidth));
            stickerItem.setStickerHeight(String.valueOf(relativeHeight));
            stickers.add(stickerItem);
        }
        return stickers;
    }

    private void setStickersFromList(String stickersJsonString) {
        // A TypeToken is needed so that Gson builds a list of StickerItem and not of generic maps.
        Type type = new TypeToken<ArrayList<StickerItem>>() {
        }.getType();
        ArrayList<StickerItem> stickerItemArrayList = new Gson().fromJson(stickersJsonString, type);
        // Waits for layout so the layer has its real size; the listener removes itself after one
        // pass, so the stickers are added once.
        stickersParentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                float initialPosX = stickersParentView.getWidth() / 2;
                float initialPosY = stickersParentView.getHeight() / 2;
                int width = stickersParentView.getWidth();
                int height = stickersParentView.getHeight();
                for (StickerItem stickerItem : stickerItemArrayList) {
                    StickerView stickerView = new StickerView(InmateApplication.getInstance(), width);
                    stickerView.setStickerId(stickerItem.getStickerId());
                    stickerView.setStickerTitle(stickerItem.getStickerTitle());
                    stickerView.setStickerImageUrl(stickerItem.getStickerImageUrl());
                    stickerView.setImageGlide(stickerItem.getStickerImageUrl());
                    stickerView.setControlItemsHidden(true);
                    stickerView.invalidate();
                    stickersParentView.addView(stickerView);
                    // Reverses getStickerItemArrayList. Example: 37.5% of 800 is 300, minus 400
                    // gives translationX -100; 60% of 600 is 360, minus 300 gives translationY 60.
                    float posX = (Float.parseFloat(stickerItem.getStickerPositionX()) / 100) * width;
                    float posY = ((Float.parseFloat(stickerItem.getStickerPositionY()) / 100) * height) - initialPosY;
                    float rotation = Float.parseFloat(stickerItem.getStickerRotation());
                    // Only the width percentage is used, and it is applied to both sides, so a
                    // restored sticker is square. Its size is that width plus 30 dp.
                    float stickerWidth = ((Float.parseFloat(stickerItem.getStickerWidth()) / 100) * width) + Utility.convertDpToPixel(30f, InmateApplication.getInstance());
                    stickerView.setTranslationX(posX - initialPosX);
                    stickerView.setTranslationY(posY);
                    stickerView.setRotation(rotation);
                    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) stickerView.getLayoutParams();
                    layoutParams.width = (int) stickerWidth;
                    layoutParams.height = (int) stickerWidth;
                    stickerView.setLayoutParams(layoutParams);
                    stickerViewArrayList.add(stickerView);

                    stickerView.setOnStickerDeleteIconClickedListener(() -> {
                        stickerViewArrayList.remove(stickerView);
                        stickersParentView.removeView(stickerView);
                    });
                    // Restored stickers get the same delete and tap handling as new ones, so they
                    // can be removed and raised in the same way.
                    stickerView.setOnStickerTappedListener(() -> {
                        stickerView.bringToFront();
                        stickerViewArrayList.remove(stickerView);
                        stickerViewArrayList.add(stickerView);
                        for (Iterator<StickerView> iterator = stickerViewArrayList.iterator(), index = iterator; index.hasNext() && iterator.hasNext(); ) {
                            iterator.next().setControlItemsHidden(true);
                        }
                    });
                }
                stickersParentView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }

    /**
     * Same percentage mapping as for stickers, measured against the movable text layer. Content is
     * stored as HTML, and the font id falls back to "1".
     */
    private ArrayList<StickerTextItem> getStickerTextItemArrayList() {
        ArrayList<StickerTextItem> stickers = new ArrayList<>();
        float initialPosX = movableTextsParentView.getWidth() / 2;
        float initialPosY = movableTextsParentView.getHeight() / 2;
        float posX, posY, stickerRotation, stickerWidth, stickerHeight, relativeX, relativeY, relativeWidth, relativeHeight;
        StickerTextItem stickerTextItem;
        for (StickerTextView currentStickerTextView : movableTextsArrayList) {
            posX = currentStickerTextView.getTranslationX() + initialPosX;
            posY = currentStickerTextView.getTranslationY() + initialPosY;
            stickerRotation = currentStickerTextView.getRotation();
            stickerWidth = currentStickerTextView.getMainView().getWidth();
            stickerHeight = currentStickerTextView.getMainView().getHeight();
            relativeX = (posX / movableTextsParentView.getWidth()) * 100;
            relativeY = (posY / movableTextsParentView.getHeight()) * 100;
            relativeWidth = (stickerWidth / movableTextsParentView.getWidth()) * 100;
            relativeHeight = (stickerHeight / movableTextsParentView.getHeight()) * 100;
            stickerTextItem = new StickerTextItem();
            stickerTextItem.setContent(currentStickerTextView.getHtmlText());
            stickerTextItem.setTypefaceId(currentStickerTextView.getFont() == null ? "1" : currentStickerTextView.getFont().getFontId());
            stickerTextItem.setTextPositionX(String.valueOf(relativeX));
            stickerTextItem.setTextPositionY(String.valueOf(relativeY));
            stickerTextItem.setTextRotation(String.valueOf(stickerRotation));
            stickerTextItem.setTextWidth(String.valueOf(relativeWidth));
            stickerTextItem.setTextHeight(String.valueOf(relativeHeight));
            stickers.add(stickerTextItem);
        }
        return stickers;
    }

    /**
     * Rebuilds the texts after layout. Each StickerTextItem gets a new FontTypeface that carries
     * only the saved font id.
     */
    private void setStickerTextsFromList(String stickerTextsJsonString) {
        Type type = new TypeToken<ArrayList<StickerTextItem>>() {
        }.getType();
        ArrayList<StickerTextItem> stickerTextItemArrayList = new Gson().fromJson(stickerTextsJsonString, type);
        movableTextsParentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                float initialPosX = movableTextsParentView.getWidth() / 2;
                float initialPosY = movableTextsParentView.getHeight() / 2;
                int width = movableTextsParentView.getWidth();
                int height = movableTextsParentView.getHeight();
                for (StickerTextItem stickerTextItem : stickerTextItemArrayList) {
                    StickerTextView stickerTextView = new StickerTextView(InmateApplication.getInstance(), width);
                    FontTypeface fontTypeface = new FontTypeface();
                    fontTypeface.setFontId(stickerTextItem.getTypefaceId());

                    stickerTextView.setText(stickerTextItem.getContent(), fontTypeface);
                    stickerTextView.setControlItemsHidden(true);
                    stickerTextView.invalidate();
                    movableTextsParentView.addView(stickerTextView);
                    // Position is the percentage times the layer size, minus half the layer size,
                    // as for stickers.
                    float posX = (Float.parseFloat(stickerTextItem.getTextPositionX()) / 100) * width;
                    float posY = (Float.parseFloat(stickerTextItem.getTextPositionY()) / 100) * height;
                    float rotation = Float.parseFloat(stickerTextItem.getTextRotation());
                    // Width and height each use their own percentage plus 30 dp, so restored texts
                    // keep their shape.
                    float stickerWidth = ((Float.parseFloat(stickerTextItem.getTextWidth()) / 100) * width) + Utility.convertDpToPixel(30f, InmateApplication.getInstance());
                    float stickerHeight = ((Float.parseFloat(stickerTextItem.getTextHeight()) / 100) * height) + Utility.convertDpToPixel(30f, InmateApplication.getInstance());
                    stickerTextView.setTranslationX(posX - initialPosX);
                    stickerTextView.setTranslationY(posY - initialPosY);
                    stickerTextView.setRotation(rotation);
                    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) stickerTextView.getLayoutParams();
                    layoutParams.width = (int) stickerWidth;
                    layoutParams.height = (int) stickerHeight;
                    stickerTextView.setLayoutParams(layoutParams);
                    movableTextsArrayList.add(stickerTextView);
                    stickerTextView.setOnStickerDeleteIconClickedListener(() -> {
                        movableTextsArrayList.remove(stickerTextView);
                        movableTextsParentView.removeView(stickerTextView);
                    });
                    // The edit and tap handlers match those set in onFetchingText, so restored and
                    // new texts behave the same.
                    stickerTextView.setOnStickerEditIconClickedListener(() -> {
                        TEXT_MODE = EDIT_TEXT;
                        currentStickerTextEditPosition = movableTextsArrayList.indexOf(stickerTextView);
                        openTextEditorWithText(((AppCompatTextView) stickerTextView.getMainView()).getText(), stickerTextView.getFont()==null ? "1" : stickerTextView.getFont().getFontId(), stickerTextView.getTextLength());
                    });
                    stickerTextView.setOnStickerTappedListener(stickerView -> {
                        for (StickerTextView stickerTextView1 : movableTextsArrayList) {
                            if (!stickerTextView1.equals(stickerView))
                                stickerTextView1.setControlItemsHidden(true);
                        }
                    });
                }
                movableTextsParentView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }

    /**
     * Same percentage mapping, measured against the movable image layer. Only the URL and the
     * geometry are kept for each image.
     */
    private ArrayList<StickerImageItem> getStickerImageItemArrayList() {
        ArrayList<StickerImageItem> stickers = new ArrayList<>();
        float initialPosX = movableImagesParentView.getWidth() / 2;
        float initialPosY = movableImagesParentView.getHeight() / 2;
        float posX, posY, stickerRotation, stickerWidth, stickerHeight, relativeX, relativeY, relativeWidth, relativeHeight;
        StickerImageItem stickerImageItem;
        for (StickerImageView currentStickerImageView : movableImagesArrayList) {
            posX = currentStickerImageView.getTranslationX() + initialPosX;
            posY = currentStickerImageView.getTranslationY() + initialPosY;
            stickerRotation = currentStickerImageView.getRotation();
            stickerWidth = currentStickerImageView.getMainView().getWidth();
            stickerHeight = currentStickerImageView.getMainView().getHeight();
            relativeX = (posX / movableImagesParentView.getWidth()) * 100;
            relativeY = (posY / movableImagesParentView.getHeight()) * 100;
            relativeWidth = (stickerWidth / movableImagesParentView.getWidth()) * 100;
            relativeHeight = (stickerHeight / movableImagesParentView.getHeight()) * 100;
            stickerImageItem = new StickerImageItem();
            stickerImageItem.setImageUrl(currentStickerImageView.getStickerImageUrl());
            stickerImageItem.setImagePositionX(String.valueOf(relativeX));
            stickerImageItem.setImagePositionY(String.valueOf(relativeY));
            stickerImageItem.setImageRotation(String.valueOf(stickerRotation));
            stickerImageItem.setImageWidth(String.valueOf(relativeWidth));
            stickerImageItem.setImageHeight(String.valueOf(relativeHeight));
            stickers.add(stickerImageItem);
        }
        return stickers;
    }

    /**
     * Rebuilds the cropped images after layout, with their controls hidden, and removes the
     * listener after one pass.
     */
    private void setStickerImagesFromList(String stickerImagesJsonString) {
        Type type = new TypeToken<ArrayList<StickerImageItem>>() {
        }.getType();
        ArrayList<StickerImageItem> stickerImageItemArrayList = new Gson().fromJson(stickerImagesJsonString, type);
        movableImagesParentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                float initialPosX = movableImagesParentView.getWidth() / 2;
                float initialPosY = movableImagesParentView.getHeight() / 2;
                int width = movableImagesParentView.getWidth();
                int height = movableImagesParentView.getHeight();
                for (StickerImageItem stickerImageItem : stickerImageItemArrayList) {
                    StickerImageView stickerImageView = new StickerImageView(InmateApplication.getInstance(), width);
                    stickerImageView.setStickerImageUrl(stickerImageItem.getImageUrl());
                    stickerImageView.setImageGlide(stickerImageItem.getImageUrl());
                    stickerImageView.setControlItemsHidden(true);
                    stickerImageView.invalidate();
                    movableImagesParentView.addView(stickerImageView);
                    float posX = (Float.parseFloat(stickerImageItem.getImagePositionX()) / 100) * width;
                    float posY = (Float.parseFloat(stickerImageItem.getImagePositionY()) / 100) * height;
                    float rotation = Float.parseFloat(stickerImageItem.getImageRotation());
                    // Width and height each use their own percentage plus 30 dp, as for texts.
                    float stickerWidth = ((Float.parseFloat(stickerImageItem.getImageWidth()) / 100) * width) + Utility.convertDpToPixel(30f, InmateApplication.getInstance());
                    float stickerHeight = ((Float.parseFloat(stickerImageItem.getImageHeight()) / 100) * height) + Utility.convertDpToPixel(30f, InmateApplication.getInstance());
                    stickerImageView.setTranslationX(posX - initialPosX);
                    stickerImageView.setTranslationY(posY - initialPosY);
                    stickerImageView.setRotation(rotation);
                    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) stickerImageView.getLayoutParams();
                    layoutParams.width = (int) stickerWidth;
                    layoutParams.height = (int) stickerHeight;
                    stickerImageView.setLayoutParams(layoutParams);
                    movableImagesArrayList.add(stickerImageView);
                    stickerImageView.setOnStickerDeleteIconClickedListener(() -> {
                        movableImagesArrayList.remove(stickerImageView);
                        movableImagesParentView.removeView(stickerImageView);

                        if (movableImagesArrayList.size() == 0) {
                            backgroundImageView.setVisibility(View.VISIBLE);
                            backgroundImageView.setBackground(new ColorDrawable(Color.parseColor("#b6c5d7")));
                            addImageContainer.setVisibility(View.VISIBLE);
                        }
                    });
                    // A tap raises the image and moves it to the end of the list, then hides
                    // controls on every image.
                    stickerImageView.setOnStickerTappedListener(() -> {
                        stickerImageView.bringToFront();
                        movableImagesArrayList.remove(stickerImageView);
                        movableImagesArrayList.add(stickerImageView);
                        for (Iterator<StickerImageView> iterator = movableImagesArrayList.iterator(), index = iterator; index.hasNext() && iterator.hasNext(); ) {
                            iterator.next().setControlItemsHidden(true);
                        }
                    });
                }
                movableImagesParentView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clears the flag so that, without a new onSaveInstanceState, onDestroy treats the finish
        // as final and clears Prefs.
        isSaveInstanceStateCalled = false;
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        // Raises the flag so onDestroy keeps Prefs, then saves the same values the save button
        // returns, so setScreen can rebuild the side.
        isSaveInstanceStateCalled = true;
        outState.putString(TEXT, descriptionTextView.getHtmlText());
        outState.putParcelable(TEXT_TYPEFACE, descriptionTextView.getFont());
        if (backgroundImageView.getDrawable() == null)
            outState.putString(TEMPLATE_IMAGE, "");
        else
            outState.putString(TEMPLATE_IMAGE, backgroundImageView.getImageUri());
        if (stickerViewArrayList != null && stickerViewArrayList.size() > 0) {

            ArrayList<StickerItem> stickerItemArrayList = getStickerItemArrayList();
            JsonArray arrayListJson = new Gson().toJsonTree(stickerItemArrayList).getAsJsonArray();
            outState.putString(STICKERS, new Gson().toJson(arrayListJson));
        } else
            outState.putString(STICKERS, "");
        if (movableTextsArrayList != null && movableTextsArrayList.size() > 0) {
            ArrayList<StickerTextItem> stickerTextItemArrayList = getStickerTextItemArrayList();
            outState.putString(STICKER_TEXTS, new Gson().toJsonTree(stickerTextItemArrayList).getAsJsonArray().toString());
        } else
            outState.putString(STICKER_TEXTS, "");
        if (movableImagesArrayList != null && movableImagesArrayList.size() > 0) {
            ArrayList<StickerImageItem> stickerImageItemArrayList = getStickerImageItemArrayList();
            JsonArray arrayListJson = new Gson().toJsonTree(stickerImageItemArrayList).getAsJsonArray();
            outState.putString(STICKER_IMAGES, new Gson().toJson(arrayListJson));
        } else
            outState.putString(STICKER_IMAGES, "");
        // Updates isImageListBottomSheetVisible from the fragment before the close check below
        // reads it.
        outState.putBoolean(IMAGE_LIST_BOTTOM_SHEET, getImageListBottomSheetState());
        // With no image sheet ever opened, the page saves as 0.
        outState.putInt(IMAGE_LIST_LAST_FRAGMENT_POSITION, bottomSheetImageListFragment != null ? bottomSheetImageListFragment.getLastOpenedFragmentPosition() : 0);
        // the image bottom sheet is left open while a dialog opened from it is showing
        if (isImageListBottomSheetVisible && !dialogOpened)
            closeImageBottomSheet();
        outState.putBoolean(STICKER_LIST_BOTTOM_SHEET, getStickerBottomSheetVisibility());
        // The sticker sheet is dismissed allowing state loss, because state is being saved;
        // setScreen reopens it from the saved flag.
        if (isStickerBottomSheetVisible)
            bottomSheetStickerListFragment.dismissAllowingStateLoss();
        // Only the path is saved; openCropActivity rebuilds the file URI from it after recreation.
        if (photoImageUrl != null)
            outState.putString(CAMERA_PHOTO_IMAGE_URL, photoImageUrl.toString());
        // Prefs hand-over keys are cleared here, before the bundle is handed to the framework.
        clearPreference();
        super.onSaveInstanceState(outState);
    }

    /**
     * Reads the sheet's visibility from the fragment, stores it in the flag and returns it; false
     * when no sheet was ever created.
     */
    private boolean getImageListBottomSheetState() {
        if (bottomSheetImageListFragment != null && bottomSheetImageListFragment.getBottomSheetIsVisible()) {
            isImageListBottomSheetVisible = true;
            return true;
        } else {
            isImageListBottomSheetVisible = false;
            return false;
        }
    }

    /**
     * Same as above for the sticker sheet.
     */
    private boolean getStickerBottomSheetVisibility() {
        if (bottomSheetStickerListFragment != null && bottomSheetStickerListFragment.getBottomSheetIsVisible()) {
            isStickerBottomSheetVisible = true;
            return true;
        } else {
            isStickerBottomSheetVisible = false;
            return false;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters from both singletons so they stop calling this destroyed instance.
        editorPresenter.unregisterObserver(this);
        cropResultReceiver.unregisterObserver(this);
        // clear all the preferences unless the state is being saved
        if (!isSaveInstanceStateCalled)
            clearPreference();
    }

    /**
     * Called by the image sheet when one of its dialogs opens or closes.
     */
    @Override
    public void isDialogVisible(boolean dialogVisibility) {
        dialogOpened = dialogVisibility;
    }

    /**
     * dismissAllowingStateLoss avoids the IllegalStateException that a plain dismiss throws once
     * state has been saved. It does nothing when no sheet exists.
     */
    private void closeImageBottomSheet() {
        if (bottomSheetImageListFragment != null) {
            isImageListBottomSheetVisible = false;
            bottomSheetImageListFragment.dismissAllowingStateLoss();
        }
    }

    /**
     * Remaining characters: the Prefs limit, or 350 when it is empty, minus the length of every
     * movable text. Example: 350 with texts of 120 and 30 leaves 200. Needs movableTextsArrayList
     * created by setScreen.
     */
    public int getMaxLengthOfTextView() {
        int characterLimit = Prefs.getInstance().getPictureCardCharacterLimitLayout_1().isEmpty() ? 350 : Integer.parseInt(Prefs.getInstance().getPictureCardCharacterLimitLayout_1());
        if (movableTextsArrayList.size() > 0) {
            for (StickerTextView currentMovableTextView : movableTextsArrayList) {
                characterLimit -= currentMovableTextView.getTextLength();
            }
        }
        return characterLimit;
    }

    /**
     * Opens the camera only once the storage permission check passes. When permission is granted
     * later, onRequestPermissionsResult calls this method again. Any exception ends the attempt
     * without a message.
     */
    public void openCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        try {
            //check if write permission has been granted
            if (Permissions.getInstance().checkForPermissionInActivity(this, STORAGE_PERMISSION_REQUEST_CODE, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                cameraImageFile = Utility.createTempImageFile();
                // The camera app gets a FileProvider content URI for the temp file, and writes the
                // full-size photo there.
                intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this,
                        FILE_PROVIDER_AUTHORITY, cameraImageFile));
                if (cameraImageFile != null) {
                    photoImageUrl = cameraImageFile.getAbsoluteFile();
                    startActivityForResult(intent, IMAGE_FROM_CAMERA);
                }
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 0 belongs to this screen. A grant retries the camera, and a denial
        // shows a toast.
        if (requestCode == STORAGE_PERMISSION_REQUEST_CODE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openCamera();
            } else {
                Toast.makeText(this, getString(R.string.cant_load_image), Toast.LENGTH_SHORT).show();
            }
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful camera capture goes on to cropping; a cancelled capture does nothing.
        if (resultCode == RESULT_OK && requestCode == IMAGE_FROM_CAMERA) {
            openCropActivity();
        }
    }

    /**
     * The crop screen gets the photo as a file URI together with the background's aspect ratio.
     * Its result comes back through CropResultReceiver into onCropImageSuccess, and the image
     * sheet is closed.
     */
    private void openCropActivity() {
        Intent intent = new Intent(this, CropActivity.class);
        intent.putExtra("image", Uri.fromFile(photoImageUrl));
        intent.putExtra("aspect_ratio", backgroundImageView.getAspectRatio());
        startActivity(intent);
        closeImageBottomSheet();
    }

    /**
     * Replays a cropped-image URL saved in Prefs after the image layer is laid out, then clears
     * the key and removes the listener.
     */
    public void setImageFromSavedPreference() {
        String savedUrlOfMovableImage = Prefs.getInstance().getCroppedImageUrl();
        if (!savedUrlOfMovableImage.isEmpty())
            movableImagesParentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    onCropImageSuccess(Uri.parse(savedUrlOfMovableImage));
                    // clear preference
                    Prefs.getInstance().setCroppedImageUrl("");
                    movableImagesParentView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            });
    }

    public void addStickerFromSavedPreference() {
        String stickerJson = Prefs.getInstance().getStickerUrl();
        // Gson returns null for empty JSON, so with no stored sticker nothing is scheduled.
        Sticker sticker = new Gson().fromJson(stickerJson, Sticker.class);
        if(sticker!=null) {
            stickersParentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    onSelectingSticker(sticker);
                    // clear preference
                    Prefs.getInstance().saveStickerUrl("");
                    stickersParentView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            });
        }
    }

    /**
     * Replays a text saved in Prefs after layout. The mode stored in Prefs decides whether
     * onFetchingText adds the text or edits an existing one, and the font is rebuilt from the
     * saved id.
     */
    public void setTextFromSavedPreference() {
        String savedUrlOfMovableText = Prefs.getInstance().getSavedMovableTextString();
        final FontTypeface font = new FontTypeface();
        font.setFontId(Prefs.getInstance().getSavedMovableTextFontId());
        TEXT_MODE = Prefs.getInstance().getMovableTextMode();
        if (!savedUrlOfMovableText.isEmpty())
            movableTextsParentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    onFetchingText(savedUrlOfMovableText, font);
                    // clear preference
                    Prefs.getInstance().saveMovableTextString("");
                    Prefs.getInstance().saveMovableTextFontID("1");
                    movableTextsParentView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            });
    }

    /**
     * Empties every Prefs hand-over key, including the address string, and sets the movable text
     * font back to "1".
     */
    private void clearPreference() {
        Prefs.getInstance().setCroppedImageUrl("");
        Prefs.getInstance().saveMovableTextString("");
        Prefs.getInstance().saveMovableTextFontID("1");
        Prefs.getInstance().saveStickerUrl("");
        Prefs.getInstance().saveAddressString("");
    }
}
