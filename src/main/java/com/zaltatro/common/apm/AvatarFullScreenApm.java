/*
 * Times avatar and photo views per ApmDataEnum through ApmReporter. A start method trims older
 * records of the same enum, creates a record, stores it in a shared map under lock and returns its
 * key. The caller passes that key to addKeyValue or setTimeRange during loading and finally to
 * endData. endData removes the record, along with every other record of its enum, and reports tab,
 * para1, state_2, fs and the end time. addKeyValue, setTimeRange and endData call the reporter
 * only after leaving the lock.
 */
package com.zaltatro.common.apm;

import android.text.TextUtils;

import com.zaltatro.common.settings.PlayerPrefs;
import com.zaltatro.common.utils.DebugLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

/**
 * 查看头像APM统计
 **/
public class AvatarFullScreenApm {

    private static volatile AvatarFullScreenApm instance;

    public static int apmKeyFullscreen = 1000182;
    public static int apmKeyTing = 1000184;

    public static int apmKeyPhotoLoad = 1200013;
    public static int apmKeyPhotoAlbum = 1200014;
    public static int apmKeyPhotoSave = 1200015;
    public static int apmKeyPhotoSwitch = 1200004;

    /**
     * These are bit values tested in endData's flag argument. endData also tests bit 4, which has
     * no named constant.
     */
    public static int flagFirst = 1; //flag 中该位为 1 时，fs 为 16
    public static int flagSecond = 2;

    public static int fsCodeOther = 18; // flagFirst, flagSecond 都未成功, fs 为18
    public static int fsCodeSecond = 17; //flagSecond 成功, flagFirst 未成功, fs 为 17
    public static int fsCodeFirst = 16; //flagFirst 成功, fs 为 16

    /**
     * Keyed by each record's hashCode. AvatarApmData does not override hashCode, so the key is the
     * identity hash. The map is guarded by lock, which the singleton getter also uses.
     */
    private static final HashMap<Integer, AvatarApmData> dataMap = new HashMap<>();
    private static final Object lock = new Object();

    private AvatarFullScreenApm() {
    }

