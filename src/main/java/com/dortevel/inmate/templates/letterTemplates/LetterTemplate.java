/*
 * Base for letter templates: it keeps the inflated template view, the currently active image and
 * text views, and a frame of movable stickers, while subclasses inflate the layout and fill these
 * fields. After initializeTemplate fetches the editor, address-book and crop singletons,
 * attachViewToObserver registers the template with all three, so arriving addresses, edited text
 * and cropped images are applied to the active views and then handed to the subclass through
 * onFetchingResponse. Sticker positions and sizes are stored as percentages of the parent frame
 * and are rebuilt only after that frame has been laid out. Saved preferences can restore text, one
 * pending sticker and an address.
 */
package com.dortevel.inmate.templates.letterTemplates;

import android.content.Context;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dortevel.inmate.address.AddressBookPresenter;
import com.dortevel.inmate.bean.Address;
import com.dortevel.inmate.bean.FontTypeface;
import com.dortevel.inmate.bean.LetterBackgroundImage;
import com.dortevel.inmate.bean.LetterTemplateData;
import com.dortevel.inmate.bean.Sticker;
import com.dortevel.inmate.bean.StickerItem;
import com.dortevel.inmate.crop.AspectRatio;
import com.dortevel.inmate.crop.image.CropResultReceiver;
import com.dortevel.inmate.data.Prefs;
import com.dortevel.inmate.listener.AddressObserver;
import com.dortevel.inmate.listener.CroppedImageObserver;
import com.dortevel.inmate.listener.ImageOrTextEditorViewListener;
import com.dortevel.inmate.listener.TextEditorObserver;
import com.dortevel.inmate.main.InmateApplication;
import com.dortevel.inmate.stickers.StickerView;
import com.dortevel.inmate.textEditor.EditorPresenter;
import com.dortevel.inmate.util.Utility;
import com.dortevel.inmate.widget.EditorTextView;
import com.dortevel.inmate.widget.TemplateImageView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Random;

public abstract class LetterTemplate implements  AddressObserver, TextEditorObserver, CroppedImageObserver {
    private final String TAG = LetterTemplate.class.getSimpleName();
    protected Context context;
    protected View templateView;
    protected ImageOrTextEditorViewListener imageOrTextEditorViewListener;
    protected TemplateImageView activeImageView;
    protected EditorTextView activeTextView;
    protected String errorMessage;
    protected String templateThumbnailBitmapUrl;
    protected FrameLayout stickersParentView;
    /**
     * Holds the sticker views in the same order they were added to stickersParentView; a tapped
     * sticker is moved to the end, so the last entry is the one drawn on top.
     */
    protected ArrayList<StickerView> stickerViewArrayList;

    private CropResultReceiver cropResultReceiver;
    private EditorPresenter editorPresenter;
    private AddressBookPresenter addressBookPresenter;
    /**
     * Starts true and is set to false only in onFetchingAddress; nothing in this class sets it
     * back to true.
     */
    protected boolean isAddressFieldEmpty = true;

    /**
     * Stores only the context and the listener, so the three presenter fields stay null until
     * initializeTemplate runs.
     */
    protected LetterTemplate(Context context, ImageOrTextEditorViewListener listener) {
        this.context = context;
        this.imageOrTextEditorViewListener = listener;
        Log.e(TAG, "Constructor");
    }

    //obtain the presenter and crop receiver singletons
    protected void initializeTemplate() {
        Log.e(TAG, "Initialize");
        this.editorPresenter = EditorPresenter.getInstance();
        this.addressBookPresenter = AddressBookPresenter.getInstance();
        this.cropResultReceiver = CropResultReceiver.getInstance();
    }

    //attach view to the observer
    public void attachViewToObserver() {
        Log.e(TAG, "Attach View To Observer");
        // initializeTemplate must run before this, because the three singleton fields are assigned
        // nowhere else and would be null here.
        this.editorPresenter.registerObserver(this);
        this.addressBookPresenter.registerObserver(this);
        this.cropResultReceiver.registerObserver(this);
    }

