/*
 * Builds the pages of a letter into a JSON array, saves it to a server, and fetches a saved letter
 * back, reporting progress and errors to a view. saveLetter restarts at page 0, which goes through
 * the primary builders (these carry the address); later pages go through the secondary builders
 * (these may carry stickers), each chosen by layout type "1", "2" or "3". When a page's thumbnail
 * or image is a local path rather than an http url, the builder uploads it first, and the upload
 * observer writes the remote url back and re-runs that same builder, so a page is appended only
 * once its images are remote. After the last page, setNextLayoutJson sends the save call. A reply
 * with the expired-signature message sets authenticationFailed; on completion this triggers a
 * device login, stores the new token and replays the call recorded in apiCalled.
 */
package com.dortevel.inmate.letter.letterPagesPreview;

import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dortevel.inmate.R;
import com.dortevel.inmate.api.NetworkCalls;
import com.dortevel.inmate.bean.Address;
import com.dortevel.inmate.bean.ImageResponse;
import com.dortevel.inmate.bean.Letter;
import com.dortevel.inmate.bean.LetterResponse;
import com.dortevel.inmate.bean.LetterTemplateData;
import com.dortevel.inmate.bean.RegistrationResponse;
import com.dortevel.inmate.data.Prefs;
import com.dortevel.inmate.main.InmateApplication;
import com.dortevel.inmate.util.Constant;
import com.dortevel.inmate.util.Utility;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.lang.reflect.Type;
import java.net.SocketTimeoutException;
import java.util.ArrayList;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every observer below adds its Disposable to compositeDisposable and is observed on the Android
 * main thread. The shared page state (currentPagePosition, letterTemplateData, multipartImageType,
 * localImageUrl, apiCalled) is therefore advanced from those main-thread callbacks, with one step
 * starting the next.
 */
public class LetterPagesPreviewPresenter implements LetterPagesPreviewContract.Presenter,Constant{
    private LetterPagesPreviewContract.View view;
    private String TAG = LetterPagesPreviewPresenter.class.getSimpleName();
    private NetworkCalls networkCalls;
    private CompositeDisposable compositeDisposable;
    /**
     * Pages of the letter being saved, where index 0 is the primary page. Builders write each page
     * back after setting its id and any uploaded urls, and onFetchingLetter replaces the list with
     * the parsed pages of a fetched letter.
     */
    private ArrayList<LetterTemplateData> letterTemplateDataArrayList;
    /**
     * Holds one JSON object per built page, in page order. setJsonOfTemplates recreates it at the
     * start of each save, and its length is sent as the page count.
     */
    private JSONArray letterJsonArray;
    private Prefs sharedPreferences;
    /**
     * The page being built. The upload observer writes remote urls into this object before
     * re-running the builder, so it must still be the page whose file was uploaded.
     */
    private LetterTemplateData letterTemplateData;
    /**
     * localImageUrl keeps the path of the latest upload so retryApi can send it again, and
     * letterId is reused when a fetch is retried.
     */
    private String letterId,letterName,letterType,localImageUrl;
    private final String STICKERS = "stickers";
    /**
     * Index of the page being built. 0 selects the primary builders and any higher index selects
     * the secondary ones.
     */
    private int currentPagePosition = 0;
    /**
     * Set when a reply carries the expired-signature message. Each observer's onComplete checks it
     * to start refreshToken, and the refresh observer clears it.
     */
    private boolean authenticationFailed = false;
    /**
     * Records which call retryApi replays after a token refresh: MULTIPART_API, SAVE_LETTER_API or
     * GET_LETTER_API. It starts at -1, which retryApi handles like a fetch.
     */
    private int apiCalled = -1;
    /**
     * Records which builder started the current upload. Codes 1 to 6 mean a thumbnail and codes 7
     * to 9 mean a content image. The upload observer uses the code both to place the returned url
     * and to choose the builder to re-run.
     */
    private int multipartImageType = -1;
    private final int FIRST_PRIMARY_TEMPLATE_THUMBNAIL_MULTIPART = 1;
    private final int SECOND_PRIMARY_TEMPLATE_THUMBNAIL_MULTIPART = 2;
    private final int THIRD_PRIMARY_TEMPLATE_THUMBNAIL_MULTIPART = 3;
    private final int FIRST_SECONDARY_TEMPLATE_THUMBNAIL_MULTIPART = 4;
    private final int SECOND_SECONDARY_TEMPLATE_THUMBNAIL_MULTIPART = 5;
    private final int THIRD_SECONDARY_TEMPLATE_THUMBNAIL_MULTIPART = 6;
    private final int THIRD_PRIMARY_TEMPLATE_IMAGE_MULTIPART = 7;
    private final int SECOND_SECONDARY_TEMPLATE_IMAGE_MULTIPART = 8;
    private final int THIRD_SECONDARY_TEMPLATE_IMAGE_MULTIPART = 9;
    /**
     * Values for apiCalled. They share numbers with the multipart codes, but they are compared
     * only against apiCalled.
     */
    private final int MULTIPART_API = 1;
    private final int SAVE_LETTER_API = 2;
    private final int GET_LETTER_API = 3;
    /**
     * Thumbnail url sent with the save call. Only the primary builders set it, so the saved
     * letter's thumbnail is page 0's, after any upload has replaced a local path.
     */
    private String letterThumbnail;

