// Stand-in for the WeChat SDK (old com.tencent.mm.sdk.openapi layout): the sign-in request and
// its answer. In this layout the answer carries the auth code in token.
package com.tencent.mm.sdk.openapi;

public final class SendAuth {

    private SendAuth() {
    }

    public static class Req extends BaseReq {
        public String scope;
        public String state;

        @Override
        public int getType() {
            return 1;
        }
    }

    public static class Resp extends BaseResp {
        public String token;
        public String userName;
        public int expireDate;
        public String state;
        public String resultUrl;

        @Override
        public int getType() {
            return 1;
        }
    }
}
