package com.zaltatro.framework.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

/**
 * Base of the app's own services. A service that hands out no interface of its own is bound
 * through a plain local binder, so a bind to it still connects.
 */
public class BaseService extends Service {

    private final IBinder localBinder = new Binder();

    @Override
    public IBinder onBind(Intent intent) {
        return localBinder;
    }
}