    //detach the view from the observer
    public void detachViewFromObserver() {
        Log.e(TAG, "detachViewFromObserver");
        this.editorPresenter.unregisterObserver(this);
        this.addressBookPresenter.unregisterObserver(this);
        this.cropResultReceiver.unregisterObserver(this);
    }

    @Override
    public void onFetchingAddress(Address address) {
        //  call this function defined in child template class
        showAddressOnAddressView(address);
        // The flag is cleared only after the subclass has shown the address, so a failure inside
        // showAddressOnAddressView leaves it true.
        isAddressFieldEmpty = false;
    }

    @Override
    public void onFetchingText(String textString, FontTypeface fontTypeface) {
        // The subclass must set activeTextView before any edited text arrives, or this line throws
        // a NullPointerException.
        activeTextView.setVisibility(View.GONE);
        activeTextView.setVisibility(View.VISIBLE);
        activeTextView.addText(textString, fontTypeface);
        imageOrTextEditorViewListener.changeAddOrEditTextLabel();
        onFetchingResponse();
    }

    @Override
    public void onCropImageSuccess(Uri croppedImageUri) {
        Log.e(TAG, "image success");
        // Sets both the displayed image and the stored URI string, then hides the progress bar
        // before the subclass hook runs.
        activeImageView.setImageURI(croppedImageUri);
        activeImageView.setImageUri(croppedImageUri.toString());
        imageOrTextEditorViewListener.changeVisibilityOfProgressBar(false);
        onFetchingResponse();
    }

    @Override
    public void onCropImageFail(String uriString) {
    }

    public View getTemplateView() {
        return templateView;
    }

    public AspectRatio getAspectRatio() {
        // Returns null when no image slot has been made active.
        if (activeImageView != null) {
            return activeImageView.getAspectRatio();
        } else {
            return null;
        }
    }

    public String getValidationError() {
        return errorMessage;
    }

    //function to fetch Address
    public abstract void showAddressOnAddressView(Address address);

    public abstract LetterTemplateData getLayoutData();
    public abstract void setLayoutData(LetterTemplateData letterTemplateData);
    protected abstract void inflateView();
    public abstract void setBackgroundImage(LetterBackgroundImage letterBackgroundImage);
    public abstract void setImageFromSavedPreference();

    public CharSequence getText() {
        // Like getMaxLengthOfTextView, this needs a non-null activeTextView.
        return activeTextView.getText();
    }

    public int getMaxLengthOfTextView() {
        return activeTextView.getMaxTextLength();
    }

    public EditorTextView getActiveTextView() {
        return activeTextView;
    }

    public boolean isAddressFieldEmpty() {
        return isAddressFieldEmpty;
    }

