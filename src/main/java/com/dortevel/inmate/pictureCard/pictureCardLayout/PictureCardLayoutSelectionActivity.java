/*
 * Lets the user pick a picture card layout from a scrolling list of sample images, shows the
 * chosen sample in a larger preview, then opens the matching edit screen. A presenter loads the
 * layouts and is kept across rotations, and the activity shows them through the list adapter. The
 * selected index and the list are saved in the instance state, so a rotation restores them without
 * a new fetch. The toolbar action sends index 0 to the double-sided editor and any other index to
 * the single-sided one, passing on the title.
 */
package com.dortevel.inmate.pictureCard.pictureCardLayout;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.material.snackbar.Snackbar;
import com.dortevel.inmate.R;
import com.dortevel.inmate.bean.PictureCardLayout;
import com.dortevel.inmate.pictureCard.doubleSided.DoubleSidedPictureCardEditActivity;
import com.dortevel.inmate.pictureCard.singleSided.SingleSidedPictureCardEditActivity;
import com.dortevel.inmate.util.Utility;

import java.util.ArrayList;
import java.util.Collections;

public class PictureCardLayoutSelectionActivity extends AppCompatActivity implements PictureCardLayoutListAdapter.PictureCardLayoutChangeListener,
        PictureCardLayoutSelectionContract.View {

    /**
     * TITLE is read from the incoming intent and also put on the intent for the edit screen; the
     * other two keys hold the saved selection and list.
     */
    private final String TITLE = "title";
    private final String PICTURE_CARD_LAYOUT_TYPE_SELECTED = "layout_type_selected";
    private final String PICTURE_CARD_TEMPLATE_LIST = "template_list";

    private RecyclerView layoutSampleImagesListView;
    private PictureCardLayoutListAdapter pictureCardLayoutListAdapter;
    private ImageView pictureCardSampleView;
    private FrameLayout progressBarGroup;

    private PictureCardLayoutPresenter pictureCardLayoutPresenter;
    private ArrayList<PictureCardLayout> pictureCardLayoutArrayList;

    private Toolbar pictureCardLayoutToolbar;
    private String title;
    /**
     * Index into pictureCardLayoutArrayList of the previewed sample; it also decides which edit
     * screen the toolbar action opens.
     */
    private int selectedPosition = 0;
    private ConstraintLayout noInternetViewContainer;

    private Snackbar snackbar;

    //initialization
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        pictureCardLayoutPresenter = new PictureCardLayoutPresenter();
        pictureCardLayoutPresenter.onAttachView();
        pictureCardLayoutPresenter.start();
        pictureCardLayoutPresenter.setView(this);

        setContentView(R.layout.activity_picture_card_layout_selection);

        pictureCardLayoutToolbar = findViewById(R.id.picture_card_layout_toolbar);
        progressBarGroup = findViewById(R.id.progress_bar_view);
        pictureCardSampleView = findViewById(R.id.picture_card_layout_sample_image_holder);
        layoutSampleImagesListView = findViewById(R.id.picture_card_layout_list_view);
        noInternetViewContainer = findViewById(R.id.no_internet_view_container);

        pictureCardLayoutToolbar.inflateMenu(R.menu.picture_card_layout_menu);
        layoutSampleImagesListView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        pictureCardLayoutListAdapter = new PictureCardLayoutListAdapter(this, selectedPosition);
        layoutSampleImagesListView.setAdapter(pictureCardLayoutListAdapter);

        // Restoring runs before setLayoutListAdapter so a saved list and position are shown at
        // once, and before initializePresenter so a saved non-empty list prevents another layout
        // call.
        getValueFromSavedInstance(savedInstanceState);
        getValuesFromIntent();
        initializeListeners();
        setLayoutListAdapter();
        initializePresenter();
    }

    private void getValueFromSavedInstance(Bundle savedInstanceState) {
        if(savedInstanceState != null) {
            selectedPosition = savedInstanceState.getInt(PICTURE_CARD_LAYOUT_TYPE_SELECTED);
            pictureCardLayoutArrayList = savedInstanceState.getParcelableArrayList(PICTURE_CARD_TEMPLATE_LIST);
        }
    }

    private void getValuesFromIntent() {
        title = getIntent().getStringExtra(TITLE);
        pictureCardLayoutToolbar.setTitle(title);
    }

    private void initializeListeners() {
        pictureCardLayoutToolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                Intent intent ;

                // Index 0 is the first item after onFetchingList reverses the list, so it is the
                // last item the presenter supplied.
                if(selectedPosition == 0) {
                    intent = new Intent(PictureCardLayoutSelectionActivity.this, DoubleSidedPictureCardEditActivity.class);
                } else {
                    intent = new Intent(PictureCardLayoutSelectionActivity.this, SingleSidedPictureCardEditActivity.class);
                }

                intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                intent.putExtra(TITLE, title);
                startActivity(intent);
                // Leaves this screen once the editor starts, so going back from the editor skips
                // the layout picker.
                onBackPressed();
                return true;
            }
        });

        pictureCardLayoutToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.try_again_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pictureCardLayoutPresenter.retryApi();
            }
        });
    }

    private void setLayoutListAdapter() {
        // Landscape stacks the samples vertically and portrait lays them out horizontally; the
        // adapter is rebuilt with the restored selectedPosition.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            layoutSampleImagesListView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        } else {
            layoutSampleImagesListView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        }
        pictureCardLayoutListAdapter = new PictureCardLayoutListAdapter(this, selectedPosition);
        layoutSampleImagesListView.setAdapter(pictureCardLayoutListAdapter);

        // With a restored list, for example three layouts and position 2, the adapter is filled
        // and onLayoutChanged(2) loads the third sample with no network call. Without one, an
        // empty list is created so initializePresenter can check its size.
        if(pictureCardLayoutArrayList != null) {
            pictureCardLayoutListAdapter.setList(pictureCardLayoutArrayList);
            onLayoutChanged(selectedPosition);
        } else pictureCardLayoutArrayList = new ArrayList<>();
    }

    private void initializePresenter() {
        // Reuses the presenter that onRetainCustomNonConfigurationInstance returned before a
        // rotation; a new one is created and started only when none was retained.
        pictureCardLayoutPresenter = (PictureCardLayoutPresenter) getLastCustomNonConfigurationInstance();
        if(pictureCardLayoutPresenter == null) {
            pictureCardLayoutPresenter = new PictureCardLayoutPresenter();
            pictureCardLayoutPresenter.onAttachView();
            pictureCardLayoutPresenter.start();
        }
        pictureCardLayoutPresenter.setView(this);
        // An empty list, from a fresh start or a restore with nothing loaded, triggers the fetch.
        if(pictureCardLayoutArrayList.size() == 0) {
            pictureCardLayoutPresenter.makeLayoutCall();
        }
    }

    @Override
    public void onLayoutChanged(int position) {
        // Any exception, such as an IndexOutOfBoundsException when position is past the end of the
        // list, is printed and dropped; selectedPosition keeps the new value while the preview
        // stays as it was.
        try {
            selectedPosition = position;
            layoutSampleImagesListView.smoothScrollToPosition(selectedPosition);

            // With no layouts loaded yet, it asks the presenter for them instead of loading a
            // preview.
            if (pictureCardLayoutArrayList != null && pictureCardLayoutArrayList.size() > 0) {
                Glide.with(this).load(pictureCardLayoutArrayList.get(selectedPosition).getSample())
                        .into(pictureCardSampleView);
            } else pictureCardLayoutPresenter.makeLayoutCall();
        } catch (Exception e) {e.printStackTrace();}

    }

    @Override
    public void onFetchingList(ArrayList<PictureCardLayout> pictureCardLayoutArrayList) {
        // Reverses the received list in place, so [A, B, C] becomes [C, B, A] and C is shown first
        // and selected.
        Collections.reverse(pictureCardLayoutArrayList);
        displayLoadingProgressBar(false);
        noInternetViewContainer.setVisibility(View.GONE);

        this.pictureCardLayoutArrayList = pictureCardLayoutArrayList;
        // An empty result still hides the progress bar and the offline view but leaves the adapter
        // and preview unchanged.
        if(this.pictureCardLayoutArrayList.size() > 0) {
            pictureCardLayoutListAdapter.setList(pictureCardLayoutArrayList);
            onLayoutChanged(0);
        }
    }

    @Override
    public void displayLoadingProgressBar(boolean visible) {
        if(visible) progressBarGroup.setVisibility(View.VISIBLE);
        else progressBarGroup.setVisibility(View.GONE);
    }

    @Override
    public void showNoInternetConnectionLayout() {
        displayLoadingProgressBar(false);
        noInternetViewContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public void showApiErrorMessage(String message) {
        // Dismisses any earlier snackbar so only one error shows; LENGTH_INDEFINITE keeps the new
        // one until the retry action, a later error or onDestroy dismisses it.
        if(snackbar != null) snackbar.dismiss();
        snackbar = Snackbar.make(pictureCardSampleView, message, Snackbar.LENGTH_INDEFINITE);
        Utility.initializeSnackBar(snackbar, this);
        snackbar.setAction(R.string.retry, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                snackbar.dismiss();
                pictureCardLayoutPresenter.retryApi();
            }
        });
        snackbar.show();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // A recreated activity reads these back in getValueFromSavedInstance and skips the
        // refetch.
        outState.putInt(PICTURE_CARD_LAYOUT_TYPE_SELECTED, selectedPosition);
        outState.putParcelableArrayList(PICTURE_CARD_TEMPLATE_LIST, pictureCardLayoutArrayList);
        super.onSaveInstanceState(outState);
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // Hands the presenter to the next instance on a configuration change, where
        // initializePresenter picks it up.
        return pictureCardLayoutPresenter;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(snackbar != null) snackbar.dismiss();
        // Detaches the view so that later presenter callbacks do not touch this destroyed
        // activity. A rotation hands the presenter to the next instance, which rebinds it.
        if (!isChangingConfigurations())
            pictureCardLayoutPresenter.onDetachView();
    }

}
