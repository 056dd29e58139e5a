/*
 * Lets the user pick a page layout for a letter: a thumbnail list drives a large preview, and the
 * toolbar action opens the editor with the choice. onCreate reads any saved list and selection,
 * then the intent's title and page type, wires listeners, builds the adapter and finally attaches
 * a presenter, which fetches primary or secondary layouts only when no list is held. The presenter
 * survives rotation as the non-configuration instance, while the list and selection survive
 * through the saved state bundle.
 */
package com.dortevel.inmate.letter.letterLayout;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.dortevel.inmate.R;
import com.dortevel.inmate.bean.Letter;
import com.dortevel.inmate.bean.LetterLayout;
import com.dortevel.inmate.letter.letterEdit.LetterEditActivity;
import com.dortevel.inmate.util.Utility;
import com.dortevel.inmate.widget.GlideApp;

import java.util.ArrayList;

public class LetterPageLayoutSelectionActivity extends AppCompatActivity implements LetterPageLayoutSelectionContract.View,
    LetterLayoutListAdapter.LetterLayoutChangeListener {

    /**
     * Intent and bundle keys; LETTER_LAYOUT_TYPE carries both the 1-based layout number sent to
     * the editor and the 0-based position saved across recreation.
     */
    private final String LETTER_PAGE_TYPE = "page_type";
    private final String TITLE = "title";
    private final String LETTER_LAYOUT_TYPE = "layout_type";
    private final String LETTER_LAYOUT_TEMPLATE_LIST = "layout_template_list";
    /**
     * Page types read from the intent; any value other than PRIMARY_PAGE leads to the secondary
     * layout request.
     */
    private final int PRIMARY_PAGE = 1;
    private final int SECONDARY_PAGE = 2;

    private ImageView letterTemplateView;
    private Toolbar letterLayoutToolbar;
    private RecyclerView recyclerView;
    private LetterLayoutListAdapter letterLayoutListAdapter;
    private Letter letter;
    private ArrayList<LetterLayout> letterLayoutArrayList;
    private Snackbar snackbar;
    private String letterTitle;
    private int selectedLayoutPosition = 0;
    private int pageType;
    private LetterPageLayoutSelectionPresenter letterPageLayoutSelectionPresenter;
    private FrameLayout progressBarGroup;
    private ConstraintLayout noInternetViewContainer;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_letter_page_layout_selection);
        letterTemplateView = findViewById(R.id.letter_template_view);
        recyclerView = findViewById(R.id.letter_layout_list_view);
        progressBarGroup = findViewById(R.id.progress_bar_view);
        letterLayoutToolbar = findViewById(R.id.letter_layout_toolbar);
        noInternetViewContainer = findViewById(R.id.no_internet_view_container);

        letterLayoutToolbar.inflateMenu(R.menu.letter_layout_menu);
        // Order matters: the saved position must be known before the adapter is built with it, the
        // page type before the presenter picks a request, and the list field must be non-null
        // before initializePresenter checks its size.
        getValueFromSavedInstance(savedInstanceState);
        getValuesFromIntent();
        initializeListeners();
        setLayoutListAdapter();
        initializePresenter();
    }

    /**
     * With no bundle this is a first launch, so the progress bar stays up until the presenter
     * delivers or fails. If the bundle lacks the list, the field stays null and the position
     * defaults to 0, so a fresh fetch follows.
     */
    private void getValueFromSavedInstance(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            letterLayoutArrayList = savedInstanceState.getParcelableArrayList(LETTER_LAYOUT_TEMPLATE_LIST);
            selectedLayoutPosition = savedInstanceState.getInt(LETTER_LAYOUT_TYPE);
        } else {
            displayLoadingProgressBar(true);
        }
    }

    private void getValuesFromIntent() {
        if (getIntent() != null) {
            letterTitle = getIntent().getStringExtra(TITLE);
            letterLayoutToolbar.setTitle(letterTitle);
            // Defaults to PRIMARY_PAGE when the extra is absent.
            pageType = getIntent().getIntExtra(LETTER_PAGE_TYPE, PRIMARY_PAGE);
        }
    }

    private void setLayoutListAdapter() {
        // Landscape uses a two-column grid; portrait a single horizontal strip.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        } else {
            recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        }
        letterLayoutListAdapter = new LetterLayoutListAdapter(this, selectedLayoutPosition);
        recyclerView.setAdapter(letterLayoutListAdapter);
        // A restored list is shown at once, and onLayoutChanged restores the preview and scroll
        // position; otherwise an empty list is put in place, which makes initializePresenter
        // request layouts.
        if (letterLayoutArrayList != null) {
            letterLayoutListAdapter.setList(letterLayoutArrayList);
            onLayoutChanged(selectedLayoutPosition);
        } else {
            letterLayoutArrayList = new ArrayList<>();
        }
    }

    private void initializePresenter() {
        // A presenter retained from the previous instance keeps its network and preference
        // objects, so only a new one gets onAttachView and start; either way it is pointed at this
        // view.
        letterPageLayoutSelectionPresenter = (LetterPageLayoutSelectionPresenter) getLastCustomNonConfigurationInstance();
        if (letterPageLayoutSelectionPresenter == null) {
            letterPageLayoutSelectionPresenter = new LetterPageLayoutSelectionPresenter();
            letterPageLayoutSelectionPresenter.onAttachView();
            letterPageLayoutSelectionPresenter.start();
        }
        letterPageLayoutSelectionPresenter.setView(this);
        // Size zero means nothing was restored, so the request is made even when the presenter was
        // retained, because onDestroy cleared its pending subscriptions.
        if (letterLayoutArrayList.size() == 0) {
            if (pageType == PRIMARY_PAGE) {
                letterPageLayoutSelectionPresenter.makePrimaryLayoutCall();
            } else {
                letterPageLayoutSelectionPresenter.makeSecondaryLayoutCall();
            }
        }
    }

    private void initializeListeners() {
        letterLayoutToolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                Intent intent = new Intent(LetterPageLayoutSelectionActivity.this, LetterEditActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                intent.putExtra(TITLE, letterTitle);
                // The editor receives a 1-based layout number: position 0 is sent as 1, position 2
                // as 3. This screen finishes so it is no longer on the back stack.
                intent.putExtra(LETTER_LAYOUT_TYPE, selectedLayoutPosition + 1);
                intent.putExtra(LETTER_PAGE_TYPE, pageType);
                startActivity(intent);
                finish();
                return true;
            }
        });
        letterLayoutToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.try_again_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The presenter repeats whichever request it made last.
                letterPageLayoutSelectionPresenter.retryApi();
            }
        });
    }

    @Override
    public void onLayoutChanged(int selectedLayoutPosition) {
        // Called both by adapter taps and during restore; it indexes the list directly, so the
        // position must lie within the current list.
        this.selectedLayoutPosition = selectedLayoutPosition;
        GlideApp.with(this)
                .load(letterLayoutArrayList.get(selectedLayoutPosition).getImageUrl())
                .placeholder(new ColorDrawable(ContextCompat.getColor(LetterPageLayoutSelectionActivity.this, R.color.image_placeholder_color)))
                .into(letterTemplateView);
        recyclerView.scrollToPosition(selectedLayoutPosition);
    }

    @Override
    public void onFetchingList(ArrayList<LetterLayout> letterLayoutArrayList) {
        displayLoadingProgressBar(false);
        noInternetViewContainer.setVisibility(View.GONE);
        // Replaces the held list so later saves and preview lookups use the fetched data; the
        // preview shows the first layout when any exist.
        this.letterLayoutArrayList = letterLayoutArrayList;
        letterLayoutListAdapter.setList(letterLayoutArrayList);
        if (letterLayoutArrayList.size() > 0) {
            GlideApp.with(this)
                    .load(letterLayoutArrayList.get(0).getImageUrl())
                    .placeholder(new ColorDrawable(ContextCompat.getColor(LetterPageLayoutSelectionActivity.this, R.color.image_placeholder_color)))
                    .into(letterTemplateView);
        }
    }

    @Override
    public void displayLoadingProgressBar(boolean visible) {
        if (visible) {
            progressBarGroup.setVisibility(View.VISIBLE);
        } else {
            progressBarGroup.setVisibility(View.GONE);
        }
    }

    @Override
    public void showNoInternetConnectionLayout() {
        displayLoadingProgressBar(false);
        noInternetViewContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public void showApiErrorMessage(String message) {
        // Only one snackbar is kept, so a new error dismisses the previous one. It stays until the
        // user acts, and its retry dismisses it after asking the presenter to repeat the last
        // request.
        if (snackbar != null) {
            snackbar.dismiss();
        }
        snackbar = Snackbar.make(letterTemplateView, message, Snackbar.LENGTH_INDEFINITE);
        Utility.initializeSnackBar(snackbar, this);
        snackbar.setAction(R.string.retry, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                letterPageLayoutSelectionPresenter.retryApi();
                snackbar.dismiss();
            }
        });
        snackbar.show();
    }

    @Override
    public void setPresenter(LetterPageLayoutSelectionContract.Presenter presenter) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaching clears the presenter's subscriptions on every destroy, rotation included.
        if (snackbar != null) {
            snackbar.dismiss();
        }
        letterPageLayoutSelectionPresenter.onDetachView();
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // Returned to the next instance through getLastCustomNonConfigurationInstance in
        // initializePresenter.
        return letterPageLayoutSelectionPresenter;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Nothing is saved while the list is empty, so the recreated screen fetches again instead
        // of restoring.
        if (letterLayoutArrayList.size() > 0) {
            outState.putParcelableArrayList(LETTER_LAYOUT_TEMPLATE_LIST, letterLayoutArrayList);
            outState.putInt(LETTER_LAYOUT_TYPE, selectedLayoutPosition);
        }
        super.onSaveInstanceState(outState);
    }
}
