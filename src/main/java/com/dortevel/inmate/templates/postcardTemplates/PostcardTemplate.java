package com.dortevel.inmate.templates.postcardTemplates;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatTextView;

import com.google.gson.Gson;
import com.dortevel.inmate.R;
import com.dortevel.inmate.address.AddressBookPresenter;
import com.dortevel.inmate.bean.Address;
import com.dortevel.inmate.bean.FontTypeface;
import com.dortevel.inmate.bean.PostCardBorder;
import com.dortevel.inmate.bean.PostcardTemplateData;
import com.dortevel.inmate.bean.Sticker;
import com.dortevel.inmate.bean.StickerImageItem;
import com.dortevel.inmate.bean.StickerItem;
import com.dortevel.inmate.bean.StickerTextItem;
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
import com.dortevel.inmate.util.Constant;
import com.dortevel.inmate.util.Utility;
import com.dortevel.inmate.widget.EditorTextView;
import com.dortevel.inmate.widget.StickerImageView;
import com.dortevel.inmate.widget.StickerTextView;
import com.dortevel.inmate.widget.TemplateImageView;

import java.util.ArrayList;
import java.util.Iterator;

public abstract class PostcardTemplate implements
        CroppedImageObserver, TextEditorObserver, AddressObserver, Constant {
    
    private final String TAG = PostcardTemplate.class.getSimpleName();
    
    boolean isPostcardEmpty = true;
    /**
     * Holds ADD_TEXT or EDIT_TEXT, and -1 before any text action has happened.
     */
    public int TEXT_MODE = -1;
    public final int ADD_TEXT = 0;
    public final int EDIT_TEXT = 1;
    /**
     * The index in movableTextsArrayList of the sticker being edited, or -1 when none is being
     * edited.
     */
    protected int currentStickerTextEditPosition = -1;
    
    private CropResultReceiver cropResultReceiver;
    
    // presenters
    private EditorPresenter editorPresenter;
    private AddressBookPresenter addressBookPresenter;
    
    protected String errorMessage;
    
    Context context;
    
    View templateView;
    
    ImageOrTextEditorViewListener imageOrTextEditorViewListener;
    
    TemplateImageView activeImageView;
    EditorTextView activeTextView;
    
    // For Stickers
    protected FrameLayout stickersParentView;
    protected ArrayList<StickerView> stickerViewArrayList;
    
    // For Text Stickers
    protected FrameLayout movableTextsParentView;
    protected ArrayList<StickerTextView> movableTextsArrayList;
    
    // For Image Stickers
    protected FrameLayout movableImagesParentView;
    protected ArrayList<StickerImageView> movableImagesArrayList;
    
    /**
     * This constructor leaves context and the listener null. Any callback that uses them will
     * throw.
     */
    public PostcardTemplate(Context context) {
    }
    
    public PostcardTemplate(Context context,
            ImageOrTextEditorViewListener imageOrTextEditorViewListener) {
        this.context = context;
        this.imageOrTextEditorViewListener = imageOrTextEditorViewListener;
    
        Log.e(TAG, "constructor");
    }
    
    /**
     * Fetches the shared singletons. This must run before attachViewToObserver.
     */
    void initialize() {
        
        Log.e(TAG, "initialize");
        
        // getting a single instance of cropResultReceiver
        cropResultReceiver = CropResultReceiver.getInstance();
        
        // getting a single instance of editorPresenter
        editorPresenter = EditorPresenter.getInstance();
        
        // getting a single instance of addressBookPresenter
        addressBookPresenter = AddressBookPresenter.getInstance();
    }
    
        /**
         * This must be called only after initialize. Otherwise the receivers are null and this
         * throws. Every attach should be paired with detachViewFromObserver, because the
         * singletons keep a reference to this template.
         */
        public void attachViewToObserver() {
        Log.e(TAG, "attachViewToObserver");
        
        // registering the editorView to notify when the cropped image has been
        // received
        cropResultReceiver.registerObserver(this);
        
        // registering the editorView to notify when text has been recieved from
        // the editor
        editorPresenter.registerObserver(this);
        
        // registering the editorView to notify when address has been received
        // from
        // address book screen
        addressBookPresenter.registerObserver(this);
    }
    
    /**
     * Unregisters from all three singletons so that results are no longer delivered to a template
     * that is gone.
     */
    public void detachViewFromObserver() {
        Log.e(TAG, "detachViewFromObserver");
        
        // unregistering the editorView from the cropped image result
        cropResultReceiver.unregisterObserver(this);
        
        // unregistering the editorView to notify when text has been recieved
        // from the editor
        editorPresenter.unregisterObserver(this);
        
        // unregistering the editorView to notify when address has been received
        // from address book screen
        addressBookPresenter.unregisterObserver(this);
    }
    
        public boolean isPostcardEmpty() {
        return isPostcardEmpty;
    }
    
    public void setIsPostcardEmpty(boolean isPostcardEmpty) {
        this.isPostcardEmpty = isPostcardEmpty;
    }
    
    @Override
    public void onCropImageSuccess(Uri uri) {
        // Runs when the crop screen returns an image. This requires activeImageView to be set by
        // the subclass first. Both the bitmap and its URI string are stored, so that getLayoutData
        // can read the URI later.
        Log.e(TAG, "crop success");
        activeImageView.setImageURI(uri);
        activeImageView.setImageUri(uri.toString());
        imageOrTextEditorViewListener.changeVisibilityOfProgressBar(false);
        isPostcardEmpty = false;
        imageOrTextEditorViewListener.changeAddOrChangeImageLabel();
        // Subclasses react to each completed image or text input here.
        onFetchingResponse();
    }
    
    @Override
    public void onCropImageFail(String msg) {
        Log.e(TAG, "crop fail");
        imageOrTextEditorViewListener.changeVisibilityOfProgressBar(false);
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
    
    /**
     * Abstract method to be implemented by PostcardTemplate subclasses
     */
    public abstract void onFetchingResponse();
    
    /**
     * Method to return the aspect ratio of the currently active image view
     */
    public AspectRatio getAspectRatio() {
        // Returns null when no image view is active. Callers must handle this case.
        if (activeImageView != null) {
            return activeImageView.getAspectRatio();
        } else {
            return null;
        }
        
    }
    
    /**
     * @return a view reference of the PostcardTemplate
     */
    public View getView() {
        return templateView;
    }
    
    @Override
    public void onFetchingText(String content, FontTypeface typeface) {
        // Setting GONE and then VISIBLE forces a visibility change, and with it a relayout, before
        // the text is replaced.
        activeTextView.setVisibility(View.GONE);
        activeTextView.setVisibility(View.VISIBLE);
        Log.e(TAG, content);
        activeTextView.addText(content, typeface);
        isPostcardEmpty = false;
        imageOrTextEditorViewListener.changeAddOrEditTextLabel();
        onFetchingResponse();
    }
    
    @Override
    public void onFetchingAddress(Address address) {
        // Any address counts as content, even one with only empty fields.
        isPostcardEmpty = false;
        showAddressOnAddressView(address);
        
    }
    
    public void showAddressFromSavedInstance() {
        
        // An empty stored string means no address has been saved. Gson parses the stored JSON back
        // into an Address before it is shown.
        if (!Prefs.getInstance().getAddressString().isEmpty()) {
            
            String addressObject = Prefs.getInstance().getAddressString();
            Address address = (new Gson()).fromJson(addressObject, Address.class);
            
            showAddressOnAddressView(address);
        }
    }
    
    public abstract void showAddressOnAddressView(Address address);
    
    public CharSequence getText() {
        return activeTextView.getText();
    }
    
    public int getMaxLengthOfTextView() {
        return activeTextView.getMaxTextLength();
    }
    
    public EditorTextView getActiveTextView() {
        return activeTextView;
    }
    
    public TemplateImageView getActiveImageView() {
        return activeImageView;
    }
    
    // adding sticker
    public abstract void addSticker(Sticker sticker);
    
    public abstract PostcardTemplateData getLayoutData(boolean forApi);
    
    public abstract void setLayoutData(PostcardTemplateData postcardTemplateData,
            boolean forApi);
    
    /**
     * Holds the message set by the subclass after a failed validation. It may be null.
     */
    public String getValidationError() {
        return errorMessage;
    }
    
    public abstract void setBorder(PostCardBorder border);
    
    public abstract String getTemplateThumbnailImage();
    
    /*
     * -------------------------------------------------------------------------
     * ---------------------- Methods for Stickers----------------------------
     * -------------------------------------------------------------------------
     */
    
    public ArrayList<StickerView> getStickerViewArrayList() {
        return stickerViewArrayList;
    }

    /**
     * Converts every sticker view into a StickerItem whose position and size are percentages of
     * the parent. Positions and sizes are in the range 0 to 100 while the sticker lies inside the
     * parent. The list order follows stickerViewArrayList, and the tap handler keeps that list in
     * back-to-front order.
     */
    protected ArrayList<StickerItem> getStickerItemArrayList() {
        ArrayList<StickerItem> dataItems = new ArrayList<>();
        
        // Both operands are ints, so the division truncates before the result is widened to float.
        // An odd width of 601 gives a centre of 300, not 300.5. setStickersFromList truncates the
        // same way, so a saved position restores to the same pixel.
        float parentViewCenterXAxis = stickersParentView.getWidth() / 2;
        float parentViewCenterYAxis = stickersParentView.getHeight() / 2;
        float positionX, actualPositionX;
        float positionY, actualPositionY;
        for (int i = 0; i < stickerViewArrayList.size(); i++) {
            StickerView view = stickerViewArrayList.get(i);
            
            // calculating the actual point of sticker view from 0,0 coordinate
            positionX = parentViewCenterXAxis + view.getTranslationX();
            positionY = parentViewCenterYAxis + view.getTranslationY();
            float rotation = view.getRotation();
            float width = view.getMainView().getWidth();
            float height = view.getMainView().getHeight();
            
            // these actual position will be in pixels and so we need to store
            // these value in percentage
            // for that we will divide the values by the total parent width and
            // height
            // and multiplying that with 100
            actualPositionX = (positionX / stickersParentView.getWidth()) * 100;
            actualPositionY = (positionY / stickersParentView.getHeight()) * 100;
            float actualWidth = (width / stickersParentView.getWidth()) * 100;
            float actualHeight = (height / stickersParentView.getHeight()) * 100;

            StickerItem dataItem = new StickerItem();
            dataItem.setStickerId(view.getStickerId());
            dataItem.setStickerTitle(view.getStickerTitle());
            dataItem.setStickerImageUrl(view.getStickerImageUrl());
            dataItem.setStickerPositionX( String.valueOf(actualPositionX));
            dataItem.setStickerPositionY( String.valueOf(actualPositionY));
            dataItem.setStickerRotation( String.valueOf(rotation));
            dataItem.setStickerWidth( String.valueOf(actualWidth));
            dataItem.setStickerHeight( String.valueOf(actualHeight));

            dataItems.add(dataItem);
        }
        
        return dataItems;
    }
    
    /**
     * Recreates sticker views from saved items once the parent has been measured. Pixel values
     * depend on the parent size, so they are computed inside the layout callback. Float.parseFloat
     * throws on a null or non-numeric field. The views are appended, and existing stickers are not
     * cleared.
     */
    protected void setStickersFromList(final ArrayList<StickerItem> dataItems,
            final boolean isPreviewScreen) {
        
        // this step is necessary to ensure that the layout has been drawn
        // before we add the stickers
        ViewTreeObserver viewTreeObserver = stickersParentView.getViewTreeObserver();
        // Before the first layout pass getWidth and getHeight return 0, and every sticker would be
        // placed at -0 or sized to only 30dp.
        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                
                float parentViewCenterXAxis = stickersParentView.getWidth() / 2;
                float parentViewCenterYAxis = stickersParentView.getHeight() / 2;
                float positionX, localPositionX;
                float positionY, actualPositionY;
                float rotation;
                float finalWidth;
                int parentWidth = stickersParentView.getWidth();
                int parentHeight = stickersParentView.getHeight();
                
                for (int i = 0; i < dataItems.size(); i++) {
                    final StickerItem item = dataItems.get(i);
                    
                    // creating the sticker view
                    final StickerView stickerView = new StickerView(InmateApplication.getInstance(), parentWidth);
                    
                    stickerView.setStickerId(item.getStickerId());
                    stickerView.setStickerTitle(item.getStickerTitle());
                    stickerView.setStickerImageUrl(item.getStickerImageUrl());
                    stickerView.setImageGlide(item.getStickerImageUrl());
                    stickerView.setControlItemsHidden(true);
                    
                    // On the preview screen a disabled sticker stays visible but is meant not to
                    // be moved or edited.
                    if (isPreviewScreen) {
                        stickerView.setEnabled(false);
                    }
                    
                    stickerView.invalidate();
                    
                    stickersParentView.addView(stickerView);
                    
                    // Stored positions are percentages of the parent measured from its top-left
                    // corner, while translation is measured from the centre, so the centre is
                    // subtracted. Example: 50 with a 600px parent gives 0.5 * 600 - 300 = 0, so
                    // the sticker stays centred.
                    positionX = Float.parseFloat(item.getStickerPositionX()) / 100;
                    localPositionX = (positionX * parentWidth) - parentViewCenterXAxis;
                    
                    positionY = Float.parseFloat(item.getStickerPositionY()) / 100;
                    actualPositionY = (positionY * parentHeight) - parentViewCenterYAxis;
                    
                    rotation = Float.parseFloat(item.getStickerRotation());
                    
                    // since the width provided is in percentage we need to
                    // convert it to pixels with respect to the width of the
                    // parent, plus 30dp
                    finalWidth = (Float.parseFloat(item.getStickerWidth()) / 100
                            * parentWidth) + Utility.convertDpToPixel(30,
                            InmateApplication.getInstance());
                    
                    stickerView.setTranslationX(localPositionX);
                    stickerView.setTranslationY(actualPositionY);
                    stickerView.setRotation(rotation);
                    
                    // The cast works only because addView has already attached the view to a
                    // FrameLayout parent. If this block moves above addView, getLayoutParams can
                    // return null or another type.
                    FrameLayout.LayoutParams layoutParams =
                            (FrameLayout.LayoutParams) stickerView.getLayoutParams();
                    layoutParams.width = (int) finalWidth;
                    layoutParams.height = (int) finalWidth;
                    stickerView.setLayoutParams(layoutParams);

                    // adding the sticker view to the list
                    stickerViewArrayList.add(stickerView);
                    
                    // listeners for delete button
                    stickerView.setOnStickerDeleteIconClickedListener(new StickerView.OnItemDeleteIconClickedListener() {
                        @Override
                        public void onDeleteIconClick() {
                            stickerViewArrayList.remove(stickerView);
                            stickersParentView.removeView(stickerView);
                        }
                    });
                    
                    // bringing the tapped view to the front of the parent
                    // so
                    // that it show that image in front
                    // hiding the edit and delete buttons
                    stickerView.setOnStickerTappedListener(new StickerView.OnItemTappedListener() {
                        @Override
                        public void onItemTapped() {
                            // bringToFront reorders the children of the parent. Moving the view to
                            // the end of the list keeps the saved order matched to the drawing
                            // order.
                            stickerView.bringToFront();
                            
                            // To do this we will remove this view from list and
                            // then again add it, which will achieve this
                            stickerViewArrayList.remove(stickerView);
                            stickerViewArrayList.add(stickerView);
                            
                            Iterator<StickerView> stickerViewIterator =
                                    stickerViewArrayList.iterator();
                            // The index bound duplicates hasNext and never ends the loop early.
                            // Every sticker's controls are hidden, including those of the tapped
                            // one.
                            for (int i = 0; stickerViewIterator.hasNext()
                                    && i < stickerViewArrayList.size(); i++) {
                                StickerView view = stickerViewIterator.next();
                                view.setControlItemsHidden(true);
                            }
                            
                        }
                    });
                }

                // Once all the stickerView has been added to the parentView, we
                // need
                // to remove the onGlobalLayoutListener so that repeated calls
                // are not
                // invoked on the onGlobalLayout method
                stickersParentView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
        
    }
    
    /*
     * -------------------------------------------------------------------------
     * ---------------------- Methods for Texts Stickers----------------------------
     * -------------------------------------------------------------------------
     */
    
    public ArrayList<StickerTextView> getMovableTextsArrayList() {
        return movableTextsArrayList;
    }
    
    protected ArrayList<StickerTextItem> getStickerTextItemArrayList() {
        ArrayList<StickerTextItem> dataItems = new ArrayList<>();

        float parentViewCenterXAxis = movableTextsParentView.getWidth() / 2;
        float parentViewCenterYAxis = movableTextsParentView.getHeight() / 2;
        float positionX, actualPositionX;
        float positionY, actualPositionY;
        for (int i = 0; i < movableTextsArrayList.size(); i++) {
            StickerTextView view = movableTextsArrayList.get(i);

            // calculating the actual point of text view from 0,0 coordinate
            positionX = parentViewCenterXAxis + view.getTranslationX();
            positionY = parentViewCenterYAxis + view.getTranslationY();
            float rotation = view.getRotation();
            float width = view.getMainView().getWidth();
            float height = view.getMainView().getHeight();

            // these actual position will be in pixels and so we need to store these value in percentage for that we will divide the values by the total parent width and height and multiplying that with 100
            actualPositionX = (positionX / movableTextsParentView.getWidth()) * 100;
            actualPositionY = (positionY / movableTextsParentView.getHeight()) * 100;
            float actualWidth = (width / movableTextsParentView.getWidth()) * 100;
            float actualHeight = (height / movableTextsParentView.getHeight()) * 100;

            StickerTextItem dataItem = new StickerTextItem();
            dataItem.setContent(view.getHtmlText());
            // When no font is set, font id "1" is stored. The edit handler uses the same fallback.
            dataItem.setTypefaceId(view.getFont() == null ? "1" : view.getFont().getFontId());
            dataItem.setTextPositionX(String.valueOf(actualPositionX));
            dataItem.setTextPositionY(String.valueOf(actualPositionY));
            dataItem.setTextRotation(String.valueOf(rotation));
            dataItem.setTextWidth(String.valueOf(actualWidth));
            dataItem.setTextHeight(String.valueOf(actualHeight));

            dataItems.add(dataItem);
        }

        return dataItems;
    }
    
    /**
     * Works like setStickersFromList for text stickers. Unlike image-based stickers, the height is
     * restored from the stored height rather than the width. Each dimension still gains 30dp.
     */
    protected void setStickerTextsFromList(
            final ArrayList<StickerTextItem> dataItems,
            final boolean isPreviewScreen) {
    
        // this step is necessary to ensure that the layout has been drawn
        // before we add the stickers
        ViewTreeObserver viewTreeObserver = movableTextsParentView.getViewTreeObserver();
        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
            
                float parentViewCenterXAxis = movableTextsParentView.getWidth() / 2;
                float parentViewCenterYAxis = movableTextsParentView.getHeight() / 2;
                float positionX, localPositionX;
                float positionY, actualPositionY;
                float rotation;
                float finalWidth;
                float finalHeight;
                int parentWidth = movableTextsParentView.getWidth();
                int parentHeight = movableTextsParentView.getHeight();
            
                for (int i = 0; i < dataItems.size(); i++) {
                    final StickerTextItem item = dataItems.get(i);
                
                    // creating the sticker view
                    final StickerTextView stickerTextView = new StickerTextView(InmateApplication.getInstance(), parentWidth);
                    FontTypeface typeface = new FontTypeface();
                    typeface.setFontId(item.getTypefaceId());
                    // Only the font id is carried over. Any other FontTypeface fields stay at
                    // their defaults.
                    stickerTextView.setText(item.getContent(), typeface);
                    stickerTextView.setControlItemsHidden(true);
                
                    if (isPreviewScreen) {
                        stickerTextView.setEnabled(false);
                    }
        
                    stickerTextView.invalidate();
                
                    movableTextsParentView.addView(stickerTextView);

                    positionX = Float.parseFloat(item.getTextPositionX()) / 100;
                    localPositionX = (positionX * parentWidth) - parentViewCenterXAxis;
                
                    positionY = Float.parseFloat(item.getTextPositionY()) / 100;
                    actualPositionY = (positionY * parentHeight) - parentViewCenterYAxis;
                
                    rotation = Float.parseFloat(item.getTextRotation());

                     // since the width provided is in percentage we need to
                    // convert it to pixels with respect to the width of the
                    // parent, plus 30dp
                    finalWidth = (Float.parseFloat(item.getTextWidth()) / 100
                            * parentWidth) + Utility.convertDpToPixel(30,
                            InmateApplication.getInstance());
                    finalHeight = (Float.parseFloat(item.getTextHeight()) / 100
                            * parentHeight) + Utility.convertDpToPixel(30,
                            InmateApplication.getInstance());

                    stickerTextView.setTranslationX(localPositionX);
                    stickerTextView.setTranslationY(actualPositionY);
                    stickerTextView.setRotation(rotation);

                    FrameLayout.LayoutParams layoutParams =
                            (FrameLayout.LayoutParams) stickerTextView.getLayoutParams();
                    layoutParams.width = (int) finalWidth;
                    layoutParams.height = (int) finalHeight;
                    stickerTextView.setLayoutParams(layoutParams);
        
                    // adding the sticker view to the list
                    movableTextsArrayList.add(stickerTextView);
                
                    // listeners for delete button
                    stickerTextView.setOnStickerDeleteIconClickedListener(new StickerTextView.OnItemDeleteIconClickedListener() {
                        @Override
                        public void onDeleteIconClick() {
                            movableTextsArrayList.remove(stickerTextView);
                            movableTextsParentView.removeView(stickerTextView);
                        }
                    });
            
                    // listeners for edit button
                    stickerTextView.setOnStickerEditIconClickedListener(new StickerTextView.OnEditIconTappedListener() {
                        @Override
                        public void onEditIconClick() {
                            // Switching into edit mode records which sticker is being edited.
                            // Because the position is read at the time of the click, it stays
                            // correct after earlier stickers are deleted. indexOf returns -1 if
                            // the view was already removed.
                            TEXT_MODE = EDIT_TEXT;
                            currentStickerTextEditPosition = movableTextsArrayList.indexOf(stickerTextView);
                         
                            imageOrTextEditorViewListener.openTextEditorWithText(
                                    ((AppCompatTextView) stickerTextView.getMainView()).getText(),
                                    stickerTextView.getFont() == null ? "1" : stickerTextView.getFont().getFontId(),
                                    stickerTextView.getTextLength()
                            );
                        }
                    });

                    // hiding the edit and delete buttons of all the other
                    // text stickers when one is tapped
                    stickerTextView.setOnStickerTappedListener(new StickerTextView.OnItemTappedListener() {
                        @Override
                        public void onItemTapped(View view) {
                            for (StickerTextView stickerView : movableTextsArrayList) {
                                // The tapped view keeps its controls. Text stickers are not
                                // brought to the front, so their list order stays as they were
                                // added.
                                if (!stickerView.equals(view))
                                    stickerView.setControlItemsHidden(true);
                                
                            }
                        }
                        
                    });
                }
            
                // Once all the stickerView has been added to the parentView, we need
                // to remove the onGlobalLayoutListener so that repeated calls are not
                // invoked on the onGlobalLayout method
                movableTextsParentView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    
    }
    
    /*
     * -------------------------------------------------------------------------
     * ---------------------- Methods for Image Stickers----------------------------
     * -------------------------------------------------------------------------
     */
    
    public ArrayList<StickerImageView> getMovableImagesArrayList() {
        return movableImagesArrayList;
    }
    
    /**
     * Works like getStickerItemArrayList for image stickers. It also has the same risk of NaN
     * values when the parent has no size.
     */
    protected ArrayList<StickerImageItem> getStickerImageItemArrayList() {
        ArrayList<StickerImageItem> dataItems = new ArrayList<>();

        float parentViewCenterXAxis = movableImagesParentView.getWidth() / 2;
        float parentViewCenterYAxis = movableImagesParentView.getHeight() / 2;
        float positionX, actualPositionX;
        float positionY, actualPositionY;
        for (int i = 0; i < movableImagesArrayList.size(); i++) {
            StickerImageView view = movableImagesArrayList.get(i);

            // calculating the actual point of image view from 0,0 coordinate
            positionX = parentViewCenterXAxis + view.getTranslationX();
            positionY = parentViewCenterYAxis + view.getTranslationY();
            float rotation = view.getRotation();
            float width = view.getMainView().getWidth();
            float height = view.getMainView().getHeight();

            // these actual position will be in pixels and so we need to store these value in percentage for that we will divide the values by the total parent width and height and multiplying that with 100
            actualPositionX = (positionX / movableImagesParentView.getWidth()) * 100;
            actualPositionY = (positionY / movableImagesParentView.getHeight()) * 100;
            float actualWidth = (width / movableImagesParentView.getWidth()) * 100;
            float actualHeight = (height / movableImagesParentView.getHeight()) * 100;

            StickerImageItem dataItem = new StickerImageItem();
            dataItem.setImageUrl(view.getStickerImageUrl());
            dataItem.setImagePositionX(String.valueOf(actualPositionX));
            dataItem.setImagePositionY(String.valueOf(actualPositionY));
            dataItem.setImageRotation(String.valueOf(rotation));
            dataItem.setImageWidth(String.valueOf(actualWidth));
            dataItem.setImageHeight(String.valueOf(actualHeight));

            dataItems.add(dataItem);
        }

        return dataItems;
    }
    
    protected void setStickerImagesFromList(
            final ArrayList<StickerImageItem> dataItems,
            final boolean isPreviewScreen) {
    
        // this step is necessary to ensure that the layout has been drawn
        // before we add the stickers
        ViewTreeObserver viewTreeObserver = movableImagesParentView.getViewTreeObserver();
        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
            
                float parentViewCenterXAxis = movableImagesParentView.getWidth() / 2;
                float parentViewCenterYAxis = movableImagesParentView.getHeight() / 2;
                float positionX, localPositionX;
                float positionY, actualPositionY;
                float rotation;
                float finalWidth;
                float finalHeight;
                int parentWidth = movableImagesParentView.getWidth();
                int parentHeight = movableImagesParentView.getHeight();
            
                for (int i = 0; i < dataItems.size(); i++) {
                    final StickerImageItem item = dataItems.get(i);
                
                    // creating the sticker view
                    final StickerImageView stickerImageView = new StickerImageView(InmateApplication.getInstance(), parentWidth);
                    stickerImageView.setStickerImageUrl(item.getImageUrl());
                    stickerImageView.setImageGlide(item.getImageUrl());
                    stickerImageView.setControlItemsHidden(true);
                
                    if (isPreviewScreen) {
                        stickerImageView.setEnabled(false);
                    }
                
                    stickerImageView.invalidate();
                
                    movableImagesParentView.addView(stickerImageView);
                
                    positionX = Float.parseFloat(item.getImagePositionX()) / 100;
                    localPositionX = (positionX * parentWidth) - parentViewCenterXAxis;
                
                    positionY = Float.parseFloat(item.getImagePositionY()) / 100;
                    actualPositionY = (positionY * parentHeight) - parentViewCenterYAxis;
                
                    rotation = Float.parseFloat(item.getImageRotation());
                    
                    // since the width provided is in percentage we need to
                    // convert it to pixels with respect to the width of the
                    // parent, plus 30dp
                    finalWidth = (Float.parseFloat(item.getImageWidth()) / 100
                            * parentWidth) + Utility.convertDpToPixel(30,
                            InmateApplication.getInstance());
                    finalHeight = (Float.parseFloat(item.getImageHeight()) / 100
                            * parentHeight) + Utility.convertDpToPixel(30,
                            InmateApplication.getInstance());
                    
                    stickerImageView.setTranslationX(localPositionX);
                    stickerImageView.setTranslationY(actualPositionY);
                    stickerImageView.setRotation(rotation);
                
                    FrameLayout.LayoutParams layoutParams =
                            (FrameLayout.LayoutParams) stickerImageView.getLayoutParams();
                    layoutParams.width = (int) finalWidth;
                    layoutParams.height = (int) finalHeight;
                    stickerImageView.setLayoutParams(layoutParams);
                
                    // adding the sticker view to the list
                    movableImagesArrayList.add(stickerImageView);
                
                    // listeners for delete button
                    stickerImageView.setOnStickerDeleteIconClickedListener(new StickerImageView.OnItemDeleteIconClickedListener() {
                        @Override
                        public void onDeleteIconClick() {
                            movableImagesArrayList.remove(stickerImageView);
                            movableImagesParentView.removeView(stickerImageView);
                        
                            // When the last image sticker is deleted and no text stickers remain,
                            // the empty front placeholder and the add-image controls are shown
                            // again. A null text list counts as empty.
                            if (movableImagesArrayList.size() == 0 && (movableTextsArrayList == null || movableTextsArrayList.size() == 0)) {
                                templateView.findViewById(R.id.frontImageHolder).setVisibility(View.VISIBLE);
                            
                                templateView.findViewById(R.id.frontImageHolder).setBackground(new ColorDrawable(Color.parseColor("#b6c5d7")));

                                templateView.findViewById(R.id.add_image_container).setVisibility(View.VISIBLE);
                            }
                        }
                    });
                    
                    // bringing the tapped view to the front of the parent
                    // so that it show that image in front
                    // hiding the edit and delete buttons
                    stickerImageView.setOnStickerTappedListener(new StickerImageView.OnItemTappedListener() {
                        @Override
                        public void onItemTapped() {
                            stickerImageView.bringToFront();
                        
                            // To do this we will remove this view from list and
                            // then again add it, which will achieve this
                            movableImagesArrayList.remove(stickerImageView);
                            movableImagesArrayList.add(stickerImageView);
                        
                            Iterator<StickerImageView> stickerViewIterator =
                                    movableImagesArrayList.iterator();
                            for (int i = 0; stickerViewIterator.hasNext()
                                    && i < movableImagesArrayList.size(); i++) {
                                StickerImageView view = stickerViewIterator.next();
                                view.setControlItemsHidden(true);
                            }
                        
                        }
                    });
                }
            
                // Once all the stickerView has been added to the parentView, we need
                // to remove the onGlobalLayoutListener so that repeated calls are not
                // invoked on the onGlobalLayout method
                movableImagesParentView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    
    }
    
    /**
     * It will be called when the bottom sheet dialog has been closed
     */
    public abstract void bottomSheetClosed();
    
}
