/*
 * Drives saving and loading of a single-sided picture card between the view and the server. Saving
 * is a chain of asynchronous calls. The thumbnail is uploaded first, then each local movable image
 * one at a time, and each returned URL is written back into the card. Then the front and back data
 * are packed into JSON and sent with the save call. Fields such as apiCalled, multipartImageType,
 * movableImageItemPosition and localImageUrl record where the chain is, so retryApi can reissue
 * the last call and resume. An expired signature triggers a token refresh followed by that retry.
 * start, onAttachView and setView must run before any request.
 */
package com.dortevel.inmate.pictureCard.singleSided;

import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.reflect.TypeToken;
import com.dortevel.inmate.R;
import com.dortevel.inmate.api.NetworkCalls;
import com.dortevel.inmate.bean.Address;
import com.dortevel.inmate.bean.ImageResponse;
import com.dortevel.inmate.bean.LayoutMovableImagesResponse;
import com.dortevel.inmate.bean.PictureCard;
import com.dortevel.inmate.bean.PictureCardAreaResponse;
import com.dortevel.inmate.bean.PictureCardResponse;
import com.dortevel.inmate.bean.RegistrationResponse;
import com.dortevel.inmate.bean.StickerImageItem;
import com.dortevel.inmate.bean.StickerItem;
import com.dortevel.inmate.bean.StickerTextItem;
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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance handles one save or fetch at a time, since the progress of the chain lives in
 * shared fields rather than in the calls themselves.
 */
public class SingleSidedPictureCardPresenter implements SingleSidedPictureCardContract.Presenter ,Constant {

    private final String TAG = SingleSidedPictureCardPresenter.class.getSimpleName();
    private SingleSidedPictureCardContract.View view;
    /**
     * Holds the subscription of the request in flight. Each observer adds its Disposable in
     * onSubscribe and clears it in onComplete. It is created in onAttachView, so no request may
     * start before that.
     */
    private CompositeDisposable compositeDisposable;
    private Prefs sharedPreference;
    private NetworkCalls networkCalls;
    private PictureCard pictureCard;
    /**
     * Path of the image last sent to the upload call; retryApi uploads it again from here.
     */
    private String localImageUrl;
    /**
     * Request body built during saving. savePictureCard replaces it, then the front and back
     * sections are added before the save call sends it as a string.
     */
    private JSONObject pictureCardJson;
    /**
     * Set by any observer that sees the message Signature has expired. That observer's onComplete
     * then calls refreshToken instead of continuing, and the refresh observer resets the flag.
     */
    private boolean authenticationFailed = false;
    private LayoutMovableImagesResponse layoutMovableImagesResponse;
    /**
     * Index into the movable image list of the entry being uploaded. Only the loop in
     * getMovableImagesUpdatedUrl advances it, and savePictureCard resets it to 0.
     */
    private int movableImageItemPosition = 0;
    /**
     * Kept so retryApi can fetch the same card again.
     */
    private String pictureCardId;
    /**
     * Which request retryApi repeats; it stays -1 until a call is made.
     */
    private int apiCalled = -1;
    /**
     * Values stored in apiCalled.
     */
    private final int MULTIPART_API = 1, SAVE_PICTURE_CARD = 2, GET_PICTURE_CARD = 3;
    /**
     * Tells the upload observer where the returned URL goes and which step follows; it is set
     * before each upload.
     */
    private int multipartImageType = -1;
    /**
     * Values stored in multipartImageType.
     */
    private final int THUMBNAIL_MULTIPART = 1, FRONT_TEMPLATE_IMAGE_MULTIPART = 2, FRONT_TEMPLATE_MOVABLE_IMAGE_MULTIPART = 3;

    @Override
    public void start() {
        // Every request needs both of these, so start must run before any call.
        networkCalls = new NetworkCalls();
        sharedPreference = Prefs.getInstance();
    }

    @Override
    public void onAttachView() {
        // A new container is made on each attach, because onDetachView disposes the old one, and a
        // disposed CompositeDisposable disposes anything later added to it.
        compositeDisposable = new CompositeDisposable();
    }

