/*
 * Hooks a view holder implements to change its look when a drag starts and ends.
 */
package com.dortevel.inmate.letter.dragAndDrop;

public interface ItemTouchHelperViewHolder {
    void onItemSelected();
    void onItemClear();
}
