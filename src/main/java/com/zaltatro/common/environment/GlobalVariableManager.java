/*
 * Keeps a process-wide table of int-keyed values of several types. Reads come only from a local
 * store. Writes go to the local store first and then, when one is attached, to a remote
 * RemoteVariables table. setRemoteVariables merges the two tables, writes the merged map back to
 * both sides and then notifies every registered ChangeListener. Parcelable values are wrapped in a
 * Bundle under the key's decimal string. Getters return their default value on any exception, such
 * as a missing key or a stored value of another type.
 */
package com.zaltatro.common.environment;

import android.os.Bundle;
import android.os.DeadObjectException;
import android.os.Parcelable;
import android.os.RemoteException;
import android.util.Log;

import com.zaltatro.common.business.unicom.entity.UnicomServerStatus;
import com.zaltatro.common.entity.FxUserInfoEntity;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.lyric.LyricData;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.HashMap;

/**
 * 主进程和子进程中的全局操作变量，放到Provider中去，这个管理器主要做变量拆装以及进程变量监听的分发
 *
 */
public class GlobalVariableManager {

    /**
     * Null until setRemoteVariables is called, and set back to null by any setter that gets a
     * DeadObjectException.
     */
    private RemoteVariables remote;

    /**
     * Guarded by synchronizing on the list itself in addListener, removeListener and
     * setRemoteVariables.
     */
    private ArrayList<ChangeListener> listeners = new ArrayList<ChangeListener>();


    public interface ChangeListener {
        void onChanged();
    }

    /**
     * Backed by the static map in LocalVariableStore, so its values live as long as the process.
     */
    private RemoteVariables localStore = new LocalVariableStore();
    private static GlobalVariableManager instance;

    private GlobalVariableManager() {

    }

    /**
     * Created lazily on the first call, with no locking.
     */
    public static GlobalVariableManager getInstance() {
        if (instance == null) {
            instance = new GlobalVariableManager();
        }
        return instance;
    }

