/*
 * Coordinates lyric downloads and artist-photo (avatar) updates for the current track, and reports
 * results to the rest of the app as local broadcasts. CommandReceiver turns incoming commands into
 * lyric loads, avatar requests or delayed reset messages. Lyric results come back through
 * lyricDownloadListener, and avatar results come back as EventBus events; both update the shared
 * fields here (lyric path and offsets, album and full-screen art paths). Most outgoing
 * notifications are posted to a background HandlerThread as change broadcasts. registerReceivers
 * must run before any command, download result or avatar event arrives, because it creates the
 * handler that nearly every path uses.
 */
package com.zaltatro.framework.service.lyricavatar;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.os.SystemClock;
import android.text.TextUtils;
import android.widget.Toast;

import com.zaltatro.android.app.player.cover.CoverStyle;
import com.zaltatro.android.app.player.state.PlayerState;
import com.zaltatro.android.lyric.LyricRefreshHandle;
import com.zaltatro.common.AppResources;
import com.zaltatro.common.apm.AvatarFullScreenApm;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.environment.GlobalVariableManager;
import com.zaltatro.common.network.RequestDelayInfo;
import com.zaltatro.common.receiver.BroadcastHelper;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.FileUtils;
import com.zaltatro.common.utils.ToastUtil;
import com.zaltatro.framework.avatar.apm.AvatarTaskApm;
import com.zaltatro.framework.avatar.cache.FullAvatarManager;
import com.zaltatro.framework.avatar.cache.event.AvatarReadyEvent;
import com.zaltatro.framework.avatar.cache.event.AvatarSmallReadyEvent;
import com.zaltatro.framework.avatar.download.AvatarRequestDelayManager;
import com.zaltatro.framework.avatar.download.AvatarTaskUtils;
import com.zaltatro.framework.avatar.protocol.AvatarDownloadApm;
import com.zaltatro.framework.avatar.task.AvatarRequestManager;
import com.zaltatro.framework.common.entity.CacheRecord;
import com.zaltatro.framework.common.entity.LyricAttributes;
import com.zaltatro.framework.common.utils.ArtistMatcher;
import com.zaltatro.framework.database.LyricOffsetDao;
import com.zaltatro.framework.database.util.MusicHashHelper;
import com.zaltatro.framework.netdelay.DelayRequestScheduler;
import com.zaltatro.framework.statistics.delay.StatisticsReporter;
import com.zaltatro.framework.lyric.LyricData;
import com.zaltatro.framework.lyric.LyricDownloadManager;
import com.zaltatro.framework.lyric.LyricDownloadTask;
import com.zaltatro.framework.lyric.LyricDownloaderApm;
import com.zaltatro.framework.lyric.LyricLock;
import com.zaltatro.framework.lyric.LyricParseResult;
import com.zaltatro.framework.service.sync.event.EventDispatcher;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.statistics.report.LyricUploader;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import rx.android.schedulers.AndroidSchedulers;

/**
 * 写真和歌词相关逻辑
 */
public class LyrAndAvatarOperation {
    /**
     * The worker thread is named after this class, which makes it easy to spot in thread dumps.
     */
    private static final String threadName = LyrAndAvatarOperation.class.getName();
    /**
     * Created lazily by obtainLooper. It is quit by unregisterReceivers, and release quits its
     * looper again through the handler.
     */
    protected HandlerThread workerThread;
    private Context context;
    /**
     * Runs on the worker looper and carries both the posted Runnables and the delayed lyric-retry
     * and art-reset messages. It stays null until registerReceivers runs.
     */
    private OperationHandler handler;
    private LyricDownloadManager lyricDownloader;

    // receiver
    private CommandReceiver commandReceiver;

    // lyric
    private boolean lyricDownloadSuccess;
    /**
     * Path of the lyric file that was last loaded successfully. saveLyricOffset uses it as the key
     * for the persisted offset record, and it is null after a reset or a failure.
     */
    private String lyricPath;
    /**
     * Offset read from the database for lyricPath when the download succeeds. It is added to
     * lyricOffset when syncing lyric time and when saving.
     */
    private long storedLyricOffset;

    // avatar
    private String albumArtPath;
    /**
     * Image shown as the full-screen cover. It is sent as the full_screen_avatar extra, and null
     * means the default cover.
     */
    private String fullScreenArtPath;

    // param
    private long lyricOffset;
    private boolean lyricModifying;// 是否正在修改歌词

    /**
     * Kept so that a newer toast request, or release, can unsubscribe a pending success toast
     * before it shows.
     */
    private rx.Subscription refreshSubscription;// 写真设定成功提示订阅
    /**
     * Created on first use inside the download callback and used to move LyricLock.refresh onto
     * the main thread.
     */
    private Handler mainHandler;

    /**
     * Starts the background thread on the first call only, so later calls share one looper.
     * HandlerThread.getLooper blocks until the new thread has prepared its looper.
     */
    public Looper obtainLooper() {
        if (workerThread == null) {
            workerThread = new HandlerThread(threadName,
                    Process.THREAD_PRIORITY_BACKGROUND);
            workerThread.start();
        }

        return workerThread.getLooper();
    }

    /**
     * Starts the lyric download manager and registers for EventBus avatar events right away. The
     * handler is created later, in registerReceivers.
     */
    public LyrAndAvatarOperation(Context context) {
        this.context = context;

        this.commandReceiver = new CommandReceiver();

        lyricDownloader = new LyricDownloadManager(lyricDownloadListener);
        lyricDownloader.start();

        registerEventBus();
    }

    private void registerEventBus() {
        EventBus.getDefault().register(this);
    }

