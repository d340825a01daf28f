/*
 * Fetches the signed-in user's live room list, rebuilds MainPageModel.liveRooms from it and
 * reports through the model's listener. runTask calls fetchRooms, and onPostExecute casts its
 * argument to the live list response for handleResponse. The loader works directly on the model's
 * package fields, including clearing liveLoader.
 */
package com.cmcm.onionlive.ui.model;

import com.cmcm.ksy.KsyLiveApi;
import com.cmcm.ksy.net.KsyLiveRoomListResponse;
import com.cmcm.ksy.net.RoomInfo;
import com.cmcm.onionlive.login.sdk.kbackup.signin.UserInfoStore;
import com.cmcm.onionlive.utils.BackgroundTask;

class LiveRoomLoader extends BackgroundTask {
    final MainPageModel model;

    LiveRoomLoader(MainPageModel model) {
        this.model = model;
    }

    @Override
    protected void onPostExecute(Object result) {
        handleResponse((KsyLiveRoomListResponse) result);
    }

    @Override
    protected Object runTask() {
        return fetchRooms();
    }

    protected KsyLiveRoomListResponse fetchRooms() {
        UserInfoStore store = UserInfoStore.getInstance(model.context);
        return KsyLiveApi.getLiveRoomList(store.getCmuid(), store.getToken());
    }

    protected void handleResponse(KsyLiveRoomListResponse result) {
        // Cleared on every result, so that a later load() can start a new loader.
        model.liveLoader = null;
        // With no response the code is -1; with a failed response it is the service's error code.
        // In both cases the previous liveRooms are kept.
        if (result == null) {
            notifyResult(-1);
            return;
        }
        if (!result.isSuccess()) {
            notifyResult(result.getError());
            return;
        }

        model.liveRooms.clear();
        for (RoomInfo room : result.getRooms()) {
            RoomListItem item = model.createItem(room, true);
            model.liveRooms.add(item);
        }
        notifyResult(0);
    }

    private void notifyResult(int errNo) {
        // Notify listener if succeeded or list is non-empty.
        if(model.liveRooms.size() != 0 || errNo == 0) {
            // For example, a failure while 3 rooms are held sends the error code with the old
            // combined list, but a failure with no rooms held sends nothing.
            if (model.listener != null) {
                model.listener.onRoomsLoaded(errNo, model.getRooms());
            }
        }
    }
}
