/*
 * Callback through which tasks such as SendLikesTask hand back one result.
 */
package com.cmcm.onionlive.ui.controller;

public interface ResultCallback<T> {
    void onResult(T t);
}
