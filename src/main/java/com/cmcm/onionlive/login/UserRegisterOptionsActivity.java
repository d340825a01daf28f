/*
 * Runs the sign-up entry page, which offers email sign-up and log-in buttons while the Google and
 * Facebook sections start hidden. onCreate reads the disable-twice-tap flag and creates the
 * loading view and one LoginHandler, which GoogleLoginHelper and SocialLoginManager share.
 * Activity results go to both helpers, and a successful password or SMS result closes the page.
 * Opening the register or login page passes this page's intent along, so extras such as the page
 * plan reach the next page. What back does depends on the loading view and the flag.
 */
package com.cmcm.onionlive.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.cmcm.onionlive.R;
import com.cmcm.onionlive.app.OnionLiveApplication;
import com.cmcm.onionlive.login.sdk.kbackup.preferences.AppPreferences;
import com.cmcm.onionlive.login.sdk.kbackup.signin.GoogleLoginHelper;
import com.cmcm.onionlive.login.sdk.kbackup.signin.SocialLoginManager;
import com.cmcm.onionlive.login.sdk.kbackup.ui.loading.LoadingView;
import com.cmcm.onionlive.ui.activity.TitleBarConfig;

public class UserRegisterOptionsActivity extends BaseActivity implements View.OnClickListener {

    private GoogleLoginHelper googleLoginHelper;
    private View googleLoginLayout = null;
    private View facebookLoginLayout = null;
    private View emailLoginLayout = null;
    private TextView otherLoginText = null;
    private ImageView divider = null;
    public SocialLoginManager socialLoginManager;
    private LoginHandler loginHandler;

    private int optionsState = 0;
    /**
     * Selects what showOtherLoginOptions reveals: 1 or 2 show the email layout, 3 shows email and
     * Facebook, and any other value shows only the divider.
     */
    private byte loginPageStyle = 0;
    /**
     * Read from the "extra_disable_twice_tap_to_finish" extra and false when absent; onBackPressed
     * uses it.
     */
    private boolean disableTwiceTapFinish = false;
    LoadingView loadingDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentLayout(R.layout.activity_user_register_options);
        if (null != intent) {
            disableTwiceTapFinish = intent.getBooleanExtra("extra_disable_twice_tap_to_finish",
                    false);
        }
        this.loadingDialog = new LoadingView(activity);
        this.loginHandler = new LoginHandler(activity, this, loadingDialog);
        
        // Both helpers take the handler, so it must be created first.
        this.googleLoginHelper = new GoogleLoginHelper(this.activity, this.loginHandler);
        this.socialLoginManager = new SocialLoginManager(activity, loginHandler,
                SocialLoginManager.FLAG_NONE);
        // The social manager gets the saved state before its button is bound to the root view.
        this.socialLoginManager.onCreate(savedInstanceState);
        this.socialLoginManager.bindLoginButton(this.findView(R.id.root));

