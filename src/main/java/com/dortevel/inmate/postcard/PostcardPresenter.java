/*
 * Handles the network work of a postcard editor screen. It fetches a saved postcard and decodes
 * its nested JSON into template data for the view. It also saves an edited postcard by first
 * uploading every locally stored image and then posting the front and back templates as JSON.
 * Saving runs as one chain of asynchronous steps: the thumbnail upload, each local movable image,
 * the front image, the back template's images, and finally the save request, with each upload's
 * onComplete choosing the next step from multipartImageType. The chain's state lives in shared
 * fields, so only one chain should run at a time, and start() and onAttachView() must run before
 * any call; an expired-signature reply triggers a device login for a new token, after which
 * retryApi repeats the request recorded in apiCalled.
 */
package com.dortevel.inmate.postcard;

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
import com.dortevel.inmate.bean.PostCardBorder;
import com.dortevel.inmate.bean.PostcardAreaResponse;
import com.dortevel.inmate.bean.PostcardResponse;
import com.dortevel.inmate.bean.PostcardTemplateData;
import com.dortevel.inmate.bean.RegistrationResponse;
import com.dortevel.inmate.bean.SavePostcardResponse;
import com.dortevel.inmate.bean.StickerImageItem;
import com.dortevel.inmate.bean.StickerItem;
import com.dortevel.inmate.bean.StickerTextItem;
import com.dortevel.inmate.data.Prefs;
import com.dortevel.inmate.listener.CroppedImageObserver;
import com.dortevel.inmate.main.InmateApplication;
import com.dortevel.inmate.templates.postcardTemplates.PostcardTemplate;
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
 * Implements the postcard contract's presenter and also receives crop results as a
 * CroppedImageObserver; the Constant interface is implemented only to bring in its shared
 * constants.
 */
