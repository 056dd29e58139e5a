/*
 * Shows the FAQ list in a vertical RecyclerView, with a toolbar whose navigation button finishes
 * the screen. The activity creates FAQPresenter, binds itself to it and starts the request in
 * onCreate. The presenter then calls back to toggle the progress overlay, deliver the list or show
 * an indefinite error snackbar whose retry repeats the request. onDestroy detaches the presenter
 * so its pending requests are disposed.
 */
package com.dortevel.inmate.faq;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.dortevel.inmate.R;
import com.dortevel.inmate.bean.FAQ;
import com.dortevel.inmate.util.Utility;

import java.util.ArrayList;

public class FAQActivity extends AppCompatActivity implements FAQContract.View {

    private FAQPresenter faqPresenter;
    private Toolbar toolbar;
    private FrameLayout progressBarGroup;
    private RecyclerView faqRecyclerView;
    private FAQAdapter faqAdapter;
    private Snackbar snackbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_faq);

        // The order is required: setView gives the presenter its callback target, start creates
        // its network and Prefs helpers, and onAttachView creates the disposable container.
        // makeFAQCall relies on all three.
        faqPresenter = new FAQPresenter();
        faqPresenter.setView(this);
        faqPresenter.start();
        toolbar = findViewById(R.id.faq_toolbar);
        progressBarGroup = findViewById(R.id.progress_bar_view);
        faqRecyclerView = findViewById(R.id.faq_recycler_view);
        faqPresenter.onAttachView();
        faqPresenter.makeFAQCall();
        faqRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    public void setPresenter(FAQContract.Presenter presenter) {
    }

    /**
     * The progress overlay is hidden first. A null or empty list is shown as the generic error
     * with a retry action, not as an empty screen.
     */
    @Override
    public void onSuccessfulResponse(ArrayList<FAQ> faqArrayList) {
        displayLoadingProgressBar(false);

        if (faqArrayList != null && faqArrayList.size() > 0) {
            faqAdapter = new FAQAdapter(this, faqArrayList);
            faqRecyclerView.setAdapter(faqAdapter);
        }
        else {
            showApiErrorMessage(getString(R.string.something_went_wrong));
        }
    }

    @Override
    public void displayLoadingProgressBar(boolean shouldDisplay) {
        if (shouldDisplay) {
            progressBarGroup.setVisibility(View.VISIBLE);
        } else {
            progressBarGroup.setVisibility(View.GONE);
        }
    }

    @Override
    public void showApiErrorMessage(String message) {
        // Only one snackbar exists at a time. Retry calls retryApi, which repeats the full FAQ
        // request, then dismisses the bar.
        if (snackbar != null) {
            snackbar.dismiss();
        }

        snackbar = Snackbar.make(faqRecyclerView, message, Snackbar.LENGTH_INDEFINITE);
        Utility.initializeSnackBar(snackbar, this);

        snackbar.setAction(R.string.retry, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                faqPresenter.retryApi();
                snackbar.dismiss();
            }
        });

        snackbar.show();
    }

    /**
     * Dismissing the snackbar and detaching the presenter before super.onDestroy stops pending
     * requests from calling back into a destroyed activity.
     */
    @Override
    public void onDestroy() {
        if (snackbar != null) {
            snackbar.dismiss();
        }
        faqPresenter.onDetachView();
        super.onDestroy();
    }
}
