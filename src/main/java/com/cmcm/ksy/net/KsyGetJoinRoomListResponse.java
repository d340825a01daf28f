package com.cmcm.ksy.net;

/**
 * Same shape as KsyRoomListResponse, used as the type for the list of one user's rooms.
 */
public class KsyGetJoinRoomListResponse extends KsyRoomListResponse {
}
