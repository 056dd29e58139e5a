package com.dortevel.inmate.postcard;

import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.FileProvider;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.dortevel.inmate.R;
import com.dortevel.inmate.address.AddressBookActivity;
import com.dortevel.inmate.bean.FontTypeface;
import com.dortevel.inmate.bean.PostCardBorder;
import com.dortevel.inmate.bean.PostcardAreaResponse;
import com.dortevel.inmate.bean.PostcardTemplateData;
import com.dortevel.inmate.bean.Sticker;
import com.dortevel.inmate.crop.image.CropResultReceiver;
import com.dortevel.inmate.crop.ui.CropActivity;
import com.dortevel.inmate.data.Prefs;
import com.dortevel.inmate.listener.CroppedImageObserver;
import com.dortevel.inmate.listener.DialogOpenerListener;
import com.dortevel.inmate.listener.ImageOrTextEditorViewListener;
import com.dortevel.inmate.main.InmateApplication;
import com.dortevel.inmate.postcard.postcardBorder.BorderListAdapter;
import com.dortevel.inmate.postcard.postcardBorder.BorderListContract;
import com.dortevel.inmate.postcard.postcardBorder.BorderListPresenter;
import com.dortevel.inmate.postcard.postcardBorder.BottomSheetBordersListFragment;
import com.dortevel.inmate.postcard.postcardLayout.BottomSheetLayoutListFragment;
import com.dortevel.inmate.postcard.postcardLayout.LayoutListAdapter;
import com.dortevel.inmate.postcard.preview.PostcardPreviewActivity;
import com.dortevel.inmate.stickers.BottomSheetStickerListFragment;
import com.dortevel.inmate.stickers.HorizontalStickerListAdapter;
import com.dortevel.inmate.stickers.StickerListContract;
import com.dortevel.inmate.stickers.StickerListPresenter;
import com.dortevel.inmate.templates.postcardTemplates.PostcardBackTemplate_1;
import com.dortevel.inmate.templates.postcardTemplates.PostcardBackTemplate_2;
import com.dortevel.inmate.templates.postcardTemplates.PostcardBackTemplate_3;
import com.dortevel.inmate.templates.postcardTemplates.PostcardBackTemplate_4;
import com.dortevel.inmate.templates.postcardTemplates.PostcardFrontTemplate_1;
import com.dortevel.inmate.templates.postcardTemplates.PostcardFrontTemplate_2;
import com.dortevel.inmate.templates.postcardTemplates.PostcardTemplate;
import com.dortevel.inmate.textEditor.EditorActivity;
import com.dortevel.inmate.util.Permissions;
import com.dortevel.inmate.util.Utility;
import com.dortevel.inmate.widget.TemplateImageView;

import java.io.File;

/**
 * Implements the presenter's View plus the crop, editor, dialog, layout, border and sticker
 * listener interfaces, so each picker and template calls straight back into this activity rather
 * than through activity results.
 */
