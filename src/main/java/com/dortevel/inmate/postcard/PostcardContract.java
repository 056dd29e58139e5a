/*
 * Defines the postcard screen's presenter and view as a pair: the presenter loads area data for an
 * area code and saves a postcard built from a template, border, text and front and back image
 * filter data, while the view receives the area response, loading state, no-connection state, save
 * results and API error messages.
 */
package com.dortevel.inmate.postcard;

import com.dortevel.inmate.BasePresenter;
import com.dortevel.inmate.bean.PostCardBorder;
import com.dortevel.inmate.bean.PostcardAreaResponse;
import com.dortevel.inmate.bean.PostcardTemplateData;

public interface PostcardContract {

    interface View {
        void onFetchingPostcardInfo(PostcardAreaResponse response);
        void displayLoadingProgressBar(boolean isEnable);
        void showNoInternetConnectionLayout();
        void onSuccessfulPostcardSave(PostcardAreaResponse response);
        void showApiErrorMessage(String message);
    }

    interface Presenter extends BasePresenter {
        void setView(PostcardContract.View postcardView);
        void onException(Exception e);
        void retryApi();
        void onNoInternetConnection();
        void onSuccessfulPostcardSave(String orderToken);
        void onFailure();
        void makePostcardDataCall(String areaCode);
        void savePostCard(String areaCode, String templateId, PostCardBorder postCardBorder, String postcardText, PostcardTemplateData frontImageFilterData, PostcardTemplateData backImageFilterData);
    }
}
