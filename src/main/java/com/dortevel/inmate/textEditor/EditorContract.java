/*
 * Declares the contract between the editor screen and its presenter. The view only toggles the
 * undo and redo buttons and reports loading, errors and lost connectivity. The presenter receives
 * the edit field itself, so it can apply styles, undo and redo, and then collect and publish the
 * resulting HTML.
 */
package com.dortevel.inmate.textEditor;

import android.widget.EditText;

import com.dortevel.inmate.BasePresenter;
import com.dortevel.inmate.BaseView;
import com.dortevel.inmate.bean.FontTypeface;

public interface EditorContract {
    interface View extends BaseView<EditorContract.Presenter> {
        void enableUndoButton(boolean isUndoButtonEnable);

        void enableRedoButton(boolean isUndoButtonEnable);

        void displayLoadingProgressBar(boolean shouldDisplay);

        void onException(Exception ex);

        void onNoInternetConnection();
    }

    interface Presenter extends BasePresenter {
        /**
         * Called with the content as it was before an edit, so the presenter can keep one undo
         * step.
         */
        void setUndoText(CharSequence charSequence);

        void onUndoButtonClicked(EditText editorEditText);

        void onRedoButtonClicked(EditText editorEditText);

        void setUnderlineStyle(EditText editorEditText);

        void setFontStyle(int boldTypeface, EditText editText);

        void showHtmlText(FontTypeface selectedFontTypeFace);

        void setView(View mainActivity);

        void setColorForSelection(EditText editText, int checkedColorId);

        void setHtmlText(String s);
    }
}
