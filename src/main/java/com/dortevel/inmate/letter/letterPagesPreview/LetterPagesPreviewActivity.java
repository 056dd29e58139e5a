/*
 * Shows a letter's pages as a horizontal, drag-reorderable strip with a large preview of the
 * selected page, lets the user choose color or black-and-white printing, and recomputes the price
 * from prices stored in Prefs. The letter comes from the launching Intent as a template page with
 * a title, a full Letter, or only an id that the presenter fetches, and saved state restores it
 * after recreation. Page selection, moves, additions, deletions and edits arrive through adapter
 * and subscriber callbacks, and each one refreshes the page counters, the preview image and the
 * price. The presenter is retained across configuration changes, and saving passes the letter on
 * to LetterPreviewActivity.
 */
package com.dortevel.inmate.letter.letterPagesPreview;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.snackbar.Snackbar;
import com.dortevel.inmate.R;
import com.dortevel.inmate.bean.Letter;
import com.dortevel.inmate.bean.LetterTemplateData;
import com.dortevel.inmate.data.Prefs;
import com.dortevel.inmate.letter.dragAndDrop.OnStartDragListener;
import com.dortevel.inmate.letter.dragAndDrop.SimpleItemTouchHelperCallback;
import com.dortevel.inmate.letter.letterEdit.LetterEditActivity;
import com.dortevel.inmate.letter.letterEdit.LetterEditContract;
import com.dortevel.inmate.letter.letterEdit.LetterEditPresenter;
import com.dortevel.inmate.letter.letterLayout.LetterPageLayoutSelectionActivity;
import com.dortevel.inmate.letter.letterPreview.LetterPreviewActivity;
import com.dortevel.inmate.util.Utility;
import com.dortevel.inmate.widget.GlideApp;

import java.util.ArrayList;

/**
 * This activity shows the pages of the letter and provides operations like editing a page,
 * deleting a page, reordering of pages etc
 */
