package com.dortevel.inmate.util;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.CircularProgressDrawable;

import com.dortevel.inmate.R;
import com.dortevel.inmate.main.InmateApplication;
import com.google.android.material.snackbar.Snackbar;

import java.io.File;
import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

/**
 * Static helpers shared by the screens: connectivity, device identity, snackbar and toast display,
 * unit conversion, temporary image files and view snapshots. Methods without a Context argument use
 * the application instance.
 */
public class Utility {

    /**
     * The longest a snackbar message may grow before it is cut off.
     */
    private static final int SNACKBAR_MAX_LINES = 5;

    private Utility() {
    }

    public static boolean isInternetConnectionAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) InmateApplication.getInstance()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return false;
        }
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Gives the snackbar the app's colours (white text on the primary colour, accent action) and
     * lets a long message wrap instead of being cut after two lines.
     */
    public static void initializeSnackBar(Snackbar snackbar, Context context) {
        View snackbarView = snackbar.getView();
        snackbarView.setBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimaryDark));
        TextView messageTextView = snackbarView.findViewById(com.google.android.material.R.id.snackbar_text);
        messageTextView.setTextColor(ContextCompat.getColor(context, R.color.white));
        messageTextView.setMaxLines(SNACKBAR_MAX_LINES);
        snackbar.setActionTextColor(ContextCompat.getColor(context, R.color.colorAccent));
    }

    /**
     * The Android id of this app on this device. The backend uses it as the device's username and
     * password, so it must stay the same across launches.
     */
    public static String getDeviceUniqueId() {
        return Settings.Secure.getString(InmateApplication.getInstance().getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }

    /**
     * Debug output only; it goes to logcat and is never shown to the user.
     */
    public static void showTestingMessage(String tag, String message) {
        Log.d(tag, message);
    }

    /**
     * Scales by densityDpi / 160, so 30 dp at 320 dpi gives 60 px.
     */
    public static float convertDpToPixel(float dp, Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return dp * (metrics.densityDpi / 160f);
    }

    /**
     * Creates an empty IMG_*.jpg file in the app's cache directory, which the FileProvider shares
     * as "images". Returns null when the file cannot be created.
     */
    public static File createTempImageFile() {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        try {
            return File.createTempFile("IMG_" + timeStamp + "_", ".jpg",
                    InmateApplication.getInstance().getCacheDir());
        } catch (IOException e) {
            Log.e(Utility.class.getSimpleName(), "temp image file not created", e);
            return null;
        }
    }

    public static void showToast(String message) {
        Toast.makeText(InmateApplication.getInstance(), message, Toast.LENGTH_SHORT).show();
    }

    public static void hideKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view == null) {
            view = new View(activity);
        }
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Content Uri of a MediaStore image, from the _ID the gallery cursors hold in column 0.
     */
    public static Uri getMediaImageUri(int mediaStoreId) {
        return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, mediaStoreId);
    }

    /**
     * Draws the view, as it is currently laid out, onto a white bitmap of the same size; callers
     * save it as a JPEG thumbnail. Children that are GONE or INVISIBLE are left out. A view that
     * has not been laid out yet is measured at its wrap-content size first.
     */
    public static Bitmap createViewBitmap(View view) {
        if (view.getWidth() == 0 || view.getHeight() == 0) {
            int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            view.measure(unspecified, unspecified);
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        view.draw(canvas);
        return bitmap;
    }

    /**
     * For example "Google Pixel 4"; a model name that already starts with the manufacturer is used
     * as is.
     */
    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.toLowerCase(Locale.US).startsWith(manufacturer.toLowerCase(Locale.US))) {
            return model;
        }
        return manufacturer + " " + model;
    }

    /**
     * Screen width in pixels.
     */
    public static int getScreenWidth() {
        return InmateApplication.getInstance().getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Reformats a date string, e.g. ("2020-03-15 14:30", "yyyy-MM-dd HH:mm", "MM/dd/yyyy") gives
     * "03/15/2020". A value that does not match fromPattern is returned unchanged, so the raw
     * server text is shown rather than nothing.
     */
    public static String getFormattedDate(String value, String fromPattern, String toPattern) {
        try {
            Date date = new SimpleDateFormat(fromPattern, Locale.US).parse(value);
            return new SimpleDateFormat(toPattern, Locale.US).format(date);
        } catch (ParseException e) {
            return value;
        }
    }

    /**
     * Screen width less the margin on both sides, e.g. 1080 px with a 30 px margin gives 1020 px.
     */
    public static int getScreenWidthWithMargin(int marginPx) {
        return getScreenWidth() - 2 * marginPx;
    }

    /**
     * A running spinner to use as a Glide placeholder while an image loads. Callers stop it when
     * nothing is going to load.
     */
    public static CircularProgressDrawable getImageProgressBar() {
        Context context = InmateApplication.getInstance();
        CircularProgressDrawable circularProgressDrawable = new CircularProgressDrawable(context);
        circularProgressDrawable.setStrokeWidth(convertDpToPixel(2f, context));
        circularProgressDrawable.setCenterRadius(convertDpToPixel(10f, context));
        circularProgressDrawable.setColorSchemeColors(ContextCompat.getColor(context, R.color.colorPrimary));
        circularProgressDrawable.start();
        return circularProgressDrawable;
    }

    /**
     * The first IPv4 address of a network interface that is not the loopback, or an empty string
     * when the device has none.
     */
    public static String getDeviceIpAddress() {
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress inetAddress : Collections.list(networkInterface.getInetAddresses())) {
                    if (!inetAddress.isLoopbackAddress() && inetAddress instanceof Inet4Address) {
                        return inetAddress.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
            Log.e(Utility.class.getSimpleName(), "network interfaces not readable", e);
        }
        return "";
    }
}
