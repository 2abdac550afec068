/*
 * Tracks offline downloads of playlist songs and reports their progress to listeners and over
 * broadcasts. Download callbacks and network or login broadcasts feed a single background Handler,
 * which coalesces status refreshes, retries failed files and sends the state and finish
 * broadcasts. Per-playlist tallies of known hashes, downloaded files and failed files are shared
 * between the callback and the retry path, and both touch them under the listeners lock. A failed
 * file ends up either counted as failed, stopping every offline task, or retried after a delay.
 * Once a playlist's downloaded plus failed counts reach its hash count, a finish report is sent.
 * The instance must come from getInstance so the static handler and context exist before any
 * callback or receiver uses them.
 */
package com.zaltatro.android.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.os.StatFs;
import android.text.TextUtils;

import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.android.common.entity.PlaylistMusic;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.entity.SongQuality;
import com.zaltatro.common.filemanager.DownloadCallback;
import com.zaltatro.common.filemanager.FileManagerFacade;
import com.zaltatro.common.filemanager.database.FileDao;
import com.zaltatro.common.filemanager.database.FileHolderDao;
import com.zaltatro.common.filemanager.entity.FileDownloadState;
import com.zaltatro.common.filemanager.entity.FileHolder;
import com.zaltatro.common.filemanager.entity.FileHolderType;
import com.zaltatro.common.filemanager.entity.KGDownloadingInfo;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.common.filemanager.entity.KGFileDownloadInfo;
import com.zaltatro.common.filemanager.service.facade.FileServiceFacade;
import com.zaltatro.common.receiver.BroadcastHelper;
import com.zaltatro.common.settings.PlayerPrefs;
import com.zaltatro.common.utils.AppInfoUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.database.KGPlayListDao;
import com.zaltatro.framework.database.PlaylistSongDao;
import com.zaltatro.framework.scan.ScanUtil;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.concurrent.ConcurrentHashMap;

public class OfflineManager {
    private static OfflineManager instance;
    /**
     * Static, yet assigned in the constructor. Every message the class posts goes through it to
     * the HandlerThread built in getInstance.
     */
    private static OfflineHandler handler;
    private static Context context;
    /**
     * Snapshot of the offline network preference taken at construction. The receiver compares the
     * live preference against it, so tasks restart only on a real change.
     */
    private int offlineNetType;

    /**
     * Quality used by removeOfflineMusic to rebuild a file key from a song hash. The constructor
     * overwrites it from the default-version preference.
     */
    private static SongQuality quality = SongQuality.QUALITY_HIGH;
    /**
     * Boxed status values stored in playlistStatus. They are compared with equals, not ==.
     */
    private static final Integer STATUS_NONE = 0;
    private static final Integer STATUS_DONE = 1;
    private static final Integer STATUS_DOWNLOADING = 2;
    private static final Integer STATUS_UNKNOWN = 3;
    private boolean offlineInitialized = false;

    /**
     * Song hashes known per playlist id. countNotDownloaded and checkPlaylistDone use the list
     * size as the playlist's total.
     */
    private Map<Long, ArrayList<String>> playlistHashes = null;
    /**
     * Succeeded downloads per playlist id, raised by the success callback.
     */
    private Map<Long, Integer> downloadedCounts = null;
    /**
     * Failed downloads per playlist id, raised for error 13 and when retries run out.
     */
    private Map<Long, Integer> failedCounts = null;

    /**
     * Retry attempts per file id. Nothing in this class ever clears an entry, so a file that has
     * used up its attempts stays over the limit for the life of the instance.
     */
    private HashMap<Long, Integer> retryCounts = new HashMap<Long, Integer>();

