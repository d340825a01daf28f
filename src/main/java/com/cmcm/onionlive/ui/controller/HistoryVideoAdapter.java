/*
 * Supplies rows for a list of the user's recorded rooms held in history, which setData replaces
 * and DeleteVideoTask shrinks. getView inflates or reuses a row, and bindItem fills its
 * VideoItemHolder with title, local time, counts, location and share data. Tapping a row starts a
 * RecordedVideoPlayInteraction for that row's room; the more button opens a per-row menu whose
 * choices delete the room after confirmation, share it or copy its share URL. The listeners are
 * shared by all rows and find their row through the holder stored as the view's tag.
 */
package com.cmcm.onionlive.ui.controller;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.cmcm.ksy.net.RoomInfo;
import com.cmcm.onionlive.R;
import com.cmcm.onionlive.login.sdk.kbackup.util.ToastUtils;
import com.cmcm.onionlive.ui.activity.InteractionActivity;
import com.cmcm.onionlive.ui.dialog.DialogFactory;
import com.cmcm.onionlive.ui.interaction.RecordedVideoPlayInteraction;
import com.cmcm.onionlive.ui.widget.BaseDialog;
import com.cmcm.onionlive.ui.widget.OnDialogButtonClickListener;
import com.cmcm.onionlive.ui.widget.OnItemSelectedListener;
import com.cmcm.onionlive.ui.widget.ResultListener;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;

final class HistoryVideoAdapter extends BaseAdapter {
    final MeController controller;
    /**
     * Set through setData and null until then, which getCount and getRoom treat as an empty list.
     */
    List<RoomInfo> history;
    InteractionActivity activity;

