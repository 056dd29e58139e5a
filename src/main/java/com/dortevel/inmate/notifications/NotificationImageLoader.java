package com.dortevel.inmate.notifications;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the picture of an image notification off the main thread, then hands it to the
 * listener, which posts the notification. The bitmap is null when the download fails, and the
 * notification is then posted without a picture.
 */
public class NotificationImageLoader extends AsyncTask<String, Void, Bitmap> {
    private static final String TAG = NotificationImageLoader.class.getSimpleName();

    private final NotificationImageLodedListener listener;

    public NotificationImageLoader(NotificationImageLodedListener listener) {
        this.listener = listener;
    }

    @Override
    protected Bitmap doInBackground(String... urls) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(urls[0]).openConnection();
            connection.setDoInput(true);
            connection.connect();
            try (InputStream inputStream = connection.getInputStream()) {
                return BitmapFactory.decodeStream(inputStream);
            }
        } catch (IOException e) {
            Log.e(TAG, "notification image not loaded", e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        listener.onImageLoaded(bitmap);
    }
}
