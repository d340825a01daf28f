/*
 * Handles banner taps by opening a web page through WebViewInteraction with the adapter's redirect
 * URL, banner data and content. The fields are read at click time, so the latest setBannerData
 * values apply. An empty redirect does nothing.
 */
package com.cmcm.onionlive.ui.adapter;

import android.text.TextUtils;
import android.view.View;

import com.cmcm.cloud.common.utils.log.CmLog;
import com.cmcm.onionlive.ui.interaction.WebViewInteraction;

class RedirectClickListener implements View.OnClickListener {
    final InterestAdapter adapter;

    RedirectClickListener(InterestAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View view) {
        if (!TextUtils.isEmpty(adapter.redirectUrl)) {
            CmLog.logInfo(CmLog.CmLogFeature.alone, "redirectUrl:" + adapter.redirectUrl);
            WebViewInteraction.start(adapter.activity, adapter.redirectUrl, adapter.bannerData, adapter.bannerContent);
        }
    }
}
