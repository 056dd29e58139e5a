/*
 * Drives the photo-print screen. It uploads the user's selected cropped images one at a time as
 * multipart requests and records each returned remote URL on its list item. It can then post the
 * whole set as a JSON collage, or fetch an album's existing photo-print data. The upload chain
 * moves through the list with currentPagePosition across asynchronous callbacks: sendImageForURL,
 * the image observer's onComplete and setNextLayoutJson hand the index to each other. When a
 * response says the signature has expired, a device login saves a new token and retryApi re-sends
 * the last request, using the kind and arguments stored in fields. setView, start and onAttachView
 * must run before any request, and onDetachView cancels whatever is in flight.
 */
package com.dortevel.inmate.photoPrint;

import android.net.Uri;
import android.util.Log;

import com.dortevel.inmate.R;
import com.dortevel.inmate.api.NetworkCalls;
import com.dortevel.inmate.bean.ImageResponse;
import com.dortevel.inmate.bean.PhotoPrintResponse;
import com.dortevel.inmate.bean.PhotoPrintSelectedImagesList;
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
import java.net.SocketTimeoutException;
import java.util.ArrayList;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

public class PhotoPrintPresenter implements PhotoPrintContract.Presenter, Constant {

    private String TAG = PhotoPrintPresenter.class.getSimpleName();
    private PhotoPrintContract.View view;
    private NetworkCalls networkCalls;
    private Prefs sharedPreferences;
    private CompositeDisposable compositeDisposable;
    /**
     * Index of the list item the upload chain is working on; it survives between asynchronous
     * callbacks and is reset to 0 on completion or when there is no connection.
     */
    private int currentPagePosition = 0;
    /**
     * Set by an onNext that sees an expired signature and read in the matching onComplete to start
     * a token refresh; the refresh observer clears it.
     */
    private boolean authenticationFailed = false;
    /**
     * Path of the last image sent for upload, kept so retryApi can upload the same file again.
     */
    private String localImageUrl;
    private int multipartImageType = -1;
    /**
     * Rebuilt from the current list on every collage request.
     */
    private JSONArray pictureJsonArray;
    private String jsonCount = "";
    private ArrayList<PhotoPrintSelectedImagesList> printSelectedImagesLists = new ArrayList<>();
    private String albumId = "";

    /**
     * Kind of the last request, read by retryApi to pick what to re-send; while it is still -1,
     * retryApi does nothing.
     */
    private int apiCalled = -1;
    private final int MULTIPART_API = 1;
    private final int GET_PHOTO_PRINT_API = 3;
    private final int SAVE_COLLAGE_API = 2;
    /**
     * Kept with albumId so a collage retry uses the same arguments.
     */
    private String collageCatelogue = "";

    @Override
    public void setView(PhotoPrintContract.View view) {
        // Every callback reports through this view, so it must be set before any request.
        this.view = view;
    }

    @Override
    public void start() {
        // Requests need these helpers; without start, networkCalls is null and the first call
        // fails.
        networkCalls = new NetworkCalls();
        sharedPreferences = Prefs.getInstance();
    }

    @Override
    public void onAttachView() {
        // Each observer adds its subscription here in onSubscribe, so this must run before any
        // request and again after onDetachView disposed the previous one.
        compositeDisposable = new CompositeDisposable();
    }

    /**
     * Replaces the list but keeps currentPagePosition, so the upload chain resumes from the
     * current index. That index is reset to 0 when there is no connection or after a run
     * completes.
     */
    public void makeImageJson(ArrayList<PhotoPrintSelectedImagesList> imagesList){
        this.printSelectedImagesLists = imagesList;
        sendImageForURL();
    }

    // Uploads local cropped images one at a time; remote ones are only marked as converted
    public void sendImageForURL() {
        // An item with a null or empty crop URL is not uploaded yet: the view offers a retry.
        if (printSelectedImagesLists.get(currentPagePosition).getCropImageUrl() != null && !printSelectedImagesLists.get(currentPagePosition).getCropImageUrl().isEmpty()) {
            if (!printSelectedImagesLists.get(currentPagePosition).getCropImageUrl().contains("http") && !printSelectedImagesLists.get(currentPagePosition).isMultipartConverted()) {
                makeImageUrlCall(printSelectedImagesLists.get(currentPagePosition).getCropImageUrl());
            } else {
                // A remote item is flagged only once, and updateList lets the view reflect the new
                // flag.
                if (!printSelectedImagesLists.get(currentPagePosition).isMultipartConverted()){
                    printSelectedImagesLists.get(currentPagePosition).setMultipartConverted(true);
                    view.updateList();
                }
                // Advances synchronously, so a list of only remote items finishes within this one
                // call chain.
                setNextLayoutJson();
            }
        } else {
            // The chain stops on this item without resetting the index, so the next makeImageJson
            // resumes here.
            view.viewImageUploadFail();
        }
    }

