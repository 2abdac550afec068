/*
 * Sends a two-line trace chunk through EasytraceSender and checks what the statistics handler
 * recorded. It checks the path, the cmd parameter, and a body that unzips, after a fixed header,
 * back to the same chunk.
 */
package com.zaltatro.common.statistics.trace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jcraft.jzlib.DataZipUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import stubserver.StubServer;
import stubserver.network.NetworkHandlers;
import stubserver.network.StatisticsHandler;

@RunWith(RobolectricTestRunner.class)
public class EasytraceSenderTest {

    @Test
    public void aTraceChunkReachesTheStatisticsServerWhichAcknowledgesIt() throws Exception {
        StubServer.get();
        // There are two tab-separated records, joined by CRLF, so the round trip also keeps the
        // line break.
        String chunk = "10001\tidentify_tab_click\t1\r\n10002\tidentify_restart\t1";
        assertTrue(new EasytraceSender().sendString(chunk));

        List<StatisticsHandler.Report> reports = NetworkHandlers.STATISTICS.getReports();
        // The newest report is taken, because earlier reports may already be in the handler's
        // list.
        StatisticsHandler.Report report = reports.get(reports.size() - 1);
        assertEquals("/v1/stat/statistics", report.path);
        assertEquals("10000", report.params.get("cmd"));
        // a 23-byte header (ip, user, version, date, zip flag, length), then the zipped chunk
        byte[] zipped = Arrays.copyOfRange(report.body, 23, report.body.length);
        // The text is decoded as UTF-8 and must match the sent chunk exactly.
        assertEquals(chunk, new String(DataZipUtil.unZip(zipped), "UTF-8"));
    }
}