    /**
     * 给当前存储的变量表赋予一个外部(远程)变量表，进行双方差集补缺漏操作
     *
     * @param another 远程变量表
     */
    public void setRemoteVariables(RemoteVariables another) {
        remote = another;
        try {
            // The merge runs only when the entry counts differ. A null remote or equal counts skip
            // straight to notifying listeners.
            if (remote != null && remote.size() != localStore.size()) {
                // 如果两边的size()不相等再做操作
                HashMap<Integer, Object> tempMap = localStore.snapshot().getMap();
                if (tempMap == null) {
                    tempMap = new HashMap<Integer, Object>();
                }
                // Remote entries overwrite local ones that share a key. For example, local {1:5}
                // merged with remote {1:7, 2:3} gives {1:7, 2:3}.
                tempMap.putAll(remote.snapshot().getMap());
                try {
                    // Each restore has its own catch, so a ConcurrentModificationException while
                    // restoring the local side still lets the remote side be restored.
                    localStore.restore(new VariableMap(tempMap));
                } catch (ConcurrentModificationException e) {
                    DebugLog.logErrorDefault(Log.getStackTraceString(e));
                }
                try {
                    remote.restore(new VariableMap(tempMap));
                } catch (ConcurrentModificationException e) {
                    DebugLog.logErrorDefault(Log.getStackTraceString(e));
                }
            }
        } catch (RemoteException e) {
            // Remote failures are only printed, and the listeners below are still notified.
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        // Listeners fire on every call, even when no merge happened or the remote is null.
        synchronized (listeners) {
            for (ChangeListener listener : listeners) {
                listener.onChanged();
            }
        }
    }

    /**
     * 给全局变量表设置一个值
     *
     * @param key   key值
     * @param value 需要存入的值
     */
    public void setInt(int key, int value) {
        try {
            // The local write comes first, so the local value is kept even if the remote call then
            // fails.
            localStore.setInt(key, value);
            if (remote != null) {
                remote.setInt(key, value);
            }
        } catch (DeadObjectException e) {
            e.printStackTrace();
            // The dead remote is dropped, so later setters write only locally until
            // setRemoteVariables attaches a new one.
            remote = null;
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * @param key 需要读取完成操作的key值
     * @return 如果不存在，返回的是defaultValue；
     */
    public int getInt(int key, int defaultValue) {
        int ret = defaultValue;
        try {
            // A missing key makes the store's unboxing throw NullPointerException, which leaves
            // ret at defaultValue.
            ret = localStore.getInt(key);
        } catch (Exception e) {

        }
        return ret;
    }

    public void setBoolean(int key, boolean value) {
        try {
            localStore.setBoolean(key, value);
            if (remote != null) {
                remote.setBoolean(key, value);
            }
        } catch (DeadObjectException e) {
            e.printStackTrace();
            remote = null;
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * 以下接口请自行补充，变量类型请根据aidl文件内的定义
     */
    public boolean getBoolean(int key, boolean defaultValue) {
        boolean ret = defaultValue;
        try {
            ret = localStore.getBoolean(key);
        } catch (Exception e) {
        }
        return ret;
    }

    public void setLong(int key, long value) {
        try {
            localStore.setLong(key, value);
            if (remote != null) {
                remote.setLong(key, value);
            }
        } catch (DeadObjectException e) {
            e.printStackTrace();
            remote = null;
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public long getLong(int key, long defaultValue) {
        long ret = defaultValue;
        try {
            ret = localStore.getLong(key);
        } catch (Exception e) {

        }
        return ret;
    }

    /**
     * Any exception from setParcelable is printed and not rethrown.
     */
    public void setUnicomServerStatus(int key, UnicomServerStatus value) {
        try {
            setParcelable(key, value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public UnicomServerStatus getUnicomServerStatus(int key, UnicomServerStatus defaultValue) {
        UnicomServerStatus ret = defaultValue;
        try {
            ret = (UnicomServerStatus) getParcelable(key);
        } catch (Exception e) {

        }
        return ret;
    }

    public void setString(int key, String value) {
        try {
            localStore.setString(key, value);
            if (remote != null) {
                remote.setString(key, value);
            }
        } catch (DeadObjectException e) {
            e.printStackTrace();
            remote = null;
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public String getString(int key, String defaultValue) {
        String ret = defaultValue;
        try {
            // Needed because a missing key returns null here instead of throwing.
            String string = localStore.getString(key);
            if (string != null) {
                ret = string;
            }
        } catch (Exception e) {

        }
        return ret;
    }

    public FxUserInfoEntity getFxUserInfo(int key, FxUserInfoEntity defaultValue) {
        FxUserInfoEntity ret = defaultValue;
        try {
            ret = (FxUserInfoEntity) getParcelable(key);
        } catch (Exception e) {
        }
        return ret;
    }

    public void setFxUserInfo(int key, FxUserInfoEntity value) {
        try {
            setParcelable(key, value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike the other getters, this one has no default and returns null when the key is absent or
     * holds another type.
     */
    public LyricData getLyricData(int key) {
        LyricData data = null;
        try {
            Parcelable parcelable = getParcelable(key);
            data = (LyricData) parcelable;
        } catch (Exception e) {

        }
        return data;
    }

    public void setLyricData(int key, LyricData value) {
        try {
            setParcelable(key, value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void setParcelable(int key, Parcelable value) {
        try {
            // A new Bundle is made for each write, with the value stored under the key's decimal
            // string; key 12 becomes "12".
            Bundle bundle = new Bundle();
            bundle.putParcelable("" + key, value);
            localStore.setBundle(key, bundle);
            if (remote != null) {
                remote.setBundle(key, bundle);
            }
        } catch (DeadObjectException e) {
            e.printStackTrace();
            remote = null;
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public Parcelable getParcelable(int key) {
        Parcelable parcelable = null;
        try {
            Bundle bundle = localStore.getBundle(key);
            // Sets the class loader so the Parcelable class can be resolved on unparceling. A
            // missing key gives a null bundle, whose NullPointerException is caught and returns
            // null.
            bundle.setClassLoader(getClass().getClassLoader());
            parcelable = bundle.getParcelable("" + key);
        } catch (Exception e) {

        }
        return parcelable;
    }

    public void addListener(ChangeListener listener) {
        synchronized (listeners) {
            // A listener that is already registered is not added a second time.
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    public void removeListener(ChangeListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

}