    @Override
    public void setView(SingleSidedPictureCardContract.View view) {
        this.view = view;
    }

    @Override
    public void savePictureCard(PictureCard pictureCard) {
        this.pictureCard = pictureCard;
        // A fresh JSON object and position 0 make sure a second save neither reuses sections nor
        // skips movable images left from the previous run.
        pictureCardJson = new JSONObject();
        movableImageItemPosition = 0;
        multipartImageType = THUMBNAIL_MULTIPART;
        // The thumbnail upload is the first link in the chain; its observer's onComplete continues
        // with setFrontTemplateMovableImageDataResponse.
        makeImageUrlCall(pictureCard.getPictureCardThumbnail());
    }

    /**
     * Called from the thumbnail upload's onComplete. It stores the movable images response in the
     * field before choosing the next step.
     */
    private void setFrontTemplateMovableImageDataResponse() {
        // check for FrontTemplate movableImage data response exists or not
        layoutMovableImagesResponse = pictureCard.getPictureCardAreaResponse().getFrontTemplateData().getLayoutMovableImagesResponse();

        // With no movable image there is nothing to upload, so JSON building starts at once.
        if (layoutMovableImagesResponse != null && layoutMovableImagesResponse.getMovableImageDataArrayList() != null
                && layoutMovableImagesResponse.getMovableImageDataArrayList().size() != 0) {
            getMovableImagesUpdatedUrl();
        } else {
            setFrontTemplateDataJson();
        }
    }

    // upload movable images url and replace with server url
    private void getMovableImagesUpdatedUrl() {
        ArrayList<StickerImageItem> movableImageDataArrayList = pictureCard.getPictureCardAreaResponse().getFrontTemplateData().
                getLayoutMovableImagesResponse().getMovableImageDataArrayList();

        // The loop starts at the stored position rather than 0, so each re-entry after an upload
        // resumes where the previous pass stopped. Entries that are empty or whose URL contains
        // http are passed over; the first local one starts an upload and breaks, leaving the
        // position on it. Example with [server URL, local, local]: index 0 is skipped and 1 is
        // uploaded. Re-entry at 1 finds the returned URL there and moves to 2, which is uploaded.
        // Re-entry at 2 then ends at 3.
        for (; movableImageItemPosition < movableImageDataArrayList.size(); movableImageItemPosition++) {
            String imageUrl = movableImageDataArrayList.get(movableImageItemPosition).getImageUrl();

            if (!imageUrl.isEmpty() && !imageUrl.contains("http")) {
                localImageUrl = imageUrl;
                multipartImageType = FRONT_TEMPLATE_MOVABLE_IMAGE_MULTIPART;
                makeImageUrlCall(localImageUrl);
                break;
            }
        }

        // when api called for all movable images item
        if (movableImageItemPosition == movableImageDataArrayList.size()) {
            // After a break the position stays below the size, so this block runs only once the
            // loop passes the last entry without starting an upload. The list, now holding the
            // returned URLs, is stored as a JSON string, which setFrontTemplateDataJson needs to
            // be non-empty before it adds movable_images.
            JsonArray movableImagesJson = new Gson().toJsonTree(movableImageDataArrayList).getAsJsonArray();
            pictureCard.getPictureCardAreaResponse().getFrontTemplateData().getLayoutMovableImagesResponse()
                    .setMovableImageDataString(movableImagesJson.toString());
            setFrontTemplateDataJson();
        }
    }

