package com.cmcm.ksy.net;

import java.io.Serializable;

/**
 * Has no fields, so Gson writes it as an empty object.
 */
public class RoomVideoInfo implements Serializable {
}
