package com.cmcm.ksy.net;

/**
 * Same shape as KsyRoomListResponse, used as the type for the joined-room list.
 */
public class KsyGetJoinRoomListResponse extends KsyRoomListResponse {
}
