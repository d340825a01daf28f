/*
 * Backs a horizontal list of ChatUser avatars and keeps one keyword user out of that list. setData
 * replaces the items and then runs selectKeywordItem. That method takes the first user whose cmuid
 * equals the keyword, stores it as selectedItem and removes it from the list. On later setData
 * calls with a keyword, the stored user is removed from each new list instead. addItemToTop and
 * removeItem compare users by cmuid, and getView shows each user's avatar through
 * ImageLoadManager.
 */
package com.cmcm.onionlive.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cmcm.msg.model.ChatUser;
import com.cmcm.onionlive.R;
import com.cmcm.onionlive.ui.widget.MyCircleImageView;
import com.cmcm.onionlive.utils.imageload.ImageLoadManager;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class HorizontalListviewAdapter extends BaseAdapter {

	private List<ChatUser> items = new LinkedList<ChatUser>();

	private LayoutInflater inflater;

	private String keyword;

	private ChatUser selectedItem;

	public Context context;
	
	public HorizontalListviewAdapter(Context context) {
		this.context = context;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}

	public Object getItem(int position) {
		return getItemAt(position);
	}

	public  ChatUser getSelectedItem() {
		return selectedItem;
	}

	/**
	 * A null list leaves the current items in place but still stores the new keyword.
	 */
	public void setData(String kw, List<ChatUser> list) {
		keyword = kw;
		if (list == null) {
			return;
		}
		if (items == null) {
			items = new LinkedList<ChatUser>();
		}
		items.clear();
		items.addAll(list);
		notifyDataSetChanged();
		selectKeywordItem();
	}

	/**
	 * Skipped when a user with the same cmuid is already listed, so repeated adds of one cmuid
	 * insert it once.
	 */
	public void addItemToTop(ChatUser item) {
		if (items == null) {
			return;
		}

		if (item == null) {
			return;
		}
		if (containsItem(item)) {
			return;
		}
		items.add(0, item);
		notifyDataSetChanged();
	}

	//判断列表是否为空
	private boolean isItemsEmpty() {
		return items == null || items.size() == 0;
	}

	/**
	 * Does nothing for an empty keyword or an empty list. Once selectedItem is set, the keyword is
	 * no longer compared.
	 */
	private void selectKeywordItem() {
		if (TextUtils.isEmpty(keyword)) {
			return;
		}
		if (isItemsEmpty()) {
			return;
		}
		if (selectedItem == null) {
			for (Iterator<ChatUser> iterator = items.iterator(); iterator.hasNext();) {
				ChatUser user2 = iterator.next();
				if (keyword.equals(user2.getCmuid())) {
					selectedItem = user2;
					iterator.remove();
					notifyDataSetChanged();
					return;
				}
			}
		} else {
			// This removal uses ChatUser equality, not the cmuid comparison used elsewhere.
			items.remove(selectedItem);
			notifyDataSetChanged();
		}

	}

	private boolean containsItem(ChatUser item) {

		for (Iterator<ChatUser> iterator = items.iterator(); iterator.hasNext();) {
			ChatUser user2 = iterator.next();
			if (user2.getCmuid().equals(item.getCmuid())) {
				return true;
			}
		}
		return false;
	}

	public void removeItem(ChatUser removeItem) {
		if (removeItem == null) {
			return;
		}
		if (items == null || items.size() == 0) {
			return;
		}
		// items.remove is only called right before returning, so the iterator is never advanced
		// after the list changes.
		for (Iterator<ChatUser> iterator = items.iterator(); iterator.hasNext();) {
			ChatUser item = iterator.next();
			if (item.getCmuid().equals(removeItem.getCmuid())) {
				items.remove(item);
				notifyDataSetChanged();
				return;
			}
		}
		notifyDataSetChanged();
	}

	public Context getContext() {
		return context;
	}

	@Override
	public int getCount() {
		return items != null ? items.size() : 0;
	}

	public ChatUser getItemAt(int position) {
		if (items == null) {
			return null;
		}
		// Positions past the end return null; with three items, position 3 gives null.
		if (items.size() - 1 < position) {
			return null;
		}
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ChatUser user2 = null;

		if (items != null || items.size() != 0) {
			user2 = items.get(position);
		} else {
			user2 = null;
		}
		ListItemHolder listItemHolder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.horizontal_data_view, parent, false);
			listItemHolder = new ListItemHolder();
			listItemHolder.name = (TextView) convertView.findViewById(R.id.name);
			listItemHolder.avatar = (MyCircleImageView) convertView.findViewById(R.id.avatar);
			convertView.setTag(listItemHolder);
		} else {
			listItemHolder = (ListItemHolder) convertView.getTag();
		}

		// Resetting to the default icon first keeps a recycled view from showing the previous
		// user's avatar while the new one loads.
		listItemHolder.avatar.setImageResource(R.drawable.onionlive_public_default_ico);

		if (user2 != null) {
			loadAvatar(user2, listItemHolder.avatar);
		}
		return convertView;
	}

	private void loadAvatar(ChatUser user2, MyCircleImageView imageView) {
		// 加载图片
		String avatar_url = ImageLoadManager.buildUrl(user2.getAvatar(), 100, 100);
		// Requests the avatar at 100 by 100 through buildUrl, with the default icon as
		// placeholder.
		ImageLoadManager.getInstance(getContext()).placeholder(R.drawable.onionlive_public_default_ico).load(avatar_url, imageView);
	}

}
