/*
 * Builds a single-sided picture card: a template background, movable cropped images, movable
 * styled texts and stickers on the front, and an address on the back. The card is then saved
 * through SingleSidedPictureCardPresenter and shown in the preview screen. onCreate reads saved
 * state and the intent, then rebuilds the card from a PictureCard or has the presenter fetch it by
 * id. Editor, crop, address and sticker results arrive through observer callbacks, which add views
 * to three FrameLayout planes and to parallel lists. Saving turns those lists back into template
 * data, storing each position as a percentage of its plane's size.
 */
package com.dortevel.inmate.pictureCard.singleSided;

import android.Manifest;
import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.dortevel.inmate.R;
import com.dortevel.inmate.address.AddressBookActivity;
import com.dortevel.inmate.address.AddressBookPresenter;
import com.dortevel.inmate.bean.Address;
import com.dortevel.inmate.bean.FontTypeface;
import com.dortevel.inmate.bean.LayoutImageResponse;
import com.dortevel.inmate.bean.LayoutMessageResponse;
import com.dortevel.inmate.bean.LayoutMovableImagesResponse;
import com.dortevel.inmate.bean.LayoutMovableTextsResponse;
import com.dortevel.inmate.bean.LayoutStickersResponse;
import com.dortevel.inmate.bean.PictureCard;
import com.dortevel.inmate.bean.PictureCardAreaResponse;
import com.dortevel.inmate.bean.PictureCardTemplateData;
import com.dortevel.inmate.bean.Sticker;
import com.dortevel.inmate.bean.StickerImageItem;
import com.dortevel.inmate.bean.StickerItem;
import com.dortevel.inmate.bean.StickerTextItem;
import com.dortevel.inmate.crop.image.CropResultReceiver;
import com.dortevel.inmate.crop.ui.CropActivity;
import com.dortevel.inmate.data.Prefs;
import com.dortevel.inmate.listener.AddressObserver;
import com.dortevel.inmate.listener.CroppedImageObserver;
import com.dortevel.inmate.listener.DialogOpenerListener;
import com.dortevel.inmate.listener.TextEditorObserver;
import com.dortevel.inmate.main.InmateApplication;
import com.dortevel.inmate.pictureCard.singleSidedPreview.SingleSidedPictureCardPreviewActivity;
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
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Random;

/**
 * Implements many observer and view interfaces, so singleton presenters, the bottom sheets and the
 * presenter can all call back into this activity. Every callback works on the same view lists and
 * flags declared below.
 */
