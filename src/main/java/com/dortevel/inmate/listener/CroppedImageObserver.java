/*
 * Receives crop results: a Uri on success, a string otherwise.
 */
package com.dortevel.inmate.listener;

import android.net.Uri;

public interface CroppedImageObserver {

    public void onCropImageSuccess(Uri croppedImageUri);

    public void onCropImageFail( String imageUri);
}
