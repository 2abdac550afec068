package com.zaltatro.framework.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;

import com.zaltatro.common.service.TestServices;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SSOServiceTest {

    /** Another app finds the sign-in service in the manifest and binds it; for a guest it answers an error. */
    @Test
    public void aGuestsTokenRequestIsAnsweredWithAnError() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent().setClassName(app.getPackageName(), SSOService.class.getName());
        assertTrue(app.getPackageManager().resolveService(intent, 0).serviceInfo.exported);
        TestServices.register(SSOService.class);
        final int[] error = {-1};
        app.bindService(intent, new ServiceConnection() {
            public void onServiceConnected(ComponentName name, IBinder binder) {
                try {
                    ((ISSOService) binder).requestToken("{}", new ISSOListener.SSOListenerStub() {
                        public void onToken(String jsonStr) {
                        }

                        public void onError(int code) {
                            error[0] = code;
                        }

                        public IBinder asBinder() {
                            return this;
                        }
                    });
                } catch (RemoteException e) {
                    throw new AssertionError(e);
                }
            }

            public void onServiceDisconnected(ComponentName name) {
            }
        }, Context.BIND_AUTO_CREATE);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, error[0]);
    }
}
