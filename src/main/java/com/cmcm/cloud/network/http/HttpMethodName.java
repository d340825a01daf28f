/*
 * HTTP verbs a Request can carry, from GET through PATCH.
 */
package com.cmcm.cloud.network.http;

public enum HttpMethodName {
    GET, POST, PUT, DELETE, HEAD, PATCH
}
