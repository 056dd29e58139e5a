package com.dortevel.inmate.stickers;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.dortevel.inmate.widget.StickerImageView;

/**
 * A sticker picture placed on a card or letter: a movable, rotatable picture like
 * StickerImageView that keeps the sticker's id and title, shows the whole picture and stays
 * square when resized.
 */
public class StickerView extends StickerImageView {

    private String stickerId;
    private String stickerTitle;
    private double startDistance;
    private int startSize;

    public StickerView(Context context, int parentWidth) {
        super(context, parentWidth);
        ((ImageView) getMainView()).setScaleType(ImageView.ScaleType.FIT_CENTER);
    }

    @Override
    protected void onScaleTouch(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                findCenterOnScreen();
                startDistance = Math.hypot(event.getRawX() - centerX, event.getRawY() - centerY);
                startSize = getWidth();
                break;
            case MotionEvent.ACTION_MOVE:
                if (startDistance <= 0) {
                    break;
                }
                double distance = Math.hypot(event.getRawX() - centerX, event.getRawY() - centerY);
                int size = Math.max(minSize, (int) (startSize * distance / startDistance));
                LayoutParams params = (LayoutParams) getLayoutParams();
                params.width = size;
                params.height = size;
                setLayoutParams(params);
                break;
        }
    }

    public String getStickerId() {
        return stickerId;
    }

    public void setStickerId(String stickerId) {
        this.stickerId = stickerId;
    }

    public String getStickerTitle() {
        return stickerTitle;
    }

    public void setStickerTitle(String stickerTitle) {
        this.stickerTitle = stickerTitle;
    }

    /**
     * The same callback under the name some screens use; it goes to the same setter.
     */
    public interface OnStickerDeleteIconClickedListener extends OnItemDeleteIconClickedListener {
        void onDeleteIconClicked();

        @Override
        default void onDeleteIconClick() {
            onDeleteIconClicked();
        }
    }
}
