package com.cmcm.onionlive.net;

import static org.junit.Assert.assertEquals;


import com.cmcm.cloud.network.config.NetworkConfig;
import com.cmcm.cloud.network.http.HttpConfig;
import com.cmcm.cloud.network.http.HttpMethodName;
import com.cmcm.cloud.network.http.response.ByteResponse;
import com.cmcm.ksy.KsyLiveApi;
import com.cmcm.onionlive.net.config.UrlConfig;
import com.cmcm.onionlive.net.request.HttpRequest;
import com.cmcm.onionlive.net.runner.DefaultRequestRunner;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.StandInServer;

/**
 * DefaultRequestRunner's fallback: a request whose host name does not resolve is sent again to the
 * cached IP address.
 */
@RunWith(RobolectricTestRunner.class)
public class DefaultRequestRunnerTest {
    /**
     * Static, so one server started once in startServer serves every test in the class.
     */
    private static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StandInServer.start();
    }

    @Before
    public void setUp() {
        // The server by a name that this machine does not resolve.
        System.setProperty(NetworkConfig.SERVER_PROPERTY, server.getUrl().replace("127.0.0.1", "live-api.example"));
        UrlConfig.initUrls();
    }

    @After
    public void tearDown() {
        System.setProperty(NetworkConfig.SERVER_PROPERTY, server.getUrl());
        UrlConfig.initUrls();
        NetworkConfig.getInstance().setIpCache("");
    }

    @Test
    public void unresolvedHostIsRetriedOnTheCachedIp() {
        // The cache is emptied first so the first request has no address to fall back to.
        NetworkConfig.getInstance().setIpCache("");
        HttpRequest request = new HttpRequest();
        request.setUrl(UrlConfig.bannerUrl);
        request.setMethod(HttpMethodName.GET);
        request.setResponse(new ByteResponse(0));
        assertEquals(HttpConfig.CODE_UNKNOWN_HOST, new DefaultRequestRunner().run(request).getResultCode());
        assertEquals(-1, KsyLiveApi.getBanner().getError());

        // With the loopback address cached, the same unresolved request reaches the server and the
        // banner call reports no error.
        NetworkConfig.getInstance().setIpCache("127.0.0.1");
        assertEquals(0, KsyLiveApi.getBanner().getError());
    }
}
