/*
 * Wraps a PrefsConfig store and forwards each typed read, write and key removal to it unchanged,
 * adding no caching or validation of its own.
 */
package com.cmcm.onionlive.login.sdk.kbackup.preferences;

import android.content.Context;

import com.cmcm.cloud.common.config.PrefsConfig;

import java.util.List;

public class CloudPreferences {
	private PrefsConfig store = null;

	/**
	 * The name picks which preferences file backs this wrapper; AppPreferences passes its package
	 * name plus "_preferences".
	 */
	public CloudPreferences(String preferencesName, Context c){
		store = new PrefsConfig(preferencesName, c);
	}


	public long getLong(String sKey, long lDefaultValue) {
		return store.getLong(sKey, lDefaultValue);
	}

	public int getInt(String sKey, int iDefaultValue) {
		return store.getInt(sKey, iDefaultValue);
	}

	public String getString(String sKey, String sDefaultValue) {
		return store.getString(sKey, sDefaultValue);
	}

	public void setBoolean(String sKey, boolean bValue) {
		store.putBoolean(sKey, bValue);
	}

	public void setLong(String sKey, long iValue) {
		store.putLong(sKey, iValue);
	}

	public void setInt(String sKey, int iValue) {
		store.putInt(sKey, iValue);
	}

	public void setString(String sKey, String sValue) {
		store.putString(sKey, sValue);
	}

	public void removeKeys(List<String> keys){
		store.removeKeys(keys);
	}
}
