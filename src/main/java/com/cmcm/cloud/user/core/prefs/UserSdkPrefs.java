/*
 * Wraps one named preferences store as a process-wide singleton; it reads and writes booleans and
 * strings and clears the stored CMA session keys.
 */
package com.cmcm.cloud.user.core.prefs;

import android.content.Context;

import com.cmcm.cloud.common.config.ConfigSource;
import com.cmcm.cloud.common.config.PrefsConfig;

import java.util.ArrayList;
import java.util.List;

public class UserSdkPrefs implements ConfigSource {
	static Context appContext = null;

	private PrefsConfig prefs = null;
	UserSdkPrefs(Context context){
		// The store name is the package name plus a fixed suffix, so each app gets its own file.
		prefs = new PrefsConfig(context.getPackageName() + "_open_user_sdk_prefs", context);
	}
	/**
	 * appContext must be set before PrefsHolder is first touched, because the holder's
	 * initialisation reads it. Only the first call's context decides the store; later calls just
	 * overwrite the field.
	 */
	public static UserSdkPrefs getInstance(Context context) {
		appContext = context.getApplicationContext();
		return PrefsHolder.instance;
	}
	public boolean getBoolean(String key, boolean defValue){
		return prefs.getBoolean(key, defValue);
	}
	@Override
	public String getString(String key, String defValue) {
		return prefs.getString(key, defValue);
	}
	public void putBoolean(String key, boolean value){
		prefs.putBoolean(key, value);
	}
	
	public void clearCmaSession() {
		List<String> keys = new ArrayList<String>();
		keys.add("sp_cma_sid");
		keys.add("sp_cma_token");
		prefs.removeKeys(keys);
	}
	private final static String keyCmBackupSwitch = "sp_domain_cmbackup_switch";
	public void setCmBackupSwitch(boolean enabled) {
		putBoolean(keyCmBackupSwitch, enabled);
	}
	public boolean isCmBackupSwitch() {
		// Reads false until setCmBackupSwitch has stored a value.
		return getBoolean(keyCmBackupSwitch, false);
	}

}
