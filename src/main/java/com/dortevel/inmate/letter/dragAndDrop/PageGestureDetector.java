/*
 * Gesture listener tied to one view holder. On a long press it asks the OnStartDragListener to
 * start dragging that holder. Its other overrides only log and then fall back to the default
 * behaviour, so single taps are not consumed here. One instance is needed per view holder, because
 * the holder is fixed when the instance is constructed.
 */
package com.dortevel.inmate.letter.dragAndDrop;

import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;

public class PageGestureDetector extends GestureDetector.SimpleOnGestureListener {

    private RecyclerView.ViewHolder viewHolder;
    private OnStartDragListener startDragListener;

    public PageGestureDetector(RecyclerView.ViewHolder viewHolder, OnStartDragListener startDragListener) {
        this.viewHolder = viewHolder;
        this.startDragListener = startDragListener;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        Log.e("e", "long press");

        // The drag starts only when the event's masked action is ACTION_DOWN. Any other action
        // logs the press but skips the drag request.
        if(e.getActionMasked() == MotionEvent.ACTION_DOWN) { startDragListener.onStartDrag(viewHolder); }

        super.onLongPress(e);
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        Log.e("e", "single tap");

        return super.onSingleTapUp(e);
    }

    @Override
    public void onShowPress(MotionEvent e) {
        Log.e("e", "show press");
        super.onShowPress(e);
    }
}
