/*
 * Handles push-token updates and incoming push messages. A new token is saved in prefs and sent to
 * the server only when a UUID is stored. Messages come in one of two shapes: flat data keys
 * including "title", or a "data" entry whose JSON value holds a "notification" object. Either way
 * the fields are copied into instance fields that sendNotification later reads. When the type is
 * "2", an image is loaded first with this service as listener, and onImageLoaded posts the
 * notification; any other type is posted at once.
 */
package com.dortevel.inmate.notifications;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.dortevel.inmate.R;
import com.dortevel.inmate.api.NetworkCalls;
import com.dortevel.inmate.bean.NotificationResponse;
import com.dortevel.inmate.data.Prefs;
import com.dortevel.inmate.home.HomeActivity;
import com.dortevel.inmate.main.InmateApplication;
import com.dortevel.inmate.util.Utility;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.Map;

import org.json.JSONObject;

public class InmateFirebaseMessagingService extends FirebaseMessagingService implements NotificationImageLodedListener {
    private final String TAG = InmateFirebaseMessagingService.class.getSimpleName();
    private final String TITLE = "title";
    private final String MESSAGE = "message";
    private final String ACTION_TAG = "action_tag";
    private final String ACTION_DATA = "action_data";
    private final String NOTIFICATION_TYPE = "notification_type";
    private final String NOTIFICATION_CONTENT = "notification_content";
    /**
     * Compared with notificationType to pick the image style, and with actionTag to pick a
     * URI-opening tap action.
     */
    private final String IMAGE_NOTIFICATION_TYPE = "2";

    /**
     * These fields keep their values between messages. If a payload matches neither shape, the
     * previous message's values are used.
     */
    private String title, message, actionTag, actionData, notificationType, notificationContent;
    /**
     * Created only in onNewToken and used only by the push-token observer.
     */
    private CompositeDisposable compositeDisposable;
    /**
     * Set by onImageLoaded just before sendNotification reads it for the image style.
     */
    private Bitmap notificationImageBitmap;

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        Log.e(TAG, "new push token received");
        // A new container per token gives the upload observer a place to register its
        // subscription.
        compositeDisposable = new CompositeDisposable();
        sendRegistrationToServer(token);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        if (remoteMessage.getData() != null) {
            // The presence of a "title" key selects the flat format. In that format a missing key
            // reads as null.
            if (remoteMessage.getData().get("title") != null) {

                Bundle bundle = new Bundle();
                bundle.putString("type", "received");
                // A "received" analytics event is logged only for the flat format.
                InmateApplication.getInstance().firebaseAnalytics.logEvent("notification", bundle);

                title = remoteMessage.getData().get(TITLE);
                message = remoteMessage.getData().get(MESSAGE);
                actionTag = remoteMessage.getData().get(ACTION_TAG);
                actionData = remoteMessage.getData().get(ACTION_DATA);
                notificationType = remoteMessage.getData().get(NOTIFICATION_TYPE);
                notificationContent = remoteMessage.getData().get(NOTIFICATION_CONTENT);
            } else {
                // Otherwise the entries are scanned for the "data" key, whose value is parsed as
                // JSON.
                for (Map.Entry<String, String> entry : remoteMessage.getData().entrySet()) {
                    Log.e(TAG, "map");
                    if (entry.getKey().equals("data")) {
                        String dataString = entry.getValue();
                        try {
                            JSONObject jsonObject = new JSONObject(dataString);
                            // getJSONObject throws when there is no "notification" object, and
                            // parse errors are swallowed, leaving the fields unchanged. optString
                            // returns "" for missing keys rather than null.
                            JSONObject notification = jsonObject.getJSONObject("notification");
                            title = notification.optString(TITLE);
                            message = notification.optString(MESSAGE);
                            actionTag = notification.optString(ACTION_TAG);
                            actionData = notification.optString(ACTION_DATA);
                            notificationType = notification.optString(NOTIFICATION_TYPE);
                            notificationContent = notification.optString(NOTIFICATION_CONTENT);
                        } catch (Exception ignored) {
                        }
                    }
                }
            }
        }