    private void unregisterEventBus() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * Builds a LyricAttributes and submits a download task. A non-null wrapper means a manual
     * choice: its artist, track and lyricId are combined with the current playback info, and the
     * task is marked manual. Otherwise the current track is used, and an intent, when given,
     * overrides every field and marks the task as an auto load. If track or artist ends up empty,
     * both are split from the current display name. When track is still null, nothing is
     * submitted.
     */
    private void loadLyric(LyricRequest wrapper, Intent intent) {
        LyricAttributes lyricAttrsWrapper = null;
        boolean isAutoLoad = false;

        if (wrapper != null) {
            lyricAttrsWrapper = new LyricAttributes();

            // 设置歌词属性
            lyricAttrsWrapper.setAudioId(PlaybackServiceUtil.getAudioId());
            lyricAttrsWrapper.setArtistName(wrapper.artistName);
            lyricAttrsWrapper.setTrackName(wrapper.trackName);
            lyricAttrsWrapper.setDisplayName(PlaybackServiceUtil.getDisplayName());
            lyricAttrsWrapper.setHashValue(PlaybackServiceUtil.getHashvalue());
            lyricAttrsWrapper.setMimeType(PlaybackServiceUtil.getMimeType());
            lyricAttrsWrapper.setDuration(PlaybackServiceUtil.getNetReturnDuration());
            lyricAttrsWrapper.setManual(true);
            lyricAttrsWrapper.setLyricId(wrapper.lyricId);
        } else {
            long id = PlaybackServiceUtil.getAudioId();
            String display = PlaybackServiceUtil.getDisplayName();
            String track = PlaybackServiceUtil.getTrackName();
            String artist = PlaybackServiceUtil.getArtistName();
            String hashValue = PlaybackServiceUtil.getHashvalue();
            String mimeType = PlaybackServiceUtil.getMimeType();
            long duration = PlaybackServiceUtil.getNetReturnDuration();
            // getStringExtra returns null for absent extras, so an intent replaces display, track,
            // artist, hash and mime type even when it lacks them. The id and duration keep their
            // current values as defaults.
            if (intent != null) {
                id = intent.getLongExtra("id", id);
                display = intent.getStringExtra("display");
                track = intent.getStringExtra("track");
                artist = intent.getStringExtra("artist");
                hashValue = intent.getStringExtra("hashValue");
                mimeType = intent.getStringExtra("mineType");
                duration = intent.getLongExtra("netReturnDuration", duration);

                isAutoLoad = true;
            }

            // This fallback reads the player's display name, not the intent's display extra. The
            // split result's index 0 is used as the artist and index 1 as the track.
            if (TextUtils.isEmpty(track) || TextUtils.isEmpty(artist)) {
                if (!TextUtils.isEmpty(PlaybackServiceUtil.getDisplayName())) {
                    String[] singerAndTitle = ArtistMatcher.getInstance(context)
                            .splitArtistAndTitle(PlaybackServiceUtil.getDisplayName());

                    artist = singerAndTitle[0];
                    track = singerAndTitle[1];
                }
            }

            if (track != null) {
                // Duration fallback order: the network duration if it is positive, then the
                // player's duration if positive, then the current wrapper's track duration. For
                // example, a network duration of 0 with a player duration of 215000 gives 215000.
                // If the wrapper is null, the NullPointerException falls back to the player's
                // duration again.
                if (duration <= 0) {
                    if (PlaybackServiceUtil.getDuration() <= 0) {
                        try {
                            duration = PlaybackServiceUtil.getCurKGMusicWrapper().getTrackDuration();
                        } catch (NullPointerException e) {
                            duration = PlaybackServiceUtil.getDuration();
                        }
                    } else {
                        duration = PlaybackServiceUtil.getDuration();
                    }
                }
                lyricAttrsWrapper = new LyricAttributes();

                // 设置歌词属性
                lyricAttrsWrapper.setAudioId(id);
                lyricAttrsWrapper.setArtistName(artist);
                lyricAttrsWrapper.setTrackName(track);
                lyricAttrsWrapper.setDisplayName(display);
                lyricAttrsWrapper.setHashValue(hashValue);
                lyricAttrsWrapper.setMimeType(mimeType);
                lyricAttrsWrapper.setDuration(duration);
                lyricAttrsWrapper.setManual(false);
                lyricAttrsWrapper.setAutoLoad(isAutoLoad);
            }
        }

        if (lyricAttrsWrapper != null) {
            lyricDownloader.submitTask(new LyricDownloadTask(lyricAttrsWrapper));
        }
    }

    /**
     * Registers one local receiver for all avatar and lyric commands, then creates the worker
     * handler. The handler must exist before commands are handled, because most branches post to
     * it.
     */
    public void registerReceivers() {
        IntentFilter cmdFilter = new IntentFilter();
        cmdFilter.addAction("com.zaltatro.android.music.musicservicecommand.change_avatar");
        cmdFilter.addAction("com.zaltatro.android.music.musicservicecommand.change_avatar_full_screen");
        cmdFilter.addAction("com.zaltatro.android.music.musicservicecommand.change_avatar_album_screen");
        cmdFilter.addAction("com.zaltatro.android.music.quality_change_for_avatar");
        cmdFilter.addAction("com.zaltatro.android.ACTION_SWITCH_FULL_SCREEN_PHOTO");
        cmdFilter.addAction("com.zaltatro.android.ACTION_RESET_AVATAR");
        cmdFilter.addAction("com.zaltatro.android.ACTION_SET_CUSTOM_AVATAR");

        cmdFilter.addAction("com.zaltatro.android.music.musicservicecommand.change_lyr");
        cmdFilter.addAction("com.zaltatro.android.music.musicservicecommand.calcu_music_hash_finish");

        cmdFilter.addAction("com.zaltatro.android.music.musicservicecommand.auto_change_lyr");

        cmdFilter.addAction("com.zaltatro.android.music.metachanged");

        cmdFilter.addAction("com.zaltatro.android.music.SYNC_LYRIC_DATA");
        cmdFilter.addAction("com.zaltatro.android.music.SYNC_LYRIC");

        BroadcastHelper.registerLocalReceiver(commandReceiver, cmdFilter);
        DebugLog.logInfo("registerReceiverlry", "registerReceiverlry");

        handler = new OperationHandler(LyrAndAvatarOperation.this, obtainLooper());
    }

