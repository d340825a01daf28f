// Stand-in for the WeChat SDK (old com.tencent.mm.sdk.openapi layout): a shared video link.
package com.tencent.mm.sdk.openapi;

public class WXVideoObject implements WXMediaMessage.IMediaObject {
    public String videoUrl;
}
