/*
 * Pairs the photo-print view and presenter for MVP. The presenter fetches a saved collage by ID,
 * posts collage data, and offers retry and error handlers. The view gets loading state, error
 * messages, the selected image list, upload success or failure, and the posted collage.
 */
package com.dortevel.inmate.photoPrint;

import com.dortevel.inmate.BasePresenter;
import com.dortevel.inmate.bean.PhotoPrint;
import com.dortevel.inmate.bean.PhotoPrintData;
import com.dortevel.inmate.bean.PhotoPrintSelectedImagesList;

import java.util.ArrayList;

/**
 * Contract class between View and presenter for MVP Pattern.
 */
public interface PhotoPrintContract {

    interface View {
        void displayLoadingProgressBar(boolean visible);

        void showApiErrorMessage(String errorMessage);

        void onFetchingEditPhotoPrintInfo(PhotoPrintData photoPrintData);

        void setList(ArrayList<PhotoPrintSelectedImagesList> photoPrintSelectedImagesList);

        void updateList();

        void showNoInternetConnectionLayout();

        void successfulCollagePost(PhotoPrint response);

        void uploadALLSuccess(ArrayList<PhotoPrintSelectedImagesList> photoPrintImages);

        void viewImageUploadFail();
    }

    interface Presenter extends BasePresenter {
        void setView(View view);

        /**
         * The collage ID selects which saved photo print to load.
         */
        void makePhotoPrintDataCall(String collageId);

        void makeSavedPictureCollage(String collageId, String collageData);

        void retryApi();

        void onException(Exception e);

        void onNoInternetConnection();

        void onFailure();
    }
}
