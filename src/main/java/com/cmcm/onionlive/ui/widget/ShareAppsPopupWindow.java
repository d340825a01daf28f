/*
 * A share sheet that lists share-target apps in a grid and reports the one the user picks.
 * loadAppsAndShow calls this class's private showAt, which closes an open sheet and resets the
 * size. It then asks ShareAppListModel for apps passed through a CopyLinkShareAppsFilter. The
 * result refills resolveInfos in place and refreshes the adapter. The base show is then posted to
 * the main thread, where the base class dims the window and displays the sheet. Tapping an item
 * closes the sheet and sends the chosen ResolveInfo, with a type string, to OnAppSelectedListener.
 * The bottom button only closes it.
 */
package com.cmcm.onionlive.ui.widget;

import android.content.Context;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;

import com.cmcm.onionlive.R;
import com.cmcm.onionlive.ui.share.CopyLinkShareAppsFilter;
import com.cmcm.onionlive.ui.share.ShareAppListModel;
import com.cmcm.onionlive.ui.share.ShareAppsCallback;

import java.util.ArrayList;
import java.util.List;

public class ShareAppsPopupWindow extends BasePopupWindow implements View.OnClickListener{
    private OnAppSelectedListener appSelectedListener;
    private GridView gridView;
    ShareAppsAdapter adapter;
    List<ResolveInfo> resolveInfos;
    private boolean animated;
    private int anchorGravity = 0;

    /**
     * The base constructor calls createView before appSelectedListener and animated are assigned,
     * so createView must not read them. Fields that createView fills must have no initializer here,
     * or they would be reset once super returns.
     */
    public ShareAppsPopupWindow(Context context, boolean animated, OnAppSelectedListener listener) {
        super(context, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
        appSelectedListener = listener;
        this.animated = animated;
    }

    public void loadAppsAndShow(View anchorView) {
        anchorGravity = 1;
        // Resolves to this class's own private showAt, because the base showAt is private and
        // cannot be reached here. The base show runs later, once the app list has arrived.
        showAt(anchorView, anchorGravity);
    }

    @Override
    protected View createView() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View contentView = inflater.inflate(R.layout.share_app_popupwidow_layout, null);
        gridView = (GridView) contentView.findViewById(R.id.gridview);
        // The same list object goes to the adapter and is later cleared and refilled in place,
        // never reassigned.
        resolveInfos = new ArrayList<>();
        adapter = new ShareAppsAdapter(this, context, resolveInfos);
        gridView.setAdapter(adapter);
        // Only the bottom button is routed to onClick. Grid items get their own listener in
        // showAt.
        contentView.findViewById(R.id.tv_bottom_btn).setOnClickListener(this);
        return contentView;
    }

    @Override
    protected int getBackgroundColor() {
        // Alpha 0xfe gives near-opaque white. It differs from the -1 sentinel (0xffffffff), so the
        // base class does apply it.
        return Color.parseColor("#feffffff");
    }

    @Override
    protected boolean shouldDimBackground() {
        return true;
    }

    private void showAt(final View anchorView, final int gravity) {
        // Captured before dismissing so the result callback can pick its delay.
        final boolean wasShowing = isShowing();
        if (wasShowing) {
            dismiss();
        }
        updateSize(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        CopyLinkShareAppsFilter shareAppsFilter = new CopyLinkShareAppsFilter();
        ShareAppListModel.shareApps(context, shareAppsFilter, new ShareAppsCallback() {
            @Override
            public void onResult(List<ResolveInfo> results) {
                resolveInfos.clear();
                resolveInfos.addAll(results);
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                // Waits 80 ms before re-showing if a sheet was just closed, otherwise shows at
                // once.
                long delay = wasShowing ? 80 : 0;
                // A Handler on the main Looper runs show on the UI thread, whichever thread
                // delivers the result.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The base show checks the anchor, content and helper, then dims the
                        // window, notifies, and displays.
                        show(anchorView);
                    }
                }, delay);
            }
        });
        if (gridView != null) {
            // Set on every showAt call, replacing the previous item listener.
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    onItemSelected(position);
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        if (v != null) {
            int id = v.getId();
            switch (id) {
                case R.id.tv_bottom_btn:
                    dismiss();
                    break;
                default:
                    break;
            }
        }
    }
    private void onItemSelected(int position) {
        // The sheet is closed before the listener is called.
        dismiss();
        // The grid position is used directly as an index into resolveInfos.
        ResolveInfo info = resolveInfos.get(position);
        if (info != null) {
            // An extra entry reports its own key (key "copy" sends "copy"). An extra whose key
            // matches none of the four reports nothing. A plain ResolveInfo reports "other".
            if (info instanceof ShareAppListModel.ResolveInfoExtra) {
                ShareAppListModel.ResolveInfoExtra extra = (ShareAppListModel.ResolveInfoExtra) info;
                if ("sms".equals(extra.key)) {
                    if (appSelectedListener != null) {
                        appSelectedListener.onAppSelected(info, "sms");
                    }
                } else if ("mail".equals(extra.key)) {
                    if (appSelectedListener != null) {
                        appSelectedListener.onAppSelected(info, "mail");
                    }
                } else if ("copy".equals(extra.key)) {
                    if (appSelectedListener != null) {
                        appSelectedListener.onAppSelected(info, "copy");
                    }
                } else if ("more".equals(extra.key)) {
                    if (appSelectedListener != null) {
                        appSelectedListener.onAppSelected(info, "more");
                    }
                }
            } else {
                if (appSelectedListener != null) {
                    appSelectedListener.onAppSelected(info,"other");
                }
            }

        }
    }
}
