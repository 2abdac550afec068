/*
 * Lazily created singleton that keeps push state in step with the current account. On construction
 * it registers a listener with GlobalVariableManager. Each change then builds a UserIdentity from
 * the stored user id, token and current status and hands it to PushManager. When the uid is
 * nonzero, it also schedules a sync with a first delay of 1000. It also provides a newest-first
 * comparator for message pairs.
 */
package com.zaltatro.common.msgcenter;

import android.util.Pair;

import com.zaltatro.common.environment.GlobalVariableManager;
import com.zaltatro.common.environment.UserSettings;
import com.zaltatro.common.msgcenter.entity.MsgCallback;
import com.zaltatro.common.msgcenter.entity.MsgEntity;
import com.zaltatro.common.msgcenter.entity.MsgListEntity;
import com.zaltatro.common.msgcenter.sync.UserStatusNotifier;
import com.zaltatro.common.push.PushManager;
import com.zaltatro.common.push.connection.event.UserIdentity;
import com.zaltatro.common.userinfo.entity.FriendEntity;
import com.zaltatro.common.userinfo.entity.UserToken;
import com.zaltatro.common.utils.DebugLog;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MsgManager {

    /**
     * volatile is what makes the double-checked locking in getInstance correct: another thread
     * cannot see a reference to a partly constructed instance.
     */
    private volatile static MsgManager instance = null;

    public static boolean enabled = false;

    public static MsgManager getInstance() {
        if (instance == null)
            synchronized (MsgManager.class) {
                // Re-checked inside the lock so that two threads that both saw null create only
                // one instance.
                if (instance == null)
                    instance = new MsgManager();
            }
        return instance;
    }

    private MsgManager() {
        // Instance field initializers run before the constructor body, so environmentListener is
        // already set here even though it is declared below.
        GlobalVariableManager.getInstance().addListener(environmentListener);
    }

    private GlobalVariableManager.ChangeListener environmentListener = new GlobalVariableManager.ChangeListener() {

        @Override
        public void onChanged() {

            syncUserState();

        }
    };

    private void syncUserState() {

        UserToken user = UserSettings.getUserAccountEntity();

        UserIdentity state = new UserIdentity(user.userId, user.token, UserStatusNotifier.getUserStatus());
        DebugLog.logDebug("MsgManager", "OnSyncVariable user=" + state.uid);
        PushManager.getInstance().setUserState(state);

        // The identity is sent to PushManager on every change, but a sync is scheduled only for a
        // nonzero uid.
        if (state.uid != 0) {
            scheduleSync(1000L);
        }
    }

    public void cancelSync() {
    }

    public void scheduleSync(long firstDelay) {
    }

    public void startSync() {
    }

    public void scheduleRefresh(long firstDelay) {
    }

    public void registerTagListener(String tag, MsgCallback tl) {
    }

    public void unregisterTagListener(String tag, MsgCallback tl) {
    }

    public static synchronized void release() {
    }

    /**
     * Single get and put calls are synchronized, but iterating over the map requires holding its
     * lock manually.
     */
    final Map<String, Long> lastUpdateTimes = Collections.synchronizedMap(new HashMap<String, Long>());

    public static List<Pair<MsgEntity, Integer>> getMsgListFiltered(int myuid, boolean filter) {
        return null;
    }

    public static List<Pair<MsgEntity, Integer>> getMsgList(int myuid) {
        // Same as getMsgListFiltered with filtering turned on.
        return getMsgListFiltered(myuid, true);
    }

    /**
     * A plain HashMap with no locking, so callers on several threads must synchronize on their
     * own.
     */
    private static HashMap<String, Long> tagTimes = new HashMap<String, Long>();
    // Newest first, by add time
    private static Comparator<Pair<MsgEntity, Integer>> addTimeComparator = new Comparator<Pair<MsgEntity, Integer>>() {
        @Override
        public int compare(Pair<MsgEntity, Integer> o1, Pair<MsgEntity, Integer> o2) {
            // Long.signum keeps the result within -1..1 and avoids overflow from casting the long
            // difference to int. Example: o1.addtime 100 and o2.addtime 300 give signum(200) = 1,
            // so o1 sorts after o2.
            return Long.signum(o2.first.addtime - o1.first.addtime);
        }
    };

    public static List<FriendEntity> getFriendList(int myuid) {
        return null;
    }

    public void sendPrivateMsg(int myUid, int uid, String content, boolean b, long oldFakeMsgId) {
    }

    public void sendGroupMsg(int myUid, int froupId, String content, long oldFakeMsgId, boolean b, boolean isKg, boolean isTemp) {
    }

    public void saveMsg(MsgEntity msgEntity) {
    }

    public boolean hasTagMsg(String tag, int myuid, boolean b) {
        return true;
    }

    public boolean syncMsgs(int myuid, boolean b) {
        return true;
    }

    public boolean canShowMsgSince(int myUid, long begin, int size) {
        return true;
    }

    public int getUnreadTotal(int myuid, String[] tags, boolean needUpload, boolean filter) {
        return 0;
    }

    public boolean markMsgRead(int myuid, String tag, long lastID, boolean needUpload, boolean b) {
        return true;
    }

    public MsgListEntity getTagMsgs(int myuid, String tag) {
        return null;
    }

    public MsgListEntity loadMsgPage(String tag, int myuid, long lastMsgId, int pageSize, boolean lock) {
        return null;
    }

    public long getMsgCountSince(String tag, long lastId) {
        return 0;
    }

}
