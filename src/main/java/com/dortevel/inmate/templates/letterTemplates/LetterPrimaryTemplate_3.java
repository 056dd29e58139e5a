/*
 * Builds an editable letter layout with three regions: a recipient address block, a message text
 * and a front thumbnail image, all drawn over a background image view. When clicks are enabled,
 * taps on these regions are forwarded to imageOrTextEditorViewListener to open the address list,
 * the text editor or the image list. setLayoutData fills the views from saved LetterTemplateData,
 * and onFetchingResponse switches the "add" prompts on or off depending on what content is
 * present. getLayoutData validates the regions and packs them back under layout type "3", and
 * getTemplateThumbnailImage renders the whole view to a temporary JPEG. The stored
 * letterBackgroundImage is the shared state reapplied whenever the background has to be redrawn.
 */
package com.dortevel.inmate.templates.letterTemplates;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dortevel.inmate.R;
import com.dortevel.inmate.bean.Address;
import com.dortevel.inmate.bean.FontTypeface;
import com.dortevel.inmate.bean.LayoutImageResponse;
import com.dortevel.inmate.bean.LayoutMessageResponse;
import com.dortevel.inmate.bean.LetterBackgroundImage;
import com.dortevel.inmate.bean.LetterComponentData;
import com.dortevel.inmate.bean.LetterTemplateData;
import com.dortevel.inmate.bean.Sticker;
import com.dortevel.inmate.data.Prefs;
import com.dortevel.inmate.listener.ImageOrTextEditorViewListener;
import com.dortevel.inmate.util.Utility;
import com.dortevel.inmate.widget.EditorTextView;
import com.dortevel.inmate.widget.TemplateImageView;

import java.io.File;
import java.io.FileOutputStream;

public class LetterPrimaryTemplate_3 extends LetterTemplate implements View.OnClickListener {

    private final String TAG = LetterPrimaryTemplate_3.class.getSimpleName();
    /**
     * Starts as an empty Address created in inflateView and is replaced only by an address whose
     * first name is non-empty; getLayoutData refuses to build data while the first name is still
     * empty.
     */
    private Address address;
    private ImageView addAddressIcon;
    private TextView addAddressLabel;
    private TextView addressTextView;
    private EditorTextView descriptionTextView;
    private TemplateImageView thumbnailImageHolder;
    private TemplateImageView backgroundImageView;
    private LinearLayout addThumbnailContainer, addTextContainer;
    /**
     * Last value passed to setBackgroundImage, possibly null; it is reused to redraw the
     * background and is copied into the saved data.
     */
    private LetterBackgroundImage letterBackgroundImage;
    /**
     * False for a read-only preview: no click listeners are attached and the "add" prompts are
     * kept hidden.
     */
    private boolean isClickEnabled;

    public LetterPrimaryTemplate_3(Context context, ImageOrTextEditorViewListener imageListener, boolean isClickEnabled) {
        super(context, imageListener);
        this.isClickEnabled = isClickEnabled;
        // isClickEnabled is assigned before inflateView runs because inflateView reads it to
        // decide whether to attach listeners.
        initializeTemplate();
        inflateView();
    }


    @Override
    protected void inflateView() {
        templateView = LayoutInflater.from(context).inflate(R.layout.letter_primary_template_3, null, false);
        addAddressIcon = templateView.findViewById(R.id.add_address_icon);
        addAddressLabel = templateView.findViewById(R.id.add_address_label);
        addressTextView = templateView.findViewById(R.id.address_text_view);
        addTextContainer = templateView.findViewById(R.id.add_text_container);
        descriptionTextView = templateView.findViewById(R.id.description_text_view);
        addThumbnailContainer = templateView.findViewById(R.id.add_thumbnail_image_container);
        thumbnailImageHolder = templateView.findViewById(R.id.thumbnail_image_holder);
        backgroundImageView = templateView.findViewById(R.id.image_holder);
        address = new Address();

        if (isClickEnabled) {
            addAddressIcon.setOnClickListener(this);
            addAddressLabel.setOnClickListener(this);
            addressTextView.setOnClickListener(this);
            addTextContainer.setOnClickListener(this);
            descriptionTextView.setOnClickListener(this);
            addThumbnailContainer.setOnClickListener(this);
            thumbnailImageHolder.setOnClickListener(this);
        }

        // The limit is stored in preferences as a string; an empty value falls back to 2000, and a
        // stored "1500" gives a limit of 1500.
        int maxCharacterLimit = Prefs.getInstance().getLetterCharacterLimitLayoutPrimary_3().isEmpty() ?
                2000 : Integer.parseInt(Prefs.getInstance().getLetterCharacterLimitLayoutPrimary_3());

        descriptionTextView.setMaxTextLength(maxCharacterLimit);

        // Sets the inherited edit targets to this layout's only text region and only image region.
        activeTextView = descriptionTextView;
        activeImageView = thumbnailImageHolder;
    }

