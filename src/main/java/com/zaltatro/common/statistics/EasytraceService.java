/*
 * Collects trace strings in memory and uploads them in batches on a timer, but only on devices
 * picked by a configured sampling percentage or in debug mode. The single instance starts a timer
 * thread that waits until content exists, then sends everything when on wifi and otherwise writes
 * it to a private file. Saved files hold records made of a 4-byte length followed by zipped UTF-8
 * text. sendCachedFiles replays them on wifi, deleting each file once it is fully sent and
 * dropping files older than about a week. The pendingContents monitor guards the list and wakes
 * the timer thread, while lock serialises file reads and writes.
 */
package com.zaltatro.common.statistics;

import android.content.Context;
import android.util.Log;

import com.jcraft.jzlib.DataZipUtil;
import com.zaltatro.common.config.ConfigKeys;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.statistics.trace.EasytraceSender;
import com.zaltatro.common.statistics.trace.TraceUtils;
import com.zaltatro.common.utils.AppInfoUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DimenUtils;
import com.zaltatro.common.utils.FileUtils;
import com.zaltatro.common.utils.NetworkUtils;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.zip.Deflater;

import org.apache.http.util.ByteArrayBuffer;

/**
 * 行为流水收集及发送（定时发送 + 本地流水上传）
 *
 *
 */
public class EasytraceService {

    /**
     * 是否命中采样，开启流水收集
     */
    private boolean enabled = false;

    /**
     * Created only when isEnabled holds during construction; each entry is one trace line until
     * splitIntoChunks batches it.
     */
    private List<String> pendingContents = null;
    /**
     * Used only as a monitor, shared by saveToFile and sendCachedFiles so that appending and
     * replaying files never overlap.
     */
    private Byte[] lock = new Byte[0];

    /**
     * One file per instance, named with the creation time in milliseconds; isExpired reads that
     * number back to age the file.
     */
    private String fileName;
    private Context context;
    private Timer timer = null;
    private static volatile EasytraceService instance = null;

