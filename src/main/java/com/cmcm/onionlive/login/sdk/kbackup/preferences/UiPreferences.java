/*
 * Keeps UI and live-session state, such as the last room, share and socket URLs, banner fields,
 * WeChat share choices and location, in a PrefsConfig file named by the package name plus
 * "_ui_preferences". getInstance records the application context and then reads
 * UiPreferencesHolder.instance, whose initialiser builds the single object from that context the
 * first time the holder is touched. Every accessor pairs a fixed key with a default and forwards
 * to the store, so a setter and its getter must use the same key string.
 */
package com.cmcm.onionlive.login.sdk.kbackup.preferences;

import android.content.Context;
import android.text.TextUtils;

import com.cmcm.cloud.common.config.PrefsConfig;

import java.util.List;

public class UiPreferences {
	static Context appContext = null;
	/**
	 * Package-private and created once in the constructor; every getter and setter below reads or
	 * writes through it.
	 */
	PrefsConfig store = null;

	UiPreferences(Context c) {
		store = new PrefsConfig(c.getPackageName() + "_ui_preferences", c);
	}

	/**
	 * get instance of this Class(thread safe)
	 * 
	 * @param c : context
	 * @return the instance
	 */
	public static synchronized UiPreferences getInstance(Context c) {
		// Stored before the holder is touched because the holder's initialiser reads this field;
		// since that initialiser runs only once, later calls change the field but not which store
		// the instance uses.
		appContext = c.getApplicationContext();
		return UiPreferencesHolder.instance;
	}

    public long getLong(String sKey, long lDefaultValue) {
        return store.getLong(sKey, lDefaultValue);
    }

    public boolean getBoolean(String sKey, boolean bDefaultValue) {
        return store.getBoolean(sKey, bDefaultValue);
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

    public void setString(String sKey, String sValue) {
        store.putString(sKey, sValue);
    }

    public String getChannelId() {
        return getString("channel_id", "");
    }

    public void setGoToWechat(boolean isGoToWechat) {
        setBoolean("select_go_to_wechat", isGoToWechat);
    }

    public boolean isGoToWechat() {
        // Defaults to true, so the WeChat share option counts as selected until
        // setGoToWechat(false) has been stored.
        return getBoolean("select_go_to_wechat", true);
    }

    public void setGoToWechatMoments(boolean isGoToWechatMoments) {
        setBoolean("select_go_to_wechat_moments", isGoToWechatMoments);
    }

    public boolean isGoToWechatMoments() {
        return getBoolean("select_go_to_wechat_moments", true);
    }

    public String getLocation() {
        return getString("location", "");
    }

    public void setLocation(String location) {
        setString("location", location);
    }

	public void removeKeys(List<String> keys){
		store.removeKeys(keys);
	}

    public String getLastUpLiveUrl(){
        return getString("last_up_live_url", "");
    }

    public void setLastUpLiveUrl(String url){
        setString("last_up_live_url", url);
    }

	public String getLastShareUrl(){
		return getString("last_share_url", "");
	}

	public void setLastShareUrl(String url){
		setString("last_share_url", url);
	}

    public String getLastRoomId(){
        return getString("last_room_id", "");
    }

    public void setLastRoomId(String url){
        setString("last_room_id", url);
    }

    public String getLastRoomName(){
        return getString("last_room_name", "");
    }

    public void setLastRoomName(String url){
        setString("last_room_name", url);
    }

    public String getLastSocketUrl(){
        return getString("last_socket_url", "");
    }

    public void setLastSocketUrl(String url){
        setString("last_socket_url", url);
    }

    public String getLastVdoid(){
        return getString("last_vdoid", "");
    }

    public void setLastVdoid(String url){
        setString("last_vdoid", url);
    }

	public boolean isBannerShow(){
		// The key spelling must match setBannerShow exactly; reads default to false, so
		// isBannerShow returns false until setBannerShow(true) has been stored.
		return getBoolean("bannner_show", false);
	}

	public void setBannerShow(boolean isShown){
		setBoolean("bannner_show", isShown);
	}

	public void setBannerId(String bannerId){
		setString("banner_id", bannerId);
	}

	public void setBannerLabel(String bannerLabel){
		setString("banner_label", bannerLabel);
	}

	public String getBannerLabel(){
		return getString("banner_label", "");
	}

	public void setBannerRedirectUrl(String url){
		setString("banner_redirect_url", url);
	}

	public String getBannerRedirectUrl(){
		return getString("banner_redirect_url", "");
	}

	public void setBannerImageUrl(String url){
		setString("banner_image_url", url);
	}

	public String getBannerImageUrl(){
		return getString("banner_image_url", "");
	}

	public void setBannerContent(String content){
		// Turns null into an empty string before storing, so setBannerContent(null) saves ""
		// instead of passing null to the store.
		if (TextUtils.isEmpty(content)) content = "";
		setString("banner_content", content);
	}

	public String getBannerContent(){
		return getString("banner_content", "");
	}

}
