/*
 * Builds the front side of a postcard editor: it inflates a layout with a fixed image holder, a
 * fixed text view and three overlay planes, and keeps stickers, movable texts and movable images
 * in lists that match the child views of those planes. Editor callbacks (addSticker,
 * onFetchingText, onCropImageSuccess) add draggable views to a plane and to its list. The
 * add-image and add-text icons are shown or hidden to match what content is present. getLayoutData
 * serialises the template into a PostcardTemplateData, setLayoutData rebuilds the views from one,
 * and getTemplateThumbnailImage renders the view to a JPEG file. The saved-preference methods
 * replay a pending item only after the planes have been laid out, because placement reads their
 * measured width and height.
 */
package com.dortevel.inmate.templates.postcardTemplates;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.dortevel.inmate.R;
import com.dortevel.inmate.bean.Address;
import com.dortevel.inmate.bean.FontTypeface;
import com.dortevel.inmate.bean.LayoutImageResponse;
import com.dortevel.inmate.bean.LayoutMessageResponse;
import com.dortevel.inmate.bean.LayoutMovableImagesResponse;
import com.dortevel.inmate.bean.LayoutMovableTextsResponse;
import com.dortevel.inmate.bean.LayoutStickersResponse;
import com.dortevel.inmate.bean.PostCardBorder;
import com.dortevel.inmate.bean.PostcardComponentData;
import com.dortevel.inmate.bean.PostcardTemplateData;
import com.dortevel.inmate.bean.Sticker;
import com.dortevel.inmate.bean.StickerItem;
import com.dortevel.inmate.bean.StickerTextItem;
import com.dortevel.inmate.data.Prefs;
import com.dortevel.inmate.listener.ImageOrTextEditorViewListener;
import com.dortevel.inmate.main.InmateApplication;
import com.dortevel.inmate.stickers.StickerView;
import com.dortevel.inmate.util.Utility;
import com.dortevel.inmate.widget.EditorTextView;
import com.dortevel.inmate.widget.StickerImageView;
import com.dortevel.inmate.widget.StickerTextView;
import com.dortevel.inmate.widget.TemplateImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Random;

public class PostcardFrontTemplate_2 extends PostcardTemplate implements View.OnClickListener {
    private final String TAG = PostcardFrontTemplate_2.class.getSimpleName();
    /**
     * Fixed front image; getLayoutData reads its URI and setLayoutData loads into it.
     */
    private TemplateImageView frontImageHolder;
    /**
     * Fixed front message; its HTML text and font id go into the message response.
     */
    private EditorTextView frontTextView;
    /**
     * Add-image icon; shown only while there is no image and no text.
     */
    private LinearLayout addImageContainer;
    /**
     * Add-text icon; shown once an image exists and no text has been added.
     */
    private LinearLayout addTextContainer;

    private ImageView frontImageBorder;
    /**
     * Last border passed to setBorder.
     */
    private PostCardBorder postCardBorder;

    private PostcardTemplateData postcardTemplateData;

    /**
     * Creates the template without a listener, so inflateView attaches no click handlers and the
     * add icons do nothing when tapped.
     */
    public PostcardFrontTemplate_2(Context context) {
        super(context);
        this.context = context;
        inflateView();
    }

    /**
     * Creates the template with a listener; inflateView then wires the text view and both add
     * icons to onClick.
     */
    public PostcardFrontTemplate_2(Context context, ImageOrTextEditorViewListener imageOrTextEditorViewListener) {
        super(context, imageOrTextEditorViewListener);
        Log.e(TAG, "constructor");
        initialize();
        inflateView();
    }

    @Override
    public void bottomSheetClosed() {

    }

    @Override
    public void showAddressOnAddressView(Address selectedAddress){

    }


