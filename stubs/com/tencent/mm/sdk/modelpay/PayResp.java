/* Stand-in for the WeChat SDK's payment response (billing can't be had here: the stand-in answers unpaid). */
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseResp;

public class PayResp extends BaseResp {

    public String prepayId;
    private final int type;

    public PayResp(int type) {
        this.type = type;
    }

    @Override
    public int getType() {
        return type;
    }
}
