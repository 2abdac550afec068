/*
 * Background implementation of ApmModel that keeps no state of its own and passes each start,
 * record and end call straight to CommonServiceUtil.
 */
package com.zaltatro.common.apm.store;

import android.util.Log;

import com.zaltatro.common.service.relay.CommonServiceUtil;

/**
 * 后台模型操作抽象
 *
 */
public class BackgroundApmModel extends ApmModel {
    String TAG = "ApmModelForBackground";
    private BackgroundApmModel() {
    }
    static volatile ApmModel instance;
    @Override
    public void start(String type) {
        Log.d(TAG,"start: ");
        CommonServiceUtil.startApm(type);
    }

    @Override
    public void recordIdentification(String type, String identification, String business) {
        CommonServiceUtil.recordApmIdentification(type,identification,business);
    }

    @Override
    public void end(String type) {
        Log.d(TAG,"end: ");
        CommonServiceUtil.endApm(type);

    }

    /**
     * Double-checked lazy creation: the volatile field makes the constructed instance visible to
     * other threads, and the lock keeps two threads from creating separate instances.
     */
    public static ApmModel getBackgroundInstance(){
        if (instance==null){
            synchronized (BackgroundApmModel.class){
                if(instance==null){
                    instance=new BackgroundApmModel();
                }
            }
        }
        return instance;
    }
}
