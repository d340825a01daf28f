package com.cmcm.onionlive.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.cmcm.onionlive.R;
import com.cmcm.onionlive.ui.activity.TitleBarConfig;

/**
 * Confirms a password reset by showing the email address passed in the "extra_email" extra that
 * newIntent sets. The OK button dismisses the screen, and canScrollBack allows leaving it by
 * scrolling back.
 */
public class UserForgetKeySuccessActivity extends BaseActivity implements View.OnClickListener {
    private String email;

    public static Intent newIntent(String email) {
        Intent intent = new Intent();
        intent.putExtra("extra_email", email);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        super.setContentLayout(R.layout.reset_password_success);

        // If the extra is missing, this is null, and the email text view is set from that null
        // value.
        email = intent.getStringExtra("extra_email");

        findView(R.id.tv_ok).setOnClickListener(this);
        TextView textView = (TextView) findView(R.id.tv_email);
        textView.setText(email);
    }

    @Override
    public TitleBarConfig getTitleConfig() {
        TitleBarConfig config = new TitleBarConfig();
        config.backIvBg = R.drawable.publish_finish_interaction_title_back_btn_selector;
        config.backIvImage = R.drawable.onionlive_search_back_btn;
        config.centerTitleRes = R.string.user_reset_password;
        return config;
    }

    @Override
    public boolean canScrollBack() {
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.tv_ok:
            activity.dismissInteraction(this);
            break;

        default:
            break;
        }
    }
}
