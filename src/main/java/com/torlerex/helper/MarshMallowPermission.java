/*
 * Wraps runtime permission checks and requests for one activity, with one check/request pair per
 * permission. Each check method asks ContextCompat for the current grant state and returns true
 * only for PERMISSION_GRANTED. Each request method asks ActivityCompat to show the system prompt,
 * tagged with a request code. The user's answer is not returned here: it arrives later in the held
 * activity's onRequestPermissionsResult, where the caller must match the request code. The usual
 * order is to check first and request only when the check returns false.
 */
package com.torlerex.helper;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

public class MarshMallowPermission {

    /**
     * Request codes tell a result handler which prompt an answer belongs to. The values 1 to 7 are
     * unique per permission, except that fine and coarse location both use 4.
     */
    public static final int RECORD_PERMISSION_REQUEST_CODE = 1;

    public static final int LOCATION_PERMISSION_REQUEST_CODE = 4;

    public static final int READ_CONTACT_PERMISSION_REQUEST_CODE = 5;

    public static final int READ_PHONE_STATE_PERMISSION_REQUEST_CODE = 6;

    public static final int EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE = 2;

    public static final int CAMERA_PERMISSION_REQUEST_CODE = 3;

    public static final int CALL_PERMISSION_REQUEST_CODE = 7;

    /**
     * Serves both as the context for the checks and as the host that receives the permission
     * result callbacks.
     */
    Activity activity;
    public static int position;

    public MarshMallowPermission(Activity activity) {
        this.activity = activity;
    }

    public boolean checkPermissionForRecord() {
        int result = ContextCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO);
        if (result == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns at once; the answer comes back later with code 1. If the user chose not to be asked
     * again, it can come back as a denial without any prompt being shown.
     */
    public void requestPermissionForRecord() {
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.RECORD_AUDIO}, RECORD_PERMISSION_REQUEST_CODE);
    }

    /**
     * Checks only fine location, so a coarse-only grant makes this return false; use
     * checkPermissionForCoarseLocation for that case.
     */
    public boolean checkPermissionForLocation() {
        int result = ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION);
        if (result == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            return false;
        }
    }

    public boolean checkPermissionForCoarseLocation() {
        int result = ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION);
        if (result == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            return false;
        }
    }

    public void requestPermissionForLocation() {
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, LOCATION_PERMISSION_REQUEST_CODE);
    }

    public void requestPermissionForCoarseLocation() {
        // Uses the same code as the fine location request, so a handler cannot tell the two apart
        // by code alone and must inspect the permissions array in the result.
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, LOCATION_PERMISSION_REQUEST_CODE);
    }

    public boolean checkPermissionForContact() {
        int result = ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_CONTACTS);
        if (result == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            return false;
        }
    }

    public void requestPermissionForContact() {
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_CONTACTS}, READ_CONTACT_PERMISSION_REQUEST_CODE);
    }

    public boolean checkPermissionForPhone() {
        int result = ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE);
        if (result == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            return false;
        }
    }

    public void requestPermissionForPhone() {
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_PHONE_STATE}, READ_PHONE_STATE_PERMISSION_REQUEST_CODE);
    }

    public boolean checkPermissionForExternalStorage() {
        int result = ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (result == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            return false;
        }
    }

    public void requestPermissionForExternalStorage() {
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE);
    }

    public boolean checkPermissionForCamera() {
        int result = ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA);
        if (result == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            return false;
        }
    }

    public void requestPermissionForCamera() {
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, CAMERA_PERMISSION_REQUEST_CODE);
    }

    public boolean checkPermissionForCall() {
        int result = ContextCompat.checkSelfPermission(activity, Manifest.permission.CALL_PHONE);
        if (result == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * The CALL_PHONE answer comes back with code 7.
     */
    public void requestPermissionForCall() {
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CALL_PHONE}, CALL_PERMISSION_REQUEST_CODE);
    }

}