    // set front template data json to send in api
    private void setFrontTemplateDataJson() {
        // Any exception here, including a missing image or message response on the front template,
        // ends the save with onFailure and no request is sent.
        try {
            JSONObject frontTemplateJson = new JSONObject();

            // image data
            JSONObject layoutImageJson = new JSONObject();
            layoutImageJson.put("url", pictureCard.getPictureCardAreaResponse().getFrontTemplateData().getLayoutImageResponse().getImageUrl());
            frontTemplateJson.put("image", layoutImageJson);

            // text data
            JSONObject layoutMessageJson = new JSONObject();
            layoutMessageJson.put("content", pictureCard.getPictureCardAreaResponse().getFrontTemplateData().getLayoutMessageResponse().getContent());
            layoutMessageJson.put("typeface", pictureCard.getPictureCardAreaResponse().getFrontTemplateData().getLayoutMessageResponse().getTypefaceId());
            frontTemplateJson.put("message", layoutMessageJson);

            // movableImage data
            if (pictureCard.getPictureCardAreaResponse().getFrontTemplateData().getLayoutMovableImagesResponse() != null
                    && !pictureCard.getPictureCardAreaResponse().getFrontTemplateData().getLayoutMovableImagesResponse().getMovableImageDataString().isEmpty()) {
                // Gson serialises the whole movable images response, so its fields become the keys
                // of this object.
                JSONObject layoutMovableImagesJson = new JSONObject((new Gson()).toJson(pictureCard.getPictureCardAreaResponse()
                        .getFrontTemplateData().getLayoutMovableImagesResponse()));
                frontTemplateJson.put("movable_images", layoutMovableImagesJson);
            }

            // sticker data
            if (pictureCard.getPictureCardAreaResponse().getFrontTemplateData().getLayoutStickersResponse() != null &&
                    pictureCard.getPictureCardAreaResponse().getFrontTemplateData().getLayoutStickersResponse().getStickerDataArrayList().size() > 0) {

                // Stickers and movable texts are added only when their lists hold at least one
                // item; otherwise the key is left out of the front object.
                JSONObject layoutStickersJson = new JSONObject((new Gson()).toJson(pictureCard.getPictureCardAreaResponse()
                        .getFrontTemplateData().getLayoutStickersResponse()));
                frontTemplateJson.put("stickers", layoutStickersJson);
            }

            // sticker text data
            if (pictureCard.getPictureCardAreaResponse().getFrontTemplateData().getLayoutMovableTextsResponse() != null &&
                    pictureCard.getPictureCardAreaResponse().getFrontTemplateData().getLayoutMovableTextsResponse().getMovableTextDataArrayList().size() > 0) {

                JSONObject layoutMovableTextsJson = new JSONObject((new Gson()).toJson(pictureCard.getPictureCardAreaResponse()
                        .getFrontTemplateData().getLayoutMovableTextsResponse()));
                frontTemplateJson.put("movable_texts", layoutMovableTextsJson);
            }
            pictureCardJson.put("front", frontTemplateJson);
            // The back data is built only after the front succeeds, and it in turn starts the save
            // call, so the request goes out only with both sections in place.
            setBackTemplateDataJson();
        } catch (Exception e) {
            onFailure();
        }
    }

    // set back template data json to send in api
    private void setBackTemplateDataJson() {
        try {
            // The back side carries only the address, mapped by getAddressJson.
            JSONObject backAddressJson = getAddressJson(pictureCard.getPictureCardAreaResponse().getBackTemplateData().getAddress());
            JSONObject backJson = new JSONObject();
            backJson.put("address", backAddressJson);
            pictureCardJson.put("back", backJson);
            makeSavePictureCardCall();
        } catch (JSONException e) {
        }
    }

    // build address json from address object
    private JSONObject getAddressJson(Address senderAddress) {
        // Copies each Address field under the key the save request expects. The two book fields
        // are always sent as empty strings, and a JSONException yields null instead of an object.
        try {
            JSONObject senderObject = new JSONObject();
            senderObject.put("id", senderAddress.getAddressId());
            senderObject.put("uuid", senderAddress.getUuid());
            senderObject.put("f_name", senderAddress.getFirstName());
            senderObject.put("l_name", senderAddress.getLastName());
            senderObject.put("country_id", senderAddress.getCountryId());
            senderObject.put("country_name", senderAddress.getCountryName());
            senderObject.put("state_id", senderAddress.getStateId());
            senderObject.put("name", senderAddress.getStateName());
            senderObject.put("initials", senderAddress.getStateInitial());
            senderObject.put("city_id", senderAddress.getCityId());
            senderObject.put("city_name", senderAddress.getCityName());
            senderObject.put("zipCode", senderAddress.getZipCode());
            senderObject.put("street_address_line1", senderAddress.getStreetAddressLineOne());
            senderObject.put("street_address_line2", senderAddress.getStreetAddressLineTwo());
            senderObject.put("inmate_number", senderAddress.getInmateId());
            senderObject.put("facility_name", senderAddress.getFacilityName());
            senderObject.put("address_book_id", "");
            senderObject.put("address_type", "");
            return senderObject;
        } catch (JSONException e) {
            return null;
        }
    }