    private void inflateView() {
        templateView = LayoutInflater.from(context).
                inflate(R.layout.postcard_front_template_2, null, false);

        // Binds the fixed views and the three overlay planes that the base-class lists are kept in
        // step with.
        frontImageHolder = templateView.findViewById(R.id.frontImageHolder);
        frontImageBorder = templateView.findViewById(R.id.frontImageBorder);
        frontTextView = templateView.findViewById(R.id.frontTextView);
        addImageContainer = templateView.findViewById(R.id.add_image_container);
        addTextContainer = templateView.findViewById(R.id.add_text_container);
        stickersParentView = templateView.findViewById(R.id.stickers_plane);
        movableTextsParentView = templateView.findViewById(R.id.movable_texts_plane);
        movableImagesParentView = templateView.findViewById(R.id.movable_images_plane);

        // The add-text icon starts hidden; onFetchingResponse or setLayoutData shows it once an
        // image is present.
        addTextContainer.setVisibility(View.GONE);
        // Click handling needs the listener, because onClick forwards every tap to it.
        if (null != imageOrTextEditorViewListener) {
            frontTextView.setOnClickListener(this);
            addImageContainer.setOnClickListener(this);
            addTextContainer.setOnClickListener(this);
        }
        int layoutCharacterLimit;
        // The character limit comes from Prefs as a string; an empty value falls back to 350, and
        // any other value must parse as an int or parseInt throws NumberFormatException.
        if(Prefs.getInstance().getPostcardCharacterLimitLayoutFront_1().isEmpty()) {
            layoutCharacterLimit = 350;
        }else{
            layoutCharacterLimit = Integer.parseInt(Prefs.getInstance().getPostcardCharacterLimitLayoutFront_1());
        }
        frontTextView.setMaxTextLength(layoutCharacterLimit);
        // Points the base class's active image and text references at the fixed front views.
        activeImageView = frontImageHolder;
        activeTextView = frontTextView;
        // Fresh empty lists, so later size checks and adds work before any item has been restored.
        stickerViewArrayList = new ArrayList<>();
        movableTextsArrayList = new ArrayList<>();
        movableImagesArrayList = new ArrayList<>();
    }


    @Override
    public void onFetchingResponse() {

        // Syncs icon visibility with content: with text, both icons are hidden and the background
        // is cleared; with only an image, the add-text icon shows over a tinted background; with
        // neither, only the add-image icon shows.
        if(frontImageHolder.getDrawable()!=null){
            addImageContainer.setVisibility(View.GONE);
        }else{
            addImageContainer.setVisibility(View.VISIBLE);
        }

        //remove addImage icon if text already exist

        if (!frontTextView.getText().toString().isEmpty()) {
            addTextContainer.setVisibility(View.GONE);
            addImageContainer.setVisibility(View.GONE);
            frontImageHolder.setBackground(null);

        } else {

            if (frontImageHolder.getDrawable() != null) { //check if image exist

                //shows add text icon
                addTextContainer.setVisibility(View.VISIBLE);
                // The tinted background sits behind the image while text can still be added; it is
                // removed once text exists.
                frontImageHolder.setBackground(new ColorDrawable(Color.parseColor("#b6c5d7")));
              addImageContainer.setVisibility(View.GONE);

            } else {
                //hides add text icon when neither image nor text exists
                addTextContainer.setVisibility(View.GONE);
                //shows add image icon
                addImageContainer.setVisibility(View.VISIBLE);
            }
        }
    }


