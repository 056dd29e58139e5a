/*
 * Binds FbAlbumItem rows showing the album name, a photo count with a singular or plural suffix,
 * and a cover image loaded through Glide. A tap is reported to the owner as an adapter position,
 * and the owner resolves it against its own list. The whole list is replaced through setList,
 * which rebinds every row.
 */
package com.dortevel.inmate.facebookImages.album;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.dortevel.inmate.R;
import com.dortevel.inmate.facebookImages.FbAlbumItem;

import java.util.ArrayList;

public class AlbumListAdapter extends RecyclerView.Adapter<AlbumListAdapter.ViewHolder> {
    private ArrayList<FbAlbumItem> fbAlbumItemArrayList;
    /**
     * Receives the adapter position of a tapped row. The owner must index the same list that was
     * passed to setList.
     */
    private AlbumClickListener albumClickListener;
    private final String PHOTO = " photo";
    private final String PHOTOS = " photos";

    public interface AlbumClickListener {
        void onClick(int position);
    }

    public AlbumListAdapter(AlbumClickListener albumClickListener) {
        this.albumClickListener = albumClickListener;
        fbAlbumItemArrayList = new ArrayList<>();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.album_list_item,
                parent,
                false);
        ViewHolder viewHolder = new ViewHolder(view);
        // RecyclerView will not return this holder to its pool, so rows scrolled into view get
        // freshly inflated layouts instead of reused ones.
        viewHolder.setIsRecyclable(false);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.albumName.setText(fbAlbumItemArrayList.get(position).getAlbumName());
        // A count of "1" renders as "1 photo", and any other value, for example "12", renders as
        // "12 photos". A null count makes equals throw.
        if (fbAlbumItemArrayList.get(position).getAlbumCount().equals("1"))
            holder.albumCount.setText(fbAlbumItemArrayList.get(position).getAlbumCount() + PHOTO);
        else
            holder.albumCount.setText(fbAlbumItemArrayList.get(position).getAlbumCount() + PHOTOS);

        Glide.with(holder.albumCoverImage.getContext()).load(fbAlbumItemArrayList.get(position).getImageUrl()).into(holder.albumCoverImage);
    }


    @Override
    public int getItemCount() {
        return fbAlbumItemArrayList.size();
    }


    /**
     * The adapter keeps a reference to the caller's list rather than a copy.
     */
    public void setList(ArrayList<FbAlbumItem> list) {
        this.fbAlbumItemArrayList = list;
        // Every row is rebound. Item animations are skipped because no per-item change is
        // reported.
        notifyDataSetChanged();
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView albumName;
        ImageView albumCoverImage;
        TextView albumCount;

        public ViewHolder(View itemView) {
            super(itemView);
            albumName = itemView.findViewById(R.id.album_name);
            albumCoverImage = itemView.findViewById(R.id.album_cover_photo);
            albumCount = itemView.findViewById(R.id.album_count);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition can be NO_POSITION (-1) while a layout change is pending; such
            // taps are ignored.
            int position = getAdapterPosition();
            if (position != RecyclerView.NO_POSITION) {
                albumClickListener.onClick(position);
            }
        }
    }
}
