/*
 * Sends the WeChat login request as JSON through RequestExecutor.post to the local server, then
 * parses the reply with parseResponse into a KWeChatLoginResponse. A repeated code returns the
 * same cmuid with a new token. An empty code is refused with result code 1 and the server's
 * message. A path the server does not know returns a body that is not JSON, so the parsed result
 * code is -1 while the HTTP status 404 is kept.
 */
package com.cmcm.onionlive.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;


import com.cmcm.cloud.network.http.response.ByteResponse;
import com.cmcm.onionlive.net.bean.request.WechatAuthRequest;
import com.cmcm.onionlive.net.bean.response.KWeChatLoginResponse;
import com.cmcm.onionlive.net.config.UrlConfig;
import com.cmcm.onionlive.net.executor.RequestExecutor;
import com.cmcm.onionlive.net.util.JsonUtil;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.StandInServer;

/**
 * The WeChat login request, which goes through RequestExecutor, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class RequestExecutorTest {
    @BeforeClass
    public static void startServer() throws Exception {
        StandInServer.start();
    }

    @Before
    public void setUp() {
        UrlConfig.initUrls();
    }

    /**
     * Apart from the code, the request fields are fixed, and each call sends the current time in
     * milliseconds.
     */
    private static KWeChatLoginResponse logIn(String url, String weChatCode) {
        String body = JsonUtil.toJson(new WechatAuthRequest(weChatCode, "xaid", "9", "1", "0", System.currentTimeMillis()));
        ByteResponse raw = RequestExecutor.post(url, body, new ByteResponse(0));
        // parseResponse is given a fresh response to fill and the class to parse into; the tests
        // read both the server's result code and the HTTP status from what it returns.
        return RequestExecutor.parseResponse(raw, new KWeChatLoginResponse(), KWeChatLoginResponse.class);
    }

    @Test
    public void weChatCodeSignsInTheSameUserWithANewSession() {
        KWeChatLoginResponse first = logIn(UrlConfig.wechatAuthUrl, "code-executor");
        KWeChatLoginResponse again = logIn(UrlConfig.wechatAuthUrl, "code-executor");

        assertEquals(0, first.getResultCode());
        assertEquals(200, first.getStatusCode());
        assertEquals(first.getCmuid(), again.getCmuid());
        // The server names a new user "User " plus its cmuid; for example, cmuid 10001 would give
        // "User 10001".
        assertEquals("User " + first.getCmuid(), first.getDisplayName());
        assertEquals(1, first.getGender());
        // The same code signs in the same account twice, yet each sign-in must carry a token of
        // its own.
        assertNotEquals(first.getToken(), again.getToken());
    }

    @Test
    public void refusedLoginCarriesTheServersError() {
        // An empty code leaves the request without a usable third-party token, which the server
        // turns down.
        KWeChatLoginResponse refused = logIn(UrlConfig.wechatAuthUrl, "");
        assertEquals(1, refused.getResultCode());
        assertEquals("type wechat and third_token are needed", refused.getMessage());
    }

    @Test
    public void replyThatIsNotJsonGivesMinusOneWithTheHttpStatus() {
        KWeChatLoginResponse lost = logIn(UrlConfig.baseUrl + "auth/unknown", "code-executor");
        assertEquals(-1, lost.getResultCode());
        assertEquals(404, lost.getStatusCode());
    }
}
