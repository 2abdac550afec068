/*
 * Defines the binder contract through which app code reaches the background service, grouped by
 * area: download jobs and the holders that own them, stored files and their folders, listeners,
 * device transfer, ringtones, database batches, a set of song ids and timer flags. Every method is
 * declared to throw RemoteException, as binder methods must, so callers have to handle it. A
 * client turns the IBinder from its service connection into this type with Stub.asInterface. The
 * service side extends Stub, whose constructor registers the object so that this lookup finds it.
 */
package com.zaltatro.framework.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.common.callback.RemoteCallback;
import com.zaltatro.common.environment.RemoteVariables;
import com.zaltatro.common.filemanager.DownloadCallback;
import com.zaltatro.common.filemanager.DownloadStatusCallback;
import com.zaltatro.common.filemanager.FileEventListener;
import com.zaltatro.common.filemanager.KGDownloadJob;
import com.zaltatro.common.filemanager.SubDownloadListener;
import com.zaltatro.common.filemanager.entity.FileHolder;
import com.zaltatro.common.filemanager.entity.KGDownloadingInfo;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.common.filemanager.entity.KGFileDownloadInfo;
import com.zaltatro.common.filemanager.entity.ResourceTrackerInfo;
import com.zaltatro.common.filemanager.entity.TrackerResult;
import com.zaltatro.common.module.mediatransfer.entity.PcMusic;
import com.zaltatro.common.module.ringtone.model.PackRingtone;
import com.zaltatro.common.notification.KGNotification;
import com.zaltatro.common.preferences.provider.IPreference;
import com.zaltatro.common.receiver.BroadcastRelay;
import com.zaltatro.common.service.CommonCallback;
import com.zaltatro.framework.statistics.kpi.entity.SearchValidity;

import java.util.List;
import java.util.Map;

/**
 * Binder interface of KugouBackgroundService: file and download engine, transfer, ringtones, queued database
 * batches, new-song ids and the sleep timer.
 * Hand-written like TagOperationCallback; the stub attaches itself, so asInterface hands back the
 * object living in this process (the services run in the app's process).
 */
public interface IKugouBackgroundService extends IInterface {

    /**
     * getDownloadListener returns the RemoteCallback type that registerDownloadListener takes, and
     * the environment and preference methods below come in the same get-and-set pairs.
     */
    RemoteCallback getDownloadListener() throws RemoteException;

    void registerDownloadListener(RemoteCallback callbackFore) throws RemoteException;

    /**
     * getListener returns the same BroadcastRelay type that setBroadcastRelay takes, even though
     * their names differ.
     */
    BroadcastRelay getListener() throws RemoteException;

    void setBroadcastRelay(BroadcastRelay listener) throws RemoteException;

    RemoteVariables getEnvironment() throws RemoteException;

    void setEnvironment(RemoteVariables env) throws RemoteException;

    void resumeAll() throws RemoteException;

    IPreference getPreferences() throws RemoteException;

    void setForePreference(IPreference p) throws RemoteException;

    /**
     * pushOwner, removeOwner, notifyMembers and getCurrentOwner all use the same kind of plain int
     * owner id, so a value read from getCurrentOwner can be passed back to the other three.
     */
    void pushOwner(int owner) throws RemoteException;

    void removeOwner(int owner) throws RemoteException;

    void notifyMembers(int owner) throws RemoteException;

    int getCurrentOwner() throws RemoteException;

    boolean isBuffering() throws RemoteException;

    void setBuffering(boolean b) throws RemoteException;

    KGNotification getNotification() throws RemoteException;

    boolean loadPlugin(String className, String dexName, boolean setup) throws RemoteException;

    boolean isClassAvailable(String className) throws RemoteException;

    void updateLibrary() throws RemoteException;

    /**
     * Takes the same parameters as KGMusicUris.findSongPoolId. That pool is keyed by hash,
     * extension and quality joined with dots, and a miss there gives -1.
     */
    long findSongPoolId(String hash, String extName, int quality) throws RemoteException;

    void createCrash(boolean isndk) throws RemoteException;

    /**
     * Each list entry wraps one ContentProviderOperation. The key is a plain string, the same kind
     * that getTaskIds and addPendingKey take.
     */
    void applyOperations(List<KGContentProviderOperation> list, String key) throws RemoteException;

    long[] getTaskIds(String uri, String key) throws RemoteException;

    void addPendingKey(String key) throws RemoteException;

