/*
 * Builds a PopupMenu lazily on the first show, with two text items whose ids are 1 and 2, and
 * toggles it at the anchor view. Room id, room name and url are stored separately and read only at
 * click time, so values set after show still reach the listener. A click toggles the menu at the
 * anchor and then forwards the clicked id to the listener.
 */
package com.cmcm.onionlive.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import com.cmcm.onionlive.R;
import com.cmcm.onionlive.ui.widget.newmenu.MenuItem;
import com.cmcm.onionlive.ui.widget.newmenu.OnItemClickListener;
import com.cmcm.onionlive.ui.widget.newmenu.PopupMenu;
import com.cmcm.onionlive.ui.widget.newmenu.TextMenuItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Popup menu for a video item. The room id, room name and url are passed back with the chosen item
 * id.
 */
public class VideoItemMenu {

    private Context context;
    /**
     * Package-private so the click listener built in buildMenu can toggle at this anchor.
     */
    View anchor;
    PopupMenu menu;
    private OnItemSelectedListener listener;
    private String roomId;
    private String roomName;
    private String url;

    public VideoItemMenu(Context context, View anchor) {
        this.context = context;
        this.anchor = anchor;
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }


    public void show() {
        // The menu and its items are built once; later calls toggle the same instance.
        if (menu == null)
            buildMenu();
        menu.toggle(anchor);
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    private void buildMenu() {
        if (menu == null)
            menu = new PopupMenu(context);
        List<MenuItem> items = new ArrayList<MenuItem>();
        TextMenuItem itemDelete =
                new TextMenuItem(context, context.getString(R.string.video_item_delete_text));
        itemDelete.setTextColor(Color.parseColor("#000000"));
        itemDelete.setLeftIcon(R.drawable.myvideo_trash_icon);
        // These ids are the values passed to the listener, matching the delete and share codes
        // documented on OnItemSelectedListener.
        itemDelete.itemId = 1;
        items.add(itemDelete);

        TextMenuItem share =
                new TextMenuItem(context, context.getString(R.string.video_item_share_text));
        share.setTextColor(Color.parseColor("#000000"));
        share.setLeftIcon(R.drawable.myvideo_share_icon);
        share.itemId = 2;
        items.add(share);
        menu.setItems(items);
        menu.setBackgroundRes(R.drawable.menu_white_bg);
        menu.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int menuItemId) {
                // The toggle runs before the listener is notified.
                menu.toggle(anchor);
                // Ids other than 1 to 3 reach no listener.
                switch (menuItemId) {
                    case 1:
                        notifyItemSelected(1);
                        break;
                    case 2:
                        notifyItemSelected(2);
                        break;
                    case 3:
                        notifyItemSelected(3);
                        break;
                }
            }
        });
    }

    private void notifyItemSelected(int itemId) {
        // Without a listener the click is dropped; the room values are whatever was last set and
        // may be null.
        if (listener != null)
            listener.onItemSelected(itemId, roomId, roomName, url);
    }
}
