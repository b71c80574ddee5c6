package com.torlerex.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;

import com.torlerex.R;
import com.torlerex.network.NetworkCheck;

/**
 * Static helpers the screens share for the connection check and simple dialogs.
 */
public class ConstantsHelper {

    public static boolean isInternetOn(Context context) {
        return NetworkCheck.isInternetAvailable(context);
    }

    /**
     * Shows message in a dialog with an OK button, titled only when title is not empty. Does
     * nothing when activity is null or finishing, as it can be from a timer that fires after the
     * screen has gone. The first argument is false at every call site and is not used.
     */
    public static void AlertPopUp(boolean flag, String title, String message, Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        builder.setMessage(message);
        // With a null listener, OK only closes the dialog.
        builder.setPositiveButton("OK", null);
        builder.show();
    }

    /**
     * Ends the wait of a request that failed or brought no readable reply: closes its progress
     * dialog and shows the no-internet message, on the UI thread. Does nothing when activity is
     * null, as it is once the screen has gone.
     */
    public static void RequestFailed(final Activity activity, final Dialog progressDialog) {
        if (activity == null) {
            return;
        }
        // Can be called from a worker thread, so the dialog work is posted to the UI thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                // Because AlertPopUp runs later on the UI thread, its own finishing check catches
                // a screen that closed in between.
                AlertPopUp(false, "", activity.getString(R.string.no_internet), activity);
            }
        });
    }
}
