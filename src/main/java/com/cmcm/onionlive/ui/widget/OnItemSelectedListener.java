package com.cmcm.onionlive.ui.widget;

/**
 * title, text and url are the values last set on VideoItemMenu and may be null.
 */
public interface OnItemSelectedListener {
    /**
     * @param itemId 1：删除；2：分享
     */
    public void onItemSelected(int itemId, String title, String text, String url);
}