    @Override
    public void setBackgroundImage(LetterBackgroundImage backgroundImage) {
        letterBackgroundImage = backgroundImage;
        // A null choice or id "-1" means no image. In that case the fill colour depends on whether
        // message text exists: white once text is present, the placeholder colour while the letter
        // is still blank.
        if (backgroundImage == null || backgroundImage.getImageId().equals("-1")) {
            if (!descriptionTextView.getText().toString().isEmpty()) {
                backgroundImageView.setBackground(new ColorDrawable(Color.WHITE));
            } else {
                backgroundImageView.setBackground(new ColorDrawable(Color.parseColor("#b6c5d7")));
            }
            // Loading an empty model through Glide keeps a previously loaded image from staying
            // over the colour fill.
            Glide.with(backgroundImageView.getContext()).load("").into(backgroundImageView);
        } else {
            Glide.with(backgroundImageView.getContext()).load(backgroundImage.getImageUrl()).into(backgroundImageView);
        }
    }

    @Override
    public void showAddressOnAddressView(Address newAddress) {
        // An empty first name means no address has been chosen yet, so the previous address and
        // its text stay as they were.
        if (newAddress.getFirstName().isEmpty())
            return;
        address = newAddress;
        String fullAddressToDisplay;
        String fullName, inmateId, facilityName, StreetAddressLineOne, StreetAddressLineTwo, CityStateZipCode, Country;
        fullName = newAddress.getFullName() + "\n";
        // The blank line after the inmate ID is added only when an ID exists, so the facility name
        // directly follows the name otherwise.
        inmateId = (!newAddress.getInmateId().isEmpty()) ? "Inmate ID: " + newAddress.getInmateId() + "\n\n" : "";
        facilityName = newAddress.getFacilityName();
        StreetAddressLineOne = "\n" + newAddress.getStreetAddressLineOne();
        StreetAddressLineTwo = newAddress.getStreetAddressLineTwo();
        CityStateZipCode = "\n" + newAddress.getCityName() + " " + newAddress.getStateInitial() + " " + newAddress.getZipCode();
        Country = "\n" + newAddress.getCountryName();

        // For example, name "A B", ID "7", facility "F", line one "1 Main", no line two, "Town ST
        // 12345" and country "C" produce "A B\nInmate ID: 7\n\nF\n1 Main\nTown ST 12345\nC".
        fullAddressToDisplay = fullName + inmateId + facilityName + StreetAddressLineOne;
        if (!StreetAddressLineTwo.isEmpty())
            fullAddressToDisplay += "\n" + StreetAddressLineTwo;
        fullAddressToDisplay += CityStateZipCode + Country;

        addressTextView.setText(fullAddressToDisplay);
        if (!newAddress.getFirstName().isEmpty()) {
            addAddressLabel.setVisibility(View.GONE);
            addAddressIcon.setVisibility(View.GONE);
        }
    }

