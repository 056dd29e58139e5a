/*
 * Shows a bottom sheet that lists fonts fetched by FontTypefacePresenter, with this fragment
 * acting as the presenter's view. onCreateView wires up the presenter, builds a vertical list
 * whose adapter starts on the "FONT_POSITION" argument, and starts the fetch. The retry button
 * repeats the fetch. Presenter callbacks switch between the progress bar, the list, and the
 * message with retry button, and each returns early once onDestroyView has cleared rootView. A
 * tapped row goes from the adapter to fontItemClickListener, which passes it to the hosting
 * activity through CallBackListener.
 */
package com.dortevel.inmate.textEditor.font;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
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
import com.dortevel.inmate.bean.FontTypeface;

import java.util.ArrayList;

public class BottomSheetFontTypeListFragment extends BottomSheetDialogFragment implements FontTypeAdapter.ItemClickListener, FontTypefaceContract.View {

    private ProgressBar progressBar;

    private RecyclerView mRecyclerViewList;

    private FontTypeAdapter mFontTypeAdapter;

    private TextView noInternetTextView;

    private MaterialButton retryButton;

    private View rootView;

    private FontTypefacePresenter fontTypefacePresenter;

    private CallBackListener callBackListener;

    private ArrayList<FontTypeface> typefaceArrayList;

    /**
     * Starts true and is cleared by onCancel or onDismiss. Nothing here sets it back, so
     * getBottomSheetIsVisible reports false once this instance has closed.
     */
    private boolean isShowing = true;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Chosen fonts reach the host activity only if it implements CallBackListener; otherwise
        // the field stays null.
        if (getActivity() instanceof CallBackListener) {
            this.callBackListener = (CallBackListener) getActivity();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_gallery_images, container, false);
        fontTypefacePresenter = new FontTypefacePresenter();
        // onAttachView creates the disposable container and start creates the network client, so
        // both must run before makeFontCall below.
        fontTypefacePresenter.onAttachView();
        fontTypefacePresenter.setView(this);
        fontTypefacePresenter.start();
        View view = rootView;
        int fontPosition = 0;
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Bundle.getInt gives 0 when the key is absent, so the first row is highlighted when
            // there are no arguments or no FONT_POSITION.
            fontPosition = getArguments().getInt("FONT_POSITION");
        }
        mRecyclerViewList = view.findViewById(R.id.horizontal_gallery_list);
        noInternetTextView = view.findViewById(R.id.message);
        retryButton = view.findViewById(R.id.retry_button);
        progressBar = view.findViewById(R.id.progress_bar);
        mRecyclerViewList.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        mFontTypeAdapter = new FontTypeAdapter(this, fontPosition);
        mRecyclerViewList.setAdapter(mFontTypeAdapter);
        fontTypefacePresenter.makeFontCall();
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fontTypefacePresenter.makeFontCall();
            }
        });
        return rootView;
    }


    @Override
    public void fontItemClickListener(int position) {
        // position comes from the adapter, which shows the same list stored in onFetchingFontData.
        // Tapping the third row therefore passes typefaceArrayList.get(2) and 2 to the host.
        callBackListener.onCallBack(typefaceArrayList.get(position), position);
    }

    @Override
    public void onFetchingFontData(ArrayList<FontTypeface> typefaceArrayList) {
        // Presenter results arrive on the main thread after the network call and may come after
        // onDestroyView has cleared rootView. Returning early keeps them from touching views that
        // are gone.
        if (rootView == null) {
            return;
        }
        displayLoadingProgressBar(false);
        noInternetTextView.setVisibility(View.GONE);
        retryButton.setVisibility(View.GONE);
        mRecyclerViewList.setVisibility(View.VISIBLE);
        this.typefaceArrayList = typefaceArrayList;
        // An empty list leaves the adapter's rows unchanged and shows the no-font text, which
        // hides the list again.
        if (typefaceArrayList.size() > 0) {
            mFontTypeAdapter.setFontTypefaceArrayList(typefaceArrayList);
        } else {
            showMessage(getString(R.string.no_font));
        }

    }

    @Override
    public void displayLoadingProgressBar(boolean progressBarStatus) {
        if (rootView == null) {
            return;
        }
        if (progressBarStatus) {
            progressBar.setVisibility(View.VISIBLE);
        } else {
            progressBar.setVisibility(View.GONE);

        }
    }

    @Override
    public void showMessage(String message) {
        if (rootView == null) {
            return;
        }
        noInternetTextView.setVisibility(View.VISIBLE);
        noInternetTextView.setText(message);
        mRecyclerViewList.setVisibility(View.INVISIBLE);
    }

    @Override
    public void showApiErrorMessage(String error) {
        if (rootView == null) {
            return;
        }
        noInternetTextView.setVisibility(View.VISIBLE);
        // Unlike showMessage, this also reveals the retry button, which re-runs makeFontCall. A
        // later successful fetch hides the button again.
        retryButton.setVisibility(View.VISIBLE);
        noInternetTextView.setText(error);
        mRecyclerViewList.setVisibility(View.INVISIBLE);
    }

    @Override
    public void setPresenter(FontTypefaceContract.Presenter presenter) {

    }

    @Override
    public void onDestroyView() {
        // Clearing rootView turns every presenter callback above into a no-op from here on.
        rootView = null;
        super.onDestroyView();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        BottomSheetDialog dialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                BottomSheetDialog bottomSheetDialog = (BottomSheetDialog) dialogInterface;
                FrameLayout bottomSheet = bottomSheetDialog.findViewById(R.id.design_bottom_sheet);
                // design_bottom_sheet is the Material dialog's sheet container. Setting it to
                // STATE_EXPANDED on show opens the list at full height instead of the collapsed
                // peek height.
                BottomSheetBehavior.from(bottomSheet).setState(BottomSheetBehavior.STATE_EXPANDED);
            }
        });
        return dialog;
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialogInterface) {
        super.onCancel(dialogInterface);
        isShowing = false;
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialogInterface) {
        super.onDismiss(dialogInterface);
        isShowing = false;
    }

    public boolean getBottomSheetIsVisible() {
        return isShowing;
    }

    public interface CallBackListener {
        void onCallBack(FontTypeface fontTypeface, int position);
    }


}
