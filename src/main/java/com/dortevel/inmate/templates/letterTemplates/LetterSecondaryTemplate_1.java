/*
 * Builds an editable letter layout that has only a message text over a background image, with a
 * plane for freely placed stickers and no address. setLayoutData restores the text, the background
 * and the stickers from saved data. getLayoutData checks only the message, then packs the text,
 * the background and the sticker list (as a JSON string) under layout type "1".
 * getTemplateThumbnailImage renders the view to a temporary JPEG after hiding prompts and sticker
 * controls. The inherited stickerViewArrayList holds the placed StickerViews in stacking order,
 * with the most recently tapped one last, and its size becomes the saved sticker count.
 */
package com.dortevel.inmate.templates.letterTemplates;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.dortevel.inmate.R;
import com.dortevel.inmate.bean.Address;
import com.dortevel.inmate.bean.FontTypeface;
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
import java.util.Iterator;

public class LetterSecondaryTemplate_1 extends LetterTemplate implements View.OnClickListener {

    private EditorTextView descriptionTextView;
    private LinearLayout addTextContainer;
    private TemplateImageView backgroundImageView;
    /**
     * Last value passed to setBackgroundImage, possibly null; it is reused for redraws and saved
     * data.
     */
    private LetterBackgroundImage letterBackgroundImage;
    /**
     * False for a read-only preview: no listeners are attached and the text prompt stays hidden
     * after data is loaded.
     */
    private boolean isClickEnabled;

    public LetterSecondaryTemplate_1(Context context, ImageOrTextEditorViewListener imageListener, boolean isClickEnabled) {
        super(context, imageListener);
        this.isClickEnabled = isClickEnabled;
        // isClickEnabled is assigned before inflateView because inflateView reads it.
        initializeTemplate();
        inflateView();
    }

    @Override
    protected void inflateView() {
        templateView = LayoutInflater.from(context).inflate(R.layout.letter_secondary_template_1, null, false);
        descriptionTextView = templateView.findViewById(R.id.description_text_view);
        backgroundImageView = templateView.findViewById(R.id.image_holder);
        addTextContainer = templateView.findViewById(R.id.add_text_container);
        // Sticker views are added to and removed from this inherited container.
        stickersParentView = templateView.findViewById(R.id.stickers_plane);

        if (isClickEnabled) {
            addTextContainer.setOnClickListener(this);
            descriptionTextView.setOnClickListener(this);
            backgroundImageView.setOnClickListener(this);
        }
        // The limit comes from preferences as a string; an empty value falls back to 5000.
        int maxCharacterLimit = Prefs.getInstance().getLetterCharacterLimitLayoutSecondary_1().isEmpty() ?
                5000 : Integer.parseInt(Prefs.getInstance().getLetterCharacterLimitLayoutSecondary_1());

        descriptionTextView.setMaxTextLength(maxCharacterLimit);
        activeTextView = descriptionTextView;
        // A fresh list is created on each inflation, so no sticker from an earlier view is carried
        // over.
        stickerViewArrayList = new ArrayList<>();
    }

    @Override
    public void setBackgroundImage(LetterBackgroundImage backgroundImage) {
        letterBackgroundImage = backgroundImage;
        // A null choice or id "-1" means no image; the fill is white once text exists and the
        // placeholder colour otherwise, and loading an empty model keeps an earlier image from
        // covering the fill.
        if (backgroundImage == null || backgroundImage.getImageId().equals("-1")) {
            if (!descriptionTextView.getText().toString().isEmpty()) {
                backgroundImageView.setBackground(new ColorDrawable(Color.WHITE));
            } else {
                backgroundImageView.setBackground(new ColorDrawable(Color.parseColor("#b6c5d7")));
            }
            Glide.with(backgroundImageView.getContext()).load("").into(backgroundImageView);
        } else {
            Glide.with(backgroundImageView.getContext()).load(backgroundImage.getImageUrl()).into(backgroundImageView);
        }
    }

    @Override
    public void showAddressOnAddressView(Address address) {
        //Address not required in this template
    }

    @Override
    public void onFetchingResponse() {
        // With no text the prompt is shown, and INVISIBLE keeps the text view's space; once text
        // exists, an empty background is redrawn so the fill can change to white.
        if (descriptionTextView.getText().toString().isEmpty()) {
            addTextContainer.setVisibility(View.VISIBLE);
            descriptionTextView.setVisibility(View.INVISIBLE);
        } else {
            descriptionTextView.setVisibility(View.VISIBLE);
            addTextContainer.setVisibility(View.GONE);
            if (backgroundImageView.getDrawable() == null) {
                setBackgroundImage(letterBackgroundImage);
            }
        }
    }

