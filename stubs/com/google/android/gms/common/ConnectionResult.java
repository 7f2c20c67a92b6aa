// Stand-in for Play services' connection outcome (ConnectionResult). The local Drive stand-in needs no
// account; the one failure it reports is the sign-in that clearDefaultAccountAndReconnect() clears, and
// its fix (resolution) is the system's account chooser.
package com.google.android.gms.common;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.IntentSender;

public class ConnectionResult {

    public static final int SUCCESS = 0;
    public static final int SIGN_IN_REQUIRED = 4;

    private final int errorCode;

    public ConnectionResult(int errorCode) {
        this.errorCode = errorCode;
    }

    public boolean isSuccess() {
        return errorCode == SUCCESS;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public boolean hasResolution() {
        return errorCode == SIGN_IN_REQUIRED;
    }

    /** Starts the account chooser for Google accounts, for result. */
    public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
        activity.startActivityForResult(AccountManager.newChooseAccountIntent(
                null, null, new String[]{"com.google"}, null, null, null, null), requestCode);
    }
}
