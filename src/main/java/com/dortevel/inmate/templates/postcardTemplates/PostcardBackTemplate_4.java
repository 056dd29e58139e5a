/*
 * Builds the back of a postcard from an inflated layout with one image slot, one rich text view
 * and an address block, and converts between those views and a PostcardTemplateData. When a
 * listener is supplied, taps on the prompts, the text view and the address views are sent to it so
 * it can open the image list, the text editor or the address list. setLayoutData fills the views
 * from saved data and ends by calling showAddressOnAddressView, which also stores the address that
 * getLayoutData later reads back. getLayoutData returns null and sets errorMessage when the card
 * lacks content or a recipient outside preview, and onFetchingResponse re-derives which prompts
 * show from what the views hold.
 */
package com.dortevel.inmate.templates.postcardTemplates;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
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

public class PostcardBackTemplate_4 extends PostcardTemplate implements View.OnClickListener {

    private final String TAG = PostcardBackTemplate_4.class.getSimpleName();
    private EditorTextView backTextView;
    private TemplateImageView backImageHolder;
    private LinearLayout addImageLayout;
    private LinearLayout addTextLayout;
    /**
     * Address last passed to showAddressOnAddressView and null until then; getLayoutData copies it
     * into the component data and uses its first name to decide whether a recipient is set.
     */
    private Address address;

    //address
    private ImageView addressIconImageView;
    private TextView addressLabelTextView;
    private TextView addressTextView;

    public PostcardBackTemplate_4(Context context) {
        super(context);
        this.context = context;

        inflateView();
    }

    public PostcardBackTemplate_4(Context context, ImageOrTextEditorViewListener imageOrTextEditorViewListener) {
        super(context, imageOrTextEditorViewListener);
        initialize();
        inflateView();
    }

    /**
     * Inflates with no parent, so templateView stays detached until a caller attaches it, and
     * every view field below is valid only after this runs.
     */
    private void inflateView() {



        templateView = LayoutInflater.from(context).inflate(R.layout.postcard_back_template_4, null, false);

        backImageHolder = templateView.findViewById(R.id.back_image_holder);
        backTextView = templateView.findViewById(R.id.back_text_view);
        addImageLayout = templateView.findViewById(R.id.add_image_container);
        addTextLayout = templateView.findViewById(R.id.add_text_container);

        //address
        addressIconImageView = templateView.findViewById(R.id.address_icon);
        addressLabelTextView = templateView.findViewById(R.id.add_address_label);
        addressTextView = templateView.findViewById(R.id.address_text_view);

        // Handlers are attached only when a listener exists, because every branch of onClick calls
        // straight into it.
        if (imageOrTextEditorViewListener != null) {
            addImageLayout.setOnClickListener(this);
            addTextLayout.setOnClickListener(this);

            //address related code
            addressIconImageView.setOnClickListener(this);
            addressLabelTextView.setOnClickListener(this);
            addressTextView.setOnClickListener(this);
            backTextView.setOnClickListener(this);
            templateView.findViewById(R.id.address_background).setOnClickListener(this);
            addressTextView.setOnClickListener(this);
        }

        // The limit comes from a stored preference string: an empty string gives 275 and "300"
        // gives 300, while a non-numeric value makes parseInt throw here.
        int templateCharacterLimit = Prefs.getInstance().getPostcardCharacterLimitLayoutBack_4().isEmpty() ? 275 : Integer.parseInt(Prefs.getInstance().getPostcardCharacterLimitLayoutBack_4());
        backTextView.setMaxTextLength(templateCharacterLimit);

        // Points the base class's active views at this template's only image and text slots, so
        // code working through activeImageView and activeTextView acts on them.
        activeImageView = backImageHolder;
        activeTextView = backTextView;
    }

    @Override
    public String getTemplateThumbnailImage() {
        return null;
    }

    @Override
    public void bottomSheetClosed() {

    }

