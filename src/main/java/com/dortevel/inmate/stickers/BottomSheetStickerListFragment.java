/*
 * Bottom sheet that shows a horizontal, paged list of stickers and passes the chosen sticker to
 * the shared StickerListPresenter's sticker observer. It registers itself as the presenter's view
 * and asks for more stickers on each resume, using the number already held as the offset. Each
 * page is appended both to its own list and to the adapter. The adapter's view-more cell opens
 * StickerListActivity with every loaded sticker, and a sticker returned from there is passed on
 * the same way and closes the sheet. The sheet opens fully expanded and records whether it is
 * still showing.
 */
package com.dortevel.inmate.stickers;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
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
import com.dortevel.inmate.bean.Sticker;
import com.dortevel.inmate.bean.StickerData;

import java.util.ArrayList;

public class BottomSheetStickerListFragment extends BottomSheetDialogFragment implements StickerListContract.View, HorizontalStickerListAdapter.PostcardBackLayoutSelectionListener, HorizontalStickerListAdapter.ViewMoreClickListener {

    private StickerListPresenter stickerListPresenter;
    private RecyclerView layoutListView;
    private HorizontalStickerListAdapter horizontalStickerListAdapter;
    private ArrayList<Sticker> stickerArrayList;
    private ProgressBar progressBar;
    private Sticker sticker;
    /**
     * Read from the arguments under SELECTED_BORDER and handed to the adapter as its initial
     * selection.
     */
    private int selectedPosition;
    private final String SELECTED_BORDER = "selected_border";
    private TextView noInternetTextView;
    private String paginationTag = "eof";
    private View rootView;
    private MaterialButton retryButton;
    private ImageView selectButton;
    private BottomSheetBehavior bottomSheetBehavior;

    /**
     * True from creation until the sheet is cancelled or dismissed; read through
     * getBottomSheetIsVisible.
     */
    private boolean isShowing = true;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        stickerListPresenter = StickerListPresenter.getInstance();

        rootView = inflater.inflate(R.layout.fragment_postcard_layout_stricker_bottomsheet, container, false);

        progressBar = rootView.findViewById(R.id.progressBar);

        stickerListPresenter.start();
        stickerListPresenter.onAttachView();
        stickerListPresenter.setView(this);

        // An arguments Bundle must be set; if SELECTED_BORDER is absent, getInt returns 0.
        selectedPosition = getArguments().getInt(SELECTED_BORDER);
        selectButton = rootView.findViewById(R.id.select_layout_check_button);
        layoutListView = rootView.findViewById(R.id.layout_list_view);
        noInternetTextView = rootView.findViewById(R.id.no_internet_text_view);
        retryButton = rootView.findViewById(R.id.retry_button);

        stickerArrayList = new ArrayList<>();
        layoutListView.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false));

        horizontalStickerListAdapter = new HorizontalStickerListAdapter(this, selectedPosition, this);
        layoutListView.setAdapter(horizontalStickerListAdapter);

        selectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Select only closes the sheet; each tapped sticker has already gone to the
                // presenter.
                dismiss();
            }
        });

        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The offset is the count already loaded, so a retry does not refetch stickers
                // already held.
                stickerListPresenter.makeStickerListCall(stickerArrayList.size());
            }
        });

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        stickerListPresenter.onAttachView();
        // Runs on every resume, including the return from StickerListActivity, and passes the
        // current count, e.g. 20 when 20 stickers are held.
        stickerListPresenter.makeStickerListCall(stickerArrayList.size());

    }

    @Override
    public void onLayoutSelected(int position) {
        // Positions come only from sticker cells, which are indexes 0 to 9, so they always fall
        // inside this list.
        sticker = stickerArrayList.get(position);
        stickerListPresenter.getStickerObserver().onSelectingSticker(sticker);
    }

    @Override
    public void onFetchingStickerData(StickerData stickerData) {
        displayLoadingProgressBar(false);
        noInternetTextView.setVisibility(View.GONE);
        retryButton.setVisibility(View.GONE);
        layoutListView.setVisibility(View.VISIBLE);
        // An empty page keeps earlier stickers visible; the empty message appears only when
        // nothing has been loaded at all.
        if (stickerData.getStickerList().size() > 0) {
            // The page is appended to the list, as the adapter appends, so click positions
            // index the same items in both.
            stickerArrayList.addAll(stickerData.getStickerList());
            horizontalStickerListAdapter.setStickerList(stickerData.getStickerList());
        } else if (stickerArrayList.isEmpty()) {
            showMessage("No Stickers Available");
        }
    }

    @Override
    public void displayLoadingProgressBar(boolean show) {
        if (show)
            progressBar.setVisibility(View.VISIBLE);
        else
            progressBar.setVisibility(View.GONE);
    }

    @Override
    public void showMessage(String displayMessage) {
        noInternetTextView.setVisibility(View.VISIBLE);
        noInternetTextView.setText(displayMessage);
        // INVISIBLE rather than GONE keeps the list's space in the sheet while the message shows.
        layoutListView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void showApiErrorMessage(String message) {
        noInternetTextView.setVisibility(View.VISIBLE);
        // Unlike showMessage, this also shows the retry button.
        retryButton.setVisibility(View.VISIBLE);
        noInternetTextView.setText(message);
        layoutListView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void itemClickListener() {
        Intent intent = new Intent(getActivity(), StickerListActivity.class);
        // Passes every sticker loaded so far, not only the ten shown in the sheet.
        intent.putExtra("sticker_list", stickerArrayList);
        // Request code 100 is matched in onActivityResult.
        startActivityForResult(intent, 100);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Other request codes and cancelled results are ignored, and the sheet stays open.
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            Sticker sticker = data.getParcelableExtra("sticker");
            stickerListPresenter.getStickerObserver().onSelectingSticker(sticker);
            dismiss();
        }
    }

    @Override
    public void setPresenter(StickerListContract.Presenter presenter) {

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final BottomSheetDialog dialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog1) {
                BottomSheetDialog d = (BottomSheetDialog) dialog1;
                // design_bottom_sheet is the Material library's container that holds the sheet
                // content.
                FrameLayout bottomSheet = d.findViewById(R.id.design_bottom_sheet);

                // Show the bottom sheet fully expanded
                bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet);
                // bottomSheetBehavior is first assigned here, so hideBottomSheet may only be
                // called after the dialog has shown.
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            }
        });
        return dialog;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        isShowing = false;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Clearing the flag in both onCancel and onDismiss covers back press and touch outside as
        // well as dismiss().
        isShowing = false;
    }

    public boolean getBottomSheetIsVisible() {
        return isShowing;
    }

    public void hideBottomSheet() {
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
    }
}
