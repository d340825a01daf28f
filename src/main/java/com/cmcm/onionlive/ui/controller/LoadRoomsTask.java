/*
 * Loads rooms for the profile page MeController shows. onPreExecute resets the count and shows the
 * header view while the list is empty. doInBackground fetches the room count and room list from
 * KsyLiveApi with the stored cmuid and token. onPostExecute writes RoomCache and switches
 * MeController's views, reaching its adapter, header and stubs directly, so it needs those views
 * to exist. cancelAndHideHeader lets the controller stop a load and clear the header itself.
 */
package com.cmcm.onionlive.ui.controller;

import android.text.TextUtils;
import android.view.View;

import com.cmcm.cloud.common.utils.CollectionUtils;
import com.cmcm.ksy.KsyLiveApi;
import com.cmcm.ksy.net.KsyGetJoinRoomListResponse;
import com.cmcm.ksy.net.KsyUser;
import com.cmcm.ksy.net.RoomInfo;
import com.cmcm.onionlive.login.sdk.kbackup.signin.UserInfoStore;
import com.cmcm.onionlive.ui.model.RoomCache;
import com.cmcm.onionlive.utils.CustomAsyncTask;
import com.cmcm.onionlive.utils.CustomAsyncTask.Status;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the rooms the profile user owns plus their room count, caches both under that user's
 * id, then shows the content, empty or error view.
 */
class LoadRoomsTask extends CustomAsyncTask<Void, Void, List<RoomInfo>> {
    /**
     * Room count from the user-info call; reset to 0 before each run, and a value of 0 means
     * nothing is cached or shown.
     */
    private int totalRooms=0;
    final MeController controller;

    LoadRoomsTask(MeController controller) {
        this.controller = controller;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        totalRooms=0;
        // The header appears only when the list has no rows yet, so a refresh over existing rows
        // shows no header.
        if (this.controller.videoAdapter != null && this.controller.videoAdapter.getCount() <= 0) {
            this.controller.headerView.setVisibility(View.VISIBLE);
        }
        this.controller.hideEmptyView();
        this.controller.hideErrorView();
    }

    @Override
    protected List<RoomInfo> doInBackground(Void... params) {
        List<RoomInfo> roomsList = null;

        if (!TextUtils.isEmpty(this.controller.getUserId())) {
            UserInfoStore userInfoStore = UserInfoStore.getInstance(this.controller.getActivity());
            // The count comes from the user-info response, apart from the list, and the list is
            // still requested when this count is 0.
            totalRooms=KsyLiveApi.getUserInfo(userInfoStore.getCmuid(),userInfoStore.getToken(),this.controller.getUserId()).getRoomCount();
            KsyGetJoinRoomListResponse listResponse = KsyLiveApi.getUserRoomList(userInfoStore.getCmuid(), userInfoStore.getToken(), this.controller.getUserId());
            // No response, or any error other than 0, leaves roomsList null, which onPostExecute
            // treats as a failure rather than as an empty list.
            if (listResponse != null && listResponse.getError() == 0) {
                roomsList = filterRooms(listResponse.getRooms(),this.controller.getUserId());
            }
        }
        return roomsList;
    }

    @Override
    protected void onPostExecute(List<RoomInfo> result) {
        super.onPostExecute(result);
        // Nothing is touched once the activity is finishing, neither views nor cache.
        if (!this.controller.getActivity().isFinishing()) {
            this.controller.refreshLayout.setRefreshing(false);
            this.controller.headerView.setVisibility(View.GONE);
            // The cache key is the id of the user the page shows, as loadCachedData reads it.
            String userId = this.controller.getUserId();
            if (userId != null) {
                // The count and rooms are cached only when positive and non-empty, so a zero count
                // or empty list keeps any earlier cached values.
                if (this.totalRooms>0) {
                    RoomCache.getInstance().putCount(userId, new Integer(this.totalRooms));
                }
                if (result != null && result.size() > 0) {
                    RoomCache.getInstance().putRooms(userId, result);
                }
            }
            if (this.totalRooms>0){
                this.controller.showLikeCount(this.totalRooms);
            }
            // Null means failure: the error view appears only if the adapter is empty, otherwise
            // the old rows stay. An empty list shows the empty view and leaves the adapter data as
            // it was.
            if (result == null) {
                if (this.controller.videoAdapter.getCount() <= 0) {
                    this.controller.showErrorView();
                }
            } else if (result.size() == 0) {
                this.controller.showEmptyView();
            } else {
                this.controller.videoAdapter.setData(result);
                this.controller.videoListView.setVisibility(View.VISIBLE);
                this.controller.emptyStub.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Keeps rooms whose owner id equals userId, walking from the end, so the result reverses the
     * server order; ownerless rooms are dropped. Example: [A(u1), B(u2), C(u1)] for u1 gives [C,
     * A]. Null or empty input gives an empty list, never null.
     */
    private List<RoomInfo> filterRooms(List<RoomInfo> roomDatas,String userId) {
        List<RoomInfo> filterRooms = new ArrayList();
        if (!CollectionUtils.isEmpty(roomDatas)) {
            for (int i=roomDatas.size()-1;i>=0;i--) {
                RoomInfo roomData = roomDatas.get(i);
                KsyUser owner=roomData.getOwner();
                if (owner!=null && TextUtils.equals(owner.getUserId(),userId)){
                    filterRooms.add(roomData);
                }
            }
        }
        return filterRooms;
    }

    public boolean isRunning() {
        // True only while the status is RUNNING; pending or finished tasks give false.
        return getStatus() == Status.RUNNING;
    }

    /**
     * Cancels with interruption allowed, then hides the header directly, since onPostExecute is
     * where a normal run hides it.
     */
    public void cancelAndHideHeader() {
        cancel(true);
        hideHeader();
    }

    private void hideHeader() {
        if (this.controller.headerView != null && this.controller.headerView.getVisibility() != View.GONE) {
            this.controller.headerView.setVisibility(View.GONE);
        }
    }
}
