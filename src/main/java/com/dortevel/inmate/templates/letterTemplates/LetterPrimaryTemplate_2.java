/*
 * Shows a letter layout with an address block, a message text view and a background image. Clicks
 * on the address views open the address list, and clicks on the message area open the text editor,
 * both through the listener. setBackgroundImage either loads the chosen image URL with Glide or
 * clears the image and uses a colour picked from whether the message has text. onFetchingResponse
 * switches between the add-text prompt and the message. The thumbnail capture changes the view for
 * a moment and then puts it back. getLayoutData checks first the address and then the message
 * before it builds layout type "2" data.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dortevel.inmate.R;
import com.dortevel.inmate.bean.Address;
import com.dortevel.inmate.bean.FontTypeface;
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

public class LetterPrimaryTemplate_2 extends LetterTemplate implements View.OnClickListener {

    private final String TAG = LetterPrimaryTemplate_2.class.getSimpleName();
    private boolean isClickEnabled;
    private LinearLayout addTextContainer;
    private ImageView addAddressIcon;
    private TextView addAddressLabel;
    private EditorTextView descriptionTextView;
    private TextView addressTextView;
    private TemplateImageView backgroundImageView;
    /**
     * The last value given to setBackgroundImage, which may be null. It is reused to restore the
     * view after a capture, and it is written out in the layout data, where null becomes id "-1"
     * with an empty URL.
     */
    private LetterBackgroundImage letterBackgroundImage ;
    private Address address;

    /**
     * isClickEnabled is set before inflateView, which reads it to attach the listeners.
     */
    public LetterPrimaryTemplate_2(Context context, ImageOrTextEditorViewListener imageOrTextEditorViewListener, boolean isClickEnabled) {
        super(context, imageOrTextEditorViewListener);
        this.isClickEnabled = isClickEnabled;
        initializeTemplate();
        inflateView();
    }

    @Override
    protected void inflateView() {
        templateView = LayoutInflater.from(context).inflate(R.layout.letter_primary_template_2, null, false);
        addAddressIcon = templateView.findViewById(R.id.add_address_icon);
        addAddressLabel = templateView.findViewById(R.id.add_address_label);
        addressTextView= templateView.findViewById(R.id.address_text_view);
        addTextContainer = templateView.findViewById(R.id.add_text_container);
        descriptionTextView = templateView.findViewById(R.id.description_text_view);
        backgroundImageView=templateView.findViewById(R.id.image_holder);

        // Uses the limit stored in preferences, or 2000 when that string is empty. A non-numeric
        // stored value makes parseInt throw a NumberFormatException here.
        int characterLimit= Prefs.getInstance().getLetterCharacterLimitLayoutPrimary_2().isEmpty()?
                2000 : Integer.parseInt(Prefs.getInstance().getLetterCharacterLimitLayoutPrimary_2());
        descriptionTextView.setMaxTextLength(characterLimit);
        // Starts empty so that getLayoutData's first-name check reports a missing address.
        address = new Address();

        if(isClickEnabled){
            addAddressIcon.setOnClickListener(this);
            addAddressLabel.setOnClickListener(this);
            addressTextView.setOnClickListener(this);
            addTextContainer.setOnClickListener(this);
            descriptionTextView.setOnClickListener(this);
        }

        // Points the inherited activeTextView at the message view, the only editable text in this
        // layout.
        activeTextView = descriptionTextView;
    }

    /**
     * This layout has no stickers, so the call does nothing.
     */
    @Override
    public void addSticker(Sticker sticker) {
    }

    @Override
    public void setBackgroundImage(LetterBackgroundImage letterBackgroundImage) {
        this.letterBackgroundImage = letterBackgroundImage;
        // Id "-1" means no image, the same value getLayoutData writes when no background was
        // chosen.
        if(letterBackgroundImage == null || letterBackgroundImage.getImageId().equals("-1")){

            // white background when there is description text, otherwise blue background
            if(!descriptionTextView.getText().toString().isEmpty())
            {
                backgroundImageView.setBackground(new ColorDrawable(Color.WHITE));
            }else{

                backgroundImageView.setBackground(new ColorDrawable(Color.parseColor("#b6c5d7")));
            }

            // Loading an empty model leaves the image view without a drawable, so the colour set
            // above shows through. onFetchingResponse and the thumbnail capture rely on that null
            // drawable.
            Glide.with(backgroundImageView.getContext())
                    .load("")
                    .into(backgroundImageView);

        }else{
            // A real image is loaded over the view, and the background colour is left as it was.
            Glide.with(backgroundImageView.getContext())
                    .load(letterBackgroundImage.getImageUrl())
                    .into(backgroundImageView);
        }
    }

    @Override
    public void showAddressOnAddressView(Address addressResponse) {
        // An address with an empty first name is ignored: the stored address and the shown text
        // stay as they were.
        if(addressResponse.getFirstName().isEmpty()){
            return;
        }
        address = addressResponse;
        String senderDetails = addressResponse.getFullName() + "\n";
        // The inmate ID line ends with a blank line and is left out when the ID is empty. The rest
        // follows the order name, facility, street lines, "city state zip", country.
        senderDetails = senderDetails + (!addressResponse.getInmateId().isEmpty()?"Inmate ID: "+addressResponse.getInmateId() + "\n\n":"");
        senderDetails = senderDetails + addressResponse.getFacilityName();
        senderDetails = senderDetails + "\n" + addressResponse.getStreetAddressLineOne();
        String addressLine2= addressResponse.getStreetAddressLineTwo();
        senderDetails = senderDetails + (addressLine2.isEmpty() ? "" : "\n" + addressLine2);
        senderDetails = senderDetails
                + "\n" + addressResponse.getCityName() + " " + addressResponse.getStateInitial() + " " + addressResponse.getZipCode() + "\n" + addressResponse.getCountryName();

        addressTextView.setText(senderDetails);
        if(!addressResponse.getFirstName().isEmpty()){
            // Only the label and icon are hidden here, so the address text view stays visible and
            // can still be tapped.
            addAddressLabel.setVisibility(View.GONE);
            addAddressIcon.setVisibility(View.GONE);
        }
    }

    @Override
    public void onFetchingResponse() {
       // With an empty message, the add-text prompt is shown and the message view becomes
       // invisible, so it keeps its space in the layout.
       if(descriptionTextView.getText().toString().isEmpty()){
           addTextContainer.setVisibility(View.VISIBLE);
           descriptionTextView.setVisibility(View.INVISIBLE);

       }else {
           addTextContainer.setVisibility(View.GONE);
           descriptionTextView.setVisibility(View.VISIBLE);
           // Once text exists and no image has loaded, the stored background is applied again, or
           // the white text-background colour when none is chosen.
           if(backgroundImageView.getDrawable() == null){
               setBackgroundImage(letterBackgroundImage);
           }
       }
    }

    /**
     * Method is used to get bitmap image of current template view
     * and store in temp file
     *
     * @return uri of bitmap image
     */
    @Override
    public String getTemplateThumbnailImage() {
        // Marks whether a white placeholder was put in, so that only that change is undone after
        // the capture.
        boolean isBackgroundImageViewGone = false;
        // check if background image view has no image
        if(backgroundImageView.getDrawable() == null){
            // Without this, the capture would show the blue or white background colour rather than
            // a white image area.
            backgroundImageView.setImageDrawable(new ColorDrawable(Color.WHITE));
            isBackgroundImageViewGone = true;
        }
        boolean isAddTextContainerVisible=true;
        // The add-text prompt is hidden while the capture runs, so it does not appear in the
        // thumbnail.
        if(descriptionTextView.getText().toString().isEmpty()){
            addTextContainer.setVisibility(View.GONE);
            isAddTextContainerVisible=false;
        }
        // If compressing or writing fails, the exception is only printed, and the restore steps
        // and the URI return still run.
        Bitmap bitmap = Utility.createViewBitmap(templateView);
        File imageFile = Utility.createTempImageFile();
        try (FileOutputStream fileOutputStream = new FileOutputStream(imageFile)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
            fileOutputStream.flush();
        } catch (Exception e) {
            e.printStackTrace();
        }
       // Both temporary changes are undone after capture; setBackgroundImage restores the stored
       // background, or the colour chosen from the current text, and clears the white drawable.
       if(isBackgroundImageViewGone)
        {
            setBackgroundImage(letterBackgroundImage);
        }
        if(!isAddTextContainerVisible)
        {
            addTextContainer.setVisibility(View.VISIBLE);
        }

        templateThumbnailBitmapUrl = Uri.fromFile(imageFile).toString();
        return templateThumbnailBitmapUrl;
    }

    @Override
    public void setLayoutData(LetterTemplateData mLetterTemplateData) {
        // getLetterComponentData and its message response must be non-null, because both are
        // dereferenced here.
        LetterComponentData letterComponentData = mLetterTemplateData.getLetterComponentData();
        String htmlText = letterComponentData.getLetterMessageResponse().getContent();
        String typefaceId = letterComponentData.getLetterMessageResponse().getTypefaceId();

        // An empty stored message leaves the text view and the prompt as they were.
        if(!htmlText.isEmpty()){
            FontTypeface fontTypeface = new FontTypeface();
            fontTypeface.setFontId(typefaceId);
            descriptionTextView.addText(htmlText, fontTypeface);
            descriptionTextView.setVisibility(View.VISIBLE);
            addTextContainer.setVisibility(View.GONE);
        }

        showAddressOnAddressView(letterComponentData.getAddress());

        // Runs after the message is added, so the colour choice in setBackgroundImage sees the
        // restored text.
        setBackgroundImage(letterComponentData.getBackgroundImage());

        // In a display-only view, the add-text prompt is always hidden, even when there is no
        // message.
        if(!isClickEnabled){
            addTextContainer.setVisibility(View.GONE);
        }
    }

    /**
     *
     * @return LetterTemplateData based on layout selected
     */
    @Override
    public LetterTemplateData getLayoutData() {

        LetterComponentData letterComponentData = new LetterComponentData();

        letterComponentData.setAddress(address);

        // The address is checked before the message, so when both are missing, errorMessage names
        // the address.
        if(address==null || address.getFirstName().isEmpty()){
            errorMessage= addAddressLabel.getContext().getString(R.string.add_address_in_template);
            return null;
        }

        LayoutMessageResponse letterMessageResponse = new LayoutMessageResponse();
        letterMessageResponse.setContent( descriptionTextView.getHtmlText());
        letterMessageResponse.setTypefaceId(descriptionTextView.getFont().getFontId());

        // A null or empty message sets errorMessage and returns null.
        if(descriptionTextView.getHtmlText()==null || descriptionTextView.getHtmlText().isEmpty()){
            errorMessage= descriptionTextView.getContext().getString(R.string.add_message_in_template);
            return null;
        }

        // Copies the background into a new object, writing id "-1" with an empty URL when none was
        // chosen.
        LetterBackgroundImage bachgroundImage = new LetterBackgroundImage();
        if(letterBackgroundImage==null){
            bachgroundImage.setImageId("-1");
            bachgroundImage.setImageUrl("");
        }else {
            bachgroundImage.setImageId(letterBackgroundImage.getImageId());
            bachgroundImage.setImageUrl(letterBackgroundImage.getImageUrl());
        }

        letterComponentData.setBackgroundImage(bachgroundImage);
        letterComponentData.setLetterMessageResponse(letterMessageResponse);

        LetterTemplateData letterTemplateData = new LetterTemplateData();
        letterTemplateData.setLetterComponentData(letterComponentData);
        letterTemplateData.setLayoutType("2");
        return letterTemplateData;
    }

    /**
     *
     * @return LetterTemplateData based on layout selected
     */
    @Override
    public LetterTemplateData getTemplateDataForOrientation() {

        // Unlike getLayoutData, nothing is checked, so a missing address or empty message is
        // carried across an orientation change.
        LetterComponentData letterComponentData = new LetterComponentData();

        letterComponentData.setAddress(address);

        LayoutMessageResponse letterMessageResponse = new LayoutMessageResponse();
        letterMessageResponse.setContent( descriptionTextView.getHtmlText());
        letterMessageResponse.setTypefaceId(descriptionTextView.getFont().getFontId());

        LetterBackgroundImage bachgroundImage = new LetterBackgroundImage();
        if(letterBackgroundImage==null){
            bachgroundImage.setImageId("-1");
            bachgroundImage.setImageUrl("");
        }else {
            bachgroundImage.setImageId(letterBackgroundImage.getImageId());
            bachgroundImage.setImageUrl(letterBackgroundImage.getImageUrl());
        }

        letterComponentData.setBackgroundImage(bachgroundImage);
        letterComponentData.setLetterMessageResponse(letterMessageResponse);

        LetterTemplateData letterTemplateData = new LetterTemplateData();
        letterTemplateData.setLetterComponentData(letterComponentData);
        letterTemplateData.setLayoutType("2");
        return letterTemplateData;
    }

    @Override
    public void setImageFromSavedPreference() {

    }

    /**
     * Method to perform click event
     *
     * @param view
     */
    @Override
    public void onClick(View view) {
        // The three address views open the address list, and the add-text prompt or the message
        // view opens the text editor. Other ids are ignored.
        switch (view.getId()){
            case R.id.add_address_icon:
            case R.id.add_address_label:
            case R.id.address_text_view:
                imageOrTextEditorViewListener.openAddressListScreenToFetchAddress();
                break;
            case R.id.add_text_container:
            case R.id.description_text_view:
                imageOrTextEditorViewListener.openTextEditor();
                break;
            default:
                break;
        }

    }
}