public class PostCardActivity extends AppCompatActivity implements PostcardContract.View, View.OnClickListener,
        CroppedImageObserver, ImageOrTextEditorViewListener, DialogOpenerListener,
        LayoutListAdapter.PostcardBackLayoutSelectionListener, BorderListAdapter.PostcardBackLayoutSelectionListener,
        BorderListContract.BorderObserver, HorizontalStickerListAdapter.PostcardBackLayoutSelectionListener,
        StickerListContract.StickerObserver {

    private final String TAG = PostCardActivity.class.getSimpleName();
    /**
     * Request code shared by the permission check in openCamera and onRequestPermissionsResult,
     * which calls openCamera again when this code comes back granted.
     */
    private final int STORAGE_PERMISSION_REQUEST_CODE = 0;
    /**
     * Request code of the camera capture; onActivityResult moves on to cropping only for this code
     * together with RESULT_OK.
     */
    private final int IMAGE_FROM_CAMERA = 100;
    /**
     * Keys for intent extras and fragment arguments exchanged with the editor, address book, crop,
     * preview and bottom-sheet screens started from here.
     */
    private final String FROM_ACTIVITY = "from_activity";
    private final String TITLE = "title";
    private final String POSTCARD_ID = "postcard_id";
    private final String ASPECT_RATIO = "aspect_ratio";
    private final String TYPEFACE_ID = "typeface_id";
    private final String TEXT = "text";
    private final String TEXT_MAX_LENGTH = "text_max_length";
    private final String SELECTED_LAYOUT = "selected_layout";
    private final String SELECTED_BORDER = "selected_border";
    private final String POSTCARD_AREA = "postcard_area";
    private final String POSTCARD = "postcard";
    private final String IS_ENTER_LINE_ENABLED = "is_enter_line_enabled";
    private final String PRODUCT_TYPE = "product_type";
    /**
     * Layout-type strings found in PostcardTemplateData; onFetchingPostcardInfo maps "2" to "5"
     * onto PostcardBackTemplate_1 to _4 in that order; the layout list shows them as _3, _2, _1, _4.
     */
    private final String BACK_TEMPLATE_1 = "2";
    private final String BACK_TEMPLATE_2 = "3";
    private final String BACK_TEMPLATE_3 = "4";
    private final String BACK_TEMPLATE_4 = "5";
    /**
     * Product type handed to the image list sheet under PRODUCT_TYPE.
     */
    private final String POSTCARD_PRODUCT_TYPE = "1";
    /**
     * Keys of the saved instance state bundle, written in onSaveInstanceState and read back in
     * getValuesFromSaveStateInstance; a missing key reads as false, 0 or null.
     */
    private final String FRONT_VIEW_SHOWING = "front_view_showing";
    private final String POST_CARD_AREA_RESPONSE = "post_card_area_response";
    private final String IS_PROGRESS_BAR_VISIBLE = "progress_bar_visible";
    private final String IMAGE_LIST_BOTTOM_SHEET = "image_list_bottom_sheet";
    private final String IMAGE_LIST_LAST_FRAGMENT_POSITION = "image_list_bottom_sheet_last_fragment";
    private final String CAMERA_PHOTO_IMAGE_URL = "camera_photo_image_url";
    private final String BORDER_LIST_BOTTOM_SHEET = "border_bottom_sheet";
    private final String STICKER_LIST_BOTTOM_SHEET = "sticker_list_bottom_sheet";
    private final String LAYOUT_LIST_BOTTOM_SHEET = "layout_list_bottom_sheet";
    /**
     * Evaluated once when the class loads; FileProvider.getUriForFile only accepts an authority
     * declared for a provider, so this package-name-plus-".fileprovider" string has to match that
     * declaration.
     */
    private static final String FILE_PROVIDER_AUTHORITY = InmateApplication.getInstance().getPackageName()
            + ".fileprovider";

    private MaterialButton tryAgainButton, nextButton;
    private ConstraintLayout noInternetContainer;
    private Toolbar toolbar;
    private ImageView flipButton, backAddTextIcon, backAddImageIcon, changeLayoutIcon;
    private ImageView frontAddTextIcon, frontAddImageIcon, frontStickerIcon, changeBorderIcon;
    /**
     * Absolute path of the file the camera writes into; it is kept in saved state so that
     * onActivityResult and openCropActivity still find the photo if the activity is recreated
     * while the camera is open.
     */
    private File photoImageUrl;
    private TextView backAddTextLabel, backAddImageLabel, flipCardTextView, frontAddTextLabel, frontAddImageLabel;
    private TextView frontStickerLabel, changeBorderLabel, changeLayoutLabel;
    private PostcardPresenter postcardPresenter;
    private FrameLayout postcardFrontView, postcardBackView, backButtonsLayout, frontButtonsLayout, progressBarGroup;
    private TextView priceValueTextView, priceLabelTextView;
    /**
     * Temporary file created by Utility.createTempImageFile for each camera launch; its Uri goes
     * to the camera through EXTRA_OUTPUT.
     */
    private File cameraImageFile;

    //front and back postcard templates
    private PostcardTemplate currentPostcardTemplate, frontPostcardTemplate, backPostcardTemplate;
    /**
     * Snapshot of the whole card: rebuilt by getPostcardAreaResponse on each state save and, after
     * a restore, passed by setPostcard to onFetchingPostcardInfo in place of a network fetch.
     */
    private PostcardAreaResponse postcardAreaResponse;
    /**
     * Flip animators inflated from animator resources in initAnimations, each bound to one of the
     * two frames; a flip starts one pair, chosen by the side currently showing.
     */
    private AnimatorSet backViewInFromRightAnimation, frontViewOutToRightAnimation,
            backViewOutToLeftAnimation, frontViewInFromLeftAnimation;
    /**
     * Portrait-only slides of the two button rows, created here and filled in by initAnimations;
     * each plays one row out and the other in together.
     */
    private AnimatorSet moveButtonsLeftAnimation = new AnimatorSet();
    private AnimatorSet moveButtonsRightAnimation = new AnimatorSet();
    /**
     * frontViewShowing decides which side, button row and template are active; the bottom-sheet
     * flags remember which sheet was open at the last state save so setPostcard can reopen it
     * after a restore.
     */
    private boolean frontViewShowing = true, isSaveInstanceStateCalled = false, isProgressBarVisible = false,
    dialogOpened = false, isImageListBottomSheetVisible = false, isBorderBottomSheetVisible = false,
            isStickerBottomSheetVisible = false, isLayoutBottomSheetVisible = false;
    /**
     * Main-thread handler for the steps that must wait until a flip or a button scale animation
     * has finished.
     */
    private final Handler handler = new Handler();
    private CropResultReceiver cropResultReceiver;
    private BottomSheetImageListFragment bottomSheetImageListFragment;
    private BottomSheetBordersListFragment bottomSheetBordersListFragment;
    private BottomSheetStickerListFragment bottomSheetStickerListFragment;
    private BottomSheetLayoutListFragment bottomSheetLayoutListFragment;
    /**
     * List position of the current back layout, passed to the layout sheet as SELECTED_LAYOUT; set
     * by onLayoutSelected and by onFetchingPostcardInfo.
     */
    private int postcardBackLayoutSelectedPosition = 0;
    private Snackbar snackbar;
    /**
     * Server id of the card; empty means a new card, which setPostcard builds from blank templates
     * instead of fetching.
     */
    private String postcardId = "";
    /**
     * Id of the chosen border, 0 until one is selected or loaded; getPostcardAreaResponse stores
     * it as a string, so 0 becomes "0".
     */
    private int selectedBorderId = 0;
    private ImageView tutorialView;
    /**
     * Image list tab to reopen after a restore; openImageList passes it to the sheet once and then
     * resets it to 0, as onPause does too.
     */
    private int imageListLastOpenedFragmentPosition = 0;
    /**
     * Border sent with savePostCard and into the snapshot; null until a border is chosen or
     * loaded.
     */
    private PostCardBorder postCardBorder;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_postcard);

        toolbar = findViewById(R.id.postcard_toolbar);
        flipButton = findViewById(R.id.postcard_flip_button);
        postcardBackView = findViewById(R.id.postcard_back_view);
        postcardFrontView = findViewById(R.id.postcard_front_view);
        backButtonsLayout = findViewById(R.id.postcard_back_buttons_layout);
        frontButtonsLayout = findViewById(R.id.postcard_front_buttons_layout);
        backAddTextIcon = findViewById(R.id.postcard_back_add_text_icon);
        backAddTextLabel = findViewById(R.id.postcard_back_add_text_label);
        backAddImageIcon = findViewById(R.id.postcard_back_add_image_icon);
        backAddImageLabel = findViewById(R.id.postcard_back_add_image_label);
        changeLayoutIcon = findViewById(R.id.postcard_back_layouts_option_icon);
        changeLayoutLabel = findViewById(R.id.postcard_back_layouts_option_label);
        priceValueTextView = findViewById(R.id.price_text_view_value);
        priceLabelTextView = findViewById(R.id.price_text_view_heading);
        changeBorderIcon = findViewById(R.id.postcard_front_borders_icon);
        changeBorderLabel = findViewById(R.id.postcard_front_borders_label);
        frontAddTextIcon = findViewById(R.id.postcard_front_add_text_icon);
        frontAddTextLabel = findViewById(R.id.postcard_front_add_text_label);
        frontAddImageIcon = findViewById(R.id.postcard_front_add_image_icon);
        frontAddImageLabel = findViewById(R.id.postcard_front_add_image_label);
        flipCardTextView = findViewById(R.id.postcard_flip_button_label);
        frontStickerIcon = findViewById(R.id.postcard_front_add_sticker_icon);
        frontStickerLabel = findViewById(R.id.postcard_front_add_sticker_label);
        noInternetContainer = findViewById(R.id.no_internet_view_container);
        tryAgainButton = findViewById(R.id.try_again_button);
        nextButton = findViewById(R.id.postcard_next_button);
        progressBarGroup = findViewById(R.id.progress_bar_view);
        Log.e(TAG, "progress bar initialized");
        tutorialView = findViewById(R.id.tutorial_image_view);

        // The tutorial overlay shows until it is tapped once; the tap stores the flag in Prefs, so
        // later visits skip it.
        if (!Prefs.getInstance().isPostcardTutorialShown()) {
            tutorialView.setVisibility(View.VISIBLE);
            tutorialView.setOnClickListener(v -> {
                tutorialView.setVisibility(View.GONE);
                Prefs.getInstance().savePostcardTutorialShown(true);
            });
        } else {
            tutorialView.setVisibility(View.GONE);
        }

        // The order matters: the intent and saved state fill fields that initAnimations,
        // initializePresenter and setPostcard read.
        setViewsClickListeners();
        // Read before saved state, so after a restore the snapshot checked first in setPostcard
        // wins over the id taken from the intent.
        getValueFromIntent();
        getValuesFromSaveStateInstance(savedInstanceState);
        // setActionButtons, called from initAnimations, reads frontViewShowing, so this runs only
        // after the saved side is restored.
        initAnimations();
        // The presenter must exist before setPostcard, which calls makePostcardDataCall when the
        // card has to be fetched.
        initializePresenter();
        setPostcard();
        // Applies the restored side to the frames even when setPostcard only started a fetch and
        // has not built any templates yet.
        setFrontOrBackViewVisibility();
    }

    /**
     * Each icon and its label share this activity as click listener, so onClick handles both by
     * view id; the toolbar's back arrow goes through the exit confirmation in onBackPressed.
     */
    private void setViewsClickListeners() {
        backAddTextIcon.setOnClickListener(this);
        backAddTextLabel.setOnClickListener(this);
        backAddImageIcon.setOnClickListener(this);
        backAddImageLabel.setOnClickListener(this);
        changeLayoutIcon.setOnClickListener(this);
        changeLayoutLabel.setOnClickListener(this);
        changeBorderIcon.setOnClickListener(this);
        changeBorderLabel.setOnClickListener(this);
        frontAddTextIcon.setOnClickListener(this);
        frontAddTextLabel.setOnClickListener(this);
        frontAddImageIcon.setOnClickListener(this);
        frontAddImageLabel.setOnClickListener(this);
        frontStickerLabel.setOnClickListener(this);
        frontStickerIcon.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        tryAgainButton.setOnClickListener(this);
        flipButton.setOnClickListener(this);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    /**
     * Restores the side, snapshot, progress state and open bottom sheets from the bundle; on a
     * fresh start there is nothing to restore.
     */
    private void getValuesFromSaveStateInstance(Bundle savedInstance) {
        Log.e(TAG, "save instance called");
        if (savedInstance != null) {

            frontViewShowing = savedInstance.getBoolean(FRONT_VIEW_SHOWING);
            postcardAreaResponse = savedInstance.getParcelable(POST_CARD_AREA_RESPONSE);
            isProgressBarVisible = savedInstance.getBoolean(IS_PROGRESS_BAR_VISIBLE);
            isImageListBottomSheetVisible = savedInstance.getBoolean(IMAGE_LIST_BOTTOM_SHEET);
            imageListLastOpenedFragmentPosition = savedInstance.getInt(IMAGE_LIST_LAST_FRAGMENT_POSITION);
            isBorderBottomSheetVisible = savedInstance.getBoolean(BORDER_LIST_BOTTOM_SHEET);
            isStickerBottomSheetVisible = savedInstance.getBoolean(STICKER_LIST_BOTTOM_SHEET);
            isLayoutBottomSheetVisible = savedInstance.getBoolean(LAYOUT_LIST_BOTTOM_SHEET);

            // A camera path is restored only when one was saved, so photoImageUrl stays null if
            // the camera was never opened.
            if (savedInstance.getString(CAMERA_PHOTO_IMAGE_URL) != null) {
                photoImageUrl = new File((savedInstance.getString(CAMERA_PHOTO_IMAGE_URL)));
            }
            Log.e(TAG, "save instance caleed " + isProgressBarVisible);
        } else {
            // A fresh start wipes edits left in Prefs by an earlier session, so setPostcard never
            // replays them into a new card.
            clearPreference();
        }
        // Only the saved flag counts here; the intent path shows the bar on its own through
        // displayLoadingProgressBar.
        if (isProgressBarVisible) {
            Log.e(TAG, "progress bar visible");
            progressBarGroup.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The three extras are checked in priority order and only one is used: a title alone means a
     * new card with that title and an empty id, a POSTCARD parcel supplies only its id, and a bare
     * POSTCARD_ID also shows the progress bar because setPostcard will fetch that card.
     */
    private void getValueFromIntent() {
        if (getIntent() != null) {

            if (getIntent().getStringExtra(TITLE) != null) {
                toolbar.setTitle(getIntent().getStringExtra(TITLE));

            } else if (getIntent().getParcelableExtra(POSTCARD) != null) {

                PostcardAreaResponse data = getIntent().getParcelableExtra(POSTCARD);
                postcardId = data.getPostcardId();
            } else if (getIntent().getStringExtra(POSTCARD_ID) != null) {

                postcardId = getIntent().getStringExtra(POSTCARD_ID);
                displayLoadingProgressBar(true);
            }
        }
    }

    /**
     * A presenter handed over from before a configuration change is reused as is; only a new one
     * is attached and started. setView runs in both cases so the presenter reports to this
     * activity instance and not the destroyed one.
     */
    private void initializePresenter() {
        postcardPresenter = (PostcardPresenter) getLastCustomNonConfigurationInstance();
        if (postcardPresenter == null) {
            postcardPresenter = new PostcardPresenter();
            postcardPresenter.onAttachView();
            postcardPresenter.start();
        }
        postcardPresenter.setView(this);
    }

    private void setVisibilityOfActionButtons() {
        backAddTextIcon.setAlpha(0.6f);
        backAddTextLabel.setAlpha(0.6f);
        backAddImageIcon.setAlpha(0.6f);
        backAddImageLabel.setAlpha(0.6f);
        backAddTextIcon.setEnabled(false);
        backAddTextLabel.setEnabled(false);
        backAddImageIcon.setEnabled(false);
        backAddImageLabel.setEnabled(false);
    }

    /**
     * Only the back-side case needs work here; when the front shows, the frames keep the
     * visibility setPostcard or the layout gave them.
     */
    private void setFrontOrBackViewVisibility() {
        if (!frontViewShowing) {
            postcardFrontView.setVisibility(View.INVISIBLE);
            postcardBackView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds the card from one of three sources: a restored snapshot, a blank new card, or a fetch
     * by id whose result arrives later in onFetchingPostcardInfo. It then shows or hides the price
     * and reopens any bottom sheet that was open at the last state save.
     */
    private void setPostcard() {
        if (postcardAreaResponse != null) {
            // Rebuilds both templates from the snapshot exactly as after a fetch, before the
            // pending Prefs edits below are applied to them.
            onFetchingPostcardInfo(postcardAreaResponse);

            // A cropped image left in Prefs goes to the side that was showing:
            // PostcardFrontTemplate_2 reads Prefs itself, any other template gets the parsed Uri.
            // The key is cleared afterwards so the image is applied only once.
            if (!Prefs.getInstance().getCroppedImageUrl().isEmpty()) {
                if (frontViewShowing) {
                    if (frontPostcardTemplate instanceof PostcardFrontTemplate_2) {
                        ((PostcardFrontTemplate_2) frontPostcardTemplate).setImageFromSavedPreference();
                    } else {
                        frontPostcardTemplate.onCropImageSuccess(Uri.parse(Prefs.getInstance().getCroppedImageUrl()));
                    }
                } else {
                    backPostcardTemplate.onCropImageSuccess(Uri.parse(Prefs.getInstance().getCroppedImageUrl()));
                }
                Prefs.getInstance().setCroppedImageUrl("");
            }

            // Pending text is replayed the same way; templates other than PostcardFrontTemplate_2
            // get the string with a FontTypeface carrying the saved font id. Afterwards the string
            // is cleared and the font id goes back to "1".
            if (!Prefs.getInstance().getSavedMovableTextString().isEmpty()) {
                if (frontViewShowing) {

                    if (frontPostcardTemplate instanceof PostcardFrontTemplate_2) {
                        ((PostcardFrontTemplate_2) frontPostcardTemplate).setTextFromSavedPreference();
                    } else {
                        FontTypeface fontTypeface = new FontTypeface();
                        fontTypeface.setFontId(Prefs.getInstance().getSavedMovableTextFontId());
                        frontPostcardTemplate.onFetchingText(Prefs.getInstance().getSavedMovableTextString(),
                                fontTypeface);
                    }
                } else {
                    FontTypeface fontTypeface = new FontTypeface();
                    fontTypeface.setFontId(Prefs.getInstance().getSavedMovableTextFontId());
                    backPostcardTemplate.onFetchingText(Prefs.getInstance().getSavedMovableTextString(), fontTypeface);
                }
                Prefs.getInstance().saveMovableTextString("");
                Prefs.getInstance().saveMovableTextFontID("1");
            }
            // Stickers are applied only when the front is showing; with the back showing the saved
            // sticker is cleared without being used.
            if (!Prefs.getInstance().getStickerUrl().isEmpty()) {
                if (frontViewShowing) {
                    if (frontPostcardTemplate instanceof PostcardFrontTemplate_2) {
                        ((PostcardFrontTemplate_2) frontPostcardTemplate).addStickerFromSavedPreference();
                    } else {
                        ((PostcardFrontTemplate_1) frontPostcardTemplate).addStickerFromSavedPreference();
                    }
                }
                Prefs.getInstance().saveStickerUrl("");
            }

            // A pending address is shown only on the back, then cleared whichever side is showing.
            if (!Prefs.getInstance().getAddressString().isEmpty()) {
                if (!frontViewShowing) {
                    backPostcardTemplate.showAddressFromSavedInstance();
                }
                Prefs.getInstance().saveAddressString("");
            }

        } else {
            // No snapshot and no id: a new card starts with a blank PostcardFrontTemplate_2 and
            // PostcardBackTemplate_3, and only the showing template is attached to the observer
            // and made current.
            if (postcardId == null || postcardId.isEmpty()) {
                frontPostcardTemplate = new PostcardFrontTemplate_2(PostCardActivity.this, this);
                backPostcardTemplate = new PostcardBackTemplate_3(PostCardActivity.this, this);
                postcardFrontView.addView(frontPostcardTemplate.getView());
                postcardBackView.addView(backPostcardTemplate.getView());
                if (frontViewShowing) {
                    frontPostcardTemplate.attachViewToObserver();
                    currentPostcardTemplate = frontPostcardTemplate;
                    postcardBackView.setVisibility(View.INVISIBLE);
                } else {
                    backPostcardTemplate.attachViewToObserver();
                    currentPostcardTemplate = backPostcardTemplate;
                    postcardFrontView.setVisibility(View.INVISIBLE);
                }
            } else {
                // With an id the templates are built later, in onFetchingPostcardInfo, once the
                // presenter returns the card.
                postcardPresenter.makePostcardDataCall(postcardId);
            }
        }
        // An empty stored price hides both the value and its heading; otherwise the price is put
        // into the price_with_dollar format string.
        if (Prefs.getInstance().getPostcardPrice().isEmpty()) {
            priceValueTextView.setVisibility(View.GONE);
            priceLabelTextView.setVisibility(View.GONE);
        } else {
            priceValueTextView.setText(String.format(getString(R.string.price_with_dollar),
                    Prefs.getInstance().getPostcardPrice()));
        }
        // Sheets open at the last state save were dismissed in onSaveInstanceState and are
        // reopened here as new fragments.
        if (isImageListBottomSheetVisible) {
            openImageList();
        }

        if (isBorderBottomSheetVisible) {
            openBordersBottomSheet();
        }

        if (isStickerBottomSheetVisible) {
            openStickerBottomSheet();
        }

        if (isLayoutBottomSheetVisible) {
            openLayoutsBottomSheet();
        }
    }

    /**
     * Loads the four flip animators, sets the camera distance of both frames, places the button
     * rows for the current side and orientation, and builds the portrait slide animations.
     */
    private void initAnimations() {

        backViewInFromRightAnimation = (AnimatorSet) AnimatorInflater.loadAnimator(this, R.animator
                .back_in_from_left_animator);
        backViewInFromRightAnimation.setTarget(postcardBackView);
        frontViewOutToRightAnimation = (AnimatorSet) AnimatorInflater.loadAnimator(this, R.animator
                .front_out_to_right_animator);
        frontViewOutToRightAnimation.setTarget(postcardFrontView);
        backViewOutToLeftAnimation = (AnimatorSet) AnimatorInflater.loadAnimator(this, R.animator
                .back_out_to_left_animator);
        backViewOutToLeftAnimation.setTarget(postcardBackView);
        frontViewInFromLeftAnimation = (AnimatorSet) AnimatorInflater.loadAnimator(this, R.animator
                .front_in_from_right_animator);
        frontViewInFromLeftAnimation.setTarget(postcardFrontView);
        // The camera distance grows with screen height, e.g. 1920 px gives 6720, so the 3D
        // rotation of the frames keeps a mild perspective on any screen.
        float cameraDistance = getResources().getDisplayMetrics().heightPixels * 3.5f;
        postcardBackView.setCameraDistance(cameraDistance);
        postcardFrontView.setCameraDistance(cameraDistance);
        // Places the hidden side's button row out of view (portrait) or shrunk and transparent
        // (landscape) before any flip happens.
        setActionButtons();

        ObjectAnimator backToLeftAnimator = new ObjectAnimator();
        // Single-value ObjectAnimators start from the view's x at the moment they run, so each
        // slide works from wherever the row currently sits.
        backToLeftAnimator = ObjectAnimator.ofFloat(backButtonsLayout, "x", 0);
        ObjectAnimator backHideAnimator = new ObjectAnimator();
        backHideAnimator = ObjectAnimator.ofFloat(backButtonsLayout, "x", 0 - Utility.getScreenWidth());


        ObjectAnimator frontFromRightAnimator = new ObjectAnimator();
        frontFromRightAnimator = ObjectAnimator.ofFloat(frontButtonsLayout, "x", Utility.getScreenWidth());
        ObjectAnimator frontToLeftAnimator = new ObjectAnimator();
        frontToLeftAnimator = ObjectAnimator.ofFloat(frontButtonsLayout, "x", 0);

        // The left slide sends the back row to minus the screen width and brings the front row to
        // x = 0, revealing the front buttons; the right slide below does the reverse. On a 1080 px
        // wide screen the hidden row sits at -1080 or 1080, and both slides take 600 ms.
        moveButtonsLeftAnimation.setDuration(600);
        moveButtonsLeftAnimation.setInterpolator(new FastOutSlowInInterpolator());
        moveButtonsLeftAnimation.playTogether(backHideAnimator, frontToLeftAnimator);


        moveButtonsRightAnimation.setDuration(600);
        moveButtonsRightAnimation.setInterpolator(new FastOutSlowInInterpolator());
        moveButtonsRightAnimation.playTogether(backToLeftAnimator, frontFromRightAnimator);
    }

    /**
     * Puts the button rows into the state that matches the showing side for the current
     * orientation, without visible animation.
     */
    private void setActionButtons() {
        // Portrait first resets alpha and scale to full, since the landscape branch and
        // scaleDownAndHideButtons leave them reduced.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {

            backButtonsLayout.setAlpha(1.0f);
            frontButtonsLayout.setAlpha(1.0f);

            backButtonsLayout.setScaleX(1.0f);
            backButtonsLayout.setScaleY(1.0f);
            frontButtonsLayout.setScaleX(1.0f);
            frontButtonsLayout.setScaleY(1.0f);

            if (frontViewShowing) {

                // A 1 ms AnimatorSet moves the back row off-screen to the left almost at once
                // while the front shows; the other branch pushes the front row off to the right.
                ObjectAnimator backHideAnimator = new ObjectAnimator();
                backHideAnimator = ObjectAnimator.ofFloat(backButtonsLayout, "x", 0 - Utility.getScreenWidth());

                ObjectAnimator backAlphaAnimator = new ObjectAnimator();
                backAlphaAnimator = ObjectAnimator.ofFloat(backButtonsLayout, "alpha", 1.0f);
                AnimatorSet animatorSet = new AnimatorSet().setDuration(1);
                animatorSet.playTogether(backHideAnimator, backAlphaAnimator);
                animatorSet.start();
            } else {

                ObjectAnimator frontHideAnimator = new ObjectAnimator();
                frontHideAnimator = ObjectAnimator.ofFloat(frontButtonsLayout, "x", Utility.getScreenWidth());
                AnimatorSet animatorSet1 = new AnimatorSet().setDuration(1);
                animatorSet1.playTogether(frontHideAnimator);
                animatorSet1.start();
            }
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Landscape hides a row by alpha 0 and scale 0.1 instead of moving it, the same end
            // state scaleDownAndHideButtons animates to.
            if (frontViewShowing) {
                backButtonsLayout.setAlpha(0.0f);

                backButtonsLayout.setScaleX(0.1f);
                backButtonsLayout.setScaleY(0.1f);

                frontButtonsLayout.setAlpha(1.0f);
                frontButtonsLayout.setScaleX(1.0f);
                frontButtonsLayout.setScaleY(1.0f);
            } else {
                backButtonsLayout.setAlpha(1.0f);
                backButtonsLayout.setScaleX(1.0f);
                backButtonsLayout.setScaleY(1.0f);
                frontButtonsLayout.setAlpha(0.0f);

                frontButtonsLayout.setScaleX(0.1f);
                frontButtonsLayout.setScaleY(0.1f);
            }
        }
    }

    /**
     * Rotates the card to the other side and, after the animation, swaps which template is current
     * and attached to the observer.
     */
    private void flipPostcard() {
        // Both frames are made visible so both halves of the rotation can be seen.
        postcardBackView.setVisibility(View.VISIBLE);
        postcardFrontView.setVisibility(View.VISIBLE);
        if (frontViewShowing) {
            Log.e(TAG, "front view");
            // The flip button stays disabled until the delayed step, so a second tap cannot start
            // an overlapping flip.
            flipButton.setEnabled(false);

            // Elevation is set to 0 while rotating and restored to dimension_12 in the delayed
            // step.
            postcardBackView.setElevation(0);
            postcardFrontView.setElevation(0);
            this.backViewInFromRightAnimation.start();
            this.frontViewOutToRightAnimation.start();

            // After anim_length ms the side flag, the visible frame, the label and the current
            // template switch over, and the observer moves from the old template to the new one.
            // Until then frontViewShowing still names the old side, which animateActionButtons
            // relies on when called right after this method.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    frontViewShowing = false;
                    flipButton.setEnabled(true);
                    postcardFrontView.setVisibility(View.INVISIBLE);
                    postcardBackView.setElevation(getResources().getDimension(R.dimen.dimension_12));
                    postcardFrontView.setElevation(getResources().getDimension(R.dimen.dimension_12));

                    frontPostcardTemplate.detachViewFromObserver();
                    backPostcardTemplate.attachViewToObserver();
                    flipCardTextView.setText(getString(R.string.tap_to_flip_card));
                    currentPostcardTemplate = backPostcardTemplate;


                }
            }, getResources().getInteger(R.integer.anim_length));

        } else {
            Log.e(TAG, "back view");
            flipButton.setEnabled(false);


            postcardBackView.setElevation(0);
            postcardFrontView.setElevation(0);

            backViewOutToLeftAnimation.start();
            frontViewInFromLeftAnimation.start();

            // Mirror of the front-to-back step: after the animation the front becomes current and
            // attached, and the back frame is hidden.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    frontViewShowing = true;
                    flipButton.setEnabled(true);

                    postcardBackView.setVisibility(View.INVISIBLE);
                    postcardBackView.setElevation(getResources().getDimension(R.dimen.dimension_12));
                    postcardFrontView.setElevation(getResources().getDimension(R.dimen.dimension_12));
                    flipCardTextView.setText(getString(R.string.flip_to_add_address));
                    backPostcardTemplate.detachViewFromObserver();
                    frontPostcardTemplate.attachViewToObserver();
                    currentPostcardTemplate = frontPostcardTemplate;
                }
            }, getResources().getInteger(R.integer.anim_length));

        }
    }

    /**
     * Called straight after flipPostcard, so frontViewShowing still names the side being left:
     * true means the back buttons must come in.
     */
    private void animateActionButtons() {

        // Portrait slides both rows at once with one of the prebuilt AnimatorSets.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (frontViewShowing) {
                moveButtonsRightAnimation.start();
            } else {
                moveButtonsLeftAnimation.start();
            }
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Landscape shrinks the outgoing row, then after 300 ms, the length of the shrink,
            // grows the incoming row.
            if (frontViewShowing) {
                scaleDownAndHideButtons(frontButtonsLayout);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        scaleUpAndShowButtons(backButtonsLayout);

                    }
                }, 300);

            } else {
                scaleDownAndHideButtons(backButtonsLayout);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        scaleUpAndShowButtons(frontButtonsLayout);

                    }
                }, 300);
            }

        }
    }

    /**
     * Routes every icon and label tap by view id; icons and labels of one action share a case.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.postcard_flip_button:
                // Flip and button animation both start here, in this order, so
                // animateActionButtons still reads the old side.
                flipPostcard();
                animateActionButtons();
                break;

            case R.id.postcard_front_add_text_icon:
            case R.id.postcard_front_add_text_label:
            case R.id.postcard_back_add_text_icon:
            case R.id.postcard_back_add_text_label:
                // Every add or edit text tap resets the current template's TEXT_MODE to 0 before
                // openTextEditor runs.
                currentPostcardTemplate.TEXT_MODE = 0;
                openTextEditor();
                break;
            case R.id.postcard_front_add_image_icon:
            case R.id.postcard_front_add_image_label:
            case R.id.postcard_back_add_image_icon:
            case R.id.postcard_back_add_image_label:
                // PostcardBackTemplate_3 gets changeActiveImageView before the image list opens;
                // other templates go straight to the list.
                if (currentPostcardTemplate instanceof PostcardBackTemplate_3) {
                    ((PostcardBackTemplate_3) currentPostcardTemplate).changeActiveImageView();
                }
                openImageList();
                break;
            case R.id.postcard_back_layouts_option_icon:
            case R.id.postcard_back_layouts_option_label:
                // Picking a layout replaces the back template in onLayoutSelected and nothing is
                // carried over, so a back with content asks for confirmation first.
                if (backPostcardTemplate.isPostcardEmpty()) {
                    openLayoutsBottomSheet();
                } else {
                    openLayoutsDialog();
                }
                break;
            case R.id.postcard_front_borders_icon:
            case R.id.postcard_front_borders_label:
                openBordersBottomSheet();
                break;
            case R.id.postcard_front_add_sticker_icon:
            case R.id.postcard_front_add_sticker_label:
                openStickerBottomSheet();
                break;
            case R.id.postcard_next_button:
                // getLayoutData(false) returns null when a side fails validation. The front is
                // checked first; the card turns to the failing side if that side is not showing
                // and its validation error appears in a snackbar.
                PostcardTemplateData frontPostcardTemplateData = frontPostcardTemplate.getLayoutData(
                        false);
                PostcardTemplateData backPostcardTemplateData = backPostcardTemplate.getLayoutData(
                        false);
                if (frontPostcardTemplateData == null) {
                    if (!frontViewShowing) {
                        flipPostcard();
                        animateActionButtons();
                    }
                    showMessage(frontPostcardTemplate.getValidationError());
                } else if (backPostcardTemplateData == null) {
                    if (frontViewShowing) {
                        flipPostcard();
                        animateActionButtons();
                    }
                    showMessage(backPostcardTemplate.getValidationError());
                } else {
                    // With both sides valid the card is turned to the front before saving, and a
                    // null id is sent as an empty string together with the title, border, front
                    // thumbnail and both sides' data.
                    if (!frontViewShowing) {
                        flipPostcard();
                        animateActionButtons();
                    }
                    postcardPresenter.savePostCard(postcardId == null ? "" : postcardId,
                            toolbar.getTitle().toString(), postCardBorder, frontPostcardTemplate.getTemplateThumbnailImage(), frontPostcardTemplateData, backPostcardTemplateData);
                }
                break;
            case R.id.try_again_button:
                // Same retry the API error snackbar offers.
                postcardPresenter.retryApi();
                break;
        }
    }

    /**
     * Opens the image source sheet sized for the current template's aspect ratio.
     */
    @Override
    public void openImageList() {

        // PostcardFrontTemplate_2 holds at most 5 movable images; at 5 a toast appears and no
        // sheet opens.
        if (currentPostcardTemplate instanceof PostcardFrontTemplate_2) {
            if (currentPostcardTemplate.getMovableImagesArrayList() != null
                    && currentPostcardTemplate.getMovableImagesArrayList().size() >= 5) {
                Utility.showToast("Maximum limit of 5 Images Reached !");
                return;
            }
        }

        // The flag is set before showing; onSaveInstanceState asks the fragment itself and
        // overwrites it anyway.
        isImageListBottomSheetVisible = true;
        bottomSheetImageListFragment = new BottomSheetImageListFragment();
        Bundle arguments = new Bundle();
        arguments.putParcelable(ASPECT_RATIO, currentPostcardTemplate.getAspectRatio());
        arguments.putInt(IMAGE_LIST_LAST_FRAGMENT_POSITION, imageListLastOpenedFragmentPosition);
        arguments.putString(PRODUCT_TYPE, POSTCARD_PRODUCT_TYPE);
        bottomSheetImageListFragment.setArguments(arguments);
        bottomSheetImageListFragment.show(getSupportFragmentManager(), bottomSheetImageListFragment.getTag());
        // The saved tab is used for one opening only; later openings start from position 0.
        imageListLastOpenedFragmentPosition = 0;

    }

    /**
     * Starts EditorActivity without asking for a result, with the font, starting text, a disabled
     * enter key and the length limit as extras.
     */
    @Override
    public void openTextEditor() {
        // On PostcardFrontTemplate_2 each tap adds a new text: at most 4 texts, and a remaining
        // length of 0 blocks further text, as the 350-character toast reports. A new text opens
        // empty with font "1" and the remaining length as its limit.
        if (currentPostcardTemplate instanceof PostcardFrontTemplate_2) {
            if (currentPostcardTemplate.getMovableTextsArrayList() != null
                    && currentPostcardTemplate.getMovableTextsArrayList().size() >= 4) {
                Utility.showToast("Maximum limit of 4 Texts Reached !");
            } else if (currentPostcardTemplate.getMaxLengthOfTextView() == 0) {
                Utility.showToast("Maximum limit of 350 Characters Reached !");
            } else {
                Intent intent = new Intent(PostCardActivity.this, EditorActivity.class);
                intent.putExtra(TYPEFACE_ID, "1");
                intent.putExtra(TEXT, "");
                intent.putExtra(IS_ENTER_LINE_ENABLED, false);
                intent.putExtra(TEXT_MAX_LENGTH, currentPostcardTemplate.getMaxLengthOfTextView());
                startActivity(intent);
            }
        } else {
            // Other templates edit their active text view: its font id, or "1" when it has no
            // font, and its current text are passed along.
            Intent intent = new Intent(PostCardActivity.this, EditorActivity.class);
            intent.putExtra(TYPEFACE_ID, currentPostcardTemplate.getActiveTextView().getFont() != null ?
                    currentPostcardTemplate.getActiveTextView().getFont().getFontId() : "1");
            intent.putExtra(TEXT, currentPostcardTemplate.getText());
            intent.putExtra(IS_ENTER_LINE_ENABLED, false);
            intent.putExtra(TEXT_MAX_LENGTH, currentPostcardTemplate.getMaxLengthOfTextView());
            startActivity(intent);
        }
    }

    /**
     * Opens the editor on text already placed on the card; the limit is the template's remaining
     * length plus lengthOffset, e.g. 200 left with an offset of 50 allows 250 characters.
     */
    @Override
    public void openTextEditorWithText(CharSequence text, String typeFaceId,
                                       int lengthOffset) {
        Intent intent = new Intent(PostCardActivity.this, EditorActivity.class);
        intent.putExtra(TYPEFACE_ID, typeFaceId);
        intent.putExtra(TEXT, text);
        intent.putExtra(IS_ENTER_LINE_ENABLED, false);
        intent.putExtra(TEXT_MAX_LENGTH, currentPostcardTemplate.getMaxLengthOfTextView() + lengthOffset);
        startActivity(intent);
    }

    /**
     * The label follows the active text view of the visible side: "add text" while it is empty,
     * "edit text" once it holds text.
     */
    @Override
    public void changeAddOrEditTextLabel() {
        if (frontViewShowing) {
            if (currentPostcardTemplate.getActiveTextView().getText().toString().isEmpty()) {
                ((TextView) frontButtonsLayout.findViewById(R.id.postcard_front_add_text_label)).setText(R.string.add_text);
            } else {
                ((TextView) frontButtonsLayout.findViewById(R.id.postcard_front_add_text_label)).setText(R.string.edit_text);
            }
        } else {
            if (currentPostcardTemplate.getActiveTextView().getText().toString().isEmpty()) {
                ((TextView) backButtonsLayout.findViewById(R.id.postcard_back_add_text_label)).setText(R.string.add_text);
            } else {
                ((TextView) backButtonsLayout.findViewById(R.id.postcard_back_add_text_label)).setText(R.string.edit_text);
            }
        }
    }

    /**
     * The front always switches to "change image". On the back, PostcardBackTemplate_3 checks its
     * backImageHolder and _2 and _4 their active image view, and the label changes only once a
     * drawable is present; PostcardBackTemplate_1 never changes it. Only onLayoutSelected resets
     * the back label to "add image".
     */
    @Override
    public void changeAddOrChangeImageLabel() {
        if (frontViewShowing) {
            ((TextView) frontButtonsLayout.findViewById(R.id.postcard_front_add_image_label)).setText(R.string.change_image);
        } else if (currentPostcardTemplate instanceof PostcardBackTemplate_3) {
            TemplateImageView backImageHolder = currentPostcardTemplate.getView().findViewById(R.id.backImageHolder);

            if (backImageHolder.getDrawable() != null) {
                ((TextView) backButtonsLayout.findViewById(R.id.postcard_back_add_image_label)).setText(R.string.change_image);
            }
        } else if ((currentPostcardTemplate instanceof PostcardBackTemplate_4 ||
                currentPostcardTemplate instanceof PostcardBackTemplate_2)
                && currentPostcardTemplate.getActiveImageView() != null && currentPostcardTemplate.getActiveImageView().getDrawable() != null) {
            ((TextView) backButtonsLayout.findViewById(R.id.postcard_back_add_image_label)).setText(R.string.change_image);

        }
    }

    @Override
    public void changeBackAddOrEditTextLabel() {
        ((TextView) backButtonsLayout.findViewById(R.id.postcard_back_add_text_label)).setText(R.string.edit_text);
    }

    @Override
    public void changeBackAddOrChangeImageLabel() {
        ((TextView) backButtonsLayout.findViewById(R.id.postcard_back_add_image_label)).setText(R.string.change_image);
    }

    /**
     * Tells AddressBookActivity which screen opened it through FROM_ACTIVITY; an address left in
     * Prefs is shown on the back by setPostcard after a recreation.
     */
    @Override
    public void openAddressListScreenToFetchAddress() {
        Intent addressIntent = new Intent(PostCardActivity.this, AddressBookActivity.class);
        addressIntent.putExtra(FROM_ACTIVITY,  PostCardActivity.class.getSimpleName());
        startActivity(addressIntent);
    }

    /**
     * Uses dismissAllowingStateLoss because it also runs from onSaveInstanceState, when a plain
     * dismiss after the state save would throw. The flag is cleared only when a fragment exists.
     */
    private void closeImageBottomSheet() {
        Log.e(TAG, "image bottom sheet closed");
        if (bottomSheetImageListFragment != null) {
            isImageListBottomSheetVisible = false;

            bottomSheetImageListFragment.dismissAllowingStateLoss();
        }
    }


    /**
     * Replaces the back template with the chosen layout: the old one is detached and its view
     * removed first, then the new one is added, attached and made current.
     */
    @Override
    public void onLayoutSelected(int position) {
        postcardBackView.removeAllViews();
        backPostcardTemplate.detachViewFromObserver();
        postcardBackLayoutSelectedPosition = position;
        // The switch is on position + 1, so positions 0, 1, 2 and 3 create PostcardBackTemplate_3,
        // _2, _1 and _4. PostcardBackTemplate_1 dims the back text and image buttons to 0.6 alpha
        // and disables them; the others restore full alpha and enable them.
        switch (position + 1) {
            case 3:
                backPostcardTemplate = new PostcardBackTemplate_1(PostCardActivity.this, this);
                backAddTextIcon.setAlpha(0.6f);
                backAddTextLabel.setAlpha(0.6f);
                backAddImageIcon.setAlpha(0.6f);
                backAddImageLabel.setAlpha(0.6f);
                backAddTextIcon.setEnabled(false);
                backAddTextLabel.setEnabled(false);
                backAddImageIcon.setEnabled(false);
                backAddImageLabel.setEnabled(false);
                break;
            case 2:
                backPostcardTemplate = new PostcardBackTemplate_2(PostCardActivity.this, this);
                backAddTextIcon.setAlpha(1.0f);
                backAddTextLabel.setAlpha(1.0f);
                backAddImageIcon.setAlpha(1.0f);
                backAddImageLabel.setAlpha(1.0f);
                backAddTextIcon.setEnabled(true);
                backAddTextLabel.setEnabled(true);
                backAddImageIcon.setEnabled(true);
                backAddImageLabel.setEnabled(true);
                break;
            case 1:
                backPostcardTemplate = new PostcardBackTemplate_3(PostCardActivity.this, this);
                backAddTextIcon.setAlpha(1.0f);
                backAddTextLabel.setAlpha(1.0f);
                backAddImageIcon.setAlpha(1.0f);
                backAddImageLabel.setAlpha(1.0f);
                backAddTextIcon.setEnabled(true);
                backAddTextLabel.setEnabled(true);
                backAddImageIcon.setEnabled(true);
                backAddImageLabel.setEnabled(true);
                break;
            case 4:
                backPostcardTemplate = new PostcardBackTemplate_4(PostCardActivity.this, this);
                backAddTextIcon.setAlpha(1.0f);
                backAddTextLabel.setAlpha(1.0f);
                backAddImageIcon.setAlpha(1.0f);
                backAddImageLabel.setAlpha(1.0f);
                backAddTextIcon.setEnabled(true);
                backAddTextLabel.setEnabled(true);
                backAddImageIcon.setEnabled(true);
                backAddImageLabel.setEnabled(true);
                break;
        }
        postcardBackView.addView(backPostcardTemplate.getView());
        backPostcardTemplate.attachViewToObserver();
        currentPostcardTemplate = backPostcardTemplate;
        // The new template starts without the old content, so both back labels return to their
        // "add" wording.
        backAddTextLabel.setText(R.string.add_text);
        backAddImageLabel.setText(R.string.add_image);

    }

    /**
     * Asks before replacing a back that already has content: yes opens the layout sheet, no just
     * closes the dialog.
     */
    private void openLayoutsDialog() {

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(PostCardActivity.this);
        alertDialogBuilder.setMessage(R.string.postcard_back_layouts_dialog_message);
        alertDialogBuilder.setPositiveButton(R.string.yes,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        openLayoutsBottomSheet();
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

    /**
     * Visibility is not flagged here; onSaveInstanceState asks the fragment through
     * getLayoutListBottomSheetVisibility.
     */
    private void openLayoutsBottomSheet() {
        bottomSheetLayoutListFragment = new BottomSheetLayoutListFragment();
        Bundle bundle = new Bundle();

        bundle.putInt(SELECTED_LAYOUT, postcardBackLayoutSelectedPosition);
        bottomSheetLayoutListFragment.setArguments(bundle);
        bottomSheetLayoutListFragment.show(getSupportFragmentManager(), bottomSheetLayoutListFragment.getTag());

    }

    /**
     * Registers with the BorderListPresenter singleton so a pick reaches onSelectingBorder;
     * onDestroy unregisters. The current border id goes along so the sheet can mark it.
     */
    private void openBordersBottomSheet() {
        BorderListPresenter.getInstance().registerSubscriber(PostCardActivity.this);
        bottomSheetBordersListFragment = new BottomSheetBordersListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(SELECTED_BORDER, selectedBorderId);
        bottomSheetBordersListFragment.setArguments(bundle);

        bottomSheetBordersListFragment.show(getSupportFragmentManager(), bottomSheetBordersListFragment.getTag());
    }

    /**
     * At most 5 stickers per template; under the limit the activity registers with the
     * StickerListPresenter singleton so a pick reaches onSelectingSticker.
     */
    private void openStickerBottomSheet() {
        if (currentPostcardTemplate.getStickerViewArrayList().size() < 5) {
            StickerListPresenter.getInstance().registerSubscriber(PostCardActivity.this);
            bottomSheetStickerListFragment = new BottomSheetStickerListFragment();
            Bundle bundle = new Bundle();
            bundle.putInt(SELECTED_BORDER, selectedBorderId);
            bottomSheetStickerListFragment.setArguments(bundle);
            bottomSheetStickerListFragment.show(getSupportFragmentManager(),
                    bottomSheetStickerListFragment.getTag());
        } else {
            Utility.showToast("Maximum limit of 5 Stickers Reached !");
        }
    }

    /**
     * Hides the bar, confirms with a toast, opens the preview with the saved card and finishes, so
     * going back from the preview does not return to this editor.
     */
    @Override
    public void onSuccessfulPostcardSave(PostcardAreaResponse postcardAreaResponse) {
        displayLoadingProgressBar(false);
        Toast.makeText(this, R.string.post_card_save, Toast.LENGTH_SHORT).show();
        Intent intent = new Intent(PostCardActivity.this, PostcardPreviewActivity.class);
        intent.putExtra(POSTCARD_AREA, postcardAreaResponse);
        startActivity(intent);
        finish();

    }

    /**
     * Builds both templates from a card, used both when the presenter returns a fetched card and
     * by setPostcard with a restored snapshot. The front is always a PostcardFrontTemplate_2 with
     * the card's front data and border.
     */
    @Override
    public void onFetchingPostcardInfo(PostcardAreaResponse postcardAreaResponse) {
        noInternetContainer.setVisibility(View.GONE);
        toolbar.setTitle(postcardAreaResponse.getPostcardName());
        displayLoadingProgressBar(false);
        frontPostcardTemplate = new PostcardFrontTemplate_2(PostCardActivity.this, this);
        currentPostcardTemplate = frontPostcardTemplate;
        frontPostcardTemplate.setLayoutData(postcardAreaResponse.getPostcardFrontTemplateData(), false);
        frontPostcardTemplate.setBorder(postcardAreaResponse.getPostcardBorder());
        postCardBorder = postcardAreaResponse.getPostcardBorder();
        // The border id is kept so the border sheet can mark it and the next snapshot carries it.
        selectedBorderId = postCardBorder.getId();
        // The back template is chosen by the data's layout type, "2" to "5" giving
        // PostcardBackTemplate_1 to _4.
        switch (postcardAreaResponse.getPostcardBackTemplateData().getLayoutType()) {
            case BACK_TEMPLATE_1:
                backPostcardTemplate = new PostcardBackTemplate_1(PostCardActivity.this, this);
                break;


            case BACK_TEMPLATE_2:
                backPostcardTemplate = new PostcardBackTemplate_2(PostCardActivity.this, this);
                break;


            case BACK_TEMPLATE_3:
                backPostcardTemplate = new PostcardBackTemplate_3(PostCardActivity.this, this);
                break;

            case BACK_TEMPLATE_4:
                backPostcardTemplate = new PostcardBackTemplate_4(PostCardActivity.this, this);
                break;

        }
        // The list position follows the layouts sheet's order, e.g. "4" gives position 0.
        postcardBackLayoutSelectedPosition = java.util.Arrays.asList(BACK_TEMPLATE_3, BACK_TEMPLATE_2,
                BACK_TEMPLATE_1, BACK_TEMPLATE_4).indexOf(postcardAreaResponse.getPostcardBackTemplateData().getLayoutType());

        // Templates 2 to 4 get fully visible, enabled back text and image buttons;
        // PostcardBackTemplate_1 dims and disables them.
        if (backPostcardTemplate instanceof PostcardBackTemplate_2 ||
                backPostcardTemplate instanceof PostcardBackTemplate_3 ||
                backPostcardTemplate instanceof PostcardBackTemplate_4) {
            backAddTextIcon.setAlpha(1.0f);
            backAddTextLabel.setAlpha(1.0f);
            backAddImageIcon.setAlpha(1.0f);
            backAddImageLabel.setAlpha(1.0f);
            backAddTextIcon.setEnabled(true);
            backAddTextLabel.setEnabled(true);
            backAddImageIcon.setEnabled(true);
            backAddImageLabel.setEnabled(true);
        } else if (backPostcardTemplate instanceof PostcardBackTemplate_1) {
            setVisibilityOfActionButtons();
        }
        // Data goes into the back template before both views are added to their frames.
        backPostcardTemplate.setLayoutData(postcardAreaResponse.getPostcardBackTemplateData(), false);
        postcardFrontView.addView(frontPostcardTemplate.getView());
        postcardBackView.addView(backPostcardTemplate.getView());

        // Only the showing side is attached to the observer and made current, and the other frame
        // is hidden.
        if (frontViewShowing) {
            frontPostcardTemplate.attachViewToObserver();
            currentPostcardTemplate = frontPostcardTemplate;
            postcardBackView.setVisibility(View.INVISIBLE);
        } else {
            backPostcardTemplate.attachViewToObserver();
            currentPostcardTemplate = backPostcardTemplate;
            postcardBackView.setVisibility(View.VISIBLE);
            postcardFrontView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Presenter-facing wrapper around displayLoadingProgressBar.
     */
    @Override
    public void changeVisibilityOfProgressBar(boolean isVisible) {
        displayLoadingProgressBar(isVisible);
    }

    /**
     * Only hides the progress bar that was left up while cropping.
     */
    @Override
    public void onCropImageFail(String message) {
        Log.e(TAG, "bottomsheet closed crop failed");
        displayLoadingProgressBar(false);
    }

    /**
     * Only hides the progress bar; the activity does nothing else with the image here.
     */
    @Override
    public void onCropImageSuccess(Uri imageUri) {
        Log.e(TAG, "bottomsheet closed crop image success");
        displayLoadingProgressBar(false);
    }

    /**
     * A null border keeps the previous selectedBorderId but is still passed to the current
     * template.
     */
    @Override
    public void onSelectingBorder(PostCardBorder border) {
        postCardBorder = border;
        if (postCardBorder != null) {
            selectedBorderId = postCardBorder.getId();
        }

        currentPostcardTemplate.setBorder(border);
    }

    /**
     * Leaving the editor always asks first; only "yes" runs the normal back handling, which
     * finishes the activity.
     */
    @Override
    public void onBackPressed() {

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(PostCardActivity.this);
        alertDialogBuilder.setMessage(R.string.postcard_exit_message);
        alertDialogBuilder.setPositiveButton(R.string.yes,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        PostCardActivity.super.onBackPressed();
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

    /**
     * Shows the offline layout in place of the loader; its try-again button calls retryApi through
     * onClick.
     */
    @Override
    public void showNoInternetConnectionLayout() {
        displayLoadingProgressBar(false);
        noInternetContainer.setVisibility(View.VISIBLE);
    }

    /**
     * GONE rather than INVISIBLE when hiding; onSaveInstanceState reads this visibility to decide
     * whether the bar reappears after a restore.
     */
    @Override
    public void displayLoadingProgressBar(boolean makeVisible) {
        Log.e(TAG, "make progress bar visible: " + makeVisible);
        if (makeVisible) {
            progressBarGroup.setVisibility(View.VISIBLE);
        } else {
            progressBarGroup.setVisibility(View.GONE);
        }
    }

    /**
     * Any snackbar still showing is dismissed first so messages replace each other instead of
     * queueing; this one lasts LENGTH_SHORT.
     */
    private void showMessage(String message) {
        if (snackbar != null && snackbar.isShown()) {
            snackbar.dismiss();
        }
        snackbar = Snackbar.make(postcardFrontView, message,
                Snackbar.LENGTH_SHORT);
        Utility.initializeSnackBar(snackbar, this);
        snackbar.show();
    }

    /**
     * Stays until dismissed; its retry action dismisses it and asks the presenter to repeat the
     * failed call.
     */
    @Override
    public void showApiErrorMessage(String message) {
        if (snackbar != null && snackbar.isShown()) {
            snackbar.dismiss();
        }
        snackbar = Snackbar.make(postcardFrontView, message,
                Snackbar.LENGTH_INDEFINITE);
        Utility.initializeSnackBar(snackbar, this);
        snackbar.setAction(R.string.retry, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                snackbar.dismiss();
                postcardPresenter.retryApi();
            }
        });
        snackbar.show();

    }

    /**
     * Hands the presenter over a configuration change; initializePresenter picks it up with
     * getLastCustomNonConfigurationInstance.
     */
    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        return postcardPresenter;
    }

    /**
     * Clears the state-save flag, so onDestroy only skips detaching the presenter when a state
     * save happened after the latest pause.
     */
    @Override
    protected void onPause() {
        Log.e(TAG, "onPause");
        super.onPause();
        isSaveInstanceStateCalled = false;
        imageListLastOpenedFragmentPosition = 0;
    }

    /**
     * Snapshots the card and open sheets, then dismisses the sheets so that setPostcard can reopen
     * fresh ones after the restore. The flag set first tells onDestroy to keep the presenter
     * attached.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        Log.e(TAG, "onSavedInstanceState");
        isSaveInstanceStateCalled = true;
        outState.putBoolean(FRONT_VIEW_SHOWING, frontViewShowing);
        // getPostcardAreaResponse also stores the snapshot in the postcardAreaResponse field.
        outState.putParcelable(POST_CARD_AREA_RESPONSE, getPostcardAreaResponse());
        outState.putBoolean(IS_PROGRESS_BAR_VISIBLE, progressBarGroup.getVisibility() == View.VISIBLE);
        outState.putBoolean(IMAGE_LIST_BOTTOM_SHEET, getImageListBottomSheetState());
        // The image sheet reports which tab was last open; 0 when no sheet was ever created.
        outState.putInt(IMAGE_LIST_LAST_FRAGMENT_POSITION, bottomSheetImageListFragment != null ? bottomSheetImageListFragment.getLastOpenedFragmentPosition() : 0);
        // While a dialog opened from the image list is showing, as reported through
        // isDialogVisible, the image sheet is not dismissed.
        if (isImageListBottomSheetVisible && !dialogOpened) {
            closeImageBottomSheet();
        }
        outState.putBoolean(BORDER_LIST_BOTTOM_SHEET, getBorderBottomSheetVisibility());
        if (isBorderBottomSheetVisible) {
            bottomSheetBordersListFragment.dismissAllowingStateLoss();
        }
        outState.putBoolean(STICKER_LIST_BOTTOM_SHEET, getStickerBottomSheetVisibility());
        if (isStickerBottomSheetVisible) {
            bottomSheetStickerListFragment.dismissAllowingStateLoss();
        }
        outState.putBoolean(LAYOUT_LIST_BOTTOM_SHEET, getLayoutListBottomSheetVisibility());
        if (isLayoutBottomSheetVisible) {
            bottomSheetLayoutListFragment.dismissAllowingStateLoss();
        }
        // The camera file path is kept only when the camera has been launched at least once.
        if (photoImageUrl != null) {
            outState.putString(CAMERA_PHOTO_IMAGE_URL, photoImageUrl.toString());
        }
        // Prefs are cleared before super saves the bundle; values written to Prefs after this
        // point are what setPostcard replays on restore.
        clearPreference();
        super.onSaveInstanceState(outState);

    }

    /**
     * Asks the fragment whether its sheet is showing and copies the answer into the flag; without
     * a fragment both are false. The three methods below do the same for their sheets.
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

    private boolean getBorderBottomSheetVisibility() {

        if (bottomSheetBordersListFragment != null && bottomSheetBordersListFragment.getBottomSheetIsVisible()) {
            isBorderBottomSheetVisible = true;
            return true;
        } else {
            isBorderBottomSheetVisible = false;
            return false;
        }
    }

    private boolean getStickerBottomSheetVisibility() {

        if (bottomSheetStickerListFragment != null && bottomSheetStickerListFragment.getBottomSheetIsVisible()) {
            isStickerBottomSheetVisible = true;
            return true;
        } else {
            isStickerBottomSheetVisible = false;
            return false;
        }
    }

    private boolean getLayoutListBottomSheetVisibility() {
        if (bottomSheetLayoutListFragment != null && bottomSheetLayoutListFragment.getBottomSheetIsVisible()) {
            isLayoutBottomSheetVisible = true;
            return true;
        } else {
            isLayoutBottomSheetVisible = false;

            return false;
        }

    }

    /**
     * Builds a new snapshot of the card on each call, or returns null while the templates are not
     * built yet, taking name, id (null stored as ""), border
     * id and URL and both sides' data from getLayoutData(true), unlike the Next button which
     * passes false.
     */
    private PostcardAreaResponse getPostcardAreaResponse() {
        if (frontPostcardTemplate == null || backPostcardTemplate == null) {
            return null;
        }
        postcardAreaResponse = new PostcardAreaResponse();
        postcardAreaResponse.setPostcardName(toolbar.getTitle().toString());
        postcardAreaResponse.setPostcardId(postcardId == null ? "" : postcardId);
        postcardAreaResponse.setBorderId(selectedBorderId + "");
        postcardAreaResponse.setBorderUrl(postCardBorder != null ? postCardBorder.getBorderUrl() : "");
        postcardAreaResponse.setPostcardFrontTemplateData(frontPostcardTemplate.getLayoutData(true));
        postcardAreaResponse.setPostcardBackTemplateData(backPostcardTemplate.getLayoutData(true));
        return postcardAreaResponse;
    }

    /**
     * Dismisses the snackbar and detaches the showing template and border subscription; any
     * exception from this cleanup is caught and ignored.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (snackbar != null) {
            snackbar.dismiss();
        }
        try {

            if (cropResultReceiver != null) {
                cropResultReceiver.unregisterObserver(this);
            }
            // Only the showing side's template was attached, so only that one is detached.
            if (frontViewShowing && frontPostcardTemplate != null) {
                frontPostcardTemplate.detachViewFromObserver();
            } else if (backPostcardTemplate != null) {
                backPostcardTemplate.detachViewFromObserver();
            }
            BorderListPresenter.getInstance().unregisterSubscriber(PostCardActivity.this);
        } catch (Exception e) {

        }

        // Destroyed without a state save since the last pause: the presenter is detached and
        // pending Prefs edits are wiped.
        if (!isSaveInstanceStateCalled) {
            postcardPresenter.onDetachView();
            clearPreference();
        }
    }

    /**
     * Resets every Prefs key setPostcard replays; the font id goes back to "1", the same default
     * openTextEditor uses.
     */
    private void clearPreference() {
        Prefs.getInstance().setCroppedImageUrl("");
        Prefs.getInstance().saveMovableTextString("");
        Prefs.getInstance().saveMovableTextFontID("1");
        Prefs.getInstance().saveStickerUrl("");
        Prefs.getInstance().saveAddressString("");
    }

    /**
     * Stores the sticker as Gson JSON in Prefs, the value setPostcard later replays with
     * addStickerFromSavedPreference, closes the sheet and adds the sticker to the current
     * template.
     */
    @Override
    public void onSelectingSticker(Sticker stickerResponse) {
        String jsonString = new Gson().toJson(stickerResponse);
        Prefs.getInstance().saveStickerUrl(jsonString);
        bottomSheetStickerListFragment.dismissAllowingStateLoss();
        currentPostcardTemplate.addSticker(stickerResponse);
    }

    /**
     * Shrinks a button row to 0.1 scale and alpha 0 over 300 ms; animateActionButtons waits the
     * same 300 ms before growing the other row.
     */
    private void scaleDownAndHideButtons(FrameLayout frameLayout) {
        ObjectAnimator scaleDownX = new ObjectAnimator();
        scaleDownX = ObjectAnimator.ofFloat(frameLayout, "scaleX", 0.1f);
        ObjectAnimator scaleDownY = new ObjectAnimator();
        scaleDownY = ObjectAnimator.ofFloat(frameLayout, "scaleY", 0.1f);
        ObjectAnimator alphaAnimation = new ObjectAnimator();
        alphaAnimation = ObjectAnimator.ofFloat(frameLayout, "alpha", 0.0f);
        AnimatorSet animatorSet = new AnimatorSet().setDuration(300);
        animatorSet.setInterpolator(new AnticipateInterpolator());
        animatorSet.playTogether(scaleDownX, scaleDownY, alphaAnimation);
        animatorSet.start();
    }

    /**
     * Grows a button row back to full scale and alpha over 300 ms, with an overshoot.
     */
    private void scaleUpAndShowButtons(FrameLayout frameLayout) {
        ObjectAnimator scaleDownX = new ObjectAnimator();
        scaleDownX = ObjectAnimator.ofFloat(frameLayout, "scaleX", 1.0f);
        ObjectAnimator scaleDownY = new ObjectAnimator();
        scaleDownY = ObjectAnimator.ofFloat(frameLayout, "scaleY", 1.0f);
        ObjectAnimator alphaAnimation = new ObjectAnimator();
        alphaAnimation = ObjectAnimator.ofFloat(frameLayout, "alpha", 1.0f);
        AnimatorSet animatorSet = new AnimatorSet().setDuration(300);
        animatorSet.setInterpolator(new OvershootInterpolator());
        animatorSet.playTogether(scaleDownX, scaleDownY, alphaAnimation);
        animatorSet.start();
    }


    /**
     * Tells onSaveInstanceState whether a dialog over the image list is showing, so the sheet is
     * left open then.
     */
    @Override
    public void isDialogVisible(boolean dialogVisible) {
        dialogOpened = dialogVisible;
    }

    /**
     * When the storage permission check passes, a temp file is created and its FileProvider Uri is
     * handed to the camera as EXTRA_OUTPUT, so the full-size photo lands in that file. Any
     * exception here stops the launch without a message.
     */
    public void openCamera() {
        Intent intent = new Intent(
                MediaStore.ACTION_IMAGE_CAPTURE);

        try {
            if (Permissions.getInstance().checkForPermissionInActivity(this, STORAGE_PERMISSION_REQUEST_CODE,
                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                cameraImageFile = Utility.createTempImageFile();
                intent.putExtra(MediaStore.EXTRA_OUTPUT,
                        FileProvider.getUriForFile(PostCardActivity.this,
                                FILE_PROVIDER_AUTHORITY, cameraImageFile));
                if (cameraImageFile != null) {

                    // The absolute path is remembered before launching so the result can be
                    // cropped even after a recreation.
                    photoImageUrl = cameraImageFile.getAbsoluteFile();
                    startActivityForResult(intent, IMAGE_FROM_CAMERA);

                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * A grant for the storage request code launches the camera again; a denial shows the
     * cant_load_image toast.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == STORAGE_PERMISSION_REQUEST_CODE) {
            // an empty result means the permission request was cancelled
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                openCamera();
            } else {
                Toast.makeText(this, getString(R.string.cant_load_image), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Only a successful camera capture is handled; cancelled or failed results are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            if (requestCode == IMAGE_FROM_CAMERA) {
                openCropActivity();
                Log.e(TAG, photoImageUrl.toString());
            }
        }
    }

    /**
     * Sends the photo as a file Uri with the current template's aspect ratio to CropActivity, then
     * closes the image list sheet.
     */
    private void openCropActivity() {
        Intent intent = new Intent(PostCardActivity.this, CropActivity.class);
        intent.putExtra("image", Uri.fromFile(photoImageUrl));
        intent.putExtra(ASPECT_RATIO, currentPostcardTemplate.getAspectRatio());
        startActivity(intent);
        closeImageBottomSheet();
    }

}
