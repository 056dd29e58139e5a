/*
 * Loads the signed-in user's Facebook albums from the Graph "/me/albums" endpoint and hands them
 * to the view as FbAlbumItem lists. fetchImages resets the running list and the page cursor,
 * checks connectivity and the current token, then calls fetchAlbums. fetchAlbums sends an
 * asynchronous request whose callback parses the page with fetchUserAlbumList. When the response
 * reports a next page and pagination is on, the callback requests again with the stored "after"
 * cursor. setView, setLimit and setPagination must be called first, because the request parameters
 * and callbacks read those fields.
 */
package com.dortevel.inmate.facebookImages.album;

import android.os.Bundle;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.dortevel.inmate.R;
import com.dortevel.inmate.facebookImages.FbAlbumItem;
import com.dortevel.inmate.main.InmateApplication;
import com.dortevel.inmate.util.Utility;

import java.net.SocketTimeoutException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacebookAlbumPresenter
        implements FacebookAlbumContract.Presenter {

    private final String TAG = FacebookAlbumPresenter.class.getSimpleName();
    private final String EMAIL = "email";
    private final String MY_ALBUMS_PATH = "/me/albums";
    private final String JSON_PAGING_KEY = "paging";
    private final String PAGING_NEXT = "next";
    private final String CURSORS = "cursors";
    private final String KEY_AFTER = "after";
    private final String BUNDLE_KEY_FIELDS = "fields";
    private final String BUNDLE_KEY_PRETTY = "pretty";
    private final String BUNDLE_KEY_LIMIT = "limit";
    private final String JSON_DATA = "data";
    private final String JSON_ID = "id";
    private final String NAME = "name";
    private final String FACEBOOK_GRAPH_API_LINK = "https://graph.facebook.com/";
    private final String FACEBOOK_ALBUM_PATH = "/picture?type=album&access_token=";
    private final String COUNT = "count";

    // Cursor of the next album page, empty until the first page has been read.
    private final String[] afterString = {""};

    private FacebookAlbumContract.View view;
    /**
     * Sent as the "limit" parameter on every page request, exactly as received from setLimit.
     */
    private String limit;

    /**
     * When false, only the first page is fetched, even if the response reports a next page.
     */
    private boolean pagination;
    /**
     * Collects albums across all pages of one fetch. fetchImages resets it, and fetchUserAlbumList
     * creates it if it is missing.
     */
    private ArrayList<FbAlbumItem> fbAlbumItemArrayList;

    @Override
    public void start() {

    }

    @Override
    public void fetchImages(CallbackManager callbackManager) {

        // Both are reset so that a new fetch starts again from the first page instead of adding to
        // the previous result.
        fbAlbumItemArrayList = new ArrayList<>();
        afterString[0] = "";

        if (Utility.isInternetConnectionAvailable()) {

            // Without an active token, no request is made.
            if (AccessToken.isCurrentAccessTokenActive()) {
                fetchAlbums();
            }

        } else {
            onNoInternetConnection();
        }

    }

    @Override
    public void onAttachView() {

    }

    @Override
    public void onDetachView() {

    }

    @Override
    public void onNoInternetConnection() {

        view.displayLoadingProgressBar(false);
        view.showApiErrorMessage(InmateApplication.getInstance().getString(R.string.internet_not_available));

    }

    public void fetchAlbums() {


        GraphRequest request = GraphRequest.newGraphPathRequest(
                AccessToken.getCurrentAccessToken(),
                MY_ALBUMS_PATH,
                new GraphRequest.Callback() {
                    @Override
                    public void onCompleted(GraphResponse response) {

                        // Both are hidden on every completion, whether it succeeded or not, before
                        // the body is examined.
                        view.displayLoadingProgressBar(false);
                        view.displayFacebookButton(false);

                        Log.e(TAG, response.toString());

                        JSONObject graphObject = response.getJSONObject();

                        // A null body (request error) shows the generic error message.
                        if (graphObject != null) {
                            try {

                                // This page is parsed and pushed to the view before the paging
                                // check, so the view updates even when more pages follow.
                                fetchUserAlbumList(graphObject);

                                // A response without "paging" has no further pages.
                                if (graphObject.has(JSON_PAGING_KEY) && graphObject.getJSONObject(JSON_PAGING_KEY).has(PAGING_NEXT)) {

                                    // The presence check is on paging.next, but the value read is
                                    // paging.cursors.after. If "cursors" is missing, a
                                    // JSONException is thrown and handled by onException.
                                    afterString[0] = graphObject.getJSONObject(JSON_PAGING_KEY).getJSONObject(CURSORS).get(KEY_AFTER).toString();
                                    // Recursing from the callback chains the pages in order: each
                                    // request starts only after the previous one has completed.
                                    // The cursor is stored even when pagination is off.
                                    if (pagination) {
                                        fetchAlbums();
                                    }
                                }
                            } catch (JSONException e) {
                                onException(e);
                            }
                        } else {
                            onFailure();
                        }
                    }
                }
        );

        Bundle bundle = new Bundle();
        // Requests the three fields that fetchUserAlbumList reads (id, name, count) plus
        // cover_photo. "pretty" set to "0" asks for compact JSON.
        bundle.putString(BUNDLE_KEY_FIELDS, "id,cover_photo,name,count");
        bundle.putString(BUNDLE_KEY_PRETTY, "0");
        bundle.putString(BUNDLE_KEY_LIMIT, limit);

        // The first page is requested without a cursor.
        if (!afterString[0].equals("")) {
            bundle.putString("after", afterString[0]);
        }

        request.setParameters(bundle);
        request.executeAsync();

    }

    public void fetchUserAlbumList(JSONObject graphObject) {

        try {
            JSONArray dataArray = graphObject.getJSONArray(JSON_DATA);

            for (int i = 0; i < dataArray.length(); i++) {

                FbAlbumItem fbAlbumItem = new FbAlbumItem();
                JSONObject objectInArray = dataArray.getJSONObject(i);

                // getString throws when an album lacks id, name or count. That abandons the rest
                // of the page and goes to onException, while albums already added stay in the
                // list.
                fbAlbumItem.setAlbumId(objectInArray.getString(JSON_ID));
                fbAlbumItem.setAlbumName(objectInArray.getString(NAME));

                // Joins the Graph base address, the album id, the album picture path and the
                // current token's string into the thumbnail address that the adapter loads.
                String imageUrl = FACEBOOK_GRAPH_API_LINK + objectInArray.getString(JSON_ID) + FACEBOOK_ALBUM_PATH + AccessToken.getCurrentAccessToken().getToken();
                fbAlbumItem.setImageUrl(imageUrl);
                fbAlbumItem.setAlbumCount(objectInArray.getString(COUNT));

                // Guards calls made without a prior fetchImages, when the list was never created.
                if (fbAlbumItemArrayList == null) {
                    fbAlbumItemArrayList = new ArrayList<>();
                }

                fbAlbumItemArrayList.add(fbAlbumItem);
            }

            // After every page the view receives the whole running list, not just this page, and
            // it is the same list instance each time.
            view.setAlbumList(fbAlbumItemArrayList);

        } catch (JSONException e) {
            onException(e);
        }
    }


    @Override
    public void setLimit(String limit) {
        this.limit = limit;
    }

    @Override
    public void setPagination(boolean pagination) {
        this.pagination = pagination;
    }

    @Override
    public void setView(FacebookAlbumContract.View view) {

        this.view = view;

    }

    @Override
    public void retryApi() {

    }

    @Override
    public void onException(Exception e) {

        String errorMessage = InmateApplication.getInstance().getString(R.string.something_went_wrong);
        view.displayLoadingProgressBar(false);
        // Only timeouts get their own message. Any other exception, including JSONException, or a
        // null one, shows the generic message.
        if (e != null && e instanceof SocketTimeoutException) {
            errorMessage = InmateApplication.getInstance().getString(R.string.connection_timeout);
        }
        view.showApiErrorMessage(errorMessage);

    }

    @Override
    public void onFailure() {

        view.displayLoadingProgressBar(false);
        view.showApiErrorMessage(InmateApplication.getInstance().getString(R.string.something_went_wrong));

    }
}