public class SingleSidedPictureCardEditActivity extends AppCompatActivity implements View.OnClickListener,
        CroppedImageObserver, DialogOpenerListener, TextEditorObserver, AddressObserver,
        SingleSidedPictureCardContract.View, StickerListContract.StickerObserver, HorizontalStickerListAdapter.PostcardBackLayoutSelectionListener {

    // FOR LOGGING PURPOSES
    private final String TAG = SingleSidedPictureCardEditActivity.class.getSimpleName();
    /**
     * Request code handed to the permission check in openCamera and matched again in
     * onRequestPermissionsResult; IMAGE_FROM_CAMERA is matched in onActivityResult to start
     * cropping the captured photo.
     */
    private final int STORAGE_PERMISSION_REQUEST_CODE = 0;
    private final int IMAGE_FROM_CAMERA = 100;

    // BUNDLE CONSTANTS
    private final String TEXT = "text";
    /**
     * Extra keys shared with EditorActivity: openTextEditorScreenToAddText and
     * openTextEditorWithText send the text, the typeface id, the newline flag and the remaining
     * character budget under these names.
     */
    private final String TEXT_MAX_LENGTH = "text_max_length";
    /**
     * Sent to AddressBookActivity and the preview screen as extra keys; the receiving side only
     * finds the value if it reads the same key string.
     */
    private final String FROM_ACTIVITY = "from_activity";
    private final String TYPEFACE_ID = "typeface_id";
    private final String IS_ENTER_LINE_ENABLED = "is_enter_line_enabled";
    private final String PRODUCT_TYPE = "product_type";
    /**
     * Used both as a Bundle argument for the image list sheet and as an Intent extra for
     * CropActivity, carrying the template image's aspect ratio in each case.
     */
    private final String ASPECT_RATIO = "aspect_ratio";
    private final String SELECTED_BORDER = "selected_border";
    /**
     * Used as the Intent extra key for an incoming or outgoing PictureCard and also as the
     * saved-instance key for the card rebuilt by getPictureCardData.
     */
    private final String PICTURE_CARD = "picture_card";
    private final String PICTURE_CARD_ID = "picture_card_id";
    private final String PICTURE_CARD_TITLE = "title";
    /**
     * Keys 108 to 113 are written only in onSaveInstanceState and read back only in
     * getValuesFromSaveStateInstance, so the two methods must keep using the same set.
     */
    private final String FRONT_VIEW_SHOWING = "front_view_showing";
    private final String IS_PROGRESS_BAR_VISIBLE = "progress_bar_visible";
    private final String IMAGE_LIST_BOTTOM_SHEET = "image_list_bottom_sheet";
    private final String IMAGE_LIST_LAST_FRAGMENT_POSITION = "image_list_bottom_sheet_last_fragment";
    private final String STICKER_LIST_BOTTOM_SHEET = "sticker_list_bottom_sheet";
    private final String CAMERA_PHOTO_IMAGE_URL = "camera_photo_image_url";
    /**
     * Product type passed to the image list sheet and set on every PictureCard this screen builds,
     * both when saving and when storing instance state.
     */
    private final String SINGLE_SIDED_PICTURE_CARD_PRODUCT_TYPE = "3";

    // ITEM VIEWS
    private Toolbar toolbar;
    private ImageView flipButton;
    /**
     * Holds the template background. Its stored URI is written into the front layout, and its
     * aspect ratio is passed to the image list sheet and to the crop screen.
     */
    private TemplateImageView backgroundImageView;
    /**
     * The fixed message box. Its HTML text and font id become the front LayoutMessageResponse, and
     * its maximum length is set from Prefs in setPictureCard.
     */
    private EditorTextView descriptionTextView;
    private FrameLayout pictureCardBackView;
    private FrameLayout pictureCardFrontView;
    private ImageView addTextButton;
    private ImageView addImageButton;
    private ImageView frontStickerIcon;
    private FrameLayout progressBarGroup;
    private MaterialButton nextButton;
    private TextView priceValueTextView;
    private TextView priceLabelTextView;
    private LinearLayout addTextContainer;
    private LinearLayout addImageContainer;
    private ImageView addAddressIcon;
    private TextView addressTextView;
    private TextView addAddressLabel;
    /**
     * Three stacked planes on the front card hold stickers, movable texts and movable images. Each
     * plane's width and height form the base for the percentage positions that are saved and
     * restored.
     */
    private FrameLayout stickersParentView;
    private FrameLayout movableTextsParentView;
    private FrameLayout movableImagesParentView;
    private ConstraintLayout noInternetContainer;
    private MaterialButton tryAgainButton;
    private ImageView tutorialView;

    // MESSAGES AND DELAYED TASKS
    private Snackbar snackbar;
    /**
     * Created on the UI thread, so the delayed flip-completion tasks posted by flipViews run on
     * the main looper and may touch views.
     */
    private final Handler handler = new Handler();

    // ANIMATIONS
    private AnimatorSet backViewInFromRightAnimation;
    private AnimatorSet frontViewOutToRightAnimation;
    private AnimatorSet backViewOutToLeftAnimation;
    private AnimatorSet frontViewInFromLeftAnimation;

    // OTHER MEMBER ITEMS
    private PictureCard pictureCard;
    private Address address;
    private String title;
    /**
     * Starts empty and is filled from the intent or from a restored card; setPictureCard only
     * fetches from the network when this is non-empty and no card was restored.
     */
    private String pictureCardId = "";
    /**
     * cameraImageFile is the temp file handed to the camera. photoImageUrl keeps its absolute path
     * and is saved in the Bundle, so openCropActivity still finds the photo if the activity was
     * recreated while the camera ran.
     */
    private File cameraImageFile;
    private File photoImageUrl;
    /**
     * Selects how onFetchingText treats the next editor result. It starts at -1, so neither case
     * runs until a click sets ADD_TEXT or an edit icon sets EDIT_TEXT.
     */
    private int TEXT_MODE = -1;
    private final int ADD_TEXT = 0;
    private final int EDIT_TEXT = 1;
    /**
     * Index into movableTextsArrayList of the text being edited. The edit-icon listener sets it,
     * and the EDIT_TEXT branch of onFetchingText reads it.
     */
    private int currentStickerTextEditPosition = -1;
    private boolean isFrontViewShowing = true;
    /**
     * Set in onSaveInstanceState and reset in onPause. onDestroy uses it to tell a recreation from
     * a real exit and detaches the presenter and clears Prefs only in the second case.
     */
    private boolean isSaveInstanceStateCalled = false;
    private boolean isProgressBarVisible = false;
    private boolean isImageListBottomSheetVisible = false;
    private boolean isStickerBottomSheetVisible = false;
    /**
     * Updated by isDialogVisible; while it is true, onSaveInstanceState leaves the image list
     * sheet open instead of dismissing it.
     */
    private boolean dialogOpened = false;
    /**
     * Tab position last used in the image list sheet. It is passed back in as an argument, so a
     * reopened sheet starts on the same tab.
     */
    private int imageListLastOpenedFragmentPosition = 0;

    // PRESENTERS
    private EditorPresenter editorPresenter;
    /**
     * Singleton through which cropped images reach onCropImageSuccess or onCropImageFail; like the
     * other two singletons it is unregistered in onDestroy.
     */
    private CropResultReceiver cropResultReceiver;
    private AddressBookPresenter addressBookPresenter;
    private SingleSidedPictureCardPresenter singleSidedPictureCardPresenter;

    // OTHER CLASSES
    private ArrayList<StickerView> stickerViewArrayList;
    private ArrayList<StickerImageView> movableImagesArrayList;
    private ArrayList<StickerTextView> movableTextsArrayList;
    private BottomSheetImageListFragment bottomSheetImageListFragment;
    private BottomSheetStickerListFragment bottomSheetStickerListFragment;

    /**
     * Built from the application package name; FileProvider.getUriForFile in openCamera throws
     * unless this matches the authority of a FileProvider configured for the app.
     */
    private static final String FILE_PROVIDER_AUTHORITY = InmateApplication.getInstance().getPackageName() + ".fileprovider";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The lists are created before any listener or observer is registered, because callbacks
        // and restore code add to them right away.
        stickerViewArrayList = new ArrayList<>();
        movableTextsArrayList = new ArrayList<>();
        movableImagesArrayList = new ArrayList<>();

        setContentView(R.layout.activity_single_sided_picture_card_edit);

        toolbar = findViewById(R.id.picture_card_edit_toolbar);
        flipButton = findViewById(R.id.flip_button);
        pictureCardBackView = findViewById(R.id.picture_card_back_view);
        pictureCardFrontView = findViewById(R.id.picture_card_front_view);
        addTextButton = findViewById(R.id.add_text_button_icon);
        addImageButton = findViewById(R.id.add_image_button_icon);
        frontStickerIcon = findViewById(R.id.front_add_sticker_icon);
        progressBarGroup = findViewById(R.id.progress_bar_view);
        nextButton = findViewById(R.id.next_button);
        priceValueTextView = findViewById(R.id.price_text_view_value);
        priceLabelTextView = findViewById(R.id.price_text_view_heading);
        addAddressIcon = pictureCardBackView.findViewById(R.id.add_address_icon);
        addressTextView = pictureCardBackView.findViewById(R.id.address_text_view);
        addAddressLabel = pictureCardBackView.findViewById(R.id.add_address_label);
        addTextContainer = pictureCardFrontView.findViewById(R.id.add_text_container);
        addImageContainer = pictureCardFrontView.findViewById(R.id.add_image_container);
        descriptionTextView = pictureCardFrontView.findViewById(R.id.description_text_view);
        backgroundImageView = pictureCardFrontView.findViewById(R.id.background_image_holder);
        stickersParentView = pictureCardFrontView.findViewById(R.id.stickers_plane);
        movableTextsParentView = pictureCardFrontView.findViewById(R.id.movable_texts_plane);
        movableImagesParentView = pictureCardFrontView.findViewById(R.id.movable_images_plane);
        noInternetContainer = findViewById(R.id.no_internet_view_container);
        tryAgainButton = findViewById(R.id.try_again_button);
        tutorialView = findViewById(R.id.tutorial_image_view);

        // SHOW_TUTORIAL
        if (Prefs.getInstance().isSingleSidedNoteCardTutorialShown())
            tutorialView.setVisibility(View.GONE);
        else {
            tutorialView.setVisibility(View.VISIBLE);
            tutorialView.setOnClickListener(v -> {
                tutorialView.setVisibility(View.GONE);
                Prefs.getInstance().saveSingleSidedNoteCardTutorialShown(true);
            });
        }

        // Order matters: saved state is read before initAnimations, which hides the side
        // isFrontViewShowing marks as not showing. The presenter is created before setPictureCard,
        // which may ask it to fetch the card by id.
        initializeListeners();

        initObservers();

        getValuesFromSaveStateInstance(savedInstanceState);

        initAnimations();

        getValuesFromIntent();

        initializePresenter();

        setPictureCard();
    }

    /**
     * Every clickable control goes through onClick. The toolbar's back arrow instead calls
     * onBackPressed, so it also shows the exit confirmation dialog.
     */
    private void initializeListeners() {

        // HANDLE CLICKS
        nextButton.setOnClickListener(this);
        flipButton.setOnClickListener(this);
        addAddressIcon.setOnClickListener(this);
        addAddressLabel.setOnClickListener(this);
        addressTextView.setOnClickListener(this);
        addTextButton.setOnClickListener(this);
        addTextContainer.setOnClickListener(this);
        descriptionTextView.setOnClickListener(this);
        addImageContainer.setOnClickListener(this);
        addImageButton.setOnClickListener(this);
        tryAgainButton.setOnClickListener(this);
        frontStickerIcon.setOnClickListener(this);
        findViewById(R.id.add_text_button_label).setOnClickListener(this);
        findViewById(R.id.add_image_button_label).setOnClickListener(this);
        findViewById(R.id.frontStickerTextLabel).setOnClickListener(this);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
    }

    /**
     * On recreation this restores the flip side, the card snapshot, sheet visibility, the image
     * tab and the camera photo path. On a fresh launch it clears the shared Prefs values instead,
     * so leftovers from an earlier card are never applied.
     */
    private void getValuesFromSaveStateInstance(Bundle savedInstanceState) {

        // RESTORE INSTANCE
        if (savedInstanceState != null) {

            isFrontViewShowing = savedInstanceState.getBoolean(FRONT_VIEW_SHOWING);
            pictureCard = savedInstanceState.getParcelable(PICTURE_CARD);
            isProgressBarVisible = savedInstanceState.getBoolean(IS_PROGRESS_BAR_VISIBLE);
            isImageListBottomSheetVisible = savedInstanceState.getBoolean(IMAGE_LIST_BOTTOM_SHEET);
            imageListLastOpenedFragmentPosition = savedInstanceState.getInt(IMAGE_LIST_LAST_FRAGMENT_POSITION);
            isStickerBottomSheetVisible = savedInstanceState.getBoolean(STICKER_LIST_BOTTOM_SHEET);

            if (savedInstanceState.getString(CAMERA_PHOTO_IMAGE_URL) != null)
                photoImageUrl = new File(savedInstanceState.getString(CAMERA_PHOTO_IMAGE_URL));

        } else clearPreference();

        // The progress overlay is reshown if it was visible when state was saved, covering a fetch
        // or save that the retained presenter may still be running.
        if (isProgressBarVisible)
            progressBarGroup.setVisibility(View.VISIBLE);

    }

    /**
     * Rebuilds both card faces from a PictureCard, whether it came from saved state or from the
     * network. Each block toggles the two placeholders: a background image swaps the add-image box
     * for the add-text box, while a message or any movable text or image hides both. For example,
     * a template with only a background image leaves the add-text box visible.
     */
    private void onFetchingPictureCardInfo(PictureCard card) {

        toolbar.setTitle(card.getPictureCardName());
        title = card.getPictureCardName();

        // SETTING BACKGROUND IMAGE
        PictureCardTemplateData frontPictureCardTemplateData = card.getPictureCardAreaResponse().getFrontTemplateData();

        // Both a null image response and an empty URL leave the placeholder in place; the URL is
        // read again on each call, so the check must guard both.
        if (frontPictureCardTemplateData.getLayoutImageResponse() != null && !frontPictureCardTemplateData.getLayoutImageResponse().getImageUrl().isEmpty()) {

            GlideApp.with(this)
                    .load(frontPictureCardTemplateData.getLayoutImageResponse().getImageUrl())
                    .placeholder(new ColorDrawable(ContextCompat.getColor(this, R.color.image_placeholder_color)))
                    .into(backgroundImageView);

            // Glide only draws the image; the URI is also stored on the view, because
            // getFrontLayout reads it back from there when the card is saved.
            backgroundImageView.setImageUri(frontPictureCardTemplateData.getLayoutImageResponse().getImageUrl());

            // HIDING THE ADD IMAGE CONTAINER
            addImageContainer.setVisibility(View.GONE);
            addTextContainer.setVisibility(View.VISIBLE);
        }

        // SETTING TEXT IN FRONT CARD DESCRIPTION
        if (frontPictureCardTemplateData.getLayoutMessageResponse() != null && !frontPictureCardTemplateData.getLayoutMessageResponse().getContent().isEmpty()) {

            // Only the font id is set; any other FontTypeface fields stay at their defaults for
            // the restored message.
            FontTypeface typeface = new FontTypeface();
            typeface.setFontId(frontPictureCardTemplateData.getLayoutMessageResponse().getTypefaceId());

            descriptionTextView.addText(frontPictureCardTemplateData.getLayoutMessageResponse().getContent(), typeface);

            descriptionTextView.setVisibility(View.VISIBLE);

            addTextContainer.setVisibility(View.GONE);
            addImageContainer.setVisibility(View.GONE);
        }


        // SETTING ALL THE STICKERS
        if (frontPictureCardTemplateData.getLayoutStickersResponse() != null && (Integer.parseInt(frontPictureCardTemplateData.getLayoutStickersResponse().getNoOfStickers())) > 0) {
            setStickersFromList(frontPictureCardTemplateData.getLayoutStickersResponse().getStickerDataArrayList());
        }

        // SETTING ALL THE MOVABLE STICKER TEXTS
        if (frontPictureCardTemplateData.getLayoutMovableTextsResponse() != null && (Integer.parseInt(frontPictureCardTemplateData.getLayoutMovableTextsResponse().getNoOfMovableTexts())) > 0) {
            setStickerTextsFromList(card.getPictureCardAreaResponse().getFrontTemplateData().getLayoutMovableTextsResponse().getMovableTextDataArrayList());
            addTextContainer.setVisibility(View.GONE);
            addImageContainer.setVisibility(View.GONE);
            movableImagesParentView.setBackground(null);
        }

        // SETTING ALL THE MOVABLE STICKER IMAGES
        if (frontPictureCardTemplateData.getLayoutMovableImagesResponse() != null && (Integer.parseInt(frontPictureCardTemplateData.getLayoutMovableImagesResponse().getNoOfMovableImages())) > 0) {
            setStickerImagesFromList(card.getPictureCardAreaResponse().getFrontTemplateData().getLayoutMovableImagesResponse().getMovableImageDataArrayList());
            addTextContainer.setVisibility(View.GONE);
            addImageContainer.setVisibility(View.GONE);
            movableImagesParentView.setBackground(null);
        }

        // SETTING ALL THE BACK ELEMENTS WITH ADDRESS
        Address address = card.getPictureCardAreaResponse().getBackTemplateData().getAddress();

        // An address counts as present only when its first name is non-empty; onFetchingAddress
        // then also sets the address field that savePictureCard checks.
        if (address != null && !address.getFirstName().isEmpty()) onFetchingAddress(address);

        // RESTORING THE SAVED CROPPED IMAGE
        final String savedUrlOfMovableImage = Prefs.getInstance().getCroppedImageUrl();

        if (!savedUrlOfMovableImage.isEmpty()) {

            movableImagesParentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {

                    // The stored URL is cleared and the listener removed after the first layout
                    // pass, so the same image is not added again on later layouts.
                    onCropImageSuccess(Uri.parse(savedUrlOfMovableImage));
                    Prefs.getInstance().setCroppedImageUrl("");
                    movableImagesParentView.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                }
            });

        }

    }

    /**
     * Registers with three process-wide singletons that later deliver editor text, cropped images
     * and chosen addresses to this activity; onDestroy unregisters all three so a destroyed
     * activity is not called back.
     */
    private void initObservers() {
        editorPresenter = EditorPresenter.getInstance();
        editorPresenter.registerObserver(this);

        cropResultReceiver = CropResultReceiver.getInstance();
        cropResultReceiver.registerObserver(this);

        addressBookPresenter = AddressBookPresenter.getInstance();
        addressBookPresenter.registerObserver(this);
    }

    /**
     * Hides whichever face isFrontViewShowing says is not visible, then loads the four flip
     * animators once and binds each to its face.
     */
    private void initAnimations() {

        // HIDING THE SIDE THAT IS NOT SHOWING
        if (isFrontViewShowing) pictureCardBackView.setVisibility(View.INVISIBLE);
        else pictureCardFrontView.setVisibility(View.INVISIBLE);

        // SETTING THE ANIMATION
        backViewInFromRightAnimation = (AnimatorSet) AnimatorInflater.loadAnimator(this, R.animator.back_in_from_left_animator);
        backViewInFromRightAnimation.setTarget(pictureCardBackView);
        frontViewOutToRightAnimation = (AnimatorSet) AnimatorInflater.loadAnimator(this, R.animator.front_out_to_right_animator);
        frontViewOutToRightAnimation.setTarget(pictureCardFrontView);

        backViewOutToLeftAnimation = (AnimatorSet) AnimatorInflater.loadAnimator(this, R.animator.back_out_to_left_animator);
        backViewOutToLeftAnimation.setTarget(pictureCardBackView);
        frontViewInFromLeftAnimation = (AnimatorSet) AnimatorInflater.loadAnimator(this, R.animator.front_in_from_right_animator);
        frontViewInFromLeftAnimation.setTarget(pictureCardFrontView);

        // CHANGING THE CAMERA DISTANCE
        float scale = getResources().getDisplayMetrics().heightPixels * 3.5F;
        pictureCardBackView.setCameraDistance(scale);
        pictureCardFrontView.setCameraDistance(scale);

    }

    /**
     * Sets the message length limit and price, then rebuilds the card from the restored snapshot
     * or starts a fetch by id, and finally reopens any bottom sheet that was open before
     * recreation.
     */
    private void setPictureCard() {

        int textViewCharacterLimit;

        // An empty limit in Prefs falls back to 350 characters; otherwise the stored string is
        // parsed, so a stored "500" lets the message box hold 500 characters.
        if (Prefs.getInstance().getPictureCardCharacterLimitLayout_1().isEmpty())
            textViewCharacterLimit = 350;
        else
            textViewCharacterLimit = Integer.parseInt(Prefs.getInstance().getPictureCardCharacterLimitLayout_1());

        descriptionTextView.setMaxTextLength(textViewCharacterLimit);

        // INITIALIZING THE STICKER VIEW ARRAYLIST
        stickerViewArrayList = new ArrayList<>();

        // SETTING PRICE VALUES
        if (Prefs.getInstance().getSingleSidePictureCardPrice().isEmpty()) {
            priceValueTextView.setVisibility(View.GONE);
            priceLabelTextView.setVisibility(View.GONE);
        } else {
            priceValueTextView.setText(String.format(getString(R.string.price_with_dollar), Prefs.getInstance().getSingleSidePictureCardPrice()));
        }

        // IF WE ARE GETTING INFO FROM THE SAVED STATE
        if (pictureCard != null) {
            pictureCardId = pictureCard.getPictureCardId();
            onFetchingPictureCardInfo(pictureCard);
        }

        // IF WE NEED TO FETCH DATA FROM INTERNET
        else if (pictureCardId != null && !pictureCardId.isEmpty()) {
            singleSidedPictureCardPresenter.makePictureCardDataCall(pictureCardId);
        }

        // SHOW IMAGE LIST FRAGMENT
        if (isImageListBottomSheetVisible)
            openImageListBottomSheet();

        // SHOW STICKER_BOTTOM SHEET
        if (isStickerBottomSheetVisible)
            openStickerBottomSheet();

    }

    /**
     * Only the first matching extra is used: a title, then a PictureCard's id, then a bare id.
     * Only the bare id turns the progress bar on, since setPictureCard then fetches the card by
     * that id.
     */
    private void getValuesFromIntent() {

        if (getIntent() != null) {

            if (getIntent().getStringExtra(PICTURE_CARD_TITLE) != null) {
                title = getIntent().getStringExtra(PICTURE_CARD_TITLE);
                toolbar.setTitle(getIntent().getStringExtra(PICTURE_CARD_TITLE));
            } else if (getIntent().getParcelableExtra(PICTURE_CARD) != null) {
                pictureCardId = ((PictureCard) getIntent().getParcelableExtra(PICTURE_CARD)).getPictureCardId();
            } else if (getIntent().getStringExtra(PICTURE_CARD_ID) != null) {

                pictureCardId = getIntent().getStringExtra(PICTURE_CARD_ID);
                displayLoadingProgressBar(true);
            }

        }

    }

    /**
     * A presenter kept through onRetainCustomNonConfigurationInstance is reused, so a request it
     * started carries on; only a newly created one is attached and started. setView always runs so
     * results reach the current activity instance.
     */
    private void initializePresenter() {

        // INITIALIZE SINGLE_SIDED_PICTURE_CARD_PRESENTER
        singleSidedPictureCardPresenter = (SingleSidedPictureCardPresenter) getLastCustomNonConfigurationInstance();

        if (singleSidedPictureCardPresenter == null) {
            singleSidedPictureCardPresenter = new SingleSidedPictureCardPresenter();
            singleSidedPictureCardPresenter.onAttachView();
            singleSidedPictureCardPresenter.start();
        }

        singleSidedPictureCardPresenter.setView(this);
    }

    /**
     * Both faces are made visible and their elevation set to zero so the animators can turn them
     * past each other. The flip button stays disabled until the delayed task sets the new side,
     * which stops a second tap from starting an overlapping flip.
     */
    private void flipViews() {

        // MAKING BOTH VIEWS VISIBLE FOR THE ANIMATION
        pictureCardBackView.setVisibility(View.VISIBLE);
        pictureCardFrontView.setVisibility(View.VISIBLE);

        if (isFrontViewShowing) {

            Log.e(TAG, "front view");
            flipButton.setEnabled(false);

            // SPLITTING THE TWO VIEWS
            pictureCardBackView.setElevation(0);
            pictureCardFrontView.setElevation(0);

            // RUNNING THE ANIMATION
            backViewInFromRightAnimation.start();
            frontViewOutToRightAnimation.start();

            // TO HIDE THE FRONT VIEW
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    isFrontViewShowing = false;
                    flipButton.setEnabled(true);
                    pictureCardFrontView.setVisibility(View.INVISIBLE);

                    // MAKE THE VIEWS COMBINED AS ONE
                    pictureCardBackView.setElevation(getResources().getDimension(R.dimen.dimension_12));
                    pictureCardFrontView.setElevation(getResources().getDimension(R.dimen.dimension_12));

                    // On the back face the text, image and sticker tools are dimmed to 0.6 alpha
                    // and disabled, because they only add content to the front.
                    addTextButton.setAlpha(0.6f);
                    addImageButton.setAlpha(0.6f);
                    frontStickerIcon.setAlpha(0.6f);

                    addTextButton.setEnabled(false);
                    addImageButton.setEnabled(false);
                    frontStickerIcon.setEnabled(false);
                }
            }, getResources().getInteger(R.integer.anim_length));

        } else {

            Log.e(TAG, "back view");
            flipButton.setEnabled(false);

            // SPLITTING THE TWO VIEWS
            pictureCardBackView.setElevation(0);
            pictureCardFrontView.setElevation(0);

            // RUNNING THE ANIMATION
            backViewOutToLeftAnimation.start();
            frontViewInFromLeftAnimation.start();

            // TO HIDE THE BACK VIEW
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    isFrontViewShowing = true;
                    flipButton.setEnabled(true);
                    pictureCardBackView.setVisibility(View.INVISIBLE);

                    // MAKE THE VIEWS COMBINED AS ONE
                    pictureCardBackView.setElevation(getResources().getDimension(R.dimen.dimension_12));
                    pictureCardFrontView.setElevation(getResources().getDimension(R.dimen.dimension_12));

                    addTextButton.setAlpha(1f);
                    addImageButton.setAlpha(1f);
                    frontStickerIcon.setAlpha(1f);

                    addTextButton.setEnabled(true);
                    addImageButton.setEnabled(true);
                    frontStickerIcon.setEnabled(true);
                }
            }, getResources().getInteger(R.integer.anim_length));

        }

    }

    /**
     * The chosen address comes back through the AddressObserver callback onFetchingAddress, not as
     * an activity result, so nothing waits on a result here.
     */
    private void openAddressListScreenToFetchAddress() {

        Intent intent = new Intent(this, AddressBookActivity.class);
        intent.putExtra(FROM_ACTIVITY, SingleSidedPictureCardEditActivity.class.getSimpleName());
        startActivity(intent);

    }

    /**
     * Refuses a sixth movable image. Otherwise it opens a new sheet with the template aspect
     * ratio, the product type and the last-used tab; the cropped result later arrives in
     * onCropImageSuccess.
     */
    private void openImageListBottomSheet() {

        if (movableImagesArrayList != null && movableImagesArrayList.size() >= 5) {
            Utility.showToast("Maximum limit of 5 Images Reached !");
            return;
        }

        isImageListBottomSheetVisible = true;

        // CREATE A NEW INSTANCE OF BOTTOM_SHEET FRAGMENT
        bottomSheetImageListFragment = new BottomSheetImageListFragment();

        Bundle bundle = new Bundle();
        bundle.putParcelable(ASPECT_RATIO, backgroundImageView.getAspectRatio());
        bundle.putString(PRODUCT_TYPE, SINGLE_SIDED_PICTURE_CARD_PRODUCT_TYPE);
        bundle.putInt(IMAGE_LIST_LAST_FRAGMENT_POSITION, imageListLastOpenedFragmentPosition);
        bottomSheetImageListFragment.setArguments(bundle);

        bottomSheetImageListFragment.show(getSupportFragmentManager(), bottomSheetImageListFragment.getTag());

    }

    private void openStickerBottomSheet() {

        // Allows at most five stickers. This activity subscribes to StickerListPresenter before
        // the sheet opens so a pick reaches onSelectingSticker, which unsubscribes again after
        // adding the sticker.
        if (stickerViewArrayList.size() < 5) {

            StickerListPresenter.getInstance().registerSubscriber(this);

            bottomSheetStickerListFragment = new BottomSheetStickerListFragment();

            Bundle bundle = new Bundle();
            bundle.putInt(SELECTED_BORDER, 0);
            bottomSheetStickerListFragment.setArguments(bundle);

            bottomSheetStickerListFragment.show(getSupportFragmentManager(), bottomSheetStickerListFragment.getTag());

        } else Utility.showToast("Maximum limit of 5 Stickers Reached !");

    }

    /**
     * Refuses a fifth movable text or a zero remaining character budget. Otherwise it opens the
     * editor empty with typeface "1" and the remaining budget; the text comes back through
     * onFetchingText in ADD_TEXT mode.
     */
    private void openTextEditorScreenToAddText() {

        if (movableTextsArrayList != null && movableTextsArrayList.size() >= 4) {

            Utility.showToast("Maximum limit of 4 Texts Reached !");

        } else {
            if (getMaxLengthOfTextView() == 0) {

                Utility.showToast("Maximum limit of 350 Characters Reached !");

            } else {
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
     * The budget passed to the editor adds back the length of the text being edited, because
     * getMaxLengthOfTextView already subtracted it. With a 350 limit and texts of 100 and 120,
     * editing the 120 one allows 130 + 120 = 250 characters.
     */
    public void openTextEditorWithText(CharSequence htmlText, String typefaceId, int textLength) {

        Intent intent = new Intent(this, EditorActivity.class);
        intent.putExtra(TYPEFACE_ID, typefaceId);
        intent.putExtra(TEXT, htmlText);
        intent.putExtra(IS_ENTER_LINE_ENABLED, false);
        intent.putExtra(TEXT_MAX_LENGTH, getMaxLengthOfTextView() + textLength);
        startActivity(intent);

    }

    @Override
    public void onClick(View v) {

        // Dispatches on the clicked view's id; several ids share each branch, so an icon, its
        // label and its container all start the same action.
        switch (v.getId()) {
            case R.id.add_text_button_icon:
            case R.id.add_text_button_label:
            case R.id.add_text_container:
            case R.id.description_text_view:
                // The mode is set before the editor opens, so the text it returns is added as a
                // new movable text instead of replacing an existing one.
                TEXT_MODE = ADD_TEXT;
                openTextEditorScreenToAddText();
                break;

            case R.id.add_image_button_icon:
            case R.id.add_image_button_label:
            case R.id.add_image_container:
                openImageListBottomSheet();
                break;

            case R.id.frontStickerTextLabel:
            case R.id.front_add_sticker_icon:
                openStickerBottomSheet();
                break;

            case R.id.add_address_label:
            case R.id.address_text_view:
            case R.id.add_address_icon:
                openAddressListScreenToFetchAddress();
                break;

            case R.id.flip_button:
                flipViews();
                break;

            case R.id.try_again_button:
                // Asks the presenter to repeat its last failed call; the result arrives through
                // onFetchingPictureCardData or another presenter callback.
                singleSidedPictureCardPresenter.retryApi();
                break;

            case R.id.next_button:
                savePictureCard();
                break;
        }

    }

    /**
     * Checks run in order: the front needs at least one movable image, then the back needs an
     * address. Each failure turns the card to the face that needs work and shows a message. Only
     * when both pass are the thumbnail and back layout built and handed to the presenter.
     */
    private void savePictureCard() {

        PictureCard pictureCard = new PictureCard();
        pictureCard.setPictureCardId(pictureCardId);
        pictureCard.setPictureCardName(title);
        pictureCard.setProductType(SINGLE_SIDED_PICTURE_CARD_PRODUCT_TYPE);

        PictureCardAreaResponse pictureCardAreaResponse = new PictureCardAreaResponse();

        // With isCalledFromUIAlone false, getFrontLayout returns null exactly when there are no
        // movable images, so a card with only text or stickers is refused here.
        if (getFrontLayout(false) == null) {

            if (!isFrontViewShowing) flipViews();

            showMessage(getString(R.string.add_image_in_front));
        } else {

            pictureCardAreaResponse.setFrontTemplateData(getFrontLayout(false));

            if (address == null) {

                // A missing address turns the card to the back, where the address controls are,
                // before the message is shown.
                if (isFrontViewShowing) flipViews();

                showMessage(getString(R.string.add_address_in_template));

            } else {

                if (!isFrontViewShowing) flipViews();

                // The thumbnail is taken from the front face view; getFrontThumbnail hides
                // placeholders and sticker controls first so they do not appear in the image.
                String frontThumbnail = getFrontThumbnail();

                if (frontThumbnail == null) {
                    showMessage(getString(R.string.cant_load_image));
                    return;
                }

                pictureCard.setPictureCardThumbnail(frontThumbnail);

                pictureCardAreaResponse.setBackTemplateData(getBackLayout());

                pictureCard.setPictureCardAreaResponse(pictureCardAreaResponse);

                singleSidedPictureCardPresenter.savePictureCard(pictureCard);
            }
        }
    }

    /**
     * Collects the front face into template data. The background URI and message are always
     * included, while the sticker, text and image blocks are added only when their lists are
     * non-empty. Counts are stored as strings, and each item list is also kept as a JSON string
     * beside the typed list.
     */
    private PictureCardTemplateData getFrontLayout(boolean isCalledFromUIAlone) {

        // SAVE IMAGE
        LayoutImageResponse layoutImageResponse = new LayoutImageResponse();
        layoutImageResponse.setImageUrl(backgroundImageView.getImageUri());

        // SAVE TEXT
        LayoutMessageResponse layoutMessageResponse = new LayoutMessageResponse();
        layoutMessageResponse.setContent(descriptionTextView.getHtmlText());
        layoutMessageResponse.setTypefaceId(descriptionTextView.getFont().getFontId());

        // SET IMAGE AND TEXT RESPONSE
        PictureCardTemplateData pictureCardTemplateData = new PictureCardTemplateData();
        pictureCardTemplateData.setLayoutImageResponse(layoutImageResponse);
        pictureCardTemplateData.setLayoutMessageResponse(layoutMessageResponse);

        if (stickerViewArrayList != null && stickerViewArrayList.size() > 0) {

            LayoutStickersResponse layoutStickersResponse = new LayoutStickersResponse();
            layoutStickersResponse.setNoOfStickers(String.valueOf(stickerViewArrayList.size()));

            ArrayList<StickerItem> stickerItemArrayList = getStickerItemArrayList();

            // The sticker items are turned into a JsonArray and then back into text with toJson;
            // the movable texts below use toString on their JsonArray, and both give a JSON
            // string.
            JsonArray stickerResponse = new Gson().toJsonTree(stickerItemArrayList).getAsJsonArray();

            layoutStickersResponse.setStickerDataString(new Gson().toJson(stickerResponse));
            layoutStickersResponse.setStickerDataArrayList(stickerItemArrayList);
            pictureCardTemplateData.setLayoutStickersResponse(layoutStickersResponse);

        }

        if (movableTextsArrayList != null && movableTextsArrayList.size() > 0) {

            LayoutMovableTextsResponse layoutMovableTextsResponse = new LayoutMovableTextsResponse();
            layoutMovableTextsResponse.setNoOfMovableTexts(String.valueOf(movableTextsArrayList.size()));

            ArrayList<StickerTextItem> stickerTextItemArrayList = getStickerTextItemArrayList();

            JsonArray stickerTextResponse = new Gson().toJsonTree(stickerTextItemArrayList).getAsJsonArray();

            layoutMovableTextsResponse.setMovableTextDataString(stickerTextResponse.toString());
            layoutMovableTextsResponse.setMovableTextDataArrayList(stickerTextItemArrayList);

            pictureCardTemplateData.setLayoutMovableTextsResponse(layoutMovableTextsResponse);
        }

        if (movableImagesArrayList != null && movableImagesArrayList.size() > 0) {

            LayoutMovableImagesResponse layoutMovableImagesResponse = new LayoutMovableImagesResponse();
            layoutMovableImagesResponse.setNoOfMovableImages(String.valueOf(movableImagesArrayList.size()));

            // Movable images carry only the typed list and count; no JSON string is set for them,
            // unlike stickers and texts.
            layoutMovableImagesResponse.setMovableImageDataArrayList(getStickerImageItemArrayList());

            pictureCardTemplateData.setLayoutMovableImagesResponse(layoutMovableImagesResponse);
        }

        // Validation is skipped when isCalledFromUIAlone is true, which getPictureCardData uses,
        // so instance state keeps a front layout even before any image has been added.
        if (!isCalledFromUIAlone)
            if (movableImagesArrayList == null || (movableImagesArrayList != null && movableImagesArrayList.size() == 0))
                return null;

        return pictureCardTemplateData;
    }

    /**
     * The back face holds only the chosen address; it may be null when called from
     * getPictureCardData before an address was picked.
     */
    private PictureCardTemplateData getBackLayout() {

        PictureCardTemplateData pictureCardTemplateData = new PictureCardTemplateData();
        pictureCardTemplateData.setAddress(address);
        return pictureCardTemplateData;
    }

    /**
     * Builds a full snapshot of the card without validation for onSaveInstanceState;
     * getValuesFromSaveStateInstance restores it and setPictureCard redraws the card from it.
     */
    private PictureCard getPictureCardData() {

        PictureCard pictureCard = new PictureCard();
        pictureCard.setPictureCardId(pictureCardId);
        pictureCard.setPictureCardName(title);
        pictureCard.setProductType(SINGLE_SIDED_PICTURE_CARD_PRODUCT_TYPE);

        PictureCardAreaResponse pictureCardAreaResponse = new PictureCardAreaResponse();
        pictureCardAreaResponse.setFrontTemplateData(getFrontLayout(true));
        pictureCardAreaResponse.setBackTemplateData(getBackLayout());

        pictureCard.setPictureCardAreaResponse(pictureCardAreaResponse);

        return pictureCard;
    }

    /**
     * Stores the address for savePictureCard and renders it as multiple lines: full name, an
     * optional "Inmate ID" line followed by a blank line, facility, street lines, then city, state
     * and ZIP, and finally the country. An empty second street line is left out.
     */
    @Override
    public void onFetchingAddress(Address address) {

        this.address = address;

        String addressText = address.getFullName() + "\n";

        if (!address.getInmateId().isEmpty())
            addressText = addressText + "Inmate ID: " + address.getInmateId() + "\n\n";

        addressText = addressText + address.getFacilityName();
        addressText = addressText + "\n" + address.getStreetAddressLineOne();

        String addressLineTwo = address.getStreetAddressLineTwo();

        if (!addressLineTwo.isEmpty()) addressText = addressText + "\n" + addressLineTwo;

        addressText = addressText + "\n" + address.getCityName() + " " + address.getStateInitial() + " " + address.getZipCode() + "\n" + address.getCountryName();

        addressTextView.setText(addressText);

        // REFRESH LAYOUT
        if (!address.getFirstName().isEmpty())
            findViewById(R.id.add_address_group).setVisibility(View.GONE);
    }

    /**
     * A failed crop only clears the progress overlay and closes the image sheet; no movable image
     * is added and the fail message is not shown.
     */
    @Override
    public void onCropImageFail(String failMessage) {

        displayLoadingProgressBar(false);
        if (bottomSheetImageListFragment != null)
            bottomSheetImageListFragment.dismiss();

    }

    /**
     * Adds a cropped image as a movable image. Placeholders are hidden, the view is built at the
     * plane's width, drag and delete handlers are attached, and the new image becomes the only one
     * showing controls.
     */
    @Override
    public void onCropImageSuccess(Uri imageUrl) {

        // TO HIDE THE ADD IMAGE CONTAINER
        addImageContainer.setVisibility(View.GONE);
        movableImagesParentView.setBackground(null);

        // HIDE THE ADD TEXT CONTAINER IF MOVABLE TEXTS ARE PRESENT
        if (movableTextsArrayList != null && movableTextsArrayList.size() > 0)
            addTextContainer.setVisibility(View.GONE);

        StickerImageView stickerImageView = new StickerImageView(InmateApplication.getInstance(), movableImagesParentView.getWidth());

        // SETTING THE IMAGE
        stickerImageView.setStickerImageUrl(imageUrl.toString());
        stickerImageView.setImageGlide(imageUrl.toString());
        stickerImageView.invalidate();

        // ADDING THE IMAGE TO PARENT VIEW
        movableImagesParentView.addView(stickerImageView);

        // RANDOM STICKER POSITION
        if (movableImagesArrayList.size() == 0) {
            // IF FIRST STICKER
            stickerImageView.getLayoutParams().width = movableImagesParentView.getWidth();
            stickerImageView.getLayoutParams().height = movableImagesParentView.getHeight();
        } else {
            // IF SUBSEQUENT STICKER
            randomiseStickerPosition(stickerImageView);
        }

        // HIDING ALL THE OTHER STICKERS CONTROL ITEMS
        if (movableImagesArrayList != null && movableImagesArrayList.size() > 0) {
            for (StickerImageView imageView : movableImagesArrayList) {
                imageView.setControlItemsHidden(true);
            }
        }

        movableImagesArrayList.add(stickerImageView);

        // DELETING THE STICKER
        stickerImageView.setOnStickerDeleteIconClickedListener(() -> {

            movableImagesArrayList.remove(stickerImageView);
            movableImagesParentView.removeView(stickerImageView);

            // UNHIDE ADD IMAGE BUTTON IF NO IMAGES
            if (movableImagesArrayList.size() == 0) {
                if (movableTextsArrayList == null || movableTextsArrayList.size() == 0) {
                    backgroundImageView.setVisibility(View.VISIBLE);
                    backgroundImageView.setBackground(new ColorDrawable(Color.parseColor("#b6c5d7")));
                    addImageContainer.setVisibility(View.VISIBLE);
                }
            }

        });

        // WHEN TAPPED ONCE
        stickerImageView.setOnStickerTappedListener(() -> {

            stickerImageView.bringToFront();

            // RESETTING THE STICKER ARRAYLIST
            movableImagesArrayList.remove(stickerImageView);
            movableImagesArrayList.add(stickerImageView);

            // HIDING ALL THE EXISTING STICKER ICONS
            for (int i = 0; i < movableImagesArrayList.size(); i++)
                movableImagesArrayList.get(i).setControlItemsHidden(true);
        });

    }

    @Override
    public void onFetchingText(String htmlText, FontTypeface font) {

        // Handles text returned by the editor according to TEXT_MODE. ADD_TEXT creates a new
        // movable text view, and EDIT_TEXT replaces or deletes the text at
        // currentStickerTextEditPosition.
        switch (TEXT_MODE) {
            case ADD_TEXT:

                // An empty result in add mode means the editor was left without text, so no view
                // is created and the placeholders stay as they are.
                if (htmlText.isEmpty()) return;

                addTextContainer.setVisibility(View.GONE);
                addImageContainer.setVisibility(View.GONE);
                movableImagesParentView.setBackground(null);

                StickerTextView stickerTextView = new StickerTextView(InmateApplication.getInstance(), stickersParentView.getWidth());

                // SETTING THE TEXT
                stickerTextView.setText(htmlText, font);

                // RESETTING THE SIZE
                stickerTextView.getLayoutParams().width = stickersParentView.getWidth();
                stickerTextView.getLayoutParams().height = 300;

                // ADDING THE TEXT TO PARENT VIEW
                movableTextsParentView.addView(stickerTextView);

                // HIDING ALL THE OTHER STICKERS CONTROL ITEMS
                if (movableTextsArrayList != null && movableTextsArrayList.size() > 0) {
                    for (StickerTextView textView : movableTextsArrayList) {
                        textView.setControlItemsHidden(true);
                    }
                }

                movableTextsArrayList.add(stickerTextView);

                // DELETING THE STICKER
                stickerTextView.setOnStickerDeleteIconClickedListener(() -> {
                    movableTextsArrayList.remove(stickerTextView);
                    movableTextsParentView.removeView(stickerTextView);
                });

                // The edit icon switches to EDIT_TEXT and records this view's current list index.
                // It reopens the editor with the text, the font id (default "1") and the length
                // budget that includes this text.
                stickerTextView.setOnStickerEditIconClickedListener(() -> {

                    TEXT_MODE = EDIT_TEXT;
                    currentStickerTextEditPosition = movableTextsArrayList.indexOf(stickerTextView);
                    openTextEditorWithText(((AppCompatTextView) stickerTextView.getMainView()).getText(), (stickerTextView.getFont() == null) ? "1" : stickerTextView.getFont().getFontId(), stickerTextView.getTextLength());

                });

                // WHEN TAPPED ONCE
                stickerTextView.setOnStickerTappedListener((view) -> {

                    // HIDING ALL THE EXISTING STICKER ICONS
                    for (StickerTextView textView : movableTextsArrayList) {
                        if (!textView.equals(view))
                            textView.setControlItemsHidden(true);
                    }

                });

                break;

            case EDIT_TEXT:

                // Empty text returned in edit mode deletes the edited view from both the list and
                // the plane; otherwise the view's text and font are replaced in place.
                StickerTextView currentlyEditingTextView = movableTextsArrayList.get(currentStickerTextEditPosition);

                if (htmlText.isEmpty()) {
                    movableTextsArrayList.remove(currentlyEditingTextView);
                    movableTextsParentView.removeView(currentlyEditingTextView);
                } else
                    currentlyEditingTextView.setText(htmlText, font);

                break;
        }

    }

    /**
     * After a successful save the preview opens with the saved card and this editor finishes, so
     * Back from the preview does not return here.
     */
    @Override
    public void onSuccessfullySavingCard(PictureCard pictureCard) {

        displayLoadingProgressBar(false);
        Utility.showToast("Greeting Card Saved");

        Intent intent = new Intent(this, SingleSidedPictureCardPreviewActivity.class);
        intent.putExtra(PICTURE_CARD, pictureCard);
        startActivity(intent);

        finish();
    }

    /**
     * Network result for a fetch by id: it hides the offline panel and progress overlay, then
     * draws the card with the same path used for a restored snapshot.
     */
    @Override
    public void onFetchingPictureCardData(PictureCard pictureCard) {

        noInternetContainer.setVisibility(View.GONE);
        displayLoadingProgressBar(false);
        title = pictureCard.getPictureCardName();

        onFetchingPictureCardInfo(pictureCard);
    }

    /**
     * Shown when the presenter reports no connection; the try-again button in this panel calls
     * retryApi.
     */
    @Override
    public void showNoInternetConnectionLayout() {

        displayLoadingProgressBar(false);
        noInternetContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public void displayLoadingProgressBar(boolean shouldDisplay) {

        if (shouldDisplay) progressBarGroup.setVisibility(View.VISIBLE);
        else progressBarGroup.setVisibility(View.GONE);
    }

    /**
     * Any error snackbar already on screen is dismissed first, so only one error shows. The new
     * one stays until its Retry action dismisses it and repeats the presenter call.
     */
    @Override
    public void showApiErrorMessage(String errorMessage) {

        if (snackbar != null && snackbar.isShown())
            snackbar.dismiss();

        snackbar = Snackbar.make(pictureCardFrontView, errorMessage, Snackbar.LENGTH_INDEFINITE);
        Utility.initializeSnackBar(snackbar, this);
        snackbar.setAction(R.string.retry, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                snackbar.dismiss();
                singleSidedPictureCardPresenter.retryApi();
            }
        });
        snackbar.show();

    }

    /**
     * Hides the visible placeholder boxes and every control handle, draws the front face into a
     * bitmap and writes it as a quality-100 JPEG to a temp file. It then restores only the
     * placeholders and returns the file URI string.
     */
    private String getFrontThumbnail() {

        boolean isAddImageContainerVisible = false;
        boolean isAddTextContainerVisible = false;

        if (addImageContainer.getVisibility() == View.VISIBLE) {
            addImageContainer.setVisibility(View.GONE);
            isAddImageContainerVisible = true;
        }

        if (addTextContainer.getVisibility() == View.VISIBLE) {
            addTextContainer.setVisibility(View.GONE);
            isAddTextContainerVisible = true;
        }

        // HIDING ALL THE STICKERS CONTROL ITEMS
        if (stickerViewArrayList != null && stickerViewArrayList.size() > 0)
            for (StickerView stickerView : stickerViewArrayList)
                stickerView.setControlItemsHidden(true);

        // HIDING ALL THE MOVABLE TEXTS CONTROL ITEMS
        if (movableTextsArrayList != null && movableTextsArrayList.size() > 0)
            for (StickerTextView stickerTextView : movableTextsArrayList)
                stickerTextView.setControlItemsHidden(true);

        // HIDING ALL THE MOVABLE IMAGES CONTROL ITEMS
        if (movableImagesArrayList != null && movableImagesArrayList.size() > 0)
            for (StickerImageView stickerImageView : movableImagesArrayList)
                stickerImageView.setControlItemsHidden(true);

        // The bitmap is drawn after the hiding steps above, which is why the placeholders and
        // handles must be changed before this call.
        Bitmap bitmap = Utility.createViewBitmap(pictureCardFrontView);
        File file = Utility.createTempImageFile();

        boolean isThumbnailSaved = false;

        try (FileOutputStream outputStream = new FileOutputStream(file)) {

            isThumbnailSaved = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);

            outputStream.flush();

            outputStream.close();

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Only placeholders that were visible before are shown again; control handles stay hidden
        // afterwards.
        if (isAddImageContainerVisible) addImageContainer.setVisibility(View.VISIBLE);

        if (isAddTextContainerVisible) addTextContainer.setVisibility(View.VISIBLE);

        if (!isThumbnailSaved) return null;

        return Uri.fromFile(file).toString();
    }

    /**
     * Back always asks for confirmation first; only the Yes button runs the default Back handling,
     * which finishes the activity, and No just closes the dialog.
     */
    @Override
    public void onBackPressed() {

        // LAUNCH ALERT DIALOG
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setMessage(R.string.picture_card_exit_message);
        dialog.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                SingleSidedPictureCardEditActivity.super.onBackPressed();
            }
        });
        dialog.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        dialog.create().show();

    }

    /**
     * Any error snackbar is dismissed first, and the short message is anchored on the parent of
     * the back face so it shows whichever face is up.
     */
    private void showMessage(String message) {

        if (snackbar != null) snackbar.dismiss();

        Snackbar messageSnackbar = Snackbar.make((View) pictureCardBackView.getParent(), message, Snackbar.LENGTH_SHORT);
        Utility.initializeSnackBar(messageSnackbar, this);
        messageSnackbar.show();

    }

    /**
     * Adds the picked sticker at a random position and makes it the only one showing controls. The
     * delete and tap handlers keep stickerViewArrayList in step with the plane, then the sheet
     * subscription from openStickerBottomSheet is dropped.
     */
    @Override
    public void onSelectingSticker(Sticker sticker) {

        bottomSheetStickerListFragment.dismiss();

        StickerView stickerView = new StickerView(InmateApplication.getInstance(), stickersParentView.getWidth());
        stickerView.setStickerId(sticker.getStickerId());
        stickerView.setStickerTitle(sticker.getStickerTitle());
        stickerView.setStickerImageUrl(sticker.getStickerImageUrl());

        // SETTING THE IMAGE
        stickerView.setImageGlide(sticker.getStickerImageUrl());
        stickerView.invalidate();

        // ADDING THE IMAGE TO PARENT VIEW
        stickersParentView.addView(stickerView);

        // RANDOM STICKER POSITION
        randomiseStickerPosition(stickerView);

        // HIDING ALL THE OTHER STICKERS CONTROL ITEMS
        if (stickerViewArrayList != null && stickerViewArrayList.size() > 0) {
            for (StickerView view : stickerViewArrayList) {
                view.setControlItemsHidden(true);
            }
        }

        stickerViewArrayList.add(stickerView);

        // DELETING THE STICKER
        stickerView.setOnStickerDeleteIconClickedListener(() -> {
            stickerViewArrayList.remove(stickerView);
            stickersParentView.removeView(stickerView);
        });

        // WHEN TAPPED ONCE
        stickerView.setOnStickerTappedListener(() -> {

            stickerView.bringToFront();

            // RESETTING THE STICKER ARRAYLIST
            stickerViewArrayList.remove(stickerView);
            stickerViewArrayList.add(stickerView);

            // HIDING ALL THE EXISTING STICKER ICONS
            for (int i = 0; i < stickerViewArrayList.size(); i++) {
                stickerViewArrayList.get(i).setControlItemsHidden(true);
            }
        });

        StickerListPresenter.getInstance().unregisterSubscriber(this);
    }

    /**
     * Scatters a new view over the stickers plane using its width and height. For a 1000 × 800
     * plane the bounds are 950, 760, -450 and -350, and translationX is set to -450 plus
     * nextInt(950) minus 50, so it lands between -500 and 449.
     */
    private void randomiseStickerPosition(View stickerView) {

        Random random = new Random();
        int minValue = 50;

        int maxHorizontalValue = stickersParentView.getWidth() - minValue;
        int maxVerticalValue = stickersParentView.getHeight() - 40;
        int minHorizontalValue = -stickersParentView.getWidth() / 2 + minValue;
        int minVerticalValue = -stickersParentView.getHeight() / 2 + minValue;

        // TO RANDOMISE THE HORIZONTAL VALUES
        if (random.nextInt(1) == 0)
            stickerView.setTranslationX(minHorizontalValue + (random.nextInt(maxHorizontalValue) - minValue));
        else
            stickerView.setTranslationX(random.nextInt(maxHorizontalValue) - minValue + minValue);

        // TO RANDOMISE THE VERTICAL VALUES
        if (random.nextInt(1) == 0)
            stickerView.setTranslationY(minVerticalValue + (random.nextInt(maxVerticalValue) - minValue));
        else
            stickerView.setTranslationY(random.nextInt(maxVerticalValue) - minValue + minValue);

    }

    /**
     * Saves each sticker's center as a percentage of the plane, since translation is measured from
     * the plane's center. On a 1000 × 800 plane, translationX -100 gives (-100 + 500) / 1000 × 100
     * = 40, and a 200-pixel-wide image gives width 20.
     */
    private ArrayList<StickerItem> getStickerItemArrayList() {

        ArrayList<StickerItem> stickerItemArrayList = new ArrayList<>();

        float xTranslation = stickersParentView.getWidth() / 2;
        float yTranslation = stickersParentView.getHeight() / 2;

        for (StickerView view : stickerViewArrayList) {

            float tempXTranslation = view.getTranslationX() + xTranslation;
            float tempYTranslation = view.getTranslationY() + yTranslation;
            float tempRotation = view.getRotation();
            float stickerImageWidth = view.getMainView().getWidth();
            float stickerImageHeight = view.getMainView().getHeight();

            tempXTranslation = (tempXTranslation / stickersParentView.getWidth()) * 100;
            tempYTranslation = (tempYTranslation / (float) stickersParentView.getHeight()) * 100;
            stickerImageWidth = (stickerImageWidth / stickersParentView.getWidth()) * 100;
            stickerImageHeight = (stickerImageHeight / (float) stickersParentView.getHeight()) * 100;

            StickerItem item = new StickerItem();
            item.setStickerId(view.getStickerId());
            item.setStickerTitle(view.getStickerTitle());
            item.setStickerImageUrl(view.getStickerImageUrl());
            item.setStickerPositionX(String.valueOf(tempXTranslation));
            item.setStickerPositionY(String.valueOf(tempYTranslation));
            item.setStickerRotation(String.valueOf(tempRotation));
            item.setStickerWidth(String.valueOf(stickerImageWidth));
            item.setStickerHeight(String.valueOf(stickerImageHeight));

            stickerItemArrayList.add(item);
        }

        return stickerItemArrayList;
    }

    /**
     * Waits for the first global layout, so the plane has real dimensions, then re-creates each
     * saved sticker with controls hidden. It turns percentages back into pixels and removes the
     * listener so the stickers are added only once.
     */
    private void setStickersFromList(final ArrayList<StickerItem> stickerItems) {

        stickersParentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                float xTranslation = stickersParentView.getWidth() / 2;
                float yTranslation = stickersParentView.getHeight() / 2;

                int stickersParentViewWidth = stickersParentView.getWidth();
                int stickersParentViewHeight = stickersParentView.getHeight();

                for (StickerItem item : stickerItems) {

                    final StickerView stickerView = new StickerView(InmateApplication.getInstance(), stickersParentViewWidth);
                    stickerView.setStickerId(item.getStickerId());
                    stickerView.setStickerTitle(item.getStickerTitle());
                    stickerView.setStickerImageUrl(item.getStickerImageUrl());

                    // SETTING THE IMAGE
                    stickerView.setImageGlide(item.getStickerImageUrl());
                    stickerView.setControlItemsHidden(true);
                    stickerView.invalidate();

                    // ADDING THE IMAGE TO PARENT VIEW
                    stickersParentView.addView(stickerView);

                    float tempXTranslation = Float.parseFloat(item.getStickerPositionX()) / 100;
                    float tempYTranslation = Float.parseFloat(item.getStickerPositionY()) / 100;
                    float tempRotation = Float.parseFloat(item.getStickerRotation());
                    float stickerImageWidth = Float.parseFloat(item.getStickerWidth()) / 100;

                    // Reverses the save: on a 1000-pixel-wide plane a stored X of 40 becomes 0.40
                    // × 1000 - 500 = -100, and a width of 20 becomes 200 pixels plus 30 dp.
                    stickerImageWidth = (float) stickersParentViewWidth * stickerImageWidth + Utility.convertDpToPixel(30, InmateApplication.getInstance());
                    tempXTranslation = (float) stickersParentViewWidth * tempXTranslation - xTranslation;
                    tempYTranslation = (float) stickersParentViewHeight * tempYTranslation - yTranslation;

                    stickerView.setTranslationX(tempXTranslation);
                    stickerView.setTranslationY(tempYTranslation);
                    stickerView.setRotation(tempRotation);

                    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) stickerView.getLayoutParams();
                    // Stickers are restored as squares: the layout height is set to the computed
                    // width, and the saved height percentage is not used.
                    layoutParams.height = layoutParams.width = (int) (stickerImageWidth);
                    stickerView.setLayoutParams(layoutParams);

                    stickerViewArrayList.add(stickerView);

                    // DELETING THE STICKER
                    stickerView.setOnStickerDeleteIconClickedListener(() -> {
                        stickerViewArrayList.remove(stickerView);
                        stickersParentView.removeView(stickerView);
                    });

                    // WHEN TAPPED ONCE
                    stickerView.setOnStickerTappedListener(() -> {

                        stickerView.bringToFront();

                        // RESETTING THE STICKER ARRAYLIST
                        stickerViewArrayList.remove(stickerView);
                        stickerViewArrayList.add(stickerView);

                    });
                }

                stickersParentView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }

    /**
     * Same center-relative percentage conversion as for stickers, taken over the movable texts
     * plane. It also stores each text's HTML content and font id, falling back to "1" when the
     * view has no font.
     */
    private ArrayList<StickerTextItem> getStickerTextItemArrayList() {

        ArrayList<StickerTextItem> stickerTextItemArrayList = new ArrayList<>();

        float xTranslation = movableTextsParentView.getWidth() / 2;
        float yTranslation = movableTextsParentView.getHeight() / 2;

        for (StickerTextView view : movableTextsArrayList) {

            float tempXTranslation = view.getTranslationX() + xTranslation;
            float tempYTranslation = view.getTranslationY() + yTranslation;
            float tempRotation = view.getRotation();

            float stickerImageWidth = view.getMainView().getWidth();
            float stickerImageHeight = view.getMainView().getHeight();

            tempXTranslation = (tempXTranslation / movableTextsParentView.getWidth()) * 100;
            tempYTranslation = (tempYTranslation / (float) movableTextsParentView.getHeight()) * 100;
            stickerImageWidth = (stickerImageWidth / movableTextsParentView.getWidth()) * 100;
            stickerImageHeight = (stickerImageHeight / (float) movableTextsParentView.getHeight()) * 100;

            StickerTextItem textItem = new StickerTextItem();
            textItem.setContent(view.getHtmlText());
            textItem.setTypefaceId((view.getFont() == null) ? "1" : view.getFont().getFontId());
            textItem.setTextPositionX(String.valueOf(tempXTranslation));
            textItem.setTextPositionY(String.valueOf(tempYTranslation));
            textItem.setTextRotation(String.valueOf(tempRotation));
            textItem.setTextWidth(String.valueOf(stickerImageWidth));
            textItem.setTextHeight(String.valueOf(stickerImageHeight));

            stickerTextItemArrayList.add(textItem);
        }

        return stickerTextItemArrayList;
    }

    /**
     * Restores saved movable texts after the plane's first layout. It sets content, font, position
     * and rotation and adds delete and edit handlers, then removes the listener so the texts are
     * added only once.
     */
    private void setStickerTextsFromList(final ArrayList<StickerTextItem> stickerTextItems) {

        movableTextsParentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                float xTranslation = movableTextsParentView.getWidth() / 2;
                float yTranslation = movableTextsParentView.getHeight() / 2;

                int stickersParentViewWidth = movableTextsParentView.getWidth();
                int stickersParentViewHeight = movableTextsParentView.getHeight();

                for (StickerTextItem item : stickerTextItems) {

                    final StickerTextView stickerTextView = new StickerTextView(InmateApplication.getInstance(), stickersParentViewWidth);
                    FontTypeface fontTypeface = new FontTypeface();
                    fontTypeface.setFontId(item.getTypefaceId());

                    // SETTING THE TEXT
                    stickerTextView.setText(item.getContent(), fontTypeface);
                    stickerTextView.setControlItemsHidden(true);
                    stickerTextView.invalidate();

                    // ADDING THE TEXT TO PARENT VIEW
                    movableTextsParentView.addView(stickerTextView);

                    float tempXTranslation = Float.parseFloat(item.getTextPositionX()) / 100;
                    float tempYTranslation = Float.parseFloat(item.getTextPositionY()) / 100;
                    float tempRotation = Float.parseFloat(item.getTextRotation());
                    float stickerTextWidth = Float.parseFloat(item.getTextWidth()) / 100;
                    float stickerTextHeight = Float.parseFloat(item.getTextHeight()) / 100;

                    // Width and height are restored separately here, each plus 30 dp; a stored 20
                    // × 10 on a 1000 × 800 plane becomes 200 × 80 pixels plus 30 dp on each side.
                    stickerTextWidth = (float) stickersParentViewWidth * stickerTextWidth + Utility.convertDpToPixel(30, InmateApplication.getInstance());
                    stickerTextHeight = (float) stickersParentViewHeight * stickerTextHeight + Utility.convertDpToPixel(30, InmateApplication.getInstance());
                    tempXTranslation = (float) stickersParentViewWidth * tempXTranslation - xTranslation;
                    tempYTranslation = (float) stickersParentViewHeight * tempYTranslation - yTranslation;

                    stickerTextView.setTranslationX(tempXTranslation);
                    stickerTextView.setTranslationY(tempYTranslation);
                    stickerTextView.setRotation(tempRotation);

                    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) stickerTextView.getLayoutParams();
                    layoutParams.width = (int) stickerTextWidth;
                    layoutParams.height = (int) stickerTextHeight;
                    stickerTextView.setLayoutParams(layoutParams);

                    movableTextsArrayList.add(stickerTextView);

                    // DELETING THE STICKER
                    stickerTextView.setOnStickerDeleteIconClickedListener(() -> {
                        movableTextsArrayList.remove(stickerTextView);
                        movableTextsParentView.removeView(stickerTextView);
                    });

                    stickerTextView.setOnStickerEditIconClickedListener(() -> {

                        TEXT_MODE = EDIT_TEXT;
                        currentStickerTextEditPosition = movableTextsArrayList.indexOf(stickerTextView);
                        openTextEditorWithText(((AppCompatTextView) stickerTextView.getMainView()).getText(), (stickerTextView.getFont() == null) ? "1" : stickerTextView.getFont().getFontId(), stickerTextView.getTextLength());

                    });
                }

                movableTextsParentView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });

    }

    /**
     * Same conversion for movable images; each item keeps the image URL as stored on the view,
     * together with percentage position, size and the raw rotation in degrees.
     */
    private ArrayList<StickerImageItem> getStickerImageItemArrayList() {

        ArrayList<StickerImageItem> stickerImageItemArrayList = new ArrayList<>();

        float xTranslation = movableImagesParentView.getWidth() / 2;
        float yTranslation = movableImagesParentView.getHeight() / 2;

        for (StickerImageView view : movableImagesArrayList) {

            float tempXTranslation = view.getTranslationX() + xTranslation;
            float tempYTranslation = view.getTranslationY() + yTranslation;
            float tempRotation = view.getRotation();
            float stickerImageWidth = view.getMainView().getWidth();
            float stickerImageHeight = view.getMainView().getHeight();

            tempXTranslation = (tempXTranslation / movableImagesParentView.getWidth()) * 100;
            tempYTranslation = (tempYTranslation / (float) movableImagesParentView.getHeight()) * 100;
            stickerImageWidth = (stickerImageWidth / movableImagesParentView.getWidth()) * 100;
            stickerImageHeight = (stickerImageHeight / (float) movableImagesParentView.getHeight()) * 100;

            StickerImageItem imageItem = new StickerImageItem();
            imageItem.setImageUrl(view.getStickerImageUrl());
            imageItem.setImagePositionX(String.valueOf(tempXTranslation));
            imageItem.setImagePositionY(String.valueOf(tempYTranslation));
            imageItem.setImageRotation(String.valueOf(tempRotation));
            imageItem.setImageWidth(String.valueOf(stickerImageWidth));
            imageItem.setImageHeight(String.valueOf(stickerImageHeight));

            stickerImageItemArrayList.add(imageItem);
        }

        return stickerImageItemArrayList;
    }

    /**
     * Restores saved movable images once the images plane has real dimensions, re-creating each
     * with hidden controls and its saved geometry, and then removes the listener.
     */
    private void setStickerImagesFromList(final ArrayList<StickerImageItem> stickerImageItems) {

        movableImagesParentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                float xTranslation = movableImagesParentView.getWidth() / 2;
                float yTranslation = movableImagesParentView.getHeight() / 2;

                int stickersParentViewWidth = movableImagesParentView.getWidth();
                int stickersParentViewHeight = movableImagesParentView.getHeight();

                for (StickerImageItem item : stickerImageItems) {

                    final StickerImageView stickerImageView = new StickerImageView(InmateApplication.getInstance(), stickersParentViewWidth);

                    // SETTING THE IMAGE
                    stickerImageView.setStickerImageUrl(item.getImageUrl());
                    stickerImageView.setImageGlide(item.getImageUrl());
                    stickerImageView.setControlItemsHidden(true);
                    stickerImageView.invalidate();

                    // ADDING THE IMAGE TO PARENT VIEW
                    movableImagesParentView.addView(stickerImageView);

                    float tempXTranslation = Float.parseFloat(item.getImagePositionX()) / 100;
                    float tempYTranslation = Float.parseFloat(item.getImagePositionY()) / 100;
                    float tempRotation = Float.parseFloat(item.getImageRotation());
                    float stickerImageWidth = Float.parseFloat(item.getImageWidth()) / 100;
                    float stickerImageHeight = Float.parseFloat(item.getImageHeight()) / 100;

                    stickerImageWidth = (float) stickersParentViewWidth * stickerImageWidth + Utility.convertDpToPixel(30, InmateApplication.getInstance());
                    stickerImageHeight = (float) stickersParentViewHeight * stickerImageHeight + Utility.convertDpToPixel(30, InmateApplication.getInstance());
                    tempXTranslation = (float) stickersParentViewWidth * tempXTranslation - xTranslation;
                    tempYTranslation = (float) stickersParentViewHeight * tempYTranslation - yTranslation;

                    stickerImageView.setTranslationX(tempXTranslation);
                    stickerImageView.setTranslationY(tempYTranslation);
                    stickerImageView.setRotation(tempRotation);

                    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) stickerImageView.getLayoutParams();
                    layoutParams.width = (int) stickerImageWidth;
                    layoutParams.height = (int) stickerImageHeight;
                    stickerImageView.setLayoutParams(layoutParams);

                    movableImagesArrayList.add(stickerImageView);

                    // DELETING THE STICKER
                    stickerImageView.setOnStickerDeleteIconClickedListener(() -> {

                        movableImagesArrayList.remove(stickerImageView);
                        movableImagesParentView.removeView(stickerImageView);

                        if (movableImagesArrayList.size() == 0) {
                            backgroundImageView.setVisibility(View.VISIBLE);
                            backgroundImageView.setBackground(new ColorDrawable(Color.parseColor("#b6c5d7")));
                            addImageContainer.setVisibility(View.VISIBLE);
                        }
                    });

                    // WHEN TAPPED ONCE
                    stickerImageView.setOnStickerTappedListener(() -> {

                        stickerImageView.bringToFront();

                        // RESETTING THE STICKER ARRAYLIST
                        movableImagesArrayList.remove(stickerImageView);
                        movableImagesArrayList.add(stickerImageView);
                    });
                }

                movableImagesParentView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }

    /**
     * Resetting the flag here means a save followed by a later resume and exit is still treated as
     * a real exit in onDestroy.
     */
    @Override
    protected void onPause() {
        isSaveInstanceStateCalled = false;
        super.onPause();
    }

    /**
     * Stores the card snapshot and UI flags. It dismisses the open sheets so new fragments can be
     * shown from the saved flags, and clears the shared Prefs values. The flag set first tells
     * onDestroy to keep the retained presenter.
     */
    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {

        isSaveInstanceStateCalled = true;

        outState.putBoolean(FRONT_VIEW_SHOWING, isFrontViewShowing);
        // getPictureCardData is used rather than the save path, so a card that still lacks images
        // or an address is kept in full.
        outState.putParcelable(PICTURE_CARD, getPictureCardData());
        outState.putBoolean(IS_PROGRESS_BAR_VISIBLE, (progressBarGroup.getVisibility() == View.VISIBLE));
        outState.putBoolean(IMAGE_LIST_BOTTOM_SHEET, getImageListBottomSheetState());
        outState.putInt(IMAGE_LIST_LAST_FRAGMENT_POSITION, (bottomSheetImageListFragment != null) ? bottomSheetImageListFragment.getLastOpenedFragmentPosition() : 0);

        // The image list sheet is left open while one of its dialogs is showing, as reported
        // through isDialogVisible; otherwise it is closed and reopened later from the saved flag.
        if (isImageListBottomSheetVisible && !dialogOpened)
            closeImageBottomSheet();

        outState.putBoolean(STICKER_LIST_BOTTOM_SHEET, getStickerBottomSheetVisibility());
        // The sticker sheet is closed with dismissAllowingStateLoss, which does not throw if the
        // fragment state has already been saved.
        if (isStickerBottomSheetVisible)
            bottomSheetStickerListFragment.dismissAllowingStateLoss();

        if (photoImageUrl != null)
            outState.putString(CAMERA_PHOTO_IMAGE_URL, photoImageUrl.toString());

        clearPreference();

        super.onSaveInstanceState(outState);
    }

    /**
     * Besides returning whether the sheet is showing, this syncs isImageListBottomSheetVisible,
     * which the dismiss step just below reads.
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
     * Syncs isStickerBottomSheetVisible with the sheet's real state; onSaveInstanceState then
     * dismisses the sheet only when it is open.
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
    public Object onRetainCustomNonConfigurationInstance() {
        return singleSidedPictureCardPresenter;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Only a real exit, with no state saved, detaches the presenter and clears Prefs; after a
        // configuration change the presenter stays attached for the next instance. The singleton
        // observers are always unregistered.
        if (!isSaveInstanceStateCalled) {
            singleSidedPictureCardPresenter.onDetachView();
            clearPreference();
        }

        editorPresenter.unregisterObserver(this);
        addressBookPresenter.unregisterObserver(this);
        cropResultReceiver.unregisterObserver(this);
        StickerListPresenter.getInstance().unregisterSubscriber(this);

    }

    @Override
    public void isDialogVisible(boolean dialogOpened) {
        this.dialogOpened = dialogOpened;
    }

    /**
     * Clears the visibility flag before dismissing, so a later state save does not reopen the
     * sheet; nothing happens if no sheet was ever created.
     */
    private void closeImageBottomSheet() {

        if (bottomSheetImageListFragment != null) {
            isImageListBottomSheetVisible = false;
            bottomSheetImageListFragment.dismissAllowingStateLoss();
        }

    }

    /**
     * The remaining character budget is the limit from Prefs (350 when unset) minus the length of
     * every movable text. With a 350 limit and texts of 100 and 120 it returns 130; it can reach
     * zero, which openTextEditorScreenToAddText refuses.
     */
    public int getMaxLengthOfTextView() {

        int maxLength;

        if (Prefs.getInstance().getPictureCardCharacterLimitLayout_1().isEmpty())
            maxLength = 350;
        else
            maxLength = Integer.parseInt(Prefs.getInstance().getPictureCardCharacterLimitLayout_1());

        if (movableTextsArrayList.size() > 0) {

            for (StickerTextView stickerTextView : movableTextsArrayList) {

                maxLength = maxLength - stickerTextView.getTextLength();

            }
        }

        return maxLength;
    }

    /**
     * Launches the camera only once the storage permission check passes; otherwise the permission
     * result comes back through onRequestPermissionsResult, which calls this method again.
     */
    public void openCamera() {

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        try {
            if (Permissions.getInstance().checkForPermissionInActivity(this, STORAGE_PERMISSION_REQUEST_CODE, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                cameraImageFile = Utility.createTempImageFile();
                // The camera writes to the temp file through a FileProvider content URI; the path
                // is kept in photoImageUrl so the photo can be found again after the result.
                intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, FILE_PROVIDER_AUTHORITY, cameraImageFile));

                if (cameraImageFile != null) {
                    photoImageUrl = cameraImageFile.getAbsoluteFile();
                    startActivityForResult(intent, IMAGE_FROM_CAMERA);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, getString(R.string.cant_load_image), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only the storage request code is handled here; a granted result retries openCamera and
        // anything else shows a toast that the image can't load.
        if (requestCode == STORAGE_PERMISSION_REQUEST_CODE) {
            // A cancelled request comes back with empty results
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                openCamera();
            else
                Toast.makeText(this, getString(R.string.cant_load_image), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful camera capture starts cropping; a cancelled capture or any other
        // request code is ignored.
        if (resultCode == RESULT_OK) {
            if (requestCode == IMAGE_FROM_CAMERA) {
                openCropActivity();
            }
        }
    }

    /**
     * Sends the captured file and the template aspect ratio to CropActivity and closes the image
     * sheet; the cropped result arrives later through CropResultReceiver in onCropImageSuccess or
     * onCropImageFail.
     */
    private void openCropActivity() {

        Intent intent = new Intent(this, CropActivity.class);
        intent.putExtra("image", Uri.fromFile(photoImageUrl));
        intent.putExtra(ASPECT_RATIO, backgroundImageView.getAspectRatio());
        startActivity(intent);

        closeImageBottomSheet();
    }

    /**
     * Required by the layout selection listener; this screen takes no action when a layout is
     * chosen.
     */
    @Override
    public void onLayoutSelected(int position) {

    }

    /**
     * Resets the values shared through Prefs: the cropped image URL, the movable text and its font
     * ("1"), the sticker URL and the address string. This keeps a later screen from picking up
     * values left over from this card.
     */
    private void clearPreference() {

        Prefs.getInstance().setCroppedImageUrl("");
        Prefs.getInstance().saveMovableTextString("");
        Prefs.getInstance().saveMovableTextFontID("1");
        Prefs.getInstance().saveStickerUrl("");
        Prefs.getInstance().saveAddressString("");

    }

}
