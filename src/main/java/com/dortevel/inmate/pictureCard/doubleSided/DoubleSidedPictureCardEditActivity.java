/*
 * Edits a double-sided picture card with four areas: a front top area that holds a recipient
 * address, and three picture areas (front bottom, back top, back bottom) split across two panes
 * that flip with animator sets. On creation it restores state from the bundle or the intent,
 * reuses or builds a presenter, and fills the areas from a PictureCard it already has or from a
 * presenter fetch by id. Tapping a picture area opens PictureCardPageEditActivity with that area's
 * text, font, image and sticker JSON, and the result is written back to the area numbered in
 * PICTURE_CARD_SIDE. Three maps keyed by area number hold the sticker, movable text and movable
 * image JSON, and saving reads them together with the views to build a PictureCard for the
 * presenter. Addresses arrive through the AddressObserver callback or, after recreation, from a
 * JSON string kept in Prefs.
 */
package com.dortevel.inmate.pictureCard.doubleSided;

import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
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
import com.dortevel.inmate.bean.StickerImageItem;
import com.dortevel.inmate.bean.StickerItem;
import com.dortevel.inmate.bean.StickerTextItem;
import com.dortevel.inmate.data.Prefs;
import com.dortevel.inmate.listener.AddressObserver;
import com.dortevel.inmate.main.InmateApplication;
import com.dortevel.inmate.pictureCard.doubleSidedPreview.DoubleSidedPictureCardPreviewActivity;
import com.dortevel.inmate.stickers.StickerView;
import com.dortevel.inmate.util.Utility;
import com.dortevel.inmate.widget.EditorTextView;
import com.dortevel.inmate.widget.GlideApp;
import com.dortevel.inmate.widget.StickerImageView;
import com.dortevel.inmate.widget.StickerTextView;
import com.dortevel.inmate.widget.TemplateImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Registered as an observer with the shared AddressBookPresenter and set as the view of
 * DoubleSidedPictureCardPresenter, which calls back with fetch results, save results and errors.
 */
