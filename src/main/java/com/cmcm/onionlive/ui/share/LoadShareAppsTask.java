/*
 * Background task that queries the activities able to receive a text/plain ACTION_SEND, runs the
 * optional filter over them, and hands the result to a ShareAppsCallback. ShareAppListModel
 * creates and starts it; the filter runs in doInBackground, so any queries the filter makes happen
 * there too.
 */
package com.cmcm.onionlive.ui.share;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.cmcm.onionlive.utils.CustomAsyncTask;
import com.cmcm.onionlive.utils.IntentResolver;

import java.util.List;

public class LoadShareAppsTask extends CustomAsyncTask<Void, Void, List<ResolveInfo>> {
    private Context context;
    private AbstractShareAppsListFilter filter;
    private ShareAppsCallback callback;

    public LoadShareAppsTask(Context context, AbstractShareAppsListFilter filter, final ShareAppsCallback callback){
        super();
        this.context = context;
        this.filter = filter;
        this.callback = callback;
    }

    @Override
    protected List<ResolveInfo> doInBackground(Void... params) {
        // A null filter passes the unfiltered query result straight through, unchanged.
        List<ResolveInfo> originApps = loadShareApps();
        List<ResolveInfo> apps;
        if(filter != null){
            apps = filter.filter(originApps);
        }else {
            apps = originApps;
        }
        return apps;
    }

    @Override
    protected void onPostExecute(List<ResolveInfo> result) {
        super.onPostExecute(result);
        // With no callback the loaded list is dropped.
        if(callback != null){
            callback.onResult(result);
        }
    }

    /**
     * Public, so the same query can be run directly; it takes only the default category and uses 0
     * as the query flags.
     */
    public List<ResolveInfo> loadShareApps() {
        final Intent intent = new Intent(Intent.ACTION_SEND, null);
        intent.setType("text/plain");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        return IntentResolver.queryActivities(context ,intent, 0);
    }

}
