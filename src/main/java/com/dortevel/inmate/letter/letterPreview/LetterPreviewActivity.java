/*
 * Previews one letter passed in the intent extra "letter": a large image of the selected page, a
 * thumbnail strip, the page counter, the price and a move-to-cart button. onCreate reads the
 * intent, then any saved state, then wires listeners, builds the screen and attaches a presenter.
 * The selected page and the loading overlay survive recreation through the saved Bundle. The
 * presenter instance is carried across through onRetainCustomNonConfigurationInstance. The
 * presenter answers through the LetterPreviewContract.View methods, which update the overlay and
 * show snackbars or open the cart.
 */
package com.dortevel.inmate.letter.letterPreview;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.Snackbar;
import com.dortevel.inmate.R;
import com.dortevel.inmate.bean.Letter;
import com.dortevel.inmate.bean.LetterTemplateData;
import com.dortevel.inmate.cart.CartItemListActivity;
import com.dortevel.inmate.letter.letterPagesPreview.LetterPagesPreviewActivity;
import com.dortevel.inmate.util.Utility;
import com.dortevel.inmate.widget.GlideApp;

import java.util.ArrayList;

public class LetterPreviewActivity extends AppCompatActivity implements LetterPagesListAdapter.OnPageClickListener, LetterPreviewContract.View {

    /**
     * Bundle keys for the state kept across recreation.
     */
    private final String SELECTED_PAGE_NUMBER = "selected_page_number";
    private final String PROGRESS_BAR_VISIBLE = "progress_bar_visible";

    private Toolbar letterPreviewToolbar;
    private ArrayList<LetterTemplateData> letterTemplateDataArrayList;
    private String priceText;

    // views
    private TextView currentPageNumberTextView;
    private TextView totalNumberOfPagesTextView;
    private ImageView letterPageView;
    private RecyclerView pagesListRecyclerView;
    private MaterialButton moveToCartButton;
    private TextView priceTextView;
    private FrameLayout progressBarGroup;
    private Letter letter;

    private Snackbar snackbar;