    @Override
    public PostcardTemplateData getLayoutData(boolean cancel) {

        LayoutImageResponse postcardImageResponse = new LayoutImageResponse();
        PostcardComponentData postcardComponentData;

        //set front image

        postcardImageResponse.setImageUrl(frontImageHolder.getImageUri());

        //set front message

        LayoutMessageResponse postcardMessageResponse = new LayoutMessageResponse();
        postcardMessageResponse.setContent(frontTextView.getHtmlText());
        postcardMessageResponse
                .setTypefaceId(frontTextView.getFont() == null ? "1" : frontTextView.getFont().getFontId());

        // Unless cancel is true, a template with no movable images and no movable texts is
        // rejected: errorMessage is set and null is returned, so callers must check for null.
        // Stickers alone do not pass this check.
        if (!cancel) {
            if (((movableImagesArrayList == null) || (movableImagesArrayList != null && movableImagesArrayList.size() == 0)) &&
                    ((movableTextsArrayList == null) || (movableTextsArrayList != null && movableTextsArrayList.size() == 0))) {
                errorMessage = templateView.getContext().getString(R.string.add_image_or_text_in_template);
                return null;
            }
        }

        //set component data

        postcardComponentData = new PostcardComponentData();
        postcardComponentData.setPostcardImageResponse(postcardImageResponse);
        postcardComponentData.setPostcardMessageResponse(postcardMessageResponse);

        //setting stickers in template data object

        if (stickerViewArrayList != null && stickerViewArrayList.size() > 0) {
            LayoutStickersResponse postcardStickerDataResponse = new LayoutStickersResponse();
            postcardStickerDataResponse.setNoOfStickers(String.valueOf(stickerViewArrayList.size()));

            ArrayList<StickerItem> savedStickersDataList = getStickerItemArrayList();

            JsonArray jsonElements = new Gson().toJsonTree(savedStickersDataList).getAsJsonArray();
            String stickerDataString = new Gson().toJson(jsonElements);

            postcardStickerDataResponse.setStickerDataString(stickerDataString);
            postcardStickerDataResponse.setStickerDataArrayList(savedStickersDataList);

            //setting stickers in component data

            postcardComponentData.setLayoutStickersResponse(postcardStickerDataResponse);
        }

        //setting texts in template data object

        if (movableTextsArrayList != null && movableTextsArrayList.size() > 0) {
            LayoutMovableTextsResponse postcardMovableTextsDataResponse = new LayoutMovableTextsResponse();
            postcardMovableTextsDataResponse.setNoOfMovableTexts(String.valueOf(movableTextsArrayList.size()));

            ArrayList<StickerTextItem> savedStickerTextDataList = getStickerTextItemArrayList();

            // Movable texts are serialised the same way, but through JsonArray.toString instead of
            // a second Gson pass.
            String movableTextsDataString = new Gson().toJsonTree(savedStickerTextDataList).getAsJsonArray().toString();
            postcardMovableTextsDataResponse.setMovableTextDataString(movableTextsDataString);
            postcardMovableTextsDataResponse.setMovableTextDataArrayList(savedStickerTextDataList);

            //setting texts widget in component data
            postcardComponentData.setLayoutMovableTextsResponse(postcardMovableTextsDataResponse);
        }

        // Movable images store only the count and the item list, with no JSON string.
        if (movableImagesArrayList != null && movableImagesArrayList.size() > 0) {
            LayoutMovableImagesResponse postcardMovableImagesResponse = new LayoutMovableImagesResponse();
            postcardMovableImagesResponse.setNoOfMovableImages(String.valueOf(movableImagesArrayList.size()));
            postcardMovableImagesResponse.setMovableImageDataArrayList(getStickerImageItemArrayList());

            //setting movable images in component data
            postcardComponentData.setLayoutMovableImagesResponse(postcardMovableImagesResponse);
        }

        PostcardTemplateData postcardTemplateData = new PostcardTemplateData();
        // The layout type is always "1" for this template.
        postcardTemplateData.setLayoutType("1");
        postcardTemplateData.setPostcardComponentData(postcardComponentData);

        return postcardTemplateData;
    }


