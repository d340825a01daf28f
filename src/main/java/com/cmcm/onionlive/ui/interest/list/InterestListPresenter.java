/*
 * Controller that feeds MainPageModel data into the interest list and its optional banner header.
 * The constructor wires the model, a RefreshScheduler and a DataCallbackAdapter, and registers the
 * banner receiver. attachViews must come next, because it creates the adapter that the banner,
 * data callbacks and lifecycle hooks use. Refreshes call the model's load, reaching the end asks
 * the model to notify its listener, and the lists that come back are applied on the main handler.
 * onDestroy undoes what the constructor set up.
 */
package com.cmcm.onionlive.ui.interest.list;

import android.content.IntentFilter;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;

import com.cmcm.cloud.common.utils.NetworkUtils;
import com.cmcm.cloud.common.utils.log.CmLog;
import com.cmcm.ksy.net.KsyLiveRoomJoinResponse;
import com.cmcm.onionlive.R;
import com.cmcm.onionlive.login.sdk.kbackup.preferences.UiPreferences;
import com.cmcm.onionlive.login.sdk.kbackup.util.ToastUtils;
import com.cmcm.onionlive.ui.activity.InteractionActivity;
import com.cmcm.onionlive.ui.adapter.InterestAdapter;
import com.cmcm.onionlive.ui.adapter.OnBannerFailListener;
import com.cmcm.onionlive.ui.adapter.OnInterestClickListener;
import com.cmcm.onionlive.ui.controller.BaseController;
import com.cmcm.onionlive.ui.controller.liveroom.JoinResultCallback;
import com.cmcm.onionlive.ui.controller.liveroom.JoinRoomTask;
import com.cmcm.onionlive.ui.controller.liveroom.RefreshScheduler;
import com.cmcm.onionlive.ui.interaction.JoinRoomInteraction;
import com.cmcm.onionlive.ui.interaction.RecordedVideoPlayInteraction;
import com.cmcm.onionlive.ui.model.MainPageModel;
import com.cmcm.onionlive.ui.model.Room;
import com.cmcm.onionlive.ui.model.RoomListItem;
import com.cmcm.onionlive.ui.widget.MyRecycleView;
import com.cmcm.onionlive.ui.widget.OnDismissListener;
import com.cmcm.onionlive.utils.UiUtils;

import java.util.Collections;
import java.util.List;

public class InterestListPresenter extends BaseController implements SwipeRefreshLayout.OnRefreshListener {

    InterestAdapter adapter;

    SwipeRefreshLayout refreshLayout;
    MyRecycleView recyclerView;

    private LinearLayoutManager layoutManager;


    private String bannerLabel;
    private String bannerContent;
    private String redirectUrl;
    private String imageUrl;

    private BannerReceiver bannerReceiver ;
    private boolean bannerVisible = false;
    private MainPageModel mainPageModel;
    private RefreshScheduler refreshScheduler;
    private DataCallbackAdapter dataListener;
    /**
     * When the banner fails to load, this clears the adapter's loading flag and removes the list
     * header, undoing setBannerVisible(true).
     */
    private final OnBannerFailListener bannerFailListener = new OnBannerFailListener() {

        @Override
        public void onLoadFailed() {

            adapter.setLoading(false);
            recyclerView.setHasHeader(false);
        }
    };

    private JoinRoomTask joinTask;


    /**
     * This is posted 1000 ms after attachViews and removed in onDestroy, so it cannot run after
     * teardown.
     */
    private final Runnable prepareRunnable = new Runnable() {

        @Override
        public void run() {
            if(recyclerView != null){
                recyclerView.setPrepare();
            }
        }
    };

    public InterestListPresenter(InteractionActivity activity) {
        super(activity);
        // The model must exist before the scheduler and listener that take it. The receiver is
        // registered here, before attachViews creates the adapter that refreshBanner dereferences.
        mainPageModel = new MainPageModel(activity);
        refreshScheduler = new RefreshScheduler(mainPageModel);
        dataListener = new DataCallbackAdapter(this,this);
        mainPageModel.setListener(dataListener);
        registerBannerReceiver();
    }

