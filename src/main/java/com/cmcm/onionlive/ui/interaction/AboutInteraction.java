/*
 * Shows an About page as a list of option ids filtered by locale, and acts on taps. onCreate
 * creates itemIds and an adapter that shares that same list. onResume rebuilds the list in place
 * and notifies the adapter, so the adapter sees the change without being given a new list. Tapping
 * an option copies a number to the clipboard or opens a web page. Tap event 5 feeds a
 * ColorEggController.
 */
package com.cmcm.onionlive.ui.interaction;

import android.annotation.TargetApi;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.content.Context;

import com.cmcm.onionlive.R;
import com.cmcm.onionlive.login.sdk.kbackup.util.ToastUtils;
import com.cmcm.onionlive.ui.activity.TitleBarConfig;
import com.cmcm.onionlive.ui.controller.ColorEggController;
import com.cmcm.onionlive.utils.IntentUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class AboutInteraction extends BaseInteraction {

    private ListView listView;
    // 列表展示的工具
    AboutAdapter adapter;
    // 用于彩蛋
    private ColorEggController colorEggController;
    /**
     * Candidate option ids in display order: 1 is the QQ group, 2 the blog and 3 the user
     * agreement, as handled in handleItemClick and getTitle.
     */
    private int[] optionIds = { 1, 2, 3, };
    // 页面上最终条目
    List<Integer> itemIds = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentLayout(R.layout.about_layout);
        // This must run before initListView, which passes itemIds to the adapter and needs it
        // to be non-null.
        initData();
        initListView();
    }

    @Override
    public void onResume(){
        super.onResume();
        refreshList();
    }

    @Override
    public TitleBarConfig getTitleConfig() {
        TitleBarConfig config = new TitleBarConfig();
        config.titleBg = R.drawable.title_normal_bg;
        config.centerTitleRes = R.string.about_interaction_title;
        config.backIvBg = R.drawable.base_title_back_btn_selector;
        config.backIvImage = R.drawable.onionlive_search_back_btn;
        return config;
    }

    private void initListView() {
        listView = (ListView)findView(R.id.setting_listview);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                handleItemClick(position);
            }
        });
        adapter = new AboutAdapter(this, activity.getBaseContext(), itemIds);
        listView.setAdapter(adapter);
    }

    private void refreshList() {
        buildItems();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }


    private void buildItems() {
        // Clears in place rather than reassigning, because the adapter holds this same list
        // object; removeAll with itself as the argument empties it.
        itemIds.removeAll(itemIds);
        // Under Locale.CHINA the list becomes [1, 3], and under any other locale it becomes [2,
        // 3].
        for (int i = 0; i < optionIds.length; i++) {
            // QQ群只在中文环境显示
            if (optionIds[i] == 1 && !isChinaLocale()) {
                continue;
            }
            // 博客只在非中文环境显示
            if (optionIds[i] == 2 && isChinaLocale()) {
                continue;
            }
            itemIds.add(optionIds[i]);
        }
    }


    final boolean isChinaLocale() {
        // Only an exact match with zh_CN counts, so zh_TW or a plain zh locale is treated as
        // non-Chinese.
        return Locale.CHINA.equals(activity.getResources().getConfiguration().locale);
    }

    private void handleItemClick(int position) {
        // Ignores positions past the end of itemIds.
        if(position<=itemIds.size()-1) {
            switch (itemIds.get(position)) {
                case 1:
                    copyToClipboard("100200300");
                    ToastUtils.showCenteredToast(activity, activity.getString(R.string.feedback_connect_qq_group_clip));
                    break;
                case 2:
                    String url = isChinaLocale() ? "http://weibo.com/u/1000000000"
                            : "https://plus.google.com/communities/100000000000000000000";
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    IntentUtils.startActivitySafely(activity, intent);
                    break;
                case 3:
                    IntentUtils.startActivityForAction(activity, Intent.ACTION_VIEW, "http://www.vendor.example/protocol/live/eula.html");
                    break;
                default:
                    break;
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @SuppressWarnings("deprecation")
    protected void copyToClipboard(String text) {
        // API 11 (Honeycomb) introduced the content ClipboardManager with ClipData, so older
        // devices use the deprecated text ClipboardManager.
        if (android.os.Build.VERSION.SDK_INT < 11) {
            android.text.ClipboardManager cmb = (android.text.ClipboardManager)activity.getSystemService(Context.CLIPBOARD_SERVICE);
            cmb.setText(text);
        }
        else {
            android.content.ClipboardManager cm = (android.content.ClipboardManager)activity.getSystemService(Context.CLIPBOARD_SERVICE);
            // The clip is given a null label and carries only the plain text.
            ClipData clip = ClipData.newPlainText(null, text);
            cm.setPrimaryClip(clip);
        }
    }

    private void initData() {
        itemIds = new ArrayList<Integer>();
        colorEggController = new ColorEggController(activity, true);
    }

    @Override
    public void onEvent(int index) {
        super.onEvent(index);
        // Event index 5 counts toward the ColorEggController tap sequence; other indices go only
        // to the base class.
        if(index == 5) {
            colorEggController.countTap();
        }
    }

    /**
     * 用于显示列表数据
     */
    public static class AboutAdapter extends BaseAdapter {
        final AboutInteraction interaction;
        private Context context;
        private LayoutInflater inflater;
        private List<Integer> items;

        public AboutAdapter(AboutInteraction interaction, Context context,
                            List<Integer> lists) {
            this.interaction = interaction;
            this.context = context;
            inflater = LayoutInflater.from(context);
            this.items = lists;
        }

        @Override
        public int getCount() {
            // A null list yields zero rows instead of throwing.
            return items == null ? 0 : items.size();
        }

        @Override
        public Object getItem(int position) {
            return getItemValue(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public Integer getItemValue(int index) {
            // An index past the end, or a null list, returns 0, which matches no option id.
            return items != null && index <= items.size() - 1 ? items.get(index) : 0;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            AboutRowViews holder;

            // Rows are recycled: a new row is inflated and its text views are cached in the tag,
            // while a reused row reads the cached holder back.
            if (view == null) {
                view = inflater.inflate(R.layout.setting_listview_item, null);
                holder = new AboutRowViews();
                holder.titleView = (TextView) view.findViewById(R.id.tv_content);
                holder.subtitleView = (TextView) view.findViewById(R.id.tv_sub_content);
                view.setTag(holder);
            }
            else {
                holder = (AboutRowViews) view.getTag();
            }

            bindView(holder, position);
            return view;
        }


        private void bindView(AboutRowViews holder, int position) {
            // Only the blog row shows a subtitle, and its text follows the same locale rule as the
            // page opened in handleItemClick. Other rows hide the subtitle so that recycled views
            // keep no stale text.
            if (items.get(position) == 2) {
                holder.subtitleView.setVisibility(View.VISIBLE);
                String blog = interaction.isChinaLocale() ? "weibo.com/u/1000000000"
                        : "plus.google.com/communities/100000000000000000000";
                holder.subtitleView.setText(blog);
            }
            else {
                holder.subtitleView.setVisibility(View.GONE);
            }
            holder.titleView.setText(getTitle(position));
        }

        private String getTitle(int position) {
            String title = null;
            // Reads interaction.itemIds rather than items, but both refer to the same list created
            // in initData. An id outside 1 to 3 leaves the title null.
            switch (interaction.itemIds.get(position)) {
                case 1:
                    title = interaction.activity.getString(R.string.qq_group_content);
                    break;
                case 2:
                    title = interaction.activity.getString(R.string.about_interaction_item_blog);
                    break;
                case 3:
                    title = interaction.activity.getString(R.string.about_interaction_item_agreement);
                    break;
                default:
                    break;
            }
            return title;
        }

    }
}
