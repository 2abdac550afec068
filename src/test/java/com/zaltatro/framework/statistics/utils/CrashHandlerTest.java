package com.zaltatro.framework.statistics.utils;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.zaltatro.android.redirect.Redirecter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;

import java.util.List;

import stubserver.StubServer;
import stubserver.network.NetworkHandlers;
import stubserver.network.StatisticsHandler;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = CrashHandlerTest.ShadowRedirecter.class)
public class CrashHandlerTest {

    /** The stdout-redirect library is native and not on this machine: its fd count, in Java. */
    @Implements(Redirecter.class)
    public static class ShadowRedirecter {
        @Implementation
        protected static int getFdCount() {
            String[] fds = new File("/proc/self/fd").list();
            return fds == null ? 0 : fds.length;
        }
    }

    /**
     * An uncaught exception reaches the crash reporter, which stores it and uploads the crash log
     * (its stack trace) to the crash report server.
     */
    @Test
    public void anUncaughtExceptionIsUploadedToTheCrashServer() throws Exception {
        StubServer.get();
        final RuntimeException crash = new IllegalStateException("crash-under-test");
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                CrashHandler.getInstance().uncaughtException(Thread.currentThread(), crash);
            }
        });
        worker.start();
        worker.join(20000);

        StatisticsHandler.Report report = null;
        for (int i = 0; i < 200 && report == null; i++) {
            List<StatisticsHandler.Report> reports = NetworkHandlers.STATISTICS.getReports();
            for (StatisticsHandler.Report r : reports) {
                if (r.path.equals("/v1/stat/crash/report") && "502".equals(r.params.get("cmd"))) {
                    report = r;
                }
            }
            Thread.sleep(50);
        }
        assertNotNull("the crash log did not reach the crash server", report);
        assertTrue(report.params.toString() + new String(report.body, "UTF-8"),
                (report.params.toString() + new String(report.body, "UTF-8")).contains("crash-under-test"));
    }
}
