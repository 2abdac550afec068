package com.zaltatro.common.service;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The device's part for tests: creates a service and lets a bind to it (an intent naming its
 * class, as the program's facades bind) reach the service's own binder.
 */
public final class TestServices {

    private TestServices() {
    }

    public static <T extends Service> T register(Class<T> cls) {
        Application app = RuntimeEnvironment.getApplication();
        T service = Robolectric.setupService(cls);
        Intent intent = new Intent(app, cls);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, cls),
                service.onBind(intent));
        return service;
    }
}