        this.googleLoginLayout = findView(R.id.google_plus_login_layout);
        this.facebookLoginLayout = findView(R.id.facebook_login_layout);
        findView(R.id.login_button_facebook).setOnClickListener(this);
        this.emailLoginLayout = findView(R.id.email_login_layout);
        this.otherLoginText = (TextView) findView(R.id.tv_bottom_other_login);
        // Html.fromHtml renders the markup held in the string resource.
        this.otherLoginText.setText(Html.fromHtml(activity.getString(R.string.user_register_options_bottom_other_login_txt)));
        this.divider = (ImageView) findView(R.id.divider);
        // The divider stays hidden until showOtherLoginOptions runs.
        this.divider.setVisibility(View.GONE);
        // Sets the upgrade-compatibility preference to false on every creation of this page.
        this.disableAutoSync();
        this.hideSocialLoginLayouts();
        this.initButtons();
    }

    private void hideSocialLoginLayouts() {
        this.googleLoginLayout.setVisibility(View.GONE);
        this.facebookLoginLayout.setVisibility(View.GONE);
    }

    @Override
    public TitleBarConfig getTitleConfig() {
        TitleBarConfig result = new TitleBarConfig();

        result.titleBg = R.drawable.title_normal_bg;
        result.backIvImage = R.drawable.onionlive_search_back_btn;
        result.centerTitleRes = R.string.activity_title_register_sign_up;

        return result;
    }

    private void disableAutoSync() {
        AppPreferences.getInstance(OnionLiveApplication.appContext)
                .setNeedConfigCompatibilityForUpgrade(false);
    }

    private void initButtons() {
        findView(R.id.btn_email_sign_up).setOnClickListener(this);
        findView(R.id.btn_log_in).setOnClickListener(this);
    }

    /**
     * Acts only for the Google layout id. It starts the Google login, then sends message 8001 with
     * the login loading text, reusing the given bundle or creating one when null.
     */
    private void handleGoogleLogin(int layoutID, Bundle bundle) {
        switch (layoutID) {
            case R.id.google_plus_login_layout:
                googleLoginHelper.startLogin();
                if (bundle == null) {
                    bundle = new Bundle();
                }
                bundle.putString("msg", OnionLiveApplication.appContext.getString(R.string.str_loading_login));
                Message msg = loginHandler.obtainMessage(8001);
                msg.setData(bundle);
                this.loginHandler.sendMessage(msg);
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to both helpers whatever the request code.
        googleLoginHelper.onActivityResult(requestCode, resultCode, data);
        this.socialLoginManager.onActivityResult(requestCode, resultCode, data);
        // A RESULT_OK for password or SMS mode closes this page.
        if ((requestCode == LoginManager.MODE_PASSWORD || requestCode == LoginManager.MODE_SMS)
                && resultCode == Activity.RESULT_OK) {
            this.activity.dismissInteraction(this);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.google_plus_login_layout:
                this.handleGoogleLogin(R.id.google_plus_login_layout, null);
                // The retry count is reset after the login has started.
                loginHandler.setRetryCount(0);
                break;
            case R.id.btn_email_sign_up:
                openRegisterPage();
                break;
            case R.id.btn_log_in:
                openLoginPage();
                break;
            case R.id.tv_bottom_other_login:
                this.showOtherLoginOptions();
                if (optionsState == 2) {
                }
                break;
            default:
                break;
        }
    }

    /**
     * Forwarding the same intent lets UserRegisterActivity read the page-plan extra from it;
     * without an intent, an empty one is sent.
     */
    private void openRegisterPage() {
        if (null != intent) {
            this.activity.startInteraction(UserRegisterActivity.class, intent, null);
        } else {
            this.activity.startInteraction(UserRegisterActivity.class, new Intent(), null);
        }
    }

    private void openLoginPage() {
        if (null != intent) {
            this.activity.startInteraction(UserLoginActivity.class, intent, null);
        } else {
            this.activity.startInteraction(UserLoginActivity.class, new Intent(), null);
        }
    }

    private void showOtherLoginOptions() {
        // Hides the prompt text, fades in the divider, then fades in the layouts chosen by
        // loginPageStyle.
        this.otherLoginText.setVisibility(View.GONE);
        this.showView(divider);
        switch (loginPageStyle) {
            case 1:
            case 2:
                this.showView(emailLoginLayout);
                break;
            case 3:
                this.showView(emailLoginLayout);
                this.showView(facebookLoginLayout);
                break;
            default:
                break;
        }

    }

    private void showView(View view) {
        if (view != null) {
            view.setVisibility(View.VISIBLE);
            // Each shown view gets the fade-and-scale-in animation.
            view.setAnimation(AnimationUtils.loadAnimation(activity,
                    R.anim.view_fade_and_scale_in_ainm));
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A menu key press is swallowed; all other keys go to the base class.
        if (keyCode == KeyEvent.KEYCODE_MENU && event.getAction() == KeyEvent.ACTION_DOWN) {
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
    
    @Override
    public boolean onBackPressed() {
        // If the loading view is not dismissable and the flag is set, the page closes and true is
        // returned. If it is not dismissable and the flag is clear, the base class decides. If it
        // is dismissable, true is returned and nothing else happens.
        boolean ret = true;
        boolean isDismissable = this.loadingDialog.isDismissable();
        if(!isDismissable && disableTwiceTapFinish) {
            activity.dismissInteraction(this);
            ret = true;
        } else {
            ret = !isDismissable ? super.onBackPressed() : ret;
        }
        return ret;
    }
}