        // notificationType is null if no format matched on the first message, which this
        // comparison tolerates.
        if (IMAGE_NOTIFICATION_TYPE.equals(notificationType)) {
            // The notification is posted from onImageLoaded once the loader hands back the bitmap.
            new NotificationImageLoader(this).execute(notificationContent);
        } else {
            sendNotification();
        }
    }

    private void sendRegistrationToServer(String token) {
        Prefs.getInstance().savePushToken(token);
        // The token is always stored locally. It is uploaded only when getUUID returns a non-empty
        // value.
        if (!Prefs.getInstance().getUUID().isEmpty()) {
            sendPushToken(token);
        }
    }

    private void sendPushToken(String token) {
        // When offline nothing is sent; the token stays saved in prefs.
        if (Utility.isInternetConnectionAvailable()) {
            // Sends the registration token, UUID, device id and push token. The request runs on a
            // new thread and results return on the main thread.
            new NetworkCalls().makePushTokenCall(Prefs.getInstance().getRegistrationToken(), Prefs.getInstance().getUUID(),
                    Utility.getDeviceUniqueId(), token)
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(pushTokenNetworkApiObserver());
        }
    }

    private Observer<NotificationResponse> pushTokenNetworkApiObserver() {
        return new Observer<NotificationResponse>() {
            @Override
            public void onSubscribe(Disposable d) {
                compositeDisposable.add(d);
            }

            @Override
            public void onNext(NotificationResponse notificationResponse) {
                // Only a "success" result is logged; other results are ignored.
                if (notificationResponse.getResponse().getResult().equals("success"))
                    Log.e("PUSH TOKEN", "token send successfully");
            }

            // Errors are dropped, so a failed upload leaves only the locally saved token.
            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {
                compositeDisposable.clear();
            }
        };
    }

    /**
     * Builds and posts a notification from the fields set by onMessageReceived.
     */
    private void sendNotification() {
        Intent intent;
        // An actionTag of "2" makes a tap open actionData as a URI. NEW_TASK is set because the
        // activity is started from a service context.
        if (IMAGE_NOTIFICATION_TYPE.equals(actionTag)) {
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(Uri.parse(actionData));
        } else {
            Bundle bundle = new Bundle();
            bundle.putString("type", "clicked");
            // This "clicked" event is logged while the notification is built, before any tap.
            InmateApplication.getInstance().firebaseAnalytics.logEvent("notification", bundle);

            intent = new Intent(this, HomeActivity.class);
            // HomeActivity gets the extra data=notification, and CLEAR_TOP brings an existing
            // instance forward instead of stacking another one.
            intent.putExtra("data", "notification");
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        // FLAG_ONE_SHOT lets the pending intent be sent only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT);

        String channelId = getString(R.string.default_notification_channel_id);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder;
        // The image type shows the bitmap as large icon and big picture. The other branch uses
        // big-text style so long messages can expand.
        if (IMAGE_NOTIFICATION_TYPE.equals(notificationType)) {
            notificationBuilder = new NotificationCompat.Builder(this, channelId)
                    .setSmallIcon(R.drawable.notification)
                    .setContentTitle(title)
                    .setLargeIcon(notificationImageBitmap)
                    .setColor(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimary))
                    .setContentText(message)
                    .setStyle(new NotificationCompat.BigPictureStyle().bigPicture(notificationImageBitmap))
                    .setAutoCancel(true)
                    .setSound(defaultSoundUri)
                    .setContentIntent(pendingIntent);
        } else {
            notificationBuilder = new NotificationCompat.Builder(this, channelId)
                    .setSmallIcon(R.drawable.notification)
                    .setContentTitle(title)
                    .setColor(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimary))
                    .setContentText(message)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                    .setAutoCancel(true)
                    .setSound(defaultSoundUri)
                    .setContentIntent(pendingIntent);
        }

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Android 8.0 and later require a channel. Creating an existing channel id again does not
        // reset its importance.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId,
                    "Notification",
                    NotificationManager.IMPORTANCE_HIGH);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            notificationManager.createNotificationChannel(channel);
            Notification notification = notificationBuilder.build();
            // A notification posted with an id already showing replaces it, so distinct numbers
            // are needed to keep several visible.
            notificationManager.notify(Prefs.getInstance().getNotificationNumber(), notification);
        } else {
            notificationManager.notify(Prefs.getInstance().getNotificationNumber(), notificationBuilder.build());
        }
    }

    @Override
    public void onImageLoaded(Bitmap bitmap) {
        // Stored first because sendNotification reads the bitmap from this field.
        notificationImageBitmap = bitmap;
        sendNotification();
    }
}
