/*
 * A Robolectric test registers a receiver for the app's net-listen-success action through
 * BroadcastHelper, then sends the system connectivity broadcast to the receiver declared in the
 * manifest and counts the answers.
 */
package com.zaltatro.android.app.receiver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.zaltatro.common.receiver.BroadcastHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The network-state receiver, registered in the manifest: a connectivity change with a network up
 * tells the app that the network is listened to.
 */
@RunWith(RobolectricTestRunner.class)
public class ListenNetStateReceiverTest {

    @Test
    public void connectivityChangeWithANetworkTellsTheApp() {
        Application app = RuntimeEnvironment.getApplication();
        final List<Intent> told = new ArrayList<Intent>();
        BroadcastHelper.registerReceiver2(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                told.add(intent);
            }
        }, new IntentFilter("com.zaltatro.android.action.ACTION_NET_LISTEN_SUCCESS"));

        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Receivers run on the main looper, so idling it delivers both the connectivity broadcast
        // and the app's answer.
        shadowOf(Looper.getMainLooper()).idle();
        // Robolectric's default active network is connected, so this change counts as one with a
        // network up, and it must produce exactly one answer.
        assertEquals(1, told.size());
    }
}
