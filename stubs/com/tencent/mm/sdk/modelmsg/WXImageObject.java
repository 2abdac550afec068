/* Stand-in for the WeChat SDK's WXImageObject (the real SDK talks to the WeChat app, which can't be had here). */
package com.tencent.mm.sdk.modelmsg;

public class WXImageObject implements WXMediaMessage.IMediaObject {

    public String imagePath;

    public void setImagePath(String path) {
        imagePath = path;
    }
}
