/*
 * Routes reflective calls, each given as a class name and a method name with no argument or one
 * int argument, to one of two RemoteCallback instances held in static fields. Callers register the
 * callbacks with setForeground and setBackground; until then the null checks in dispatch and
 * dispatchToBackground make those calls do nothing. KGCommonApplication.isSupportProcess and
 * isForeground decide which callback is used. CallbackImpl is the receiving side: it logs the
 * call, loads the class, creates an instance with its no-argument constructor and calls the named
 * method.
 */
package com.zaltatro.common.callback;

import android.os.RemoteException;
import android.text.TextUtils;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.utils.DebugLog;

import java.lang.reflect.Method;

public class CallbackDispatcher {

    /**
     * Set by setForeground and used when isSupportProcess is true; the field is static, so one
     * value is shared by every caller in the process.
     */
    private static RemoteCallback foreground;
    private static RemoteCallback background;

    public static void setForeground(RemoteCallback fore) {
        foreground = fore;
    }

    public static void setBackground(RemoteCallback back) {
        background = back;
    }

    public static RemoteCallback getBackground() {
        return background;
    }

    // 该方法使用了反射，需要谨慎使用
    public static void dispatch(String className, String methodName) {
        // The call is recorded before any forwarding, even when neither callback is chosen; the
        // foreground branch wins when both conditions hold, so a call goes to at most one
        // callback.
        try {
            KGCommonApplication.getStatisticsCenter().record(className, methodName);
            if (KGCommonApplication.isSupportProcess() && foreground != null) {
                foreground.invoke(className, methodName);
            } else if (KGCommonApplication.isForeground() && background != null) {
                background.invoke(className, methodName);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 该方法使用了反射，需要谨慎使用
    public static void dispatchToBackground(String className, String methodName) {
        try {
            if (KGCommonApplication.isForeground() && background != null) {
                background.invoke(className, methodName);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Calls background.invokeWithArg whenever isForeground is true; unlike dispatch, this path
     * does not record the call with the statistics center.
     */
    public static void dispatchBackgroundWithArg(String className, String methodName, int arg1) {
        try {
            if (KGCommonApplication.isForeground()) {
                background.invokeWithArg(className, methodName, arg1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void dispatchForegroundWithArg(String className, String methodName, int arg1) {
        try {
            if (KGCommonApplication.isSupportProcess()) {
                foreground.invokeWithArg(className, methodName, arg1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static final class CallbackImpl extends RemoteCallback.Stub {

        /**
         * The statistics center's entry for each dispatched call, before it is forwarded.
         */
        public void record(String className, String methodName) {
            DebugLog.logDebug("CallbackHolder", "record className:" + className + " methodName:" + methodName);
        }

        @Override
        public void invoke(String className, String methodName) throws RemoteException {
            DebugLog.logDebug("CallbackHolder", "className:" + className + " methodName:" + methodName);
            if (TextUtils.isEmpty(className) || TextUtils.isEmpty(methodName)) {
                return;
            }
            try {
                // Needs a public no-argument method and a no-argument constructor; a fresh
                // instance is created for each call, so no instance state carries over between
                // calls.
                Class<?> class1 = Class.forName(className);
                Method method = class1.getMethod(methodName);
                method.invoke(class1.newInstance());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void invokeWithArg(String className, String methodName, int arg1) throws RemoteException {
            DebugLog.logDebug("CallbackHolder", "className:" + className +
                    " methodName:" + methodName + " arg1Int:" + arg1);
            if (TextUtils.isEmpty(className) || TextUtils.isEmpty(methodName)) {
                return;
            }
            try {
                Class<?> class1 = Class.forName(className);
                // getDeclaredMethod finds only methods declared on this class, not inherited ones;
                // the int is autoboxed to match the Integer parameter.
                Method method = class1.getDeclaredMethod(methodName, Integer.class);
                method.invoke(class1.newInstance(), arg1);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
