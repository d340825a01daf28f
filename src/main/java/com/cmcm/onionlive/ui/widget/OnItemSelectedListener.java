package com.cmcm.onionlive.ui.widget;

/**
 * roomId, roomName and url are the values last set on VideoItemMenu and may be null.
 */
public interface OnItemSelectedListener {
    /**
     * @param itemId 1：删除；2：分享
     */
    public void onItemSelected(int itemId, String roomId, String roomName, String url);
}
