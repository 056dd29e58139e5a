/*
 * Builds and edits one letter page with a single text area, a single picture slot, an optional
 * background image and a layer of movable stickers. The constructor stores the click flag before
 * inflating, because inflateView reads it to decide whether taps open the text editor or image
 * list through the listener. setLayoutData fills the views from saved LetterTemplateData, while
 * getLayoutData and getTemplateDataForOrientation read them back into the same shape with layout
 * type "2". The last background choice and the sticker list are kept as fields so that later
 * redraws, snapshots and exports reuse them.
 */
package com.dortevel.inmate.templates.letterTemplates;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.dortevel.inmate.R;
import com.dortevel.inmate.bean.Address;
import com.dortevel.inmate.bean.FontTypeface;
import com.dortevel.inmate.bean.LayoutImageResponse;
import com.dortevel.inmate.bean.LayoutMessageResponse;
import com.dortevel.inmate.bean.LayoutStickersResponse;
import com.dortevel.inmate.bean.LetterBackgroundImage;
import com.dortevel.inmate.bean.LetterComponentData;
import com.dortevel.inmate.bean.LetterTemplateData;
import com.dortevel.inmate.bean.Sticker;
import com.dortevel.inmate.bean.StickerItem;
import com.dortevel.inmate.data.Prefs;
import com.dortevel.inmate.listener.ImageOrTextEditorViewListener;
import com.dortevel.inmate.main.InmateApplication;
import com.dortevel.inmate.stickers.StickerView;
import com.dortevel.inmate.util.Utility;
import com.dortevel.inmate.widget.EditorTextView;
import com.dortevel.inmate.widget.TemplateImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

public class LetterSecondaryTemplate_2 extends LetterTemplate implements View.OnClickListener {

    /**
     * When false, no click listeners are attached and setLayoutData hides both add prompts, so the
     * page is display-only.
     */
    private boolean isClickEnabled;

    private TemplateImageView backgroundImageView;
    private EditorTextView descriptionTextView;
    private TemplateImageView thumbnailImageHolder;

    private LinearLayout addTextContainer;
    private LinearLayout addThumbnailContainer;

    /**
     * Last value passed to setBackgroundImage, possibly null; onFetchingResponse and
     * getTemplateThumbnailImage pass it back in to redraw, and both data getters copy it out.
     */
    private LetterBackgroundImage letterBackgroundImage;


    /**
     * The flag must be assigned before inflateView runs, since inflateView reads it to decide on
     * click listeners.
     */
    public LetterSecondaryTemplate_2(Context context, ImageOrTextEditorViewListener listener, boolean isClickEnabled) {
        super(context, listener);
        this.isClickEnabled = isClickEnabled;
        initializeTemplate();
        inflateView();
    }

    @Override
    protected void inflateView() {

        templateView = LayoutInflater.from(context).inflate(R.layout.letter_secondary_template_2, null, false);
        descriptionTextView = (EditorTextView) templateView.findViewById(R.id.description_text_view);
        backgroundImageView = (TemplateImageView) templateView.findViewById(R.id.image_holder);
        addTextContainer = (LinearLayout) templateView.findViewById(R.id.add_text_container);
        addThumbnailContainer = (LinearLayout) templateView.findViewById(R.id.add_thumbnail_image_container);
        thumbnailImageHolder = (TemplateImageView) templateView.findViewById(R.id.thumbnail_image_holder);
        stickersParentView = (FrameLayout) templateView.findViewById(R.id.stickers_plane);


        // Taps on the text or its add prompt open the text editor, and taps on the picture or its
        // add prompt open the image list; see onClick.
        if (isClickEnabled) {
            descriptionTextView.setOnClickListener(this);
            addTextContainer.setOnClickListener(this);
            addThumbnailContainer.setOnClickListener(this);
            thumbnailImageHolder.setOnClickListener(this);
        }

        // An empty preference falls back to 2000 characters, and a stored "1500" gives 1500; a
        // non-numeric value makes parseInt throw NumberFormatException.
        int characterLimit = Prefs.getInstance().getLetterCharacterLimitLayoutSecondary_2().isEmpty() ? 2000 :
                Integer.parseInt(Prefs.getInstance().getLetterCharacterLimitLayoutSecondary_2());

        descriptionTextView.setMaxTextLength(characterLimit);

        // This page has only one text view and one image view, so both become the active targets.
        // The sticker list starts empty here and fills through addSticker or setStickersFromList.
        activeTextView = descriptionTextView;
        activeImageView = thumbnailImageHolder;
        stickerViewArrayList = new ArrayList<>();
    }

