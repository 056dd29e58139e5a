package com.dortevel.inmate.instagramImages;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatDialog;

import com.dortevel.inmate.R;
import com.google.android.material.button.MaterialButton;

/**
 * Instagram's sign-in page in a full-screen WebView. When the page sends the user on to the app's
 * redirect URI, the dialog closes without loading it and hands that URL to the listener; closing
 * the dialog before that (its close button or back) reports it closed.
 */
class InstagramSignInDialog extends AppCompatDialog {

    interface RedirectListener {
        void onRedirect(String url);

        void onClosed();
    }

    private final String authorizeUrl;
    private final String redirectUri;
    private final RedirectListener redirectListener;

    InstagramSignInDialog(Context context, String authorizeUrl, String redirectUri, final RedirectListener redirectListener) {
        super(context);
        this.authorizeUrl = authorizeUrl;
        this.redirectUri = redirectUri;
        this.redirectListener = redirectListener;
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                redirectListener.onClosed();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_instagram_sign_in);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        final ProgressBar progressBar = findViewById(R.id.instagram_progress_bar);
        MaterialButton closeButton = findViewById(R.id.instagram_close_button);
        WebView webView = findViewById(R.id.instagram_web_view);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancel();
            }
        });
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            // Also reached for requests on newer systems: the WebResourceRequest variant hands
            // its URL to this one by default.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith(redirectUri)) {
                    dismiss();
                    redirectListener.onRedirect(url);
                    return true;
                }
                return false;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                progressBar.setVisibility(View.GONE);
            }
        });
        webView.loadUrl(authorizeUrl);
    }
}
