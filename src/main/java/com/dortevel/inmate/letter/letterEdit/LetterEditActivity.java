/*
 * Hosts the editor for a single letter page: it builds one of six page templates, fills it with
 * intent or restored data, and lets the user pick a background, an image (camera and crop), text,
 * an address and stickers before saving. Data arrives through the intent or the saved-state
 * bundle, flows into a LetterTemplate, and leaves through onSaveClicked to the presenter or the
 * pages preview screen. Other screens hand results back through shared Prefs keys, which this
 * activity reads in setTemplateData and resets through clearPreference. The presenter survives
 * rotation as the non-configuration instance, while open bottom sheets are dismissed on save and
 * reopened on restore.
 */
package com.dortevel.inmate.letter.letterEdit;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.dortevel.inmate.R;
import com.dortevel.inmate.address.AddressBookActivity;
import com.dortevel.inmate.bean.LetterBackgroundImage;
import com.dortevel.inmate.bean.LetterTemplateData;
import com.dortevel.inmate.bean.Sticker;
import com.dortevel.inmate.crop.image.CropResultReceiver;
import com.dortevel.inmate.crop.ui.CropActivity;
import com.dortevel.inmate.data.Prefs;
import com.dortevel.inmate.letter.letterPagesPreview.LetterPagesPreviewActivity;
import com.dortevel.inmate.listener.CroppedImageObserver;
import com.dortevel.inmate.listener.DialogOpenerListener;
import com.dortevel.inmate.listener.ImageOrTextEditorViewListener;
import com.dortevel.inmate.main.InmateApplication;
import com.dortevel.inmate.postcard.BottomSheetImageListFragment;
import com.dortevel.inmate.stickers.BottomSheetStickerListFragment;
import com.dortevel.inmate.stickers.StickerListContract;
import com.dortevel.inmate.stickers.StickerListPresenter;
import com.dortevel.inmate.templates.letterTemplates.LetterPrimaryTemplate_1;
import com.dortevel.inmate.templates.letterTemplates.LetterPrimaryTemplate_2;
import com.dortevel.inmate.templates.letterTemplates.LetterPrimaryTemplate_3;
import com.dortevel.inmate.templates.letterTemplates.LetterSecondaryTemplate_1;
import com.dortevel.inmate.templates.letterTemplates.LetterSecondaryTemplate_2;
import com.dortevel.inmate.templates.letterTemplates.LetterSecondaryTemplate_3;
import com.dortevel.inmate.templates.letterTemplates.LetterTemplate;
import com.dortevel.inmate.textEditor.EditorActivity;
import com.dortevel.inmate.util.Permissions;
import com.dortevel.inmate.util.Utility;

import java.io.File;
import java.util.ArrayList;

