/*
 * Shows the page whose address arrives in the launching intent's "WEB_URL" extra in a WebView with
 * JavaScript enabled. onCreate builds the view and loads the page, and onKeyDown then walks back
 * through that WebView's history before the back key is allowed to leave the screen.
 */
package com.dortevel.inmate.web;

import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.dortevel.inmate.R;

public class WebScreen extends AppCompatActivity {
    private String url = "";
    private WebView webView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_screen);
        url = getIntent().getStringExtra("WEB_URL");
        webView = findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false makes the WebView load every followed link itself rather than
                // hand it to another app.
                return false;
            }
        });
        webView.loadUrl(url);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