    void saveCheckFlag(boolean check) throws RemoteException;

    boolean readCheckFlag() throws RemoteException;

    /**
     * The transfer methods from here to getSyncStatus take or report plain values: registerDevice
     * an ip string and an int port, and the getters int counts and strings.
     */
    boolean isConnected() throws RemoteException;

    void startTransfer() throws RemoteException;

    void registerDevice(String ip, int port) throws RemoteException;

    void setConnected(boolean is) throws RemoteException;

    void setPlayState(int state, boolean isByKey) throws RemoteException;

    int getTransferCount() throws RemoteException;

    String getDeviceId() throws RemoteException;

    String getDeviceName() throws RemoteException;

    int getTotalCount() throws RemoteException;

    int getProgress() throws RemoteException;

    int getSyncStatus() throws RemoteException;

    /**
     * getMusicList returns an array of PcMusic while getRingtoneList returns a List of
     * PackRingtone, so callers handle the two shapes differently.
     */
    PcMusic[] getMusicList() throws RemoteException;

    List<PackRingtone> getRingtoneList() throws RemoteException;

    void refresh() throws RemoteException;

    void reloadTransfer() throws RemoteException;

    void setBackground(boolean is) throws RemoteException;

    void setOffline() throws RemoteException;

    String getDeviceIdentifier() throws RemoteException;

    /**
     * loadNewAddSongIds and saveNewAddSongIds take and return nothing, so the ids they move stay
     * inside the service.
     */
    void loadNewAddSongIds() throws RemoteException;

    void saveNewAddSongIds() throws RemoteException;

    boolean hasFile(String userKey) throws RemoteException;

    /**
     * Download jobs are addressed by a long job id, the one scheduleJob, cancelJob,
     * getDownloadingInfo and getEngineInfo take. addDownloadFiles returns such ids as a long
     * array.
     */
    boolean scheduleJob(long jobID) throws RemoteException;

    boolean cancelJob(long jobID) throws RemoteException;

    /**
     * Two overloads: this one has no instantly flag, so the choice it stands for is left to the
     * service.
     */
    boolean removeJobsByUserKey(String userKey, FileHolder holder) throws RemoteException;

    boolean removeJobsByUserKey(String userKey, FileHolder holder, boolean instantly) throws RemoteException;

    void removeHolder(FileHolder holder) throws RemoteException;

    void stopHolderJobs(FileHolder holder) throws RemoteException;

    KGDownloadingInfo getDownloadingInfo(long jobID) throws RemoteException;

    List<KGDownloadingInfo> getDownloadingInfosByHolder( FileHolder holder) throws RemoteException;

    List<KGDownloadingInfo> getAllDownloadingInfos() throws RemoteException;

    /**
     * createDownloadJob and createDownloadJobWithOption both take the file, its holder and a start
     * flag, and the second adds stopOther. Of the batch adders below, addDownloads returns an int
     * while addDownloadFiles returns a long array.
     */
    KGDownloadJob createDownloadJob(KGFile fileInfo, FileHolder holder, boolean start) throws RemoteException;

    void moveFileForHolder(String fileKey, FileHolder holder) throws RemoteException;

    void moveFileForHolderCopy(String fileKey, FileHolder holder) throws RemoteException;

    KGFile getFile(String musichahs, int quality) throws RemoteException;

    List<KGFile> getFilesByHash(String musichahs) throws RemoteException;

    /**
     * Holder listeners are registered and removed by an int holder number. FileEventListener,
     * DownloadStatusCallback and SubDownloadListener are set as objects instead.
     */
    boolean registerHolderListener(int whichHolder, DownloadCallback mlistener, boolean intime) throws RemoteException;

    void removeHolderListener(int holder) throws RemoteException;

    void setFileListener(FileEventListener listener) throws RemoteException;

    void removeFileListener(FileEventListener listener) throws RemoteException;

    void setJobListener(DownloadStatusCallback listener) throws RemoteException;

    void clearStatusCallback() throws RemoteException;

    KGFile getFileByKey(String userKey) throws RemoteException;

    int getHolderJobCount(FileHolder holder) throws RemoteException;

    /**
     * Folders are given as path strings, keyed by int holder type or by file class id.
     * getCacheDirsJson returns a single JSON string rather than a typed value.
     */
    void setHolderDir(int holderType, String dir) throws RemoteException;

    void setDefaultCacheDir(String cacheDir) throws RemoteException;

