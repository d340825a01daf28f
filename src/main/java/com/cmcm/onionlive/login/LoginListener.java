package com.cmcm.onionlive.login;

/**
 * Single-method listener taking an integer event code.
 */
public interface LoginListener {
    void onEvent(int event);
}
