package com.dortevel.inmate;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Parcelable;
import android.view.View;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import com.dortevel.inmate.postcard.BottomSheetImageListFragment;
import com.dortevel.inmate.postcard.PostCardActivity;
import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.FacebookActivity;
import com.facebook.FacebookSdk;

import org.junit.After;
import org.junit.Before;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import stubs.facebook.GraphServer;
import stubs.instagram.InstagramServer;

/**
 * Steps shared by the tests of the photo sources (the photo-print picker, the editors' image
 * sheet, Facebook, Instagram), and the host's part of Facebook's and Instagram's sign-in screens,
 * which hand the app a token the stand-in issued. Photos are decoded as on a device (native
 * graphics).
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ImageSourceHost.AndroidUrlConnection.class)
public abstract class ImageSourceHost extends AppHost {

    /**
     * The device's HTTP stack as the Facebook SDK meets it. The SDK opens every Graph connection
     * in chunked streaming mode; Android's HttpURLConnection ignores that for a request without a
     * body (a GET), while the JDK's, which runs here, then refuses to read the answer. The
     * connection is opened as the SDK does, without the streaming mode.
     */
    @Implements(className = "com.facebook.GraphRequest", isInAndroidSdk = false)
    public static class AndroidUrlConnection {
        @Implementation
        protected static HttpURLConnection createConnection(URL url) throws IOException {
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setRequestProperty("User-Agent", "FBAndroidSDK." + FacebookSdk.getSdkVersion());
            connection.setRequestProperty("Accept-Language", Locale.getDefault().toString());
            return connection;
        }
    }

    protected static final int INSTAGRAM_PORT = 8091;
    protected GraphServer graph;
    protected InstagramServer instagram;

    @Before
    public void startPhotoServices() {
        graph = GraphServer.start(app.getString(R.string.facebook_domain));
        instagram = InstagramServer.start(INSTAGRAM_PORT);
        // The SDK keeps its signed-in user in its own singletons, which outlive a test here;
        // a fresh process has nobody signed in.
        AccessToken.setCurrentAccessToken(null);
    }

    /** The stand-ins' users get back what a test took from them. */
    @After
    public void restorePhotoServices() {
        graph.setUserHasAlbums(true);
        instagram.setUserHasMedia(true);
    }

    /** Opens the editor's image-source sheet on the front and switches to the tab. */
    protected Fragment openSheetTab(PostCardActivity editor, int tabId, Class<? extends Fragment> type) {
        tap(editor, R.id.postcard_front_add_image_icon);
        BottomSheetImageListFragment sheet = fragment(editor, BottomSheetImageListFragment.class);
        sheet.getView().findViewById(tabId).performClick();
        idle();
        return fragment(editor, type);
    }

    /**
     * The user taps the tab's Facebook login button, and the host plays Facebook's login screen
     * that the app starts for a result: the user signs in and allows the permissions asked for,
     * and the screen hands back the token the Graph stand-in issued. With cancel the user closes
     * it instead.
     */
    protected void facebookLogin(Activity requester, View tab, boolean cancel) {
        tab.findViewById(R.id.login_button).performClick();
        idle();
        Intent login = nextIntent();
        assertEquals(FacebookActivity.class.getName(), login.getComponent().getClassName());
        if (cancel) {
            answer(requester, Activity.RESULT_CANCELED, null);
            return;
        }
        Parcelable request = login.getBundleExtra("com.facebook.LoginFragment:Request").getParcelable("request");
        AccessToken token = facebookToken(graph.issueAccessToken(), new Date(System.currentTimeMillis() + 60L * 24 * 3600 * 1000));
        try {
            Class<?> result = Class.forName("com.facebook.login.LoginClient$Result");
            Method tokenResult = result.getDeclaredMethod("createTokenResult", request.getClass(), AccessToken.class);
            tokenResult.setAccessible(true);
            Intent data = new Intent().putExtra("com.facebook.LoginFragment:Result", (Parcelable) tokenResult.invoke(null, request, token));
            answer(requester, Activity.RESULT_OK, data);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The user taps the tab's Instagram sign-in button, and the host plays Instagram's sign-in
     * page in the app's sign-in dialog: the user allows the app, and the page sends the WebView
     * to the redirect URI with the token the Instagram stand-in issued; or the user closes the
     * dialog.
     */
    protected void instagramSignIn(View tab, boolean allow) {
        tab.findViewById(R.id.instagram_login_button).performClick();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (allow) {
            WebView page = dialog.findViewById(R.id.instagram_web_view);
            shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page,
                    app.getString(R.string.instagram_redirect_uri) + "#access_token=" + instagram.issueAccessToken());
        } else {
            dialog.findViewById(R.id.instagram_close_button).performClick();
        }
        idle();
    }

    /** A token for the stand-in's user with the permissions the app asks for. */
    protected AccessToken facebookToken(String token, Date expires) {
        List<String> permissions = Arrays.asList("email", "user_photos");
        return new AccessToken(token, FacebookSdk.getApplicationId(), "100000000000001", permissions, null, null,
                AccessTokenSource.WEB_VIEW, expires, new Date(), expires);
    }

    /** The text of a TextView in a view (a tab, a row). */
    protected static String text(View parent, int id) {
        return ((android.widget.TextView) parent.findViewById(id)).getText().toString();
    }
}