    public static AvatarFullScreenApm getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new AvatarFullScreenApm();
                }
            }
        }
        return instance;
    }

    /**
     * Returns null without reporting when the key or value is null or empty, and also when apmKey
     * is unknown or already ended. The parameter is added to the record's enum, not stored on the
     * record.
     */
    public AvatarApmData addKeyValue(int apmKey, String key, String value) {
        if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
            AvatarApmData data;
            synchronized (lock) {
                data = dataMap.get(apmKey);
            }
            if (data != null) {
                ApmReporter.getInstance().addParam(data.apmEnum, key, value);
            }
            return data;
        } else {
            DebugLog.logError("vz-apm-AvatarFullScreenApm", "addKeyValue failed key " + key + ", value " + value);
        }
        return null;
    }

    private int startData(long beginTime, ApmDataEnum apmEnum, int tab) {
        synchronized (lock) {
            AvatarApmData data = new AvatarApmData(beginTime, tab, apmEnum);
            // Callers must keep the returned int, because the record cannot be found again without
            // it.
            int key = data.hashCode();
            dataMap.put(key, data);
            // The start time is passed unchanged, so -2 means the current time once ApmReporter
            // resolves it.
            ApmReporter.getInstance().recordStart(apmEnum, beginTime);
            DebugLog.logInfo("vz-apm-AvatarFullScreenApm", "start data:" + data + "; key " + key);
            return key;
        }
    }

    /**
     * Sets state 3 only for a positive span. Begin 100 and end 250 mark a network load; begin and
     * end both 250 leave state 1, though begin and finish are still recorded.
     */
    public AvatarApmData setTimeRange(int apmKey, long beginTime, long endTime) {
        AvatarApmData data;
        synchronized (lock) {
            data = dataMap.get(apmKey);
        }
        if (data != null) {
            ApmReporter.getInstance().recordBegin(data.apmEnum, beginTime);
            ApmReporter.getInstance().recordFinish(data.apmEnum, endTime);
            if (beginTime < endTime) {
                data.state = 3;
            }
        }
        return data;
    }

    public void endData(int apmKey, long endTime, int tab, ApmDataEnum currentEnum, int flag) {
        AvatarApmData data;
        synchronized (lock) {
            // The record is removed before the tab and enum checks, so a bad tab or a mismatched
            // enum discards it with no end recorded.
            data = dataMap.remove(apmKey);
        }
        if (data != null) {
            // Also drops other pending records of the same enum, whose keys then find nothing.
            removeAllFromMap(data.apmEnum);
            // Only tabs 17 and 18 are accepted, and the accepted tab replaces the one given at
            // start.
            if (tab != 17 && tab != 18) {
                DebugLog.logError("vz-apm-AvatarFullScreenApm", "end failed tab is error " + tab);
                return;
            }
            data.tab = tab;
            if (currentEnum != null && currentEnum == data.apmEnum) {
                ApmReporter.getInstance().addParam(data.apmEnum, "tab", String.valueOf(data.tab));

                boolean isAutoDown = PlayerPrefs.getInstance().isAutoDownloadAvatar();
                String para1 = isAutoDown ? "1" : "2";
                ApmReporter.getInstance().addParam(data.apmEnum, "para1", para1);

                // State 1 means setTimeRange never saw a positive span. Begin and finish are
                // therefore both stamped at endTime, giving a network time of 0.
                if (data.state == 1) {
                    ApmReporter.getInstance().recordBegin(data.apmEnum, endTime);
                    ApmReporter.getInstance().recordFinish(data.apmEnum, endTime);
                    DebugLog.logWarn("vz-apm-AvatarFullScreenApm", "end 本地文件，网络请求时长为0");
                }

                ApmReporter.getInstance().addParam(data.apmEnum, "state_2", String.valueOf(data.state));

                // flag 的第 1、2、3 位
                boolean isFirst = (flag & 1) > 0;
                boolean isSecond = (flag & 2) > 0;
                boolean isFlag = (flag & 4) > 0;

                // Success first follows bit 1 alone, and the state 1 branch may turn it on
                // afterwards. Example with state 1: flag 6 sets isSecond and isFlag, so success
                // becomes true and no fs is added. Flag 2 adds fs 17, and flag 0 adds 18.
                ApmReporter.getInstance().setSuccess(data.apmEnum, isFirst);
                if (data.state == 1) {
                    if (isFirst) {
                        ApmReporter.getInstance().addParam(data.apmEnum, "fs", String.valueOf(fsCodeFirst));
                    } else if (isSecond) {
                        if (isFlag) {
                            ApmReporter.getInstance().setSuccess(data.apmEnum, true);
                        } else {
                            ApmReporter.getInstance().addParam(data.apmEnum, "fs", String.valueOf(fsCodeSecond));
                        }
                    } else {
                        ApmReporter.getInstance().addParam(data.apmEnum, "fs", String.valueOf(fsCodeOther));
                    }
                } else if (data.state == 3) {
                    // A positive error from setError takes priority over the bits: error 5 with
                    // flag 1 reports fs "5", while error 0 with flag 1 reports 16. States other
                    // than 1 and 3 add no fs.
                    if (data.error > 0) {
                        ApmReporter.getInstance().addParam(data.apmEnum, "fs", String.valueOf(data.error)); //data.error 为错误码
                    } else if (isFirst) {
                        ApmReporter.getInstance().addParam(data.apmEnum, "fs", String.valueOf(fsCodeFirst));
                    } else if (isSecond) {
                        ApmReporter.getInstance().addParam(data.apmEnum, "fs", String.valueOf(fsCodeSecond));
                    } else {
                        ApmReporter.getInstance().addParam(data.apmEnum, "fs", String.valueOf(fsCodeOther));
                    }
                }

                ApmReporter.getInstance().recordEnd(data.apmEnum, endTime);
                DebugLog.logInfo("vz-apm-AvatarFullScreenApm", "end successed currentAvatarType " + currentEnum.getKey() + ", apmKey " + apmKey + ",tab " + tab);
            } else {
                DebugLog.logError("vz-apm-AvatarFullScreenApm", "end failed currentAvatarType " + currentEnum + ", data.e " + data.apmEnum);
            }
        } else {
            DebugLog.logError("vz-apm-AvatarFullScreenApm", "end failed apmKey " + apmKey + ", data is null");
        }
        DebugLog.logInfo("vz-apm-AvatarFullScreenApm", "end apmKey " + apmKey + ", data:" + data);
    }

    /**
     * Keys are collected first and removed after the loop, because removing from a HashMap while
     * iterating its entry set throws ConcurrentModificationException.
     */
    private void removeAllFromMap(ApmDataEnum apmEnum) {
        synchronized (lock) {
            ArrayList<Integer> removeKeys = new ArrayList<>();
            for (Map.Entry<Integer, AvatarApmData> entry : dataMap.entrySet()) {
                AvatarApmData value = entry.getValue();
                Integer key = entry.getKey();
                if (value.apmEnum == apmEnum) {
                    removeKeys.add(key);
                    DebugLog.logError("vz-apm-AvatarFullScreenApm", "removeAllFromMap()1 k = " + key + ", v = " + value);
                }
            }
            for (Integer key : removeKeys) {
                dataMap.remove(key);
            }
            if (removeKeys.size() > 0) {
                DebugLog.logCallStack("vz-apm-AvatarFullScreenApm");
            }
        }
    }

    /**
     * Keeps at most the five newest records of this enum by startTime. With seven matches, the
     * keys are sorted newest first and those at index 5 and 6 are removed; the start that follows
     * then makes six. With five or fewer matches nothing is removed, though the call stack is
     * still logged if any match.
     */
    private void trimMap(ApmDataEnum apmEnum) {
        synchronized (lock) {
            ArrayList<Integer> removeKeys = new ArrayList<>();
            for (Map.Entry<Integer, AvatarApmData> entry : dataMap.entrySet()) {
                AvatarApmData value = entry.getValue();
                Integer key = entry.getKey();
                if (value.apmEnum == apmEnum) {
                    removeKeys.add(key);
                    DebugLog.logError("vz-apm-AvatarFullScreenApm", "removeAllFromMap()1 k = " + key + ", v = " + value);
                }
            }
            if (removeKeys.size() > 5) {
                // 按开始时间从新到旧排序，只保留最新的 5 条
                Collections.sort(removeKeys, new Comparator<Integer>() {
                    @Override
                    public int compare(Integer lhs, Integer rhs) {
                        return compareStartTime(lhs, rhs);
                    }

                    public int compareStartTime(Integer lhs, Integer rhs) {
                        // Reads startTime through the map during the sort. This works because
                        // every sorted key is still present while the lock is held.
                        return (dataMap.get(lhs).startTime > dataMap.get(rhs).startTime) ? -1 : (dataMap.get(lhs).startTime < dataMap.get(rhs).startTime) ? 1 : 0;
                    }
                });
                for (int i = 5; i < removeKeys.size(); i++) {
                    dataMap.remove(removeKeys.get(i));
                }
            }
            if (removeKeys.size() > 0) {
                DebugLog.logCallStack("vz-apm-AvatarFullScreenApm");
            }
        }
    }

    public int startAlbumPhoto(long beginTime, int tab) {
        trimMap(ApmDataEnum.APM_TING_ALUM_PHOTO);
        return startData(beginTime, ApmDataEnum.APM_TING_ALUM_PHOTO, tab);
    }

    public int startFullscreenPhoto(long beginTime, int tab) {
        trimMap(ApmDataEnum.APM_TING_FULLSCREEN_PHOTO);
        return startData(beginTime, ApmDataEnum.APM_TING_FULLSCREEN_PHOTO, tab);
    }


    /**
     * Per-view record. state starts at 1 and becomes 3 only through setTimeRange; error stays 0
     * until setError is called.
     */
    public static class AvatarApmData {
        int state = 1; // 是否本地加载
        int error = 0; //错误码
        long startTime;
        int tab;
        ApmDataEnum apmEnum;

        AvatarApmData(long time, int tab, ApmDataEnum e) {
            this.startTime = time;
            this.tab = tab;
            this.apmEnum = e;
        }

        @Override
        public String toString() {
            return "[startTime:" + startTime + ", tab " + tab + ", e " + apmEnum.getKey() + "]";
        }

        public void setError(int error) {
            this.error = error;
        }
    }
}
