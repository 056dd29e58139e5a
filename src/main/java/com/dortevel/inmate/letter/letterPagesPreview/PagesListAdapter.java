/*
 * Shows a letter's pages as thumbnails followed by one trailing add-page tile, and keeps a single
 * selected page highlighted. The page list lives in one field that callers fill with addList,
 * addNewPageToList, setPage and deletePage, and read back through getPagesList. Clicks and the
 * drag callbacks from ItemTouchHelperAdapter update selectedPosition and report the change through
 * LetterPageSelectionListener. Most changes end in a full refresh so the old and new highlights
 * are both redrawn.
 */
package com.dortevel.inmate.letter.letterPagesPreview;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.dortevel.inmate.R;
import com.dortevel.inmate.bean.LetterTemplateData;
import com.dortevel.inmate.letter.dragAndDrop.ItemTouchHelperAdapter;
import com.dortevel.inmate.letter.dragAndDrop.OnStartDragListener;
import com.dortevel.inmate.widget.GlideApp;

import java.util.ArrayList;
import java.util.Collections;

public class PagesListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements ItemTouchHelperAdapter {

    /**
     * View type ids returned by getItemViewType; the add-page tile always takes the position equal
     * to the page count.
     */
    private final int PAGE_THUMBNAIL_VIEW_TYPE = 0;
    private final int ADD_NEW_PAGE_ICON_VIEW_TYPE = 1;

    /**
     * Backing list; addList swaps in the caller's list object and getPagesList returns this same
     * object, so both sides share one list.
     */
    private ArrayList<LetterTemplateData> letterTemplateDataArrayList;
    private Context context;
    /**
     * Index of the highlighted page; adding, deleting, clicking and dragging all rewrite it.
     */
    private int selectedPosition = 0;
    private LetterPageSelectionListener listener;

    private OnStartDragListener startDragListener;

    PagesListAdapter(LetterPageSelectionListener listener, OnStartDragListener startDragListener) {
        letterTemplateDataArrayList = new ArrayList<>();
        this.listener = listener;
        this.startDragListener = startDragListener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        RecyclerView.ViewHolder viewHolder = null;
        context = parent.getContext();
        // Only the two types returned by getItemViewType reach here, so viewHolder is always set
        // for them.
        switch (viewType) {

            case ADD_NEW_PAGE_ICON_VIEW_TYPE:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.letter_page_list_add_page_item, parent, false);

                viewHolder = new AddPageIconViewHolder(view);
                break;
            case PAGE_THUMBNAIL_VIEW_TYPE:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.letter_page_list_page_item, parent, false);

                viewHolder = new PageThumbnailViewHolder(view);
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        int viewType = getItemViewType(position);

