/*
 * Shows the postcard back layouts as a horizontal list inside a bottom-sheet dialog that opens
 * fully expanded. The index of the current layout is read from the fragment arguments under
 * "selected_layout". That index is passed to LayoutListAdapter, which highlights it, and the list
 * scrolls to it. The hosting activity is cast to PostCardActivity and receives the adapter's
 * selection callbacks. Tapping the check button dismisses the sheet, and cancel or dismiss clears
 * the flag that getBottomSheetIsVisible reports.
 */
package com.dortevel.inmate.postcard.postcardLayout;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.dortevel.inmate.R;
import com.dortevel.inmate.bean.PostcardLayoutsData;
import com.dortevel.inmate.postcard.PostCardActivity;

public class BottomSheetLayoutListFragment extends BottomSheetDialogFragment implements PostcardTemplateListContract.View{
    private ImageView selectButton;
    private RecyclerView layoutListView;
    private View rootView;
    private int selectedBackLayout;
    private final String SELECTED_LAYOUT = "selected_layout";
    /**
     * Starts true when the fragment is built and becomes false once the dialog is cancelled or
     * dismissed.
     */
    private boolean isShowing = true;

    public BottomSheetLayoutListFragment() {
        // Required empty public constructor
    }

    @Override
    public void setPresenter(PostcardTemplateListContract.Presenter presenter) {

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // The cast holds because BottomSheetDialogFragment builds a BottomSheetDialog here.
        BottomSheetDialog dialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                BottomSheetDialog bottomSheetDialog = (BottomSheetDialog) dialog;
                // The sheet container only exists once the dialog is shown, so the lookup and
                // expansion happen in the show listener. Expanding it makes the sheet open at full
                // height instead of its peek height.
                FrameLayout bottomSheet = bottomSheetDialog.findViewById(R.id.design_bottom_sheet);
                BottomSheetBehavior.from(bottomSheet).setState(BottomSheetBehavior.STATE_EXPANDED);
            }
        });

        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_postcard_layout_list_bottomsheet, container, false);

        // The fragment must be created with an arguments bundle. If the key is absent, getInt
        // yields 0, which selects the first layout.
        selectedBackLayout = getArguments().getInt(SELECTED_LAYOUT);
        selectButton = rootView.findViewById(R.id.select_layout_check_button);
        layoutListView = rootView.findViewById(R.id.layout_list_view);

        layoutListView.setLayoutManager(new LinearLayoutManager(getActivity(),LinearLayoutManager.HORIZONTAL,false));

        selectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        layoutListView.setVisibility(View.VISIBLE);
        // The activity cast throws if the host is not a PostCardActivity.
        layoutListView.setAdapter(new LayoutListAdapter((PostCardActivity) getActivity(),selectedBackLayout));
        // The selected index is also the adapter position, so a value of 3 scrolls the fourth
        // thumbnail into view.
        layoutListView.scrollToPosition(selectedBackLayout);

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void displayLoadingProgressBar(boolean isLoading) {

    }

    @Override
    public void showApiErrorMessage(String error) {
        // INVISIBLE hides the list but keeps its space in the sheet.
        layoutListView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onFetchingTemplateData(PostcardLayoutsData dataObject) {

    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);

        isShowing = false;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        isShowing = false;
    }

    public boolean getBottomSheetIsVisible() {
        return isShowing;
    }
}
