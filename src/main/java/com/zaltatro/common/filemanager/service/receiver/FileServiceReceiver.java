/*
 * Forwards network and proxy change broadcasts to the download engine so its proxy settings follow
 * the device. Three custom app actions make the engine refresh its proxy, while the system
 * proxy-change broadcast passes on the current default host and port.
 */
package com.zaltatro.common.filemanager.service.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Proxy;

import com.zaltatro.common.filemanager.downloadengine.DownloadEngine;
import com.zaltatro.common.utils.DebugLog;

public class FileServiceReceiver extends BroadcastReceiver {

    private DownloadEngine engine;

    public FileServiceReceiver(DownloadEngine engine) {
        this.engine = engine;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        DebugLog.logDebug("KuGouP2P", "action: " + intent.getAction());
        if ("com.zaltatro.android.action_unicom_available".equals(intent.getAction())) {
            engine.refreshProxy();
        } else if ("com.zaltatro.android.action_unicom_is_proxyon".equals(intent.getAction())) {
            engine.refreshProxy();
        } else if (Proxy.PROXY_CHANGE_ACTION.equals(intent.getAction())) {
            // These values come from the deprecated android.net.Proxy defaults; with no proxy set
            // they are null and -1, which are passed on as they are.
            String host = Proxy.getDefaultHost();
            int port = Proxy.getDefaultPort();
            engine.setProxy(host, port);
        } else if ("com.zaltatro.android.action_chiannet_sim_is_changed".equals(intent.getAction())) {
            engine.refreshProxy();
        }

    }
}
