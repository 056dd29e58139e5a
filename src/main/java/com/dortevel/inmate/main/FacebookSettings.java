package com.dortevel.inmate.main;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.dortevel.inmate.R;
import com.facebook.FacebookSdk;

/**
 * Applies, at process start, the Facebook SDK settings that the SDK takes from code rather than
 * from the manifest: its domain (settings_facebook.xml). The manifest declares it as a provider
 * so that it runs before any screen, as the SDK's own FacebookInitProvider does; it serves no
 * data.
 */
public class FacebookSettings extends ContentProvider {

    @Override
    public boolean onCreate() {
        FacebookSdk.setFacebookDomain(getContext().getString(R.string.facebook_domain));
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
