/*
 * Runs KugouBackgroundService in-process and makes binds to it return its own binder, so
 * BackgroundServiceUtil connects to it. BroadcastHelper then sends through that connection. The
 * receiver writes action and mode into received, so a duplicate delivery or a lost extra shows up
 * in the list.
 */
package com.zaltatro.common.receiver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.zaltatro.framework.service.KugouBackgroundService;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * A broadcast sent with BroadcastHelper.sendBroadcast reaches, once, a receiver registered with
 * registerReceiver, also when the background service (in the app's process here) is connected and
 * its broadcast relay is set, and no longer reaches it after unregisterReceiver.
 */
@RunWith(RobolectricTestRunner.class)
public class BroadcastHelperTest {
    private static final String ACTION = "com.zaltatro.shiqu.action.IDENTIFY_MODE_CHANGED";

    @Test
    public void sentBroadcastReachesRegisteredReceiver() {
        Application app = RuntimeEnvironment.getApplication();
        KugouBackgroundService service = Robolectric.setupService(KugouBackgroundService.class);
        // bindService for this component now returns the service's binder, so the bind below
        // reaches the real service object.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, KugouBackgroundService.class),
                service.onBind(new Intent(app, KugouBackgroundService.class)));
        BackgroundServiceUtil.bindToService(app);
        // Idling runs the connection callback, so the relay is set before any broadcast is sent.
        shadowOf(Looper.getMainLooper()).idle();

        final List<String> received = new ArrayList<String>();
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // An entry with -1 would mean the mode extra was lost on the way.
                received.add(intent.getAction() + ":" + intent.getIntExtra("mode", -1));
            }
        };
        BroadcastHelper.registerReceiver(receiver, new IntentFilter(ACTION));

        BroadcastHelper.sendBroadcast(new Intent(ACTION).putExtra("mode", 1));
        // Delivery waits on the main looper, so the looper is idled before counting.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, received.size());
        assertEquals(ACTION + ":1", received.get(0));

        BroadcastHelper.unregisterReceiver(receiver);
        BroadcastHelper.sendBroadcast(new Intent(ACTION).putExtra("mode", 0));
        shadowOf(Looper.getMainLooper()).idle();
        // Still one entry: the mode 0 broadcast sent after unregistering was not delivered.
        assertEquals(1, received.size());
    }
}
