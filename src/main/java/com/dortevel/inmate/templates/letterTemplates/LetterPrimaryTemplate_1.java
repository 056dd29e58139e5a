/*
 * Shows a letter layout that holds only a recipient address block. The constructor inflates the
 * layout, and when clicks are enabled the address views ask the listener to open the address list.
 * A chosen address comes back through showAddressOnAddressView, which formats it into the text
 * view and hides the add-address prompt. The address is then read back as layout type "1" data,
 * either checked for saving (getLayoutData) or unchecked for rebuilding after an orientation
 * change. getTemplateThumbnailImage renders the view to a JPEG temp file.
 */
package com.dortevel.inmate.templates.letterTemplates;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;

import com.dortevel.inmate.R;
import com.dortevel.inmate.bean.Address;
import com.dortevel.inmate.bean.LetterBackgroundImage;
import com.dortevel.inmate.bean.LetterComponentData;
import com.dortevel.inmate.bean.LetterTemplateData;
import com.dortevel.inmate.bean.Sticker;
import com.dortevel.inmate.listener.ImageOrTextEditorViewListener;
import com.dortevel.inmate.util.Utility;

import java.io.File;
import java.io.FileOutputStream;

public class LetterPrimaryTemplate_1 extends LetterTemplate implements View.OnClickListener {

    private final String TAG = LetterPrimaryTemplate_1.class.getSimpleName();
    /**
     * Holds the last address with a non-empty first name, or the empty Address set in inflateView.
     * getLayoutData treats an empty first name as no address.
     */
    private Address address;
    /**
     * When false, no click listeners are attached, so the layout can only be viewed.
     */
    private boolean isClickEnabled;
    private ImageView addAddressIcon;
    private TextView addAddressLabel;
    private TextView addressTextView;
    private Group addAddressViewGroup;


    /**
     * isClickEnabled must be assigned before inflateView runs, because inflateView reads it to
     * decide whether to attach listeners.
     */
    public LetterPrimaryTemplate_1(Context context, ImageOrTextEditorViewListener imageOrTextEditorViewListener, boolean isClickEnabled) {
        super(context, imageOrTextEditorViewListener);
        this.isClickEnabled = isClickEnabled;
        initializeTemplate();
        inflateView();
    }

    @Override
    protected void inflateView() {
        // Inflated with no parent and not attached, so the caller must add templateView to a
        // hierarchy itself.
        templateView = LayoutInflater.from(context).inflate(R.layout.letter_primary_template_1, null, false);
        addAddressIcon = templateView.findViewById(R.id.add_address_icon);
        addAddressLabel = templateView.findViewById(R.id.add_address_label);
        addressTextView= templateView.findViewById(R.id.address_text_view);
        addAddressViewGroup=templateView.findViewById(R.id.add_address_group);
        // Starts empty so that getLayoutData's first-name check reports a missing address.
        address = new Address();

        if(isClickEnabled){
            addAddressIcon.setOnClickListener(this);
            addAddressLabel.setOnClickListener(this);
            addressTextView.setOnClickListener(this);
        }
    }

    /**
     * This layout has no stickers, so the call does nothing.
     */
    @Override
    public void addSticker(Sticker sticker) {

    }

    /**
     * Nothing on this layout depends on a fetched response.
     */
    @Override
    public void onFetchingResponse() {

    }

    /**
     * This layout has no background image, so the call is ignored.
     */
    @Override
    public void setBackgroundImage(LetterBackgroundImage bachgroundImage) {

    }

