/*
 * Callbacks a list adapter implements so that drag gestures can reorder its items.
 */
package com.dortevel.inmate.letter.dragAndDrop;

public interface ItemTouchHelperAdapter {
    boolean onItemMove(int fromPosition, int toPosition);
    void onItemMoved();
    void onItemSelectedToMove(int adapterPosition);
}
