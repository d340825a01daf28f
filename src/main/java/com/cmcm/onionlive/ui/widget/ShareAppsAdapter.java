/*
 * Backs a list of share targets with a list of ResolveInfo. getView reuses a row whose tag is a
 * ShareAppViewHolder or inflates a new row and tags it, then bindViewHolder fills in the label and
 * icon. ShareAppListModel.ResolveInfoExtra entries supply their own label and icon resource, while
 * other entries load theirs through the PackageManager. The list is kept by reference, so later
 * changes to it show up on the next getView.
 */
package com.cmcm.onionlive.ui.widget;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.cmcm.cloud.common.utils.CollectionUtils;
import com.cmcm.onionlive.R;
import com.cmcm.onionlive.ui.share.ShareAppListModel;

import java.util.List;

class ShareAppsAdapter extends BaseAdapter {

    final ShareAppsPopupWindow window;
    private Context context;
    private List<ResolveInfo> apps;
    private PackageManager packageManager;

    /**
     * The list parameter is a raw type and is stored as List<ResolveInfo>, so its elements have to
     * be ResolveInfo.
     */
    public ShareAppsAdapter(ShareAppsPopupWindow window, Context context, List appList) {
        this.window = window;
        this.context = context;
        this.apps = appList;
        this.packageManager = context.getPackageManager();
    }

    @Override
    public int getCount() {
        return CollectionUtils.isEmpty(apps) ? 0 : apps.size();
    }

    @Override
    public Object getItem(int position) {
        return getResolveInfo(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable across list changes.
        return position;
    }

    public ResolveInfo getResolveInfo(int position) {
        // Positions past the end give null: with 3 apps, position 3 gives null because 3 - 1 < 3.
        return apps == null || apps.size() - 1 < position ? null : apps.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ShareAppViewHolder viewHolder;
        // The instanceof check keeps a recycled view tagged with some other object from being
        // cast; such a view is replaced by a newly inflated row.
        if (convertView != null && convertView.getTag() != null && convertView.getTag() instanceof ShareAppViewHolder) {
            viewHolder = (ShareAppViewHolder) convertView.getTag();
        } else {
            convertView = LayoutInflater.from(context).inflate(R.layout.share_app_popupwidow_item_layout, null);
            viewHolder = new ShareAppViewHolder(this, convertView);
            convertView.setTag(viewHolder);
        }
        bindViewHolder(viewHolder, position);
        return convertView;
    }

    public void bindViewHolder(ShareAppViewHolder viewHolder, int position) {
        // Unlike getResolveInfo, this reads the list directly, so the position has to be within
        // it.
        ResolveInfo info = apps.get(position);
        if (info != null) {
            // The subclass check decides whether the label and icon come from stored fields or
            // from the PackageManager.
            if (info instanceof ShareAppListModel.ResolveInfoExtra) {
                ShareAppListModel.ResolveInfoExtra extra = (ShareAppListModel.ResolveInfoExtra) info;
                viewHolder.label.setText(extra.label);
                viewHolder.icon.setImageResource(extra.iconRes);
            } else {
                viewHolder.label.setText(info.loadLabel(packageManager).toString());
                viewHolder.icon.setImageDrawable(info.loadIcon(packageManager));
            }
        }
    }
}
