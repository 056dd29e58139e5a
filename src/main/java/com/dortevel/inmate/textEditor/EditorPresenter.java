/*
 * Applies bold, italic, underline and colour spans to the selected range of an EditText, keeps a
 * one-step undo and redo as HTML snapshots, and tracks the field's current HTML in htmlText. A
 * single static instance serves every caller. setView must be called before any edit, because the
 * snapshot and undo/redo methods call back into the view, and onDetachView clears that view.
 * setUndoText is fed by the activity's TextWatcher and by each formatting method, and two flags
 * stop undo and redo from snapshotting their own setText. showHtmlText saves the HTML and font id
 * to Prefs and passes both to every registered observer.
 */
package com.dortevel.inmate.textEditor;

import android.text.Html;
import android.text.Spannable;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.widget.EditText;

import com.dortevel.inmate.api.NetworkCalls;
import com.dortevel.inmate.bean.FontTypeface;
import com.dortevel.inmate.data.Prefs;
import com.dortevel.inmate.data.TypefaceDao;
import com.dortevel.inmate.listener.TextEditorObserver;
import com.dortevel.inmate.listener.TextEditorSubscriber;

import java.util.ArrayList;

public class EditorPresenter implements EditorContract.Presenter, TextEditorSubscriber {
    private final String TAG = EditorPresenter.class.getSimpleName();
    private EditorContract.View view;
    private ArrayList<TextEditorObserver> textEditorObserversList;
    /**
     * Set by undo or redo just before their setText; the next setUndoText call consumes the flag
     * instead of taking a snapshot.
     */
    private boolean isUndoButtonClicked, isRedoButtonClicked;
    private boolean fontInserted, authenticationTokenFailed;
    private NetworkCalls networkCalls;
    /**
     * undoText and redoText hold one HTML snapshot each and are emptied once used; htmlText is
     * what showHtmlText publishes.
     */
    private String undoText, redoText, htmlText;
    private TypefaceDao typefaceDao;
    private static EditorPresenter editorPresenter;

    /**
     * Lazily creates the one instance shared by all callers; its state lasts as long as the
     * process.
     */
    public static EditorPresenter getInstance() {
        if (editorPresenter == null) {
            editorPresenter = new EditorPresenter();
        }
        return editorPresenter;
    }

    @Override
    public void setView(EditorContract.View view) {
        this.view = view;
    }

    @Override
    public void onAttachView() {

    }

    @Override
    public void start() {
        networkCalls = new NetworkCalls();
    }

    /**
     * Takes a snapshot unless the change comes from undo or redo. Both flags are cleared together,
     * so each undo or redo suppresses exactly one call. A snapshot re-enables undo and disables
     * redo, which leaves the old redo step unreachable.
     */
    @Override
    public void setUndoText(CharSequence charSequence) {
        if (isUndoButtonClicked || isRedoButtonClicked) {
            if (isUndoButtonClicked) {
                isUndoButtonClicked = false;
            }
            if (isRedoButtonClicked) {
                isRedoButtonClicked = false;
            }
        } else {
            undoText = Html.toHtml((Spanned) charSequence).replace("\n", "");
            view.enableRedoButton(false);
            view.enableUndoButton(true);
        }
    }

    @Override
    public void onUndoButtonClicked(EditText editorEditText) {
            // The flag is set first because the setText below fires beforeTextChanged, and the
            // flag makes setUndoText skip that call.
            isUndoButtonClicked = true;
            view.enableUndoButton(false);
            view.enableRedoButton(true);
            // The current content becomes the redo step before it is overwritten.
            redoText = Html.toHtml(editorEditText.getText()).replace("\n", "");
            if (!undoText.isEmpty()) {
                // Drops the last two characters of the parsed snapshot before restoring it. With
                // an empty snapshot the text is left as it is, and only the cursor moves to the
                // end.
                editorEditText.setText(Html.fromHtml(undoText).subSequence(0, Html.fromHtml(undoText).length()-2));
                editorEditText.setSelection(editorEditText.getText().length());
            } else {
                editorEditText.setSelection(editorEditText.getText().length());
            }
            htmlText = Html.toHtml(editorEditText.getText()).replace("\n", "");
            // Emptied so that a further undo has nothing to restore until the next edit takes a
            // new snapshot.
            undoText = "";
            Log.e("TEXT", htmlText);

    }

    @Override
    public void onRedoButtonClicked(EditText editorEditText) {
        // Both buttons end up disabled, so after a redo neither step is available until the next
        // edit.
        isRedoButtonClicked = true;
        view.enableRedoButton(false);
        view.enableUndoButton(false);
        editorEditText.setText(Html.fromHtml(redoText));
        if (!editorEditText.getText().toString().isEmpty()) {
            // When the restored text is non-empty, the cursor lands two characters before its end.
            editorEditText.setSelection(editorEditText.getText().length() - 2);
        } else {
            editorEditText.setSelection(editorEditText.getText().length());
        }
        redoText = "";
        htmlText = Html.toHtml((Spanned) editorEditText.getText()).replace("\n", "");
    }