    @Override
    public void makePictureCardDataCall(String pictureCardId) {
        // This is recorded before the connectivity check so retryApi can repeat the fetch even
        // when the first try was blocked offline.
        apiCalled = GET_PICTURE_CARD;
        this.pictureCardId = pictureCardId;

        if (Utility.isInternetConnectionAvailable()) {
            view.displayLoadingProgressBar(true);
            networkCalls.makeGetPictureCardCall(sharedPreference.getRegistrationToken(),
                    sharedPreference.getUUID(), pictureCardId)
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(getPictureCardNetworkApiObserver());
        } else {
            // An offline fetch shows a dedicated layout, whereas the save and upload paths show an
            // error message through onNoInternetConnection.
            view.showNoInternetConnectionLayout();
        }
    }

    // get picture card data observer
    private Observer<PictureCardResponse> getPictureCardNetworkApiObserver() {
        return new Observer<PictureCardResponse>() {
            @Override
            public void onSubscribe(Disposable d) {
                // Registering the subscription lets onDetachView cancel a request still running
                // when the view goes away.
                compositeDisposable.add(d);
            }

            @Override
            public void onNext(PictureCardResponse pictureCardResponse) {
                // On success the card from the response replaces the field and is unpacked by
                // onFetchingPictureCardData.
                if (pictureCardResponse != null && pictureCardResponse.getResponse().getResult().equals("success")) {
                    pictureCard = new PictureCard();
                    pictureCard = pictureCardResponse.getPictureCardData().getPictureCard();
                    onFetchingPictureCardData(pictureCard);
                } else {
                    // An expired signature shows no error. It only sets the flag, so onComplete
                    // starts a token refresh.
                    if (pictureCardResponse.getPictureCardData().getMessage() != null &&
                            pictureCardResponse.getPictureCardData().getMessage().equals("Signature has expired.")) {
                        authenticationFailed = true;
                    } else {
                        onFailure();
                    }

                }
            }

            @Override
            public void onError(Throwable e) {
                // RxJava calls either onError or onComplete, so after an error no refresh or next
                // step runs. The user sees the message and can trigger retryApi.
                onException((Exception) e);
            }

            @Override
            public void onComplete() {
                // clear drops the finished subscription but leaves the container usable for the
                // next call.
                compositeDisposable.clear();
                if (authenticationFailed) {
                    refreshToken();
                }
            }
        };
    }

    // save picture card api
    private void makeSavePictureCardCall() {
        // Set first so that a retry after an offline check, a failure or a token refresh resends
        // the save with the JSON already built.
        apiCalled = SAVE_PICTURE_CARD;
        if (Utility.isInternetConnectionAvailable()) {
            view.displayLoadingProgressBar(true);
            // The token and UUID are read from preferences on each call, so a retry after
            // refreshToken sends the new token.
            networkCalls.makeSavePictureCardCall(sharedPreference.getRegistrationToken(), sharedPreference.getUUID(),
                    pictureCard.getPictureCardId(), pictureCard.getPictureCardName(), pictureCard.getPictureCardThumbnail(),
                    pictureCard.getProductType(), pictureCardJson.toString())
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(generateSavePictureCardNetworkApiObserver());
        } else {
            onNoInternetConnection();
        }
    }