    /**
     * Quitting the worker thread drops any queued delayed art-reset or lyric-retry messages.
     */
    public void unregisterReceivers() {
        DebugLog.logInfo("registerReceiverlry", "unregisterReceiverlry");
        BroadcastHelper.unregisterLocalReceiver(commandReceiver);

        if (workerThread != null)
            workerThread.quit();
    }

    /**
     * Stops downloads, quits the worker looper, cancels avatar tasks and any pending toast, and
     * leaves EventBus so no more avatar events reach this object. It calls handler.getLooper, so
     * registerReceivers must have run first.
     */
    public void release() {
        if (lyricDownloader != null) {
            lyricDownloader.stop();
        }

        handler.getLooper().quit();

        AvatarTaskUtils.cancelTasks();

        cancelToast();
        unregisterEventBus();
    }

    public void setLyricLoaded(boolean isLyrLoaded) {
        lyricLoaded = isLyrLoaded;
    }

    public boolean isLyricLoaded() {
        return lyricLoaded;
    }

    public void setLyricDownloadSuccess(boolean result) {
        lyricDownloadSuccess = result;
    }

    public boolean isLyricDownloadSuccess() {
        return lyricDownloadSuccess;
    }

    public String getLyricPath() {
        return lyricPath;
    }

    public long getStoredLyricOffset() {
        return storedLyricOffset;
    }

    public String getAlbumArtPath() {
        return albumArtPath;
    }

    public void setAlbumArtPath(String albumArtPath) {
        this.albumArtPath = albumArtPath;
    }

    public String getFullScreenArtPath() {
        return fullScreenArtPath;
    }

    public void setFullScreenArtPath(String fullScreenArtPath) {
        this.fullScreenArtPath = fullScreenArtPath;
    }

