/*
 * Checks Android runtime permissions for an Activity on Android 6.0 and later; below that level
 * every check passes and the list methods return null. getAllPermission reads the permissions the
 * app's manifest requests and returns those not yet granted, minus a fixed skip set. The other
 * methods test or filter a caller's list. Every test goes through isAllowPermission, which decides
 * for each permission.
 */
package com.quadara.yogrt.android.utils;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class PermissionManager {




    /**
     * Returns null below Android 6.0 or when the package is not found; otherwise it returns a list
     * in manifest order, which may be empty.
     */
    public static List<String> getAllPermission(Activity conttext) {
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) {
            return null;
        }
        try {
            PackageInfo packageInfo = conttext.getPackageManager().getPackageInfo(conttext.getPackageName(),
                    PackageManager.GET_PERMISSIONS);

            List<String> backList = new ArrayList<String>();
            for (String request : packageInfo.requestedPermissions) {
                if (!isAllowPermission(conttext, request)) {

                    // Each of these checks drops a denied permission from the result, so the skip
                    // set never reaches a request. To have one asked for, remove its check.
                    if (request.equals(Manifest.permission.READ_CONTACTS)) {
                        continue;
                    }

                    if (request.equals("com.quadara.yogrt.android.permission.C2D_MESSAGE")) {
                        continue;
                    }

                    if (request.equals("com.google.android.c2dm.permission.RECEIVE")) {
                        continue;
                    }

                    if (request.equals("android.permission.INTERACT_ACROSS_USERS")) {
                        continue;
                    }


                    if (request.equals("android.permission.MOUNT_UNMOUNT_FILESYSTEMS")) {
                        continue;
                    }

                    if (request.equals("android.permission.WRITE_SETTINGS")) {
                        continue;
                    }

                    if (request.equals("android.permission.READ_LOGS")) {
                        continue;
                    }

                    if (request.equals("com.android.vending.BILLING")) {
                        continue;
                    }

                    if (request.equals("com.google.android.providers.gsf.permission.READ_GSERVICES")) {
                        continue;
                    }

                    if (request.equals("android.permission.MOUNT_FORMAT_FILESYSTEMS")) {
                        continue;
                    }

                    if (request.equals("android.permission.RECORD_VIDEO")) {
                        continue;
                    }

                    if (request.equals("connect")) {
                        continue;
                    }

                    if (request.equals("android.permission.RECORD_AUDIO")) {
                        continue;
                    }

                    if (request.equals("android.permission.CAMERA")) {
                        continue;
                    }

                    if (request.equals("android.permission.GET_ACCOUNTS")) {
                        continue;
                    }

                    if (request.equals(Manifest.permission.SEND_SMS)) {
                        continue;
                    }

                    if (request.equals(Manifest.permission.READ_SMS)) {
                        continue;
                    }

                    if (request.equals(Manifest.permission.RECEIVE_SMS)) {
                        continue;
                    }

                    // Logger.error writes this line to the log file even when logging is off.
                    Logger.error("Permission", "add permisson : " + request);
                    backList.add(request);
                }
                // Runs for every requested permission, granted or not, and only logs the raw check
                // result.
                int retpermission = ContextCompat.checkSelfPermission(conttext, request);
                Logger.i("permission", retpermission + "");
            }
            return backList;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * Stops at the first denied permission; an empty list returns true.
     */
    public static boolean isAllPermissionAllowed(Activity conttext, List<String> requestedPermissions) {
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) {
            return true;
        }
        for (String permiss : requestedPermissions) {
            if (!isAllowPermission(conttext, permiss)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Same rule as the List overload, for an array.
     */
    public static boolean isAllPermissionAllowed(Activity conttext, String[] requestedPermissions) {
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) {
            return true;
        }
        for (String permiss : requestedPermissions) {
            if (!isAllowPermission(conttext, permiss)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns an empty list, not null, when all are granted, unlike
     * PayUtils.getNotAllowedPermissions.
     */
    public static List<String> getNotAllowedPermissions(Activity conttext, List<String> requestedPermissions) {
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) {
            return null;
        }
        List<String> noAllowListString = new ArrayList<String>();
        for (String permiss : requestedPermissions) {
            if (!isAllowPermission(conttext, permiss)) {
                Logger.error("jdoe", "now allowed permission " + permiss);
                noAllowListString.add(permiss);
            }
        }
        return noAllowListString;
    }

    /**
     * TargetApi only silences the lint API warning; the runtime version check below keeps older
     * devices off the M-only calls.
     */
    @TargetApi(android.os.Build.VERSION_CODES.M)
    public static boolean isAllowPermission(Activity context, String permisss) {
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) {
            return true;
        }

        try {
            // The rationale result is ignored. The call serves only as a probe, and if it throws,
            // the permission counts as allowed.
            context.shouldShowRequestPermissionRationale(permisss);
        } catch (Exception e) {
            return true;
        }

        // Goes straight to Android's log, so Logger's flag does not gate it.
        Log.i("Permission", "check permission : " + permisss);

        // Only an explicit PERMISSION_DENIED returns false; any other result counts as granted.
        if (ContextCompat.checkSelfPermission(context, permisss) == PackageManager.PERMISSION_DENIED) {
            return false;
        }

        return true;
    }
}
