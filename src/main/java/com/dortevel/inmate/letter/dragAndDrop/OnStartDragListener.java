/*
 * Callback a view holder uses to ask its host to start dragging it.
 */
package com.dortevel.inmate.letter.dragAndDrop;

import androidx.recyclerview.widget.RecyclerView;

public interface OnStartDragListener {
    void onStartDrag(RecyclerView.ViewHolder viewHolder);
}
