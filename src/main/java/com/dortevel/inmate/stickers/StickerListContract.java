/*
 * Groups the interfaces that connect the sticker list screen to its presenter. The presenter loads
 * batches and reports errors, and the view displays them. A single StickerObserver, registered
 * through BorderSubscriber, receives the sticker the user picks.
 */
package com.dortevel.inmate.stickers;

import com.dortevel.inmate.BasePresenter;
import com.dortevel.inmate.BaseView;
import com.dortevel.inmate.bean.Sticker;
import com.dortevel.inmate.bean.StickerData;

public interface StickerListContract {

    interface Presenter extends BasePresenter {

        /**
         * The activity passes the number of stickers already loaded, and the presenter stores it
         * for retryApi and sends it as a string.
         */
        void makeStickerListCall(int pageNumber);

        void retryApi();

        void onNoInternetConnection();

        void onException(Exception exception);

        void onFailure();

        StickerObserver getStickerObserver();

        void setView(View view);


    }

    interface View extends BaseView<Presenter> {

        void onFetchingStickerData(StickerData stickerData);

        void displayLoadingProgressBar(boolean showProgress);

        void showMessage(String message);

        void showApiErrorMessage(String message);
    }

    /**
     * Receives the sticker chosen on the list screen.
     */
    interface StickerObserver {
        void onSelectingSticker(Sticker sticker);
    }

    interface BorderSubscriber {

        void registerSubscriber(StickerObserver observer);

        void unregisterSubscriber(StickerObserver observer);
    }
}
