/*
 * Lets the user request a password recovery email. The address can be prefilled from the "name"
 * extra that newIntent sets. Clicking reset checks the field's format, marks it as an error if
 * invalid, and otherwise passes the address and a ForgetKeyHandler to LoginManager.applyRecover.
 * It then posts 8001 to that handler. The soft keyboard is opened a short time after each resume
 * and hidden on pause.
 */
package com.cmcm.onionlive.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.cmcm.onionlive.R;
import com.cmcm.onionlive.app.OnionLiveApplication;
import com.cmcm.onionlive.login.sdk.kbackup.ui.loading.LoadingView;
import com.cmcm.onionlive.login.sdk.kbackup.util.InputViewStyler;
import com.cmcm.onionlive.login.sdk.kbackup.util.KeyboardUtils;
import com.cmcm.onionlive.login.sdk.kbackup.util.MediaUtils;
import com.cmcm.onionlive.login.sdk.kbackup.util.ToastUtils;
import com.cmcm.onionlive.ui.activity.TitleBarConfig;

import java.util.Timer;
import java.util.TimerTask;

public class UserForgetKeyActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Receives the recovery result from LoginManager and the 8001 message posted after the
     * request.
     */
    private Handler handler = new ForgetKeyHandler(this);
    LoadingView loadingDialog;
    String email;
    EditText emailField;

    /**
     * The extra key must match the one initViews reads, or the field is not prefilled.
     */
    public static Intent newIntent(String email) {
        Intent intent = new Intent();
        intent.putExtra("name", email);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        super.setContentLayout(R.layout.activity_user_forgetkey);

        initViews();
    }

    @Override
    public void onResume() {
        super.onResume();
        showKeyboardDelayed();
    }

    @Override
    public void onPause() {
        super.onPause();
        // getCurrentFocus can return null, which makes the getWindowToken call throw; the catch
        // absorbs that and any other failure here.
        try {
            InputMethodManager imm = (InputMethodManager) emailField.getContext().getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        } catch (Exception e) {
            if (e != null) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Each call creates a new Timer whose task runs on a background thread. The view work is
     * therefore posted back with runOnUiThread, 300 ms after scheduling.
     */
    private void showKeyboardDelayed() {
        // make the soft keyboard appear
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {

            @Override
            public void run() {
                activity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        emailField.setFocusable(true);
                        emailField.setFocusableInTouchMode(true);
                        emailField.requestFocus();
                        InputMethodManager inputManager = (InputMethodManager) emailField.getContext()
                                .getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputManager.showSoftInput(emailField, 0);
                    }
                });
            }
        }, 300L);
    }

    @Override
    public TitleBarConfig getTitleConfig() {
        TitleBarConfig config = new TitleBarConfig();
        config.titleBg = R.drawable.title_normal_bg;
        config.backIvImage = R.drawable.onionlive_search_back_btn;
        config.centerTitleRes = R.string.user_reset_password;

        return config;
    }

    private View resetButton;

    private void initViews() {
        loadingDialog = new LoadingView(activity);

        // Returning true consumes every touch on this view, so touches there do not reach anything
        // beneath it.
        findView(R.id.tv_empty).setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        resetButton = findView(R.id.btn_reset);
        emailField = (EditText) findView(R.id.et_email);

        resetButton.setOnClickListener(this);

        Bundle extras = intent.getExtras();
        if (extras != null) {
            // This local shadows the email field, which is only set when a reset is requested.
            String email = extras.getString("name");
            if (MediaUtils.isNonEmptyEmail(email)) {
                emailField.setText(email);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_reset:
            String input = emailField.getText().toString();
            // The normal background is restored first, so an earlier error style clears once the
            // input becomes valid.
            InputViewStyler.setBackgroundRes(emailField, R.drawable.user_register_edit_text_bg);
            if (!MediaUtils.isNonEmptyEmail(input)) {
                InputViewStyler.setBackgroundRes(emailField, R.drawable.user_register_edit_text_bg_error);
                ToastUtils.showShortToast(OnionLiveApplication.appContext, R.string.user_error_email_format_incorrect);
                return;
            } else {
                KeyboardUtils.hideKeyboard(activity);
                this.email = input;
                LoginManager mLoginManager = LoginManager.getInstance(activity.getApplicationContext());
                mLoginManager.applyRecover(this.email, this.handler);
                // Sent after the recovery request is started, so the handler processes 8001 only
                // after applyRecover has returned.
                handler.sendEmptyMessage(8001);
            }
            break;
        default:
            break;
        }
    }

    @Override
    public boolean onHoverEvent(MotionEvent event) {
        return KeyboardUtils.hideKeyboard(activity);
    }

    @Override
    public boolean onBackPressed() {
        // The screen is closed only when isDismissable returns false. The method always returns
        // true, whatever that result is.
        boolean isDismissable = loadingDialog.isDismissable();

        if (!isDismissable) {
            activity.dismissInteraction(this);
        }
        return true;
    }
}
