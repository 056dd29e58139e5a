package com.dortevel.inmate.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dortevel.inmate.R;
import com.dortevel.inmate.util.Utility;

/**
 * A user's photo placed on a card. Dragging moves it, the corner handles rotate it and resize its
 * width and height, and the delete icon and a touch are reported to listeners. It is centred in
 * its FrameLayout parent, so its place is its translation from the centre. StickerView is the
 * sticker picture built on it.
 */
public class StickerImageView extends FrameLayout {

    private static final int BUTTON_SIZE_DP = 30;
    private static final int SELF_SIZE_DP = 100;

    private ImageView mainImageView;
    private BorderView borderView;
    private ImageView deleteIcon;
    private ImageView rotateIcon;
    private ImageView scaleIcon;

    private String stickerImageUrl;

    private OnItemDeleteIconClickedListener onDeleteIconClickedListener;
    private OnItemTappedListener onItemTappedListener;

    protected final int minSize;
    // Touch state, in screen coordinates.
    private float lastRawX, lastRawY;
    protected float centerX, centerY;
    private float startAngle, startRotation;
    private float startLocalX, startLocalY;
    private int startWidth, startHeight;

    public StickerImageView(Context context, int parentWidth) {
        super(context);

        int buttonSize = (int) Utility.convertDpToPixel(BUTTON_SIZE_DP, context);
        // Half a button of margin around the picture, so the handles centred on the border
        // corners stay inside the view.
        int margin = buttonSize / 2;
        minSize = buttonSize * 2;

        mainImageView = new ImageView(context);
        mainImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        borderView = new BorderView(context);
        deleteIcon = createIcon(context, R.drawable.ic_cancel);
        rotateIcon = createIcon(context, R.drawable.ic_rotate);
        scaleIcon = createIcon(context, R.drawable.ic_scale);

        LayoutParams mainParams = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        mainParams.setMargins(margin, margin, margin, margin);
        LayoutParams borderParams = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        borderParams.setMargins(margin, margin, margin, margin);

        addView(mainImageView, mainParams);
        addView(borderView, borderParams);
        addView(deleteIcon, new LayoutParams(buttonSize, buttonSize, Gravity.START | Gravity.TOP));
        addView(rotateIcon, new LayoutParams(buttonSize, buttonSize, Gravity.START | Gravity.BOTTOM));
        addView(scaleIcon, new LayoutParams(buttonSize, buttonSize, Gravity.END | Gravity.BOTTOM));

        // A new photo takes 30% of the parent's width, or 100 dp when the width is not known yet.
        int size = buttonSize + (parentWidth > 0 ? parentWidth * 30 / 100
                : (int) Utility.convertDpToPixel(SELF_SIZE_DP, context));
        setLayoutParams(new LayoutParams(size, size, Gravity.CENTER));

        setOnTouchListener(touchListener);
        rotateIcon.setOnTouchListener(touchListener);
        scaleIcon.setOnTouchListener(touchListener);
        deleteIcon.setOnClickListener(v -> {
            if (onDeleteIconClickedListener != null) {
                onDeleteIconClickedListener.onDeleteIconClick();
            }
        });
    }

    private ImageView createIcon(Context context, int drawableId) {
        ImageView icon = new ImageView(context);
        icon.setImageResource(drawableId);
        int padding = (int) Utility.convertDpToPixel(6, context);
        icon.setPadding(padding, padding, padding, padding);
        return icon;
    }

