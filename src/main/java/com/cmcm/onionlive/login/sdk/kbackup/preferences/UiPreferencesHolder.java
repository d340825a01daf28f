/*
 * Builds the single UiPreferences on first access, from UiPreferences.appContext.
 */
package com.cmcm.onionlive.login.sdk.kbackup.preferences;

class UiPreferencesHolder {
	static final UiPreferences instance = new UiPreferences(
			UiPreferences.appContext);
}
