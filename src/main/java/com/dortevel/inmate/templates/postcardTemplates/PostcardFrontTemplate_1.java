/*
 * Builds the front of a postcard: one image slot with a separate border view, a rich text view and
 * a plane of stickers the user can place and delete. setLayoutData fills the views and stickers
 * from a PostcardTemplateData, and getLayoutData reads them back, storing the stickers both as a
 * list and as a JSON string. getTemplateThumbnailImage renders the view to a JPEG temporary file,
 * hiding prompts and sticker controls for the capture and restoring the prompts afterwards.
 * stickerViewArrayList is the shared record of placed stickers: addSticker and its delete callback
 * change it, while getLayoutData and the thumbnail read it. Sticker placement depends on the
 * plane's measured size, so stickers are added only after layout.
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

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.dortevel.inmate.R;
import com.dortevel.inmate.bean.Address;
import com.dortevel.inmate.bean.FontTypeface;
import com.dortevel.inmate.bean.LayoutImageResponse;
import com.dortevel.inmate.bean.LayoutMessageResponse;
import com.dortevel.inmate.bean.LayoutStickersResponse;
import com.dortevel.inmate.bean.PostCardBorder;
import com.dortevel.inmate.bean.PostcardComponentData;
import com.dortevel.inmate.bean.PostcardTemplateData;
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
import java.util.Random;

public class PostcardFrontTemplate_1 extends PostcardTemplate implements View.OnClickListener {

    private final String TAG = PostcardFrontTemplate_1.class.getSimpleName();
    private TemplateImageView frontImageHolder;
    private ImageView frontImageBorder;
    private EditorTextView frontTextView;
    private LinearLayout addImageContainer;
    private LinearLayout addTextContainer;

    private PostcardTemplateData postcardTemplateData;
    private PostCardBorder postCardBorder;

    public PostcardFrontTemplate_1(Context context) {
        super(context);
        this.context = context;
        inflateView();
    }

    public PostcardFrontTemplate_1(Context context, ImageOrTextEditorViewListener imageOrTextEditorViewListener) {
        super(context, imageOrTextEditorViewListener);
        Log.e(TAG, "constructor");
        initialize();
        inflateView();
    }

    /**
     * Inflates with no parent, so templateView is detached until a caller attaches it; the sticker
     * list is created empty here.
     */
    private void inflateView() {
        templateView = LayoutInflater.from(context).inflate(R.layout.postcard_front_template_1, null, false);

        frontImageHolder = templateView.findViewById(R.id.frontImageHolder);
        frontImageBorder = templateView.findViewById(R.id.frontImageBorder);
        frontTextView = templateView.findViewById(R.id.frontTextView);
        addImageContainer = templateView.findViewById(R.id.add_image_container);
        addTextContainer = templateView.findViewById(R.id.add_text_container);
        stickersParentView = templateView.findViewById(R.id.stickers_plane);

        // The text prompt starts hidden, so a blank card offers only the image prompt until an
        // image is set.
        addTextContainer.setVisibility(View.GONE);

        // Handlers are attached only when a listener exists, since onClick calls it on every
        // matched id.
        if (imageOrTextEditorViewListener != null) {
            frontTextView.setOnClickListener(this);
            addImageContainer.setOnClickListener(this);
            addTextContainer.setOnClickListener(this);
        }

        // An empty stored limit falls back to 350; a non-numeric stored value makes parseInt
        // throw.
        int templateCharacterLimit = Prefs.getInstance().getPostcardCharacterLimitLayoutFront_1().isEmpty() ? 350 : Integer.parseInt(Prefs.getInstance().getPostcardCharacterLimitLayoutFront_1());
        frontTextView.setMaxTextLength(templateCharacterLimit);

        activeImageView = frontImageHolder;
        activeTextView = frontTextView;

        stickerViewArrayList = new ArrayList<>();
    }

    @Override
    public void bottomSheetClosed() {
    }

    /**
     * Ends in one of three states: text present hides both prompts and clears the image
     * background; image only shows the text prompt and sets a fixed placeholder background on the
     * holder; neither shows only the image prompt and leaves the background as it was.
     */
    @Override
    public void onFetchingResponse() {
        if (frontImageHolder.getDrawable() != null) {
            addImageContainer.setVisibility(View.GONE);
        } else {
            addImageContainer.setVisibility(View.VISIBLE);
        }
        // Setting the visibility of controls according to the content of postcard
        if (!frontTextView.getText().toString().isEmpty()) {
            addTextContainer.setVisibility(View.GONE);
            addImageContainer.setVisibility(View.GONE);
            frontImageHolder.setBackground(null);
        } else if (frontImageHolder.getDrawable() != null) {
            addTextContainer.setVisibility(View.VISIBLE);
            frontImageHolder.setBackground(new ColorDrawable(Color.parseColor("#b6c5d7")));
            addImageContainer.setVisibility(View.GONE);
        } else {
            addTextContainer.setVisibility(View.GONE);
            addImageContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Unlike the back template this carries no address, so the only rejection is an empty card
     * outside preview; after that a result is always returned.
     */
    @Override
    public PostcardTemplateData getLayoutData(boolean isUserPreview) {
        LayoutImageResponse frontImage = new LayoutImageResponse();
        frontImage.setImageUrl(frontImageHolder.getImageUri());

        LayoutMessageResponse frontText = new LayoutMessageResponse();
        frontText.setContent(frontTextView.getHtmlText());
        // A text view with no font yet reports typeface id "1".
        frontText.setTypefaceId(frontTextView.getFont() == null ? "1" : frontTextView.getFont().getFontId());

        if (frontImage.getImageUrl().isEmpty() && frontText.getContent().isEmpty()) {
            if (!isUserPreview) {
                errorMessage = templateView.getContext().getString(R.string.add_image_or_text_in_template);
                return null;
            }
        }

        PostcardComponentData postcardComponentData = new PostcardComponentData();
        postcardComponentData.setPostcardImageResponse(frontImage);
        postcardComponentData.setPostcardMessageResponse(frontText);

        // With no stickers no sticker response is set. With three, noOfStickers becomes "3", and
        // the same item list is stored both as objects and as a JSON string serialised through
        // Gson.
        if (stickerViewArrayList != null && stickerViewArrayList.size() > 0) {
            LayoutStickersResponse layoutStickersResponse = new LayoutStickersResponse();
            layoutStickersResponse.setNoOfStickers(String.valueOf(stickerViewArrayList.size()));
            ArrayList<StickerItem> stickerItemArrayList = getStickerItemArrayList();
            JsonArray stickerJsonArray_ = new Gson().toJsonTree(stickerItemArrayList).getAsJsonArray();
            layoutStickersResponse.setStickerDataString(new Gson().toJson(stickerJsonArray_));
            layoutStickersResponse.setStickerDataArrayList(stickerItemArrayList);
            postcardComponentData.setLayoutStickersResponse(layoutStickersResponse);
        }

        PostcardTemplateData postcardTemplateData = new PostcardTemplateData();
        postcardTemplateData.setLayoutType("1");
        postcardTemplateData.setPostcardComponentData(postcardComponentData);

        return postcardTemplateData;
    }

    /**
     * Image first, then text, then stickers; when both image and text exist, the text step hides
     * the text prompt that the image step showed. Listener calls happen only outside preview, so a
     * listener is needed there.
     */
    @Override
    public void setLayoutData(PostcardTemplateData postcardTemplateData, boolean isUserPreview) {
        this.postcardTemplateData = postcardTemplateData;

        if (!postcardTemplateData.getPostcardComponentData().getPostcardImageResponse().getImageUrl().isEmpty()) {
            // Every URL, remote or local, is parsed into a Uri and loaded through Glide, and
            // setImageUri keeps the string for getLayoutData.
            Glide.with(context).load(Uri.parse(postcardTemplateData.getPostcardComponentData().getPostcardImageResponse().getImageUrl())).into(frontImageHolder);
            frontImageHolder.setImageUri(postcardTemplateData.getPostcardComponentData().getPostcardImageResponse().getImageUrl());
            frontImageHolder.setVisibility(View.VISIBLE);
            addImageContainer.setVisibility(View.GONE);
            if (!isUserPreview) {
                addTextContainer.setVisibility(View.VISIBLE);
                imageOrTextEditorViewListener.changeAddOrChangeImageLabel();
            }
        }
        if (!postcardTemplateData.getPostcardComponentData().getPostcardMessageResponse().getContent().isEmpty()) {
            FontTypeface fontTypeface = new FontTypeface();
            fontTypeface.setFontId(postcardTemplateData.getPostcardComponentData().getPostcardMessageResponse().getTypefaceId());
            frontTextView.addText(postcardTemplateData.getPostcardComponentData().getPostcardMessageResponse().getContent(), fontTypeface);
            frontTextView.setVisibility(View.VISIBLE);
            addTextContainer.setVisibility(View.GONE);
            addImageContainer.setVisibility(View.GONE);
            frontImageHolder.setBackground(null);
            if (!isUserPreview) {
                imageOrTextEditorViewListener.changeAddOrEditTextLabel();
            }
        }

        // The sticker count arrives as a string and is parsed here; a non-numeric count makes
        // parseInt throw before any sticker is placed.
        if (postcardTemplateData.getPostcardComponentData().getLayoutStickersResponse() != null && Integer.parseInt(postcardTemplateData.getPostcardComponentData().getLayoutStickersResponse().getNoOfStickers()) > 0) {
            setStickersFromList(postcardTemplateData.getPostcardComponentData().getLayoutStickersResponse().getStickerDataArrayList(), isUserPreview);
        }

        // Preview ends with both prompts hidden and the placeholder background removed.
        if (isUserPreview) {
            addImageContainer.setVisibility(View.GONE);
            frontImageHolder.setBackground(null);
            addTextContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Keeps the border and loads its image URL with Glide into the separate border view.
     */
    @Override
    public void setBorder(PostCardBorder postCardBorder) {
        this.postCardBorder = postCardBorder;
        Glide.with(frontImageBorder.getContext()).load(postCardBorder.getBorderUrl()).into(frontImageBorder);
    }

    @Override
    public void showAddressOnAddressView(Address address) {

    }

    /**
     * Hides what must not appear in the capture, renders, writes the file, then restores only the
     * prompts that were visible, using the two flags. Sticker controls are hidden for the capture
     * and are not turned back on here.
     */
    @Override
    public String getTemplateThumbnailImage() {
        boolean isTextShelfVisible = false;
        boolean isImageShelfVisible = false;
        if (addTextContainer.getVisibility() == View.VISIBLE) {
            isTextShelfVisible = true;
            addTextContainer.setVisibility(View.GONE);
        }
        if (addImageContainer.getVisibility() == View.VISIBLE) {
            isImageShelfVisible = true;
            // The image holder is hidden with the image prompt and made visible again with it.
            frontImageHolder.setVisibility(View.GONE);
            addImageContainer.setVisibility(View.GONE);
        }

        if (stickerViewArrayList != null && stickerViewArrayList.size() > 0) {
            for (StickerView sticker : stickerViewArrayList) {
                sticker.setControlItemsHidden(true);
            }
        }

        Bitmap viewBitmap = Utility.createViewBitmap(templateView);
        File tempFile = Utility.createTempImageFile();
        // Writes at JPEG quality 100; a write failure is only printed, and the temporary file's
        // URI is still returned below.
        try (FileOutputStream fos = new FileOutputStream(tempFile)) {
            viewBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
        } catch (Exception e) {
            e.printStackTrace();
        }
        String filePath = Uri.fromFile(tempFile).toString();
        if (isTextShelfVisible) {
            addTextContainer.setVisibility(View.VISIBLE);
        }
        if (isImageShelfVisible) {
            frontImageHolder.setVisibility(View.VISIBLE);
            addImageContainer.setVisibility(View.VISIBLE);
        }
        return filePath;
    }

    /**
     * The StickerView is sized from the plane's current width and added to the plane before
     * placement, so the plane must already be laid out.
     */
    @Override
    public void addSticker(final Sticker data) {
        StickerView stickerView = new StickerView(InmateApplication.getInstance(), stickersParentView.getWidth());
        stickerView.setStickerId(data.getStickerId());
        stickerView.setStickerTitle(data.getStickerTitle());
        stickerView.setStickerImageUrl(data.getStickerImageUrl());
        stickerView.setImageGlide(data.getStickerImageUrl());
        stickerView.invalidate();
        stickersParentView.addView(stickerView);
        randomiseStickerPosition(stickerView);

        // Hides the controls of every sticker already placed, so only the new sticker is left
        // without this call.
        if (stickerViewArrayList != null && stickerViewArrayList.size() > 0) {
            for (StickerView sticker : stickerViewArrayList) {
                sticker.setControlItemsHidden(true);
            }
        }

        stickerViewArrayList.add(stickerView);
        // Deleting drops the sticker from both the list and the plane, so getLayoutData and the
        // thumbnail stop counting it.
        stickerView.setOnStickerDeleteIconClickedListener(new StickerView.OnStickerDeleteIconClickedListener() {
            @Override
            public void onDeleteIconClicked() {
                stickerViewArrayList.remove(stickerView);
                stickersParentView.removeView(stickerView);
            }
        });
    }

    /**
     * Offsets are derived from the plane's size. Random.nextInt needs a positive bound, so the
     * plane must be wider than 50 and taller than 40 pixels or this throws
     * IllegalArgumentException.
     */
    private void randomiseStickerPosition(StickerView stickerView) {
        Random random = new Random();

        int lowerBundForWidth = -50;
        int upperBoundForWidth = stickersParentView.getWidth() - 50;
        int lowerBandForHeight = -50;
        int upperBandForHeight = stickersParentView.getHeight() - 40;
        int plusMinusJumper = 50;

        int lowerBundForWidth_ = -stickersParentView.getWidth() / 2;
        int upperBoundForWidth_ = stickersParentView.getWidth() / 2;
        int lowerBandForHeight_ = -stickersParentView.getHeight() / 2;
        int upperBandForHeight_ = stickersParentView.getHeight() / 2;

        if (random.nextInt(1) == 0) {
            // Example with width 400: -200 + 50 + (nextInt(350) - 50) gives a translation from
            // -200 to 149.
            stickerView.setTranslationX(lowerBundForWidth_ + plusMinusJumper + (random.nextInt(upperBoundForWidth) + lowerBundForWidth));
        } else {
            stickerView.setTranslationX(random.nextInt(upperBoundForWidth) + lowerBundForWidth + plusMinusJumper);
        }
        if (random.nextInt(1) == 0) {
            // Example with height 300: -150 + 50 + (nextInt(260) - 50) gives a translation from
            // -150 to 109.
            stickerView.setTranslationY(lowerBandForHeight_ + plusMinusJumper + (random.nextInt(upperBandForHeight) + lowerBandForHeight));
        } else {
            stickerView.setTranslationY(random.nextInt(upperBandForHeight) + lowerBandForHeight + plusMinusJumper);
        }
    }

    /**
     * The image prompt opens the image list, while the text prompt and the text view both open the
     * text editor; other ids are ignored.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.add_image_container:
                imageOrTextEditorViewListener.openImageList();
                break;
            case R.id.add_text_container:
            case R.id.frontTextView:
                imageOrTextEditorViewListener.openTextEditor();
                break;
        }
    }

    /**
     * Reads a sticker saved as JSON in preferences; an empty stored string makes Gson return null,
     * so nothing is added.
     */
    public void addStickerFromSavedPreference() {
        String stickerPreference = Prefs.getInstance().getStickerUrl();
        Sticker sticker = new Gson().fromJson(stickerPreference, Sticker.class);
        if (sticker != null) {
            // Waits for a layout pass so the plane has a width and height for sizing and
            // placement, then clears the preference so the sticker is not added twice and
            // unregisters itself so it runs only once.
            stickersParentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    addSticker(sticker);
                    Prefs.getInstance().saveStickerUrl("");
                    stickersParentView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            });
        }
    }
}
