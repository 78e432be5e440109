// Stand-in for Google Play services' GoogleApiAvailability (not served here): tells the user a connection error.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

public class GoogleApiAvailability {
    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    /** A dialog that says the error. requestCode is not used: the dialog starts no resolution. */
    public Dialog getErrorDialog(Activity activity, int errorCode, int requestCode) {
        String message = errorCode == ConnectionResult.SIGN_IN_REQUIRED
                ? "Choose a Google account first."
                : "Cannot connect to Google Drive (error " + errorCode + ").";
        return new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