    // save picture card observer
    private Observer<PictureCardResponse> generateSavePictureCardNetworkApiObserver() {
        return new Observer<PictureCardResponse>() {
            @Override
            public void onSubscribe(Disposable d) {
                compositeDisposable.add(d);
            }

            @Override
            public void onNext(PictureCardResponse pictureCardResponse) {
                if (pictureCardResponse != null) {
                    if (pictureCardResponse.getResponse().getResult().equals("success")) {
                        // Price and id come from the server and are copied into the local card,
                        // which already holds the uploaded URLs, before it is handed to the view.
                        pictureCard.setPrice(pictureCardResponse.getPictureCardData().getPictureCard().getPrice());
                        pictureCard.setPictureCardId(pictureCardResponse.getPictureCardData().getPictureCard().getPictureCardId());
                        view.onSuccessfullySavingCard(pictureCard);
                        // Analytics are logged only after the view has been told of the success.
                        saveSingleSidedPictureCardFirebaseAnalytics(pictureCardResponse.getPictureCardData().getPictureCard().getPictureCardId(),
                                pictureCardResponse.getPictureCardData().getPictureCard().getPictureCardName());
                    } else {
                        if (pictureCardResponse.getPictureCardData().getMessage() != null &&
                                pictureCardResponse.getPictureCardData().getMessage().equals("Signature has expired.")) {
                            authenticationFailed = true;
                        } else {
                            onFailure();
                        }
                    }
                } else {
                    onFailure();
                }
            }

            @Override
            public void onError(Throwable e) {
                onException((Exception) e);
            }

            @Override
            public void onComplete() {
                compositeDisposable.clear();
                if (authenticationFailed) {
                    refreshToken();
                }
            }
        };
    }

    /* get image url for source url
       make multipart api call thumbnail and movable imagesdata
    */
    private void makeImageUrlCall(String imageSourceUrl) {
        // Both values are stored before the connectivity check so retryApi can upload the same
        // file again.
        this.apiCalled = MULTIPART_API;
        this.localImageUrl = imageSourceUrl;

        if (Utility.isInternetConnectionAvailable()) {
            view.displayLoadingProgressBar(true);

            File file = new File(Uri.parse(imageSourceUrl).getPath());
            MultipartBody.Part filePart = MultipartBody.Part.createFormData("image", file.getName(),
                    RequestBody.create(MediaType.parse("image/*"), file));

            networkCalls.makeImageMultipartCall(sharedPreference.getRegistrationToken(), filePart)
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(generateImageNetworkApiObserver());
        } else {
            onNoInternetConnection();
        }
    }

    // send image data to server observer
    private Observer<ImageResponse> generateImageNetworkApiObserver() {
        return new Observer<ImageResponse>() {
            // A new observer is built for each upload, so this flag starts false for every request
            // and reflects only that request.
            private boolean uploadFailed = false;
            @Override
            public void onSubscribe(Disposable d) {
                compositeDisposable.add(d);
            }

            @Override
            public void onNext(ImageResponse imageResponse) {
                if (imageResponse != null && imageResponse.getImageUrl() != null) {
                    if (imageResponse.getResponse().getResult().equals("success")) {
                        String imageUrl = imageResponse.getImageUrl().getUrl();
                        Log.e(TAG, "imageUrl: " + imageUrl);

                        // multipartImageType, set before the upload, decides where the returned
                        // URL is stored. For a movable image it replaces the URL of the entry at
                        // movableImageItemPosition, which the loop left pointing at the uploaded
                        // item.
                        switch (multipartImageType) {
                            case THUMBNAIL_MULTIPART:
                                pictureCard.setPictureCardThumbnail(imageUrl);
                                break;
                            case FRONT_TEMPLATE_IMAGE_MULTIPART:
                                break;
                            case FRONT_TEMPLATE_MOVABLE_IMAGE_MULTIPART:
                                StickerImageItem movableImageItem = pictureCard.getPictureCardAreaResponse()
                                        .getFrontTemplateData().getLayoutMovableImagesResponse()
                                        .getMovableImageDataArrayList().get(movableImageItemPosition);
                                movableImageItem.setImageUrl(imageUrl);
                                break;
                        }
                    } else {
                        if (imageResponse.getImageUrl().getMessage() != null &&
                                imageResponse.getImageUrl().getMessage().equals("Signature has expired.")) {
                            authenticationFailed = true;
                        } else {
                            uploadFailed = true;
                            onFailure();
                        }
                    }
                } else {
                    uploadFailed = true;
                    onFailure();
                }
            }

            @Override
            public void onError(Throwable e) {
                onException((Exception) e);
            }

            // Moves to the next step only when the token is valid and the upload succeeded. After
            // a failure in onNext, onComplete still runs but skips this switch.
            @Override
            public void onComplete() {
                compositeDisposable.clear();
                if (authenticationFailed) {
                    refreshToken();
                } else if (!uploadFailed) {
                    // After a thumbnail the movable image stage begins. After a movable image the
                    // chain goes back into the loop, which continues from the same position.
                    switch (multipartImageType) {
                        case THUMBNAIL_MULTIPART:
                            setFrontTemplateMovableImageDataResponse();
                            break;
                        case FRONT_TEMPLATE_IMAGE_MULTIPART:
                            break;
                        case FRONT_TEMPLATE_MOVABLE_IMAGE_MULTIPART:
                            getMovableImagesUpdatedUrl();
                            break;
                    }
                }
            }
        };
    }

