/*
 * Shows the splash layout, logs campaign parameters from an incoming Firebase dynamic link, and
 * after a fixed delay routes to login or home once the presenter reports registration. The timing
 * lives in handler and runnable: onResume posts the runnable for SPLASH_TIMEOUT milliseconds,
 * onPause and onStop remove it, and when it fires it sets closeSplashScreen and checks the last
 * push-token result again through onSuccessfulRegistration. onStart attaches and starts the
 * presenter, and onStop detaches it. Errors show an indefinite snackbar whose Retry action calls
 * the presenter's retryApi.
 */
package com.dortevel.inmate.splash;

import android.app.ActivityManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;
import com.dortevel.inmate.R;
import com.dortevel.inmate.data.Prefs;
import com.dortevel.inmate.home.HomeActivity;
import com.dortevel.inmate.login.LoginActivity;
import com.dortevel.inmate.main.InmateApplication;
import com.dortevel.inmate.util.Utility;

/**
 * Splash screen. It leaves only when the splash timeout has run, a registration token is stored
 * and the push token has been sent; otherwise, once the timeout has run, it asks the presenter to
 * register again.
 */
public class SplashActivity extends AppCompatActivity implements SplashContract.View {
    private final String TAG=SplashActivity.class.getSimpleName();
    private SplashPresenter splashPresenter;
    private ProgressBar loadingProgressBar;
    /**
     * Delay in milliseconds, so the splash stays at least 3 seconds.
     */
    private final int SPLASH_TIMEOUT = 3000;
    /**
     * Set only by runnable; pushTokenSent caches the presenter's last report so the timeout can
     * reuse it.
     */
    private boolean closeSplashScreen = false;
    private boolean pushTokenSent=false;
    private ConstraintLayout splashContainer;
    private ImageView splashImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        splashPresenter=new SplashPresenter();
        setContentView(R.layout.activity_splash);
        splashImageView=findViewById(R.id.splash_image_view);
        DisplayMetrics displayMetrics=getApplicationContext().getResources().getDisplayMetrics();
        float screenDensity=displayMetrics.density;
        int widthInPixel=displayMetrics.widthPixels;
        // Width in density-independent pixels is pixels divided by density, e.g. 1080 px at
        // density 3.0 gives 360 dp; the value is only logged.
        float widthInDPs=widthInPixel/screenDensity;
        Log.e(TAG,""+widthInDPs);
        // Started before the rest of setup; the listeners are bound to this activity, so they run
        // only while it is active.
        firebaseDeepLink();
        loadingProgressBar = findViewById(R.id.loaderBar);
        splashContainer = findViewById(R.id.splashContainer);
        splashPresenter.setView(this);
    }

    @Override
    public void setPresenter(SplashContract.Presenter presenter) {
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Posted again on every resume, and onPause removes it, so coming back to the screen
        // restarts the full delay.
        handler.postDelayed(runnable, SPLASH_TIMEOUT);
    }

    @Override
    protected void onPause() {
        super.onPause();
        handler.removeCallbacks(runnable);
    }

    private void firebaseDeepLink(){
        FirebaseDynamicLinks.getInstance().getDynamicLink(getIntent())
                .addOnSuccessListener(this, new OnSuccessListener<PendingDynamicLinkData>() {
                    @Override
                    public void onSuccess(PendingDynamicLinkData pendingDynamicLinkData) {
                        // Get deep link from result (may be null if no link is found)
                        Uri deepLink = null;
                        if (pendingDynamicLinkData != null) {
                            deepLink = pendingDynamicLinkData.getLink();
                        }
                        Log.e("campaignlogs", ""+deepLink);
                        if (deepLink != null) {
                            // getQueryParameters returns a list, so each value is its list text; a
                            // single value x becomes "[x]".
                            String utmsource= String.valueOf(deepLink.getQueryParameters("utm_source"));
                            String utmcampaign= String.valueOf(deepLink.getQueryParameters("utm_campaign"));
                            String utmmedium= String.valueOf(deepLink.getQueryParameters("utm_medium"));

                            if(utmsource!=null && utmcampaign !=null){
                                Bundle params = new Bundle();
                                params.putString("source", utmsource);
                                params.putString("medium", utmmedium);
                                params.putString("campaign", utmcampaign);
                                // The same bundle is logged under two event names.
                                InmateApplication.getInstance().firebaseAnalytics.logEvent("campaign_details", params);
                                InmateApplication.getInstance().firebaseAnalytics.logEvent("app_open",params);
                                Log.e("campaignlogs", utmsource+utmmedium+utmcampaign);
                            }

                        }

                    }
                })
                .addOnFailureListener(this, new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Log.w(TAG, "getDynamicLink:onFailure", e);
                    }
                });
    }


    private Handler handler = new Handler();
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            closeSplashScreen = true;
            // Passes the cached result; if the presenter has not reported yet it is false, which
            // leads to a new registration call.
            onSuccessfulRegistration(pushTokenSent);
        }
    };

    @Override
    protected void onStart() {
        super.onStart();
        splashPresenter.onAttachView();
        splashPresenter.start();

    }

    @Override
    public void onNoInternetConnection() {
        showSnackBar(getString(R.string.internet_not_available));
    }

    @Override
    public void displayLoadingProgressBar(boolean showLoader) {
        if (showLoader) {
            loadingProgressBar.setVisibility(View.VISIBLE);
        } else {
            loadingProgressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onSuccessfulRegistration(boolean pushTokenSent) {
        this.pushTokenSent=pushTokenSent;
        // All three conditions are required. Before the timeout the result is only kept for the
        // timeout's call; after it, a missing token re-registers, which can call this method again.
        if (closeSplashScreen && !Prefs.getInstance().getRegistrationToken().isEmpty() && pushTokenSent) {
            // An empty stored email means no user is signed in, so the login screen is the target.
            if (Prefs.getInstance().getUserEmailId().isEmpty()) {
                ActivityManager activityManager = (ActivityManager) getApplicationContext().getSystemService(ACTIVITY_SERVICE);
                // Reads the top activity of the foreground task so that login is not started a
                // second time when it is already showing.
                ActivityManager.RunningTaskInfo foregroundTaskInfo = activityManager.getRunningTasks(1).get(0);
                String foregroundTaskActivityName = foregroundTaskInfo.topActivity.getClassName();
                if (!foregroundTaskActivityName.equals("com.dortevel.inmate.login.LoginActivity")) {
                    Intent intent = new Intent(SplashActivity.this, LoginActivity.class);
                    startActivity(intent);
                }
            } else {
                Intent homeIntent = new Intent(SplashActivity.this, HomeActivity.class);
                startActivity(homeIntent);
            }
            // Finished in both branches so Back does not return to the splash screen.
            finish();
        } else if (closeSplashScreen) {
            // Reached only after the timeout, with a missing token or an unsent push token.
            splashPresenter.makeRegistrationDeviceCall( );
        }
    }

    @Override
    public void onDeviceLoginFail() {
        showSnackBar(getString(R.string.something_went_wrong));
    }

    @Override
    public void onException(Exception e) {
        showSnackBar(getString(R.string.something_went_wrong));
    }

    @Override
    protected void onStop() {
        super.onStop();
        splashPresenter.onDetachView();
        // Removed here as well as in onPause, so a stopped activity never runs the timeout.
        handler.removeCallbacks(runnable);
    }

    private void showSnackBar(String message) {
        // Indefinite, so the message stays until the user taps Retry.
        Snackbar snackbar = Snackbar.make(splashContainer, message, Snackbar.LENGTH_INDEFINITE);
        Utility.initializeSnackBar(snackbar, SplashActivity.this);
        snackbar.setAction(R.string.retry, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Asks the presenter to repeat its last request, then hides the message.
                splashPresenter.retryApi();
                snackbar.dismiss();
            }
        });
        snackbar.show();
    }
}
