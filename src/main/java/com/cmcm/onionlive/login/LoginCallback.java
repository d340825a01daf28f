/*
 * Reports when a LoginManager request of a given type starts and finishes.
 */
package com.cmcm.onionlive.login;

public interface LoginCallback {
    void onResult(int type, int errcode);

    void onStart(int type);
}