    // make refresh registration token call
    private void refreshToken() {
        if (Utility.isInternetConnectionAvailable()) {
            view.displayLoadingProgressBar(true);
            // The device logs in again with its unique id to obtain a new registration token.
            networkCalls.makeLoginDeviceCall(Utility.getDeviceUniqueId())
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(refreshTokenNetworkApiObserver());
        } else {
            onNoInternetConnection();
        }
    }

    // refresh device token observer
    private Observer<RegistrationResponse> refreshTokenNetworkApiObserver() {
        return new Observer<RegistrationResponse>() {
            @Override
            public void onSubscribe(Disposable d) {
                compositeDisposable.add(d);
            }

            @Override
            public void onNext(RegistrationResponse registrationResponse) {
                if (registrationResponse != null && registrationResponse.getDeviceRegistrationToken() != null) {
                    authenticationFailed = false;
                    // Saving the token lets the retried call read it from preferences.
                    sharedPreference.saveRegistrationToken(registrationResponse.getDeviceRegistrationToken());
                } else {
                    onFailure();
                }
            }

            @Override
            public void onError(Throwable e) {
                onException((Exception) e);
            }

            @Override
            public void onComplete() {
                compositeDisposable.clear();
                // If the refresh did not return a token, nothing is retried and the flag is
                // cleared for the next call.
                if (!authenticationFailed) {
                    // retryApi repeats the call recorded in apiCalled, which is the one that met
                    // the expired signature. For an upload, multipartImageType and the position
                    // are unchanged, so the chain picks up where it stopped.
                    retryApi();
                } else {
                    authenticationFailed = false;
                }
            }
        };
    }

