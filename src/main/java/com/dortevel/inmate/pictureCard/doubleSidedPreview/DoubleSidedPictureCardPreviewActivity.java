/*
 * Shows a read-only preview of a two-sided picture card received through the Intent, lets the user
 * flip between its faces, and sends it to the cart through a presenter. onCreate finds the views,
 * wires listeners, reads the card from the Intent and then from saved state, inflates the flip
 * animators, fills all four page areas and attaches the presenter. The front top area gets a
 * formatted address; the other three get a background image, a message and JSON-encoded sticker,
 * text and image overlays that are placed once their parent planes have a size. The
 * moveToCartApiCalled flag is shared by the click handler, the presenter callbacks, saved state,
 * presenter retention and onDestroy, and it decides whether a pending cart call survives
 * recreation.
 */
package com.dortevel.inmate.pictureCard.doubleSidedPreview;

import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dortevel.inmate.R;
import com.dortevel.inmate.bean.Address;
import com.dortevel.inmate.bean.FontTypeface;
import com.dortevel.inmate.bean.LayoutImageResponse;
import com.dortevel.inmate.bean.LayoutMessageResponse;
import com.dortevel.inmate.bean.PictureCard;
import com.dortevel.inmate.bean.PictureCardTemplateData;
import com.dortevel.inmate.bean.StickerImageItem;
import com.dortevel.inmate.bean.StickerItem;
import com.dortevel.inmate.bean.StickerTextItem;
import com.dortevel.inmate.cart.CartItemListActivity;
import com.dortevel.inmate.main.InmateApplication;
import com.dortevel.inmate.pictureCard.doubleSided.DoubleSidedPictureCardEditActivity;
import com.dortevel.inmate.stickers.StickerView;
import com.dortevel.inmate.util.Utility;
import com.dortevel.inmate.widget.EditorTextView;
import com.dortevel.inmate.widget.GlideApp;
import com.dortevel.inmate.widget.StickerImageView;
import com.dortevel.inmate.widget.StickerTextView;
import com.dortevel.inmate.widget.TemplateImageView;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * Implements the contract's View so the presenter can report the cart call back through onSuccess,
 * displayLoadingProgressBar, showMessage and showApiErrorMessage.
 */
public class DoubleSidedPictureCardPreviewActivity extends AppCompatActivity implements View.OnClickListener , DoubleSidedPictureCardPreviewContact.View{