    /**
     * Receives progress and state changes for download jobs and turns them into listener calls,
     * tally updates, retries and status refreshes.
     */
    private final DownloadCallback fileCallback = new DownloadCallback.Stub() {

        @Override
        public void onProgressChanged(long jobID, KGDownloadingInfo downloadingInfo) throws RemoteException {
            String hashValue = downloadingInfo.getHashValue();
            DebugLog.info("BLUE-OfflineManager", "offline " + hashValue + " " + downloadingInfo.getDownloadedSize() + "/" + downloadingInfo.getFileSize());
            // Listener notification runs under this lock, the same one the retry path holds while
            // it changes the failure tallies.
            synchronized (listeners) {
                Iterator<WeakReference<OfflineListener>> iterator = listeners.iterator();
                while (iterator.hasNext()) {
                    final OfflineListener listener = iterator.next().get();
                    // Weakly held listeners that were already collected are skipped but stay in
                    // the list.
                    if (listener != null) {
                        listener.onTaskProgress(hashValue);
                    }
                }
            }
            // Asks for a status refresh in two seconds. Handler case 1003 drops any other pending
            // 1003, so a burst of progress events collapses into a single refresh.
            handler.sendEmptyMessageDelayed(1003, 2000);
        }

        @Override
        public void onStateChanged(long jobID, KGDownloadingInfo downloadingInfo, int error) {
            String hashValue = downloadingInfo.getHashValue();
            FileDownloadState state = downloadingInfo.getState();
            DebugLog.info("BLUE-OfflineManager", "onStateChanged: " + hashValue + " - " + state);
            synchronized (listeners) {
                Iterator<WeakReference<OfflineListener>> iterator = listeners.iterator();
                switch(state){
                case FILE_DOWNLOAD_STATE_DOWNLOADING:
                    while (iterator.hasNext()) {
                        final OfflineListener listener = iterator.next().get();
                        if (listener != null) {
                            listener.onTaskProgress(hashValue);
                        }
                    }
                    break;
                // On success, the file is marked as present in the scan cache and counted against
                // the playlist that owns its music hash. That playlist is then checked for
                // completion.
                case FILE_DOWNLOAD_STATE_SUCCEEDED:
                    while (iterator.hasNext()) {
                        final OfflineListener listener = iterator.next().get();
                        if (listener != null) {
                            listener.onTaskStateChanged(hashValue, true);
                        }
                    }
                    ScanUtil.FileStateCache.putExistState(downloadingInfo.getFileKey(), true);
                    long listId = findPlaylistId(downloadingInfo.getMusicHash());
                    if (downloadedCounts.containsKey(listId)) {
                        int size = downloadedCounts.get(listId);
                        downloadedCounts.put(listId, size + 1);
                    } else {
                        downloadedCounts.put(listId, 1);
                    }
                    checkPlaylistDone(listId);
                    break;
                // After listeners hear of the failure, the error code picks the path. Error 13
                // counts as a permanent failure, 7 stops everything and reports reason 2, and 105
                // does the same with reason 3 but only when free space is low. Any other code, or
                // 105 with enough space, schedules a retry in 60 seconds if the network allowed by
                // the preference is up.
                case FILE_DOWNLOAD_STATE_FAILED:
                    while (iterator.hasNext()) {
                        final OfflineListener listener = iterator.next().get();
                        if (listener != null) {
                            listener.onTaskStateChanged(hashValue, false);
                        }
                    }
                    if (error == 13) {
                        DebugLog.warn("BLUE-OfflineManager", "got a music not on cloud");
                        ScanUtil.FileStateCache.putFileType(downloadingInfo.getFileKey(), 1);
                        long listid = findPlaylistId(downloadingInfo.getMusicHash());
                        if (failedCounts.containsKey(listid)) {
                            int size = failedCounts.get(listid);
                            failedCounts.put(listid, size + 1);
                        } else {
                            failedCounts.put(listid, 1);
                        }
                        checkPlaylistDone(listid);
                    }else if (error == 7) {
                        stopAllTasks();
                        DebugLog.warn("BLUE-OfflineManager", "FileManagerErrorCode.SPACE_NOT_ENOUGH, stopping all the offline tasks");
                        ScanUtil.FileStateCache.putFileType(downloadingInfo.getFileKey(), 2);
                        long playlistId = findPlaylistId(downloadingInfo.getMusicHash());
                        // The report carries how many of the playlist's known hashes are still not
                        // counted as downloaded.
                        sendFailReport(2, countNotDownloaded(playlistId));
                    }else if (error == 105 && !isSpaceEnough()) {
                        stopAllTasks();
                        DebugLog.warn("BLUE-OfflineManager", "FileManagerErrorCode.ENGINE_CANT_WRITE_FILE & space not much, stopping all the offline tasks");
                        ScanUtil.FileStateCache.putFileType(downloadingInfo.getFileKey(), 3);
                        long playlistId = findPlaylistId(downloadingInfo.getMusicHash());
                        sendFailReport(3, countNotDownloaded(playlistId));
                    } else if (isNetworkAvailable()) {
                        // The retry message carries the file id as obj. The file key and music
                        // hash go in the bundle, which case 1004 reads once the retry limit is
                        // passed.
                        Message msg = Message.obtain();
                        msg.what = 1004;
                        msg.obj = new Long(downloadingInfo.getFileId());
                        Bundle b = new Bundle();
                        b.putString("filekey", downloadingInfo.getFileKey());
                        b.putString("musicHash", downloadingInfo.getMusicHash());
                        msg.setData(b);
                        handler.removeMessages(msg.what, msg.obj);
                        handler.sendMessageDelayed(msg, 60000);
                    }
                    // Every failure, whichever branch ran, drops the file's cached exist state.
                    ScanUtil.FileStateCache.removeExistState(downloadingInfo.getFileKey());
                    break;
                default:
                    break;
            }

            }
            // A shorter delay than the progress path, so a state change refreshes playlist status
            // sooner.
            handler.sendEmptyMessageDelayed(1003, 500);
        }

    };

