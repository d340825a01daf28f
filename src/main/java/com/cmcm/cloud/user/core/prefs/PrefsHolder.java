/*
 * Builds the single UserSdkPrefs on first access, using whatever UserSdkPrefs.appContext holds at
 * that moment.
 */
package com.cmcm.cloud.user.core.prefs;

class PrefsHolder {
	static final UserSdkPrefs instance= new UserSdkPrefs(UserSdkPrefs.appContext);
}
