/*
 * Binds SSOService the way another app would, and sends token requests over its ISSOService binder
 * with ISSOListener callbacks. A guest's request is answered through onError with code 2. With the
 * auto-login preference on and the stub server running, two requests sent back to back each get an
 * answer on their own listener. The After method turns that preference off again, so the state set
 * by the second test does not carry over.
 */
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
import com.zaltatro.common.settings.SettingPrefs;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SSOServiceTest {

    @After
    public void signOut() {
        SettingPrefs.getInstance().putBoolean("isLoveAutoLogin", false);
    }

    /** Another app finds the sign-in service in the manifest and binds it; for a guest it answers an error. */
    @Test
    public void aGuestsTokenRequestIsAnsweredWithAnError() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // An explicit intent naming the package and class, built the way an outside app would
        // build it.
        Intent intent = new Intent().setClassName(app.getPackageName(), SSOService.class.getName());
        // The manifest must mark the service as exported, or other apps could not bind it.
        assertTrue(app.getPackageManager().resolveService(intent, 0).serviceInfo.exported);
        TestServices.register(SSOService.class);
        // -1 means no answer yet; onError overwrites it.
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
                    // Turns a remote failure into a test failure.
                    throw new AssertionError(e);
                }
            }

            public void onServiceDisconnected(ComponentName name) {
            }
        }, Context.BIND_AUTO_CREATE);
        // Idling runs the bind and the request made inside onServiceConnected, so the error must
        // already be delivered when the next line reads it.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, error[0]);
    }

    /** A signed-in user, and two apps ask for a token one right after the other: each app hears its own answer. */
    @Test
    public void twoAppsAskingAtOnceEachHearTheirAnswer() throws Exception {
        StubServer.get();
        Application app = RuntimeEnvironment.getApplication();
        // This preference stands in for the signed-in state here; the After method switches it
        // back off.
        SettingPrefs.getInstance().putBoolean("isLoveAutoLogin", true);
        TestServices.register(SSOService.class);
        final ISSOService[] service = new ISSOService[1];
        app.bindService(new Intent().setClassName(app.getPackageName(), SSOService.class.getName()), new ServiceConnection() {
            public void onServiceConnected(ComponentName name, IBinder binder) {
                service[0] = (ISSOService) binder;
            }

            public void onServiceDisconnected(ComponentName name) {
            }
        }, Context.BIND_AUTO_CREATE);
        // service[0] is set only once the looper delivers the connection.
        shadowOf(Looper.getMainLooper()).idle();

        final CountDownLatch firstApp = new CountDownLatch(1);
        final CountDownLatch secondApp = new CountDownLatch(1);
        // Both calls send the same body, so the listener is the only thing that differs between
        // them.
        String request = "{\"appId\":\"1\",\"appKey\":\"key\",\"packageName\":\"" + app.getPackageName() + "\"}";
        // Sent back to back without waiting, so both requests are outstanding at the same time.
        service[0].requestToken(request, answeredTo(firstApp));
        service[0].requestToken(request, answeredTo(secondApp));
        // Each latch counts down on either a token or an error, so this checks that each listener
        // is called, not which outcome it got.
        assertTrue(firstApp.await(10, TimeUnit.SECONDS));
        assertTrue(secondApp.await(10, TimeUnit.SECONDS));
    }

    /**
     * The returned stub counts down the given latch on either callback, and its asBinder returns
     * the stub itself.
     */
    private static ISSOListener answeredTo(final CountDownLatch answers) {
        return new ISSOListener.SSOListenerStub() {
            public void onToken(String jsonStr) {
                answers.countDown();
            }

            public void onError(int code) {
                answers.countDown();
            }

            public IBinder asBinder() {
                return this;
            }
        };
    }
}
