/* Stand-in for the WeChat SDK's OpenWebview (the real SDK talks to the WeChat app, which can't be had here). */
package com.tencent.mm.sdk.modelbiz;

import com.tencent.mm.sdk.modelbase.BaseReq;

public final class OpenWebview {

    public static class Req extends BaseReq {
        public String url;

        @Override
        public int getType() {
            return 12;
        }
    }
}