    /**
     * Ends in one of three states: text present hides both prompts and clears the image
     * background; image only shows the text prompt so text can still be added; neither shows the
     * image prompt over a fixed placeholder colour.
     */
    @Override
    public void onFetchingResponse() {
        if (backImageHolder.getDrawable() != null) {
            addImageLayout.setVisibility(View.GONE);
        } else {
            addImageLayout.setVisibility(View.VISIBLE);
        }
        // Setting the visibility of controls according to the content of postcard
        if (!backTextView.getText().toString().isEmpty()) {
            addTextLayout.setVisibility(View.GONE);
            addImageLayout.setVisibility(View.GONE);
            backImageHolder.setBackground(null);
        } else if (backImageHolder.getDrawable() != null) {
            addTextLayout.setVisibility(View.VISIBLE);
            addImageLayout.setVisibility(View.GONE);
        } else {
            backImageHolder.setBackground(new ColorDrawable(Color.parseColor("#b6c5d7")));
            addTextLayout.setVisibility(View.GONE);
            addImageLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds the lines name, inmate ID, a blank line, facility, street line one, an optional line
     * two, "city state zip" and country. A null address is stored but leaves the views untouched,
     * and the prompt is swapped for the text only when the first name is non-empty.
     */
    @Override
    public void showAddressOnAddressView(Address address) {
        this.address = address;
        if (address != null) {
            String addressSummary = address.getFullName() + "\nInmate ID: " + address.getInmateId() + "\n\n" + address.getFacilityName();
            addressSummary += "\n" + address.getStreetAddressLineOne();
            if (!address.getStreetAddressLineTwo().isEmpty()) {
                addressSummary += "\n" + address.getStreetAddressLineTwo();
            }
            addressSummary += "\n" + address.getCityName() + " " + address.getStateInitial() + " " + address.getZipCode() + "\n" + address.getCountryName();
            addressTextView.setText(addressSummary);
            if (!address.getFirstName().isEmpty()) {
                addressIconImageView.setVisibility(View.INVISIBLE);
                addressLabelTextView.setVisibility(View.INVISIBLE);
                addressTextView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Reads the image URI and the HTML text back from the views and packs them with the stored
     * address into a PostcardTemplateData.
     */
    @Override
    public PostcardTemplateData getLayoutData(boolean isUserPreview) {

        LayoutImageResponse backImage = new LayoutImageResponse();
        backImage.setImageUrl(backImageHolder.getImageUri());

        LayoutMessageResponse backText = new LayoutMessageResponse();
        backText.setContent(backTextView.getHtmlText());
        backText.setTypefaceId(backTextView.getFont().getFontId());

        // Outside preview, a card with neither an image URL nor text is rejected here, before the
        // address is checked.
        if (backImage.getImageUrl().isEmpty() && backText.getContent().isEmpty()) {
            if (!isUserPreview) {
                errorMessage = backImageHolder.getContext().getString(R.string.add_image_or_text_in_template);
                return null;
            }
        }

        PostcardComponentData postcardComponentData = new PostcardComponentData();
        postcardComponentData.setPostcardImageResponse(backImage);
        postcardComponentData.setPostcardMessageResponse(backText);
        postcardComponentData.setAddress(address);

        // Parsed as (address present and first name non-empty) or preview, so preview always gets
        // a result. Example: not preview, an image set and no address chosen yet, so the test
        // fails, errorMessage asks for an address and null is returned.
        if (address != null && (!address.getFirstName().isEmpty()) || isUserPreview) {
            PostcardTemplateData postcardTemplateData = new PostcardTemplateData();
            postcardTemplateData.setLayoutType("5");
            postcardTemplateData.setPostcardComponentData(postcardComponentData);
            return postcardTemplateData;
        } else {
            errorMessage = backImageHolder.getContext().getString(R.string.add_address_in_template);
        }
        return null;
    }

    /**
     * Restores the image, then the text, then the address; when both image and text exist, the
     * text step hides the text prompt that the image step showed. The listener is called only
     * outside preview, so a listener must be present in that case.
     */
    @Override
    public void setLayoutData(PostcardTemplateData postcardTemplateData, boolean isUserPreview) {
        String imageUrl = postcardTemplateData.getPostcardComponentData().getPostcardImageResponse().getImageUrl();
        String text = postcardTemplateData.getPostcardComponentData().getPostcardMessageResponse().getContent();
        String fontTypefaceId = postcardTemplateData.getPostcardComponentData().getPostcardMessageResponse().getTypefaceId();

        if (!imageUrl.isEmpty()) {
            // URLs containing "http" are fetched through Glide, while anything else is taken as a
            // local URI and set directly.
            if (imageUrl.contains("http")) {
                Glide.with(context).load(imageUrl).into(backImageHolder);
            } else {
                backImageHolder.setImageURI(Uri.parse(imageUrl));
            }
            // Records the URL string on the holder, because getLayoutData reads it back through
            // getImageUri rather than from the drawable.
            backImageHolder.setImageUri(imageUrl);
            backImageHolder.setVisibility(View.VISIBLE);
            addImageLayout.setVisibility(View.GONE);
            if (!isUserPreview) {
                addTextLayout.setVisibility(View.VISIBLE);
                imageOrTextEditorViewListener.changeBackAddOrChangeImageLabel();
            }
        }
        if (!text.isEmpty()) {
            FontTypeface fontTypeface = new FontTypeface();
            fontTypeface.setFontId(fontTypefaceId);
            backTextView.addText(text, fontTypeface);
            backTextView.setVisibility(View.VISIBLE);
            addTextLayout.setVisibility(View.GONE);
            backImageHolder.setBackground(null);
            addImageLayout.setVisibility(View.GONE);
            if (!isUserPreview) {
                imageOrTextEditorViewListener.changeBackAddOrEditTextLabel();
            }
        }
        // Also refills this.address, so a later getLayoutData sees the saved recipient.
        showAddressOnAddressView(postcardTemplateData.getPostcardComponentData().getAddress());

        // Preview always ends with both prompts hidden, whatever the steps above set.
        if (isUserPreview) {
            addImageLayout.setVisibility(View.GONE);
            addTextLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void setBorder(PostCardBorder postCardBorder) {

    }

    @Override
    public void addSticker(Sticker sticker) {

    }

    /**
     * address_background, the label, the icon and the address text all open the same address list;
     * ids not listed are ignored.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.add_image_container:
                imageOrTextEditorViewListener.openImageList();
                break;
            case R.id.add_text_container:
            case R.id.back_text_view:
                imageOrTextEditorViewListener.openTextEditor();
                break;
            case R.id.address_background:
            case R.id.address_text_view:
            case R.id.add_address_label:
            case R.id.address_icon:
                imageOrTextEditorViewListener.openAddressListScreenToFetchAddress();
                break;
        }
    }
}
