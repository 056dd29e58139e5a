/*
 * Shows a bottom sheet where the user types a title of up to 30 characters with emoji filtered
 * out, then passes the title to a listener supplied by the host. The close icon does not dismiss
 * the sheet itself; it asks the same listener to do so. setAddTitleListener must be called before
 * the user can tap either control, since both click handlers call the listener directly.
 */
package com.dortevel.inmate.postcard;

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

public class BottomSheetAddTitleFragment extends BottomSheetDialogFragment {
    public interface AddTitleListener {
        void onTitleAdded(String title);
        void dismissBottomSheet();
    }

    private AddTitleListener addTitleListener;
    private View rootView;
    private TextInputEditText titleEditText;
    private MaterialButton addButton;
    private TextView errorTextView;
    private ImageView closeImageView;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.sheet_fragment_add_title_postcard, container, false);
        titleEditText = rootView.findViewById(R.id.titleEditText);
        addButton = rootView.findViewById(R.id.addButton);
        errorTextView = rootView.findViewById(R.id.errorMessage);
        closeImageView = rootView.findViewById(R.id.closeDialogue);

        // The emoji filter runs first and the length filter second on every edit, so typing or
        // pasting 40 characters keeps only the first 30.
        InputFilter[] filter = {new EmojiExcludeFilter(),new InputFilter.LengthFilter(30)};
        titleEditText.setFilters(filter);

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Blank input such as "   " is rejected because the check uses the trimmed text,
                // but accepted text is passed on untrimmed, so " Hi " reaches the listener with
                // its spaces.
                if (titleEditText.getText().toString().trim().isEmpty()) {
                    errorTextView.setText((getString(R.string.add_title)));
                } else {
                    addTitleListener.onTitleAdded(titleEditText.getText().toString());
                }
            }
        });

        closeImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addTitleListener.dismissBottomSheet();
            }
        });

        return rootView;
    }

    public void setAddTitleListener(AddTitleListener listener) {
        addTitleListener = listener;
    }
}
