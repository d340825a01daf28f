/*
 * Fetches banner data through KsyLiveApi.getBanner and stores the first banner's fields in
 * UiPreferences. It then sends a "banner_tag" broadcast through the owning MainActivity. When the
 * response is null or holds no banners, it only clears the stored show flag.
 */
package com.cmcm.onionlive.ui.activity;

import android.content.Intent;

import com.cmcm.cloud.common.registry.ContextHolder;
import com.cmcm.cloud.common.utils.log.CmLog;
import com.cmcm.ksy.KsyLiveApi;
import com.cmcm.ksy.net.BannerInfo;
import com.cmcm.ksy.net.KsyBannerResponse;
import com.cmcm.onionlive.login.sdk.kbackup.preferences.UiPreferences;
import com.cmcm.onionlive.utils.BackgroundTask;

public class BannerTask extends BackgroundTask {
    /**
     * Used only to send the "banner_tag" broadcast once the banner fields are stored.
     */
    final MainActivity activity;

    public BannerTask(final MainActivity activity) {
        this.activity = activity;
    }

    @Override
    protected void onPostExecute(final Object result) {
        // The cast requires the result to be a KsyBannerResponse or null; any other type throws
        // ClassCastException here.
        this.showBanner((KsyBannerResponse)result);
    }

    @Override
    protected Object doInBackground() {
        return this.runTask();
    }

    protected KsyBannerResponse runTask() {
        CmLog.logInfo(CmLog.CmLogFeature.alone, "task execute");
        return KsyLiveApi.getBanner();
    }

    protected void showBanner(KsyBannerResponse ksyBannerResponse) {
        // A null response, a null list and an empty list all take the else branch.
        if (ksyBannerResponse != null && ksyBannerResponse.getBanners() != null && ksyBannerResponse.getBanners().size() != 0) {
            CmLog.logInfo(CmLog.CmLogFeature.alone, "set banner visible");
            // Only the first banner is used; any further entries are ignored.
            final BannerInfo bannerInfo = ksyBannerResponse.getBanners().get(0);
            // All preference writes come before the broadcast, so a receiver that reads
            // UiPreferences on "banner_tag" finds the new values.
            UiPreferences.getInstance(ContextHolder.getContext()).setBannerShow(true);
            UiPreferences.getInstance(ContextHolder.getContext()).setBannerId(bannerInfo.getId());
            UiPreferences.getInstance(ContextHolder.getContext()).setBannerLabel(bannerInfo.getLabel());
            UiPreferences.getInstance(ContextHolder.getContext()).setBannerImageUrl(bannerInfo.getImageUrl());
            UiPreferences.getInstance(ContextHolder.getContext()).setBannerRedirectUrl(bannerInfo.getRedirectUrl());
            UiPreferences.getInstance(ContextHolder.getContext()).setBannerContent(bannerInfo.getContent());
            final Intent intent = new Intent();
            intent.setAction("banner_tag");
            this.activity.sendBroadcast(intent);
        }
        else {
            // No broadcast is sent here, and the id, label, URLs and content from an earlier
            // banner stay stored; only the show flag turns false.
            UiPreferences.getInstance(ContextHolder.getContext()).setBannerShow(false);
            CmLog.logInfo(CmLog.CmLogFeature.alone, "set banner invisible");
        }
    }
}
