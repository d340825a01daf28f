package com.cmcm.onionlive.ui.interaction;

/**
 * A broadcast that may have been cut off: the room, its owner and when it was recorded, as
 * LiveExceptionDetector keeps it.
 */
public class LiveExceptionInfo {

	public String roomId;
	public String cmuid;
	public String roomName;
	public long happenedTime;

	public LiveExceptionInfo() {
	}

	public LiveExceptionInfo(String roomId, String roomName) {
		this.roomId = roomId;
		this.roomName = roomName;
	}

	public String getRoomId() {
		return roomId;
	}

	public String getTitle() {
		return roomName;
	}
}
