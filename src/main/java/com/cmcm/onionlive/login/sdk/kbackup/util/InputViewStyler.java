/*
 * Sets an EditText's background resource, and does nothing when the view is null.
 */
package com.cmcm.onionlive.login.sdk.kbackup.util;

import android.widget.EditText;

/**
 * 功能：切换输入框的背景（正常 / 出错）
 */
public class InputViewStyler {

	public static void setBackgroundRes(EditText editText, int resId) {
		if (editText != null) {
			editText.setBackgroundResource(resId);
		}
	}
}