    @Override
    public void setLayoutData(PostcardTemplateData postcardTemplateData, boolean recreation) {
        // Keeps the data that was passed in; the restore below reads every part of it through
        // getPostcardComponentData.
        this.postcardTemplateData = postcardTemplateData;

        // An image is restored only when its URL is non-empty. Glide loads the picture, and the
        // URI is also stored on the holder so that getLayoutData returns it again.
        if (postcardTemplateData.getPostcardComponentData().getPostcardImageResponse() != null
                && !postcardTemplateData.getPostcardComponentData().getPostcardImageResponse().getImageUrl().isEmpty()) {

            Glide.with(context).load(Uri.parse(postcardTemplateData.getPostcardComponentData()
                    .getPostcardImageResponse().getImageUrl())).into(frontImageHolder);

            frontImageHolder.setImageUri(postcardTemplateData.getPostcardComponentData()
                    .getPostcardImageResponse().getImageUrl());
            frontImageHolder.setVisibility(View.VISIBLE);
            addImageContainer.setVisibility(View.GONE);

            // On a first load (not a recreation) the add-text icon is shown and the listener
            // updates its image label; a recreation skips both.
            if (!recreation) {
                addTextContainer.setVisibility(View.VISIBLE);
                imageOrTextEditorViewListener.changeAddOrChangeImageLabel();
            }
        }

        // Restoring text clears the tinted background and hides both icons, the same state
        // onFetchingResponse gives when text exists.
        if (postcardTemplateData.getPostcardComponentData().getPostcardMessageResponse() != null
                && !postcardTemplateData.getPostcardComponentData().getPostcardMessageResponse().getContent().isEmpty()) {

            // Only the font id is copied into a new FontTypeface; other font fields are left
            // unset.
            FontTypeface fontTypeface = new FontTypeface();
            fontTypeface.setFontId(postcardTemplateData.getPostcardComponentData()
                    .getPostcardMessageResponse().getTypefaceId());

            frontTextView.addText(postcardTemplateData.getPostcardComponentData().getPostcardMessageResponse()
                    .getContent(), fontTypeface);

            frontTextView.setVisibility(View.VISIBLE);
            addTextContainer.setVisibility(View.GONE);
            addImageContainer.setVisibility(View.GONE);
            frontImageHolder.setBackground(null);

            if (!recreation) {
                imageOrTextEditorViewListener.changeAddOrEditTextLabel();
            }
        }

        // The stored counts are strings and are parsed with Integer.parseInt, so a non-numeric
        // count throws NumberFormatException; a count of 0 skips the restore.
        if (null != postcardTemplateData.getPostcardComponentData().getLayoutStickersResponse()
                && Integer.parseInt(postcardTemplateData.getPostcardComponentData()
                .getLayoutStickersResponse().getNoOfStickers()) > 0) {

            //restore stickers
            setStickersFromList(postcardTemplateData.getPostcardComponentData()
                    .getLayoutStickersResponse().getStickerDataArrayList(), recreation);
        }

        if (null != postcardTemplateData.getPostcardComponentData().getLayoutMovableTextsResponse()
                && Integer.parseInt(postcardTemplateData.getPostcardComponentData()
                .getLayoutMovableTextsResponse().getNoOfMovableTexts()) > 0) {

            //restore movable texts
            setStickerTextsFromList(postcardTemplateData.getPostcardComponentData()
                    .getLayoutMovableTextsResponse().getMovableTextDataArrayList(), recreation);

            // Once movable texts exist, the add icons and the movable-image plane background are
            // cleared.
            addTextContainer.setVisibility(View.GONE);
            addImageContainer.setVisibility(View.GONE);
            movableImagesParentView.setBackground(null);
        }

        if (null != postcardTemplateData.getPostcardComponentData().getLayoutMovableImagesResponse()
                && Integer.parseInt(postcardTemplateData.getPostcardComponentData()
                .getLayoutMovableImagesResponse().getNoOfMovableImages()) > 0) {

            //restore movable images
            setStickerImagesFromList(postcardTemplateData.getPostcardComponentData()
                    .getLayoutMovableImagesResponse().getMovableImageDataArrayList(), recreation);

            addTextContainer.setVisibility(View.GONE);
            addImageContainer.setVisibility(View.GONE);
            movableImagesParentView.setBackground(null);
        }

        // A recreation always ends with both icons hidden and the image background cleared,
        // whatever the content.
        if (recreation) {
            addImageContainer.setVisibility(View.GONE);
            frontImageHolder.setBackground(null);
            addTextContainer.setVisibility(View.GONE);
        }

    }