    /**
     * Playlist whose download is currently running, or -1 for none. refreshPlaylistStatus sets it
     * and resets it.
     */
    private Integer currentPlaylistId = -1;
    private final LinkedList<WeakReference<OfflineListener>> listeners = new LinkedList<WeakReference<OfflineListener>>();
    /**
     * Display status per playlist, keyed by int id even though the tally maps use long. Its entry
     * iterators write setValue through to the map, which refreshPlaylistStatus and stopAllTasks
     * depend on.
     */
    private Map<Integer, Integer> playlistStatus = new ConcurrentHashMap<Integer, Integer>();

    public interface OfflineListener {
        void onTaskProgress(String hashValue);

        void onTaskStateChanged(String hashValue, boolean success);
    }

    /**
     * Lazily builds the single instance on a new HandlerThread named "offlineManager", whose
     * looper backs every message handled below.
     */
    public static OfflineManager getInstance() {
        if (instance == null) {
            HandlerThread handlerThread = new HandlerThread("offlineManager");
            handlerThread.start();
            instance = new OfflineManager(KGCommonApplication.getAppContext(), handlerThread.getLooper());
        }
        return instance;
    }

    /**
     * Removing the pending 1002 before posting a new one means any calls within 50 ms produce one
     * state broadcast.
     */
    private void notifyStateUpdate() {
        handler.removeMessages(1002);
        handler.sendEmptyMessageDelayed(1002, 50);
    }

    // Counts retries per file; allows at most three.
    private boolean canRetry(long fileId) {
        int limit = 3;
        Integer cnt = 0;
        if (retryCounts.containsKey(fileId)) {
            cnt = retryCounts.get(fileId);
        }

        cnt++;
        retryCounts.put(fileId, cnt);
        if (cnt <= limit) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Reads the preference on each call rather than the cached field. A value of 0 requires Wi-Fi,
     * and any other value accepts any connection.
     */
    private boolean isNetworkAvailable() {

        int offlineNetType = PlayerPrefs.getInstance().getOfflinePlayNetType();
        String string = "";
        boolean result;
        if (offlineNetType == 0) {
            result = AppInfoUtils.isWifiAvailable(context);
            string += " wifi only, wifi ok? " + result;
        } else {
            result = AppInfoUtils.isNetworkAvailable(context);
            string += " all network, network ok? " + result;
        }
        DebugLog.info("BLUE", "isNetworkOK? " + string);
        return result;
    }

    /**
     * True only when external storage is mounted and more than 10 MB is free. For example, 2560
     * free blocks of 4096 bytes give 10 MB, which is not above 10, so the result is false.
     */
    private boolean isSpaceEnough() {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File sdcardDir = Environment.getExternalStorageDirectory();
            StatFs sf = new StatFs(sdcardDir.getPath());
            long blockSize = sf.getBlockSize();
            long blockCount = sf.getAvailableBlocks();
            long availCount = blockCount * blockSize / 1024 / 1024;
            if (availCount > 10) {
                return true;
            } else {
                return false;
            }
        }
        return false;
    }

