/* Stand-in for the WeChat SDK's request base (the real SDK talks to the WeChat app, which can't be had here). */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {

    public String transaction;

    public abstract int getType();
}
