/*
 * Reads the IMSI and mobile-data state of up to two SIM slots on Android phones whose dual-SIM
 * access differs by vendor, and stores what it learns in the "UnicomV2" shared preferences.
 * detectSimInfo is the entry point. If a phone type is already saved, applyPhoneType replays that
 * type's reader for slots 0 and 1. Otherwise detectImsiForSlot probes slot 1 and then slot 0,
 * choosing readers by API level and Build.MODEL and falling back to trying several in turn. All
 * readers write the shared fields imsi0, imsi1, dataState0, dataState1 and doubleSim, and on
 * success they save the PhoneType they ran with; some save it only once slot 1 yields an IMSI
 * different from slot 0's. Callers read the results through the getters and the stored SIM count
 * once detectSimInfo has returned.
 */
package com.zaltatro.common.business.unicom.imsi;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.zaltatro.common.utils.DebugLog;

import java.lang.reflect.Method;

/**
 * Holds a single detection result at a time. Every public read method overwrites the same instance
 * fields, so the results of two calls are never kept side by side, and the fields are read and
 * written without any locking.
 */
public class ImsiFetcher
{

    /**
     * Text form of getDataState's int for slot 0. It is "" when readDefaultSimInfo failed, and
     * null when a reader got no value or records the state only for the default data subscription.
     */
    private String dataState0;
    /**
     * Same meaning as dataState0, for slot 1.
     */
    private String dataState1;
    /**
     * Static, so each constructor call replaces the context used by every instance, including the
     * shared one returned by getInstance.
     */
    private static Context appContext;
    /**
     * IMSI of slot 0: null when no reader returned one, "" when the default read failed, otherwise
     * the subscriber id returned by the platform.
     */
    private String imsi0;
    private String imsi1;
    private static ImsiFetcher instance;
    /**
     * Written by each reader on every attempt, so the last writer wins; detectSimInfo may override
     * it after the readers finish.
     */
    private boolean doubleSim = false;
    /**
     * Compared with the stored GETIMSIINFO_VERSION. Raising it makes the next detectSimInfo drop
     * the remembered phone type and probe the device again.
     */
    public final int currentVersion;

    /**
     * Constant names are persisted through toString under "type". Renaming or removing a constant
     * makes a stored value match nothing, and the remembered-type path in detectSimInfo then reads
     * no SIM at all.
     */
    public enum PhoneType {
        normal, //单卡
        mtk,
        qrd,
        qrd_msm,
        leadcore,
        sc,
        sp,
        samsung, //三星
        samsung_gt, //三星GT
        samsung_mrvl,
        samsung_note, //三星note
        coolpad7260,
        htc328,
        huawei8520,
        xt800,
        xt882,
        xt928,
        a278t
        ,letv_vivi_21
        ,phone_sdk_5_1 //双卡sdk 5.1.x
        ,qrd_msim
    }

    public ImsiFetcher(Context context)
    {
        currentVersion = 5;
        appContext = context;
    }

    /**
     * The context passed after the first creation is ignored because the existing instance is
     * returned. The outer null check keeps the lock off the common path, and the inner one stops
     * two racing threads from both constructing an instance.
     */
    public static ImsiFetcher getInstance(Context context)
    {
        if (null == instance)
        {
            synchronized (ImsiFetcher.class)
            {
                if (null == instance)
                {
                    instance = new ImsiFetcher(context);
                }
            }
        }
        return instance;
    }

