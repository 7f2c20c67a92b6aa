package com.talvovik.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import apps.util.App_Constant;
import apps.util.Sdcard;

/**
 * Started after a decrypted copy is opened or shared: when the countdown ends it empties the
 * temporary folder of decrypted copies and stops itself. Each new start restarts the countdown.
 */
public class Countdown_service extends Service {
    /**
     * Time left to the app that received the decrypted file to read it.
     */
    private static final long COUNTDOWN_MS = 60 * 1000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable pulizia = new Runnable() {
        @Override
        public void run() {
            new Sdcard().deletecontenutoDir(App_Constant.getIstance().get_path_Directory_Temp());
            stopSelf();
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        handler.removeCallbacks(pulizia);
        handler.postDelayed(pulizia, COUNTDOWN_MS);
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(pulizia);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
