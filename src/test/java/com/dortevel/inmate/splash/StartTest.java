/*
 * Three start-up paths are checked against the backend's recorded state. A new device registers
 * once and reaches login after the splash time. A device the backend already knows logs in instead
 * of registering. A login made after the tokens expire still reaches home with a new token. The
 * shared checks are the saved token's "jwt " prefix, the number of devices the backend holds and
 * the calls it logged.
 */
package com.dortevel.inmate.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.dortevel.inmate.AppHost;
import com.dortevel.inmate.R;
import com.dortevel.inmate.data.Prefs;
import com.dortevel.inmate.home.HomeActivity;
import com.dortevel.inmate.login.LoginActivity;

import org.junit.Test;

import stubs.backend.State;

/** The app starts from its launcher, gets its device token and shows the login screen. */
public class StartTest extends AppHost {

    @Test
    public void newDeviceRegistersAndReachesLogin() {
        SplashActivity splash = (SplashActivity) launchApp();
        waitFor("the device token", () -> !Prefs.getInstance().getRegistrationToken().isEmpty());
        assertTrue(Prefs.getInstance().getRegistrationToken().startsWith("jwt "));
        // Exactly one device in the backend's list shows that this launch registered, and that
        // nothing else did.
        assertEquals(1, backend.state.devices.size());

        advance(3000);
        LoginActivity login = next(LoginActivity.class);
        assertTrue(shown(login, R.id.login_button));
        assertTrue(splash.isFinishing());
        // Registered once: the splash waits out its time instead of registering again.
        assertEquals(1, backend.state.calls.stream().filter(call -> call.path.equals("deviceRegistration/")).count());
    }

    @Test
    public void registeredDeviceLogsInInstead() {
        State.Device device = new State.Device();
        device.id = device.password = "device-registered";
        backend.state.devices.add(device);
        // The test relies on the app sending this ANDROID_ID as both username and password, since
        // deviceLogin compares both against this entry.
        android.provider.Settings.Secure.putString(app.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, device.id);

        startToLogin();

        assertTrue(Prefs.getInstance().getRegistrationToken().startsWith("jwt "));
        // There is still one device, so the known id went through login and not a second
        // registration.
        assertEquals(1, backend.state.devices.size());
    }

    @Test
    public void expiredTokenIsRenewedAndTheCallRepeated() {
        registeredUser(EMAIL, PASSWORD);
        LoginActivity login = startToLogin();
        String oldToken = Prefs.getInstance().getRegistrationToken();
        backend.expireTokens();

        type(login, R.id.login_email_edit_text, EMAIL);
        type(login, R.id.login_password_edit_text, PASSWORD);
        tap(login, R.id.login_button);

        next(HomeActivity.class);
        // A changed token shows that the expired one was replaced before the login call went
        // through to home.
        assertNotEquals(oldToken, Prefs.getInstance().getRegistrationToken());
        assertEquals(EMAIL, Prefs.getInstance().getUserEmailId());
    }
}
