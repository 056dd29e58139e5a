package com.dortevel.inmate.stickers;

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
import com.dortevel.inmate.widget.GlideApp;

/**
 * A sticker picture placed on a card or letter. Dragging moves it, the corner handles rotate it
 * and resize it (it stays square), and the delete icon and a touch are reported to listeners.
 * It is centred in its FrameLayout parent, so its place is its translation from the centre.
 */
public class StickerView extends FrameLayout {

    private static final int BUTTON_SIZE_DP = 30;
    private static final int SELF_SIZE_DP = 100;

    private ImageView mainImageView;
    private BorderView borderView;
    private ImageView deleteIcon;
    private ImageView rotateIcon;
    private ImageView scaleIcon;

    private String stickerId;
    private String stickerTitle;
    private String stickerImageUrl;

    private OnItemDeleteIconClickedListener onDeleteIconClickedListener;
    private OnItemTappedListener onItemTappedListener;

    private final int minSize;
    // Touch state, in screen coordinates.
    private float lastRawX, lastRawY;
    private float centerX, centerY;
    private float startAngle, startRotation;
    private double startDistance;
    private int startSize;

    public StickerView(Context context, int parentWidth) {
        super(context);

        int buttonSize = (int) Utility.convertDpToPixel(BUTTON_SIZE_DP, context);
        // Half a button of margin around the picture, so the handles centred on the border
        // corners stay inside the view.
        int margin = buttonSize / 2;
        minSize = buttonSize * 2;

        mainImageView = new ImageView(context);
        mainImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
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

        // A new sticker takes 30% of the parent's width, or 100 dp when the width is not known yet.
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
            if (v == StickerView.this) {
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
                // The listener brings the sticker to the front and hides every sticker's
                // controls; the touched one then shows its own.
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

    private void onScaleTouch(MotionEvent event) {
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

    /**
     * The view turns and grows about its centre, so the centre stays where layout and
     * translation put it.
     */
    private void findCenterOnScreen() {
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

    public interface OnItemTappedListener {
        void onItemTapped();
    }

    /**
     * The frame drawn around the picture while the controls are shown.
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
