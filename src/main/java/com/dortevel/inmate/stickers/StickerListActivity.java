/*
 * Shows a grid of stickers, loads more as the user scrolls, and hands the tapped sticker to the
 * presenter's registered StickerObserver before closing. onCreate reads the starting list from the
 * launching intent and lets any saved state replace it. It then builds the adapter around that
 * same list object and attaches a presenter that survives configuration changes. The presenter
 * calls back through StickerListContract.View to add fetched stickers, toggle the progress overlay
 * and show errors. The Retry action on error messages asks the presenter to repeat its last
 * request.
 */
package com.dortevel.inmate.stickers;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.dortevel.inmate.R;
import com.dortevel.inmate.bean.Sticker;
import com.dortevel.inmate.bean.StickerData;
import com.dortevel.inmate.util.Constant;
import com.dortevel.inmate.util.Utility;
import com.dortevel.inmate.widget.EndlessScrollListener;

import java.util.ArrayList;

public class StickerListActivity extends AppCompatActivity implements Constant,
        StickerListContract.View, EndlessScrollListener.LoadMoreListener, StickerListAdapter.OnItemClickListener {

    private Toolbar toolbar;
    private RecyclerView stickerRecyclerView;
    private FrameLayout progressBar;
    private StickerListAdapter stickerListAdapter;
    private ArrayList<Sticker> stickerArrayList;
    private Snackbar snackbar;
    private StickerListPresenter stickerListPresenter;
    /**
     * Keys for the saved-state bundle; the starting list is also read from the intent extras under
     * STICKER_LIST.
     */
    private final String STICKER_LIST = "sticker_list";
    private final String PAGINATION_TAG = "pagination_tag";
    private final String PROGRESS_BAR_VISIBLE = "progress_bar_visible";

    /**
     * Set only from saved state; onSaveInstanceState reads the live visibility from the view
     * instead.
     */
    private boolean isProgressBarVisible = false;

    /**
     * More stickers are requested only while this equals "cof", ignoring case; each fetch replaces
     * it with the server's pagination value.
     */
    private String paginationTag = "cof";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_library_list);
        toolbar = (Toolbar) findViewById(R.id.library_toolbar);
        stickerRecyclerView = (RecyclerView) findViewById(R.id.library_list);
        progressBar = (FrameLayout) findViewById(R.id.progress_bar_view);
        toolbar.setTitle("Stickers");

        // The column count comes from an integer resource, so it can vary with the screen
        // configuration.
        stickerRecyclerView.setLayoutManager(new GridLayoutManager(this, getResources().getInteger(R.integer.list_item_span_number)));

        // Hidden first, then shown again further down if the saved state says a load was in
        // progress.
        progressBar.setVisibility(View.GONE);
        getValueFromIntent();
        // Runs after the intent read, so on recreation the saved list, flag and pagination tag
        // replace the intent values.
        getValueFromSavedInstance(savedInstanceState);
        displayLoadingProgressBar(isProgressBarVisible);
        setListeners();
        setAdapterList();
        initializePresenter();
    }

    private void getValueFromIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            stickerArrayList = intent.getParcelableArrayListExtra(STICKER_LIST);
        }
    }

    private void getValueFromSavedInstance(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            stickerArrayList = savedInstanceState.getParcelableArrayList(STICKER_LIST);
            isProgressBarVisible = savedInstanceState.getBoolean(PROGRESS_BAR_VISIBLE);
            paginationTag = savedInstanceState.getString(PAGINATION_TAG);
        }
    }

    private void setListeners() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    private void setAdapterList() {
        // The adapter keeps a reference to this same list, so stickers later added to
        // stickerArrayList are the ones it displays.
        stickerListAdapter = new StickerListAdapter(stickerArrayList, this);
        stickerRecyclerView.setAdapter(stickerListAdapter);

        // Registers this activity as the listener's LoadMoreListener, and its loadMore requests
        // the next batch.
        stickerRecyclerView.addOnScrollListener(new EndlessScrollListener(this));
    }

    private void initializePresenter() {
        // After a rotation this returns the presenter handed back by
        // onRetainCustomNonConfigurationInstance, so start and onAttachView are skipped and its
        // pending work carries over.
        stickerListPresenter = (StickerListPresenter) getLastCustomNonConfigurationInstance();
        if (stickerListPresenter == null) {
            stickerListPresenter = StickerListPresenter.getInstance();
            stickerListPresenter.start();
            stickerListPresenter.onAttachView();
        }
        // Always rebinds the view so presenter callbacks reach this activity instance.
        stickerListPresenter.setView(this);
    }

    @Override
    public void setPresenter(StickerListContract.Presenter presenter) {

    }

    @Override
    public void onFetchingStickerData(StickerData stickerData) {
        // Stored before the size check, so an empty page still updates the tag that gates
        // loadMore.
        paginationTag = stickerData.getPagination();
        displayLoadingProgressBar(false);

        if (stickerData.getStickerList().size() > 0) {
            // Appending to the shared list is what lets onItemClicked index the new stickers by
            // position.
            stickerArrayList.addAll(stickerData.getStickerList());
            stickerListAdapter.setStickerArrayList(stickerData.getStickerList());
        }
    }

    @Override
    public void displayLoadingProgressBar(boolean showProgress) {
        if (showProgress)
            progressBar.setVisibility(View.VISIBLE);
        else
            progressBar.setVisibility(View.GONE);
    }

    @Override
    public void showMessage(String message) {
        // Dismissing any previous snackbar keeps at most one message on screen.
        if (snackbar != null)
            snackbar.dismiss();
        snackbar = Snackbar.make(stickerRecyclerView, message, Snackbar.LENGTH_SHORT);
        Utility.initializeSnackBar(snackbar, this);
        snackbar.show();
    }

    @Override
    public void showApiErrorMessage(String message) {
        if (snackbar != null)
            snackbar.dismiss();
        // Stays until dismissed; Retry makes the presenter repeat the list request with its stored
        // offset.
        snackbar = Snackbar.make(stickerRecyclerView, message, Snackbar.LENGTH_INDEFINITE);
        Utility.initializeSnackBar(snackbar, this);
        snackbar.setAction(R.string.retry, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                stickerListPresenter.retryApi();
                snackbar.dismiss();
            }
        });
        snackbar.show();
    }

    @Override
    public void loadMore() {
        if (paginationTag.equalsIgnoreCase("cof")) {
            // The offset is the number of stickers already loaded: with 20 shown, the next request
            // is made with 20.
            stickerListPresenter.makeStickerListCall(stickerArrayList.size());
        }
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // Returned here and picked up again in initializePresenter after the configuration change.
        return stickerListPresenter;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Read from the view because the presenter toggles the overlay directly through
        // displayLoadingProgressBar.
        outState.putBoolean(PROGRESS_BAR_VISIBLE, progressBar.getVisibility() == View.VISIBLE);
        outState.putParcelableArrayList(STICKER_LIST, stickerArrayList);
        outState.putString(PAGINATION_TAG, paginationTag);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onItemClicked(int position) {
        // NO_POSITION is reported when the tapped holder is no longer bound to an item, and it
        // would not be a valid list index.
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        Sticker sticker = stickerArrayList.get(position);
        // The observer is the one last passed to the presenter's registerSubscriber; the screen
        // then closes.
        stickerListPresenter.getStickerObserver().onSelectingSticker(sticker);
        finish();
    }
}
