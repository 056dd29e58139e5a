/*
 * Shows a read-only preview of a single-sided picture card that arrives as a Parcelable Intent
 * extra. The front face is rebuilt from the card's front template data: message text, background
 * image, stickers, movable texts and movable images. The back face shows the delivery address.
 * Overlay views are placed only after a global layout pass has sized their planes. A flip button
 * swaps the two faces with paired animator sets. The move-to-cart request goes through a presenter
 * that this activity hands over across configuration changes. The card and the loading-overlay
 * state are also saved in the instance-state bundle.
 */
package com.dortevel.inmate.pictureCard.singleSidedPreview;

import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.Group;
import androidx.core.content.ContextCompat;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.snackbar.Snackbar;
import com.dortevel.inmate.R;
import com.dortevel.inmate.bean.Address;
import com.dortevel.inmate.bean.FontTypeface;
import com.dortevel.inmate.bean.LayoutImageResponse;
import com.dortevel.inmate.bean.LayoutMessageResponse;
import com.dortevel.inmate.bean.PictureCard;
import com.dortevel.inmate.bean.StickerImageItem;
import com.dortevel.inmate.bean.StickerItem;
import com.dortevel.inmate.bean.StickerTextItem;
import com.dortevel.inmate.cart.CartItemListActivity;
import com.dortevel.inmate.main.InmateApplication;
import com.dortevel.inmate.pictureCard.singleSided.SingleSidedPictureCardEditActivity;
import com.dortevel.inmate.stickers.StickerView;
import com.dortevel.inmate.util.Utility;
import com.dortevel.inmate.widget.EditorTextView;
import com.dortevel.inmate.widget.GlideApp;
import com.dortevel.inmate.widget.StickerImageView;
import com.dortevel.inmate.widget.StickerTextView;

import java.util.ArrayList;

