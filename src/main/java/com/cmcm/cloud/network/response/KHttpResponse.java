/*
 * Names the two forms a response body can take: a byte array or an input stream.
 */
package com.cmcm.cloud.network.response;

public class KHttpResponse {
	public enum ResponseDataType {
		BYTEARRAY,
		INPUTSTREAM
	}
}
