/*
 * Checks storage read and write access and asks only for the permissions not yet granted.
 */
package com.pelnotra.abb.util;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import java.util.ArrayList;

public class PermissionUtil {
    /**
     * True when the app may read and write the music: otherwise the missing permissions are
     * asked for with requestCode, whose answer reaches the activity's onRequestPermissionsResult.
     */
    public static boolean checkPermission(Activity activity, int requestCode) {
        String[] needed = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        ArrayList<String> missing = new ArrayList<>();
        // Each permission is checked separately, so a request never repeats one already granted.
        for (String permission : needed)
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED)
                missing.add(permission);
        if (missing.isEmpty())
            return true;
        activity.requestPermissions(missing.toArray(new String[0]), requestCode);
        // False only means a request is pending. The caller acts again when the result callback
        // arrives.
        return false;
    }
}
