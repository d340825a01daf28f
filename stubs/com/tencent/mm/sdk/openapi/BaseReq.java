// Stand-in for the WeChat SDK (old com.tencent.mm.sdk.openapi layout): a request the app sends
// to WeChat. getType() is 1 for sign-in (SendAuth) and 2 for sharing (SendMessageToWX).
package com.tencent.mm.sdk.openapi;

public abstract class BaseReq {
    public String transaction;

    public abstract int getType();
}