    // Prefers the current playlist; otherwise the first playlist holding the hash.
    private long findPlaylistId(String musicHash) {
        long listid = currentPlaylistId;
        if (playlistHashes.containsKey(listid) && playlistHashes.containsKey(listid)
                && playlistHashes.get(listid).contains(musicHash)) {
            return listid;
        } else {
            Iterator<Long> iteratorListIds = playlistHashes.keySet().iterator();
            while (iteratorListIds.hasNext()) {
                long otherListId = iteratorListIds.next();
                if (playlistHashes.get(otherListId).contains(musicHash)) {
                    return otherListId;
                }
            }
        }
        return listid;
    }

    /**
     * Rebuilds playlistStatus from the download service's map of offline holder names to running
     * jobs. An empty or null map means nothing is running, so each playlist not yet DONE is
     * rechecked against local files and currentPlaylistId is cleared.
     */
    private void refreshPlaylistStatus() {
        Map<String, ArrayList<KGDownloadingInfo>> offlineMap = (HashMap<String, ArrayList<KGDownloadingInfo>>) FileServiceFacade
                .getOfflineDownloadingInfo();
        if (offlineMap == null || offlineMap.size() == 0) {
            DebugLog.info("BLUE-OfflineManager", "offlineMap is empty, done all the jobs or we stop the offline");

            boolean done = false;
            Iterator<Entry<Integer, Integer>> iterator = playlistStatus.entrySet().iterator();
            while (iterator.hasNext()) {
                Entry<Integer, Integer> thisEntry = iterator.next();
                if (!thisEntry.getValue().equals(STATUS_DONE)) {
                    Integer playlistId = thisEntry.getKey();
                    if (playlistId != null) {
                        done = isPlaylistAllDone(playlistId, false);
                        thisEntry.setValue(done ? STATUS_DONE : STATUS_UNKNOWN);
                    }
                }
            }
            currentPlaylistId = -1;
            notifyStateUpdate();
        } else {
            // Each holder name gives a playlist id, and that playlist is marked DOWNLOADING even
            // when none of its jobs is in the downloading state. A name without a numeric suffix
            // marks id -1.
            Iterator<Entry<String, ArrayList<KGDownloadingInfo>>> iterator = offlineMap.entrySet().iterator();
            while (iterator.hasNext()) {
                Entry<String, ArrayList<KGDownloadingInfo>> thisEntry = iterator.next();
                String holderName = thisEntry.getKey();
                ArrayList<KGDownloadingInfo> infos = thisEntry.getValue();
                Integer playlistId = parsePlaylistId(holderName);

                boolean downloading = false;
                for (KGDownloadingInfo info : infos) {
                    if (info.getState() == FileDownloadState.FILE_DOWNLOAD_STATE_DOWNLOADING) {
                        downloading = true;
                        break;
                    }
                }
                if (!downloading) {
                    DebugLog.warn("BLUE-OfflineManager", "FileServiceUtil.getOfflineDownloadingInfo return error");
                }

                if (!playlistStatus.containsKey(playlistId)) {
                    DebugLog.warn("BLUE-OfflineManager",
                            "FileServiceUtil.getOfflineDownloadingInfo return unknown playlistId " + playlistId);
                }

                playlistStatus.put(playlistId, STATUS_DOWNLOADING);

                // The current playlist moves only to a holder that really has a downloading job.
                // The one it leaves is settled to DONE or UNKNOWN by checking its songs locally.
                if (!currentPlaylistId.equals(playlistId) && downloading) {
                    DebugLog.info("BLUE-OfflineManager", "update playlist download status, " + playlistId + " downloading");
                    if (currentPlaylistId > 0) {
                        boolean done = isPlaylistAllDone(currentPlaylistId, false);
                        if (done) {
                            playlistStatus.put(currentPlaylistId, STATUS_DONE);
                            DebugLog.info("BLUE-OfflineManager", "update last playlist download status, "
                                    + currentPlaylistId + " download done");
                        } else {
                            playlistStatus.put(currentPlaylistId, STATUS_UNKNOWN);
                            DebugLog.info("BLUE-OfflineManager", "update last playlist download status, "
                                    + currentPlaylistId + " download unknown");
                        }
                    }
                    currentPlaylistId = playlistId;
                    notifyStateUpdate();
                }
            }
        }

    }

