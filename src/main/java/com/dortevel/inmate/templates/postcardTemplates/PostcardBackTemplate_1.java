/*
 * Postcard back layout whose only editable content is the recipient address. The address arrives
 * through showAddressOnAddressView, is formatted into a single multi-line text view, and is
 * returned by getLayoutData for saving. Tapping any part of the layout asks the listener to open
 * the address list.
 */
package com.dortevel.inmate.templates.postcardTemplates;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.dortevel.inmate.R;
import com.dortevel.inmate.bean.Address;
import com.dortevel.inmate.bean.PostCardBorder;
import com.dortevel.inmate.bean.PostcardComponentData;
import com.dortevel.inmate.bean.PostcardTemplateData;
import com.dortevel.inmate.bean.Sticker;
import com.dortevel.inmate.listener.ImageOrTextEditorViewListener;
import com.dortevel.inmate.util.Constant;

public class PostcardBackTemplate_1 extends PostcardTemplate implements View.OnClickListener, Constant {

    private ConstraintLayout container;
    private ImageView addAddressIcon;
    private TextView addAddressLabel;
    private TextView addressTextView;
    private final String TAG = PostcardBackTemplate_1.class.getSimpleName();
    private Address address ;

    /**
     * Builds the view without a listener, so inflateView attaches no click handlers and the layout
     * cannot be edited by tapping.
     */
    public PostcardBackTemplate_1(Context context) {
        super(context);
        this.context = context;
        inflateView();
    }

    public PostcardBackTemplate_1(Context context, ImageOrTextEditorViewListener listener) {
        super(context, listener);
        initialize();
        inflateView();
    }

    private void inflateView() {
        templateView = LayoutInflater.from(context).inflate(R.layout.postcard_back_template_1, null, false);
        container = templateView.findViewById(R.id.container);
        addAddressIcon = templateView.findViewById(R.id.add_address_icon);
        addAddressLabel = templateView.findViewById(R.id.add_address_label);
        addressTextView = templateView.findViewById(R.id.address_text_view);

        // Click handlers are attached only when a listener exists, because onClick calls it
        // without a null check.
        if(imageOrTextEditorViewListener != null) {
            container.setOnClickListener(this);
            addAddressIcon.setOnClickListener(this);
            addAddressLabel.setOnClickListener(this);
            addressTextView.setOnClickListener(this);
        }
        // Starts with an empty Address, so getLayoutData can read its first name before any
        // address has been shown.
        address = new Address();
    }


    /**
     * The text is built one line at a time: full name, an optional inmate ID followed by a blank
     * line, facility, street line one, an optional street line two, "city state zip" on one line,
     * and finally the country. For example, an address with city Austin, state TX and zip 73301
     * shows the line "Austin TX 73301".
     */
    public void showAddressOnAddressView(Address address) {
        this.address = address;
        String addressLayoutTemp = "";
        addressLayoutTemp = addressLayoutTemp +  address.getFullName() + "\n";
        if(!address.getInmateId().isEmpty())
            addressLayoutTemp = addressLayoutTemp + "Inmate ID: " + address.getInmateId() + "\n\n";
        addressLayoutTemp = addressLayoutTemp +  address.getFacilityName();
        addressLayoutTemp = addressLayoutTemp +  "\n" +  address.getStreetAddressLineOne();

        String addressLineTwo = address.getStreetAddressLineTwo();
        if (!addressLineTwo.isEmpty())
            addressLayoutTemp = addressLayoutTemp + "\n" + addressLineTwo;

        addressLayoutTemp = addressLayoutTemp + "\n" +  address.getCityName();
        addressLayoutTemp = addressLayoutTemp + " " +  address.getStateInitial();
        addressLayoutTemp = addressLayoutTemp + " " +  address.getZipCode();
        addressLayoutTemp = addressLayoutTemp + "\n" +  address.getCountryName();

        addressTextView.setText(addressLayoutTemp);

        // The placeholder icon and label are hidden, and the postcard is marked non-empty, only
        // when the address has a first name. An address without one still fills the text view.
        if(!address.getFirstName().isEmpty()) {//address has name
            setIsPostcardEmpty(false);
            addAddressIcon.setVisibility(View.INVISIBLE);
            addAddressLabel.setVisibility(View.INVISIBLE);
        }
    }

    public void addSticker(Sticker sticker) {

    }

    public PostcardTemplateData getLayoutData(boolean isUpdated) {
        // Data is returned when the address has a first name, or whenever isUpdated is true, even
        // if the name is empty. In every other case the error text is set for getValidationError
        // and null is returned.
        if((address!= null && !address.getFirstName().isEmpty()) || isUpdated) {
            PostcardComponentData postcardComponentData = new PostcardComponentData();
            postcardComponentData.setAddress(address);
            PostcardTemplateData postcardTemplateData = new PostcardTemplateData();
            postcardTemplateData.setLayoutType("2");
            postcardTemplateData.setPostcardComponentData(postcardComponentData);
            return postcardTemplateData;
        }
        else {
            errorMessage = addAddressLabel.getContext().getString(R.string.add_address_in_template);
            return null;
        }
    }

    /**
     * Placeholders are hidden whenever isSelected is true, even if the restored address has no
     * first name.
     */
    public void setLayoutData(PostcardTemplateData postcardTemplateData, boolean isSelected) {
        showAddressOnAddressView(postcardTemplateData.getPostcardComponentData().getAddress());
        if(isSelected) {
            addAddressIcon.setVisibility(View.INVISIBLE);
            addAddressLabel.setVisibility(View.INVISIBLE);
        }
    }


    public void setBorder(PostCardBorder postCardBorder) {

    }

    @Override
    public void onClick(View view) {
        // All four views lead to the same action, so tapping anywhere on the back opens the
        // address list.
        switch (view.getId())
        {
            case R.id.add_address_icon:
            case R.id.add_address_label:
            case R.id.address_text_view:
            case R.id.container:
                imageOrTextEditorViewListener.openAddressListScreenToFetchAddress();
                break;
        }
    }

    public String getTemplateThumbnailImage() {return null;}
    public void bottomSheetClosed(){}
    public void onFetchingResponse(){}
}
