/*
 * Shows the border choices in a bottom sheet that opens fully expanded and acts as the view for
 * the shared presenter. onCreateView readies the presenter, reads the starting selection from the
 * arguments and wires a horizontal list to the adapter. onResume reattaches the presenter and
 * requests the list, and onPause detaches it so replies stop arriving. The adapter reports clicked
 * positions here, and the sheet turns each into a PostCardBorder passed to the observer registered
 * on the presenter. Loading, empty and error states toggle the progress bar, the message text, the
 * retry button and the list.
 */
package com.dortevel.inmate.postcard.postcardBorder;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.button.MaterialButton;
import com.dortevel.inmate.R;
import com.dortevel.inmate.bean.BorderData;
import com.dortevel.inmate.bean.PostCardBorder;

import java.util.ArrayList;

public class BottomSheetBordersListFragment extends BottomSheetDialogFragment implements
        BorderListContract.View,
        BorderListAdapter.PostcardBackLayoutSelectionListener {

    /**
     * Argument key holding the initial selection; arguments must be set before the sheet is
     * created, since onCreateView reads them without a null check.
     */
    private final String SELECTED_BORDER = "selected_border";
    private BorderListAdapter borderListAdapter;
    private BorderListPresenter borderListPresenter;
    private ImageView selectButton;
    private ProgressBar progressBar;
    private RecyclerView layoutListView;
    private TextView noInternetTextView;
    private MaterialButton retryButton;
    private PostCardBorder postCardBorder;
    private ArrayList<PostCardBorder> postCardBorderArrayList;
    private int selectedPosition;
    private View rootView;
    /**
     * Starts true and turns false once the sheet is cancelled or dismissed;
     * getBottomSheetIsVisible reports it.
     */
    private boolean isShowing = true;

    public BottomSheetBordersListFragment() {
    }

    @Override
    public void setPresenter(BorderListContract.Presenter presenter) {

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The expanded state is applied when the dialog shows, so the sheet opens at full height
        // instead of its collapsed height.
        final BottomSheetDialog dialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {

                final BottomSheetDialog bottomSheetDialog = (BottomSheetDialog) dialogInterface;
                final FrameLayout bottomSheet =
                        bottomSheetDialog.findViewById(R.id.design_bottom_sheet);
                final BottomSheetBehavior bottomSheetBehavior =
                        BottomSheetBehavior.from(bottomSheet);
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);

            }
        });
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        // Order matters: start creates the helpers makeBorderListCall needs, onAttachView creates
        // the disposable container, and setView lets replies reach this sheet.
        borderListPresenter = BorderListPresenter.getInstance();
        rootView = inflater.inflate(R.layout.fragment_postcard_layout_border_bottomsheet,
                container, false);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
        borderListPresenter.start();
        borderListPresenter.onAttachView();
        borderListPresenter.setView(this);
        // This value becomes the adapter's selectedId, which the adapter compares with border ids.
        selectedPosition = getArguments().getInt(SELECTED_BORDER);
        selectButton = (ImageView) rootView.findViewById(R.id.select_layout_check_button);
        layoutListView = (RecyclerView) rootView.findViewById(R.id.layout_list_view);
        noInternetTextView = (TextView) rootView.findViewById(R.id.no_internet_text_view);
        retryButton = (MaterialButton) rootView.findViewById(R.id.retry_button);
        layoutListView.setLayoutManager(new LinearLayoutManager(getActivity(),
                LinearLayoutManager.HORIZONTAL, false));
        borderListAdapter = new BorderListAdapter(this,
                selectedPosition);
        layoutListView.setAdapter(borderListAdapter);
        selectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each click already reports the selection, so the check button only closes the
                // sheet.
                dismiss();
            }
        });

        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // On success, onFetchingBorderData hides the message and this button again.
                borderListPresenter.makeBorderListCall();
            }
        });
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // onPause disposed the previous container, so a new one is needed before the request.
        borderListPresenter.onAttachView();

        borderListPresenter.makeBorderListCall();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The presenter is a singleton: a request still running must not call back into a sheet
        // that is gone. onResume attaches and asks again.
        borderListPresenter.onDetachView();
    }

    @Override
    public void onLayoutSelected(int position) {
        // Positions follow the adapter: 0 is no border, and position p picks list entry p - 1.
        selectedPosition = position;
        if (position > 0) {
            postCardBorder = postCardBorderArrayList.get(position - 1);
        } else {
            // No border is sent as a new PostCardBorder with an empty URL and id 0, matching the
            // id the adapter uses for that cell.
            postCardBorder = new PostCardBorder();
            postCardBorder.setBorderUrl("");
            postCardBorder.setId(0);
        }

        // The observer registered on the presenter receives the choice at once, before the sheet
        // is closed.
        borderListPresenter.getBorderObserver().onSelectingBorder(postCardBorder);
    }

    @Override
    public void onFetchingBorderData(BorderData borderData) {
        displayLoadingProgressBar(false);
        noInternetTextView.setVisibility(View.GONE);
        retryButton.setVisibility(View.GONE);
        layoutListView.setVisibility(View.VISIBLE);
        // An empty list leaves the adapter's previous contents in place and shows the no-border
        // message instead.
        postCardBorderArrayList = borderData.getPostCardBorder();
        if(postCardBorderArrayList.size() > 0) {

            borderListAdapter.setBorderList(postCardBorderArrayList);
        }else {
            showMessage(getString(R.string.no_border));
        }
    }

    @Override
    public void displayLoadingProgressBar(boolean isLoading) {
        if (isLoading) {
            progressBar.setVisibility(View.VISIBLE);
        } else {
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void showMessage(String message) {
        noInternetTextView.setVisibility(View.VISIBLE);
        noInternetTextView.setText(message);
        // INVISIBLE rather than GONE keeps the list's space in the layout.
        layoutListView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void showApiErrorMessage(String message) {
        noInternetTextView.setVisibility(View.VISIBLE);
        // Unlike showMessage, this also offers a retry; the presenter uses it for network and API
        // failures.
        retryButton.setVisibility(View.VISIBLE);
        noInternetTextView.setText(message);
        layoutListView.setVisibility(View.INVISIBLE);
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
    public boolean getBottomSheetIsVisible(){
        return isShowing;
    }
}
