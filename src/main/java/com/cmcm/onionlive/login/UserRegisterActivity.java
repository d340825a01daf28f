/*
 * Runs the email-and-password sign-up screen. onCreate builds the email-availability checker,
 * wires the views, and creates the loading view and a LoginHandler that is given the page-plan
 * byte from the intent. Fields are checked when they lose focus and again on the sign-up tap.
 * Every error goes through one reused popup, and tipState records which field it points at, so
 * typing, focus changes, touches, back and pause can dismiss it. Once all checks pass, the page
 * sends message 8001 with a loading text to the handler and starts LoginManager registration, with
 * that handler as the callback.
 */
package com.cmcm.onionlive.login;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Message;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cmcm.cloud.common.utils.NetworkUtils;
import com.cmcm.cloud.common.utils.log.CmLog;
import com.cmcm.onionlive.R;
import com.cmcm.onionlive.app.OnionLiveApplication;
import com.cmcm.onionlive.login.sdk.kbackup.ui.loading.LoadingView;
import com.cmcm.onionlive.login.sdk.kbackup.util.AccountUtils;
import com.cmcm.onionlive.login.sdk.kbackup.util.ResultListener;
import com.cmcm.onionlive.login.sdk.kbackup.util.UserInfoLoader;
import com.cmcm.onionlive.login.sdk.kbackup.util.KeyboardUtils;
import com.cmcm.onionlive.login.sdk.kbackup.util.MediaUtils;
import com.cmcm.onionlive.login.sdk.kbackup.util.ToastUtils;
import com.cmcm.onionlive.login.sdk.kbackup.util.InputViewStyler;
import com.cmcm.onionlive.ui.activity.TitleBarConfig;
import com.cmcm.onionlive.ui.widget.NewGuidePopupWindow;
import com.cmcm.onionlive.utils.DensityUtils;

import java.util.Timer;
import java.util.TimerTask;

public class UserRegisterActivity extends BaseActivity implements View.OnClickListener {
    EditText emailEdit;
    EditText passwordEdit;
    CheckBox eyeSwitch;
    private Button signUpButton;
    private LoginHandler loginHandler;
    private LoadingView loadingDialog;
    /**
     * Set on each sign-up tap and handed to the handler through setLastTime just before
     * registration starts.
     */
    private long lastClickTime = 0;
    /**
     * Created in initEmailChecker and reset and nulled in onDestroy; checkEmail skips the remote
     * lookup once it is null.
     */
    private UserInfoLoader emailChecker =null;
    private ResultListener emailCheckCallback = null;
    private NewGuidePopupWindow guidePopup = null;
    private TextView tipTextView = null;
    View emailErrorTip = null;
    View passwordErrorTip = null;
    /**
     * Holds one of TIP_NONE, TIP_EMAIL or TIP_PASSWORD. The password filter and both focus
     * listeners read it to dismiss only the tip that belongs to their own field.
     */
    int tipState = 0;
    
    private final int TIP_NONE = 0;//初始什么都不显示
    private final int TIP_EMAIL = 1; //email错误提示
    private final int TIP_PASSWORD = 2; //password错误提示

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentLayout(R.layout.activity_user_register);

