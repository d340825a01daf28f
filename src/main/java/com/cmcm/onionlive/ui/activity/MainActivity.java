/*
 * Inflates R.layout.main as the root for the interaction stack. On create it shows a no-network
 * toast or starts a BannerTask, reports the launch, and starts the login interaction or
 * MainInteraction depending on whether a token is stored. ElapsedTimer is reset on create, started
 * on each start and accumulated on each stop; the minutes it totals are reported on destroy.
 */
package com.cmcm.onionlive.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.cmcm.stats.report.LaunchReporter;
import com.cmcm.stats.report.UsageReporter;
import com.cmcm.cloud.common.utils.NetworkUtils;
import com.cmcm.cloud.common.utils.log.CmLog;
import com.cmcm.onionlive.R;
import com.cmcm.onionlive.login.sdk.kbackup.signin.UserInfoStore;
import com.cmcm.onionlive.login.sdk.kbackup.util.ToastUtils;
import com.cmcm.onionlive.ui.interaction.MainInteraction;
import com.cmcm.onionlive.ui.interaction.WeChatLoginInteraction;
import com.cmcm.onionlive.utils.ElapsedTimer;

public class MainActivity extends InteractionActivity
{
    @Override
    protected ViewGroup createRootView() {
        // The view is inflated without a parent, so setContentView attaches it.
        // InteractionActivity.onCreate then looks up R.id.container in the returned view.
        final ViewGroup viewGroup = (ViewGroup)View.inflate(this, R.layout.main, null);
        this.setContentView(viewGroup);
        return viewGroup;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // super.onCreate first rebuilds any saved interactions, and checkLoginState then starts
        // one more on top of them.
        super.onCreate(savedInstanceState);
        checkNetwork();
        LaunchReporter.reportLaunch(false);
        // Reset on each create, so the minutes reported in onDestroy count only this activity
        // instance's started periods.
        ElapsedTimer.reset();
        checkLoginState();
    }
    
    @Override
    public void onStart() {
        super.onStart();
        ElapsedTimer.start();
    }
    
    @Override
    public void onStop() {
        super.onStop();
        ElapsedTimer.accumulate();
    }
    
    private void checkLoginState() {
        final UserInfoStore instance = UserInfoStore.getInstance(this);
        if (!instance.hasToken()) {
            this.startLoginInteraction();
        }
        else {
            this.startInteraction(MainInteraction.class, this.getIntent(), null);
        }
    }
    
    private void startLoginInteraction() {
        Intent intent;
        // The launch intent itself is reused; a new Intent is made only when getIntent returns
        // null.
        if ((intent = this.getIntent()) == null) {
            intent = new Intent();
        }
        // putExtra changes that same Intent object, so getIntent also carries this extra
        // afterwards.
        intent.putExtra("login_succeed_action", 1);
        this.startInteraction(WeChatLoginInteraction.class, intent, null);
    }
    
    @Override
    public void onDestroy() {
    	CmLog.logInfo(CmLog.CmLogFeature.alone, "release on Main");
        super.onDestroy();
        // Reported after super.onDestroy has already set every interaction to state 0.
        UsageReporter.reportUsageMinutes(ElapsedTimer.getMinutes());
    }
    
    private void checkNetwork() {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            ToastUtils.showShortToast(this, R.string.video_title_edit_no_net);
        }
        else {
            // The task gets this activity so that its result can be broadcast through it; no
            // banner is requested without a network.
            new BannerTask(this).start();
        }
    }
}
