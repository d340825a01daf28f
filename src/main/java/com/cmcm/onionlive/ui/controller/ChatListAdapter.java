/*
 * Backs a chat ListView with a FixedSizeList of entries: addItem appends and refreshes the list,
 * and getView dispatches on each entry's viewType to bind either a plain system notice or a chat
 * line with a highlighted sender name. Both kinds inflate the same chat_list_item row, so any
 * recycled row can serve either kind, and ChatItem.bindHolder decides which child is visible.
 */
package com.cmcm.onionlive.ui.controller;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.cmcm.onionlive.R;
import com.cmcm.onionlive.common.FixedSizeList;

/**
 * 聊天列表适配器
 */
class ChatListAdapter extends BaseAdapter {

    private FixedSizeList<ChatItem> items = new FixedSizeList<ChatItem>(30); // 缓存最多保持30项
    private Context context;

    /**
     * A single span instance, built once from the blue color resource, is shared by every chat row
     * to color the sender name.
     */
    ForegroundColorSpan highlightSpan;

    ChatListAdapter(Context context) {
        this.context = context;
        highlightSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.blue));
    }

    public void addItem(ChatItem item) {
        items.add(item);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ChatItem item = items.get(position);

        // Type 1 is set by the SysMsgItem constructor and type 2 by the ChatMsgItem constructor;
        // any other type returns convertView exactly as it was passed in.
        switch (item.getViewType()) {
            case 1:
                convertView = bindSysMsgView(convertView, parent, (SysMsgItem) item);
                break;
            case 2:
                convertView = bindChatMsgView(convertView, parent, (ChatMsgItem) item);
                break;
            default:
        }

        return convertView;
    }

    private View bindSysMsgView(View convertView, ViewGroup parent, SysMsgItem item) {
        if (null == convertView) {
            convertView = LayoutInflater.from(context)
                    .inflate(R.layout.chat_list_item, parent, false);
        }
        SysMsgHolder holder = (SysMsgHolder) item.bindHolder(convertView);

        holder.contentView.setText(item.sysMsgText);

        return convertView;
    }

    private View bindChatMsgView(View convertView, ViewGroup parent, ChatMsgItem item) {
        if (null == convertView) {
            convertView = LayoutInflater.from(context)
                    .inflate(R.layout.chat_list_item, parent, false);

        }
        ChatMsgHolder holder = (ChatMsgHolder) item.bindHolder(convertView);

        // A null or empty name falls back to the user_name_unknown string, so the colored range
        // set below always covers visible text.
        String userName = item.userName;
        if (TextUtils.isEmpty(item.userName))
            userName = context.getResources().getString(R.string.user_name_unknown);

        SpannableStringBuilder sp = SpannableStringBuilder.valueOf(userName);
        sp.append(" : ");
        sp.append(item.messageText);
        // Example: name "Ann" and text "hi" build "Ann : hi", and only indexes 0 to 3, the name,
        // take the blue color, while the separator and message keep the default.
        sp.setSpan(highlightSpan, 0, userName.length(), 0);
        holder.contentView.setText(sp);

        return convertView;
    }
}
