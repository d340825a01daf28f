/*
 * Holds a context, the shared ServerAddress client and two endpoint paths built from baseUrl; the
 * class has no methods beyond its constructor.
 */
package com.cmcm.cloud.user.core.login;

import android.content.Context;

import com.cmcm.cloud.user.core.server.ServerAddress;

public class BackupRequest {
    private static final String checkUserPath = ServerAddress.baseUrl + "/check_user";
    private static final String backupVersionsPath = ServerAddress.baseUrl + "/backup-versions";

    private Context context = null;
    private ServerAddress netClient = null;

	public BackupRequest(Context context) {
		this.context = context;
        this.netClient = ServerAddress.getInstance();
	}
}
