/* Stand-in for the WeChat SDK's WXAppExtendObject (the real SDK talks to the WeChat app, which can't be had here). */
package com.tencent.mm.sdk.modelmsg;

public class WXAppExtendObject implements WXMediaMessage.IMediaObject {

    public String extInfo;
}
