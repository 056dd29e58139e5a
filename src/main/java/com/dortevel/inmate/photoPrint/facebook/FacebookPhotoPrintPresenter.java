/*
 * Fetches the photos of one Facebook album page by page through the Graph API and hands each page
 * to the view as PhotoPrintSelectedImagesList items holding the photo id and the URL of its first
 * listed image. setView and setProperties must be called before fetchImages, since fetchImages
 * reads the view, the bundle and the paging values they store. Each successful response works out
 * the next offset and limit from the album count and calls fetchImages again until count is
 * reached, so one call can start a chain of requests. Errors go to onNoInternetConnection,
 * onException or onFailure, and each of these hides the loader and shows a message.
 */
package com.dortevel.inmate.photoPrint.facebook;

import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.dortevel.inmate.R;
import com.dortevel.inmate.bean.PhotoPrintSelectedImagesList;
import com.dortevel.inmate.main.InmateApplication;

import java.net.SocketTimeoutException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacebookPhotoPrintPresenter implements FacebookPhotoPrintContract.Presenter {
    private FacebookPhotoPrintContract.View view;
    private Bundle facebookBundle;
    private String albumId;
    private ArrayList<String> albumImages;
    private PhotoPrintSelectedImagesList facebookImageobject;
    private ArrayList<PhotoPrintSelectedImagesList> facebookImages;
    /**
     * offset and limit are the paging window for the next request and are moved forward by each
     * response; count is the album's photo total, read again from the bundle on every fetch.
     */
    private int offset, limit, count;
    private final String FIELDS = "fields";
    private final String OFFSET = "offset";
    private final String LIMIT = "limit";
    private final String ALBUM_ID = "albumId";
    private final String COUNT = "count";
    private final String DATA = "data";
    private final String IMAGES = "images";
    private final String ID = "id";
    private final String SOURCE = "source";

    public FacebookPhotoPrintPresenter() {
    }

    @Override
    public void onAttachView() {

    }

    @Override
    public void start() {


    }

    @Override
    public void onDetachView() {

    }

    @Override
    public void setView(FacebookPhotoPrintContract.View view) {
        this.view = view;
    }

    @Override
    public void setProperties(Bundle facebookBundle, int offset, int limit) {
        this.facebookBundle = facebookBundle;
        this.offset = offset;
        this.limit = limit;
        // The list made here is reused by every response, which clears it first, so the view is
        // given the same instance each time, holding only the latest page.
        facebookImages=new ArrayList<>();
    }

    @Override
    public void fetchImages() {
        view.displayLoadingProgressBar(true);
        albumId= facebookBundle.getString(ALBUM_ID);
        count= facebookBundle.getInt(COUNT);
        Bundle params=new Bundle();
        // The Graph request takes offset and limit as string query parameters, hence the
        // String.valueOf conversions.
        params.putString(FIELDS,"link, height, width, picture,images");
        params.putString(OFFSET,String.valueOf(offset));
        params.putString(LIMIT,String.valueOf(limit));
        // The request runs asynchronously with the current access token, and the callback runs
        // later on completion.
        GraphRequest photoRequest = new GraphRequest(
                AccessToken.getCurrentAccessToken(),
                "/" + albumId + "/photos",
                params,
                HttpMethod.GET,
                new GraphRequest.Callback() {
                    @Override
                    public void onCompleted(GraphResponse response) {
                        view.displayLoadingProgressBar(false);
                        try{
                            if (response.getError() == null) {
                                facebookImages.clear();
                                JSONObject object=response.getJSONObject();
                                   if (object.has(DATA)){
                                       JSONArray jsonArray=object.optJSONArray(DATA);
                                        for (int i=0;i<jsonArray.length();i++){
                                            JSONObject iData=jsonArray.getJSONObject(i);
                                            // getJSONArray throws when a photo has no images
                                            // array, which sends the whole page to onException
                                            // instead of skipping that photo.
                                            JSONArray jsonOImages=iData.getJSONArray(IMAGES);
                                            if (jsonOImages.length()>0){
                                                facebookImageobject=new PhotoPrintSelectedImagesList();
                                                String imageId=iData.getString(ID);
                                                // Only the first entry of the images array supplies
                                                // the URL.
                                                String source=jsonOImages.getJSONObject(0).getString(SOURCE);
                                                facebookImageobject.setImageUrl(source);
                                                facebookImageobject.setImageId(imageId);
                                                facebookImages.add(facebookImageobject);
                                            }
                                        }

                                   }
                                // After the first window, pages hold at most two photos. For
                                // example, with count 8, offset 0 and limit 5 the next request
                                // uses offset 5 and limit 2, then offset 7 and limit 1 (8 minus
                                // 7), and then 8 is not greater than 8, so the chain stops.
                                if(count>offset+limit){
                                    offset=offset+limit;
                                    if((count - offset) >= 2){
                                        limit=2;
                                    } else{
                                        limit=count- offset;
                                    }
                                    // The next request is started before this page goes to the
                                    // view; when its response arrives it clears facebookImages
                                    // before refilling it.
                                    fetchImages();
                                }
                                view.setImageList(facebookImages);
                            } else if (response.getError().toString().contains("UnknownHostException")) {
                                onNoInternetConnection();
                            } else {
                                onFailure();
                            }

                        }catch (JSONException e){
                            onException(e);

                        }
                    }
                });

                photoRequest.executeAsync();

    }

    @Override
    public void onNoInternetConnection() {
        view.displayLoadingProgressBar(false);
        view.showApiErrorMessage(InmateApplication.getInstance().getString(R.string.internet_not_available));
    }

    @Override
    public void onException(Exception e) {
        String serverError = InmateApplication.getInstance().getString(R.string.something_went_wrong);
        view.displayLoadingProgressBar(false);
        // Only a socket timeout gets its own message; JSON errors from the callback fall through
        // to the generic text.
        if (e != null && e instanceof SocketTimeoutException) {
            serverError = InmateApplication.getInstance().getString(R.string.connection_timeout);

        }

        view.showApiErrorMessage(serverError);
    }

    private void onFailure() {
        view.displayLoadingProgressBar(false);
        view.showApiErrorMessage(InmateApplication.getInstance().getString(R.string.something_went_wrong));

    }
}
