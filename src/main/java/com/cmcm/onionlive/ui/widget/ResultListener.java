/*
 * Callback delivering a room id, room name and video URL together.
 */
package com.cmcm.onionlive.ui.widget;

public interface ResultListener {

    void onResult(String roomId, String roomName, String videoUrl);
}
