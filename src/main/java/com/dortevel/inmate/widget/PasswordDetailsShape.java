package com.dortevel.inmate.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.shapes.Shape;

import androidx.core.content.ContextCompat;

import com.dortevel.inmate.R;

/**
 * Speech-bubble background for the password guideline box: a rounded rectangle in the dark primary
 * colour (for white text) with a pointer on its top edge that points up at the info icon above it.
 * The pointer's tip sits pointerEndOffset from the right edge, so the box goes below the info icon
 * and lines up with the right side of the form. All four sizes are in dp. The body starts
 * pointerHeight below the top, so the content needs at least that much top padding.
 */
public class PasswordDetailsShape extends Shape {

    private final float cornerRadius;
    private final float pointerWidth;
    private final float pointerHeight;
    private final float pointerEndOffset;
    private final Paint fillPaint;
    private final Path bubblePath = new Path();

    /**
     * @param cornerRadius     corner radius of the body, in dp
     * @param pointerWidth     width of the pointer's base, in dp
     * @param pointerHeight    height of the pointer above the body, in dp
     * @param pointerEndOffset distance from the right edge to the pointer's tip, in dp
     */
    public PasswordDetailsShape(Context context, int cornerRadius, int pointerWidth, int pointerHeight, int pointerEndOffset) {
        float density = context.getResources().getDisplayMetrics().density;
        this.cornerRadius = cornerRadius * density;
        this.pointerWidth = pointerWidth * density;
        this.pointerHeight = pointerHeight * density;
        this.pointerEndOffset = pointerEndOffset * density;

        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(ContextCompat.getColor(context, R.color.colorPrimaryDark));
    }

    @Override
    protected void onResize(float width, float height) {
        float left = 0;
        float right = width;
        float top = pointerHeight;
        float bottom = height;
        // The radius may not exceed half the body, or the corners would overlap.
        float radius = Math.max(0, Math.min(cornerRadius, Math.min(right - left, bottom - top) / 2));
        // The tip stays over the straight part of the top edge.
        float tipX = Math.max(left + radius + pointerWidth / 2,
                Math.min(right - pointerEndOffset, right - radius - pointerWidth / 2));

        bubblePath.reset();
        bubblePath.moveTo(left + radius, top);
        bubblePath.lineTo(tipX - pointerWidth / 2, top);
        bubblePath.lineTo(tipX, 0);
        bubblePath.lineTo(tipX + pointerWidth / 2, top);
        bubblePath.lineTo(right - radius, top);
        bubblePath.arcTo(new RectF(right - 2 * radius, top, right, top + 2 * radius), 270, 90);
        bubblePath.lineTo(right, bottom - radius);
        bubblePath.arcTo(new RectF(right - 2 * radius, bottom - 2 * radius, right, bottom), 0, 90);
        bubblePath.lineTo(left + radius, bottom);
        bubblePath.arcTo(new RectF(left, bottom - 2 * radius, left + 2 * radius, bottom), 90, 90);
        bubblePath.lineTo(left, top + radius);
        bubblePath.arcTo(new RectF(left, top, left + 2 * radius, top + 2 * radius), 180, 90);
        bubblePath.close();
    }

    /**
     * The ShapeDrawable's own paint (black by default) is not used: the bubble keeps its colour.
     */
    @Override
    public void draw(Canvas canvas, Paint paint) {
        canvas.drawPath(bubblePath, fillPaint);
    }
}
