/*
 * Holds a shared, mutable name prefix string as a public static field.
 */
package com.cmcm.cloud.common.config;

public class Config {
    //名字前缀
    public static String prefix = "onionlive_";

}
