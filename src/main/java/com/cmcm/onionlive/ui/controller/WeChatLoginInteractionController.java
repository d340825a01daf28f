/*
 * Controls the WeChat login screen. The constructor builds a LoadingView, a LoginHandler that
 * shares it and a WeChatLoginHelper that uses that handler; bindViews and then setListeners attach
 * the login button and the two agreement rows. Tapping login either warns that WeChat is missing
 * or primes the handler and posts its start message before registering the helper, and onResume
 * hides the loading view when the helper has no reply yet.
 */
package com.cmcm.onionlive.ui.controller;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.cmcm.onionlive.R;
import com.cmcm.onionlive.app.OnionLiveApplication;
import com.cmcm.onionlive.login.LoginHandler;
import com.cmcm.onionlive.login.LoginListener;
import com.cmcm.onionlive.login.sdk.kbackup.ui.loading.LoadingView;
import com.cmcm.onionlive.ui.activity.InteractionActivity;
import com.cmcm.onionlive.ui.dialog.DialogFactory;
import com.cmcm.onionlive.ui.interaction.BaseInteraction;
import com.cmcm.onionlive.ui.widget.BaseDialog;
import com.cmcm.onionlive.ui.widget.OnDialogButtonClickListener;
import com.cmcm.onionlive.utils.IntentUtils;
import com.cmcm.onionlive.wxapi.WeChatShareHelper;

public class WeChatLoginInteractionController extends BaseController implements View.OnClickListener {

    private View wechatLoginView;

    private TextView protocolView;

    private TextView secrecyView;

    private LoadingView loadingView;

    private LoginHandler loginHandler;

    private WeChatLoginHelper wechatLogin;

    /**
     * subContext is passed only to LoginHandler, together with the shared loading view.
     */
    public WeChatLoginInteractionController(InteractionActivity interaction,
            BaseInteraction subContext) {
        super(interaction);
        loadingView = new LoadingView(interaction);
        loginHandler = new LoginHandler(interaction, subContext, loadingView);
        wechatLogin = new WeChatLoginHelper(interaction, loginHandler);
    }

    public void bindViews(View wechatLoginView, TextView protocolView, TextView secrecyView) {
        this.wechatLoginView = wechatLoginView;
        this.protocolView = protocolView;
        this.secrecyView = secrecyView;
    }

    public void setLoginListener(LoginListener listener) {
        loginHandler.setLoginCallback(listener);
    }

    public void setListeners() {
        wechatLoginView.setOnClickListener(this);
        protocolView.setOnClickListener(this);
        secrecyView.setOnClickListener(this);
    }

    /**
     * When the screen resumes before the helper has a response, the loading view is hidden so it
     * does not stay over the login button.
     */
    public void onResume() {
        hideLoadingIfUnanswered();
    }

    private void hideLoadingIfUnanswered() {
        if (wechatLogin != null && !wechatLogin.getResponded()) {
            loadingView.hide();
        }
    }

    @Override
    public void onClick(View v) {
        // A null view is ignored, and ids other than the three bound views do nothing.
        if (v != null) {
            switch (v.getId()) {
                case R.id.ll_wechat_login: {
                    startWeChatLogin();
                    break;
                }
                // Both agreement rows open their page with ACTION_VIEW through IntentUtils,
                // leaving the display to whichever app handles that intent.
                case R.id.tv_user_protocol: {
                    IntentUtils.startActivityForAction(getActivity(), Intent.ACTION_VIEW,
                            "http://www.vendor.example/protocol/app/eula.html");
                    break;
                }
                case R.id.tv_user_secrecy_protocol: {
                    IntentUtils.startActivityForAction(getActivity(), Intent.ACTION_VIEW,
                            "http://www.vendor.example/protocol/app/privacy.html");
                    break;
                }
            }
        }
    }

    private void startWeChatLogin() {
        // Both dialog buttons are empty, so the dialog only informs and no login starts.
        if (!WeChatShareHelper.isWeChatInstalled()) {
            DialogFactory.createWechatNotInstalledDialog(getActivity(),
                    new OnDialogButtonClickListener() {

                        @Override
                        public void onLeftClick(BaseDialog dialog, View view) {
                        }

                        @Override
                        public void onRightClick(BaseDialog dialog, View view) {
                        }
                    }).show();
        } else {
            // The handler gets the start time and a retry count of 5 before the message is sent,
            // so both are in place when message 8001 is handled.
            loginHandler.setFirstTime(System.currentTimeMillis());
            loginHandler.setRetryCount(5);
            Bundle data = new Bundle();
            // The loading text travels in the message data under the key "msg".
            data.putString("msg", OnionLiveApplication.appContext.getString(R.string.str_loading_login));
            Message msg = loginHandler
                    .obtainMessage(8001);
            msg.setData(data);
            loginHandler.sendMessage(msg);
            wechatLogin.registerWxHandler();
        }
    }
}
