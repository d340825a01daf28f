/*
 * Single-method listener that receives only the room-creation success flag.
 */
package com.cmcm.onionlive.ui.controller;

/**
 * Told whether the live room was created; on success it fires right before the live screen opens.
 */
public interface CreateRoomCallback {

	void onResult(boolean isSuccess);
}
