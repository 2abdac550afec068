package com.zaltatro.common.base;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.HandlerThread;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.skin.SkinEngine;

/**
 * Base of every activity. It runs a SkinEngine: the skin layout factory paints the skin views
 * this activity inflates, and on a skin change repaints them and calls onSkinColorChanged. It
 * also holds the progress dialog and a work looper for background handlers.
 */
public abstract class AbsFrameworkActivity extends FragmentActivity implements SkinEngine.SkinListener {

    private SkinEngine skinEngine;
    private ProgressDialog progressDialog;
    private HandlerThread workThread;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        skinEngine = new SkinEngine(new SkinEngine.WeakSkinListener(this));
        skinEngine.init(KGCommonApplication.isSupportProcess());
    }

    @Override
    protected void onDestroy() {
        dismissProgressDialog();
        if (skinEngine != null) {
            skinEngine.unregisterReceiver();
        }
        if (workThread != null) {
            workThread.quit();
            workThread = null;
        }
        super.onDestroy();
    }

    /**
     * Called after the skin views were repainted for a new skin.
     */
    protected void onSkinColorChanged() {
    }

    @Override
    public void onChangedSkinNotifer() {
        onSkinColorChanged();
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public void registSkinReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
    }

    @Override
    public void unregistSkinReceiver(BroadcastReceiver receiver) {
        try {
            unregisterReceiver(receiver);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setFactory(LayoutInflater.Factory factory) {
        try {
            getLayoutInflater().setFactory(factory);
        } catch (IllegalStateException e) {
            // A factory was already set on this inflater: the skin views are then not tracked.
            e.printStackTrace();
        }
    }

    public void showProgressDialog() {
        if (isFinishing()) {
            return;
        }
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setCancelable(true);
        }
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    public void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Looper of this activity's own background thread, started on first use.
     */
    public Looper getWorkLooper() {
        if (workThread == null) {
            workThread = new HandlerThread(getClass().getSimpleName() + "-work");
            workThread.start();
        }
        return workThread.getLooper();
    }
}
