package com.cmcm.onionlive.login.sdk.kbackup.util;

public interface ResultListener {
	/**
	 * isNewUser is true when code 0 is 0; the other two flags are true when their code is 1.
	 */
	public void onResult(String userName, boolean isNewUser, boolean hasBackup,
			boolean uninstalledBackuped);
}
