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
		prefs = new PrefsConfig(context.getPackageName() + "_open_user_sdk_prefs", context);
	}
	public static UserSdkPrefs getInstance(Context context) {
		appContext = context.getApplicationContext();
		return PrefsHolder.instance;
	}
	public boolean getBoolean(String paramString, boolean paramBoolean){
		return prefs.getBoolean(paramString, paramBoolean);
	}
	@Override
	public String getString(String paramString1, String paramString2) {
		return prefs.getString(paramString1, paramString2);
	}
	public void putBoolean(String paramString, boolean paramBoolean){
		prefs.putBoolean(paramString, paramBoolean);
	}
	
	public void clearCmaSession() {
		List<String> keys = new ArrayList<String>();
		keys.add("sp_cma_sid");
		keys.add("sp_cma_token");
		prefs.removeKeys(keys);
	}
	private final static String keyCmBackupSwitch = "sp_domain_cmbackup_switch";
	public void setCmBackupSwitch(boolean z) {
		putBoolean(keyCmBackupSwitch, z);
	}
	public boolean isCmBackupSwitch() {
		return getBoolean(keyCmBackupSwitch, false);
	}

}
