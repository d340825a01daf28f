/*
 * Drives an email-and-password login screen that also offers Google and other social sign-in.
 * onCreate reads a byte option from the launching intent and hands it to a LoginHandler, which
 * every login path then shares: performLogin posts a message carrying a loading text to it and
 * starts either the LoginManager email login or the Google helper. Input is checked on the login
 * click and when a field loses focus; leaving the email field also starts an asynchronous lookup
 * whose callback may flag an unregistered address or remember one known to Google so the next
 * click logs in through Google. Errors appear as one popup tip, and tipState records which field
 * owns it so that focus, typing, hover and back can dismiss or redraw it.
 */
package com.cmcm.onionlive.login;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Selection;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cmcm.cloud.common.utils.NetworkUtils;
import com.cmcm.cloud.common.utils.log.CmLog;
import com.cmcm.cloud.common.utils.log.CmLog.CmLogFeature;
import com.cmcm.onionlive.R;
import com.cmcm.onionlive.app.OnionLiveApplication;
import com.cmcm.onionlive.login.sdk.kbackup.signin.GoogleLoginHelper;
import com.cmcm.onionlive.login.sdk.kbackup.signin.SocialLoginManager;
import com.cmcm.onionlive.login.sdk.kbackup.signin.UserInfoStore;
import com.cmcm.onionlive.login.sdk.kbackup.ui.loading.LoadingView;
import com.cmcm.onionlive.login.sdk.kbackup.util.InputViewStyler;
import com.cmcm.onionlive.login.sdk.kbackup.util.KeyboardUtils;
import com.cmcm.onionlive.login.sdk.kbackup.util.MediaUtils;
import com.cmcm.onionlive.login.sdk.kbackup.util.ResultListener;
import com.cmcm.onionlive.login.sdk.kbackup.util.ToastUtils;
import com.cmcm.onionlive.login.sdk.kbackup.util.UserInfoLoader;
import com.cmcm.onionlive.ui.activity.TitleBarConfig;
import com.cmcm.onionlive.ui.widget.NewGuidePopupWindow;
import com.cmcm.onionlive.utils.DensityUtils;

import java.util.Timer;
import java.util.TimerTask;

public class UserLoginActivity extends BaseActivity implements View.OnClickListener {
	private TextView loginButton;

	private TextView forgetKeyButton;

	private GoogleLoginHelper googleLoginHelper;

	private SocialLoginManager thirdPartyLoginHelper;

	private View googlePlusLoginLayout;
	
	/**
	 * The checker and its callback are built in initEmailChecker and used by checkEmailRegistered
	 * when the email field loses focus.
	 */
	private UserInfoLoader emailChecker = null;
	private ResultListener emailCheckCallback = null;
	/**
	 * Set by the check callback only for an address that is not registered but exists in Google;
	 * onClick compares it with the typed email to choose the Google path.
	 */
	String checkedEmail = null;

	private LoginHandler loginHandler;

	LoadingView loadingView;

	EditText emailInput;
	EditText passwordInput;
	NewGuidePopupWindow guidePopup = null;
	private TextView tipTextView = null;
	View emailErrorTip = null;
	View passwordErrorTip = null;
	CheckBox eyeSwitch;
	View thirdPartLoginLayout;
	View divider;
	/**
	 * Holds STATE_IDLE, STATE_EMAIL_TIP or STATE_PASSWORD_TIP; showTip sets the field state and
	 * dismissTips resets it to idle.
	 */
	int tipState = 0;
	Handler uiHandler;

	private final int STATE_IDLE = 0;
	private final int STATE_EMAIL_TIP = 1;
	private final int STATE_PASSWORD_TIP = 2;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentLayout(R.layout.activity_login);
		uiHandler = new LoginActivityHandler(this);
		loadingView = new LoadingView(activity);

		// Created before initViews because both GoogleLoginHelper and SocialLoginManager are
		// constructed with this handler.
		loginHandler = new LoginHandler(activity, this, loadingView);
		// The byte defaults to 0 when there is no intent or no such extra.
		byte val = getOptionsPagePlan();
		loginHandler.handleByte(val);

		// Runs before initViews so the callback exists by the time the focus listeners can call
		// checkEmailRegistered.
		initEmailChecker();

