/*
 * Stand-in for the partner market's upgrade SDK: checkUpgrade asks the update server (the local
 * stand-in server's update handler) for the newest version above the app's own, naming the app id
 * given to init, on a worker thread, and tells the listener on the main thread: that version, or
 * the app's own version when none is newer, or null when the server can't be reached or answers
 * an error.
 */
package com.zaltatro.common.sdk.upgrade.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class UpgradeSdk {

    static final String CHECK_URL = "http://update.service.example/v1/update/check";

    private static UpgradeSdk instance;

    private Context context;
    private String channelId;
    private UpgradeListener listener;

    private UpgradeSdk() {
    }

    public static synchronized UpgradeSdk getInstance() {
        if (instance == null) {
            instance = new UpgradeSdk();
        }
        return instance;
    }

    public void init(Context context, String channelId, String authKey) {
        this.context = context.getApplicationContext();
        this.channelId = channelId;
    }

    public void setUpgradeListener(UpgradeListener listener) {
        this.listener = listener;
    }

    public void checkUpgrade() {
        final UpgradeListener target = listener;
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final UpgradeResponse response = query();
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (target != null) {
                            target.onResponse(response);
                        }
                    }
                });
            }
        }, "UpgradeSdk").start();
    }

    private UpgradeResponse query() {
        HttpURLConnection conn = null;
        try {
            long own = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
            conn = (HttpURLConnection) new URL(CHECK_URL + "?version=" + own
                    + "&appid=" + URLEncoder.encode(String.valueOf(channelId), "UTF-8")).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            in.close();
            JSONObject answer = new JSONObject(out.toString("UTF-8"));
            if (answer.optInt("status") != 1) {
                return null;
            }
            JSONObject data = answer.optJSONObject("data");
            if (data == null) {
                return new UpgradeResponse(own, 0, false);
            }
            return new UpgradeResponse(data.getLong("version"), data.optLong("size"), data.optInt("isforce") == 1);
        } catch (Exception e) {
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
