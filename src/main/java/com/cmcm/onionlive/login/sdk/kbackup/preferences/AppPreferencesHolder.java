/*
 * Lazily builds the shared AppPreferences from the context that getInstance stored.
 */
package com.cmcm.onionlive.login.sdk.kbackup.preferences;

class AppPreferencesHolder
{
	static final AppPreferences instance = new AppPreferences(AppPreferences.appContext);
}
