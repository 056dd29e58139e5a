/*
 * A single editable letter layout with one message text view, one thumbnail image, an optional
 * background picture and a layer of movable stickers. The view is inflated once at construction.
 * setLayoutData fills it from stored LetterTemplateData, and the editor listener is called when
 * the user taps a text or image area. Placeholder "add" containers are shown or hidden to match
 * what is filled in. getLayoutData validates and packs the current state back into
 * LetterTemplateData with layout type "3", while getTemplateDataForOrientation packs it without
 * checks. getTemplateThumbnailImage renders the whole view to a JPEG file.
 */
package com.dortevel.inmate.templates.letterTemplates;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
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

/**
 * One of the letter layouts built on LetterTemplate, which holds the shared templateView, sticker
 * list and active views that this class fills in.
 */
public class LetterSecondaryTemplate_3 extends LetterTemplate implements View.OnClickListener {

    /**
     * Holds the letter message; its HTML text and font are what getLayoutData saves.
     */
    private EditorTextView descriptionTextView;
    /**
     * The user-chosen picture; its stored URI string, not its drawable, is what getLayoutData
     * saves.
     */
    private TemplateImageView thumbnailImageHolder;
    private LinearLayout addTextContainer;
    private LinearLayout addThumbnailContainer;
    private TemplateImageView backgroundImageView;
    /**
     * Last background choice passed to setBackgroundImage, kept so the view can be redrawn after a
     * capture or once text appears, and so it can be written back out; null means none was ever
     * set.
     */
    private LetterBackgroundImage letterBackgroundImage;
    /**
     * When false the template is display-only: no tap listeners are attached and the "add"
     * placeholders stay hidden after loading and after a thumbnail capture.
     */
    private boolean isClickEnabled;

    public LetterSecondaryTemplate_3(Context context, ImageOrTextEditorViewListener imageOrTextEditorViewListener, boolean isClickEnable) {
        super(context, imageOrTextEditorViewListener);
        // The flag must be stored before inflateView runs, because inflateView reads it to decide
        // whether to attach click listeners.
        this.isClickEnabled = isClickEnable;
        initializeTemplate();
        inflateView();
    }

    @Override
    protected void inflateView() {
        // Inflated with no parent, so layout params from the XML root are not applied until the
        // caller attaches templateView somewhere.
        templateView = LayoutInflater.from(context).inflate(R.layout.letter_secondary_template_3, null, false);
        descriptionTextView = (EditorTextView) templateView.findViewById(R.id.description_text_view);
        backgroundImageView = (TemplateImageView) templateView.findViewById(R.id.image_holder);
        addTextContainer = (LinearLayout) templateView.findViewById(R.id.add_text_container);
        addThumbnailContainer = (LinearLayout) templateView.findViewById(R.id.add_thumbnail_image_container);
        thumbnailImageHolder = (TemplateImageView) templateView.findViewById(R.id.thumbnail_image_holder);
        stickersParentView = (FrameLayout) templateView.findViewById(R.id.stickers_plane);


        // Both the placeholder containers and the filled views open the same editor, so tapping
        // either an empty or a filled slot leads to editing.
        if(isClickEnabled) {
            descriptionTextView.setOnClickListener(this);
            addTextContainer.setOnClickListener(this);
            addThumbnailContainer.setOnClickListener(this);
            thumbnailImageHolder.setOnClickListener(this);
        }
        // An empty stored limit falls back to 2000 characters; otherwise the stored string is
        // parsed as the maximum, e.g. "500" caps the message at 500 characters.
        int characterLimit = Prefs.getInstance().getLetterCharacterLimitLayoutSecondary_3().isEmpty() ? 2000 : Integer.parseInt(Prefs.getInstance().getLetterCharacterLimitLayoutSecondary_3());
        descriptionTextView.setMaxTextLength(characterLimit);

        // This layout has exactly one text and one image slot, so they are set as the active
        // targets for edits coming back from the editors.
        activeTextView = descriptionTextView;
        activeImageView = thumbnailImageHolder;
        // Starts empty; addSticker and setStickersFromList append to it, and it is the source for
        // the sticker data written out by getLayoutData.
        stickerViewArrayList = new ArrayList<>();

    }

