package com.zaltatro.common.apm;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.service.KGCommonService;
import com.zaltatro.common.service.TestServices;
import com.zaltatro.common.service.relay.CommonServiceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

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
}
