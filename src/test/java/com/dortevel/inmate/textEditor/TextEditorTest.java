/*
 * One text goes through the text editor opened from the postcard. The first word is made bold,
 * with undo and redo; the second gets italic and underline. A colour comes from the picker wheel
 * and a font from the list served by the backend, then the text is saved and the card's text view
 * is checked. Formatting is read back through Html.toHtml of the field, and the picker is found by
 * searching the latest dialog's view tree. pickOnTheWheel returns the colour it confirmed, so the
 * reopened picker and the saved HTML can be compared with it.
 */
package com.dortevel.inmate.textEditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.dortevel.inmate.R;
import com.dortevel.inmate.colorpicker.ColorPickerView;
import com.dortevel.inmate.postcard.PostCardActivity;
import com.dortevel.inmate.postcard.PostcardHost;
import com.dortevel.inmate.textEditor.font.BottomSheetFontTypeListFragment;
import com.dortevel.inmate.widget.StickerTextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The text editor styles, colours and sets the font of a text, and the card shows it. */
public class TextEditorTest extends PostcardHost {

    @Test
    public void styledColouredTextInAFontReachesTheCard() {
        PostCardActivity card = openPostcardEditor();
        tap(card, R.id.postcard_front_add_text_icon);
        EditorActivity editor = next(EditorActivity.class);
        EditText field = editor.findViewById(R.id.editor_edit_text);
        type(editor, R.id.editor_edit_text, "Hello world");

        // Bold on "Hello", undone and redone; then italic and underline.
        field.setSelection(0, 5);
        tap(editor, R.id.action_bold);
        tap(editor, R.id.action_undo);
        // After undo, the field's HTML has no bold tag at all; redo must restore it over exactly
        // characters 0 to 5, "Hello".
        assertFalse(html(field).contains("<b>"));
        tap(editor, R.id.action_redo);
        assertTrue(html(field).contains("<b>Hello</b>"));
        // Characters 6 to 11 of "Hello world" are "world".
        field.setSelection(6, 11);
        tap(editor, R.id.action_italic);
        tap(editor, R.id.action_underline);

        // Colour needs a selection; the picker then opens on the colour picked last.
        field.setSelection(field.length());
        tap(editor, R.id.action_color_picker);
        // With only a caret at the end, the colour button shows the selection snackbar.
        assertEquals(editor.getString(R.string.text_selection), snackbar(editor));
        field.setSelection(0, 5);
        tap(editor, R.id.action_color_picker);
        int red = pickOnTheWheel();
        field.setSelection(6, 11);
        tap(editor, R.id.action_color_picker);
        // Reopened on "world", the wheel starts on the colour picked for "Hello"; the positive
        // button then closes this dialog.
        assertEquals(red, picker().getColor());
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        // The fonts come from the server; the third one is chosen.
        tap(editor, R.id.font_type);
        // Row 2 is the third font, and the card later reports font id "3" for it.
        RecyclerView fonts = list(fragment(editor, BottomSheetFontTypeListFragment.class), R.id.horizontal_gallery_list, 4);
        row(fonts, 2).itemView.performClick();
        idle();

        // Back asks to exit or save; save hands the text to the card.
        pressBack();
        // The negative button is the answer that saves: afterwards the editor finishes and the
        // card's plane holds the text.
        answerDialog(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(editor.isFinishing());
        StickerTextView text = (StickerTextView) ((android.view.ViewGroup) card.findViewById(R.id.movable_texts_plane)).getChildAt(0);
        assertEquals("Hello world", text.getText());
        assertEquals("3", text.getFont().getFontId());
        String saved = text.getHtmlText();
        // The colour must appear in the saved HTML as six upper-case hex digits without alpha. For
        // 0xFFFF0000, red & 0xFFFFFF is 0xFF0000, and the text sought is color:#FF0000.
        assertTrue(saved, saved.contains("<b>") && saved.contains("<i>") && saved.contains("<u>")
                && saved.contains(String.format("color:#%06X", red & 0xFFFFFF)));
    }

    private String html(EditText field) {
        return android.text.Html.toHtml(field.getText());
    }

    /** The colour wheel of the picker on screen. */
    private ColorPickerView picker() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        advance(20);
        return find(dialog.getWindow().getDecorView());
    }

    /**
     * Searches depth-first in child order, checking the view itself first, and returns the first
     * ColorPickerView it meets, or null if the tree has none.
     */
    private ColorPickerView find(View view) {
        if (view instanceof ColorPickerView) {
            return (ColorPickerView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                ColorPickerView found = find(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Touches the wheel's red edge and confirms; returns the colour picked. */
    private int pickOnTheWheel() {
        ColorPickerView wheel = picker();
        float dp = wheel.getResources().getDisplayMetrics().density;
        // The test assumes the wheel sits at the top centre of the view. Its radius is half the
        // smaller of the width and the height less 44 dp, minus 8 dp, and its centre is 8 dp plus
        // that radius from the top. At density 1 with a 300 by 344 view, the radius is 300 / 2 - 8
        // = 142, so the touch lands at (277.8, 150), 90% of the way out to the right of the
        // centre.
        float radius = Math.min(wheel.getWidth(), wheel.getHeight() - 44 * dp) / 2 - 8 * dp;
        float x = wheel.getWidth() / 2f + radius * 0.9f, y = 8 * dp + radius;
        long now = SystemClock.uptimeMillis();
        wheel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, x, y, 0));
        int color = wheel.getColor();
        // Only the red channel, bits 16 to 23, must be full; green and blue are not checked.
        assertEquals(0xFF, (color >> 16) & 0xFF);
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        return color;
    }
}
