/*
 * Builds and drives the back of a postcard that has a main image, a second thumbnail image, one
 * text area and an address block. inflateView reads a character limit from Prefs, starts address
 * as an empty Address, and wires clicks only when an editor listener exists. activeImageView
 * decides which image slot receives the next picked image. Thumbnail taps point it at
 * backThumbnailHolder, while the main add prompt, changeActiveImageView and onFetchingResponse
 * point it back at backImageHolder. getLayoutData packs both image URIs, the HTML text, the font
 * and the address into data tagged layout type "4", and setLayoutData restores the views from it.
 */
package com.dortevel.inmate.templates.postcardTemplates;

import android.content.Context;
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
import com.dortevel.inmate.bean.PostCardBorder;
import com.dortevel.inmate.bean.PostcardComponentData;
import com.dortevel.inmate.bean.PostcardTemplateData;
import com.dortevel.inmate.bean.Sticker;
import com.dortevel.inmate.data.Prefs;
import com.dortevel.inmate.listener.ImageOrTextEditorViewListener;
import com.dortevel.inmate.widget.EditorTextView;
import com.dortevel.inmate.widget.TemplateImageView;

public class PostcardBackTemplate_3 extends PostcardTemplate implements View.OnClickListener {
    private final String TAG = PostcardBackTemplate_3.class.getSimpleName();

    /**
     * backImageHolder is the main image and backThumbnailHolder the second image, and each has its
     * own add prompt below.
     */
    private TemplateImageView backImageHolder, backThumbnailHolder;
    private LinearLayout addBackImageLayout, addThumbnailImageLayout, addTextLayout;
    private EditorTextView backTextView;
    private ImageView addressIconImageView;
    private TextView addressLabelTextView, addressTextView;
    private Address address;

    /**
     * Sets context itself before inflateView, which needs it for the LayoutInflater. Unlike the
     * listener constructor, this one does not call initialize().
     */
    public PostcardBackTemplate_3(Context context) {
        super(context);
        this.context = context;
        inflateView();
    }

    /**
     * Calls initialize() before inflating. inflateView attaches click handlers only when
     * imageOrTextEditorViewListener is non-null.
     */
    public PostcardBackTemplate_3(Context context, ImageOrTextEditorViewListener imageEditorViewListener) {
        super(context, imageEditorViewListener);
        Log.e(TAG, "constructor");
        initialize();
        inflateView();
    }

    private void inflateView() {
        templateView = LayoutInflater.from(context).inflate(R.layout.postcard_back_template_3, null, false);
        backImageHolder = templateView.findViewById(R.id.backImageHolder);
        backThumbnailHolder = templateView.findViewById(R.id.thumbnailImageHolder);
        backTextView = templateView.findViewById(R.id.backTextView);
        addBackImageLayout = templateView.findViewById(R.id.addImageContainer);
        addThumbnailImageLayout = templateView.findViewById(R.id.addThumbnailImageContainer);
        addTextLayout = templateView.findViewById(R.id.addTextContainer);
        addressIconImageView = templateView.findViewById(R.id.addAddressIcon);
        addressLabelTextView = templateView.findViewById(R.id.addAddressLabel);
        addressTextView = templateView.findViewById(R.id.addressTextView);
        // Handlers are attached only with a listener, because onClick calls it without a null
        // check. The thumbnail holder itself is clickable too, so an existing thumbnail can be
        // replaced by tapping it.
        if (imageOrTextEditorViewListener != null) {
            addTextLayout.setOnClickListener(this);
            addBackImageLayout.setOnClickListener(this);
            addThumbnailImageLayout.setOnClickListener(this);
            backThumbnailHolder.setOnClickListener(this);
            addressIconImageView.setOnClickListener(this);
            addressLabelTextView.setOnClickListener(this);
            addressTextView.setOnClickListener(this);
            backTextView.setOnClickListener(this);
            addressTextView.setOnClickListener(this);
        }
        // An empty preference falls back to 300 characters. Otherwise the stored string is parsed,
        // so a stored "250" gives 250 and a non-numeric value throws NumberFormatException.
        int characterLimit;
        if(Prefs.getInstance().getPostcardCharacterLimitLayoutBack_3().isEmpty()){
            characterLimit = 300;
        }
        else {
            characterLimit = Integer.parseInt(Prefs.getInstance().getPostcardCharacterLimitLayoutBack_3());
        }
        backTextView.setMaxTextLength(characterLimit);
        // The main image and the single text view start as the editor targets.
        activeImageView = backImageHolder;
        activeTextView = backTextView;
        // address starts as an empty Address rather than null. Before an address is chosen,
        // getLayoutData's null check never applies and the first-name test decides instead.
        address = new Address();
    }

    @Override
    public void setBorder(PostCardBorder border) {

    }

    @Override
    public void addSticker(Sticker sticker) {

    }

    @Override
    public void bottomSheetClosed() {

    }

