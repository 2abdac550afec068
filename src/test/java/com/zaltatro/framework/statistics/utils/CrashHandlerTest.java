/*
 * Checks that CrashHandler uploads uncaught exceptions to the stub crash endpoint, both online and
 * after an offline crash. A crash is raised on a worker thread that calls the handler directly. An
 * upload is found by polling the statistics stub's reports for the crash path, cmd 502 and the
 * message. The offline case resets the handler singleton by reflection, removes the active network
 * and crashes. It then restores the network and reruns Application.onCreate as a new start would.
 * A shadow supplies Redirecter's fd count in Java.
 */
package com.zaltatro.framework.statistics.utils;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.zaltatro.android.redirect.Redirecter;
import com.zaltatro.framework.database.CrashLogDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.lang.reflect.Field;

import stubserver.StubServer;
import stubserver.network.NetworkHandlers;
import stubserver.network.StatisticsHandler;

/**
 * The Config annotation installs the shadow for every test in the class.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CrashHandlerTest.ShadowRedirecter.class)
public class CrashHandlerTest {

    /** The stdout-redirect library is native and not on this machine: its fd count, in Java. */
    @Implements(Redirecter.class)
    public static class ShadowRedirecter {
        @Implementation
        protected static int getFdCount() {
            // Counts the entries of /proc/self/fd, the process's open descriptors. Where the
            // directory cannot be listed, list() returns null and the count is 0.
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
        crash("crash-under-test");
        assertTrue("the crash log did not reach the crash server", uploaded("crash-under-test"));
    }

    /** Offline, the crash is only stored; the next start uploads it and drops the stored copy. */
    @Test
    public void aCrashWhileOfflineIsStoredAndUploadedAtTheNextStart() throws Exception {
        StubServer.get();
        // INSTANCE is private, so it is cleared by reflection.
        Field instance = CrashHandler.class.getDeclaredField("INSTANCE");
        instance.setAccessible(true);
        instance.set(null, null); // a new process: no crash handled yet
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // Kept so the same network can be restored before the next start.
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        crash("offline-crash");
        // With no network the crash is stored; the first stored log carries its message.
        assertTrue(CrashLogDao.queryCrashLogsWithLimit(0).get(0).errorInfo.getExceptionInfo().contains("offline-crash"));

        shadowOf(cm).setActiveNetworkInfo(network);
        // Running onCreate again replays app start, where the stored crash is uploaded; afterwards
        // the store must be empty.
        RuntimeEnvironment.getApplication().onCreate();
        assertTrue("the stored crash was not uploaded", uploaded("offline-crash"));
        assertTrue(CrashLogDao.queryCrashLogsWithLimit(0).isEmpty());
    }

    private static void crash(String message) throws InterruptedException {
        // Handled on its own thread and joined for at most 20 s, so a handler that blocks cannot
        // hang the test thread.
        final RuntimeException crash = new IllegalStateException(message);
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                CrashHandler.getInstance().uncaughtException(Thread.currentThread(), crash);
            }
        });
        worker.start();
        worker.join(20000);
    }

    /**
     * Polls up to 200 times with 50 ms sleeps, about 10 s. The message may be in the parameters or
     * the UTF-8 body, so both are searched as one string.
     */
    private static boolean uploaded(String message) throws Exception {
        for (int i = 0; i < 200; i++) {
            for (StatisticsHandler.Report r : NetworkHandlers.STATISTICS.getReports()) {
                if (r.path.equals("/v1/stat/crash/report") && "502".equals(r.params.get("cmd"))
                        && (r.params.toString() + new String(r.body, "UTF-8")).contains(message)) {
                    return true;
                }
            }
            Thread.sleep(50);
        }
        return false;
    }
}
