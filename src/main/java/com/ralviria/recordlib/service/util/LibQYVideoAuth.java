/*
 * One shared instance, built when the class loads, whose getters each return a fixed string and
 * hold no state, so every caller gets the same values however often it asks.
 */
package com.ralviria.recordlib.service.util;

/**
 * The push authorisation values handed to the recorder with each stream. The app has no push
 * account of its own, so every value is empty.
 */
public class LibQYVideoAuth {
    /**
     * Created in the static initializer, so getInstance needs no locking.
     */
    private static final LibQYVideoAuth INSTANCE = new LibQYVideoAuth();

    public static LibQYVideoAuth getInstance() {
        return INSTANCE;
    }

    public String getAppId() {
        return "";
    }

    public String getAccessKey() {
        return "";
    }

    public String getSecretKeySign() {
        return "";
    }

    public String getTime() {
        return "";
    }

    public String getSam() {
        return "";
    }

    public String getMobileCode() {
        return "";
    }
}
