/*
 * Keeps two rectangles in view pixels: imageRect, where the bitmap is fitted, and frameRect, the
 * crop frame inside it. resetFrame rebuilds both whenever the bitmap, the ratio or the view's size
 * changes, so any frame the user set is discarded. Each gesture picks its mode at ACTION_DOWN, a
 * corner index 0-3 or a move, and each move reshapes frameRect, clamped against imageRect.
 * getCroppedBitmap maps frameRect back to bitmap pixels by the scale used to fit the image.
 */
package com.dortevel.inmate.crop.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * Shows an image fitted inside the view with a crop frame over it. Dragging inside the frame
 * moves it; dragging a corner resizes it, keeping the aspect ratio when one is set. The frame
 * always stays on the image.
 */
public class CropImageView extends View {

    /**
     * A touch within 28 dp of a corner grabs it; a resize never makes a side shorter than 48 dp
     * unless the image leaves less room than that.
     */
    private static final int HANDLE_TOUCH_DP = 28;
    private static final int MIN_FRAME_DP = 48;

    private static final int MODE_NONE = -1;
    /**
     * MODE_MOVE is 4 so it cannot clash with the corner indices 0-3.
     */
    private static final int MODE_MOVE = 4;
    // Modes 0-3 drag the corners: top-left, top-right, bottom-right, bottom-left.

    private Bitmap bitmap;
    /** Width-to-height ratio of the frame, or 0 for a free frame. */
    private float aspectRatio;

    /**
     * Both rectangles stay empty until there is a bitmap and a positive content size.
     */
    private final RectF imageRect = new RectF();
    private final RectF frameRect = new RectF();

    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint dimPaint = new Paint();
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path dimPath = new Path();