    @Override
    public void setBorder(PostCardBorder postCardBorder) {
        this.postCardBorder = postCardBorder;

        // A null border or an empty border URL falls back to the bundled default border drawable.
        if (postCardBorder != null && !postCardBorder.getBorderUrl().isEmpty()) {
            Glide.with(frontImageBorder.getContext())
                    .load(postCardBorder.getBorderUrl())
                    .into(frontImageBorder);
        } else {
            frontImageBorder.setImageResource(R.drawable.default_border);
        }
    }


    /**
     * Renders the template to a JPEG (quality 100) in a temp file and returns its file URI. The
     * add icons and the image holder are hidden only for the capture and re-shown afterwards. The
     * sticker controls are not restored.
     */
    @Override
    public String getTemplateThumbnailImage() {
        // These flags record which icons were visible before the capture, so only those are shown
        // again afterwards.
        boolean addTextContainerVisibility = false;
        boolean addImageContainerVisibility = false;

        if (addTextContainer.getVisibility() == View.VISIBLE) {
            addTextContainerVisibility = true;
            addTextContainer.setVisibility(View.GONE);
        }

        if (addImageContainer.getVisibility() == View.VISIBLE) {
            addImageContainerVisibility = true;
            // The image holder is hidden along with the add-image icon, so the empty placeholder
            // area does not appear in the capture.
            frontImageHolder.setVisibility(View.GONE);
            addImageContainer.setVisibility(View.GONE);
        }

        // Resize and delete controls are hidden on every sticker, text and image so that they do
        // not appear in the bitmap.
        if (stickerViewArrayList != null && stickerViewArrayList.size() > 0) {
            for (StickerView stickerView: stickerViewArrayList) {
                stickerView.setControlItemsHidden(true);
            }
        }

        if (movableTextsArrayList != null && movableTextsArrayList.size() > 0) {
            for (StickerTextView stickerTextView: movableTextsArrayList) {
                stickerTextView.setControlItemsHidden(true);
            }
        }

        if (movableImagesArrayList != null && movableImagesArrayList.size() > 0) {
            for (StickerImageView stickerImageView: movableImagesArrayList) {
                stickerImageView.setControlItemsHidden(true);
            }
        }

        Bitmap bitmap = Utility.createViewBitmap(templateView);

        File file = Utility.createTempImageFile();

        // A compression failure is only printed; the file URI is still returned, and the file may
        // be empty.
        try (FileOutputStream outputStream = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
            outputStream.flush();
        } catch (Exception e) {
            e.printStackTrace();
        }

        String fileUri = Uri.fromFile(file).toString();

        if (addTextContainerVisibility) {
            addTextContainer.setVisibility(View.VISIBLE);
        }
        if (addImageContainerVisibility) {
            frontImageHolder.setVisibility(View.VISIBLE);
            addImageContainer.setVisibility(View.VISIBLE);
        }

        return fileUri;
    }


