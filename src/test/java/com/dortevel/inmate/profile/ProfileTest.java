package com.dortevel.inmate.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.dortevel.inmate.AppHost;
import com.dortevel.inmate.R;
import com.dortevel.inmate.crop.ui.CropActivity;
import com.dortevel.inmate.data.Prefs;
import com.dortevel.inmate.home.HomeActivity;
import com.dortevel.inmate.login.LoginActivity;
import com.dortevel.inmate.profile.editProfile.BottomSheetOpenCameraAndGallery;
import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import stubs.backend.State;

/** J37, J38 and J07: the profile, opened from the drawer header of Home. */
public class ProfileTest extends AppHost {

    private HomeActivity home;

    /** A user who filled in the profile earlier. */
    private State.User userWithProfile() {
        State.User user = registeredUser(EMAIL, PASSWORD);
        user.firstName = "Jane";
        user.lastName = "Roe";
        user.contact = "555 123 4567";
        user.streetLine1 = "1 Elm St.";
        user.countryId = "1";
        user.stateId = "1";
        user.cityId = "2";
        user.zipCode = "94103";
        return user;
    }

    /** Opens the drawer and returns its header. */
    private View drawerHeader(HomeActivity home) {
        DrawerLayout drawer = home.findViewById(R.id.home_drawer_layout);
        slide(drawer);
        drawer.openDrawer(GravityCompat.START);
        slide(drawer);
        return ((NavigationView) home.findViewById(R.id.home_navigation_view)).getHeaderView(0);
    }

    /** The frames that draw the drawer's slide (a drawn frame moves it on). */
    private void slide(DrawerLayout drawer) {
        for (int i = 0; i < 40; i++) {
            advance(16);
            drawer.computeScroll();
        }
    }

    private ProfileActivity openProfile() {
        home = logIn(EMAIL, PASSWORD);
        deviceTiming();
        drawerHeader(home).findViewById(R.id.navigation_profile_view).performClick();
        idle();
        ProfileActivity profile = next(ProfileActivity.class);
        waitFrames("the profile", () -> !shown(profile, R.id.progress_bar_view) && !text(profile, R.id.email_text_view).isEmpty());
        return profile;
    }

    private void waitForCity(ProfileActivity profile, String city) {
        waitFrames("the city " + city, () -> city.equals(((Spinner) profile.findViewById(R.id.city_spinner)).getSelectedItem()));
    }

    private void select(ProfileActivity profile, int id, String value) {
        Spinner view = profile.findViewById(id);
        for (int i = 0; i < view.getCount(); i++) {
            if (value.equals(view.getItemAtPosition(i))) {
                view.setSelection(i);
                advance(16);
                return;
            }
        }
        throw new AssertionError(value + " is not in " + profile.getResources().getResourceEntryName(id));
    }

    private void save(ProfileActivity profile) {
        ((Toolbar) profile.findViewById(R.id.profile_toolbar)).getMenu().performIdentifierAction(R.id.ic_save, 0);
        idle();
    }

    /** Opens the camera-or-gallery sheet from the edit screen and taps one of its options. */
    private void choosePhotoSource(ProfileActivity profile, int option) {
        tap(profile, R.id.change_photo_text_view);
        BottomSheetOpenCameraAndGallery sheet = null;
        for (Fragment fragment : profile.getSupportFragmentManager().findFragmentById(R.id.container).getChildFragmentManager().getFragments()) {
            if (fragment instanceof BottomSheetOpenCameraAndGallery) {
                sheet = (BottomSheetOpenCameraAndGallery) fragment;
            }
        }
        sheet.getDialog().findViewById(option).performClick();
        idle();
    }

    private void cropDone(CropActivity crop) {
        waitFor("the image to crop", () -> !shown(crop, R.id.crop_progress_bar) || crop.isFinishing());
        ((Toolbar) crop.findViewById(R.id.crop_toolbar)).getMenu().performIdentifierAction(R.id.ic_save, 0);
        idle();
    }

    @Test
    public void viewAndEditWithCameraPhoto() {
        State.User user = userWithProfile();
        ProfileActivity profile = openProfile();
        assertEquals("Jane Roe", text(profile, R.id.name_text_view));
        assertEquals(EMAIL, text(profile, R.id.email_text_view));

        tap(profile, R.id.edit_Profile_icon);
        waitForCity(profile, "San Francisco");
        assertEquals("Jane", text(profile, R.id.first_name_edit_text));
        assertEquals("555 123 4567", text(profile, R.id.contact_edit_text));
        assertEquals("California", ((Spinner) profile.findViewById(R.id.state_spinner)).getSelectedItem());

        type(profile, R.id.first_name_edit_text, "Janet");
        select(profile, R.id.state_spinner, "Texas");
        waitFrames("the cities of Texas", () -> ((Spinner) profile.findViewById(R.id.city_spinner)).getCount() == 3);
        select(profile, R.id.city_spinner, "Houston");

        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        choosePhotoSource(profile, R.id.camera_option);
        takePhoto(profile, nextIntent(), 800, 600);
        cropDone(next(CropActivity.class));
        save(profile);

        waitFrames("the saved profile", () -> "Janet".equals(user.firstName));
        assertEquals("3", user.stateId);
        assertEquals("6", user.cityId);
        assertEquals(1, backend.state.uploads.size());
        assertEquals(backend.state.uploads.get(0).url, user.imageUrl);
        Bitmap photo = BitmapFactory.decodeByteArray(backend.state.uploads.get(0).bytes, 0, backend.state.uploads.get(0).bytes.length);
        assertEquals(photo.getWidth(), photo.getHeight());

        waitFrames("the profile", () -> shown(profile, R.id.name_text_view));
        assertEquals("Janet Roe", text(profile, R.id.name_text_view));
        pressBack();
        assertEquals("Janet", ((TextView) drawerHeader(home).findViewById(R.id.navigation_profile_name)).getText().toString());
        assertEquals(user.imageUrl, Prefs.getInstance().getUserProfileImage());
    }

    @Test
    public void logoutAsksFirst() {
        registeredUser(EMAIL, PASSWORD);
        ProfileActivity profile = openProfile();
        assertEquals(app.getString(R.string.guest), text(profile, R.id.name_text_view));

        tap(profile, R.id.logout_view);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(profile.isFinishing());
        assertFalse(Prefs.getInstance().getUUID().isEmpty());

        tap(profile, R.id.logout_view);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        LoginActivity login = next(LoginActivity.class);
        assertTrue(Prefs.getInstance().getUUID().isEmpty());
        assertNull(com.facebook.AccessToken.getCurrentAccessToken());
        assertTrue(home.isDestroyed());
        assertTrue(profile.isDestroyed());
        assertTrue(shown(login, R.id.login_button));
    }
}
