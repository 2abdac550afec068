/*
 * Tracks request attempts like its parent but keys each request by its configuration key when it
 * has one, and by an encoded URL otherwise.
 */
package com.zaltatro.common.network.retrystatics;

import android.content.Context;

import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.network.protocol.BaseRequest2;
import com.zaltatro.common.network.protocol.RequestPackage;
import com.zaltatro.common.utils.EncodeUtils;

public class KeyedRetryStatics extends RetryRequestTracker{
    
    public KeyedRetryStatics(Context context) {
        super(context);
    }
    
    @Override
    public void startRequest(RequestPackage requestPackage) {
        // The parent call stamps startTime and sets a URL-based key, which the lines below then
        // overwrite; the package must be non-null here because getUrl is called on it.
        super.startRequest(requestPackage);
        String key = null;
        if(requestPackage instanceof BaseRequest2) {
            BaseRequest2 abstractRetryRequestPackage = (BaseRequest2)requestPackage;
            ConfigKey configKey = abstractRetryRequestPackage.getConfigKey();
            if(configKey != null) {
                key = configKey.key;
            } else {
                key = EncodeUtils.encode(requestPackage.getUrl());
            }
        } else {
            key = EncodeUtils.encode(requestPackage.getUrl());
        }
        requestKey = key;
    }
}
