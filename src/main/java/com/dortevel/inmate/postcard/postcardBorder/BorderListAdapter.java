/*
 * Feeds a list of postcard border thumbnails with one extra leading "no border" cell, so the item
 * count is the border count plus one and a position p above 0 maps to list index p - 1. The
 * selection is held as a border id inside the adapter. Binding compares each row's id with that id
 * to draw or clear the selected overlay. A click in either holder updates the id, reports the
 * adapter position to the listener and rebinds every row through notifyDataSetChanged.
 */
package com.dortevel.inmate.postcard.postcardBorder;

import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.dortevel.inmate.R;
import com.dortevel.inmate.bean.PostCardBorder;
import com.dortevel.inmate.widget.GlideApp;

import java.util.ArrayList;

public class BorderListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private PostcardBackLayoutSelectionListener listener;

    /**
     * Id of the selected border, with 0 standing for the leading no-border cell; it is compared
     * with PostCardBorder ids, not with positions.
     */
    private int selectedId = 0;

    private ArrayList<PostCardBorder> postCardBorderList;

    /**
     * The second argument is stored straight into selectedId, so rows match it against border ids
     * when they bind; the list starts empty, so getItemCount returns 1 and only the no-border cell
     * shows until setBorderList is called.
     */
    BorderListAdapter(PostcardBackLayoutSelectionListener postcardBackLayoutSelectionListener, int
            selectedPosition) {
        listener = postcardBackLayoutSelectionListener;
        selectedId = selectedPosition;
        postCardBorderList = new ArrayList<>();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        final LayoutInflater layoutInflater = LayoutInflater.from(viewGroup.getContext());

        RecyclerView.ViewHolder viewHolder;

        // Because getItemViewType returns the position itself, type 0 arrives only for position 0
        // and any other value means a border row.
        if (i == 0) {
            final View view = layoutInflater.inflate(R.layout.no_border_item, viewGroup, false);
            viewHolder = new NoBorderViewHolder(view);
        } else {
            final View view = layoutInflater.inflate(R.layout.postcard_layout_list_item,
                    viewGroup, false);
            viewHolder = new BorderViewHolder(view);
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder,
                                 int i) {

        if (viewHolder instanceof BorderViewHolder) {
            BorderViewHolder borderViewHolder = (BorderViewHolder) viewHolder;
            // Border rows sit one position after their list entry, so position 3 loads the URL of
            // element 2; a solid placeholder colour fills the view while the image loads.
            GlideApp.with(borderViewHolder.borderImageView.getContext())
                    .load(
                            postCardBorderList.get(i - 1).getBorderUrl())
                    .placeholder(new ColorDrawable(ContextCompat.getColor(borderViewHolder
                            .borderImageView.getContext(), R.color.image_placeholder_color))).into(borderViewHolder
                    .borderImageView);
        }

        // A row is selected when the no-border cell binds while selectedId is 0, or when a border
        // row's id equals selectedId; with selectedId 7 and list ids [4, 7], only position 2 gets
        // the overlay.
        if ((selectedId == 0 && i == 0) || (i > 0 && selectedId == postCardBorderList.get(i -
                1).getId())) {
            if (viewHolder instanceof BorderViewHolder) {
                BorderViewHolder borderViewHolder = (BorderViewHolder) viewHolder;
                borderViewHolder.borderImageView.setBackground(borderViewHolder.borderImageView
                        .getContext().getDrawable(R.drawable
                                .postcard_layout_selected_overlay));
            } else {
                NoBorderViewHolder noBorderViewHolder = (NoBorderViewHolder) viewHolder;
                noBorderViewHolder.noBorderImageView.setBackground(noBorderViewHolder
                        .noBorderImageView
                        .getContext().getDrawable(R.drawable
                                .postcard_layout_selected_overlay));
            }
        } else {
            // Holders are rebound after every selection change, so a row that lost the selection
            // would keep its overlay unless the background is cleared here.
            if (viewHolder instanceof BorderViewHolder) {
                ((BorderViewHolder) viewHolder).borderImageView.setBackground(null);
            } else {
                ((NoBorderViewHolder) viewHolder).noBorderImageView.setBackground(null);
            }
        }

    }

    @Override
    public int getItemCount() {
        // The extra slot is the no-border cell, so an empty list still yields 1.
        return (postCardBorderList.size()) + 1;
    }

    /**
     * Keeps the caller's list reference and rebinds every row against it.
     */
    public void setBorderList(ArrayList<PostCardBorder> postCardBorderList) {
        this.postCardBorderList = postCardBorderList;
        notifyDataSetChanged();
    }

    public interface PostcardBackLayoutSelectionListener {

        void onLayoutSelected(int position);
    }

    class BorderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView borderImageView;

        public BorderViewHolder(@NonNull View itemView) {
            super(itemView);
            borderImageView = (ImageView) itemView.findViewById(R.id.layout_image_view);
            borderImageView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition is NO_POSITION (-1) while the holder is not bound to a current
            // position; returning here avoids indexing the list with -2.
            if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                return;
            }
            // The id is stored rather than the position, while the listener receives the position
            // and indexes its own list with position - 1.
            selectedId = postCardBorderList.get(getAdapterPosition() - 1).getId();
            listener.onLayoutSelected(getAdapterPosition());
            notifyDataSetChanged();
        }

    }

    class NoBorderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView noBorderImageView;

        public NoBorderViewHolder(@NonNull View itemView) {
            super(itemView);
            noBorderImageView = (ImageView) itemView.findViewById(R.id.layout_image_view);
            noBorderImageView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Id 0 is the adapter's marker for the no-border cell, so this selects it on the next
            // bind.
            selectedId = 0;
            listener.onLayoutSelected(getAdapterPosition());
            notifyDataSetChanged();
        }

    }

    // Position 0 is the "no border" item; every other position is a border item.
    @Override
    public int getItemViewType(int position) {
        return position;
    }
}
