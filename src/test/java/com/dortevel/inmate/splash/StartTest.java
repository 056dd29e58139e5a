package com.dortevel.inmate.splash;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dortevel.inmate.AppHost;
import com.dortevel.inmate.R;
import com.dortevel.inmate.data.Prefs;
import com.dortevel.inmate.login.LoginActivity;

import org.junit.Test;

/** J01: the app starts from its launcher, registers the device and shows the login screen. */
public class StartTest extends AppHost {

    @Test
    public void launcherRegistersTheDeviceAndOpensLogin() {
        SplashActivity splash = (SplashActivity) launchApp();
        waitFor("the device token", () -> !Prefs.getInstance().getRegistrationToken().isEmpty());
        assertTrue(Prefs.getInstance().getRegistrationToken().startsWith("jwt "));
        assertFalse(backend.state.devices.isEmpty());

        advance(3000);
        LoginActivity login = next(LoginActivity.class);
        waitFor("the login form", () -> shown(login, R.id.login_button));
        assertTrue(splash.isFinishing());
    }
}
