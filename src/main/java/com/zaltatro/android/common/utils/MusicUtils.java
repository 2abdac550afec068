/*
 * Static helpers used around playback: stream volume, a volume-boost toggle whose on-time is
 * traced as a duration, and saved window brightness. They also cover storage and filter-path lists
 * kept as colon-joined settings, quality selection from network type and a server cap, and a name
 * comparator. The central path is resolvePlayableFile, which picks a target quality and asks
 * findLocalFile for an existing copy, first by hash and then by music name. If none is found, it
 * builds a file for that quality from the song itself. Most helpers read or write the shared
 * GeneralSetting singleton through the application context.
 */
package com.zaltatro.android.common.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Environment;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.WindowManager;

import com.zaltatro.android.app.process.EnvManager;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.common.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.entity.SongQuality;
import com.zaltatro.common.environment.GlobalVariableManager;
import com.zaltatro.common.filemanager.database.FileDao;
import com.zaltatro.common.filemanager.database.FileHolderDao;
import com.zaltatro.common.filemanager.entity.FileHolder;
import com.zaltatro.common.filemanager.entity.FileHolderType;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.common.filemanager.entity.KGFileDownloadInfo;
import com.zaltatro.common.filemanager.service.facade.FileServiceFacade;
import com.zaltatro.common.receiver.BroadcastHelper;
import com.zaltatro.common.scan.ExternalStorageScanner;
import com.zaltatro.common.utils.AppInfoUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.common.utils.PathFile;
import com.zaltatro.common.utils.ToastUtil;
import com.zaltatro.framework.musicfees.quality.QualityPrivilege;
import com.zaltatro.framework.scan.ScanUtil;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.setting.storage.GeneralSetting;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvents;
import com.zaltatro.framework.statistics.easytrace.task.DurationTask;
import com.zaltatro.framework.statistics.easytrace.task.SourceTask;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Formatter;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class MusicUtils {

    private static PowerManager.WakeLock mWakeLock = null;

    /**
     * 设置音量
     */

    public static void setVolume(int volume) {
        AudioManager audioManager = (AudioManager) KGCommonApplication.getAppContext().getSystemService(Context.AUDIO_SERVICE);


        // Always targets the music stream, with the flag that drops queued sound and vibration
        // feedback.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);

        DebugLog.logDebug("setVolume", "set:" + volume);

        // 不在耳机插入期间才触发音量最大
        if (!isWiredHeadsetOn(KGCommonApplication.getAppContext())) {
            // 用户将音量调整到最大（统计）
            if (volume == getMaxVolume(KGCommonApplication.getAppContext())) {
                // The max-volume trace fires only when no wired headset is plugged in and the
                // value equals the stream maximum; e.g. with a maximum of 15, setVolume(15) on the
                // speaker traces and setVolume(14) does not.
                BackgroundServiceUtil.trace(new SourceTask(KGCommonApplication.getAppContext(),
                        EasyTraceEvents.VOLUME_MAX));
            }
        }
    }

    /**
     * 获取最大音量值
     */
    public static int getMaxVolume(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        return audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    }

    /**
     * 设置一键加强
     */
    public static void setOneKeyVolumeBoost(Context context, boolean on, boolean showToast) {
        int value = 0;
        if (on) {
            value = 89;
            // Turning on always applies the fixed boost level and restamps the start time, even if
            // boost was already on, so a later duration counts from the latest enable.
            PlaybackServiceUtil.setVolumeBoost(value);

            DebugLog.logInfo("onekey", "开启一键强音");
            GeneralSetting.getInstance().setOpenOnekeyIncreaseVolumn(true);
            GeneralSetting.getInstance().setOpenOnekeyIncreaseVolumnTimestamp(System.currentTimeMillis());
        } else {
            // Turning off acts only when the setting says boost is on, so repeated off calls do
            // not trace or toast twice.
            if (isVolumeBoostOn()) {
                PlaybackServiceUtil.setVolumeBoost(value);

                DebugLog.logInfo("onekey", "关闭一键强音");
                GeneralSetting.getInstance().setOpenOnekeyIncreaseVolumn(false);
                long startTime = GeneralSetting.getInstance().getOpenOnekeyIncreaseVolumnTimestamp();
                // Long.MIN_VALUE marks no recorded start; it is written back after every disable
                // so a stale start is never reused.
                if (startTime != Long.MIN_VALUE) {
                    // Whole minutes since the stored start, truncated; e.g. 150000 ms gives 150 /
                    // 60 = 2.
                    long time = (System.currentTimeMillis() - startTime) / 1000 / 60;
                    BackgroundServiceUtil.trace(new DurationTask(context, time));
                }
                GeneralSetting.getInstance().setOpenOnekeyIncreaseVolumnTimestamp(Long.MIN_VALUE);

                if (showToast) {
                    ToastUtil.showToast(context.getApplicationContext(), true, "\"一键强音\"已关闭");
                }
            }
        }
    }

    /**
     * 一键加强是否打开
     */
    public static boolean isVolumeBoostOn() {
        return GeneralSetting.getInstance().isOpenOnekeyIncreaseVolumn();
    }

    public static void reserved() {
        return;
    }

    /**
     * 手机保存上次设置的亮度
     */
    public static void saveBrightness(Context context, int brightness) {
        // Accepts 20..255, or -1 to mean nothing saved, which restoreBrightness then skips; any
        // other value is dropped without changing the setting.
        if ((brightness <= 255 && brightness >= 20) || brightness == -1) {

            GeneralSetting.getInstance().setCurrentBrightness(brightness);
        }
    }

    /**
     * 获取sdcard的路径
     */
    public static ArrayList<String> getSdcardPaths() {
        // Only mounted storage roots are listed.
        return getSdcardPathList(true);
    }

    public static ArrayList<String> getSdcardPathList(boolean is_mount) {
        ArrayList<String> paths = new ArrayList<String>();

        // Reads the path set at index 1 of the scanner's result; being a set, it holds no
        // duplicate strings.
        HashSet<String> sdPaths = ExternalStorageScanner.scanStoragePaths(is_mount).get(1);

        Iterator<String> iterator = sdPaths.iterator();
        String path;
        while (iterator.hasNext()) {
            path = iterator.next();
            // Strips one trailing separator so paths take the same form as the primary storage
            // path compared in the sort below; e.g. "/storage/sdcard1/" becomes
            // "/storage/sdcard1".
            if (File.separatorChar == path.charAt(path.length() - 1)) {
                path = path.substring(0, path.length() - 1);
            }
            paths.add(path);
        }

        // 排序sdcard，将内置sdcard顺序放在第一位
        final String storagePath = Environment.getExternalStorageDirectory().getAbsolutePath();
        // A path equal to the primary external storage directory sorts first and the rest follow
        // in String order; e.g. [/b, /sdcard, /a] with primary /sdcard becomes [/sdcard, /a, /b].
        Collections.sort(paths, new Comparator() {
            @Override
            public int compare(Object lhs, Object rhs) {
                return compareStoragePaths((String) lhs, (String) rhs);
            }

            public int compareStoragePaths(String first, String second) {
                if (first.equals(storagePath)) {
                    return -1;
                }
                if (second.equals(storagePath)) {
                    return 1;
                } else {
                    return first.compareTo(second);
                }
            }
        });
        return paths;
    }




    public static SongQuality getPreferredQuality(Context context) {
        int networkQuality = getNetworkQualitySetting();

        String bitRate = EnvManager.getMaxListenQuality();
        // Cap used when the environment value is missing or not an integer.
        int serverQuality = 2;
        try {
            serverQuality = Integer.parseInt(bitRate);
        } catch (Exception e) {
        }

        // Picks whichever of the network setting and the server cap is numerically smaller,
        // keeping the network setting on a tie; e.g. a network setting of 3 with a cap of "2"
        // gives getQualityByValue(2).
        return serverQuality >= networkQuality ? getQualityByValue(networkQuality) : getQualityByValue(serverQuality);
    }

    public static SongQuality getQualityByValue(int value) {
        // Any value matching none of the five qualities falls back to QUALITY_HIGH.
        return value == SongQuality.QUALITY_HIGHEST.getValue() ? SongQuality.QUALITY_HIGHEST : value == SongQuality.QUALITY_HIGH.getValue() ? SongQuality.QUALITY_HIGH
                : value == SongQuality.QUALITY_LOW.getValue() ? SongQuality.QUALITY_LOW : value == SongQuality.QUALITY_NONE.getValue() ? SongQuality.QUALITY_NONE
                : value == SongQuality.QUALITY_SUPER.getValue() ? SongQuality.QUALITY_SUPER : SongQuality.QUALITY_HIGH;
    }

    public static int getNetworkQualitySetting() {
        int networkQuality;
        if (NetworkUtils.isNetworkKnown(KGCommonApplication.getAppContext())) {
            String name = NetworkUtils.getNetworkTypeName(KGCommonApplication.getAppContext());
            // Type names are matched exactly: "3G" and "4G" use the current mobile setting, "wifi"
            // the wifi setting, and every other name, or an unknown network, the 2G setting.
            if (name.equals("3G") || name.equals("4G")) {
                networkQuality = GeneralSetting.getInstance().getPlay2gQualityCurrent();
            } else if (name.equals("wifi")) {
                networkQuality = GeneralSetting.getInstance().getPlayWifiQuality();
            } else {
                networkQuality = GeneralSetting.getInstance().getPlay2gQuality();
            }
        } else {
            networkQuality = GeneralSetting.getInstance().getPlay2gQuality();
        }
        return networkQuality;
    }

    public static int getQualityForBitrate(int bitrate, String exname) {
        // Values above 10000 are treated as bits per second and scaled to kbps; e.g. 320000
        // becomes 320, while exactly 10000 stays as it is.
        if (bitrate > 10000) bitrate /= 1000;
        // APE and FLAC, in any letter case, count as super quality whatever the bitrate.
        if (!TextUtils.isEmpty(exname) && ("ape".equals(exname.toLowerCase()) || "flac".equals(exname.toLowerCase()))) {
            return SongQuality.QUALITY_SUPER.getValue();
        }

        // Thresholds in kbps: under 64 is low, over 300 is highest, and 64..300 inclusive is high;
        // e.g. 128 gives high.
        if (bitrate < 64) {
            return SongQuality.QUALITY_LOW.getValue();
        } else if (bitrate > 300) {
            return SongQuality.QUALITY_HIGHEST.getValue();
        } else {
            return SongQuality.QUALITY_HIGH.getValue();
        }
    }


    /**
     * 判断是否插入耳机。
     */
    public static boolean isWiredHeadsetOn(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        return audioManager.isWiredHeadsetOn();
    }

    /**
     * 当前渠道是否需要更新（不在免更新渠道列表中）
     */
    public static boolean isCheckUpdateEnabled(Context context) {
        String curChannel = AppInfoUtils.getChannelId(context);
        String[] needUpdate = context.getResources().getStringArray(R.array.not_need_update_channel_array);
        // Returns false as soon as the channel id is found in the no-update array; an empty array
        // leaves updates enabled.
        for (String channel : needUpdate) {
            if (channel.equals(curChannel)) {
                return false;
            }
        }
        return true;
    }

    /**
     * 删除文件名中的非法字符
     */
    public static String sanitizeFileName(String filename) {
        // Null or empty input gives null, not an empty string.
        if (TextUtils.isEmpty(filename))
            return null;

        // Removes every occurrence of \ / * ? : " < > |; e.g. "a/b:c?.mp3" becomes "abc.mp3".
        return filename.replace("\\", "").replace("/", "").replace("*", "")
                .replace("?", "").replace(":", "").replace("\"", "").replace("<", "")
                .replace(">", "").replace("|", "");
    }


    /**
     * 获取过滤路径
     */
    public static HashSet<String> getExcludedPaths(Context context) {
        String filterPaths = GeneralSetting.getInstance().getFilterPaths();
        // Splits the colon-joined setting; empty segments from leading or doubled colons are
        // skipped, and duplicates collapse in the set, so ":/a::/b:/a" gives {/a, /b}.
        String[] filters = filterPaths.split("[:]");
        HashSet<String> result = new HashSet<String>(filters.length);
        for (String filter : filters) {
            if (filter == null || filter.equals("")) {
                continue;
            }
            result.add(filter);
        }
        return result;
    }

    /**
     * 保存过滤路径
     */
    public static void saveFilterPaths(Collection<String> paths) {
        StringBuilder filterPaths = new StringBuilder();
        // Joins with ':' so getExcludedPaths can split the list back; an empty collection stores
        // an empty string, and a path containing ':' reads back as two entries.
        if (paths.size() > 0) {
            for (String path : paths) {
                filterPaths.append(path).append(":");
            }
            // Drops the colon left after the last path; e.g. [/a, /b] becomes "/a:/b".
            filterPaths.deleteCharAt(filterPaths.length() - 1);
        }
        GeneralSetting.getInstance().setFilterPaths(filterPaths.toString());
    }

    /**
     * 获取 歌曲的 品质
     */
    public static int getQualityLevelForExt(int quality, String extname) {
        if (extname == null)
            extname = "";
        // Level 4 for APE or FLAC in any case; otherwise 1 for low, 2 for high and 3 for any other
        // quality value. A null extension counts as empty.
        int curlevel;
        if (extname.toLowerCase().equals("ape") || extname.toLowerCase().equals("flac")) {
            curlevel = 4;
        } else {
            if (quality == SongQuality.QUALITY_LOW.getValue()) {
                curlevel = 1;
            } else if (quality == SongQuality.QUALITY_HIGH.getValue()) {
                curlevel = 2;
            } else {
                curlevel = 3;
            }
        }
        return curlevel;

    }

    /**
     * 获取有效的路径
     */
    public static HashSet<String> getIncludedPaths(Context context) {
        // Parsed the same way as getExcludedPaths, from a different setting.
        String includedPaths = GeneralSetting.getInstance().getResultCancelPaths();
        String[] filters = includedPaths.split("[:]");
        HashSet<String> result = new HashSet<String>(filters.length);
        for (String filter : filters) {
            if (filter == null || filter.equals("")) {
                continue;
            }
            result.add(filter);
        }
        return result;
    }

    /**
     * 恢复上次保存的亮度
     */
    public static void restoreBrightness(Activity activity) {
        int current = GeneralSetting.getInstance().getCurrentBrightness();
        // -1 means nothing was saved; a stored value outside 20..255 is ignored by
        // setWindowBrightness.
        if (current != -1) {
            setWindowBrightness(activity, current);
        }
    }

    /**
     * 设置窗口亮度，取值范围 20~255
     */
    public static void setWindowBrightness(Activity activity, int brightness) {
        if (brightness <= 255 && brightness >= 20) {
            WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
            // Window brightness is a 0..1 fraction; e.g. 128 / 255 ≈ 0.502.
            lp.screenBrightness = brightness / 255.0f;
            activity.getWindow().setAttributes(lp);
        }
    }

    private static StringBuilder formatBuilder = new StringBuilder();
    private static final Object[] formatArgs = new Object[5];
    private static Formatter formatter = new Formatter(formatBuilder, Locale.getDefault());

    /**
     * 获取统计使用的前台时间
     */
    public static long getForegroundStartTime() {
        // Both reads use the same key, so the result is the stored value, or -1 when it is absent.
        long foreStartTime = GlobalVariableManager.getInstance().getLong(
                10066, -1L);
        long backStartTime = GlobalVariableManager.getInstance().getLong(
                10066, -1L);
        return backStartTime != -1 ? backStartTime : foreStartTime;
    }

    /**
     * Empty names sort last and names starting with a lowercase ASCII letter sort after all
     * others; within the same group plain String order applies. E.g. ("Abc", "abc") gives -1,
     * ("abc", "Abc") gives 1 and ("", "x") gives 1.
     */
    public static int compareNames(String first, String second) {
        if (TextUtils.isEmpty(second) && TextUtils.isEmpty(first)) {
            return 0;
        }
        if (TextUtils.isEmpty(first)) {
            return 1;
        }
        if (TextUtils.isEmpty(second)) {
            return -1;
        }
        String c = second.substring(0, 1);
        if (TextUtils.isEmpty(c) || c.matches("[a-z]")) {
            c = first.substring(0, 1);
            return TextUtils.isEmpty(c) || c.matches("[a-z]") ? first
                    .compareTo(second) : -1;
        }
        c = first.substring(0, 1);
        return TextUtils.isEmpty(c) || c.matches("[a-z]") ? 1 : first.compareTo(second);
    }

    public static KGFile getPlayableFile(KGMusic playable,
                                         SongQuality... forceMusicQuality) {
        // Same as resolvePlayableFile with the quality privilege check turned on.
        return resolvePlayableFile(playable, true, forceMusicQuality);
    }

    public static KGFile resolvePlayableFile(KGMusic playable,
                                             boolean isNeedCheckQuality, SongQuality... forceMusicQuality) {
        if (playable == null)
            return null;
        SongQuality quality = null;
        KGFile toPlayFile = null;
        // Without a forced quality, the preferred quality is narrowed to one the song offers and
        // the local search may settle for the best copy; a forced quality needs an exact local
        // quality match.
        if (forceMusicQuality == null || forceMusicQuality.length == 0 || forceMusicQuality[0] == null) {
            SongQuality musicQuality = getPreferredQuality(KGCommonApplication.getAppContext());
            quality = playable.getFitQuality(musicQuality);
            DebugLog.logDebug("zlx_quality", "musicQuality: " + quality);

            toPlayFile = findLocalFile(playable.getHashValue(), playable.getMusicName(), true, quality, true);
        } else {
            quality = forceMusicQuality[0];
            DebugLog.logDebug("zlx_quality", "forceMusicQuality musicQuality: " + quality);

            toPlayFile = findLocalFile(playable.getHashValue(), playable.getMusicName(), true, quality, false);
        }

        if (toPlayFile != null) {
            // A local copy is flagged as privileged when the song's privilege value is positive.
            toPlayFile.setPrivileged(playable.getPrivilege() > 0);
        }

        if ((toPlayFile == null)) {
            //找不到本地文件，按品质获取播放文件
            if (isNeedCheckQuality) {
                // Only the online fallback is lowered to a quality the privilege check allows; a
                // local copy is returned at whatever quality it has.
                quality = QualityPrivilege.getAvailableQuality(quality);
            }
            return playable.toKGFile(quality);
        }
        DebugLog.logDebug("zlx_quality", "getKGFileToPlay: " + toPlayFile.getQuality());

        return toPlayFile;
    }

    /**
     * 找到本地文件
     *
     * @param hash      歌曲hash
     * @param fileName  歌曲名
     * @param canEchoFile 是否返回回显文件
     * @param fileQuality 文件品质
     * @param fitBestQuality 是否匹配最佳品质
     */
    public static KGFile findLocalFile(final String hash, final String fileName,
                                       final boolean canEchoFile, SongQuality fileQuality, boolean fitBestQuality) {
        List<KGFile> list = null;
        try {
            if (!TextUtils.isEmpty(hash))
                list = FileServiceFacade.getFilesByHash(hash);
        } catch (Exception e) {
            e.printStackTrace();
        }
        KGFile bestQualityFile = null;
        if (list != null) {
            // Stage one covers files sharing the hash. A file counts as local when it has no
            // download record but has a local holder, or when its download state is 1; its path
            // must also exist on disk.
            for (KGFile file : list) {
                KGFileDownloadInfo downloadInfo = FileServiceFacade
                        .getDownloadInfoByKey(file.getFileKey());
                boolean markLocal = false;
                if (downloadInfo == null) {
                    List<FileHolder> holders = FileHolderDao.getByFileId(file
                            .getFileId());
                    if (holders != null && holders.size() > 0) {
                        for (FileHolder holder : holders) {
                            if (holder.getHolderType() == FileHolderType.FILE_HOLDER_TYPE_LOCAL
                                    .getCode()) {
                                markLocal = true;
                                break;
                            }
                        }
                    }
                } else {
                    // downloaded
                    if (downloadInfo.getDownloadState() == 1) {
                        // Any state other than 1 leaves the file not local, even if a local holder
                        // exists.
                        markLocal = true;
                    } else {
                        markLocal = false;
                    }
                }
                // Holder is ok
                String filePath = file.getFilePath();
                if (markLocal && !TextUtils.isEmpty(filePath)) {
                    PathFile realFile = new PathFile(filePath);
                    if (realFile.exists()) {
                        // Exact mode returns the first local file whose quality equals
                        // fileQuality; a null fileQuality matches nothing here.
                        if (!fitBestQuality) {
                            int bitrate = file.getQuality();
                            if (fileQuality == null || bitrate != fileQuality.getValue()) {
                                continue;
                            } else {
                                return file;
                            }
                        } else {
                            // Best mode keeps the highest quality value, and the earlier file wins
                            // ties.
                            if(bestQualityFile == null){
                                bestQualityFile = file;
                            }else{
                                if(file.getQuality() > bestQualityFile.getQuality()){
                                    bestQualityFile = file;
                                }
                            }
                        }
                    }
                }
            }
        }
        // A local hash match in best mode ends the search before any lookup by name.
        if(fitBestQuality && bestQualityFile != null){
            return bestQualityFile;
        }
        // Stage two covers files found by music name, which are local according to ScanUtil and
        // present on disk.
        if (TextUtils.isEmpty(fileName))
            return null;
        List<KGFile> nameFiles = FileDao.getByMusicName(fileName);
        if (nameFiles != null && nameFiles.size() > 0) {
            for (KGFile nameFile : nameFiles) {
                boolean markLocal = ScanUtil.isFileLocal(nameFile);
                // Holder is ok
                String filePath = nameFile.getFilePath();
                if (markLocal && !TextUtils.isEmpty(filePath)) {
                    PathFile realFile = new PathFile(filePath);
                    if (realFile.exists()) {
                        // An exact stored-name match ends best mode at once with that file; in
                        // exact mode it must also carry fileQuality. Files whose stored name
                        // differs go into the best-quality pool, which only best mode returns.
                        if (nameFile.getMusicName() != null && nameFile.getMusicName().equals(fileName)) {
                            if(fitBestQuality){
                                bestQualityFile = nameFile;
                                break;
                            }else{
                                if (nameFile.getQuality() == fileQuality.getValue()) {
                                    return nameFile;
                                }
                            }
                        }else{
                            if(bestQualityFile == null){
                                bestQualityFile = nameFile;
                            }else{
                                if(nameFile.getQuality() > bestQualityFile.getQuality()){
                                    bestQualityFile = nameFile;
                                }
                            }
                        }
                    }
                }
            }
        }
        if(fitBestQuality && bestQualityFile != null){
            return bestQualityFile;
        }

        //回显文件
        if (canEchoFile && fileQuality != null) {
            // Echo fallback: the first hash match at the requested quality, local or not, is
            // returned only if its music name equals fileName, which is non-empty by this point.
            if (list != null) {
                KGFile echoFile = null;
                for (KGFile file : list) {
                    if (file != null && file.getQuality() == fileQuality.getValue()) {
                        echoFile = file;
                        break;
                    }
                }
                if (echoFile != null && fileName.equals(echoFile.getMusicName())) {
                    return echoFile;
                }
            }
        }
        return null;
    }

    public static void sendCheckUpdateIntent() {
        // The intent carries only the action, with no extras.
        Intent intent = new Intent("com.zaltatro.android.action.ACTION_CHECK_KUGOU_UPDATE");
        BroadcastHelper.sendBroadcast2(intent);
    }
}
