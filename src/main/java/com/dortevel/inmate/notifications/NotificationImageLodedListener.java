/*
 * Callback through which an image loader hands back a loaded bitmap.
 */
package com.dortevel.inmate.notifications;

import android.graphics.Bitmap;

public interface NotificationImageLodedListener {
    void onImageLoaded(Bitmap bitmap);
}
