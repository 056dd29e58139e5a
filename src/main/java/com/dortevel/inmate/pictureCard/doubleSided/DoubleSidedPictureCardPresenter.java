/*
 * Drives loading and saving of a double-sided picture card for its view. Network calls run through
 * RxJava on a new thread and report back on the Android main thread. Saving is one chain of
 * callbacks: the thumbnail is uploaded, then the front top side's address JSON is built. Then, for
 * each of the front bottom, back top and back bottom sides, local movable images and the local
 * layout image are uploaded one at a time before that side's JSON is added, and the back bottom
 * side ends the chain by posting the whole card. Progress lives in shared fields, so a second save
 * started mid-chain would reset them. An expired-token reply makes the current observer refresh
 * the token and replay the call recorded in apiCalled.
 */
package com.dortevel.inmate.pictureCard.doubleSided;

import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.dortevel.inmate.R;
import com.dortevel.inmate.api.NetworkCalls;
import com.dortevel.inmate.bean.Address;
import com.dortevel.inmate.bean.ImageResponse;
import com.dortevel.inmate.bean.LayoutMovableImagesResponse;
import com.dortevel.inmate.bean.PictureCard;
import com.dortevel.inmate.bean.PictureCardAreaResponse;
import com.dortevel.inmate.bean.PictureCardResponse;
import com.dortevel.inmate.bean.PictureCardTemplateData;
import com.dortevel.inmate.bean.RegistrationResponse;
import com.dortevel.inmate.bean.StickerImageItem;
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
import java.net.SocketTimeoutException;
import java.util.ArrayList;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public class DoubleSidedPictureCardPresenter implements DoubleSidedPictureCardContract.Presenter, Constant {

    /**
     * Log tag, used when logging the fetched card JSON and each uploaded image URL.
     */
    private final String TAG = DoubleSidedPictureCardPresenter.class.getSimpleName();
    
    /**
     * Source of the registration token and UUID sent with the calls; the refresh flow saves the
     * new token here, so a replayed call reads the fresh one.
     */
    private Prefs sharedPreference;
    private DoubleSidedPictureCardContract.View view;
    private NetworkCalls networkCalls;
    /**
     * Created in onAttachView. Every observer adds its subscription here and clears it in
     * onComplete. onDetachView disposes it, so results still in flight stop reaching a view that
     * is gone.
     */
    private CompositeDisposable compositeDisposable;

    /**
     * Kept so retryApi can fetch the same card again after a token refresh.
     */
    private String pictureCardId;
    /**
     * Card being saved or loaded. The upload observer writes server URLs into it in place, so the
     * save request later reads the uploaded thumbnail and movable image URLs from it.
     */
    private PictureCard pictureCard;
    /**
     * Set by any observer whose reply carries exactly the message "Signature has expired."; that
     * observer's onComplete then refreshes the token, and the refresh observer clears the flag
     * again.
     */
    private boolean authenticationFailed = false;

    /**
     * Last request kind, read by retryApi. The starting -1 falls into the refetch branch there.
     */
    private int apiCalled = -1;
    private final int MULTIPART_API = 1;
    private final int SAVE_PICTURE_CARD = 2;
    private final int GET_PICTURE_CARD = 3;

    private String localImageUrl;

    /**
     * Which image the current upload belongs to. It decides where the image observer stores the
     * returned URL and where its onComplete continues. These values are a separate range from the
     * side indexes below: FRONT_BOTTOM_TEMPLATE is 1, but its upload type is 2.
     */
    private int multipartImageType = -1;
    private final int THUMBNAIL_MULTIPART = 1;
    private final int FRONT_BOTTOM_TEMPLATE_IMAGE_MULTIPART = 2;
    private final int BACK_TOP_TEMPLATE_IMAGE_MULTIPART = 3;
    private final int BACK_BOTTOM_TEMPLATE_IMAGE_MULTIPART = 4;

    /**
     * Request body built up side by side under front_top, front_bottom, back_top and back_bottom,
     * and sent as a string by the save call; recreated at each save.
     */
    private JSONObject pictureCardJson;
    /**
     * Side indexes accepted by setTemplateMovableImageDataResponse; the front top side has none
     * because it only carries an address.
     */
    private final int FRONT_BOTTOM_TEMPLATE = 1;
    private final int BACK_TOP_TEMPLATE = 2;
    private final int BACK_BOTTOM_TEMPLATE = 3;

    /**
     * Index into the current side's movable image list. It is reset to 0 for each side and left on
     * the item being uploaded, so the observer writes the returned URL to that item and the scan
     * resumes there.
     */
    private int movableImageItemPosition = 0;

    /**
     * Set while a side's layout image is being uploaded, and the URL it received, so the upload
     * is routed to that side's layout image instead of its movable image list.
     */
    private boolean layoutImageMultipart = false;
    /**
     * Null means the current side's layout image has not been uploaded in this pass.
     * putUploadedLayoutImageUrl sets it back to null after use, so the next side's check starts
     * fresh.
     */
    private String uploadedLayoutImageUrl;

    @Override
    public void start() {
        networkCalls = new NetworkCalls();
        sharedPreference = Prefs.getInstance();
    }

    @Override
    public void onAttachView() {
        // A new container per attach, since a disposed CompositeDisposable also disposes anything
        // added to it afterwards.
        compositeDisposable = new CompositeDisposable();
    }

    @Override
    public void setView(DoubleSidedPictureCardContract.View view) {
        this.view = view;
    }

    /**
     * Starts the save chain: clears the JSON and layout-upload state left by an earlier save, then
     * uploads the thumbnail. The thumbnail is uploaded as given, with none of the local-path check
     * the side images get.
     */
    @Override
    public void savePictureCard(PictureCard pictureCard) {
        this.pictureCard = pictureCard;
        pictureCardJson = new JSONObject();
        layoutImageMultipart = false;
        uploadedLayoutImageUrl = null;
        // Tells the image observer to store the returned URL as the card thumbnail and then go on
        // with setFrontTopTemplateDataJson.
        multipartImageType = THUMBNAIL_MULTIPART;
        makeImageUrlCall(pictureCard.getPictureCardThumbnail());
    }

    //saving json for front top card template
    private void setFrontTopTemplateDataJson() {

        // The address is copied field by field under the server's key names, with address_book_id
        // and address_type sent as empty strings. If a put throws, the empty catch ends the chain
        // before the save call.
        Address address = pictureCard.getPictureCardAreaResponse().getFrontTopTemplateData().getAddress();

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
            addressJson.put("street_address_line2",address.getStreetAddressLineTwo());
            addressJson.put("inmate_number", address.getInmateId());
            addressJson.put("facility_name", address.getFacilityName());
            addressJson.put("address_book_id", "");
            addressJson.put("address_type", "");

            JSONObject templateDataJson = new JSONObject();
            templateDataJson.put("address", addressJson);

            pictureCardJson.put("front_top", templateDataJson);
            // The front bottom side starts only after front_top is in the JSON.
            setTemplateMovableImageDataResponse(FRONT_BOTTOM_TEMPLATE);
        } catch (JSONException e) {
        }
    }

    private void setTemplateMovableImageDataResponse(int templateIndex) {

        // Each side scans its own list from the first item.
        movableImageItemPosition = 0;
        LayoutMovableImagesResponse layoutMovableImagesResponse = null;

        // Also records the side as the upload type. getMovableImagesUpdatedUrl uses it to pick the
        // list, and the image observer uses it to place each returned URL.
        switch (templateIndex) {
            case FRONT_BOTTOM_TEMPLATE:
                multipartImageType = FRONT_BOTTOM_TEMPLATE_IMAGE_MULTIPART;
                layoutMovableImagesResponse = pictureCard.getPictureCardAreaResponse().getFrontBottomTemplateData().getLayoutMovableImagesResponse();
                break;

            case BACK_TOP_TEMPLATE:
                multipartImageType = BACK_TOP_TEMPLATE_IMAGE_MULTIPART;
                layoutMovableImagesResponse = pictureCard.getPictureCardAreaResponse().getBackTopTemplateData().getLayoutMovableImagesResponse();
                break;

            case BACK_BOTTOM_TEMPLATE:
                multipartImageType = BACK_BOTTOM_TEMPLATE_IMAGE_MULTIPART;
                layoutMovableImagesResponse = pictureCard.getPictureCardAreaResponse().getBackBottomTemplateData().getLayoutMovableImagesResponse();
                break;
        }

        // With no list or an empty one there is nothing to upload, so the side's layout step runs
        // directly. Otherwise getMovableImagesUpdatedUrl runs that step once the list is done.
        if (layoutMovableImagesResponse != null && layoutMovableImagesResponse.getMovableImageDataArrayList() != null
                && layoutMovableImagesResponse.getMovableImageDataArrayList().size() != 0) {
            getMovableImagesUpdatedUrl();
        } else {
            switch (templateIndex) {
                case FRONT_BOTTOM_TEMPLATE:
                    setFrontBottomTemplateJson();
                    break;
                case BACK_TOP_TEMPLATE:
                    setBackTopTemplateJson();
                    break;
                case BACK_BOTTOM_TEMPLATE:
                    setBackBottomTemplateJson();
                    break;
            }
        }
    }

    //getting all movable images updated url
    private void getMovableImagesUpdatedUrl() {


        ArrayList<StickerImageItem> stickerImageItemArrayList = null;

        // Picks the list of the side set by setTemplateMovableImageDataResponse. The type is never
        // THUMBNAIL here, because this method is only reached from that side setup or from the
        // side branch of the upload observer.
        switch (multipartImageType) {
            case FRONT_BOTTOM_TEMPLATE_IMAGE_MULTIPART:
                stickerImageItemArrayList = pictureCard.getPictureCardAreaResponse().getFrontBottomTemplateData().getLayoutMovableImagesResponse().getMovableImageDataArrayList();
                break;
            case BACK_TOP_TEMPLATE_IMAGE_MULTIPART:
                stickerImageItemArrayList = pictureCard.getPictureCardAreaResponse().getBackTopTemplateData().getLayoutMovableImagesResponse().getMovableImageDataArrayList();
                break;
            case BACK_BOTTOM_TEMPLATE_IMAGE_MULTIPART:
                stickerImageItemArrayList = pictureCard.getPictureCardAreaResponse().getBackBottomTemplateData().getLayoutMovableImagesResponse().getMovableImageDataArrayList();
                break;
        }

        for (; movableImageItemPosition < stickerImageItemArrayList.size(); movableImageItemPosition++) {

            String localStickerImageUrl = stickerImageItemArrayList.get(movableImageItemPosition).getImageUrl();

            if (!localStickerImageUrl.isEmpty() && !localStickerImageUrl.contains("http")) {
                localImageUrl = localStickerImageUrl;
                makeImageUrlCall(localImageUrl);
                break;
            }
        }

        // Reached only when the scan ran past the end, so no local images remain. The list is
        // serialized with Gson into the side's movable image data string, which getTemplateJson
        // checks before adding movable_images. Then the side's layout image is handled.
        if (movableImageItemPosition == stickerImageItemArrayList.size()) {

            Gson gson = new Gson();
            JsonElement element = gson.toJsonTree(stickerImageItemArrayList);
            JsonArray movableImageDataJsonArray = element.getAsJsonArray();

            switch (multipartImageType) {
                case FRONT_BOTTOM_TEMPLATE_IMAGE_MULTIPART:
                    pictureCard.getPictureCardAreaResponse().getFrontBottomTemplateData().getLayoutMovableImagesResponse().setMovableImageDataString(movableImageDataJsonArray.toString());
                    setFrontBottomTemplateJson();
                    break;

                case BACK_TOP_TEMPLATE_IMAGE_MULTIPART:
                    pictureCard.getPictureCardAreaResponse().getBackTopTemplateData().getLayoutMovableImagesResponse().setMovableImageDataString(movableImageDataJsonArray.toString());
                    setBackTopTemplateJson();
                    break;

                case BACK_BOTTOM_TEMPLATE_IMAGE_MULTIPART:
                    pictureCard.getPictureCardAreaResponse().getBackBottomTemplateData().getLayoutMovableImagesResponse().setMovableImageDataString(movableImageDataJsonArray.toString());
                    setBackBottomTemplateJson();
                    break;
            }
        }
    }

    //saving json for front bottom card template
    private void setFrontBottomTemplateJson() {

        String url = pictureCard.getPictureCardAreaResponse().getFrontBottomTemplateData().getLayoutImageResponse().getImageUrl();

        // Layout image step, run in two passes. A local URL is uploaded first, with
        // layoutImageMultipart set so the observer keeps the result in uploadedLayoutImageUrl; the
        // observer then calls this method again. Now the URL is no longer null, so the else branch
        // builds the JSON. An empty URL, or one containing http, goes straight to the JSON.
        if (!url.isEmpty() && !url.contains("http") && uploadedLayoutImageUrl == null) {
            localImageUrl = url;
            multipartImageType = FRONT_BOTTOM_TEMPLATE_IMAGE_MULTIPART;
            layoutImageMultipart = true;
            makeImageUrlCall(localImageUrl);
        } else {
            try {
                JSONObject temp;
                // The template JSON takes the layout URL from the card model;
                // putUploadedLayoutImageUrl then replaces it with the uploaded URL when there is
                // one.
                temp = getTemplateJson(pictureCard.getPictureCardAreaResponse().getFrontBottomTemplateData());
                putUploadedLayoutImageUrl(temp);
                pictureCardJson.put("front_bottom", temp);
                // The chain goes on to the back top side.
                setTemplateMovableImageDataResponse(BACK_TOP_TEMPLATE);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    //saving json for back top card template
    private void setBackTopTemplateJson() {

        String url = pictureCard.getPictureCardAreaResponse().getBackTopTemplateData().getLayoutImageResponse().getImageUrl();

        // Same two-pass layout upload as the front bottom side.
        if (!url.isEmpty() && !url.contains("http") && uploadedLayoutImageUrl == null) {
            localImageUrl = url;
            multipartImageType = BACK_TOP_TEMPLATE_IMAGE_MULTIPART;
            layoutImageMultipart = true;
            makeImageUrlCall(localImageUrl);
        } else {
            try {
                JSONObject temp;
                temp = getTemplateJson(pictureCard.getPictureCardAreaResponse().getBackTopTemplateData());
                putUploadedLayoutImageUrl(temp);
                pictureCardJson.put("back_top", temp);
                // Then the back bottom side.
                setTemplateMovableImageDataResponse(BACK_BOTTOM_TEMPLATE);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    //saving json for back bottom card template
    private void setBackBottomTemplateJson() {

        String url = pictureCard.getPictureCardAreaResponse().getBackBottomTemplateData().getLayoutImageResponse().getImageUrl();

        // Same two-pass layout upload, for the last side.
        if (!url.isEmpty() && !url.contains("http") && uploadedLayoutImageUrl == null) {
            localImageUrl = url;
            multipartImageType = BACK_BOTTOM_TEMPLATE_IMAGE_MULTIPART;
            layoutImageMultipart = true;
            makeImageUrlCall(localImageUrl);
        } else {
            try {
                JSONObject temp;
                temp = getTemplateJson(pictureCard.getPictureCardAreaResponse().getBackBottomTemplateData());
                putUploadedLayoutImageUrl(temp);
                pictureCardJson.put("back_bottom", temp);
                // All four sides are in the JSON, so the card is posted.
                makeSavePictureCardCall();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    //writing the uploaded layout image url into the side's json
    private void putUploadedLayoutImageUrl(JSONObject templateJson) throws JSONException {
        // Writes into the image object that getTemplateJson always creates. A null template, which
        // getTemplateJson returns on any exception, is skipped. The field is cleared either way so
        // the next side's layout check sees no pending URL.
        if (uploadedLayoutImageUrl != null && templateJson != null) {
            templateJson.getJSONObject("image").put("url", uploadedLayoutImageUrl);
        }
        uploadedLayoutImageUrl = null;
    }

    //going on with the side whose layout image was uploaded
    private void resumeAfterLayoutImageUpload() {
        // Called by the upload observer after a layout upload. multipartImageType still names the
        // side that started it, so the same side method is re-entered and takes its JSON branch.
        switch (multipartImageType) {
            case FRONT_BOTTOM_TEMPLATE_IMAGE_MULTIPART:
                setFrontBottomTemplateJson();
                break;
            case BACK_TOP_TEMPLATE_IMAGE_MULTIPART:
                setBackTopTemplateJson();
                break;
            case BACK_BOTTOM_TEMPLATE_IMAGE_MULTIPART:
                setBackBottomTemplateJson();
                break;
        }
    }

    //generating json
    private JSONObject getTemplateJson(PictureCardTemplateData templateData) {

        try {
            JSONObject templateObject = new JSONObject();


            JSONObject templateImageObject = new JSONObject();
            // URL as stored on the card; for a just-uploaded layout image, the caller overwrites
            // it afterwards.
            templateImageObject.put("url", templateData.getLayoutImageResponse().getImageUrl());

            templateObject.put("image", templateImageObject);


            JSONObject templateMessageObject = new JSONObject();
            templateMessageObject.put("content", templateData.getLayoutMessageResponse().getContent());
            templateMessageObject.put("typeface", templateData.getLayoutMessageResponse().getTypefaceId());

            templateObject.put("message", templateMessageObject);

            // Movable images are added only when the data string is non-empty; stickers and
            // movable texts need a non-empty list. Each block turns the whole response object into
            // JSON with Gson and parses that back into a JSONObject.
            if (templateData.getLayoutMovableImagesResponse() != null && !templateData.getLayoutMovableImagesResponse().getMovableImageDataString().isEmpty()) {
                JSONObject templateMovableImagesObject = new JSONObject(new Gson().toJson(templateData.getLayoutMovableImagesResponse()));
                templateObject.put("movable_images", templateMovableImagesObject);
            }

            if (templateData.getLayoutStickersResponse() != null && templateData.getLayoutStickersResponse().getStickerDataArrayList().size() > 0) {
                JSONObject templateStickersObject = new JSONObject(new Gson().toJson(templateData.getLayoutStickersResponse()));
                templateObject.put("stickers", templateStickersObject);
            }

            if(templateData.getLayoutMovableTextsResponse() != null && templateData.getLayoutMovableTextsResponse().getMovableTextDataArrayList().size() > 0){
                JSONObject templateMovableTextsObject = new JSONObject(new Gson().toJson(templateData.getLayoutMovableTextsResponse()));
                templateObject.put("movable_texts", templateMovableTextsObject);
            }

            return templateObject;

        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public void makePictureCardDataCall(String pictureCardId) {

        // Recorded with the id so retryApi can repeat this fetch after a token refresh.
        apiCalled = GET_PICTURE_CARD;
        this.pictureCardId = pictureCardId;

        if (Utility.isInternetConnectionAvailable()) {
            view.displayLoadingProgressBar(true);

            networkCalls.makeGetPictureCardCall(sharedPreference.getRegistrationToken(), sharedPreference.getUUID(), pictureCardId)
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(getPictureCardNetworkApiObserver());
        } else {
            // Unlike the other calls, a missing connection here shows the view's no-internet
            // layout instead of an error message.
            view.showNoInternetConnectionLayout();
        }
    }

    private Observer<PictureCardResponse> getPictureCardNetworkApiObserver() {
        return new Observer<PictureCardResponse>() {
            @Override
            public void onSubscribe(Disposable d) {
                compositeDisposable.add(d);
            }

            @Override
            public void onNext(PictureCardResponse response) {
                if (response != null) {
                    // Only the exact result "success" loads the card. A failure message of exactly
                    // "Signature has expired." leaves the work to onComplete for a token refresh;
                    // anything else shows the generic error.
                    if (response.getResponse().getResult().equals("success")) {
                        pictureCard = new PictureCard();
                        // The card returned by the server replaces the field before its JSON
                        // string is parsed.
                        pictureCard = response.getPictureCardData().getPictureCard();
                        onFetchingPictureCardData(pictureCard);
                    } else {
                        if (response.getPictureCardData().getMessage() != null) {
                            String errorMessage = response.getPictureCardData().getMessage();
                            if (errorMessage.equals("Signature has expired.")) {
                                authenticationFailed = true;
                            } else {
                                onFailure();
                            }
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
                // clear disposes the finished subscription and keeps the container usable for the
                // next call.
                compositeDisposable.clear();
                // The refresh starts only after the stream completes. In RxJava, onError ends a
                // stream without onComplete, so an error never starts a refresh.
                if (authenticationFailed) {
                    refreshToken();
                }
            }
        };
    }

    private void makeSavePictureCardCall() {

        // Recorded so retryApi resends the save, with the same pictureCardJson, after a token
        // refresh.
        apiCalled = SAVE_PICTURE_CARD;
        if (Utility.isInternetConnectionAvailable()) {
            view.displayLoadingProgressBar(true);

            // By now the thumbnail field holds the URL written by the image observer.
            networkCalls.makeSavePictureCardCall(sharedPreference.getRegistrationToken(), sharedPreference.getUUID(), pictureCard.getPictureCardId(), pictureCard.getPictureCardName(), pictureCard.getPictureCardThumbnail(), pictureCard.getProductType(), pictureCardJson.toString())
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(generateSavePictureCardNetworkApiObserver());
        } else {
            onNoInternetConnection();
        }
    }

    private Observer<PictureCardResponse> generateSavePictureCardNetworkApiObserver() {
        return new Observer<PictureCardResponse>() {
            @Override
            public void onSubscribe(Disposable d) {
                compositeDisposable.add(d);
            }

            @Override
            public void onNext(PictureCardResponse response) {
                if (response != null) {
                    if (response.getResponse().getResult().equals("success")) {
                        // The server-assigned price and id are copied into the local card before
                        // the view gets it.
                        pictureCard.setPrice(response.getPictureCardData().getPictureCard().getPrice());
                        pictureCard.setPictureCardId(response.getPictureCardData().getPictureCard().getPictureCardId());
                        view.onSuccessfullySavingCard(pictureCard);
                        // Analytics is logged after the view callback; its own try/catch keeps a
                        // logging failure out of this observer.
                        saveDoubleSidedPictureCardFirebaseAnalytics(response.getPictureCardData().getPictureCard().getPictureCardId(), response.getPictureCardData().getPictureCard().getPictureCardName());
                    } else {
                        if (response.getPictureCardData().getMessage() != null) {
                            String errorMessage = response.getPictureCardData().getMessage();
                            if (errorMessage.equals("Signature has expired.")) {
                                authenticationFailed = true;
                            } else {
                                onFailure();
                            }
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

    //uploading the local images to the server
    private void makeImageUrlCall(String localImageUrl) {

        // The kind and path are recorded so a token refresh can replay this upload.
        // multipartImageType and layoutImageMultipart are left as they are, so a replayed result
        // is routed like the first one.
        apiCalled = MULTIPART_API;
        this.localImageUrl = localImageUrl;

        if (Utility.isInternetConnectionAvailable()) {
            view.displayLoadingProgressBar(true);

            // The local URL is parsed as a URI and only its path is used, so a file: URI and a
            // bare path give the same file.
            File file = new File(Uri.parse(localImageUrl).getPath());
            RequestBody reqFile = RequestBody.create(MediaType.parse("image/*"), file);
            // Sent as a multipart form field named image, carrying the file's own name.
            MultipartBody.Part body = MultipartBody.Part.createFormData("image", file.getName(), reqFile);

            networkCalls.makeImageMultipartCall(sharedPreference.getRegistrationToken(), body)
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(generateImageNetworkApiObserver());


        } else {
            onNoInternetConnection();
        }
    }

    private Observer<ImageResponse> generateImageNetworkApiObserver() {
        return new Observer<ImageResponse>() {
            // Per-observer flag, so onComplete moves the chain on only when onNext stored a URL; a
            // failed reply completes without going further.
            private boolean uploadSucceeded = false;

            @Override
            public void onSubscribe(Disposable d) {
                compositeDisposable.add(d);
            }

            @Override
            public void onNext(ImageResponse response) {

                // A missing image URL block counts as a failure, since the error message is also
                // read from it.
                if (response != null && response.getImageUrl() != null) {
                    if (response.getResponse().getResult().equals("success")) {
                        String afterUploadImageUrl = response.getImageUrl().getUrl();

                        Log.e(TAG, "imageUrl: " + afterUploadImageUrl);
                        uploadSucceeded = true;

                        // A layout upload keeps its URL aside for putUploadedLayoutImageUrl. Other
                        // uploads write into the card at once, and a movable image goes into the
                        // item at movableImageItemPosition.
                        if (layoutImageMultipart) {
                            uploadedLayoutImageUrl = afterUploadImageUrl;
                        } else switch (multipartImageType) {
                            case THUMBNAIL_MULTIPART:
                                pictureCard.setPictureCardThumbnail(afterUploadImageUrl);
                                break;

                            case FRONT_BOTTOM_TEMPLATE_IMAGE_MULTIPART:
                                pictureCard.getPictureCardAreaResponse().getFrontBottomTemplateData().getLayoutMovableImagesResponse().getMovableImageDataArrayList().get(movableImageItemPosition).setImageUrl(afterUploadImageUrl);
                                break;

                            case BACK_TOP_TEMPLATE_IMAGE_MULTIPART:
                                pictureCard.getPictureCardAreaResponse().getBackTopTemplateData().getLayoutMovableImagesResponse().getMovableImageDataArrayList().get(movableImageItemPosition).setImageUrl(afterUploadImageUrl);
                                break;

                            case BACK_BOTTOM_TEMPLATE_IMAGE_MULTIPART:
                                pictureCard.getPictureCardAreaResponse().getBackBottomTemplateData().getLayoutMovableImagesResponse().getMovableImageDataArrayList().get(movableImageItemPosition).setImageUrl(afterUploadImageUrl);
                                break;
                        }

                    } else {
                        if (response.getImageUrl().getMessage() != null) {
                            String errorMessage = response.getImageUrl().getMessage();
                            if (errorMessage.equals("Signature has expired.")) {
                                authenticationFailed = true;
                            } else {
                                onFailure();
                            }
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
                } else if (uploadSucceeded) {
                    switch (multipartImageType) {
                        // the thumbnail case goes on to the front top side, which starts the
                        // movable images step itself
                        case THUMBNAIL_MULTIPART:
                            setFrontTopTemplateDataJson();
                            break;

                        case FRONT_BOTTOM_TEMPLATE_IMAGE_MULTIPART:
                        case BACK_TOP_TEMPLATE_IMAGE_MULTIPART:
                        case BACK_BOTTOM_TEMPLATE_IMAGE_MULTIPART:
                            // The flag is cleared before re-entering, so later uploads of movable
                            // images on the next side go into the list again. The side method
                            // finds uploadedLayoutImageUrl set and builds its JSON. Without a
                            // layout upload, the scan resumes at the same list position.
                            if (layoutImageMultipart) {
                                layoutImageMultipart = false;
                                resumeAfterLayoutImageUpload();
                            } else {
                                getMovableImagesUpdatedUrl();
                            }
                            break;
                    }
                }
            }
        };
    }

    /**
     * Logs in again with the device's unique id to get a new registration token; the observer then
     * replays the call that failed.
     */
    private void refreshToken() {

        if (Utility.isInternetConnectionAvailable()) {
            view.displayLoadingProgressBar(true);

            networkCalls.makeLoginDeviceCall(Utility.getDeviceUniqueId())
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(refreshTokenNetworkApiObserver());
        } else {
            onNoInternetConnection();
        }
    }

    private Observer<RegistrationResponse> refreshTokenNetworkApiObserver() {
        return new Observer<RegistrationResponse>() {
            @Override
            public void onSubscribe(Disposable d) {
                compositeDisposable.add(d);
            }

            @Override
            public void onNext(RegistrationResponse loginDeviceResponse) {
                // A token in the reply is saved and the flag cleared. Otherwise the generic error
                // is shown and the flag stays set.
                if (loginDeviceResponse != null && loginDeviceResponse.getDeviceRegistrationToken() != null) {
                    authenticationFailed = false;
                    sharedPreference.saveRegistrationToken(loginDeviceResponse.getDeviceRegistrationToken());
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
                // Only a successful refresh replays the call. After a failed one, the flag is
                // reset so it does not carry over into the next call.
                if (!authenticationFailed) {
                    retryApi();
                } else {
                    authenticationFailed = false;
                }
            }
        };
    }

    @Override
    public void onFetchingPictureCardData(PictureCard pictureCard) {
        this.view.displayLoadingProgressBar(false);

        Log.e(TAG, pictureCard.getPictureCardJsonString());

        Gson gson = new Gson();
        // The card's stored JSON string is parsed with Gson into the side data and attached before
        // the view gets the card.
        PictureCardAreaResponse pictureCardAreaResponse = gson.fromJson(pictureCard.getPictureCardJsonString(), PictureCardAreaResponse.class);

        pictureCard.setPictureCardAreaResponse(pictureCardAreaResponse);

        this.view.onFetchingPictureCardData(pictureCard);

    }

    @Override
    public void retryApi() {
        // Repeats the call named by apiCalled, using the value saved when it was first made: the
        // upload path, the built save JSON, or the card id.
        switch (apiCalled) {
            case MULTIPART_API:
                makeImageUrlCall(localImageUrl);
                break;
            case SAVE_PICTURE_CARD:
                makeSavePictureCardCall();
                break;
            case GET_PICTURE_CARD:
            default:
                makePictureCardDataCall(pictureCardId);
                break;
        }
    }

    @Override
    public void onNoInternetConnection() {
        // Used by the upload, save and refresh calls when offline. The chain stops here, and a
        // retryApi call from the view replays the step that was recorded before the connectivity
        // check.
        this.view.displayLoadingProgressBar(false);
        this.view.showApiErrorMessage(InmateApplication.getInstance().getString(R.string.internet_not_available));
    }

    @Override
    public void onException(Exception e) {
        String error = InmateApplication.getInstance().getString(R.string.something_went_wrong);
        this.view.displayLoadingProgressBar(false);
        if (e != null) {
            // Only a socket timeout gets its own message; every other exception, and a null one,
            // shows the generic error.
            if (e instanceof SocketTimeoutException) {
                error = InmateApplication.getInstance().getString(R.string.connection_timeout);
            }
        }
        this.view.showApiErrorMessage(error);
    }

    @Override
    public void onFailure() {
        this.view.displayLoadingProgressBar(false);
        this.view.showApiErrorMessage(InmateApplication.getInstance().getString(R.string.something_went_wrong));
    }

    @Override
    public void onDetachView() {
        // Null when onAttachView never ran.
        if (compositeDisposable != null) {
            compositeDisposable.dispose();
        }
    }

    /**
     * Package-private. Logs the save under the event name picture_card_double_sided_save with the
     * id and name the server returned.
     */
    void saveDoubleSidedPictureCardFirebaseAnalytics(String id, String name) {
        try {
            Bundle bundle = new Bundle();
            bundle.putString("picture_card_id", id);
            bundle.putString("picture_card_name", name);
            InmateApplication.getInstance().firebaseAnalytics.logEvent("picture_card_double_sided_save", bundle);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
