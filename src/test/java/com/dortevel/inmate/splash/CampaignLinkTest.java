package com.dortevel.inmate.splash;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.dortevel.inmate.AppHost;
import com.dortevel.inmate.data.Prefs;
import com.dortevel.inmate.login.LoginActivity;
import com.google.android.gms.common.internal.safeparcel.SafeParcelableSerializer;
import com.google.firebase.dynamiclinks.internal.DynamicLinkData;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

/** The start opened from a campaign's dynamic link: its utm values are logged, then the start goes on. */
public class CampaignLinkTest extends AppHost {

    @Test
    public void campaignLinkIsLoggedAndTheStartGoesOn() {
        // Play services opens the app with the link's data in the launch intent.
        Intent opened = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        DynamicLinkData link = new DynamicLinkData("https://inmate.page.link/spring",
                "https://example.com/app?utm_source=newsletter&utm_medium=email&utm_campaign=spring", 0,
                System.currentTimeMillis(), new Bundle(), Uri.parse("https://inmate.page.link/spring"));
        SafeParcelableSerializer.serializeToIntentExtra(link, opened, "com.google.firebase.dynamiclinks.DYNAMIC_LINK_DATA");

        launch(opened);
        waitFor("the campaign logged", () -> ShadowLog.getLogsForTag("campaignlogs").stream()
                .anyMatch(log -> log.msg.equals("[newsletter][email][spring]")));

        waitFor("the device token", () -> !Prefs.getInstance().getRegistrationToken().isEmpty());
        advance(3000);
        next(LoginActivity.class);
    }
}
