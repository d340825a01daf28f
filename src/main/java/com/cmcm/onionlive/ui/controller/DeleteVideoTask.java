/*
 * Deletes one recorded room on the server and then updates the history list that the given
 * HistoryVideoAdapter shows. doInBackground checks the network and calls the delete API, returning
 * one of three result codes, and onPostExecute turns that code into a toast or into removing the
 * room from the adapter's list.
 */
package com.cmcm.onionlive.ui.controller;

import android.widget.Toast;

import com.cmcm.cloud.common.utils.NetworkUtils;
import com.cmcm.ksy.KsyLiveApi;
import com.cmcm.onionlive.R;
import com.cmcm.onionlive.login.sdk.kbackup.signin.UserInfoStore;
import com.cmcm.onionlive.utils.CustomAsyncTask;

class DeleteVideoTask extends CustomAsyncTask<Void, Void, Integer> {

    final HistoryVideoAdapter adapter;

    /**
     * A one-element array because deleteRooms takes an array of room ids; the constructor fills
     * its only slot.
     */
    private String[] roomIds = new String[1];

    private static final int RESULT_SUCCESS = 2;

    private static final int RESULT_NO_NETWORK = 1;

    private static final int RESULT_FAILED = 3;

    public DeleteVideoTask(HistoryVideoAdapter adapter, String id) {
        this.adapter = adapter;
        roomIds[0] = id;
    }

    @Override
    protected Integer doInBackground(Void... params) {
        if (!NetworkUtils.isNetworkAvailable(adapter.activity)) {
            return RESULT_NO_NETWORK;
        }
        UserInfoStore store = UserInfoStore.getInstance(adapter.activity);
        // The success flag of the deleteRooms reply decides between RESULT_SUCCESS and
        // RESULT_FAILED.
        return KsyLiveApi.deleteRooms(store.getCmuid(), store.getToken(),
                roomIds).isSuccess() ? RESULT_SUCCESS : RESULT_FAILED;
    }

    @Override
    protected void onPostExecute(Integer result) {
        super.onPostExecute(result);
        switch (result) {
            case RESULT_NO_NETWORK:
                Toast.makeText(adapter.activity, R.string.capture_video_interaction_network_not_available, Toast.LENGTH_SHORT).show();
                break;
            // On success the room leaves the adapter's list first, so the size check below sees
            // the list without it; an emptied list switches the screen to the empty view instead
            // of refreshing the rows.
            case RESULT_SUCCESS:
                for (String id : roomIds) {
                    adapter.removeRoomById(id);
                }
                if (adapter.history.size() == 0) {
                    adapter.controller.showEmptyView();
                } else {
                    adapter.notifyDataSetChanged();
                }
                break;
            case RESULT_FAILED:
                Toast.makeText(adapter.activity, R.string.myvideo_delete_failed, Toast.LENGTH_SHORT).show();
        }
    }
}