    // get data from server call when fetched picture card successfully
    @Override
    public void onFetchingPictureCardData(PictureCard pictureCardObject) {
        view.displayLoadingProgressBar(false);
        Log.e(TAG, pictureCardObject.getPictureCardJsonString());
        Gson gson = new Gson();
        // The card's layout arrives as one JSON string, parsed here into the area response.
        PictureCardAreaResponse pictureCardAreaResponse = gson.fromJson(pictureCardObject.getPictureCardJsonString(), PictureCardAreaResponse.class);

        if (pictureCardAreaResponse.getFrontTemplateData().getLayoutStickersResponse() != null) {
            String stickerJsonArray = pictureCardAreaResponse.getFrontTemplateData().getLayoutStickersResponse().getStickerDataString();
            // Each list inside is itself stored as a JSON string. A TypeToken keeps the generic
            // element type, which a plain class literal would lose to erasure.
            Type stickeDataList = new TypeToken<ArrayList<StickerItem>>() {
            }.getType();
            pictureCardAreaResponse.getFrontTemplateData().getLayoutStickersResponse().setStickerDataArrayList(gson.fromJson(stickerJsonArray, stickeDataList));
        }

        if (pictureCardAreaResponse.getFrontTemplateData().getLayoutMovableTextsResponse() != null) {
            String stickerTextJsonArray = pictureCardAreaResponse.getFrontTemplateData().getLayoutMovableTextsResponse().getMovableTextDataString();
            Type stickerTextDataList = new TypeToken<ArrayList<StickerTextItem>>() {
            }.getType();
            pictureCardAreaResponse.getFrontTemplateData().getLayoutMovableTextsResponse().setMovableTextDataArrayList(gson.fromJson(stickerTextJsonArray, stickerTextDataList));
        }

        if (pictureCardAreaResponse.getFrontTemplateData().getLayoutMovableImagesResponse() != null) {
            // This reverses the step in getMovableImagesUpdatedUrl that packs the movable image
            // list into a JSON string before saving.
            String movableImagesJsonArray = pictureCardAreaResponse.getFrontTemplateData().getLayoutMovableImagesResponse().getMovableImageDataString();
            Type movableImageDataList = new TypeToken<ArrayList<StickerImageItem>>() {
            }.getType();
            pictureCardAreaResponse.getFrontTemplateData().getLayoutMovableImagesResponse().setMovableImageDataArrayList(gson.fromJson(movableImagesJsonArray, movableImageDataList));
        }
        pictureCardObject.setPictureCardAreaResponse(pictureCardAreaResponse);
        // The view receives the same card object, now with its area response filled in.
        view.onFetchingPictureCardData(pictureCardObject);
    }

    /**
     * api failure handling ->
     * retry again when 1 is called for image url multipart
     * retry again when 2 is called for saving picture card
     * otherwise retry fetching picture card data
     */
    @Override
    public void retryApi() {
        // Any value other than these two, including the initial -1, falls into the fetch branch.
        if (apiCalled == MULTIPART_API) {
            makeImageUrlCall(localImageUrl);
        } else if (apiCalled == SAVE_PICTURE_CARD) {
            makeSavePictureCardCall();
        } else {
            makePictureCardDataCall(pictureCardId);
        }
    }

    @Override
    public void onNoInternetConnection() {
        view.displayLoadingProgressBar(false);
        view.showApiErrorMessage(InmateApplication.getInstance().getString(R.string.internet_not_available));
    }

    @Override
    public void onException(Exception e) {
        // Example: a SocketTimeoutException shows the connection timeout text, while any other
        // exception, or null, shows the generic message.
        String errorMsg = InmateApplication.getInstance().getString(R.string.something_went_wrong);
        view.displayLoadingProgressBar(false);

        // socketTimeOutException -> connection timeout error message
        if (e != null && e instanceof SocketTimeoutException) {
            errorMsg = InmateApplication.getInstance().getString(R.string.connection_timeout);
        }
        view.showApiErrorMessage(errorMsg);
    }

    @Override
    public void onFailure() {
        view.displayLoadingProgressBar(false);
        view.showApiErrorMessage(InmateApplication.getInstance().getString(R.string.something_went_wrong));
    }

    @Override
    public void onDetachView() {
        // This is null if onAttachView never ran. Disposing cancels any request in flight, so its
        // observer receives no further callbacks.
        if (compositeDisposable != null) {
            compositeDisposable.dispose();
        }
    }

    void saveSingleSidedPictureCardFirebaseAnalytics(String pictureCardId, String pictureCardName) {
        // Analytics errors are caught and printed, so they cannot disturb the save flow, which
        // calls this after notifying the view.
        try {
            Bundle params = new Bundle();
            params.putString("picture_card_id", pictureCardId);
            params.putString("picture_card_name", pictureCardName);

            InmateApplication.getInstance().firebaseAnalytics.logEvent("picture_card_single_sided_save", params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
