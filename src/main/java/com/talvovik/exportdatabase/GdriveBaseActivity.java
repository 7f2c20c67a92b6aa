package com.talvovik.exportdatabase;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.widget.Toast;

import apps.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.drive.Drive;

/**
 * Base delle schermate Google Drive: crea il client Drive in onResume e lo connette
 * (se la sottoclasse non ha messo autoconnect a false), lo disconnette in onPause.
 * Le sottoclassi iniziano il loro lavoro in onConnected.
 */
public abstract class GdriveBaseActivity extends Activity implements
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    /** request code della risoluzione di un errore di connessione (scelta account) */
    protected static final int REQUEST_CODE_RESOLUTION = 1;

    protected GoogleApiClient mGoogleApiClient;

    /** a false la connessione la apre la sottoclasse stessa */
    protected boolean autoconnect = true;

    @Override
    protected void onResume() {
        super.onResume();
        if (!autoconnect) {
            return;
        }
        if (mGoogleApiClient == null) {
            mGoogleApiClient = new GoogleApiClient.Builder(this)
                    .addApi(Drive.API)
                    .addScope(Drive.SCOPE_FILE)
                    .addScope(Drive.SCOPE_APPFOLDER)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .build();
        }
        mGoogleApiClient.connect();
    }

    @Override
    protected void onPause() {
        if (mGoogleApiClient != null) {
            mGoogleApiClient.disconnect();
        }
        super.onPause();
    }

    /**
     * al ritorno dalla risoluzione andata a buon fine si riconnette
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_RESOLUTION && resultCode == RESULT_OK) {
            mGoogleApiClient.connect();
        }
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        Log.d("GoogleApiClient connected");
    }

    @Override
    public void onConnectionSuspended(int cause) {
        Log.d("GoogleApiClient connection suspended");
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        Log.d("GoogleApiClient connection failed: " + result.getErrorCode());
        if (!result.hasResolution()) {
            showMessage("Google Drive connection failed (error " + result.getErrorCode() + ")");
            return;
        }
        try {
            result.startResolutionForResult(this, REQUEST_CODE_RESOLUTION);
        } catch (IntentSender.SendIntentException e) {
            Log.e("Exception while starting resolution activity " + e);
        }
    }

    protected void showMessage(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    protected GoogleApiClient getGoogleApiClient() {
        return mGoogleApiClient;
    }
}
