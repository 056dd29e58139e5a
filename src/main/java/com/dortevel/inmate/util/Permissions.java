package com.dortevel.inmate.util;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

/**
 * Runtime permission check. When the permission is missing it is requested, and the caller gets
 * the answer in its own onRequestPermissionsResult under the request code it passed.
 */
public class Permissions {
    private static Permissions permissions;

    private Permissions() {
    }

    public static Permissions getInstance() {
        if (permissions == null) {
            permissions = new Permissions();
        }
        return permissions;
    }

    /**
     * Returns true when the permission is already granted; otherwise asks for it and returns false.
     */
    public boolean checkForPermissionInActivity(Activity activity, int requestCode, String permission) {
        if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
        return false;
    }

    /**
     * As checkForPermissionInActivity, but the request goes through the fragment, so the result
     * arrives in the fragment's onRequestPermissionsResult.
     */
    public boolean checkForPermissionInFragment(Fragment fragment, int requestCode, String permission) {
        if (ContextCompat.checkSelfPermission(fragment.requireContext(), permission) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        fragment.requestPermissions(new String[]{permission}, requestCode);
        return false;
    }
}
