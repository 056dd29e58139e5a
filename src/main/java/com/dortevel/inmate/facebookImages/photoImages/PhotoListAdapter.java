/*
 * Shows album photos from address strings, loading each one with Glide into an image view.
 * addInList appends every batch to the held list and refreshes, so successive batches accumulate.
 * A click reports the photo's position in that accumulated list to the PhotoClickListener given to
 * the constructor.
 */
package com.dortevel.inmate.facebookImages.photoImages;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.dortevel.inmate.R;
import com.dortevel.inmate.widget.DynamicHeightImageView;

import java.util.ArrayList;

public class PhotoListAdapter extends RecyclerView.Adapter<PhotoListAdapter.ViewHolder> {

    private ArrayList<String> albumImages;

    private PhotoClickListener photoClickListener;

    public interface PhotoClickListener {
        void onClick(int position);
    }

    public PhotoListAdapter(PhotoClickListener photoClickListener) {
        this.photoClickListener = photoClickListener;
        // Starts empty, so nothing is shown before the first addInList.
        albumImages = new ArrayList<>();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.gallery_list_image_item, parent, false);
        ViewHolder vhItem = new ViewHolder(itemView);
        // Holders created here are not recycled for other positions, so each bound position keeps
        // its own holder and image view.
        vhItem.setIsRecyclable(false);
        return vhItem;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        Glide.with(holder.photoImageView.getContext()).load(albumImages.get(position)).into(holder.photoImageView);

    }

    @Override
    public int getItemCount() {
        return albumImages.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        DynamicHeightImageView photoImageView;

        public ViewHolder(View itemView) {
            super(itemView);

            photoImageView = itemView.findViewById(R.id.gallery_item);
            photoImageView.setAspectRatio(1.0F);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            // NO_POSITION occurs when the holder is no longer tied to an adapter position, for
            // example while the data is changing. Such clicks are dropped so the listener never
            // receives it.
            if (position != RecyclerView.NO_POSITION) {
                photoClickListener.onClick(position);
            }
        }
    }

    public void addInList(ArrayList<String> albumImages) {
        // Existing entries are never removed, so passing the same batch twice shows its photos
        // twice.
        this.albumImages.addAll(albumImages);
        notifyDataSetChanged();
    }
}
