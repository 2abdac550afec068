/*
 * Singleton that numbers sessions per type and splits a session id back into its type.
 * nextSessionId gives "60000-1", "60000-2" and so on, and extractType returns the text before the
 * first "-".
 */
package com.zaltatro.common.apm.cache;

import com.zaltatro.common.utils.DebugLog;

import java.util.HashMap;
import java.util.Map;

public class SessionIdManager {

    static volatile SessionIdManager INSTANCE;

    Map<String,Integer> typeCounters=new HashMap<>();

    // 私有构造函数，防止外部实例化
    private SessionIdManager() {}

    public static SessionIdManager getInstance() {
        if (INSTANCE == null) {
            synchronized (SessionIdManager.class) {
                if (INSTANCE == null) {
                    INSTANCE = new SessionIdManager();
                }
            }
        }
        return INSTANCE;
    }


    /**
     * Counters start at 1 and live only in memory, so they start over in each process. The method
     * is synchronized so two callers cannot get the same number for a type.
     */
    public synchronized String nextSessionId(String type){
        Integer integer = typeCounters.get(type);
        if(integer==null){
            integer=1;
        }else{
            integer++;
        }
        String s = type+"-"+integer;
        typeCounters.put(type,integer);
        return s;
    }

    /**
     * exam 60000-20
     *
     */
    public String extractType(String sessionId) {
        // A null id, or one that is just "-", throws inside the try and yields "". A string
        // without "-" comes back whole.
        String substring="";
        try {
            String[] split = sessionId.split("-");
            substring = split[0];
        } catch (Exception e) {
            DebugLog.logDebug("autoapm","getKey: 不合法session");
            e.printStackTrace();
        }
        return substring;
    }
}
