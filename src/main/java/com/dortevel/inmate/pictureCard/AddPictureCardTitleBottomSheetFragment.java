/*
 * Shows a bottom sheet where the user types a title for a picture card, checks it, and passes it
 * to a listener supplied from outside. Both click handlers call that listener directly, so the
 * host must call setAddPictureCardTitleListener before the user can tap either button. The
 * fragment never dismisses itself; closing is left to the listener's dismiss callback.
 */
package com.dortevel.inmate.pictureCard;

import android.os.Bundle;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.dortevel.inmate.R;
import com.dortevel.inmate.util.EmojiExcludeFilter;

public class AddPictureCardTitleBottomSheetFragment extends BottomSheetDialogFragment {

    private View rootView;
    private ImageView closeIcon;
    private TextView errorTextView;
    private MaterialButton addButton;
    private TextInputEditText titleEditText;
    private AddPictureCardTitleListener addPictureCardTitleListener;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.bottom_sheet_fragment_add_picture_card_title, container, false);
        closeIcon = rootView.findViewById(R.id.close_icon);
        errorTextView = rootView.findViewById(R.id.error_message);
        addButton = rootView.findViewById(R.id.add_button);
        titleEditText = rootView.findViewById(R.id.title_text_area);
        // Filters act as the user types: emoji are dropped and input stops at 30 characters, so a
        // longer paste is cut to its first 30.
        titleEditText.setFilters(new InputFilter[]{new EmojiExcludeFilter(), new InputFilter.LengthFilter(30)});
        addButton.setOnClickListener(view -> {
            // Trimming makes a title of only spaces, such as "   ", count as empty, so it shows
            // the error and does not call the listener.
            if (titleEditText.getText().toString().trim().isEmpty()) {
                errorTextView.setText(getString(R.string.error_picture_card_title));
            } else {
                // The untrimmed text is passed, so " Cat " arrives with its spaces, and any
                // earlier error message stays on screen.
                addPictureCardTitleListener.onTitleAdded(titleEditText.getText().toString());
            }
        });
        closeIcon.setOnClickListener(view -> addPictureCardTitleListener.dismissPictureCardTitleBottomSheet());
        return rootView;
    }

    public void setAddPictureCardTitleListener(AddPictureCardTitleListener addPictureCardTitleListener) {
        this.addPictureCardTitleListener = addPictureCardTitleListener;
    }

    /**
     * Host callbacks: one receives a non-blank title, the other is asked to close this sheet.
     */
    public interface AddPictureCardTitleListener {

        void onTitleAdded(String title);

        void dismissPictureCardTitleBottomSheet();
    }
}
