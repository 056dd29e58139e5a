package com.dortevel.inmate.instagramImages;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.webkit.CookieManager;

import com.dortevel.inmate.R;
import com.dortevel.inmate.main.InmateApplication;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * The app's Instagram session. Sign-in opens Instagram's authorize page in a WebView dialog
 * (implicit grant: the page sends the user back to the redirect URI with "#access_token=…"); the
 * token is kept in the app's own preferences file for Instagram until logout or until the media
 * API refuses it. The user's photos are fetched page by page off the main thread and handed back
 * on it. The hosts, client id and redirect URI are the settings in res/values/settings.xml.
 */
public class InstagramApp {
    private static final String PREFERENCES_NAME = "instagram_preferences";
    private static final String ACCESS_TOKEN = "access_token";
    private static final String MEDIA_FIELDS = "id,media_type,media_url";
    private static final String IMAGE = "IMAGE";
    private static final String CAROUSEL_ALBUM = "CAROUSEL_ALBUM";
    private static final String ACCESS_DENIED = "access_denied";

    private static InstagramApp instance;

    private final OkHttpClient okHttpClient = new OkHttpClient();
    private final Gson gson = new Gson();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Told how a sign-in ended. A denied or closed sign-in page counts as cancelled.
     */
    public interface AuthListener {
        void onSignedIn();

        void onSignInCancelled();

        void onSignInFailed();
    }

    /**
     * Told, on the main thread, how a media fetch ended.
     */
    public interface MediaListener {
        /**
         * All the user's photos (images and albums; videos are left out), possibly none.
         */
        void onMediaFetched(ArrayList<InstagramMedia> photos);

        /**
         * The token was refused and has been cleared; the user has to sign in again.
         */
        void onSignInRequired();

        void onMediaFailed(String message);
    }

    private InstagramApp() {
    }

    /**
     * Created on first use, so a logout also clears a token stored in an earlier run; null only
     * before the application has been created.
     */
    public static InstagramApp getInstance() {
        if (instance == null && InmateApplication.getInstance() != null) {
            instance = new InstagramApp();
        }
        return instance;
    }

    /**
     * The preferences and settings are read through the application each time.
     */
    private static Context context() {
        return InmateApplication.getInstance();
    }

    private static SharedPreferences preferences() {
        return context().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public boolean hasAccessToken() {
        return getAccessToken() != null;
    }

    public String getAccessToken() {
        return preferences().getString(ACCESS_TOKEN, null);
    }

    /**
     * Forgets the token and the sign-in page's cookies, so the next sign-in asks again.
     */
    public void resetAccessToken() {
        preferences().edit().remove(ACCESS_TOKEN).apply();
        CookieManager.getInstance().removeAllCookies(null);
    }

    /**
     * Shows the sign-in page in a dialog over the given activity; the token from the redirect is
     * stored before the listener hears of it.
     */
    public void authorize(Context activityContext, final AuthListener listener) {
        final String redirectUri = context().getString(R.string.instagram_redirect_uri);
        String authorizeUrl = context().getString(R.string.instagram_auth_url) + "oauth/authorize"
                + "?client_id=" + Uri.encode(context().getString(R.string.instagram_client_id))
                + "&redirect_uri=" + Uri.encode(redirectUri)
                + "&response_type=token";
        new InstagramSignInDialog(activityContext, authorizeUrl, redirectUri, new InstagramSignInDialog.RedirectListener() {
            @Override
            public void onRedirect(String url) {
                String token = getFragmentParameter(url, ACCESS_TOKEN);
                if (token != null && !token.isEmpty()) {
                    preferences().edit().putString(ACCESS_TOKEN, token).apply();
                    listener.onSignedIn();
                } else if (ACCESS_DENIED.equals(Uri.parse(url).getQueryParameter("error"))) {
                    listener.onSignInCancelled();
                } else {
                    listener.onSignInFailed();
                }
            }

            @Override
            public void onClosed() {
                listener.onSignInCancelled();
            }
        }).show();
    }

    /**
     * The value of a "key=value" pair in the URL's fragment, or null.
     */
    private static String getFragmentParameter(String url, String key) {
        String fragment = Uri.parse(url).getEncodedFragment();
        if (fragment == null) {
            return null;
        }
        for (String pair : fragment.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0 && pair.substring(0, equals).equals(key)) {
                return Uri.decode(pair.substring(equals + 1));
            }
        }
        return null;
    }

    /**
     * Fetches every page of the signed-in user's media; call only with a stored token.
     */
    public void fetchMedia(MediaListener listener) {
        String url = context().getString(R.string.instagram_graph_url) + "me/media"
                + "?fields=" + MEDIA_FIELDS
                + "&access_token=" + Uri.encode(getAccessToken());
        fetchPage(url, new ArrayList<InstagramMedia>(), listener);
    }

    private void fetchPage(String url, final ArrayList<InstagramMedia> photos, final MediaListener listener) {
        Request request = new Request.Builder().url(url).build();
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                postFailure(listener, context().getString(R.string.internet_not_available));
            }

            @Override
            public void onResponse(Call call, Response response) {
                String text;
                try (ResponseBody body = response.body()) {
                    text = body.string();
                } catch (IOException e) {
                    postFailure(listener, context().getString(R.string.internet_not_available));
                    return;
                }
                InstagramMediaResponse page;
                try {
                    page = gson.fromJson(text, InstagramMediaResponse.class);
                } catch (JsonParseException e) {
                    page = null;
                }
                if (page != null && page.isTokenInvalid()) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            preferences().edit().remove(ACCESS_TOKEN).apply();
                            listener.onSignInRequired();
                        }
                    });
                } else if (!response.isSuccessful() || page == null || page.getData() == null) {
                    postFailure(listener, context().getString(R.string.something_went_wrong));
                } else {
                    for (InstagramMedia media : page.getData()) {
                        // A video's URL is the video itself, which cannot be cropped or printed.
                        if (IMAGE.equals(media.getMediaType()) || CAROUSEL_ALBUM.equals(media.getMediaType())) {
                            photos.add(media);
                        }
                    }
                    if (page.getNextPageUrl() != null) {
                        fetchPage(page.getNextPageUrl(), photos, listener);
                    } else {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onMediaFetched(photos);
                            }
                        });
                    }
                }
            }
        });
    }

    private void postFailure(final MediaListener listener, final String message) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onMediaFailed(message);
            }
        });
    }
}
