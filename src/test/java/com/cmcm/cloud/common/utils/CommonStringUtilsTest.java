package com.cmcm.cloud.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class CommonStringUtilsTest {
    @Test
    public void hostDropsSchemePortAndPath() {
        assertEquals("backup.primary.example", CommonStringUtils.getHost("https://backup.primary.example:51000/v3"));
        assertEquals("203.0.113.1", CommonStringUtils.getHost("http://203.0.113.1/v1"));
        assertNull(CommonStringUtils.getHost("not a url"));
        assertNull(CommonStringUtils.getHost(null));
    }

    @Test
    public void domainIsTheLastTwoLabelsOrTheWholeAddress() {
        assertEquals("primary.example", CommonStringUtils.getDomain("https://backup.primary.example/v3"));
        assertEquals("secondary.example", CommonStringUtils.getDomain("https://backup.secondary.example/v3"));
        assertEquals("localhost", CommonStringUtils.getDomain("http://localhost:8080/"));
        assertEquals("10.0.0.255", CommonStringUtils.getDomain("http://10.0.0.255/v1"));
    }

    @Test
    public void literalAddressesResolveToThemselves() {
        assertEquals("127.0.0.1", CommonStringUtils.resolveHostIp("http://127.0.0.1:51000/v1"));
        assertNull(CommonStringUtils.resolveHostIp("/relative/path"));
    }
}
