/*
 * Tracks every activity created after the first getInstance call: the lifecycle callbacks add each
 * one on create and drop it on destroy, so finishAllActivities can finish them in creation order
 * and then notify one listener. The list is guarded by its own monitor and the singleton by the
 * class lock. Activities created before getInstance first runs are never listed, so they are not
 * finished.
 */
package com.zaltatro.common.exit;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.zaltatro.common.app.KGCommonApplication;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Knows the app's live activities (through the application's lifecycle callbacks, registered when
 * the instance is first made) and finishes them all when the app exits.
 */
public class ActivityExitManager implements Application.ActivityLifecycleCallbacks {

    /**
     * Called once per finishAllActivities call, after finish has been asked of each listed
     * activity, even when the list was empty.
     */
    public interface OnAllActivityFinishedListener {
        void onAllActivityFinished();
    }

    private static ActivityExitManager instance;

    /**
     * Holds strong references in creation order; onActivityDestroyed removes each one, so an
     * activity stays listed only until it is destroyed.
     */
    private final List<Activity> activities = new ArrayList<Activity>();
    private OnAllActivityFinishedListener listener;

    public static synchronized ActivityExitManager getInstance() {
        if (instance == null) {
            // Registration happens only here, on the first call, so the callbacks are added once;
            // the application context of the app context must be an Application or the cast
            // throws.
            instance = new ActivityExitManager();
            ((Application) KGCommonApplication.getAppContext().getApplicationContext())
                    .registerActivityLifecycleCallbacks(instance);
        }
        return instance;
    }

    public void setOnAllActivityFinishedListener(OnAllActivityFinishedListener listener) {
        this.listener = listener;
    }

    /**
     * The live activities, oldest first.
     */
    public List<WeakReference<Activity>> getStartedActivities() {
        List<WeakReference<Activity>> list = new ArrayList<WeakReference<Activity>>();
        synchronized (activities) {
            for (Activity activity : activities) {
                list.add(new WeakReference<Activity>(activity));
            }
        }
        return list;
    }

    /**
     * Finishes every live activity, then tells the listener.
     */
    public void finishAllActivities() {
        List<Activity> live;
        synchronized (activities) {
            // The list is copied and cleared in one locked step, so the lock is not held while
            // finish runs and activities created during the loop are not finished by it.
            live = new ArrayList<Activity>(activities);
            activities.clear();
        }
        for (Activity activity : live) {
            // An activity already finishing is skipped, so finish is not asked of it twice.
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        // The listener is read without the activities lock and runs on the calling thread.
        if (listener != null) {
            listener.onAllActivityFinished();
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        synchronized (activities) {
            activities.add(activity);
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        synchronized (activities) {
            activities.remove(activity);
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
}
