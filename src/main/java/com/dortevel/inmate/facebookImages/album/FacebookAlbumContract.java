/*
 * Pairs the album screen's view with its presenter. The presenter pushes the album list, loading
 * state, login-button visibility and error text into the view. The view configures the presenter's
 * page limit, pagination and target view before fetching.
 */
package com.dortevel.inmate.facebookImages.album;

import com.facebook.CallbackManager;
import com.dortevel.inmate.BasePresenter;
import com.dortevel.inmate.BaseView;
import com.dortevel.inmate.facebookImages.FbAlbumItem;

import java.util.ArrayList;

public interface FacebookAlbumContract {
    interface View extends BaseView<Presenter> {
        void setAlbumList(ArrayList<FbAlbumItem> albumList);

        void displayFacebookButton(boolean displayButton);

        void displayLoadingProgressBar(boolean display);

        void showApiErrorMessage(String message);

    }

    interface Presenter extends BasePresenter {
        /**
         * The shown fragments pass "10" for the preview strip and "100" for the full list.
         */
        void setLimit(String fetchNoOfImages);

        void onException(Exception e);

        void onFailure();

        void onNoInternetConnection();

        void fetchImages(CallbackManager facebookCallbackManager);

        void setPagination(boolean pagination);

        void setView(View view);

        void retryApi();
    }
}
