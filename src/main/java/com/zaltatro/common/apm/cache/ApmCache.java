/*
 * Collects timing and business values per key in memory, writes those whose type is in cacheTypes
 * through to ApmDao, and hands them back as one ApmData when a session or key is taken.
 * addTimeData and addBusinessData queue their work on ApmExecutor, so the maps change on the
 * executor, in the order it runs tasks, and not on the caller's thread. A take first removes the
 * key's in-memory maps. For a cached type it then loads that type's stored rows, lays the memory
 * values over them and deletes the stored rows. Keys are either plain types or session ids of the
 * form type-counter from SessionIdManager.
 */
package com.zaltatro.common.apm.cache;

import android.util.Log;

import com.zaltatro.common.apm.store.ApmDao;
import com.zaltatro.common.apm.store.ApmExecutor;
import com.zaltatro.common.apm.cache.model.ApmData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 1.addTimeData addBusinessData 缓存数据
 * 2.takeApmData
 */
public class ApmCache {
    String tag = "ApmCache";
    //会落库的类型
    public List<String> cacheTypes=new ArrayList<>();
    /**
     * The outer key is the session id or type passed to an add method. Each inner map goes from
     * identification to value and is a plain HashMap.
     */
    Map<String,Map<String,String>> businessDataMap=new ConcurrentHashMap<>();
    Map<String,Map<String,Long>> timeDataMap=new ConcurrentHashMap<>();
    public ApmCache(){

        // Types in cacheTypes are saved through ApmDao when added and merged back from it when
        // taken.
        cacheTypes.add("60000");
    }

    public void post(Runnable runnable){
        ApmExecutor.execute(runnable);
    }

    /**
     * Creates and registers an empty inner map the first time a key is seen, so callers can put
     * into the result directly.
     */
    private Map<String, Long> getTimeDataMap(String key) {
        Map<String, Long> stringLongHashMap = timeDataMap.get(key);
        if(stringLongHashMap==null){
            stringLongHashMap = new HashMap<>();
            timeDataMap.put(key,stringLongHashMap);
        }
        return stringLongHashMap;
    }

    private synchronized Map<String, String> getBusinessDataMap(String key) {
        Map<String, String> stringLongHashMap = businessDataMap.get(key);
        if(stringLongHashMap==null){
            stringLongHashMap = new HashMap<>();
            businessDataMap.put(key,stringLongHashMap);
        }
        return stringLongHashMap;
    }

    /**
     * Returns at once; the put and the optional save run later on the executor, so a take that
     * runs before that task does not see this value.
     */
    public void addTimeData(String key,String identification,long time) {

        post(new Runnable() {
            @Override
            public void run() {
                // 1 放缓存
                Map<String, Long> timeDataMap = getTimeDataMap(key);
                timeDataMap.put(identification, time);
                // 2 落库

                String type = resolveType(key);
                // A session key such as "60000-3" resolves to "60000", so the value is saved under
                // the type, not under the session id.
                if (isCachedType(type)) {
                    ApmDao.saveTime(type,identification,time);
                }
                Log.d("autoapm", "addTimeData: key:" + key+" identification:"+identification+" time:"+time);
            }
        });
    }



    public void addBusinessData(String key,String identification,String business) {
        post(new Runnable() {
            @Override
            public void run() {
                Map<String,String> businessDataMap = getBusinessDataMap(key);
                businessDataMap.put(identification, business);

                String type = resolveType(key);
                if (isCachedType(type)) {
                    ApmDao.saveBusiness(type,identification,business);
                }
                Log.d("autoapm", "addBusinessData: key:" + key+" identification:"+identification +" business:"+business);
            }
        });
    }


    /** 提取apmData
     * 另外 清除缓存内的数据*/
    public synchronized ApmData takeApmDataBySession(String sessionId){
        // Either map may be null when nothing was added for this session, and ApmData keeps the
        // null. The type comes from the session id's prefix, so "60000-2" is merged with every
        // stored row for "60000".
        Map<String, String> currentBusinessDataMap = businessDataMap.get(sessionId);
        Map<String, Long> currentTimeDataMap = timeDataMap.get(sessionId);

        removeKey(sessionId);
        String type= SessionIdManager.getInstance().extractType(sessionId);
        ApmData apmData = new ApmData(type,currentBusinessDataMap, currentTimeDataMap);

        return syncFromDb(apmData);
    }

    /**
     * Works like takeApmDataBySession, but the key itself is used as the type, so stored rows are
     * merged only when the key exactly equals a cached type.
     */
    public synchronized ApmData takeApmDataByKey(String key){
        Map<String, String> currentBusinessDataMap = businessDataMap.get(key);
        Map<String, Long> currentTimeDataMap = timeDataMap.get(key);

        removeKey(key);
        ApmData apmData = new ApmData(key,currentBusinessDataMap, currentTimeDataMap);
        return syncFromDb(apmData);
    }

    /**
     * 取sessionId中的前缀作为type
     */
    private String resolveType(String type) {
        // A key without "-" comes back unchanged. With "-", the text before the first "-" is used
        // unless it is empty, so "60000-4" gives "60000" while "-5" stays "-5".
        String temp=type;
        if(temp.contains("-")){
            temp=SessionIdManager.getInstance().extractType(temp);
            if (temp.length()>0){
                type=temp;
            }
        }
        return type;
    }

    private boolean isCachedType(String type){
        if(cacheTypes.contains(type)){
            return true;
        }
        return false;
    }

    /**
     * 合并db中缓存的数据，合并后删除db中该类型的数据
     */
    private ApmData syncFromDb(ApmData memoryApmData) {
        // For a cached type the result is the stored ApmData with the memory entries put over it,
        // so memory wins on an equal identification. It relies on ApmDao returning non-null,
        // writable maps. All stored rows of that type are then deleted.
        String type = memoryApmData.getType();
        if(!isCachedType(type)){
            Log.d(tag, "syncApmDataFromDb: 该类型无需db缓存");
            return memoryApmData;
        }

        ApmData dbApmData = ApmDao.loadApmData(type);
        Map<String, String> dbBusinessData = dbApmData.getBusinessData();
        Map<String, Long> dbTimeData = dbApmData.getTimeData();

        if(memoryApmData.getBusinessData()!=null){
            dbBusinessData.putAll(memoryApmData.getBusinessData());
        }

        if(memoryApmData.getTimeData()!=null){
            dbTimeData.putAll(memoryApmData.getTimeData());
        }

        Log.d(tag, "syncApmDataFromDb: dbApmData.getBusinessData()"+dbApmData.getBusinessData());
        Log.d(tag, "syncApmDataFromDb:   dbApmData.getTimeData()"+dbApmData.getTimeData());
        Log.d(tag, "syncApmDataFromDb:  momeryApmData.getBusinessData()"+memoryApmData.getBusinessData());
        Log.d(tag, "syncApmDataFromDb:  momeryApmData.getTimeData()"+memoryApmData.getTimeData());

        ApmDao.deleteByType(type);
        Log.d(tag, "syncApmDataFromDb: 同步完成删除");

        return dbApmData;
    }

    /**
     * 删除apmData对应项目相关的数据
     * @param key
     */
    public void removeKey(String key){
        // Clears only the in-memory maps; stored rows stay until syncFromDb deletes them.
        timeDataMap.remove(key);
        businessDataMap.remove(key);
    }
}
