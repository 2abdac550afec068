/* Stand-in for the WeChat SDK's message (the real SDK talks to the WeChat app, which can't be had here). */
package com.tencent.mm.sdk.modelmsg;

public class WXMediaMessage {

    /** The content a message carries: a web page, music, an image, a video or app data. */
    public interface IMediaObject {
    }

    public String title;
    public String description;
    public byte[] thumbData;
    public IMediaObject mediaObject;
}
