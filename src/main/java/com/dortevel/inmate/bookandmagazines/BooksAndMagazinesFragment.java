/*
 * Shows the paginated, searchable list of books and magazines and acts as the view for the
 * presenter. onCreateView wires the RecyclerView, adapter and scroll listener and obtains a
 * presenter; onResume empties the list and requests the first page; the presenter then calls
 * onSuccess, which appends each page and updates the count and the empty state. Scrolling to the
 * end asks for the next page, using the current item count as offset, while the pagination flag
 * from the last response equals "COF". Submitting or closing a search empties the list, reloads
 * from offset zero and installs a fresh scroll listener.
 */
package com.dortevel.inmate.bookandmagazines;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.dortevel.inmate.R;
import com.dortevel.inmate.bean.BooksAndMagazinesData;
import com.dortevel.inmate.bean.RecommendedBookList;
import com.dortevel.inmate.util.Utility;
import com.dortevel.inmate.widget.EndlessScrollListener;

import java.util.ArrayList;

public class BooksAndMagazinesFragment extends Fragment implements BooksAndMagazinesAdapter.OnItemClickListener,
        View.OnClickListener, BooksAndMagazinesContract.View, EndlessScrollListener.LoadMoreListener {
    private final String TAG = BooksAndMagazinesFragment.class.getSimpleName();
    private View rootView;
    private TextView bookAndMagazinesCountTextView;
    private TextView bookAndMagazinesShortTextView;
    private RecyclerView bookAndMagazinesRecyclerView;
    private BooksAndMagazinesAdapter bookAndMagazinesAdapter;
    /**
     * Passed to the adapter at creation; onSuccess may replace it with the response's own list,
     * and updateList then gives that new reference to the adapter.
     */
    private ArrayList<RecommendedBookList> booksAndMagazinesList = new ArrayList<>();
    private BooksAndMagazinesPresenter booksAndMagazinesPresenter;
    private FrameLayout progressBarContainer;
    private ConstraintLayout noInternetViewContainer;
    private Snackbar snackbar;
    private Group noBookViewGroup;
    /**
     * Pagination flag from the last response; loadMore requests another page only while it equals
     * "COF", ignoring case, and it starts as "COF" so the first scroll to the end can load.
     */
    private String paginationTag = "COF";
    private BooksAndMagazinesData booksAndMagazinesData;
    private SearchView searchView = null;
    private SearchView.OnQueryTextListener queryTextListener;
    private ArrayList<RecommendedBookList> filteredDataList;
    /**
     * Query sent with every page request, including scroll pages, so later pages stay within the
     * same search; the close button resets it.
     */
    private String searchText = "";

    public BooksAndMagazinesFragment() {
        // Requesting an options menu makes the host call onCreateOptionsMenu, which adds the
        // search view.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_books_magazines, container, false);
        bookAndMagazinesRecyclerView = (RecyclerView) rootView.findViewById(R.id.books_magazines_recycler_view);
        bookAndMagazinesCountTextView = (TextView) rootView.findViewById(R.id.book_magazines_count_text_view);
        bookAndMagazinesShortTextView = (TextView) rootView.findViewById(R.id.check_sort_text_view);
        progressBarContainer = (FrameLayout) rootView.findViewById(R.id.progress_bar_view);
        noInternetViewContainer = (ConstraintLayout) rootView.findViewById(R.id.no_internet_view_container);
        noBookViewGroup = (Group) rootView.findViewById(R.id.no_book_view_group);
        bookAndMagazinesShortTextView.setOnClickListener(this);
        bookAndMagazinesRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        // The adapter has to exist before onResume notifies it, and the presenter is obtained
        // after the views so its callbacks find them in place.
        setAdapterList();
        initializePresenter();
        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.searchview_menu, menu);
        MenuItem item = menu.findItem(R.id.action_search);
        // Links the search view to the activity's searchable configuration; the action view is
        // used only if the menu item exists.
        SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
        if (null != item) {
            searchView = (SearchView) item.getActionView();
        }
        if (null != searchView) {
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
            searchView.setIconifiedByDefault(true);
            searchView.setSubmitButtonEnabled(true);
            searchView.setQueryHint("Search Here");
            // The close button resets the search by emptying the list, clearing the query,
            // requesting the first page with an empty query (offset 0, since the list was just
            // cleared) and replacing the scroll listeners with a new EndlessScrollListener, so the
            // old listener does not carry over to the reloaded list.
            searchView.findViewById(R.id.search_close_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    booksAndMagazinesList.clear();
                    bookAndMagazinesAdapter.notifyDataSetChanged();
                    searchText = "";
                    searchView.setQuery("", false);
                    booksAndMagazinesPresenter.makeBooksAndMagazinesCall(booksAndMagazinesList.size(), searchText);
                    bookAndMagazinesRecyclerView.clearOnScrollListeners();
                    bookAndMagazinesRecyclerView.addOnScrollListener(new EndlessScrollListener(BooksAndMagazinesFragment.this));
                }
            });

            queryTextListener = new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextChange(String newText) {
                    Log.i("onQueryTextChange", newText);
                    // Returning false leaves typing to the SearchView's default handling; no
                    // request is made until the query is submitted.
                    return false;
                }

                @Override
                public boolean onQueryTextSubmit(String query) {
                    // Same reset as the close button but with the submitted query, which is kept
                    // in searchText so that later scroll pages reuse it.
                    searchText = query;
                    Log.i("onQueryTextSubmit", query);
                    booksAndMagazinesList.clear();
                    bookAndMagazinesAdapter.notifyDataSetChanged();
                    booksAndMagazinesPresenter.makeBooksAndMagazinesCall(booksAndMagazinesList.size(), searchText);
                    bookAndMagazinesRecyclerView.clearOnScrollListeners();
                    bookAndMagazinesRecyclerView.addOnScrollListener(new EndlessScrollListener(BooksAndMagazinesFragment.this));
                    return false;
                }
            };
            searchView.setOnQueryTextListener(queryTextListener);
        }


        super.onCreateOptionsMenu(menu, inflater);

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // The search item returns false so its action view handles it; other items reattach
            // the query listener and fall through to default handling.
            case R.id.action_search:
                return false;
            default:
                break;
        }
        searchView.setOnQueryTextListener(queryTextListener);
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume reloads from scratch: the scroll listener is replaced, the list emptied and
        // the first page (offset 0) requested with the current searchText, so coming back to the
        // screen keeps the last query.
        bookAndMagazinesRecyclerView.clearOnScrollListeners();
        bookAndMagazinesRecyclerView.addOnScrollListener(new EndlessScrollListener(BooksAndMagazinesFragment.this));
        booksAndMagazinesList.clear();
        bookAndMagazinesAdapter.notifyDataSetChanged();
        booksAndMagazinesPresenter.makeBooksAndMagazinesCall(booksAndMagazinesList.size(), searchText);
    }

    @Override
    public void onClick(View v) {
    }

    private void setAdapterList() {
        // The adapter gets this fragment as its click listener and the same list instance this
        // fragment fills.
        bookAndMagazinesAdapter = new BooksAndMagazinesAdapter(this, booksAndMagazinesList);
        bookAndMagazinesRecyclerView.setAdapter(bookAndMagazinesAdapter);
        bookAndMagazinesRecyclerView.addOnScrollListener(new EndlessScrollListener(this));
    }

    private void initializePresenter() {
        // Reuses a presenter that the activity kept across a configuration change when it returns
        // one; otherwise it creates one and calls start before onAttachView. The view is set in
        // both cases because a reused presenter still refers to the previous fragment.
        booksAndMagazinesPresenter = (BooksAndMagazinesPresenter) getActivity().getLastCustomNonConfigurationInstance();
        if (booksAndMagazinesPresenter == null) {
            booksAndMagazinesPresenter = new BooksAndMagazinesPresenter();
            booksAndMagazinesPresenter.start();
            booksAndMagazinesPresenter.onAttachView();
        }
        booksAndMagazinesPresenter.setView(this);
    }

    @Override
    public void onItemClicked(int position) {
        // A tap on a row with no adapter position is ignored, so the list is never indexed with an
        // invalid position.
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        // Opens the row's link in whichever app handles ACTION_VIEW for that URI.
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(booksAndMagazinesList.get(position).getClickLink()));
        startActivity(browserIntent);
    }

    @Override
    public void loadMore() {
        if (paginationTag.equalsIgnoreCase("COF")) {
            // The offset is the number of rows already loaded; for example, with 20 rows loaded
            // the next request asks for offset 20.
            booksAndMagazinesPresenter.makeBooksAndMagazinesCall(booksAndMagazinesList.size(), searchText);
        }
    }

    @Override
    public void displayLoadingProgressBar(boolean visible) {
        if (visible) {
            progressBarContainer.setVisibility(View.VISIBLE);
        } else {
            progressBarContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public void onSuccess(BooksAndMagazinesData booksAndMagazinesData) {
        displayLoadingProgressBar(false);
        // The flag is stored before the empty check, so a final empty page can still stop further
        // loadMore requests.
        paginationTag = booksAndMagazinesData.getPagination();
        this.booksAndMagazinesData = booksAndMagazinesData;
        if ((booksAndMagazinesData.getBookList()) != null && booksAndMagazinesData.getBookList().size() > 0) {
            // When rows already exist the page is appended; otherwise the response list itself
            // becomes the backing list. For example, 20 rows plus a page of 10 shows "All(30)".
            if (booksAndMagazinesList.size() > 0) {
                booksAndMagazinesList.addAll(booksAndMagazinesData.getBookList());
            } else {
                booksAndMagazinesList = booksAndMagazinesData.getBookList();
            }
            bookAndMagazinesCountTextView.setText("All" + "(" + booksAndMagazinesList.size() + ")");
            bookAndMagazinesRecyclerView.setVisibility(View.VISIBLE);
            noBookViewGroup.setVisibility(View.INVISIBLE);
            bookAndMagazinesAdapter.updateList(booksAndMagazinesList);
        } else {
            // An empty page shows the empty state only when nothing is loaded yet; an empty later
            // page leaves the existing rows on screen.
            if (booksAndMagazinesList.size() == 0) {
                bookAndMagazinesCountTextView.setText("All(0)");
                noBookViewGroup.setVisibility(View.VISIBLE);
                bookAndMagazinesRecyclerView.setVisibility(View.INVISIBLE);
            }
        }
    }


    @Override
    public void showMessage(String message) {
        // Dismisses a retry snackbar still stored in the field before showing a short message.
        if (null != snackbar) {
            snackbar.dismiss();
        }
        Snackbar snackbar = Snackbar.make(bookAndMagazinesRecyclerView, message, Snackbar.LENGTH_SHORT);
        Utility.initializeSnackBar(snackbar, getContext());
        snackbar.show();
    }

    @Override
    public void showApiErrorMessage(String message) {
        if (null != snackbar) {
            snackbar.dismiss();
        }
        // Indefinite, so the message stays until retry is tapped or a later message dismisses it
        // through this field.
        snackbar = Snackbar.make(bookAndMagazinesRecyclerView, message, Snackbar.LENGTH_INDEFINITE);
        Utility.initializeSnackBar(snackbar, getContext());
        snackbar.setAction(R.string.retry, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry repeats the presenter's last request with its stored offset and query.
                booksAndMagazinesPresenter.retryApi();
                snackbar.dismiss();
            }
        });
        snackbar.show();
    }
}