    @Override
    public void setView(LetterPagesPreviewContract.View view) {
        this.view = view;
    }

    /**
     * Must run before any request is made, because networkCalls and sharedPreferences stay null
     * until then.
     */
    @Override
    public void start() {
        networkCalls = new NetworkCalls();
        sharedPreferences = Prefs.getInstance();
    }

    /**
     * Must run before any request is subscribed, because every observer's onSubscribe adds to this
     * container. It also replaces a container that onDetachView has disposed.
     */
    @Override
    public void onAttachView() {
        compositeDisposable = new CompositeDisposable();
    }

    /**
     * Stores the letter details used by the whole chain and restarts at page 0. The progress bar
     * stays visible until onSavingLetter, onFailure, onException or onNoInternetConnection hides
     * it.
     */
    @Override
    public void saveLetter(String letterId,String letterName,String letterType,ArrayList<LetterTemplateData> letterTemplateDataArrayList) {
        view.displayLoadingProgressBar(true);
        this.letterId = letterId;
        this.letterName = letterName;
        this.letterType = letterType;
        this.letterTemplateDataArrayList = letterTemplateDataArrayList;
        currentPagePosition = 0;
        setJsonOfTemplates();
    }

    private void setJsonOfTemplates() {
        // A fresh array for each save, so a repeated save carries no pages from an earlier run.
        letterJsonArray = new JSONArray();
        // The list must hold at least one page, since an empty list makes get(0) throw.
        letterTemplateData = letterTemplateDataArrayList.get(currentPagePosition);
        // Only page 0 starts here, and saveLetter has just set the index to 0. Later pages are
        // reached through setNextLayoutJson.
        if(currentPagePosition == 0)
            setJsonOfPrimaryTemplate();
    }


    private void setJsonOfPrimaryTemplate() {
        // Maps layout type "1", "2", "3" to index 0, 1, 2. Any other string leaves -1, so no
        // builder runs, nothing is appended and no call is made.
        int layoutIndex = -1;
        switch (letterTemplateData.getLayoutType()) {
            case "1":
                layoutIndex = 0;
                break;
            case "2":
                layoutIndex = 1;
                break;
            case "3":
                layoutIndex = 2;
                break;
        }
        switch (layoutIndex) {
            case 0:
                setJsonOfFirstPrimaryLayout();
                break;
            case 1:
                setJsonOfSecondPrimaryLayout();
                break;
            case 2:
                setJsonOfThirdPrimaryLayout();
                break;
        }
    }

