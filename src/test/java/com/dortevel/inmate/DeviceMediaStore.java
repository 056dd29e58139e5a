/*
 * Plays the device's media store for the app under test: the photos a test adds to the list come
 * back as cursor rows whose ids, paths and dates come from list positions. A single photo's bytes
 * open read-only by id, and any write throws. Ids run from 1 for the oldest photo, so a query's
 * rows and openFile agree on which file an id names.
 */
package com.dortevel.inmate;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

/**
 * The device's media store, played by the host (authority "media"): the photos a test put on the
 * device, with their _ID, file path (DATA) and DATE_ADDED, and their bytes.
 */
public class DeviceMediaStore extends ContentProvider {

    /** The photos on the device, oldest first; a photo's id is its position + 1. */
    static final List<File> photos = new ArrayList<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // With no projection, each row holds only _ID and DATA.
        String[] columns = projection != null ? projection : new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA};
        MatrixCursor cursor = new MatrixCursor(columns);
        // Any sort order containing DESC, in any case, reverses the rows.
        boolean newestFirst = sortOrder != null && sortOrder.toUpperCase().contains("DESC");
        for (int i = 0; i < photos.size(); i++) {
            // Example with three photos: ascending gives ids 1, 2, 3 and DESC gives 3, 2, 1.
            int id = newestFirst ? photos.size() - i : i + 1;
            // A uri ending in a number matches only that id; otherwise the first selection
            // argument, if any, picks an id and the selection text itself is ignored.
            boolean asked = isOneImage(uri) ? ContentUris.parseId(uri) == id
                    : selectionArgs == null || selectionArgs.length == 0 || selectionArgs[0].equals(String.valueOf(id));
            if (!asked) {
                continue;
            }
            Object[] row = new Object[columns.length];
            for (int c = 0; c < columns.length; c++) {
                switch (columns[c]) {
                    case MediaStore.Images.Media._ID: row[c] = id; break;
                    case MediaStore.Images.Media.DATA: row[c] = photos.get(id - 1).getAbsolutePath(); break;
                    // DATE_ADDED reuses the id, so a later photo always looks newer.
                    case MediaStore.Images.Media.DATE_ADDED: row[c] = id; break;
                    default: row[c] = null;
                }
            }
            cursor.addRow(row);
        }
        return cursor;
    }

    private boolean isOneImage(Uri uri) {
        String last = uri.getLastPathSegment();
        return last != null && last.matches("\\d+");
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // Id 1 opens photos[0], and the file opens read-only whatever mode is asked; an id outside
        // the list throws IndexOutOfBoundsException.
        return ParcelFileDescriptor.open(photos.get((int) ContentUris.parseId(uri) - 1), ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public String getType(Uri uri) {
        // Every uri reports JPEG, whatever the file holds.
        return "image/jpeg";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("the app only reads the media store");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("the app only reads the media store");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("the app only reads the media store");
    }
}