    @Override
    public void addSticker(Sticker sticker) {
        // The sticker is sized from the plane's current width, so the plane must already be laid
        // out; the saved-preference path waits for layout for this reason.
        final StickerView stickerView = new StickerView(InmateApplication.getInstance(), stickersParentView.getWidth());
        stickerView.setStickerId(sticker.getStickerId());
        stickerView.setStickerTitle(sticker.getStickerTitle());
        stickerView.setStickerImageUrl(sticker.getStickerImageUrl());
        stickerView.setImageGlide(sticker.getStickerImageUrl());
        stickerView.invalidate();

        stickersParentView.addView(stickerView);

        // Placement happens after addView and reads the plane's size, not the sticker's.
        randomiseStickerPosition(stickerView);

        // Controls on the earlier stickers are hidden, so only the new sticker shows its handles.
        if (stickerViewArrayList != null && stickerViewArrayList.size() > 0) {
            for (StickerView stickerView1 : stickerViewArrayList) {
                stickerView1.setControlItemsHidden(true);
            }
        }

        stickerViewArrayList.add(stickerView);

        // Deleting removes the sticker from both the list and the plane, keeping the two in step.
        stickerView.setOnStickerDeleteIconClickedListener(() -> {
            stickerViewArrayList.remove(stickerView);
            stickersParentView.removeView(stickerView);
        });

        stickerView.setOnStickerTappedListener(() -> {

            // A tapped sticker is drawn on top and moved to the end of the list, so list order
            // follows drawing order with the topmost sticker last; controls are then hidden on all
            // entries.
            stickerView.bringToFront();

            stickerViewArrayList.remove(stickerView);
            stickerViewArrayList.add(stickerView);

            Iterator<StickerView> stickerViewIterator = stickerViewArrayList.iterator();
            for (int i = 0; stickerViewIterator.hasNext() && i < stickerViewArrayList.size(); i++) {
                stickerViewIterator.next().setControlItemsHidden(true);
            }
        });
    }

    /**
     * Sets a random translation within the stickers plane. The plane must be wider than 50 px and
     * taller than 40 px, or Random.nextInt gets a non-positive bound and throws
     * IllegalArgumentException.
     */
    private void randomiseStickerPosition(View view) {
        Random rand = new Random();

        // Example for a 400 x 300 plane: spaceForX is 350 and lowBoundX is -150, so the first
        // branch gives an X offset of -150 + (r - 50) for r in 0..349, which is -200 to 149.
        int spaceForX = (int) (stickersParentView.getWidth() - 50);
        int spaceForY = (int) (stickersParentView.getHeight() - 40);

        int lowBoundX = -stickersParentView.getWidth() / 2 + 50;
        int highBoundX = stickersParentView.getWidth() / 2;
        int signX = rand.nextInt(1);
        if (signX == 0) {
            view.setTranslationX(lowBoundX + (rand.nextInt(spaceForX) - 50));
        } else {
            view.setTranslationX((rand.nextInt(spaceForX) - 50) + 50);
        }

        // Y follows the same pattern: for a height of 300, spaceForY is 260 and lowBoundY is -100,
        // so the offset falls in -150 to 109.
        int lowBoundY = -stickersParentView.getHeight() / 2 + 50;
        int highBoundY = stickersParentView.getHeight() / 2;
        int signY = rand.nextInt(1);
        if (signY == 0) {
            view.setTranslationY(lowBoundY + (rand.nextInt(spaceForY) - 50));
        } else {
            view.setTranslationY((rand.nextInt(spaceForY) - 50) + 50);
        }

    }

