/*
 * Keeps a static reference to the running application so code without a Context can reach string
 * resources and the analytics instance. Analytics and the Facebook SDK domain are set up at
 * startup.
 */
package com.dortevel.inmate.main;

import android.app.Application;

import com.dortevel.inmate.R;
import com.facebook.FacebookSdk;
import com.google.firebase.analytics.FirebaseAnalytics;

public class InmateApplication extends Application {
    private static InmateApplication instance;
    public FirebaseAnalytics firebaseAnalytics;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;

        // Obtain the FirebaseAnalytics instance.
        firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        FacebookSdk.setFacebookDomain(getString(R.string.facebook_domain));
    }

    /**
     * Returns null until onCreate has run.
     */
    public static InmateApplication getInstance() {
        return instance;
    }
}
