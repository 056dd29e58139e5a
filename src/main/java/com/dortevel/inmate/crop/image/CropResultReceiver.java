/*
 * Keeps one shared list of crop-result observers, passes each crop success or failure to them in
 * registration order, and saves the cropped image URI string in Prefs, or an empty string on
 * failure.
 */
package com.dortevel.inmate.crop.image;

import android.net.Uri;

import com.dortevel.inmate.data.Prefs;
import com.dortevel.inmate.listener.CroppedImageObserver;
import com.dortevel.inmate.listener.CroppedImageSubscriber;

import java.util.ArrayList;
import java.util.List;

public class CropResultReceiver implements CroppedImageSubscriber {

    private static String TAG = "CropResultReceiver";

    private List<CroppedImageObserver> croppedImageObserverList = new ArrayList<>();
    /**
     * Created on the first getInstance call, so all callers share one observer list.
     */
    private static CropResultReceiver cropResultReceiver;

    public static CropResultReceiver getInstance() {
        if (cropResultReceiver == null) {
            cropResultReceiver = new CropResultReceiver();
        }

        return cropResultReceiver;
    }

    @Override
    public void registerObserver(CroppedImageObserver croppedImageObserver) {
        // Duplicates are skipped, so one result reaches each observer once.
        if (!croppedImageObserverList.contains(croppedImageObserver)) {
            croppedImageObserverList.add(croppedImageObserver);
        }
    }

    @Override
    public void unregisterObserver(CroppedImageObserver croppedImageObserver) {
        if (croppedImageObserverList.contains(croppedImageObserver)) {
            croppedImageObserverList.remove(croppedImageObserver);
        }
    }

    public void onCropSuccess(Uri resultUri) {
        // Prefs is written after each observer call, so with no observers registered the URI is
        // not saved.
        for (CroppedImageObserver croppedImageObserver : croppedImageObserverList) {
            croppedImageObserver.onCropImageSuccess(resultUri);
            Prefs.getInstance().setCroppedImageUrl(resultUri.toString());
        }
    }

    public void onCropFail(String errorMsg) {
        // The empty string is written only after an observer is told, so an empty list leaves
        // Prefs unchanged.
        for (CroppedImageObserver croppedImageObserver : croppedImageObserverList) {
            croppedImageObserver.onCropImageFail(errorMsg);
            Prefs.getInstance().setCroppedImageUrl("");
        }
    }
}