    @Override
    public void onFetchingResponse() {
        // The condition also sets activeImageView back to the main holder, so after each refresh
        // the next picked image goes to the main image unless a thumbnail tap redirects it. Each
        // image prompt shows when its holder has no drawable, and INVISIBLE keeps its layout
        // space.
        if((activeImageView = backImageHolder).getDrawable() == null){
            addBackImageLayout.setVisibility(View.VISIBLE);
        } else {
            addBackImageLayout.setVisibility(View.INVISIBLE);
        }
        if(backThumbnailHolder.getDrawable() == null){
            addThumbnailImageLayout.setVisibility(View.VISIBLE);
        } else {
            addThumbnailImageLayout.setVisibility(View.INVISIBLE);
        }
        // Text overrides the main image prompt. With text, the add-text and add-image prompts hide
        // and the fill clears. With an image but no text, add-text shows and add-image hides. With
        // neither, the fill color is set and only add-image shows. The thumbnail prompt ignores
        // the text state.
        if(!backTextView.getText().toString().isEmpty()){
            addTextLayout.setVisibility(View.GONE);
            addBackImageLayout.setVisibility(View.GONE);
            backImageHolder.setBackground(null);
        } else {
            if(backImageHolder.getDrawable() != null){
                addTextLayout.setVisibility(View.VISIBLE);
                addBackImageLayout.setVisibility(View.GONE);
            } else {
                backImageHolder.setBackground(new ColorDrawable(Color.parseColor("#b6c5d7")));
                addTextLayout.setVisibility(View.GONE);
                addBackImageLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void showAddressOnAddressView(Address address) {
        // Stores the address, then builds the display text. The lines are: full name, "Inmate ID:
        // <id>", a blank line, facility, street line one with any line two appended after a space,
        // "city state zip" and country. The address and its line-two string must be non-null.
        this.address = address;
        String addressFetchedString = address.getFullName()+"\n";
        addressFetchedString = addressFetchedString+"Inmate ID: "+address.getInmateId()+"\n\n";
        addressFetchedString = addressFetchedString+address.getFacilityName();
        addressFetchedString = addressFetchedString+"\n"+address.getStreetAddressLineOne();
        String streetAddressLineTwo = address.getStreetAddressLineTwo();
        if(!streetAddressLineTwo.isEmpty()){
            addressFetchedString = addressFetchedString+" "+streetAddressLineTwo;
        }
        addressFetchedString = addressFetchedString+"\n"+address.getCityName()+" "+
                address.getStateInitial()+" "+address.getZipCode()+"\n"+address.getCountryName();
        addressTextView.setText(addressFetchedString);
        // Only a non-empty first name hides the icon and label, which turn INVISIBLE and keep
        // their space, and shows the formatted text. Otherwise the text is set but the
        // placeholders stay.
        if(!address.getFirstName().isEmpty()){
            setIsPostcardEmpty(false);
            addressIconImageView.setVisibility(View.INVISIBLE);
            addressLabelTextView.setVisibility(View.INVISIBLE);
            addressTextView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public String getTemplateThumbnailImage() {
        return null;
    }

    @Override
    public PostcardTemplateData getLayoutData(boolean isPreview) {
        // Outside preview, the content check fails only when the main image, the thumbnail and the
        // text are all empty. So a lone thumbnail with an address passes. A null address or an
        // empty first name fails next. Either failure sets errorMessage and returns null, and
        // previews skip both.
        LayoutImageResponse postcardImageResponse = new LayoutImageResponse();
        postcardImageResponse.setImageUrl(backImageHolder.getImageUri());
        LayoutImageResponse postcardThumbnailImageResponse = new LayoutImageResponse();
        postcardThumbnailImageResponse.setImageUrl(backThumbnailHolder.getImageUri());
        LayoutMessageResponse postcardMessageResponse = new LayoutMessageResponse();
        postcardMessageResponse.setContent(backTextView.getHtmlText());
        postcardMessageResponse.setTypefaceId(backTextView.getFont().getFontId());
        if(postcardImageResponse.getImageUrl().isEmpty() && postcardMessageResponse.getContent().
                isEmpty() && postcardThumbnailImageResponse.getImageUrl().isEmpty() && !isPreview){
            errorMessage = backImageHolder.getContext().getString(R.string.add_image_or_text_in_template);
            return null;
        } else {
            PostcardComponentData postcardComponentData = new PostcardComponentData();
            postcardComponentData.setPostcardImageResponse(postcardImageResponse);
            postcardComponentData.setPostcardThumbnailResponse(postcardThumbnailImageResponse);
            postcardComponentData.setPostcardMessageResponse(postcardMessageResponse);
            postcardComponentData.setAddress(address);
            if((address == null || address.getFirstName().isEmpty()) && !isPreview){
                errorMessage = backImageHolder.getContext().getString(R.string.add_address_in_template);
                return null;
            }
            PostcardTemplateData postcardTemplateData = new PostcardTemplateData();
            // Tags the returned data with layout type "4".
            postcardTemplateData.setLayoutType("4");
            postcardTemplateData.setPostcardComponentData(postcardComponentData);

            return postcardTemplateData;
        }
    }

    @Override
    public void setLayoutData(PostcardTemplateData postcardTemplateData, boolean isPreview) {
        // All four strings are read up front, so the data must carry non-null image, thumbnail and
        // message objects with non-null strings.
        String layoutImageUri = postcardTemplateData.getPostcardComponentData().getPostcardImageResponse().getImageUrl();
        String layoutThumbnailImageUri = postcardTemplateData.getPostcardComponentData().getPostcardThumbnailResponse().getImageUrl();
        String layoutMessageText = postcardTemplateData.getPostcardComponentData().getPostcardMessageResponse().getContent();
        String backMessageFontType = postcardTemplateData.getPostcardComponentData().getPostcardMessageResponse().getTypefaceId();
        if(!layoutImageUri.isEmpty()){
            setIsPostcardEmpty(false);
            // A URI containing "http" loads through Glide, and anything else is parsed as a local
            // URI. setImageUri records the string for getLayoutData.
            if(layoutImageUri.contains("http")){
                Glide.with(context).load(layoutImageUri).into(backImageHolder);
            } else {
                backImageHolder.setImageURI(Uri.parse(layoutImageUri));
            }
            backImageHolder.setImageUri(layoutImageUri);
            backImageHolder.setVisibility(View.VISIBLE);
            addBackImageLayout.setVisibility(View.GONE);
            // Outside preview, the listener is notified and the add-text prompt shows beside the
            // image.
            if(!isPreview) {
                imageOrTextEditorViewListener.changeBackAddOrChangeImageLabel();
                addTextLayout.setVisibility(View.VISIBLE);
            }
        }
        // The thumbnail loads the same way and fires the same label callback outside preview. In
        // preview, a missing thumbnail hides its holder entirely, so no empty slot shows.
        if(!layoutThumbnailImageUri.isEmpty()){
            setIsPostcardEmpty(false);
            if(layoutThumbnailImageUri.contains("http")){
                Glide.with(context).load(layoutThumbnailImageUri).into(backThumbnailHolder);
            } else {
                backThumbnailHolder.setImageURI(Uri.parse(layoutThumbnailImageUri));
            }
            backThumbnailHolder.setImageUri(layoutThumbnailImageUri);
            backThumbnailHolder.setVisibility(View.VISIBLE);
            addThumbnailImageLayout.setVisibility(View.GONE);
            if(!isPreview) {
                imageOrTextEditorViewListener.changeBackAddOrChangeImageLabel();
            }
        }
        else if(isPreview){
            backThumbnailHolder.setVisibility(View.GONE);
        }
        // In both modes, text clears the fill and hides the main image prompt. Only the label
        // callback is skipped in preview.
        if(!layoutMessageText.isEmpty()) {
            setIsPostcardEmpty(false);
            FontTypeface font = new FontTypeface();
            font.setFontId(backMessageFontType);
            backTextView.addText(layoutMessageText, font);
            backTextView.setVisibility(View.VISIBLE);
            addTextLayout.setVisibility(View.GONE);
            backImageHolder.setBackground(null);
            addBackImageLayout.setVisibility(View.GONE);
            if(!isPreview) {
                imageOrTextEditorViewListener.changeBackAddOrEditTextLabel();
            }
        }
        // Called without a null check, so the stored data must contain an address. An empty first
        // name just leaves the placeholders showing.
        showAddressOnAddressView(postcardTemplateData.getPostcardComponentData().getAddress());
        // Runs last so preview hides all three add prompts whatever the branches above set.
        if(isPreview){
            addBackImageLayout.setVisibility(View.GONE);
            addThumbnailImageLayout.setVisibility(View.GONE);
            addTextLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Points the next picked image back at the main holder after a thumbnail tap has redirected
     * it.
     */
    public void changeActiveImageView() {
        activeImageView = backImageHolder;
    }

    @Override
    public void onClick(View view) {
        // Image taps first choose the target holder, either the main image or the thumbnail, and
        // then open the image list. Text taps open the editor without touching activeTextView,
        // which stays backTextView from inflateView. All three address views open the address
        // picker.
        switch (view.getId()) {
            case R.id.addImageContainer:
                activeImageView = backImageHolder;
                imageOrTextEditorViewListener.openImageList();
                break;
            case R.id.addThumbnailImageContainer:
            case R.id.thumbnailImageHolder:
                activeImageView = backThumbnailHolder;
                imageOrTextEditorViewListener.openImageList();
                break;
            case R.id.addTextContainer:
            case R.id.backTextView:
                imageOrTextEditorViewListener.openTextEditor();
            break;
            case R.id.addAddressIcon:
            case R.id.addAddressLabel:
            case R.id.addressTextView:
                imageOrTextEditorViewListener.openAddressListScreenToFetchAddress();
            break;
        }
    }
}
