/*
 * Shows the cookie policy as HTML in a WebView, taking the markup from the fragment's cookiePolicy
 * argument, which PolicyActivity fills once the policy has loaded.
 */
package com.dortevel.inmate.policy;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.dortevel.inmate.R;

public class CookiePolicyFragment extends Fragment {

    private String cookie_policy, mimeType = "text/html", encoding = "utf-8";
    private WebView cookiePolicy;
    private View rootView;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_policy, container, false);
        cookiePolicy = rootView.findViewById(R.id.policy_data_view);
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            // loadData reads URL data, so '%' and '#' are escaped. Without arguments the field
            // stays null when it is passed to loadData.
            cookie_policy = bundle.getString("cookiePolicy", "").replace("%", "%25").replace("#", "%23");
        }
        // A plain WebViewClient keeps followed links inside this WebView instead of handing them
        // to another app.
        cookiePolicy.setWebViewClient(new WebViewClient());
        cookiePolicy.getSettings().setJavaScriptEnabled(true);
        cookiePolicy.setHorizontalScrollBarEnabled(false);
        cookiePolicy.setVerticalScrollBarEnabled(false);
        // Tints the WebView with the app background so blank areas match the screen.
        cookiePolicy.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.app_background));
        cookiePolicy.loadData(cookie_policy, mimeType, encoding);
        return rootView;
    }
}
