/*
 * Shows the terms-of-use HTML in a WebView and acts as the view half of the terms-of-use contract.
 * onCreate inflates the layout, builds the presenter, hands itself over as the view and then
 * starts the request. The presenter calls back into this screen to toggle the progress group, show
 * Snackbar messages or errors, and deliver the loaded terms, which are then rendered in the
 * WebView.
 */
package com.dortevel.inmate.termsOfUse;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.Group;
import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;
import com.dortevel.inmate.R;
import com.dortevel.inmate.bean.TermsOfUse;

public class TermsOfUseActivity extends AppCompatActivity implements TermsOfUseContract.View {

    private TextView tearmsHeadingTextView;
    private WebView termsOfUseWebView;
    private TermsOfUsePresenter termsOfUsePresenter;
    private Group progressBarGroup;
    private Toolbar toolbar;

    //WEB VIEW
    private String mimeType = "text/html";
    private String encoding = "utf-8";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        termsOfUsePresenter = new TermsOfUsePresenter();
        setContentView(R.layout.activity_term_of_use);
        toolbar = findViewById(R.id.terms_of_use_toolbar);
        setSupportActionBar(toolbar);
        tearmsHeadingTextView = findViewById(R.id.tearms_heading_text_view);
        termsOfUseWebView = findViewById(R.id.terms_of_use_description_text_view);
        progressBarGroup = findViewById(R.id.progress_bar_group);
        // setView, onAttachView and start must all run before makeTermsOfUseCall: they supply the
        // view, the CompositeDisposable used in onSubscribe and the NetworkCalls/Prefs used by the
        // request, and the request would hit null fields without them.
        termsOfUsePresenter.setView(this);
        termsOfUsePresenter.onAttachView();
        termsOfUsePresenter.start();
        // Hides the group up front; makeTermsOfUseCall shows it again only when a connection is
        // available, so offline it stays hidden behind the Snackbar.
        displayLoadingProgressBar(false);
        termsOfUsePresenter.makeTermsOfUseCall();
        // The toolbar's navigation icon behaves like the system back button.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

    }

    @Override
    public void onNoInternetConnection() {
        Snackbar.make(findViewById(android.R.id.content), R.string.internet_not_available, Snackbar.LENGTH_SHORT)
                .show();
    }

    @Override
    public void displayLoadingProgressBar(boolean isVisible) {
        if (isVisible) {
            progressBarGroup.setVisibility(View.VISIBLE);
        } else {
            progressBarGroup.setVisibility(View.GONE);
        }
    }

    @Override
    public void onException(Exception exception) {
        displayLoadingProgressBar(false);
        showMessage(exception.getMessage());
    }

    @Override
    public void showMessage(String message) {
        Snackbar
                .make(
                        findViewById(android.R.id.content),
                        message,
                        Snackbar.LENGTH_SHORT
                )
                .show();
    }

    @Override
    public void onSucessfulMessage(TermsOfUse termsOfUse) {
        // A null terms object is ignored; the presenter has already hidden the progress group
        // before calling here.
        if (termsOfUse != null) {
            String mTermsOfUse = termsOfUse.getContent();
            // A plain WebViewClient makes links inside the terms load in this WebView instead of
            // being handed to another app.
            termsOfUseWebView.setWebViewClient(new WebViewClient());
            WebSettings webSettings = termsOfUseWebView.getSettings();
            webSettings.setJavaScriptEnabled(true);
            termsOfUseWebView.setVerticalScrollBarEnabled(false);
            termsOfUseWebView.setBackgroundColor(ContextCompat.getColor(this,R.color.app_background));
            // loadData reads the content as URL data, so '%' and '#' are escaped to reach the
            // page as text.
            termsOfUseWebView.loadData(mTermsOfUse.replace("%", "%25").replace("#", "%23"), mimeType, encoding);
            displayLoadingProgressBar(false);
        }
    }

    /**
     * The presenter is created and kept in onCreate, so this contract hook does nothing.
     */
    @Override
    public void setPresenter(TermsOfUseContract.Presenter presenter) {

    }
}