    String getCacheDirsJson() throws RemoteException;

    void setHolderCacheDir(int holderType, String cacheDir) throws RemoteException;

    void setFileClassDir(int fileClassID, String cacheDir) throws RemoteException;

    boolean hasJobFor(KGFile musicfile, FileHolder holder) throws RemoteException;

    int addDownloads(KGFile[] musicfiles, FileHolder holder, boolean start) throws RemoteException;

    long[] addDownloadFiles(KGFile[] musicfiles, FileHolder holder, boolean start) throws RemoteException;

    boolean deleteFileForHolder(String listUserKey, FileHolder holder, String listMediaId) throws RemoteException;

    /**
     * delWhat is one int code taken by all four delete methods that have it: deleteHolderFiles,
     * deleteHolderFilesByType, deleteFileByKey and deleteFileById.
     */
    boolean deleteHolderFiles(FileHolder holder, int delWhat) throws RemoteException;

    boolean deleteHolderFilesByType(int holderType, int delWhat) throws RemoteException;

    boolean deleteFileByKey(String fileKey, int delWhat, String options) throws RemoteException;

    boolean removeHolderJobs(FileHolder holder) throws RemoteException;

    boolean removeJob(long taskid) throws RemoteException;

    KGFile getFileById(long fileid) throws RemoteException;

    List<KGFileDownloadInfo> getDownloadInfosByHolder(int holderType) throws RemoteException;

    /**
     * renameFile and getFileById address a stored file by its long file id, the same id that
     * isDownloading, isWaiting, bindFileToHolder, removeHolderFromFile and deleteFileById take.
     */
    boolean renameFile(long fileid, String newname) throws RemoteException;

    boolean isDownloading(long fileid, FileHolder fh) throws RemoteException;

    boolean isWaiting(long fileid, FileHolder fh) throws RemoteException;

    KGDownloadJob createDownloadJobWithOption(KGFile fileInfo, FileHolder holder, boolean start, boolean stopOther) throws RemoteException;

    void setMaxConcurrence(int size, FileHolder holder) throws RemoteException;

    void setBandwidthLimit(long bandwidth, int whichHolder) throws RemoteException;

    void clearSpeedLimit() throws RemoteException;

    List<KGFile> getFilesByIds(long[] fileIds) throws RemoteException;

    KGFileDownloadInfo getFileDownloadInfo(String fileKey) throws RemoteException;

    /**
     * Takes thirteen values in a fixed order, with the name given plain and in pinyin and digit
     * forms, each full and short. Neighbours share types (quality and bitrate are int, the name
     * strings are String), so a swapped argument still compiles.
     */
    long insertFile(String filepath, String name, int quality, int bitrate, long duration, String pinyinName, String pinyinNameSimple, String digitName, String digitNameSimple, long filesize, String mimetype, String singer, String trackName) throws RemoteException;

    void updateFileNames(KGFile file) throws RemoteException;

    /**
     * Overloaded: this form finds holders by file key and quality, and the one further down by
     * long file id.
     */
    List<FileHolder> getFileHolders(String fileKey, int quality) throws RemoteException;

    boolean isNetworkAvailable() throws RemoteException;

    void onNetworkChanged(boolean available) throws RemoteException;

    void resetEngine() throws RemoteException;

    void updateFileDuration(String fileUniKey, int duration) throws RemoteException;

    boolean isActive() throws RemoteException;

    String resolveMvUrl(String url, String mvHash, long fileSize, String mp3Hash) throws RemoteException;

    void setMinFreeSpace(long size) throws RemoteException;

    void trimCache(String path, long size) throws RemoteException;

    void setCacheMaxSpace(String path, long size) throws RemoteException;

    long[] getMvFileIds(String mvHash, String mp3Hash) throws RemoteException;

    String getMvFilePath(String mvHash, String mp3Hash) throws RemoteException;

    int checkProxyUrl(String url) throws RemoteException;

    String getEngineInfo(long jobID) throws RemoteException;

    void bindFileToHolder(long fileid, FileHolder newHolder) throws RemoteException;

    boolean deleteFileById(long fileid, int delWhat, boolean keepTrack, String listMediaId, String refForUsedSpace) throws RemoteException;

    boolean removeHolderFromFile(long fileId, FileHolder holder) throws RemoteException;

    void saveAllProgress() throws RemoteException;

    boolean hasFileInHolder(String filekey, FileHolder holder) throws RemoteException;