    private int mode = MODE_NONE;
    private float lastX, lastY;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Black at alpha 0x99 out of 0xFF, so the image still shows through the dimmed part.
        dimPaint.setColor(0x99000000);
        framePaint.setColor(Color.WHITE);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(dpToPx(2));
        handlePaint.setColor(Color.WHITE);
        // Even-odd filling turns the frame rectangle into a hole in the image rectangle, so only
        // the area outside the frame is dimmed.
        dimPath.setFillType(Path.FillType.EVEN_ODD);
    }

    /**
     * Passing null, as on a cleared load, empties both rectangles, which stops drawing, touches
     * and cropping.
     */
    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        resetFrame();
        invalidate();
    }

    /**
     * Fixes the frame to widthRatio:heightRatio; a zero or negative side leaves it free.
     */
    public void setAspectRatio(int widthRatio, int heightRatio) {
        // For example, 3 and 4 give 0.75; 0 and 4 give a free frame.
        aspectRatio = widthRatio > 0 && heightRatio > 0 ? (float) widthRatio / heightRatio : 0;
        resetFrame();
        invalidate();
    }

    /**
     * The part of the image inside the frame, at the bitmap's own resolution, or null while no
     * image is shown.
     */
    public Bitmap getCroppedBitmap() {
        if (bitmap == null || imageRect.isEmpty() || frameRect.isEmpty()) {
            return null;
        }
        // The fit keeps proportions, so one scale serves both axes: a 2000 by 1500 bitmap shown at
        // 1000 by 750 gives 2, and a frame edge 100 px in from the image's left edge maps to x
        // 200.
        float scale = bitmap.getWidth() / imageRect.width();
        int left = clamp(Math.round((frameRect.left - imageRect.left) * scale), 0,
                bitmap.getWidth() - 1);
        int top = clamp(Math.round((frameRect.top - imageRect.top) * scale), 0,
                bitmap.getHeight() - 1);
        // Rounding can push the area past the bitmap's edge, so width and height are clamped to at
        // least 1 and to what is left beyond left and top.
        int width = clamp(Math.round(frameRect.width() * scale), 1, bitmap.getWidth() - left);
        int height = clamp(Math.round(frameRect.height() * scale), 1, bitmap.getHeight() - top);
        return Bitmap.createBitmap(bitmap, left, top, width, height);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A change of size re-fits the image and drops the user's frame.
        resetFrame();
    }

    /**
     * Fits the image inside the padding and puts the largest frame of the ratio in its middle.
     */
    private void resetFrame() {
        // Clearing first means each early return leaves nothing to draw or crop.
        imageRect.setEmpty();
        frameRect.setEmpty();
        float availableWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        float availableHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        if (bitmap == null || availableWidth <= 0 || availableHeight <= 0) {
            return;
        }
        // The smaller ratio fits the whole image, then centres it: 2000 by 1500 in 1000 by 1000
        // gives scale 0.5, an image of 1000 by 750 and a top offset of 125.
        float scale = Math.min(availableWidth / bitmap.getWidth(),
                availableHeight / bitmap.getHeight());
        float imageWidth = bitmap.getWidth() * scale;
        float imageHeight = bitmap.getHeight() * scale;
        float left = getPaddingLeft() + (availableWidth - imageWidth) / 2;
        float top = getPaddingTop() + (availableHeight - imageHeight) / 2;
        imageRect.set(left, top, left + imageWidth, top + imageHeight);

        float frameWidth = imageWidth;
        float frameHeight = imageHeight;
        if (aspectRatio > 0) {
            // An image wider than the ratio gets a full-height, narrowed frame, and otherwise a
            // full-width, shortened one: a 1000 by 750 image at 0.75 gives a frame of 562.5 by
            // 750.
            if (imageWidth / imageHeight > aspectRatio) {
                frameWidth = imageHeight * aspectRatio;
            } else {
                frameHeight = imageWidth / aspectRatio;
            }
        }
        frameRect.set(imageRect.centerX() - frameWidth / 2, imageRect.centerY() - frameHeight / 2,
                imageRect.centerX() + frameWidth / 2, imageRect.centerY() + frameHeight / 2);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null || imageRect.isEmpty()) {
            return;
        }
        // A null source rectangle draws the whole bitmap, scaled into imageRect.
        canvas.drawBitmap(bitmap, null, imageRect, bitmapPaint);

        // Darken the image outside the frame.
        dimPath.reset();
        dimPath.addRect(imageRect, Path.Direction.CW);
        dimPath.addRect(frameRect, Path.Direction.CW);
        canvas.drawPath(dimPath, dimPaint);

        canvas.drawRect(frameRect, framePaint);
        float handleRadius = dpToPx(6);
        // Handles are drawn at the four corners in mode order, 0 to 3.
        for (int corner = 0; corner < 4; corner++) {
            canvas.drawCircle(cornerX(corner), cornerY(corner), handleRadius, handlePaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With no frame the view takes no touches at all.
        if (frameRect.isEmpty()) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mode = findMode(x, y);
                if (mode == MODE_NONE) {
                    return false;
                }
                // Keeps ancestors from intercepting the drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                lastX = x;
                lastY = y;
                return true;
            case MotionEvent.ACTION_MOVE:
                // A move uses the step since the last event; a resize uses the finger's absolute
                // position.
                if (mode == MODE_MOVE) {
                    moveFrame(x - lastX, y - lastY);
                } else if (mode != MODE_NONE) {
                    resizeFrame(mode, x, y);
                }
                // The last point is the finger's, not the frame's, so motion lost to clamping at
                // an edge is never made up later.
                lastX = x;
                lastY = y;
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mode = MODE_NONE;
                return true;
        }
        return super.onTouchEvent(event);
    }

    private int findMode(float x, float y) {
        float reach = dpToPx(HANDLE_TOUCH_DP);
        // Corners are checked before the inside of the frame, so a touch near a corner resizes
        // even inside the frame; when the reaches of small-frame corners overlap, the lower index
        // wins.
        for (int corner = 0; corner < 4; corner++) {
            if (Math.hypot(x - cornerX(corner), y - cornerY(corner)) <= reach) {
                return corner;
            }
        }
        return frameRect.contains(x, y) ? MODE_MOVE : MODE_NONE;
    }

    private float cornerX(int corner) {
        // Corners 0 and 3 are on the left edge; corners 0 and 1 are on the top edge.
        return corner == 0 || corner == 3 ? frameRect.left : frameRect.right;
    }

    private float cornerY(int corner) {
        return corner < 2 ? frameRect.top : frameRect.bottom;
    }

    private void moveFrame(float dx, float dy) {
        // Each step is clamped so the frame stays on the image: with the frame 10 px in from the
        // image's left edge, a step of -30 becomes -10.
        dx = Math.max(imageRect.left - frameRect.left, Math.min(imageRect.right - frameRect.right, dx));
        dy = Math.max(imageRect.top - frameRect.top, Math.min(imageRect.bottom - frameRect.bottom, dy));
        frameRect.offset(dx, dy);
    }

    /**
     * Moves one corner to the finger while the opposite corner stays put.
     */
    private void resizeFrame(int corner, float x, float y) {
        boolean left = corner == 0 || corner == 3;
        boolean top = corner < 2;
        float anchorX = left ? frameRect.right : frameRect.left;
        float anchorY = top ? frameRect.bottom : frameRect.top;

        // Room from the fixed corner to the image's edges in the direction of the drag.
        float maxWidth = left ? anchorX - imageRect.left : imageRect.right - anchorX;
        float maxHeight = top ? anchorY - imageRect.top : imageRect.bottom - anchorY;
        float minSide = dpToPx(MIN_FRAME_DP);

        // Sizes are measured from the fixed corner to the finger; they turn negative when the
        // finger crosses that corner, and then the minimum takes over.
        float width = left ? anchorX - x : x - anchorX;
        float height = top ? anchorY - y : y - anchorY;
        if (aspectRatio > 0) {
            // The smaller of the two sizes the finger asks for keeps the corner under it.
            width = Math.min(width, height * aspectRatio);
            // The minimum keeps both sides at least minSide: width at least minSide, and width at
            // least minSide times the ratio so that the height is too.
            width = Math.max(width, Math.max(minSide, minSide * aspectRatio));
            // The room limit is applied after the minimum, so it wins where the image leaves less
            // space. Example: fixed corner (600, 700), image left 100, top 200, finger (400, 400),
            // ratio 0.75: width min(200, 225) = 200, room min(500, 375), height 266.7.
            width = Math.min(width, Math.min(maxWidth, maxHeight * aspectRatio));
            height = width / aspectRatio;
        } else {
            // Without a ratio each side is limited on its own, and again the room wins over the
            // minimum.
            width = Math.min(Math.max(width, minSide), maxWidth);
            height = Math.min(Math.max(height, minSide), maxHeight);
        }

        // The frame is rebuilt from the fixed corner, so that corner stays where it was.
        frameRect.set(left ? anchorX - width : anchorX, top ? anchorY - height : anchorY,
                left ? anchorX : anchorX + width, top ? anchorY : anchorY + height);
    }

    /**
     * The maximum is applied last, so it wins when min exceeds max.
     */
    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    private float dpToPx(float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                getResources().getDisplayMetrics());
    }
}
