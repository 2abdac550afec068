/* Stand-in for the Weibo SDK's callback interface (the real SDK talks to the Weibo app, which can't be had here). */
package com.sina.weibo.sdk.api.share;

public interface IWeiboHandler {

    interface Response {
        void onResponse(BaseResponse response);
    }
}
