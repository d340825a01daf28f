/*
 * Persists a record of the current user's last live exception in UiPreferences: room id, room
 * name, user id and time. It also answers whether that record is under two minutes old for the
 * signed-in user. saveInfo writes the record, isExceptionRecent reads it back through loadInfo,
 * and clearInfo deletes all four keys.
 */
package com.cmcm.onionlive.ui.interaction;

import android.content.Context;
import android.text.TextUtils;

import com.cmcm.onionlive.login.sdk.kbackup.preferences.UiPreferences;
import com.cmcm.onionlive.login.sdk.kbackup.signin.UserInfoStore;

import java.util.ArrayList;

public class LiveExceptionDetector {

	/**
	 * Missing keys come back as empty strings and a time of -1, which isExceptionRecent treats as
	 * no record.
	 */
	public static LiveExceptionInfo loadInfo(Context context) {
    	LiveExceptionInfo info = new LiveExceptionInfo();
    	UiPreferences shareInfo = UiPreferences.getInstance(context);
    	info.roomId = shareInfo.getString("LiveExceptionDetector.room_id", ""); 
    	info.cmuid = shareInfo.getString("LiveExceptionDetector.cmuid", "");
    	info.happenedTime = shareInfo.getLong("LiveExceptionDetector.happened_time", -1);
    	info.roomName = shareInfo.getString("LiveExceptionDetector.room_name", "");
    	return info;
    }
	
	/**
	 * 判断是否当前用户刚刚发生过直播异常
	 */
	public static boolean isExceptionRecent(Context context) {
		boolean isException = false;
		LiveExceptionInfo info = loadInfo(context);
		if (TextUtils.isEmpty(info.roomId) || TextUtils.isEmpty(info.cmuid)) {
			isException = false;
		} else {
			// A record left by another account is ignored, because the stored cmuid must equal the
			// signed-in one.
			String cmuid = UserInfoStore.getInstance(context).getCmuid();
			if (info.cmuid.equals(cmuid) && info.happenedTime > 0) {
				//两分钟内
				long dvalue = System.currentTimeMillis() - info.happenedTime; 
				// For a record saved at T, a check at T+90000 ms counts as recent and one at
				// T+130000 ms does not.
				if (dvalue <= 2 * 60 * 1000) {
					isException = true;
				}
			}
		}
    	return isException;
    }
    
    /**
     * Only roomId and roomName are taken from info. The user id is the current one and the time is
     * now, whatever info holds.
     */
    public static void saveInfo(Context context, LiveExceptionInfo info) {
    	long happenedTime = System.currentTimeMillis();
    	UserInfoStore cmInfo = UserInfoStore.getInstance(context);
    	UiPreferences shareInfo = UiPreferences.getInstance(context);
    	shareInfo.setString("LiveExceptionDetector.room_id", info.roomId);
    	shareInfo.setString("LiveExceptionDetector.cmuid", cmInfo.getCmuid());
    	shareInfo.setLong("LiveExceptionDetector.happened_time", happenedTime);
    	shareInfo.setString("LiveExceptionDetector.room_name", info.roomName);
    }
    
    public static void clearInfo(Context context) {
    	ArrayList<String> keyList = new ArrayList<String>();
    	keyList.add("LiveExceptionDetector.happened_time");
    	keyList.add("LiveExceptionDetector.room_id");
    	keyList.add("LiveExceptionDetector.room_name");
    	keyList.add("LiveExceptionDetector.cmuid");
    	UiPreferences.getInstance(context).removeKeys(keyList);
    }
}
