/*
 * Round-trips strings through UTF-8 bytes and single-line Base64, so they can be stored as plain
 * text.
 */
package com.cmcm.onionlive.login.sdk.kbackup.util;

import android.util.Base64;

import java.nio.charset.Charset;

/**
 * 功能：偏好设置里存放的值的编码（UTF-8 再 Base64），decode(encode(x)) 还原 x；null 保持 null
 */
public class StoredValueCodec {
	private static final Charset UTF8 = Charset.forName("UTF-8");

	public static String encode(String value) {
		if (value == null) {
			return null;
		}
		return Base64.encodeToString(value.getBytes(UTF8), Base64.NO_WRAP);
	}

	public static String decode(String stored) {
		if (stored == null) {
			return null;
		}
		// Input that is not valid Base64 makes Base64.decode throw IllegalArgumentException.
		return new String(Base64.decode(stored, Base64.NO_WRAP), UTF8);
	}
}
