/*
 * Links the album-photo screen to its presenter. The view receives image address lists, error
 * messages and progress-bar toggles. The presenter must be given its view and properties before
 * fetchImages loads photos.
 */
package com.dortevel.inmate.facebookImages.photoImages;

import android.os.Bundle;

import com.dortevel.inmate.BasePresenter;
import com.dortevel.inmate.BaseView;

import java.util.ArrayList;

public interface FacebookPhotoContract {

    interface View extends BaseView<Presenter> {
        void setImageList(ArrayList<String> albumImages);
        void showApiErrorMessage(String errorMessage);
        void displayLoadingProgressBar(boolean show);
    }

    interface Presenter extends BasePresenter {

        void setView(View view);
        void setProperties(Bundle facebookBundle, int offset, int limit);
        void fetchImages();
        void onNoInternetConnection();
        void onException(Exception e);

    }

}