    /**
     * commit writes synchronously before returning. A later save overwrites the earlier type, so
     * the stored value is whichever reader succeeded last.
     */
    private void savePhoneType(PhoneType type)
    {
        SharedPreferences settings = appContext.getSharedPreferences("UnicomV2", appContext.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("type", type.toString());
        editor.commit();
    }

    /**
     * Returns "" when nothing is stored. clearSavedPhoneType also writes "", so TextUtils.isEmpty
     * treats the two states the same.
     */
    private String getSavedPhoneType()
    {
        SharedPreferences settings = appContext.getSharedPreferences("UnicomV2", appContext.MODE_PRIVATE);
        return settings.getString("type", "");
    }

    /**
     * Uses the standard TelephonyManager calls and fills only the slot-0 fields, leaving doubleSim
     * untouched. A SecurityException (such as a missing phone-state permission) or a
     * NoSuchMethodError leaves empty strings rather than null. restoreImsi0 and the fallback loop
     * in detectImsiForSlot check only for null, so they treat these empty strings as present
     * values.
     */
    public void readDefaultSimInfo() {
        try {
            TelephonyManager telephonyManager = (TelephonyManager)appContext.getSystemService(Context.TELEPHONY_SERVICE);
            imsi0 = telephonyManager.getSubscriberId();
            dataState0 = telephonyManager.getDataState() + "";
        } catch (SecurityException e0) {
            imsi0 = "";
            dataState0 = "";
        } catch (NoSuchMethodError e1) {
            imsi0 = "";
            dataState0 = "";
        }
    }
    /**
     * Decides the IMSIs, whether the device is dual-SIM, and the stored SIM count. A remembered
     * phone type is trusted when present; otherwise the device is probed slot by slot. The final
     * count is recomputed and saved on every call, whichever path ran.
     */
    public void detectSimInfo()
    {
        // A missing key reads as 0. On a fresh install 0 < 5, so any stored type is cleared and 5
        // is saved; the next run reads 5 and keeps the type.
        int imsiVersion = getSavedImsiVersion();

        if (imsiVersion < currentVersion)
        {
            clearSavedPhoneType();
            saveImsiVersion(currentVersion);
            DebugLog.logErrorAll("GetIMSIInfo", "\u7248\u672c\u4e0d\u4e00\u81f4\uff0c\u6e05\u7a7atype,CURRENT_VERSION:" + currentVersion);
        }

        /*如果保存了正确的手机类型*/
        if (!TextUtils.isEmpty(getSavedPhoneType()))
        {
            // A stored name that matches no constant is skipped without an error, which leaves the
            // IMSI fields holding whatever an earlier call put there.
            for (PhoneType type : PhoneType.values()) {
                if (type.toString().equals(getSavedPhoneType())) {
                    DebugLog.logErrorAll("GetIMSIInfo", "\u5df2\u77e5\u673a\u578b\uff1atype:" + type.toString());
                    applyPhoneType(type);
                    break;
                }
            }

            // Both slots reporting the same non-empty IMSI means one card was seen twice, so the
            // result is forced to single-SIM whatever the reader decided.
            if (!TextUtils.isEmpty(imsi1) && imsi1.equals(imsi0))
            {
                setDoubleSim(false);
            }
            DebugLog.logErrorAll("GetIMSIInfo", "\u8bb0\u4f4f\u4e86type:imsi_0:" + imsi0 + "imsi_1:" + imsi1 + "isDoubleSim:" + isDoubleSim());
        }
        /*没有手机类型,读取imsi1卡*/
        else
        {
            // Slot 1 is probed first. At this point imsi0 may still be null or hold an earlier
            // result, and the slot-1 readers compare the new imsi1 against that value.
            detectImsiForSlot(1);
            // Discards the verdict of the slot-1 reader. The dual-SIM decision is made further
            // down from both IMSIs.
            setDoubleSim(false);
            DebugLog.logErrorAll("GetIMSIInfo", "\u83b7\u53d6imsi1\u5361,imsi_1:" + imsi1 + "type:" + getSavedPhoneType());
            /*如果获取到imsi1卡再获取imsi 0卡*/
            if (null != imsi1)
            {
                // Slot 0 is read only now, so any type that the slot-1 read saved is already in
                // place for restoreImsi0.
                detectImsiForSlot(0);
                DebugLog.logErrorAll("GetIMSIInfo", "\u83b7\u53d6imsi0\u53611,imsi_0:" + imsi0 + "type:" + getSavedPhoneType());
                /*确定imsi0，如果依然读不到，则按保存的机型再读一次*/
                restoreImsi0();
                DebugLog.logErrorAll("GetIMSIInfo", "\u83b7\u53d6imsi0\u53612,imsi_0:" + imsi0 + "type:" + getSavedPhoneType());
                /*如果确定imsi0==imsi1，则可能为单卡,否则是双卡*/
                if (TextUtils.equals(imsi1, imsi0))
                {
                    setDoubleSim(false);
                    DebugLog.logErrorAll("GetIMSIInfo", "\u662f\u5355\u5361,\u53611\u548c\u53612\u83b7\u53d6\u5230\u7684imsi\u53f7\u76f8\u540c:imsi_0:" + imsi0 + "imsi_1:" + imsi1);
                }
                else
                {
                    setDoubleSim(true);
                }
                DebugLog.logErrorAll("GetIMSIInfo", "imsi_0:" + imsi0 + "imsi_1:" + imsi1 + "isDoubleSim:" + isDoubleSim());
            }
            /*没有获取到imsi1，则认定它是单卡*/
            else
            {
                // With no IMSI from slot 1, the device is treated as single-SIM and the standard
                // read is used.
                readDefaultSimInfo();
                DebugLog.logErrorAll("GetIMSIInfo", "\u662f\u5355\u5361:imsi_0:" + imsi0);
                /*如果还是没读取到，再试一次，防止某些第一次获取不到的情况*/
                if (TextUtils.isEmpty(imsi0))
                {
                    // Re-probes slot 0 with the model-specific readers and their fallbacks.
                    // restoreImsi0 then replays a saved type if imsi0 is still null.
                    detectImsiForSlot(0);
                    restoreImsi0();
                    DebugLog.logErrorAll("GetIMSIInfo", "\u521d\u6b65\u5f53\u5355\u5361\u5904\u7406\u53d1\u73b0imsi_0\u8fd8\u662f\u4e3anull,\u90a3\u4e48\u5f53\u53cc\u5361\u624b\u673a\u5904\u7406:" + imsi0);
                }
            }
        }
        // Counts the non-empty IMSIs, giving 0, 1 or 2. Two non-empty values count as 2 even when
        // they are the same string.
        int simCount = 0;
        if (!TextUtils.isEmpty(imsi1))
        {
            simCount++;
        }
        if (!TextUtils.isEmpty(imsi0))
        {
            simCount++;
        }
        saveSimCount(simCount);
    }

    /**
     * Acts only when imsi0 is null; an empty string is left alone. Replaying the saved type reads
     * both slots, so imsi1, both data states and doubleSim can change as well. With no saved type,
     * nothing is read.
     */
    public void restoreImsi0()
    {
        if (imsi0 == null) {
            for (PhoneType type : PhoneType.values()) {
                if (type.toString().equals(getSavedPhoneType())) {
                    applyPhoneType(type);
                    break;
                }
            }
        }
        DebugLog.logErrorAll("GetIMSIInfo", "getImsi0Sim():" + imsi0);
    }

    /**
     * Stores 2 for dual and 1 for single, so that 0 can mean the value was never stored.
     */
    public void saveDoubleSim(boolean doubleSim)
    {
        SharedPreferences settings = appContext.getSharedPreferences("UnicomV2", appContext.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("IsDoubleSim", doubleSim ? 2 : 1);
        editor.commit();
    }

    /**
     * Returns 0 when the key is absent or the read throws, 1 for single and 2 for dual.
     */
    public int getSavedDoubleSim()
    {
        int i = 0;
        try
        {
            SharedPreferences settings = appContext.getSharedPreferences("UnicomV2", appContext.MODE_PRIVATE);
            i = settings.getInt("IsDoubleSim", 0);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        catch (OutOfMemoryError e)
        {
            e.printStackTrace();
        }
        return i;
    }

    public void saveSimCount(int simCount)
    {
        SharedPreferences settings = appContext.getSharedPreferences("UnicomV2", appContext.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("simCount", simCount);
        editor.commit();
    }

    /**
     * Returns 0 both when no count was ever saved and when the read fails, so the two cases cannot
     * be told apart.
     */
    public int getSavedSimCount()
    {
        int i = 0;
        try
        {
            SharedPreferences settings = appContext.getSharedPreferences("UnicomV2", appContext.MODE_PRIVATE);
            i = settings.getInt("simCount", 0);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        catch (OutOfMemoryError e)
        {
            e.printStackTrace();
        }
        return i;
    }

    public void saveImsiVersion(int versionCode)
    {
        SharedPreferences settings = appContext.getSharedPreferences("UnicomV2", appContext.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("GETIMSIINFO_VERSION", versionCode);
        editor.commit();
    }

    /**
     * Defaults to 0, which is below any currentVersion greater than 0 and therefore triggers a
     * reset of the stored type.
     */
    public int getSavedImsiVersion()
    {
        int i = 0;
        try
        {
            SharedPreferences settings = appContext.getSharedPreferences("UnicomV2", appContext.MODE_PRIVATE);
            i = settings.getInt("GETIMSIINFO_VERSION", 0);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        catch (OutOfMemoryError e)
        {
            e.printStackTrace();
        }
        return i;
    }

    /**
     * Writes "" rather than removing the key; getSavedPhoneType and TextUtils.isEmpty treat that
     * the same as absent.
     */
    private void clearSavedPhoneType()
    {
        SharedPreferences settings = appContext.getSharedPreferences("UnicomV2", appContext.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("type", "");
        editor.commit();
    }

    /**
     * Slot 0 is read before slot 1, so each slot-1 reader compares against a fresh imsi0. Several
     * constants share a reader: sc with sp, huawei8520 with qrd_msm, and xt882 and xt928 with
     * xt800. Because readers save the type they ran with, a stored sc, huawei8520, xt882 or xt928
     * can be replaced by sp, qrd_msm or xt800 after a successful read.
     */
    private void applyPhoneType(PhoneType type)
    {
        switch (type)
        {
            case normal:
                // Single-SIM type: only the slot-0 fields are refreshed, and doubleSim keeps its
                // current value.
                readDefaultSimInfo(); break;
            case letv_vivi_21:
                readLetvImsi(0);
                readLetvImsi(1);
                break;
            case phone_sdk_5_1:
                readSdk51Imsi(0);
                readSdk51Imsi(1);
                break;
            case mtk:
                readMtkImsi(0);
                readMtkImsi(1);
                break;
            case qrd:
                readQrdImsi(0);
                readQrdImsi(1);
                break;
            case qrd_msm:

                readQrdMsmImsi(0);
                readQrdMsmImsi(1);
                break;

            case leadcore:
                readLeadcoreImsi(0);
                readLeadcoreImsi(1);
                break;
            case sc:
            case sp:
                readImsiWithType(0, PhoneType.sp);
                readImsiWithType(1, PhoneType.sp);
                break;
            case samsung:
                readImsiWithType(0, PhoneType.samsung);
                readImsiWithType(1, PhoneType.samsung);
                break;
            case samsung_gt:
                readImsiWithType(0, PhoneType.samsung_gt);
                readImsiWithType(1, PhoneType.samsung_gt);
                break;
            case samsung_mrvl:
                readSamsungMrvlImsi(0);
                readSamsungMrvlImsi(1);
                break;
            case samsung_note:
                readImsiWithType(0, PhoneType.samsung_note);
                readImsiWithType(1, PhoneType.samsung_note);
                break;
            case coolpad7260:
                readCoolpadImsi(0);
                readCoolpadImsi(1);
                break;
            case huawei8520:
                readQrdMsmImsi(0);
                readQrdMsmImsi(1);
                break;
            case htc328:
                readHtc328Imsi(0);
                readHtc328Imsi(1);
                break;
            case xt800:
            case xt882:
            case xt928:
                readImsiWithType(0, PhoneType.xt800);
                readImsiWithType(1, PhoneType.xt800);
                break;
            case a278t:
                readLenovoA278tImsi(0);
                readLenovoA278tImsi(1);
                break;
            case qrd_msim:
                readPreferredDataImsi(0);
                readPreferredDataImsi(1);
                break;
            // Every current constant has its own case, so this branch is reached only by a
            // constant added without one, and it reads nothing.
            default:
                break;
        }
    }

    /**
     * Fills the fields of slot id, which is 0 or 1. Model checks run in order and the first match
     * wins, using case-sensitive substring tests. For example, a model containing both "GT" and
     * "note" takes the GT branch, and any model containing "328" takes the HTC reader.
     */
    public void detectImsiForSlot(int id) {
        String mtype = Build.MODEL;
        DebugLog.logDebugDefault("mobile type: " + mtype);

        /*HTC M9pw/M9pt 直接按单卡处理*/
        if (mtype.contains("HTC M9pw") || mtype.contains("HTC M9pt")) {
            // These models are forced to single-SIM and remembered as normal. The early return
            // skips the fallback loop, and slot 0 is filled even when slot 1 was requested.
            readDefaultSimInfo();
            setDoubleSim(false);
            savePhoneType(PhoneType.normal);
            return;
        }

        // On API 22 and later, the subscription-based reader is used for every model, so the model
        // checks below run only on older releases.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) readSdk51Imsi(id);
        else if (mtype.contains("xt800") || mtype.contains("xt882") || mtype.contains("xt928"))
            readImsiWithType(id, PhoneType.xt800);
        else if (mtype.contains("7260")) readCoolpadImsi(id);
        else if (mtype.contains("328")) readHtc328Imsi(id);
        else if (mtype.contains("s8520")) readQrdMsmImsi(id);
        else if (mtype.equals("Lenovo A278t")) readLenovoA278tImsi(id);
        else if (mtype.contains("GT")) {
            // The GT reader leaves doubleSim false when it throws or when slot 1 repeats slot 0;
            // in that case the Marvell variant is tried for the same slot.
            readImsiWithType(id, PhoneType.samsung_gt);
            if (!isDoubleSim()) {
                DebugLog.logErrorAll("GetIMSIInfo", "!isDoubleSim:");
                readSamsungMrvlImsi(id);
            }
        } else if (mtype.contains("note")) readImsiWithType(id, PhoneType.samsung_note);
        else if (mtype.contains("samsung")) readImsiWithType(id, PhoneType.samsung);
        else if (mtype.contains("vivo") || mtype.contains("X800+")) readLetvImsi(id);

        /**当找不到的时候，可以逐个尝试**/
        if ((id == 0 ? imsi0 : imsi1) == null) {
            // Runs only when this slot's IMSI is still null. Readers are tried in a fixed order,
            // and the loop ends once doubleSim is true, not merely once an IMSI is found. A slot-1
            // read that matches imsi0 sets false, so the next reader overwrites imsi1.
            // readSdk51Imsi writes nothing below API 22, so a true set earlier also ends the loop
            // after the first step.
            for (int i = 0; i < 7; i++) {
                switch (i) {
                    case 0:
                        readSdk51Imsi(id);
                        break;
                    case 1:
                        readLetvImsi(id);
                        break;
                    case 2:
                        readPreferredDataImsi(id);
                        break;
                    case 3:
                        readQrdMsmImsi(id);
                        break;
                    case 4:
                        readMtkImsi(id);
                        break;
                    case 5:
                        readQrdImsi(id);
                        break;
                    case 6:
                        readImsiWithType(id, PhoneType.sp);
                        break;
                }
                if (isDoubleSim()) {
                    break;
                }
            }
        }
    }

    /**
     * Gets the slot's manager from the service name chosen by getTelephonyManagerFor and calls the
     * public TelephonyManager methods on it. Slot 0 counts as success whenever nothing throws,
     * even with a null IMSI, and saves type. Slot 1 succeeds only with a non-null IMSI that
     * differs from imsi0. A null manager throws NullPointerException inside the try and is
     * reported as not dual.
     */
    private void readImsiWithType(int id, PhoneType type)
    {
        TelephonyManager telephonyManager = getTelephonyManagerFor(appContext, type, id);
        DebugLog.logDebugDefault(">>>>>>>>>>>>>:" + type);
        try
        {
            if (id == 0) {
                dataState0 = telephonyManager.getDataState() + "";
                imsi0 = telephonyManager.getSubscriberId();
                DebugLog.logErrorAll("GetIMSIInfo", "dataState_0" + dataState0 + "imsi_0" + imsi0);
            } else {
                dataState1 = telephonyManager.getDataState() + "";
                imsi1 = telephonyManager.getSubscriberId();
                DebugLog.logErrorAll("GetIMSIInfo", "dataState_1" + dataState1 + "imsi_1" + imsi1);
                if (imsi1 == null || imsi1.equals(imsi0)) {
                    setDoubleSim(false);
                    return;
                }
            }
            setDoubleSim(true);
            savePhoneType(type);
        } catch (Exception err) {
            setDoubleSim(false);
        }
    }

    /**
     * Uses the "phone" manager with the Gemini-suffixed slot-indexed methods, called through
     * callTelephonyMethod with the int slot. That helper returns null instead of throwing, so slot
     * 0 is accepted even when the call yields nothing. The null check on slot 1 is what turns a
     * missing result into "not dual".
     */
    private void readMtkImsi(int id)
    {
        TelephonyManager telephonyManager = getTelephonyManagerFor(appContext, PhoneType.mtk, id);
        DebugLog.logDebugDefault(">>>>>>>>>>>>>:" + PhoneType.mtk);
        try
        {
            if (id == 0) {
                dataState0 = callTelephonyMethod(telephonyManager, "getDataStateGemini", id);
                imsi0 = callTelephonyMethod(telephonyManager, "getSubscriberIdGemini", id);
            } else {
                dataState1 = callTelephonyMethod(telephonyManager, "getDataStateGemini", id);
                imsi1 = callTelephonyMethod(telephonyManager, "getSubscriberIdGemini", id);
                if (imsi1 == null || imsi1.equals(imsi0)) {
                    setDoubleSim(false);
                    return;
                }
            }
            setDoubleSim(true);
            savePhoneType(PhoneType.mtk);
        } catch (Exception err) {
            setDoubleSim(false);
        }
    }

    /**
     * Uses the "phone_msim" manager, or "phone" when that service is null, with the int-slot
     * overloads of getDataState and getSubscriberId. If the try throws, the same slot is retried
     * through readMsimTelephonyImsi.
     */
    private void readQrdImsi(int id)
    {
        TelephonyManager telephonyManager = getTelephonyManagerFor(appContext, PhoneType.qrd, id);
        DebugLog.logDebugDefault(PhoneType.qrd +"");
        try
        {
            if (id == 0) {
                dataState0 = callTelephonyMethod(telephonyManager, "getDataState", id);
                imsi0 = callTelephonyMethod(telephonyManager, "getSubscriberId", id);
            } else {
                dataState1 = callTelephonyMethod(telephonyManager, "getDataState", id);
                imsi1 = callTelephonyMethod(telephonyManager, "getSubscriberId", id);
                if (imsi1 == null || imsi1.equals(imsi0)) {
                    setDoubleSim(false);
                    return;
                }
            }
            savePhoneType(PhoneType.qrd);
            setDoubleSim(true);
        } catch (Exception err) {
            setDoubleSim(false);
            readMsimTelephonyImsi(id);
        }
    }

    /**
     * The data state is converted to text and the IMSI is cast to String; a non-String IMSI throws
     * ClassCastException, which lands in the catch.
     */
    private void readMsimTelephonyImsi(int id)
    {
        try
        {
            // Resolving MSimTelephonyManager by name means that on platforms without the class,
            // Class.forName throws and the catch reports not dual. The service object is used
            // without casting it to TelephonyManager.
            Class<?> cx = Class.forName("android.telephony.MSimTelephonyManager");
            Object obj = appContext.getSystemService("phone_msim");
            Method mx = cx.getMethod("getDataState", int.class);
            Method ms = cx.getMethod("getSubscriberId", int.class);
            // Unlike most other readers, slot 1 is accepted here without comparing it with imsi0,
            // and either slot saves qrd.
            if (id == 0)
            {
                dataState0 = String.valueOf(mx.invoke(obj, id));
                imsi0 = (String)ms.invoke(obj, id);
            }
            else
            {
                dataState1 = String.valueOf(mx.invoke(obj, id));
                imsi1 = (String)ms.invoke(obj, id);
            }
            savePhoneType(PhoneType.qrd);
            setDoubleSim(true);
        }
        catch (Exception err)
        {
            setDoubleSim(false);
        }
    }

    /**
     * Asks the internal PhoneFactory.getServiceName for the per-slot name of the phone service,
     * then uses the public TelephonyManager calls on that service. Slot 0 saves a278t whenever
     * nothing throws. Slot 1 saves it only for a distinct non-null imsi1.
     */
    private void readLenovoA278tImsi(int id)
    {
        try
        {
            Class<?> c = Class.forName("com.android.internal.telephony.PhoneFactory");
            Method m = c.getMethod("getServiceName", String.class, int.class);
            // getServiceName is invoked with the class object as receiver; for a static method
            // Method.invoke ignores the receiver.
            TelephonyManager telephonyManager = (TelephonyManager) appContext.getSystemService((String)m.invoke(c, Context.TELEPHONY_SERVICE, id));
            if (id == 0) {
                dataState0 = telephonyManager.getDataState() + "";
                imsi0 = telephonyManager.getSubscriberId();
            } else {
                dataState1 = telephonyManager.getDataState() + "";
                imsi1 = telephonyManager.getSubscriberId();
                if (imsi1 == null || imsi1.equals(imsi0)) {
                    setDoubleSim(false);
                    DebugLog.logErrorAll("GetIMSIInfo", "getA278TTelphoneInfo imsi_1 == null||imsi_1.equals(imsi_0)");
                    return;
                }
            }
            savePhoneType(PhoneType.a278t);
            setDoubleSim(true);
        } catch (Exception err) {
            setDoubleSim(false);
        }
    }

    /**
     * Does nothing below API 22, leaving all fields and doubleSim unchanged. Otherwise it maps the
     * slot index to subscription ids through the internal SubscriptionManager.getSubId(int), takes
     * the first id, and passes it to the int overloads of getSubscriberId and getDataState on the
     * default manager.
     */
    private void readSdk51Imsi(int id) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            Object telephonyManager = appContext.getSystemService(Context.TELEPHONY_SERVICE);
            DebugLog.logDebugDefault(PhoneType.phone_sdk_5_1 + "");
            try {
                Class<?> className = Class.forName("android.telephony.SubscriptionManager");
                Method method = className.getDeclaredMethod("getSubId", int.class);
                method.setAccessible(true);
                // The array's first entry is the subscription used. For example, a result of [2]
                // for slot 1 queries subscription 2. An empty array throws
                // ArrayIndexOutOfBoundsException on subId[0], which lands in the catch.
                int[] subId = (int[]) method.invoke(null, id);
                String name = "";
                if (id == 0) {
                    imsi0 = callTelephonyMethod(telephonyManager, "getSubscriberId", subId[0]);
                    dataState0 = callTelephonyMethod(telephonyManager, "getDataState", subId[0]);
                    // When the per-subscription state comes back null or empty, the no-argument
                    // getDataState is read only if this subscription is the default data
                    // subscription. This keeps that value from being credited to the other slot.
                    if (TextUtils.isEmpty(dataState0)) {
                        method = className.getDeclaredMethod("getDefaultDataSubId");
                        method.setAccessible(true);
                        if ((int) method.invoke(null) == subId[0]) {
                            method = telephonyManager.getClass().getDeclaredMethod("getDataState");
                            dataState0 = String.valueOf(method.invoke(telephonyManager));
                        }
                    }
                    name += "imsi_0=" + imsi0;
                    name += ",dataState_0=" + dataState0;
                    DebugLog.logInfo(PhoneType.phone_sdk_5_1 + "", name);
                } else {
                    imsi1 = callTelephonyMethod(telephonyManager, "getSubscriberId", subId[0]);
                    dataState1 = callTelephonyMethod(telephonyManager, "getDataState", subId[0]);
                    if (TextUtils.isEmpty(dataState1)) {
                        method = className.getDeclaredMethod("getDefaultDataSubId");
                        method.setAccessible(true);
                        if ((int) method.invoke(null) == subId[0]) {
                            method = telephonyManager.getClass().getDeclaredMethod("getDataState");
                            dataState1 = String.valueOf(method.invoke(telephonyManager));
                        }
                    }
                    name += "imsi_1=" + imsi1;
                    name += ",dataState_1=" + dataState1;
                    DebugLog.logInfo(PhoneType.phone_sdk_5_1 + "", name);
                    if (imsi1 == null || imsi1.equals(imsi0)) {
                        setDoubleSim(false);
                        return;
                    }
                    // Only slot 1 saves the type, and only for a distinct non-null imsi1. A
                    // successful slot-0 read sets doubleSim without saving anything.
                    savePhoneType(PhoneType.phone_sdk_5_1);
                }
                setDoubleSim(true);
            } catch (Exception err) {
                setDoubleSim(false);
            }
        }
    }

    /**
     * Same subscription lookup as readSdk51Imsi, but it expects getSubId to return long[] and uses
     * the long overload of callTelephonyMethod. Where getSubId returns int[], the cast throws
     * ClassCastException and the reader reports not dual. No API-level check guards this method.
     */
    private void readLetvImsi(int id) {
        Object telephonyManager = appContext.getSystemService(Context.TELEPHONY_SERVICE);
        DebugLog.logDebugDefault(PhoneType.letv_vivi_21 + "");
        try {
            Class<?> className = Class.forName("android.telephony.SubscriptionManager");
            Method method = className.getDeclaredMethod("getSubId", int.class);
            method.setAccessible(true);
            long[] subId = (long[]) method.invoke(null, id);
            String name = "";
            if (id == 0) {
                imsi0 = callTelephonyMethod(telephonyManager, "getSubscriberId", subId[0]);
                // The data state is recorded only when this subscription is the default data one
                // and is set to null otherwise, so at most one slot ends up with a state from this
                // reader.
                method = className.getDeclaredMethod("getDefaultDataSubId");
                method.setAccessible(true);
                if ((long) method.invoke(null) == subId[0]) {
                    method = telephonyManager.getClass().getDeclaredMethod("getDataState");
                    dataState0 = String.valueOf(method.invoke(telephonyManager));
                } else
                    dataState0 = null;
                name += "imsi_0=" + imsi0;
                name += ",dataState_0=" + dataState0;
                DebugLog.logInfo(PhoneType.letv_vivi_21 + "", name);
            } else {
                imsi1 = callTelephonyMethod(telephonyManager, "getSubscriberId", subId[0]);
                method = className.getDeclaredMethod("getDefaultDataSubId");
                method.setAccessible(true);
                if ((long) method.invoke(null) == subId[0]) {
                    method = telephonyManager.getClass().getDeclaredMethod("getDataState");
                    dataState1 = String.valueOf(method.invoke(telephonyManager));
                } else
                    dataState1 = null;
                name += "imsi_1=" + imsi1;
                name += ",dataState_1=" + dataState1;
                DebugLog.logInfo(PhoneType.letv_vivi_21 + "", name);
                if (imsi1 == null || imsi1.equals(imsi0)) {
                    setDoubleSim(false);
                    return;
                }
                savePhoneType(PhoneType.letv_vivi_21);
            }
            setDoubleSim(true);
        } catch (Exception e) {
            setDoubleSim(false);
        }
    }

    /**
     * Works on the "phone_msim" service object without casting it. getPreferredDataSubscription
     * returns the slot holding mobile data; for example, 1 gives slot 1 the value of getDataState
     * and sets slot 0's state to null. getDeclaredMethod finds only methods declared on the
     * runtime class itself, and a missing one throws into the catch, as does a null service at
     * getClass.
     */
    private void readPreferredDataImsi(int id)
    {
        Object telephonyManager = appContext.getSystemService("phone_msim");
        DebugLog.logDebugDefault(PhoneType.qrd_msim + "");
        try
        {
            if (id == 0)
            {
                Class className = telephonyManager.getClass();
                Method method = className.getDeclaredMethod("getPreferredDataSubscription");

                if ((int) method.invoke(telephonyManager) == 0) {
                    method = className.getDeclaredMethod("getDataState");
                    dataState0 = String.valueOf(method.invoke(telephonyManager));
                } else
                    dataState0 = null;

                imsi0 = callTelephonyMethod(telephonyManager, "getSubscriberId", id);
                DebugLog.logErrorAll(PhoneType.qrd_msim + "", "imsi_0=" + imsi0 + ",dataState_0=" + dataState0);
            }
            else
            {
                Class className = telephonyManager.getClass();
                Method method = className.getDeclaredMethod("getPreferredDataSubscription");

                if ((int) method.invoke(telephonyManager) == 1) {
                    method = className.getDeclaredMethod("getDataState");
                    dataState1 = String.valueOf(method.invoke(telephonyManager));
                } else
                    dataState1 = null;

                imsi1 = callTelephonyMethod(telephonyManager, "getSubscriberId", id);
                DebugLog.logErrorAll(PhoneType.qrd_msim + "", "imsi_1=" + imsi1 + ",dataState_1=" + dataState1);
                if (imsi1 == null || imsi1.equals(imsi0))
                {
                    setDoubleSim(false);
                    return;
                }
                savePhoneType(PhoneType.qrd_msim);
            }
            setDoubleSim(true);
        } catch (Exception e) {
            setDoubleSim(false);
        }
    }

    /**
     * Same pattern as readMtkImsi, using the "phone" manager and the int overloads of getDataState
     * and getSubscriberId. It is also the reader for the huawei8520 type, and only slot 1 saves
     * qrd_msm.
     */
    private void readQrdMsmImsi(int id)
    {
        TelephonyManager telephonyManager = getTelephonyManagerFor(appContext, PhoneType.qrd_msm, id);
        DebugLog.logDebugDefault(PhoneType.qrd_msm + "");
        try
        {
            if (id == 0) {
                dataState0 = callTelephonyMethod(telephonyManager, "getDataState", id);
                imsi0 = callTelephonyMethod(telephonyManager, "getSubscriberId", id);
            } else {
                dataState1 = callTelephonyMethod(telephonyManager, "getDataState", id);
                imsi1 = callTelephonyMethod(telephonyManager, "getSubscriberId", id);
                if (imsi1 == null || imsi1.equals(imsi0)) {
                    DebugLog.logErrorAll("GetIMSIInfo", "getQrdMsmTelphoneInfo imsi_1 == null||imsi_1.equals(imsi_0)");
                    setDoubleSim(false);
                    return;
                }

                savePhoneType(PhoneType.qrd_msm);
            }
            setDoubleSim(true);
        } catch (Exception err) {
            setDoubleSim(false);
        }
    }

    /**
     * Uses the Ds-suffixed slot-indexed methods on the "phone" manager. Slot 0 saves samsung_mrvl
     * whenever nothing throws, and slot 1 saves it only for a distinct non-null imsi1.
     */
    private void readSamsungMrvlImsi(int id)
    {
        TelephonyManager telephonyManager = getTelephonyManagerFor(appContext, PhoneType.samsung_mrvl, id);
        DebugLog.logDebugDefault(PhoneType.samsung_mrvl + "");
        try
        {
            if (id == 0)
            {
                dataState0 = callTelephonyMethod(telephonyManager, "getDataStateDs", id);
                imsi0 = callTelephonyMethod(telephonyManager, "getSubscriberIdDs", id);
                DebugLog.logErrorAll("GetIMSIInfo", "getSamsungMrvlTelphoneInfo dataState_0" + dataState0 + "imsi_0" + imsi0);
            }
            else
            {
                dataState1 = callTelephonyMethod(telephonyManager, "getDataStateDs", id);
                imsi1 = callTelephonyMethod(telephonyManager, "getSubscriberIdDs", id);
                DebugLog.logErrorAll("GetIMSIInfo", "getSamsungMrvlTelphoneInfo dataState_1" + dataState1 + "imsi_1" + imsi1);
                if (imsi1 == null || imsi1.equals(imsi0))
                {
                    setDoubleSim(false);
                    DebugLog.logErrorAll("GetIMSIInfo", "getSamsungMrvlTelphoneInfo imsi_1 == null||imsi_1.equals(imsi_0)");
                    return;
                }
            }
            savePhoneType(PhoneType.samsung_mrvl);
            setDoubleSim(true);
        } catch (Exception err) {
            setDoubleSim(false);
        }
    }

    /**
     * Uses the MSMS-suffixed slot-indexed methods on the "phone" manager. doubleSim is set before
     * the type is saved, and slot 0 saves leadcore even with a null IMSI.
     */
    private void readLeadcoreImsi(int id)
    {
        TelephonyManager telephonyManager = getTelephonyManagerFor(appContext, PhoneType.leadcore, id);
        DebugLog.logDebugDefault(PhoneType.leadcore + "");
        try
        {
            if (id == 0)
            {
                dataState0 = callTelephonyMethod(telephonyManager, "getDataStateMSMS", id);
                imsi0 = callTelephonyMethod(telephonyManager, "getSubscriberIdMSMS", id);
            }
            else
            {
                dataState1 = callTelephonyMethod(telephonyManager, "getDataStateMSMS", id);
                imsi1 = callTelephonyMethod(telephonyManager, "getSubscriberIdMSMS", id);
                if (imsi1 == null || imsi1.equals(imsi0))
                {
                    setDoubleSim(false);
                    DebugLog.logErrorAll("GetIMSIInfo", "getLeadcoreTelphoneInfo imsi_1 == null||imsi_1.equals(imsi_0)");
                    return;
                }
            }
            setDoubleSim(true);
            savePhoneType(PhoneType.leadcore);
        } catch (Exception err) {
            setDoubleSim(false);
        }
    }

    /**
     * Uses the Dual-prefixed slot-indexed methods on the "phone" manager, following the same
     * success and saving rules as readHtc328Imsi.
     */
    private void readCoolpadImsi(int id)
    {
        TelephonyManager telephonyManager = getTelephonyManagerFor(appContext, PhoneType.coolpad7260, id);
        DebugLog.logDebugDefault(PhoneType.coolpad7260 + "");
        try
        {
            if (id == 0)
            {
                dataState0 = callTelephonyMethod(telephonyManager, "getDualDataState", id);
                imsi0 = callTelephonyMethod(telephonyManager, "getDualSubscriberId", id);
            }
            else
            {
                dataState1 = callTelephonyMethod(telephonyManager, "getDualDataState", id);
                imsi1 = callTelephonyMethod(telephonyManager, "getDualSubscriberId", id);
                if (imsi1 == null || imsi1.equals(imsi0))
                {
                    setDoubleSim(false);
                    DebugLog.logErrorAll("GetIMSIInfo", "getCoolpad7260TelphoneInfo imsi_1 == null||imsi_1.equals(imsi_0)");
                    return;
                }
            }
            savePhoneType(PhoneType.coolpad7260);
            setDoubleSim(true);
        } catch (Exception err) {
            setDoubleSim(false);
        }
    }

    /**
     * Uses the Ext-suffixed slot-indexed methods on the "phone" manager. Slot 0 saves htc328
     * whenever nothing throws, and slot 1 saves it only for a distinct non-null imsi1.
     */
    private void readHtc328Imsi(int id)
    {
        TelephonyManager telephonyManager = getTelephonyManagerFor(appContext, PhoneType.htc328, id);
        DebugLog.logDebugDefault(PhoneType.htc328 + "");
        try
        {
            if (id == 0)
            {
                dataState0 = callTelephonyMethod(telephonyManager, "getDataStateExt", id);
                imsi0 = callTelephonyMethod(telephonyManager, "getSubscriberIdExt", id);
            }
            else
            {
                dataState1 = callTelephonyMethod(telephonyManager, "getDataStateExt", id);
                imsi1 = callTelephonyMethod(telephonyManager, "getSubscriberIdExt", id);
                if (imsi1 == null || imsi1.equals(imsi0))
                {
                    setDoubleSim(false);
                    DebugLog.logErrorAll("GetIMSIInfo", "getHTC328TelphoneInfo imsi_1 == null||imsi_1.equals(imsi_0)");
                    return;
                }
            }
            savePhoneType(PhoneType.htc328);
            setDoubleSim(true);
        } catch (Exception err) {
            setDoubleSim(false);
        }
    }

    /**
     * Calls a public one-argument method that takes a primitive long on the object's runtime
     * class, and returns the result's toString. getMethod matches parameter types exactly, so a
     * method taking int is not found here and the result is null. A null object, a missing method,
     * an exception inside the call or a null result all yield null, because every Exception is
     * caught.
     */
    private static String callTelephonyMethod(Object telephony,
                                              String predictedMethodName, long slotID) throws Exception {

        String inumeric = null;

        try {
            DebugLog.logDebugDefault(telephony.getClass().getName());
            Class<?> telephonyClass = Class
                    .forName(telephony.getClass().getName());

            Class<?>[] parameter = new Class[1];
            parameter[0] = long.class;

            Method getSimID = telephonyClass.getMethod(predictedMethodName,
                    parameter);

            getSimID.setAccessible(true);

            Object[] obParameter = new Object[1];
            obParameter[0] = slotID;
            Object ob_phone = getSimID.invoke(telephony, obParameter);

            if (ob_phone != null) {
                inumeric = ob_phone.toString();

            }
        } catch (Exception e) {

        }
        return inumeric;
    }

    /**
     * Identical to the long overload except that the parameter type is int. Java picks this
     * overload for int arguments; for example, readMtkImsi(1) ends up calling
     * getSubscriberIdGemini(int) with 1.
     */
    private static String callTelephonyMethod(Object telephony,
                                              String predictedMethodName, int slotID) throws Exception {

        String inumeric = null;

        try {
            DebugLog.logDebugDefault(telephony.getClass().getName());
            Class<?> telephonyClass = Class
                    .forName(telephony.getClass().getName());

            Class<?>[] parameter = new Class[1];
            parameter[0] = int.class;

            Method getSimID = telephonyClass.getMethod(predictedMethodName,
                    parameter);

            getSimID.setAccessible(true);

            Object[] obParameter = new Object[1];
            obParameter[0] = slotID;
            Object ob_phone = getSimID.invoke(telephony, obParameter);

            if (ob_phone != null) {
                inumeric = ob_phone.toString();

            }
        } catch (Exception e) {

        }
        return inumeric;
    }

    /**
     * Maps a phone type and slot to a system service name and casts that service to
     * TelephonyManager. A service object of another class makes the cast throw ClassCastException
     * in the caller. For a slot other than 0 or 1, sc, samsung, samsung_note and the xt types look
     * up the name "", while sp and samsung_gt return null. Types without a case, such as normal,
     * a278t and phone_sdk_5_1, get "phone".
     */
    public TelephonyManager getTelephonyManagerFor(Context context, ImsiFetcher.PhoneType phoneType, int slot)
    {
        String servicesStr = "";
        TelephonyManager telephonyManager = null;
        switch(phoneType)
        {
            // These types select the slot through method variants on one manager, so the slot
            // plays no part in choosing the service.
            case mtk:
            case qrd_msm:
            case leadcore:
            case samsung_mrvl:
            case coolpad7260:
            case huawei8520:
            case htc328:
                servicesStr = "phone";
                telephonyManager = (TelephonyManager) context.getSystemService(servicesStr);
                break;
            case qrd:
                servicesStr = "phone_msim";
                telephonyManager = (TelephonyManager) context.getSystemService(servicesStr);
                // Falls back to "phone" when "phone_msim" yields nothing, so this type still gets
                // a manager on single-service phones.
                if (telephonyManager == null)
                {
                    telephonyManager = (TelephonyManager) context.getSystemService("phone");
                }
                break;
            case sc:
                if (slot == 0)
                {
                    servicesStr = "phone";
                }
                else if (slot == 1)
                {
                    servicesStr = "phone1";
                }
                telephonyManager = (TelephonyManager) context.getSystemService(servicesStr);
                break;
            case sp:
                if (slot == 1)
                {
                    servicesStr = "phone1";
                    telephonyManager = (TelephonyManager) context.getSystemService(servicesStr);
                }
                else if (slot == 0)
                {
                    servicesStr = "phone";
                    telephonyManager = (TelephonyManager) context.getSystemService(servicesStr);
                    // Slot 0 tries "phone" first and then "phone0"; slot 1 uses only "phone1".
                    if (telephonyManager == null)
                    {
                        servicesStr = "phone0";
                        telephonyManager = (TelephonyManager) context.getSystemService(servicesStr);
                    }
                }
                break;
            case samsung:
                if (slot == 0)
                {
                    servicesStr = "phone";
                }
                else if (slot == 1)
                {
                    servicesStr = "phone2";
                }
                telephonyManager = (TelephonyManager) context.getSystemService(servicesStr);
                break;
            case samsung_gt:
                if (slot == 0)
                {
                    servicesStr = "phone1";
                    telephonyManager = (TelephonyManager) context.getSystemService(servicesStr);
                    // Slot 0 tries "phone1" and then "phone0", while slot 1 uses "phone2", so the
                    // service numbering here differs from the sp case.
                    if (telephonyManager == null)
                    {
                        servicesStr = "phone0";
                        telephonyManager = (TelephonyManager) context.getSystemService(servicesStr);
                    }
                }
                else if (slot == 1)
                {
                    servicesStr = "phone2";
                    telephonyManager = (TelephonyManager) context.getSystemService(servicesStr);
                }
                break;
            case samsung_note:
                if (slot == 0)
                {
                    servicesStr = "phone";
                }
                else if (slot == 1)
                {
                    servicesStr = "phone1";
                }
                telephonyManager = (TelephonyManager) context.getSystemService(servicesStr);
                // For either slot, a null result from the first name falls back to "phone2".
                if (telephonyManager == null)
                {
                    servicesStr = "phone2";
                    telephonyManager = (TelephonyManager) context.getSystemService(servicesStr);
                }
                break;
            case xt800:
            case xt882:
            case xt928:
                if (slot == 0)
                {
                    servicesStr = "phone";
                }
                else if (slot == 1)
                {
                    servicesStr = "phone2";
                }
                telephonyManager = (TelephonyManager) context.getSystemService(servicesStr);
                break;
            default:
                telephonyManager = (TelephonyManager) context.getSystemService("phone");
                break;
        }

        return telephonyManager;
    }


    /**
     * Reflects the last write by a reader or by detectSimInfo, so it is meaningful only once
     * detectSimInfo has returned.
     */
    public boolean isDoubleSim()
    {
        return doubleSim;
    }

    /**
     * Changes only the in-memory flag; nothing here persists it.
     */
    public void setDoubleSim(boolean isDoubleSim)
    {
        this.doubleSim = isDoubleSim;
    }

    /**
     * Returns the value from the most recent read of slot 0, which stays null until detectSimInfo
     * or a reader has run.
     */
    public String getImsi0()
    {
        return imsi0;
    }

    /**
     * Returns the value from the most recent read of slot 1; restoreImsi0 and applyPhoneType can
     * overwrite it even when only slot 0 was the target.
     */
    public String getImsi1()
    {
        return imsi1;
    }

    /**
     * Returns the text from the last slot-0 read, or null when the reader recorded the state only
     * for the default data slot.
     */
    public String getDataState0()
    {
        return dataState0;
    }

    /**
     * Returns the text from the last slot-1 read, with the same null rules as dataState0.
     */
    public String getDataState1()
    {
        return dataState1;
    }

}
