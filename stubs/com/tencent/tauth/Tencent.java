/*
 * Stand-in for the QQ SDK's entry point (the real SDK talks to the QQ app, which can't be had here).
 * It behaves as the SDK on a phone where QQ is installed: it keeps every share it is given (shared,
 * with the target: "qq", "qzone" or "qzone_publish"), and answers each as QQ would after the share is
 * sent, with {"ret":0} to the listener on the main thread.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class Tencent {

    /** The shares sent to QQ, oldest first: the params, with the target under "target". */
    public static final List<Bundle> shared = new ArrayList<Bundle>();

    private Tencent() {
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        send("qq", params, listener);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        send("qzone", params, listener);
    }

    public void publishToQzone(Activity activity, Bundle params, IUiListener listener) {
        send("qzone_publish", params, listener);
    }

    /** The answer has already reached the listener when the share was sent. */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }

    private void send(String target, Bundle params, final IUiListener listener) {
        Bundle copy = new Bundle(params);
        copy.putString("target", target);
        synchronized (shared) {
            shared.add(copy);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    listener.onComplete(new JSONObject().put("ret", 0));
                } catch (JSONException e) {
                    listener.onError(new UiError(-1, e.getMessage(), null));
                }
            }
        });
    }
}
