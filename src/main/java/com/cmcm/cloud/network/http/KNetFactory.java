/*
 * Holds only an enum naming two HTTP implementation choices.
 */
package com.cmcm.cloud.network.http;

public final class KNetFactory {


    public enum HttpImplType{
        HttpClient,HttpURLConnection
    }

}