    /**
     * The more button carries its row's holder as tag (set in getView), so this one listener
     * serves every row.
     */
    private View.OnClickListener deleteClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            ((VideoItemHolder) v.getTag()).moreMenu.show();
        }
    };

    private final ResultListener shareListener = new ResultListener() {

        @Override
        public void onResult(String roomId, String roomName, String url) {
            controller.showSharePopup(roomId, roomName, url);
        }
    };

    /**
     * which selects the action: 1 asks for confirmation and on the right button deletes the room
     * in a DeleteVideoTask, 2 shows the share popup, 3 copies the URL and confirms with a toast;
     * the left button and any other value do nothing.
     */
    private OnItemSelectedListener moreMenuListener = new OnItemSelectedListener() {

        @Override
        public void onItemSelected(int which, final String roomId, final String roomName,
                final String videoUrl) {
            if (which == 1) {
                DialogFactory.createDeleteVideoDialog(activity, new OnDialogButtonClickListener() {

                    @Override
                    public void onLeftClick(BaseDialog dialog, View view) {
                        // do nothing
                    }

                    @Override
                    public void onRightClick(BaseDialog dialog, View view) {
                        new DeleteVideoTask(HistoryVideoAdapter.this, roomId).execute();
                    }
                }).show();
            } else if (which == 2) {
                controller.showSharePopup(roomId, roomName, videoUrl);
            } else if (which == 3) {
                copyToClipboard(videoUrl);
                ToastUtils
                        .showShortToast(activity, activity.getString(R.string.me_menu_item_copy_success));
            }
        }
    };

    private View.OnClickListener itemClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // holder.roomId is written in bindItem and is passed as the "room_id" extra.
            VideoItemHolder holder = (VideoItemHolder) v.getTag();
            Intent intent = new Intent();
            intent.putExtra("room_id", holder.roomId);
            activity.startInteraction(RecordedVideoPlayInteraction.class, intent, null);
        }
    };

    @Override
    public Object getItem(int arg0) {
        return getRoom(arg0);
    }

    public HistoryVideoAdapter(MeController controller, InteractionActivity activity) {
        this.controller = controller;
        this.activity = activity;
    }

    public void setData(List<RoomInfo> roomlist) {
        this.history = roomlist;
        notifyDataSetChanged();
    }

    /**
     * Removes only the first room whose id matches and returns it, or null when the id is empty or
     * nothing matches; history must already be set by setData, and the caller refreshes the view
     * itself.
     */
    public RoomInfo removeRoomById(String roomId) {
        RoomInfo result = null;
        if (TextUtils.isEmpty(roomId)) {
            return result;
        }
        if (history.size() > 0) {
            Iterator<RoomInfo> iterator = history.iterator();
            while (iterator.hasNext()) {
                RoomInfo info = iterator.next();
                if (TextUtils.equals(info.getRoomId(), roomId)) {
                    result = info;
                    iterator.remove();
                    break;
                }
            }
        }
        return result;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Returns null when no list is set or index is past the end; for a list of 3 rooms, index 3
     * gives null because 3 - 1 >= 3 fails.
     */
    public RoomInfo getRoom(int index) {
        RoomInfo result = null;
        if (history != null) {
            if (history.size() - 1 >= index) {
                result = history.get(index);
            }
        }
        return result;
    }

    @Override
    public int getCount() {
        int result = 0;
        if (history != null) {
            result = history.size();
        }
        return result;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        VideoItemHolder itemHolder = null;
        // A new row gets a holder stored as tag on both the row and its more button so the shared
        // click listeners can find it; a recycled row reuses its existing holder.
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.myvideo_history_item, null);
            itemHolder = new VideoItemHolder(controller, activity, convertView);
            convertView.setTag(itemHolder);
            convertView.setOnClickListener(itemClickListener);
            itemHolder.moreButton.setTag(itemHolder);
        } else {
            itemHolder = (VideoItemHolder) convertView.getTag();
        }
        // Runs for new and recycled rows alike, so every field a row shows must be rewritten in
        // bindItem.
        bindItem(itemHolder, position);
        return convertView;
    }

    /**
     * Reads the server time as GMT and reformats it in the device's default zone with the same
     * pattern; for example 10:00:00 in a zone eight hours ahead becomes 18:00:00. If parsing fails
     * the input is returned as it came.
     */
    private String formatDate(String stringDate) {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
            Date date = sdf.parse(stringDate);
            sdf.setTimeZone(TimeZone.getDefault());
            // 获取当前的系统时区
            stringDate = sdf.format(new Date(date.getTime()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return stringDate;

    }

    private void bindItem(VideoItemHolder holder, int position) {
        RoomInfo info = history.get(position);
        holder.roomId = info.getRoomId();
        String title = TextUtils.isEmpty(info.getRoomName()) ? controller.getActivity()
                .getString(R.string.no_title) : info.getRoomName();
        holder.titleView.setText(title);
        String time = formatDate(info.getCreateTime());
        holder.timeView.setText(time);
        int count = info.getHistoryJoinCount()-1;//历史计数减一，最小为0
        // For example a history count of 1 shows 0, and 6 shows 5.
        count = count <= 0 ? 0 : count;
        holder.joinCountView.setText(String.valueOf(count));
        holder.likeCountView.setText(String.valueOf(info.getLikeCount()));
        // Share and more buttons appear only for a logged-in user; both visibility branches are
        // needed because a recycled row may arrive in the other state.
        if (controller.isLoggedIn()) {
            holder.shareButton.setVisibility(View.VISIBLE);
            holder.shareButton.setRoomId(info.getRoomId());
            holder.shareButton.setRoomName(info.getRoomName());
            holder.shareButton.setVideoUrl(info.getShareUrl());
            holder.shareButton.setShareListener(shareListener);
            holder.moreButton.setVisibility(View.VISIBLE);
            holder.moreButton.setOnClickListener(deleteClickListener);
        } else {
            holder.shareButton.setVisibility(View.GONE);
            holder.moreButton.setVisibility(View.GONE);
        }
        String location = TextUtils.isEmpty(info.getLocation()) ? controller.getActivity()
                .getString(R.string.default_location) : info.getLocation();
        holder.locationView.setText(location);
        // The menu receives this row's room data on every bind, so its choices act on the room now
        // shown, not on one from before recycling.
        holder.moreMenu.setOnItemSelectedListener(moreMenuListener);
        holder.moreMenu.setRoomId(info.getRoomId());
        holder.moreMenu.setRoomName(info.getRoomName());
        holder.moreMenu.setUrl(info.getShareUrl());
    }

    /**
     * Below API 11 the older text clipboard takes the string directly; from 11 on the text goes in
     * as plain ClipData with no label.
     */
    @TargetApi(11)
    protected void copyToClipboard(String text) {
        if (Build.VERSION.SDK_INT < 11) {
            ClipboardManager clipboard = (ClipboardManager) activity
                    .getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setText(text);
        } else {
            android.content.ClipboardManager clipboard = (android.content.ClipboardManager) activity
                    .getSystemService(Context.CLIPBOARD_SERVICE);
            android.content.ClipData clip = android.content.ClipData.newPlainText(null, text);
            clipboard.setPrimaryClip(clip);
        }
    }
}