    private LyricDownloadManager.DownloadListener lyricDownloadListener = new LyricDownloadManager.DownloadListener() {

        // Runs when a download begins. Only a new load clears the shared lyric slot, the success
        // flag, the path and the stored offset, so a refresh of the same song keeps its state.
        @Override
        public void onLyricReset(boolean isNewLoad) {
            if (isNewLoad) {
                GlobalVariableManager.getInstance().setLyricData(41, null);
                lyricDownloadSuccess = false;
                lyricPath = null;
                storedLyricOffset = 0;

                // 发送歌词开始加载的广播
                sendLyricStartBroadcast();
                // 歌词下载开始，分发出去
                notifyLyricEvent("com.zaltatro.android.music.lyrstartload", null);
            }
        }

        // Handles a finished download. Failure or a null result clears the lyric state, reports
        // parse errors and failure delay, and sends a fail or empty event. Success stores the
        // data, loads the stored offset for the file, syncs lyric time if the player is prepared,
        // and sends the success event. Otherwise it sends a not-prepared notice.
        @Override
        public void onDownloadResult(LyricParseResult info, RequestDelayInfo delay, boolean downloadOk, String fileName) {
            // Failure clears the shared lyric data, path and saved offset, so getters do not
            // report the previous song's lyric. downloadOk chooses fail over empty.
            if (info == null || info.failed) {
                setLyricLoaded(false);
                GlobalVariableManager
                        .getInstance()
                        .setLyricData(41,
                                null);
                lyricDownloadSuccess = false;
                lyricPath = null;
                storedLyricOffset = 0;

                // Only a parse result flagged as failed is reported with its file hash. A null
                // result carries nothing to report.
                if (info != null && info.failed) {
                    info.fileHash = MusicHashHelper.getFileHash(info.lyricPath);
                    LyricUploader sender = new LyricUploader();
                    sender.reportError(1200016, sender.buildLyricInfoJson(info));
                }

                if (downloadOk) {
                    notifyLyricEvent("com.zaltatro.android.music.lyrloadfail", fileName);
                } else {
                    notifyLyricEvent("com.zaltatro.android.music.lyrloadempty", fileName);
                }

                // The statistics reporter is created on first use, in whichever branch needs it
                // first.
                if (delayController == null) {
                    delayController = new StatisticsReporter(KGCommonApplication.getAppContext());
                }
                // 上报失败延时信息
                delayController.reportFailureDelay(delay);

            } else {
                // 保存歌词数据
                GlobalVariableManager.getInstance().setLyricData(41, info.lyricData);
                // A result that is not failed can still carry null lyric data. In that case it is
                // reported as a failure delay, and no refresh broadcast is sent.
                lyricDownloadSuccess = (info.lyricData != null);

                if (lyricDownloadSuccess) {
                    refreshLyricData();

                    sendLyricRefreshBroadcast();

                    lyricPath = info.lyricPath;
                    CacheRecord cacheItem = LyricOffsetDao
                            .queryLyricOffset(lyricPath);
                    // With no saved record for this file, storedLyricOffset keeps its current
                    // value, which onLyricReset sets to 0 for a new load.
                    if (cacheItem != null) {
                        storedLyricOffset = cacheItem.getOffset();
                    }

                    // 上报
                    if (delayController == null) {
                        delayController = new StatisticsReporter(KGCommonApplication.getAppContext());
                    }
                    delayController.reportSuccessDelay(delay);
                } else {
                    if (delayController == null) {
                        delayController = new StatisticsReporter(KGCommonApplication.getAppContext());
                    }
                    delayController.reportFailureDelay(delay);
                }

                // Lyric time can only be synced against a prepared data source. Otherwise only the
                // not-prepared APM notice goes out.
                boolean isPrepared = PlaybackServiceUtil.isDataSourcePrepared();
                if (isPrepared) {
                    long playPos = 0;
                    try {
                        playPos = PlaybackServiceUtil.getCurrentPosition();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Effective lyric time is the play position plus both offsets. For example,
                    // position 10000, stored 300 and user -100 gives 10200. A failed position read
                    // leaves playPos at 0.
                    long adjustPos = playPos + storedLyricOffset + lyricOffset;
                    LyricLock.getInstance().syncTime(adjustPos);

                    if (mainHandler == null)
                        mainHandler = new Handler(Looper.getMainLooper());

                    // The refresh is posted to the main looper because LyricLock drives the lyric
                    // display, while this callback may run on another thread.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            DebugLog.logError("xhc", "LyricDownload refresh onMainThread " + (Looper.myLooper() == Looper.getMainLooper()));

                            // 在主线程刷新歌词显示
                            LyricLock.getInstance().refresh();
                        }
                    });

                    notifyLyricEvent("com.zaltatro.android.music.lyrloadsuccess", fileName);
                } else {
                    notifyLyricNotPrepared(fileName);
                }
            }
        }

        /**
         * 检查是否与当前歌曲匹配 Y：结果匹配 N：不匹配
         */
        @Override
        public boolean isCurrentSong(String displayName) {
            // The current name is normalised with formatDisplayName before comparing. The result
            // is true only when a non-empty candidate name equals it.
            String d = PlaybackServiceUtil.getDisplayName();
            d = LyricAttributes.formatDisplayName(d);
            boolean result = false;

            if (!TextUtils.isEmpty(displayName)) {
                // While no song name is available yet, the candidate name is stored and a retry is
                // scheduled 5 seconds later. An earlier pending retry is removed, so only the
                // latest one fires. The pendingLyricKey check stops repeated calls for the same
                // name from pushing the retry back each time.
                if (TextUtils.isEmpty(d) && !pendingLyricKey.equals(displayName)) {
                    pendingLyricKey = displayName;

                    handler.removeMessages(OperationHandler.WHAT_LYRIC_REQUEST);
                    Message msg = handler.obtainMessage();
                    msg.obj = displayName;
                    msg.what = OperationHandler.WHAT_LYRIC_REQUEST;
                    handler.sendMessageDelayed(msg, OperationHandler.DELAY_MILLISECOND_FOR_LYRIC_REQUEST);
                }

                result = displayName.equals(d);
            }

            return result;
        }

    };
    /**
     * Created lazily by the download callback and shared by its success and failure reports.
     */
    private DelayRequestScheduler delayController;
    private boolean lyricLoaded = false;
    /**
     * Starts as a non-null string, so the equals call in isCurrentSong never sees a null receiver.
     * It holds the last name that a delayed lyric retry was scheduled for.
     */
    private String pendingLyricKey = "";

    class CommandReceiver extends BroadcastReceiver {

        /**
         * Dispatches by action, and for two commands also by the command extra. Lyric loads are
         * posted to the worker thread. Avatar requests and shared-state changes run directly on
         * the receiving thread.
         */
        @Override
        public void onReceive(Context context, final Intent intent) {
            String action = intent.getAction();
            String cmd = intent.getStringExtra("command");
            DebugLog.logDebug("LyrAndAvatarOperation", "action:" + action);

            // Both artist and track must be non-empty for a manual load with the given lyric id.
            // Otherwise the current track is loaded automatically.
            if ("com.zaltatro.android.music.musicservicecommand.change_lyr".equals(action)
                    || "changelyr".equals(cmd)) {
                final String artist = intent.getStringExtra("artist_name");
                final String track = intent.getStringExtra("track_name");
                final String lyricId = intent.getStringExtra("lyr_id");
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!TextUtils.isEmpty(artist) && !TextUtils.isEmpty(track)) {
                            loadLyric(new LyricRequest(artist, track, lyricId), null);
                        } else {
                            loadLyric(null, null);
                        }
                    }
                });
            } else if ("com.zaltatro.android.music.musicservicecommand.auto_change_lyr".equals(action)) {
                // 自动加载歌词
                String displayName = intent.getStringExtra("display");
                if (!TextUtils.isEmpty(displayName))
                    LyricDownloaderApm.getInstance().begin(displayName);

                // Clears the shared lyric data and marks lyrics as loaded before the posted load
                // runs. The final intent is captured so loadLyric can read its extras on the
                // worker thread.
                GlobalVariableManager.getInstance().setLyricData(41, null);
                setLyricLoaded(true);
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        loadLyric(null, intent);
                    }
                });
            } else if ("com.zaltatro.android.music.musicservicecommand.calcu_music_hash_finish"
                    .equals(action)) {
                String hash = intent.getStringExtra("hash");
                String path = intent.getStringExtra("fileName");

                AvatarTaskApm avatarTaskApm = new AvatarTaskApm(System.currentTimeMillis());

                // A new APM record is started here, because this request is triggered by the hash
                // finishing, not by a track change.
                AvatarRequestManager.getInstance().requestLocalAvatar(hash, path, avatarTaskApm);
            } else if ("com.zaltatro.android.music.musicservicecommand.change_avatar".equals(action)
                    || "changeavatar".equals(cmd)) {
                final String artist = intent.getStringExtra("artist_name");
                final String track = intent.getStringExtra("track_name");
                final String hash = intent.getStringExtra("hash");
                // Missing author ids default to 0.
                int authorId = intent.getIntExtra("author_id", 0);
                int originAuthorId = intent.getIntExtra("origin_author_id", 0);

                AvatarRequestManager.getInstance().requestByTrack(artist, track, hash, authorId, originAuthorId, false);
            } else if ("com.zaltatro.android.music.musicservicecommand.change_avatar_full_screen".equals(action)) {
                String artist = intent.getStringExtra("artist_name");
                String track = intent.getStringExtra("track_name");
                int authorId = intent.getIntExtra("author_id", 0);
                int originAuthorId = intent.getIntExtra("origin_author_id", 0);
                String hash = intent.getStringExtra("hash");
                String lastCustomPath = intent.getStringExtra("last_custom_path");
                ArrayList<String> previewUrls = intent.getStringArrayListExtra("preview_urls");
                long beginTime = intent.getLongExtra("apm_begin_time", 0);
                DebugLog.logInfo("vz-apm-LyrAndAvatarOperation", "切换模式 CHANGE_AVATAR_FULL_SCREEN_ACTION "+beginTime);
                AvatarTaskApm taskApm = null;
                // A task APM is attached only when the sender supplied a positive begin time.
                // Otherwise a null APM is passed on.
                if (beginTime > 0) {
                    taskApm = new AvatarTaskApm(beginTime);
                }

                // In Album and FullScreen modes the request is made straight away. In None mode
                // the full-screen cache is cleared and the full-screen reset is queued without
                // delay before the request. Any other cover type makes no request.
                switch (PlayerState.getCoverType()) {
                    case Album:
                    case FullScreen:
                        AvatarRequestManager.getInstance().requestWithCustomAvatar(artist, track, hash, authorId,
                                originAuthorId, lastCustomPath, previewUrls, taskApm);
                        break;
                    case None:
                        FullAvatarManager.getInstance().clear();// 每次切换都清理全屏缓存
                        handler.sendEmptyMessage(OperationHandler.WHAT_FULL_SCREEN_ART);
                        AvatarRequestManager.getInstance().requestWithCustomAvatar(artist, track, hash, authorId,
                                originAuthorId, lastCustomPath, previewUrls, taskApm);
                        break;
                }
            } else if ("com.zaltatro.android.music.metachanged".equals(action)) { // 变歌了
                // A track change clears the lyric state and tells lyric views that a load is
                // starting, before the new lyric download arrives through auto_change_lyr or a
                // manual request.
                setLyricLoaded(false);
                GlobalVariableManager.getInstance().setLyricData(
                        41, null);
                sendLyricStartBroadcast();

                long beginTime = System.currentTimeMillis();
                DebugLog.logInfoAll("vz-apm-LyrAndAvatarOperation", "META_CHANGED beginTime " + beginTime);

                FullAvatarManager.getInstance().clear();// 每次切换都清理全屏缓存
                // Both art resets are delayed by 2 seconds and act as a timeout. If a ready event
                // for the new track arrives first, the onEvent handlers remove the pending
                // message, so the default cover appears only when no new art comes in time.
                handler.removeMessages(OperationHandler.WHAT_ALBUM_ART);
                handler.sendEmptyMessageDelayed(OperationHandler.WHAT_ALBUM_ART,
                        OperationHandler.DELAY_MILLISECOND_FOR_AVATAR_REQUEST);

                handler.removeMessages(OperationHandler.WHAT_FULL_SCREEN_ART);
                handler.sendEmptyMessageDelayed(OperationHandler.WHAT_FULL_SCREEN_ART,
                        OperationHandler.DELAY_MILLISECOND_FOR_AVATAR_REQUEST);

                AvatarTaskApm avatarTaskApm = new AvatarTaskApm(beginTime);

                AvatarRequestManager.getInstance().requestCurrentTrack(true, avatarTaskApm);
            } else if ("com.zaltatro.android.music.SYNC_LYRIC_DATA".equals(action)) {
                // Republishes the lyric data that is already held, and only when some exists. It
                // does not start a download.
                if (GlobalVariableManager.getInstance().getLyricData(41) != null) {
                    refreshLyricData();
                    sendLyricRefreshBroadcast();
                }
            } else if ("com.zaltatro.android.ACTION_SWITCH_FULL_SCREEN_PHOTO".equals(action)) {// 替换全屏封面
                String imagePath = FullAvatarManager.getInstance().getAvatarPath();
                // The cached full-screen image is used only if its file is still on disk. The
                // pending full-screen reset is cancelled so it cannot blank the new image.
                if (!TextUtils.isEmpty(imagePath) && FileUtils.pathExists(imagePath)) {
                    handler.removeMessages(OperationHandler.WHAT_FULL_SCREEN_ART);
                    setFullScreenArtPath(imagePath);

                    notifyLyricEvent("com.zaltatro.android.music.avatarfullscreenchanged", null);
                }
            } else if ("com.zaltatro.android.ACTION_RESET_AVATAR".equals(action)) {// 恢复默认
                // The album art is cleared immediately. The full-screen art is cleared and its
                // reset is also queued 2 seconds later, so the default shows unless refreshAvatar
                // delivers a new image first.
                setAlbumArtPath(null);
                notifyLyricEvent("com.zaltatro.android.music.avatarchanged", null);
                notifyLyricEvent("com.zaltatro.android.music.notificationavatarchanged", null);

                setFullScreenArtPath(null);
                FullAvatarManager.getInstance().clear();// 每次切换都清理全屏缓存
                handler.removeMessages(OperationHandler.WHAT_FULL_SCREEN_ART);
                handler.sendEmptyMessageDelayed(OperationHandler.WHAT_FULL_SCREEN_ART,
                        OperationHandler.DELAY_MILLISECOND_FOR_AVATAR_REQUEST);

                AvatarRequestManager.getInstance().refreshAvatar();
            } else if ("com.zaltatro.android.music.quality_change_for_avatar".equals(action)) {
                AvatarRequestManager.getInstance().clearLastQuery();
            }
        }
    }

    /**
     * Static class with a weak reference, so queued delayed messages do not keep the operation
     * object alive. Messages that arrive after it has been collected are ignored.
     */
    private static class OperationHandler extends Handler {
        /**
         * Grace period before album or full-screen art falls back to the default.
         */
        private static final int DELAY_MILLISECOND_FOR_AVATAR_REQUEST = 2000;
        /**
         * Wait before retrying a lyric load for a name that was reported while the current song
         * name was still empty.
         */
        private static final int DELAY_MILLISECOND_FOR_LYRIC_REQUEST = 5000;

        private static final int WHAT_LYRIC_REQUEST = 1;

        private static final int WHAT_ALBUM_ART = 11;
        private static final int WHAT_FULL_SCREEN_ART = 10;

        private WeakReference<LyrAndAvatarOperation> operationRef;

        public OperationHandler(LyrAndAvatarOperation operation, Looper looper) {
            super(looper);
            operationRef = new WeakReference<LyrAndAvatarOperation>(operation);
        }

        @Override
        public void handleMessage(Message msg) {
            LyrAndAvatarOperation op = operationRef.get();
            if (op != null) {
                switch (msg.what) {
                    case WHAT_LYRIC_REQUEST:
                        // 延时后若当前歌曲未变，重新加载歌词
                        String key = (String) msg.obj;
                        String display = PlaybackServiceUtil.getDisplayName();
                        // The retry loads lyrics only if the player's display name now equals the
                        // stored name, so a song that changed during the 5-second wait is skipped.
                        if (key.equals(display)) {
                            op.loadLyric(null, null);
                        }
                        break;
                    case WHAT_ALBUM_ART:
                        op.resetAvatar();
                        break;
                    case WHAT_FULL_SCREEN_ART:
                        op.resetFullScreenAvatar();
                        break;
                }
            }
        }

    }

    /**
     * Holds the values from a manual lyric change command. loadLyric treats its presence as the
     * signal for a manual load.
     */
    private static class LyricRequest {
        public String artistName;
        public String trackName;
        public String lyricId;

        public LyricRequest(String artistName, String trackName, String lyricId) {
            this.artistName = artistName;
            this.trackName = trackName;
            this.lyricId = lyricId;
        }
    }

    /**
     * 在工作线程发送变化广播
     */
    private void notifyLyricEvent(String action, String apmData) {
        // Every event goes through the worker handler, so sendChangeBroadcast runs off the
        // caller's thread and always with apmKey 0.
        postLyricEvent(action, true, apmData);
    }

    /**
     * With broadcast false nothing is sent, and every caller shown here passes true.
     */
    private void postLyricEvent(final String what, boolean broadcast, final String apmData) {
        if (broadcast) {
            handler.post(new Runnable() {

                @Override
                public void run() {
                    sendChangeBroadcast(what, 0, apmData);
                }
            });
        }
    }

    /**
     * Builds the broadcast from the current track id, artist and track, then adds extras that
     * depend on the action. Avatar actions carry the bar path, the full-screen action carries its
     * path and a positive apmKey, and lyric actions carry lyric APM data. The full-screen change
     * is also dispatched through EventDispatcher before it is broadcast.
     */
    private void sendChangeBroadcast(String what, int apmKey, String apmData) {
        Intent intent = new Intent(what);
        long id = PlaybackServiceUtil.getAudioId();
        String artist = PlaybackServiceUtil.getArtistName();
        String track = PlaybackServiceUtil.getTrackName();

        intent.putExtra("id", id);
        intent.putExtra("artist", artist);
        intent.putExtra("track", track);
        if (("com.zaltatro.android.music.avatarchanged".equals(what) || "com.zaltatro.android.music.notificationavatarchanged".equals(what))) {
            intent.putExtra("bar_avatar", getAlbumArtPath());
        }

        boolean sender2Full = "com.zaltatro.android.music.avatarfullscreenchanged"
                .equals(what);
        if (sender2Full) {
            intent.putExtra("full_screen_avatar", getFullScreenArtPath());
            if (apmKey > 0) {
                intent.putExtra("apm_key", apmKey);
                DebugLog.logError("vz-apm-LyrAndAvatarOperation", "notifySimpleChange " + apmKey);
            }

        }

        // An empty lyric is broadcast as a fail action with the lyrc_empty flag. The APM check
        // below tests the original what, so empty results still get lyric APM data.
        if ("com.zaltatro.android.music.lyrloadempty".equals(what)) {
            intent.setAction("com.zaltatro.android.music.lyrloadfail");
            intent.putExtra("lyrc_empty", true);
        }

        if (!TextUtils.isEmpty(apmData) && ("com.zaltatro.android.music.avatarchanged".equals(what) || sender2Full))
            intent.putExtra("download_apm", AvatarDownloadApm.getInstance().remove(apmData));

        if (("com.zaltatro.android.music.lyrloadsuccess".equals(what)
                || "com.zaltatro.android.music.lyrloadempty".equals(what)
                || "com.zaltatro.android.music.lyrloadfail".equals(what)) && !TextUtils.isEmpty(apmData)) {
            intent.putExtra("download_apm", LyricDownloaderApm.getInstance().getDownloadApm(apmData));
        }

        // 全屏写真变化时分发事件
        if (sender2Full) {
            EventDispatcher.getInstance().dispatch((short) 1, intent.getExtras());
        }

        BroadcastHelper.sendBroadcast2(intent);
    }


    /*------------------------- 歌词调整逻辑-----------------------------*/

    // 设置当前歌词的偏移(当调整当前歌词时)
    public void setLyricOffset(long timeOffset) {
        lyricOffset = timeOffset;
    }

    public long getLyricOffset() {
        return lyricOffset;
    }

    // 调整当前歌词的偏移时间(当调整当前歌词时)
    public void adjustLyricOffset(long timeOffset) {
        // Adds to the session offset. For example, calls of +100 and then -50 leave lyricOffset at
        // 50.
        lyricOffset += timeOffset;
    }

    // 当前歌词是否正在被修改
    public boolean isLyricModifying() {
        return lyricModifying;
    }

    // 设置当前歌词为正在修改
    public void setLyricModifying(boolean value) {
        lyricModifying = value;
    }

    /**
     * Persists the offset for the current lyric file; nothing happens when no lyric path is set.
     * An existing record is updated to stored plus session offset, for example 300 + (-100) = 200.
     * A new record stores only the session offset, because there is no stored offset to add.
     */
    public void saveLyricOffset() {
        String lyricPath = getLyricPath();
        if (!TextUtils.isEmpty(lyricPath)) {
            CacheRecord item = LyricOffsetDao.queryLyricOffset(lyricPath);
            if (item != null) {
                long newOffset = getStoredLyricOffset() + getLyricOffset();
                LyricOffsetDao.updateLyricOffset(item.getId(), newOffset);
            } else {
                item = new CacheRecord();
                item.setPath(lyricPath);
                item.setOffset(getLyricOffset());
                LyricOffsetDao.insertLyricOffset(item);
            }

        }
    }

    /**
     * 通知UI歌词内容有变化
     */
    private void refreshLyricData() {
        // Copies the shared lyric data into LyricLock before the data-changed broadcast, so
        // receivers read the new lyrics.
        LyricData lyricData = GlobalVariableManager.getInstance().getLyricData(41);
        LyricLock.getInstance().setLyricData(lyricData);

        Intent dataIntent = new Intent(LyricRefreshHandle.ACTION_LYRIC_DATA_CHANGED);
        BroadcastHelper.sendBroadcast2(dataIntent);
    }

    /**
     * 发送一个歌词准备开始加载的广播
     */
    private void sendLyricStartBroadcast() {
        BroadcastHelper.sendBroadcast2(new Intent(LyricRefreshHandle.ACTION_LYRIC_START_LOAD));
    }

    /**
     * 歌词数据刷新后发送广播
     */
    private void sendLyricRefreshBroadcast() {
        BroadcastHelper.sendBroadcast2(new Intent(LyricRefreshHandle.ACTION_LYRIC_REFRESH));
    }

    /**
     * Sends the not-prepared notice only when an APM record exists for the key. Without one,
     * nothing is broadcast.
     */
    private void notifyLyricNotPrepared(String key) {
        LyricDownloaderApm lyricDownloaderApm = LyricDownloaderApm.getInstance();
        LyricDownloaderApm.LyricApm info = lyricDownloaderApm.getApm(key);
        if (info != null) {
            Intent intent = new Intent("action_music_not_prepare");
            intent.putExtra("apm", info);
            BroadcastHelper.sendBroadcast2(intent);
        }
    }

    /**
     * 全屏写真加载成功回调
     */
    public void onEvent(AvatarReadyEvent event) {
        // EventBus calls this by its onEvent name after registerEventBus. It settles APM and delay
        // state, cancels the pending full-screen reset, and stores the new path. In Album cover
        // mode a non-empty path also becomes the bar avatar. The full-screen broadcast is sent
        // synchronously with its apmKey, unlike notifyLyricEvent, which always sends 0.
        if (event == null)
            return;

        if (DebugLog.isDebugEnabled() && event.getAvatarTaskApm() != null) {
            DebugLog.logInfo("AvatarApm", event.getAvatarTaskApm().toString());
        }

        String apmData = handleAvatarShowApm(event);
        int apmKey = applyAvatarApm(event);
        handler.removeMessages(OperationHandler.WHAT_FULL_SCREEN_ART);

        setFullScreenArtPath(event.getDefaultPath());

        if (PlayerState.getCoverType() == CoverStyle.CoverType.Album && !TextUtils.isEmpty(event.getDefaultPath())) {
            setAlbumArtPath(event.getDefaultPath());
            notifyLyricEvent("com.zaltatro.android.music.avatarchanged", apmData);
            notifyLyricEvent("com.zaltatro.android.music.notificationavatarchanged", null);
        }

        sendChangeBroadcast("com.zaltatro.android.music.avatarfullscreenchanged", apmKey, apmData);

        showSetAvatarToast(event.isShowToast());
    }

    // 展示设置头像toast成功
    private void showSetAvatarToast(boolean isShow) {
        // Any earlier toast subscription is cancelled first, so two quick updates do not both show
        // the message.
        cancelToast();

        // observeOn moves the toast to the main thread. A false value still completes the
        // subscription but shows nothing.
        refreshSubscription = rx.Observable.just(isShow)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new rx.functions.Action1<Boolean>() {
                    @Override
                    public void call(Boolean show) {
                        if (show) {
                            KGCommonApplication.showMsg("写真设定成功", AppResources.DrawableIds.common_toast_succeed);
                        }
                    }
                });
    }

    private void cancelToast() {
        if (refreshSubscription != null && !refreshSubscription.isUnsubscribed()) {
            refreshSubscription.unsubscribe();
        }
    }

    /**
     * 写真封面加载成功回调
     */
    public void onEvent(AvatarSmallReadyEvent event) {
        // An empty path is stored as null, so receivers of the bar_avatar extra see null rather
        // than an empty string.
        if (event == null)
            return;

        if (DebugLog.isDebugEnabled() && event.getAvatarTaskApm() != null) {
            DebugLog.logInfo("AvatarApm", event.getAvatarTaskApm().toString());
        }

        String apmData = handleAvatarChangeApm(event);
        // Cancels the delayed album-art reset scheduled on track change or reset, because real art
        // has arrived.
        handler.removeMessages(OperationHandler.WHAT_ALBUM_ART);
        setAlbumArtPath(TextUtils.isEmpty(event.getPath()) ? null : event.getPath());

        notifyLyricEvent("com.zaltatro.android.music.avatarchanged", apmData);
        notifyLyricEvent("com.zaltatro.android.music.notificationavatarchanged", null);
    }

    /**
     * Runs from the delayed WHAT_ALBUM_ART message when no small avatar arrived within the grace
     * period.
     */
    private void resetAvatar() {
        setAlbumArtPath(null);
        notifyLyricEvent("com.zaltatro.android.music.avatarchanged", null);
        notifyLyricEvent("com.zaltatro.android.music.notificationavatarchanged", null);
    }

    /**
     * Runs from the delayed WHAT_FULL_SCREEN_ART message, or straight away in None cover mode.
     */
    private void resetFullScreenAvatar() {
        setFullScreenArtPath(null);
        notifyLyricEvent("com.zaltatro.android.music.avatarfullscreenchanged", null);
    }

    /**
     * Returns the APM key, or 0 when the event has no task APM. A time range is recorded only when
     * both the key and the begin time are positive. It ends at the current elapsedRealtime. An
     * album error code takes precedence when album is selected, and the full-screen error code is
     * used only otherwise.
     */
    private int applyAvatarApm(AvatarReadyEvent event) {
        int apmKey = 0;
        AvatarTaskApm apm = event.getAvatarTaskApm();
        if (apm != null) {
            apmKey = apm.getApmKey();
            if (apm.getApmKey() > 0 && apm.getBeginRequestTime() > 0) {
                AvatarFullScreenApm.AvatarApmData apmData = AvatarFullScreenApm.getInstance()
                        .setTimeRange(apm.getApmKey(), apm.getBeginRequestTime(), SystemClock.elapsedRealtime());
                if (apmData != null) {
                    if (apm.isAlbumSelected() && apm.getAlbumErrorCode() > 0) {
                        apmData.setError(apm.getAlbumErrorCode());
                    } else if (apm.isFullSelected() && apm.getFullErrorCode() > 0) {
                        apmData.setError(apm.getFullErrorCode());
                    }
                }
            }

            AvatarFullScreenApm.getInstance().addKeyValue(apmKey, "hash", String.valueOf(apm.getAuthorId()));
            AvatarFullScreenApm.getInstance().addKeyValue(apmKey, "sap", String.valueOf(apm.isAuto() ? 1 : 2));
            DebugLog.logError("vz-apm-LyrAndAvatarOperation", "mAvatarFullScreenListener.onShowAvatar apmKey " + apm.toString());
        }
        return apmKey;
    }

    /**
     * Success means the event's default path exists on disk. The returned label is always the
     * full-screen label, even when the album source was selected. The selected source decides
     * which delay type is enabled or disabled and which label is finished or failed.
     */
    private String handleAvatarShowApm(AvatarReadyEvent event) {
        String path = event.getDefaultPath();
        String apmData = "";

        AvatarTaskApm taskApm = event.getAvatarTaskApm();

        boolean isSuccess = FileUtils.pathExists(path);
        if (taskApm != null) {
            apmData = taskApm.getFullLabel();


            if (taskApm.isAlbumSelected()) {
                if (isSuccess) {
                    AvatarRequestDelayManager.getInstance().disableType60Delay(event.getRequestDelay());
                    AvatarDownloadApm.getInstance().finish(taskApm.getAlbumLabel());
                } else {
                    // A non-null request delay shows that a network request was actually made, and
                    // only then is the album delay enabled on failure.
                    if (event.getRequestDelay() != null) {  // 发出请求了
                        AvatarRequestDelayManager.getInstance().enableType60Delay(event.getRequestDelay());
                    }

                    AvatarDownloadApm.getInstance().fail(taskApm.getAlbumLabel(), taskApm.getAlbumErrorCode());
                }
            } else if (taskApm.isFullSelected()) {
                if (isSuccess) {
                    AvatarRequestDelayManager.getInstance().disableType45Delay(event.getRequestDelay());
                    AvatarDownloadApm.getInstance().finish(taskApm.getFullLabel());
                } else {
                    AvatarRequestDelayManager.getInstance().enableType45Delay(event.getRequestDelay());
                    AvatarDownloadApm.getInstance().fail(taskApm.getFullLabel(), taskApm.getFullErrorCode());
                }
            }

        }

        return apmData;
    }

    /**
     * Same pattern as handleAvatarShowApm for the small cover. Existence of the path decides
     * finish and disable versus fail and enable, and the small label is returned. An event without
     * a task APM returns an empty string.
     */
    private String handleAvatarChangeApm(AvatarSmallReadyEvent event) {
        String path = event.getPath();
        String apmData = "";
        AvatarTaskApm taskApm = event.getAvatarTaskApm();

        boolean isSuccess = FileUtils.pathExists(path);
        if (taskApm != null) {
            apmData = taskApm.getSmallLabel();

            if (isSuccess) {
                AvatarDownloadApm.getInstance().finish(taskApm.getSmallLabel());
                AvatarRequestDelayManager.getInstance().disableType46Delay(event.getRequestDelay());
            } else {
                AvatarDownloadApm.getInstance().fail(taskApm.getSmallLabel(), taskApm.getSmallErrorCode());
                AvatarRequestDelayManager.getInstance().enableType46Delay(event.getRequestDelay());
            }
        }

        return apmData;
    }
}