    private DoubleSidedPictureCardPreviewPresenter doubleSidedPictureCardPreviewPresenter;
    /**
     * The same key serves the incoming Intent extra, the extra passed to the edit screen and the
     * saved-state Bundle.
     */
    private final String PICTURE_CARD = "picture_card";
    private final String MOVE_TO_CART_API_CALLED = "move_to_cart_api_called";
    private PictureCard pictureCard;
    private Toolbar toolbar;
    private ImageView flipButton;
    /**
     * Created with no Looper argument, so it posts to the thread that builds the activity;
     * flipPostcard uses it to run its end-of-flip step.
     */
    private final Handler handler = new Handler();
    private LinearLayout pictureCardBackView;
    private LinearLayout pictureCardFrontView;
    private AnimatorSet backViewInFromRightAnimation;
    private AnimatorSet backViewOutToLeftAnimation;
    private AnimatorSet frontViewInFromLeftAnimation;
    private AnimatorSet frontViewOutToRightAnimation;
    /**
     * Starts true and changes only inside the delayed runnables of flipPostcard. It is not written
     * to the saved-state Bundle, so a recreated activity always starts on the front face.
     */
    private boolean frontViewShowing = true;
    private Snackbar snackbar;
    private MaterialButton moveToCartButton;
    private FrameLayout progressBarGroup;
    /**
     * True from a cart click or retry until onSuccess, showMessage or showApiErrorMessage clears
     * it; while true the spinner is restored, the presenter is retained and onDestroy skips
     * onDetachView.
     */
    private boolean moveToCartApiCalled = false;
    private TextView priceTextView;
    /**
     * The front top area holds the address; the other three are template pages filled by
     * setPageTemplateData.
     */
    private ConstraintLayout backTopFrameLayout, backBottomFrameLayout, frontTopFrameLayout, frontBottomFrameLayout;

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_double_sided_picture_card_preview );
        initializeViews();
        setListeners();
        // The Intent is read first and the saved Bundle second, so on recreation the saved card
        // replaces the Intent's copy.
        getValueFromIntent();
        getValueSaveStateInstance( savedInstanceState );
        // Must follow initializeViews, because each AnimatorSet is bound to a card view that has
        // to be found first.
        initAnimation();
        // Dereferences pictureCard without a null check, so a card must have arrived by Intent or
        // by saved state before this runs.
        setFrontAndBackTemplates();
        // Comes after the views exist because the presenter is handed this activity as its view
        // and may call back into it.
        initializePresenter();
        // The price is inserted into the format string from R.string.price_with_dollar.
        priceTextView.setText( String.format( getString( R.string.price_with_dollar ) , pictureCard.getPrice() ) );
    }

    private void initializePresenter(){
        // Returns what onRetainCustomNonConfigurationInstance gave the previous instance, which is
        // non-null only while a cart call was pending, so an in-flight request keeps its
        // presenter.
        doubleSidedPictureCardPreviewPresenter = ( DoubleSidedPictureCardPreviewPresenter ) getLastCustomNonConfigurationInstance();
        // Only a fresh presenter is started and attached; a retained one has already been through
        // both steps.
        if( doubleSidedPictureCardPreviewPresenter == null ){
            doubleSidedPictureCardPreviewPresenter = new DoubleSidedPictureCardPreviewPresenter();
            doubleSidedPictureCardPreviewPresenter.start();
            doubleSidedPictureCardPreviewPresenter.onAttachView();
        }
        // Runs in both cases, so a retained presenter reports to this new activity instead of the
        // destroyed one.
        doubleSidedPictureCardPreviewPresenter.setView( this );
    }

    private void initializeViews(){
        toolbar = findViewById( R.id.picture_card_preview_toolbar );
        flipButton = findViewById( R.id.flip_button );
        moveToCartButton = findViewById( R.id.move_to_cart );
        progressBarGroup = findViewById( R.id.progress_bar_view );
        pictureCardBackView = findViewById( R.id.picture_card_back_view );
        pictureCardFrontView = findViewById( R.id.picture_card_front_view );
        priceTextView = findViewById( R.id.price_value_text_view );

        // Front areas are found by ID inside the front view.
        frontTopFrameLayout = pictureCardFrontView.findViewById( R.id.picture_card_address_template );
        frontBottomFrameLayout = pictureCardFrontView.findViewById( R.id.picture_card_image_template );
        // Back areas are taken by child position, so the back view's first two children must be
        // ConstraintLayouts in top-then-bottom order, otherwise the cast throws
        // ClassCastException.
        backTopFrameLayout = ( ConstraintLayout ) pictureCardBackView.getChildAt( 0 );
        backBottomFrameLayout = ( ConstraintLayout ) pictureCardBackView.getChildAt( 1 );

        toolbar.inflateMenu( R.menu.preview_menu );
    }

    private void setListeners(){
        toolbar.setNavigationOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View view ) {
                finish();
            }
        } );
        // No item ID is checked, so any menu item opens the editor with the current card and
        // finishes this preview.
        toolbar.setOnMenuItemClickListener( new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick( MenuItem item ) {
                Intent intent = new Intent( DoubleSidedPictureCardPreviewActivity.this , DoubleSidedPictureCardEditActivity.class );
                intent.putExtra( PICTURE_CARD , pictureCard );
                startActivity( intent );
                finish();
                return true;
            }
        } );
        flipButton.setOnClickListener( this );
        moveToCartButton.setOnClickListener( this );
    }

    private void getValueFromIntent(){
        if( getIntent() != null ){
            // getParcelableExtra yields null when the extra is absent, which would fail later in
            // setFrontAndBackTemplates.
            pictureCard = getIntent().getParcelableExtra( PICTURE_CARD );
        }
    }

    private void getValueSaveStateInstance( Bundle savedInstance ){
        if( savedInstance != null ){
            pictureCard = savedInstance.getParcelable( PICTURE_CARD );
            moveToCartApiCalled = savedInstance.getBoolean( MOVE_TO_CART_API_CALLED );
        }
        // Runs even without saved state, but the flag starts false, so only a restored pending
        // call brings the spinner back.
        if( moveToCartApiCalled ) displayLoadingProgressBar( true );
    }

    /**
     * Builds the multi-line address text for the front top area and fills the other three areas.
     * With name "A B", inmate ID "123", facility "F", street one "S1", empty street two, city "C",
     * state "ST", zip "Z" and country "N", the text is "A B\nInmate ID: 123\n\nF\nS1\nC ST Z\nN".
     */
    private void setFrontAndBackTemplates(){
        TextView addressTextView = pictureCardFrontView.findViewById( R.id.address_text_view );
        // Hides the add-address prompt because nothing can be edited here.
        pictureCardFrontView.findViewById( R.id.add_address_group ).setVisibility( View.GONE );
        Address address = pictureCard.getPictureCardAreaResponse().getFrontTopTemplateData().getAddress();
        String addressString = "";
        String fullNameString = address.getFullName() + "\n";
        addressString += fullNameString;
        // An empty inmate ID drops both its line and the blank line after it; the getter must not
        // return null, since isEmpty is called on it.
        String inmateIdString = address.getInmateId().isEmpty() ? "" : "Inmate ID: " + address.getInmateId() + "\n\n";
        addressString += inmateIdString;
        String facilityString = address.getFacilityName();
        addressString += facilityString;
        String streetOneString = "\n" +  address.getStreetAddressLineOne();
        addressString += streetOneString;
        String streetTwoString = address.getStreetAddressLineTwo();
        // An empty second street line adds nothing, so no blank line appears between street and
        // city.
        addressString += streetTwoString.isEmpty() ? "" : "\n" + streetTwoString;
        String cityString = "\n" + address.getCityName() + " ";
        addressString += cityString;
        String stateInitialString = address.getStateInitial() + " ";
        addressString += stateInitialString;
        String zipCodeString = address.getZipCode();
        addressString += zipCodeString;
        String countryString = "\n" + address.getCountryName();
        addressString += countryString;
        addressTextView.setText( addressString );
        // The three non-address areas share one filler, each with its own template data.
        setPageTemplateData( pictureCard.getPictureCardAreaResponse().getFrontBottomTemplateData() , frontBottomFrameLayout);
        setPageTemplateData( pictureCard.getPictureCardAreaResponse().getBackTopTemplateData() , backTopFrameLayout );
        setPageTemplateData( pictureCard.getPictureCardAreaResponse().getBackBottomTemplateData() , backBottomFrameLayout);

    }

    /**
     * Hides the editor prompts, gives the page a white background and then layers the message,
     * background image and the three overlay planes from the template data; the template data and
     * its message and image responses must not be null.
     */
    private void setPageTemplateData( PictureCardTemplateData pictureCardTemplateData , ConstraintLayout pageTemplateView){
        LinearLayout addImageContainer =  pageTemplateView.findViewById( R.id.add_image_container );
        LinearLayout addTextContainer =  pageTemplateView.findViewById( R.id.add_text_container );
        TemplateImageView backgroundImageHolder = pageTemplateView.findViewById( R.id.background_image_holder );
        EditorTextView descriptionTextView = pageTemplateView.findViewById( R.id.description_text_view );

        addImageContainer.setVisibility( View.GONE );
        addTextContainer.setVisibility( View.GONE );
        // This white drawable stays visible when no image URL is given and until Glide replaces
        // it.
        backgroundImageHolder.setBackground( new ColorDrawable( Color.WHITE ) );
        FrameLayout movableImagesFrameLayout = pageTemplateView.findViewById( R.id.movable_images_plane );
        // Removes any background the layout gave the movable-images plane.
        movableImagesFrameLayout.setBackground( null  );


        LayoutMessageResponse layoutMessageResponse =  pictureCardTemplateData.getLayoutMessageResponse();
        FontTypeface fontTypeface = new FontTypeface();
        // The font is passed by ID only, wrapped in a new FontTypeface.
        fontTypeface.setFontId( layoutMessageResponse.getTypefaceId() );
        // Empty content leaves the description view untouched, keeping whatever visibility the
        // layout gave it.
        if( !layoutMessageResponse.getContent().isEmpty() ) {
            descriptionTextView.addText( layoutMessageResponse.getContent() , fontTypeface );
            descriptionTextView.setVisibility( View.VISIBLE );
        }

        LayoutImageResponse layoutImageResponse = pictureCardTemplateData.getLayoutImageResponse();
        // An empty URL skips Glide entirely; otherwise a placeholder colour shows while the image
        // loads.
        if( !pictureCardTemplateData.getLayoutImageResponse().getImageUrl().isEmpty() )
        GlideApp.with( this )
                .load( layoutImageResponse.getImageUrl() )
                .placeholder( new ColorDrawable( ContextCompat.getColor( this , R.color.image_placeholder_color ) ) )
                .into( backgroundImageHolder );
        // Each overlay is drawn only when its response is non-null and its JSON string is
        // non-empty.
        if( pictureCardTemplateData.getLayoutStickersResponse() != null && !pictureCardTemplateData.getLayoutStickersResponse().getStickerDataString().isEmpty() )
        setStickersFromList( pictureCardTemplateData.getLayoutStickersResponse().getStickerDataString() ,
                (FrameLayout) pageTemplateView.findViewById( R.id.stickers_plane ) );
        if( pictureCardTemplateData.getLayoutMovableTextsResponse() != null && !pictureCardTemplateData.getLayoutMovableTextsResponse().getMovableTextDataString().isEmpty() )
            setStickerTextsFromList( pictureCardTemplateData.getLayoutMovableTextsResponse().getMovableTextDataString() ,
            (FrameLayout) pageTemplateView.findViewById( R.id.movable_texts_plane ) );
        if( pictureCardTemplateData.getLayoutMovableImagesResponse() != null && !pictureCardTemplateData.getLayoutMovableImagesResponse().getMovableImageDataString().isEmpty() )
            setStickerImagesFromList( pictureCardTemplateData.getLayoutMovableImagesResponse().getMovableImageDataString() ,
            (FrameLayout) pageTemplateView.findViewById( R.id.movable_images_plane ) );
    }

    /**
     * The flip to the back runs backViewInFromRight with frontViewOutToRight, and the flip to the
     * front runs backViewOutToLeft with frontViewInFromLeft. Each AnimatorSet is bound to one card
     * view by setTarget.
     */
    private void initAnimation(){
        backViewInFromRightAnimation = ( AnimatorSet ) AnimatorInflater.loadAnimator( this , R.animator.back_in_from_left_animator );
        backViewInFromRightAnimation.setTarget( pictureCardBackView );
        frontViewOutToRightAnimation = ( AnimatorSet ) AnimatorInflater.loadAnimator( this , R.animator.front_out_to_right_animator );
        frontViewOutToRightAnimation.setTarget( pictureCardFrontView );
        backViewOutToLeftAnimation = ( AnimatorSet ) AnimatorInflater.loadAnimator( this , R.animator.back_out_to_left_animator );
        backViewOutToLeftAnimation.setTarget( pictureCardBackView );
        frontViewInFromLeftAnimation = ( AnimatorSet ) AnimatorInflater.loadAnimator( this , R.animator.front_in_from_right_animator );
        frontViewInFromLeftAnimation.setTarget( pictureCardFrontView );

        // A large camera distance keeps the flipped card from being clipped during rotation
        float scale = getResources().getDisplayMetrics().heightPixels;
        // A display 2000 pixels tall gives a camera distance of 7000.
        float cameraDistance =scale * 3.5f;

        pictureCardFrontView.setCameraDistance( cameraDistance );
        pictureCardBackView.setCameraDistance( cameraDistance );

    }

    @Override
    public void onClick( View view ) {
        switch ( view.getId() ){
            case R.id.flip_button:
                flipPostcard();
                break;
            case R.id.move_to_cart:
                moveToCartApiCalled = true;
                // The card ID and the literal "4" are passed to the presenter as they stand.
                doubleSidedPictureCardPreviewPresenter.makeMoveToCartCall( pictureCard.getPictureCardId() , "4" );
                break;
        }
    }

    /**
     * Both faces are made visible so both can rotate at once. The button is disabled and elevation
     * zeroed for the duration; the delayed runnable then records the new face, hides the one now
     * behind, restores elevation and re-enables the button. The delay comes from
     * R.integer.anim_length, not from animator listeners, so state changes after that delay
     * whatever the animators' actual durations are.
     */
    private void flipPostcard(){
        pictureCardBackView.setVisibility( View.VISIBLE );
        pictureCardFrontView.setVisibility( View.VISIBLE );
        if( frontViewShowing ){
            // Disabling the button stops a second flip from starting on top of a running one,
            // which would leave frontViewShowing out of step with what is shown.
            flipButton.setEnabled( false );
            pictureCardBackView.setElevation( 0f );
            pictureCardFrontView.setElevation( 0f );
            backViewInFromRightAnimation.start();
            frontViewOutToRightAnimation.start();
            handler.postDelayed( new Runnable() {
                @Override
                public void run() {
                    // The face flag changes only when the rotation period ends, so a click that
                    // arrives earlier would still see the old face.
                    frontViewShowing = false;
                    flipButton.setEnabled( true );
                    pictureCardFrontView.setVisibility( View.INVISIBLE );
                    pictureCardBackView.setElevation( getResources().getDimension( R.dimen.dimension_12 ) );
                    pictureCardFrontView.setElevation( getResources().getDimension( R.dimen.dimension_12 ) );
                }
            } , getResources().getInteger( R.integer.anim_length ) );

        }else{
            // The back-to-front path mirrors the branch above with the other animator pair, and it
            // hides the back view at the end.
            flipButton.setEnabled( false );
            pictureCardBackView.setElevation( 0f );
            pictureCardFrontView.setElevation( 0f );
            backViewOutToLeftAnimation.start();
            frontViewInFromLeftAnimation.start();
            handler.postDelayed( new Runnable() {
                @Override
                public void run() {
                    frontViewShowing  = true;
                    flipButton.setEnabled( true );
                    pictureCardBackView.setVisibility( View.INVISIBLE );
                    pictureCardBackView.setElevation( getResources().getDimension( R.dimen.dimension_12 ) );
                    pictureCardFrontView.setElevation( getResources().getDimension( R.dimen.dimension_12 ));
                }
            } , getResources().getInteger( R.integer.anim_length ) );
        }
    }

    @Override
    public void onSuccess() {
        moveToCartApiCalled = false;
        displayLoadingProgressBar( false );
        showMessage( getString( R.string.moved_to_cart_success ) );
        startActivity( new Intent( this , CartItemListActivity.class ) );
        finish();
    }

    @Override
    public void setPresenter( DoubleSidedPictureCardPreviewContact.Presenter presenter ) {

    }

    @Override
    public void displayLoadingProgressBar( boolean toShowProgressBar ) {
        if( toShowProgressBar )
            progressBarGroup.setVisibility( View.VISIBLE );
        else
            progressBarGroup.setVisibility( View.GONE );

    }

    @Override
    public void showMessage( String message ) {
        if( snackbar != null && snackbar.isShown() ){
            snackbar.dismiss();
        }
        moveToCartApiCalled = false;
        // Anchored to the back card view and styled by Utility.initializeSnackBar before it is
        // shown.
        snackbar = Snackbar.make( pictureCardBackView , message , Snackbar.LENGTH_SHORT );
        Utility.initializeSnackBar( snackbar , this );
        snackbar.show();
    }

    @Override
    public void showApiErrorMessage( String message ) {
        if( snackbar != null && snackbar.isShown() ){
            snackbar.dismiss();
        }
        moveToCartApiCalled = false;
        // LENGTH_INDEFINITE keeps the error up until the user retries or another message replaces
        // it.
        snackbar = Snackbar.make( pictureCardBackView , message , Snackbar.LENGTH_INDEFINITE );
        Utility.initializeSnackBar( snackbar , this );
        snackbar.setAction( R.string.retry, new View.OnClickListener() {
            @Override
            public void onClick( View view ) {
                snackbar.dismiss();
                // Retry marks the call as pending again before asking the presenter to repeat it,
                // so a rotation during the retry still keeps the presenter.
                moveToCartApiCalled = true;
                doubleSidedPictureCardPreviewPresenter.retryApi();
            }
        });
        snackbar.show();
    }

    // Positions and sizes are stored as percentages of the parent; they are applied once the parent has been laid out
    private void setStickersFromList( String stickerDataString , FrameLayout stickersParentView ){
        // The anonymous TypeToken subclass keeps the generic element type so Gson builds
        // StickerItem objects rather than maps.
        Type stickerItemListType = new TypeToken<ArrayList<StickerItem>>(){}.getType();
        ArrayList<StickerItem> stickerItemArrayList = new Gson().fromJson( stickerDataString , stickerItemListType );
        // The overlays need the plane's width and height, which are zero before layout, so
        // placement waits for a global layout pass and the listener removes itself after that
        // first pass so stickers are added only once.
        stickersParentView.getViewTreeObserver().addOnGlobalLayoutListener( new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Each overlay is moved by translation measured from the centre of the parent, and
                // these halves are that centre.
                float initializedCenterListX = stickersParentView.getWidth() / 2;
                float initializedCenterListY = stickersParentView.getHeight() / 2;
                int parentWidth = stickersParentView.getWidth();
                int parentHeight = stickersParentView.getHeight();
                StickerView stickerDraweeView;
                for( StickerItem FrameItem : stickerItemArrayList ){
                    // Each sticker view is built with the application context and the parent
                    // width, then made non-interactive by hiding its controls and disabling it.
                    stickerDraweeView = new StickerView( InmateApplication.getInstance() , parentWidth );
                    stickerDraweeView.setStickerId( FrameItem.getStickerId() );
                    stickerDraweeView.setStickerTitle( FrameItem.getStickerTitle() );
                    stickerDraweeView.setStickerImageUrl( FrameItem.getStickerImageUrl() );
                    stickerDraweeView.setImageGlide( FrameItem.getStickerImageUrl() );
                    stickerDraweeView.setControlItemsHidden( true );
                    stickerDraweeView.setEnabled( false );
                    stickerDraweeView.invalidate();
                    stickersParentView.addView( stickerDraweeView );
                    // In a 1000 by 600 plane, an X of "25" and a Y of "50" give X 250,
                    // translationX 250 - 500 = -250, and Y 300 - 300 = 0; the Y centre is
                    // subtracted here, not in setTranslationY.
                    float stickerFramePositionX = ( Float.parseFloat( FrameItem.getStickerPositionX() ) / 100 ) * parentWidth;
                    float stickerFramePositionY = ( Float.parseFloat( FrameItem.getStickerPositionY() ) / 100 ) * parentHeight - initializedCenterListY;
                    // Rotation is used as given, with no percentage scaling.
                    float stickerFrameRotation = Float.parseFloat( FrameItem.getStickerRotation() );

                    // Stickers are square: a width of "20" in a 1000-wide plane gives 200 plus the
                    // 30 dp PADDING for both width and height.
                    float stickerFrameWidth = Float.parseFloat( FrameItem.getStickerWidth() );
                    float PADDING = Utility.convertDpToPixel( 30f , InmateApplication.getInstance() );
                    stickerFrameWidth =  ( ( stickerFrameWidth / 100 ) * parentWidth + PADDING );

                    stickerDraweeView.setTranslationX( stickerFramePositionX - initializedCenterListX );
                    stickerDraweeView.setTranslationY( stickerFramePositionY );
                    stickerDraweeView.setRotation( stickerFrameRotation );

                    ViewGroup.LayoutParams newLayoutParams = stickerDraweeView.getLayoutParams();
                    newLayoutParams.width = ( int ) stickerFrameWidth;
                    newLayoutParams.height = ( int ) stickerFrameWidth;
                    stickerDraweeView.setLayoutParams( newLayoutParams );
                }
                // Removing the listener keeps later layout passes from adding a second copy of
                // every sticker.
                stickersParentView.getViewTreeObserver().removeOnGlobalLayoutListener( this );
            }
        });
    }

    private void setStickerTextsFromList(String stickerTextsDataString , FrameLayout movableTextsParentView ){
        // Clears any views already in the text plane before the new ones are queued for layout.
        movableTextsParentView.removeAllViews();
        Type stickerTextItemListType = new TypeToken<ArrayList<StickerTextItem>>(){}.getType();
        ArrayList<StickerTextItem> stickerTextItemArrayList = new Gson().fromJson( stickerTextsDataString , stickerTextItemListType );
        movableTextsParentView.getViewTreeObserver().addOnGlobalLayoutListener( new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                float initializedCenterListX = movableTextsParentView.getWidth() / 2;
                float initializedCenterListY = movableTextsParentView.getHeight() / 2;
                int parentWidth = movableTextsParentView.getWidth();
                int parentHeight = movableTextsParentView.getHeight();
                StickerTextView stickerTextView;
                // Each entry becomes a disabled StickerTextView with hidden controls, showing its
                // content in the font given by its typeface ID.
                for( StickerTextItem stickerTextItem : stickerTextItemArrayList ){
                    stickerTextView = new StickerTextView( InmateApplication.getInstance() , parentWidth );
                    FontTypeface fontTypeface = new FontTypeface();
                    fontTypeface.setFontId( stickerTextItem.getTypefaceId() );
                    stickerTextView.setText( stickerTextItem.getContent() , fontTypeface );
                    stickerTextView.setControlItemsHidden( true );
                    stickerTextView.setEnabled( false );
                    stickerTextView.invalidate();
                    movableTextsParentView.addView( stickerTextView );
                    // All numeric fields are strings; Float.parseFloat throws on null or
                    // non-numeric values, which would stop this layout callback.
                    float stickerFramePositionX = ( Float.parseFloat( stickerTextItem.getTextPositionX() ) / 100 ) * parentWidth;
                    float stickerFramePositionY = ( Float.parseFloat( stickerTextItem.getTextPositionY() ) / 100 ) * parentHeight;
                    float stickerFrameRotation = Float.parseFloat( stickerTextItem.getTextRotation() );

                    // Texts keep separate width and height: in a 1000 by 600 plane, "30" and "10"
                    // give 300 and 60, each plus PADDING; a Y of "25" gives 150 - 300 = -150 for
                    // translationY.
                    float stickerFrameWidth = Float.parseFloat( stickerTextItem.getTextWidth() );
                    float stickerFrameHeight = Float.parseFloat( stickerTextItem.getTextHeight() );
                    float PADDING = Utility.convertDpToPixel( 30f , InmateApplication.getInstance() );
                    stickerFrameWidth =  ( ( stickerFrameWidth / 100 ) * parentWidth + PADDING );
                    stickerFrameHeight =  ( ( stickerFrameHeight / 100 ) * parentHeight + PADDING );

                    stickerTextView.setTranslationX( stickerFramePositionX - initializedCenterListX );
                    stickerTextView.setTranslationY( stickerFramePositionY - initializedCenterListY );
                    stickerTextView.setRotation( stickerFrameRotation );

                    ViewGroup.LayoutParams newLayoutParams = stickerTextView.getLayoutParams();
                    newLayoutParams.width = ( int ) stickerFrameWidth;
                    newLayoutParams.height = ( int ) stickerFrameHeight;
                    stickerTextView.setLayoutParams( newLayoutParams );
                }
                movableTextsParentView.getViewTreeObserver().removeOnGlobalLayoutListener( this );
            }
        });

    }

    private void setStickerImagesFromList(String stickerImagesString , FrameLayout movableImagesParentView ){
        // Clears the image plane before new images are queued, so a later call cannot duplicate
        // them.
        movableImagesParentView.removeAllViews();
        Type stickerImageItemListType = new TypeToken<ArrayList<StickerImageItem>>() {
        }.getType();
        ArrayList<StickerImageItem> stickerImageItemArrayList = new Gson().fromJson( stickerImagesString, stickerImageItemListType );
        movableImagesParentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                float initializedCenterListX = movableImagesParentView.getWidth() / 2;
                float initializedCenterListY = movableImagesParentView.getHeight() / 2;
                int parentWidth = movableImagesParentView.getWidth();
                int parentHeight = movableImagesParentView.getHeight();
                StickerImageView stickerImageView;
                // Each image overlay loads its URL through setImageGlide and, like the others, is
                // disabled with its controls hidden.
                for (StickerImageItem stickerImageItem : stickerImageItemArrayList) {
                    stickerImageView = new StickerImageView( InmateApplication.getInstance(), parentWidth);
                    stickerImageView.setStickerImageUrl(stickerImageItem.getImageUrl());
                    stickerImageView.setImageGlide( stickerImageItem.getImageUrl() );
                    stickerImageView.setControlItemsHidden(true);
                    stickerImageView.setEnabled(false);
                    stickerImageView.invalidate();
                    movableImagesParentView.addView(stickerImageView);
                    // Placement follows the text case: percentages of the parent size, minus the
                    // centre for translation, each side plus PADDING.
                    float stickerFramePositionX = (Float.parseFloat(stickerImageItem.getImagePositionX()) / 100) * parentWidth;
                    float stickerFramePositionY = (Float.parseFloat(stickerImageItem.getImagePositionY()) / 100) * parentHeight;
                    float stickerFrameRotation = Float.parseFloat(stickerImageItem.getImageRotation());

                    float stickerFrameWidth = Float.parseFloat(stickerImageItem.getImageWidth());
                    float stickerFrameHeight = Float.parseFloat(stickerImageItem.getImageHeight());
                    float PADDING = Utility.convertDpToPixel(30f, InmateApplication.getInstance());
                    stickerFrameWidth = ((stickerFrameWidth / 100) * parentWidth + PADDING);
                    stickerFrameHeight = ((stickerFrameHeight / 100) * parentHeight + PADDING);

                    stickerImageView.setTranslationX(stickerFramePositionX - initializedCenterListX);
                    stickerImageView.setTranslationY(stickerFramePositionY - initializedCenterListY);
                    stickerImageView.setRotation(stickerFrameRotation);

                    ViewGroup.LayoutParams newLayoutParams = stickerImageView.getLayoutParams();
                    newLayoutParams.width = (int) stickerFrameWidth;
                    newLayoutParams.height = (int) stickerFrameHeight;
                    stickerImageView.setLayoutParams(newLayoutParams);
                }
                    // Removing the listener ensures the images are placed only on the first layout
                    // pass.
                    movableImagesParentView.getViewTreeObserver().removeOnGlobalLayoutListener( this );
            }
        } );

    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        return moveToCartApiCalled ? doubleSidedPictureCardPreviewPresenter : null;
    }

    @Override
    protected void onSaveInstanceState( @NonNull Bundle outState ) {
        outState.putParcelable( PICTURE_CARD , pictureCard );
        outState.putBoolean( MOVE_TO_CART_API_CALLED , moveToCartApiCalled );
        super.onSaveInstanceState( outState );
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if( snackbar != null )
            snackbar.dismiss();
        if( !moveToCartApiCalled )
            doubleSidedPictureCardPreviewPresenter.onDetachView();
    }
}