public class SingleSidedPictureCardPreviewActivity extends AppCompatActivity implements View.OnClickListener,
        SingleSidedPictureCardPreviewContract.View {
    /**
     * Key for the card both as the Intent extra and in the saved-state bundle. The editor activity
     * also receives the card under this same key.
     */
    private final String PICTURE_CARD = "picture_card";
    /**
     * Saved-state key recording whether the loading overlay was visible when state was saved.
     */
    private final String IS_PROGRESS_BAR_VISIBLE = "progress_bar_visible";

    /**
     * Handles the move-to-cart call and its retry. initializePresenter swaps in the instance
     * retained from a previous activity when one exists.
     */
    private SingleSidedPictureCardPreviewPresenter singleSidedPictureCardPreviewPresenter;

    private PictureCard pictureCard;

    private Toolbar toolbar;

    /**
     * These three lists collect the overlay views created by the global-layout callbacks, one
     * entry per item placed on the front face.
     */
    private ArrayList<StickerView> stickerViewArrayList;
    private ArrayList<StickerTextView> movableTextsArrayList;
    private ArrayList<StickerImageView> movableImagesArrayList;

    private ImageView flipButton;
    private FrameLayout frontViewFrameLayout;
    private FrameLayout backViewFrameLayout;

    private MaterialButton moveToCart;
    private FrameLayout progressBarGroup;
    private TextView priceTextView;

    private LinearLayout addImageContainer;
    private LinearLayout addTextContainer;

    private ImageView backgroundImageView;
    private EditorTextView descriptionTextView;

    private Group addAddressGroup;
    private TextView addressTextView;

    private FrameLayout stickersParentView;
    private FrameLayout movableTextsParentView;
    private FrameLayout movableImagesParentView;

    private Snackbar snackbar;

    /**
     * Runs the end-of-flip steps after the animation length. It is created while the activity is
     * constructed, so it posts to that thread's looper.
     */
    private final Handler handler = new Handler();

    /**
     * The four sets pair up: front-out with back-in for front-to-back, and back-out with front-in
     * for back-to-front. Each set is bound to its face in initAnimation.
     */
    private AnimatorSet frontViewOutToRightAnimation;
    private AnimatorSet backViewInFromRightAnimation;
    private AnimatorSet frontViewInFromLeftAnimation;
    private AnimatorSet backViewOutToLeftAnimation;
    /**
     * True while the front face is on top. It changes only in the delayed end-of-flip runnable,
     * and it picks the direction of the next flip.
     */
    private boolean frontViewShowing = true;

    /**
     * Set in onSaveInstanceState and cleared in onPause. onDestroy detaches the presenter only
     * when no state save happened after the last pause.
     */
    private boolean isSaveInstanceStateCalled = false;
    /**
     * Restored from the bundle; when true, the loading overlay is shown again on recreation.
     */
    private boolean isProgressBarVisible = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_sided_picture_card_preview);
        this.singleSidedPictureCardPreviewPresenter = new SingleSidedPictureCardPreviewPresenter();
        this.singleSidedPictureCardPreviewPresenter.onAttachView();
        this.singleSidedPictureCardPreviewPresenter.setView(this);
        this.singleSidedPictureCardPreviewPresenter.start();


        stickerViewArrayList = new ArrayList<>();
        movableTextsArrayList = new ArrayList<>();
        movableImagesArrayList = new ArrayList<>();

        // The card must be present before setFrontAndBackTemplates and the price line dereference
        // it.
        this.pictureCard = getIntent().getParcelableExtra(PICTURE_CARD);

        this.toolbar = findViewById(R.id.picture_card_preview_toolbar);
        this.flipButton = findViewById(R.id.flip_button);
        this.frontViewFrameLayout = findViewById(R.id.picture_card_front_view);
        this.backViewFrameLayout = findViewById(R.id.picture_card_back_view);
        this.moveToCart = findViewById(R.id.move_to_cart);
        this.progressBarGroup = findViewById(R.id.progress_bar_view);
        this.priceTextView = findViewById(R.id.price_text_view_value);

        this.addImageContainer = findViewById(R.id.add_image_container);
        this.addTextContainer = findViewById(R.id.add_text_container);
        this.backgroundImageView = findViewById(R.id.background_image_holder);
        this.descriptionTextView = findViewById(R.id.description_text_view);

        this.addAddressGroup = findViewById(R.id.add_address_group);
        this.addressTextView = findViewById(R.id.address_text_view);

        // All three overlay planes are looked up inside the front face, so everything placed on
        // them flips together with the front.
        this.stickersParentView = frontViewFrameLayout .findViewById(R.id.stickers_plane);
        this.movableTextsParentView = frontViewFrameLayout.findViewById(R.id.movable_texts_plane);
        this.movableImagesParentView = frontViewFrameLayout.findViewById(R.id.movable_images_plane);

        // The menu's item click is handled in setListeners and opens the editor.
        this.toolbar.inflateMenu(R.menu.preview_menu);
        stickerViewArrayList = new ArrayList<>();

        setListeners();

        // Order matters here. The saved-state card, when present, overrides the Intent card. The
        // animators exist before any flip can run. The templates are built before the presenter is
        // bound.
        getValueFromIntent();
        getValueSaveStateInstance(savedInstanceState);
        initAnimation();
        setFrontAndBackTemplates();
        initializePresenter();
        // Inserts the card's price into the price_with_dollar format string.
        this.priceTextView.setText(String.format(getString(R.string.price_with_dollar), pictureCard.getPrice()));
    }

    /**
     * Navigation finishes the preview. Any menu item opens the editor with the same card and then
     * finishes this activity, so going back from the editor does not return to this preview.
     */
    private void setListeners() {
        this.toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        this.toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                Intent intent = new Intent(SingleSidedPictureCardPreviewActivity.this, SingleSidedPictureCardEditActivity.class);
                intent.putExtra(PICTURE_CARD, pictureCard);
                startActivity(intent);
                finish();
                return true;
            }
        });

        this.flipButton.setOnClickListener(this);
        this.moveToCart.setOnClickListener(this);
    }

    private void getValueFromIntent() {
        pictureCard = getIntent().getParcelableExtra(PICTURE_CARD);
    }

    /**
     * On a first launch the bundle is null, so the Intent card and a false overlay flag remain. On
     * recreation the saved card replaces the Intent card, and a loading overlay that was showing
     * before is displayed again.
     */
    private void getValueSaveStateInstance(Bundle savedInstance) {
        if (savedInstance != null) {
            pictureCard = savedInstance.getParcelable(PICTURE_CARD);
            isProgressBarVisible = savedInstance.getBoolean(IS_PROGRESS_BAR_VISIBLE);
        }

        if (isProgressBarVisible) {
            displayLoadingProgressBar(true);
        }
    }

    /**
     * After a configuration change, getLastCustomNonConfigurationInstance returns the presenter
     * handed back by onRetainCustomNonConfigurationInstance, so a request in flight keeps its
     * presenter. Only when none was retained is a fresh presenter started and attached. Either
     * way, the view is rebound to this new activity instance.
     */
    private void initializePresenter() {
        singleSidedPictureCardPreviewPresenter = (SingleSidedPictureCardPreviewPresenter) getLastCustomNonConfigurationInstance();

        if (singleSidedPictureCardPreviewPresenter == null) {
            singleSidedPictureCardPreviewPresenter = new SingleSidedPictureCardPreviewPresenter();
            singleSidedPictureCardPreviewPresenter.start();
            singleSidedPictureCardPreviewPresenter.onAttachView();
        }

        singleSidedPictureCardPreviewPresenter.setView(this);
    }


    /**
     * Loads each animator set from its resource and binds it to the face it moves. The sets are
     * kept in fields so every flip reuses them.
     */
    private void initAnimation() {
        backViewInFromRightAnimation = (AnimatorSet) AnimatorInflater.loadAnimator(SingleSidedPictureCardPreviewActivity.this,
                R.animator.back_in_from_left_animator);
        backViewInFromRightAnimation.setTarget(backViewFrameLayout);

        frontViewOutToRightAnimation = (AnimatorSet) AnimatorInflater.loadAnimator(SingleSidedPictureCardPreviewActivity.this,
                R.animator.front_out_to_right_animator);
        frontViewOutToRightAnimation.setTarget(frontViewFrameLayout);

        backViewOutToLeftAnimation = (AnimatorSet) AnimatorInflater.loadAnimator(SingleSidedPictureCardPreviewActivity.this,
                R.animator.back_out_to_left_animator);
        backViewOutToLeftAnimation.setTarget(backViewFrameLayout);

        frontViewInFromLeftAnimation = (AnimatorSet) AnimatorInflater.loadAnimator(SingleSidedPictureCardPreviewActivity.this,
                R.animator.front_in_from_right_animator);
        frontViewInFromLeftAnimation.setTarget(frontViewFrameLayout);

        // Camera distance is the display height in pixels times 3.5; for example, a 2000 px tall
        // display gives 7000. Both faces get the same value so their 3D rotations match.
        float scale = getResources().getDisplayMetrics().heightPixels * 3.5f;
        frontViewFrameLayout.setCameraDistance(scale);
        backViewFrameLayout.setCameraDistance(scale);
    }

    /**
     * Move-to-cart sends the card's id together with the fixed string argument "3". The result
     * comes back through onSuccess or showApiErrorMessage.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.move_to_cart:
                this.singleSidedPictureCardPreviewPresenter.makeMoveToCartCall(this.pictureCard.getPictureCardId(), "3");
                break;

            case R.id.flip_button:
                flipPostcard();
                break;
        }
    }

    /**
     * Both faces are made visible so both halves of the animation render. The button stays
     * disabled until the runnable fires after anim_length milliseconds, so a second click cannot
     * start a flip while one is running. Elevation is zero on both faces during the animation, and
     * both get dimension_12 back when it ends.
     */
    private void flipPostcard() {
        backViewFrameLayout.setVisibility(View.VISIBLE);
        frontViewFrameLayout.setVisibility(View.VISIBLE);

        if (frontViewShowing) {//From Front View to Back View
            flipButton.setEnabled(false);
            backViewFrameLayout.setElevation(0);
            frontViewFrameLayout.setElevation(0);
            backViewInFromRightAnimation.start();
            frontViewOutToRightAnimation.start();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    frontViewShowing = false;
                    flipButton.setEnabled(true);
                    // After front-to-back, only the back stays visible. The else branch mirrors
                    // this by hiding the back.
                    frontViewFrameLayout.setVisibility(View.INVISIBLE);

                    backViewFrameLayout.setElevation(getResources().getDimension(R.dimen.dimension_12));
                    frontViewFrameLayout.setElevation(getResources().getDimension(R.dimen.dimension_12));
                }
            }, getResources().getInteger(R.integer.anim_length));
        } else {//From Back View to Front View
            flipButton.setEnabled(false);
            backViewFrameLayout.setElevation(0);
            frontViewFrameLayout.setElevation(0);
            backViewOutToLeftAnimation.start();
            frontViewInFromLeftAnimation.start();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    frontViewShowing = true;
                    flipButton.setEnabled(true);
                    backViewFrameLayout.setVisibility(View.INVISIBLE);

                    backViewFrameLayout.setElevation(getResources().getDimension(R.dimen.dimension_12));
                    frontViewFrameLayout.setElevation(getResources().getDimension(R.dimen.dimension_12));
                }
            }, getResources().getInteger(R.integer.anim_length));
        }
    }


    /**
     * The add-text, add-image and address controls are hidden because this screen only displays
     * the card. The message text is added only when its content is non-empty; otherwise the
     * description view keeps its layout visibility. The background image loads through Glide with
     * a solid placeholder colour.
     */
    private void setFrontAndBackTemplates() {
        addTextContainer.setVisibility(View.GONE);
        addImageContainer.setVisibility(View.GONE);
        addAddressGroup.setVisibility(View.GONE);

        LayoutMessageResponse layoutMessageResponse = pictureCard.getPictureCardAreaResponse().getFrontTemplateData().getLayoutMessageResponse();
        FontTypeface fontTypeface = new FontTypeface();
        fontTypeface.setFontId(layoutMessageResponse.getTypefaceId());
        if (!layoutMessageResponse.getContent().isEmpty()) {
            descriptionTextView.addText(layoutMessageResponse.getContent(), fontTypeface);
            descriptionTextView.setVisibility(View.VISIBLE);
        }

        LayoutImageResponse layoutImageResponse = pictureCard.getPictureCardAreaResponse().getFrontTemplateData().getLayoutImageResponse();
        GlideApp.with(this).load(layoutImageResponse.getImageUrl()).placeholder(new ColorDrawable(ContextCompat.getColor(this, R.color.image_placeholder_color))).into(backgroundImageView);

        // Sticker, text and image counts arrive as strings parsed with Integer.parseInt. A null
        // response or a count of zero skips that category, and a non-numeric count throws
        // NumberFormatException. Each category that passes schedules its own placement for the
        // next layout pass.
        if (pictureCard.getPictureCardAreaResponse().getFrontTemplateData().getLayoutStickersResponse() != null && Integer.parseInt(
                pictureCard.getPictureCardAreaResponse().getFrontTemplateData().getLayoutStickersResponse().getNoOfStickers()) > 0) {
            setStickersFromList(pictureCard.
                    getPictureCardAreaResponse().getFrontTemplateData().getLayoutStickersResponse().getStickerDataArrayList());

        }

        if (pictureCard.getPictureCardAreaResponse().getFrontTemplateData().getLayoutMovableTextsResponse() != null &&
                Integer.parseInt(pictureCard.getPictureCardAreaResponse().getFrontTemplateData().
                        getLayoutMovableTextsResponse().getNoOfMovableTexts()) > 0) {
            setStickerTextsFromList(pictureCard.
                    getPictureCardAreaResponse().getFrontTemplateData().getLayoutMovableTextsResponse().getMovableTextDataArrayList());
            // When movable texts or movable images exist, the movable-images plane also loses its
            // background drawable.
            addTextContainer.setVisibility(View.GONE);
            addImageContainer.setVisibility(View.GONE);
            movableImagesParentView.setBackground(null);

        }
        if (pictureCard.getPictureCardAreaResponse().getFrontTemplateData().getLayoutMovableImagesResponse() != null &&
                Integer.parseInt(pictureCard.getPictureCardAreaResponse().getFrontTemplateData().
                        getLayoutMovableImagesResponse().getNoOfMovableImages()) > 0) {
            setStickerImagesFromList(pictureCard.
                    getPictureCardAreaResponse().getFrontTemplateData().getLayoutMovableImagesResponse().getMovableImageDataArrayList());
            addTextContainer.setVisibility(View.GONE);
            addImageContainer.setVisibility(View.GONE);
            movableImagesParentView.setBackground(null);

        }

        // The back face is filled last, from the back template data.
        setAddress();
    }

    /**
     * Builds the address as lines and puts it on the back face. The inmate-ID line and the second
     * street line are added only when non-empty. For example, name N, ID 12, facility F, street S,
     * empty line two, city C, state ST, zip Z and country K give "N\nInmate ID: 12\n\nF\nS\nC ST
     * Z\nK". Other fields are concatenated as they are.
     */
    private void setAddress() {
        Address address = pictureCard.getPictureCardAreaResponse().getBackTemplateData().getAddress();
        String addressString = "";

        addressString = addressString + address.getFullName() + "\n";
        if (!address.getInmateId().isEmpty()) {
            addressString = addressString + "Inmate ID: " + address.getInmateId() + "\n\n";
        }
        addressString = addressString + address.getFacilityName();
        addressString = addressString + "\n" + address.getStreetAddressLineOne();
        if (!address.getStreetAddressLineTwo().isEmpty()) {
            addressString = addressString + "\n" + address.getStreetAddressLineTwo();
        }

        addressString = addressString + "\n" + (address.getCityName() + " " + address.getStateInitial() + " " + address.getZipCode() + "\n" + address.getCountryName());
        addressTextView.setText(addressString);
    }

    /**
     * Presenter callback for a completed move-to-cart request. It hides the overlay, shows a
     * confirmation, opens the cart list and finishes this preview.
     */
    @Override
    public void onSuccess() {
        displayLoadingProgressBar(false);
        showMessage(getString(R.string.moved_to_cart_success));

        Intent intent = new Intent(SingleSidedPictureCardPreviewActivity.this, CartItemListActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Uses GONE rather than INVISIBLE. onSaveInstanceState reads this visibility to decide whether
     * the overlay returns after recreation.
     */
    @Override
    public void displayLoadingProgressBar(boolean isVisible) {
        if (isVisible) {
            progressBarGroup.setVisibility(View.VISIBLE);
        } else {
            progressBarGroup.setVisibility(View.GONE);
        }
    }

    /**
     * Dismisses any snackbar already showing, so at most one message is visible at a time. The new
     * snackbar is short-lived, anchored on the background image and styled by
     * Utility.initializeSnackBar.
     */
    @Override
    public void showMessage(String message) {
        if (snackbar != null && snackbar.isShown()) {
            snackbar.dismiss();
        }
        snackbar = Snackbar.make(backgroundImageView, message, Snackbar.LENGTH_SHORT);
        Utility.initializeSnackBar(snackbar, this);
        snackbar.show();
    }

    /**
     * Error messages stay until the user acts on them. Tapping retry dismisses the snackbar and
     * asks the presenter to repeat its last API call through retryApi.
     */
    @Override
    public void showApiErrorMessage(String message) {
        if (snackbar != null && snackbar.isShown()) {
            snackbar.dismiss();
        }
        snackbar = Snackbar.make(backgroundImageView, message, Snackbar.LENGTH_INDEFINITE);
        Utility.initializeSnackBar(snackbar, this);
        snackbar.setAction(R.string.retry, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                snackbar.dismiss();
                singleSidedPictureCardPreviewPresenter.retryApi();
            }
        });
        snackbar.show();
    }

    /**
     * Hands the presenter to the next activity instance across a configuration change, where
     * initializePresenter picks it up.
     */
    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        return singleSidedPictureCardPreviewPresenter;
    }

    /**
     * Clearing the flag here means only a state save after the latest pause counts in onDestroy.
     */
    @Override
    protected void onPause() {
        super.onPause();
        isSaveInstanceStateCalled = false;
    }

    /**
     * Stores the card and whether the overlay is showing right now, and marks that state was saved
     * before any following destruction.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        isSaveInstanceStateCalled = true;
        outState.putParcelable(PICTURE_CARD, pictureCard);
        outState.putBoolean(IS_PROGRESS_BAR_VISIBLE, progressBarGroup.getVisibility() == View.VISIBLE);
        super.onSaveInstanceState(outState);
    }

    /**
     * The snackbar is dismissed in every case. The presenter is detached only when no state save
     * followed the last pause, as when the user finishes the screen. On a recreation it stays
     * attached for the next instance.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (snackbar != null) {
            snackbar.dismiss();
        }
        if (!isSaveInstanceStateCalled) {
            singleSidedPictureCardPreviewPresenter.onDetachView();
        }
    }

    /**
     * Placement waits for the stickers plane's global layout, when its width and height are known.
     * Each item becomes a disabled StickerView with its controls hidden. Positions are percentages
     * of the plane, turned into translations from its centre. With width 1000, x "75" gives
     * 0.75*1000 - 500 = 250 px. Width "20" gives a square of 200 px plus 30 dp, i.e. 260 px at
     * density 2. Rotation is in degrees, and non-numeric strings throw NumberFormatException.
     */
    private void setStickersFromList(final ArrayList<StickerItem> stickerItemArrayList) {
        stickersParentView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        float imageViewXPosition, imageViewYPosition, imageViewRotation, imageViewSize;
                        StickerView sticker;
                        FrameLayout.LayoutParams layoutParams;
                        // getWidth()/2 is integer division done before the widening to float. An
                        // odd width of 1001 gives a pivot of 500, not 500.5.
                        float pivotX = stickersParentView.getWidth() / 2;
                        float pivotY = stickersParentView.getHeight() / 2;
                        int frontViewWidth = stickersParentView.getWidth();
                        int frontViewHeight = stickersParentView.getHeight();
                        for (StickerItem stickerItem : stickerItemArrayList) {
                            sticker = new StickerView(InmateApplication.getInstance(), frontViewWidth);
                            sticker.setStickerId(stickerItem.getStickerId());
                            sticker.setStickerTitle(stickerItem.getStickerTitle());
                            sticker.setStickerImageUrl(stickerItem.getStickerImageUrl());
                            sticker.setImageGlide(stickerItem.getStickerImageUrl());
                            sticker.setControlItemsHidden(true);

                            sticker.setEnabled(false);
                            sticker.invalidate();
                            stickersParentView.addView(sticker);

                            imageViewXPosition = Float.parseFloat(stickerItem.getStickerPositionX()) / (float) 100;
                            // The y value is already a full translation from the centre. With
                            // height 600, y "25" gives 0.25*600 - 300 = -150 px.
                            imageViewYPosition = ((Float.parseFloat(stickerItem.getStickerPositionY()) / (float) 100 * frontViewHeight) - pivotY);
                            imageViewRotation = Float.parseFloat(stickerItem.getStickerRotation());
                            imageViewSize = (Float.parseFloat(stickerItem.getStickerWidth()) / (float) 100 * frontViewWidth) +
                                    Utility.convertDpToPixel(30, InmateApplication.getInstance());

                            sticker.setTranslationX((imageViewXPosition * frontViewWidth - pivotX));
                            sticker.setTranslationY(imageViewYPosition);
                            sticker.setRotation(imageViewRotation);

                            layoutParams = (FrameLayout.LayoutParams) sticker.getLayoutParams();
                            layoutParams.height = (int) imageViewSize;
                            layoutParams.width = (int) imageViewSize;
                            sticker.setLayoutParams(layoutParams);

                            stickerViewArrayList.add(sticker);
                        }
                        // Removing the listener after its first run matters. Otherwise every later
                        // layout pass would add another copy of each sticker.
                        stickersParentView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                }
        );
    }

    /**
     * Uses the same deferred, centre-relative placement as stickers, but width and height are
     * separate. Width is the item's percentage of the plane width, height is its percentage of the
     * plane height, and each gets 30 dp added. Each text is drawn with the typeface chosen by its
     * id and shown disabled, with controls hidden.
     */
    private void setStickerTextsFromList(final ArrayList<StickerTextItem> stickerTextItemArrayList) {
        movableTextsParentView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        float imageViewXPosition, imageViewYPosition, imageViewRotation, textStickerImageWidth, textStickerImageHeight;
                        StickerTextView stickerTextView;
                        FrameLayout.LayoutParams layoutParams;
                        float pivotX = movableTextsParentView.getWidth() / 2;
                        float pivotY = movableTextsParentView.getHeight() / 2;
                        int frontViewWidth = movableTextsParentView.getWidth();
                        int frontViewHeight = movableTextsParentView.getHeight();
                        for (StickerTextItem stickerItem : stickerTextItemArrayList) {
                            stickerTextView = new StickerTextView(InmateApplication.getInstance(), frontViewWidth);
                            FontTypeface fontTypeface = new FontTypeface();
                            fontTypeface.setFontId(stickerItem.getTypefaceId());
                            stickerTextView.setText(stickerItem.getContent(), fontTypeface);
                            stickerTextView.setControlItemsHidden(true);

                            stickerTextView.setEnabled(false);
                            stickerTextView.invalidate();
                            movableTextsParentView.addView(stickerTextView);

                            imageViewXPosition = Float.parseFloat(stickerItem.getTextPositionX()) / (float) 100;
                            imageViewYPosition = Float.parseFloat(stickerItem.getTextPositionY()) / (float) 100;
                            imageViewRotation = Float.parseFloat(stickerItem.getTextRotation());
                            textStickerImageWidth = (Float.parseFloat(stickerItem.getTextWidth()) / (float) 100 * frontViewWidth) +
                                    Utility.convertDpToPixel(30, InmateApplication.getInstance());
                            textStickerImageHeight = (Float.parseFloat(stickerItem.getTextHeight()) / (float) 100 * frontViewHeight) +
                                    Utility.convertDpToPixel(30, InmateApplication.getInstance());

                            stickerTextView.setTranslationX((imageViewXPosition * frontViewWidth - pivotX));
                            stickerTextView.setTranslationY((imageViewYPosition * frontViewHeight - pivotY));
                            stickerTextView.setRotation(imageViewRotation);

                            layoutParams = (FrameLayout.LayoutParams) stickerTextView.getLayoutParams();
                            layoutParams.width = (int) textStickerImageWidth;
                            layoutParams.height = (int) textStickerImageHeight;
                            stickerTextView.setLayoutParams(layoutParams);

                            movableTextsArrayList.add(stickerTextView);
                        }
                        // Runs only once, so the texts are added a single time.
                        movableTextsParentView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                }
        );
    }

    /**
     * Uses the same deferred, centre-relative placement and the same per-axis sizing as movable
     * texts. Each image is loaded from its URL through setImageGlide and shown disabled, with
     * controls hidden.
     */
    private void setStickerImagesFromList(final ArrayList<StickerImageItem> stickerImageItemArrayList) {
        movableImagesParentView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        float imageViewXPosition, imageViewYPosition, imageViewRotation, imageStickerImageWidth, imageStickerImageHeight;
                        StickerImageView stickerImageView;
                        FrameLayout.LayoutParams layoutParams;
                        float pivotX = movableImagesParentView.getWidth() / 2;
                        float pivotY = movableImagesParentView.getHeight() / 2;
                        int frontViewWidth = movableImagesParentView.getWidth();
                        int frontViewHeight = movableImagesParentView.getHeight();
                        for (StickerImageItem stickerItem : stickerImageItemArrayList) {
                            stickerImageView = new StickerImageView(InmateApplication.getInstance(), frontViewWidth);
                            stickerImageView.setStickerImageUrl(stickerItem.getImageUrl());
                            stickerImageView.setImageGlide(stickerItem.getImageUrl());
                            stickerImageView.setControlItemsHidden(true);

                            stickerImageView.setEnabled(false);
                            stickerImageView.invalidate();
                            movableImagesParentView.addView(stickerImageView);

                            imageViewXPosition = Float.parseFloat(stickerItem.getImagePositionX()) / (float) 100;
                            imageViewYPosition = Float.parseFloat(stickerItem.getImagePositionY()) / (float) 100;
                            imageViewRotation = Float.parseFloat(stickerItem.getImageRotation());
                            imageStickerImageWidth = (Float.parseFloat(stickerItem.getImageWidth()) / (float) 100 * frontViewWidth) +
                                    Utility.convertDpToPixel(30, InmateApplication.getInstance());
                            imageStickerImageHeight = (Float.parseFloat(stickerItem.getImageHeight()) / (float) 100 * frontViewHeight) +
                                    Utility.convertDpToPixel(30, InmateApplication.getInstance());


                            stickerImageView.setTranslationX((imageViewXPosition * frontViewWidth - pivotX));
                            stickerImageView.setTranslationY((imageViewYPosition * frontViewHeight - pivotY));
                            stickerImageView.setRotation(imageViewRotation);

                            layoutParams = (FrameLayout.LayoutParams) stickerImageView.getLayoutParams();
                            layoutParams.width = (int) imageStickerImageWidth;
                            layoutParams.height = (int) imageStickerImageHeight;
                            stickerImageView.setLayoutParams(layoutParams);

                            movableImagesArrayList.add(stickerImageView);
                        }
                        // The listener detaches itself after the first pass, so the images are not
                        // added again on later layouts.
                        movableImagesParentView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                }
        );
    }
}
