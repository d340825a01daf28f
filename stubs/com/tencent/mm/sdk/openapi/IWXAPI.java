// Stand-in for the WeChat SDK (old com.tencent.mm.sdk.openapi layout): the app's handle on
// WeChat. WXAPIFactory hands out StandInWXAPI.
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

public interface IWXAPI {
    boolean registerApp(String appId);

    boolean isWXAppInstalled();

    boolean sendReq(BaseReq req);

    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
