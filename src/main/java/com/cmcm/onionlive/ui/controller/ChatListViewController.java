/*
 * Drives a live-room chat panel: it shows incoming messages and room events as list items, and
 * sends what the user types. A MsgCenterHolder given to setMessageManager calls onMessage and
 * onRoomChanged and carries outgoing chat, and onDestroy unregisters this controller from it. The
 * input bar starts hidden, is opened by showInput and closed by hideInput, and a ToggleListener,
 * if set, is told each time it opens or closes. The anchorLeft flag persists between calls to
 * convertMessage, so leave and return notices alternate.
 */
package com.cmcm.onionlive.ui.controller;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cmcm.msg.model.AnchorBackMessage;
import com.cmcm.msg.model.AnchorLeaveMessage;
import com.cmcm.msg.model.BaseMessage;
import com.cmcm.msg.model.ChatMessage;
import com.cmcm.msg.model.ChatUser;
import com.cmcm.onionlive.R;
import com.cmcm.onionlive.login.sdk.kbackup.signin.UserInfoStore;
import com.cmcm.onionlive.login.sdk.kbackup.util.KeyboardUtils;
import com.cmcm.onionlive.ui.widget.MyEditText;
import com.cmcm.onionlive.ui.widget.MyListView;
import com.cmcm.onionlive.ui.widget.OnKeyListener;
import com.cmcm.onionlive.utils.UiUtils;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ChatListViewController implements View.OnClickListener, MsgListener {
	/**
	 * Resolved once in the constructor and reused for the welcome notice; anchor notices read the
	 * same resource again.
	 */
	private final String systemMessageHeader;
	private ListView messageListView;
	private MsgCenterHolder messageManager;

	private ChatListAdapter messageAdapter;
	View inputLayout;
	EditText inputEditText;
	View sendButton;
	ToggleListener listener;

	Context context;
	private View rootView;

	private Set<String> shownMessageIds = new HashSet<String>();
	private String currentUserId;
	/**
	 * True after a leave notice and reset by a return notice; it starts false, so a return message
	 * before any leave produces no item.
	 */
	private boolean anchorLeft = false;

	public ChatListViewController(Context context) {
		this.context = context;
		systemMessageHeader = context
				.getString(R.string.chat_list_sys_msg_header);
		// Must run after this.context is assigned, because initView reads this.context for the
		// list height.
		initView(context);
	}

	public void setListener(ToggleListener listener) {
		this.listener = listener;
	}

	/**
	 * An empty id is ignored, keeping the previous id and hint; otherwise the hint depends on
	 * whether the id equals the signed-in user's cmuid (owner hint) or not (visitor hint).
	 */
	public void setCurrentUserId(String userId) {
		if (TextUtils.isEmpty(userId)) {
			return;
		}
		this.currentUserId = userId;

		String loginUserId = UserInfoStore.getInstance(context).getCmuid();
		if (this.currentUserId.equals(loginUserId)) {
			inputEditText.setHint(R.string.chat_list_input_hint);
		} else {
			inputEditText.setHint(R.string.chat_list_input_hint_for_visitor);
		}
	}

	public void onDestroy() {
		if (messageManager != null) {
			messageManager.removeListener(this);
		}
		if (isInputShowing()) {
			hideInput();
		}
		shownMessageIds.clear();
	}

	public View getRootView() {
		return rootView;
	}

	public void setMessageManager(MsgCenterHolder manager) {
		this.messageManager = manager;
		// onDestroy unregisters only from the manager held at that time.
		messageManager.addListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.edit_text:
			showInput();
			break;
		case R.id.btn_input:
			sendMessage(inputEditText.getText().toString());
			break;
		default:
			break;
		}
	}

	private void initView(Context context) {
		rootView = LayoutInflater.from(context).inflate(R.layout.chat_list,
				null);

		inputLayout = rootView.findViewById(R.id.layout_edit_text);
		// isInputShowing reads this visibility, so the layout's visibility is the only open/closed
		// state.
		inputLayout.setVisibility(View.GONE);

		MyListView listView = (MyListView) rootView
				.findViewById(R.id.listview);
		listView.setMaxHeight(this.context.getResources().getDimensionPixelSize(R.dimen.chat_list_height));
		messageListView = listView;
		// A transparent selector keeps tapped rows from being highlighted.
		messageListView.setSelector(new ColorDrawable(0));
		messageAdapter = new ChatListAdapter(context);
		messageListView.setAdapter(messageAdapter);

		sendButton = rootView.findViewById(R.id.btn_input);
		sendButton.setOnClickListener(this);
		// INVISIBLE keeps the button's space in the layout while the bar is closed.
		sendButton.setVisibility(View.INVISIBLE);

		MyEditText text = (MyEditText) rootView.findViewById(R.id.edit_text);
		text.setOnKeyPreImeListener(new OnKeyListener() {
			@Override
			public boolean onKey(int keyCode, KeyEvent event) {
				// Only the release of the back key closes the bar, with the delayed path, and it
				// is consumed so the activity does not also handle it.
				if (keyCode == KeyEvent.KEYCODE_BACK
						&& event.getAction() == KeyEvent.ACTION_UP) {
					hideInput(true);
					return true;
				}
				return false;
			}
		});
		inputEditText = text;
		inputEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);
		inputEditText
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						// Any editor action sends, not only IME_ACTION_DONE.
						sendMessage(v.getText().toString());
						return true;
					}
				});
		// The field cannot take focus, and so cannot raise the keyboard, until the delayed task
		// below makes it focusable 500 ms later and clears any focus.
		inputEditText.setFocusable(false);
		inputEditText.setFocusableInTouchMode(false);
		inputEditText.addTextChangedListener(new InputLengthWatcher(this));
		UiUtils.getMainHandler().postDelayed(new Runnable() {
			@Override
			public void run() {
				inputEditText.setFocusable(true);
				inputEditText.setFocusableInTouchMode(true);
				inputEditText.clearFocus();
			}
		}, 500);
	}

	@Override
	public void onRoomChanged(int type, ChatUser user, List<ChatUser> usersOnline) {
		ChatItem messageItem = null;
		switch (type) {
		case 3: {
			shownMessageIds.remove(user.getCmuid());
			break;
		}
		case 1:
			if (messageAdapter.getCount() == 0) {
				messageItem = new SysMsgItem();
				((SysMsgItem) messageItem).sysMsgTitle = systemMessageHeader;
				((SysMsgItem) messageItem).sysMsgText = context
						.getString(R.string.chat_list_msg_welcome);
			}
			break;
		default:
			break;
		}

		if (messageItem != null) {
			messageAdapter.addItem(messageItem);
			// Scrolling to getCount() moves to the end of the list, where the new item was added.
			messageListView.smoothScrollToPosition(messageAdapter.getCount());
		}
	}

	public void hideKeyboard() {
		KeyboardUtils.hideKeyboardForView(context, inputEditText);
	}

	@Override
	public void onMessage(BaseMessage message) {
		ChatItem item = convertMessage(message);
		if (item != null) {
			messageAdapter.addItem(item);

			messageListView.smoothScrollToPosition(messageAdapter.getCount());
		}
	}

	/**
	 * Does nothing when already open, so the listener is not told twice; focus is requested before
	 * showSoftInput because the keyboard attaches to the focused view.
	 */
	public void showInput() {
		if (!isInputShowing()) {
			inputLayout.setVisibility(View.VISIBLE);
			sendButton.setVisibility(View.VISIBLE);
			inputEditText.setVisibility(View.VISIBLE);
			inputEditText.requestFocus();
			InputMethodManager manager = (InputMethodManager) context
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			manager.showSoftInput(inputEditText,
					InputMethodManager.SHOW_FORCED);
			if (listener != null) {
				listener.onToggled(true);
			}
		}
	}

	public boolean isInputShowing() {
		return inputLayout.getVisibility() == View.VISIBLE;
	}

	public void hideInput() {
		hideInput(false);
	}

	/**
	 * The keyboard is hidden at once. With delay true the views are hidden 150 ms later and the
	 * field is also set GONE (showInput makes it VISIBLE again); without it the field stays
	 * visible inside the hidden layout. Nothing happens if the bar is already closed.
	 */
	private void hideInput(boolean delay) {
		if (isInputShowing()) {
			InputMethodManager manager = (InputMethodManager) context
					.getSystemService(Context.INPUT_METHOD_SERVICE);

			manager.hideSoftInputFromWindow(inputEditText.getWindowToken(), 0);

			if (delay) {
				UiUtils.getMainHandler().postDelayed(new Runnable() {
					@Override
					public void run() {

						sendButton.setVisibility(View.INVISIBLE);
						inputEditText.setVisibility(View.GONE);

						inputEditText.clearFocus();
						inputLayout.setVisibility(View.GONE);
						if (listener != null) {
							listener.onToggled(false);
						}
					}
				}, 150);
			} else {
				sendButton.setVisibility(View.INVISIBLE);
				inputLayout.setVisibility(View.GONE);
				inputEditText.clearFocus();
				if (listener != null) {
					listener.onToggled(false);
				}
			}
		}
	}

	/**
	 * Empty text only shows a toast and leaves the bar open; otherwise the field is cleared, the
	 * bar closes with delay, and the text is sent only if a manager is set.
	 */
	private void sendMessage(String content) {
		Log.i("ChatListViewController", "input text : " + content);
		if (TextUtils.isEmpty(content)) {
			Toast.makeText(context, R.string.join_room_input_text_empty,
					Toast.LENGTH_SHORT).show();
		} else {
			inputEditText.setText("");
			hideInput(true);
			if (messageManager != null) {
				messageManager.sendChat(content, null);
			}
		}

	}

	/**
	 * Returns null for any type other than 4, 9 and 10 and for repeated anchor events, so
	 * onMessage adds nothing. Example: leave, leave, back, back yields one leave notice, then one
	 * back notice. The casts rely on the type code matching the message class.
	 */
	private ChatItem convertMessage(BaseMessage message) {
		ChatItem messageItem = null;
		switch (message.getMsgType()) {
		case 4: { // chat message
			ChatMessage chatMsg = (ChatMessage) message;
			messageItem = new ChatMsgItem();
			if (chatMsg.getUser() != null) {
				((ChatMsgItem) messageItem).userName = messageManager
						.getNameById(chatMsg.getUser().getCmuid());
			}
			((ChatMsgItem) messageItem).messageText = chatMsg.getContent();
			break;
		}
		case 10: { // anchor came back
			if (anchorLeft) {
				AnchorBackMessage backMsg = (AnchorBackMessage) message;
				if (backMsg.getUser() != null) {
					messageItem = new SysMsgItem();
					((SysMsgItem) messageItem).sysMsgTitle = context
							.getString(R.string.chat_list_sys_msg_header);
					((SysMsgItem) messageItem).sysMsgText = context
							.getString(R.string.chat_list_msg_anchor_back);
				}
				// Reset even when the message has no user and so produces no notice.
				anchorLeft = false;
			}
			break;
		}
		case 9: { // anchor left
			if (!anchorLeft) {
				AnchorLeaveMessage leaveMessage = (AnchorLeaveMessage) message;
				if (leaveMessage.getUser() != null) {
					messageItem = new SysMsgItem();
					((SysMsgItem) messageItem).sysMsgTitle = context
							.getString(R.string.chat_list_sys_msg_header);
					((SysMsgItem) messageItem).sysMsgText = context
							.getString(R.string.chat_list_msg_anchor_leave);
				}
				anchorLeft = true;
			}
			break;
		}
		default:
			break;
		}
		return messageItem;
	}
}
