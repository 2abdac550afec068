package com.zaltatro.common.network.proxy;

import android.content.Context;

import com.zaltatro.common.business.unicom.UnicomNetProxy;
import com.zaltatro.common.network.NetModeMonitor;
import com.zaltatro.common.network.protocol.RequestPackage;
import com.zaltatro.common.utils.NetworkUtils;

import org.apache.http.HttpHost;

/**
 * The route a request takes when the carrier proxy refused it after connecting: the carrier's
 * WAP gateway on a WAP connection, else no proxy.
 */
public class UnicomProxyFallback {

    public static RequestResult createProxy(Context context, RequestPackage requestPackage) {
        boolean wap = NetworkUtils.isCmwap(context);
        HttpHost host = wap ? new HttpHost(NetModeMonitor.fallbackIp, 80, "http") : null;
        return new UnicomNetProxy(host, wap, false);
    }
}
