/*
 * Sets up ItemTouchHelper for horizontal drag-to-reorder with swiping turned off. Each step is
 * forwarded to an ItemTouchHelperAdapter, and the dragged view holder is told when it is picked up
 * and when it is released. The caller must keep listSize up to date through setListSize, because
 * it bounds which rows may be dragged.
 */
package com.dortevel.inmate.letter.dragAndDrop;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

public class SimpleItemTouchHelperCallback extends ItemTouchHelper.Callback {

    private final ItemTouchHelperAdapter itemTouchHelperAdapter;
    /**
     * Starts at 0, so getMovementFlags allows no drag at all until setListSize is called.
     */
    private int listSize = 0;
    public static final float ALPHA_FULL = 1.0f;

    public SimpleItemTouchHelperCallback(ItemTouchHelperAdapter itemTouchHelperAdapter) {
        this.itemTouchHelperAdapter = itemTouchHelperAdapter;
    }

    public void setListSize(int listSize) { this.listSize = listSize; }

    @Override
    public boolean isLongPressDragEnabled() {
        return true;
    }

    @Override
    public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {

        // Only positions 1 through listSize-1 can be dragged. For example, with listSize 4, rows
        // 1, 2 and 3 move and row 0 stays fixed. The adapter is told of the selection each time
        // the helper asks for flags, not only once per drag.
        if(viewHolder.getAdapterPosition() > 0 && viewHolder.getAdapterPosition() < listSize) {
            itemTouchHelperAdapter.onItemSelectedToMove(viewHolder.getAdapterPosition());
            // START|END allows left and right dragging only. The swipe flags are 0, which is why
            // onSwiped is left empty.
            return makeMovementFlags(ItemTouchHelper.START | ItemTouchHelper.END, 0);
        }
        else {
            return makeMovementFlags(0,0);
        }
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder source, @NonNull RecyclerView.ViewHolder target) {
        // Dropping onto row 0 reports the move as handled without asking the adapter to move
        // anything, so nothing ever takes the first slot.
        if(target.getAdapterPosition() == 0) {
            return true;
        }
        // Rows of different view types refuse to trade places.
        if(source.getItemViewType() != target.getItemViewType()) {
            return false;
        }

        Log.e("TAG", "move item");
        itemTouchHelperAdapter.onItemMove(source.getAdapterPosition(), target.getAdapterPosition());
        return true;
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {

    }

    @Override
    public void onSelectedChanged(@Nullable RecyclerView.ViewHolder viewHolder, int actionState) {
        // Only non-idle states mark the holder as selected. Releasing the row is handled in
        // clearView instead.
        if(actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
            if (viewHolder instanceof ItemTouchHelperViewHolder) {
                ItemTouchHelperViewHolder itemViewHolder = (ItemTouchHelperViewHolder) viewHolder;
                itemViewHolder.onItemSelected();
            }
        }

        super.onSelectedChanged(viewHolder, actionState);
    }


    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);

        // Resets the row to fully opaque after the drag.
        viewHolder.itemView.setAlpha(ALPHA_FULL);

        Log.e("TAG", "clear view");

        // onItemMoved fires on every clearView, including a drag that ended without any move, so
        // the adapter should treat it as "drag finished".
        itemTouchHelperAdapter.onItemMoved();

        if(viewHolder instanceof ItemTouchHelperViewHolder) {
            ItemTouchHelperViewHolder itemViewHolder = (ItemTouchHelperViewHolder) viewHolder;
            itemViewHolder.onItemClear();
        }
    }
}
