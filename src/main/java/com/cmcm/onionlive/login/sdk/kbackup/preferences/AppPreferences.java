package com.cmcm.onionlive.login.sdk.kbackup.preferences;

import android.content.Context;

/**
 * 和应用相关的配置信息
 */

public class AppPreferences {
	/**
	 * Read once by AppPreferencesHolder when it initializes, so getInstance sets it first.
	 */
	static Context appContext = null;
	private CloudPreferences prefs = null;

	AppPreferences(Context c){
		// Uses a store named after the package plus "_preferences", kept apart from the
		// UiPreferences store "_ui_preferences".
		prefs = new CloudPreferences(c.getPackageName() + "_preferences", c);
	}

	/**
	 * get instance of this Class
	 * @param c : context
	 * @return instance
	 */
	public static AppPreferences getInstance(Context c) {
		// Must run before the holder class is touched, because its initializer reads appContext.
		// Only the first call's context builds the instance; later calls overwrite the field but
		// the instance stays the same.
		appContext = c.getApplicationContext();
		return AppPreferencesHolder.instance;
	}

	/**
	 * get long value
	 * @param sKey : key
	 * @param lDefaultValue : default value
	 * @return long value
	 */
	public long getLong(String sKey, long lDefaultValue) {
		return prefs.getLong(sKey, lDefaultValue);
	}

	/**
	 * get int value
	 * @param sKey : key
	 * @param iDefaultValue : default value
	 * @return int value
	 */
	public int getInt(String sKey, int iDefaultValue) {
		return prefs.getInt(sKey, iDefaultValue);
	}

	/**
	 * set boolean value
	 * @param sKey : key
	 * @param bValue : value
	 */
	public void setBoolean(String sKey, boolean bValue) {
		prefs.setBoolean(sKey, bValue);
	}


	/**
	 * set long value
	 * @param sKey : key
	 * @param lValue : value
	 */
	public void setLong(String sKey, long lValue) {
		prefs.setLong(sKey, lValue);
	}

	/**
	 * set int value
	 * @param sKey : key
	 * @param iValue : value
	 */
	public void setInt(String sKey, int iValue) {
		prefs.setInt(sKey, iValue);
	}

    public void setNeedConfigCompatibilityForUpgrade(boolean isNeedConfigCompatibility){
        setBoolean("is_need_config_compatibility_for_upgrade", isNeedConfigCompatibility);
    }
}
