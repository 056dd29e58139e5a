/*
 * Builds and drives the back of a postcard that has one image area, one text area and an address
 * block, all inflated from a layout resource. inflateView reads a character limit from Prefs and
 * attaches click handlers only when an editor listener exists, so a template built without one
 * only displays content. Taps hand off to the listener, which opens the image list, the text
 * editor or the address picker. The host then calls onFetchingResponse to refresh which add
 * prompts show. getLayoutData packs the image URI, HTML text, font and address into data tagged
 * layout type "3", and setLayoutData restores the views from such data.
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

public class PostcardBackTemplate_2 extends PostcardTemplate implements View.OnClickListener {
    private final String TAG = PostcardBackTemplate_2.class.getSimpleName();

    private TemplateImageView backImageHolder;
    private LinearLayout addImageLayout, addTopTextLayout;
    private EditorTextView backTopTextView;
    private ImageView addressIconImageView;
    private TextView addressLabelTextView, addressTextView;
    /**
     * Holds the last address passed to showAddressOnAddressView. It stays null until then, and
     * getLayoutData checks for that null.
     */
    private Address address;

    /**
     * Sets context itself before inflateView, which needs it for the LayoutInflater. Unlike the
     * listener constructor, this one does not call initialize().
     */
    public PostcardBackTemplate_2(Context context) {
        super(context);
        this.context = context;
        inflateView();
    }

    /**
     * Calls initialize() before inflating. inflateView attaches click handlers only when
     * imageOrTextEditorViewListener is non-null.
     */
    public PostcardBackTemplate_2(Context context, ImageOrTextEditorViewListener imageEditorViewListener) {
        super(context, imageEditorViewListener);
        Log.e(TAG, "constructor");
        initialize();
        inflateView();
    }

    private void inflateView() {
        templateView = LayoutInflater.from(context).inflate(R.layout.postcard_back_template_2, null, false);
        backImageHolder = templateView.findViewById(R.id.backImageHolder);
        backTopTextView = templateView.findViewById(R.id.backTopTextView);
        addImageLayout = templateView.findViewById(R.id.addImageContainer);
        addTopTextLayout = templateView.findViewById(R.id.addTopTextContainer);
        addressIconImageView = templateView.findViewById(R.id.addressIcon);
        addressLabelTextView = templateView.findViewById(R.id.addAddressLabel);
        addressTextView = templateView.findViewById(R.id.addressTextView);
        // Handlers are attached only when a listener exists, because onClick calls the listener
        // without checking it for null.
        if (imageOrTextEditorViewListener != null) {
            addImageLayout.setOnClickListener(this);
            addTopTextLayout.setOnClickListener(this);
            addressIconImageView.setOnClickListener(this);
            addressLabelTextView.setOnClickListener(this);
            addressTextView.setOnClickListener(this);
            backTopTextView.setOnClickListener(this);
            addressTextView.setOnClickListener(this);
        }
        // An empty preference falls back to 350 characters. Otherwise the stored string is parsed,
        // so a stored "500" gives 500 and a non-numeric value throws NumberFormatException here.
        int characterLimit;
        if(Prefs.getInstance().getPostcardCharacterLimitLayoutBack_2().isEmpty()){
            characterLimit = 350;
        }
        else {
            characterLimit = Integer.parseInt(Prefs.getInstance().getPostcardCharacterLimitLayoutBack_2());
        }
        backTopTextView.setMaxTextLength(characterLimit);
        // Makes the only image and text views the active targets, so editor results from the host
        // land in them by default.
        activeImageView = backImageHolder;
        activeTextView = backTopTextView;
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
        // The add-image prompt hides once an image is present and reappears only when both the
        // image and the text are empty. For example, with no image and text "Hi", this block
        // leaves the prompt unchanged and the text branch below hides it.
        if(backImageHolder.getDrawable() != null){
            addImageLayout.setVisibility(View.GONE);
        }
        else {
            if(backTopTextView.getText().toString().isEmpty()){
                addImageLayout.setVisibility(View.VISIBLE);
            }
        }
        // Non-empty text hides both add prompts and clears the holder background. Empty text shows
        // the add-text prompt and puts a solid fill color behind the image holder.
        if(!backTopTextView.getText().toString().isEmpty()){
            addTopTextLayout.setVisibility(View.GONE);
            addImageLayout.setVisibility(View.GONE);
            backImageHolder.setBackground(null);
        } else {
            addTopTextLayout.setVisibility(View.VISIBLE);
            backImageHolder.setBackground(new ColorDrawable(Color.parseColor("#b6c5d7")));
        }
    }

    @Override
    public void showAddressOnAddressView(Address address) {
        // Stores the address for getLayoutData, then builds the display text. The lines are: full
        // name, "Inmate ID: <id>", a blank line, facility, street line one, street line two on its
        // own line when non-empty, "city state zip" and country. The address and its line-two
        // string must be non-null.
        this.address = address;
        String addressFetchedString = address.getFullName()+"\n";
        addressFetchedString = addressFetchedString+"Inmate ID: "+address.getInmateId()+"\n\n";
        addressFetchedString = addressFetchedString+address.getFacilityName();
        addressFetchedString = addressFetchedString+"\n"+address.getStreetAddressLineOne();
        String streetAddressLineTwo = address.getStreetAddressLineTwo();
        if(!streetAddressLineTwo.isEmpty()){
            addressFetchedString = addressFetchedString+"\n"+streetAddressLineTwo;
        }
        addressFetchedString = addressFetchedString+"\n"+address.getCityName()+" "+
                address.getStateInitial()+" "+address.getZipCode()+"\n"+address.getCountryName();
        addressTextView.setText(addressFetchedString);
        // Only a non-empty first name counts as a real address. The icon and label then turn
        // INVISIBLE, keeping their space, and the text is shown. Otherwise the text is set but
        // every visibility stays as it was.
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
        // Outside preview, an empty image URI together with empty HTML text fails first. A null
        // address or an empty first name fails next. Each failure sets errorMessage and returns
        // null. Previews skip both checks and may carry a null address.
        LayoutImageResponse postcardImageResponse = new LayoutImageResponse();
        postcardImageResponse.setImageUrl(backImageHolder.getImageUri());
        LayoutMessageResponse postcardMessageResponse = new LayoutMessageResponse();
        postcardMessageResponse.setContent(backTopTextView.getHtmlText());
        postcardMessageResponse.setTypefaceId(backTopTextView.getFont().getFontId());
        if(postcardImageResponse.getImageUrl().isEmpty() && postcardMessageResponse.getContent().isEmpty() && !isPreview){
            errorMessage = backImageHolder.getContext().getString(R.string.add_image_or_text_in_template);
            return null;
        } else {
            PostcardComponentData postcardComponentData = new PostcardComponentData();
            postcardComponentData.setPostcardImageResponse(postcardImageResponse);
            postcardComponentData.setPostcardMessageTopResponse(postcardMessageResponse);
            postcardComponentData.setAddress(address);
            if((address == null || address.getFirstName().isEmpty()) && !isPreview){
                errorMessage = backImageHolder.getContext().getString(R.string.add_address_in_template);
                return null;
            }
            PostcardTemplateData postcardTemplateData = new PostcardTemplateData();
            // Tags the returned data with layout type "3".
            postcardTemplateData.setLayoutType("3");
            postcardTemplateData.setPostcardComponentData(postcardComponentData);

            return postcardTemplateData;
        }
    }

    @Override
    public void setLayoutData(PostcardTemplateData postcardTemplateData, boolean isPreview) {
        // All three strings are read up front, so the data must hold non-null component, image and
        // message objects whose strings are non-null.
        String layoutImageUri = postcardTemplateData.getPostcardComponentData().getPostcardImageResponse().getImageUrl();
        String layoutTopMessageText = postcardTemplateData.getPostcardComponentData().getPostcardMessageTopResponse().getContent();
        String backTopMessageFontType = postcardTemplateData.getPostcardComponentData().getPostcardMessageTopResponse().getTypefaceId();
        if(!layoutImageUri.isEmpty()){
            setIsPostcardEmpty(false);
            // A URI containing "http" is loaded with Glide, and anything else is parsed as a local
            // URI and set directly. setImageUri then records the string so getLayoutData can
            // return it.
            if(layoutImageUri.contains("http")){
                Glide.with(context).load(layoutImageUri).into(backImageHolder);
            } else {
                backImageHolder.setImageURI(Uri.parse(layoutImageUri));
            }
            backImageHolder.setImageUri(layoutImageUri);
            backImageHolder.setVisibility(View.VISIBLE);
            addImageLayout.setVisibility(View.GONE);
            // Outside preview, the add-text prompt stays visible beside the image and the listener
            // is told through changeBackAddOrChangeImageLabel.
            if(!isPreview) {
                addTopTextLayout.setVisibility(View.VISIBLE);
                imageOrTextEditorViewListener.changeBackAddOrChangeImageLabel();
            }
        }
        if(!layoutTopMessageText.isEmpty()) {
            setIsPostcardEmpty(false);
            FontTypeface topMessageFont = new FontTypeface();
            topMessageFont.setFontId(backTopMessageFontType);
            backTopTextView.addText(layoutTopMessageText, topMessageFont);
            backTopTextView.setVisibility(View.VISIBLE);
            addTopTextLayout.setVisibility(View.GONE);
            // In edit mode, text also clears the fill background and hides the image prompt,
            // matching the rule in onFetchingResponse that text hides both prompts.
            if(!isPreview) {
                backImageHolder.setBackground(null);
                addImageLayout.setVisibility(View.GONE);
                imageOrTextEditorViewListener.changeBackAddOrEditTextLabel();
            }
        }
        // The address is optional in stored data here. When present, it goes through the same
        // formatting and visibility rules.
        if(postcardTemplateData.getPostcardComponentData().getAddress() != null) {
            showAddressOnAddressView(postcardTemplateData.getPostcardComponentData().getAddress());
        }
        // Runs last so preview hides both add prompts whatever the branches above set.
        if(isPreview){
            addImageLayout.setVisibility(View.GONE);
            addTopTextLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        // The three address views share one case. Text taps re-point activeTextView before opening
        // the editor so the result lands in backTopTextView. The image case leaves activeImageView
        // as inflateView set it.
        switch (view.getId()) {
            case R.id.addImageContainer:
                imageOrTextEditorViewListener.openImageList();
                break;
            case R.id.addTopTextContainer:
                activeTextView = backTopTextView;
                imageOrTextEditorViewListener.openTextEditor();
                break;
            case R.id.addressIcon:
            case R.id.addAddressLabel:
            case R.id.addressTextView:
                imageOrTextEditorViewListener.openAddressListScreenToFetchAddress();
                break;
            case R.id.backTopTextView:
                activeTextView = backTopTextView;
                imageOrTextEditorViewListener.openTextEditor();
                break;
        }
    }
}
