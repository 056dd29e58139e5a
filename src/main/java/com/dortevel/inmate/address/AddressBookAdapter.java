/*
 * Binds a list of Address records to card rows showing a name, an ID line and a multi-line postal
 * block. It also tracks at most one long-press-selected row, which is highlighted. Clicks on the
 * card or its edit icon, and long presses, are forwarded by adapter position to the
 * OnItemClickListener given at construction. A long press toggles the selection and reports the
 * new selected position, or NO_POSITION when it is cleared. setAddressList swaps the whole backing
 * list and redraws; setNoSelectedPosition clears the highlight.
 */
package com.dortevel.inmate.address;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.dortevel.inmate.R;
import com.dortevel.inmate.bean.Address;

import java.util.ArrayList;

public class AddressBookAdapter extends RecyclerView.Adapter<AddressBookAdapter.ViewHolder> {

    /**
     * Backing list; setAddressList replaces it by reference rather than copying it.
     */
    private ArrayList<Address> addressListArrayList;
    private OnItemClickListener onItemClickListener;
    /**
     * Row index highlighted by a long press, or NO_POSITION when no row is selected.
     */
    private int selectedPosition = RecyclerView.NO_POSITION;

    /**
     * Scratch values written while binding; they only ever hold values from the most recently
     * bound row.
     */
    private String inmateId = "";
    private String facilityName = "";

    public AddressBookAdapter(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
        addressListArrayList = new ArrayList<>();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.address_book_list_item, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        // Rows are recycled, so the ID view is hidden first and shown again only when this address
        // has an ID.
        holder.inmateIdTextview.setVisibility(View.GONE);
        inmateId = "";
        Address address = addressListArrayList.get(position);
        // An inmate ID takes precedence; the military ID is shown only when the inmate ID is null
        // or empty. Example: inmate "A12" with military "M9" shows "A12".
        if(address.getInmateId() != null && !address.getInmateId().isEmpty()) {
            holder.inmateIdTextview.setVisibility(View.VISIBLE);
            inmateId = address.getInmateId();
        } else {
            if(address.getMilitaryId() != null && !address.getMilitaryId().isEmpty()) {
                holder.inmateIdTextview.setVisibility(View.VISIBLE);
                inmateId = address.getMilitaryId();
            }
        }
        holder.inmateIdTextview.setText(inmateId);
        String name = address.getFullName();
        String addressString = "";
        // The block is built line by line: the facility name, or the base name when there is no
        // facility, then street line one, an optional line two, city-state-zip and country.
        if(address.getFacilityName() != null && !address.getFacilityName().isEmpty()) {
            facilityName = address.getFacilityName();
            addressString = addressString + facilityName;
            addressString = addressString + "\n" + address.getStreetAddressLineOne();
            String streetAddressLineTwo = address.getStreetAddressLineTwo();
            // Street line two is appended only when it is non-empty.
            if(!streetAddressLineTwo.isEmpty()) {
                addressString = addressString + "\n" + streetAddressLineTwo;
            }
            // Example: city "Austin", state "TX" and zip "78701" give "Austin TX 78701".
            String cityStateAndZipString = address.getCityName() + " " + address.getStateInitial() + " " + address.getZipCode();
            addressString = addressString + "\n" + cityStateAndZipString;
            addressString = addressString + "\n" + address.getCountryName();
        } else {
            if(address.getbaseName() != null && !address.getbaseName().isEmpty()) {
                facilityName = address.getbaseName();
                addressString = addressString + facilityName;
                addressString = addressString + "\n" + address.getStreetAddressLineOne();
                String streetAddressLineTwo = address.getStreetAddressLineTwo();
                if(!streetAddressLineTwo.isEmpty()) {
                    addressString = addressString + "\n" + streetAddressLineTwo;
                }
                String cityStateAndZipString = address.getCityName() + " " + address.getStateInitial() + " " + address.getZipCode();
                addressString = addressString + "\n" + cityStateAndZipString;
                addressString = addressString + "\n" + address.getCountryName();
            } else {
                // With neither a facility nor a base name, the block starts with a newline, so the
                // text opens with a blank line.
                addressString = addressString + "\n" + address.getStreetAddressLineOne();
                String streetAddressLineTwo = address.getStreetAddressLineTwo();
                if(!streetAddressLineTwo.isEmpty()) {
                    addressString = addressString + "\n" + streetAddressLineTwo;
                }
                String cityStateAndZipString = address.getCityName() + " " + address.getStateInitial() + " " + address.getZipCode();
                addressString = addressString + "\n" + cityStateAndZipString;
                addressString = addressString + "\n" + address.getCountryName();
            }
        }
        holder.nameTextView.setText(name);
        holder.addressTextView.setText(addressString);
        // Only the selected row gets the highlight colour; every other row is reset to white
        // because its view may have been highlighted before recycling.
        if (selectedPosition == position) {
            holder.addressListItemContainer.setCardBackgroundColor(ContextCompat.getColor(holder.addressListItemContainer.getContext(), R.color.item_click_background));
        } else {
            holder.addressListItemContainer.setCardBackgroundColor(Color.WHITE);
        }
    }

