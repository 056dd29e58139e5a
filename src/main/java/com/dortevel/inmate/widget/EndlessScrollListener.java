package com.dortevel.inmate.widget;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Scroll listener for paged lists on a LinearLayoutManager or GridLayoutManager. When the last
 * visible item comes within a few items of the end it calls loadMore once, and then waits until
 * the list has grown before it can call again. Whether a next page exists is for the
 * LoadMoreListener to decide; a fresh EndlessScrollListener starts over for a list that was cleared.
 */
public class EndlessScrollListener extends RecyclerView.OnScrollListener {

    /**
     * How many items before the end the next page is asked for.
     */
    private static final int VISIBLE_THRESHOLD = 2;

    private final LoadMoreListener loadMoreListener;
    private int itemCountAtLastRequest = 0;
    private boolean waitingForMore = false;

    public EndlessScrollListener(LoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    @Override
    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (!(layoutManager instanceof LinearLayoutManager)) {
            return;
        }
        int itemCount = layoutManager.getItemCount();
        if (waitingForMore && itemCount > itemCountAtLastRequest) {
            waitingForMore = false;
        }
        int lastVisiblePosition = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
        if (!waitingForMore && lastVisiblePosition != RecyclerView.NO_POSITION
                && lastVisiblePosition + VISIBLE_THRESHOLD >= itemCount - 1) {
            waitingForMore = true;
            itemCountAtLastRequest = itemCount;
            loadMoreListener.loadMore();
        }
    }

    public interface LoadMoreListener {
        void loadMore();
    }
}
