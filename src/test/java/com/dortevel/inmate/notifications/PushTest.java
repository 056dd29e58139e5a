/*
 * Tests the app's Firebase messaging service under Robolectric by calling onNewToken and
 * onMessageReceived directly on a service instance. The results are read from the shadow
 * NotificationManager, the push token kept in Prefs, and the calls and tokens recorded by the
 * backend. message builds a RemoteMessage from alternating key and value strings, the way FCM
 * hands data messages over as intent extras. A tap sends the notification's content intent and
 * idles the looper, after which next or nextIntent shows what was started.
 */
package com.dortevel.inmate.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.dortevel.inmate.AppHost;
import com.dortevel.inmate.R;
import com.dortevel.inmate.data.Prefs;
import com.dortevel.inmate.home.HomeActivity;
import com.dortevel.inmate.login.LoginActivity;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.List;
import java.util.stream.Collectors;

import stubs.backend.State;

/** FCM hands the app's messaging service a new token and messages; the user taps them. */
public class PushTest extends AppHost {

    /** The service as the system starts it for the manifest's MESSAGING_EVENT. */
    private InmateFirebaseMessagingService service() {
        // setupService builds a new service and runs its creation, so each call to this helper
        // yields a fresh instance.
        return Robolectric.setupService(InmateFirebaseMessagingService.class);
    }

    /** A data message as FCM delivers it: the intent extras of the MESSAGING_EVENT. */
    private static RemoteMessage message(String... data) {
        // data must hold an even number of strings: key, value, key, value. For example,
        // message("title", "Hello") puts title=Hello among the extras.
        Bundle extras = new Bundle();
        extras.putString("from", "1234567890");
        // nanoTime gives each built message its own id.
        extras.putString("google.message_id", "0:" + System.nanoTime());
        for (int i = 0; i < data.length; i += 2) {
            extras.putString(data[i], data[i + 1]);
        }
        return new RemoteMessage(extras);
    }

    private ShadowNotificationManager notifications() {
        // The shadow exposes every notification the app posted during this test.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /** The user taps the notification. */
    private void tap(Notification notification) throws PendingIntent.CanceledException {
        // send fires the PendingIntent as the system would on a tap; idle then runs the looper so
        // the target starts.
        notification.contentIntent.send();
        idle();
    }

    private List<String> tokensSent() {
        // The list is read while holding backend.state's monitor, the same object the recorded
        // calls belong to.
        synchronized (backend.state) {
            // Only generateToken/ calls count, and each gives its device_token form field, in call
            // order.
            return backend.state.calls.stream().filter(call -> call.path.equals("generateToken/"))
                    .map(call -> call.form.get("device_token")).collect(Collectors.toList());
        }
    }

    @Test
    public void aNewTokenIsKeptAndSentOnceAUserIsLoggedIn() {
        State.User user = registeredUser(EMAIL, PASSWORD);
        startToLogin();
        // The token arrives before anyone logs in: it is kept in Prefs, and no generateToken call
        // is made yet.
        service().onNewToken("token-1");
        assertEquals("token-1", Prefs.getInstance().getPushToken());

        // Not sent without a user; the login sends the kept token.
        LoginActivity login = (LoginActivity) top();
        type(login, R.id.login_email_edit_text, EMAIL);
        type(login, R.id.login_password_edit_text, PASSWORD);
        tap(login, R.id.login_button);
        next(HomeActivity.class);
        waitFor("the login's token", () -> !tokensSent().isEmpty());
        // The login sent the kept token exactly once.
        assertEquals(List.of("token-1"), tokensSent());

        // With a user logged in, a new token is sent at once, making two generateToken calls in
        // total.
        service().onNewToken("token-2");
        waitFor("the new token", () -> tokensSent().size() == 2);
        assertEquals("token-2", Prefs.getInstance().getPushToken());
        // The backend still holds one token row for this user, now carrying token-2, so the second
        // send replaced the first.
        State.PushToken kept = backend.state.pushTokens.get(0);
        assertEquals(1, backend.state.pushTokens.size());
        assertEquals(user.uuid, kept.uuid);
        assertEquals("token-2", kept.token);
    }

    @Test
    public void aTextNotificationTapAsksToLogInWithoutAUser() throws Exception {
        startToLogin();
        // Flat data keys: action_tag "1" and notification_type "1", with empty action_data and
        // content, give a plain text notification that leads to Home.
        service().onMessageReceived(message("title", "Order shipped", "message", "Your postcard is on its way.",
                "action_tag", "1", "action_data", "", "notification_type", "1", "notification_content", ""));

        // This notification is read at once, without the wait the picture notification needs.
        Notification shown = notifications().getAllNotifications().get(0);
        assertEquals(app.getString(R.string.default_notification_channel_id), shown.getChannelId());
        assertEquals("Order shipped", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Your postcard is on its way.", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // No user is stored: the home screen sends the user to log in first.
        tap(shown);
        HomeActivity home = next(HomeActivity.class);
        // Home receives "notification" in its data extra, then hands over to LoginActivity and
        // finishes, because no user is stored.
        assertEquals("notification", home.getIntent().getStringExtra("data"));
        next(LoginActivity.class);
        assertTrue(home.isFinishing());
    }

    @Test
    public void aPictureNotificationOpensItsLinkAndATextOneTheHomeScreen() throws Exception {
        startLoggedIn();
        String picture = backend.baseUrl + "images/offer_1.png";
        String link = backend.baseUrl + "pages/shop.html?book=3";
        // Here every field sits as a JSON string under one "data" key. action_tag "2" carries the
        // link in action_data, and type "2" names a picture URL; the service handles this form and
        // the flat one.
        service().onMessageReceived(message("data", "{\"notification\": {\"title\": \"New offer\", "
                + "\"message\": \"Three books for one price\", \"action_tag\": \"2\", \"action_data\": \"" + link
                + "\", \"notification_type\": \"2\", \"notification_content\": \"" + picture + "\"}}"));

        // The test waits until the notification appears, then checks that it carries a decoded
        // bitmap of non-zero width as its big picture.
        waitFor("the notification", () -> !notifications().getAllNotifications().isEmpty());
        Notification shown = notifications().getAllNotifications().get(0);
        assertEquals("New offer", shown.extras.getString(Notification.EXTRA_TITLE));
        Bitmap big = (Bitmap) shown.extras.getParcelable(Notification.EXTRA_PICTURE);
        assertNotNull(big);
        assertTrue(big.getWidth() > 0);

        tap(shown);
        // The tap opens the link itself with ACTION_VIEW rather than an app screen.
        Intent browser = nextIntent();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(link, browser.getDataString());

        service().onMessageReceived(message("title", "Hello", "message", "Welcome back.", "action_tag", "1",
                "action_data", "", "notification_type", "1", "notification_content", ""));
        assertEquals(2, notifications().getAllNotifications().size());
        // The second notification is fetched by its id, 2.
        tap(notifications().getNotification(2));
        HomeActivity home = next(HomeActivity.class);
        assertEquals("notification", home.getIntent().getStringExtra("data"));
        // With a user logged in, Home stays open instead of sending the user to log in.
        assertFalse(home.isFinishing());
    }
}
