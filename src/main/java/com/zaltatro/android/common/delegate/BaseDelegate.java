package com.zaltatro.android.common.delegate;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * One part of a page's behaviour, run for a DelegateActivity or a DelegateFragment (the host).
 * Views are looked up in the host's content.
 */
public abstract class BaseDelegate {
    protected DelegateActivity activity;
    protected DelegateFragment fragment;
    /**
     * The fragment host, or null for an activity host.
     */
    protected DelegateFragment host;

    public BaseDelegate(DelegateActivity activity) {
        this.activity = activity;
    }

    public BaseDelegate(DelegateFragment fragment) {
        this.fragment = fragment;
        this.host = fragment;
    }

    /**
     * Called by the host's initDelegates once its content view exists.
     */
    public void onInit() {
    }

    public Activity getActivity() {
        if (fragment != null) {
            return fragment.getActivity();
        }
        return activity;
    }

    public Context getContext() {
        return getActivity();
    }

    public View findViewById(int id) {
        if (fragment != null) {
            View root = fragment.getView();
            return root != null ? root.findViewById(id) : null;
        }
        return activity != null ? activity.findViewById(id) : null;
    }

    public Bundle getArguments() {
        if (fragment != null) {
            return fragment.getArguments();
        }
        return activity != null ? activity.getIntent().getExtras() : null;
    }

    public String getPagePath() {
        return fragment != null ? fragment.getPagePath() : activity != null ? activity.getClass().getSimpleName() : "";
    }

    public void setUserVisibleHint(boolean isVisibleToUser) {
    }

    /**
     * Called when the host starts the activity of intent.
     */
    public void exitIfNotDialog(Intent intent) {
    }

    /**
     * Called when the host's view has been shown.
     */
    public void onViewShowFinish() {
    }
}
