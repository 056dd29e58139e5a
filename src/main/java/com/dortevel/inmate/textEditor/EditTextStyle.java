/*
 * Gives an EditText undo/redo history and toggle-style formatting of the selected text. The inner
 * TextWatcher turns each change into an EditItem holding the start offset, the replaced text and
 * the inserted text, and adds it to a linear history with a cursor. undo and redo replay those
 * items backwards or forwards, setting a flag so the watcher skips the changes they make. The
 * three formatting methods put the selection in order, then remove matching spans over it if any
 * exist, otherwise add a new span covering it.
 */
package com.dortevel.inmate.textEditor;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.BackgroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.core.content.res.ResourcesCompat;

import java.util.LinkedList;

public class EditTextStyle {

    private EditText editorEditText;
    private Spannable editorText;
    private EditHistory editHistory;
    private EditTextChangeListener editTextChangeListener;
    private TextView editortextView;
    /**
     * True only while undo or redo edits the text, so the watcher's callbacks ignore that change
     * and the replay is not recorded as a new edit.
     */
    private boolean isUndoOrRedo = false;

    public EditTextStyle (EditText editText){
        editorEditText = editText;
        // The same widget is kept both as an EditText and as a TextView; undo and redo go through
        // the TextView reference.
        editortextView = editText;
        editHistory = new EditHistory();
    }

    /**
     * Steps the cursor back and puts the item's old text back in place of its new text. Example:
     * typing "ab" over "x" at offset 3 gives start 3, before "x", after "ab"; undo replaces 3..5
     * with "x" and puts the caret at 4.
     */
    public void undo() {
        EditItem edit = editHistory.getPrevious();
        if (edit == null) {
            return;
        }

        Editable editable = editortextView.getEditableText();
        int start = edit.mmStart;
        // A null inserted text counts as empty, so the range to replace has zero length.
        int end = start + (edit.mmAfter != null ? edit.mmAfter.length() : 0);

        isUndoOrRedo = true;
        editable.replace(start, end, edit.mmBefore);
        isUndoOrRedo = false;

        // The caret goes after the restored text, or to start when there was none.
        Selection.setSelection(editable, edit.mmBefore == null ? start : start + edit.mmBefore.length());
    }

    /**
     * Reapplies the item at the cursor and advances it; with the item above, range 3..4 ("x")
     * becomes "ab" and the caret lands at 5.
     */
    public void redo() {
        EditItem edit = editHistory.getNext();

        if (edit == null) {
            return;
        }

        Editable editable = editortextView.getEditableText();
        int start = edit.mmStart;
        int end = start + (edit.mmBefore != null ? edit.mmBefore.length() : 0);

        isUndoOrRedo = true;
        editable.replace(start, end, edit.mmAfter);
        isUndoOrRedo = false;

        Selection.setSelection(editable, edit.mmAfter == null ? start : (start + edit.mmAfter.length()));
    }

    /**
     * DATA class to store the history item.
     */
    private final class EditItem {
        private final int mmStart;
        private final CharSequence mmBefore;
        private final CharSequence mmAfter;

        public EditItem(int start, CharSequence before, CharSequence after) {
            this.mmStart = start;
            this.mmBefore = before;
            this.mmAfter = after;
        }
    }

    /**
     * Store the EditText history in EditItem. This will store the changes in linked list.
     */
    private final class EditHistory {
        /**
         * Count of items that can be undone: items below this index are undone in turn, items at
         * or above it can be redone.
         */
        private int mmPosition = 0;
        /**
         * A negative value disables trimming, so the history grows without limit.
         */
        private int mmMaxHistorySize = -1;

        private final LinkedList<EditItem> mmHistory = new LinkedList<>();

        private void add(EditItem item) {
            // Clear the future
            while (mmHistory.size() > mmPosition) {
                mmHistory.removeLast();
            }
            mmHistory.add(item);
            mmPosition++;

            if (mmMaxHistorySize >= 0) {
                trimHistory();
            }
        }

        /**
         * Drops the oldest items and moves the cursor down with them so it still points at the
         * same edit; it never goes below 0.
         */
        private void trimHistory() {
            while (mmHistory.size() > mmMaxHistorySize) {
                mmHistory.removeFirst();
                mmPosition--;
            }

            if (mmPosition < 0) {
                mmPosition = 0;
            }
        }

        private EditItem getPrevious() {
            if (mmPosition == 0) {
                return null;
            }
            mmPosition--;
            return mmHistory.get(mmPosition);
        }

        private EditItem getNext() {
            if (mmPosition >= mmHistory.size()) {
                return null;
            }
            EditItem item = mmHistory.get(mmPosition);
            mmPosition++;

            return item;
        }
    }

