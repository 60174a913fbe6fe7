/*
 * An Android service that does no work and accepts no binding.
 */
package com.elrezo.check.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class PIAApiService extends Service {
    public PIAApiService() {
    }

    @Override
    public IBinder onBind(Intent intent) {

        // Returning null tells Android that clients cannot bind here.
        return null;
    }
}
