// Stand-in for Facebook's Graph API, which can't be had here. The app's Facebook SDK reaches it at
// https://graph.<facebook_domain>/ (the SDK's own domain setting, res/values/settings.xml),
// and its album pictures at https://graph.facebook.com/: the JVM that runs the app resolves both
// names to this machine (jdk.net.hosts.file = facebook/hosts) and trusts this stand-in's key
// (javax.net.ssl.trustStore = facebook/truststore.p12), see the pom's surefire settings. This is
// the handle tests use; GraphEndpoints does the serving.
package stubs.facebook;

import stubs.StandIns;


/**
 * Starts the stand-in once per JVM, on the HTTPS port, and controls it. Robolectric loads test
 * code (and so this class) once more in each of its sandboxes: when the port is already served by
 * the stand-in, start returns a handle to that server. The controls go to the server over HTTPS,
 * so every handle sees the same state.
 */
public class GraphServer {
    public static final int PORT = 443;

    private static GraphServer instance;

    private final String baseUrl;

    /** Starts the server the first time; later calls return a handle to it. */
    public static synchronized GraphServer start(String facebookDomain) {
        if (instance == null) {
            instance = new GraphServer(facebookDomain);
        }
        return instance;
    }

    private GraphServer(String facebookDomain) {
        baseUrl = "https://graph." + facebookDomain + "/";
        StandIns.startOrJoin(() -> new GraphEndpoints(PORT), baseUrl + "stand-in/ping", GraphEndpoints.PING);
    }

    /** A new valid access token for the user, as Facebook's login screen would hand it over. */
    public String issueAccessToken() {
        return StandIns.call("POST", baseUrl + "stand-in/access_token");
    }

    /** Makes every token issued so far invalid, as when the user removes the app. */
    public void revokeAccessTokens() {
        StandIns.call("POST", baseUrl + "stand-in/revoke");
    }

    /** With false the user has no albums at all; true (the start) gives them back. */
    public void setUserHasAlbums(boolean hasAlbums) {
        StandIns.call("POST", baseUrl + "stand-in/has_albums?value=" + hasAlbums);
    }

    /** https://graph.&lt;facebook_domain&gt;/ */
    public String getBaseUrl() {
        return baseUrl;
    }
}