    @Override
    public int getItemCount() {
        return addressListArrayList.size();
    }

    /**
     * Replaces the list and redraws all rows; the selected index is kept.
     */
    public void setAddressList(ArrayList<Address> addressArrayList) {
        this.addressListArrayList = addressArrayList;
        notifyDataSetChanged();
    }

    /**
     * Clears the highlight without notifying the listener.
     */
    public void setNoSelectedPosition() {
        this.selectedPosition = RecyclerView.NO_POSITION;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, so RecyclerView reuses a row holder only for the
        // same position.
        return position;
    }


    public interface OnItemClickListener {
        void onEditIconClick(int position);

        void onAddressItemClick(int position);

        void onItemLongPress(int position);
    }

    /**
     * Holds a row's views and routes its input; the card and the edit icon share one click handler
     * and are told apart by view id.
     */
    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        CardView addressListItemContainer;
        TextView nameTextView, inmateIdTextview, addressTextView;
        ImageView editIconImageView;

        public ViewHolder(View view) {
            super(view);
            addressListItemContainer = (CardView) view.findViewById(R.id.address_list_item);
            editIconImageView = (ImageView) view.findViewById(R.id.edit_icon_image_view);
            nameTextView = (TextView) view.findViewById(R.id.name_text_view);
            inmateIdTextview = (TextView) view.findViewById(R.id.inmate_id_text_view);
            addressTextView = (TextView) view.findViewById(R.id.address_text_view);
            inmateIdTextview.setVisibility(View.VISIBLE);
            addressListItemContainer.setOnLongClickListener(this);
            addressListItemContainer.setOnClickListener(this);
            editIconImageView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.address_list_item:
                    // getAdapterPosition gives the row's current place in the data, which can
                    // differ from the position it was bound with.
                    onItemClickListener.onAddressItemClick(getAdapterPosition());
                    break;
                case R.id.edit_icon_image_view:
                    onItemClickListener.onEditIconClick(getAdapterPosition());
                    break;
            }
        }

        @Override
        public boolean onLongClick(View view) {
            // Toggle: long-pressing the selected row again clears it, and long-pressing another
            // row moves the selection there.
            if (selectedPosition == getAdapterPosition()) {
                selectedPosition = RecyclerView.NO_POSITION;
            } else {
                selectedPosition = getAdapterPosition();
            }
            // The listener receives NO_POSITION (-1) when the selection was cleared.
            onItemClickListener.onItemLongPress(selectedPosition);
            // Full redraw so the previously highlighted row loses its colour.
            notifyDataSetChanged();
            // Returning true consumes the long press, so no ordinary click follows it.
            return true;
        }
    }
}
