// Stand-in for Instagram's servers (its sign-in page and its media API), which can't be had here.
// The app reaches it through the settings instagram_auth_url and instagram_graph_url
// (res/values/settings.xml). This is the handle tests use; Endpoints does the serving.
package stubs.instagram;

import stubs.StandIns;


/**
 * Starts the stand-in once per JVM and controls it. Robolectric loads test code (and so this
 * class) once more in each of its sandboxes, so a static field alone cannot tell whether the
 * server runs: when the port is already served by the stand-in, start returns a handle to that
 * server. The controls go to the server over HTTP, so every handle sees the same state.
 */
public class InstagramServer {

    private static InstagramServer instance;

    private final String baseUrl;

    /**
     * Starts the server on the port the first time; later calls return a handle to it.
     */
    public static synchronized InstagramServer start(int port) {
        if (instance == null) {
            instance = new InstagramServer(port);
        }
        return instance;
    }

    private InstagramServer(int port) {
        baseUrl = "http://localhost:" + port + "/";
        StandIns.startOrJoin(() -> new Endpoints(port, baseUrl), baseUrl + "stand-in/ping", Endpoints.PING);
    }

    /**
     * A new valid access token for the signed-in user, as the sign-in page's "Allow" link issues
     * it. A test that plays the sign-in page hands the app
     * &lt;redirect_uri&gt;#access_token=&lt;this token&gt;.
     */
    public String issueAccessToken() {
        return StandIns.call("POST", baseUrl + "stand-in/access_token");
    }

    /**
     * Makes every token issued so far invalid, as when the user removes the app or a token
     * expires.
     */
    public void revokeAccessTokens() {
        StandIns.call("POST", baseUrl + "stand-in/revoke");
    }

    /**
     * With false the signed-in user has no media at all; true (the start) gives it back.
     */
    public void setUserHasMedia(boolean hasMedia) {
        StandIns.call("POST", baseUrl + "stand-in/has_media?value=" + hasMedia);
    }

    /**
     * http://localhost:&lt;port&gt;/, the base of every URL it serves.
     */
    public String getBaseUrl() {
        return baseUrl;
    }
}
