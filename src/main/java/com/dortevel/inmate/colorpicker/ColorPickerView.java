/*
 * Holds the current colour as an HSV triple and draws it as a wheel, where the angle gives hue and
 * the radius saturation, with a bar below it for brightness. onSizeChanged lays out the wheel and
 * the bar and builds their shaders, and onDraw paints them with a selector ring at the current
 * values. A touch down chooses the wheel or the bar and applies its point at once. Moves go
 * through the throttled handler, which calls back into update, and lifting the finger applies the
 * final point. update writes hsv, redraws and notifies the listener; setInitialColor changes the
 * colour without notifying.
 */
package com.dortevel.inmate.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * A colour palette drawn on a canvas: a hue and saturation wheel with a brightness bar under it.
 * Touching the wheel or the bar picks a colour; moves are passed on through a
 * ThrottledTouchEventHandler.
 */
public class ColorPickerView extends View implements Updatable {

    /**
     * Sizes in dp, turned into pixels for the display by dpToPx.
     */
    private static final int MAX_WHEEL_SIZE_DP = 280;
    private static final int BAR_HEIGHT_DP = 28;
    private static final int GAP_DP = 16;
    private static final int SELECTOR_RADIUS_DP = 8;

    /**
     * The target is fixed at ACTION_DOWN, so a drag that leaves the wheel keeps changing hue and
     * saturation instead of jumping to the bar.
     */
    private static final int TARGET_NONE = 0;
    private static final int TARGET_WHEEL = 1;
    private static final int TARGET_BAR = 2;

    /** Hue (0-360), saturation and brightness (0-1) of the current colour. */
    private final float[] hsv = new float[3];

    private final Paint wheelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint whitePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint selectorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * The handler gets this view as its Updatable, so throttled moves come back through update.
     */
    private final ThrottledTouchEventHandler throttledTouchEventHandler =
            new ThrottledTouchEventHandler(this);

    private float wheelCenterX, wheelCenterY, wheelRadius;
    private final RectF barRect = new RectF();
    private int touchTarget = TARGET_NONE;

    private ColorListener colorListener;

    /**
     * Told of every colour the user picks.
     */
    interface ColorListener {
        void onColor(int color, boolean fromUser);
    }

    public ColorPickerView(Context context) {
        super(context);
        // Starts at black, brightness 0, until setInitialColor is called.
        Color.colorToHSV(Color.BLACK, hsv);
        selectorPaint.setStyle(Paint.Style.STROKE);
        selectorPaint.setStrokeWidth(dpToPx(2));
    }

    /**
     * HSVToColor gives full alpha, so the result is always opaque, and any alpha given to
     * setInitialColor is lost.
     */
    public int getColor() {
        return Color.HSVToColor(hsv);
    }

    /**
     * The bar shader is rebuilt because its bright end depends on hue and saturation; the listener
     * is not called.
     */
    public void setInitialColor(int color) {
        Color.colorToHSV(color, hsv);
        updateBarShader();
        invalidate();
    }

