package com.zaltatro.framework.statistics.kpi;

import static org.junit.Assert.assertEquals;

import com.zaltatro.common.statistics.StatisticsSender;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import stubserver.StubServer;
import stubserver.network.NetworkHandlers;
import stubserver.network.StatisticsHandler;

@RunWith(RobolectricTestRunner.class)
public class FingerprintStatTaskTest {

    @Test
    public void theIdentifyScreensStatisticReachesTheServer() {
        StubServer.get();
        int before = NetworkHandlers.STATISTICS.getReports().size();
        StatisticsSender.sendSync(new FingerprintStatTask(RuntimeEnvironment.getApplication(), 12));

        List<StatisticsHandler.Report> reports = NetworkHandlers.STATISTICS.getReports();
        assertEquals(before + 1, reports.size());
        StatisticsHandler.Report report = reports.get(reports.size() - 1);
        assertEquals("/v1/stat/statistics", report.path);
        assertEquals("2", report.params.get("type"));
        assertEquals("12", report.params.get("stype"));
    }
}
