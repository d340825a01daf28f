/*
 * Called by InterestAdapter when the banner bitmap comes back null.
 */
package com.cmcm.onionlive.ui.adapter;

public interface OnBannerFailListener {
    void onLoadFailed();
}
