package com.talvovik.exportdatabase;

import android.content.Context;
import android.os.AsyncTask;

import com.google.android.gms.common.api.GoogleApiClient;

/**
 * AsyncTask che lavora su Google Drive con il client della GdriveBaseActivity che la crea:
 * se il client non e' connesso lo connette (bloccando) e poi esegue doInBackgroundConnected.
 */
public abstract class ApiClientAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

    private final GoogleApiClient mClient;

    public ApiClientAsyncTask(Context context) {
        mClient = ((GdriveBaseActivity) context).getGoogleApiClient();
    }

    @Override
    protected final Result doInBackground(Params... params) {
        if (!mClient.isConnected() && !mClient.blockingConnect().isSuccess()) {
            return null;
        }
        return doInBackgroundConnected(params);
    }

    protected abstract Result doInBackgroundConnected(Params... params);
}
