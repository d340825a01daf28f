/*
 * Uploads a new avatar for the signed-in user and reports the outcome on a UserAvatarInteraction.
 * onPreExecute shows the owner's loading state. doInBackground runs the upload request, the
 * upload, the profile update and the local save, in that order. onPostExecute hides the loading
 * view, shows a success or failure toast and pops the owner either way.
 */
package com.cmcm.onionlive.ui.interaction;

import android.text.TextUtils;

import com.cmcm.cloud.common.registry.ContextHolder;
import com.cmcm.cloud.common.utils.log.CmLog;
import com.cmcm.cloud.common.utils.log.CmLog.CmLogFeature;
import com.cmcm.ksy.KsyLiveApi;
import com.cmcm.ksy.net.KsyUserInfoUploadResponse;
import com.cmcm.onionlive.R;
import com.cmcm.onionlive.login.sdk.kbackup.common.FilePaths;
import com.cmcm.onionlive.login.sdk.kbackup.signin.UserInfoStore;
import com.cmcm.onionlive.login.sdk.kbackup.ui.loading.LoadingView;
import com.cmcm.onionlive.login.sdk.kbackup.util.ToastUtils;
import com.cmcm.onionlive.utils.CustomAsyncTask;

class UploadAvatarTask extends CustomAsyncTask<Void, Void, Boolean> {
    private String path;

    final UserAvatarInteraction owner;

    public UploadAvatarTask(UserAvatarInteraction userAvatarInteraction, String path) {
        owner = userAvatarInteraction;
        this.path = path;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        owner.kbackupHelper.setStateWithRes(LoadingView.STATE_LOADING, R.string.str_loading);
    }

    /**
     * Each step needs the one before it. The upload request must return both an upload URL and an
     * avatar code, the file at path is sent to that URL, and only then is the code stored as the
     * user's avatar along with their current display name. Any failed step logs and returns false
     * at once.
     */
    @Override
    protected Boolean doInBackground(Void... params) {
        boolean result = false;
        UserInfoStore userInfoStore = UserInfoStore.getInstance(ContextHolder.getContext());
        String userId = userInfoStore.getCmuid();
        String token = userInfoStore.getToken();
        KsyUserInfoUploadResponse response = KsyLiveApi.requestAvatarUpload(userId, token);
        if (response == null) {
            CmLog.logInfo(CmLogFeature.alone, "UploadAvatarTask doInBackground response = null");
            return Boolean.valueOf(false);
        }
        String uploadUrl = response.getUploadUrl();
        if (TextUtils.isEmpty(uploadUrl)) {
            CmLog.logInfo(CmLogFeature.alone, "UploadAvatarTask doInBackground url = " + uploadUrl);
            return Boolean.valueOf(false);
        }
        String avatarCode = response.getAvatarCode();
        if (TextUtils.isEmpty(avatarCode)) {
            CmLog.logInfo(CmLogFeature.alone, "UploadAvatarTask doInBackground avatarCode = " + avatarCode);
            return Boolean.valueOf(false);
        }
        boolean uploadResult = owner.doUpload(this.path, uploadUrl);
        if (!uploadResult) {
            CmLog.logInfo(CmLogFeature.alone, "UploadAvatarTask doInBackground uploadResult = false");
            return Boolean.valueOf(false);
        }
        String nickName = userInfoStore.getDisplayName();
        CmLog.logInfo(CmLogFeature.alone, "UploadAvatarTask doInBackground nickname = " + nickName);
        boolean updateSuccess = KsyLiveApi.updateUserInfo(userId, token, avatarCode, nickName);
        if (!updateSuccess) {
            CmLog.logInfo(CmLogFeature.alone, "UploadAvatarTask doInBackground updateSuccess = false");
            return Boolean.valueOf(false);
        } else {
            // The local copy comes from the owner's clipLayout bitmap, not from path. The task
            // only counts as a success if saveHeadBitmap returns a non-empty path, so a
            // server-side update that succeeded still gives false when the save fails.
            String pathName = owner.saveHeadBitmap(owner.clipLayout.getBitmap(), FilePaths.faceImagePath);
            CmLog.logInfo(CmLogFeature.alone, "UploadAvatarTask doInBackground pathName = " + pathName);
            if (!TextUtils.isEmpty(pathName)) {
                result = true;
            }
        }
        return result;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        owner.kbackupHelper.hide();
        int toastRes = R.string.me_upload_avatar_success;
        if (!result.booleanValue()) {
            toastRes = R.string.me_upload_avatar_fail;
        }
        ToastUtils.showShortToast(owner.activity, toastRes);
        owner.popSelf();
    }
}
