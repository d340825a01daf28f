/*
 * Shows the settings page: a list with two entries, feedback and about, plus a logout button.
 * onResume refills the item list from itemIds and notifies the adapter, which reads the same list
 * to bind each row. A row click opens FeedbackInteraction or AboutInteraction. Logout is offered
 * only when a token is stored. Confirming it in the lazily built dialog shows a loading view,
 * registers this page as the LoginManager callback and calls logout; onResult then clears the page
 * stack and opens the login page, and onDestroy removes the callback again.
 */
package com.cmcm.onionlive.ui.interaction;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cmcm.cloud.common.debug.DebugChecker;
import com.cmcm.cloud.common.utils.AppVersionUtils;
import com.cmcm.onionlive.R;
import com.cmcm.onionlive.login.LoginCallback;
import com.cmcm.onionlive.login.LoginManager;
import com.cmcm.onionlive.login.sdk.kbackup.signin.UserInfoStore;
import com.cmcm.onionlive.login.sdk.kbackup.ui.loading.LoadingView;
import com.cmcm.onionlive.ui.activity.TitleBarConfig;
import com.cmcm.onionlive.ui.dialog.DialogFactory;
import com.cmcm.onionlive.ui.widget.BaseDialog;
import com.cmcm.onionlive.ui.widget.OnDialogButtonClickListener;

import java.util.ArrayList;
import java.util.List;

public class SettingInteraction extends BaseInteraction implements View.OnClickListener, LoginCallback {

