/*
 * Process-wide singleton that holds the application context. removeNotify hands removal of a
 * notification to a service, which it names by class string and sends the notification id as an
 * extra. postNotification forwards to postNotificationWithTag with a null tag, flags 7, its object
 * as outOfService and no custom icon. postNotificationWithTag returns true. The enable setters
 * have empty bodies.
 */
package com.zaltatro.common.notify;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.constant.StoragePaths;
import com.zaltatro.fanxing.base.entity.BaseEvent;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class NotificationHelper {


    private static Boolean enabled = null;

    /**
     * Same value 7 that postNotification passes as flagEnable.
     */
    private int defaultFlag = 7;

    private HelperOptions taskHandle = null;

    /**
     * Weak references, so a tracked builder can still be garbage-collected.
     */
    ArrayList<WeakReference<BaseNotificationBuilder>> builders = new ArrayList<WeakReference<BaseNotificationBuilder>>();

    private static final File DEFAULT_DIR = new File(StoragePaths.OtherImageDir);
    private final Context context;

    // tag支持任何类型的对象
    private final Map<String, WeakReference<? extends Object>> tagRefs = new HashMap<String, WeakReference<? extends Object>>();

    private static volatile NotificationHelper instance = null;

    public static NotificationHelper getInstance() {
        if (instance == null) {
            synchronized (NotificationHelper.class) {
                if (instance == null) {
                    instance = new NotificationHelper(KGCommonApplication.getAppContext());
                }
            }

        }
        return instance;
    }

    private NotificationHelper(Context appContext) {
        // The application context is kept, so the singleton never holds on to an Activity.
        this.context = appContext.getApplicationContext();

    }


    public void removeNotify(int id) {
        Intent in = new Intent();
        // The service class is named by string. The action and the "notify_key_id" extra tell that
        // service which notification to remove.
        in.setClassName(this.context, "com.zaltatro.common.service.KGCommonService");
        in.setAction("action_remove_notify");
        in.putExtra("notify_key_id", id);
        context.startService(in);
    }

    public boolean postNotification(Class<? extends BaseNotificationBuilder> cls, Class<? extends Object> c, int id, final CharSequence title, final CharSequence txt,
                                    final CharSequence tricker, final Object obj) {
        // Passes the caller's object as outOfService, with a null tag, flags 7 and no custom icon.
        return postNotificationWithTag(cls, c, null, id, title, txt, tricker, 7, obj, null);
    }

    /**
     * @param customIcon 如果不使用自定义则传null
     * @return 总是返回true
     */
    public boolean postNotificationWithTag(Class<? extends BaseNotificationBuilder> cls, Class<? extends Object> c, String tag, int id,
                                           final CharSequence title, final CharSequence txt, final CharSequence tricker, final int flagEnable, final Object outOfService, Bitmap customIcon) {
        return true;
    }



    /**
     * Pairs an enable flag with a builder as a BaseEvent; toString prints both for logging.
     */
    class MyEvent implements BaseEvent {
        int flagEnable;
        BaseNotificationBuilder builder;

        @Override
        public String toString() {
            return "flagEnable " + flagEnable + ",builder " + builder;
        }

    }

    public void setUriEnabled(boolean b, Uri uri) {
    }

    public void setEnabled(boolean b) {
    }

    public void setSoundEnabled(boolean b) {
    }

    public class HelperOptions {
    }


}