    private void setJsonOfFirstPrimaryLayout() {
        // Page ids are 1-based positions, so page 0 gets id "1". When the builder re-runs after an
        // upload, it sets the same value again.
        letterTemplateData.setId(String.valueOf(currentPagePosition+1));
        String letterThumbnail = letterTemplateData.getThumbnailUrl();
        // Local images are uploaded first; building resumes once the remote url is known
        if(!letterThumbnail.isEmpty() && !letterThumbnail.contains("http")) {
            // A non-empty value without "http" is treated as a local file path. An empty thumbnail
            // skips the upload and is sent as an empty string. After the upload, this builder
            // re-runs and takes the else branch if the returned url contains "http".
            localImageUrl = letterThumbnail;
            multipartImageType = FIRST_PRIMARY_TEMPLATE_THUMBNAIL_MULTIPART;
            makeImageUrlCall(letterThumbnail);
        }
        else {
            // A JSONException from these puts is caught below without any report.
            // setNextLayoutJson is then not reached, so neither later pages nor the save call run.
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("id", letterTemplateData.getId());
                jsonObject.put("layout_type", letterTemplateData.getLayoutType());
                jsonObject.put("thumbnail", letterTemplateData.getThumbnailUrl());
                JSONObject componentData = new JSONObject();
                // Primary pages are the only ones that carry the recipient address. The first
                // layout carries nothing else in component_data.
                componentData.put("address", getAddressJson(letterTemplateData.getLetterComponentData().getAddress()));
                jsonObject.put("component_data", componentData);
                letterJsonArray.put(jsonObject);
                // this. is required because the local variable of the same name shadows the field.
                // The field supplies the save call's thumbnail argument.
                this.letterThumbnail = letterTemplateData.getThumbnailUrl();
                Log.e(TAG, letterJsonArray.toString());
                // Writing the page back means the list passed to the view in onSavingLetter holds
                // the assigned id and the remote urls.
                letterTemplateDataArrayList.set(currentPagePosition,letterTemplateData);
                // Moves to the next page, or after the last page, to the save call. Between
                // uploads the chain runs as plain nested calls on the current thread.
                setNextLayoutJson();
            } catch (JSONException e) {

            }
        }
    }

    /**
     * Same flow as the first primary layout. The page adds the background image id and url, plus
     * the message content and typeface, to the address.
     */
    private void setJsonOfSecondPrimaryLayout() {
        letterTemplateData.setId(String.valueOf(currentPagePosition+1));
        String letterThumbnail = letterTemplateData.getThumbnailUrl();
        if(!letterThumbnail.isEmpty() && !letterThumbnail.contains("http")) {
            localImageUrl = letterThumbnail;
            multipartImageType = SECOND_PRIMARY_TEMPLATE_THUMBNAIL_MULTIPART;
            makeImageUrlCall(letterThumbnail);
        }
        else {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("id", letterTemplateData.getId());
                jsonObject.put("layout_type", letterTemplateData.getLayoutType());
                jsonObject.put("thumbnail", letterTemplateData.getThumbnailUrl());
                JSONObject componentData = new JSONObject();
                componentData.put("address", getAddressJson(letterTemplateData.getLetterComponentData().getAddress()));

                JSONObject background = new JSONObject();
                background.put("id", letterTemplateData.getLetterComponentData().getBackgroundImage().getImageId());
                background.put("url", letterTemplateData.getLetterComponentData().getBackgroundImage().getImageUrl());
                componentData.put("background", background);

                JSONObject message = new JSONObject();
                message.put("content", letterTemplateData.getLetterComponentData().getLetterMessageResponse().getContent());
                message.put("typeface", letterTemplateData.getLetterComponentData().getLetterMessageResponse().getTypefaceId());
                componentData.put("message", message);

                jsonObject.put("component_data", componentData);
                letterJsonArray.put(jsonObject);
                this.letterThumbnail = letterTemplateData.getThumbnailUrl();
                Log.e(TAG, letterJsonArray.toString());
                letterTemplateDataArrayList.set(currentPagePosition,letterTemplateData);
                setNextLayoutJson();
            } catch (JSONException e) {

            }
        }
    }

    /**
     * A page here can hold two local files. The thumbnail is checked and uploaded first, then the
     * content image on the re-run, so the page is appended only on the pass where both are remote.
     */
    private void setJsonOfThirdPrimaryLayout() {
         letterTemplateData.setId(String.valueOf(currentPagePosition+1));
        String letterThumbnail = letterTemplateData.getThumbnailUrl();
        // Read before the thumbnail check, so getLetterImageResponse() must be non-null for this
        // layout even when only the thumbnail is local.
        String imageUrl = letterTemplateData.getLetterComponentData().getLetterImageResponse().getImageUrl();
        if(!letterThumbnail.isEmpty() && !letterThumbnail.contains("http")) {
            localImageUrl = letterThumbnail;
            multipartImageType = THIRD_PRIMARY_TEMPLATE_THUMBNAIL_MULTIPART;
            makeImageUrlCall(letterThumbnail);
        }
        else if(!imageUrl.isEmpty() && !imageUrl.contains("http")) {
            localImageUrl = imageUrl;
            multipartImageType = THIRD_PRIMARY_TEMPLATE_IMAGE_MULTIPART;
            makeImageUrlCall(imageUrl);
        }
        else {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("id", letterTemplateData.getId());
                jsonObject.put("layout_type", letterTemplateData.getLayoutType());
                jsonObject.put("thumbnail", letterTemplateData.getThumbnailUrl());
                JSONObject componentData = new JSONObject();
                componentData.put("address", getAddressJson(letterTemplateData.getLetterComponentData().getAddress()));
                JSONObject background = new JSONObject();
                background.put("id",letterTemplateData.getLetterComponentData().getBackgroundImage().getImageId());
                background.put("url",letterTemplateData.getLetterComponentData().getBackgroundImage().getImageUrl());
                componentData.put("background", background);
                JSONObject message = new JSONObject();
                message.put("content", letterTemplateData.getLetterComponentData().getLetterMessageResponse().getContent());
                message.put("typeface", letterTemplateData.getLetterComponentData().getLetterMessageResponse().getTypefaceId());
                componentData.put("message", message);
                JSONObject image = new JSONObject();
                image.put("url", letterTemplateData.getLetterComponentData().getLetterImageResponse().getImageUrl());
                componentData.put("image", image);
                jsonObject.put("component_data", componentData);
                letterJsonArray.put(jsonObject);
                Log.e(TAG, letterJsonArray.toString());
                this.letterThumbnail = letterTemplateData.getThumbnailUrl();
                letterTemplateDataArrayList.set(currentPagePosition,letterTemplateData);
                setNextLayoutJson();
            } catch (JSONException e) {

            }
        }
    }

    /**
     * Flattens an Address into the keys the save call sends. The state name goes under "name" and
     * the state initials under "initials", and address_book_id and address_type are always empty
     * strings. It returns null only if a put throws.
     */
    private JSONObject getAddressJson(Address address) {

        try {
            JSONObject addressJson = new JSONObject();
            addressJson.put("id", address.getAddressId());
            addressJson.put("uuid", address.getUuid());
            addressJson.put("f_name", address.getFirstName());
            addressJson.put("l_name", address.getLastName());
            addressJson.put("country_id", address.getCountryId());
            addressJson.put("country_name", address.getCountryName());
            addressJson.put("state_id", address.getStateId());
            addressJson.put("name", address.getStateName());
            addressJson.put("initials", address.getStateInitial());
            addressJson.put("city_id", address.getCityId());
            addressJson.put("city_name", address.getCityName());
            addressJson.put("zipCode", address.getZipCode());
            addressJson.put("street_address_line1", address.getStreetAddressLineOne());
            addressJson.put("street_address_line2", address.getStreetAddressLineTwo());
            addressJson.put("inmate_number", address.getInmateId());
            addressJson.put("facility_name",address.getFacilityName());
            addressJson.put("address_book_id","");
            addressJson.put("address_type","");
            return addressJson;
        } catch (JSONException e) {

        }

        return null;
    }

    /**
     * Builds pages 1 onward. Unlike setJsonOfTemplates, it reloads letterTemplateData from the
     * list for the new index. It uses the same layout-type mapping, so an unknown type builds
     * nothing and stops the chain.
     */
    private void setJsonSecondaryTemplate() {
        letterTemplateData = letterTemplateDataArrayList.get(currentPagePosition);
        int layoutIndex = -1;
        switch (letterTemplateData.getLayoutType()) {
            case "1":
                layoutIndex = 0;
                break;
            case "2":
                layoutIndex = 1;
                break;
            case "3":
                layoutIndex = 2;
                break;
        }
        switch (layoutIndex) {
            case 0:
                setJsonOfFirstSecondaryLayout();
                break;
            case 1:
                setJsonOfSecondSecondaryLayout();
                break;
            case 2:
                setJsonOfThirdSecondaryLayout();
                break;
        }
    }

    /**
     * The first secondary layout has message and background, plus stickers when present, but no
     * address or content image. Like every secondary builder, it leaves letterThumbnail unchanged.
     */
    private void setJsonOfFirstSecondaryLayout() {
        letterTemplateData.setId(String.valueOf(currentPagePosition+1));
        String letterThumbnail = letterTemplateData.getThumbnailUrl();
        if(!letterThumbnail.isEmpty() && !letterThumbnail.contains("http")) {
            localImageUrl = letterThumbnail;
            multipartImageType = FIRST_SECONDARY_TEMPLATE_THUMBNAIL_MULTIPART;
            makeImageUrlCall(letterThumbnail);
        }

        else {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("id", letterTemplateData.getId());
                jsonObject.put("layout_type", letterTemplateData.getLayoutType());
                jsonObject.put("thumbnail", letterTemplateData.getThumbnailUrl());
                JSONObject componentData = new JSONObject();


                JSONObject message = new JSONObject();
                message.put("content", letterTemplateData.getLetterComponentData().getLetterMessageResponse().getContent());
                message.put("typeface", letterTemplateData.getLetterComponentData().getLetterMessageResponse().getTypefaceId());
                componentData.put("message", message);

                JSONObject background = new JSONObject();
                background.put("id", letterTemplateData.getLetterComponentData().getBackgroundImage().getImageId());
                background.put("url", letterTemplateData.getLetterComponentData().getBackgroundImage().getImageUrl());
                componentData.put("background", background);

                // Stickers are sent only when the stickers response exists and its count string
                // parses to more than 0. The count must be a decimal integer string: "0" leaves
                // the key out and "2" adds it.
                if(letterTemplateData.getLetterComponentData().getLayoutStickersResponse() != null) {
                    if(Integer.parseInt(letterTemplateData.getLetterComponentData().getLayoutStickersResponse().getNoOfStickers()) > 0) {
                        // The stickers object is serialized with Gson and re-parsed into a
                        // JSONObject, so its keys follow the bean's Gson field names rather than
                        // names chosen here.
                        JSONObject stickersJson = new JSONObject(new Gson().toJson(letterTemplateData.getLetterComponentData().getLayoutStickersResponse()));
                        componentData.put(STICKERS,stickersJson);
                    }
                }

                jsonObject.put("component_data", componentData);
                letterJsonArray.put(jsonObject);
                Log.e(TAG, letterJsonArray.toString());
                // Secondary pages are written back with their id and uploaded urls, but
                // letterThumbnail still holds page 0's value for the save call.
                letterTemplateDataArrayList.set(currentPagePosition,letterTemplateData);
                setNextLayoutJson();
            } catch (JSONException e) {

            }
        }
    }

    /**
     * Works like the third primary layout, but without the address and with optional stickers. The
     * thumbnail is uploaded before the image, and each upload resumes this builder.
     */
    private void setJsonOfSecondSecondaryLayout() {
        letterTemplateData.setId(String.valueOf(currentPagePosition+1));
        String letterThumbnail = letterTemplateData.getThumbnailUrl();
        String imageUrl = letterTemplateData.getLetterComponentData().getLetterImageResponse().getImageUrl();
        if(!letterThumbnail.isEmpty() && !letterThumbnail.contains("http")) {
            localImageUrl = letterThumbnail;
            multipartImageType = SECOND_SECONDARY_TEMPLATE_THUMBNAIL_MULTIPART;
            makeImageUrlCall(letterThumbnail);
        }
        else if(!imageUrl.isEmpty() && !imageUrl.contains("http")) {
            localImageUrl = imageUrl;
            multipartImageType = SECOND_SECONDARY_TEMPLATE_IMAGE_MULTIPART;
            makeImageUrlCall(imageUrl);
        }
        else {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("id", letterTemplateData.getId());
                jsonObject.put("layout_type", letterTemplateData.getLayoutType());
                jsonObject.put("thumbnail", letterTemplateData.getThumbnailUrl());
                JSONObject componentData = new JSONObject();
                JSONObject background = new JSONObject();
                background.put("id", letterTemplateData.getLetterComponentData().getBackgroundImage().getImageId());
                background.put("url", letterTemplateData.getLetterComponentData().getBackgroundImage().getImageUrl());
                componentData.put("background", background);

                JSONObject message = new JSONObject();
                message.put("content", letterTemplateData.getLetterComponentData().getLetterMessageResponse().getContent());
                message.put("typeface", letterTemplateData.getLetterComponentData().getLetterMessageResponse().getTypefaceId());
                componentData.put("message", message);

                JSONObject image = new JSONObject();
                image.put("url", letterTemplateData.getLetterComponentData().getLetterImageResponse().getImageUrl());
                componentData.put("image", image);

                if(letterTemplateData.getLetterComponentData().getLayoutStickersResponse() != null) {
                    if(Integer.parseInt(letterTemplateData.getLetterComponentData().getLayoutStickersResponse().getNoOfStickers()) > 0) {
                        JSONObject stickersJson = new JSONObject(new Gson().toJson(letterTemplateData.getLetterComponentData().getLayoutStickersResponse()));
                        componentData.put(STICKERS,stickersJson);
                    }
                }

                jsonObject.put("component_data", componentData);
                letterJsonArray.put(jsonObject);
                Log.e(TAG, letterJsonArray.toString());
                letterTemplateDataArrayList.set(currentPagePosition,letterTemplateData);
                setNextLayoutJson();
            } catch (JSONException e) {

            }
        }
    }

    /**
     * Builds the same JSON shape as the second secondary layout. It differs only in recording
     * multipart codes 6 and 9 for its uploads.
     */
    private void setJsonOfThirdSecondaryLayout() {
        letterTemplateData.setId(String.valueOf(currentPagePosition+1));
        String letterThumbnail = letterTemplateData.getThumbnailUrl();
        String imageUrl = letterTemplateData.getLetterComponentData().getLetterImageResponse().getImageUrl();
        if(!letterThumbnail.isEmpty() && !letterThumbnail.contains("http")) {
            localImageUrl = letterThumbnail;
            multipartImageType = THIRD_SECONDARY_TEMPLATE_THUMBNAIL_MULTIPART;
            makeImageUrlCall(letterThumbnail);
        }
        else if(!imageUrl.isEmpty() && !imageUrl.contains("http")) {
            localImageUrl = imageUrl;
            multipartImageType = THIRD_SECONDARY_TEMPLATE_IMAGE_MULTIPART;
            makeImageUrlCall(imageUrl);
        } else {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("id", letterTemplateData.getId());
                jsonObject.put("layout_type", letterTemplateData.getLayoutType());
                jsonObject.put("thumbnail", letterTemplateData.getThumbnailUrl());
                JSONObject componentData = new JSONObject();
                JSONObject background = new JSONObject();
                background.put("id", letterTemplateData.getLetterComponentData().getBackgroundImage().getImageId());
                background.put("url", letterTemplateData.getLetterComponentData().getBackgroundImage().getImageUrl());
                componentData.put("background", background);

                JSONObject message = new JSONObject();
                message.put("content", letterTemplateData.getLetterComponentData().getLetterMessageResponse().getContent());
                message.put("typeface", letterTemplateData.getLetterComponentData().getLetterMessageResponse().getTypefaceId());
                componentData.put("message", message);

                JSONObject image = new JSONObject();
                image.put("url", letterTemplateData.getLetterComponentData().getLetterImageResponse().getImageUrl());
                componentData.put("image", image);

                if(letterTemplateData.getLetterComponentData().getLayoutStickersResponse() != null) {
                    if(Integer.parseInt(letterTemplateData.getLetterComponentData().getLayoutStickersResponse().getNoOfStickers()) > 0) {
                        JSONObject stickersJson = new JSONObject(new Gson().toJson(letterTemplateData.getLetterComponentData().getLayoutStickersResponse()));
                        componentData.put(STICKERS,stickersJson);
                    }
                }

                jsonObject.put("component_data", componentData);
                letterJsonArray.put(jsonObject);
                Log.e(TAG, letterJsonArray.toString());
                letterTemplateDataArrayList.set(currentPagePosition,letterTemplateData);
                setNextLayoutJson();
            } catch (JSONException e) {

            }
        }
    }

    /**
     * Sends the whole letter: the page array as a string plus its length, the primary thumbnail,
     * the letter type and a fixed "2" argument. Recording SAVE_LETTER_API first lets retryApi
     * resend the same array after a token refresh without rebuilding the pages.
     */
    private void makeSaveLetterCall() {
        apiCalled = SAVE_LETTER_API;
        if(Utility.isInternetConnectionAvailable()) {
            view.displayLoadingProgressBar(true);
            Log.e(TAG, letterJsonArray.toString());

            // The request runs on a new thread and the result is observed on the main thread, so
            // the observer can update the view directly.
            networkCalls.makeSavedLetterCall(sharedPreferences.getRegistrationToken(),sharedPreferences.getUUID(),letterId,letterName,letterThumbnail,"2",letterJsonArray.length(),letterJsonArray.toString(),letterType)
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(generateSaveLetterNetworkApiObserver());
        }
        else
            onNoInternetConnection();
    }

    private Observer<LetterResponse> generateSaveLetterNetworkApiObserver() {
        return new Observer<LetterResponse>() {
            @Override
            public void onSubscribe(Disposable d) {
                compositeDisposable.add(d);
            }

            @Override
            public void onNext(LetterResponse letterResponse) {
                // A success result hands the saved letter to the view and logs the analytics
                // event. An expired-signature message only sets the flag, and onComplete then
                // starts the refresh. Any other reply shows the generic error.
                if(letterResponse != null && letterResponse.getResponse().getResult().equals("success")) {
                     onSavingLetter(letterResponse.getLetterData().getLetter());
                     saveLetterFirebaseAnalytics(letterResponse.getLetterData().getLetter().getLetterId(),letterResponse.getLetterData().getLetter().getLetterName());
                }
                else if(letterResponse.getLetterData().getMessage() != null && letterResponse.getLetterData().getMessage().equals("Signature has expired.")){
                    authenticationFailed = true;
                }
                else
                    onFailure();

            }

            @Override
            public void onError(Throwable e) {
                // onError ends the stream without onComplete, so on this path there is no clear
                // and no token refresh.
                onException((Exception) e);
            }

            @Override
            public void onComplete() {
                // clear disposes the tracked subscriptions but, unlike dispose, leaves the
                // container usable for the next call.
                compositeDisposable.clear();
                if(authenticationFailed)
                    refreshToken();

            }
        };
    }

    /**
     * Fetches a saved letter by id, storing the id so a retry after a token refresh asks for the
     * same letter. Without a connection it shows the no-connection layout instead of the error
     * message the other calls use.
     */
    @Override
    public void callGetLetterApi(String letterId) {
        apiCalled = GET_LETTER_API;
        this.letterId = letterId;
        if(Utility.isInternetConnectionAvailable()) {
            view.displayLoadingProgressBar(true);
            networkCalls.makeGetLetterCall(sharedPreferences.getRegistrationToken(),sharedPreferences.getUUID(),this.letterId)
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(generateGetLetterNetworkApiObserver());
        }
        else
            view.showNoInternetConnectionLayout();
    }

    private Observer<LetterResponse> generateGetLetterNetworkApiObserver() {
        return new Observer<LetterResponse>() {
            @Override
            public void onSubscribe(Disposable d) {
                compositeDisposable.add(d);
            }

            @Override
            public void onNext(LetterResponse letterResponse) {
                // Reply handling is the same as in the save observer, except that success goes to
                // onFetchingLetter.
                if(letterResponse != null && letterResponse.getResponse().getResult().equals("success")) {
                    Log.e(TAG, "letter saved");
                    Log.e(TAG, "letter Id: " + letterResponse.getLetterData().getLetter().getLetterId());
                    onFetchingLetter(letterResponse.getLetterData().getLetter());
                }
                else if(letterResponse.getLetterData().getMessage() != null && letterResponse.getLetterData().getMessage().equals("Signature has expired."))
                    authenticationFailed = true;
                else
                    onFailure();
            }

            @Override
            public void onError(Throwable e) {
                onException((Exception) e);
            }

            @Override
            public void onComplete() {
                compositeDisposable.clear();
                if (authenticationFailed)
                    refreshToken();
            }
        };
    }

    private void makeImageUrlCall(String imageUrl) {
        apiCalled = MULTIPART_API;
        localImageUrl = imageUrl;
        if(Utility.isInternetConnectionAvailable()) {
            view.displayLoadingProgressBar(true);

            File file = new File(Uri.parse(imageUrl).getPath());
            MultipartBody.Part filePart = MultipartBody.Part.createFormData("image", file.getName(), RequestBody.create(MediaType.parse("image/*"), file));

            networkCalls.makeImageMultipartCall(sharedPreferences.getRegistrationToken(),filePart)
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(generateImageNetworkApiObserver());
        }
        else
            onNoInternetConnection();
    }


    private Observer<ImageResponse> generateImageNetworkApiObserver() {
        return new Observer<ImageResponse>() {
            // A flag held by each observer, so every upload starts with false. onComplete re-runs
            // a builder only if this upload succeeded.
            private boolean imageUploaded = false;

            @Override
            public void onSubscribe(Disposable d) {
                compositeDisposable.add(d);
            }

            @Override
            public void onNext(ImageResponse imageResponse) {
                    if(imageResponse != null && imageResponse.getImageUrl() != null) {
                        if(imageResponse.getResponse().getResult().equals("success")) {
                            String url = imageResponse.getImageUrl().getUrl();
                            Log.e(TAG, "imageUrl: " + url);
                            imageUploaded = true;
                            // The code decides where the remote url goes: 1 to 6 replace the page
                            // thumbnail, and 7 to 9 replace the content image. letterTemplateData
                            // is still the uploading page, because nothing else advances the chain
                            // while the upload runs.
                            switch (multipartImageType) {
                                case FIRST_PRIMARY_TEMPLATE_THUMBNAIL_MULTIPART:
                                case SECOND_PRIMARY_TEMPLATE_THUMBNAIL_MULTIPART:
                                case THIRD_PRIMARY_TEMPLATE_THUMBNAIL_MULTIPART:
                                case FIRST_SECONDARY_TEMPLATE_THUMBNAIL_MULTIPART:
                                case SECOND_SECONDARY_TEMPLATE_THUMBNAIL_MULTIPART:
                                case THIRD_SECONDARY_TEMPLATE_THUMBNAIL_MULTIPART:
                                    letterTemplateData.setThumbnailUrl(url);
                                    break;

                                case THIRD_PRIMARY_TEMPLATE_IMAGE_MULTIPART:
                                case SECOND_SECONDARY_TEMPLATE_IMAGE_MULTIPART:
                                case THIRD_SECONDARY_TEMPLATE_IMAGE_MULTIPART:
                                    letterTemplateData.getLetterComponentData().getLetterImageResponse().setImageUrl(url);
                                    break;
                            }
                        }
                        else if(imageResponse.getImageUrl().getMessage() != null && imageResponse.getImageUrl().getMessage().equals("Signature has expired.")) {
                            authenticationFailed = true;
                        }
                        else
                            onFailure();
                    }
                    else
                        onFailure();
            }

            @Override
            public void onError(Throwable e) {
                onException((Exception) e);
            }

            @Override
            public void onComplete() {
                // The expired-signature case comes first. After the refresh, retryApi repeats this
                // upload with the same code, and that upload's completion resumes the page.
                compositeDisposable.clear();
                if(authenticationFailed)
                    refreshToken();
                else if(imageUploaded) {
                    // Rebuild the page whose image was just uploaded
                    switch (multipartImageType) {
                        // Each code resumes the builder that started it, so codes 3 and 7 both
                        // re-run setJsonOfThirdPrimaryLayout. The re-run sees the remote url and
                        // either uploads the page's next local file or appends the page and moves
                        // on.
                        case FIRST_PRIMARY_TEMPLATE_THUMBNAIL_MULTIPART:
                            setJsonOfFirstPrimaryLayout();
                            break;
                        case SECOND_PRIMARY_TEMPLATE_THUMBNAIL_MULTIPART:
                            setJsonOfSecondPrimaryLayout();
                            break;
                        case THIRD_PRIMARY_TEMPLATE_THUMBNAIL_MULTIPART:
                        case THIRD_PRIMARY_TEMPLATE_IMAGE_MULTIPART:
                            setJsonOfThirdPrimaryLayout();
                            break;
                        case FIRST_SECONDARY_TEMPLATE_THUMBNAIL_MULTIPART:
                            setJsonOfFirstSecondaryLayout();
                            break;
                        case SECOND_SECONDARY_TEMPLATE_THUMBNAIL_MULTIPART:
                        case SECOND_SECONDARY_TEMPLATE_IMAGE_MULTIPART:
                            setJsonOfSecondSecondaryLayout();
                            break;
                        case THIRD_SECONDARY_TEMPLATE_THUMBNAIL_MULTIPART:
                        case THIRD_SECONDARY_TEMPLATE_IMAGE_MULTIPART:
                            setJsonOfThirdSecondaryLayout();
                            break;
                    }
                }
            }
        };
    }

    /**
     * Logs the device in again with its unique id to get a fresh registration token. It is reached
     * only from an observer's onComplete after an expired-signature reply.
     */
    private void refreshToken() {
        if(Utility.isInternetConnectionAvailable()) {
            view.displayLoadingProgressBar(true);
            networkCalls.makeLoginDeviceCall(Utility.getDeviceUniqueId())
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(refreshTokenNetworkApiObserver());
        }
        else
            onNoInternetConnection();
    }

    private Observer<RegistrationResponse> refreshTokenNetworkApiObserver() {
        return new Observer<RegistrationResponse>() {
            @Override
            public void onSubscribe(Disposable d) {
                compositeDisposable.add(d);
            }

            @Override
            public void onNext(RegistrationResponse registrationResponse) {
                // Only a reply with a non-null token clears authenticationFailed and stores the
                // token. A null reply or null token leaves the flag set, and onComplete turns that
                // into onFailure.
                if(registrationResponse != null) {
                    if(registrationResponse.getDeviceRegistrationToken() != null) {
                        authenticationFailed = false;
                        sharedPreferences.saveRegistrationToken(registrationResponse.getDeviceRegistrationToken());
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                // Clears the flag so the next call starts without a pending refresh. No retry
                // follows, because onComplete is not called after onError.
                authenticationFailed = false;
                onException((Exception) e);
            }

            @Override
            public void onComplete() {
                compositeDisposable.clear();
                // Example: a save reply says "Signature has expired.", the save onComplete calls
                // refreshToken, and a token reply clears the flag. This branch then calls
                // retryApi, which sees SAVE_LETTER_API and resends the same page array with the
                // new token read from preferences.
                if(!authenticationFailed)
                    retryApi();
                else {
                    // Resets the flag before reporting, so the next call starts without a pending
                    // refresh.
                    authenticationFailed = false;
                    onFailure();
                }
            }
        };
    }


    /**
     * Attaches the letter type and the page list, which now holds page ids and remote urls, to the
     * server's Letter before passing it to the view.
     */
    @Override
    public void onSavingLetter(Letter letter) {
        view.displayLoadingProgressBar(false);
        letter.setLetterType(letterType);
        letter.setLetterTemplateDataArrayList(letterTemplateDataArrayList);
        view.onSavingLetter(letter);
    }

    @Override
    public void onFetchingLetter(Letter letter) {
        view.displayLoadingProgressBar(false);
        // The TypeToken keeps the generic element type, so Gson builds an
        // ArrayList<LetterTemplateData> and not a list of maps. The parsed list also replaces
        // letterTemplateDataArrayList.
        Type listType = new TypeToken<ArrayList<LetterTemplateData>>(){}.getType();
        letterTemplateDataArrayList = new Gson().fromJson(letter.getLetterTemplateDataString(), listType);
        letter.setLetterTemplateDataArrayList(letterTemplateDataArrayList);
        // letterType is set only by saveLetter, so a fetch with no earlier save keeps whatever
        // type the Letter already has.
        if(letterType != null)
            letter.setLetterType(letterType);
        view.onFetchingLetter(letter);
    }

    /**
     * Replays the call recorded in apiCalled. An upload retry keeps multipartImageType, so its
     * completion resumes the same builder. A save retry resends the existing page array. Anything
     * else, including the initial -1, fetches letterId.
     */
    @Override
    public void retryApi() {
        if(apiCalled == MULTIPART_API)
            makeImageUrlCall(localImageUrl);
        else if(apiCalled == SAVE_LETTER_API)
            makeSaveLetterCall();
        else
            callGetLetterApi(letterId);
    }

    @Override
    public void onNoInternetConnection() {
        // During an upload the page index is kept, so a retry resumes the same page. For other
        // calls it is reset to 0, and saveLetter resets it anyway.
        if(apiCalled != MULTIPART_API)
            currentPagePosition = 0;
        view.displayLoadingProgressBar(false);
        view.showApiErrorMessage(InmateApplication.getInstance().getString(R.string.internet_not_available));
    }

    /**
     * Only a SocketTimeoutException gets the timeout message. Any other exception, or null, shows
     * the generic message.
     */
    @Override
    public void onException(Exception e) {
        String defaultErrorMessage = InmateApplication.getInstance().getString(R.string.something_went_wrong);
        view.displayLoadingProgressBar(false);
        String errorMessage = defaultErrorMessage;
        if (e != null) {
            if (e instanceof SocketTimeoutException)
                errorMessage = InmateApplication.getInstance().getString(R.string.connection_timeout);
        }
        view.showApiErrorMessage(errorMessage);
    }

    @Override
    public void onFailure() {
        view.displayLoadingProgressBar(false);
        view.showApiErrorMessage(InmateApplication.getInstance().getString(R.string.something_went_wrong));
    }

    /**
     * Example with three pages: after page 0 the index becomes 1, and 1 < 3, so page 1 is built
     * through the secondary switch, then page 2. The index then reaches 3, equal to the size, and
     * the save call is made. A one-page letter goes straight to the save after page 0.
     */
    private void setNextLayoutJson() {
        currentPagePosition++;
        if(currentPagePosition < letterTemplateDataArrayList.size())
            setJsonSecondaryTemplate();
        else
            makeSaveLetterCall();
    }

    /**
     * Disposing ends any running subscription. A disposed CompositeDisposable also disposes
     * anything added later, so onAttachView must create a new one before further calls.
     */
    @Override
    public void onDetachView() {
        if(compositeDisposable != null)
            compositeDisposable.dispose();
    }


    /**
     * Logs a letter_save event with the letter id and name through the application's Firebase
     * Analytics instance. Any exception is printed and not rethrown, so it cannot affect the save
     * result the view has already received.
     */
    void saveLetterFirebaseAnalytics(String letter_id,String letter_name) {
        try {
            Bundle bundle = new Bundle();
            bundle.putString("letter_id", letter_id);
            bundle.putString("letter_name", letter_name);
            InmateApplication.getInstance().firebaseAnalytics.logEvent("letter_save", bundle);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
