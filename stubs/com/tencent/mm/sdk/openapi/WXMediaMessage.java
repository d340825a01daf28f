// Stand-in for the WeChat SDK (old com.tencent.mm.sdk.openapi layout): the message a share sends.
package com.tencent.mm.sdk.openapi;

public class WXMediaMessage {

    /** What a message carries, e.g. a WXVideoObject. */
    public interface IMediaObject {
    }

    public IMediaObject mediaObject;
    public String title;
    public String description;
    public byte[] thumbData;

    public WXMediaMessage(IMediaObject mediaObject) {
        this.mediaObject = mediaObject;
    }
}
