/*
 * Sends a new nickname to the server for the stored user and reports the outcome on MeController's
 * screen. onPreExecute shows the controller's loading view, doInBackground calls updateNickname
 * with the stored cmuid and token, and onPostExecute hides the loading view and toasts success or
 * failure.
 */
package com.cmcm.onionlive.ui.controller;

import com.cmcm.cloud.common.registry.ContextHolder;
import com.cmcm.ksy.KsyLiveApi;
import com.cmcm.onionlive.R;
import com.cmcm.onionlive.login.sdk.kbackup.signin.UserInfoStore;
import com.cmcm.onionlive.login.sdk.kbackup.ui.loading.LoadingView;
import com.cmcm.onionlive.login.sdk.kbackup.util.ToastUtils;
import com.cmcm.onionlive.utils.CustomAsyncTask;

class UpdateNicknameTask extends CustomAsyncTask<Void, Void, Boolean> {

    final MeController controller;
    /**
     * The name to send; also written to the local user store on success.
     */
    private String nickname;

    public UpdateNicknameTask(MeController controller, String nickname) {
        this.controller = controller;
        this.nickname = nickname;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Shows the loading view until onPostExecute hides it.
        controller.loadingView.setStateWithRes(LoadingView.STATE_LOADING, R.string.str_loading);
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        UserInfoStore store = UserInfoStore.getInstance(ContextHolder.getContext());
        return KsyLiveApi.updateNickname(
                store.getCmuid(), store.getToken(), nickname);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        controller.loadingView.hide();
        int messageRes = result ? R.string.me_upload_nickname_success
                : R.string.me_upload_nickname_fail;
        ToastUtils.showShortToast(controller.getActivity(), messageRes);

        // The local display name changes only after the server accepts it, and updateView then
        // refreshes the controller's views.
        if (result) {
            UserInfoStore.getInstance(controller.getActivity()).setDisplayName(nickname);
            controller.updateView();
        }
    }
}