public class LetterPagesPreviewActivity extends AppCompatActivity implements View.OnClickListener,
        PagesListAdapter.LetterPageSelectionListener, LetterEditContract.EditLetterObserver,
        LetterPagesPreviewContract.View, OnStartDragListener {

    private final String TAG = LetterPagesPreviewActivity.class.getSimpleName();

    /**
     * key associated with extra Intent data for the page type
     */
    private final String LETTER_PAGE_TYPE = "page_type";
    /**
     * key associated with extra Intent data for the letter name
     */
    private final String TITLE = "title";
    /**
     * key associated with extra Intent data
     */
    private final String PAGE = "page";
    /**
     * key associated with extra Intent data, passed to {@link LetterEditActivity}
     */
    private final String PAGE_INDEX = "page_index";
    /**
     * key associated with extra Intent data and saved state
     */
    private final String LETTER = "letter";
    private final String LETTER_TYPE = "letter_type";
    /**
     * Saving the current selected page number
     */
    private final String SELECTED_PAGE_NUMBER = "selected_page_number";
    private final String LETTER_PAGE_LIST = "letter_page_list";
    /**
     * Saved-state key for whether the loading overlay was showing, so that onCreate can show it
     * again after recreation.
     */
    private final String PROGRESS_BAR_VISIBLE = "progress_bar_visible";

    /**
     * Page-type values sent under LETTER_PAGE_TYPE: the first page of a letter is primary and
     * every other page is secondary.
     */
    private final int PRIMARY_PAGE = 1;
    private final int SECONDARY_PAGE = 2;

    private Toolbar toolbar;
    private ImageView letterPageImageView;
    private ImageView deleteCurrentPageIcon;
    private ImageView editCurrentPageIcon;
    /**
     * Holds the delete-confirmation dialog so that its button handlers can dismiss it.
     */
    private AppCompatDialog appCompatDialog;
    private TextView currentPageNumberTextView;
    private TextView totalNumberOfPagesTextView;
    private RadioButton coloredRadioButton;
    private RadioButton blackAndWhiteRadioButton;
    private MaterialButton nextButton;
    private RecyclerView pagesListRecyclerView;
    private FrameLayout progressBarGroup;
    private TextView priceLabelTextView;
    private TextView priceTextView;
    private ConstraintLayout noInternetContainer;
    private MaterialButton tryAgainButton;
    /**
     * The current indefinite error snackbar, kept so that a new error replaces it and onDestroy
     * can dismiss it.
     */
    private Snackbar snackbar;

    /**
     * Drag callback built over the adapter; it is given a new list size after each load, addition
     * and deletion.
     */
    private ItemTouchHelper.Callback callback;
    private ItemTouchHelper itemTouchHelper;
    private LetterPagesPreviewPresenter letterPagesPreviewPresenter;

    private PagesListAdapter pagesListAdapter;
    /**
     * Empty until an id arrives from the Intent or a loaded letter; a non-empty id with no letter
     * means the letter is fetched through the presenter.
     */
    private String letterId = "";
    /**
     * "0" means color and "1" means black and white, as the radio buttons and calculatePrice use
     * it; the default is color.
     */
    private String letterType = "0";
    /**
     * Page list read by onPageSelect for the large preview; it is replaced by the letter's own
     * list whenever a letter loads.
     */
    private ArrayList<LetterTemplateData> letterTemplateDataArrayList;

    /**
     * Zero-based index of the selected page, saved and restored so that the same index is passed
     * back to the adapter after recreation.
     */
    private int selectedPageNumber;
    private String letterName;
    private LetterTemplateData letterTemplateData;
    private Letter letter;
    private boolean isProgressBarVisible = false;
    /**
     * True when state was saved after the last onPause; onDestroy reads it to keep the retained
     * presenter attached.
     */
    private boolean onSavedInstanceIsCalled = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_letter_pages_preview);

        toolbar = findViewById(R.id.letter_pages_preview_toolbar);
        letterPageImageView = findViewById(R.id.letter_page_preview_holder);
        deleteCurrentPageIcon = findViewById(R.id.delete_icon);
        editCurrentPageIcon = findViewById(R.id.edit_icon);
        nextButton = findViewById(R.id.next_button);
        currentPageNumberTextView = findViewById(R.id.current_page_number_text_view);
        totalNumberOfPagesTextView = findViewById(R.id.total_number_of_pages_text_view);
        coloredRadioButton = findViewById(R.id.colored_radio_button);
        blackAndWhiteRadioButton = findViewById(R.id.black_and_white_radio_button);
        pagesListRecyclerView = findViewById(R.id.pages_list);
        progressBarGroup = findViewById(R.id.progress_bar_view);
        priceLabelTextView = findViewById(R.id.price_text_view_heading);
        priceTextView = findViewById(R.id.price_text_view_value);
        noInternetContainer = findViewById(R.id.no_internet_view_container);
        tryAgainButton = findViewById(R.id.try_again_button);

        letterTemplateDataArrayList = new ArrayList<>();

        pagesListRecyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        pagesListAdapter = new PagesListAdapter(this, this);
        pagesListRecyclerView.setAdapter(pagesListAdapter);

        callback = new SimpleItemTouchHelperCallback(pagesListAdapter);
        itemTouchHelper = new ItemTouchHelper(callback);
        itemTouchHelper.attachToRecyclerView(pagesListRecyclerView);

        LetterEditPresenter.getInstance().registerSubscriber(this);

        // The Intent is read first, so saved state, read next, overrides the letter and the
        // selected page.
        getValueFromIntent();
        getValueFromSaveInstanceState(savedInstanceState);

        if (isProgressBarVisible)
            progressBarGroup.setVisibility(View.VISIBLE);

        setListeners();
        // Must run after both reads, because it fills the adapter from whichever of the letter or
        // the template page was found.
        setListInAdapter();

        // Runs last, because it may start a fetch that depends on the letterId set above.
        initializePresenter();
    }

    /**
     * Picks one launch mode in priority order: a title means a new letter begun from one template
     * page, otherwise a full Letter, otherwise just an id to fetch. For example, an Intent that
     * carries both a title and a letter id takes the template branch and leaves letterId empty.
     */
    private void getValueFromIntent() {
        if (getIntent() != null) {
            if (getIntent().getStringExtra(TITLE) != null) {
                letterName = getIntent().getStringExtra(TITLE);
                if (letterName != null)
                    toolbar.setTitle(letterName);
                letterTemplateData = getIntent().getParcelableExtra(PAGE);
            } else if (getIntent().getParcelableExtra(LETTER) != null)
                letter = getIntent().getParcelableExtra(LETTER);
            else if (getIntent().getStringExtra("letter_id") != null)
                letterId = getIntent().getStringExtra("letter_id");
        }
    }

    /**
     * Replaces the Intent's letter with the saved one. onSaveInstanceState always writes a letter,
     * so a new letter begun from a template comes back here as a Letter.
     */
    private void getValueFromSaveInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            letter = savedInstanceState.getParcelable(LETTER);
            selectedPageNumber = savedInstanceState.getInt(SELECTED_PAGE_NUMBER);
            isProgressBarVisible = savedInstanceState.getBoolean(PROGRESS_BAR_VISIBLE);
        }
    }

    private void setListeners() {
        coloredRadioButton.setOnClickListener(this);
        blackAndWhiteRadioButton.setOnClickListener(this);
        deleteCurrentPageIcon.setOnClickListener(this);
        editCurrentPageIcon.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        tryAgainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retries the fetch with the id kept from the Intent or from a loaded letter.
                letterPagesPreviewPresenter.callGetLetterApi(letterId);
            }
        });
    }

    /**
     * A letter from the Intent, saved state or a fetch takes precedence over a template page. In
     * the template case the list starts with that one page, so the price is just the base price
     * for the current type.
     */
    private void setListInAdapter() {
        if (letter != null) {
            setLetterProperties();
            pagesListAdapter.onPageSelect(selectedPageNumber);
        } else if (letterTemplateData != null) {
            letterName = getIntent().getStringExtra(TITLE);
            if (letterName != null)
                toolbar.setTitle(letterName);
            letterPageImageView.setImageURI(Uri.parse(letterTemplateData.getThumbnailUrl()));
            letterTemplateDataArrayList.add(letterTemplateData);
            pagesListAdapter.addList(letterTemplateDataArrayList);
            calculatePrice(pagesListAdapter.getPagesList().size(), letterType.equals("0"));
        }
    }

    /**
     * Reuses the presenter kept over a configuration change; only a newly created one is attached
     * and started. The view is set in both cases, because the retained presenter still refers to
     * the old activity instance.
     */
    private void initializePresenter() {
        letterPagesPreviewPresenter = (LetterPagesPreviewPresenter) getLastCustomNonConfigurationInstance();

        if (letterPagesPreviewPresenter == null) {
            letterPagesPreviewPresenter = new LetterPagesPreviewPresenter();
            letterPagesPreviewPresenter.onAttachView();
            letterPagesPreviewPresenter.start();
        }

        letterPagesPreviewPresenter.setView(this);
        // Fetches only when nothing is loaded yet but an id is known; the result arrives in
        // onFetchingLetter or in an error callback.
        if (letter == null && !letterId.isEmpty())
            letterPagesPreviewPresenter.callGetLetterApi(letterId);
    }

    /**
     * Set the letter's properties:
     * * letterName
     * * letterId
     * * letterType
     * * letterThumbnail
     * * letterTemplateData
     */
    private void setLetterProperties() {
        // An exception here, for instance from get(0) on an empty page list or from parseInt on a
        // non-numeric type, is printed and stops the steps that follow it.
        try {
            letterTemplateDataArrayList = letter.getLetterTemplateDataArrayList();
            ((SimpleItemTouchHelperCallback) callback).setListSize(letterTemplateDataArrayList.size());
            toolbar.setTitle(letter.getLetterName());
            letterName = letter.getLetterName();
            letterId = letter.getLetterId();
            letterType = letter.getLetterType();
            totalNumberOfPagesTextView.setText(String.valueOf(letterTemplateDataArrayList.size()));
            // The first page always goes into the large preview when a letter loads.
            GlideApp.with(this)
                    .load(letterTemplateDataArrayList.get(0).getThumbnailUrl())
                    .placeholder(new ColorDrawable(ContextCompat.getColor(this, R.color.image_placeholder_color)))
                    .into(letterPageImageView);
            letterTemplateDataArrayList = letter.getLetterTemplateDataArrayList();
            pagesListAdapter.addList(letterTemplateDataArrayList);
            // Type "0" checks color and "1" checks black and white, clearing the other button's
            // activated flag, which onClick checks before it switches type. Any other value leaves
            // the buttons as they are.
            if (Integer.parseInt(letterType) == 0) {
                coloredRadioButton.setChecked(true);
                blackAndWhiteRadioButton.setChecked(false);
                blackAndWhiteRadioButton.setActivated(false);
            } else if (Integer.parseInt(letterType) == 1) {
                blackAndWhiteRadioButton.setChecked(true);
                coloredRadioButton.setChecked(false);
                coloredRadioButton.setActivated(false);
            }
            calculatePrice(pagesListAdapter.getPagesList().size(), letterType.equals("0"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The toolbar arrow and the system back key both ask for confirmation; only Yes runs the
     * default back handling.
     */
    @Override
    public void onBackPressed() {
        AlertDialog.Builder builder = new AlertDialog.Builder(LetterPagesPreviewActivity.this);
        builder.setMessage(R.string.letter_exit_message);
        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                LetterPagesPreviewActivity.super.onBackPressed();
            }
        });
        builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.delete_icon:
                deletePagePopUp();
                break;
            case R.id.edit_icon: {
                // The page number is read back from the one-based counter text, so index
                // currentPageNumber - 1 is the page sent to the editor, and page 1 is edited as
                // the primary page.
                int currentPageNumber = Integer.parseInt(currentPageNumberTextView.getText().toString());
                Intent intent = new Intent(this, LetterEditActivity.class);
                intent.putExtra(PAGE_INDEX, currentPageNumber);
                intent.putExtra(PAGE, (Parcelable) pagesListAdapter.getPagesList().get(currentPageNumber - 1));
                intent.putExtra(LETTER_PAGE_TYPE, currentPageNumber == 1 ? PRIMARY_PAGE : SECONDARY_PAGE);
                startActivity(intent);
                break;
            }
            case R.id.colored_radio_button:
                // Switching type changes only letterType and the price; the pages stay as they are
                // until the letter is saved.
                if (!coloredRadioButton.isActivated()) {
                    letterType = "0";
                    coloredRadioButton.setChecked(true);
                    blackAndWhiteRadioButton.setChecked(false);
                    blackAndWhiteRadioButton.setActivated(false);
                    calculatePrice(pagesListAdapter.getPagesList().size(), letterType.equals("0"));
                }
                break;
            case R.id.black_and_white_radio_button:
                if (!blackAndWhiteRadioButton.isActivated()) {
                    letterType = "1";
                    blackAndWhiteRadioButton.setChecked(true);
                    coloredRadioButton.setChecked(false);
                    coloredRadioButton.setActivated(false);
                    calculatePrice(pagesListAdapter.getPagesList().size(), letterType.equals("0"));
                }
                break;
            case R.id.next_button:
                // Saves in the adapter's current order, so dragged reorderings are kept; the
                // presenter answers through onSavingLetter or an error callback.
                letterPagesPreviewPresenter.saveLetter(letterId, letterName, letterType, pagesListAdapter.getPagesList());
                break;
        }
    }

    /**
     * Shows the moved page's new position one-based; for example, index 2 is shown as 3.
     */
    @Override
    public void onItemMoved(int selectedPosition) {
        selectedPosition++;
        currentPageNumberTextView.setText(String.valueOf(selectedPosition));
    }

    /**
     * pageNumber arrives zero-based. It is stored unchanged for saved state, then shown one-based.
     * The first page gets no delete icon, so page 1 cannot be deleted from this screen.
     */
    @Override
    public void onPageSelect(int pageNumber, LetterTemplateData letterTemplateData) {
        selectedPageNumber = pageNumber;
        pageNumber++;
        currentPageNumberTextView.setText(String.valueOf(pageNumber));
        GlideApp.with(this)
                .load(letterTemplateDataArrayList.get(pageNumber - 1).getThumbnailUrl())
                .placeholder(new ColorDrawable(ContextCompat.getColor(this, R.color.image_placeholder_color)))
                .into(letterPageImageView);
        if (pageNumber - 1 == 0)
            deleteCurrentPageIcon.setVisibility(View.GONE);
        else
            deleteCurrentPageIcon.setVisibility(View.VISIBLE);
    }

    /**
     * At 40 or more pages adding is refused. At exactly 5 pages the user is first told that
     * further pages are charged. Otherwise the layout picker opens at once. For example, the sixth
     * page needs the dialog, while adding at 6 to 39 pages shows no warning.
     */
    @Override
    public void onAddNewPageClick() {
        if (pagesListAdapter.getPagesList().size() >= 40) {
            Snackbar.make(findViewById(R.id.content), R.string.letter_page_limit, Snackbar.LENGTH_SHORT).show();
        } else if (pagesListAdapter.getPagesList().size() == 5) {
            showAlertBox();
        } else {
            openScreenToAddNewPage();
        }
    }

    /**
     * The quoted per-page price follows the current type, black and white for "1" and color
     * otherwise; the dialog cannot be cancelled, and Ok continues to the layout picker.
     */
    private void showAlertBox() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        String colorPrice = Prefs.getInstance().getPictureLetterColorPagePrice();
        String price = letterType.equals("1") ? Prefs.getInstance().getPictureLetterBlackPagePrice() : colorPrice;
        builder.setMessage("$" + price + " will be charged for every new page after 5th page.")
                .setCancelable(false)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        openScreenToAddNewPage();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Opens the layout picker for a secondary page, since added pages never become page 1.
     */
    private void openScreenToAddNewPage() {
        Intent intent = new Intent(this, LetterPageLayoutSelectionActivity.class);
        intent.putExtra(LETTER_PAGE_TYPE, SECONDARY_PAGE);
        startActivity(intent);
    }

    /**
     * Appends the page and treats it as current: both counters show the new total (for example 3
     * pages become 4 of 4), the strip scrolls to the last item and the price is recomputed. The
     * delete icon is shown because the new page is never the first.
     */
    @Override
    public void onNewLetterPageAdded(LetterTemplateData newPage) {
        deleteCurrentPageIcon.setVisibility(View.VISIBLE);
        letterPageImageView.setImageURI(Uri.parse(newPage.getThumbnailUrl()));
        pagesListAdapter.addNewPageToList(newPage);
        ((SimpleItemTouchHelperCallback) callback).setListSize(pagesListAdapter.getItemCount() - 1);
        int currentPageNumber = pagesListAdapter.getPagesList().size();
        currentPageNumberTextView.setText(String.valueOf(currentPageNumber));
        totalNumberOfPagesTextView.setText(String.valueOf(currentPageNumber));

        pagesListRecyclerView.scrollToPosition(currentPageNumber - 1);
        calculatePrice(pagesListAdapter.getPagesList().size(), letterType.equals("0"));
    }

    /**
     * currentPageNumber is used as a one-based position in the shortened list; that page's
     * thumbnail goes into the preview, and the total and the price are refreshed.
     */
    @Override
    public void onPageDeleted(int currentPageNumber) {
        String thumbnail = pagesListAdapter.getPagesList().get(currentPageNumber - 1).getThumbnailUrl();
        if (currentPageNumber - 1 == 0)
            deleteCurrentPageIcon.setVisibility(View.GONE);
        GlideApp.with(this)
                .load(thumbnail)
                .placeholder(new ColorDrawable(ContextCompat.getColor(this, R.color.image_placeholder_color)))
                .into(letterPageImageView);
        ((SimpleItemTouchHelperCallback) callback).setListSize(pagesListAdapter.getItemCount() - 1);
        currentPageNumberTextView.setText(String.valueOf(currentPageNumber));
        totalNumberOfPagesTextView.setText(String.valueOf(pagesListAdapter.getPagesList().size()));
        calculatePrice(pagesListAdapter.getPagesList().size(), letterType.equals("0"));
    }

    /**
     * Replaces the edited page in place at its one-based number, so page 2 goes to index 1, then
     * redraws the whole strip.
     */
    @Override
    public void onCompletingPageEditing(int pageNumber, LetterTemplateData templateData) {
        pagesListAdapter.getPagesList().set(pageNumber - 1, templateData);
        letterPageImageView.setImageURI(Uri.parse(templateData.getThumbnailUrl()));
        currentPageNumberTextView.setText(String.valueOf(pageNumber));
        pagesListAdapter.notifyDataSetChanged();
    }

    /**
     * Yes deletes the page named in the counter, converted to a zero-based index, and the adapter
     * performs the removal. Both buttons dismiss through the stored dialog.
     */
    private void deletePagePopUp() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle(getString(R.string.warning));
        builder.setMessage(getString(R.string.delete_message));
        builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                int pageNumber = Integer.parseInt(currentPageNumberTextView.getText().toString());
                int index = pageNumber - 1;

                pagesListAdapter.deletePage(index);
                appCompatDialog.dismiss();
            }
        });

        builder.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                appCompatDialog.dismiss();
            }
        });

        appCompatDialog = builder.create();
        appCompatDialog.show();
    }

    /**
     * Hides the overlay, opens LetterPreviewActivity with the saved letter and finishes this
     * screen, so back does not return to it.
     */
    @Override
    public void onSavingLetter(Letter savedLetter) {
        displayLoadingProgressBar(false);
        Utility.showToast(getString(R.string.letter_saved));
        Intent intent = new Intent(this, LetterPreviewActivity.class);
        intent.putExtra(LETTER, savedLetter);
        startActivity(intent);
        finish();
    }

    /**
     * Replaces any current letter with the fetched one and rebuilds the title, type, pages,
     * preview and price from it.
     */
    @Override
    public void onFetchingLetter(Letter fetchedLetter) {
        noInternetContainer.setVisibility(View.GONE);
        letter = fetchedLetter;
        setLetterProperties();
    }

    @Override
    public void displayLoadingProgressBar(boolean isVisible) {
        if (isVisible)
            progressBarGroup.setVisibility(View.VISIBLE);
        else
            progressBarGroup.setVisibility(View.GONE);
    }

    @Override
    public void showNoInternetConnectionLayout() {
        displayLoadingProgressBar(false);
        noInternetContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Only one error snackbar shows at a time. It stays until Retry, which dismisses it and calls
     * the presenter's retryApi.
     */
    @Override
    public void showApiErrorMessage(String errorMessage) {
        if (snackbar != null && snackbar.isShown())
            snackbar.dismiss();
        snackbar = Snackbar.make(letterPageImageView, errorMessage, Snackbar.LENGTH_INDEFINITE);
        Utility.initializeSnackBar(snackbar, this);
        snackbar.setAction(R.string.retry, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                snackbar.dismiss();
                letterPagesPreviewPresenter.retryApi();
            }
        });
        snackbar.show();
    }

    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        itemTouchHelper.startDrag(viewHolder);
    }

    /**
     * The price is the type's base price plus the per-page price for every page after the fifth,
     * with both read from Prefs as strings. For example, with a color base of 5.00, a page price
     * of 0.50 and 8 pages: 5.00 + (8 - 5) * 0.50 = 6.50, shown as $6.50. Up to 5 pages cost only
     * the base price.
     */
    private void calculatePrice(int listSize, boolean isColor) {
        float basePrice, pagePrice;
        if (isColor) {
            basePrice = Float.parseFloat(Prefs.getInstance().getPictureLetterColorBasePrice());
            pagePrice = Float.parseFloat(Prefs.getInstance().getPictureLetterColorPagePrice());

            if (listSize > 5) {
                basePrice = basePrice + ((listSize - 5) * pagePrice);
            }
        } else {
            basePrice = Float.parseFloat(Prefs.getInstance().getPictureLetterBlackBasePrice());
            pagePrice = Float.parseFloat(Prefs.getInstance().getPictureLetterBlackPagePrice());

            if (listSize > 5) {
                basePrice = basePrice + ((listSize - 5) * pagePrice);
            }
        }
        // Formats to two decimals using the default locale.
        priceTextView.setText("$" + String.format("%.2f", basePrice));
    }

    @Override
    protected void onPause() {
        // Clears the flag so that onDestroy counts only a state save made after this pause.
        onSavedInstanceIsCalled = false;
        super.onPause();
    }

    /**
     * Always saves a Letter, building one from the name when only a template page was open, so
     * that recreation takes the letter branch of setListInAdapter. The current type and the
     * adapter's page order are written into it.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        onSavedInstanceIsCalled = true;
        if (letter == null) {
            letter = new Letter();
            letter.setLetterName(letterName);
        }
        letter.setLetterType(letterType);
        letter.setLetterTemplateDataArrayList(pagesListAdapter.getPagesList());
        outState.putBoolean(PROGRESS_BAR_VISIBLE, progressBarGroup.getVisibility() == View.VISIBLE);
        outState.putParcelable(LETTER, letter);
        outState.putInt(SELECTED_PAGE_NUMBER, selectedPageNumber);
        super.onSaveInstanceState(outState);
    }

    /**
     * Returns the presenter so that the recreated activity picks it up in initializePresenter
     * instead of creating a new one.
     */
    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        return letterPagesPreviewPresenter;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (snackbar != null)
            snackbar.dismiss();

        // The presenter is detached only when no state was saved after the last pause, which is
        // taken to mean the activity is ending rather than being recreated.
        if(!onSavedInstanceIsCalled){
            letterPagesPreviewPresenter.onDetachView();
        }
        // Unregisters in every case, because a recreated instance registers itself again in
        // onCreate.
        LetterEditPresenter.getInstance().unregisterSubscriber(this);
    }
}
