/*
 * Trims the input and matches it against a fixed email regex; a null input throws inside the try,
 * prints its stack trace and yields false.
 */
package com.cmcm.onionlive.login.sdk.kbackup.util;

/**
 * 功能：验证email的合理性
 */
public class EmailValidator {
	private static final String EMAIL_PATTERN = "^[a-zA-Z0-9]+([-_\\.]?[a-zA-Z0-9])*\\@[a-zA-Z0-9]+(\\.+[a-zA-Z]+)+$";

	public static boolean isValidEmail(String email) {
		boolean isValid = false;
		try {
			isValid = email.trim().matches(EMAIL_PATTERN);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isValid;
	}
}