        switch (viewType) {
            case PAGE_THUMBNAIL_VIEW_TYPE:
                ((PageThumbnailViewHolder) holder).bindView(position);
                break;
            case ADD_NEW_PAGE_ICON_VIEW_TYPE:
                // no need to bind data as of now
                break;
        }
    }

    @Override
    public int getItemCount() {
        // An empty list yields no items at all, so the add-page tile stays hidden until a first
        // page exists. Otherwise one extra slot is added: 3 pages give 4 items, positions 0 to 2
        // thumbnails and 3 the tile.
        if (letterTemplateDataArrayList.size() == 0)
            return 0;
        else
            return letterTemplateDataArrayList.size() + 1;
    }

    public ArrayList<LetterTemplateData> getPagesList() {
        return letterTemplateDataArrayList;
    }

    @Override
    public int getItemViewType(int position) {
        // The slot right after the last page is the add-page tile.
        if (position == letterTemplateDataArrayList.size()) {
            return ADD_NEW_PAGE_ICON_VIEW_TYPE;
        } else {
            return PAGE_THUMBNAIL_VIEW_TYPE;
        }
    }

    public void addNewPageToList(LetterTemplateData letterTemplateData) {
        letterTemplateDataArrayList.add(letterTemplateData);
        // The new page becomes selected, and a full refresh redraws both highlights and the tile
        // that moved one slot on.
        selectedPosition = letterTemplateDataArrayList.size() - 1;
        notifyDataSetChanged();
    }

    public void deletePage(int currentSelectedPosition) {
        letterTemplateDataArrayList.remove(currentSelectedPosition);
        notifyItemRemoved(currentSelectedPosition);
        // Selection moves to the previous page but never below 0. Deleting position 2 selects 1;
        // deleting 0 selects 0, which is now the former page 1.
        selectedPosition = Math.max(currentSelectedPosition - 1, 0);
        notifyItemChanged(selectedPosition);
        // The listener gets the removed index, not the new selection.
        listener.onPageDeleted(currentSelectedPosition);
    }

    public void addList(ArrayList<LetterTemplateData> letterTemplateDataArrayList) {
        // Keeps the caller's list object rather than a copy, and leaves selectedPosition
        // unchanged.
        this.letterTemplateDataArrayList = letterTemplateDataArrayList;
        notifyDataSetChanged();
    }

    public void setPage(int pageNumber, LetterTemplateData letterTemplateData) {
        // Replaces a page in place, so pageNumber must be below the page count.
        letterTemplateDataArrayList.set(pageNumber, letterTemplateData);
        notifyDataSetChanged();
    }

    class PageThumbnailViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ImageView pageThumbnail;

        public PageThumbnailViewHolder(@NonNull View itemView) {
            super(itemView);
            pageThumbnail = itemView.findViewById(R.id.page_thumbnail_holder);
            itemView.setOnClickListener(this);
        }

        void bindView(int position) {
            GlideApp.with(pageThumbnail.getContext()).load(letterTemplateDataArrayList
                    .get(position).getThumbnailUrl())
                    .placeholder(new ColorDrawable(ContextCompat.getColor(pageThumbnail.getContext(), R.color.image_placeholder_color))).into(pageThumbnail);
            // The background overlay marks whether this thumbnail is the selected page.
            if (selectedPosition == position)
                pageThumbnail.setBackground(pageThumbnail.getContext().getDrawable(R.drawable.letter_page_selected_overlay));
            else
                pageThumbnail.setBackground(pageThumbnail.getContext().getDrawable(R.drawable.letter_page_unselected_overlay));
        }

        @Override
        public void onClick(View v) {
            // Uses the holder's current adapter position, which follows the item after moves,
            // instead of the position it was bound at.
            onPageSelect(getAdapterPosition());
        }
    }

    class AddPageIconViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public AddPageIconViewHolder(@NonNull View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            listener.onAddNewPageClick();
        }
    }

    public void onPageSelect(int currentSelection) {
        // A click on the page that is already selected does nothing, so the listener is not told
        // again.
        if (selectedPosition != currentSelection) {
            selectedPosition = currentSelection;
            listener.onPageSelect(currentSelection, letterTemplateDataArrayList.get(currentSelection));
            notifyDataSetChanged();
        }
    }

    @Override
    public void onItemSelectedToMove(int currentSelection) {
        // Selects the dragged page and tells the listener, without redrawing any item.
        selectedPosition = currentSelection;
        listener.onPageSelect(currentSelection, letterTemplateDataArrayList.get(currentSelection));
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        // The selection follows the dragged page: moving from 1 to 2 swaps pages 1 and 2 and sets
        // selectedPosition to 2.
        selectedPosition = toPosition;
        Collections.swap(letterTemplateDataArrayList, fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);
        return true;
    }

    @Override
    public void onItemMoved() {
        // Reports the final position of the dragged page, then refreshes every item so the
        // highlight is redrawn where it ended.
        listener.onItemMoved(selectedPosition);
        notifyDataSetChanged();
    }

    interface LetterPageSelectionListener {
        void onPageSelect(int currentSelection, LetterTemplateData selectedTemplateData);

        void onAddNewPageClick();

        void onPageDeleted(int currentSelection);

        public void onItemMoved(int selectedPosition);
    }
}
