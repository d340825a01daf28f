/*
 * Adds nothing to KBaseResponse; it is the type used when a server error body is parsed.
 */
package com.cmcm.onionlive.net.bean.response;

public class KErrorResponse extends KBaseResponse {
}
