/*
 * Checks that clicking the identify screen's start button sends a statistics report to the stub
 * statistics server. Reports already recorded are counted first, so only newer ones are searched.
 * The test polls for one with stype 12, idling the main looper between checks. It then clicks
 * start again, destroys the screen and asserts the report's path and type.
 */
package com.zaltatro.framework.statistics.kpi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.zaltatro.shiqu.AudioIdentifyMainActivity;
import com.zaltatro.shiqu.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import stubserver.StubServer;
import stubserver.network.NetworkHandlers;
import stubserver.network.StatisticsHandler;

@RunWith(RobolectricTestRunner.class)
public class FingerprintStatTaskTest {

    @Test
    public void theIdentifyScreensStartClickIsReportedToTheStatisticsServer() throws Exception {
        StubServer.get();
        // Reports from earlier tests stay in the shared list; only those from this index on are
        // searched.
        int before = NetworkHandlers.STATISTICS.getReports().size();
        ActivityController<AudioIdentifyMainActivity> controller =
                Robolectric.buildActivity(AudioIdentifyMainActivity.class).setup();
        Activity screen = controller.get();
        screen.findViewById(R.id.btn_start_identify).performClick();

        StatisticsHandler.Report report = null;
        // Up to 200 rounds of about 50 ms each, roughly 10 s. Each round idles the main looper so
        // posted work runs before the list is scanned again.
        for (int i = 0; i < 200 && report == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            List<StatisticsHandler.Report> reports = NetworkHandlers.STATISTICS.getReports();
            for (StatisticsHandler.Report r : reports.subList(before, reports.size())) {
                if ("12".equals(r.params.get("stype"))) {
                    report = r;
                }
            }
            Thread.sleep(50);
        }
        // Cleanup comes before the asserts, so a failing test still stops recognition and destroys
        // the screen.
        screen.findViewById(R.id.btn_start_identify).performClick(); // stops the recognition
        controller.pause().stop().destroy();
        assertNotNull("no identify-start report reached the statistics server", report);
        assertEquals("/v1/stat/statistics", report.path);
        assertEquals("2", report.params.get("type"));
    }
}
