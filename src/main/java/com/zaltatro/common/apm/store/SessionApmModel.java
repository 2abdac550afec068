/*
 * Session variant of the APM model. Each startSession call gets its own session id from
 * SessionIdManager, and all timestamps and business values are stored in this class's own ApmCache
 * under that id, so several sessions of one event type can run at once. Callers must keep the
 * returned id and pass it to every record call and to endSession. endSession stamps the end time
 * and then, on ApmExecutor, removes the session's data and translates it under the type the data
 * carries.
 */
package com.zaltatro.common.apm.store;

import android.os.SystemClock;

import com.zaltatro.common.apm.adapter.ApmTranslator;
import com.zaltatro.common.apm.cache.ApmCache;
import com.zaltatro.common.apm.cache.ApmLimiter;
import com.zaltatro.common.apm.cache.SessionIdManager;
import com.zaltatro.common.apm.cache.model.ApmData;
import com.zaltatro.common.utils.DebugLog;

public class SessionApmModel extends ApmModelBase {
    static volatile SessionApmModel instance;
    ApmCache storage = new ApmCache();

    /**
     * 创建并且开始采集会话
     *
     * @return 【会话ID】
     */
    public String startSession(String type) {
        String sessionId = SessionIdManager.getInstance().nextSessionId(type);
        // START_KEY and END_KEY come from ApmModelBase.
        storage.addTimeData(sessionId, START_KEY, getElapsedTime());
        return sessionId;
    }

    /********************************
     * 【通过会话ID记录中间节点】
     **********************************/
    public void recordIdentification(String sessionId, String identification) {
        storage.addTimeData(sessionId, identification, getElapsedTime());
    }

    /********************************
     * 【通过会话ID记录业务数据】
     **********************************/
    public void recordIdentification(String sessionId, String identification, String bussiness) {
        storage.addBusinessData(sessionId, identification, bussiness);
    }


    /**
     * 生命周期结束
     */
    public void endSession(final String sessionId) {
        storage.addTimeData(sessionId, END_KEY, getElapsedTime());
        ApmExecutor.execute(new Runnable() {
            @Override
            public void run() {
                ApmData apmData = storage.takeApmDataBySession(sessionId);
                if (apmData != null) {
                    // The check uses the literal "start" key; data without it is removed from the
                    // cache but never translated.
                    if (apmData.getTimeData() != null && apmData.getTimeData().get("start") != null) {
                        ApmTranslator.getInstance().translate(apmData.getType(), apmData);
                        if (apmData.getBusinessData() != null) {
                            DebugLog.logDebug("autoapm--size=", apmData.getBusinessData().size() + "\tbussData" + apmData.getBusinessData().toString());
                        }

                    }
                }
            }
        });

    }

    /**
     * 采用啊抽样会话的开始
     */
    public String startSessionSampled(String type, int subLineMaxNumber) {
        String sessionId = startSession(type);
        // The limit is tracked per session id, so sampled sessions of the same type count
        // separately.
        ApmLimiter.getInstance().setMaxNumber(sessionId, subLineMaxNumber);
        return sessionId;
    }

    /**
     * 采样会话生命周期的结束
     */
    public void endSessionIdentification(String sessionId, String identification) {
        ApmLimiter.getInstance().addIdentification(sessionId, identification);
        // While the limiter reports its limit as reached, the identification is only timestamped;
        // otherwise the session ends and is sent.
        if (ApmLimiter.getInstance().isLimitReached(sessionId)) {
            recordIdentification(sessionId, identification);
        } else {
            endSession(sessionId);
        }
    }


    public static SessionApmModel getInstance() {
        if (instance == null) {
            synchronized (SessionApmModel.class) {
                if (instance == null) {
                    instance = new SessionApmModel();
                }
            }
        }
        return instance;
    }

    private SessionApmModel() {
    }

    /**
     * elapsedRealtime counts milliseconds since boot and is not changed by wall-clock adjustments,
     * so the differences between stages stay valid.
     */
    private long getElapsedTime() {
        return SystemClock.elapsedRealtime();
    }
}