    private EasytraceService(Context ctx) {

        context = ctx;
        float percentage = ConfigManager.getInstance().getFloat(ConfigKeys.EASYTRACE_PERCENT);
        // Negative values are made positive and capped at 100, so -30 becomes 30 and 250 becomes
        // 100.
        percentage = Math.min(Math.abs(percentage), 100);
        DebugLog.logDebug("KGEasytraceService", "picked percent : " + percentage);
        // 总开关
        enabled = AppInfoUtils.isInPercent(percentage);

        intervalSeconds = ConfigManager.getInstance().getInt(ConfigKeys.EASYTRACE_INTERVAL);
        // A missing or non-positive interval falls back to 300 seconds, which gives a first run
        // 300000 ms after creation and the same delay between runs.
        if (intervalSeconds <= 0) {
            intervalSeconds = 300;
        }

        fileName = "statistics_utf8" + System.currentTimeMillis() + ".dat";
        DebugLog.logDebug("KGEasytraceService", "picked up : " + isEnabled());

        if (isEnabled()) {// 未命中时不启动定时发送

            // 收集器存放的数组，定时集中发送
            pendingContents = new ArrayList<String>();

            // 定时器，定时发送
            timer = new Timer();
            // schedule with a period uses fixed delay, and this task blocks in waitForContent on
            // the timer's single thread, so a quiet period postpones the next run instead of
            // piling runs up.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    waitForContent();
                    // 默认wifi网络下，收集内容直接通过http发送
                    // 非wifi网络，流量上传损耗较大，所以第一次全部保存到本地，第二次调度事件再在wifi环境下重新发一次
                    if (isWifiConnected()) {
                        sendAll();
                    } else {
                        savePendingContents();
                    }

                }
            }, intervalSeconds * 1000, intervalSeconds * 1000);
        }

        // 如果有未发送成功的 本地流水文件，尝试重新发送
        if (isWifiConnected()) {
            // Old files are replayed on a pool thread at creation, even when this device missed
            // sampling.
            TaskExecutor pool = TaskExecutor.getInstance();
            pool.execute(new Runnable() {
                @Override
                public void run() {
                    sendCachedFiles();
                }
            });
        }
    }

    /**
     * The first caller's context is kept; contexts passed by later callers are ignored.
     */
    public static EasytraceService getInstance(Context context) {
        if (instance == null) {
            synchronized (EasytraceService.class) {
                if (instance == null) {
                    instance = new EasytraceService(context);
                }
            }
        }

        return instance;
    }

    /**
     * 流水数据添加到发送队列
     *
     * @param content 流水内容
     */
    public void trace(String content) {

        try {
            if (isEnabled()) {
                // notifyAll wakes the timer thread that is blocked in waitForContent now that the
                // list is non-empty.
                synchronized (pendingContents) {
                    pendingContents.add(content);
                    pendingContents.notifyAll();
                }
            }
        } catch (Exception e) {
            DebugLog.logDebug("KGEasytraceService", "trace Task error : " + e.getMessage());
            // silence is gold
        }
    }

    private int intervalSeconds;

    public boolean isEnabled() {
        // Debug builds report enabled whatever the sampling result.
        if (AppInfoUtils.isDebugMode()) {
            return true;
        }
        return enabled;
    }

    public boolean isWifiConnected() {
        return NetworkUtils.isWifi(context);
    }


    /**
     * 发送服务器缓存失败的流水
     */
    public void sendCachedFiles() {

        // Holds lock for the whole replay, so saveToFile waits until every cached file has been
        // processed.
        synchronized (lock) {
            FileInputStream fis = null;
            try {
                String[] files = context.fileList();
                DebugLog.logDebug("KGEasytraceService", "files : " + files.length);
                for (String DatNames : files) {
                    if (DatNames.startsWith("statistics")) {
                        File cacheFile = context.getFileStreamPath(DatNames);
                        if (cacheFile.exists()) {

                            //行为流水发送超过N天则删除
                            boolean isExpired = isExpired(DatNames);
                            // Each file is handled on its own: expired files are deleted unsent,
                            // and the others are sent record by record.
                            if (!isExpired) {
                                DebugLog.logDebug("KGEasytraceService", "Cache file length : " + cacheFile.length());
                                EasytraceSender sender = new EasytraceSender();
                                byte[] lengthBytes = new byte[4];
                                byte[] buffer = new byte[1024];

                                boolean result = true;
                                closeQuietly(fis);
                                // Names starting with "statistics_utf8" set the UTF-8 flag for the
                                // sender; other "statistics" files are sent with the flag false.
                                boolean utf8 = DatNames.startsWith("statistics_utf8") ? true : false;
                                fis = context.openFileInput(DatNames);
                                // 每条记录：4字节长度 + 压缩内容
                                while ((fis.read(lengthBytes)) != -1) {
                                    // The record length comes from the 4 bytes just read, and the
                                    // body is read in pieces of at most 1024 bytes; for example, a
                                    // 2500-byte record takes reads of 1024, 1024 and 452.
                                    try {
                                        int length = DimenUtils.bytesToInt(lengthBytes);
                                        ByteArrayBuffer temp = new ByteArrayBuffer(length);
                                        while (length > 0) {
                                            int r = fis.read(buffer, 0, (length > buffer.length ? buffer.length : length));
                                            if (r == -1) {
                                                break;
                                            }
                                            length = length - r;
                                            temp.append(buffer, 0, r);
                                        }
                                        // A record cut short at end of file is dropped.
                                        if (length > 0) {
                                            break;
                                        }
                                        result = sender.sendBytes(temp.toByteArray(), utf8);
                                        // A failed send stops work on this file and keeps it on
                                        // disk, so all of its records are tried again on a later
                                        // replay.
                                        if (!result) {
                                            break;
                                        }
                                    } catch (OutOfMemoryError e) {
                                        e.printStackTrace();
                                        DebugLog.logDebug("KGEasytraceService", "OOM : " + e.getMessage());
                                        result = false;
                                        break;
                                    }
                                }

                                // The file is deleted only when no send failed and no
                                // OutOfMemoryError occurred.
                                if (result) {
                                    DebugLog.logDebug("KGEasytraceService", "send cache successfully");
                                    FileUtils.deleteFile(cacheFile);
                                }
                            } else {
                                FileUtils.deleteFile(cacheFile);//删除文件
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                DebugLog.logDebug("KGEasytraceService", "send cache failed: " + e.getMessage());
            } finally {
                closeQuietly(fis);
            }
        }
    }

    /**
     * 保存发送数据至本地文件
     */
    public void savePendingContents() {
        // Chunks are built and the list is cleared while its monitor is held, but the writes
        // happen after it is released, so trace calls do not wait on disk I/O.
        List<String> contents;
        synchronized (pendingContents) {
            if (pendingContents.size() == 0) {
                return;
            }

            // 按20KB分割
            contents = splitIntoChunks(pendingContents);
            pendingContents.clear();
        }

        for (String content : contents) {
            saveToFile(content);
        }
    }

    public void saveToFile(String content) {

        synchronized (lock) {
            FileOutputStream fos = null;
            try {
                DebugLog.logDebug("KGEasytraceService", "save content : " + content);
                fos = context.openFileOutput(fileName, Context.MODE_APPEND);
                // Each chunk is zipped at default compression and appended as a 4-byte length
                // followed by the zipped bytes, the format that sendCachedFiles reads back.
                byte[] bfr = DataZipUtil.zip(content.getBytes("UTF-8"), Deflater.DEFAULT_COMPRESSION);
                byte[] bganswer = DimenUtils.intToBytes(bfr.length);
                fos.write(bganswer);
                fos.write(bfr);
                Log.e("KGEasytraceService", "save length : " + bfr.length);
            } catch (Throwable t) {
                t.printStackTrace();
                DebugLog.logDebug("KGEasytraceService", "save failed");
            } finally {
                closeQuietly(fos);
            }
        }
    }

    /**
     * 全部发送
     */
    public void sendAll() {
        // Cached files are sent first, so older records go out before the current batch.
        DebugLog.logDebug("KGEasytraceService", "send");
        // 首先发送之前的缓存流水文件
        sendCachedFiles();

        List<String> contents;
        synchronized (pendingContents) {
            if (pendingContents.size() == 0) {
                return;
            }

            // 按20KB分割
            contents = splitIntoChunks(pendingContents);
            pendingContents.clear();
        }

        EasytraceSender sender = new EasytraceSender();
        //分块发送数据
        for (String content : contents) {
            // A chunk that fails to send is appended to this instance's file and retried by a
            // later sendCachedFiles.
            if (!sender.sendString(content)) {
                DebugLog.logDebug("KGEasytraceService", "send failed, and save");
                saveToFile(content);
            }
        }
    }

    /**
     * 按20KB分割内容
     *
     */
    public List<String> splitIntoChunks(List<String> cnts) {
        // Each entry gets a CRLF, and a chunk closes as soon as its length exceeds 20480
        // characters, so a chunk can run past that by one entry. For example, two 15000-character
        // entries give one chunk of 30004 characters, and an empty list gives an empty result.
        List<String> rs = new ArrayList<String>();

        StringBuilder sb = new StringBuilder();
        for (String cnt : cnts) {
            sb.append(cnt).append('\r').append('\n');
            if (sb.length() > 20 * 1024) {
                rs.add(sb.toString());
                sb = new StringBuilder();
            }
        }
        if (sb.length() != 0) {
            rs.add(sb.toString());
        }
        return rs;
    }

    public void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }


    /**
     * 主动保存待发送的流水
     */
    public void flush() {
        // Pending lines are written to disk rather than sent, and then TraceUtils resets its
        // device id.
        if (this.isEnabled()) {
            savePendingContents();
        }
        TraceUtils.resetDeviceId();
    }

    public void stopTimer() {
        if (this.isEnabled()) {
            timer.cancel();
            timer.purge();
        }
    }

    public void wakeWriter() {
        // as stopTimer: the list exists only when the sampling check passed
        if (this.isEnabled()) {
            synchronized (pendingContents) {
                pendingContents.notifyAll();
            }
        }
    }

    private void waitForContent() {
        synchronized (pendingContents) {
            try {
                // The loop checks again after each wake-up, so a notifyAll with an empty list puts
                // the thread back to waiting; an interrupt ends the wait and the caller carries
                // on.
                while (pendingContents.isEmpty()) {
                    pendingContents.wait();
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 是否过期
     */
    private static boolean isExpired(String fileName) {
        boolean flag = false;
        long fromMilli = 0;
        long nowMilli = 0;
        try {
            int pos = 0;
            if (fileName.startsWith("statistics_utf8")) {
                pos = "statistics_utf8".length();
            } else {
                pos = "statistics".length();
            }
            int endPos = fileName.indexOf(".dat");
            // The digits between the prefix and ".dat" are the creation time in milliseconds.
            String timeStr = fileName.substring(pos, endPos);
            fromMilli = Long.parseLong(timeStr);
            Calendar gc = Calendar.getInstance();
            gc.setTimeInMillis(fromMilli);
            gc.set(Calendar.HOUR_OF_DAY, 0);
            gc.set(Calendar.MINUTE, 0);
            gc.set(Calendar.SECOND, 0);
            gc.set(Calendar.MILLISECOND, 0);
            fromMilli = gc.getTimeInMillis();
            gc = Calendar.getInstance();
            gc.setTimeInMillis(System.currentTimeMillis());
            gc.set(Calendar.HOUR_OF_DAY, 0);
            gc.set(Calendar.MINUTE, 0);
            gc.set(Calendar.SECOND, 0);
            gc.set(Calendar.MILLISECOND, 0);
            nowMilli = gc.getTimeInMillis();

            DebugLog.logDebug("KGEasytraceService", "fromStartMilli:" + fromMilli + ";nowStartMilli" + nowMilli);

            // Both times are cut to local midnight, and adding six days makes a file written on
            // day D expire from day D+7 onward; a name that fails to parse leaves the file not
            // expired.
            fromMilli = fromMilli + 6 * 24 * 3600 * 1000;

            if (fromMilli < nowMilli) {
                DebugLog.logDebug("KGEasytraceService", "行为流水:" + fileName + " 超过7天，不再发送");
                flag = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return flag;
    }
}
