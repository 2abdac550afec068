/* Stand-in for the Weibo SDK's response (the real SDK talks to the Weibo app, which can't be had here). */
package com.sina.weibo.sdk.api.share;

public class BaseResponse {

    public int errCode;
    public String errMsg;
}