    @Override
    public void onFetchingText(String text, FontTypeface fontTypeface) {
        // TEXT_MODE decides whether incoming text creates a new movable text (0) or replaces the
        // one chosen by the edit icon (1).
        switch (TEXT_MODE) {
            case 0: //add text mode

                // The mode is saved before the empty check, so an empty add still records mode 0.
                Prefs.getInstance().saveMovableTextMode(0);

                if(text.isEmpty()){
                    return;
                }

                addTextContainer.setVisibility(View.GONE);
                addImageContainer.setVisibility(View.GONE);
                movableImagesParentView.setBackground(null);

                // Each new movable text is as wide as the stickers plane and 300 px tall, and is
                // added to the movable-texts plane.
                final StickerTextView stickerTextView = new StickerTextView(InmateApplication.getInstance(), stickersParentView.getWidth());
                stickerTextView.setText(text, fontTypeface);
                stickerTextView.getLayoutParams().width = stickersParentView.getWidth();
                stickerTextView.getLayoutParams().height = 300;

                movableTextsParentView.addView(stickerTextView);

                if (movableTextsArrayList != null && movableTextsArrayList.size() > 0) {
                    for (StickerTextView stickerTextView1 : movableTextsArrayList) {
                        stickerTextView1.setControlItemsHidden(true);
                    }
                }

                movableTextsArrayList.add(stickerTextView);

                stickerTextView.setOnStickerDeleteIconClickedListener(() -> {
                    movableTextsArrayList.remove(stickerTextView);
                    movableTextsParentView.removeView(stickerTextView);
                });

                // Tapping edit switches to edit mode and records this view's list index, which the
                // next onFetchingText call uses; the editor opens with the current text, font id
                // (default "1") and length.
                stickerTextView.setOnStickerEditIconClickedListener(() -> {
                    TEXT_MODE = 1;
                    currentStickerTextEditPosition = movableTextsArrayList.indexOf(stickerTextView);

                    CharSequence text1 = ((AppCompatTextView) stickerTextView.getMainView()).getText();
                    imageOrTextEditorViewListener.openTextEditorWithText(text1,
                            stickerTextView.getFont() == null ? "1" : stickerTextView.getFont().getFontId(),
                            stickerTextView.getTextLength());
                });

                // Tapping a text hides the controls on every other text and leaves those on the
                // tapped one.
                stickerTextView.setOnStickerTappedListener(stickerView -> {
                    Iterator<StickerTextView> stickerTextViewIterator = movableTextsArrayList.iterator();
                    while (stickerTextViewIterator.hasNext()) {
                        StickerTextView stickerTextView1 = stickerTextViewIterator.next();
                        if (!stickerTextView1.equals(stickerView)) {
                            stickerTextView1.setControlItemsHidden(true);
                        }
                    }
                });
            break;
            case 1: //edit text mode

                Prefs.getInstance().saveMovableTextMode(1);
                // Edit mode relies on currentStickerTextEditPosition still being a valid index;
                // empty text deletes the view from both the list and the plane instead of setting
                // it.
                final StickerTextView stickerTextView1 = movableTextsArrayList.get(currentStickerTextEditPosition);
                if (text.isEmpty()) {
                    movableTextsArrayList.remove(stickerTextView1);
                    movableTextsParentView.removeView(stickerTextView1);
                } else {
                    stickerTextView1.setText(text, fontTypeface);
                }
                break;
        }
    }

