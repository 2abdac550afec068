package com.zaltatro.common.network.chinaip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.zaltatro.common.config.ConfigKeys;
import com.zaltatro.common.config.ConfigManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ChinaIpCheckerTest {

    private static void insertSim(String imsi) {
        TelephonyManager tm = (TelephonyManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_READY);
        shadowOf(tm).setSubscriberId(imsi);
    }

    @Test
    public void theServersAnswerTurnsTheNetServiceOffAndOn() throws Exception {
        StubServer.get();
        insertSim("310260000000001");
        assertEquals(0, ChinaIpChecker.queryChinaIp(1));
        assertFalse(ForbiddenTipsHelper.isNetServiceAvailable());

        insertSim("460010000000001");
        assertEquals(0, ChinaIpChecker.queryChinaIp(1));
        assertTrue(ForbiddenTipsHelper.isNetServiceAvailable());
    }

    @Test
    public void anHttpErrorReachesTheCheckersErrorPath() throws Exception {
        StubServer.get();
        String missing = "http://ip.service.example/v1/no_such_endpoint";
        ConfigManager.getInstance().put(ConfigKeys.CHECK_CHINA_IP_URL, missing);
        try {
            assertEquals(1, ChinaIpChecker.queryChinaIp(1));
            assertEquals(missing, ConfigManager.getInstance().getString(ConfigKeys.CHECK_CHINA_IP_FAILED_URL));
        } finally {
            ConfigManager.getInstance().put(ConfigKeys.CHECK_CHINA_IP_URL,
                    "http://ip.service.example/v1/check_china_ip");
        }
    }
}