    KGFileDownloadInfo[] getDownloadInfosForHolder( String musicFileHash, FileHolder holder) throws RemoteException;

    boolean updateFile(KGFile musicfile) throws RemoteException;

    /**
     * Takes the same long array as getFilesByIds but returns an array instead of a List.
     */
    KGFile[] getFilesArrayByIds(long[] fileIds) throws RemoteException;

    KGFile getFileByPath(String path) throws RemoteException;

    /**
     * Returns a raw Map, so its key and value types are not checked at compile time.
     */
    Map getDownloadingMap() throws RemoteException;

    List<KGDownloadingInfo> getDownloadingInfosByType(int holderType) throws RemoteException;

    List<FileHolder> getFileHolders(long fileid) throws RemoteException;

    void clearEngineTasks() throws RemoteException;

    void saveAndResetDownloads() throws RemoteException;

    void exitDownloads() throws RemoteException;

    void setCommonCallback(CommonCallback forecommon) throws RemoteException;

    /**
     * setSubDownloadListener and removeSubDownloadListener both return a boolean. The remover
     * takes no argument, so it cannot name which listener it drops, unlike removeFileListener.
     */
    boolean setSubDownloadListener(SubDownloadListener mlistner) throws RemoteException;

    boolean removeSubDownloadListener() throws RemoteException;

    void addTrackerInfo(ResourceTrackerInfo trackerInfo) throws RemoteException;

    TrackerResult getTrackerResult(String requestKey) throws RemoteException;

    void setUserInfo(int kugouId, int vipType, String kugouToken) throws RemoteException;

    void setServers(String servers) throws RemoteException;

    /**
     * The songId methods all work on one group of long ids: adding, removing, clearing, testing
     * membership, counting and testing for emptiness.
     */
    boolean isSongIdSetEmpty() throws RemoteException;

    void addSongId(long songId) throws RemoteException;

    void removeSongId(long songId) throws RemoteException;

    void clearSongIds() throws RemoteException;

    boolean containsSongId(long songId) throws RemoteException;

    int getSongIdCount() throws RemoteException;

    void setSearchValidity(SearchValidity searchValidity) throws RemoteException;

    SearchValidity getSearchValidity() throws RemoteException;

    /**
     * setPlaylist takes a KGSong array and getPlayingSongs returns one.
     */
    void setPlaylist(KGSong[] songs) throws RemoteException;

    KGSong[] getPlayingSongs() throws RemoteException;

    int getToDoAfterTiming() throws RemoteException;

    void setToDoAfterTiming(int toDoAfterTiming) throws RemoteException;

    boolean isStopAfterPlayed() throws RemoteException;

    void setStopAfterPlayed(boolean stopAfterPlayed) throws RemoteException;

    void setSignFlag(boolean stopSignal) throws RemoteException;

    void resetDialogShown() throws RemoteException;

    boolean isDialogShown() throws RemoteException;

    long getOriginalRemainTime() throws RemoteException;

    long getRemainTime() throws RemoteException;

    boolean isAlarmTimerRunning() throws RemoteException;

    void startMusicAlarm(long mills) throws RemoteException;

    void startLocationTimer() throws RemoteException;

    /**
     * Base for the service-side object that implements the interface. It has no Proxy class, so
     * calls reach the object that asInterface finds directly as Java calls.
     */
    abstract class Stub extends Binder implements IKugouBackgroundService {
        /**
         * The string that attachInterface registers and queryLocalInterface looks up. Both must
         * use this same value, or asInterface returns null.
         */
        private static final String DESCRIPTOR = "com.zaltatro.framework.service.IKugouBackgroundService";

        public Stub() {
            // Registers this object under DESCRIPTOR so that queryLocalInterface on it returns the
            // object itself. A subclass gets this from its implicit super call.
            attachInterface(this, DESCRIPTOR);
        }

        public static IKugouBackgroundService asInterface(IBinder obj) {
            // A null binder gives null rather than an exception.
            if (obj == null) {
                return null;
            }
            // queryLocalInterface returns the attached object only for a binder whose registered
            // descriptor matches.
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            // Anything else gives null, including a binder with no local interface, such as one
            // from another process. Callers must check the result before use.
            return local instanceof IKugouBackgroundService ? (IKugouBackgroundService) local : null;
        }

        @Override
        public IBinder asBinder() {
            // The stub is itself the Binder, so it hands back itself.
            return this;
        }
    }
}
