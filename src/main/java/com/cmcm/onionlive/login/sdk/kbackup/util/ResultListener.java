package com.cmcm.onionlive.login.sdk.kbackup.util;

public interface ResultListener {
	/**
	 * checked is true when the error code is 0; exists and existsInGoogle are true when their code
	 * is 1.
	 */
	public void onResult(String userName, boolean checked, boolean exists,
			boolean existsInGoogle);
}