    void setColorListener(ColorListener colorListener) {
        this.colorListener = colorListener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Without a constraint from the parent the width is 280 dp plus padding; the wheel takes
        // the smaller of the content width and 280 dp. At density 2 and no padding: width 560,
        // wheel 560, extra 32 + 56 = 88, height 648.
        int extra = (int) (dpToPx(GAP_DP) + dpToPx(BAR_HEIGHT_DP));
        int width = resolveSize((int) dpToPx(MAX_WHEEL_SIZE_DP) + getPaddingLeft()
                + getPaddingRight(), widthMeasureSpec);
        int wheelSize = Math.max(0, Math.min(width - getPaddingLeft() - getPaddingRight(),
                (int) dpToPx(MAX_WHEEL_SIZE_DP)));
        int height = resolveSize(wheelSize + extra + getPaddingTop() + getPaddingBottom(),
                heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Example at density 2, no padding, 600 by 700: bar 56, height left 700 - 56 - 32 = 612,
        // radius 300 - 16 = 284, centre (300, 300), bar top 300 + 284 + 16 + 32 = 632, bar from x
        // 16 to 584 and y 632 to 688.
        float barHeight = dpToPx(BAR_HEIGHT_DP);
        float availableWidth = w - getPaddingLeft() - getPaddingRight();
        float availableHeight = h - getPaddingTop() - getPaddingBottom() - barHeight
                - dpToPx(GAP_DP);
        // The selector circle is drawn inside the view even at the wheel's rim.
        wheelRadius = Math.max(0, Math.min(availableWidth, availableHeight) / 2
                - dpToPx(SELECTOR_RADIUS_DP));
        wheelCenterX = getPaddingLeft() + availableWidth / 2;
        wheelCenterY = getPaddingTop() + dpToPx(SELECTOR_RADIUS_DP) + wheelRadius;

        float barTop = wheelCenterY + wheelRadius + dpToPx(SELECTOR_RADIUS_DP) + dpToPx(GAP_DP);
        barRect.set(wheelCenterX - wheelRadius, barTop, wheelCenterX + wheelRadius,
                barTop + barHeight);

        // A RadialGradient needs a positive radius, so a view too small for a wheel keeps its old
        // shaders, and onDraw skips drawing.
        if (wheelRadius > 0) {
            // Seven evenly spaced stops put the colours 60 degrees apart, matching HSV hues; red
            // at both ends closes the sweep with no seam at 0/360.
            int[] hues = {Color.RED, Color.YELLOW, Color.GREEN, Color.CYAN, Color.BLUE,
                    Color.MAGENTA, Color.RED};
            wheelPaint.setShader(new SweepGradient(wheelCenterX, wheelCenterY, hues, null));
            // White fades from the centre to transparent at the rim, giving saturation 0 in the
            // middle and 1 at the edge.
            whitePaint.setShader(new RadialGradient(wheelCenterX, wheelCenterY, wheelRadius,
                    Color.WHITE, 0x00FFFFFF, Shader.TileMode.CLAMP));
        }
        updateBarShader();
    }

    /**
     * The bar runs from black to the wheel's colour at full brightness.
     */
    private void updateBarShader() {
        // Before the first layout the bar is empty; onSizeChanged calls this again once it has a
        // size.
        if (barRect.width() <= 0) {
            return;
        }
        int brightest = Color.HSVToColor(new float[]{hsv[0], hsv[1], 1f});
        barPaint.setShader(new LinearGradient(barRect.left, 0, barRect.right, 0,
                Color.BLACK, brightest, Shader.TileMode.CLAMP));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn before layout or when the view is too small for a wheel.
        if (wheelRadius <= 0) {
            return;
        }
        // The hue sweep goes down first and the white overlay on top of it.
        canvas.drawCircle(wheelCenterX, wheelCenterY, wheelRadius, wheelPaint);
        canvas.drawCircle(wheelCenterX, wheelCenterY, wheelRadius, whitePaint);
        canvas.drawRect(barRect, barPaint);

        // Selector on the wheel: the angle is the hue, the distance from the centre the
        // saturation.
        double angle = Math.toRadians(hsv[0]);
        // Example: hue 90, saturation 0.5, radius 284 gives x at the centre and y 142 below it,
        // since screen y grows downward.
        float selectorX = (float) (wheelCenterX + Math.cos(angle) * hsv[1] * wheelRadius);
        float selectorY = (float) (wheelCenterY + Math.sin(angle) * hsv[1] * wheelRadius);
        drawSelector(canvas, selectorX, selectorY);

        // Selector on the bar at the brightness.
        drawSelector(canvas, barRect.left + hsv[2] * barRect.width(), barRect.centerY());
    }

    /**
     * A black ring with a white ring one stroke width inside it keeps the selector visible on both
     * light and dark colours.
     */
    private void drawSelector(Canvas canvas, float x, float y) {
        float radius = dpToPx(SELECTOR_RADIUS_DP);
        selectorPaint.setColor(Color.BLACK);
        canvas.drawCircle(x, y, radius, selectorPaint);
        selectorPaint.setColor(Color.WHITE);
        canvas.drawCircle(x, y, radius - selectorPaint.getStrokeWidth(), selectorPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touchTarget = findTarget(event.getX(), event.getY());
                // Returning false lets the touch go elsewhere, and this view gets no further
                // events of that gesture.
                if (touchTarget == TARGET_NONE) {
                    return false;
                }
                // Keeps ancestors from intercepting the drag once it has started here.
                getParent().requestDisallowInterceptTouchEvent(true);
                update(event);
                return true;
            case MotionEvent.ACTION_MOVE:
                // Moves are handed to the throttled handler, which calls update for the moves it
                // lets through.
                throttledTouchEventHandler.onTouchEvent(event);
                return true;
            case MotionEvent.ACTION_UP:
                // The lifting point always counts, even if the last moves were throttled.
                update(event);
                touchTarget = TARGET_NONE;
                return true;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture is dropped without applying its last point.
                touchTarget = TARGET_NONE;
                return true;
        }
        // Other actions, such as a second pointer, get the default handling.
        return super.onTouchEvent(event);
    }

    private int findTarget(float x, float y) {
        // The wheel is checked first; touches up to one selector radius outside either area still
        // count.
        float slop = dpToPx(SELECTOR_RADIUS_DP);
        if (Math.hypot(x - wheelCenterX, y - wheelCenterY) <= wheelRadius + slop) {
            return TARGET_WHEEL;
        }
        if (x >= barRect.left - slop && x <= barRect.right + slop
                && y >= barRect.top - slop && y <= barRect.bottom + slop) {
            return TARGET_BAR;
        }
        return TARGET_NONE;
    }

    @Override
    public void update(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        if (touchTarget == TARGET_WHEEL) {
            float dx = x - wheelCenterX;
            float dy = y - wheelCenterY;
            // atan2 works in screen coordinates; a point straight above the centre (dx 0, dy -100)
            // gives -90, which becomes 270.
            float hue = (float) Math.toDegrees(Math.atan2(dy, dx));
            hsv[0] = hue < 0 ? hue + 360 : hue;
            // Capping at 1 makes touches in the slop beyond the rim pick full saturation; a point
            // 142 px out on a 284 px radius gives 0.5.
            hsv[1] = (float) Math.min(1, Math.hypot(dx, dy) / wheelRadius);
            // At zero brightness every hue is black, so a pick on the wheel lights it up.
            if (hsv[2] == 0) {
                hsv[2] = 1;
            }
            updateBarShader();
        } else if (touchTarget == TARGET_BAR) {
            // Brightness grows linearly along the bar and is clamped at its ends; on a bar from 16
            // to 584, x = 300 gives 0.5.
            hsv[2] = Math.max(0, Math.min(1, (x - barRect.left) / barRect.width()));
        } else {
            // Events with no target change nothing and notify no one.
            return;
        }
        invalidate();
        if (colorListener != null) {
            // fromUser is always true here, since every call comes from a touch.
            colorListener.onColor(getColor(), true);
        }
    }

    private float dpToPx(float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                getResources().getDisplayMetrics());
    }
}
