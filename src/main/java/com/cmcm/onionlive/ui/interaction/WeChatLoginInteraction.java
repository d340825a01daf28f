/*
 * WeChat login page. onCreate builds the login and tap-counting controllers, finds the views, and
 * hands the login button and the two protocol links to the login controller. Login results come
 * back through a LoginCallback registered on that controller, which reads loginSucceedAction to
 * decide whether to open MainInteraction before closing this page.
 */
package com.cmcm.onionlive.ui.interaction;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.cmcm.onionlive.R;
import com.cmcm.onionlive.login.LoginListener;
import com.cmcm.onionlive.ui.controller.ColorEggController;
import com.cmcm.onionlive.ui.controller.WeChatLoginInteractionController;

public class WeChatLoginInteraction extends BaseInteraction {
    ColorEggController colorEggController;
    private TextView titleView;

    private View loginButton;
    private TextView userProtocolView;
    private TextView secrecyProtocolView;
    private WeChatLoginInteractionController loginController;
    /**
     * Created at field initialisation, so it already exists when initControllers registers it.
     */
    private LoginListener loginListener = new LoginCallback(this);
    /**
     * Read from the login_succeed_action extra with a default of 2; if the intent is null it stays
     * 0. LoginCallback treats only 1 as the case that opens MainInteraction.
     */
    int loginSucceedAction;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentLayout(R.layout.wechat_login_interaction_layout);
        initControllers();
        bindViews();
        loadData();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume is forwarded to the login controller.
        loginController.onResume();
    }

    /**
     * Must run before bindViews and loadData, which use colorEggController and loginController.
     */
    private void initControllers() {
        loginController = new WeChatLoginInteractionController(activity, this);
        loginController.setLoginListener(loginListener);
        if (intent != null) {
            loginSucceedAction = intent.getIntExtra("login_succeed_action", 2);
        }
        colorEggController = new ColorEggController(activity, false);
    }

    @Override
    public boolean onBackPressed() {
        activity.finish();
        return true;
    }

    private void bindViews() {
        loginButton = findView(R.id.ll_wechat_login);
        userProtocolView = (TextView) findView(R.id.tv_user_protocol);
        secrecyProtocolView = (TextView) findView(R.id.tv_user_secrecy_protocol);
        titleView = (TextView) findView(R.id.title);
        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Every tap on the title calls countTap again.
                colorEggController.countTap();
            }
        });
    }

    /**
     * Needs the views found by bindViews, so it must run after it.
     */
    private void loadData() {
        loginController.bindViews(loginButton, userProtocolView, secrecyProtocolView);
        loginController.setListeners();
    }
}
