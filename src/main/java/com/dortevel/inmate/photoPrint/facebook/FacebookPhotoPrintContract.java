/*
 * Pairs a view and a presenter for a Facebook photo-print image list. The view shows images, API
 * errors and a loading state. The presenter fetches images after setProperties receives the
 * extras, an offset and a page size, and it reports failed connections and exceptions.
 */
package com.dortevel.inmate.photoPrint.facebook;

import android.os.Bundle;

import com.dortevel.inmate.BasePresenter;
import com.dortevel.inmate.BaseView;
import com.dortevel.inmate.bean.PhotoPrintSelectedImagesList;

import java.util.ArrayList;

public interface FacebookPhotoPrintContract {
    interface View extends BaseView<FacebookPhotoPrintContract.Presenter> {
        void showApiErrorMessage(String errorMsg);

        void setImageList(ArrayList<PhotoPrintSelectedImagesList> photoPrintSelectedImagesLists);

        void displayLoadingProgressBar(boolean displayEnabled);
    }

    interface Presenter extends BasePresenter {

        void setView(FacebookPhotoPrintContract.View view);

        void fetchImages();

        void setProperties(Bundle extras, int offset, int limit);

        void onNoInternetConnection();

        void onException(Exception e);
    }
}