    @Override
    public void onCropImageSuccess(Uri resultUri) {
        // A new cropped image clears the add-image icon and the plane background; the add-text
        // icon is hidden only if movable texts already exist.
        addImageContainer.setVisibility(View.GONE);
        movableImagesParentView.setBackground(null);

        if(movableTextsArrayList!=null && movableTextsArrayList.size() > 0){
            addTextContainer.setVisibility(View.GONE);
        }

        final StickerImageView stickerImageView = new StickerImageView(InmateApplication.getInstance(), movableImagesParentView.getWidth());
        stickerImageView.setStickerImageUrl(resultUri.toString());
        stickerImageView.setImageGlide(resultUri.toString());
        stickerImageView.invalidate();

        movableImagesParentView.addView(stickerImageView);

        //first image added
        if(movableImagesArrayList.size()==0){
            stickerImageView.getLayoutParams().width = movableImagesParentView.getWidth();
            stickerImageView.getLayoutParams().height = movableImagesParentView.getHeight();
        }else{
            //randomise other image placements
            randomiseStickerPosition(stickerImageView);
        }

            if (movableImagesArrayList != null && movableImagesArrayList.size() > 0) {
                for (StickerImageView stickerImageView1 : movableImagesArrayList) {
                    stickerImageView1.setControlItemsHidden(true);
                }
            }

        movableImagesArrayList.add(stickerImageView);

        stickerImageView.setOnStickerDeleteIconClickedListener(() -> {
            movableImagesArrayList.remove(stickerImageView);
            movableImagesParentView.removeView(stickerImageView);

            // When the last image is deleted and no movable texts remain, the empty-state
            // placeholder is restored: the holder, its tint and the add-image icon.
            if(movableImagesArrayList.size() == 0 && (movableTextsArrayList==null || movableTextsArrayList.size() == 0)){
                frontImageHolder.setVisibility(View.VISIBLE);
                frontImageHolder.setBackground(new ColorDrawable(Color.parseColor("#b6c5d7")));
                addImageContainer.setVisibility(View.VISIBLE);
            }

        });

        stickerImageView.setOnStickerTappedListener(() -> {

            // Same reordering as for stickers: the tapped image is drawn on top and moved to the
            // end of the list, and controls are hidden on all entries.
            stickerImageView.bringToFront();

            movableImagesArrayList.remove(stickerImageView);
            movableImagesArrayList.add(stickerImageView);

            Iterator<StickerImageView> stickerImageViewIterator = movableImagesArrayList.iterator();
            for(int i = 0; stickerImageViewIterator.hasNext() && i <movableImagesArrayList.size(); i++) {
                stickerImageViewIterator.next().setControlItemsHidden(true);
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
/*            when user clicks on add image icon open the image list*/
            case R.id.add_image_container:
                imageOrTextEditorViewListener.openImageList();
                break;

/*            when user clicks on add text icon  show a text editor to input text*/
            case R.id.add_text_container:
                // Tapping add text resets to add mode, so the editor's result creates a new
                // movable text instead of editing one.
                TEXT_MODE = 0;
                imageOrTextEditorViewListener.openTextEditor();
                break;
        }
    }

    @Override
    public int getMaxLengthOfTextView() {
        int layoutCharacterLimit;
        if(Prefs.getInstance().getPostcardCharacterLimitLayoutFront_1().isEmpty()) {
            layoutCharacterLimit = 350;
        }else{
            layoutCharacterLimit = Integer.parseInt(Prefs.getInstance().getPostcardCharacterLimitLayoutFront_1());
        }

        if(movableTextsArrayList.size()>0){
            for (StickerTextView stickerTextView : movableTextsArrayList) {
                layoutCharacterLimit -= stickerTextView.getTextLength();
            }
        }
        return layoutCharacterLimit;
    }

    public void setImageFromSavedPreference() {
        final String savedUrlOfMovableImage = Prefs.getInstance().getCroppedImageUrl();
        // The cropped image is added only after the next global layout, because onCropImageSuccess
        // sizes and places it from the plane's measured size; the saved URL is then cleared and
        // the listener removed, so it is applied once.
        if(!savedUrlOfMovableImage.isEmpty()) {
            movableImagesParentView.getViewTreeObserver()
                    .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            onCropImageSuccess(Uri.parse(savedUrlOfMovableImage));
                            Prefs.getInstance().setCroppedImageUrl("");
                            movableImagesParentView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }
                    });
        }
    }

    public void addStickerFromSavedPreference() {
        String savedStickerFromPreference = Prefs.getInstance().getStickerUrl();
        // Gson returns null for an empty or null string, in which case no sticker is queued.
        Sticker sticker = new Gson().fromJson(savedStickerFromPreference, Sticker.class);
        if(sticker!=null){
            stickersParentView.getViewTreeObserver()
                    .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            addSticker(sticker);
                            Prefs.getInstance().saveStickerUrl("");
                            stickersParentView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }
                    });
        }
    }

    public void setTextFromSavedPreference() {
        final String savedUrlOfMovableText = Prefs.getInstance().getSavedMovableTextString();
        FontTypeface fontTypeface = new FontTypeface();
        fontTypeface.setFontId(Prefs.getInstance().getSavedMovableTextFontId());
        // The saved mode is restored first, so the deferred onFetchingText call either adds a new
        // text or edits the recorded one.
        TEXT_MODE = Prefs.getInstance().getMovableTextMode();
        if(!savedUrlOfMovableText.isEmpty()) {
            movableTextsParentView.getViewTreeObserver()
                    .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            onFetchingText(savedUrlOfMovableText, fontTypeface);
                            // After replay, the saved text is cleared and the font id is reset to
                            // "1".
                            Prefs.getInstance().saveMovableTextString("");
                            Prefs.getInstance().saveMovableTextFontID("1");
                            movableImagesParentView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }
                    });
        }
    }
}
