/*
 * Declares the service's calls, grouped by concern: plugin and traffic bookkeeping, push listeners
 * and tags, netgate and domain availability, retry statistics, APM timing and sessions, the
 * message centre, lyric state, and music-file scanning. The nested Stub binds an object to the
 * descriptor so that asInterface can find it in the same process. Every method declares
 * RemoteException, so each call site must catch it even though the call stays local. Several calls
 * take binder callbacks instead of returning a value.
 */
package com.zaltatro.common.service;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.SpecialFileInfo;
import com.zaltatro.common.apm.ApmDataEnum;
import com.zaltatro.common.apm.NetQualityEntity;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.common.msgcenter.entity.MsgCallback;
import com.zaltatro.common.msgcenter.entity.MsgEntity;
import com.zaltatro.common.msgcenter.entity.MsgListEntity;
import com.zaltatro.common.network.netgate.AckUpdateStatEntity;
import com.zaltatro.common.network.netgate.NetgateEntity;
import com.zaltatro.common.network.retry.RetryConfigInfo;
import com.zaltatro.common.network.retrystatics.RetryStaticsEntity;
import com.zaltatro.common.push.PushCallbackStub;
import com.zaltatro.common.push.TagOperationCallback;
import com.zaltatro.common.statistics.cscc.entity.CsccCallback;
import com.zaltatro.common.statistics.cscc.entity.CsccEntity;
import com.zaltatro.common.userinfo.entity.FriendEntity;
import com.zaltatro.framework.mirrordata.dto.ISuppDataTransfer;

import java.util.List;

/**
 * Binder interface of KGCommonService, with the members its ServiceStub implements. Written by hand
 * like TagOperationCallback and CsccCallback: several of its parameters are hand-written binder
 * types whose stubs aidl could not name. The services run in the app's process, so asInterface
 * hands back the local stub and no call is marshalled.
 */
public interface ICommonService extends IInterface {