		initViews(savedInstanceState);

	}
	
	private void showKeyboardDelayed() {
		// The TimerTask fires after 300 ms on the timer's own thread, so the focus and keyboard
		// calls are posted back to the UI thread; each call to this method creates a new Timer.
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {

			final Runnable runnable = new Runnable() {
					@Override
					public void run() {
						emailInput.setFocusable(true);
						emailInput.setFocusableInTouchMode(true);
						emailInput.setSelected(true);
						//requestFocus请求焦点，否则软键盘无法显示
						emailInput.requestFocus();
						InputMethodManager inputMgr = (InputMethodManager) emailInput
								.getContext().getSystemService(
										Context.INPUT_METHOD_SERVICE);
						inputMgr.showSoftInput(emailInput, 0);
					}
				};
				activity.runOnUiThread(runnable);
			}
		}, 300);
	}

	@Override
	public void onResume() {
		super.onResume();
		showKeyboardDelayed();
		// If a token is already stored, for example after a social login finished in another
		// screen, the login screen closes itself on resume.
		if (UserInfoStore.getInstance(activity).hasToken()) {
			activity.dismissInteraction(this);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		dismissTips();

		// The catch also covers getCurrentFocus returning null when no view holds focus, so
		// pausing never fails here.
		try {
			InputMethodManager imm = (InputMethodManager) emailInput
					.getContext()
					.getSystemService(Context.INPUT_METHOD_SERVICE);

			if (imm != null) {
				imm.hideSoftInputFromWindow(activity.getCurrentFocus()
						.getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
		} catch (Exception e) {
			if (e != null) {
				e.printStackTrace();
			}
		}

	}

	@Override
	public TitleBarConfig getTitleConfig() {
		TitleBarConfig config = new TitleBarConfig();
		config.titleBg = R.drawable.title_normal_bg;
		config.backIvImage = R.drawable.onionlive_search_back_btn;
		config.centerTitleRes = R.string.user_login_log_in;
		return config;
	}

	public byte getOptionsPagePlan() {

		byte result = 0;

		Intent intent = this.intent;
		if (intent != null) {
			result = intent.getByteExtra(
					"user_register_option_page_plan",
					(byte) 0);
		}

		return result;

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		dismissTips();
	}

	private void initViews(Bundle bundle) {


		divider = findView(R.id.divider);
		thirdPartLoginLayout = findView(R.id.third_part_login_layout);

		View emptyView = findView(R.id.tv_empty);
		emptyView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// consume every touch on the empty area
				return true;
			}
		});

		googleLoginHelper = new GoogleLoginHelper(activity, loginHandler);
		// SocialLoginManager gets the same handler, and its buttons are bound inside the
		// third-party layout.
		thirdPartyLoginHelper = new SocialLoginManager(activity, loginHandler,
				SocialLoginManager.FLAG_ONE);
		thirdPartyLoginHelper.onCreate(bundle);
		thirdPartyLoginHelper.bindLoginButton(thirdPartLoginLayout);


		findView(R.id.login_button_facebook).setOnClickListener(this);
		
		
		eyeSwitch = (CheckBox) findView(R.id.switch_eye);
		eyeSwitch.setOnClickListener(this);

		googlePlusLoginLayout = findView(R.id.google_plus_login_layout);

		emailInput = (EditText) findView(R.id.et_email);
		passwordInput = (EditText) findView(R.id.et_password);
		passwordInput.setTypeface(Typeface.SANS_SERIF);
		// The eye toggle is shown only while the password field holds text.
		passwordInput.addTextChangedListener(new TextWatcherAdapter() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (TextUtils.isEmpty(passwordInput.getText())) {
					eyeSwitch.setVisibility(View.GONE);
				} else {
					eyeSwitch.setVisibility(View.VISIBLE);
				}
			}
		});

		// LengthFilter caps the field at 20 characters; the override adds the rejection of invalid
		// characters and manages the password tip while typing.
		passwordInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(20) {

			@Override
			public CharSequence filter(CharSequence source, int start,
					int end, Spanned dest, int dstart, int dend) {
				CharSequence res = super.filter(source, start, end, dest,
						dstart, dend);
				// Replacing the result with an empty string drops the whole inserted text, not
				// just the invalid characters.
				if (MediaUtils.hasInvalidChars(source)) {
					res = "";
				} else if (dest != null && dest.length() >= 20
						&& source != null && source.length() > 0) {
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							showTip(passwordErrorTip,
									R.string.user_error_password_more_than_twenty,
									false);
						}
					});
				} else if (tipState == STATE_PASSWORD_TIP) {
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							dismissTips();
						}
					});
				}
				return res;
			}
		} });

		loginButton = (TextView) findView(R.id.tv_login);
		forgetKeyButton = (TextView) findView(R.id.tv_forgetkey);

		loginButton.setOnClickListener(this);
		forgetKeyButton.setOnClickListener(this);

		// The Google entry is shown and clickable only when Play services are available, and
		// onClick later uses this visibility to decide whether the Google path may be taken.
		if (googleLoginHelper.isPlayServicesAvailable()) {
			googlePlusLoginLayout.setVisibility(View.VISIBLE);
			googlePlusLoginLayout.setOnClickListener(this);
		} else {
			googlePlusLoginLayout.setVisibility(View.GONE);
		}
		emailErrorTip = findView(R.id.email_error_tip);
		passwordErrorTip = findView(R.id.password_error_tip);
		setFocusListeners();
	}

	/**
	 * action is a view id selecting the path; the email path needs a non-null info bundle holding
	 * "name" and "key", while the Google path creates a bundle when none is given.
	 */
	private void performLogin(int action, Bundle info) {
		switch (action) {
		case R.id.tv_login: {
			if (info != null) {
				// Without a network the email path only shows a toast and logs; no message is
				// posted and no request starts.
				if (NetworkUtils.isNetworkAvailable(activity)) {
					KeyboardUtils.hideKeyboard(activity);

					info.putString("msg", OnionLiveApplication.appContext
							.getString(R.string.str_loading_login));
					// Message 8001 carries the loading text under "msg" and is sent before the
					// login request starts.
					Message m = loginHandler.obtainMessage(8001);
					m.setData(info);
					loginHandler.sendMessage(m);

					// The email path allows a retry count of 2, while the Google path below sets
					// 0.
					loginHandler.setRetryCount(2);
					loginHandler.setFirstTime(System.currentTimeMillis());

					loginHandler.setFirstTime(System.currentTimeMillis());
					loginHandler.setRetryCount(2);
					CmLog.logInfo(CmLogFeature.login, " before do login request");
					LoginManager.getInstance(activity.getApplicationContext()).login(
							info.getString("name"), info.getString("key"),
							loginHandler);
				} else {
					ToastUtils.showCenteredToast(activity,
							R.string.user_error_no_connection);
					CmLog.logWarn(CmLogFeature.login, "nimbus login fail no net");
				}
			}
		}
			break;
		case R.id.google_plus_login_layout: {
			loginHandler.setFirstTime(System.currentTimeMillis());
			loginHandler.setRetryCount(0);

			googleLoginHelper.startLogin();

			if (info == null) {
				info = new Bundle();
			}
			info.putString("msg", OnionLiveApplication.appContext
					.getString(R.string.str_loading_login));
			// The same loading message is posted after startLogin, with whatever the bundle
			// already held, such as accountName from onClick.
			Message m = loginHandler.obtainMessage(8001);
			m.setData(info);
			loginHandler.sendMessage(m);
		}
			break;

		default:
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result is forwarded to both helpers.
		googleLoginHelper.onActivityResult(requestCode, resultCode, data);
		thirdPartyLoginHelper.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onClick(View v) {

		switch (v.getId()) {			
		case R.id.google_plus_login_layout:
			performLogin(R.id.google_plus_login_layout, null);
			break;
		 
		case R.id.switch_eye: {
			togglePasswordVisibility();
		}
			break;
		case R.id.tv_login: {

			String name = emailInput.getText().toString();
			String key = passwordInput.getText().toString();

			// Both fields are reset to the normal background first, so only the field that fails
			// below shows the error background.
			InputViewStyler.setBackgroundRes(emailInput,
					R.drawable.user_register_edit_text_bg);
			InputViewStyler.setBackgroundRes(passwordInput,
					R.drawable.user_register_edit_text_bg);

			// Checks run in order: empty email, email format, password length, Google redirect,
			// then email login; the first failure shows its tip and stops.
			if (TextUtils.isEmpty(name)) {

				InputViewStyler.setBackgroundRes(emailInput,
						R.drawable.user_register_edit_text_bg_error);
				showTip(emailErrorTip, R.string.user_error_enter_your_email,
						true);

			} else if (!MediaUtils.isNonEmptyEmail(name)) {
				InputViewStyler.setBackgroundRes(emailInput,
						R.drawable.user_register_edit_text_bg_error);
				showTip(emailErrorTip,
						R.string.user_error_email_format_incorrect, true);
			} else if (!MediaUtils.isPasswordLengthValid(key)) {
				InputViewStyler.setBackgroundRes(passwordInput,
						R.drawable.user_register_edit_text_bg_error);
				showTip(passwordErrorTip,
						R.string.user_error_password_format_incorrect, false);
			} else if (googlePlusLoginLayout.getVisibility() == View.VISIBLE
					&& (checkedEmail != null && checkedEmail.equals(name))) {
				Bundle info = new Bundle();
				info.putString("accountName", checkedEmail);
				performLogin(R.id.google_plus_login_layout, info);
			} else {
				CmLog.logInfo(CmLogFeature.login, "=================nimbus login start=================");
				Bundle info = new Bundle();
				info.putString("name", name);
				info.putString("key", key);
				performLogin(R.id.tv_login, info);
			}
		}
			break;
		case R.id.tv_forgetkey: {

			String name = emailInput.getText().toString();
			// The typed email, possibly empty, is handed to the forgot-key screen.
			activity.startInteraction(UserForgetKeyActivity.class,
					UserForgetKeyActivity.newIntent(name), null);
		}

			break;

		}

	}

	@Override
	public boolean onHoverEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// On a press, closing an open tip consumes the event; otherwise the result of hiding
			// the keyboard decides.
			return dismissTips() ? true : KeyboardUtils.hideKeyboard(activity);
		}
		return false;
	}

	@Override
	public boolean onBackPressed() {
		// Always returns true, so the back press is never passed on from here.
		boolean res = true;
		boolean dismissable = loadingView.isDismissable();
		// The screen closes only when the loading view is not dismissable and no tip was closed;
		// with a tip open, the first back press closes the tip and the second closes the screen.
		if (!dismissable && !dismissTips()) {
			activity.dismissInteraction(this);
		}
		return res;
	}

	private void togglePasswordVisibility() {
		CharSequence oldEditable = passwordInput.getText();
		// Changing the input type moves the cursor, so the old selection end is read before and
		// restored after, falling back to the end of the text.
		if (eyeSwitch.isChecked()) {
			passwordInput.setInputType(InputType.TYPE_CLASS_TEXT
					| InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
		} else {
			passwordInput.setInputType(InputType.TYPE_CLASS_TEXT
					| InputType.TYPE_TEXT_VARIATION_PASSWORD);

		}
		// setInputType switches password fields to a monospace typeface, so sans-serif is set
		// again to keep the look unchanged in both modes.
		passwordInput.setTypeface(Typeface.SANS_SERIF);
		if (oldEditable instanceof Spannable) {
			Spannable spanTxt = (Spannable) oldEditable;
			int end = Selection.getSelectionEnd(spanTxt);
			passwordInput.setSelection(end < 0 ? oldEditable.length() : end);
		}
	}

	private void setFocusListeners() {
		emailInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				// Focusing a field closes its own tip only; a tip belonging to the other field
				// stays.
				if (hasFocus) {
					if (tipState == STATE_EMAIL_TIP) {
						dismissTips();
					}
				} else {
					if (!(emailInput.length() > 0)) {
						return;
					}
					if (!(emailInput.length() > 0)) {
						return;
					}
					// Losing focus with text present starts the format check and the registration
					// lookup.
					checkEmailRegistered(emailInput.getEditableText().toString());
				}
			}
		});

		passwordInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					if (tipState == STATE_PASSWORD_TIP) {
						dismissTips();
					}
				} else if (passwordInput.length() > 0) {
					String pwd = passwordInput.getEditableText().toString();
					if (!MediaUtils.isPasswordLengthValid(pwd)) {
						InputViewStyler.setBackgroundRes(passwordInput,
								R.drawable.user_register_edit_text_bg_error);
						showTip(passwordErrorTip,
								R.string.user_error_password_format_incorrect,
								false);
					}
				}
			}
		});
	}

	private void initEmailChecker() {
		emailChecker = new UserInfoLoader();

		emailCheckCallback  = new ResultListener() {

			@Override
			public void onResult(final String email, boolean checked,
					boolean exists, boolean existsInGoogle) {
				// Results that were not checked, or that belong to an address no longer in the
				// field, are dropped, so a late answer for an edited email cannot show a wrong
				// tip.
				if (!checked
						|| email == null
						|| !email.equals(emailInput.getEditableText()
								.toString())) {
					return;
				}
				// An existing account shows nothing and leaves checkedEmail as it was.
				if (!exists) {
					// Unknown both locally and to Google: the UI change is posted to the UI thread
					// because the callback may arrive on another thread.
					if (!existsInGoogle) {
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								InputViewStyler
										.setBackgroundRes(emailInput,
												R.drawable.user_register_edit_text_bg_error);
								showTip(emailErrorTip,
										R.string.email_has_not_register, true);
							}
						});
					}
				}
				// Unknown locally but known to Google: no tip, just remember the address so the
				// next login click goes through Google.
				if (!exists) {
					if (existsInGoogle) {
						checkedEmail = email;
					}
				}
				return;
			}
		};

	}

	private void checkEmailRegistered(String email) {
		// Empty input is ignored; a malformed address shows the format tip without any remote
		// lookup.
		if (TextUtils.isEmpty(email)) {
			return;
		}
		if (!MediaUtils.isNonEmptyEmail(email)) {
			InputViewStyler.setBackgroundRes(emailInput,
					R.drawable.user_register_edit_text_bg_error);
			showTip(emailErrorTip, R.string.user_error_email_format_incorrect,
					true);
			return;
		}
		emailChecker.load(emailCheckCallback, email);
	}

	private void showTip(final View anchor, int tipMsgId, boolean isEmailTip) {
		// Nothing is shown while paused, and tipState is left unchanged.
		if (isPaused()) {
			return;
		}
		// The popup and its text view are built once and reused for every tip.
		if (guidePopup == null) {
			guidePopup = new NewGuidePopupWindow(activity);
			tipTextView = new TextView(activity);
			tipTextView.setTextColor(Color.WHITE);
			LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			textParams.setMargins(0, DensityUtils.dpToPx(activity, 2.5f), 0, 0);
			guidePopup.setContent(tipTextView, textParams);
		}

		// A zero id keeps the previous text, which is how refreshTips redraws the current tip.
		if (tipMsgId > 0) {
			tipTextView.setText(tipMsgId);
		}
		final int tipOffset = (int) activity.getResources().getDimension(
				R.dimen.tip_right_offset);
		// Email tips anchor above the field and password tips below, and only the matching error
		// marker stays visible.
		if (isEmailTip) {
			emailErrorTip.setVisibility(View.VISIBLE);
			passwordErrorTip.setVisibility(View.INVISIBLE);
			guidePopup.setAnchorTop();
			tipState = STATE_EMAIL_TIP;
		} else {
			emailErrorTip.setVisibility(View.INVISIBLE);
			passwordErrorTip.setVisibility(View.VISIBLE);
			guidePopup.setAnchorBottom();
			tipState = STATE_PASSWORD_TIP;
		}
		Runnable showLater = new Runnable() {
			@Override
			public void run() {

				try {
					guidePopup.showAt(anchor, tipOffset);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		// The popup is shown 200 ms later through loginHandler; failures from showAt are caught
		// and only printed.
		loginHandler.postDelayed(showLater, 200);
	}

	private void hideTips() {
		emailErrorTip.setVisibility(View.INVISIBLE);
		passwordErrorTip.setVisibility(View.INVISIBLE);
	}

	final boolean dismissTips() {
		hideTips();
		tipState = STATE_IDLE;
		// Returns true only when a popup exists and its dismiss reports true; back and hover
		// handling use this to know whether the event was used.
		return guidePopup != null ? guidePopup.dismiss() : false;
	}

	/**
	 * Redraws the tip of the field named by tipState with its current text; in the idle state it
	 * does nothing.
	 */
	final void refreshTips() {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (tipState == STATE_EMAIL_TIP) {
					showTip(emailErrorTip, 0, true);
				} else if (tipState == STATE_PASSWORD_TIP) {
					showTip(passwordErrorTip, 0, false);
				}
			}
		});
	}
}