    @Override
    public void showAddressOnAddressView(Address addressResponse) {
        // An address with an empty first name is ignored: the stored address and the shown text
        // stay as they were.
        if(addressResponse.getFirstName().isEmpty()){
            return;
        }
        address = addressResponse;
        // Builds, for example, name "A B", ID "7", facility "F", line one "1 Main", empty line
        // two, city "C", state "ST", zip "00000", country "US" into "A B\nInmate ID: 7\n\nF\n1
        // Main\nC ST 00000\nUS".
        String senderDetails = addressResponse.getFullName() + "\n";
        // The inmate ID line is followed by a blank line, and it is left out entirely when the ID
        // is empty.
        senderDetails = senderDetails + (!addressResponse.getInmateId().isEmpty()?"Inmate ID: "+addressResponse.getInmateId() + "\n\n":"");
        senderDetails = senderDetails + addressResponse.getFacilityName();
        senderDetails = senderDetails + "\n" + addressResponse.getStreetAddressLineOne();
        String addressLine2= addressResponse.getStreetAddressLineTwo();
        // Line two is added only when it is non-empty, so no blank line appears in its place.
        senderDetails = senderDetails + (addressLine2.isEmpty() ? "" : "\n" + addressLine2);
        senderDetails = senderDetails
                + "\n" + addressResponse.getCityName() + " " + addressResponse.getStateInitial() + " " + addressResponse.getZipCode() + "\n" + addressResponse.getCountryName();

        addressTextView.setText(senderDetails);

        if(!addressResponse.getFirstName().isEmpty()){
            // Hides the whole add-address prompt group, so the formatted address takes its place.
            addAddressViewGroup.setVisibility(View.GONE);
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
        // If compressing or writing fails, the exception is only printed, and the temp file's URI
        // is still stored and returned.
        Bitmap bitmap = Utility.createViewBitmap(templateView);
        File imageFile = Utility.createTempImageFile();
        try (FileOutputStream fileOutputStream = new FileOutputStream(imageFile)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
            fileOutputStream.flush();
        } catch (Exception e) {
            e.printStackTrace();
        }
        templateThumbnailBitmapUrl = Uri.fromFile(imageFile).toString();
        return templateThumbnailBitmapUrl;
    }

    @Override
    public void setLayoutData(LetterTemplateData mLetterTemplateData) {
        // Restores only the address. getLetterComponentData must be non-null here.
        showAddressOnAddressView(mLetterTemplateData.getLetterComponentData().getAddress());

    }

    /**
     *
     * @return LetterTemplateData based on layout selected
     */
    @Override
    public LetterTemplateData getLayoutData() {
        // On a missing address, errorMessage is set for the caller and null is returned instead of
        // data.
        if(address==null || address.getFirstName().isEmpty()){
            errorMessage= addAddressLabel.getContext().getString(R.string.add_address_in_template);
            return null;
        }
        LetterComponentData letterComponentData = new LetterComponentData();
        letterComponentData.setAddress(address);
        LetterTemplateData letterTemplateData = new LetterTemplateData();
        // "1" marks this layout in the returned data.
        letterTemplateData.setLayoutType("1");
        letterTemplateData.setLetterComponentData(letterComponentData);
        return letterTemplateData;
    }

    /**
     *
     * @return LetterTemplateData based on layout selected
     */
    @Override
    public LetterTemplateData getTemplateDataForOrientation() {
        // Unlike getLayoutData, nothing is checked here, so an unfinished letter still keeps its
        // state across an orientation change.
        LetterComponentData letterComponentData = new LetterComponentData();
        letterComponentData.setAddress(address);
        LetterTemplateData letterTemplateData = new LetterTemplateData();
        letterTemplateData.setLayoutType("1");
        letterTemplateData.setLetterComponentData(letterComponentData);
        return letterTemplateData;
    }

    @Override
    public void setImageFromSavedPreference() {

    }

    /**
     * Method to perform click event
     * @param view
     */
    @Override
    public void onClick(View view) {
        // Any of the three address views opens the address list. Other ids are ignored.
        switch (view.getId()){
            case R.id.add_address_icon:
            case R.id.add_address_label:
            case R.id.address_text_view:
                imageOrTextEditorViewListener.openAddressListScreenToFetchAddress();
                break;
            default:
                break;

        }
    }
}
