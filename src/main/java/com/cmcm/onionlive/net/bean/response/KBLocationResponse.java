/*
 * Empty serializable response type that declares no fields or methods.
 */
package com.cmcm.onionlive.net.bean.response;

import java.io.Serializable;

public class KBLocationResponse implements Serializable {
}
