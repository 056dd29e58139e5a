package com.dortevel.inmate;

import android.app.Activity;

import com.dortevel.inmate.data.Prefs;
import com.dortevel.inmate.login.LoginActivity;

import org.junit.Test;

/**
 * The start (README): the stand-in backend runs, the device launches the app's launcher activity
 * under Robolectric, and each screen the app reaches is printed.
 */
public class AppStart extends AppHost {

    @Test
    public void start() {
        System.out.println("Stand-in backend: " + backend.baseUrl);
        Activity splash = launchApp();
        System.out.println("Screen: " + splash.getClass().getSimpleName());
        waitFor("the device token", () -> !Prefs.getInstance().getRegistrationToken().isEmpty());
        System.out.println("Device registered with the backend; its token is stored.");
        advance(3000);
        Activity login = next(LoginActivity.class);
        System.out.println("Screen: " + login.getClass().getSimpleName() + " (" + text(login, R.id.login_button) + ")");
    }
}