    /**
     * Returns whether the load succeeded. isPluginLoaded, below, asks by plugin name rather than
     * by class or dex name.
     */
    boolean loadPlugin(String className, String dexName, boolean newDex) throws RemoteException;
    void setCheckIpFlag(boolean can) throws RemoteException;
    /**
     * Hands back an int, not the boolean the setter takes, so what its values mean is up to the
     * implementation.
     */
    int getCheckIpFlag() throws RemoteException;
    /**
     * Traffic is recorded by type, either as one more count or as a number of content bytes.
     */
    void recordTrafficCount(int trafficType) throws RemoteException;
    void recordTrafficBytes(int trafficType, long contentBytes) throws RemoteException;
    /**
     * The listener parameter is the PushCallbackStub class itself, so only a local stub object can
     * be passed. Unregistering takes only the module name.
     */
    void registerListener(String module, PushCallbackStub listener) throws RemoteException;
    void unregisterListener(String module) throws RemoteException;
    void schedulePull(int count, boolean isSuccess, long time) throws RemoteException;
    int getPushConnectionState() throws RemoteException;
    int getPushPullState() throws RemoteException;
    /**
     * The four tag calls return void, so any outcome reaches the caller only through the
     * TagOperationCallback.
     */
    void addPushTags(String tag, TagOperationCallback callback) throws RemoteException;
    void removePushTags(String tag, TagOperationCallback callback) throws RemoteException;
    void setPushTags(String data, TagOperationCallback callback) throws RemoteException;
    void clearPushTags(String data, TagOperationCallback callback) throws RemoteException;
    String getPushServerId() throws RemoteException;
    void setKtvPullInterval(int t) throws RemoteException;
    void releaseCache() throws RemoteException;
    void restartCache() throws RemoteException;
    boolean sendTraceLine(String line) throws RemoteException;
    /**
     * The netgate, domain and host setters that follow report success as a boolean. Lookups are
     * keyed by original URL, domain or address.
     */
    List<NetgateEntity> getNetgateList(String oriUrl) throws RemoteException;
    boolean setNetgateAvailable(String address, boolean isOnline) throws RemoteException;
    boolean isPluginLoaded(String pluginName) throws RemoteException;
    void setNetgateDelay(long delay) throws RemoteException;
    List<String> getDomainAddresses(String domain) throws RemoteException;
    boolean setDomainAvailable(String domain, String ip, boolean isAvailable) throws RemoteException;
    List<String> getNetgateHosts() throws RemoteException;
    boolean setHostAvailable(String address, boolean isAvailable) throws RemoteException;
    AckUpdateStatEntity getAckStat() throws RemoteException;
    int[] getNetworkCodes(String ip) throws RemoteException;
    boolean switchSdcard(String path, boolean isUser) throws RemoteException;
    /**
     * Retry statistics are reported as a whole entity. Single retries are saved with both the
     * original and the retried URL.
     */
    void reportRetryStatics(RetryStaticsEntity entity) throws RemoteException;
    boolean isRetryStaticsSampled() throws RemoteException;
    void saveRetryRecord(String oriUrl, String url, int retryType, int connState) throws RemoteException;
    RetryConfigInfo getRetryConfig(String url) throws RemoteException;
    void registerTransfer(ISuppDataTransfer transfer) throws RemoteException;
    String getDeviceId() throws RemoteException;
    void applySkin(int selectedIndex) throws RemoteException;
    /**
     * The APM calls are keyed by ApmDataEnum and record either a time, a string pair or a Bundle.
     */
    void recordApmTime(ApmDataEnum apmEnum, long time, int type) throws RemoteException;
    void recordApmStrings(ApmDataEnum apmEnum, String key, String value) throws RemoteException;
    void recordApmBundle(ApmDataEnum apmEnum, Bundle bundle) throws RemoteException;
    long getApmValue(ApmDataEnum apmEnum) throws RemoteException;
    boolean hasApmStarted(ApmDataEnum dataEnum) throws RemoteException;
    boolean hasApmRequested(ApmDataEnum dataEnum) throws RemoteException;
    void recordKeyValue(String key, String value) throws RemoteException;
    void sendApmPerformance(int type, boolean flag) throws RemoteException;
    void reportNetQuality(NetQualityEntity quality) throws RemoteException;
    void recordApmEvent(int absType, long beginTime, int funType, ApmDataEnum event, int param) throws RemoteException;
    void recordApmPair(int absType, String key, String value) throws RemoteException;
    /**
     * needEncryption is passed per submission, and the outcome comes back through the
     * CsccCallback.
     */
    void submitCscc(CsccEntity entity, CsccCallback callback, boolean needEncryption) throws RemoteException;
    void setVersionCode(int versionCode) throws RemoteException;
    /**
     * Registering and unregistering both take the tag and the callback object, so the same pair
     * has to be given to undo a registration.
     */
    void registerMsgCallback(String tag, MsgCallback callBack) throws RemoteException;
    void unregisterMsgCallback(String tag, MsgCallback callBack) throws RemoteException;
    /**
     * The paged form adds an offset, a limit and byNet; getMsgList takes only the user and tag.
     */
    MsgListEntity getMsgListPaged(int userId, String tag, long offset, int limit, boolean byNet) throws RemoteException;
    MsgListEntity getMsgList(int userId, String tag) throws RemoteException;
    boolean markMsgRead(int userId, String tag, long msgId) throws RemoteException;
    boolean syncMsgs(int userId) throws RemoteException;
    /**
     * Takes an array of tags. bPerfectMatch and byUserid are flags the implementation interprets.
     */
    int getUnreadTotal(int userId, String[] tag, boolean bPerfectMatch, boolean byUserid) throws RemoteException;
    List<MsgEntity> getMsgs(int userId) throws RemoteException;
    void sendGroupMessage(int userId, int groupId, String message, long replyId, int[] extras) throws RemoteException;
    void sendMessage(int userId, int friendId, String message, boolean byUserId, long msgId) throws RemoteException;
    void trace(String content) throws RemoteException;
    boolean isStatisticsEnabled() throws RemoteException;
    void setOnlineState(boolean enabled) throws RemoteException;
    void refreshNetMode() throws RemoteException;
    boolean markMsgDeleted(int userId, String tag, long msgId) throws RemoteException;
    boolean markMsgDone(int userId, String tag, long msgId) throws RemoteException;
    boolean markTagDeleted(int userId, String tag) throws RemoteException;
    void saveMsg(MsgEntity msg) throws RemoteException;
    boolean hasTagMsg(String tag, int msgCount, boolean needScroll) throws RemoteException;
    long getMsgCountAfter(String tag, long msgId) throws RemoteException;
    long getTagLastMsgId(String tag) throws RemoteException;
    int getCount() throws RemoteException;
    /**
     * Message sync can be cancelled, started at once or scheduled after a delay. A refresh has its
     * own delayed schedule.
     */
    void cancelMsgSync() throws RemoteException;
    void scheduleMsgSync(long delay) throws RemoteException;
    void startMsgSync() throws RemoteException;
    void scheduleMsgRefresh(long delay) throws RemoteException;
    List<FriendEntity> getFriends(int userId) throws RemoteException;
    boolean canShowMsgSince(int userId, long msgId, int type) throws RemoteException;
    /**
     * The three calls work on one display-name string: the first two return one part each, and the
     * third returns both parts in an array.
     */
    String getArtistName(String displayName) throws RemoteException;
    String getTrackName(String displayName) throws RemoteException;
    String[] splitArtistAndTitle(String displayName) throws RemoteException;
    String getMachineToken() throws RemoteException;
    /**
     * Same parameters as recordUrgentImmediately below; the two differ only in the method called.
     */
    void recordImmediately(String fileName, String record, boolean backup) throws RemoteException;
    /**
     * The lyric calls come as setter and getter pairs over state the service keeps: download
     * success, loaded, modifying and offset. saveLyricOffset takes no argument, so it works on the
     * offset already set.
     */
    String getAlbumArtPath() throws RemoteException;
    boolean isLyricDownloadSuccess() throws RemoteException;
    String getLyricPath() throws RemoteException;
    long getStoredLyricOffset() throws RemoteException;
    void setLyricLoaded(boolean isLoaded) throws RemoteException;
    boolean isLyricLoaded() throws RemoteException;
    void setLyricDownloadSuccess(boolean isSuccess) throws RemoteException;
    String getFullScreenArtPath() throws RemoteException;
    void setLyricOffset(long offset) throws RemoteException;
    void setLyricModifying(boolean isModifying) throws RemoteException;
    void saveLyricOffset() throws RemoteException;
    boolean isLyricModifying() throws RemoteException;
    void adjustLyricOffset(long offset) throws RemoteException;
    long getLyricOffset() throws RemoteException;
    /**
     * Special files can be read as an array, emptied, or checked for emptiness.
     */
    SpecialFileInfo[] getSpecialFiles() throws RemoteException;
    void clearSpecialFiles() throws RemoteException;
    boolean isSpecialFilesEmpty() throws RemoteException;
    int restoreDeletedSongs() throws RemoteException;
    /**
     * setScanFlags and notifyScanEnd take the same pair of booleans. The add and scan calls return
     * a long or an int result.
     */
    void setScanFlags(boolean isScanSpecialResult, boolean addNewMark) throws RemoteException;
    void markForUpdate(long id, String path, String md5) throws RemoteException;
    long addMusicFile(KGMusic music, KGFile mfile) throws RemoteException;
    long addMusicFileWithWeight(KGMusic music, KGFile mfile, int weight) throws RemoteException;
    void notifyScanEnd(boolean isScanSpecialResult, boolean newAdd) throws RemoteException;
    int scanFile(String path, boolean hasLengthLimit, boolean isFilter, boolean newAdd, boolean isUserAdd) throws RemoteException;
    void scanFromPcList() throws RemoteException;
    void scanPath(String ccPath) throws RemoteException;
    long scanSingleFile(String filePath, boolean hasLengthLimit, boolean newAdd) throws RemoteException;
    int scanFileWithName(String filePath, String songName) throws RemoteException;
    void recordUrgentImmediately(String fileName, String record, boolean backup) throws RemoteException;
    /**
     * APM sessions are keyed by a type string. Each start has an end, and the sampled starts add a
     * limit.
     */
    void startForegroundApm(String timeEvent) throws RemoteException;
    String startApmSession(String type) throws RemoteException;
    void recordSessionIdentification(String type, String key) throws RemoteException;
    void recordSessionBusiness(String type, String key, String business) throws RemoteException;
    void endApmSession(String type) throws RemoteException;
    String startApmSessionSampled(String type, int limit) throws RemoteException;
    void endSessionIdentification(String type, String key) throws RemoteException;
    void recordForegroundIdentification(String type, String key) throws RemoteException;
    void recordForegroundBusiness(String type, String key, String business) throws RemoteException;
    void endForegroundApm(String type) throws RemoteException;
    void startForegroundApmSampled(String type, int limit) throws RemoteException;
    void endForegroundIdentification(String type, String key) throws RemoteException;

    /**
     * There is no onTransact override here, so a transaction arriving from another process finds
     * none of these methods. Callers have to reach the object through asInterface in the same
     * process.
     */
    abstract class Stub extends Binder implements ICommonService {
        private static final String DESCRIPTOR = "com.zaltatro.common.service.ICommonService";

        public Stub() {
            // Registers this object under DESCRIPTOR so that queryLocalInterface on this binder
            // returns it. Without this, asInterface would return null even in the same process.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns the service object living in this process, or null for a null or foreign binder.
         */
        public static ICommonService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            // A binder whose local interface is some other type also yields null, so callers must
            // check before use.
            return local instanceof ICommonService ? (ICommonService) local : null;
        }

        @Override
        public IBinder asBinder() {
            // The stub is its own binder, so the same object can be handed out as an IBinder and
            // turned back by asInterface.
            return this;
        }
    }
}
