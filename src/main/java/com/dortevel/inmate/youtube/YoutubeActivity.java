package com.dortevel.inmate.youtube;

import android.os.Bundle;

import com.dortevel.inmate.web.WebScreen;

/**
 * Plays a home banner's video: the page at the "VIDEO_URL" extra, shown by WebScreen's WebView.
 */
public class YoutubeActivity extends WebScreen {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getIntent().putExtra("WEB_URL", getIntent().getStringExtra("VIDEO_URL"));
        super.onCreate(savedInstanceState);
    }
}
