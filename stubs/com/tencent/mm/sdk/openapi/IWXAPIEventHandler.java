// Stand-in for the WeChat SDK (old com.tencent.mm.sdk.openapi layout), a sign-in and share
// service that is not rebuilt here: the callback the app implements to hear WeChat's answers.
package com.tencent.mm.sdk.openapi;

public interface IWXAPIEventHandler {
    void onReq(BaseReq req);

    void onResp(BaseResp resp);
}