public class LetterEditActivity extends AppCompatActivity implements LetterBackgroundListAdapter.LetterBackgroundChangeListener, ImageOrTextEditorViewListener, CroppedImageObserver,
        LetterEditContract.View, DialogOpenerListener, StickerListContract.StickerObserver {

    /**
     * Request code checked in onRequestPermissionsResult; a granted result calls openCamera again.
     */
    private final int STORAGE_PERMISSION_REQUEST_CODE = 0;
    /**
     * Request code that onActivityResult matches to continue from a camera capture into cropping.
     */
    private final int IMAGE_FROM_CAMERA = 100;

    // keys used to transfer data between activities
    private final String LETTER_PAGE_TYPE = "page_type";
    private final String TITLE = "title";
    private final String LETTER_LAYOUT_TYPE = "layout_type";
    private final String PAGE = "page";
    private final String PAGE_INDEX = "page_index";
    private final String ASPECT_RATIO = "aspect_ratio";
    private final String TYPEFACE_ID = "typeface_id";
    private final String TEXT = "text";
    private final String TEXT_MAX_LENGTH = "text_max_length";
    private final String IS_ENTER_LINE_ENABLED = "is_enter_line_enabled";
    private final String FROM_ACTIVITY = "from_activity";

    // saved instance state keys and bottom sheet argument keys
    private final String LETTER_BACKGROUND_LIST = "letter_background_list";
    private final String BACKGROUND_SELECTED_POSITION = "background_selected_position";
    private final String LETTER_TEMPLATE_DATA = "letter_template_data";
    private final String PRODUCT_TYPE = "product_type";
    private final String SELECTED_BORDER = "selected_border";
    /**
     * Product type passed unchanged to the image list bottom sheet under PRODUCT_TYPE.
     */
    private final String LETTER_PRODUCT_TYPE = "2";
    private final String IMAGE_LIST_BOTTOM_SHEET = "image_list_bottom_sheet";
    private final String IMAGE_LIST_LAST_FRAGMENT_POSITION = "image_list_bottom_sheet_last_fragment";
    private final String STICKER_LIST_BOTTOM_SHEET = "sticker_list_bottom_sheet";
    private final String CAMERA_PHOTO_IMAGE_URL = "camera_photo_image_url";

    /**
     * Built once when the class loads from the application package name plus a fixed suffix; it
     * must match the FileProvider authority the camera URI is resolved against in openCamera.
     */
    private static final String FILE_PROVIDER_AUTHORITY = InmateApplication.getInstance().getPackageName() + ".fileprovider";
    // listener for observing crop result when cropping completes
    private CropResultReceiver cropResultReceiver;

    // presenter of this screen
    private LetterEditPresenter letterEditPresenter;
    // type of the page being edited (1 for primary, otherwise secondary)
    private int pageType;
    // toolbar showing the title of this editor screen
    private Toolbar letterEditToolbar;
    // layout used to hold all the views of letter template
    private FrameLayout letterView;
    // list used to populate the background images to the given template
    private RecyclerView recyclerView;
    /**
     * Layout number 1 to 3 taken from the intent; -1 means none was passed, and setTemplateData
     * then parses it from letterTemplateData instead.
     */
    private int letterLayoutType;
    /**
     * Background images from the API; index 0 of this list is shown at adapter position 1, because
     * adapter position 0 stands for "no background".
     */
    private ArrayList<LetterBackgroundImage> letterBackgroundImageArrayList;
    private LetterBackgroundListAdapter letterBackgroundListAdapter;
    /**
     * Adapter position of the chosen background, kept across rotation and handed to the adapter as
     * its initial selection.
     */
    private int backgroundSelectedPosition;
    // template to which the changes are made.
    private LetterTemplate letterTemplate;
    /**
     * Page content passed in the intent or restored from saved state; the saved-state value
     * replaces the intent value because getValueFromSavedInstance runs after getValuesFromIntent.
     */
    private LetterTemplateData letterTemplateData;
    // sets the loader on to the screen
    private FrameLayout progressBarGroup;
    // displays error message when the list of background images cannot be fetched
    private TextView errorMessage;
    // button which retries the API to get the background images.
    private MaterialButton retryButton;
    /**
     * Absolute camera output file, saved as a string in onSaveInstanceState so openCropActivity
     * can still find the photo after the activity is recreated.
     */
    private File photoImageUrl;
    /**
     * Set in onSaveInstanceState and reset in onPause; onDestroy reads it to tell a recreation
     * (keep preferences) from a real exit (clear them).
     */
    private boolean isSaveInstanceStateCalled = false;
    private BottomSheetStickerListFragment bottomSheetStickerListFragment;
    private boolean isStickerBottomSheetVisible = false;
    private boolean isImageListBottomSheetVisible = false;
    private BottomSheetImageListFragment bottomSheetImageListFragment;
    private ImageView tutorialView;
    /**
     * Updated through isDialogVisible; while true, onSaveInstanceState leaves the image bottom
     * sheet open.
     */
    private boolean dialogOpened = false;
    /**
     * Tab of the image list bottom sheet that was open last, restored after rotation and passed
     * back when the sheet reopens.
     */
    private int imageListLastOpenedFragmentPosition = 0;
    /**
     * Temporary file created for the camera capture; its absolute form is copied into
     * photoImageUrl.
     */
    private File cameraImageFile;
    private ImageView frontStickerIcon;

    // position of the letter inside the book.
    private int pageIndex;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Order matters below: intent values come first, then saved state overrides them, the
        // adapter needs the restored list and position, and the presenter check needs the list to
        // be non-null before the template is built.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_letter_edit);
        letterEditToolbar = findViewById(R.id.letter_edit_toolbar);
        letterView = findViewById(R.id.letter_view);
        recyclerView = findViewById(R.id.letter_background_list_view);
        progressBarGroup = findViewById(R.id.progress_bar_view);
        errorMessage = findViewById(R.id.error_message);
        retryButton = findViewById(R.id.retry_button);
        frontStickerIcon = findViewById(R.id.add_sticker_icon_button);
        letterEditToolbar.inflateMenu(R.menu.letter_edit_menu);
        cropResultReceiver = CropResultReceiver.getInstance();
        // Registers this activity as a crop observer so onCropImageSuccess and onCropImageFail
        // hide the loader.
        cropResultReceiver.registerObserver(this);
        tutorialView = findViewById(R.id.tutorial_image_view);
        getValuesFromIntent();
        getValueFromSavedInstance(savedInstanceState);
        initializeListeners();
        setBackgroundListAdapter();
        initializePresenter();
        setTemplateData(savedInstanceState);
    }

    /**
     * Restores the editor state after recreation; on a fresh start it instead resets every shared
     * preference key so values left by an earlier session are not applied to this page.
     */
    private void getValueFromSavedInstance(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Null if the list was never saved; setBackgroundListAdapter then replaces it with an
            // empty list, which makes initializePresenter request backgrounds again.
            letterBackgroundImageArrayList = savedInstanceState.getParcelableArrayList(LETTER_BACKGROUND_LIST);
            backgroundSelectedPosition = savedInstanceState.getInt(BACKGROUND_SELECTED_POSITION, 0);
            letterTemplateData = (LetterTemplateData) savedInstanceState.getParcelable(LETTER_TEMPLATE_DATA);
            isImageListBottomSheetVisible = savedInstanceState.getBoolean(IMAGE_LIST_BOTTOM_SHEET);
            imageListLastOpenedFragmentPosition = savedInstanceState.getInt(IMAGE_LIST_LAST_FRAGMENT_POSITION);
            isStickerBottomSheetVisible = savedInstanceState.getBoolean(STICKER_LIST_BOTTOM_SHEET);
            // The path is stored only when a camera capture was started, so the key can be
            // missing.
            if (savedInstanceState.getString(CAMERA_PHOTO_IMAGE_URL) != null)
                photoImageUrl = new File(savedInstanceState.getString(CAMERA_PHOTO_IMAGE_URL));
        } else clearPreference();
    }

    /**
     * method used to get the required values that are passed in the intent
     * required values: page type, title, layout type, page, page index
     */
    private void getValuesFromIntent() {
        // Missing extras fall back to -1 for page and layout type and to 0 for page index, which
        // onSaveClicked treats as a new page.
        if (getIntent() != null) {
            pageType = getIntent().getIntExtra(LETTER_PAGE_TYPE, -1);
            letterEditToolbar.setTitle(getIntent().getStringExtra(TITLE));
            letterLayoutType = getIntent().getIntExtra(LETTER_LAYOUT_TYPE, -1);
            letterTemplateData = getIntent().getParcelableExtra(PAGE);
            pageIndex = getIntent().getIntExtra(PAGE_INDEX, 0);
        }
    }

    /**
     * Wires the sticker button, the save menu item, the back arrow and the retry button; all of
     * these rely on fields set in onCreate before this call.
     */
    private void initializeListeners() {
        frontStickerIcon.setOnClickListener(v -> openStickerBottomSheet());
        letterEditToolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Disabled at once so repeated taps cannot save the page twice; onSaveClicked
                // enables it again only when validation fails.
                item.setEnabled(false);
                LetterEditActivity.this.onSaveClicked(item);
                return false;
            }
        });
        letterEditToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Routed through onBackPressed so the toolbar arrow also shows the exit
                // confirmation.
                onBackPressed();
            }
        });
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                letterEditPresenter.retryApi();
            }
        });
    }

    /**
     * Portrait shows backgrounds in one horizontal row, landscape in a two-column grid; the
     * adapter starts with the remembered selection.
     */
    private void setBackgroundListAdapter() {
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
            recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        else
            recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        letterBackgroundListAdapter = new LetterBackgroundListAdapter(this, backgroundSelectedPosition);
        recyclerView.setAdapter(letterBackgroundListAdapter);
        // A restored list is shown right away; otherwise an empty list is set so later size checks
        // never meet null.
        if (letterBackgroundImageArrayList != null)
            letterBackgroundListAdapter.setBackgroundImagesList(letterBackgroundImageArrayList);
        else letterBackgroundImageArrayList = new ArrayList<>();
    }

    /**
     * Reuses the presenter retained across a configuration change; only a brand-new presenter is
     * attached and started, while setView always runs so the presenter talks to this new activity
     * instance.
     */
    private void initializePresenter() {
        letterEditPresenter = (LetterEditPresenter) getLastCustomNonConfigurationInstance();
        if (letterEditPresenter == null) {
            letterEditPresenter = LetterEditPresenter.getInstance();
            letterEditPresenter.onAttachView();
            letterEditPresenter.start();
        }
        letterEditPresenter.setView(this);
        // Backgrounds are fetched only when none were restored, so a rotation with a loaded list
        // makes no new API call.
        if (letterBackgroundImageArrayList.size() == 0) letterEditPresenter.makeBackgroundApiCall();
    }

    /**
     * Builds the template and fills it in one of three ways: a fresh page with a layout type from
     * the intent starts empty; a fresh edit of an existing page takes the type from the page data
     * and fills it; a restore takes the type from saved data, fills it and then applies values
     * that other screens left in preferences.
     */
    private void setTemplateData(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            if (letterLayoutType != -1) initializeTemplate();
            else {
                // Layout type is stored as a string in the page data, for example "2" becomes
                // layout 2.
                letterLayoutType = Integer.parseInt(letterTemplateData.getLayoutType());
                initializeTemplate();
                letterTemplate.setLayoutData(letterTemplateData);
            }
        } else {

            letterLayoutType = Integer.parseInt(letterTemplateData.getLayoutType());
            initializeTemplate();
            if (letterTemplate instanceof LetterPrimaryTemplate_1)
                recyclerView.setLayoutFrozen(true);
            letterTemplate.setLayoutData(letterTemplateData);

            // check if a cropped image is saved in preferences. if available then set it on the template
            if (!Prefs.getInstance().getCroppedImageUrl().isEmpty()) {
                if (letterTemplate instanceof LetterPrimaryTemplate_3
                        || letterTemplate instanceof LetterSecondaryTemplate_3
                        || letterTemplate instanceof LetterSecondaryTemplate_2)
                    letterTemplate.setImageFromSavedPreference();
                Prefs.getInstance().setCroppedImageUrl("");
            }
            // check if text is available in preferences. if available then set it to the text view of the template
            if (!Prefs.getInstance().getSavedMovableTextString().isEmpty()) {
                if (letterTemplate instanceof LetterPrimaryTemplate_2
                        || letterTemplate instanceof LetterPrimaryTemplate_3
                        || letterTemplate instanceof LetterSecondaryTemplate_1
                        || letterTemplate instanceof LetterSecondaryTemplate_3
                        || letterTemplate instanceof LetterSecondaryTemplate_2)
                    letterTemplate.setTextFromSavedPreference();
                // Clearing the text also resets the stored font id to "1", the same default
                // openTextEditor uses when the active text has no font.
                Prefs.getInstance().saveMovableTextString("");
                Prefs.getInstance().saveMovableTextFontID("1");
            }
            // check if sticker is available in preferences. if available then add it to the template
            if (!Prefs.getInstance().getStickerUrl().isEmpty()) {
                if (letterTemplate instanceof LetterSecondaryTemplate_1
                        || letterTemplate instanceof LetterSecondaryTemplate_3
                        || letterTemplate instanceof LetterSecondaryTemplate_2)
                    letterTemplate.addStickerFromSavedPreference();
                Prefs.getInstance().saveStickerUrl("");
            }
            // check if address is available in preferences. if available then set it to the text view of the template
            if (!Prefs.getInstance().getAddressString().isEmpty()) {
                if (letterTemplate instanceof LetterPrimaryTemplate_1
                        || letterTemplate instanceof LetterPrimaryTemplate_2
                        || letterTemplate instanceof LetterPrimaryTemplate_3)
                    letterTemplate.showAddressFromSavedInstance();
                Prefs.getInstance().saveAddressString("");
            }
        }
        // setting cropped image url from preference to template
        if (!Prefs.getInstance().getCroppedImageUrl().isEmpty()) {
            letterTemplate.setImageFromSavedPreference();
            Prefs.getInstance().setCroppedImageUrl("");
        }
        // show Image list after screen rotation
        if (isImageListBottomSheetVisible) {
            openImageList();
        }
        // show sticker list after screen rotation
        if (isStickerBottomSheetVisible) openStickerBottomSheet();
    }

    /**
     * Page type 1 builds a primary template and hides the sticker button; every other value,
     * including the -1 default, builds a secondary template with the sticker button shown.
     */
    private void initializeTemplate() {
        if (pageType == 1) {
            initializePrimaryTemplate(letterLayoutType);
            frontStickerIcon.setVisibility(View.GONE);
            setPrimaryLayoutTutorials(letterLayoutType);
        } else {
            initializeSecondaryTemplate(letterLayoutType);
            frontStickerIcon.setVisibility(View.VISIBLE);
            setSecondaryLayoutTutorials(letterLayoutType);
        }
    }

    /**
     * method used to initialize the respective template based on the type of layout selected.
     *
     * @param layoutType Layout type selected
     */
    private void initializePrimaryTemplate(int layoutType) {
        // A layout type outside 1 to 3 matches no case and leaves letterTemplate unassigned. Each
        // case adds the template view to the container and then attaches it to its observer, which
        // onDestroy undoes.
        switch (layoutType) {
            case 1:
                letterTemplate = new LetterPrimaryTemplate_1(this, this, true);
                letterView.addView(letterTemplate.getTemplateView());
                letterTemplate.attachViewToObserver();
                // Layout 1 shows the background list at 40% opacity; onFetchingBackgroundImages
                // also freezes it and turns off clicks for this template.
                recyclerView.setAlpha(0.4F);
                break;

            case 2:
                letterTemplate = new LetterPrimaryTemplate_2(this, this, true);
                letterView.addView(letterTemplate.getTemplateView());
                letterTemplate.attachViewToObserver();
                break;

            case 3:
                letterTemplate = new LetterPrimaryTemplate_3(this, this, true);
                letterView.addView(letterTemplate.getTemplateView());
                letterTemplate.attachViewToObserver();
        }
    }

    private void initializeSecondaryTemplate(int layoutType) {
        switch (layoutType) {
            case 1:
                letterTemplate = new LetterSecondaryTemplate_1(this, this, true);
                letterView.addView(letterTemplate.getTemplateView());
                letterTemplate.attachViewToObserver();
                break;

            case 2:
                letterTemplate = new LetterSecondaryTemplate_2(this, this, true);
                letterView.addView(letterTemplate.getTemplateView());
                letterTemplate.attachViewToObserver();
                break;

            case 3:
                letterTemplate = new LetterSecondaryTemplate_3(this, this, true);
                letterView.addView(letterTemplate.getTemplateView());
                letterTemplate.attachViewToObserver();
        }
    }

    /**
     * Picks the portrait or landscape tutorial image for the layout; both orientations share one
     * "shown" flag per layout, so dismissing it once hides it in either orientation.
     */
    private void setPrimaryLayoutTutorials(int layoutType) {
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
            switch (layoutType) {
                case 1:
                    tutorialView.setImageDrawable(getDrawable(R.drawable.letter_primary_1_tutorial));
                    if (Prefs.getInstance().isLetterPrimaryFirstLayoutTutorialShown())
                        tutorialView.setVisibility(View.GONE);
                    else {
                        tutorialView.setVisibility(View.VISIBLE);
                        // Tapping the overlay hides it and stores the flag, so it is not shown
                        // again for this layout.
                        tutorialView.setOnClickListener(v -> {
                            tutorialView.setVisibility(View.GONE);
                            Prefs.getInstance().saveLetterPrimaryFirstLayoutTutorialShown(true);
                        });
                    }
                    break;

                case 2:
                    tutorialView.setImageDrawable(getDrawable(R.drawable.letter_primary_2_tutorial));
                    if (Prefs.getInstance().isLetterPrimarySecondLayoutTutorialShown())
                        tutorialView.setVisibility(View.GONE);
                    else {
                        tutorialView.setVisibility(View.VISIBLE);
                        tutorialView.setOnClickListener(v -> {
                            tutorialView.setVisibility(View.GONE);
                            Prefs.getInstance().saveLetterPrimarySecondLayoutTutorialShown(true);
                        });
                    }
                    break;

                case 3:
                    tutorialView.setImageDrawable(getDrawable(R.drawable.letter_primary_3_tutorial));
                    if (Prefs.getInstance().isLetterPrimaryThirdLayoutTutorialShown())
                        tutorialView.setVisibility(View.GONE);
                    else {
                        tutorialView.setVisibility(View.VISIBLE);
                        tutorialView.setOnClickListener(v -> {
                            tutorialView.setVisibility(View.GONE);
                            Prefs.getInstance().saveLetterPrimaryThirdLayoutTutorialShown(true);
                        });
                    }
                    break;
            }
        else
            switch (layoutType) {
                case 1:
                    tutorialView.setImageDrawable(getDrawable(R.drawable.land_letter_primary_1_tutorial));
                    if (Prefs.getInstance().isLetterPrimaryFirstLayoutTutorialShown())
                        tutorialView.setVisibility(View.GONE);
                    else {
                        tutorialView.setVisibility(View.VISIBLE);
                        tutorialView.setOnClickListener(v -> {
                            tutorialView.setVisibility(View.GONE);
                            Prefs.getInstance().saveLetterPrimaryFirstLayoutTutorialShown(true);
                        });
                    }
                    break;

                case 2:
                    tutorialView.setImageDrawable(getDrawable(R.drawable.land_letter_primary_2_tutorial));
                    if (Prefs.getInstance().isLetterPrimarySecondLayoutTutorialShown())
                        tutorialView.setVisibility(View.GONE);
                    else {
                        tutorialView.setVisibility(View.VISIBLE);
                        tutorialView.setOnClickListener(v -> {
                            tutorialView.setVisibility(View.GONE);
                            Prefs.getInstance().saveLetterPrimarySecondLayoutTutorialShown(true);
                        });
                    }
                    break;

                case 3:
                    tutorialView.setImageDrawable(getDrawable(R.drawable.land_letter_primary_3_tutorial));
                    if (Prefs.getInstance().isLetterPrimaryThirdLayoutTutorialShown())
                        tutorialView.setVisibility(View.GONE);
                    else {
                        tutorialView.setVisibility(View.VISIBLE);
                        tutorialView.setOnClickListener(v -> {
                            tutorialView.setVisibility(View.GONE);
                            Prefs.getInstance().saveLetterPrimaryThirdLayoutTutorialShown(true);
                        });
                    }
                    break;
            }
    }


    /**
     * Same scheme as the primary tutorials, with separate flags for the three secondary layouts.
     */
    private void setSecondaryLayoutTutorials(int layoutType) {
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
            switch (layoutType) {
                case 1:
                    tutorialView.setImageDrawable(getDrawable(R.drawable.letter_secondary_1_tutorial));
                    if (Prefs.getInstance().isLetterSecondaryFirstLayoutTutorialShown())
                        tutorialView.setVisibility(View.GONE);
                    else {
                        tutorialView.setVisibility(View.VISIBLE);
                        tutorialView.setOnClickListener(v -> {
                            tutorialView.setVisibility(View.GONE);
                            Prefs.getInstance().saveLetterSecondaryFirstLayoutTutorialShown(true);
                        });
                    }
                    break;

                case 2:
                    tutorialView.setImageDrawable(getDrawable(R.drawable.letter_secondary_2_tutorial));
                    if (Prefs.getInstance().isLetterSecondarySecondLayoutTutorialShown())
                        tutorialView.setVisibility(View.GONE);
                    else {
                        tutorialView.setVisibility(View.VISIBLE);
                        tutorialView.setOnClickListener(v -> {
                            tutorialView.setVisibility(View.GONE);
                            Prefs.getInstance().saveLetterSecondarySecondLayoutTutorialShown(true);
                        });
                    }
                    break;

                case 3:
                    tutorialView.setImageDrawable(getDrawable(R.drawable.letter_secondary_3_tutorial));
                    if (Prefs.getInstance().isLetterSecondaryThirdLayoutTutorialShown())
                        tutorialView.setVisibility(View.GONE);
                    else {
                        tutorialView.setVisibility(View.VISIBLE);
                        tutorialView.setOnClickListener(v -> {
                            tutorialView.setVisibility(View.GONE);
                            Prefs.getInstance().saveLetterSecondaryThirdLayoutTutorialShown(true);
                        });
                    }
                    break;
            }
        else
            switch (layoutType) {
                case 1:
                    tutorialView.setImageDrawable(getDrawable(R.drawable.land_letter_secondary_1_tutorial));
                    if (Prefs.getInstance().isLetterSecondaryFirstLayoutTutorialShown())
                        tutorialView.setVisibility(View.GONE);
                    else {
                        tutorialView.setVisibility(View.VISIBLE);
                        tutorialView.setOnClickListener(v -> {
                            tutorialView.setVisibility(View.GONE);
                            Prefs.getInstance().saveLetterSecondaryFirstLayoutTutorialShown(true);
                        });
                    }
                    break;

                case 2:
                    tutorialView.setImageDrawable(getDrawable(R.drawable.land_letter_secondary_2_tutorial));
                    if (Prefs.getInstance().isLetterSecondarySecondLayoutTutorialShown())
                        tutorialView.setVisibility(View.GONE);
                    else {
                        tutorialView.setVisibility(View.VISIBLE);
                        tutorialView.setOnClickListener(v -> {
                            tutorialView.setVisibility(View.GONE);
                            Prefs.getInstance().saveLetterSecondarySecondLayoutTutorialShown(true);
                        });
                    }
                    break;

                case 3:
                    tutorialView.setImageDrawable(getDrawable(R.drawable.land_letter_secondary_3_tutorial));
                    if (Prefs.getInstance().isLetterSecondaryThirdLayoutTutorialShown())
                        tutorialView.setVisibility(View.GONE);
                    else {
                        tutorialView.setVisibility(View.VISIBLE);
                        tutorialView.setOnClickListener(v -> {
                            tutorialView.setVisibility(View.GONE);
                            Prefs.getInstance().saveLetterSecondaryThirdLayoutTutorialShown(true);
                        });
                    }
                    break;
            }
    }

    /**
     * method called when a background is selected from the background list
     */
    @Override
    public void onLayoutBackgroundChanged(int backgroundSelectedPosition) {
        // Negative positions are ignored. Position 0 clears the background; any other position
        // maps to list index position minus one, for example position 3 uses the third image at
        // index 2.
        if (backgroundSelectedPosition >= 0) {
            this.backgroundSelectedPosition = backgroundSelectedPosition;
            // setting background image or color to a template
            if (backgroundSelectedPosition == 0) {
                letterTemplate.setBackgroundImage(null);
            } else
                letterTemplate.setBackgroundImage(letterBackgroundImageArrayList.get(backgroundSelectedPosition - 1));
        }
    }

    @Override
    public void openImageList() {
        // Marks the sheet as visible before showing it; the stored flag is recomputed from the
        // fragment itself when state is saved.
        isImageListBottomSheetVisible = true;
        bottomSheetImageListFragment = new BottomSheetImageListFragment();
        Bundle bundle = new Bundle();
        // The sheet receives the template's aspect ratio, the last opened tab and the product
        // type.
        bundle.putParcelable(ASPECT_RATIO, letterTemplate.getAspectRatio());
        bundle.putInt(IMAGE_LIST_LAST_FRAGMENT_POSITION, imageListLastOpenedFragmentPosition);
        bundle.putString(PRODUCT_TYPE, LETTER_PRODUCT_TYPE);
        bottomSheetImageListFragment.setArguments(bundle);
        bottomSheetImageListFragment.show(getSupportFragmentManager(), bottomSheetImageListFragment.getTag());
    }

    @Override
    public void changeAddOrChangeImageLabel() {

    }

    /**
     * method used to open the editor with the active text of the template for editing
     */
    @Override
    public void openTextEditor() {
        // Sends the active text, its font id (defaulting to "1" when no font is set), the
        // template's maximum length and permission to enter new lines to the editor screen.
        Intent intent = new Intent(this, EditorActivity.class);
        intent.putExtra(TYPEFACE_ID, letterTemplate.getActiveTextView().getFont() == null ? "1" : letterTemplate.getActiveTextView().getFont().getFontId());
        intent.putExtra(IS_ENTER_LINE_ENABLED, true);
        intent.putExtra(TEXT, letterTemplate.getText());
        intent.putExtra(TEXT_MAX_LENGTH, letterTemplate.getMaxLengthOfTextView());
        startActivity(intent);
    }

    @Override
    public void changeAddOrEditTextLabel() {

    }

    @Override
    public void openTextEditorWithText(CharSequence Text, String typefaceId, int textMaxLength) {

    }

    @Override
    public void changeBackAddOrEditTextLabel() {

    }

    @Override
    public void changeBackAddOrChangeImageLabel() {

    }

    /**
     * method used to open address list screen to fetch address to fill in the address view of the template.
     */
    @Override
    public void openAddressListScreenToFetchAddress() {
        // Sends this class's simple name as the caller so the address screen knows which screen
        // opened it.
        Intent intent = new Intent(this, AddressBookActivity.class);
        intent.putExtra(FROM_ACTIVITY, LetterEditActivity.class.getSimpleName());
        startActivity(intent);
    }

    @Override
    public void changeVisibilityOfProgressBar(boolean isVisible) {
        displayLoadingProgressBar(isVisible);
    }

    @Override
    public void onCropImageFail(String error) {
        // Crop failure and success both only hide the loader here.
        displayLoadingProgressBar(false);
    }

    @Override
    public void onCropImageSuccess(Uri croppedImageUrl) {
        displayLoadingProgressBar(false);
    }

    /**
     * Takes the thumbnail, then the layout data; null layout data means validation failed, so the
     * template's error is shown in a snackbar, the save item is enabled again and the screen stays
     * open.
     */
    private void onSaveClicked(MenuItem menuItem) {
        String templateThumbnail = letterTemplate.getTemplateThumbnailImage();
        LetterTemplateData layoutData = letterTemplate.getLayoutData();
        if (layoutData == null) {
            String message = letterTemplate.getValidationError();
            Snackbar snackbar = Snackbar.make(recyclerView, message, Snackbar.LENGTH_SHORT);
            Utility.initializeSnackBar(snackbar, this);
            snackbar.show();
            menuItem.setEnabled(true);
            return;
        }
        layoutData.setThumbnailUrl(templateThumbnail);
        // code below executes when the user wants to update a letter page in the book
        if (pageIndex != 0) letterEditPresenter.onCompletingPageEditing(pageIndex, layoutData);
            // code below executes when the user adds a new letter page to a primary type product.
        else if (pageType == 1) {
            Intent intent = new Intent(this, LetterPagesPreviewActivity.class);
            intent.putExtra(PAGE, layoutData);
            intent.putExtra(TITLE, letterEditToolbar.getTitle().toString());
            startActivity(intent);
        }
        // code below executes when the user adds a new letter page to a secondary type product.
        else if (pageType == 2)
            letterEditPresenter.onAddingSecondaryTypePageComplete(layoutData);
        // Reached on every valid save, so the editor always closes after a page is saved.
        finish();
    }

    @Override
    public void onFetchingBackgroundImages(ArrayList<LetterBackgroundImage> letterBackgroundImageArrayList) {
        displayLoadingProgressBar(false);
        // Replaces the list used by onLayoutBackgroundChanged, so later selections index into the
        // fetched images.
        this.letterBackgroundImageArrayList = letterBackgroundImageArrayList;
        // A null or empty response hides the list and shows a message without a retry button; a
        // non-empty one shows the list and hides the error views.
        if (letterBackgroundImageArrayList != null && letterBackgroundImageArrayList.size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            letterBackgroundListAdapter.setBackgroundImagesList(letterBackgroundImageArrayList);
            errorMessage.setVisibility(View.GONE);
            retryButton.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.INVISIBLE);
            showMessage(getString(R.string.no_background_image));
        }
        // Runs whatever the result, so for primary layout 1 the list stays frozen and unclickable
        // even after new data arrives.
        if (letterTemplate instanceof LetterPrimaryTemplate_1)  {
            recyclerView.setLayoutFrozen(true);
            letterBackgroundListAdapter.setClickEnabled(false);
        }
    }

    @Override
    public void displayLoadingProgressBar(boolean isToDisplay) {
        if (isToDisplay)
            progressBarGroup.setVisibility(View.VISIBLE);
        else
            progressBarGroup.setVisibility(View.GONE);
    }

    @Override
    public void showMessage(String message) {
        errorMessage.setVisibility(View.VISIBLE);
        errorMessage.setText(message);
        retryButton.setVisibility(View.GONE);
        recyclerView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void showApiErrorMessage(String message) {
        errorMessage.setVisibility(View.VISIBLE);
        retryButton.setVisibility(View.VISIBLE);
        errorMessage.setText(message);
        recyclerView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onBackPressed() {
        // Every back press asks for confirmation; only "yes" calls the superclass and really
        // leaves the screen.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.letter_page_exit_message);
        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                LetterEditActivity.super.onBackPressed();
            }
        });
        builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Reset on every pause so the flag stays true only when onSaveInstanceState runs after
        // this pause.
        isSaveInstanceStateCalled = false;
    }

    @Override
    protected void onDestroy() {
        // Removes the template view and detaches presenter and template observers in the reverse
        // of the setup order in onCreate.
        letterView.removeAllViews();
        letterEditPresenter.onDetachView();
        letterTemplate.detachViewFromObserver();
        // Preferences survive only a recreation; on a real exit they are cleared so the next
        // editor session starts empty.
        if (!isSaveInstanceStateCalled) clearPreference();
        super.onDestroy();
    }

    private void openStickerBottomSheet() {
        // Allows at most five stickers on a template; at five, a toast is shown instead of the
        // sheet.
        if (letterTemplate.getStickerViewArrayList().size() < 5) {
            // Registers this activity with the sticker presenter each time the sheet opens, so
            // onSelectingSticker receives the choice.
            StickerListPresenter.getInstance().registerSubscriber(this);
            bottomSheetStickerListFragment = new BottomSheetStickerListFragment();
            Bundle bundle1 = new Bundle();
            bundle1.putInt(SELECTED_BORDER, 0);
            bottomSheetStickerListFragment.setArguments(bundle1);
            bottomSheetStickerListFragment.show(getSupportFragmentManager(), bottomSheetStickerListFragment.getTag());
        } else Utility.showToast("Maximum limit of 5 Stickers Reached !");
    }

    @Override
    public void onSelectingSticker(Sticker sticker) {
        // The chosen sticker is stored as JSON under the same key that setTemplateData reads on
        // restore; the sheet is then dismissed and the sticker is added to the template.
        Prefs.getInstance().saveStickerUrl(new Gson().toJson(sticker));
        bottomSheetStickerListFragment.dismiss();
        letterTemplate.addSticker(sticker);
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // The returned presenter is read back by getLastCustomNonConfigurationInstance in
        // initializePresenter.
        return letterEditPresenter;
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        // Marks that state is being saved, so onDestroy keeps preferences for the recreated
        // activity.
        isSaveInstanceStateCalled = true;
        outState.putParcelableArrayList(LETTER_BACKGROUND_LIST, letterBackgroundImageArrayList);
        outState.putInt(BACKGROUND_SELECTED_POSITION, backgroundSelectedPosition);
        // Saves the template's current content, which setTemplateData restores on recreation
        // through setLayoutData.
        outState.putParcelable(LETTER_TEMPLATE_DATA, letterTemplate.getTemplateDataForOrientation());
        // Visibility is read from the fragments themselves, and the fields are updated to match
        // before the sheets are dismissed.
        outState.putBoolean(IMAGE_LIST_BOTTOM_SHEET, getImageListBottomSheetState());
        outState.putInt(IMAGE_LIST_LAST_FRAGMENT_POSITION, bottomSheetImageListFragment != null ? bottomSheetImageListFragment.getLastOpenedFragmentPosition() : 0);
        // The image sheet stays open while it shows a dialog; otherwise it is closed and reopened
        // after restore.
        if (isImageListBottomSheetVisible && !dialogOpened) closeImageBottomSheet();
        outState.putBoolean(STICKER_LIST_BOTTOM_SHEET, getStickerBottomSheetVisibility());
        if (isStickerBottomSheetVisible) bottomSheetStickerListFragment.dismissAllowingStateLoss();
        if (photoImageUrl != null)
            outState.putString(CAMERA_PHOTO_IMAGE_URL, photoImageUrl.toString());
        // Clearing here means that, on restore, only preference values written after this point by
        // other screens are picked up by setTemplateData.
        clearPreference();
        super.onSaveInstanceState(outState);
    }

    /**
     * Returns whether the image sheet is actually showing and syncs isImageListBottomSheetVisible
     * with that answer.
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
     * Same as getImageListBottomSheetState, for the sticker sheet and its field.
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
    public void isDialogVisible(boolean isDialogVisible) {
        // Called by the image sheet while a dialog of its own is shown or hidden.
        dialogOpened = isDialogVisible;
    }

    /**
     * Clears the visibility flag and dismisses the sheet without requiring state to be saved; does
     * nothing when the sheet was never created.
     */
    private void closeImageBottomSheet() {
        if (bottomSheetImageListFragment != null) {
            isImageListBottomSheetVisible = false;
            bottomSheetImageListFragment.dismissAllowingStateLoss();
        }
    }

    public void openCamera() {
        // Starts a capture only once storage permission is held; the result of a permission
        // request comes back to onRequestPermissionsResult, which calls this method again on
        // success.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        try {
            if (Permissions.getInstance().checkForPermissionInActivity(this, STORAGE_PERMISSION_REQUEST_CODE, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                cameraImageFile = Utility.createTempImageFile();
                // The camera writes full-size output to this content URI instead of returning a
                // thumbnail; the file's path is kept in photoImageUrl for cropping.
                Uri imageUri = FileProvider.getUriForFile(this, FILE_PROVIDER_AUTHORITY, cameraImageFile);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                if (cameraImageFile != null) {
                    photoImageUrl = cameraImageFile.getAbsoluteFile();
                    startActivityForResult(intent, IMAGE_FROM_CAMERA);
                }
            }
        } catch (Exception exception) {
            Toast.makeText(this, getString(R.string.cant_load_image), Toast.LENGTH_SHORT).show();

        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == STORAGE_PERMISSION_REQUEST_CODE) {
            // grant results are empty when the permission request is interrupted
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openCamera();
            } else
                Toast.makeText(this, getString(R.string.cant_load_image), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored; only a successful camera capture continues to
        // cropping.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case IMAGE_FROM_CAMERA:
                    openCropActivity();
                    break;
            }
        }
    }

    /**
     * Sends the captured file and the template's aspect ratio to the crop screen, then closes the
     * image sheet so it is not reopened later.
     */
    private void openCropActivity() {
        Intent intent = new Intent(this, CropActivity.class);
        intent.putExtra("image", Uri.fromFile(photoImageUrl));
        intent.putExtra("aspect_ratio", letterTemplate.getAspectRatio());
        startActivity(intent);
        closeImageBottomSheet();
    }

    /**
     * Resets the five preference keys used to pass image, text, font, sticker and address values
     * between screens; the font id returns to "1" rather than empty.
     */
    private void clearPreference() {
        Prefs.getInstance().setCroppedImageUrl("");
        Prefs.getInstance().saveMovableTextString("");
        Prefs.getInstance().saveMovableTextFontID("1");
        Prefs.getInstance().saveStickerUrl("");
        Prefs.getInstance().saveAddressString("");
    }
}