        // The checker must exist before initViews installs the focus listener that calls
        // checkEmail.
        initEmailChecker();
        initViews();
        loadingDialog = new LoadingView(activity);
        // LoginHandler takes the loading view, so it can only be built after the previous line.
        loginHandler = new LoginHandler(activity, this,loadingDialog);
        // Passes the byte from getOptionsPagePlan, which is 0 when there is no intent or no extra.
        loginHandler.handleByte(getOptionsPagePlan());
    }

    @Override
    public void onResume() {
        super.onResume();
        showKeyboardDelayed();
    }

    private void showKeyboardDelayed() {
        // Each resume schedules a new Timer that fires after 300 ms; the work is posted to the UI
        // thread because views may only be touched there.
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        emailEdit.setFocusable(true);
                        emailEdit.setFocusableInTouchMode(true);
                        emailEdit.requestFocus();
                        ((InputMethodManager) emailEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(emailEdit, 0);
                    }
                });
            }
        }, 300);
    }

    @Override
    public TitleBarConfig getTitleConfig() {
        TitleBarConfig result = new TitleBarConfig();

        result.titleBg = R.drawable.title_normal_bg;
        result.backIvImage = R.drawable.onionlive_search_back_btn;
        result.centerTitleRes = R.string.activity_title_register_sign_up;

        return result;
    }

    public byte getOptionsPagePlan() {
        return null != intent ? intent.getByteExtra("user_register_option_page_plan", (byte) 0) :
                (byte) 0;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hides the tip before pausing, because showErrorTip does nothing while paused and could
        // not replace it.
        dismissErrorTip();
        // The try keeps any failure while hiding the keyboard, such as having no focused view,
        // from escaping onPause.
        try {
            InputMethodManager imm = (InputMethodManager) emailEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null)
                imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        dismissErrorTip();
        super.onDestroy();
        if(emailChecker!=null) {
            emailChecker.reset();
            emailChecker = null;
        }
        emailCheckCallback = null;
    }  
 
    /**
     * 初始化界面
     */
    private void initViews() {
        // Returning true makes that view consume every touch it receives.
        findView(R.id.tv_empty).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        emailEdit = (EditText) findView(R.id.et_email);
        passwordEdit = (EditText) findView(R.id.et_password);
        eyeSwitch = (CheckBox) findView(R.id.switch_eye);
        signUpButton = (Button) findView(R.id.btn_sign_up);
        emailErrorTip = findView(R.id.email_error_tip);
        passwordErrorTip = findView(R.id.password_error_tip);

        emailEdit.setOnClickListener(this);
        passwordEdit.setOnClickListener(this);
        eyeSwitch.setOnClickListener(this);
        signUpButton.setOnClickListener(this);
       //控制眼睛只有在输入框有内容才会显示 
        passwordEdit.addTextChangedListener(new TextWatcherAdapter() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The eye toggle is shown only while the password field holds text.
                if (TextUtils.isEmpty(passwordEdit.getText()))
                    eyeSwitch.setVisibility(View.GONE);
                else
                    eyeSwitch.setVisibility(View.VISIBLE);
            }
        });
        //限制password的长度
        passwordEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20) {
            @Override
            public CharSequence filter(final CharSequence source, int start, int end,
                    Spanned dest, int dstart, int dend) {
                // The base filter returns null to accept the input unchanged, or a shortened or
                // empty sequence when the text would go past 20.
                CharSequence ret = super.filter(source, start, end, dest, dstart, dend);
                
                // Invalid characters reject the whole insertion with an empty result, even if the
                // length cap would have let part of it through.
                if (MediaUtils.hasInvalidChars(source)) {  //拒绝本次输入
                    ret = "";
                } else if((dest != null && dest.length() >= 20) && (source != null && source.length() > 0)) {
                    //密码已达20位时提示
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showErrorTip(passwordErrorTip,R.string.user_error_password_more_than_twenty,false);
                        }
                    });
                } else if(tipState == TIP_PASSWORD) { //收起密码错误提示
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dismissErrorTip();
                        }
                    });
                }
                
                return ret;
            }
        }});
        
        // Password input types can change the typeface, so sans serif is set here and again after
        // every input-type switch.
        passwordEdit.setTypeface(Typeface.SANS_SERIF);
        // The soft input state is left unchanged here; showKeyboardDelayed opens the keyboard
        // explicitly.
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);
        TextView pvTextView = (TextView) findView(R.id.tv_policy_tips);
        removeUrlUnderline(pvTextView);
        // The movement method makes the policy links clickable; removeUrlUnderline has already
        // swapped their spans.
        pvTextView.setMovementMethod(SafeLinkMovementMethod.getInstance());

        // Fills the email field in advance with the account's primary email.
        String primaryEmail = AccountUtils.getPrimaryEmail();
        emailEdit.setText(primaryEmail);
        initFocusListeners();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // On ACTION_DOWN, an open tip is dismissed first and the touch is consumed; only when no
        // tip was dismissed is the keyboard hidden, and its result is returned. Other actions are
        // not consumed.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            boolean dismiss = dismissErrorTip();
            if (!dismiss)
                return KeyboardUtils.hideKeyboard(activity);
            return true;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.switch_eye:
                CharSequence cs = passwordEdit.getText();
                // Checked means the password is shown as plain text, unchecked means it is masked.
                if (eyeSwitch.isChecked()) {//明文
                    passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                } else {//密文
                    passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
                passwordEdit.setTypeface(Typeface.SANS_SERIF);
                // Changing the input type can move the cursor, so the old selection end is
                // restored. If there is none (-1), the cursor goes to the end of the text.
                if (cs instanceof Spannable) {
                    Spannable sp = (Spannable) cs;
                    int end = Selection.getSelectionEnd(sp);
                    passwordEdit.setSelection(end < 0 ? cs.length() : end);
                }
                break;
            case R.id.btn_sign_up:
                lastClickTime = System.currentTimeMillis();
                register();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onBackPressed() {
        // When the loading view reports it is dismissable, back counts as consumed and nothing
        // else happens. Otherwise an open tip is dismissed, and only if there was none is the page
        // closed. The method always returns true.
        boolean consume = loadingDialog.isDismissable();
        if(consume){
            
        }else{
            consume = dismissErrorTip();
        }    
        if (!consume) 
            activity.dismissInteraction(this);

        return true;
    }
    
    private void register() {
        String email = emailEdit.getText().toString();
        String password = passwordEdit.getText().toString();

        // Both backgrounds are reset first so an error style left from an earlier attempt does not
        // stay once that field passes.
        InputViewStyler.setBackgroundRes(emailEdit,R.drawable.user_register_edit_text_bg);
        InputViewStyler.setBackgroundRes(passwordEdit,R.drawable.user_register_edit_text_bg);
        
        // Checks run in order and stop at the first failure, so only one tip shows. An empty email
        // gives the enter-your-email tip and the password is not checked.
        if (TextUtils.isEmpty(email)) {
            InputViewStyler.setBackgroundRes(emailEdit,R.drawable.user_register_edit_text_bg_error);
            KeyboardUtils.showKeyboard(activity,emailEdit);
            showErrorTip(emailErrorTip,R.string.user_error_enter_your_email,true);
         } else if (!MediaUtils.isNonEmptyEmail(email)) {
            InputViewStyler.setBackgroundRes(emailEdit,R.drawable.user_register_edit_text_bg_error);
            KeyboardUtils.showKeyboard(activity,emailEdit);
            showErrorTip(emailErrorTip,R.string.user_error_email_format_incorrect,true);
        }else if (!MediaUtils.isPasswordLengthValid(password)) {
            InputViewStyler.setBackgroundRes(passwordEdit,R.drawable.user_register_edit_text_bg_error);
            KeyboardUtils.showKeyboard(activity,passwordEdit);
            showErrorTip(passwordErrorTip,R.string.user_error_password_format_incorrect,false);
        } else if (!NetworkUtils.isNetworkAvailable(activity)) {
            ToastUtils.showCenteredToast(activity, R.string.user_error_no_connection);
            CmLog.logInfo(CmLog.CmLogFeature.register, "no net");
        }else {
            CmLog.logInfo(CmLog.CmLogFeature.register, "========== examplecorp regist start =========");
            KeyboardUtils.hideKeyboard(activity);
            // Message 8001 carries the loading text under "msg" and is sent before the register
            // call, so the handler is told first.
            Bundle b = new Bundle();
            b.putString("msg",OnionLiveApplication.appContext.getString(R.string.str_loading_reg));
            Message msg = loginHandler.obtainMessage(8001);
            msg.setData(b);
            loginHandler.sendMessage(msg);
            loginHandler.setLastTime(lastClickTime);
            // The third argument is an empty string; the result comes back through loginHandler.
            LoginManager.getInstance(activity.getApplicationContext()).register(email, password, "", loginHandler);
        }
    }

    /**
     * Copies the text into a SpannableString and replaces each URLSpan with a URLSpanNoUnderline
     * over the same range. Each link keeps its URL but loses the underline.
     */
    private void removeUrlUnderline(TextView policyTextView) {
        if (policyTextView != null) {
            SpannableString sp = new SpannableString(policyTextView.getText());
            URLSpan[] urlSpans = sp.getSpans(0, sp.length(), URLSpan.class);
            for (URLSpan urlSpan : urlSpans) {
                int start = sp.getSpanStart(urlSpan);
                int end = sp.getSpanEnd(urlSpan);
                sp.removeSpan(urlSpan);
                sp.setSpan(new URLSpanNoUnderline(urlSpan.getURL()), start, end, 0);
            }
            policyTextView.setText(sp);
        }
    }

    /**
     * Keeps URLSpan's click behavior and only changes how the link is drawn: no underline, and the
     * policy link color from resources.
     */
    private class URLSpanNoUnderline extends URLSpan {
        public URLSpanNoUnderline(String url) {
            super(url);
        }

        @Override
        public void onClick(View widget) {
            super.onClick(widget);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setUnderlineText(false);
            ds.setColor(activity.getResources().getColor(R.color.registe_policy_url_color));
        }

    }

    private void initFocusListeners() {
        emailEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // Gaining focus clears only an email tip. Losing focus with text present runs
                // checkEmail on that text.
                if (hasFocus) {
                    if(tipState == TIP_EMAIL) {
                        dismissErrorTip();
                    }
                } else {
                    if (emailEdit.length() > 0) {              
                        if (emailEdit.length() > 0)
                            checkEmail(emailEdit.getEditableText().toString());
                    }
                }
            }
        });
        passwordEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // Gaining focus clears only a password tip. Losing focus with text whose length is
                // invalid marks the field and shows the format tip.
                if (hasFocus) {
                    if(tipState == TIP_PASSWORD) {
                        dismissErrorTip();
                    }
                } else {
                    if (passwordEdit.length() > 0) {
                        if (!MediaUtils.isPasswordLengthValid(passwordEdit.getEditableText().toString())) {
                            InputViewStyler.setBackgroundRes(passwordEdit,R.drawable.user_register_edit_text_bg_error);
                            showErrorTip(passwordErrorTip,R.string.user_error_password_format_incorrect,false);
                        }
                    }
                }
            }
        });
    }

    private void initEmailChecker() {
        emailChecker = new UserInfoLoader();
        emailCheckCallback = new ResultListener() {
            @Override
            public void onResult(String key, boolean checked, boolean exist, boolean existsInGoogle) {
                // A result is used only if it was checked and its key still equals the field text,
                // so a late answer for an email the user has since edited is dropped. For example,
                // a result for "a@x" is ignored once the field reads "b@x".
                if (checked && key != null && key.equals(emailEdit.getEditableText().toString())) {
                    if (exist) {
                        // The callback can arrive on any thread, so the error style and tip are
                        // posted to the UI thread.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                InputViewStyler.setBackgroundRes(emailEdit, R.drawable.user_register_edit_text_bg_error);
                                showErrorTip(emailErrorTip,R.string.email_has_exit,true);
                            }
                        });
                    }
                }
            }
        };
    }
    /**
     * Empty keys are ignored. A bad format shows the tip at once without a remote lookup, and only
     * a well-formed address is sent to the checker.
     */
    private void checkEmail(String key) {
        if (!TextUtils.isEmpty(key)) {
            if(!MediaUtils.isNonEmptyEmail(key)) {
                InputViewStyler.setBackgroundRes(emailEdit, R.drawable.user_register_edit_text_bg_error);
                showErrorTip(emailErrorTip,R.string.user_error_email_format_incorrect,true);
            } else {
                if (emailChecker != null)
                    emailChecker.load(emailCheckCallback, key);
            }
        }
    }

    /**
     * Does nothing while the page is paused. The popup and its TextView are created once and
     * reused afterwards. anchor true selects the email style and marker, false the password style
     * and marker. Only one marker is visible at a time.
     */
    private void showErrorTip(View showErrorView,int resId,boolean anchor){
        if(isPaused()){
            return;
        }
        if (guidePopup == null) {
            guidePopup = new NewGuidePopupWindow(activity);
            tipTextView= new TextView(activity);
            tipTextView.setTextColor(Color.WHITE);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // The tip text gets a 2.5 dp top margin inside the popup.
            layoutParams.setMargins(0, (int)DensityUtils.dpToPx(activity,2.5f), 0, 0);
            guidePopup.setContent(tipTextView, layoutParams);
        }
        
        tipTextView.setText(resId);
        // The horizontal offset comes from a dimension resource and is passed to showAt.
        int xOffset = (int)activity.getResources().getDimension(R.dimen.tip_right_offset);
        if(anchor) {             
            this.emailErrorTip.setVisibility(View.VISIBLE);
            this.passwordErrorTip.setVisibility(View.INVISIBLE);
            guidePopup.setAnchorTop();
            tipState = TIP_EMAIL;
        } else {
            this.emailErrorTip.setVisibility(View.INVISIBLE);
            this.passwordErrorTip.setVisibility(View.VISIBLE);
            guidePopup.setAnchorBottom();
            tipState = TIP_PASSWORD;
        }
        
        guidePopup.showAt(showErrorView, xOffset);
    }
    
    /**
     * Hides both field markers; dismissErrorTip calls it only when a popup exists.
     */
    private void hideErrorTips() {
        this.emailErrorTip.setVisibility(View.INVISIBLE);
        this.passwordErrorTip.setVisibility(View.INVISIBLE);
    }
    
    /**
     * Always resets tipState, even when no popup exists. Returns false if the popup was never
     * created; otherwise returns the result of dismiss.
     */
    final boolean dismissErrorTip() {
        boolean ret = false;
        tipState = TIP_NONE; //恢复状态
        if(guidePopup != null) {
            hideErrorTips();
            ret = guidePopup.dismiss();
        }
        return ret;
    }
}
