// Stand-in for the WeChat SDK (old com.tencent.mm.sdk.openapi layout): WeChat's answer to a
// request. errCode 0 is success; getType() is that of the request.
package com.tencent.mm.sdk.openapi;

public abstract class BaseResp {
    public int errCode;
    public String errStr;
    public String transaction;

    public abstract int getType();
}
