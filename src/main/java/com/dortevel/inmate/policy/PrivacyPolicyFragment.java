/*
 * Shows the privacy policy as HTML in a WebView, taking the markup from the fragment's
 * privacyPolicy argument set by PolicyActivity. It also blocks drag scrolling inside the WebView.
 */
package com.dortevel.inmate.policy;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.dortevel.inmate.R;

public class PrivacyPolicyFragment extends Fragment {

    private String privacy_policy, mimeType = "text/html", encoding = "utf-8";
    private WebView privacyPolicy;
    private View rootView;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_policy, container, false);
        privacyPolicy = rootView.findViewById(R.id.policy_data_view);
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            // loadData reads URL data, so '%' and '#' are escaped. Without arguments the field
            // stays null when it is passed to loadData.
            privacy_policy = bundle.getString("privacyPolicy", "").replace("%", "%25").replace("#", "%23");

        }
        // A plain WebViewClient keeps followed links inside this WebView instead of handing them
        // to another app.
        privacyPolicy.setWebViewClient(new WebViewClient());
        privacyPolicy.getSettings().setJavaScriptEnabled(true);
        privacyPolicy.setHorizontalScrollBarEnabled(false);
        privacyPolicy.setVerticalScrollBarEnabled(false);
        privacyPolicy.setScrollContainer(false);
        privacyPolicy.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.app_background));
        privacyPolicy.loadData(privacy_policy, mimeType, encoding);
        privacyPolicy.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true for ACTION_MOVE consumes drags before the WebView handles them,
                // so the WebView never scrolls its content. Taps and other actions pass through
                // because false is returned for them.
                return (event.getAction() == MotionEvent.ACTION_MOVE);
            }
        });
        return rootView;
    }
}
