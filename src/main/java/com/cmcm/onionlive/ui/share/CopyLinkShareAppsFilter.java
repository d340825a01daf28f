package com.cmcm.onionlive.ui.share;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;

import com.cmcm.onionlive.R;
import com.cmcm.onionlive.app.OnionLiveApplication;
import com.cmcm.onionlive.utils.IntentResolver;

import java.util.ArrayList;
import java.util.List;

public class CopyLinkShareAppsFilter extends AbstractShareAppsListFilter{

    @Override
    public List<ResolveInfo> filter(List<ResolveInfo> appsList) {
        // Starts with a fresh list, so the caller's list is never changed.
        List<ResolveInfo> newAppsList = new ArrayList<ResolveInfo>();

        // 复制链接的特殊icon
        ShareAppListModel.ResolveInfoExtra copyLink = new ShareAppListModel.ResolveInfoExtra("copy", R.drawable.share_copy_link);
        // The label comes from the application context, not from a passed context, so this works
        // with no Activity at hand.
        copyLink.label = OnionLiveApplication.appContext.getString(R.string.publish_finish_interaction_copy_link);
        newAppsList.add(copyLink);

        // Scans for the first entry whose package matches tencent_mm. If none matches, the result
        // holds only the copy-link entry.
        for(ResolveInfo app : appsList){
            // 先只找出微信
            if(TextUtils.equals(app.activityInfo.packageName, FrequentlyUsedShareApps.tencent_mm.getPackageName())){
                // 加入微信
                newAppsList.add(app);
                // 查找朋友圈icon
                ResolveInfo timelineApp = findTimelineShareApp(OnionLiveApplication.appContext);
                // 加入朋友圈
                if(timelineApp != null){
                    newAppsList.add(timelineApp);
                }
                // Stops after the first match, so a second WeChat activity in the input, such as
                // another share screen, is never added.
                break;
            }
        }

        return newAppsList;
    }

    /**
     * 通过image的分享icon，找到微信中的朋友圈icon
     */
    private ResolveInfo findTimelineShareApp(Context context){
        Intent targetedShareIntent = new Intent(Intent.ACTION_SEND, null);
        targetedShareIntent.setType("image/*");
        targetedShareIntent.addCategory(Intent.CATEGORY_DEFAULT);
        final List<ResolveInfo> apps = IntentResolver.queryActivities(context, targetedShareIntent, 0);
        if(apps != null && apps.size() > 0){
            for(ResolveInfo app : apps) {
                if (TextUtils.equals(app.activityInfo.name, "com.tencent.mm.ui.tools.ShareToTimeLineUI")) {
                    return app;
                }
            }
        }
        return null;
    }
}
