/*
 * Routes calls to ringtone, navigation and statistics code that this module reaches only by class
 * name, resolved through reflection on every call. Each method catches its failures and returns
 * null, false or no effect instead of throwing. Callers therefore cannot tell a missing
 * implementation from a call that simply returned null or false.
 */
package com.zaltatro.common.module.ringtone;

import android.content.Context;
import android.net.Uri;

import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.module.ringtone.model.PackRingtone;

import java.lang.reflect.Method;
import java.util.List;

/**
 * 铃声加载器,通过反射加载铃声相关的实现
 */
public class RingtoneLoader {

    public static void openSearchFragment(
            AbsFrameworkFragment fragment) {
        try {
            Class<?> naClass = Class.forName("com.zaltatro.android.app.NavigationUtils");
            Method method = naClass.getMethod("startSearchFragment",
                    AbsFrameworkFragment.class);
            // The method is static, so the receiver is null; any reflection or invocation error is
            // swallowed silently.
            method.invoke(null, fragment);
        } catch (Exception e) {
        }
    }

    //report exit
    public static void reportFragmentExit(int action) {
        try {
            String c = "com.zaltatro.framework.statistics.easytrace.task.FragmentExitTask";
            Class<?> clz = Class.forName(c);
            // The lookup targets a method with a primitive int parameter, so int.class, not
            // Integer.class, is needed for the match.
            Method method = clz.getMethod("traceFragmentExit", int.class);
            method.invoke(null, action);
        } catch (Exception e) {
        }
    }

    public static List<PackRingtone> loadPackRingtones(Context context) {
        List<PackRingtone> packRingtones = null;
        try {
            String className = "com.zaltatro.ringtone.app.RingtoneMethods";
            Class<?> clz = Class.forName(className);
            // newInstance needs a public no-argument constructor. A new instance is made on each
            // call, so nothing set on the instance carries over to the next call.
            RingtoneApi ringtoneApi = (RingtoneApi) clz.newInstance();
            packRingtones = ringtoneApi.getPackRingtones(context);
        } catch (Throwable ex) {

        }
        // Throwable is caught above, so linkage errors such as a missing class definition also
        // yield null rather than propagating.
        return packRingtones;
    }

    public static List<PackRingtone> loadRingtonesWithDefaults(Context context, Uri defaultPhoneUriThis,
                                                               Uri defaultSMSUriThis, Uri defaultAlarmUriThis,
                                                               List<PackRingtone> historyList) {
        List<PackRingtone> packRingtones = null;
        try {
            String className = "com.zaltatro.ringtone.app.RingtoneMethods";
            Class<?> clz = Class.forName(className);
            RingtoneApi ringtoneApi = (RingtoneApi) clz.newInstance();
            packRingtones = ringtoneApi.getRingtonesWithDefaults(context, defaultPhoneUriThis, defaultSMSUriThis,
                    defaultAlarmUriThis, historyList);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return packRingtones;
    }

    public static boolean updateRingtone(Uri oldUri, Uri newUri) {
        boolean success = false;
        try {
            String className = "com.zaltatro.ringtone.app.RingtoneMethods";
            Class<?> clz = Class.forName(className);
            RingtoneApi ringtoneApi = (RingtoneApi) clz.newInstance();
            success = ringtoneApi.updateRingtone(oldUri, newUri);
        } catch (Exception e) {
        }

        // Stays false when any step throws, which looks the same as the implementation reporting
        // failure.
        return success;
    }
}
