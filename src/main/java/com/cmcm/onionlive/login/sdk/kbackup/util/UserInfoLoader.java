/*
 * Looks up server error codes for a user name on a background thread and reports them through a
 * ResultListener, keeping only the latest result in a one-entry cache and allowing one query at a
 * time.
 */
package com.cmcm.onionlive.login.sdk.kbackup.util;

import android.text.TextUtils;

import com.cmcm.cloud.user.core.sdk.usermanager.UserManagerImpl;
import com.cmcm.onionlive.app.OnionLiveApplication;

import java.util.HashMap;

/**
 * 功能：查询服务器并返回查询结果
 */ 
public class UserInfoLoader {
	private Thread worker = null;
	/**
	 * Name of the query in flight; cleared when the current worker finishes, so the same name can
	 * be loaded again afterwards.
	 */
	String userName = null;
	ResultListener listener = null;
	HashMap<String, int[]> cache = new HashMap<String, int[]>(1);
	
	/**加载服务器查询结果
	 * @param l  result listen
	 * @param userName 查询的用户名
	 */
	public boolean load(ResultListener l, String userName) {
		// Rejects an empty name, the name already being queried, or any call while a worker thread
		// is still running.
		if (TextUtils.isEmpty(userName) || userName.equals(this.userName)) {
			return false;
		}
		
		if (worker != null && worker.isAlive()) {
			return false;
		} 
		
		listener = l;
		
		int[] errCodes;
		// A cache hit reports to the listener synchronously on the caller's thread and starts no
		// worker.
		if ((errCodes = cache.get(userName)) != null) {
			dispatchResult(userName, errCodes);
			return true;
		}

		this.userName = userName;
		worker = new Thread() {
			@Override
			public void run() {
				long s = System.currentTimeMillis();
				
				int[] errCodes = UserManagerImpl
						.getInstance(OnionLiveApplication.appContext).queryErrorCodes(
								userName);
				// The cache is cleared before each store, so it holds only the most recent name.
				cache.clear();
				cache.put(userName, errCodes);
				// After reset() a newer load owns the name and the listener, so a worker that is
				// no longer current leaves them alone.
				if (worker == this) {
					dispatchResult(userName, errCodes);
					UserInfoLoader.this.userName = null;
					listener = null;
				}
			}
		};
		worker.start();
		return true;
	}

	/**重置状态
	 */
	public void reset() {
		worker = null;
		userName = null;
		listener = null;
	}
	
	private void dispatchResult(String userName, int[] errCodes) {
		if (listener == null) {
			return;
		}
		
		// A null result or fewer than three codes reports all flags false; otherwise {0, 1, 0}
		// reports checked and exists true and existsInGoogle false.
		if (errCodes == null || errCodes.length < 3) {
			listener.onResult(userName, false, false, false);
		} else {
			listener.onResult(userName, errCodes[0] == 0, errCodes[1] == 1,
					errCodes[2] == 1);
		}
	}
}
