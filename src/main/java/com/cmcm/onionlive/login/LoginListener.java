package com.cmcm.onionlive.login;

/**
 * Single-method listener taking a login result code; 0 is success.
 */
public interface LoginListener {
    void onLoginResult(int loginResultCode);
}
