/*
 * Adds nothing to KsyRoomListResponse and reads the same "data" list of rooms.
 */
package com.cmcm.ksy.net;

public class KsyLiveRoomListResponse extends KsyRoomListResponse {
}
