/*
 * Turns an error type and a numeric error code from the login flows into a localised message
 * string. One lazily created instance holds a map for each error type, filled in the private
 * constructor, from error code to string resource id; getErrorMessage picks the map by type, looks
 * up the code and resolves the resource through the application context. Codes -8 to -1 skip the
 * maps and give the no-connection text, and a code or type with no entry gives the unknown-error
 * text. The two message constants are read from the application context when the class loads, so
 * that context must exist before the class is first used.
 */
package com.cmcm.onionlive.login.sdk.kbackup.common;

import com.cmcm.onionlive.R;
import com.cmcm.onionlive.app.OnionLiveApplication;

import java.util.HashMap;
import java.util.Map;

/**
 * 错误码及异常描述处理
 */
public class ErrorMessages {

	/**
	 * Resolved once during class initialisation; getErrorMessage and getUnknownErrorMessage return
	 * this same text for every later lookup.
	 */
	public static final String unknownErrorMessage = OnionLiveApplication.appContext.getString(R.string.user_error_unknow);
	public static final String noConnectionMessage = OnionLiveApplication.appContext.getString(R.string.user_error_no_connection);

	private static ErrorMessages instance = null;

	private Map<Integer, Integer> accountErrors = null;
	private Map<Integer, Integer> emailErrors = null;
	private Map<Integer, Integer> authErrors = null;
	private Map<Integer, Integer> passwordErrors = null;
	private Map<Integer, Integer> tokenErrors = null;
	private Map<Integer, Integer> changePasswordErrors = null;
	private Map<Integer, Integer> bindErrors = null;
	private Map<Integer, Integer> verificationCodeErrors = null;
	private Map<Integer, Integer> sessionErrors = null;

	/**
	 * Creates the instance on the first call and returns it on every later one; the constructor
	 * fills all nine maps before the instance is returned.
	 */
	public static ErrorMessages getInstance() {
		if(instance == null) {
			instance = new ErrorMessages();
		}
		return instance;
	}
	
	/**
	 * get error message
	 * 
	 * @param iErrorType : error type 
	 * @param iErrorCode : error code
	 * @return error message
	 */
	public String getErrorMessage(int iErrorType, int iErrorCode){
		// 结果码
		Integer iCodeId = null;
		String sErrorMessage;
		// The code is checked before the type, so -1 to -8 give the no-connection text whatever
		// the type; for example getErrorMessage(10, -3) returns noConnectionMessage.
		switch(iErrorCode){
			// 通用失败码（-8 ~ -1）统一提示无连接
			case -8:
			case -7:
			case -6:
			case -5:
			case -4:
			case -3:
			case -2:
			case -1:
				sErrorMessage = noConnectionMessage;
				break;
			default:
				try {
					// Types 2, 3 and 5, and any type not listed, leave iCodeId null and so end in
					// the unknown-error text; for example getErrorMessage(10, -22009) finds the
					// expired-code resource, while getErrorMessage(10, -22008) finds no entry and
					// yields unknownErrorMessage.
					switch (iErrorType) {
						case 0:
							iCodeId = accountErrors.get(iErrorCode);
							break;
						case 1:
							iCodeId = emailErrors.get(iErrorCode);
							break;
						case 4:
							iCodeId = authErrors.get(iErrorCode);
							break;
						case 6:
							iCodeId = passwordErrors.get(iErrorCode);
							break;
						case 7:
							iCodeId = tokenErrors.get(iErrorCode);
							break;
						case 8:
							iCodeId = changePasswordErrors.get(iErrorCode);
							break;
						case 9:
							iCodeId = bindErrors.get(iErrorCode);
							break;
						case 10:
							iCodeId = verificationCodeErrors.get(iErrorCode);
							break;
						case 11:
							iCodeId = sessionErrors.get(iErrorCode);
							break;
					}
				} catch (Exception e) {
					iCodeId = null;
				}

				if(iCodeId == null){
					sErrorMessage = unknownErrorMessage;
				}else{
					sErrorMessage = OnionLiveApplication.appContext.getString(iCodeId);
					// An empty resource string also falls back to the unknown-error text, so
					// callers get the generic text instead of a blank one.
					if (sErrorMessage == null || sErrorMessage.isEmpty()) {
						sErrorMessage = unknownErrorMessage;
					}
				}
				break;
		}

		return sErrorMessage;
	}

	public String getUnknownErrorMessage() {
		return unknownErrorMessage;
	}

