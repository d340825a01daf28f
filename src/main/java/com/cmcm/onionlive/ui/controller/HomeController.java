/*
 * Drives the home screen: the constructor starts a location service, builds the page list and a
 * pager adapter, and later calls to setPager and then bindPager attach them to a ViewPager. Page
 * changes from the pager resume the new page, pause the old one and report the index to the tab
 * listener. Location updates are saved to preferences, and offerRestart shows a retry dialog when
 * LiveExceptionDetector reports a recent exception, accepting it runs a RestartLiveTask with the
 * saved info.
 */
package com.cmcm.onionlive.ui.controller;

import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;

import com.cmcm.cloud.common.registry.ContextHolder;
import com.cmcm.cloud.common.utils.NetworkUtils;
import com.cmcm.onionlive.R;
import com.cmcm.onionlive.location.LocationService;
import com.cmcm.onionlive.location.LocationUpdateHandler;
import com.cmcm.onionlive.location.model.LocationInfo;
import com.cmcm.onionlive.login.sdk.kbackup.preferences.UiPreferences;
import com.cmcm.onionlive.login.sdk.kbackup.util.ToastUtils;
import com.cmcm.onionlive.ui.activity.InteractionActivity;
import com.cmcm.onionlive.ui.adapter.BannerPagerAdapter;
import com.cmcm.onionlive.ui.dialog.DialogFactory;
import com.cmcm.onionlive.ui.interaction.LiveExceptionDetector;
import com.cmcm.onionlive.ui.interaction.LiveExceptionInfo;
import com.cmcm.onionlive.ui.interaction.MeInteraction;
import com.cmcm.onionlive.ui.interaction.SearchInteraction;
import com.cmcm.onionlive.ui.interaction.VideoTitleEditInteraction;
import com.cmcm.onionlive.ui.interest.BasePage;
import com.cmcm.onionlive.ui.interest.InterestPage;
import com.cmcm.onionlive.ui.widget.BaseDialog;
import com.cmcm.onionlive.ui.widget.OnDialogButtonClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 负责Home页面的控制
 */
public class HomeController extends BaseController implements ViewPager.OnPageChangeListener,
        LocationUpdateHandler {
    private ViewPager pager;
    private BannerPagerAdapter pagerAdapter;
    private LocationService locationManager;
    private List<BasePage> pages = null;
    /**
     * Index into pages of the page currently resumed; starts at 0.
     */
    private int currentPage;
    private OnTabSelectListener pageListener;
    private RestartLiveTask restartTask;

    public HomeController(InteractionActivity mainInteraction) {
        super(mainInteraction);
        init();
    }

    public int getCurrentPage() {
        return currentPage;
    }

    /**
     * Pages must exist before anything calls onResume or bindPager, and the location service
     * starts right away with this controller as its handler.
     */
    private void init() {
        locationManager = new LocationService(this);
        locationManager.start();
        currentPage = 0;
        initPages();
        initAdapter();
    }

    private void initPages() {
        pages = new ArrayList<BasePage>();
        pages.add(new InterestPage(getActivity()));
    }

    private void initAdapter() {
        pagerAdapter = new BannerPagerAdapter();
    }

    /**
     * 对应页controller执行绑定
     * @param pager
     */
    public void setPager(ViewPager pager) {
        this.pager = pager;
    }

    /**
     * pager内部执行对应adapter绑定
     */
    public void bindPager() {
        // Requires setPager first; registering this controller as listener lets onPageSelected
        // drive the page lifecycle.
        pagerAdapter.setPages(pages);
        pager.setAdapter(pagerAdapter);
        pager.addOnPageChangeListener(this);
    }

    /**
     * 打开对应类型搜索页面
     * @param type
     */
    public void openSearchPage(int type) {
        // Only type 2 opens a search screen; other types do nothing.
        switch (type) {
            case 2:
                SearchInteraction.start(getActivity());
                break;
        }
    }

    /**
     * 打开对应的页面
     * @param action
     */
    public void openPageAction(int action) {
        // 1 opens the video title editor and 2 opens the Me screen; other values are ignored.
        switch (action) {
            case 1:
                openVideoTitleEdit();
                break;
            case 2:
                openMePage();
                break;
        }
    }

    private void openVideoTitleEdit() {
        InteractionActivity activity = getActivity();
        activity.startInteraction(VideoTitleEditInteraction.class, null, null);
    }

    private void openMePage() {
        MeInteraction.launchFrom(getActivity(), 1);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Reselecting the current page is ignored, so a page is not resumed twice.
        if (currentPage != position) {
            switchPage(position);
            notifyPageChanged(currentPage);
        }
    }

    /**
     * The target is resumed before the previous page is paused; currentPage is updated first, so
     * the listener notified afterwards receives the new index.
     */
    private void switchPage(int target) {
        int last = currentPage;
        currentPage = target;
        pages.get(currentPage).onResume();
        pages.get(last).onPause();
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * 设置页面变换后的listener
     * @param listener
     */
    public void setPageListener(OnTabSelectListener listener) {
        pageListener = listener;
    }

    @Override
    public void onLocation(int error, LocationInfo locationInfo) {
        if (locationInfo != null && !TextUtils.isEmpty(locationInfo.getLocation())) {
            UiPreferences.getInstance(ContextHolder.getContext()).setLocation(locationInfo.getLocation());
        }
    }

    private void showRestartDialog() {
        DialogFactory.createRetryLiveDialog(getActivity(), new OnDialogButtonClickListener() {

            @Override
            public void onLeftClick(BaseDialog dialog, View view) {
                // Declining discards the saved failure info without restarting anything.
                LiveExceptionDetector.clearInfo(getActivity());
            }

            @Override
            public void onRightClick(BaseDialog dialog, View view) {
                // The restart reads the saved info, so it starts before the info is cleared.
                restartLive();
                LiveExceptionDetector.clearInfo(getActivity());
            }
        }).show();
    }

    final void restartLive() {
        InteractionActivity activity = getActivity();
        // If there is no activity or no network, restartTask stays null.
        if (activity == null) {
            return;
        }
        if (!NetworkUtils.isNetworkAvailable(activity)) {
            ToastUtils.showShortToast(activity, R.string.video_title_edit_no_net);
            return;
        }

        // loadInfo reads the saved failure info that RestartLiveTask receives.
        LiveExceptionInfo info = LiveExceptionDetector.loadInfo(getActivity());
        // Once set, restartTask stops offerRestart from offering the dialog again.
        restartTask = new RestartLiveTask(getActivity(), info);
        restartTask.execute();
    }

    /**
     * Resumes the current page and repeats the tab notification so the tab bar matches the page
     * after returning to this screen.
     */
    public void onResume() {
        pages.get(currentPage).onResume();
        notifyPageChanged(currentPage);
    }

    public void onPause() {
        pages.get(currentPage).onPause();
    }

    /**
     * The location service is detached and stopped, then nulled so a repeated call skips it; every
     * page is destroyed regardless.
     */
    public void onDestroy() {
        if (locationManager != null) {
            locationManager.detach();
            locationManager.stop();
            locationManager = null;
        }
        for (BasePage page : pages) {
            page.onDestroy();
        }
    }

    private void notifyPageChanged(int page) {
        if (pageListener != null) {
            pageListener.onTabSelected(page);
        }
    }

    /**
     * Shows the retry dialog only when this controller has not started a restart and
     * LiveExceptionDetector reports a recent exception.
     */
    public void offerRestart() {
        if (restartTask == null && LiveExceptionDetector.isExceptionRecent(getActivity())) {
            showRestartDialog();
        }
    }
}
