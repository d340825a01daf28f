/*
 * Shows the user's profile page, with avatar, name, id, like count and a refreshable list, and
 * hands all loading and binding to a MeController. launch and launchFrom pack a 'from' code, and
 * optionally a User, into the intent. onCreate reads them, builds the controller from them and
 * only then passes it the views, so the controller must exist before bindViews runs. The 'from'
 * code also chooses the title and footer bars; each resume asks the controller to show again, and
 * destroy cancels any load it still has running.
 */
package com.cmcm.onionlive.ui.interaction;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cmcm.onionlive.R;
import com.cmcm.onionlive.ui.activity.FooterBarConfig;
import com.cmcm.onionlive.ui.activity.InteractionActivity;
import com.cmcm.onionlive.ui.activity.TitleBarConfig;
import com.cmcm.onionlive.ui.controller.MeController;
import com.cmcm.onionlive.ui.model.User;
import com.cmcm.onionlive.ui.widget.MyCircleImageView;

public class MeInteraction extends BaseInteraction {
    private MeController controller;
    /**
     * Entry code from the intent, defaulting to 0. Only 1 adds the tab footer, and only 2 replaces
     * the settings image with a back button in the title.
     */
    private int from = 0;
    private User user = null;
    private ListView listView;
    private MyCircleImageView userFaceView;
    private TextView userNameView;
    private TextView userIdView;
    private TextView likeCountView;
    private ViewStub emptyLayout;
    private ViewStub retryLayout;
    private View progressBar;
    private SwipeRefreshLayout refreshLayout;
    private ImageView editButton;

    public static void launch(InteractionActivity activity, int from, User user) {
        Intent intent = new Intent();
        intent.putExtra("extra_from", from);
        intent.putExtra("extra_cmuser", user);
        activity.startInteraction(MeInteraction.class, intent, null);
    }

    /**
     * Leaves out the User extra, so readArguments sets user to null for the controller.
     */
    public static void launchFrom(InteractionActivity activity, int from) {
        Intent intent = new Intent();
        intent.putExtra("extra_from", from);
        activity.startInteraction(MeInteraction.class, intent, null);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        super.setContentLayout(R.layout.page_me_layout);
        initController();
        bindViews();
    }

    private void initController() {
        readArguments();
        controller = new MeController(activity, from, user);
    }

    /**
     * With a null intent both fields keep their defaults, 0 and null; a missing extra also yields
     * 0 and null.
     */
    private void readArguments() {
        if (intent != null) {
            from = intent.getIntExtra("extra_from", 0);
            user = (User) intent.getSerializableExtra("extra_cmuser");
        }
    }

    private void bindViews() {
        listView = (ListView) findView(R.id.list_view);
        userFaceView = (MyCircleImageView) findView(R.id.iv_user_face);
        userNameView = (TextView) findView(R.id.myvideo_user_name);
        userIdView = (TextView) findView(R.id.myvideo_user_id);
        likeCountView = (TextView) findView(R.id.myvideo_user_like_cnt);
        emptyLayout = (ViewStub) findView(R.id.list_empty_layout);
        retryLayout = (ViewStub) findView(R.id.retry_layout);
        progressBar = findView(R.id.progress_bar);

        refreshLayout = (SwipeRefreshLayout) findView(R.id.me_refresh);
        editButton = (ImageView) findView(R.id.tv_edit);
        controller.bindViews(userFaceView, userNameView, userIdView, likeCountView, listView,
                emptyLayout, retryLayout, progressBar, refreshLayout, editButton);
    }

    @Override
    public boolean hasTitleBar() {
        return true;
    }

    @Override
    public TitleBarConfig getTitleConfig() {
        return buildTitleConfig();
    }

    /**
     * Example: from 2 gives a back button on the normal background, while from 0 or 1 gives the
     * normal background with the settings image on the right.
     */
    private TitleBarConfig buildTitleConfig() {
        TitleBarConfig titleConfig = new TitleBarConfig();
        if (from == 2) {
            titleConfig.titleBg = R.drawable.title_normal_bg;
            titleConfig.backIvBg = R.drawable.base_title_back_btn_selector;
            titleConfig.backIvImage = R.drawable.onionlive_search_back_btn;
        } else {
            titleConfig.titleBg = R.drawable.title_normal_bg;
            titleConfig.rightIvImage = R.drawable.wahtsnow_myvideo_setting_img;
        }
        return titleConfig;
    }

    @Override
    public FooterBarConfig getBottomConfig() {
        // Returns null for every code except 1, so only from 1 gets the footer with the me icon
        // selected.
        return from == 1 ? buildTabConfig() : null;
    }

    private FooterBarConfig buildTabConfig() {
        FooterBarConfig tabCounters = new FooterBarConfig();
        tabCounters.homeRes = R.drawable.home_icon_unselected;
        tabCounters.meRes = R.drawable.me_icon_selected;
        tabCounters.liveRes = R.drawable.start_live_icon_selector;
        return tabCounters;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, not only the first, so controller.onShow is called again each time
        // the page comes back.
        refreshData();
    }

    @Override
    public void onEvent(int event) {
        super.onEvent(event);
        switch (event) {
            case 2: //设置
                activity.startInteraction(SettingInteraction.class, activity.getIntent(), null);
                break;
            default:
                break;
        }
    }

    @Override
    public void onPageSelected(int position) {
        super.onPageSelected(position);
        switch (position) {
            case 0:
                // Position 0 pops this page, position 1 opens VideoTitleEditInteraction with no
                // intent, and other positions do nothing.
                popSelf();
                break;
            case 1:
                openTitleEdit();
                break;
            default:
                break;
        }
    }

    private void openTitleEdit() {
        activity.startInteraction(VideoTitleEditInteraction.class, null, null);
    }

    private void refreshData() {
        controller.onShow();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The controller sees the result before the base class does.
        controller.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Any load the controller still has running is cancelled after the base teardown.
        controller.cancelLoadIfRunning();
    }
}
