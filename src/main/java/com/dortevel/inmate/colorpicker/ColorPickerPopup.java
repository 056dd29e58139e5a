/*
 * Builds and shows a colour dialog on demand. The Builder collects the context, the starting
 * colour and the swatch flag, and build copies them into a popup whose settings never change
 * afterwards. Each call to show assembles a new vertical layout around a new ColorPickerView, so
 * nothing from an earlier dialog carries over. The view's listener repaints the swatch drawable
 * and forwards each pick to the observer. OK reads the view's colour once more and reports it as
 * the confirmed one; Cancel reports nothing.
 */
package com.dortevel.inmate.colorpicker;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;

import com.dortevel.inmate.R;

/**
 * A dialog holding a ColorPickerView, an optional swatch of the current colour, and OK / Cancel
 * buttons. Each pick is reported through ColorPickerObserver.onColor, and OK reports the final
 * colour through onColorPicked.
 */
public class ColorPickerPopup {

    private final Context context;
    private final int initialColor;
    private final boolean showIndicator;

    private ColorPickerPopup(Builder builder) {
        context = builder.context;
        initialColor = builder.initialColor;
        showIndicator = builder.showIndicator;
    }

    /**
     * onColor can fire many times before OK; colours already passed to it stay with the observer
     * when the user cancels.
     */
    public void show(final ColorPickerObserver observer) {
        int padding = dpToPx(16);

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(padding, padding, padding, 0);

        final ColorPickerView colorPickerView = new ColorPickerView(context);
        colorPickerView.setInitialColor(initialColor);
        layout.addView(colorPickerView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        // The swatch is coloured even when no indicator is added, since the listener below
        // recolours this same drawable; updating it repaints the indicator without holding a
        // reference to the view.
        final GradientDrawable swatch = new GradientDrawable();
        swatch.setCornerRadius(dpToPx(4));
        swatch.setStroke(dpToPx(1), Color.GRAY);
        swatch.setColor(initialColor);
        if (showIndicator) {
            View indicator = new View(context);
            indicator.setBackground(swatch);
            LinearLayout.LayoutParams indicatorParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, dpToPx(36));
            indicatorParams.topMargin = padding;
            layout.addView(indicator, indicatorParams);
        }

        // Picks arrive from ColorPickerView.update, which always passes fromUser as true.
        colorPickerView.setColorListener((color, fromUser) -> {
            swatch.setColor(color);
            observer.onColor(color, fromUser);
        });

        // OK takes the view's colour at the moment of the tap: the last pick, or initialColor if
        // the user touched nothing.
        new AlertDialog.Builder(context)
                .setTitle(R.string.text_colour)
                .setView(layout)
                .setPositiveButton(R.string.ok,
                        (dialog, which) -> observer.onColorPicked(colorPickerView.getColor()))
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    /**
     * Truncates to whole pixels; for example, 16 dp at density 2.625 gives 42.
     */
    private int dpToPx(float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
    }

    /**
     * Sets up the popup: the colour it opens with and whether the swatch is shown.
     */
    public static class Builder {

        private final Context context;
        /**
         * Unless the caller sets them, the popup opens on black and shows the swatch.
         */
        private int initialColor = Color.BLACK;
        private boolean showIndicator = true;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder initialColor(int color) {
            initialColor = color;
            return this;
        }

        public Builder showIndicator(boolean show) {
            showIndicator = show;
            return this;
        }

        public ColorPickerPopup build() {
            return new ColorPickerPopup(this);
        }
    }

    /**
     * Receives the colours: onColor for every pick while the popup is open, onColorPicked for
     * the colour confirmed with OK.
     */
    public abstract static class ColorPickerObserver {

        public abstract void onColorPicked(int color);

        public abstract void onColor(int color, boolean fromUser);
    }
}