    @Override
    public void setBackgroundImage(LetterBackgroundImage letterBackgroundImage) {
        this.letterBackgroundImage = letterBackgroundImage;
        if (letterBackgroundImage == null || (letterBackgroundImage != null && letterBackgroundImage.getImageId().equals("-1"))) {
            if (descriptionTextView.getText().toString().isEmpty()) {
                backgroundImageView.setBackground(new ColorDrawable(Color.parseColor("#b6c5d7")));
            } else {
                backgroundImageView.setBackground(new ColorDrawable(Color.WHITE));
            }
            Glide.with(backgroundImageView.getContext()).load("").into(backgroundImageView);
        } else {
            Glide.with(backgroundImageView.getContext()).load(letterBackgroundImage.getImageUrl()).into(backgroundImageView);
        }
    }


    @Override
    public void onFetchingResponse() {
        if (descriptionTextView.getText().toString().isEmpty()) {
            addTextContainer.setVisibility(View.VISIBLE);
            descriptionTextView.setVisibility(View.INVISIBLE);
        } else {
            addTextContainer.setVisibility(View.GONE);
            descriptionTextView.setVisibility(View.VISIBLE);
            // Text now exists but no background was ever drawn. Reapplying the stored choice
            // switches the placeholder tint to white when there is none.
            if (backgroundImageView.getDrawable() == null) {
                setBackgroundImage(letterBackgroundImage);
            }
        }

        // The thumbnail placeholder is judged by whether a drawable is present, so an image still
        // loading through Glide counts as empty here.
        if (thumbnailImageHolder.getDrawable() == null) {
            addThumbnailContainer.setVisibility(View.VISIBLE);
        } else {
            addThumbnailContainer.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public String getTemplateThumbnailImage() {
        boolean isImageViewVisible = false, isTextViewVisible = false, isAddThumbnailContainerViewVisible = false;
        // With no background drawable the view gets plain white, so the captured JPEG has no empty
        // area.
        if (backgroundImageView.getDrawable() == null) {
            backgroundImageView.setImageDrawable(new ColorDrawable(Color.WHITE));
        } else {
            isImageViewVisible = true;
        }
        // Empty placeholders are hidden so the "add" prompts do not appear in the rendered
        // thumbnail.
        if (descriptionTextView.getText().toString().isEmpty()) {
            addTextContainer.setVisibility(View.GONE);
        } else {
            isTextViewVisible = true;
        }
        if (thumbnailImageHolder.getDrawable() == null) {
            addThumbnailContainer.setVisibility(View.GONE);
        } else {
            isAddThumbnailContainerViewVisible = true;
        }

        // Sticker handles and delete icons are hidden so only the sticker images appear in the
        // capture.
        if (stickerViewArrayList != null) {
            if (stickerViewArrayList.size() > 0) {
                for (StickerView stickerView : stickerViewArrayList) {
                    stickerView.setControlItemsHidden(true);
                }
            }
        }


        // Rendering happens only after the visibility changes above, since the bitmap reflects
        // whatever is visible at this moment.
        Bitmap bitmap = Utility.createViewBitmap(templateView);
        File file = Utility.createTempImageFile();
        // JPEG at quality 100. If writing fails the exception is only printed and the file URI is
        // still returned, so a caller may receive a path to an incomplete image.
        try (FileOutputStream fos = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // This puts back the state that existed before the capture. setBackgroundImage replaces
        // the white drawable set above with the stored choice or the colour that fits the text.
        if (!isImageViewVisible) {
            setBackgroundImage(letterBackgroundImage);
        }
        // Placeholders are restored only in editable mode, matching setLayoutData, which keeps
        // them hidden when clicks are disabled.
        if (!isTextViewVisible && isClickEnabled) {
            addTextContainer.setVisibility(View.VISIBLE);
        }
        if (!isAddThumbnailContainerViewVisible && isClickEnabled) {

            addThumbnailContainer.setVisibility(View.VISIBLE);
        }

        // The URI is stored in the inherited field as well as returned.
        templateThumbnailBitmapUrl = Uri.fromFile(file).toString();
        return templateThumbnailBitmapUrl;
    }

    @Override
    public void setLayoutData(LetterTemplateData letterTemplateData) {
        LetterComponentData letterComponentData = letterTemplateData.getLetterComponentData();

        String thumbnailImage = letterComponentData.getLetterImageResponse().getImageUrl();
        String contentText = letterComponentData.getLetterMessageResponse().getContent();
        String contentTypeface = letterComponentData.getLetterMessageResponse().getTypefaceId();

        if (!thumbnailImage.isEmpty()) {
            // A URL containing "http" is fetched with Glide; anything else, such as a cropped
            // image's file or content URI, is set directly on the view.
            if (thumbnailImage.contains("http")) {
                Glide.with(context).load(thumbnailImage).into(thumbnailImageHolder);
            } else {
                thumbnailImageHolder.setImageURI(Uri.parse(thumbnailImage));
            }
            // The raw string is kept on the view so getLayoutData can read the same value back,
            // whether or not the image was loaded remotely.
            thumbnailImageHolder.setImageUri(thumbnailImage);
            thumbnailImageHolder.setVisibility(View.VISIBLE);
            addThumbnailContainer.setVisibility(View.GONE);
        }
        if (!contentText.isEmpty()) {
            FontTypeface font = new FontTypeface();
            font.setFontId(contentTypeface);
            descriptionTextView.addText(contentText, font);
            descriptionTextView.setVisibility(View.VISIBLE);
            addTextContainer.setVisibility(View.GONE);

        }

        setBackgroundImage(letterComponentData.getBackgroundImage());

        showAddressOnAddressView(letterComponentData.getAddress());

        if (letterComponentData.getLayoutStickersResponse() != null) {
            // The sticker count arrives as a string and is parsed; stickers are rebuilt from the
            // JSON string only when it is above zero.
            if (Integer.parseInt(letterComponentData.getLayoutStickersResponse().getNoOfStickers()) > 0) {
                setStickersFromList(letterComponentData.getLayoutStickersResponse().getStickerDataString());
            }
        }
        // Runs last so display-only mode overrides any placeholder visibility set above.
        if (!isClickEnabled) {
            addThumbnailContainer.setVisibility(View.GONE);
            addTextContainer.setVisibility(View.GONE);
        }
    }


    @Override
    public LetterTemplateData getLayoutData() {
        LetterComponentData letterComponentData = new LetterComponentData();
        LayoutImageResponse layoutImageResponse = new LayoutImageResponse();
        layoutImageResponse.setImageUrl(thumbnailImageHolder.getImageUri());
        if (layoutImageResponse.getImageUrl() == null || layoutImageResponse.getImageUrl().isEmpty()) {
            errorMessage = descriptionTextView.getContext().getString(R.string.add_image_in_front);
            return null;
        } else {
            LayoutMessageResponse letterMessageResponse = new LayoutMessageResponse();
            letterMessageResponse.setContent(descriptionTextView.getHtmlText());
            letterMessageResponse.setTypefaceId(descriptionTextView.getFont().getFontId());
            // The content is the HTML form of the text, so this checks what getHtmlText returns,
            // not the plain visible text.
            if (letterMessageResponse.getContent().isEmpty()) {
                errorMessage = descriptionTextView.getContext().getString(R.string.add_message_in_template);
                return null;
            }

            LetterBackgroundImage backgroundImage = new LetterBackgroundImage();
            // A missing background is written out as id "-1" with an empty URL, the same form
            // setBackgroundImage treats as no background when the data is loaded again.
            if (letterBackgroundImage == null) {
                backgroundImage.setImageId("-1");
                backgroundImage.setImageUrl("");
            } else {
                backgroundImage.setImageId(letterBackgroundImage.getImageId());
                backgroundImage.setImageUrl(letterBackgroundImage.getImageUrl());
            }

            letterComponentData.setLetterImageResponse(layoutImageResponse);
            letterComponentData.setLetterMessageResponse(letterMessageResponse);
            letterComponentData.setBackgroundImage(backgroundImage);

            if (stickerViewArrayList != null) {
                if (stickerViewArrayList.size() > 0) {
                    // The count is stored as a string to match how setLayoutData parses it. The
                    // sticker items are saved both as a JSON string for storage and as a list.
                    LayoutStickersResponse layoutStickersResponse = new LayoutStickersResponse();
                    layoutStickersResponse.setNoOfStickers(String.valueOf(stickerViewArrayList.size()));

                    ArrayList<StickerItem> stickerArrayList = getStickerItemArrayList();


                    Gson gsonObj = new Gson();
                    JsonArray jsonArray = gsonObj.toJsonTree(stickerArrayList).getAsJsonArray();
                    layoutStickersResponse.setStickerDataString(new Gson().toJson(jsonArray));
                    layoutStickersResponse.setStickerDataArrayList(stickerArrayList);

                    letterComponentData.setLayoutStickersResponse(layoutStickersResponse);
                }
            }

            LetterTemplateData letterTemplateData = new LetterTemplateData();
            letterTemplateData.setLetterComponentData(letterComponentData);
            // Identifies this layout so the saved data can be matched back to this template.
            letterTemplateData.setLayoutType("3");
            return letterTemplateData;

        }
    }

    @Override
    public LetterTemplateData getTemplateDataForOrientation() {
        LetterComponentData letterComponentData = new LetterComponentData();
        LayoutImageResponse layoutImageResponse = new LayoutImageResponse();
        layoutImageResponse.setImageUrl(thumbnailImageHolder.getImageUri());

        LayoutMessageResponse letterMessageResponse = new LayoutMessageResponse();
        letterMessageResponse.setContent(descriptionTextView.getHtmlText());
        letterMessageResponse.setTypefaceId(descriptionTextView.getFont().getFontId());
        LetterBackgroundImage backgroundImage = new LetterBackgroundImage();
        if (letterBackgroundImage == null) {
            backgroundImage.setImageId("-1");
            backgroundImage.setImageUrl("");
        } else {
            backgroundImage.setImageId(letterBackgroundImage.getImageId());
            backgroundImage.setImageUrl(letterBackgroundImage.getImageUrl());
        }

        letterComponentData.setLetterImageResponse(layoutImageResponse);
        letterComponentData.setLetterMessageResponse(letterMessageResponse);
        letterComponentData.setBackgroundImage(backgroundImage);

        if (stickerViewArrayList != null) {
            if (stickerViewArrayList.size() > 0) {
                LayoutStickersResponse layoutStickersResponse = new LayoutStickersResponse();
                layoutStickersResponse.setNoOfStickers(String.valueOf(stickerViewArrayList.size()));

                ArrayList<StickerItem> stickerArrayList = getStickerItemArrayList();


                Gson gsonObj = new Gson();
                JsonArray jsonArray = gsonObj.toJsonTree(stickerArrayList).getAsJsonArray();

                layoutStickersResponse.setStickerDataString(new Gson().toJson(jsonArray));
                layoutStickersResponse.setStickerDataArrayList(stickerArrayList);

                letterComponentData.setLayoutStickersResponse(layoutStickersResponse);
            }
        }

        LetterTemplateData letterTemplateData = new LetterTemplateData();
        letterTemplateData.setLetterComponentData(letterComponentData);
        letterTemplateData.setLayoutType("3");
        return letterTemplateData;

    }

    @Override
    public void showAddressOnAddressView(Address address) {

    }

    @Override
    public void onClick(View view) {
        // Text-area taps open the text editor and image-area taps open the image picker; the
        // listener is reached only when isClickEnabled attached these handlers.
        switch (view.getId()) {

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
        // Controls on existing stickers are hidden before the new one is added, so only the newest
        // sticker shows its handles.
        if (stickerViewArrayList != null) {
            if (stickerViewArrayList.size() > 0) {
                for (StickerView view : stickerViewArrayList) {
                    view.setControlItemsHidden(true);
                }
            }
        }
        stickerViewArrayList.add(stickerView);

        // Deleting removes the sticker from both the list and the layer, which keeps the saved
        // sticker count equal to what is on screen.
        stickerView.setOnStickerDeleteIconClickedListener(() -> {
            stickerViewArrayList.remove(stickerView);
            stickersParentView.removeView(stickerView);
        });
        // A tapped sticker is raised to the top of the drawing order and moved to the end of the
        // list, so the list order used when saving follows the on-screen stacking.
        stickerView.setOnStickerTappedListener(() -> {
            stickerView.bringToFront();
            stickerViewArrayList.remove(stickerView);
            stickerViewArrayList.add(stickerView);
            int indexOfCurrentlyTappedStickerView = 0;
            // The counter stays below the list size for every element, so the loop hides the
            // controls on each sticker in the list, including the one just tapped.
            for (StickerView view : stickerViewArrayList) {
                if (indexOfCurrentlyTappedStickerView < stickerViewArrayList.size()) {
                    view.setControlItemsHidden(true);
                    indexOfCurrentlyTappedStickerView++;
                } else {
                    break;
                }
            }

        });
    }

    @Override
    public void setImageFromSavedPreference() {
        String croppedImageUrl = Prefs.getInstance().getCroppedImageUrl();
        if (!croppedImageUrl.isEmpty()) {
            onCropImageSuccess(Uri.parse(croppedImageUrl));
        }
    }
}