    /**
     * Converts each sticker's on-screen placement into percentages of the parent frame, so the
     * layout can be rebuilt at another size by setStickersFromList. Rotation is kept in degrees,
     * and the width and height of the sticker's main view are converted to percentages as well.
     */
    protected ArrayList<StickerItem> getStickerItemArrayList (){
        ArrayList<StickerItem> stickerItemArrayList  = new ArrayList<>();
        // Integer division happens before the cast to float, so an odd width loses half a pixel: a
        // width of 401 gives a centre of 200.
        float stickersParentCenterX = stickersParentView.getWidth()/2;
        float stickersParentCenterY = stickersParentView.getHeight()/2;
        for (StickerView stickerView : stickerViewArrayList){
            // Translation is measured from the parent's centre, so adding the centre gives an
            // absolute position: with a width of 400 and translationX 50, stickerX is 250.
            float stickerX = stickersParentCenterX+stickerView.getTranslationX();
            float stickerY = stickersParentCenterY+stickerView.getTranslationY();
            float stickerZ = stickerView.getRotation();
            float stickerWidth = stickerView.getMainView().getWidth();
            float stickerHeight = stickerView.getMainView().getHeight();
            // Continuing the example, 250 / 400 * 100 gives 62.5, which is stored as the string
            // "62.5".
            stickerX = (stickerX/stickersParentView.getWidth())*100;
            stickerY = (stickerY/stickersParentView.getHeight())*100;
            stickerWidth = (stickerWidth/(float)stickersParentView.getWidth())*100;
            stickerHeight = (stickerHeight/(float)stickersParentView.getHeight())*100;
            StickerItem stickerItem = new StickerItem();
            stickerItem.setStickerId(stickerView.getStickerId());
            stickerItem.setStickerTitle(stickerView.getStickerTitle());
            stickerItem.setStickerImageUrl(stickerView.getStickerImageUrl());
            stickerItem.setStickerPositionX(String.valueOf(stickerX))  ;
            stickerItem.setStickerPositionY(String.valueOf(stickerY));
            stickerItem.setStickerRotation(String.valueOf(stickerZ));
            stickerItem.setStickerWidth(String.valueOf(stickerWidth));
            stickerItem.setStickerHeight(String.valueOf(stickerHeight));
            stickerItemArrayList.add(stickerItem);
        }
        return stickerItemArrayList;
    }

