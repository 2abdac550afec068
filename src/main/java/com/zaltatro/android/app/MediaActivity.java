/*
 * An activity built on FrameworkActivity that keeps static state (a weak reference to an instance,
 * two views, visibility and full-screen flags, a count and a tab index) and overrides lifecycle,
 * input, skin and navigation callbacks. Nearly every override passes straight to the superclass.
 * The exceptions are onCreate, which sets mContext first, the trackball handler, which consumes
 * events, and onRestart, which also logs.
 */
package com.zaltatro.android.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.zaltatro.common.utils.DebugLog;

import java.lang.ref.WeakReference;

public class MediaActivity extends FrameworkActivity {
    /**
     * Held weakly, so this static field does not by itself keep an activity instance from being
     * garbage collected.
     */
    public static WeakReference<MediaActivity> activityRef;
    public static View barView;
    public static View playerBar;
    public static boolean isFrontVisible;

    public static int activeCount = 0;
    public static boolean isFullScreen = false;
    private static final String TAG = MediaActivity.class.getName();

    public static int tabIndex = 1;
    public long lastId = -1;

    private boolean isResumed = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // mContext is assigned before super.onCreate, so any superclass setup run inside that call
        // that reads mContext already sees this activity.
        mContext = this;
        super.onCreate(savedInstanceState);
    }


    @Override
    protected void onRestart() {
        super.onRestart();
        DebugLog.logDebug("test", "onRestart-->");
    }

    @Override
    protected void onStart() {
        super.onStart();
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }


    /**
     * Declared static, so it can be created without an enclosing activity instance; onReceive
     * takes no action.
     */
    public static class FeedbackMsgReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    @Override
    public boolean onTrackballEvent(MotionEvent event) {
        // Returning true reports every trackball event as handled, so none reaches the default
        // handling.
        return true;
    }

    @Override
    public void onPlayerBarStateChanged(boolean isFMPlayer, boolean isShowing) {
        super.onPlayerBarStateChanged(isFMPlayer, isShowing);
    }

    public void setBarVisible(boolean showBar) {

    }

    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        return super.onKeyLongPress(keyCode, event);
    }

    @Override
    public void refresh() {
        super.refresh();
    }


    @Override
    public void setCurrentIndex(int currentIndex) {
        super.setCurrentIndex(currentIndex);
    }

    @Override
    protected void onSkinColorChanged() {
        super.onSkinColorChanged();
    }

    @Override
    protected void onSkinAllChanged() {
        super.onSkinAllChanged();
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

}
