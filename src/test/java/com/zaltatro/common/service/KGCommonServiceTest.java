/*
 * Tests KGCommonService as reached through CommonServiceUtil once its binder is handed over with
 * initService. The first test forces trace sampling on and clears the EasytraceService singleton
 * by reflection so it is rebuilt. It then sends the identify screen's enter trace and polls the
 * stub statistics server until a report's inflated body holds the trace line. The other two check
 * that the plug-in check answers after the start, and that a plug-in name with an i is still found
 * under a Turkish default locale.
 */
package com.zaltatro.common.service;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.zaltatro.common.config.ConfigKeys;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.service.relay.CommonServiceUtil;
import com.zaltatro.common.statistics.EasytraceService;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvents;
import com.zaltatro.framework.statistics.easytrace.task.SourceTask;

import net.jaltador.small.PluginApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Locale;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

import stubserver.StubServer;
import stubserver.network.NetworkHandlers;
import stubserver.network.StatisticsHandler;

@RunWith(RobolectricTestRunner.class)
public class KGCommonServiceTest {

    @Test
    public void identifyScreenTraceReachesTheCommonServiceAndItsStatisticsServer() throws Exception {
        StubServer.get();
        Application app = RuntimeEnvironment.getApplication();
        // the trace is sampled when the service's statistics collector is made: this run takes part
        ConfigManager.getInstance().put(ConfigKeys.EASYTRACE_PERCENT, "100");
        // Setting the static instance field to null makes getInstance build a new collector that
        // reads the 100 percent set above, instead of reusing one sampled in an earlier test.
        Field collector = EasytraceService.class.getDeclaredField("instance");
        collector.setAccessible(true);
        collector.set(null, null);
        // register returns the service, so its onBind binder can go straight to initService.
        KGCommonService service = TestServices.register(KGCommonService.class);
        // what the connection does once the bind reaches this service (an earlier test's may still be held)
        CommonServiceUtil.initService(service.onBind(new Intent(app, KGCommonService.class)));

        // what the identify screen sends when it opens
        SourceTask task = new SourceTask(app, EasyTraceEvents.AUDIO_IDENTIFY_ENTER);
        BackgroundServiceUtil.trace(task);
        String line = "b=audio_identify_enter";

        boolean sent = false;
        // Polls up to 50 times at 100 ms. Each pass calls sendAll to flush the collector and scans
        // every report received so far.
        for (int i = 0; i < 50 && !sent; i++) {
            Thread.sleep(100);
            EasytraceService.getInstance(app).sendAll();
            for (StatisticsHandler.Report report : NetworkHandlers.STATISTICS.getReports()) {
                // Only /statistics reports longer than 23 bytes are considered. The first 23 bytes
                // are skipped, the rest is inflated, and the report matches if the text holds the
                // trace line.
                if (report.path.endsWith("/statistics") && report.body.length > 23
                        && inflate(Arrays.copyOfRange(report.body, 23, report.body.length)).contains(line)) {
                    sent = true;
                }
            }
        }
        assertTrue("the trace reached the statistics server", sent);
    }

    /** The app's start gives the plug-in runtime its context, so the service's plug-in check answers. */
    @Test
    public void thePluginCheckAnswersAfterTheStart() throws Exception {
        KGCommonService service = TestServices.register(KGCommonService.class);
        CommonServiceUtil.initService(service.onBind(new Intent(RuntimeEnvironment.getApplication(), KGCommonService.class)));
        // The test passes if this call returns without throwing; its answer is not checked.
        CommonServiceUtil.isPluginLoaded(PluginApp.MODULEFM); // threw "Please call 'Small.preSetUp'..." before
    }

    /** On a phone set to Turkish, a plug-in whose name holds an i is still found by its name. */
    @Test
    public void thePluginCheckAnswersOnATurkishPhone() throws Exception {
        KGCommonService service = TestServices.register(KGCommonService.class);
        CommonServiceUtil.initService(service.onBind(new Intent(RuntimeEnvironment.getApplication(), KGCommonService.class)));
        Locale before = Locale.getDefault();
        Locale.setDefault(new Locale("tr", "TR"));
        try {
            assertTrue("androidktv is loaded", CommonServiceUtil.isPluginLoaded(PluginApp.ANDROIDKTV));
        } finally {
            // Restored in finally so later tests in the same JVM do not run under Turkish.
            Locale.setDefault(before);
        }
    }

    /**
     * Inflates a zlib stream into UTF-8 text. Data that is not valid deflate data gives an empty
     * string, so the caller simply skips that report.
     */
    private static String inflate(byte[] zipped) throws Exception {
        Inflater inflater = new Inflater();
        inflater.setInput(zipped);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        while (!inflater.finished()) {
            int n;
            try {
                n = inflater.inflate(buf);
            } catch (DataFormatException e) {
                return ""; // another kind of report
            }
            // A zero-byte pass that needs more input or a dictionary can make no progress, so it
            // stops with what it has; a truncated stream returns partial text.
            if (n == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
                break;
            }
            out.write(buf, 0, n);
        }
        return new String(out.toByteArray(), "UTF-8");
    }
}
