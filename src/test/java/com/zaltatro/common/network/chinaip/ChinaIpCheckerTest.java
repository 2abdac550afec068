/*
 * Checks how the region check affects network use. With a subscriber id the check refuses, a song
 * request throws IllegalStateException, ForbiddenTipsHelper reports no net service, and sharing
 * posts a forbidden tip. With a second subscriber id, checkNetwork turns the service back on. A
 * local broadcast receiver, registered before each test, collects each tip's forbidden_type into
 * tips. The other test points the check url at a missing endpoint and expects 1 and a recorded
 * failed url, restoring the url afterwards.
 */
package com.zaltatro.common.network.chinaip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.TelephonyManager;

import com.zaltatro.common.config.ConfigKeys;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.environment.UserSettings;
import com.zaltatro.common.filemanager.protocol.NetMusicRequest;
import com.zaltatro.common.network.RequestHelper;
import com.zaltatro.framework.share.common.ShareUtils;
import com.zaltatro.framework.share.entity.ShareSong;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ChinaIpCheckerTest {

    /**
     * Filled by the receiver; -1 stands for a tip without forbidden_type.
     */
    private final List<Integer> tips = new ArrayList<Integer>();

    @Before
    public void setUp() {
        StubServer.get();
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                tips.add(intent.getIntExtra("forbidden_type", -1));
            }
        }, new IntentFilter("com.zaltatro.android.show_forbidden_tips"));
    }

    /**
     * Makes the telephony service report a ready SIM with the given subscriber id.
     */
    private static void insertSim(String imsi) {
        TelephonyManager tm = (TelephonyManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_READY);
        shadowOf(tm).setSubscriberId(imsi);
    }

    @Test
    public void theServersRefusalStopsNetRequestsAndSharing_aServedSimTurnsThemOn() throws Exception {
        insertSim("310260000000001");
        UserSettings.setIpJudged(false);
        try {
            RequestHelper.create().request(new NetMusicRequest(false, false), null);
            fail("a song request went out although the region check refused the service");
        } catch (IllegalStateException expected) {
        }
        assertFalse(ForbiddenTipsHelper.isNetServiceAvailable());
        ShareUtils.share(Robolectric.buildActivity(Activity.class).setup().get(), new ShareSong());
        // Idling delivers the queued local broadcasts, so both tips are in the list, in posting
        // order, before the comparison.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(1000, 1006), tips);

        insertSim("460010000000001");
        // The call's result is not read; only the availability afterwards is checked.
        ChinaIpLocationChecker.getInstance().checkNetwork(false, 1);
        assertTrue(ForbiddenTipsHelper.isNetServiceAvailable());
    }

    @Test
    public void anHttpErrorReachesTheCheckersErrorPath() throws Exception {
        String missing = "http://ip.service.example/v1/no_such_endpoint";
        ConfigManager.getInstance().put(ConfigKeys.CHECK_CHINA_IP_URL, missing);
        try {
            // Both the answer 1 and the stored failed url come from the checker's error path.
            assertEquals(1, ChinaIpChecker.queryChinaIp(1));
            assertEquals(missing, ConfigManager.getInstance().getString(ConfigKeys.CHECK_CHINA_IP_FAILED_URL));
        } finally {
            // The url is restored in finally so later tests use the working endpoint.
            ConfigManager.getInstance().put(ConfigKeys.CHECK_CHINA_IP_URL,
                    "http://ip.service.example/v1/check_china_ip");
        }
    }
}