    /**
     * TextWatch listners to watch for changes for the EditTExt inputs, then stores them in EditHistory unless the change comes from undo or redo.
     */
    private final class EditTextChangeListener implements TextWatcher {

        private CharSequence mBeforeChange;
        private CharSequence mAfterChange;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            if (isUndoOrRedo) {
                return;
            }
            // Captures the count characters about to be replaced; TextWatcher calls this before
            // onTextChanged, which pairs it with the new text.
            mBeforeChange = s.subSequence(start, start + count);
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (isUndoOrRedo) {
                return;
            }

            // The count characters now at start are the inserted text; a pure deletion gives an
            // empty sequence.
            mAfterChange = s.subSequence(start, start + count);

            EditItem item = new EditItem(start, mBeforeChange, mAfterChange);
            editHistory.add(item);
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }

    /**
     * Loads a font resource by id and applies it to the whole EditText, not just the selection.
     */
    public void setFontType(Context context, int fontname, EditText editText) {
        Typeface type = ResourcesCompat.getFont(context, fontname);
        editText.setTypeface(type);
    }

    /**
     * fontname is compared with StyleSpan.getStyle, so it is a Typeface style such as
     * Typeface.BOLD. Every style span of that kind over the selection is removed; only if none
     * were found is a new one added, which makes repeated calls toggle the style.
     */
    public void setFontStyle(int fontname, EditText editText) {
        int selectionStart = editText.getSelectionStart();
        int selectionEnd = editText.getSelectionEnd();
        // Put the larger offset into selectionStart
        if (selectionStart <= selectionEnd) {
            int temp = selectionEnd;
            selectionEnd = selectionStart;
            selectionStart = temp;
        }
        // Equal offsets, i.e. an empty selection, do nothing.
        if (selectionStart > selectionEnd) {
            editorText = editText.getText();
            boolean exists = false;
            StyleSpan[] ss = editorText.getSpans(selectionEnd, selectionStart,
                    StyleSpan.class);
            for (int i = 0; i < ss.length; i++) {
                if (ss[i].getStyle() == fontname) {
                    // removeSpan drops the whole span, including any part that reaches outside the
                    // selection.
                    editorText.removeSpan(ss[i]);
                    exists = true;
                }
            }
            if (!exists) {
                // EXCLUSIVE_EXCLUSIVE keeps text typed at either edge from taking the style.
                editorText.setSpan(new StyleSpan(fontname), selectionEnd,
                        selectionStart, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }

    /**
     * Toggles underline on the selection: any underline span over it is removed whole, otherwise
     * one is added over exactly the selection.
     */
    public void setUnderlineStyle(EditText editText) {
        int selectionStart = editText.getSelectionStart();
        int selectionEnd = editText.getSelectionEnd();
        editorText = editText.getText();
        int temp = 0;
        // Put the larger offset into selectionStart
        if (selectionStart <= selectionEnd) {
            temp = selectionEnd;
            selectionEnd = selectionStart;
            selectionStart = temp;
        }
        if (selectionStart > selectionEnd) {
            boolean remove = false;
            UnderlineSpan[] ss = editorText.getSpans(selectionEnd,
                    selectionStart, UnderlineSpan.class);
            for (int i = 0; i < ss.length; i++) {
                editorText.removeSpan(ss[i]);
                remove = true;
            }
            if (remove == false) {
                editorText.setSpan(new UnderlineSpan(), selectionEnd,
                        selectionStart, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }

    }

    /**
     * Toggles a background color: any BackgroundColorSpan over the selection is removed whatever
     * its color, so selecting red-highlighted text and picking blue clears the highlight instead
     * of changing it; only with no existing span is the new color applied.
     */
    public void setColorForSelection(EditText editText, @ColorInt int colorStyle) {
        int selectionStart = editText.getSelectionStart();
        int selectionEnd = editText.getSelectionEnd();
        editorText = editText.getText();
        int temp = 0;
        // Put the larger offset into selectionStart
        if (selectionStart <= selectionEnd) {
            temp = selectionEnd;
            selectionEnd = selectionStart;
            selectionStart = temp;
        }
        if (selectionStart > selectionEnd) {
            boolean remove = false;
            BackgroundColorSpan[] ss = editorText.getSpans(selectionEnd,
                    selectionStart, BackgroundColorSpan.class);
            for (int i = 0; i < ss.length; i++) {
                editorText.removeSpan(ss[i]);
                remove = true;
            }
            if (remove == false) {
                editorText.setSpan(new BackgroundColorSpan(colorStyle), selectionEnd,
                        selectionStart, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }
}
