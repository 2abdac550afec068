/*
 * Keeps a per-process string cache of preference values and mirrors writes and removals to a peer
 * process through an IPreference handle. KGCommonApplication.isSupportProcess() decides which side
 * a process uses: that process uses foreMap and forePref, and the others use backMap and backPref.
 * A process can serve PreferenceSyncStub, which applies values pushed from a peer to both maps.
 * setForePref and setBackPref install a peer handle, then on a new thread ask the peer to drop
 * each key already cached locally.
 */
package com.zaltatro.common.preferences.provider;

import android.os.DeadObjectException;
import android.os.RemoteException;

import com.zaltatro.common.app.KGCommonApplication;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 对Preference的多进程访问进行cache，使用ConcurrentHashMap保存键值
 */
public class PreferenceCache {
    
    /**
     * Cache for the process where isSupportProcess() is true; PreferenceSyncStub also fills it.
     */
    private static ConcurrentHashMap<String, String> foreMap = new ConcurrentHashMap<String, String>();
    /**
     * Cache for the other processes; PreferenceSyncStub also fills it.
     */
    private static ConcurrentHashMap<String, String> backMap = new ConcurrentHashMap<String, String>();
    /**
     * Peer handles are null until set. forePref is reset to null when its peer is found dead.
     */
    private static IPreference forePref;
    private static IPreference backPref;
    
    /**
     * 设置远端接口后，在新线程中将backMap中现有的key在远端逐个移除
     */
    public static void setBackPref(IPreference pref) {
        backPref = pref;
        new Thread() {
            @Override
            public void run() {
                // A snapshot copy lets the loop run while other threads change backMap.
                ConcurrentHashMap<String, String> tempMap = new ConcurrentHashMap<String, String>();
                // The try surrounds the whole loop, so the first RemoteException stops removal of
                // the remaining keys.
                try {
                    tempMap.putAll(backMap);
                    Iterator<Map.Entry<String, String>> iter = tempMap.entrySet().iterator(); 
                    while(iter.hasNext()) {
                        String key = iter.next().getKey();
                        // The field is read again for each key, so a handle replaced in the
                        // meantime is used from then on.
                        if(backPref != null)
                            backPref.removeValue(key);
                    }
                } catch (RemoteException e) {
                }
            }
        }.start();
    }
    
    /**
     * 设置远端接口后，在新线程中将foreMap中现有的key在远端逐个移除
     */
    public static void setForePref(IPreference pref) {
        forePref = pref;
        new Thread() {
            @Override
            public void run() {
                ConcurrentHashMap<String, String> tempMap = new ConcurrentHashMap<String, String>();
                try {
                    tempMap.putAll(foreMap);
                    Iterator<Map.Entry<String, String>> iter = tempMap.entrySet().iterator(); 
                    while(iter.hasNext()) {
                        String key = iter.next().getKey();
                        // Copied into a local so that the null check and the call use the same
                        // handle, even if putValue clears forePref on another thread.
                        IPreference pref = forePref;
                        if(pref != null)
                            pref.removeValue(key);
                    }
                } catch (RemoteException e) {
                }
            }
        }.start();
    }
    
    /**
     * 按当前进程类型从foreMap或backMap中读取，都不符合时返回空串
     */
    public static String getValue(String key) {
        String returnValue = "";
        if(KGCommonApplication.isSupportProcess()) {
            // ConcurrentHashMap.get returns null for a missing key, so a miss here gives null
            // rather than the empty string.
            returnValue = foreMap.get(key);
        } else {
            if( KGCommonApplication.isForeground()) {
                // A process that is neither the support process nor in the foreground skips the
                // lookup and keeps "".
                returnValue = backMap.get(key);
            }
        }
        return returnValue;
    }
    
    /**
     * 写入当前进程对应的cacheMap，并通过远端接口同步
     */
    public static void putValue(String key, String value) {
        // ConcurrentHashMap rejects null values, so a null value is ignored entirely: it is
        // neither cached nor sent.
        if(value != null) {
            if(KGCommonApplication.isSupportProcess()) {
                foreMap.put(key, value);
                if(forePref != null) {
                    try {
                        forePref.putValue(key , value);
                    } catch (DeadObjectException e) {
                        e.printStackTrace();
                        // A dead peer is dropped, so later calls skip it until setForePref
                        // installs a new one.
                        forePref = null;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                backMap.put(key, value);
                if(backPref != null) {
                    try {
                        // The back side catches every exception and keeps backPref.
                        backPref.putValue(key , value);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
    
    /**
     * 从当前进程对应的cacheMap中移除，并通过远端接口同步；远端可用时以远端结果为准
     */
    public static boolean removeValue(String key) {
        boolean returnValue = true;
        if(KGCommonApplication.isSupportProcess()) {
            // The local result comes first: true only if the key was cached.
            returnValue = foreMap.remove(key) != null;
            if(forePref != null) {
                try {
                    // When a peer is set and answers, its result replaces the local one. For
                    // example, a key cached locally but absent remotely gives false. If the call
                    // throws, the local result stands.
                    returnValue = forePref.removeValue(key);
                } catch (DeadObjectException e) {
                    e.printStackTrace();
                    forePref = null;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            returnValue = backMap.remove(key) != null;
            if(backPref != null) {
                try {
                    returnValue = backPref.removeValue(key);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return returnValue;
    }
    
    /**
     * 远端调用时同时更新foreMap和backMap
     */
    public static final class PreferenceSyncStub extends IPreference.IPreferenceStub {

        @Override
        public void putValue(String key, String value) throws RemoteException {
            foreMap.put(key, value);
            backMap.put(key, value);
        }

        @Override
        public boolean removeValue(String key) throws RemoteException {
            // Both maps lose the key, but the result reflects only foreMap.
            backMap.remove(key);
            return foreMap.remove(key) != null;
        }
        
    }

}