public class PostcardPresenter implements
        PostcardContract.Presenter, Constant, CroppedImageObserver {

    private final String TAG = PostcardPresenter.class.getSimpleName();

    /**
     * Set through setView. Every network path shows progress or errors through it, so it must be
     * set before any call is made.
     */
    private PostcardContract.View view = null;
    /**
     * Created in onAttachView. Every observer's onSubscribe adds its subscription here, so a
     * network call made before onAttachView has no container to add to.
     */
    private CompositeDisposable compositeDisposable;
    /**
     * Created in start(), together with sharedPreferences. Every request goes through this helper.
     */
    private NetworkCalls networkCalls;
    /**
     * Supplies the registration token and UUID sent with each request, and stores the refreshed
     * token after a device login.
     */
    private Prefs sharedPreferences;

    private PostcardTemplate frontPostcardTemplate;
    private PostcardTemplate backPostcardTemplate;

    /**
     * Built by one of the setBackTemplate*Json methods just before makeSavePostCardCall, which
     * sends it as a string.
     */
    private JSONObject backTemplateJson;
    /**
     * Built by setFrontTemplateDataJson2 and sent as a string in the save request.
     */
    private JSONObject frontTemplateJson;

    // Templates Data
    private LayoutMovableImagesResponse movableImagesResponse;
    /**
     * Holds the front and back template data. Uploads write their new server URLs back into these
     * objects, so later steps and getPostcardAreaResponse see the updated URLs.
     */
    private PostcardTemplateData frontTemplateData;
    private PostcardTemplateData backTemplateData;
    private PostCardBorder postCardBorder;
    /**
     * Comes only from a fetch or save response; it is copied into the PostcardAreaResponse that
     * the view receives.
     */
    private String price;
    /**
     * Set by savePostCard or makePostcardDataCall. retryApi reuses it when it repeats a fetch.
     */
    private String postcardId;
    private String postcardName;
    /**
     * Holds a local file path when a save starts and is replaced by the server URL after the first
     * upload, so the save request carries the URL.
     */
    private String postcardThumbnail;
    private String frontTemplateThumbnailUrl;
    /**
     * The file path of the upload in progress. retryApi re-sends this exact file after a token
     * refresh.
     */
    private String localImageUrl;


    // Store image type for multipart api calls
    private int multipartImageType = -1;


    /**
     * Key under which the stickers object is written in the front component_data JSON.
     */
    private final String STICKERS = "stickers";


    /**
     * Tags that tell the upload observer where to store the returned URL and which step to run
     * next. Only equality is used, so the numbering does not follow the order of the steps.
     */
    private final int MULTIPART_FRONT_IMAGE = 0;
    private final int MULTIPART_BACK_TEMPLATE_THREE_TOP_IMAGE = 1;
    private final int MULTIPART_BACK_TEMPLATE_THREE_THUMBNAIL_IMAGE = 2;
    private final int MULTIPART_BACK_TEMPLATE_TWO_IMAGE = 3;
    private final int MULTIPART_BACK_TEMPLATE_FOUR_IMAGE = 5;
    private final int MULTIPART_POSTCARD_THUMBNAIL = 4;
    private final int MULTIPART_POSTCARD_MOVABLE_IMAGE = 6;

    /**
     * Records which request ran last (upload, fetch or save) so retryApi can repeat it after a
     * token refresh; -1 until the first request.
     */
    private int apiCalled = -1;
    private final int MULTIPART_API = 0;
    private final int GET_POSTCARD_API = 1;
    private final int SAVE_POSTCARD_API = 2;

    /**
     * Set when a reply reports an expired signature. Each request resets it, and onComplete checks
     * it to decide between refreshing the token and going on.
     */
    private boolean authenticationFailed = false;

    /**
     * Index of the next movable image to check for upload. The upload callback uses it to know
     * which list item gets the returned URL.
     */
    private int movableImageItemPosition = 0;

    /**
     * Must run before any request, because every network method reads networkCalls and
     * sharedPreferences.
     */
    @Override
    public void start() {
        networkCalls = new NetworkCalls();
        sharedPreferences = Prefs.getInstance();
    }

    @Override
    public void setView(PostcardContract.View view) {
        this.view = view;
    }

    /**
     * A fresh container is needed after every onDetachView, because dispose() there leaves the old
     * one unusable.
     */
    @Override
    public void onAttachView() {
        compositeDisposable = new CompositeDisposable();
    }

    /**
     * Uploads the postcard thumbnail and any local template images, then saves the postcard
     *
     * @param postcardId        PostcardId
     * @param postcardName      PostcardName
     * @param border            Border
     * @param postcardThumbnail Postcard ThumbNail
     */
    @Override
    public void savePostCard(String postcardId, String postcardName,
                             PostCardBorder border, String postcardThumbnail,
                             PostcardTemplateData frontTemplateData, PostcardTemplateData backTemplateData) {


        // These fields carry the save's inputs across the asynchronous steps, since each step
        // reads them rather than taking parameters.
        this.postcardId = postcardId;
        this.postcardName = postcardName;
        this.postCardBorder = border;
        this.frontTemplateData = frontTemplateData;
        this.backTemplateData = backTemplateData;
        this.postcardThumbnail = postcardThumbnail;
        // A null border is replaced by a default before any step reads postCardBorder.getId().
        checkBorder();

        // Restarts the movable-image walk at the first item for every new save.
        movableImageItemPosition = 0;
        localImageUrl = postcardThumbnail;
        // The thumbnail is always uploaded first, without the local-path check used for template
        // images; its onComplete continues with the movable images.
        multipartImageType = MULTIPART_POSTCARD_THUMBNAIL;
        makeImageUrlCall(localImageUrl);
    }

    /**
     * Gives the border id 0 and an empty URL when none was chosen, so the save request and the
     * area response can read it without a null check.
     */
    private void checkBorder() {
        if (postCardBorder == null) {
            postCardBorder = new PostCardBorder();
            postCardBorder.setId(0);
            postCardBorder.setBorderUrl("");
        }
    }

    /**
     * Second step of the save chain. It uploads the front movable images if there are any;
     * otherwise it goes straight to building the front JSON.
     */
    private void getFrontMovableImageDataResponse() {

        // The list must exist and be non-empty before the walk starts, because
        // getMovableImagesUpdatedUrl indexes into it.
        movableImagesResponse = frontTemplateData.getPostcardComponentData().getLayoutMovableImagesResponse();

        if (movableImagesResponse != null && movableImagesResponse.getMovableImageDataArrayList() != null
                && movableImagesResponse.getMovableImageDataArrayList().size() != 0) {
            getMovableImagesUpdatedUrl();
        } else {
            setFrontTemplateDataJson2();
        }
    }

    private void setFrontTemplateDataJson() {

        String imageUrl = frontTemplateData.getPostcardComponentData().
                getPostcardImageResponse().getImageUrl();
        if (imageUrl.isEmpty() || imageUrl.contains("http")) {
            //Save the frontTemplate Json
            try {
                frontTemplateJson = new JSONObject();
                JSONObject imageJson = new JSONObject();
                imageJson.put("url", frontTemplateData.getPostcardComponentData().
                        getPostcardImageResponse().getImageUrl());

                JSONObject messageJson = new JSONObject();
                messageJson.put("content", frontTemplateData.getPostcardComponentData().
                        getPostcardMessageResponse().getContent());
                messageJson.put("typeface", frontTemplateData.getPostcardComponentData().
                        getPostcardMessageResponse().getTypefaceId());

                JSONObject componentDataJson = new JSONObject();
                componentDataJson.put("image", imageJson);
                componentDataJson.put("message", messageJson);

                if (frontTemplateData.getPostcardComponentData().
                        getLayoutStickersResponse() != null &&
                        frontTemplateData.getPostcardComponentData().
                                getLayoutStickersResponse().getStickerDataArrayList().size() > 0) {
                    componentDataJson.put(STICKERS, new JSONObject(new Gson().toJson(frontTemplateData.getPostcardComponentData().
                            getLayoutStickersResponse())));
                }

                if (frontTemplateData.getPostcardComponentData().
                        getLayoutMovableTextsResponse() != null &&
                        frontTemplateData.getPostcardComponentData().
                                getLayoutMovableTextsResponse().getMovableTextDataArrayList().size() > 0) {
                    componentDataJson.put("movable_texts", new JSONObject(new Gson().toJson(frontTemplateData.getPostcardComponentData().
                            getLayoutMovableTextsResponse())));
                }

                frontTemplateJson.put("layout_type", frontTemplateData.getLayoutType());
                frontTemplateJson.put("component_data", componentDataJson);
                //Save the backTemplate Json
                setBackTemplateJson();

            } catch (JSONException ignored) {
            }
        } else {
            localImageUrl = imageUrl;
            multipartImageType = MULTIPART_FRONT_IMAGE;
            makeImageUrlCall(imageUrl);
        }
    }

    /**
     * Builds the front template JSON once the front image has a server URL, then hands off to the
     * back template. If the image is still a local file, it uploads that file instead, and the
     * upload's onComplete calls this method again, which then takes the JSON branch.
     */
    private void setFrontTemplateDataJson2() {

        String imageUrl = frontTemplateData.getPostcardComponentData().
                getPostcardImageResponse().getImageUrl();

        if (imageUrl.isEmpty() || imageUrl.contains("http")) {
            //Save the frontTemplate Json
            try {
                frontTemplateJson = new JSONObject();
                JSONObject imageJson = new JSONObject();
                imageJson.put("url", imageUrl);

                JSONObject messageJson = new JSONObject();
                messageJson.put("content", frontTemplateData.getPostcardComponentData().
                        getPostcardMessageResponse().getContent());
                messageJson.put("typeface", frontTemplateData.getPostcardComponentData().
                        getPostcardMessageResponse().getTypefaceId());

                JSONObject componentDataJson = new JSONObject();
                componentDataJson.put("image", imageJson);
                componentDataJson.put("message", messageJson);

                // movable_images is written only when its string form is non-empty;
                // getMovableImagesUpdatedUrl fills that string after all movable images are
                // uploaded.
                if (frontTemplateData.getPostcardComponentData().
                        getLayoutMovableImagesResponse() != null &&
                        !frontTemplateData.getPostcardComponentData().
                                getLayoutMovableImagesResponse().getMovableImageDataString().isEmpty()) {
                    // Gson serialises the response object and org.json parses the result back, so
                    // the nested object keeps the field names Gson produces.
                    componentDataJson.put("movable_images", new JSONObject(new Gson().toJson(frontTemplateData.getPostcardComponentData().
                            getLayoutMovableImagesResponse())));
                }


                // Stickers and movable texts are added only when their lists have at least one
                // item, so empty lists leave the keys out of the JSON.
                if (frontTemplateData.getPostcardComponentData().
                        getLayoutStickersResponse() != null &&
                        frontTemplateData.getPostcardComponentData().
                                getLayoutStickersResponse().getStickerDataArrayList().size() > 0) {
                    componentDataJson.put(STICKERS, new JSONObject(new Gson().toJson(frontTemplateData.getPostcardComponentData().
                            getLayoutStickersResponse())));
                }

                if (frontTemplateData.getPostcardComponentData().
                        getLayoutMovableTextsResponse() != null &&
                        frontTemplateData.getPostcardComponentData().
                                getLayoutMovableTextsResponse().getMovableTextDataArrayList().size() > 0) {
                    componentDataJson.put("movable_texts", new JSONObject(new Gson().toJson(frontTemplateData.getPostcardComponentData().
                            getLayoutMovableTextsResponse())));
                }

                // Only after the front JSON is complete does the back template get built, so the
                // save request never goes out before both sides exist.
                frontTemplateJson.put("layout_type", frontTemplateData.getLayoutType());
                frontTemplateJson.put("component_data", componentDataJson);
                //Save the backTemplate Json
                setBackTemplateJson();

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // The upload tag makes onComplete call setFrontTemplateDataJson2 again after the
            // server URL replaces the local path.
            localImageUrl = imageUrl;
            multipartImageType = MULTIPART_FRONT_IMAGE;
            makeImageUrlCall(imageUrl);
        }
    }


    /**
     * Walks the front movable images from movableImageItemPosition and uploads the first one that
     * is still a local file. The upload's onComplete calls this method again, so images are
     * uploaded one at a time, each on a later call. The position is reset when a save starts, so
     * every save walks the list from the first image.
     */
    private void getMovableImagesUpdatedUrl() {

        ArrayList<StickerImageItem> stickerImageItems = frontTemplateData.getPostcardComponentData().
                getLayoutMovableImagesResponse().getMovableImageDataArrayList();

        // Upload the next local movable image; the upload callback resumes from this position
        while (movableImageItemPosition < stickerImageItems.size()) {

            // A URL that is non-empty and has no "http" counts as a local file that still needs
            // uploading; the break leaves the position on that item for the upload callback.
            String imageUrl = stickerImageItems.get(movableImageItemPosition).getImageUrl();
            if (!imageUrl.isEmpty() && !imageUrl.contains("http")) {
                localImageUrl = imageUrl;
                multipartImageType = MULTIPART_POSTCARD_MOVABLE_IMAGE;
                makeImageUrlCall(localImageUrl);
                break;
            }
            movableImageItemPosition++;
        }

        // The check passes only when the loop ran off the end without a break, meaning every item
        // now has a server URL or is empty. Example: with three items where only the second is
        // local, the first call stops at position 1 to upload, and the next call advances to 3 and
        // passes.
        if (movableImageItemPosition == stickerImageItems.size()) {
            // The updated list is serialised back into the string field, and
            // setFrontTemplateDataJson2 checks that field before writing movable_images.
            JsonArray jsonArray = new Gson().toJsonTree(stickerImageItems).getAsJsonArray();
            frontTemplateData.getPostcardComponentData().
                    getLayoutMovableImagesResponse().setMovableImageDataString(jsonArray.toString());
            setFrontTemplateDataJson2();
        }
    }


    /**
     * Maps the back layout type to a builder. For example, "4" gives position 2, which runs
     * setBackTemplateThreeJson, and that writes layout_type "4" again. Any other layout type
     * matches no case, so no save call is made.
     */
    private void setBackTemplateJson() {


        // Starts at -1 so that an unrecognised layout type falls through every case of the second
        // switch.
        int selectedImagePosition = -1;
        switch (backTemplateData.getLayoutType()) {
            case "2":
                selectedImagePosition = 0;
                break;
            case "3":
                selectedImagePosition = 1;
                break;
            case "4":
                selectedImagePosition = 2;
                break;
            case "5":
                selectedImagePosition = 3;
                break;
        }

        switch (selectedImagePosition) {
            // Address only
            case 0:
                setBackTemplateOneJson();
                break;
            // Image and top message
            case 1:
                setBackTemplateTwoJson();
                break;
            // Image, thumbnail and message
            case 2:
                setBackTemplateThreeJson();
                break;
            // Image and message
            case 3:
                setBackTemplateFourJson();
                break;
        }

    }

    /**
     * The address-only layout has no image, so it builds the JSON and saves at once.
     */
    private void setBackTemplateOneJson() {
        backTemplateJson = new JSONObject();
        try {
            Address address = backTemplateData.getPostcardComponentData().getAddress();
            backTemplateJson.put("layout_type", "2");
            JSONObject addressJson = getAddressJson(address);
            JSONObject componentDataJson = new JSONObject();
            componentDataJson.put("address", addressJson);
            backTemplateJson.put("component_data", componentDataJson);

            makeSavePostCardCall();

        } catch (JSONException ignored) {
        }
    }

    /**
     * Back layout "3", which has an image, a top message and an address. A local image is uploaded
     * first, and the upload's onComplete re-enters through setBackTemplateJson.
     */
    private void setBackTemplateTwoJson() {

        String imageUrl = backTemplateData.getPostcardComponentData().
                getPostcardImageResponse().getImageUrl();
        // The same rule as the front: an empty URL or one containing "http" is written as it is.
        if (imageUrl.isEmpty() || imageUrl.contains("http")) {

            try {
                backTemplateJson = new JSONObject();
                //Save the backTemplate Json
                backTemplateJson.put("layout_type", "3");
                JSONObject componentDataJson = new JSONObject();

                JSONObject imageJson = new JSONObject();
                imageJson.put("url", backTemplateData.getPostcardComponentData().
                        getPostcardImageResponse().getImageUrl());
                componentDataJson.put("image", imageJson);

                JSONObject messageTopJson = new JSONObject();
                messageTopJson.put("content", backTemplateData.getPostcardComponentData().
                        getPostcardMessageTopResponse().getContent());
                messageTopJson.put("typeface", backTemplateData.getPostcardComponentData().
                        getPostcardMessageTopResponse().getTypefaceId());
                componentDataJson.put("message_top", messageTopJson);

                JSONObject addressJson = getAddressJson(backTemplateData.getPostcardComponentData().
                        getAddress());
                componentDataJson.put("address", addressJson);
                backTemplateJson.put("component_data", componentDataJson);

                makeSavePostCardCall();

            } catch (Exception ignored) {
            }
        } else {
            // After the upload the stored URL contains the server address, so the re-entry takes
            // the JSON branch.
            localImageUrl = imageUrl;
            multipartImageType = MULTIPART_BACK_TEMPLATE_TWO_IMAGE;
            makeImageUrlCall(imageUrl);
        }
    }

    /**
     * Back layout "4" can need up to two uploads. The main image is checked first and the
     * thumbnail second, and each upload re-enters through setBackTemplateJson until both URLs are
     * server URLs or empty.
     */
    private void setBackTemplateThreeJson() {

        String imageUrl = backTemplateData.getPostcardComponentData().
                getPostcardImageResponse().getImageUrl();

        String iconImageUrl = backTemplateData.getPostcardComponentData().
                getPostcardThumbnailResponse().getImageUrl();
        // Both checks must pass before the JSON is built, so an order of upload, re-check, upload,
        // re-check ends in exactly one save call.
        if (imageUrl.isEmpty() || imageUrl.contains("http")) {
            if (iconImageUrl.isEmpty() || iconImageUrl.contains("http")) {
                try {
                    backTemplateJson = new JSONObject();
                    //Save the backTemplate Json
                    backTemplateJson.put("layout_type", "4");
                    JSONObject componentDataJson = new JSONObject();
                    JSONObject imageJson = new JSONObject();
                    imageJson.put("url", backTemplateData.getPostcardComponentData().
                            getPostcardImageResponse().getImageUrl());
                    componentDataJson.put("image", imageJson);

                    JSONObject iconJson = new JSONObject();
                    iconJson.put("url", backTemplateData.getPostcardComponentData().
                            getPostcardThumbnailResponse().getImageUrl());
                    componentDataJson.put("thumbnail", iconJson);

                    JSONObject messageJson = new JSONObject();
                    messageJson.put("content", backTemplateData.getPostcardComponentData().
                            getPostcardMessageResponse().getContent());
                    messageJson.put("typeface", backTemplateData.getPostcardComponentData().
                            getPostcardMessageResponse().getTypefaceId());
                    componentDataJson.put("message", messageJson);

                    JSONObject addressJson = getAddressJson(backTemplateData.getPostcardComponentData().
                            getAddress());
                    componentDataJson.put("address", addressJson);
                    backTemplateJson.put("component_data", componentDataJson);

                    makeSavePostCardCall();

                } catch (Exception ignored) {

                }
            } else {
                // Reached only after the main image is done, so the thumbnail is always the second
                // upload.
                localImageUrl = iconImageUrl;
                multipartImageType = MULTIPART_BACK_TEMPLATE_THREE_THUMBNAIL_IMAGE;
                makeImageUrlCall(iconImageUrl);
            }
        } else {
            // The main image goes first. Its URL is stored in the image response, which is the
            // same field the two- and four-layout uploads use.
            localImageUrl = imageUrl;
            multipartImageType = MULTIPART_BACK_TEMPLATE_THREE_TOP_IMAGE;
            makeImageUrlCall(imageUrl);
        }
    }

    /**
     * Back layout "5", with an image, a message and an address. It follows the same
     * upload-then-rebuild pattern as layout "3".
     */
    private void setBackTemplateFourJson() {

        String imageUrl = backTemplateData.getPostcardComponentData().
                getPostcardImageResponse().getImageUrl();
        if (imageUrl.isEmpty() || imageUrl.contains("http")) {

            try {
                backTemplateJson = new JSONObject();
                //Save the backTemplate Json
                backTemplateJson.put("layout_type", "5");
                JSONObject componentDataJson = new JSONObject();
                JSONObject imageJson = new JSONObject();
                imageJson.put("url", backTemplateData.getPostcardComponentData().
                        getPostcardImageResponse().getImageUrl());
                componentDataJson.put("image", imageJson);

                JSONObject messageJson = new JSONObject();
                messageJson.put("content", backTemplateData.getPostcardComponentData().
                        getPostcardMessageResponse().getContent());
                messageJson.put("typeface", backTemplateData.getPostcardComponentData().
                        getPostcardMessageResponse().getTypefaceId());
                componentDataJson.put("message", messageJson);

                JSONObject addressJson = getAddressJson(backTemplateData.getPostcardComponentData().
                        getAddress());
                componentDataJson.put("address", addressJson);
                backTemplateJson.put("component_data", componentDataJson);

                makeSavePostCardCall();

            } catch (Exception ignored) {
            }
        } else {
            localImageUrl = imageUrl;
            multipartImageType = MULTIPART_BACK_TEMPLATE_FOUR_IMAGE;
            makeImageUrlCall(imageUrl);
        }
    }


    /**
     * Copies the address fields into the key names the save request uses. The state name goes
     * under "name" and its initials under "initials", and address_book_id and address_type are
     * always sent empty.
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
            addressJson.put("facility_name", address.getFacilityName());
            addressJson.put("address_book_id", "");
            addressJson.put("address_type", "");

            return addressJson;

        } catch (JSONException ignored) {
        }
        return null;
    }

    /**
     * Packs the current shared fields into the object handed to the view after a fetch or a save.
     * It is built from the fields as they are at call time, so after a save it carries the
     * uploaded thumbnail URL and the server price.
     */
    private PostcardAreaResponse getPostcardAreaResponse(String postcardId) {

        PostcardAreaResponse response = new PostcardAreaResponse();
        response.setUuid(sharedPreferences.getUUID());
        response.setPostcardId(postcardId);
        response.setPostcardName(postcardName);
        // The border id is an int here but a string in the response object; a fetch parses it back
        // with Integer.parseInt.
        response.setBorderId(String.valueOf(postCardBorder.getId()));
        response.setBorderUrl(postCardBorder.getBorderUrl());
        response.setPrice(price);
        response.setPostcardThumbnail(postcardThumbnail);
        response.setPostcardBackTemplateData(backTemplateData);
        response.setPostcardFrontTemplateData(frontTemplateData);
        return response;
    }

    /**
     * Final step of the save chain. It is reached only from a back-template builder, once
     * frontTemplateJson and backTemplateJson are both built.
     */
    private void makeSavePostCardCall() {
        // Recorded before the connectivity check, so a retry after a token refresh repeats the
        // save with the JSON already built.
        apiCalled = SAVE_POSTCARD_API;
        authenticationFailed = false;
        if (Utility.isInternetConnectionAvailable()) {
            view.displayLoadingProgressBar(true);
            // The request runs on a new thread and is observed on the main thread, so the
            // observer's view calls happen on the UI thread.
            networkCalls.makeSavedPostcardCall(sharedPreferences.getRegistrationToken(),
                    sharedPreferences.getUUID(), postcardId, postcardName, postcardThumbnail,
                    postCardBorder, frontTemplateJson.toString(),
                    backTemplateJson.toString())
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(generateSavePostcardNetworkApiObserver());
        } else {
            onNoInternetConnection();
        }
    }

    /**
     * Handles the save reply. Success reports to the view and logs an analytics event, an expired
     * signature marks authentication as failed, and anything else shows a generic error.
     */
    private Observer<SavePostcardResponse> generateSavePostcardNetworkApiObserver() {

        return new Observer<SavePostcardResponse>() {
            @Override
            public void onSubscribe(Disposable disposable) {
                // Tracking the subscription lets onComplete clear it and lets onDetachView dispose
                // it if the screen goes away mid-request.
                compositeDisposable.add(disposable);
            }

            @Override
            public void onNext(SavePostcardResponse response) {
                if (response != null) {
                    // The result string must be exactly "success"; any other value goes to the
                    // expiry check and then to onFailure.
                    if (response.getResponse().getResult().equals("success")) {
                        // The server's price is stored before the view is notified, because
                        // onSuccessfulPostcardSave builds its response from this field.
                        price = response.getSavedPostCardData().
                                getPostcardAreaResponse().getPrice();
                        onSuccessfulPostcardSave(response.getSavedPostCardData().
                                getPostcardAreaResponse().getPostcardId());

                        savePostcardFirebaseAnalytics(response.getSavedPostCardData().
                                getPostcardAreaResponse().getPostcardId(), response.getSavedPostCardData().
                                getPostcardAreaResponse().getPostcardName());

                    } else if (response.getResponse().getMessage() != null &&
                            response.getResponse().getMessage().equals("Signature has expired.")) {
                        // The token refresh waits until onComplete, after the stream has ended.
                        authenticationFailed = true;
                    } else {
                        onFailure();
                    }
                } else {
                    onFailure();
                }
            }

            @Override
            public void onError(Throwable e) {
                // Under RxJava an errored stream does not call onComplete, so no refresh or retry
                // follows an error.
                onException((Exception) e);
            }

            @Override
            public void onComplete() {
                // clear() disposes the finished subscriptions but keeps the container usable for
                // the next request in the chain.
                compositeDisposable.clear();
                if (authenticationFailed) {
                    refreshToken();
                }
            }
        };
    }

    private void makeImageUrlCall(String localImageUrl) {
        apiCalled = MULTIPART_API;
        authenticationFailed = false;
        // Stored so that retryApi, which passes this field back in, re-sends the same file after a
        // token refresh.
        this.localImageUrl = localImageUrl;
        if (Utility.isInternetConnectionAvailable()) {
            view.displayLoadingProgressBar(true);
            File file = new File(Uri.parse(localImageUrl).getPath());
            MultipartBody.Part requestBody = MultipartBody.Part.createFormData(
                    "image", file.getName(),
                    RequestBody.create(MediaType.parse("image/*"), file));

            // Subscribed on a new thread and observed on the main thread, the same as the save and
            // fetch calls.
            networkCalls.makeImageMultipartCall(sharedPreferences.getRegistrationToken(),
                    requestBody)
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(generateImageNetworkApiObserver());

        } else {
            onNoInternetConnection();
        }
    }

    /**
     * Routes each uploaded URL into the field its tag names, then continues the save chain from
     * onComplete. This is how one upload at a time leads to the next step.
     */
    private Observer<ImageResponse> generateImageNetworkApiObserver() {

        return new Observer<ImageResponse>() {
            @Override
            public void onSubscribe(Disposable disposable) {
                compositeDisposable.add(disposable);
            }

            @Override
            public void onNext(ImageResponse response) {
                if (response != null && response.getImageUrl() != null) {
                    if (response.getResponse().getResult().equals("success")) {
                        String imageUrl = response.getImageUrl().getUrl();
                        Log.e(TAG, "imageUrl: " + imageUrl);
                        // The tag is read here and again in onComplete, so it must not change
                        // between the two calls.
                        switch (multipartImageType) {
                            case MULTIPART_FRONT_IMAGE:
                                frontTemplateData.getPostcardComponentData().getPostcardImageResponse().
                                        setImageUrl(imageUrl);
                                break;
                            case MULTIPART_BACK_TEMPLATE_THREE_TOP_IMAGE:
                                backTemplateData.getPostcardComponentData().getPostcardImageResponse().
                                        setImageUrl(imageUrl);
                                break;
                            case MULTIPART_BACK_TEMPLATE_THREE_THUMBNAIL_IMAGE:
                                backTemplateData.getPostcardComponentData().getPostcardThumbnailResponse().
                                        setImageUrl(imageUrl);
                                break;
                            case MULTIPART_BACK_TEMPLATE_TWO_IMAGE:
                            case MULTIPART_BACK_TEMPLATE_FOUR_IMAGE:
                                backTemplateData.getPostcardComponentData().getPostcardImageResponse().
                                        setImageUrl(imageUrl);
                                break;
                            case MULTIPART_POSTCARD_THUMBNAIL:
                                postcardThumbnail = imageUrl;
                                break;
                            case MULTIPART_POSTCARD_MOVABLE_IMAGE:
                                // movableImageItemPosition still points at the item that
                                // getMovableImagesUpdatedUrl stopped on, so the URL lands on the
                                // right list entry.
                                frontTemplateData.getPostcardComponentData().
                                        getLayoutMovableImagesResponse().getMovableImageDataArrayList().get(movableImageItemPosition).setImageUrl(imageUrl);
                                break;
                        }
                    } else if (response.getImageUrl().getMessage() != null &&
                            response.getImageUrl().getMessage().equals("Signature has expired.")) {
                        // Unlike the save reply, the upload reply carries its expiry message in
                        // the image URL object.
                        authenticationFailed = true;
                    } else {
                        Log.e(TAG, "cant save image");
                        onFailure();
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
                // On an expired token the chain pauses for a refresh, and retryApi later repeats
                // this upload, whose own onComplete then resumes the chain.
                compositeDisposable.clear();
                if (authenticationFailed) {
                    refreshToken();
                } else {
                    // Each tag resumes the step that started the upload. The back-image tags
                    // re-run setBackTemplateJson, so a layout with two local images goes through
                    // the builder three times.
                    switch (multipartImageType) {
                        case MULTIPART_FRONT_IMAGE:
                            setFrontTemplateDataJson2();
                            break;
                        case MULTIPART_BACK_TEMPLATE_THREE_TOP_IMAGE:
                            setBackTemplateJson();
                            break;
                        case MULTIPART_BACK_TEMPLATE_THREE_THUMBNAIL_IMAGE:
                            setBackTemplateJson();
                            break;
                        case MULTIPART_BACK_TEMPLATE_TWO_IMAGE:
                        case MULTIPART_BACK_TEMPLATE_FOUR_IMAGE:
                            setBackTemplateJson();
                            break;
                        case MULTIPART_POSTCARD_THUMBNAIL:
                            // After the thumbnail, the chain moves to the front movable images,
                            // then to the front image and the back template.
                            getFrontMovableImageDataResponse();
                            break;
                        case MULTIPART_POSTCARD_MOVABLE_IMAGE:
                            getMovableImagesUpdatedUrl();
                            break;
                    }
                }
            }
        };
    }

    /**
     * Fetches a saved postcard for editing; the reply is decoded in getPostcardNetworkApiObserver
     * and passed to the view.
     */
    @Override
    public void makePostcardDataCall(String postcardId) {
        apiCalled = GET_POSTCARD_API;
        authenticationFailed = false;
        this.postcardId = postcardId;
        if (Utility.isInternetConnectionAvailable()) {
            view.displayLoadingProgressBar(true);
            networkCalls.makeGetPostcardCall(sharedPreferences.getRegistrationToken(),
                    postcardId, sharedPreferences.getUUID())
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(getPostcardNetworkApiObserver());
        } else {
            // Without a connection, the fetch shows the no-connection layout, whereas uploads and
            // saves show an error message instead.
            view.showNoInternetConnectionLayout();
        }
    }

    /**
     * Decodes a fetched postcard. The template data arrive as JSON strings, and within the front
     * template the sticker, movable-text and movable-image lists arrive as strings too, so each
     * level is parsed separately.
     */
    private Observer<PostcardResponse> getPostcardNetworkApiObserver() {

        return new Observer<PostcardResponse>() {
            @Override
            public void onSubscribe(Disposable disposable) {
                compositeDisposable.add(disposable);
            }

            @Override
            public void onNext(PostcardResponse response) {
                if (response != null) {

                    if (response.getResponse().getResult().equals("success")) {
                        // The front and back template strings are read before the Gson parsing
                        // below turns them into PostcardTemplateData.
                        String postcardFrontTemplateDataString = response.getPostcardData().
                                getPostcardAreaResponse().getPostcardFrontTemplateDataString();

                        String postcardBackTemplateDataString = response.getPostcardData().
                                getPostcardAreaResponse().getPostcardBackTemplateDataString();

                        postcardName = response.getPostcardData().getPostcardAreaResponse().getPostcardName();
                        postCardBorder = new PostCardBorder();

                        // Integer.parseInt throws NumberFormatException on an empty or non-numeric
                        // border id.
                        postCardBorder.setId(Integer.parseInt(response.getPostcardData().
                                getPostcardAreaResponse().getBorderId()));

                        postCardBorder.setBorderUrl(response.getPostcardData().
                                getPostcardAreaResponse().getBorderUrl());

                        price = response.getPostcardData().getPostcardAreaResponse().getPrice();

                        // The lists are filled after this parse, because the editor and the save
                        // path read the ArrayList fields, not the strings.
                        frontTemplateData = new Gson().fromJson(postcardFrontTemplateDataString,
                                PostcardTemplateData.class);

                        if (frontTemplateData.getPostcardComponentData().getLayoutStickersResponse() != null) {

                            String stickerDataString = frontTemplateData.getPostcardComponentData().
                                    getLayoutStickersResponse().getStickerDataString();

                            // A TypeToken keeps the element type, which a plain Class argument
                            // would lose to erasure, so Gson builds StickerItem objects rather
                            // than maps.
                            Type type = new TypeToken<ArrayList<StickerItem>>() {
                            }.getType();

                            frontTemplateData.getPostcardComponentData().getLayoutStickersResponse().
                                    setStickerDataArrayList(new Gson().fromJson(stickerDataString, type));

                        }

                        if (frontTemplateData.getPostcardComponentData().getLayoutMovableTextsResponse() != null) {

                            String movableTextDataString = frontTemplateData.getPostcardComponentData().
                                    getLayoutMovableTextsResponse().getMovableTextDataString();

                            Type type = new TypeToken<ArrayList<StickerTextItem>>() {
                            }.getType();

                            frontTemplateData.getPostcardComponentData().getLayoutMovableTextsResponse().
                                    setMovableTextDataArrayList(new Gson().fromJson(movableTextDataString, type));

                        }

                        if (frontTemplateData.getPostcardComponentData().getLayoutMovableImagesResponse() != null) {

                            String movableImageDataString = frontTemplateData.getPostcardComponentData().
                                    getLayoutMovableImagesResponse().getMovableImageDataString();

                            Type type = new TypeToken<ArrayList<StickerImageItem>>() {
                            }.getType();

                            frontTemplateData.getPostcardComponentData().getLayoutMovableImagesResponse().
                                    setMovableImageDataArrayList(new Gson().fromJson(movableImageDataString, type));

                        }

                        // The back template is parsed whole; its component data need no second
                        // decoding pass here.
                        backTemplateData = new Gson().fromJson(postcardBackTemplateDataString,
                                PostcardTemplateData.class);

                        // The view receives the decoded state through the same packing method the
                        // save path uses.
                        PostcardAreaResponse postcardAreaResponse = getPostcardAreaResponse(
                                postcardId);
                        view.onFetchingPostcardInfo(postcardAreaResponse);
                    } else {
                        onFailure();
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

    /**
     * Gets a new registration token through a device login, using the device's unique id.
     */
    private void refreshToken() {
        if (Utility.isInternetConnectionAvailable()) {
            view.displayLoadingProgressBar(true);
            // Only this call sends no registration token, since it runs when the stored token has
            // expired.
            networkCalls.makeLoginDeviceCall(Utility.getDeviceUniqueId())
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(refreshTokenNetworkApiObserver());
        } else {
            onNoInternetConnection();
        }
    }

    /**
     * Stores the new token and, from onComplete, repeats the request that failed.
     */
    private Observer<RegistrationResponse> refreshTokenNetworkApiObserver() {

        return new Observer<RegistrationResponse>() {
            @Override
            public void onSubscribe(Disposable disposable) {
                compositeDisposable.add(disposable);
            }

            @Override
            public void onNext(RegistrationResponse response) {
                if (response != null && response.getDeviceRegistrationToken() != null) {
                    // Clearing the flag here is what lets onComplete retry; a reply without a
                    // token leaves it set, so no retry happens.
                    authenticationFailed = false;
                    sharedPreferences.saveRegistrationToken(response.getDeviceRegistrationToken());
                } else {
                    // A reply with no token shows a generic error; the flag stays true, so
                    // onComplete skips the retry.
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
                // retryApi re-reads the token from preferences, so the repeated request uses the
                // one just saved.
                if (!authenticationFailed) {
                    retryApi();
                }
            }
        };
    }

    /**
     * Hands the view a response built from the current fields, which include the uploaded
     * thumbnail URL and the server price.
     */
    @Override
    public void onSuccessfulPostcardSave(String postcardId) {
        Log.e(TAG, "postcard id: " + postcardId);
        view.onSuccessfulPostcardSave(getPostcardAreaResponse(postcardId));
    }

    /**
     * Repeats the last recorded request. An upload resumes the save chain through its own
     * onComplete, and any value other than upload or save, including the initial -1, repeats the
     * fetch.
     */
    @Override
    public void retryApi() {
        if (apiCalled == MULTIPART_API)
            makeImageUrlCall(localImageUrl);
        else if (apiCalled == SAVE_POSTCARD_API) {
            makeSavePostCardCall();
        } else
            makePostcardDataCall(postcardId);

    }

    /**
     * Stops the spinner and shows the no-internet message. It is used by uploads, saves and token
     * refreshes.
     */
    @Override
    public void onNoInternetConnection() {
        view.displayLoadingProgressBar(false);
        view.showApiErrorMessage(InmateApplication.getInstance().
                getString(R.string.internet_not_available));
    }

    /**
     * Shows a timeout message for SocketTimeoutException and a generic message for anything else,
     * including null.
     */
    @Override
    public void onException(Exception e) {

        String errorMessage = InmateApplication.getInstance().
                getString(R.string.something_went_wrong);
        view.displayLoadingProgressBar(false);

        if (e != null) {
            if (e instanceof SocketTimeoutException) {
                errorMessage = InmateApplication.getInstance().
                        getString(R.string.connection_timeout);
            }
        }
        view.showApiErrorMessage(errorMessage);
    }

    /**
     * Stops the spinner and shows the generic error. The save chain does not continue from here.
     */
    @Override
    public void onFailure() {
        view.displayLoadingProgressBar(false);
        view.showApiErrorMessage(InmateApplication.getInstance().
                getString(R.string.something_went_wrong));

    }

    /**
     * dispose() cancels any requests still running and leaves the container unusable, so
     * onAttachView must create a new one before further calls.
     */
    @Override
    public void onDetachView() {
        if (compositeDisposable != null) {
            compositeDisposable.dispose();
        }
    }

    /**
     * Logs a "postcard_save" analytics event with the postcard's id and name. Any exception is
     * printed and swallowed, so analytics cannot interrupt the save result.
     */
    void savePostcardFirebaseAnalytics(String id, String postcardName) {
        try {
            Bundle bundle = new Bundle();
            bundle.putString("postcard_id", id);
            bundle.putString("postcard_name", postcardName);
            InmateApplication.getInstance().firebaseAnalytics.logEvent("postcard_save", bundle);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Only logs the result; this presenter does nothing with the cropped file path.
     */
    @Override
    public void onCropImageSuccess(Uri filePath) {
        Log.e(TAG, "image success");
    }

    @Override
    public void onCropImageFail(String message) {
    }
}