    /**
     * Done means the song query returned a list and every song in it is local. An empty list
     * counts as done, and a null query result does not.
     */
    private static boolean isPlaylistAllDone(int playlistId, boolean checkRunningTask) {

        boolean done = true;
        List<PlaylistMusic> playlistMusics = PlaylistSongDao.queryPlaylistSongs(playlistId, "未知来源");
        if (playlistMusics == null) {
            done = false;
        } else {
            for (int i = 0; i < playlistMusics.size(); i++) {
                PlaylistMusic thisPlaylistMusic = playlistMusics.get(i);
                boolean exist = ScanUtil.isMusicLocal(thisPlaylistMusic.getMusic());
                if (!exist) {
                    done = false;
                }
            }
        }

        return done;
    }

    /**
     * Missing entries count as zero. For example, 12 known hashes and 5 downloads give 7.
     */
    private int countNotDownloaded(long playlistId) {
        ArrayList<String> hashes = playlistHashes.get(playlistId);
        Integer downloaded = downloadedCounts.get(playlistId);
        return (hashes == null ? 0 : hashes.size()) - (downloaded == null ? 0 : downloaded);
    }

    /**
     * The reason travels as arg1 and the count as arg2. Case 1005 copies them into the
     * "failReason" and "failSize" extras of the finish broadcast.
     */
    public void sendFailReport(int downFailedReason,int downloadFailSize) {
        handler.obtainMessage(1005, downFailedReason,downloadFailSize).sendToTarget();
    }

    /**
     * Both tallies are seeded with zero first, so the unboxing in the sum below cannot meet null.
     * Example: 10 hashes with 7 downloaded and 3 failed sends reason 4 with a count of 3. The
     * report fires only when the sum is exactly equal, so a later eleventh count does not send it
     * again.
     */
    public void checkPlaylistDone(long listId) {
        if (!downloadedCounts.containsKey(listId)) {
            downloadedCounts.put(listId, 0);
        }
        if (!failedCounts.containsKey(listId)) {
            failedCounts.put(listId, 0);
        }
        if (playlistHashes.get(listId) != null) {
            if (downloadedCounts.get(listId) + failedCounts.get(listId) == playlistHashes.get(listId).size()) {
                sendFailReport(4,failedCounts.get(listId));
            }
        }

    }