    /**
     * Parses a JSON list of StickerItem and recreates each sticker view inside the parent frame,
     * reversing the percentage conversion of getStickerItemArrayList.
     */
    protected void setStickersFromList(String stickerListString){
        Type type = new TypeToken<ArrayList<StickerItem>>() {}.getType();
        final ArrayList<StickerItem> stickerItemArrayList = new Gson().fromJson(stickerListString, type);
        // The parent's width and height are zero until it has been laid out, so the rebuild waits
        // for the first global layout pass.
        stickersParentView.getViewTreeObserver()
                .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        float stickersParentCenterX = stickersParentView.getWidth()/2;
                        float stickersParentCenterY = stickersParentView.getHeight()/2;
                        int parentWidth = stickersParentView.getWidth();
                        int parentHeight = stickersParentView.getHeight();
                        for (final StickerItem stickerItem : stickerItemArrayList) {
                            StickerView stickerView  = new StickerView(InmateApplication.getInstance(),parentWidth);
                            stickerView.setStickerId(stickerItem.getStickerId());
                            stickerView.setStickerTitle(stickerItem.getStickerTitle());
                            stickerView.setStickerImageUrl(stickerItem.getStickerImageUrl());
                            stickerView.setImageGlide(stickerItem.getStickerImageUrl());

                            stickerView.setControlItemsHidden(true);
                            stickerView.invalidate();
                            stickersParentView.addView(stickerView);
                            float xRatio = Float.parseFloat (stickerItem.getStickerPositionX())/100;
                            float yRatio = Float.parseFloat (stickerItem.getStickerPositionY())/100;
                            // Reverses the saved percentage: 62.5 on a 400 px wide parent gives
                            // 0.625 * 400 - 200 = 50 as translationX.
                            float stickerX = (xRatio*parentWidth)-stickersParentCenterX;
                            float stickerY = (yRatio*parentHeight)-stickersParentCenterY;
                            float stickerRotation = Float.parseFloat (stickerItem.getStickerRotation());
                            // The view is sized from the saved width percentage plus 30 dp, and
                            // the same value is used for the height, so the restored view is
                            // always square.
                            float stickerWidth = (Float.parseFloat (stickerItem.getStickerWidth())/100)*parentWidth+Utility.convertDpToPixel(30, InmateApplication.getInstance());
                            stickerView.setTranslationX(stickerX);
                            stickerView.setTranslationY(stickerY);
                            stickerView.setRotation(stickerRotation);
                            FrameLayout.LayoutParams lp  = (FrameLayout.LayoutParams) stickerView.getLayoutParams();
                            lp.width = (int)stickerWidth;
                            lp.height = (int)stickerWidth;
                            stickerView.setLayoutParams(lp);
                            stickerViewArrayList.add(stickerView);
                            // Deleting removes the sticker from both the tracking list and the
                            // frame, so getStickerItemArrayList no longer saves it.
                            stickerView.setOnStickerDeleteIconClickedListener(() -> {
                                stickerViewArrayList.remove(stickerView);
                                stickersParentView.removeView(stickerView);
                            });
                            // Tapping brings the sticker to the front and moves it to the end of
                            // the list, so the list order keeps matching the drawing order. The
                            // loop that follows hides the controls on every sticker.
                            stickerView.setOnStickerTappedListener(() -> {
                                stickerView.bringToFront();
                                stickerViewArrayList.remove(stickerView);
                                stickerViewArrayList.add(stickerView);
                                for(int i=0;i<stickerViewArrayList.size()&&i<stickerViewArrayList.size();i++){
                                    stickerViewArrayList.get(i).setControlItemsHidden(true);
                                }
                            });
                        }
                        // Removing the listener makes the rebuild run once; otherwise every later
                        // layout pass would add the whole list again.
                        stickersParentView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                });
    }

    public abstract void addSticker(Sticker sticker);

    public ArrayList<StickerView> getStickerViewArrayList(){
        return stickerViewArrayList;
    }

    public abstract void onFetchingResponse();

    public abstract LetterTemplateData getTemplateDataForOrientation();

    public abstract String getTemplateThumbnailImage();

    protected void randomiseStickerPosition(StickerView stickerView){
        Random random = new Random();
        // Random.nextInt throws IllegalArgumentException unless its bound is positive, so the
        // parent must be wider than 50 px and taller than 40 px when this runs.
        int xRange = stickersParentView.getWidth()-50;
        int yRange = stickersParentView.getHeight()-40;
        int xMinCord = -stickersParentView.getWidth()/2+50;
        if(random.nextInt(1) == 0){
            stickerView.setTranslationX(xMinCord + (random.nextInt(xRange)-50));
        }
        else{
            stickerView.setTranslationX(random.nextInt(xRange)-50+50);
        }
        int yMinCord = -stickersParentView.getHeight()/2+50;
        if(random.nextInt(1) == 0){
            stickerView.setTranslationY(yMinCord + (random.nextInt(yRange)-50));
        }
        else{
            stickerView.setTranslationY(random.nextInt(yRange)-50+50);
        }

    }

    /**
     * Replays the saved movable text through onFetchingText, so it takes the same path as text
     * coming back from the editor.
     */
    public void setTextFromSavedPreference(){
        String movableText = Prefs.getInstance().getSavedMovableTextString();
        FontTypeface fontTypeface = new FontTypeface();
        fontTypeface.setFontId(Prefs.getInstance().getSavedMovableTextFontId());
        // An empty saved string means no text was stored, and nothing is applied.
        if(!movableText.isEmpty()) {
            onFetchingText(movableText, fontTypeface);
        }
    }

    public void addStickerFromSavedPreference(){
        String stickerSaved = Prefs.getInstance().getStickerUrl();
        // If the saved value deserializes to null, no layout listener is added.
        final Sticker sticker = new Gson().fromJson(stickerSaved, Sticker.class);
        if(sticker!=null){
            stickersParentView.getViewTreeObserver()
                    .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            addSticker(sticker);
                            // The saved sticker is cleared once it has been placed, so a later
                            // call does not add it again.
                            Prefs.getInstance().saveStickerUrl("");
                            stickersParentView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }
                    });
        }
    }

    public void showAddressFromSavedInstance() {
        // The address is restored only when a non-empty JSON string was saved. It is shown through
        // the subclass without clearing isAddressFieldEmpty.
        if(!Prefs.getInstance().getAddressString().isEmpty()){
            String addressString = Prefs.getInstance().getAddressString();
            Address address = new Gson().fromJson(addressString, Address.class);
            showAddressOnAddressView(address);
        }
    }
}