    private void registerBannerReceiver() {
        bannerReceiver = new BannerReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction(BannerReceiver.ACTION_BANNER_TAG);
        getActivity().registerReceiver(bannerReceiver, filter);
    }

    private void unregisterBannerReceiver() {
        getActivity().unregisterReceiver(bannerReceiver);
    }

    final void refreshBanner() {
        // Each call rereads all five banner values from UiPreferences, so the adapter always gets
        // the values currently stored.
        bannerVisible = UiPreferences.getInstance(getActivity()).isBannerShow();
        redirectUrl = UiPreferences.getInstance(getActivity()).getBannerRedirectUrl();
        imageUrl = UiPreferences.getInstance(getActivity()).getBannerImageUrl();
        bannerLabel = UiPreferences.getInstance(getActivity()).getBannerLabel();
        bannerContent = UiPreferences.getInstance(getActivity()).getBannerContent();
        adapter.setBannerData(bannerLabel,imageUrl, redirectUrl, bannerContent, bannerFailListener);
        // The header and the loading flag both follow the stored visibility; for example, false
        // hides the header and clears loading in one step.
        setBannerVisible(bannerVisible);
        CmLog.logInfo(CmLog.CmLogFeature.alone,"bannerVisibility:" + bannerVisible);
    }

    public void attachViews(MyRecycleView recyclerView,SwipeRefreshLayout refreshLayout) {

        this.refreshLayout = refreshLayout;
        this.recyclerView = recyclerView;

        adapter = new InterestAdapter(getActivity(), mainPageModel);
        layoutManager = new LinearLayoutManager(getActivity());
        this.recyclerView.setLayoutManager(layoutManager);
        adapter.setHasHeader(true);

        this.recyclerView.setAdapter(adapter);
        adapter.setItemClickListener(itemClickListener);

        this.refreshLayout.setOnRefreshListener(this);
        this.recyclerView.setLoadMoreListener(loadMoreListener);

        // When online, the spinner stays on until onDataRefreshed clears it.
        this.refreshLayout.setRefreshing(true);
        onRefresh();

        refreshBanner();

        adapter.setHasFooter(true);

        // prepareRunnable calls setPrepare on the list one second later.
        UiUtils.getMainHandler().postDelayed(prepareRunnable, 1000);
    }

    private void setBannerVisible(boolean bannerVisible) {
        this.recyclerView.setHasHeader(bannerVisible);
        adapter.setLoading(bannerVisible);
    }


    private void warnIfOffline(){
        if (!NetworkUtils.isNetworkAvailable(getActivity())) {
            ToastUtils.showShortToast(getActivity(), R.string.video_title_edit_no_net);
        }
    }



    public void onPause() {
        if(refreshScheduler != null){
            refreshScheduler.pause();
        }
    }

    public void onResume() {
        // Every resume restarts the scheduler and forces a full reload, so an offline resume shows
        // both this toast and the one from onRefresh.
        warnIfOffline();
        if (refreshScheduler != null) {
            refreshScheduler.start();
        }
        // The spinner is set before onRefresh so that its offline branch can clear it again.
        refreshLayout.setRefreshing(true);
        onRefresh();

    }

    public void onDestroy() {
        // The listener is cleared before the model is dropped so the model stops calling back.
        // After this, loadData and loadMoreData would dereference a null model, so no refresh may
        // follow.
        mainPageModel.setListener(null);
        mainPageModel = null;
        refreshScheduler.release();
        UiUtils.getMainHandler().removeCallbacks(prepareRunnable);
        unregisterBannerReceiver();
    }

    private final OnDismissListener loadMoreListener = new OnDismissListener() {

        @Override
        public void onDismiss() {
            // The footer is re-enabled before the model is asked for more rooms.
            adapter.setHasFooter(true);
            loadMoreData();
        }
    };



