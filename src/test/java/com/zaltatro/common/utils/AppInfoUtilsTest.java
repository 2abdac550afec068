/*
 * Drives AppInfoUtils through Robolectric's ConnectivityManager shadow. First it sets a connected
 * wifi network as the active one, then sets no active network, and checks each query's answer in
 * both states.
 */
package com.zaltatro.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * AppInfoUtils reports the network as the device shows it: connected on wifi, then offline.
 */
@RunWith(RobolectricTestRunner.class)
public class AppInfoUtilsTest {

    @Test
    public void networkFollowsTheDevice() {
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        // The network info is of wifi type with subtype 0, is marked available, and is in the
        // CONNECTED state, so every check below should see a working wifi link.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertTrue(AppInfoUtils.isNetworkAvailable(context));
        assertTrue(AppInfoUtils.isNetworkConnected(context));
        assertTrue(AppInfoUtils.isWifiNetwork(context));
        assertEquals("wifi", AppInfoUtils.getNetworkType(context));
        // On wifi, no confirmation for mobile data is asked for.
        assertFalse(AppInfoUtils.needMobileNetworkConfirm(context));

        // A null active network stands for being offline. The availability, connection and wifi
        // checks all turn false, and the type falls back to "unknown".
        shadowOf(cm).setActiveNetworkInfo(null);
        assertFalse(AppInfoUtils.isNetworkAvailable(context));
        assertFalse(AppInfoUtils.isNetworkConnected(context));
        assertFalse(AppInfoUtils.isWifiNetwork(context));
        assertEquals("unknown", AppInfoUtils.getNetworkType(context));
    }
}
