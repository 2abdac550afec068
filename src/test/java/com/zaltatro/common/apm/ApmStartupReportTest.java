package com.zaltatro.common.apm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.service.KGCommonService;
import com.zaltatro.common.service.TestServices;
import com.zaltatro.common.service.relay.CommonServiceUtil;
import com.zaltatro.common.statistics.crypto.CryptManager;
import com.zaltatro.common.statistics.cscc.entity.CsccEntity;
import com.zaltatro.common.utils.AppInfoUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.HashMap;

import stubserver.StubServer;
import stubserver.network.CsccHandler;
import stubserver.network.NetworkHandlers;

@RunWith(RobolectricTestRunner.class)
public class ApmStartupReportTest {

    /**
     * A start from the app's own task schedules the start-up APM report (AppDelegate ->
     * ApmSpecialHandler); 30 s later its adapters' result travels the encrypted statistics channel (key exchange, then the
     * post) to the stand-in, which decrypts and keeps it.
     */
    @Test
    public void theStartupReportReachesTheEncryptedStatisticsServer() throws Exception {
        StubServer.get();
        TestServices.register(KGCommonService.class);
        CommonServiceUtil.bindToService(RuntimeEnvironment.getApplication());
        shadowOf(Looper.getMainLooper()).idle();
        // what AppDelegate.attach does when the app's own task is on top (its launcher start);
        // Robolectric reports no running task, so the test does it
        KGCommonApplication.startedByProcessFlag = 1;
        ApmSpecialHandler.scheduleTimeout(KGCommonApplication.getAppStartTime());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));

        CsccHandler.Record record = null;
        for (int i = 0; i < 100 && record == null; i++) {
            for (CsccHandler.Record r : NetworkHandlers.CSCC.getRecords()) {
                if (r.json.contains("\"type\":\"40007\"")) {
                    record = r;
                }
            }
            Thread.sleep(50);
        }
        assertNotNull("no start-up APM report reached the stand-in", record);
        assertTrue(record.configId == 10);
        assertTrue(record.json, record.json.contains("\"fs\":\"17\""));
    }

    /** A report's header names the app's version code and channel after the time and network type. */
    @Test
    public void aReportHeaderCarriesTheAppVersionAndChannel() throws Exception {
        StubServer.get();
        CryptManager.init();
        CsccEntity entity = new CsccEntity(10, null, new HashMap<String, Object>(), false, 0);
        String line = new String(entity.getDataLine(), "UTF-8");
        String[] header = line.substring(0, line.indexOf("\r\n")).split("\t");
        assertEquals(String.valueOf(AppInfoUtils.getVersionCode(RuntimeEnvironment.getApplication())), header[5]);
        assertEquals(AppInfoUtils.getChannelId(RuntimeEnvironment.getApplication()), header[6]);
    }
}
