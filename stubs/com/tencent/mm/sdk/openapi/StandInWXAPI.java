// Stand-in for the WeChat app and SDK (old com.tencent.mm.sdk.openapi layout), a sign-in and
// share service that is not rebuilt here. WeChat counts as installed. Like WeChat, it answers a
// request by starting the app's <package>.wxapi.WXEntryActivity, whose handleIntent call hands
// the answer to the app's IWXAPIEventHandler:
// - SendAuth.Req: a SendAuth.Resp with errCode 0, the request's state and a new auth code in
//   token (a random string, different on every sign-in);
// - SendMessageToWX.Req: the request is kept in sharedRequests (for tests to read) and answered
//   with a SendMessageToWX.Resp with errCode 0.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class StandInWXAPI implements IWXAPI {
    /** Every share request sent, oldest first. */
    public static final List<SendMessageToWX.Req> sharedRequests =
            Collections.synchronizedList(new ArrayList<SendMessageToWX.Req>());

    private static final String EXTRA_TYPE = "standin_wx_resp_type";
    private static final String EXTRA_ERR_CODE = "standin_wx_resp_err_code";
    private static final String EXTRA_TRANSACTION = "standin_wx_resp_transaction";
    private static final String EXTRA_CODE = "standin_wx_resp_code";
    private static final String EXTRA_STATE = "standin_wx_resp_state";

    private final Context context;

    StandInWXAPI(Context context, String appId) {
        this.context = context;
    }

    @Override
    public boolean registerApp(String appId) {
        return true;
    }

    @Override
    public boolean isWXAppInstalled() {
        return true;
    }

    @Override
    public boolean sendReq(BaseReq req) {
        Intent answer = new Intent();
        answer.putExtra(EXTRA_TYPE, req.getType());
        answer.putExtra(EXTRA_ERR_CODE, 0);
        answer.putExtra(EXTRA_TRANSACTION, req.transaction);
        if (req instanceof SendAuth.Req) {
            answer.putExtra(EXTRA_CODE, UUID.randomUUID().toString().replace("-", ""));
            answer.putExtra(EXTRA_STATE, ((SendAuth.Req) req).state);
        } else if (req instanceof SendMessageToWX.Req) {
            sharedRequests.add((SendMessageToWX.Req) req);
        } else {
            return false;
        }
        String pkg = context.getPackageName();
        answer.setClassName(pkg, pkg + ".wxapi.WXEntryActivity");
        answer.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(answer);
        return true;
    }

    /**
     * Hands the answer in an intent started by sendReq to handler. Any other intent is ignored
     * (false).
     */
    @Override
    public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
        if (intent == null || handler == null || !intent.hasExtra(EXTRA_TYPE)) {
            return false;
        }
        BaseResp resp;
        int type = intent.getIntExtra(EXTRA_TYPE, 0);
        if (type == 1) {
            SendAuth.Resp auth = new SendAuth.Resp();
            auth.token = intent.getStringExtra(EXTRA_CODE);
            auth.state = intent.getStringExtra(EXTRA_STATE);
            resp = auth;
        } else if (type == 2) {
            resp = new SendMessageToWX.Resp();
        } else {
            return false;
        }
        resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, 0);
        resp.transaction = intent.getStringExtra(EXTRA_TRANSACTION);
        handler.onResp(resp);
        return true;
    }
}
