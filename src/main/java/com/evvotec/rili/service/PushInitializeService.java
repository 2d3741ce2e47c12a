package com.evvotec.rili.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The service the push SDK is initialised with; it runs the push connection and offers no binding.
 */
public class PushInitializeService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
