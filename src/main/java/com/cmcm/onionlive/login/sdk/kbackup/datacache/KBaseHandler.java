/*
 * Base handler whose messages with codes 7001, 16002, 17002, 18002 or 80001 first send an empty
 * 13001 message to the static peer handler, when one is set and is not this handler, and then go
 * through normal Handler dispatch.
 */
package com.cmcm.onionlive.login.sdk.kbackup.datacache;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

public class KBaseHandler extends Handler {
	private static Handler peerHandler = null;

	/**
	 * Yields -1 both when the message carries no Bundle and when the Bundle has no int under
	 * "errCode".
	 */
	protected final int getErrCode(Message msg) {
		Bundle data = msg.getData();
		return (data != null) ? data.getInt("errCode", -1) : -1;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 7001:
		case 16002:
		case 17002:
		case 18002:
		case 80001:{
			if (peerHandler != null && !peerHandler.equals(this)) {
				peerHandler.sendEmptyMessage(13001);
			}
		}
			break;
		}
		super.handleMessage(msg);
	}
}