    /**
     * Counts the playlist's songs that ScanUtil reports as local. A null query result gives 0.
     */
    public static int countLocalMusic(int playlistId) {
        int count = 0;
        List<PlaylistMusic> playlistMusics = PlaylistSongDao.queryPlaylistSongs(playlistId, "未知来源");
        if (playlistMusics != null) {
            Iterator<PlaylistMusic> iterator = playlistMusics.iterator();
            while (iterator.hasNext()) {
                PlaylistMusic thisPlaylistMusic = iterator.next();
                boolean exist = ScanUtil.isMusicLocal(thisPlaylistMusic.getMusic());
                if (exist) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * Adds up local song counts across every playlist that KGPlayListDao reports as active. A song
     * in two playlists is counted in each.
     */
    public static int countAllLocalMusic() {
        int count = 0;
        List<Playlist> offlineLists = KGPlayListDao.getActivePlaylists();
        if (offlineLists != null) {
            Iterator<Playlist> iterator = offlineLists.iterator();
            while (iterator.hasNext()) {
                Playlist thisPlaylist = iterator.next();
                count += countLocalMusic(thisPlaylist.getPlaylistId());
            }
        }
        return count;
    }

    /**
     * The playlist is marked UNKNOWN while songs are queued, then DONE only if every downloadMusic
     * call returned true. An empty list therefore ends as DONE, and a null list changes nothing.
     */
    public void downloadPlaylist(List<? extends KGMusic> musicList, long playlistid) {
        if (musicList != null) {
            playlistStatus.put(new Integer((int) playlistid), STATUS_UNKNOWN);
            boolean done = true;
            for (int i = 0; i < musicList.size(); i++) {
                boolean success = downloadMusic(musicList.get(i), playlistid);
                if (!success) {
                    done = false;
                }

            }
            playlistStatus.put((int) playlistid, done ? STATUS_DONE : STATUS_UNKNOWN);
            notifyStateUpdate();
        }
    }

    /**
     * Stops every offline download, then downgrades any DOWNLOADING playlist to UNKNOWN so the
     * state broadcast does not keep showing it as active.
     */
    public void stopAllTasks() {
        FileServiceFacade.stopDownload(new FileHolder(FileHolderType.FILE_HOLDER_TYPE_OFFLINE.getCode(), FileHolderType.FILE_HOLDER_TYPE_OFFLINE.getLabel()));
        Iterator<Entry<Integer, Integer>> iterator = playlistStatus.entrySet().iterator();
        while (iterator.hasNext()) {
            Entry<Integer, Integer> thisEntry = iterator.next();
            if (thisEntry.getValue().equals(STATUS_DOWNLOADING)) {
                thisEntry.setValue(STATUS_UNKNOWN);
            }
        }
        notifyStateUpdate();
    }

    public void removeOfflineMusic(String musicHash, long playlistid) {
        // The hash is removed from the list in place, so later completion checks count one fewer
        // song.
        if (playlistHashes.get(playlistid) != null && playlistHashes.get(playlistid).contains(musicHash)) {
            ArrayList<String> fileHash = playlistHashes.get(playlistid);
            fileHash.remove(musicHash);
            playlistHashes.put(playlistid, fileHash);      
        }
        // The key is rebuilt from the hash and the current quality, so it matches only files
        // stored at that quality.
        String fileKey = KGMusic.buildFileKey(musicHash, quality);
		ScanUtil.FileStateCache.removeExistState(fileKey);
        // The holder label ends in "_<playlistid>", the same form parsePlaylistId reads back from
        // the service's holder names.
        FileHolder holder = new FileHolder(FileHolderType.FILE_HOLDER_TYPE_OFFLINE.getCode(),
                FileHolderType.FILE_HOLDER_TYPE_OFFLINE.getLabel() + "_" + playlistid);

        if (!TextUtils.isEmpty(fileKey) && holder != null) {
            FileServiceFacade.removeFileByKey(fileKey, holder);
        }

        // Removing a song can leave every remaining song local, in which case the playlist is
        // promoted to DONE.
        if (isPlaylistAllDone((int) playlistid, true)) {
            playlistStatus.put((int) playlistid, STATUS_DONE);
            notifyStateUpdate();
        }

    };

    public boolean downloadMusic(KGMusic music, long playlistid) {

        return false;
    }

    // Holder names end in "_<playlistId>"; -1 when absent or not a number.
    private Integer parsePlaylistId(String holderName) {
        Integer playlistId = -1;
        if (holderName.contains("_")) {
            String subString = holderName.substring(holderName.indexOf("_") + 1, holderName.length());
            try {
                playlistId = Integer.valueOf(subString);
            } catch (NumberFormatException e) {
                playlistId = -1;
            }
        }
        return playlistId;
    }

    /**
     * Stops the offline downloads, clears the initialized flag and posts a fresh 1001 in one
     * second. Any earlier pending 1001 is removed so only one runs.
     */
    public void restartOfflineTasks() {
        DebugLog.info("BLUE", "restartOfflineTasks");
        FileServiceFacade.stopDownload(new FileHolder(FileHolderType.FILE_HOLDER_TYPE_OFFLINE.getCode(), FileHolderType.FILE_HOLDER_TYPE_OFFLINE.getLabel()));
        offlineInitialized = false;
        handler.removeMessages(1001);
        handler.sendEmptyMessageDelayed(1001, 1000);
    }


    /**
     * All cases run one at a time on the "offlineManager" thread, which keeps status refreshes,
     * broadcasts and retries in order.
     */
    private class OfflineHandler extends Handler {

        public OfflineHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {

            // Sets the initialized flag when the network allowed by the preference is up. A second
            // check clears it again if the network dropped in between.
            case 1001:
                if (isNetworkAvailable()) {
                    DebugLog.info("BLUE-OfflineManager", "MSG_WORK_INIT_OFFLINE_TASKS mIsOfflineInitialized? "
                            + offlineInitialized);
                    if (!offlineInitialized) {
                        offlineInitialized = true;
                    }

                    if (!isNetworkAvailable()) {
                        offlineInitialized = false;
                    }

                } else {

                    if (!offlineInitialized) {
                    }
                }
                break;

            case 1002:
                DebugLog.info("BLUE-OfflineManager", "broadcast sent from listener ACTION_OFFLINE_STATE_UPDATE");
                BroadcastHelper.sendBroadcast2(new Intent("com.zaltatro.android.OfflineManager.offline_update"));
                break;

            // The other pending 1003 messages are dropped before refreshing, which merges the
            // refresh requests piled up by callbacks into a single pass.
            case 1003:
                handler.removeMessages(1003);
                DebugLog.info("BLUE-OfflineManager", "offlineStateMap " + String.valueOf(instance.playlistStatus));
                refreshPlaylistStatus();
                break;
            case 1004:
                DebugLog.info("BLUE-OfflineManager", "handling MSG_RETRY_OFFLINE_JOB");
                if (msg.obj instanceof Long) {
                    long fileId = (Long) msg.obj;
                    // Restarts the failed file under the first offline holder found for it.
                    // Nothing happens when either the holder or the file record is missing.
                    if (canRetry(fileId)) {
                        List<FileHolder> fileHolders = FileHolderDao.getByFileIdAndType(fileId,
                                FileHolderType.FILE_HOLDER_TYPE_OFFLINE.getCode());
                        KGFile failedFile = FileDao.getById(fileId);
                        if (fileHolders != null && fileHolders.size() > 0) {
                            if (failedFile != null) {
                                FileServiceFacade.startDownload(failedFile, fileHolders.get(0), true);
                                DebugLog.info("BLUE-OfflineManager", "retrying offline: fileid = " + fileId);
                            }
                        }
                    } else {
                        // After the fourth attempt, the file is marked with type 4 in the scan
                        // cache and counted as failed for its playlist, which may complete that
                        // playlist.
                        DebugLog.warn("BLUE-OfflineManager",
                                "retry exeed 3 times " + fileId + ", won't retry util next start up");
                        ScanUtil.FileStateCache.putFileType(msg.getData().getString("filekey"), 4);
                        String musicHash = msg.getData().getString("musicHash");
                        // Taken because the download callback changes the same tally maps while
                        // holding this lock.
                        synchronized (listeners) {
                            long listid = findPlaylistId(musicHash);
                            if (failedCounts.containsKey(listid)) {
                                int size = failedCounts.get(listid);
                                failedCounts.put(listid, size + 1);
                            } else {
                                failedCounts.put(listid, 1);
                            }
                            checkPlaylistDone(listid);
                        }
                    }
                }
                break;
            case 1005:
            	Intent it = new Intent("com.zaltatro.android.OfflineManager.offline_finish");
            	it.putExtra("failReason", msg.arg1);
            	it.putExtra("failSize", msg.arg2);
                BroadcastHelper.sendBroadcast2(it);
                break;
            default:
                return;
            }
        }
    };

    /**
     * Reads quality and network type from preferences, creates the handler and tally maps, then
     * registers for connectivity, network-type and login broadcasts. offlineReceiver is a field
     * initializer, so it already exists when it is registered here.
     */
    private OfflineManager(Context context, Looper looper) {
        int defaultVersion = PlayerPrefs.getInstance().getDefaultVersion();
        quality = SongQuality.fromValue(defaultVersion);
        offlineNetType = PlayerPrefs.getInstance().getOfflinePlayNetType();
        OfflineManager.context = context;
        handler = new OfflineHandler(looper);
        failedCounts = new HashMap<Long, Integer>();
        playlistHashes = new HashMap<Long, ArrayList<String>>();
        downloadedCounts = new HashMap<Long, Integer>();

        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction("com.zaltatro.android.offlineManager.offline_net_type_changed");
        filter.addAction("com.zaltatro.android.user_login_success");

        BroadcastHelper.registerReceiver2(offlineReceiver, filter);

    }

    /**
     * A connected network starts initialization after two seconds if it has not run yet. Losing
     * the network stops offline downloads and clears the flag. A login always restarts the offline
     * tasks, while a network-type change restarts them only when the preference differs from the
     * stored snapshot.
     */
    private final BroadcastReceiver offlineReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                if (isNetworkAvailable()) {
                    
                    if(!offlineInitialized){
                        handler.removeMessages(1001);
                        handler.sendEmptyMessageDelayed(1001, 2000);
                    }
                    
                } else {
                    FileServiceFacade.stopDownload(new FileHolder(FileHolderType.FILE_HOLDER_TYPE_OFFLINE.getCode(), FileHolderType.FILE_HOLDER_TYPE_OFFLINE.getLabel()));
                    if (offlineInitialized) {
                        offlineInitialized = false;
                        handler.removeMessages(1001);
                    }
                }

            } else if (intent.getAction().equals("com.zaltatro.android.user_login_success")) {
                DebugLog.info("BLUE", "got USER_LOGIN_SUCCESS_ACTION");
                restartOfflineTasks();
            } else if (intent.getAction().equals("com.zaltatro.android.offlineManager.offline_net_type_changed")) {
                int currentOfflineNetType = PlayerPrefs.getInstance().getOfflinePlayNetType();
                DebugLog.info("BLUE", "ACTION_OFFLINE_NET_TYPE_CHANGED " + currentOfflineNetType);
                if (offlineNetType != currentOfflineNetType) {
                    offlineNetType = currentOfflineNetType;
                    restartOfflineTasks();
                }
            }
        }
    };

    /**
     * True when any offline-holder file for the hash has a download info whose state equals 1. An
     * empty or null hash returns false without any lookup.
     */
    @Deprecated
    public static boolean isMusicOfflined(String musicHash) {
        boolean isOfflined = false;
        if (TextUtils.isEmpty(musicHash)) {
            return isOfflined;
        }

        List<KGFile> fileList = FileManagerFacade.findFilesByHashAndHolderType(musicHash,
                FileHolderType.FILE_HOLDER_TYPE_OFFLINE.getCode());
        if (fileList != null) {
            Iterator<KGFile> iterator = fileList.iterator();
            while (iterator.hasNext()) {
                KGFile kgfile = iterator.next();
                KGFileDownloadInfo info = FileServiceFacade.getDownloadInfoByKey(kgfile.getFileKey());

                if (info != null && info.getDownloadState() == 1) {
                    isOfflined = true;
                }
            }
        }
        return isOfflined;

    }
}