    @Override
    public void setBackgroundImage(LetterBackgroundImage letterBackgroundImage) {
        this.letterBackgroundImage = letterBackgroundImage;

        // An image id of "-1" marks "no background", the same marker getLayoutData writes when
        // none was chosen; a null argument takes the same branch.
        if (letterBackgroundImage != null && !letterBackgroundImage.getImageId().equals("-1")) {
            Glide.with(backgroundImageView.getContext())
                    .load(letterBackgroundImage.getImageUrl())
                    .into(backgroundImageView);
        } else {
            // With no image, the backing colour follows the text: white once text exists, light
            // blue-grey while the page is still empty.
            if (!descriptionTextView.getText().toString().isEmpty()) {
                backgroundImageView.setBackground(new ColorDrawable(Color.WHITE));
            } else {
                backgroundImageView.setBackground(new ColorDrawable(Color.parseColor("#b6c5d7")));
            }
            // Starting a new Glide request into the view cancels any earlier background load still
            // pending for it.
            Glide.with(backgroundImageView.getContext()).load("").into(backgroundImageView);
        }
    }

    /**
     * Syncs the add prompts with what the page currently holds, showing a prompt only where
     * content is missing.
     */
    @Override
    public void onFetchingResponse() {
        if (descriptionTextView.getText().toString().isEmpty()) {
            addTextContainer.setVisibility(View.VISIBLE);
            // INVISIBLE keeps the empty text view's space in the layout, unlike GONE.
            descriptionTextView.setVisibility(View.INVISIBLE);
        } else {
            addTextContainer.setVisibility(View.GONE);
            descriptionTextView.setVisibility(View.VISIBLE);
            // Text is present but no background has loaded yet, so the stored choice is applied
            // again; with no background, the white backing is applied.
            if (backgroundImageView.getDrawable() == null) {
                setBackgroundImage(letterBackgroundImage);
            }
        }

        // The picture prompt depends only on whether the image view has a drawable; it is not
        // affected by the click flag here.
        if (thumbnailImageHolder.getDrawable() == null) {
            addThumbnailContainer.setVisibility(View.VISIBLE);
        } else {
            addThumbnailContainer.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public String getTemplateThumbnailImage() {
        // These flags record which parts were empty, so that only the placeholders hidden for the
        // capture are restored afterwards.
        boolean isBackgroundVisible = true;
        boolean isTextVisible = true;
        boolean isImageVisible = true;

        Drawable drawable = backgroundImageView.getDrawable();
        if (drawable == null) {
            isBackgroundVisible = false;
            // A missing background is painted white only for the snapshot, so the exported image
            // never shows a transparent area; setBackgroundImage below restores the usual
            // placeholder afterwards.
            backgroundImageView.setImageDrawable(new ColorDrawable(Color.WHITE));
        }
        // Add prompts are hidden so they do not appear in the exported picture.
        if (descriptionTextView.getText().toString().isEmpty()) {
            isTextVisible = false;
            addTextContainer.setVisibility(View.GONE);
        }

        if (thumbnailImageHolder.getDrawable() == null) {
            isImageVisible = false;
            addThumbnailContainer.setVisibility(View.GONE);
        }

        // Sticker handles are hidden for the capture and are not shown again afterwards.
        if (stickerViewArrayList != null && stickerViewArrayList.size() > 0) {
            for (final StickerView stickerView : stickerViewArrayList) {
                stickerView.setControlItemsHidden(Boolean.TRUE);
            }
        }

        //converting a view to bitmap
        Bitmap bitmap = Utility.createViewBitmap(templateView);
        //writing the bitmap as an image on the storage and returning the path of the image
        File bitMapFile = Utility.createTempImageFile();
        // Try-with-resources closes the stream; the JPEG is written at quality 100. A write
        // failure is only printed, and the file URI is still returned.
        try (FileOutputStream stream = new FileOutputStream(bitMapFile)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
            stream.flush();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Redraws the placeholder backing that the white snapshot fill replaced.
        if (!isBackgroundVisible) {
            setBackgroundImage(letterBackgroundImage);
        }
        if (!isTextVisible) {
            addTextContainer.setVisibility(View.VISIBLE);
        }
        if (!isImageVisible) {
            addThumbnailContainer.setVisibility(View.VISIBLE);
        }

        templateThumbnailBitmapUrl = Uri.fromFile(bitMapFile).toString();

        return templateThumbnailBitmapUrl;
    }

    /**
     * The image response, the message response and their values are used without null checks, so
     * each must be present; empty strings leave the matching prompt in place.
     */
    @Override
    public void setLayoutData(LetterTemplateData data) {

        LetterComponentData letterComponentData = data.getLetterComponentData();
        String imageUrl = letterComponentData.getLetterImageResponse().getImageUrl();
        String secondaryMessage = letterComponentData.getLetterMessageResponse().getContent();
        String typeFaceId = letterComponentData.getLetterMessageResponse().getTypefaceId();

        if (!imageUrl.isEmpty()) {
            // Any URL containing "http" is fetched through Glide; anything else is read as a local
            // URI. setImageUri records the string so getLayoutData can read it back.
            if (imageUrl.contains("http")) {
                Glide.with(context).load(imageUrl).into(thumbnailImageHolder);
            } else {
                thumbnailImageHolder.setImageURI(Uri.parse(imageUrl));
            }
            thumbnailImageHolder.setImageUri(imageUrl);
            thumbnailImageHolder.setVisibility(View.VISIBLE);
            addThumbnailContainer.setVisibility(View.GONE);
        }

        if (!secondaryMessage.isEmpty()) {
            FontTypeface fontTypeface = new FontTypeface();
            fontTypeface.setFontId(typeFaceId);
            // The font is rebuilt from its id alone before the text is added.
            descriptionTextView.addText(secondaryMessage, fontTypeface);
            descriptionTextView.setVisibility(View.VISIBLE);
            addTextContainer.setVisibility(View.GONE);
        }

        // The background is applied after the text, so setBackgroundImage sees the new text when
        // it chooses between white and blue-grey.
        setBackgroundImage(letterComponentData.getBackgroundImage());

        showAddressOnAddressView(letterComponentData.getAddress());

        // The sticker count arrives as a string and is parsed; stickers are then rebuilt from the
        // JSON string that getLayoutData writes.
        if (letterComponentData.getLayoutStickersResponse() != null &&
                Integer.parseInt(letterComponentData.getLayoutStickersResponse().getNoOfStickers()) > 0) {
            setStickersFromList(letterComponentData.getLayoutStickersResponse().getStickerDataString());
        }

        // Read-only pages hide both prompts even when content is missing.
        if (!isClickEnabled) {
            addThumbnailContainer.setVisibility(View.GONE);
            addTextContainer.setVisibility(View.GONE);
        }

    }

    /**
     * Validates before building: the picture is checked first, then the text. On either failure it
     * sets errorMessage and returns null, so callers must check for null.
     */
    @Override
    public LetterTemplateData getLayoutData() {

        LetterComponentData letterComponentData = new LetterComponentData();

        LayoutImageResponse layoutImageResponse = new LayoutImageResponse();
        layoutImageResponse.setImageUrl(thumbnailImageHolder.getImageUri());

        if (layoutImageResponse.getImageUrl() == null || layoutImageResponse.getImageUrl().isEmpty()) {
            errorMessage = descriptionTextView.getContext().getString(R.string.add_image_in_front);
            return null;
        }

        LayoutMessageResponse layoutMessageResponse = new LayoutMessageResponse();
        // The text is saved as HTML together with the id of the current font.
        layoutMessageResponse.setContent(descriptionTextView.getHtmlText());
        layoutMessageResponse.setTypefaceId(descriptionTextView.getFont().getFontId());
        if (layoutMessageResponse.getContent().isEmpty()) {
            errorMessage = descriptionTextView.getContext().getString(R.string.add_message_in_template);
            return null;
        }

        LetterBackgroundImage modifiedLetterBackgroundImage = new LetterBackgroundImage();

        // A missing background is saved as id "-1" with an empty URL, which setBackgroundImage
        // reads back as "no background".
        if (letterBackgroundImage == null) {
            modifiedLetterBackgroundImage.setImageId("-1");
            modifiedLetterBackgroundImage.setImageUrl("");

        } else {
            modifiedLetterBackgroundImage.setImageId(letterBackgroundImage.getImageId());
            modifiedLetterBackgroundImage.setImageUrl(letterBackgroundImage.getImageUrl());
        }

        letterComponentData.setLetterImageResponse(layoutImageResponse);
        letterComponentData.setLetterMessageResponse(layoutMessageResponse);
        letterComponentData.setBackgroundImage(modifiedLetterBackgroundImage);

        // With stickers present, the count is the list size, and the items are stored both as a
        // Gson JSON array string and as the list itself; setLayoutData only reads the string.
        if (stickerViewArrayList != null && stickerViewArrayList.size() > 0) {

            LayoutStickersResponse resp = new LayoutStickersResponse();
            resp.setNoOfStickers(String.valueOf(stickerViewArrayList.size()));
            ArrayList<StickerItem> stickerItemList = getStickerItemArrayList();
            JsonElement jsonTree = new Gson().toJsonTree(stickerItemList);
            JsonArray jsonArray = jsonTree.getAsJsonArray();
            resp.setStickerDataString(new Gson().toJson(jsonArray));
            resp.setStickerDataArrayList(stickerItemList);
            letterComponentData.setLayoutStickersResponse(resp);
        }

        LetterTemplateData letterTemplateData = new LetterTemplateData();
        // "2" identifies this template's layout in the saved data.
        letterTemplateData.setLayoutType("2");

        letterTemplateData.setLetterComponentData(letterComponentData);
        return letterTemplateData;
    }

    /**
     * Builds the same structure as getLayoutData but never returns null; an empty picture or text
     * is copied as is.
     */
    @Override
    public LetterTemplateData getTemplateDataForOrientation() {
        //unlike getLayoutData, no field is required here
        LetterComponentData letterComponentData = new LetterComponentData();

        LayoutImageResponse layoutImageResponse = new LayoutImageResponse();
        layoutImageResponse.setImageUrl(thumbnailImageHolder.getImageUri());

        LayoutMessageResponse layoutMessageResponse = new LayoutMessageResponse();
        layoutMessageResponse.setContent(descriptionTextView.getHtmlText());
        layoutMessageResponse.setTypefaceId(descriptionTextView.getFont().getFontId());

        LetterBackgroundImage modifiedLetterBackgroundImage = new LetterBackgroundImage();

        if (letterBackgroundImage == null) {
            modifiedLetterBackgroundImage.setImageId("-1");
            modifiedLetterBackgroundImage.setImageUrl("");

        } else {
            modifiedLetterBackgroundImage.setImageId(letterBackgroundImage.getImageId());
            modifiedLetterBackgroundImage.setImageUrl(letterBackgroundImage.getImageUrl());
        }


        letterComponentData.setLetterImageResponse(layoutImageResponse);
        letterComponentData.setLetterMessageResponse(layoutMessageResponse);
        letterComponentData.setBackgroundImage(modifiedLetterBackgroundImage);

        if (stickerViewArrayList != null && stickerViewArrayList.size() > 0) {

            LayoutStickersResponse resp = new LayoutStickersResponse();
            resp.setNoOfStickers(String.valueOf(stickerViewArrayList.size()));
            ArrayList<StickerItem> stickerItemList = getStickerItemArrayList();
            JsonElement jsonTree = new Gson().toJsonTree(stickerItemList);
            JsonArray jsonArray = jsonTree.getAsJsonArray();
            resp.setStickerDataString(new Gson().toJson(jsonArray));
            resp.setStickerDataArrayList(stickerItemList);
            letterComponentData.setLayoutStickersResponse(resp);
        }

        LetterTemplateData letterTemplateData = new LetterTemplateData();
        letterTemplateData.setLayoutType("2");
        letterTemplateData.setLetterComponentData(letterComponentData);
        return letterTemplateData;
    }

    @Override
    public void onClick(View v) {
        // Two view ids lead to each action, so the content view and its add prompt behave the
        // same.
        switch (v.getId()) {
            case R.id.description_text_view:
            case R.id.add_text_container:
                imageOrTextEditorViewListener.openTextEditor();
                break;
            case R.id.thumbnail_image_holder:
            case R.id.add_thumbnail_image_container:
                imageOrTextEditorViewListener.openImageList();
                break;
        }
    }


    /**
     * The sticker view is sized from the parent's current width and is added to the parent before
     * its position is randomised. Every existing sticker has its handles hidden before the new one
     * joins the list.
     */
    @Override
    public void addSticker(Sticker sticker) {
        final StickerView stickerView = new StickerView(InmateApplication.getInstance(), stickersParentView.getWidth());
        stickerView.setStickerId(sticker.getStickerId());
        stickerView.setStickerTitle(sticker.getStickerTitle());
        stickerView.setStickerImageUrl(sticker.getStickerImageUrl());
        stickerView.setImageGlide(sticker.getStickerImageUrl());
        stickerView.invalidate();
        stickersParentView.addView(stickerView);
        randomiseStickerPosition(stickerView);
        if (stickerViewArrayList != null && stickerViewArrayList.size() > 0) {
            for (final StickerView stickerV : stickerViewArrayList) {
                stickerV.setControlItemsHidden(Boolean.TRUE);
            }
        }
        stickerViewArrayList.add(stickerView);

        // Deletion removes the sticker from both the list and the parent view, keeping them in
        // step.
        stickerView.setOnStickerDeleteIconClickedListener(() -> {
            stickerViewArrayList.remove(stickerView);
            stickersParentView.removeView(stickerView);
        });

        // A tap raises the sticker on screen and moves it to the end of the list, so list order
        // follows stacking order. The loop then hides the handles of every sticker in the list.
        stickerView.setOnStickerTappedListener(() -> {
            stickerView.bringToFront();
            stickerViewArrayList.remove(stickerView);
            stickerViewArrayList.add(stickerView);
            int i = 0;
            for (final StickerView item : stickerViewArrayList) {
                if (i < stickerViewArrayList.size()) {
                    item.setControlItemsHidden(Boolean.TRUE);
                }
                i++;
            }
        });
    }


    /**
     * An empty stored value means no crop is pending; otherwise the cropped image goes through the
     * inherited crop handler.
     */
    @Override
    public void setImageFromSavedPreference() {
        String uri = Prefs.getInstance().getCroppedImageUrl();
        if (!uri.isEmpty())
            onCropImageSuccess(Uri.parse(uri));
    }

    /**
     * setLayoutData still calls this, so it must stay callable with any value, including null.
     */
    @Override
    public void showAddressOnAddressView(Address address) {
        // No Address for this template
    }
}
