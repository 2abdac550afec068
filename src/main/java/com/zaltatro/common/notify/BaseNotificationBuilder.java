/*
 * Extends NotificationCompat.Builder with fields the base builder keeps no readable copy of: an
 * id, a tag, a source class, an extra object, a can-notify flag and mirrored auto-cancel and
 * defaults values. The setters return this, so calls can be chained. Subclasses override onInit,
 * onGenerateContentIntent and getContentPedingRequstCode to change how an id, tag and extra object
 * turn into the tap intent and its request code.
 */
package com.zaltatro.common.notify;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;

/**
 * 可定制的通知对象NotificationBuilder
 * 一般与NotificationHelper一起使用
 */

public abstract class BaseNotificationBuilder extends NotificationCompat.Builder {
    private static final String TG = "BaseNotificationBuilder";

    /**
     * 表示在主activity screen中进行点击后启动的甬道
     */
    public static final int TYPE_HOME_ACTIVITY = 0;
    /**
     * mType starts at 0, which equals TYPE_HOME_ACTIVITY.
     */
    public static final int TYPE_BACK_SERVICE = 1;

    public int mType = 0;

    protected int mIdOfNotify;
    protected String mTag;
    boolean mCanNotify = true;

    // 事件监听源(用于事件过滤,一般传类名...不求强引用接力)
    Class<? extends Object> mL;

    protected Object mExtraObj;

    int mDefaultFlag = 0;
    boolean isAutoCancel;

    @Override
    public String toString() {
        return "mType=" + mType +

                ",mIdOfNotify=" + mIdOfNotify + ",mTag=" + mTag + ",mCanNotify=" + mCanNotify +
                ", mL=" + mL +
                ",isAutoCancel=" + isAutoCancel
        ;
    }

    /**
     * The flag is stored here as well as passed to the base builder, because isAutoCancel reads it
     * back from this field.
     */
    @Override
    public BaseNotificationBuilder setAutoCancel(boolean autoCancel) {
        super.setAutoCancel(autoCancel);
        this.isAutoCancel = autoCancel;

        return this;
    }

    public boolean isAutoCancel() {
        return isAutoCancel;
    }

    public boolean canNotify() {
        return mCanNotify;
    }

    public BaseNotificationBuilder setmCanNotify(boolean can) {
        this.mCanNotify = can;
        return this;
    }

    public BaseNotificationBuilder setTag(String tag) {
        this.mTag = tag;
        return this;
    }

    public BaseNotificationBuilder setId(int id) {
        this.mIdOfNotify = id;

        return this;
    }

    public BaseNotificationBuilder setExtraObj(Object entity) {
        this.mExtraObj = entity;
        return this;
    }

    public int getId() {
        return mIdOfNotify;
    }

    public String getTag() {
        return mTag;
    }

    public BaseNotificationBuilder(Context context) {
        super(context);
    }

    /**
     * An id of 0 or below clears the large icon; otherwise the resource is decoded with the
     * builder's context.
     */
    public BaseNotificationBuilder setLargeIcon(int resId) {
        if (resId <= 0) {
            super.setLargeIcon(null);
            return this;
        }
        Bitmap bm = BitmapFactory.decodeResource(mContext.getResources(), resId);
        super.setLargeIcon(bm);

        return this;
    }

    public void onInit() {
        // Resets only the id and tag; the type, flags and extra object keep their values.
        this.mIdOfNotify = 0;
        this.mTag = null;
    }

    /**
     * 点击后启动的intent
     */
    public Intent onGenerateContentIntent(Intent in, int id, String tag, Object extraObj) {
        // Default keeps the given intent unchanged and ignores id, tag and extraObj.
        return in;
    }

    /**
     * 点中通知后，跳到内容界面的启动PendingIntent请求码
     */
    public int getContentPedingRequstCode() {
        // Defaults to the notification id, so two notifications with different ids get different
        // request codes for their content PendingIntents.
        return mIdOfNotify;
    }

    @Override
    public NotificationCompat.Builder setDefaults(int defaults) {
        super.setDefaults(defaults);
        // The flags are kept in this field, since they can't be read back from the base builder.
        this.mDefaultFlag = defaults;
        return this;
    }


}