    /**
     * Built on first use by showLogoutDialog and reused after that.
     */
    private BaseDialog logoutDialog;
    private ListView listView;
    private SettingAdapter adapter;
    /**
     * The same list object is handed to the adapter, so fillItems changes it in place and
     * notifyDataSetChanged shows the result.
     */
    private List<Integer> items;
    /**
     * Item ids in display order: 1 is feedback and 2 is about, as onItemSelected and bindItem map
     * them.
     */
    private int[] itemIds = {1, 2};
    private TextView logoutButton;
    /**
     * Shown while logout runs and hidden in onResult.
     */
    LoadingView loadingDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentLayout(R.layout.setting_layout);
        initData();
        initViews();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume rebuilds the items, so returning to the page neither loses nor duplicates
        // them.
        refresh();
    }

    @Override
    public TitleBarConfig getTitleConfig() {
        TitleBarConfig c = new TitleBarConfig();
        c.titleBg = R.drawable.title_normal_bg;
        c.centerTitleRes = R.string.settings;
        c.backIvBg = R.drawable.base_title_back_btn_selector;
        c.backIvImage = R.drawable.onionlive_search_back_btn;
        return c;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the callback this page registered when logout started.
        LoginManager.getInstance(activity)
                .setCallback(null);
    }

    @Override
    public void onClick(View view) {
        if (view != null) {
            switch (view.getId()) {
                case R.id.tv_logout:
                    // The logout dialog opens only when a token is stored; otherwise the tap does
                    // nothing.
                    if (UserInfoStore.getInstance(activity)
                            .hasToken()) {
                        showLogoutDialog();
                    }
                    break;
            }
        }
    }

    private void initData() {
        items = new ArrayList<>();
    }

    private void initViews() {
        listView = (ListView) findView(R.id.setting_listview);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                onItemSelected(position);
            }

        });
        // The adapter starts on an empty list; rows appear after onResume fills it.
        adapter = new SettingAdapter(activity.getBaseContext(), items);
        listView.setAdapter(adapter);

        logoutButton = (TextView) findView(R.id.tv_logout);
        logoutButton.setOnClickListener(this);
        loadingDialog = new LoadingView(activity);
    }

    private void onItemSelected(int position) {
        // Ignores positions past the end of the list.
        if (position <= items.size() - 1) {
            switch (items.get(position)) {
                case 1:
                    openFeedback();
                    break;
                case 2:
                    activity.startInteraction(AboutInteraction.class,
                            new Intent(),
                            null);
                    break;
                default:
                    break;
            }
        }
    }

    private void openFeedback() {
        activity.startInteraction(FeedbackInteraction.class, new Intent(), null);
    }

    private void showLogoutDialog() {
        if (logoutDialog == null) {
            // The left button does nothing in this listener.
            logoutDialog = DialogFactory.createLogoutDialog(activity, new OnDialogButtonClickListener() {
                @Override
                public void onLeftClick(BaseDialog dialog, View v) {

                }

                @Override
                public void onRightClick(BaseDialog dialog, View v) {
                    // Confirming shows the loading view, registers this page as the login callback
                    // and starts logout; the rest happens in onResult.
                    int text = R.string.str_loading;
                    loadingDialog.setStateWithRes(LoadingView.STATE_LOADING, text);
                    LoginManager loginManager = LoginManager.getInstance(activity);
                    loginManager.setCallback(SettingInteraction.this);
                    loginManager.logout();
                }
            });
        }
        logoutDialog.show();
    }

    @Override
    public void onStart(int state) {

    }

    @Override
    public void onResult(int result, int errorCode) {
        // Both arguments are ignored: any result hides the loading view, clears the page stack and
        // opens the login interaction with login_succeed_action set to 1. The work is posted to
        // the UI thread because it changes views and the stack.
        activity.runOnUiThread(new Runnable() {
            public void run() {
                loadingDialog.hide();
                //清空之前的页面
                activity.clearStack();
                //跳转到登录页面
                Intent intent = new Intent();
                int actionId = 1;
                intent.putExtra("login_succeed_action", actionId);
                activity.startInteraction(WeChatLoginInteraction.class, intent, null);
            }
        });
    }

    private void refresh() {
        fillItems();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private void fillItems() {
        // Clears the list before adding, so repeated calls leave exactly the two ids.
        items.clear();
        for (int i = 0; i < itemIds.length; i++) {
            items.add(itemIds[i]);
        }
    }

    /**
     * List adapter over the shared item ids, keeping a view holder in each row's tag.
     */
    public class SettingAdapter extends BaseAdapter {
        private Context context;
        private LayoutInflater inflater;
        private List<Integer> items;

        @Override
        public Object getItem(int position) {
            // Returns 0 rather than throwing for a position past the end or a null list.
            return itemAt(position);
        }

        public SettingAdapter(Context context, List items) {
            super();
            this.context = context;
            inflater = LayoutInflater.from(context);
            this.items = items;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getCount() {
            return items == null ? 0 : items.size();
        }

        public Integer itemAt(int position) {
            if (items == null || !(position <= items.size() - 1)) {
                return 0;
            }

            return items.get(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TitleViews holder;
            // New rows are inflated and given a holder; recycled rows reuse the holder stored in
            // their tag.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.setting_listview_item, null);
                holder = new TitleViews();
                holder.titleView = (TextView) convertView.findViewById(R.id.tv_content);
                holder.subtitleView = (TextView) convertView.findViewById(R.id.tv_sub_content);

                convertView.setTag(holder);
            } else {
                holder = (TitleViews) convertView.getTag();
            }

            bindItem(holder, position);

            if (items.get(position) != 2) {// subtitle only for the about item
                holder.subtitleView.setVisibility(View.GONE);
            }

            return convertView;
        }

        private void bindItem(TitleViews holder, int position) {
            // Ids other than 1 and 2 leave the title untouched.
            switch (items.get(position)) {
                case 1:
                    holder.titleView.setText(R.string.setting_interaction_item_feedback);
                    break;
                case 2:
                    bindAboutItem(holder);
                    break;
                default:
                    break;
            }
        }

        private void bindAboutItem(TitleViews holder) {
            // The title shows the about text followed by the version name in parentheses, with "
            // DEBUG" added to the version when the build is debuggable.
            String versionName = AppVersionUtils.getVersionName() + (DebugChecker.isDebuggable() ? " DEBUG" : "");
            String aboutText = activity.getString(R.string.setting_interaction_item_about) +
                    " (" + versionName + ")";
            holder.titleView.setText(aboutText);
        }
    }
}
