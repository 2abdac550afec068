/*
 * Gathers one startup statistic in static fields and reports it through ApmModel. The report is
 * sent when message 1 reaches the handler, or when the startup timeout armed by scheduleTimeout
 * fires while canReport still holds. Message 1 is re-sent every second until CommonServiceUtil
 * reports the service bound, but the timeout message skips that wait. After each report the fields
 * go back to their defaults.
 */
package com.zaltatro.common.apm;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import com.zaltatro.common.apm.store.ApmModel;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.service.relay.CommonServiceUtil;
import com.zaltatro.common.utils.DebugLog;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ApmSpecialHandler {
    /**
     * Set by every onStatistic and never cleared in this class, so after the first report
     * canReport stays false and a later timeout reports nothing.
     */
    private static volatile boolean reported;
    private static boolean paused;
    private static long startTime;
    private static long endTime;
    public static int stateCode = 0;
    public static int state1 = 2;
    private static int state = -1;
    private static int fsCode = 0;
    public static boolean adShown = false;
    public static long loadTime = 0;
    public static long delay = 0;
    public static boolean hasAd = false;
    public static boolean useAltType = true;

    private static final MessageHandler handler = new MessageHandler();

    /**
     * Puts the field defaults back for the next report. hasAd, reported and paused are not
     * touched.
     */
    private static void resetData() {
        DebugLog.logError("vz-ApmSpecialHandler", "resetData");
        startTime = 0;
        endTime = 0;
        stateCode = 0;
        state1 = 2;
        state = -1;
        fsCode = 0;
        adShown = false;
        loadTime = 0;
        delay = 0;
        useAltType = true;
    }

    private static HashMap<String, String> buildParams() {
        HashMap<String, String> paras = new HashMap<>();
        // Duration of the recorded span: startTime 2000 and endTime 5000 give "3000". Both stay 0,
        // giving "0", unless recordResult ran.
        paras.put("datetime", String.valueOf(endTime - startTime));
        paras.put("delay", String.valueOf(""));
        paras.put("state", String.valueOf(state));
        // Only fs codes 15 to 17 add the te, position and fs entries. The timeout path sets 17, so
        // a timeout report always carries them.
        switch (fsCode) {
            case 15:
            case 16:
            case 17:
                paras.put("te", "E4");
                paras.put("position", "1");
                paras.put("fs", String.valueOf(fsCode));
                break;
            default:
        }
        paras.put("state_1", String.valueOf(state1));
        // hasAd takes priority over adShown, so with hasAd true the value is "4" whatever adShown
        // holds.
        if (hasAd) {
            paras.put("ad_ind", "4");
        } else {
            paras.put("ad_ind", adShown ? "1" : "2");
        }
        paras.put("loadtime", String.valueOf(loadTime));
        // Replaces the empty "delay" put earlier, since a HashMap keeps one value per key.
        paras.put("delay", String.valueOf(delay));
        return paras;
    }

    private static void onStatistic(boolean immediately) {
        DebugLog.logInfo("vz-ApmSpecialHandler", "onStatistic begin");
        reported = true;
        String type = "40000";
        if (useAltType) {
            type = "40007";
        }
        HashMap<String, String> paras = buildParams();
        // The immediate path hands the whole map to one reportState call. The other path opens the
        // type, records each entry as an identification, closes the type and then clears flag
        // 45001.
        if (immediately) {
            ApmModel.reportState(10, type, 0, paras, true);
        } else {
            DebugLog.logInfo("vz-ApmSpecialHandler", "onStatistic 1");
            ApmModel apm = ApmModel.getInstance();
            apm.start(type);
            Iterator<Map.Entry<String, String>> entries = paras.entrySet().iterator();
            while (entries.hasNext()) {
                Map.Entry<String, String> entry = entries.next();
                String k = entry.getKey();
                String v = entry.getValue();
                apm.recordIdentification(type, k, v);
            }
            apm.end(type);
            ApmReporter.getInstance().setFlag(45001, false);
        }
        resetData();
    }

    /**
     * Arms the timeout only in the foreground. Example: startTime 1000 and now 21000 give dur
     * 20000, so message 3 fires 10000 ms later. If 35000 ms have already passed, the negative
     * remainder is clamped to 0 and the message is sent at once. msg.obj carries the start time.
     */
    public static void scheduleTimeout(long startTime) {
        boolean foreground = KGCommonApplication.isForeground();
        if (foreground) {
            long endTime = SystemClock.elapsedRealtime();
            long dur = endTime - startTime;
            long lastTime = 30000 - dur;
            if (lastTime < 0) {
                lastTime = 0;
            }
            Message msg = handler.obtainMessage(3, startTime);
            handler.sendMessageDelayed(msg, lastTime);
        }
    }

    private static void recordResult(int code, long startTime, long endTime) {
        state = 2;
        fsCode = code;
        ApmSpecialHandler.startTime = startTime;
        ApmSpecialHandler.endTime = endTime;
    }

    private static void onStartupTimeout(long startTime) {
        DebugLog.logError("vz-ApmSpecialHandler", "onStartupTimeout begin");
        // Drops any message 1 still waiting for the service, so it cannot report after this
        // timeout.
        handler.removeMessages(1);
        if (canReport()) {
            recordResult(17, startTime, SystemClock.elapsedRealtime());
            onStatistic(false);
        }
    }


    public static boolean canReport() {
        return !reported && !paused;
    }

    private static class MessageHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            DebugLog.logInfo("vz-ApmSpecialHandler", "handleMessage msg.what = " + msg.what);
            // Every message other than 3 is copied and re-sent after 1000 ms for as long as the
            // service stays unbound.
            if (msg.what != 3) {
                boolean connected = CommonServiceUtil.isServiceBound();
                if (!connected) {
                    // 服务未连接时延迟 1 秒重发
                    Message msg1 = obtainMessage(msg.what);
                    msg1.copyFrom(msg);
                    sendMessageDelayed(msg1, 1000);
                    return;
                }
            }
            switch (msg.what) {
                case 1:
                    ApmSpecialHandler.onStatistic(false);
                    // Clears queued copies of message 1 so that a duplicate does not report again.
                    removeMessages(1);
                    break;
                case 3:
                    ApmSpecialHandler.onStartupTimeout((long) msg.obj);
                    break;
                default:
            }
        }
    }
}
