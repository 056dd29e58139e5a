/*
 * Shows a bottom sheet where the user types a letter title, and passes the result to a listener
 * that the host supplies. onCreateDialog makes the sheet open fully expanded. onCreateView
 * inflates the layout, wires the add and close controls and limits what can be typed. Both
 * controls call addLetterTitleListener, so setAddLetterTitleListener must be called before the
 * sheet can be tapped. The fragment has no dismiss call of its own, so closing the sheet is left
 * to the listener.
 */
package com.dortevel.inmate.letter;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.dortevel.inmate.R;
import com.dortevel.inmate.util.EmojiExcludeFilter;

public class BottomSheetAddLetterTitleFragment extends BottomSheetDialogFragment {
    private ImageView closeIcon;
    private MaterialButton addButton;
    private View rootView;
    private TextInputEditText titleEditText;
    private TextView errorTextView;
    private AddLetterTitleListener addLetterTitleListener;


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        BottomSheetDialog dialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);
        // The listener runs once the dialog is on screen, because the bottom-sheet view it looks
        // up must already exist.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                BottomSheetDialog d = (BottomSheetDialog) dialog;
                FrameLayout bottomSheet = d.findViewById(R.id.design_bottom_sheet);
                // Forcing STATE_EXPANDED shows the whole sheet at once instead of stopping at the
                // default peek height.
                BottomSheetBehavior.from(bottomSheet).setState(BottomSheetBehavior.STATE_EXPANDED);
            }
        });
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is inflated without attaching it to the container, because the dialog fragment
        // attaches it itself.
        rootView = inflater.inflate(R.layout.bottom_sheet_fragment_add_letter_title, container, false);

        closeIcon = rootView.findViewById(R.id.close_icon);
        errorTextView = rootView.findViewById(R.id.error_message);
        addButton = rootView.findViewById(R.id.add_button);
        titleEditText = rootView.findViewById(R.id.title_text_area);

        addButton.setOnClickListener((View view) -> {
            // A title made only of spaces counts as empty and shows the error. Trimming is used
            // only for this check. For example, "  " shows the error, while " Hi " is passed on as
            // " Hi ". The error text stays on screen after a later valid tap.
            if(titleEditText.getText().toString().trim().isEmpty()) {
                errorTextView.setText(getString(R.string.error_letter_title));
            } else {
                addLetterTitleListener.onTitleAdded(titleEditText.getText().toString());
            }
        });

        closeIcon.setOnClickListener((View view) -> {
            addLetterTitleListener.dismissLetterTitleBottomSheet();
        });

        // Filters run in array order: first the EmojiExcludeFilter, then a cap of 30 characters.
        // They apply to both typed and pasted text.
        titleEditText.setFilters(new InputFilter[] {new EmojiExcludeFilter(), new InputFilter.LengthFilter(30)});


        return rootView;
    }

    public void setAddLetterTitleListener(AddLetterTitleListener addLetterTitleListener) {
        this.addLetterTitleListener = addLetterTitleListener;
    }

    /**
     * onTitleAdded receives the untrimmed, non-blank title. dismissLetterTitleBottomSheet is the
     * only way the close icon acts.
     */
    public interface AddLetterTitleListener {
        void onTitleAdded(String title);
        void dismissLetterTitleBottomSheet();
    }
}
