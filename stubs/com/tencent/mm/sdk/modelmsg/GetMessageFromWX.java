/* Stand-in for the WeChat SDK's GetMessageFromWX (the real SDK talks to the WeChat app, which can't be had here). */
package com.tencent.mm.sdk.modelmsg;

import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public final class GetMessageFromWX {

    public static final int TYPE = 3;

    public static class Req extends BaseReq {
        public Req(Bundle bundle) {
            transaction = bundle == null ? null : bundle.getString(com.tencent.mm.sdk.openapi.WXAPIFactory.EXTRA_TRANSACTION);
        }

        @Override
        public int getType() {
            return TYPE;
        }
    }

    public static class Resp extends BaseResp {
        public WXMediaMessage message;

        @Override
        public int getType() {
            return TYPE;
        }
    }
}