    @Override
    public String getTemplateThumbnailImage() {
        boolean isBackgroundImageEmpty = false, isDescriptionTextEmpty = false;
        // An empty background is forced to white and an empty text prompt is hidden only for the
        // snapshot; the flags record what must be undone afterwards.
        if (backgroundImageView.getDrawable() == null) {
            backgroundImageView.setImageDrawable(new ColorDrawable(Color.WHITE));
            isBackgroundImageEmpty = true;
        }
        if (descriptionTextView.getText().toString().isEmpty()) {
            addTextContainer.setVisibility(View.GONE);
            isDescriptionTextEmpty = true;
        }

        // Sticker control items are hidden so they do not appear in the rendered image, and they
        // are left hidden afterwards.
        if (stickerViewArrayList != null && stickerViewArrayList.size() > 0) {
            for (StickerView stickerView : stickerViewArrayList)
                stickerView.setControlItemsHidden(true);
        }

        Bitmap bitmap = Utility.createViewBitmap(templateView);
        File imageFile = Utility.createTempImageFile();
        // A failed write is printed and ignored; the file URI is returned anyway.
        try (FileOutputStream fos = new FileOutputStream(imageFile)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (isBackgroundImageEmpty)
            setBackgroundImage(letterBackgroundImage);
        // Unlike the other two restorations, this one does not check isClickEnabled.
        if (isDescriptionTextEmpty)
            addTextContainer.setVisibility(View.VISIBLE);

        templateThumbnailBitmapUrl = Uri.fromFile(imageFile).toString();
        return templateThumbnailBitmapUrl;
    }

    @Override
    public void setLayoutData(LetterTemplateData letterTemplateData) {
        LetterComponentData letterComponentData = letterTemplateData.getLetterComponentData();
        // This first call runs before any text exists, so a no-image background gets the
        // placeholder fill; the second call after the text is added picks the fill again.
        setBackgroundImage(letterComponentData.getBackgroundImage());
        String messageText = letterComponentData.getLetterMessageResponse().getContent();
        String fontId = letterComponentData.getLetterMessageResponse().getTypefaceId();
        if (!messageText.isEmpty()) {
            FontTypeface fontTypeface = new FontTypeface();
            fontTypeface.setFontId(fontId);
            descriptionTextView.addText(messageText, fontTypeface);
            descriptionTextView.setVisibility(View.VISIBLE);
            addTextContainer.setVisibility(View.GONE);
        }
        setBackgroundImage(letterComponentData.getBackgroundImage());

        // The count arrives as a string, so "0" skips sticker restoration, while for example "2"
        // hands the JSON sticker data to the inherited setStickersFromList.
        if (letterComponentData.getLayoutStickersResponse() != null
                && (Integer.parseInt(letterComponentData.getLayoutStickersResponse().getNoOfStickers()) > 0)) {
            setStickersFromList(letterComponentData.getLayoutStickersResponse().getStickerDataString());
        }
        // Hiding happens last, because the steps above can only hide the prompt.
        if(!isClickEnabled){
            addTextContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Only the message is required here; an empty message stores its error text in errorMessage
     * and the method returns null.
     */
    @Override
    public LetterTemplateData getLayoutData() {
        LetterComponentData letterComponentData = new LetterComponentData();
        LayoutMessageResponse messageResponse = new LayoutMessageResponse();
        messageResponse.setContent(descriptionTextView.getHtmlText());
        messageResponse.setTypefaceId(descriptionTextView.getFont().getFontId());
        if (descriptionTextView.getHtmlText().isEmpty()) {
            errorMessage = descriptionTextView.getContext().getString(R.string.add_message_in_template);
            return null;
        }
        LetterBackgroundImage backgroundImage = new LetterBackgroundImage();
        // With no stored choice, id "-1" and an empty URL are saved, which setBackgroundImage
        // reads back as "no image".
        if (letterBackgroundImage == null) {
            backgroundImage.setImageId("-1");
            backgroundImage.setImageUrl("");
        } else {
            backgroundImage.setImageId(letterBackgroundImage.getImageId());
            backgroundImage.setImageUrl(letterBackgroundImage.getImageUrl());
        }
        letterComponentData.setBackgroundImage(backgroundImage);
        letterComponentData.setLetterMessageResponse(messageResponse);

        // The sticker block is written only when stickers exist. Three placed stickers give a
        // count of "3", plus the inherited items serialised to a JSON array string, with the same
        // list also kept as objects.
        if (stickerViewArrayList != null && stickerViewArrayList.size() > 0) {
            LayoutStickersResponse layoutStickersResponse = new LayoutStickersResponse();
            layoutStickersResponse.setNoOfStickers(String.valueOf(stickerViewArrayList.size()));
            ArrayList<StickerItem> stickerItemArrayList = getStickerItemArrayList();
            JsonElement jsonElement = new Gson().toJsonTree(stickerItemArrayList);
            JsonArray stickerJsonArray = jsonElement.getAsJsonArray();
            layoutStickersResponse.setStickerDataString(new Gson().toJson(stickerJsonArray));
            layoutStickersResponse.setStickerDataArrayList(stickerItemArrayList);
            letterComponentData.setLayoutStickersResponse(layoutStickersResponse);
        }

        LetterTemplateData letterTemplateData = new LetterTemplateData();
        letterTemplateData.setLayoutType("1");
        letterTemplateData.setLetterComponentData(letterComponentData);

        return letterTemplateData;
    }

    @Override
    public LetterTemplateData getTemplateDataForOrientation() {
        LetterComponentData letterComponentData = new LetterComponentData();
        LayoutMessageResponse messageResponse = new LayoutMessageResponse();
        messageResponse.setContent(descriptionTextView.getHtmlText());
        messageResponse.setTypefaceId(descriptionTextView.getFont().getFontId());
        LetterBackgroundImage backgroundImage = new LetterBackgroundImage();
        if (letterBackgroundImage == null) {
            backgroundImage.setImageId("-1");
            backgroundImage.setImageUrl("");
        } else {
            backgroundImage.setImageId(letterBackgroundImage.getImageId());
            backgroundImage.setImageUrl(letterBackgroundImage.getImageUrl());
        }
        letterComponentData.setBackgroundImage(backgroundImage);
        letterComponentData.setLetterMessageResponse(messageResponse);

        if (stickerViewArrayList != null && stickerViewArrayList.size() > 0) {
            LayoutStickersResponse layoutStickersResponse = new LayoutStickersResponse();
            layoutStickersResponse.setNoOfStickers(String.valueOf(stickerViewArrayList.size()));
            ArrayList<StickerItem> stickerItemArrayList = getStickerItemArrayList();
            JsonElement jsonElement = new Gson().toJsonTree(stickerItemArrayList);
            JsonArray stickerJsonArray = jsonElement.getAsJsonArray();
            layoutStickersResponse.setStickerDataString(new Gson().toJson(stickerJsonArray));
            layoutStickersResponse.setStickerDataArrayList(stickerItemArrayList);
            letterComponentData.setLayoutStickersResponse(layoutStickersResponse);
        }

        LetterTemplateData letterTemplateData = new LetterTemplateData();
        letterTemplateData.setLayoutType("1");
        letterTemplateData.setLetterComponentData(letterComponentData);

        return letterTemplateData;
    }

    @Override
    public void addSticker(Sticker sticker) {
        // The new sticker is sized from the plane's current width and given a random position
        // after it is added to the plane.
        StickerView stickerView = new StickerView(InmateApplication.getInstance(), stickersParentView.getWidth());

        stickerView.setStickerId(sticker.getStickerId());
        stickerView.setStickerTitle(sticker.getStickerTitle());
        stickerView.setStickerImageUrl(sticker.getStickerImageUrl());
        stickerView.setImageGlide(sticker.getStickerImageUrl());
        stickerView.invalidate();
        stickersParentView.addView(stickerView);
        randomiseStickerPosition(stickerView);

        // Controls are hidden on the stickers already placed; the new one is not in the list yet,
        // so it is the only one left with its controls.
        if (stickerViewArrayList != null && stickerViewArrayList.size() > 0) {
            for (StickerView sView : stickerViewArrayList) {
                sView.setControlItemsHidden(true);
            }
        }

        stickerViewArrayList.add(stickerView);
        // Deleting removes the sticker from both the list and the plane, so the saved count stays
        // in step with what is shown.
        stickerView.setOnStickerDeleteIconClickedListener(() -> {
            stickerViewArrayList.remove(stickerView);
            stickersParentView.removeView(stickerView);
        });


        // A tapped sticker is raised and moved to the end of the list, so list order follows
        // drawing order. Then controls are hidden on every sticker in the list, the tapped one
        // included; the index bound stops the loop at the list size.
        stickerView.setOnStickerTappedListener(() -> {
            stickerView.bringToFront();

            stickerViewArrayList.remove(stickerView);
            stickerViewArrayList.add(stickerView);

            int index = 0;
            Iterator<StickerView> stickerViewIterator = stickerViewArrayList.iterator();

            while (stickerViewIterator.hasNext() && index < stickerViewArrayList.size()) {
                stickerViewIterator.next().setControlItemsHidden(true);
                index++;
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Only the text prompt and the text view are handled; any other view id does nothing.
        switch (view.getId()) {
            case R.id.add_text_container:
            case R.id.description_text_view:
                imageOrTextEditorViewListener.openTextEditor();
                break;

        }
    }

    @Override
    public void setImageFromSavedPreference() {

    }
}