    private final OnTouchListener touchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (v == StickerImageView.this) {
                onBodyTouch(event);
            } else if (v == rotateIcon) {
                onRotateTouch(event);
            } else if (v == scaleIcon) {
                onScaleTouch(event);
            }
            return true;
        }
    };

    private void onBodyTouch(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The listener brings the photo to the front and hides every photo's controls;
                // the touched one then shows its own.
                if (onItemTappedListener != null) {
                    onItemTappedListener.onItemTapped();
                }
                setControlItemsHidden(false);
                lastRawX = event.getRawX();
                lastRawY = event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                setX(getX() + event.getRawX() - lastRawX);
                setY(getY() + event.getRawY() - lastRawY);
                lastRawX = event.getRawX();
                lastRawY = event.getRawY();
                break;
        }
    }

    private void onRotateTouch(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                findCenterOnScreen();
                startAngle = angleTo(event.getRawX(), event.getRawY());
                startRotation = getRotation();
                break;
            case MotionEvent.ACTION_MOVE:
                setRotation(startRotation + angleTo(event.getRawX(), event.getRawY()) - startAngle);
                break;
        }
    }

    protected void onScaleTouch(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                findCenterOnScreen();
                float[] start = toLocal(event.getRawX(), event.getRawY());
                startLocalX = start[0];
                startLocalY = start[1];
                startWidth = getWidth();
                startHeight = getHeight();
                break;
            case MotionEvent.ACTION_MOVE:
                // The view grows on both sides of its centre, so each side follows the finger by
                // twice the finger's move along the view's own (rotated) axes.
                float[] local = toLocal(event.getRawX(), event.getRawY());
                LayoutParams params = (LayoutParams) getLayoutParams();
                params.width = Math.max(minSize, (int) (startWidth + 2 * (local[0] - startLocalX)));
                params.height = Math.max(minSize, (int) (startHeight + 2 * (local[1] - startLocalY)));
                setLayoutParams(params);
                break;
        }
    }

    /**
     * A screen point relative to the centre, turned back by the view's rotation.
     */
    private float[] toLocal(float rawX, float rawY) {
        double radians = Math.toRadians(-getRotation());
        float dx = rawX - centerX;
        float dy = rawY - centerY;
        return new float[]{
                (float) (dx * Math.cos(radians) - dy * Math.sin(radians)),
                (float) (dx * Math.sin(radians) + dy * Math.cos(radians))};
    }

    /**
     * The view turns and grows about its centre, so the centre stays where layout and
     * translation put it.
     */
    protected void findCenterOnScreen() {
        int[] parentLocation = new int[2];
        ((View) getParent()).getLocationOnScreen(parentLocation);
        centerX = parentLocation[0] + getLeft() + getTranslationX() + getWidth() / 2f;
        centerY = parentLocation[1] + getTop() + getTranslationY() + getHeight() / 2f;
    }

    private float angleTo(float rawX, float rawY) {
        return (float) Math.toDegrees(Math.atan2(rawY - centerY, rawX - centerX));
    }

    public void setControlItemsHidden(boolean isHidden) {
        int visibility = isHidden ? View.INVISIBLE : View.VISIBLE;
        borderView.setVisibility(visibility);
        deleteIcon.setVisibility(visibility);
        rotateIcon.setVisibility(visibility);
        scaleIcon.setVisibility(visibility);
    }

    public View getMainView() {
        return mainImageView;
    }

    public void setImageGlide(String url) {
        GlideApp.with(getContext())
                .load(url)
                .into(mainImageView);
    }

    public String getStickerImageUrl() {
        return stickerImageUrl;
    }

    public void setStickerImageUrl(String stickerImageUrl) {
        this.stickerImageUrl = stickerImageUrl;
    }

    public void setOnStickerDeleteIconClickedListener(OnItemDeleteIconClickedListener listener) {
        onDeleteIconClickedListener = listener;
    }

    public void setOnStickerTappedListener(OnItemTappedListener listener) {
        onItemTappedListener = listener;
    }

    public interface OnItemDeleteIconClickedListener {
        void onDeleteIconClick();
    }

    public interface OnItemTappedListener {
        void onItemTapped();
    }

    /**
     * The frame drawn around the photo while the controls are shown.
     */
    private static class BorderView extends View {

        private final Paint paint = new Paint();

        BorderView(Context context) {
            super(context);
            paint.setStrokeWidth(6);
            paint.setColor(0xFFFFFFFF);
            paint.setStyle(Paint.Style.STROKE);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
        }
    }
}
