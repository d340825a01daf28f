/*
 * Enumerates network result constants, each declared with a numeric code and message.
 */
package com.cmcm.ksy;

public enum KsyNetErrorCode {
    /**
     * 成功
     */
    SUC(0, "success"),

    ID(1, "id error");

    KsyNetErrorCode(int code, String str){

    }
}
