package com.cmcm.cloud.network.request;

import java.io.InputStream;

/**
 * Data of a GET request, which has no body.
 */
public class GetRequestData extends RequestData<InputStream> {
}
