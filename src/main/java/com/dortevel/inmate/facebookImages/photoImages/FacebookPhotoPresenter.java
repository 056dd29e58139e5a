/*
 * Loads the photo image addresses of one Facebook album page by page through the Graph
 * "/{albumId}/photos" endpoint. setProperties supplies a bundle holding "albumId" and the int
 * "count", the starting offset and the first page size, and it also creates the result list, so it
 * and setView must run before fetchImages. Each response replaces the list with that page's
 * addresses, starts the next page while photos remain, and passes the page to the view. Request
 * errors are reported through the view instead.
 */
package com.dortevel.inmate.facebookImages.photoImages;

import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.dortevel.inmate.R;
import com.dortevel.inmate.main.InmateApplication;

import java.net.SocketTimeoutException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacebookPhotoPresenter implements FacebookPhotoContract.Presenter {

    /**
     * Read again on every fetchImages call, including the chained ones.
     */
    private Bundle facebookBundle;
    private String albumId;
    private FacebookPhotoContract.View view;
    /**
     * offset and limit advance after each successful page and are shared by the chained requests.
     */
    private int offset;
    private int limit;
    /**
     * Total photo count taken from the bundle; paging stops once offset plus limit reaches it. If
     * the key is missing, getInt returns 0, so only the first page is fetched.
     */
    private int count;

    private ArrayList<String> albumImages;

    private final String FIELDS = "fields";
    private final String OFFSET = "offset";
    private final String LIMIT = "limit";
    private final String ALBUM_ID = "albumId";
    private final String COUNT = "count";
    private final String DATA = "data";
    private final String IMAGES = "images";
    private final String SOURCE = "source";

    @Override
    public void setView(FacebookPhotoContract.View view) {

        this.view = view;

    }

    @Override
    public void start() {

    }

    @Override
    public void onAttachView() {

    }

    @Override
    public void onDetachView() {

    }

    @Override
    public void fetchImages() {

        // Shown for every page, including chained ones, and hidden again at the start of the
        // callback.
        view.displayLoadingProgressBar(true);

        albumId = facebookBundle.getString(ALBUM_ID);
        count = facebookBundle.getInt(COUNT);

        Bundle params = new Bundle();
        // Only each photo's "images" array is requested.
        params.putString(FIELDS, IMAGES);
        params.putString(OFFSET, String.valueOf(offset));
        params.putString(LIMIT, String.valueOf(limit));

        new GraphRequest(AccessToken.getCurrentAccessToken(),
                "/"+albumId+"/photos", params, HttpMethod.GET,
                new GraphRequest.Callback() {
                    public void onCompleted(GraphResponse response) {

                        view.displayLoadingProgressBar(false);

                        try {
                            if (response.getError() == null) {

                                JSONObject graphObject = response.getJSONObject();

                                // Cleared on every response, so the view gets only this page's
                                // addresses rather than a running total.
                                albumImages.clear();

                                if (graphObject.has(DATA)){
                                    JSONArray dataArray = graphObject.optJSONArray(DATA);
                                    for (int i = 0; i < dataArray.length(); i++) {
                                        // Takes the first entry of each photo's "images" array.
                                        // Photos with an empty array are skipped, so a page may
                                        // yield fewer addresses than the limit.
                                        JSONArray BigImages = dataArray.getJSONObject(i).getJSONArray(IMAGES);
                                        if (BigImages.length() > 0){
                                            albumImages.add(BigImages.getJSONObject(0).getString(SOURCE));
                                        }
                                    }
                                }

                                // Request the next page, at most two photos at a time.
                                if (count > offset+limit){
                                    // Example with count 6, offset 0 and limit 3. After the first
                                    // page 6 > 3, so offset becomes 3, and with 3 remaining the
                                    // limit becomes 2. Next, 6 > 5, so offset becomes 5, and with
                                    // 1 remaining the limit becomes 1. Then 6 > 6 fails and paging
                                    // stops.
                                    offset = offset + limit;
                                    if (count - offset >= 2) {
                                        limit = 2;
                                    } else {
                                        limit = count - offset;
                                    }
                                    // The next request starts before this page reaches the view.
                                    // Because it runs asynchronously, its callback arrives later.
                                    fetchImages();
                                }

                                view.setImageList(albumImages);

                            } else {
                                // An error whose text mentions UnknownHostException is treated as
                                // a lost connection; any other error shows the generic message.
                                if (response.getError().toString().contains("UnknownHostException")){
                                    onNoInternetConnection();
                                } else {
                                    onFailure();
                                }
                            }
                        } catch (JSONException e) {
                            // Raised, for example, when a photo entry has no "images" array.
                            onException(e);
                        }
                    }
                }).executeAsync();

    }

    @Override
    public void onNoInternetConnection() {

        view.displayLoadingProgressBar(false);
        view.showApiErrorMessage(InmateApplication.getInstance().getString(R.string.internet_not_available));

    }

    @Override
    public void onException(Exception e) {

        String errorMessage = InmateApplication.getInstance().getString(R.string.something_went_wrong);
        view.displayLoadingProgressBar(false);
        if (e != null && e instanceof SocketTimeoutException) {
            errorMessage = InmateApplication.getInstance().getString(R.string.connection_timeout);
        }
        view.showApiErrorMessage(errorMessage);

    }

    private void onFailure() {

        view.displayLoadingProgressBar(false);
        view.showApiErrorMessage(InmateApplication.getInstance().getString(R.string.something_went_wrong));

    }

    @Override
    public void setProperties(Bundle bundle, int offset, int limit) {

        this.facebookBundle = bundle;
        this.offset = offset;
        this.limit = limit;
        // A new list per call, so a fresh configuration drops earlier results.
        albumImages = new ArrayList<>();

    }

}