	/**
	 * Each map keys a result code to a string resource id; several codes in each flow share the
	 * no-connection or token-error text.
	 */
	private ErrorMessages() {
		// 账号注册登录
		accountErrors = new HashMap<Integer, Integer>();
		accountErrors.put(-10001, R.string.user_error_account_not_exist);
		accountErrors.put(-10002, R.string.user_error_no_connection);
		accountErrors.put(-10003, R.string.user_error_no_connection);
		accountErrors.put(-10004, R.string.user_error_no_connection);
		accountErrors.put(-10005, R.string.user_error_password_incorrect);

		// 邮箱注册
		emailErrors = new HashMap<Integer, Integer>();
		emailErrors.put(-12001, R.string.user_error_email_already_registered);
		emailErrors.put(-12002, R.string.user_error_no_connection);
		emailErrors.put(-12003, R.string.user_error_no_connection);
		emailErrors.put(-12004, R.string.user_error_no_connection);
		// A positive code, so it is reached through the map lookup rather than the -8 to -1
		// branch: getErrorMessage(1, 5) yields the registered-but-login-failed text.
		emailErrors.put(5, R.string.user_error_register_success_log_in_failed);//注册成功，登录失败
		// 第三方登录
		authErrors = new HashMap<Integer, Integer>();
		authErrors.put(-11001, R.string.user_error_authorization_failed);
		authErrors.put(-11002, R.string.user_error_no_connection);
		authErrors.put(-11003, R.string.user_error_no_connection);
		authErrors.put(-11004, R.string.user_error_no_connection);
		authErrors.put(-11011, R.string.user_error_third_part_log_in_canceled);
		authErrors.put(-11012, R.string.user_error_no_connection);
		authErrors.put(-11013, R.string.user_error_no_connection);
		// Puts key -11001 a second time, replacing the resource stored for it above, so
		// getErrorMessage(4, -11001) returns the WeChat auth-cancel text.
		authErrors.put(-11001, R.string.wechat_login_auth_cancel);
		//忘记密码
		passwordErrors = new HashMap<Integer, Integer>();
		// Code 0 is a success result; with type 6 it maps to the password-found message, while
		// code 0 under any other type finds no entry and gives the unknown-error text.
		passwordErrors.put(0,	R.string.user_error_found_password_success);
		passwordErrors.put(-15001,R.string.user_error_account_not_exist);
		passwordErrors.put(-15002,R.string.user_error_no_connection);
		passwordErrors.put(-15003,R.string.user_error_no_connection);
		passwordErrors.put(-15004,R.string.user_error_no_connection);
		passwordErrors.put(-15005,R.string.user_error_no_connection);

		//刷新token
		tokenErrors = new HashMap<Integer, Integer>();
		tokenErrors.put(-19001,R.string.user_error_account_not_exist);
		tokenErrors.put(-19002,R.string.user_error_no_connection);
		tokenErrors.put(-19003,R.string.user_error_no_connection);
		tokenErrors.put(-19004,R.string.user_error_no_connection);
		tokenErrors.put(-19005,R.string.user_error_token_error);
		tokenErrors.put(-19006,R.string.user_error_token_error);
		//修改密码
		changePasswordErrors = new HashMap<Integer, Integer>();
		changePasswordErrors.put(-20001,R.string.user_error_account_not_exist);
		changePasswordErrors.put(-20002,R.string.user_error_no_connection);
		changePasswordErrors.put(-20003,R.string.user_error_no_connection);
		changePasswordErrors.put(-20004,R.string.user_error_no_connection);
		changePasswordErrors.put(-20005,R.string.user_error_token_error);
		changePasswordErrors.put(-20006,R.string.user_error_token_error);
		changePasswordErrors.put(-20007,R.string.user_error_old_password_wrong);
		changePasswordErrors.put(-20008,R.string.user_error_new_password_differs);
		//绑定账号
		bindErrors = new HashMap<Integer, Integer>();
		bindErrors.put(-21001,R.string.user_error_account_not_exist);
		bindErrors.put(-21002,R.string.user_error_no_connection);
		bindErrors.put(-21003,R.string.user_error_no_connection);
		bindErrors.put(-21004,R.string.user_error_no_connection);
		bindErrors.put(-21005,R.string.user_error_token_error);
		bindErrors.put(-21006,R.string.user_error_token_error);
		bindErrors.put(-21007,R.string.user_error_no_connection);
		//验证码
		verificationCodeErrors = new HashMap<Integer, Integer>();
		verificationCodeErrors.put(-22001,R.string.user_error_account_not_exist);
		verificationCodeErrors.put(-22002,R.string.user_error_no_connection);
		verificationCodeErrors.put(-22003,R.string.user_error_no_connection);
		verificationCodeErrors.put(-22004,R.string.user_error_no_connection);
		verificationCodeErrors.put(-22005,R.string.user_error_token_error);
		verificationCodeErrors.put(-22006,R.string.user_error_token_error);
		verificationCodeErrors.put(-22007,R.string.user_error_verification_code_wrong);
		verificationCodeErrors.put(-22009,R.string.user_error_verification_code_expired);
		verificationCodeErrors.put(-22010,R.string.user_error_verification_code_wrong);
		//请求session
		sessionErrors = new HashMap<Integer, Integer>();
		sessionErrors.put(-29001,R.string.user_error_account_not_exist);
		sessionErrors.put(-29002,R.string.user_error_no_connection);
		sessionErrors.put(-29003,R.string.user_error_no_connection);
		sessionErrors.put(-29004,R.string.user_error_no_connection);
		sessionErrors.put(-29005,R.string.user_error_token_error);
	}
}