    @Override
    public void onFetchingResponse() {
        // INVISIBLE keeps the empty text view's space in the layout while the prompt container is
        // shown over it.
        if (descriptionTextView.getText().toString().isEmpty()) {
            addTextContainer.setVisibility(View.VISIBLE);
            descriptionTextView.setVisibility(View.INVISIBLE);
        } else {
            addTextContainer.setVisibility(View.GONE);
            descriptionTextView.setVisibility(View.VISIBLE);
            // Once text exists but no background drawable is set, this reapplies the stored
            // choice, so with no image the fill switches from placeholder to white.
            if (backgroundImageView.getDrawable() == null) {
                setBackgroundImage(letterBackgroundImage);
            }
        }
        // The thumbnail prompt is shown only while the holder has no drawable.
        if (thumbnailImageHolder.getDrawable() == null) {
            addThumbnailContainer.setVisibility(View.VISIBLE);
        } else {
            addThumbnailContainer.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public String getTemplateThumbnailImage() {
        boolean isBackgroundImageEmpty = false, isDescriptionTextEmpty = false, isThumbnailImageEmpty = false;
        // Before the snapshot, an empty background is forced to white and the empty prompts are
        // hidden, so the image shows only real content. Each flag records what was changed so that
        // only those changes are undone afterwards.
        if (backgroundImageView.getDrawable() == null) {
            backgroundImageView.setImageDrawable(new ColorDrawable(Color.WHITE));
            isBackgroundImageEmpty = true;
        }
        if (descriptionTextView.getText().toString().isEmpty()) {
            addTextContainer.setVisibility(View.GONE);
            isDescriptionTextEmpty = true;
        }
        if (thumbnailImageHolder.getDrawable() == null) {
            addThumbnailContainer.setVisibility(View.GONE);
            isThumbnailImageEmpty = true;
        }

        Bitmap bitmap = Utility.createViewBitmap(templateView);
        File imageFile = Utility.createTempImageFile();
        // A failed write is printed and ignored; the URI of the file is still returned.
        try (FileOutputStream fos = new FileOutputStream(imageFile)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Restoring goes through setBackgroundImage with the stored choice, which replaces the
        // forced white with the chosen image or the state-dependent colour fill.
        if (isBackgroundImageEmpty)
            setBackgroundImage(letterBackgroundImage);
        // Prompts are restored only in editable mode, because read-only previews keep them hidden.
        if (isDescriptionTextEmpty && isClickEnabled)
            addTextContainer.setVisibility(View.VISIBLE);
        if (isThumbnailImageEmpty && isClickEnabled)
            addThumbnailContainer.setVisibility(View.VISIBLE);
        // The result is also kept in the inherited field as a file URI string.
        templateThumbnailBitmapUrl = Uri.fromFile(imageFile).toString();
        return templateThumbnailBitmapUrl;
    }

    @Override
    public void setLayoutData(LetterTemplateData letterTemplateData) {
        LetterComponentData letterComponentData = letterTemplateData.getLetterComponentData();
        String thumbnailImageString = letterComponentData.getLetterImageResponse().getImageUrl();
        String messageText = letterComponentData.getLetterMessageResponse().getContent();
        String fontId = letterComponentData.getLetterMessageResponse().getTypefaceId();

        // An empty URL leaves the thumbnail prompt visible.
        if (!thumbnailImageString.isEmpty()) {
            Log.e(TAG, "thumnail set");

            // A string containing "http" is loaded remotely through Glide; any other string is
            // treated as a local URI.
            if(thumbnailImageString.contains("http")){
                Glide.with(context).load(thumbnailImageString).into(thumbnailImageHolder);
            }else{
                thumbnailImageHolder.setImageURI(Uri.parse(thumbnailImageString));
            }
            // The string is also recorded on the holder, because getLayoutData reads it back
            // through getImageUri to check and save the thumbnail.
            thumbnailImageHolder.setImageUri(thumbnailImageString);
            thumbnailImageHolder.setVisibility(View.VISIBLE);
            addThumbnailContainer.setVisibility(View.GONE);
        }
        if (!messageText.isEmpty()) {
            FontTypeface fontTypeface = new FontTypeface();
            fontTypeface.setFontId(fontId);
            descriptionTextView.addText(messageText, fontTypeface);
            descriptionTextView.setVisibility(View.VISIBLE);
            addTextContainer.setVisibility(View.GONE);
        }
        // The background is applied after the text has been added, so the no-image fill already
        // sees the restored text and picks white.
        setBackgroundImage(letterComponentData.getBackgroundImage());
        // An address with an empty first name is ignored here.
        showAddressOnAddressView(letterComponentData.getAddress());
        if(!isClickEnabled){
            addThumbnailContainer.setVisibility(View.GONE);
            addTextContainer.setVisibility(View.GONE);
        }
    }

    /**
     * The checks run in this order: address, then message, then thumbnail. The first one that
     * fails stores its error text in errorMessage and the method returns null, so a caller must
     * read errorMessage when it gets null.
     */
    @Override
    public LetterTemplateData getLayoutData() {
        LetterComponentData letterComponentData = new LetterComponentData();
        letterComponentData.setAddress(address);

        if (address == null || address.getFirstName().isEmpty()) {
            errorMessage = addAddressLabel.getContext().getString(R.string.add_address_in_template);
            return null;
        }

        LayoutMessageResponse messageResponse = new LayoutMessageResponse();
        messageResponse.setContent(descriptionTextView.getHtmlText());
        messageResponse.setTypefaceId(descriptionTextView.getFont().getFontId());
        if (descriptionTextView.getHtmlText() == null || descriptionTextView.getHtmlText().isEmpty()) {
            errorMessage = descriptionTextView.getContext().getString(R.string.add_message_in_template);
            return null;
        }
        LayoutImageResponse imageResponse = new LayoutImageResponse();
        imageResponse.setImageUrl(thumbnailImageHolder.getImageUri());
        if (thumbnailImageHolder.getImageUri() == null || thumbnailImageHolder.getImageUri().isEmpty()) {
            errorMessage = descriptionTextView.getContext().getString(R.string.add_image_in_front);
            return null;
        }
        LetterBackgroundImage backgroundImage = new LetterBackgroundImage();
        // With no stored choice, the "-1" id and an empty URL are written, which
        // setBackgroundImage reads back as "no image" when the data is restored.
        if (letterBackgroundImage == null) {
            backgroundImage.setImageId("-1");
            backgroundImage.setImageUrl("");
        } else {
            backgroundImage.setImageId(letterBackgroundImage.getImageId());
            backgroundImage.setImageUrl(letterBackgroundImage.getImageUrl());
        }

        letterComponentData.setLetterMessageResponse(messageResponse);
        letterComponentData.setBackgroundImage(backgroundImage);
        letterComponentData.setLetterImageResponse(imageResponse);

        LetterTemplateData letterTemplateData = new LetterTemplateData();
        letterTemplateData.setLetterComponentData(letterComponentData);
        letterTemplateData.setLayoutType("3");

        return letterTemplateData;
    }

    @Override
    public LetterTemplateData getTemplateDataForOrientation() {
        LetterComponentData letterComponentData = new LetterComponentData();
        letterComponentData.setAddress(address);
        LayoutMessageResponse messageResponse = new LayoutMessageResponse();
        messageResponse.setContent(descriptionTextView.getHtmlText());
        messageResponse.setTypefaceId(descriptionTextView.getFont().getFontId());
        LayoutImageResponse imageResponse = new LayoutImageResponse();
        imageResponse.setImageUrl(thumbnailImageHolder.getImageUri());
        LetterBackgroundImage backgroundImage = new LetterBackgroundImage();
        if (letterBackgroundImage == null) {
            backgroundImage.setImageId("-1");
            backgroundImage.setImageUrl("");
        } else {
            backgroundImage.setImageId(letterBackgroundImage.getImageId());
            backgroundImage.setImageUrl(letterBackgroundImage.getImageUrl());
        }

        letterComponentData.setLetterMessageResponse(messageResponse);
        letterComponentData.setBackgroundImage(backgroundImage);
        letterComponentData.setLetterImageResponse(imageResponse);

        LetterTemplateData letterTemplateData = new LetterTemplateData();
        letterTemplateData.setLetterComponentData(letterComponentData);
        letterTemplateData.setLayoutType("3");

        return letterTemplateData;
    }

    @Override
    public void addSticker(Sticker sticker) {

    }

    @Override
    public void onClick(View view) {
        // Each region's prompt and its content view open the same screen: address, text editor or
        // image list.
        switch (view.getId()) {
            case R.id.add_address_icon:
            case R.id.add_address_label:
            case R.id.address_text_view:
                imageOrTextEditorViewListener.openAddressListScreenToFetchAddress();
                break;
            case R.id.add_text_container:
            case R.id.description_text_view:
                imageOrTextEditorViewListener.openTextEditor();
                break;
            case R.id.add_thumbnail_image_container:
            case R.id.thumbnail_image_holder:
                imageOrTextEditorViewListener.openImageList();
                break;
        }
    }

    @Override
    public void setImageFromSavedPreference() {
        // An empty stored URL means no cropped image is pending; otherwise it is handed to the
        // inherited crop-success handler.
        String croppedImageUrl = Prefs.getInstance().getCroppedImageUrl();
        if (!croppedImageUrl.isEmpty())
            onCropImageSuccess(Uri.parse(croppedImageUrl));
    }
}
