/*
 * Entry point for loading shareable apps: it checks the context and starts a LoadShareAppsTask on
 * the shared CustomAsyncTask executor. The result reaches the caller only through the callback. It
 * also defines ResolveInfoExtra, the type used for synthetic list entries.
 */
package com.cmcm.onionlive.ui.share;

import android.content.Context;
import android.content.pm.ResolveInfo;

import com.cmcm.onionlive.utils.CustomAsyncTask;

public class ShareAppListModel {

    /**
     * 搜索可以分享的apps列表
     * @param filter 过滤器
     * @param callback 回调
     */
    public static void shareApps(Context context, AbstractShareAppsListFilter filter, ShareAppsCallback callback){
        // A null context means no task starts and the callback is never called.
        if(context != null){
            startLoad(context, filter, callback);
        }
    }

    /**
     * 开始执行搜索
     */
    private static void startLoad(Context context, AbstractShareAppsListFilter filter, ShareAppsCallback callback){
        LoadShareAppsTask task = new LoadShareAppsTask(context, filter, callback);
        // Uses the shared EXECUTOR, so this load runs alongside other tasks submitted to that
        // executor.
        task.executeOnExecutor(CustomAsyncTask.EXECUTOR, new Void[0]);
    }

    /**
     * A ResolveInfo subclass, so synthetic entries such as "copy link" can sit in the same list as
     * real apps. The constructor sets only key and iconRes; callers assign label afterwards, as
     * CopyLinkShareAppsFilter does.
     */
    public static class ResolveInfoExtra extends ResolveInfo {
        public String key;
        public String label;
        public int iconRes;
        public ResolveInfoExtra(String key , int iconRes){
            super();
            this.key = key;
            this.iconRes = iconRes;
        }
    }
}