    private int selectedPageNumber = 0;
    private LetterPreviewPresenter letterPreviewPresenter;
    /**
     * Set in onSaveInstanceState and cleared in onPause; onDestroy reads it to decide whether the
     * presenter is detached.
     */
    private boolean onSavedInstanceIsCalled = false;
    private boolean isProgressBarVisible = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_letter_preview);

        letterPreviewToolbar = findViewById(R.id.letter_preview_toolbar);
        letterPageView = findViewById(R.id.letter_page_image_holder);
        pagesListRecyclerView = findViewById(R.id.pages_list_rv);
        moveToCartButton = findViewById(R.id.move_to_cart_button);
        currentPageNumberTextView = findViewById(R.id.current_page_number_text_view);
        totalNumberOfPagesTextView = findViewById(R.id.total_number_of_pages_text_view);
        progressBarGroup = findViewById(R.id.progress_bar_view);
        priceTextView = findViewById(R.id.price_text_view_value);

        letterPreviewToolbar.inflateMenu(R.menu.preview_menu);
        pagesListRecyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));

        // The intent is read before saved state, so a restored page number replaces the default 0
        // before initializeScreen uses it.
        getValueFromIntent();
        getValueFromSaveInstanceState(savedInstanceState);
        // Shows the loading overlay again if it was visible when state was saved.
        if (isProgressBarVisible) {
            progressBarGroup.setVisibility(View.VISIBLE);
        }
        setListeners();
        initializeScreen();
        initializePresenter();
    }

    private void getValueFromIntent() {
        if (getIntent() != null) {
            // Title, page list and price all come from the parcelable letter.
            letter = getIntent().getParcelableExtra("letter");
            letterPreviewToolbar.setTitle(letter.getLetterName());
            letterTemplateDataArrayList = letter.getLetterTemplateDataArrayList();
            priceTextView.setText("$" + letter.getPrice());
        }
    }

    private void getValueFromSaveInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            selectedPageNumber = savedInstanceState.getInt(SELECTED_PAGE_NUMBER);
            isProgressBarVisible = savedInstanceState.getBoolean(PROGRESS_BAR_VISIBLE);
        }
    }

    private void setListeners() {

        letterPreviewToolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Any menu item opens the pages preview for the same letter and closes this
                // screen, because the clicked item is not checked.
                Intent intent = new Intent(LetterPreviewActivity.this, LetterPagesPreviewActivity.class);
                intent.putExtra("letter", letter);
                startActivity(intent);
                finish();
                return true;
            }
        });

        letterPreviewToolbar.setNavigationOnClickListener(v -> finish());

        moveToCartButton.setOnClickListener(view -> {
            letterPreviewPresenter.makeMoveToCartCall(letter.getLetterId(), "2");
        });
    }

    private void initializeScreen() {
        // Draws the large image and counter for the current page through the same path a tap
        // takes. The adapter then gets the same index so its highlight matches.
        onPageClicked(selectedPageNumber);
        totalNumberOfPagesTextView.setText("" + letterTemplateDataArrayList.size());
        pagesListRecyclerView.setAdapter(new LetterPagesListAdapter(selectedPageNumber, letterTemplateDataArrayList, this));
    }

    private void initializePresenter() {
        // Reuses a presenter handed over from before a configuration change. Only a new one gets
        // onAttachView and start, while setView always runs so the presenter points at this
        // activity instance.
        letterPreviewPresenter = (LetterPreviewPresenter) getLastCustomNonConfigurationInstance();
        if (letterPreviewPresenter == null) {
            letterPreviewPresenter = new LetterPreviewPresenter();
            letterPreviewPresenter.onAttachView();
            letterPreviewPresenter.start();
        }
        letterPreviewPresenter.setView(this);
    }

    @Override
    public void onPageClicked(int selectedPageNumber) {
        this.selectedPageNumber = selectedPageNumber;
        // The counter is 1-based: index 0 shows "1".
        currentPageNumberTextView.setText(selectedPageNumber + 1 + "");
        GlideApp.with(this)
                .load(letterTemplateDataArrayList.get(selectedPageNumber).getThumbnailUrl())
                .placeholder(new ColorDrawable(ContextCompat.getColor(this, R.color.image_placeholder_color)))
                .into(letterPageView);
    }

    @Override
    public void onSuccess(String message) {
        // On success the overlay is hidden, a message is shown, the cart screen opens and this
        // screen finishes.
        displayLoadingProgressBar(false);
        showMessage(getString(R.string.moved_to_cart_success));
        startActivity(new Intent(LetterPreviewActivity.this, CartItemListActivity.class));
        finish();
    }

    @Override
    public void displayLoadingProgressBar(boolean isVisible) {
        if (isVisible)
            progressBarGroup.setVisibility(View.VISIBLE);
        else
            progressBarGroup.setVisibility(View.GONE);
    }

    @Override
    public void showMessage(String message) {
        // Only one snackbar is kept at a time. LENGTH_INDEFINITE means it stays until it is
        // dismissed or replaced.
        if (snackbar != null && snackbar.isShown()) {
            snackbar.dismiss();
        }
        snackbar = Snackbar.make(letterPageView, message,
                BaseTransientBottomBar.LENGTH_INDEFINITE);
        Utility.initializeSnackBar(snackbar, this);
        snackbar.show();
    }

    @Override
    public void showApiErrorMessage(String message) {
        if (snackbar != null && snackbar.isShown()) {
            snackbar.dismiss();
        }
        snackbar = Snackbar.make(letterPageView, message,
                BaseTransientBottomBar.LENGTH_INDEFINITE);
        Utility.initializeSnackBar(snackbar, this);
        // Retry closes the snackbar before asking the presenter to repeat the request.
        snackbar.setAction(R.string.retry, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                snackbar.dismiss();
                letterPreviewPresenter.retryApi();
            }
        });
        snackbar.show();
    }

    @Override
    protected void onPause() {
        onSavedInstanceIsCalled = false;
        super.onPause();
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        // Marks that state was saved, so the onDestroy that follows leaves the presenter attached.
        onSavedInstanceIsCalled = true;
        outState.putInt(SELECTED_PAGE_NUMBER, selectedPageNumber);
        // Overlay visibility is read from the view itself, not from isProgressBarVisible.
        outState.putBoolean(PROGRESS_BAR_VISIBLE, progressBarGroup.getVisibility() == View.VISIBLE);
        super.onSaveInstanceState(outState);
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // Hands the presenter to the next instance, where initializePresenter picks it up.
        return letterPreviewPresenter;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismisses an indefinite snackbar so it does not stay after the screen is destroyed.
        if (snackbar != null)
            snackbar.dismiss();

        // keep the presenter alive across configuration changes
        if (!onSavedInstanceIsCalled)
            letterPreviewPresenter.onDetachView();
    }
}