    @Override
    public void setFontStyle(int fontStyle, EditText editText) {
        // Span changes don't trigger the text watcher, so the snapshot is taken here, before the
        // change.
        setUndoText(editText.getText());
        int start = editText.getSelectionStart();
        int end = editText.getSelectionEnd();
        Spannable str = editText.getText();
        /* Reverse selection */
        if (start > end) {
            int temp = start;

            start = end;

            end = temp;

        }
        // Acts only on a non-empty selection; a bare cursor changes nothing, but the HTML is still
        // recomputed.
        if (end > start) {
            StyleSpan[] ss = str.getSpans(start, end, StyleSpan.class);
            boolean found = false;
            // Works as a toggle: every span of this exact style that overlaps the selection is
            // removed whole, including any part outside the selection. For example, with "hello"
            // bold over 0..5, bolding 1..3 unbolds all five letters. A bold-italic span does not
            // match plain bold.
            for (int i = 0; i < ss.length; i++) {
                if (ss[i].getStyle() == fontStyle) {
                    str.removeSpan(ss[i]);
                    found = true;
                }
            }
            // Only when no matching span was found does the selection get a new span, bounded
            // exclusively so text typed at either edge stays unstyled.
            if (!found) {
                str.setSpan(new StyleSpan(fontStyle), start, end, (Spannable.SPAN_EXCLUSIVE_EXCLUSIVE));
            }
        }
        htmlText = Html.toHtml((Spanned) editText.getText()).replace("\n", "");
    }

    @Override
    public void setUnderlineStyle(EditText editText) {
        setUndoText(editText.getText());
        int start = editText.getSelectionStart();
        int end = editText.getSelectionEnd();
        boolean found = false;
        Spannable str = editText.getText();

        /* Reverse selection */
        if (start > end) {
            int temp = start;

            start = end;

            end = temp;

        }
        if (end > start) {
            // Same toggle rule as setFontStyle, except that every overlapping underline is
            // removed.
            UnderlineSpan[] ss = str.getSpans(start, end, UnderlineSpan.class);
            for (int i = 0; i < ss.length; i++) {
                str.removeSpan(ss[i]);
                found = true;
            }
            if (!found) {
                str.setSpan(new UnderlineSpan(), start, end, (Spannable.SPAN_EXCLUSIVE_EXCLUSIVE));
            }
        }
        htmlText = Html.toHtml((Spanned) editText.getText()).replace("\n", "");
    }

    @Override
    public void showHtmlText(FontTypeface selectedFontTypeFace) {
        // Nothing is saved or sent when no observer has registered; with several observers, Prefs
        // is rewritten once per observer with the same values.
        if (textEditorObserversList != null) {
            for (TextEditorObserver textEditorObserver : textEditorObserversList) {
                if (htmlText==null){
                    htmlText=  "";
                }
                Prefs.getInstance().saveMovableTextString(htmlText);
                Prefs.getInstance().saveMovableTextFontID(selectedFontTypeFace.getFontId());
                textEditorObserver.onFetchingText(htmlText, selectedFontTypeFace);
            }
        }
    }

    @Override
    public void setColorForSelection(EditText editText, int textColor) {
        setUndoText(editText.getText());
        int start = editText.getSelectionStart();
        int end = editText.getSelectionEnd();
        Spannable str = editText.getText();
        if (start > end) {
            int temp = start;

            start = end;

            end = temp;

        }
        if (end > start) {
            // A new colour span is added on top without removing earlier ones, so the Editable can
            // hold several overlapping colours; only the HTML string is cleaned afterwards.
            ForegroundColorSpan fcs = new ForegroundColorSpan(textColor);
            str.setSpan(fcs, start, end, (Spannable.SPAN_EXCLUSIVE_EXCLUSIVE));
        }
        htmlText = Html.toHtml((Spanned) editText.getText()).replace("\n", "");
        removeExtraSpan();
        Log.e(TAG, htmlText);

    }

    private void removeExtraSpan() {
        // Collapses nested colour spans in htmlText only. Doubled closing tags become one; then,
        // for each colour span opened directly inside another, it cuts the 26 characters before
        // the match plus the match's first three characters, repeating until none remain.
        htmlText = htmlText.replace("</span></span>", "</span>");
        if (htmlText.contains(";\"><span style=\"color:")) {
            int position = htmlText.indexOf(";\"><span style=\"color:");
            htmlText = htmlText.substring(0, position - 26) + htmlText.substring(position + 3);
            removeExtraSpan();
        }
    }

    @Override
    public void setHtmlText(String htmlText) {
        this.htmlText = htmlText;
        Log.e(TAG, htmlText);
    }


    @Override
    public void onDetachView() {
        // Clears the published HTML so the next editor session starts empty, since this instance
        // outlives the activity.
        htmlText = "";
        view = null;
    }

    @Override
    public void registerObserver(TextEditorObserver textEditorObserver) {
        if (textEditorObserversList == null) {
            textEditorObserversList = new ArrayList<>();
        }
        // There is no duplicate check, so an observer registered twice is notified twice.
        textEditorObserversList.add(textEditorObserver);
    }

    @Override
    public void unregisterObserver(TextEditorObserver textEditorObserver) {
        if (textEditorObserversList != null) {
            textEditorObserversList.remove(textEditorObserver);
        }
    }
}
