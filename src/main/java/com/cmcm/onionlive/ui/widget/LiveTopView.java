/*
 * A top bar for a live room: it inflates R.layout.live_top_view into itself, caches its child
 * views, and offers setters for the avatar, room name, people count and like count, plus hooks for
 * click listeners. The user list is a HorizontalListView fed by a HorizontalListviewAdapter that
 * only exists after startLive. So startLive must run before setData, getLiveUser or getUserAt,
 * which use the adapter without a null check. addUser and removeUser instead do nothing until
 * then.
 */
package com.cmcm.onionlive.ui.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cmcm.cloud.common.utils.log.CmLog;
import com.cmcm.msg.model.ChatUser;
import com.cmcm.onionlive.R;
import com.cmcm.onionlive.ui.adapter.HorizontalListviewAdapter;

import java.util.List;

public class LiveTopView extends LinearLayout {

  private View infoView;
  private MyCircleImageView avatar;
  private TextView peopleText;
  private TextView favNumText;
  private View exitButton;
  private TextView roomNameText;
  private HorizontalListView listView;
  private HorizontalListviewAdapter adapter;

  public LiveTopView(Context context) {
    this(context, null);
  }

  public LiveTopView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public LiveTopView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initView(context);
  }

  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  public LiveTopView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
    initView(context);
  }

  /**
   * Runs from both constructor paths that build the view. Inflating with this as the root attaches
   * the layout's views as children, so every findViewById below searches that layout.
   */
  private void initView(Context context) {
    ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
        .inflate(R.layout.live_top_view, this);
    listView = (HorizontalListView) findViewById(R.id.horizontal_view);
    infoView = findViewById(R.id.info);
    avatar = (MyCircleImageView) findViewById(R.id.avatar);
    peopleText = (TextView) findViewById(R.id.people);
    favNumText = (TextView) findViewById(R.id.fav_num);
    // The like count starts hidden, and only setFavNum, resetFavNum or setFavNumVisible show it
    // again.
    favNumText.setVisibility(View.INVISIBLE);
    exitButton = findViewById(R.id.btn_exit);
    roomNameText = (TextView) findViewById(R.id.top_live_text);
  }

  private void initAdapter(Context context) {
    adapter = new HorizontalListviewAdapter(context);
  }

  /**
   * Each call replaces the adapter with a new one, dropping users added to the previous adapter.
   * It then shows the new adapter's count through setPeople, the default avatar and the room name.
   */
  public void startLive(Context context, String masterUid, String roomName) {
    initAdapter(context);
    setAdapter(adapter);
    setPeople(String.valueOf(adapter.getCount()));
    setAvatar(R.drawable.onionlive_public_default_ico);
    roomNameText.setText(roomName);
  }

  public void setData(String masterUid, List<ChatUser> list) {
    adapter.setData(masterUid, list);
  }

  public ChatUser getLiveUser() {
    return adapter.getSelectedItem();
  }

  public ChatUser getUserAt(int index) {
    return adapter.getItemAt(index);
  }

  public void addUser(ChatUser user) {
    if (adapter != null) {
      adapter.addItemToTop(user);
    }
  }

  public void removeUser(ChatUser user) {
    if (adapter != null) {
      adapter.removeItem(user);
    }
  }

  public void setAdapter(BaseAdapter adapter) {
    listView.setAdapter(adapter);
  }

  public void setAvatar(Bitmap bitmap) {
    avatar.setImageBitmap(bitmap);
  }

  public void setAvatar(int resource) {
    avatar.setImageResource(resource);
  }

  public void setFavNum(String favNum) {
    // The number is inserted into the chat_list_msg_like_num format string, and the text is made
    // visible even if it was hidden.
    favNumText.setText(getContext().getString(R.string.chat_list_msg_like_num, favNum));
    favNumText.setVisibility(View.VISIBLE);
  }

  public void resetFavNum() {
    // Works like setFavNum but passes the int 0 as the format argument.
    favNumText.setText(getContext().getString(R.string.chat_list_msg_like_num, 0));
    favNumText.setVisibility(View.VISIBLE);
  }

  public void setFavNumVisible(int visibility) {
    favNumText.setVisibility(visibility);
  }

  public void setRoomName(String text) {
    roomNameText.setText(text);
  }

  /**
   * Shows one less than the parsed count, so "5" displays 4 and "1" displays 0. Null, empty and
   * "0" display "0" directly.
   */
  public void setPeople(String num) {
    if (!TextUtils.isEmpty(num) && !num.equals("0")) {
      int people = 0;
      try {
        people = Integer.parseInt(num);
      } catch (Exception e) {
        CmLog.logDebug(CmLog.CmLogFeature.alone, "parse num error");
      }
      peopleText.setText(String.valueOf(people - 1));
    } else {
      peopleText.setText("0");
    }
  }

  public MyCircleImageView getAvatar() {
    return avatar;
  }

  public void setExitBtnOnClickListener(OnClickListener listener) {
    exitButton.setOnClickListener(listener);
  }

  public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
    listView.setOnItemClickListener(onItemClickListener);
  }

  public void setAvatarClickListener(OnClickListener onClickListener) {
    avatar.setOnClickListener(onClickListener);
  }

  public void setInfoClickListener(OnClickListener onClickListener) {
    infoView.setOnClickListener(onClickListener);
  }
}
