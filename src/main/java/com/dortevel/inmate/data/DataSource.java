package com.dortevel.inmate.data;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.provider.MediaStore;

import com.dortevel.inmate.main.InmateApplication;

/**
 * Reads the device's photos from the MediaStore. Every cursor has the image _ID in column 0 and is
 * ordered newest first; the caller closes it.
 */
public class DataSource {
    private static DataSource dataSource;

    private static final String[] PROJECTION = {MediaStore.Images.Media._ID};
    private static final String NEWEST_FIRST = MediaStore.Images.Media.DATE_ADDED + " DESC";
    private static final int FIRST_IMAGES_COUNT = 10;

    private DataSource() {
    }

    public static DataSource getInstance() {
        if (dataSource == null) {
            dataSource = new DataSource();
        }
        return dataSource;
    }

    /**
     * The ten newest images for the horizontal strip; fewer when the gallery holds fewer. The rows
     * are copied into a cursor of their own, because the strip adapter sizes itself from
     * getCount().
     */
    public Cursor getFirstTenGalleryImages() {
        Cursor cursor = getImagesFromGallery();
        if (cursor == null) {
            return null;
        }
        MatrixCursor firstImages = new MatrixCursor(PROJECTION, FIRST_IMAGES_COUNT);
        while (firstImages.getCount() < FIRST_IMAGES_COUNT && cursor.moveToNext()) {
            firstImages.addRow(new Object[]{cursor.getLong(0)});
        }
        cursor.close();
        return firstImages;
    }

    /**
     * All images, newest first. Null when the media provider is not available.
     */
    public Cursor getImagesFromGallery() {
        return InmateApplication.getInstance().getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, PROJECTION, null, null, NEWEST_FIRST);
    }
}