public class DoubleSidedPictureCardEditActivity extends AppCompatActivity implements
		AddressObserver, DoubleSidedPictureCardContract.View {

	private final String TAG = DoubleSidedPictureCardEditActivity.class.getSimpleName();

	/**
	 * Keys for intent extras and the saved-state bundle. The page editor and the preview screen
	 * must use the same strings, and three further extras are written as literals: "picture_side",
	 * "STICKER_TEXTS" and "STICKER_IMAGES".
	 */
	private final String FROM_ACTIVITY = "from_activity";
	private final String FRONT_VIEW_SHOWING = "front_view_showing";
	private final String PICTURE_CARD_TITLE = "title";
	private final String PICTURE_CARD_DATA = "picture_card";
	private final String IS_PROGRESS_BAR_VISIBLE = "progress_bar_visible";
	private final String PICTURE_CARD_ID = "picture_card_id";
	private final String PICTURE_CARD_TEMPLATE_TEXT = "text";
	private final String TEMPLATE_TEXT_TYPEFACE = "text_typeface";
	private final String TEMPLATE_IMAGE = "image";
	private final String STICKERS = "stickers";

	/**
	 * Area numbers, used as keys in the three sticker maps and sent to the page editor as
	 * "picture_side". The front top area has no number because it holds only the address.
	 */
	private final int BACK_TOP_SIDE = 0;
	private final int BACK_BOTTOM_SIDE = 1;
	private final int FRONT_BOTTOM_SIDE = 2;

	/**
	 * Created while the activity is being built, so the delayed flip-completion runnables run on
	 * the main thread and can touch views.
	 */
	private final Handler handler = new Handler();

	private Toolbar toolbar;
	private MaterialButton nextButton;
	private ImageView flipButton;

	/**
	 * Tells which pane faces the user. It changes only when the flip delay ends, not when the
	 * animation starts, and it is saved in the bundle so recreation shows the same pane.
	 */
	private boolean isFrontViewShowing = true;
	/**
	 * Set in onSaveInstanceState and cleared in onPause. onDestroy uses it to tell a configuration
	 * recreation from a real exit and leaves the retained presenter attached in the first case.
	 */
	private boolean isSaveInstanceStateCalled = false;
	private boolean isProgressBarVisible = false;

	private FrameLayout progressBarGroup;
	private Snackbar snackbar;

	private LinearLayout pictureCardBackView;
	private ConstraintLayout backTopFrameLayout;
	private ConstraintLayout backBottomFrameLayout;

	private LinearLayout pictureCardFrontView;
	private ConstraintLayout frontTopFrameLayout;
	private ConstraintLayout frontBottomFrameLayout;

	private ImageView tutorialView;
	private ConstraintLayout noInternetContainer;
	private MaterialButton tryAgainButton;

	private DoubleSidedPictureCardPresenter doubleSidedPictureCardPresenter;

	private ImageView addAddressIcon;
	private TextView addAddressLabel;
	private TextView addressTextView;

	private TextView priceValueTextView;
	private TextView priceLabelTextView;

	private AddressBookPresenter addressBookPresenter;

	private AnimatorSet backViewInFromRightAnimation;
	private AnimatorSet backViewOutToLeftAnimation;
	private AnimatorSet frontViewInFromLeftAnimation;
	private AnimatorSet frontViewOutToRightAnimation;

	private String title;
	private PictureCard pictureCard;
	private String pictureCardId = "";

	private Address address;

	/**
	 * Area being edited. A click listener sets it just before the page editor is launched, and
	 * onActivityResult sets it again from the result, so setSideOfPictureCardWithData writes to
	 * the same area.
	 */
	private int PICTURE_CARD_SIDE;

	/**
	 * Raw JSON per area number. An empty string means the area has none, and
	 * getPictureCardPageData treats a missing or empty movable-images entry as an unfinished area
	 * when saving.
	 */
	private Map<Integer, String> stickersMap = new HashMap<>();
	private Map<Integer, String> stickerTetxsMap = new HashMap<>();
	private Map<Integer, String> stickerImagesMap = new HashMap<>();

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_double_sided_picture_card_edit);

		initializeViews();
		initializeListeners();
		initOnPictureCardSideClicks();
		// Saved state is read before the intent, so a restored pictureCard makes
		// getValuesFromIntent skip the intent's card and id branches.
		getValuesFromSaveStateInstance(savedInstanceState);
		// Depends on isFrontViewShowing from saved state to decide which pane starts hidden.
		initAnimations();
		getValuesFromIntent();
		// The presenter must exist before setPictureCard, which may call makePictureCardDataCall
		// on it.
		initializePresenter();
		setPictureCard();
	}

	private void initializeViews() {
		toolbar = findViewById(R.id.picture_card_edit_toolbar);
		flipButton = findViewById(R.id.flip_button);
		nextButton = findViewById(R.id.next_button);
		progressBarGroup = findViewById(R.id.progress_bar_view);
		pictureCardBackView = findViewById(R.id.picture_card_back_view);
		pictureCardFrontView = findViewById(R.id.picture_card_front_view);
		// Front areas are found by id, but the back pane's areas are taken by child index 0 and 1.
		// The layout must keep them as its first two children, because the click wiring,
		// onPictureCardSideClick and setSideOfPictureCardWithData use the same indexes.
		frontTopFrameLayout = (ConstraintLayout) pictureCardFrontView.findViewById(R.id.picture_card_address_template);
		frontBottomFrameLayout = (ConstraintLayout) pictureCardFrontView.findViewById(R.id.picture_card_image_template);
		backTopFrameLayout = (ConstraintLayout) pictureCardBackView.getChildAt(0);
		backBottomFrameLayout = (ConstraintLayout) pictureCardBackView.getChildAt(1);
		addAddressIcon = (ImageView) frontTopFrameLayout.findViewById(R.id.add_address_icon);
		addressTextView = (TextView) frontTopFrameLayout.findViewById(R.id.address_text_view);
		addAddressLabel = (TextView) frontTopFrameLayout.findViewById(R.id.add_address_label);
		noInternetContainer = findViewById(R.id.no_internet_view_container);
		tryAgainButton = findViewById(R.id.try_again_button);

		priceValueTextView = findViewById(R.id.price_text_view_value);
		priceLabelTextView = findViewById(R.id.price_text_view_heading);
		// This registration is paired with unregisterObserver in onDestroy. Addresses chosen in
		// the address book reach this screen through onFetchingAddress.
		addressBookPresenter = AddressBookPresenter.getInstance();
		addressBookPresenter.registerObserver(this);

		tutorialView = findViewById(R.id.tutorial_image_view);
		// The tutorial overlay shows until it is tapped once. After that the Prefs flag keeps it
		// hidden on every later visit.
		if (Prefs.getInstance().isDoubleSidedNoteCardTutorialShown()) {
			tutorialView.setVisibility(View.GONE);
		} else {
			tutorialView.setVisibility(View.VISIBLE);
			tutorialView.setOnClickListener(v -> {
				tutorialView.setVisibility(View.GONE);
				Prefs.getInstance().saveDoubleSidedNoteCardTutorialShown(true);
			});
		}
	}

	private void initializeListeners() {
		flipButton.setOnClickListener(v -> {
			flipViews();
		});

		// All three address views open the same address book screen, whether the area is still
		// empty or already shows an address.
		addAddressIcon.setOnClickListener(v -> {
			openAddressListScreenToFetchAddress();
		});

		addAddressLabel.setOnClickListener(v -> {
			openAddressListScreenToFetchAddress();
		});

		addressTextView.setOnClickListener(v -> {
			openAddressListScreenToFetchAddress();
		});

		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		nextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				savePictureCard();
			}
		});

		// Sends the toolbar's navigation icon through onBackPressed, so leaving by the toolbar
		// also asks for confirmation.
		toolbar.setNavigationOnClickListener(view -> onBackPressed());

		tryAgainButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Retries the fetch with the id from the intent or the restored card. An empty id
				// is passed through as it is.
				doubleSidedPictureCardPresenter.makePictureCardDataCall(pictureCardId);
			}
		});
	}

	private void initOnPictureCardSideClicks() {
		// The front bottom area is child 1 of the front pane. The front top child gets no click
		// handler here because its address views have their own.
		View frontBottom = pictureCardFrontView.getChildAt(1);
		frontBottom.setOnClickListener(view -> {
			PICTURE_CARD_SIDE = FRONT_BOTTOM_SIDE;
			onPictureCardSideClick();
		});

		View backTop = pictureCardBackView.getChildAt(0);
		backTop.setOnClickListener(view -> {
			PICTURE_CARD_SIDE = BACK_TOP_SIDE;
			onPictureCardSideClick();
		});

		View backBottom = pictureCardBackView.getChildAt(1);
		backBottom.setOnClickListener(view -> {
			PICTURE_CARD_SIDE = BACK_BOTTOM_SIDE;
			onPictureCardSideClick();
		});
	}

	private void getValuesFromSaveStateInstance(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			// These keys are written only by onSaveInstanceState. If they are missing, getBoolean
			// returns false and getParcelable returns null.
			isFrontViewShowing = savedInstanceState.getBoolean(FRONT_VIEW_SHOWING);
			pictureCard = savedInstanceState.getParcelable(PICTURE_CARD_DATA);
			isProgressBarVisible = savedInstanceState.getBoolean(IS_PROGRESS_BAR_VISIBLE);
		} else {
			// On a fresh start the Prefs address string is cleared, so setPictureCard cannot show
			// an address string left over from earlier.
			Prefs.getInstance().saveAddressString("");
		}

		// Restores the loading overlay that was visible when state was saved. A fetch still in
		// progress in the retained presenter would later hide it.
		if (isProgressBarVisible) {
			progressBarGroup.setVisibility(View.VISIBLE);
		}
	}

	private void initAnimations() {
		// Only the pane that faces the user stays visible. flipViews makes both visible for the
		// turn and hides the outgoing one afterwards.
		if (isFrontViewShowing) {
			pictureCardBackView.setVisibility(View.INVISIBLE);
		} else {
			pictureCardFrontView.setVisibility(View.INVISIBLE);
			pictureCardBackView.setVisibility(View.VISIBLE);
		}

		// Each animator set is bound to the pane it moves. flipViews starts them in pairs, one
		// pane leaving and one arriving.
		backViewInFromRightAnimation = (AnimatorSet) AnimatorInflater.loadAnimator(this,
				R.animator.back_in_from_left_animator);
		backViewInFromRightAnimation.setTarget(pictureCardBackView);

		frontViewOutToRightAnimation = (AnimatorSet) AnimatorInflater.loadAnimator(this,
				R.animator.front_out_to_right_animator);
		frontViewOutToRightAnimation.setTarget(pictureCardFrontView);

		backViewOutToLeftAnimation = (AnimatorSet) AnimatorInflater.loadAnimator(this,
				R.animator.back_out_to_left_animator);
		backViewOutToLeftAnimation.setTarget(pictureCardBackView);

		frontViewInFromLeftAnimation = (AnimatorSet) AnimatorInflater.loadAnimator(this,
				R.animator.front_in_from_right_animator);
		frontViewInFromLeftAnimation.setTarget(pictureCardFrontView);

		// Camera distance is 3.5 times the screen height in pixels, so the 3D turn shows little
		// perspective distortion. For example, a 2000 px tall screen gives a distance of 7000.
		float scale = getResources().getDisplayMetrics().heightPixels * 3.5f;
		pictureCardBackView.setCameraDistance(scale);
		pictureCardFrontView.setCameraDistance(scale);
	}

	private void getValuesFromIntent() {
		if (getIntent() != null) {
			// A title marks a new blank card, so the card and id branches are skipped even when
			// those extras are present.
			if (getIntent().getStringExtra(PICTURE_CARD_TITLE) != null) {
				title = getIntent().getStringExtra(PICTURE_CARD_TITLE);
				toolbar.setTitle(getIntent().getStringExtra(PICTURE_CARD_TITLE));
			} else if (getIntent().getParcelableExtra(PICTURE_CARD_DATA) != null &&
					pictureCard == null) {
				pictureCard = getIntent().getParcelableExtra(PICTURE_CARD_DATA);
				pictureCardId = pictureCard.getPictureCardId();
			} else if (getIntent().getStringExtra(PICTURE_CARD_ID) != null &&
					pictureCard == null) {
				pictureCardId = getIntent().getStringExtra(PICTURE_CARD_ID);
				// The overlay stays up until the presenter reports fetched data, an error or no
				// connection.
				displayLoadingProgressBar(true);
			}
		}
	}

	private void initializePresenter() {
		// A presenter kept through onRetainCustomNonConfigurationInstance survives recreation.
		// Only a newly made one gets onAttachView and start, and setView runs every time so
		// callbacks reach this instance and not the destroyed one.
		doubleSidedPictureCardPresenter = (DoubleSidedPictureCardPresenter) getLastCustomNonConfigurationInstance();
		if (doubleSidedPictureCardPresenter == null) {
			doubleSidedPictureCardPresenter = new DoubleSidedPictureCardPresenter();
			doubleSidedPictureCardPresenter.onAttachView();
			doubleSidedPictureCardPresenter.start();
		}
		doubleSidedPictureCardPresenter.setView(this);
	}

	/**
	 * The price views are hidden when the double-sided price in Prefs is empty. Otherwise they
	 * show it.
	 */
	private void setPictureCard() {
		if (Prefs.getInstance().getDoubleSidedPictureCardPrice().isEmpty()) {
			priceValueTextView.setVisibility(View.GONE);
			priceLabelTextView.setVisibility(View.GONE);
		} else {
			priceValueTextView.setText(String.format(getString(R.string.price_with_dollar),
					Prefs.getInstance().getDoubleSidedPictureCardPrice()));
		}

		// A card from saved state or the intent is drawn directly without a network call.
		if (pictureCard != null) {
			pictureCardId = pictureCard.getPictureCardId();
			onFetchingPictureCardInfo(pictureCard);
			// A pending address string in Prefs is applied only when the front pane is up. It is
			// then cleared, so it is used at most once.
			if (!Prefs.getInstance().getAddressString().isEmpty()) {
				if (isFrontViewShowing) {
					showAddressFromSavedInstance();
				}
				Prefs.getInstance().saveAddressString("");
			}
		} else if (pictureCardId != null && !pictureCardId.isEmpty()) {
			doubleSidedPictureCardPresenter.makePictureCardDataCall(pictureCardId);
		}
	}

	/**
	 * Runs the two animator sets for the current direction, then, after anim_length milliseconds,
	 * hides the outgoing pane, flips isFrontViewShowing and turns the button back on. The button
	 * is disabled during the turn so a second tap cannot start the opposite pair on a half-turned
	 * pane. Elevation is set to zero while turning and back to dimension_12 afterwards.
	 */
	private void flipViews() {
		pictureCardBackView.setVisibility(View.VISIBLE);
		pictureCardFrontView.setVisibility(View.VISIBLE);
		if (isFrontViewShowing) {
			Log.e(TAG, "front view");
			flipButton.setEnabled(false);
			pictureCardBackView.setElevation(0);
			pictureCardFrontView.setElevation(0);
			backViewInFromRightAnimation.start();
			frontViewOutToRightAnimation.start();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					isFrontViewShowing = false;
					flipButton.setEnabled(true);
					pictureCardFrontView.setVisibility(View.INVISIBLE);
					pictureCardBackView.setElevation(getResources().getDimension(R.dimen.dimension_12));
					pictureCardFrontView.setElevation(getResources().getDimension(R.dimen.dimension_12));
				}
			}, getResources().getInteger(R.integer.anim_length));
		} else {
			Log.e(TAG, "back view");
			flipButton.setEnabled(false);
			pictureCardBackView.setElevation(0);
			pictureCardFrontView.setElevation(0);
			backViewOutToLeftAnimation.start();
			frontViewInFromLeftAnimation.start();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					isFrontViewShowing = true;
					flipButton.setEnabled(true);
					pictureCardBackView.setVisibility(View.INVISIBLE);
					pictureCardBackView.setElevation(getResources().getDimension(R.dimen.dimension_12));
					pictureCardFrontView.setElevation(getResources().getDimension(R.dimen.dimension_12));
				}
			}, getResources().getInteger(R.integer.anim_length));
		}
	}

	/**
	 * No result is requested. The chosen address reaches this screen through its onFetchingAddress
	 * callback.
	 */
	private void openAddressListScreenToFetchAddress() {
		Intent intent = new Intent(DoubleSidedPictureCardEditActivity.this, AddressBookActivity.class);
		intent.putExtra(FROM_ACTIVITY, DoubleSidedPictureCardEditActivity.class.getSimpleName());
		startActivity(intent);
	}

	/**
	 * The address is shown only when it is present and its first name is non-empty. The three
	 * picture areas are then filled in turn, and each one records its sticker JSON under its own
	 * area number.
	 */
	private void onFetchingPictureCardInfo(PictureCard pictureCard) {
		toolbar.setTitle(pictureCard.getPictureCardName());
		title = pictureCard.getPictureCardName();

		// Assumes the card always has an area response with front top data. Only the address
		// itself may be null.
		Address address = pictureCard.getPictureCardAreaResponse().getFrontTopTemplateData().getAddress();
		if (address != null) {
			if (!address.getFirstName().isEmpty()) {
				onFetchingAddress(address);
			}
		}

		setPicturePagesLayout(pictureCard.getPictureCardAreaResponse().getFrontBottomTemplateData(),
				frontBottomFrameLayout, FRONT_BOTTOM_SIDE);
		setPicturePagesLayout(pictureCard.getPictureCardAreaResponse().getBackTopTemplateData(),
				backTopFrameLayout, BACK_TOP_SIDE);
		setPicturePagesLayout(pictureCard.getPictureCardAreaResponse().getBackBottomTemplateData(),
				backBottomFrameLayout, BACK_BOTTOM_SIDE);
	}

	/**
	 * Fills one picture area and records its JSON strings under side. Placeholders are hidden as
	 * content appears: a background image hides add-image, message text hides both prompts,
	 * movable images hide add-image, and movable texts hide add-text. Later steps turn add-text
	 * back on whenever add-image is gone but that kind of text was not given.
	 */
	private void setPicturePagesLayout(PictureCardTemplateData pictureCardTemplateData, ConstraintLayout templateLayout,
			int side) {
		LinearLayout addImageContainer = (LinearLayout) templateLayout.findViewById(R.id.add_image_container);
		LinearLayout addTextContainer = (LinearLayout) templateLayout.findViewById(R.id.add_text_container);
		TemplateImageView backgroundImageHolder = (TemplateImageView) templateLayout.findViewById(R.id.background_image_holder);
		EditorTextView textView = (EditorTextView) templateLayout.findViewById(R.id.description_text_view);

		if (pictureCardTemplateData.getLayoutImageResponse() != null) {
			if (!pictureCardTemplateData.getLayoutImageResponse().getImageUrl().isEmpty()) {
				GlideApp.with(this)
						.load(pictureCardTemplateData.getLayoutImageResponse().getImageUrl())
						.placeholder(new ColorDrawable(ContextCompat.getColor(this, R.color.image_placeholder_color)))
						.into(backgroundImageHolder);
				// The URL is also stored on the view, so getImageUri can report it to the page
				// editor and to the save path.
				backgroundImageHolder.setImageUri(pictureCardTemplateData.getLayoutImageResponse().getImageUrl());
				addImageContainer.setVisibility(View.GONE);
			}
		}

		if (pictureCardTemplateData.getLayoutMessageResponse() != null
				&& !pictureCardTemplateData.getLayoutMessageResponse().getContent().isEmpty()) {
			FontTypeface font = new FontTypeface();
			font.setFontId(pictureCardTemplateData.getLayoutMessageResponse().getTypefaceId());
			textView.addText(pictureCardTemplateData.getLayoutMessageResponse().getContent(),
					font);
			textView.setVisibility(View.VISIBLE);
			addTextContainer.setVisibility(View.GONE);
			addImageContainer.setVisibility(View.GONE);
		} else {
			// With no message, the add-text prompt reappears only if an image already replaced the
			// add-image prompt.
			if (addImageContainer.getVisibility() == View.GONE) {
				addTextContainer.setVisibility(View.VISIBLE);
			}
		}

		if (pictureCardTemplateData.getLayoutStickersResponse() != null) {
			if (!pictureCardTemplateData.getLayoutStickersResponse().getStickerDataString().isEmpty()) {
				FrameLayout stickerParentView = (FrameLayout) templateLayout.findViewById(R.id.stickers_plane);
				setStickersFromList(pictureCardTemplateData.getLayoutStickersResponse().getStickerDataString(),
						stickerParentView);
				// Recording the JSON lets onPictureCardSideClick pass it to the editor and lets
				// getPictureCardPageData save it, even if the user never opens this area.
				stickersMap.put(side,
						pictureCardTemplateData.getLayoutStickersResponse().getStickerDataString());
			}
		}

		if (pictureCardTemplateData.getLayoutMovableImagesResponse() != null) {
			if (!pictureCardTemplateData.getLayoutMovableImagesResponse().getMovableImageDataString().isEmpty()) {
				addImageContainer.setVisibility(View.GONE);
				// Clearing the plane's background lets the area's image show through behind the
				// movable items.
				templateLayout.findViewById(R.id.movable_images_plane).setBackground(null);
				FrameLayout movableImagesParentView = (FrameLayout) templateLayout.findViewById(R.id.movable_images_plane);
				setStickerImagesFromList(pictureCardTemplateData.getLayoutMovableImagesResponse().getMovableImageDataString(), movableImagesParentView);
				stickerImagesMap.put(side, pictureCardTemplateData.getLayoutMovableImagesResponse().getMovableImageDataString());
			}
		}

		if (pictureCardTemplateData.getLayoutMovableTextsResponse() != null
				&& !pictureCardTemplateData.getLayoutMovableTextsResponse().getMovableTextDataString().isEmpty()) {
			addTextContainer.setVisibility(View.GONE);
			templateLayout.findViewById(R.id.movable_images_plane).setBackground(null);
			FrameLayout movableTextsParentView = (FrameLayout) templateLayout.findViewById(R.id.movable_texts_plane);
			setStickerTextsFromList(pictureCardTemplateData.getLayoutMovableTextsResponse().getMovableTextDataString(), movableTextsParentView);
			stickerTetxsMap.put(side, pictureCardTemplateData.getLayoutMovableTextsResponse().getMovableTextDataString());
		} else if (addImageContainer.getVisibility() == View.GONE) {
			addTextContainer.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Collects the chosen area's HTML text, font and stored image URI, plus its three JSON
	 * strings, and opens the page editor. A missing map entry is sent as "", which the editor
	 * receives as "no items". Request code 0 is the code onActivityResult checks.
	 */
	private void onPictureCardSideClick() {
		String text = "";
		FontTypeface fontTypeface = null;
		String imageUri = "";
		EditorTextView textView;
		TemplateImageView templateImageView;
		// The click listener sets PICTURE_CARD_SIDE just before this runs. Any other value leaves
		// text and imageUri as "" and the font null.
		switch (PICTURE_CARD_SIDE) {
			case BACK_TOP_SIDE:
				textView = (EditorTextView) pictureCardBackView.getChildAt(0).findViewById(R.id.description_text_view);
				text = textView.getHtmlText();
				fontTypeface = ((EditorTextView) pictureCardBackView.getChildAt(0).findViewById(R.id.description_text_view)).getFont();
				templateImageView = (TemplateImageView) pictureCardBackView.getChildAt(0).findViewById(R.id.background_image_holder);
				imageUri = templateImageView.getImageUri();
				break;
			case BACK_BOTTOM_SIDE:
				textView = (EditorTextView) pictureCardBackView.getChildAt(1).findViewById(R.id.description_text_view);
				text = textView.getHtmlText();
				fontTypeface = ((EditorTextView) pictureCardBackView.getChildAt(1).findViewById(R.id.description_text_view)).getFont();
				templateImageView = (TemplateImageView) pictureCardBackView.getChildAt(1).findViewById(R.id.background_image_holder);
				imageUri = templateImageView.getImageUri();
				break;
			case FRONT_BOTTOM_SIDE:
				textView = (EditorTextView) pictureCardFrontView.getChildAt(1).findViewById(R.id.description_text_view);
				text = textView.getHtmlText();
				fontTypeface = ((EditorTextView) pictureCardFrontView.getChildAt(1).findViewById(R.id.description_text_view)).getFont();
				templateImageView = (TemplateImageView) pictureCardFrontView.getChildAt(1).findViewById(R.id.background_image_holder);
				imageUri = templateImageView.getImageUri();
				break;
		}

		Intent intent = new Intent(DoubleSidedPictureCardEditActivity.this, PictureCardPageEditActivity.class);
		intent.putExtra(PICTURE_CARD_TITLE, title);
		intent.putExtra(PICTURE_CARD_TEMPLATE_TEXT, text);
		intent.putExtra(TEMPLATE_TEXT_TYPEFACE, fontTypeface);
		intent.putExtra(TEMPLATE_IMAGE, imageUri);
		// The side travels with the request and comes back in the result, so the right area is
		// updated even if this activity was recreated in between.
		intent.putExtra("picture_side", PICTURE_CARD_SIDE);
		intent.putExtra(STICKERS, stickersMap.get(PICTURE_CARD_SIDE) == null ? "" : stickersMap.get(PICTURE_CARD_SIDE));
		intent.putExtra("STICKER_TEXTS", stickerTetxsMap.get(PICTURE_CARD_SIDE) == null ? "" : stickerTetxsMap.get(PICTURE_CARD_SIDE));
		intent.putExtra("STICKER_IMAGES", stickerImagesMap.get(PICTURE_CARD_SIDE) == null ? "" : stickerImagesMap.get(PICTURE_CARD_SIDE));
		startActivityForResult(intent, 0);
	}

	/**
	 * Applies the editor's result to the area named by PICTURE_CARD_SIDE. An empty text or image
	 * leaves the current content in place, but an empty sticker string clears that plane and
	 * stores "" in the map, so the last result always replaces earlier JSON.
	 */
	private void setSideOfPictureCardWithData(String text, FontTypeface fontTypeface, String imageUri, String stickers,
			String stickerTexts, String stickerImages) {
		ConstraintLayout backView = null;
		switch (PICTURE_CARD_SIDE) {
			case BACK_TOP_SIDE:
				backView = (ConstraintLayout) pictureCardBackView.getChildAt(0);
				break;
			case BACK_BOTTOM_SIDE:
				backView = (ConstraintLayout) pictureCardBackView.getChildAt(1);
				break;
			case FRONT_BOTTOM_SIDE:
				backView = (ConstraintLayout) pictureCardFrontView.getChildAt(1);
				break;
		}

		if (!text.isEmpty()) {
			backView.findViewById(R.id.description_text_view).setVisibility(View.GONE);
			((EditorTextView) backView.findViewById(R.id.description_text_view)).addText(text, fontTypeface);
			backView.findViewById(R.id.description_text_view).setVisibility(View.VISIBLE);

			backView.findViewById(R.id.add_text_container).setVisibility(View.GONE);
			backView.findViewById(R.id.add_image_container).setVisibility(View.GONE);
		}

		if (!imageUri.isEmpty()) {
			((TemplateImageView) backView.findViewById(R.id.background_image_holder)).setImageURI(Uri.parse(imageUri));
			((TemplateImageView) backView.findViewById(R.id.background_image_holder)).setImageUri(imageUri);

			backView.findViewById(R.id.add_image_container).setVisibility(View.GONE);
			// With a new image but no description text, the add-text prompt is shown so the user
			// can still add one.
			if (((EditorTextView) backView.findViewById(R.id.description_text_view)).getText().toString().isEmpty()) {
				backView.findViewById(R.id.add_text_container).setVisibility(View.VISIBLE);
			} else {
				backView.findViewById(R.id.add_text_container).setVisibility(View.GONE);
			}
		}

		if (!stickers.isEmpty()) {
			// The map is written in both branches, so an emptied result overwrites older JSON and
			// the area is saved without those items.
			stickersMap.put(PICTURE_CARD_SIDE, stickers);
			FrameLayout stickerParentView = (FrameLayout) backView.findViewById(R.id.stickers_plane);
			setStickersFromList(stickers, stickerParentView);
		} else {
			stickersMap.put(PICTURE_CARD_SIDE, stickers);
			FrameLayout stickersParent = backView.findViewById(R.id.stickers_plane);
			stickersParent.removeAllViews();
		}

		if (!stickerTexts.isEmpty()) {
			stickerTetxsMap.put(PICTURE_CARD_SIDE, stickerTexts);
			backView.findViewById(R.id.movable_images_plane).setBackground(null);
			backView.findViewById(R.id.add_text_container).setVisibility(View.GONE);
			FrameLayout movableTextsParentView = (FrameLayout) backView.findViewById(R.id.movable_texts_plane);
			setStickerTextsFromList(stickerTexts, movableTextsParentView);
		} else {
			stickerTetxsMap.put(PICTURE_CARD_SIDE, stickerTexts);
			FrameLayout stickerTextsParent = backView.findViewById(R.id.movable_texts_plane);
			stickerTextsParent.removeAllViews();

			// With no movable texts, add-text depends on movable images. If both are empty,
			// add-text is hidden. If stickerImages holds a list, add-text is shown alongside the
			// images.
			if (stickerImages.isEmpty()) {
				backView.findViewById(R.id.add_text_container).setVisibility(View.GONE);
			} else {
				backView.findViewById(R.id.add_text_container).setVisibility(View.VISIBLE);
			}
		}

		// With no movable images, the add-image prompt returns, the plane gets its fixed fill
		// color back and its children are removed, which puts the area back in its empty look.
		if (!stickerImages.isEmpty()) {
			stickerImagesMap.put(PICTURE_CARD_SIDE, stickerImages);
			backView.findViewById(R.id.movable_images_plane).setBackground(null);
			backView.findViewById(R.id.add_image_container).setVisibility(View.GONE);
			FrameLayout movableImagesParentView = (FrameLayout) backView.findViewById(R.id.movable_images_plane);
			setStickerImagesFromList(stickerImages, movableImagesParentView);
		} else {
			stickerImagesMap.put(PICTURE_CARD_SIDE, stickerImages);
			backView.findViewById(R.id.add_image_container).setVisibility(View.VISIBLE);
			backView.findViewById(R.id.movable_images_plane).setBackground(new ColorDrawable(Color.parseColor("#b6c5d7")));
			FrameLayout stickersImageParent = backView.findViewById(R.id.movable_images_plane);
			stickersImageParent.removeAllViews();
		}
	}

	/**
	 * Builds a multi-line label: full name; an "Inmate ID:" line followed by a blank line when an
	 * id is present; facility; street line one; street line two if present; "city state zip"; and
	 * country. The address is kept in the field that savePictureCard checks.
	 */
	@Override
	public void onFetchingAddress(Address address) {
		this.address = address;
		String addressString = address.getFullName() + "\n";
		if (!address.getInmateId().isEmpty()) {
			addressString += "Inmate ID: " + address.getInmateId() + "\n\n";
		}

		addressString += address.getFacilityName();
		addressString += "\n" + address.getStreetAddressLineOne();

		String streetLineTwo = address.getStreetAddressLineTwo();
		if (!streetLineTwo.isEmpty()) {
			addressString += "\n" + streetLineTwo;
		}
		addressString += "\n" + address.getCityName() + " " + address.getStateInitial() + " " +
				address.getZipCode();
		addressString += "\n" + address.getCountryName();
		addressTextView.setText(addressString);
		// The add-address prompt group is hidden only when there is a first name. Otherwise it
		// stays over the text.
		if (!address.getFirstName().isEmpty()) {
			findViewById(R.id.add_address_group).setVisibility(View.GONE);
		}
	}

	/**
	 * Builds a card from the views and maps and checks it in this order: address, front bottom,
	 * back top, back bottom. Each failed check shows a message and returns without calling the
	 * presenter, so at most one message appears per tap.
	 */
	private void savePictureCard() {
		PictureCard pictureCard = new PictureCard();
		pictureCard.setPictureCardId(pictureCardId);
		pictureCard.setPictureCardName(title);
		pictureCard.setProductType("4");

		// Turns the front pane toward the user before the thumbnail is drawn from the front bottom
		// area.
		if (!isFrontViewShowing) {
			flipViews();
		}

		pictureCard.setPictureCardThumbnail(getFrontThumbnail());

		PictureCardAreaResponse pictureCardAreaResponse = new PictureCardAreaResponse();

		if (address == null) {
			showMessage(getString(R.string.add_address_in_template));
			return;
		}

		pictureCardAreaResponse.setFrontTopTemplateData(getFrontTopLayout());
		// Passing false makes an area without movable images come back as null, which counts as
		// unfinished.
		PictureCardTemplateData frontBottomTemplateData = getPictureCardPageData(frontBottomFrameLayout, FRONT_BOTTOM_SIDE, false);
		if (frontBottomTemplateData == null) {
			showMessage(getString(R.string.add_image_in_front));
			return;
		} else {
			pictureCardAreaResponse.setFrontBottomTemplateData(frontBottomTemplateData);
		}

		if (getPictureCardPageData(backTopFrameLayout, BACK_TOP_SIDE, false) == null) {
			// Turns the card again before reporting an incomplete back area.
			flipViews();
			showMessage(getString(R.string.add_image_in_front));
			return;
		} else {
			// The area data is built again rather than reusing the checked result, so the map JSON
			// is parsed a second time.
			pictureCardAreaResponse.setBackTopTemplateData(getPictureCardPageData(backTopFrameLayout, BACK_TOP_SIDE, false));
		}
		if (getPictureCardPageData(backBottomFrameLayout, BACK_BOTTOM_SIDE, false) == null) {
			flipViews();
			showMessage(getString(R.string.add_image_in_front));
			return;
		} else {
			pictureCardAreaResponse.setBackBottomTemplateData(getPictureCardPageData(backBottomFrameLayout, BACK_BOTTOM_SIDE, false));
		}

		pictureCard.setPictureCardAreaResponse(pictureCardAreaResponse);
		doubleSidedPictureCardPresenter.savePictureCard(pictureCard);
	}

	/**
	 * Used by onSaveInstanceState. It passes true, so every area is kept even without movable
	 * images, and it skips the address checks and the thumbnail.
	 */
	private PictureCard getPictureCardData() {
		PictureCard pictureCard = new PictureCard();
		pictureCard.setPictureCardId(pictureCardId);
		pictureCard.setPictureCardName(title);
		pictureCard.setProductType("4");

		PictureCardAreaResponse pictureCardAreaResponse = new PictureCardAreaResponse();
		pictureCardAreaResponse.setFrontTopTemplateData(getFrontTopLayout());
		pictureCardAreaResponse.setFrontBottomTemplateData(getPictureCardPageData(frontBottomFrameLayout, FRONT_BOTTOM_SIDE, true));
		pictureCardAreaResponse.setBackTopTemplateData(getPictureCardPageData(backTopFrameLayout, BACK_TOP_SIDE, true));
		pictureCardAreaResponse.setBackBottomTemplateData(getPictureCardPageData(backBottomFrameLayout, BACK_BOTTOM_SIDE, true));

		pictureCard.setPictureCardAreaResponse(pictureCardAreaResponse);
		return pictureCard;
	}

	/**
	 * The front top area carries only the address, which may still be null here.
	 */
	private PictureCardTemplateData getFrontTopLayout() {
		PictureCardTemplateData pictureCardTemplateData = new PictureCardTemplateData();
		pictureCardTemplateData.setAddress(address);

		return pictureCardTemplateData;
	}

	/**
	 * Combines the view state (stored image URI, HTML text and font id) with the side's entries
	 * from the three maps. Each non-empty JSON string is parsed with Gson to fill its list, and
	 * the item count is stored as a string. For example, a sticker JSON array of three items gives
	 * setNoOfStickers("3"). Malformed JSON makes Gson throw instead of returning.
	 */
	private PictureCardTemplateData getPictureCardPageData(ConstraintLayout constraintLayout, int side, boolean isSavingInstance) {
		TemplateImageView templateImageView = constraintLayout.findViewById(R.id.background_image_holder);
		EditorTextView editorTextView = constraintLayout.findViewById(R.id.description_text_view);

		LayoutImageResponse layoutImageResponse = new LayoutImageResponse();
		layoutImageResponse.setImageUrl(templateImageView.getImageUri());

		LayoutMessageResponse layoutMessageResponse = new LayoutMessageResponse();
		layoutMessageResponse.setContent(editorTextView.getHtmlText());
		layoutMessageResponse.setTypefaceId(editorTextView.getFont().getFontId());

		PictureCardTemplateData templateData = new PictureCardTemplateData();
		templateData.setLayoutImageResponse(layoutImageResponse);
		templateData.setLayoutMessageResponse(layoutMessageResponse);

		if (stickersMap.get(side) != null) {
			if (!stickersMap.get(side).isEmpty()) {
				String stickerJson = stickersMap.get(side);
				Type stickerType = new TypeToken<ArrayList<StickerItem>>() {
				}.getType();
				ArrayList<StickerItem> stickerDataList = new Gson().fromJson(stickerJson, stickerType);
				LayoutStickersResponse stickersResponse = new LayoutStickersResponse();
				stickersResponse.setNoOfStickers(String.valueOf(stickerDataList.size()));
				stickersResponse.setStickerDataString(stickerJson);
				stickersResponse.setStickerDataArrayList(stickerDataList);
				templateData.setLayoutStickersResponse(stickersResponse);
			}
		}

		if (stickerTetxsMap.get(side) != null) {
			if (!stickerTetxsMap.get(side).isEmpty()) {
				String stickerTextsJson = stickerTetxsMap.get(side);
				Type stickerTextType = new TypeToken<ArrayList<StickerTextItem>>() {
				}.getType();
				ArrayList<StickerTextItem> stickerTextsList = new Gson().fromJson(stickerTextsJson, stickerTextType);
				LayoutMovableTextsResponse textsResponse = new LayoutMovableTextsResponse();
				textsResponse.setNoOfMovableTexts(String.valueOf(stickerTextsList.size()));
				textsResponse.setMovableTextDataString(stickerTextsJson);
				textsResponse.setMovableTextDataArrayList(stickerTextsList);
				templateData.setLayoutMovableTextsResponse(textsResponse);
			}
		}

		if (stickerImagesMap.get(side) != null) {
			if (!stickerImagesMap.get(side).isEmpty()) {
				String stickerImagesJson = stickerImagesMap.get(side);
				Type stickerImageType = new TypeToken<ArrayList<StickerImageItem>>() {
				}.getType();
				ArrayList<StickerImageItem> stickerImagesList = new Gson().fromJson(stickerImagesJson, stickerImageType);
				LayoutMovableImagesResponse imagesResponse = new LayoutMovableImagesResponse();
				imagesResponse.setNoOfMovableImages(String.valueOf(stickerImagesList.size()));
				imagesResponse.setMovableImageDataString(stickerImagesJson);
				imagesResponse.setMovableImageDataArrayList(stickerImagesList);
				templateData.setLayoutMovableImagesResponse(imagesResponse);
			}
		}

		// A side without movable images counts as empty, except when saving instance state
		if (stickerImagesMap.get(side) == null || (stickerImagesMap.get(side) != null && stickerImagesMap.get(side).isEmpty())) {
			if (!isSavingInstance) {
				return null;
			}
		}

		return templateData;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only results for request code 0 with RESULT_OK are applied. A cancelled edit leaves the
		// area and the maps unchanged.
		if (requestCode == 0 && resultCode == RESULT_OK) {
			String text = data.getStringExtra(PICTURE_CARD_TEMPLATE_TEXT);
			FontTypeface fontTypeface = data.getParcelableExtra(TEMPLATE_TEXT_TYPEFACE);
			String imageUri = data.getStringExtra(TEMPLATE_IMAGE);
			String stickers = data.getStringExtra(STICKERS);
			String stickerTexts = data.getStringExtra("STICKER_TEXTS");
			String stickerImages = data.getStringExtra("STICKER_IMAGES");
			// The side comes from the result because PICTURE_CARD_SIDE is not saved in the bundle
			// and would be back to 0 after recreation. FRONT_BOTTOM_SIDE is used when the extra is
			// missing.
			PICTURE_CARD_SIDE = data.getIntExtra("picture_side", FRONT_BOTTOM_SIDE);

			setSideOfPictureCardWithData(text, fontTypeface, imageUri, stickers, stickerTexts, stickerImages);
		}
	}

	/**
	 * Hides whichever add prompts are visible, draws the front bottom area to a bitmap, writes it
	 * as JPEG at quality 100 to a temp file, shows the hidden prompts again and returns the file
	 * as a file URI string. Only the prompts that were visible before are shown again.
	 */
	private String getFrontThumbnail() {
		TemplateImageView templateImageView = (TemplateImageView) frontBottomFrameLayout.findViewById(R.id.background_image_holder);
		EditorTextView textView = (EditorTextView) frontBottomFrameLayout.findViewById(R.id.description_text_view);
		LinearLayout addImageContainer = (LinearLayout) frontBottomFrameLayout.findViewById(R.id.add_image_container);
		LinearLayout addTextContainer = (LinearLayout) frontBottomFrameLayout.findViewById(R.id.add_text_container);

		boolean isAddImageLayoutVisible = false;
		boolean isAddTextLayoutVisible = false;

		if (addImageContainer.getVisibility() == View.VISIBLE) {
			isAddImageLayoutVisible = true;
			addImageContainer.setVisibility(View.GONE);
		}

		if (addTextContainer.getVisibility() == View.VISIBLE) {
			isAddTextLayoutVisible = true;
			addTextContainer.setVisibility(View.GONE);
		}

		Bitmap bitmap = Utility.createViewBitmap(frontBottomFrameLayout);
		File imageFile = Utility.createTempImageFile();
		try {
			FileOutputStream fileOutputStream = new FileOutputStream(imageFile);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
			fileOutputStream.flush();
			fileOutputStream.close();
		} catch (Exception exception) {
			exception.printStackTrace();
		}

		if (isAddImageLayoutVisible) {
			addImageContainer.setVisibility(View.VISIBLE);
		}
		if (isAddTextLayoutVisible) {
			addTextContainer.setVisibility(View.VISIBLE);
		}

		return Uri.fromFile(imageFile).toString();
	}

	@Override
	public void onBackPressed() {
		// Any back action asks first. "Yes" runs the default back handling, which leaves the
		// screen, and "No" only closes the dialog.
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(DoubleSidedPictureCardEditActivity.this);
		alertDialogBuilder.setMessage(R.string.picture_card_exit_message);
		alertDialogBuilder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				DoubleSidedPictureCardEditActivity.super.onBackPressed();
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
	 * Opens the preview with the card the presenter returned and finishes this screen, so going
	 * back from the preview does not return to the editor.
	 */
	@Override
	public void onSuccessfullySavingCard(PictureCard pictureCard) {
		displayLoadingProgressBar(false);
		Utility.showToast("Greeting Card Saved");
		Intent intent = new Intent(DoubleSidedPictureCardEditActivity.this,
				DoubleSidedPictureCardPreviewActivity.class);
		intent.putExtra(PICTURE_CARD_DATA, pictureCard);
		startActivity(intent);
		finish();
	}

	@Override
	public void onFetchingPictureCardData(PictureCard pictureCard) {
		noInternetContainer.setVisibility(View.GONE);
		displayLoadingProgressBar(false);

		displayLoadingProgressBar(false);
		title = pictureCard.getPictureCardName();
		onFetchingPictureCardInfo(pictureCard);
	}

	/**
	 * Replaces the plane's stickers with the ones in the JSON. Placement waits for the next global
	 * layout so the plane has its real size, and the listener removes itself so stickers are added
	 * only once. Positions are percentages of the plane, measured from its center. For example, X
	 * "25" on a 400 px wide plane gives 0.25 × 400 − 200 = −100 px of translation.
	 */
	private void setStickersFromList(String stickerString, FrameLayout stickersParentView) {
		stickersParentView.removeAllViews();
		Type stickerType = new TypeToken<ArrayList<StickerItem>>() {
		}.getType();
		ArrayList<StickerItem> stickerItemArrayList = new Gson().fromJson(stickerString, stickerType);

		stickersParentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// Width and height are divided as ints before widening, so an odd size rounds
				// down. A 401 px plane gives a pivot of 200.
				float pivotX = stickersParentView.getWidth() / 2;
				float pivotY = stickersParentView.getHeight() / 2;
				int planeWidth = stickersParentView.getWidth();
				int planeHeight = stickersParentView.getHeight();
				for (StickerItem stickerItem : stickerItemArrayList) {
					StickerView stickerView = new StickerView(InmateApplication.getInstance(), stickersParentView.getWidth());
					stickerView.setStickerId(stickerItem.getStickerId());
					stickerView.setStickerTitle(stickerItem.getStickerTitle());
					stickerView.setStickerImageUrl(stickerItem.getStickerImageUrl());
					stickerView.setImageGlide(stickerItem.getStickerImageUrl());
					// Stickers here are display-only. Their controls are hidden and they are
					// disabled, because editing happens in the page editor.
					stickerView.setControlItemsHidden(true);
					stickerView.setEnabled(false);
					stickerView.invalidate();
					stickersParentView.addView(stickerView);
					float newTranslationX = (Float.parseFloat(stickerItem.getStickerPositionX()) / 100) * planeWidth - pivotX;
					float newTranslationY = (Float.parseFloat(stickerItem.getStickerPositionY()) / 100) * planeHeight - pivotY;
					float stickerRotation = Float.parseFloat(stickerItem.getStickerRotation());
					// Stickers are square. The side is the width percentage of the plane plus 30
					// dp, so "10" on a 400 px plane gives 40 px plus 30 dp.
					float stickerSize = ((Float.parseFloat(stickerItem.getStickerWidth()) / 100) * planeWidth) +
							Utility.convertDpToPixel(30.0f, InmateApplication.getInstance());

					stickerView.setTranslationX(newTranslationX);
					stickerView.setTranslationY(newTranslationY);
					stickerView.setRotation(stickerRotation);
					FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) stickerView.getLayoutParams();
					layoutParams.width = (int) stickerSize;
					layoutParams.height = layoutParams.width;
					stickerView.setLayoutParams(layoutParams);
				}
				stickersParentView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
			}
		});
	}

	/**
	 * Works like the sticker placement, but width and height come from separate percentages of the
	 * plane's width and height, each plus 30 dp. Each text uses the font made from its typeface
	 * id.
	 */
	private void setStickerTextsFromList(String stickerTextsString, FrameLayout movableTextsParentView) {
		movableTextsParentView.removeAllViews();
		Type stickerTextType = new TypeToken<ArrayList<StickerTextItem>>() {
		}.getType();
		ArrayList<StickerTextItem> stickerTextItemArrayList = new Gson().fromJson(stickerTextsString, stickerTextType);

		movableTextsParentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				float pivotX = movableTextsParentView.getWidth() / 2;
				float pivotY = movableTextsParentView.getHeight() / 2;
				int planeWidth = movableTextsParentView.getWidth();
				int planeHeight = movableTextsParentView.getHeight();
				for (StickerTextItem stickerTextItem : stickerTextItemArrayList) {
					StickerTextView stickerTextView = new StickerTextView(InmateApplication.getInstance(), movableTextsParentView.getWidth());
					FontTypeface font = new FontTypeface();
					font.setFontId(stickerTextItem.getTypefaceId());
					stickerTextView.setText(stickerTextItem.getContent(), font);
					stickerTextView.setControlItemsHidden(true);
					stickerTextView.setEnabled(false);
					stickerTextView.invalidate();
					movableTextsParentView.addView(stickerTextView);
					float newTranslationX = (Float.parseFloat(stickerTextItem.getTextPositionX()) / 100) * planeWidth - pivotX;
					float newTranslationY = (Float.parseFloat(stickerTextItem.getTextPositionY()) / 100) * planeHeight - pivotY;
					float stickerTextRotation = Float.parseFloat(stickerTextItem.getTextRotation());
					float stickerTextWidth = ((Float.parseFloat(stickerTextItem.getTextWidth()) / 100) * planeWidth) +
							Utility.convertDpToPixel(30.0f, InmateApplication.getInstance());
					float stickerTextHeight = ((Float.parseFloat(stickerTextItem.getTextHeight()) / 100) * planeHeight) +
							Utility.convertDpToPixel(30.0f, InmateApplication.getInstance());

					stickerTextView.setTranslationX(newTranslationX);
					stickerTextView.setTranslationY(newTranslationY);
					stickerTextView.setRotation(stickerTextRotation);
					FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) stickerTextView.getLayoutParams();
					layoutParams.width = (int) stickerTextWidth;
					layoutParams.height = (int) stickerTextHeight;
					stickerTextView.setLayoutParams(layoutParams);
				}
				movableTextsParentView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
			}
		});
	}

	/**
	 * Works like the movable-text placement, with separate width and height percentages plus 30
	 * dp. Each image is loaded from its URL.
	 */
	private void setStickerImagesFromList(String stickerImagesString, FrameLayout movableImagesParentView) {
		movableImagesParentView.removeAllViews();
		Type stickerImageType = new TypeToken<ArrayList<StickerImageItem>>() {
		}.getType();
		ArrayList<StickerImageItem> stickerImageItemArrayList = new Gson().fromJson(stickerImagesString, stickerImageType);

		movableImagesParentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				float pivotX = movableImagesParentView.getWidth() / 2;
				float pivotY = movableImagesParentView.getHeight() / 2;
				int planeWidth = movableImagesParentView.getWidth();
				int planeHeight = movableImagesParentView.getHeight();
				for (StickerImageItem stickerImageItem : stickerImageItemArrayList) {
					StickerImageView stickerImageView = new StickerImageView(InmateApplication.getInstance(), movableImagesParentView.getWidth());
					stickerImageView.setStickerImageUrl(stickerImageItem.getImageUrl());
					stickerImageView.setImageGlide(stickerImageItem.getImageUrl());
					stickerImageView.setControlItemsHidden(true);
					stickerImageView.setEnabled(false);
					stickerImageView.invalidate();
					movableImagesParentView.addView(stickerImageView);
					float newTranslationX = (Float.parseFloat(stickerImageItem.getImagePositionX()) / 100) * planeWidth - pivotX;
					float newTranslationY = (Float.parseFloat(stickerImageItem.getImagePositionY()) / 100) * planeHeight - pivotY;
					float stickerImageRotation = Float.parseFloat(stickerImageItem.getImageRotation());
					float stickerImageWidth = ((Float.parseFloat(stickerImageItem.getImageWidth()) / 100) * planeWidth) +
							Utility.convertDpToPixel(30.0f, InmateApplication.getInstance());
					float stickerImageHeight = ((Float.parseFloat(stickerImageItem.getImageHeight()) / 100) * planeHeight) +
							Utility.convertDpToPixel(30.0f, InmateApplication.getInstance());

					stickerImageView.setTranslationX(newTranslationX);
					stickerImageView.setTranslationY(newTranslationY);
					stickerImageView.setRotation(stickerImageRotation);
					FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) stickerImageView.getLayoutParams();
					layoutParams.width = (int) stickerImageWidth;
					layoutParams.height = (int) stickerImageHeight;
					stickerImageView.setLayoutParams(layoutParams);
				}
				movableImagesParentView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
			}
		});
	}

	@Override
	public void showNoInternetConnectionLayout() {
		displayLoadingProgressBar(false);
		// Hiding the overlay first means a failed fetch shows only the retry layout.
		noInternetContainer.setVisibility(View.VISIBLE);
	}

	@Override
	public void displayLoadingProgressBar(boolean isLoading) {
		if (isLoading) {
			progressBarGroup.setVisibility(View.VISIBLE);
		} else {
			progressBarGroup.setVisibility(View.GONE);
		}
	}

	/**
	 * Dismisses any API error snackbar held in the field, then shows a short message on the panes'
	 * parent view.
	 */
	private void showMessage(String message) {
		if (snackbar != null) {
			snackbar.dismiss();
		}
		Snackbar snackbar = Snackbar.make((View) pictureCardBackView.getParent(), message, Snackbar.LENGTH_SHORT);
		Utility.initializeSnackBar(snackbar, this);
		snackbar.show();
	}

	@Override
	public void showApiErrorMessage(String errorMessage) {
		// An indefinite snackbar stays until the user taps retry, which hands the repeat to the
		// presenter, or until it is replaced by a later error.
		if (this.snackbar != null && this.snackbar.isShown()) {
			this.snackbar.dismiss();
		}
		this.snackbar = Snackbar.make(pictureCardFrontView, errorMessage,
				Snackbar.LENGTH_INDEFINITE);
		Utility.initializeSnackBar(this.snackbar, this);
		this.snackbar.setAction(R.string.retry, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				snackbar.dismiss();
				doubleSidedPictureCardPresenter.retryApi();
			}
		});
		this.snackbar.show();
	}

	@Override
	protected void onPause() {
		// Cleared on every pause, so only a save that follows this pause marks the coming destroy
		// as a recreation.
		isSaveInstanceStateCalled = false;
		super.onPause();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		isSaveInstanceStateCalled = true;
		outState.putBoolean(FRONT_VIEW_SHOWING, isFrontViewShowing);
		// Captures the card through getPictureCardData, so areas that are not finished are kept as
		// well.
		outState.putParcelable(PICTURE_CARD_DATA, getPictureCardData());
		outState.putBoolean(IS_PROGRESS_BAR_VISIBLE, progressBarGroup.getVisibility() == View.VISIBLE);
		Prefs.getInstance().saveAddressString("");
		super.onSaveInstanceState(outState);
	}

	@Override
	public Object onRetainCustomNonConfigurationInstance() {
		// Hands the presenter to the next instance, which picks it up in initializePresenter.
		return doubleSidedPictureCardPresenter;
	}

	@Override
	protected void onDestroy() {
		// On a real exit the presenter is detached and the pending address string cleared. On
		// recreation both are left for the next instance.
		if (!isSaveInstanceStateCalled) {
			doubleSidedPictureCardPresenter.onDetachView();
			Prefs.getInstance().saveAddressString("");
		}
		addressBookPresenter.unregisterObserver(this);
		super.onDestroy();
	}

	/**
	 * Parses the Address JSON saved in Prefs and shows it through the same path as an address book
	 * callback. An empty string does nothing.
	 */
	public void showAddressFromSavedInstance() {
		if (!Prefs.getInstance().getAddressString().isEmpty()) {
			String addressJson = Prefs.getInstance().getAddressString();
			Gson gson = new Gson();
			Address address = gson.fromJson(addressJson, Address.class);
			onFetchingAddress(address);
		}
	}
}