    @Override
    public void makeSavedPictureCollage(String albumImageId, String catelogue) {
        albumId = albumImageId;
        // Marks the collage call as the one to re-send after a token refresh.
        apiCalled = SAVE_COLLAGE_API;
        collageCatelogue = catelogue;
        // Item count sent as a string; it equals the array length because every item adds one
        // entry.
        jsonCount = String.valueOf(printSelectedImagesLists.size());
        if(Utility.isInternetConnectionAvailable()){
            view.displayLoadingProgressBar(true);
            pictureJsonArray = new JSONArray();
            for (int i = 0; i < printSelectedImagesLists.size(); i++) {
                JSONObject json = new JSONObject();
                try {
                    // Prefers the uploaded URL; otherwise, if the original image is remote, it
                    // sends the crop URL. An item with neither still adds an empty object.
                    if (printSelectedImagesLists.get(i).getMultipartImageUrl() != null && !printSelectedImagesLists.get(i).getMultipartImageUrl().isEmpty()) {
                        json.put("image_url", printSelectedImagesLists.get(i).getMultipartImageUrl());
                    } else if (printSelectedImagesLists.get(i).getImageUrl() != null && printSelectedImagesLists.get(i).getImageUrl().contains("http"))
                        json.put("image_url", printSelectedImagesLists.get(i).getCropImageUrl());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                pictureJsonArray.put(json);
            }
            // The first item's URL goes in as a separate argument, chosen by the same preference;
            // if the first item has neither URL, no request is sent.
            if (printSelectedImagesLists.get(0).getMultipartImageUrl() != null && !printSelectedImagesLists.get(0).getMultipartImageUrl().isEmpty()) {
                // The request runs on a new thread and its result arrives on the main thread, so
                // the observer can update the view directly.
                networkCalls.makeSavedPictureCollage(sharedPreferences.getRegistrationToken(),
                        sharedPreferences.getUUID(),
                        printSelectedImagesLists.get(0).getMultipartImageUrl(),
                        pictureJsonArray.toString(),
                        "5",
                        albumImageId,
                        "High-quality Photos",
                        catelogue,
                        jsonCount)
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(generateSavePictureCollageNetworkApiObserver());
            } else if (printSelectedImagesLists.get(0).getCropImageUrl() != null && printSelectedImagesLists.get(0).getCropImageUrl().contains("http")) {
                networkCalls.makeSavedPictureCollage(sharedPreferences.getRegistrationToken(),
                        sharedPreferences.getUUID(),
                        printSelectedImagesLists.get(0).getCropImageUrl(),
                        pictureJsonArray.toString(),
                        "5",
                        albumImageId,
                        "High-quality Photos",
                        catelogue,
                        jsonCount)
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(generateSavePictureCollageNetworkApiObserver());
            }
        } else{
            // Also resets the upload index and hides the progress bar.
            onNoInternetConnection();
        }

    }

    /**
     * On success the resulting photo print goes to the view; an expired signature only sets the
     * flag, and the refresh waits for onComplete.
     */
    private Observer<PhotoPrintResponse> generateSavePictureCollageNetworkApiObserver() {
        return new Observer<PhotoPrintResponse>() {
            @Override
            public void onSubscribe(Disposable d) {
                // Tracked so onDetachView can cancel it.
                compositeDisposable.add(d);
            }

            @Override
            public void onNext(PhotoPrintResponse photoPrintResponse) {
                if (photoPrintResponse != null && photoPrintResponse.getResponse().getResult().equals("success")) {
                    view.successfulCollagePost(photoPrintResponse.getPhotoPrintData().getPhotoPrint());
                } else if (photoPrintResponse.getPhotoPrintData().getMessage() != null && photoPrintResponse.getPhotoPrintData().getMessage().equals("Signature has expired.")) {
                    authenticationFailed = true;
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
                // In RxJava onComplete and onError are exclusive, so a refresh only starts after a
                // response that completed normally.
                compositeDisposable.clear();
                if (authenticationFailed)
                    refreshToken();
            }
        };
    }

    /**
     * Records the call kind and path first, so even a call made without a connection can later be
     * retried by retryApi.
     */
    private void makeImageUrlCall(String imagesUrl) {
        apiCalled = MULTIPART_API;
        localImageUrl = imagesUrl;
        if(Utility.isInternetConnectionAvailable()) {
            File file = new File(Uri.parse(imagesUrl).getPath());
            MultipartBody.Part fileBody = MultipartBody.Part.createFormData("image", file.getName(),
                    RequestBody.create(MediaType.parse("image/*"), file));

            // Unlike the other calls, this one sends only the token, without the UUID.
            networkCalls.makeImageMultipartCall(sharedPreferences.getRegistrationToken(), fileBody)
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(generateImageNetworkApiObserver());
        } else{
            onNoInternetConnection();
        }
    }

    private Observer<ImageResponse> generateImageNetworkApiObserver() {
        return new Observer<ImageResponse>() {
            @Override
            public void onSubscribe(Disposable d) {
                compositeDisposable.add(d);
            }

            @Override
            public void onNext(ImageResponse multipartResponse) {
                if (multipartResponse != null && multipartResponse.getImageUrl() != null) {
                    if (multipartResponse.getResponse().getResult().equals("success")) {
                        String imageUrl = multipartResponse.getImageUrl().getUrl();
                        Log.e(TAG, "imageUrl: " + imageUrl);
                        // Stores the result on the current item only; the index advances later in
                        // onComplete, not here.
                        printSelectedImagesLists.get(currentPagePosition).setMultipartImageUrl(imageUrl);
                        printSelectedImagesLists.get(currentPagePosition).setMultipartConverted(true);
                        // Gives the view the updated list with the new URL and flag.
                        view.setList(printSelectedImagesLists);
                    } else if (multipartResponse.getImageUrl().getMessage() != null && multipartResponse.getImageUrl().getMessage().equals("Signature has expired.")) {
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
                // onException already tells the view the upload failed.
                onException((Exception) e);
            }

            @Override
            public void onComplete() {
                // Picks one of three outcomes: refresh the token and retry, move on to the next
                // item, or report this item as failed when onNext did not mark it converted.
                compositeDisposable.clear();
                if (authenticationFailed) {
                    refreshToken();
                } else if (printSelectedImagesLists.get(currentPagePosition).isMultipartConverted())
                    setNextLayoutJson();
                else
                    view.viewImageUploadFail();
            }
        };
    }

    /**
     * Logs the device in again to get a fresh registration token, then retries through the refresh
     * observer.
     */
    private void refreshToken() {
        if(Utility.isInternetConnectionAvailable()) {
            view.displayLoadingProgressBar(true);
            networkCalls.makeLoginDeviceCall(Utility.getDeviceUniqueId())
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(refreshTokenNetworkApiObserver());
        } else
            onNoInternetConnection();
    }

    private Observer<RegistrationResponse> refreshTokenNetworkApiObserver() {
        return new Observer<RegistrationResponse>() {
            @Override
            public void onSubscribe(Disposable d) {
                compositeDisposable.add(d);
            }

            @Override
            public void onNext(RegistrationResponse response) {
                if (response != null && response.getDeviceRegistrationToken() != null) {
                    // A new token clears the flag. If none comes, onComplete clears it and reports
                    // a failure instead of retrying.
                    authenticationFailed = false;
                    sharedPreferences.saveRegistrationToken(response.getDeviceRegistrationToken());
                }
            }

            @Override
            public void onError(Throwable e) {
                // Cleared so a later onComplete elsewhere does not start another refresh after
                // this failed one.
                authenticationFailed = false;
                onException((Exception) e);
            }

            @Override
            public void onComplete() {
                compositeDisposable.clear();
                if (!authenticationFailed) {
                    // The multipart, get-photo-print and collage calls are retried with the
                    // new token.
                    retryApi();
                } else {
                    // Without a new token the call is not retried; the flag is reset so the next
                    // request starts clean.
                    authenticationFailed = false;
                    onFailure();
                }
            }
        };
    }

    @Override
    public void retryApi() {
        // Re-sends the last request with its stored arguments. The refresh observer calls it, and
        // the view can call it too.
        if(apiCalled == MULTIPART_API){
            makeImageUrlCall(localImageUrl);
        } else if(apiCalled == GET_PHOTO_PRINT_API){
            makePhotoPrintDataCall(albumId);
        } else if(apiCalled == SAVE_COLLAGE_API){
            // A collage retry rebuilds the JSON from the list as it is now.
            makeSavedPictureCollage(albumId, collageCatelogue);
        }

    }

    @Override
    public void onNoInternetConnection() {
        // Resetting the index makes the next makeImageJson start again from the first image.
        currentPagePosition = 0;
        view.displayLoadingProgressBar(false);
        view.showApiErrorMessage(InmateApplication.getInstance().getString(R.string.internet_not_available));
    }

    @Override
    public void onException(Exception e) {
        // Marks the upload as failed in the view for every kind of request, including collage and
        // fetch calls.
        view.viewImageUploadFail();
        String errorMessage = InmateApplication.getInstance().getString(R.string.something_went_wrong);
        view.displayLoadingProgressBar(false);
        // A SocketTimeoutException gets the timeout message; any other exception gets the generic
        // one.
        if (e != null && e instanceof SocketTimeoutException) {
            errorMessage = InmateApplication.getInstance().getString(R.string.connection_timeout);
        }
        view.showApiErrorMessage(errorMessage);
    }

    @Override
    public void onFailure() {
        // Leaves currentPagePosition unchanged, unlike onNoInternetConnection.
        view.displayLoadingProgressBar(false);
        view.showApiErrorMessage(InmateApplication.getInstance().getString(R.string.something_went_wrong));
    }

    private void setNextLayoutJson() {
        // Advances before checking the bound. With n items, the last upload brings the position to
        // n and triggers uploadALLSuccess. The position is then reset, so a new run starts again
        // from the first image.
        currentPagePosition++;
        if (currentPagePosition < printSelectedImagesLists.size()) {
            sendImageForURL();
        } else {
            Log.e("","");
            currentPagePosition = 0;
            // Hands over the whole list, each item now holding its uploaded or remote URL.
            view.uploadALLSuccess(printSelectedImagesLists);
        }

    }

    @Override
    public void onDetachView() {
        // A disposed CompositeDisposable at once disposes anything added later, so onAttachView
        // must create a new one before further requests.
        if (compositeDisposable!=null)
            compositeDisposable.dispose();
    }

    @Override
    public void makePhotoPrintDataCall(String albumId) {
        // Marks this call for retry; albumId is shared with the collage call, so whichever ran
        // last sets it.
        apiCalled = GET_PHOTO_PRINT_API;
        this.albumId = albumId;
        if (Utility.isInternetConnectionAvailable()){
            view.displayLoadingProgressBar(true);
            networkCalls.makeGetPhotoPrintCall(sharedPreferences.getRegistrationToken(), albumId, sharedPreferences.getUUID())
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(getEditPhotoPrintNetworkApiObserver());
        } else
            view.showNoInternetConnectionLayout();
    }

    /**
     * On success the view gets the album's photo-print data; an expired signature waits for
     * onComplete to refresh and retry.
     */
    private Observer<PhotoPrintResponse> getEditPhotoPrintNetworkApiObserver() {
        return new Observer<PhotoPrintResponse>() {
            @Override
            public void onSubscribe(Disposable d) {
                compositeDisposable.add(d);
            }

            @Override
            public void onNext(PhotoPrintResponse photoPrintResponse) {
                if (photoPrintResponse != null && photoPrintResponse.getResponse().getResult().equals("success")) {
                    view.onFetchingEditPhotoPrintInfo(photoPrintResponse.getPhotoPrintData());
                } else if (photoPrintResponse.getPhotoPrintData().getMessage() != null && photoPrintResponse.getPhotoPrintData().getMessage().equals("Signature has expired.")) {
                    authenticationFailed = true;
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
                // Clears the tracked subscriptions before any refresh adds new ones.
                compositeDisposable.clear();
                if (authenticationFailed)
                    refreshToken();
            }
        };
    }
}
