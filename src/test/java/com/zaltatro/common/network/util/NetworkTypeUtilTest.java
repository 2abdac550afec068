/*
 * Sets the active network through Robolectric's ConnectivityManager and TelephonyManager shadows
 * and checks how getNetworkCategory maps it. Ethernet counts as wifi, a mobile connection takes
 * its category from the telephony network type, and no active network gives unknown.
 */
package com.zaltatro.common.network.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class NetworkTypeUtilTest {

    @Test
    public void categoryFollowsTheActiveNetwork() {
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        // Ethernet, not only wifi, must map to NETWORK_WIFI.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_ETHERNET, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals(NetworkTypeUtil.NETWORK_WIFI, NetworkTypeUtil.getNetworkCategory(context));

        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // The active network info stays mobile while only the telephony type changes: EDGE gives
        // 2G and LTE gives 4G.
        shadowOf(tm).setNetworkType(TelephonyManager.NETWORK_TYPE_EDGE);
        assertEquals(NetworkTypeUtil.NETWORK_2G, NetworkTypeUtil.getNetworkCategory(context));
        shadowOf(tm).setNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
        assertEquals(NetworkTypeUtil.NETWORK_4G, NetworkTypeUtil.getNetworkCategory(context));

        // A null active network, as with no connection, gives NETWORK_UNKNOWN.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals(NetworkTypeUtil.NETWORK_UNKNOWN, NetworkTypeUtil.getNetworkCategory(context));
    }
}
