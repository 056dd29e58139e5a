/*
 * Feeds the photo-print page strip: one thumbnail cell per selected image, then one more
 * thumbnail-type cell, then an add-icon cell. With no images, that extra thumbnail cell shows an
 * "add image" text. Otherwise it is left blank. Setting isNextPressed switches the cells into
 * upload mode, where each image not yet converted shows a spinner, or a retry view once
 * isUPloadFailed is set. Taps, deletes and retries go out through the listener, and
 * imageSelectIndex decides which thumbnail is highlighted.
 */
package com.dortevel.inmate.photoPrint;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.dortevel.inmate.R;
import com.dortevel.inmate.bean.PhotoPrintSelectedImagesList;
import com.dortevel.inmate.widget.GlideApp;

import java.util.ArrayList;

public class AddImagesListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Callbacks to the host screen for adding, selecting and deleting pages and retrying a failed
     * upload.
     */
    interface PhotoPrintImagesSelectionListener {
        void onAddNewPageClick();

        void onPageSelect(int position);

        void onPageDeleted(int position);

        void onRetryCalled();
    }

    private final int IMAGE_THUMBNAIL_VIEW_TYPE = 0;
    private final int ADD_NEW_IMAGE_ICON_VIEW_TYPE = 1;
    /**
     * When true, thumbnails show upload overlays and the add icon is hidden.
     */
    Boolean isNextPressed = false;
    /**
     * Chooses between the retry view and the spinner for images not yet converted in upload mode.
     */
    Boolean isUPloadFailed = false;

    private ArrayList<PhotoPrintSelectedImagesList> printPhoteSelectedImagesArrayList;
    private Context context;
    /**
     * Updated by onPageSelect and deletePage and passed to the listener; bindView does not read
     * it.
     */
    private int selectedPosition = 0;
    /**
     * bindView compares it with each position to pick the highlight; only the constructor and
     * thumbnail taps change it, and deletePage leaves it as is.
     */
    private int imageSelectIndex = 0;
    private PhotoPrintImagesSelectionListener listener;

    AddImagesListAdapter(PhotoPrintImagesSelectionListener listener, ArrayList<PhotoPrintSelectedImagesList> printPhoteSelectedImagesArrayList, int imageSelectIndex) {
        this.printPhoteSelectedImagesArrayList = printPhoteSelectedImagesArrayList;
        this.listener = listener;
        this.imageSelectIndex = imageSelectIndex;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Kept for the highlight colour in bindView; holders are always created before they are
        // bound, so it is set by then.
        context = parent.getContext();
        View view;
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {

            case IMAGE_THUMBNAIL_VIEW_TYPE:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_print_photo_selected_items, parent, false);
                holder = new AddImagesListAdapter.ImageThumbnailViewHolder(view);
                break;
            case ADD_NEW_IMAGE_ICON_VIEW_TYPE:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.letter_page_list_add_page_item, parent, false);
                holder = new AddImagesListAdapter.AddImageIconViewHolder(view);
                break;
            default:
                break;
        }
        // getItemViewType returns only the two known types, so the null default is not reached.
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        switch (getItemViewType(position)) {
            case IMAGE_THUMBNAIL_VIEW_TYPE:
                AddImagesListAdapter.ImageThumbnailViewHolder imageThumbnailViewHolder = (AddImagesListAdapter.ImageThumbnailViewHolder) holder;

                // Recycled holders keep their old visibility, so every overlay is hidden first and
                // bindView turns on only what applies.
                imageThumbnailViewHolder.addImageTextView.setVisibility(View.GONE);
                imageThumbnailViewHolder.imageThumbnail.setVisibility(View.GONE);
                imageThumbnailViewHolder.imageProgressBar.setVisibility(View.GONE);
                imageThumbnailViewHolder.progressBackgroundView.setVisibility(View.GONE);
                imageThumbnailViewHolder.retryView.setVisibility(View.GONE);
                imageThumbnailViewHolder.bindView(position);
                break;
            case ADD_NEW_IMAGE_ICON_VIEW_TYPE:
                AddImagesListAdapter.AddImageIconViewHolder addImageIconViewHolder = (AddImagesListAdapter.AddImageIconViewHolder) holder;
                addImageIconViewHolder.setPostion(position);
                break;
        }
    }

    @Override
    public int getItemCount() {
        // Example: 3 images give 5 cells, with photos at 0 to 2, the extra thumbnail cell at 3 and
        // the add icon at 4. With 0 images there are 2 cells: the "add image" text at 0 and the
        // add icon at 1.
        if (printPhoteSelectedImagesArrayList.size() == 0)
            return 2;
        else
            return printPhoteSelectedImagesArrayList.size() + 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Using <= makes the cell at index size a thumbnail type too, one past the last photo.
        if (position <= printPhoteSelectedImagesArrayList.size())
            return IMAGE_THUMBNAIL_VIEW_TYPE;
        else
            return ADD_NEW_IMAGE_ICON_VIEW_TYPE;
    }

    /**
     * Removes the page and moves the selection back one, e.g. deleting 2 reports page 1 to the
     * listener. Deleting page 0 reports 0, because selectedPosition becomes -1. The position must
     * be a valid index, or ArrayList.remove throws.
     */
    public void deletePage(int position) {
        printPhoteSelectedImagesArrayList.remove(position);
        notifyItemRemoved(position);
        selectedPosition = position - 1;
        notifyItemChanged(selectedPosition);
        if (position == 0) {
            listener.onPageDeleted(position);
        } else {
            listener.onPageDeleted(selectedPosition);
        }
    }

    public void onPageSelect(int position) {
        // Negative positions are ignored; a full rebind refreshes every highlight and overlay.
        if (position >= 0) {
            selectedPosition = position;
            listener.onPageSelect(selectedPosition);
            notifyDataSetChanged();
        }
    }

    class AddImageIconViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView addImageIcon;

        public AddImageIconViewHolder(@NonNull View itemView) {
            super(itemView);
            addImageIcon = itemView.findViewById(R.id.add_image_icon);
            addImageIcon.setOnClickListener(this);

        }

        void setPostion(int postion) {
            // The add icon is hidden once upload mode starts, so no pages can be added during
            // upload.
            if (isNextPressed) {
                addImageIcon.setVisibility(View.GONE);
            } else {
                addImageIcon.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onClick(View v) {
            listener.onAddNewPageClick();
        }
    }

    class ImageThumbnailViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView imageThumbnail;
        private TextView addImageTextView;
        View progressBackgroundView;
        ProgressBar imageProgressBar;
        View retryView;

        public ImageThumbnailViewHolder(@NonNull View itemView) {
            super(itemView);
            imageThumbnail = itemView.findViewById(R.id.photo_print_selected_thumbnail);
            addImageTextView = itemView.findViewById(R.id.photo_print_text_view);
            imageProgressBar = itemView.findViewById(R.id.progress_bar);
            progressBackgroundView = itemView.findViewById(R.id.progress_bar_background);

            retryView = itemView.findViewById(R.id.retry_background);

            addImageTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    addImageTextView.setEnabled(false);
                    listener.onAddNewPageClick();
                    addImageTextView.setEnabled(true);

                }
            });
            retryView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onRetryCalled();
                }
            });

            // A tap anywhere on the cell runs the selection logic in onClick below.
            itemView.setOnClickListener(this);
        }

        void bindView(int position) {

            // Three cases: a real image, the empty list, or the blank cell at index size, where
            // neither branch runs and every view stays hidden from onBindViewHolder.
            if (printPhoteSelectedImagesArrayList != null) {
                if (printPhoteSelectedImagesArrayList.size() > position) {
                    addImageTextView.setVisibility(View.GONE);
                    imageThumbnail.setVisibility(View.VISIBLE);


                    if (isNextPressed) {
                        // A null conversion flag counts as not converted, so the overlay stays
                        // until the flag is true.
                        if ((printPhoteSelectedImagesArrayList.get(position).isMultipartConverted() != null) && printPhoteSelectedImagesArrayList.get(position).isMultipartConverted()) {
                            imageProgressBar.setVisibility(View.GONE);
                            progressBackgroundView.setVisibility(View.GONE);
                            addImageTextView.setVisibility(View.GONE);
                            retryView.setVisibility(View.GONE);
                        } else {
                            if (getUPloadFailed())
                                retryView.setVisibility(View.VISIBLE);
                            else {
                                retryView.setVisibility(View.GONE);
                                imageProgressBar.setVisibility(View.VISIBLE);
                            }
                            // The dim background shows behind both the retry view and the spinner.
                            progressBackgroundView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        imageProgressBar.setVisibility(View.GONE);
                        progressBackgroundView.setVisibility(View.GONE);
                    }
                    // Both branches load getImageUrl with a solid-colour placeholder.
                    if (printPhoteSelectedImagesArrayList.get(position).getCropImageUrl() == null) {
                        GlideApp.with(imageThumbnail.getContext())
                                .load(printPhoteSelectedImagesArrayList.get(position).getImageUrl())
                                .placeholder(new ColorDrawable(ContextCompat.getColor(imageThumbnail.getContext(), R.color.image_placeholder_color)))
                                .into(imageThumbnail);
                    } else {
                        GlideApp.with(imageThumbnail.getContext())
                                .load(printPhoteSelectedImagesArrayList.get(position).getImageUrl())
                                .placeholder(new ColorDrawable(ContextCompat.getColor(imageThumbnail.getContext(), R.color.image_placeholder_color)))
                                .into(imageThumbnail);
                    }
                    // The thumbnail background acts as the highlight: primary colour for the
                    // selected image, white otherwise.
                    if (imageSelectIndex == position) {
                        imageThumbnail.setBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimary));
                    } else {
                        imageThumbnail.setBackgroundColor(Color.WHITE);
                    }
                } else if (printPhoteSelectedImagesArrayList.size() == 0) {
                    addImageTextView.setVisibility(View.VISIBLE);
                    imageThumbnail.setVisibility(View.GONE);

                }
            }
        }

        @Override
        public void onClick(View v) {
            // imageSelectIndex drives the highlight, while selectedPosition is what onPageSelect
            // reports to the listener. The blank cell after the last photo selects nothing.
            if (getAdapterPosition() < printPhoteSelectedImagesArrayList.size()) {
                imageSelectIndex = getAdapterPosition();
                onPageSelect(getAdapterPosition());
            }
        }
    }

    /**
     * Replaces the list reference and rebinds all cells; imageSelectIndex is not adjusted to the
     * new list.
     */
    public void setList(ArrayList<PhotoPrintSelectedImagesList> printPhoteSelectedImagesArrayList) {
        this.printPhoteSelectedImagesArrayList = printPhoteSelectedImagesArrayList;
        notifyDataSetChanged();
    }

    /**
     * Rebinds all cells so overlays and the add icon follow the new mode.
     */
    public void setIsNextPressed(Boolean value) {
        this.isNextPressed = value;
        notifyDataSetChanged();
    }

    public Boolean getUPloadFailed() {
        return isUPloadFailed;
    }

    /**
     * Rebinds all cells, so each cell switches between retry view and spinner straight away.
     */
    public void setUPloadFailed(Boolean value) {
        this.isUPloadFailed = value;
        notifyDataSetChanged();
    }

    public void setUPloadFailedRefresh(Boolean value) {
        // Changes the flag without a rebind, so cells show it only on their next bind.
        this.isUPloadFailed = value;
    }

    public Boolean getIsNextPressed() {
        return isNextPressed;
    }
}