    private final OnInterestClickListener itemClickListener = new OnInterestClickListener() {

        @Override
        public void onItemClick(View v, RoomListItem roomListItem) {

            // A click on an item with no Room does nothing, and an offline click only shows the
            // toast.
            Room room = roomListItem.getRoom();
            if (room == null) {
                return;
            }

            if (!NetworkUtils.isNetworkAvailable(getActivity())) {
                ToastUtils.showShortToast(getActivity(), R.string.video_title_edit_no_net);
                return;
            }

            String playUrl = extractUrl(room);

            // A null status and any status other than Live both go to recorded playback; only Live
            // joins the room. The video type comes from isValidRoomId applied to the user url,
            // which is null when the room has no user.
            if (room.getStatus() == null) {
                playRecorded(room.roomId, RecordedVideoPlayInteraction.isValidRoomId(playUrl));

            } else if (room.getStatus().equals(MainPageModel.Status.Live)) {
                joinRoom(room.roomId);
            } else {
                playRecorded(room.roomId, RecordedVideoPlayInteraction.isValidRoomId(playUrl));
            }
        }
    };

    @Override
    public void onRefresh() {
        if (!NetworkUtils.isNetworkAvailable(getActivity())) {
            ToastUtils.showShortToast(getActivity(), R.string.video_title_edit_no_net);

            // This clears the spinner set by attachViews or onResume, because no load callback
            // will arrive to clear it.
            refreshLayout.setRefreshing(false);

        } else {
            loadData();
        }
    }

    private String extractUrl(Room room) {
        return room != null && room.getUser() != null ? room.getUser().url : null;
    }

    private void joinRoom(final String roomId) {
        if (!TextUtils.isEmpty(roomId)) {
            // The task is kept in joinTask. Only error code 0 opens the room; any other code is
            // just logged.
            joinTask = JoinRoomTask.start(getActivity(), roomId, new JoinResultCallback() {
                @Override
                public void onJoinResult(final KsyLiveRoomJoinResponse info, int error, String msg) {

                    CmLog.logInfo(CmLog.CmLogFeature.alone,"errorCode:" + error);

                    if (error == 0) {
                        JoinRoomInteraction.start(getActivity(), info, roomId, msg);
                    }
                }
            });
        }
    }

    private void playRecorded(String roomId, int videoType) {
        if (!TextUtils.isEmpty(roomId)) {
            RecordedVideoPlayInteraction.start(getActivity(), roomId, videoType);
        }
    }

    private void loadData() {

        // The results return through the listener set in the constructor.
        mainPageModel.load();
    }

    final void loadMoreData() {


        // This asks the model to call its listener again rather than reload, and the rooms come
        // back through DataCallbackAdapter.
        mainPageModel.notifyListener();

    }

     void onMoreDataLoaded(final List<RoomListItem> dataList, final List<RoomListItem> roomList) {
        // The work is posted to the main handler so the adapter and list change on the main
        // thread, whichever thread the model calls from.
        UiUtils.getMainHandler().post(new Runnable() {

            @Override
            public void run() {

                // The size before appending is the index of the first new item, for example 20 for
                // a list of 20 that grows to 30, and that index is passed to restorePosition.
                int position = adapter.getDataList().size();

                // A null or empty page appends nothing, but the list is still told that loading
                // has finished.
                if(dataList != null && !dataList.equals(Collections.emptyList())){
                    adapter.getDataList().addAll(dataList);
                }


                recyclerView.setLoadFinish();

                recyclerView.restorePosition(position);
                adapter.notifyDataSetChanged();
            }
        });
    }

     void onDataRefreshed(final List<RoomListItem> roomList) {
         UiUtils.getMainHandler().post(new Runnable() {

             @Override
            public void run() {
                // This replaces the whole list, unlike onMoreDataLoaded, and ends both the pull
                // spinner and the load-more state.
                adapter.setDataList(roomList);

                refreshLayout.setRefreshing(false);
                 recyclerView.setLoadFinish();
                // Only a non-null empty list takes this branch and null skips it; both conditions
                // test the same case, a size of 0.
                if ( (roomList != null && roomList.size() == 0) || Collections.emptyList().equals(roomList)) {
                    adapter.setLoadingAndFooter(false,true);
                }
                 adapter.notifyDataSetChanged();
            }
        });
    }
}
