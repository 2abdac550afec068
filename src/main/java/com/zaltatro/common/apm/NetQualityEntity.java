package com.zaltatro.common.apm;

import com.zaltatro.common.apm.netquality.NetQualityData;
import com.zaltatro.common.apm.netquality.NetQualityPolicy;

import java.util.HashMap;

/**
 * A connection-quality measurement with the sampling policy it falls under; ApmStatisticsMgr
 * sends it when the policy's sample picked it.
 */
public class NetQualityEntity {

    private final NetQualityPolicy policy;
    private final NetQualityData data;

    public NetQualityEntity(NetQualityPolicy policy, NetQualityData data) {
        this.policy = policy;
        this.data = data;
    }

    public boolean isSendable() {
        return policy.isSampled();
    }

    public HashMap<String, Object> getParams() {
        HashMap<String, Object> params = new HashMap<String, Object>(data.getParams());
        params.put("type", policy.getCode());
        return params;
    }
}
