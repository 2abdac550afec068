/*
 * Handles crashes for the process. Each Java exception or NDK crash record becomes a CrashLogEntry
 * whose ErrorInfo text is enriched with environment details, saved through CrashLogDao, copied
 * into a feedback attachment, and sent to the server as a CrashStatRequest. As the uncaught
 * exception handler, uncaughtException uses an atomic flag so only the first crash is processed;
 * it saves the record first, then either sends it from a worker thread that kills the process, or
 * kills at once. Records left in the database are resent later by checkAndSendCrashLog, which
 * uploads NDK zips before the statistic send. The sendStatus bits and numTry counter on each entry
 * record progress between attempts.
 */
package com.zaltatro.framework.statistics.utils;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.MediaActivity;
import com.zaltatro.android.app.userfeedback.FeedbackZipper;
import com.zaltatro.android.redirect.Redirecter;
import com.zaltatro.android.support.dexfail.ui.CrashFeedbackActivity;
import com.zaltatro.android.support.patch.PatchErrorReporter;
import com.zaltatro.android.support.patch.PatchSwitch;
import com.zaltatro.android.support.patch.PatchUtils;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.ViewPagerFrameworkDelegate;
import com.zaltatro.common.constant.StoragePaths;
import com.zaltatro.common.entity.CrashLogEntry;
import com.zaltatro.common.entity.ErrorInfo;
import com.zaltatro.common.network.RequestHelper;
import com.zaltatro.common.network.protocol.RequestPackage;
import com.zaltatro.common.network.protocol.ResponseHandler;
import com.zaltatro.common.statistics.StatisticsSender;
import com.zaltatro.common.toast.ToastRecordLog;
import com.zaltatro.common.utils.AppInfoUtils;
import com.zaltatro.common.utils.DateUtils2;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.FileUtils;
import com.zaltatro.common.utils.IoUtils;
import com.zaltatro.common.utils.PathFile;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.framework.database.CrashLogDao;
import com.zaltatro.framework.statistics.report.ViewTreeDumper;
import com.zaltatro.framework.statistics.kpi.CrashStatRequest;
import com.zaltatro.framework.statistics.kpi.CrashTypeTask;
import com.zaltatro.framework.statistics.kpi.StartupStatTask;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.zip.ZipOutputStream;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
    /**
     * Captured in the static initializer when the class loads. It is the fallback for debug
     * builds, repeated crashes and failures inside this handler.
     */
    private static final Thread.UncaughtExceptionHandler sDefaultHandler;

    /**
     * Worker thread that sends the live crash report. uncaughtException creates it only while it
     * is null, so each instance starts at most one.
     */
    private Thread mThread;
    /**
     * Row caps per crash type; saveToDB removes stored rows beyond these after each insert.
     */
    private static final int MAX_NUM_LOG_RUNTIME_CRASH_JAVA = 10;
    private static final int MAX_NUM_RUNTIME_CRASH_NDK = 10;
    /**
     * Set by the first uncaughtException call, so any later crash (another thread, or the send
     * worker itself) goes straight to the default handler. It is cleared again only when
     * processing itself throws.
     */
    private AtomicBoolean isProcessedJavaCrash = new AtomicBoolean(false);

    public static final boolean ENABLE_TEST_KEEP_DMP_FILE = false;

    private final static String TAG = "vz-CrashHandler";

    static {
        // Runs once at class load, so the default handler recorded below is whatever was installed
        // at that moment. A handler installed afterwards is not seen here.
        Redirecter.init();
        sDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    /**
     * Volatile so the double-checked locking in getInstance never hands another thread a partly
     * constructed instance.
     */
    private static volatile CrashHandler INSTANCE = null;

    public static CrashHandler getInstance() {
        if (null == INSTANCE) {
            DebugLog.logError(TAG, "getInstance new CrashHandler");
            synchronized (CrashHandler.class) {
                if (null == INSTANCE) {
                    INSTANCE = new CrashHandler();
                    // 1 when the app is in the foreground, 2 otherwise. appendStdOutErr recomputes
                    // the same value to read the streams back, so both must see the same
                    // foreground state. The redirection happens only once, when the singleton is
                    // first created.
                    int who = KGCommonApplication.isForeground() ? 1 : 2;
                    Redirecter.redirectStdout(who);
                    Redirecter.redirectStderr(who);
                }
            }
        }
        return INSTANCE;
    }

    /**
     * Inserts the row, then trims that type's rows to its cap. For example, type 1005 with 13 rows
     * after the insert gives del = 3, so the first three entries returned by the query are deleted
     * together with their dumps. Types other than 1005 and 1006 are never trimmed. The result is
     * the insert's success only, whatever happens during trimming.
     */
    public static boolean saveToDB(ErrorInfo info, int type, int numTry, int statusSend) {
        boolean r = CrashLogDao.insertCrashLog(info, type, numTry, statusSend);
        List<CrashLogEntry> list = CrashLogDao.queryCrashLogsByType(type);
        int del = 0;
        switch (type) {
            case 1005:
                del = list.size() - MAX_NUM_LOG_RUNTIME_CRASH_JAVA;
                break;
            case 1006:
                del = list.size() - MAX_NUM_RUNTIME_CRASH_NDK;
                break;
            default:
                break;
        }
        if (del > 0) {
            for (int i = 0; i < del; i++) {
                CrashLogEntry info2 = list.get(i);
                CrashLogDao.deleteCrashLogAndDump(info2);
            }
        }
        return r;
    }

    /**
     * 在后台线程中直接发送一个被捕获的异常
     */
    public static void saveAnException(final Throwable e) {

        // Sends on a new thread so the caller is never blocked by the network. No row is written
        // beforehand: passing saveToDB=true stores the entry only if the request throws. Any
        // failure to start the thread is printed and swallowed.
        try {
            new Thread(new Runnable() {

                @Override
                public void run() {

                    String message = StringUtils.getStackTraceString(e);
                    message += "\ncurrentVersion=" + AppInfoUtils.getCurrentVersion(KGCommonApplication.getAppContext()) + "\n";
                    message += "packageChannelID=" + AppInfoUtils.getChannelId(KGCommonApplication.getAppContext()) + "\n";
                    CrashLogEntry info = CrashHandler.createLogInfo(message, System.currentTimeMillis());
                    info.type = 1005;
                    info.errorInfo.setNdk(false);

                    info.errorInfo.appendLogSendLog("被catch住的值的注意的崩溃，直接发送崩溃统计;");
                    // deleteFromDB is false because no database row exists for this entry yet.
                    int ret = sendCrashLog(info, true, false);

                    DebugLog.logDebug("torahlog CrashHandler", "saveAnException --- 发送结果:" + ret);
                }
            }).start();
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Return codes: -1 for null info, 0 when the send failed and saveToDB is false, 1 when the
     * request completed without throwing, 2 when it failed and the row was saved, 3 when it failed
     * and saving also failed. The request has no response handler, so success means only that no
     * Throwable escaped.
     */
    public static int sendCrashLog(CrashLogEntry info, boolean saveToDB, boolean deleteFromDB) {
        int ret = 0;

        if (info == null) {
            ret = -1;
            DebugLog.logError(TAG, "sendCrashLog failed because info is null");
            return ret;
        }

        // The crash type travels to the server as text in value2.
        info.errorInfo.setValue2(String.valueOf(info.type));

        info.errorInfo.appendLogSendLog("numTrySend=" + info.numTry + ";");//发送次数
        info.errorInfo.appendLogSendLog(";isAppUpgradeFirstStart=" + info.isAppUpgradeFirstStart() + ";");
        // These memory and storage figures are measured at send time. For a resent entry that can
        // be long after the crash.
        info.errorInfo.appendLogSendLog(";availableMemory=" + AppInfoUtils.getAvailableMemory(KGApplication.getContext()) + "M;");// 可用内存
        info.errorInfo.appendLogSendLog(";availableSystemSize=" + net.jaltador.small.internal.DexLoader.getAvailableStorage() + "KB;");// 可用系统空间

        // Bytes are divided twice by 1024 to give megabytes, e.g. 268435456 bytes gives 256.
        int maxMemory = (int) Runtime.getRuntime().maxMemory() / 1024 / 1024;// 最大虚拟机内存 byte->KB->M
        long totalMemory = (int) Runtime.getRuntime().totalMemory() / 1024 / 1024;// 虚拟机内存 byte->KB->M
        long freeMemory = (int) Runtime.getRuntime().freeMemory() / 1024 / 1024;// 空闲虚拟机内存byte->KB->M
        info.errorInfo.appendLogSendLog(";ProMaxMemory=" + maxMemory + "M,ProTotalMemory=" + totalMemory + "M,ProFreeMemory=" + freeMemory + "M;");

        RequestPackage requestPagage = new CrashStatRequest(info.errorInfo);
        try {
            RequestHelper client = RequestHelper.create();
            client.setForceRequest(true);
            // Any Throwable here counts as a failed send, and only the catch block below may
            // persist the entry.
            client.request(requestPagage, null);
            ret = 1;
        } catch (Throwable e) {
            DebugLog.logException(TAG, e);
            if (saveToDB) {
                if (saveToDB(info.errorInfo, info.type, info.numTry, info.sendStatus))
                    ret = 2;
                else
                    ret = 3;
            }
        }

        // Only after a successful send is the stored row (and its dump) removed when asked. A
        // second statistic is then sent synchronously: CrashTypeTask for Java entries,
        // StartupStatTask for NDK ones.
        if (ret == 1) {
            if (deleteFromDB) {
                int del = CrashLogDao.deleteCrashLogAndDump(info);
                DebugLog.logInfo(TAG + "delete", "del " + del);
            }
            if (!info.errorInfo.isNdk())
                StatisticsSender.sendSync(new CrashTypeTask(KGCommonApplication.getAppContext(), info.type, info.errorInfo.getTime(),
                        info.isAppUpgradeFirstStart()));
            else
                StatisticsSender.sendSync(new StartupStatTask(info.errorInfo.getTime(), info.isAppUpgradeFirstStart()));
        }

		/* 删除zip文件 */
        if (ret == 1 && info.errorInfo.isNdk()) {
            String value3 = info.errorInfo.getValue3();
            FileUtils.deletePathRecursively(value3);
            DebugLog.logInfo(TAG, "delete file " + value3);
        }

        DebugLog.logInfo(TAG, "sendCrashLog ret " + ret + "failedSaveDB " + saveToDB);

        return ret;
    }

    /**
     * numTry is incremented before the attempt, so the list overload can store the new count on
     * failure. For type 1006, bit 4 means a zip was made, and bit 8 plus a non-empty ndkName means
     * it was uploaded. A made but not uploaded zip is uploaded first. If the upload fails without
     * shouldAbort, its error text is appended and the statistic is still sent. If shouldAbort is
     * true, the method returns false without sending.
     */
    private static boolean sendAndDeleteDBCrashLog(CrashLogEntry info) {
        boolean ret = false;
        if (info != null) {
            info.numTry++;

            if (info.type == 1006) {
                boolean hasZip = ((info.sendStatus & 4) > 0);
                boolean hasUploaded = ((info.sendStatus & 8) > 0) &&
                        !TextUtils.isEmpty(info.errorInfo.getNdkName());

                if (hasZip && !hasUploaded) {
                    CrashFileResult upEntity = uploadNdkCrashFile(info);
                    if (upEntity.isSuccess())
                        info.sendStatus |= 0x10;
                    else if (!upEntity.shouldAbort()) {
                        info.errorInfo.appendLogSendLog(upEntity.error);
                    } else if (upEntity.shouldAbort()) {
                        DebugLog.logInfo(TAG, "sendAndDeleteDBCrashLog info " + info);
                        return ret;
                    }
                }
            }

            // saveToDB is false because the row already exists, or, on the fallback path, saving
            // already failed. deleteFromDB=true removes the row once the send succeeds. Only
            // return code 1 counts as success.
            if (sendCrashLog(info, false, true) == 1) {
                DebugLog.logInfo(TAG, "sendAndDeleteDBCrashLog 成功发送 info " + info);
                return true;
            }
        }
        DebugLog.logInfo(TAG, "sendAndDeleteDBCrashLog info " + info);
        return ret;
    }

    /**
     * Counts successful sends. For each failure it writes numTry, sendStatus and the possibly
     * newly set ndkName back to the row keyed by info.id. A null or empty list returns 0.
     */
    private static int sendAndDeleteDBCrashLog(List<CrashLogEntry> list) {
        int ret = 0;
        if (list != null && list.size() > 0) {
            for (CrashLogEntry info : list) {
                if (sendAndDeleteDBCrashLog(info))
                    ret++;
                else
                    // 保存失败次数到数据库
                    CrashLogDao.updateCrashLog(info.id, info.errorInfo.getNdkName(),
                            info.numTry, info.sendStatus);
            }
        }
        return ret;
    }


    /**
     * 补偿发送一堆crash日志
     */
    public static int checkAndSendCrashLog() {
        // At most 40 stored entries are handled per call; any beyond that wait for a later call.
        // Returns how many were sent and deleted.
        int ret = 0;
        List<CrashLogEntry> list = CrashLogDao.queryCrashLogsWithLimit(40);
        DebugLog.logInfo(TAG + "checkAndSendCrashLog", "list.size " + list.size());
        if (list != null && list.size() > 0) {
            ret += sendAndDeleteDBCrashLog(list);
        }
        return ret;
    }

    /**
     * Writes one dump file into a new archive at desPath. The stream is closed in finally, and any
     * exception from creating or writing it reaches the caller.
     */
    public static void zipDmpFile(String desPath, File dmpFile) throws Exception {
        ZipOutputStream zipOutputStream = null;
        try {
            zipOutputStream = new ZipOutputStream(new FileOutputStream(desPath));
            new FeedbackZipper().addFileToZip(zipOutputStream, dmpFile, "");
        } finally {
            IoUtils.closeQuietly(zipOutputStream);
        }
    }

    /**
     * 压缩dmp文件
     */
    public static boolean zipDmpFile(CrashLogEntry info) {
        // value3 starts as the raw dump path. On success it is replaced with the archive path,
        // e.g. /x/a.dmp becomes /x/a.dmp.zip, so later upload, feedback copy and deletion use the
        // archive. On failure the error is appended to exceptionInfo and value3 is left unchanged.
        boolean result = false;
        if (info != null) {
            File file = new PathFile(info.errorInfo.getValue3()); // ndk生成的dump
            String dest = file.getAbsolutePath() + ".zip";

            if (file.exists()) {
                try {
                    CrashHandler.zipDmpFile(dest, file);
                    result = true;
                    info.errorInfo.setValue3(dest);
                } catch (Exception e) {
                    String buff = "<br />zip文件压缩失败：<br />";
                    buff += StringUtils.getStackTraceString(e);
                    info.errorInfo.appendExceptionInfo(buff);
                }
                // The dump is deleted whether or not zipping succeeded.
                FileUtils.deleteFileTracked(file, 0);
                DebugLog.logInfo(TAG, "zipDmpFile6");
            } else {
                String buff = "<br />zip文件压缩失败：dmp文件不存在 " + file.getAbsolutePath();
                info.errorInfo.appendExceptionInfo(buff);
            }

        } else {
            DebugLog.logError(TAG, "zipDmpFile info is null");
        }
        return result;

    }

    /**
     * Posts the zip as a CrashFileRequestPackage, and the response handler fills the given entity,
     * which is also returned. Exceptions propagate so the caller can log them.
     */
    public static CrashFileResult uploadNdkCrashFile(File zipFile, CrashFileResult entity) throws Exception {
        RequestPackage requestPagage = new CrashFileRequestPackage(zipFile);
        ResponseHandler handler = new CrashFileResponsePackage();

        DebugLog.logInfo(TAG, "upload start");
        RequestHelper client = RequestHelper.create();
        client.setForceRequest(true);
        client.request(requestPagage, handler);
        DebugLog.logInfo(TAG, "upload1");
        handler.getResponseData(entity);
        DebugLog.logInfo(TAG + "-uploadNdkCrashFile", "上传成功 " + entity);
        return entity;
    }

    // zip文件上传,StatusNumber NDKZIPpath需要在里面指定
    public static CrashFileResult uploadNdkCrashFile(CrashLogEntry info) {
        // A missing zip gives code -1 and an error text, and info is left untouched. When the
        // upload throws, entity remains the object created here, with whatever the handler had
        // filled in, and the exception is only logged into the entry.
        CrashFileResult entity = new CrashFileResult();

        File zipFile = new PathFile(info.errorInfo.getValue3());
        if (!zipFile.exists()) {
            entity.error = "<br />zip文件上传失败：zip文件不存在 " + zipFile.getAbsolutePath();
            entity.code = -1;
        } else {
            Exception excep = null;
            try {
                entity = uploadNdkCrashFile(zipFile, entity);
            } catch (Exception e) {
                e.printStackTrace();
                excep = e;
            }

            // On success the server's file name is stored as ndkName and bit 0x10 is set on
            // info.sendStatus. Both are kept on the row if a later send fails.
            if (entity != null && entity.isSuccess()) {
                info.errorInfo.setNdkName(entity.fileName);
                info.sendStatus |= 0x10;
                info.errorInfo.appendLogSendLog("<br /> zip文件上传成功," +
                        zipFile.getAbsolutePath() + "返回:" + "filename " + entity.fileName + ";");
            } else {
                info.errorInfo.appendLogSendLog("<br /> zip文件上传失败," +
                        zipFile.getAbsolutePath() + "返回:" + "error " + entity.error + " exception e " + excep + ";");
            }
        }

        return entity;
    }

    public static void sendNdkCrashLog(CrashLogEntry info) {
        // While patches are enabled, a patch error carrying the current stack trace is recorded
        // before any crash handling.
        if (!PatchSwitch.isPatchDisabled()) {
            String message2 = StringUtils.getStackTraceString(new Throwable());
            PatchErrorReporter.savePatchError(StringUtils.format(PatchUtils.getPatchVersion(), 0), message2);
        }
        if (info != null) {
            boolean result = false;
            DebugLog.logInfo(TAG, "sendCrashLog 压缩dmp文件");
            result = zipDmpFile(info);
            // Bit 4 records a successful zip and bit 2 a failed one; both are OR'd onto the
            // existing bits.
            info.sendStatus = (result ? 4 : 2) | info.sendStatus;

            DebugLog.logInfo(TAG, "sendCrashLog 记录DB");
            // Saved after zipping, so the stored errorInfo already points to the zip. A successful
            // insert leaves sending to checkAndSendCrashLog; only a failed insert triggers the
            // immediate send below.
            result = saveToDB(info.errorInfo, info.type, info.numTry, info.sendStatus);

            writeToFeedback(info);


            if (!result) {
                // 记录数据库失败，直接发送记录
                info.errorInfo.appendLogSendLog("数据库保存失败，直接发送崩溃统计;");
                sendAndDeleteDBCrashLog(info);
            }

        } else {
            DebugLog.logError(TAG, "sendNdkCrashLog info is null");
        }
        DebugLog.logInfo(TAG, "sendNdkCrashLog info " + info);
    }

    /**
     * Appends the formatted entry to crash.html in the feedback attachment directory, so repeated
     * crashes accumulate in one file. For type 1006 it replaces crash-dmp.zip with a copy of the
     * file at value3. Any exception is printed and swallowed so crash handling continues.
     */
    private static void writeToFeedback(CrashLogEntry info) {
        if (null != info) {
            try {
                String crashFeedbackPath = StoragePaths.FeedbackAttachmentDirAlias + "crash.html";
                FileUtils.createFile(crashFeedbackPath, 1);
                FileUtils.appendBytes(crashFeedbackPath, CrashLogEntry.formatLogInfo(info.errorInfo).getBytes());
                if (1006 == info.type) {
                    String orignalZipPath = info.errorInfo.getValue3();
                    if (!TextUtils.isEmpty(orignalZipPath)) {
                        String crashFeedbackZipPath = StoragePaths.FeedbackAttachmentDirAlias + "crash-dmp.zip";
                        File crashFeedbackZip = new PathFile(crashFeedbackZipPath);
                        if (crashFeedbackZip.exists()) {
                            FileUtils.deleteFileWithLog(crashFeedbackZip);
                        }
                        FileUtils.copyFile(orignalZipPath, crashFeedbackZipPath);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // 根据崩溃日志和时间创建一条崩溃记录，日志为空时返回null
    public static CrashLogEntry createLogInfo(String creashLog, long creashTime) {
        // TextUtils.isEmpty also treats a null log as empty.
        if (TextUtils.isEmpty(creashLog))
            return null;
        ErrorInfo error = new ErrorInfo();
        CrashLogEntry crashInfo = new CrashLogEntry(error);
        crashInfo.numTry = 0;

        // The time is stored as a formatted local string, value1 holds the pid as text, and
        // className is the top activity plus the current page name.
        error.setTime(DateUtils2.format(new Date(creashTime), "yyyy-MM-dd HH:mm:ss"));
        error.setExceptionInfo(creashLog);
        error.setValue1(Process.myPid() + "");// 设置保存pid字段
        error.setClassName(getCurrentActAndFg(KGCommonApplication.getAppContext()));// 设置className

        return crashInfo;
    }

    // 关闭
    private void killCurrentProcess(Thread aThread, Throwable aThrowable) {

        // Both arguments are ignored. Killing the own pid means code after this call on the same
        // thread normally never runs.
        Process
                .killProcess(Process.myPid());
    }

    /**
     * Hands the crash to the handler captured at class load, or kills the process when none was
     * installed.
     */
    private void callSystemUncaughtException(Thread aThread, Throwable aThrowable) {
        // 调用系统默认的UncaughtException处理类
        if (sDefaultHandler != null)
            sDefaultHandler.uncaughtException(aThread, aThrowable);
            // 关闭
        else
            Process.killProcess(Process.myPid());
    }

    /**
     * Returns the pid of the running process whose name exactly equals the given string, or -1
     * when it is absent or the process list is null or empty.
     */
    private int getSupportPid() {
        ActivityManager userActivityManager = (ActivityManager)
                KGCommonApplication.getAppContext().getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> list = userActivityManager.getRunningAppProcesses();

        if (list != null && list.size() > 0) {
            for (ActivityManager.RunningAppProcessInfo raf : list) {
                if ("com.zaltatro.android.support".equals(raf.processName)) {
                    return raf.pid;
                }
            }
        }

        return -1;
    }

    /**
     * Builds the short class name of the top activity of the most recent task, plus ":" and the
     * current page name when that is non-empty. For example, .Foo with page Bar gives .Foo:Bar.
     * Any failure reading the task returns "" without the page name.
     */
    public static String getCurrentActAndFg(Context context) {
        StringBuilder buffer = new StringBuilder();
        try {
            ActivityManager activityManager = (ActivityManager) context
                    .getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> runningTaskInfo = activityManager.getRunningTasks(1);
            ComponentName cn = runningTaskInfo.get(0).topActivity;
            buffer.append(cn.getShortClassName());
        } catch (Throwable e) {
            e.printStackTrace();
            return "";
        }
        String fgName = ViewPagerFrameworkDelegate.currentPageName;
        if (!TextUtils.isEmpty(fgName)) {
            buffer.append(":").append(fgName);
        }
        return buffer.toString();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {

        final Throwable fEx = ex;
        // getAndSet lets exactly one caller process a crash; every later call is passed straight
        // to the default handler.
        if (isProcessedJavaCrash.getAndSet(true)) {
            DebugLog.logErrorAll(TAG, "uncaughtException had processed or is processing");
            DebugLog.logException(TAG, ex);
            callSystemUncaughtException(thread, ex);
        } else {
            final long beginCrash = System.currentTimeMillis();
            DebugLog.logErrorAll(TAG, " uncaughtException.begin " + beginCrash + ", " + isProcessedJavaCrash);
            DebugLog.logException("fatal " + TAG, ex);
            // With debug logging on and a default handler present, the platform handler takes over
            // and nothing is saved or sent.
            if (DebugLog.isDebugEnabled() && sDefaultHandler != null) {
                sDefaultHandler.uncaughtException(thread, ex);
            } else {
                try {
                    // 主进程出现特定的致命错误时，结束support进程
                    if (KGCommonApplication.isForeground() && needKillSupport(fEx)) {
                        int supportPid = getSupportPid();
                        if (supportPid > 0) {
                            Process.killProcess(supportPid);
                        }
                    }
                } catch (Throwable t) {
                    t.printStackTrace();
                }
                try {

                    // The patch error gets the bare stack trace. The stored message then gains the
                    // thread id, version, channel, stdout/stderr, type-specific details, dex info,
                    // an optional view tree and plugin versions, in that order.
                    String message = StringUtils.getStackTraceString(ex);
                    PatchErrorReporter.savePatchError(StringUtils.format(PatchUtils.getPatchVersion(), 0), message);
                    if (thread != null)
                        message += "tid: " + thread.getId() + "<br />";
                    message += "\ncurrentVersion=" + AppInfoUtils.getCurrentVersion(KGCommonApplication.getAppContext()) + "\n";
                    message += "packageChannelID=" + AppInfoUtils.getChannelId(KGCommonApplication.getAppContext()) + "\n";
                    message = appendSQLiteCrashInfo(message);
                    message = appendNoClassDefFoundErrorInfo(message);
                    // The view tree dump is taken only for IllegalArgumentException on API level
                    // 17.
                    if (ex instanceof IllegalArgumentException && Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        message = appendObserverNullInfo(message);
                    }

                    message = appendPlugInInfo(message);

                    final CrashLogEntry info = createLogInfo(message, System.currentTimeMillis());
                    info.type = 1005;
                    info.errorInfo.setNdk(false);
                    // Bit 0x20 is set when the log version is above zero.
                    if (CrashLogEntry.getLogVersion() > 0)
                        info.sendStatus |= 0x20;

                    // Saved before any slower step, so the record survives even if the process
                    // dies during sending. info.id is taken from the insert only when it
                    // succeeded, so the later delete targets that row.
                    final boolean saveRet = saveToDB(info.errorInfo, info.type, info.numTry, info.sendStatus);// 快速保存本地
                    writeToFeedback(info);
                    if (saveRet)
                        info.id = (int) info.errorInfo.logId;
                    Log.e("error", "uncaughtException: " + message);

                    boolean isCanRestartDev = canRestartDevFix(ex);

                    // With restart allowed, the feedback activity opens with the restart flag and
                    // the process dies at once without sending. The saved row is left for a later
                    // resend.
                    if (isCanRestartDev) {
                        startFeedbackActivity(info, true);
                        killCurrentProcess(thread, ex);
                    } else if (isNetworkAvailable()) {
                        startFeedbackActivity(info, false);

                        // The description tells the server whether the local save succeeded.
                        String desc = saveRet ? "实时崩溃统计;" : "数据库保存失败，直接发送崩溃统计;";
                        if (mThread == null) {
                            final String fDesc = desc;
                            mThread = new Thread(new Runnable() {

                                @Override
                                public void run() {
                                    info.errorInfo.appendLogSendLog(fDesc);
                                    boolean result = sendAndDeleteDBCrashLog(info);
                                    long sendEndCrash = System.currentTimeMillis();
                                    DebugLog.logError(TAG, "uncaughtException-run sendAndDeleteDBCrashLog ret " + result + ", sendEndCrash " + sendEndCrash + ": " + (sendEndCrash - beginCrash));
                                    // Kills the process whether the send succeeded or not.
                                    killCurrentProcess(thread, ex);
                                }
                            });
                            mThread.start();
                        }
                    } else {
                        killCurrentProcess(thread, ex);
                    }

                } catch (Throwable e) {
                    DebugLog.logErrorAll(TAG, "****************uncaughtException exception **********************");
                    DebugLog.logErrorAll(TAG, e.toString());
                    // Clearing the flag lets a later crash be processed again; this one then goes
                    // to the default handler.
                    isProcessedJavaCrash.set(false);
                    callSystemUncaughtException(thread, ex);
                }
                // Reached after both the normal and the failed paths. The crashing thread waits
                // 5000 ms, giving the send worker time to finish before this method returns.
                SystemClock.sleep(5000);
                DebugLog.logErrorAll(TAG, "uncaughtException.end");
            }

        }

    }

    /**
     * Plain substring matching against a fixed list of messages; a null message returns false.
     */
    private boolean needKillSupport(Throwable ex) {
        String message = ex.getMessage();
        if (message != null) {
            if (message.contains("Could not read input channel file descriptors from parcel")
                    || message.contains("Surface was already locked")
                    || message.contains("eglChooseConfig failed EGL_NOT_INITIALIZED")
                    || message.contains("eglGetDisplay failed EGL_BAD_PARAMETER")
                    || message.contains("createWindowSurface failed EGL_BAD_ALLOC")
                    || message.contains("eglMakeCurrent failed EGL_BAD_ALLOC")
                    || message.contains("Cursor window allocation of 2048 kb failed")
                    || message.contains("Adding window failed")) {
                return true;
            }
        }
        return false;
    }

    private boolean canRestartDevFix(Throwable fEx) {
        return false;
    }

    /**
     * Returns false when there is no ConnectivityManager or no active network; otherwise it
     * returns the active network's isAvailable.
     */
    private boolean isNetworkAvailable() {
        boolean result = false;
        ConnectivityManager cm = (ConnectivityManager) KGApplication.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo activeNetworkInfo = cm.getActiveNetworkInfo();
            if (activeNetworkInfo != null) {
                result = activeNetworkInfo.isAvailable();
            }
        }
        return result;
    }

    /**
     * Starts the activity only in the main process. NEW_TASK is needed when starting from an
     * application context, and CLEAR_TASK removes the task's existing activities. The formatted
     * entry goes under "CRASH_INFO" and the restart flag under "restart_device_crash".
     */
    private void startFeedbackActivity(CrashLogEntry info, boolean canRestart) {
        final String Extra_CrashInfo = "CRASH_INFO";
        String crashFormatInfo = CrashLogEntry.formatLogInfo(info.errorInfo);
        if (KGApplication.isMainProcess()) {
            Context context = KGApplication.getContext();
            Intent intent = new Intent();
            intent.putExtra(Extra_CrashInfo, crashFormatInfo);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.setClass(context, CrashFeedbackActivity.class);
            intent.putExtra("restart_device_crash", canRestart);

            context.startActivity(intent);
        }
    }

    /**
     * For any non-empty message, stdout, stderr and the fd count are always appended. Then only
     * the first matching branch adds details, so a message containing both SQLiteException and
     * ANRAppManager gets only the database details. A null or empty message is returned unchanged.
     */
    private String appendSQLiteCrashInfo(String errormessage) {
        if (!TextUtils.isEmpty(errormessage)) {
            StringBuilder sb = new StringBuilder();
            sb.append(errormessage);
            appendStdOutErr(sb);
            if (errormessage.contains("SQLiteFullException") || errormessage.contains("SQLiteException")) {
                try {
                    StringBuilder stringBuilder = new StringBuilder();
                    // The path is built from the package name under /data/data/, ending in
                    // databases/.
                    stringBuilder.append("/data/data/").append(KGCommonApplication.getAppContext().getPackageName()).append("/databases/");
                    File dataBasesFile = new PathFile(stringBuilder.toString());
                    if (dataBasesFile.exists()) {
                        sb.append("\ndatabase freeSize=");
                        sb.append(dataBasesFile.getFreeSpace());
                        sb.append("\ntotalSpace=");
                        sb.append(dataBasesFile.getTotalSpace());
                        if (dataBasesFile.isDirectory()) {
                            File[] listFiles = dataBasesFile.listFiles();
                            if (listFiles != null) {
                                sb.append("\nfiles:\n");
                                for (File kugouDBFile : listFiles) {
                                    // Each line is name.size, e.g. a.db with 4096 bytes gives
                                    // a.db.4096.
                                    sb.append(kugouDBFile.getName());
                                    sb.append(".");
                                    sb.append(kugouDBFile.length());
                                    sb.append("\n");
                                }
                            } else {
                                // Reached when listFiles returns null even though isDirectory was
                                // true.
                                sb.append("path is not dir" + dataBasesFile.getAbsolutePath());
                            }
                        }
                        String sdcardInfo = appendDiskInfo(dataBasesFile);
                        sb.append(sdcardInfo);

                    } else {
                        sb.append(dataBasesFile.getAbsoluteFile());
                        sb.append("  not exist");
                    }
                } catch (Exception e) {
                    // An exception here returns the original text, which also drops the stdout and
                    // stderr already added to sb.
                    return errormessage;
                }
                errormessage = sb.toString();
            } else if (errormessage.contains("ANRAppManager")) {
                appendANRInfo(sb);
                errormessage = sb.toString();
            } else if (errormessage.contains("recycled bitmap")) {
                RecycledBitmapLogger.appendRecycleBitmapLog(sb);
                errormessage = sb.toString();
            } else if (errormessage.contains("Toast$TN.handleShow")) {
                appendToast(sb);
                errormessage = sb.toString();
            } else {
                errormessage = sb.toString();
            }
        }
        return errormessage;
    }

    /**
     * Captures the main thread's stack at this moment, from the crashing thread. If the crash
     * happened on the main thread, this shows the handler's own frames.
     */
    private void appendANRInfo(StringBuilder sb) {
        try {
            Looper mainLooper = Looper.getMainLooper();
            Thread thread = mainLooper.getThread();
            StackTraceElement[] stackTraces = thread.getStackTrace();
            sb.append("\nCurrent mainThread strace\n");
            for (StackTraceElement stackTraceElement : stackTraces) {
                if (stackTraceElement != null) {
                    sb.append(stackTraceElement.toString());
                    sb.append("\n");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Lists each entry of the databases directory's parent: folders with their recursive size from
     * getFolderSize, and files with their length. Any exception is printed, and the text built so
     * far is returned.
     */
    private String appendDiskInfo(File dataBasesFile) {
        StringBuilder sb = new StringBuilder();
        try {
            File kugouFolderFile = dataBasesFile.getParentFile();
            if (kugouFolderFile.isDirectory()) {
                File[] listFiles = kugouFolderFile.listFiles();
                for (File diskFile : listFiles) {
                    if (diskFile.isDirectory()) {
                        sb.append("folderPath:").append(diskFile.getAbsolutePath()).
                                append(" size：").append(getFolderSize(diskFile)).append("\n");
                    } else {
                        sb.append("filePath:").append(diskFile.getAbsolutePath()).
                                append(" size：").append(diskFile.length()).append("\n");
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sb.toString();
    }

    /**
     * Recursive byte total of all regular files; a directory that cannot be listed counts as 0.
     * For example, files of 100 and 200 bytes plus a subfolder holding 50 bytes give 350.
     */
    private long getFolderSize(File file) {

        long size = 0;
        File[] fileList = file.listFiles();
        if (fileList != null) {
            for (int i = 0; i < fileList.length; i++) {
                if (fileList[i].isDirectory()) {
                    size = size + getFolderSize(fileList[i]);
                } else {
                    size = size + fileList[i].length();
                }
            }
        }
        return size;
    }

    /**
     * Only for NoClassDefFoundError it appends the class loader's path list, the restore flag, the
     * initialized flag and, if not initialized, the multiDexLoader text. Otherwise the text is
     * unchanged.
     */
    private String appendNoClassDefFoundErrorInfo(String errormessage) {
        try {
            StringBuilder sb = new StringBuilder();
            sb.append(errormessage);
            if (errormessage != null && errormessage.contains("NoClassDefFoundError")) {
                sb.append(getDexListInfo());
                sb.append(" isRestore: " + KGApplication.isRestore());
                sb.append(" isLoadDexFile: " + KGCommonApplication.initialized);
                if (!KGCommonApplication.initialized)
                    sb.append(KGCommonApplication.multiDexLoader);
            }
            errormessage = sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return errormessage;
    }


    /**
     * Only when the message contains "The observer is null." and a MediaActivity is still
     * referenced is its decor view tree dumped into the text.
     */
    private String appendObserverNullInfo(String errormessage) {
        try {
            StringBuilder sb = new StringBuilder();
            sb.append(errormessage);
            if (errormessage != null && errormessage.contains("The observer is null.")) {
                if(MediaActivity.activityRef != null) {
                   MediaActivity mediaActivity = MediaActivity.activityRef.get();
                    if(mediaActivity != null) {
                        ViewGroup viewGroup = (ViewGroup) mediaActivity.getWindow().getDecorView();
                        ViewTreeDumper.dumpViewTree(sb, viewGroup);
                    }
                }
            }
            errormessage = sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return errormessage;
    }

    /**
     * Appends one name:version line per PluginApp value. A failure for one plugin skips only that
     * line.
     */
    private String appendPlugInInfo(String errormessage) {
        try {
            StringBuilder sb = new StringBuilder();
            sb.append(errormessage);
            if (errormessage != null) {
                for(net.jaltador.small.PluginApp pluginApp : net.jaltador.small.PluginApp.values()){
                    try {
                        String pluginInfo = pluginApp.getPluginName() + ":" + net.jaltador.small.Small.getPluginVersion(pluginApp);
                        sb.append(pluginInfo + "\n");
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }
            errormessage = sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return errormessage;
    }

    /**
     * Reads the class loader's "pathList" field by reflection and returns its toString. Any
     * failure returns "".
     */
    private String getDexListInfo() {
        String pathList = "";
        try {
            Field pathListField = PatchUtils.findField(KGApplication.getContext().getClassLoader(),
                    "pathList");
            Object dexPathList = pathListField.get(KGApplication.getContext().getClassLoader());
            pathList = dexPathList.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return pathList;
    }


    /**
     * Finds the hex hash after "android.widget.LinearLayout{", up to the next space, and passes it
     * to dumpRecords as token. For example, 1a2b3c gives 1715004. Parsing as long then casting to
     * int lets 8-digit values wrap, e.g. ffffffff gives -1. Token stays 0 when the marker is
     * missing or sits at index 0.
     */
    private void appendToast(StringBuilder sb) {
        try {
            int token = 0;
            final String LINE = "android.widget.LinearLayout{";
            int index = sb.indexOf(LINE);
            if (index > 0) {
                int second = sb.indexOf(" ", index + LINE.length());
                if (second > 0) {
                    String hashCode = sb.substring(index + LINE.length(), second);
                    token = (int) Long.parseLong(hashCode, 16);
                }
            }
            String st = ToastRecordLog.dumpRecords(token);
            sb.append(st);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Reads the redirected streams back using the same foreground value that getInstance used when
     * redirecting them, then appends the open fd count. Any exception is printed and nothing is
     * appended.
     */
    private void appendStdOutErr(StringBuilder sb) {

        try {
            int who = KGCommonApplication.isForeground() ? 1 : 2;
            String stdout = "stdout: " + Redirecter.readStdout(who);
            String stderr = "stderr: " + Redirecter.readStderr(who);
            String fdcount = "fdcount: " + Redirecter.getFdCount();

            sb.append(stdout).append("\n").append(stderr).append("\n").append(fdcount).append("\n");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
