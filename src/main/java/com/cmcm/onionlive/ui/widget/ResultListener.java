package com.cmcm.onionlive.ui.widget;

public interface ResultListener {

    /**
     * Passes three strings whose order and meaning are set by the caller.
     */
    void onResult(String s, String s1, String s2);
}
