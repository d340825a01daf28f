/*
 * Owns one chat websocket connection for a live room and keeps the room's member list in step with
 * server messages. ChatClient calls back onOpen, onMessage, onError and onClose. onMessage first
 * updates members through dispatch (full list, join, leave), then posts each message and
 * membership change to the registered MsgListeners on the main handler. Likes are counted locally
 * and sent in batches by SendLikesTask no more than every 3 s, with a delayed handler message
 * flushing any remainder. Anchors also get a heartbeat after opening, and failed connections are
 * retried after delays until disconnect() clears the handler's messages.
 */
package com.cmcm.onionlive.ui.controller;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.cmcm.cloud.common.utils.NetworkUtils;
import com.cmcm.cloud.common.utils.log.CmLog;
import com.cmcm.cloud.common.utils.log.CmLog.CmLogFeature;
import com.cmcm.msg.ChatClient;
import com.cmcm.msg.MessageListener;
import com.cmcm.msg.model.BaseMessage;
import com.cmcm.msg.model.JoinMessage;
import com.cmcm.msg.model.LeftMessage;
import com.cmcm.msg.model.StatusMessage;
import com.cmcm.msg.model.ChatUser;
import com.cmcm.msg.websocket.WebsocketOpenFailException;
import com.cmcm.onionlive.login.sdk.kbackup.signin.UserInfoStore;
import com.cmcm.onionlive.utils.UiUtils;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class MsgCenterHolder implements MessageListener {
    /**
     * Room and role from the latest connect call, reused by every reconnect path.
     */
    String roomId;
    List<MsgListener> listeners;
    boolean isAnchor;
    /**
     * Millis of the last likes send, set by SendLikesTask; it starts at 0, so the first like is
     * due at once.
     */
    long lastLikeTime;
    /**
     * Likes tapped since the last send; SendLikesTask sends this total and zeroes it.
     */
    int likeCount;
    ChatClient client;
    /**
     * Consecutive errors other than open failures, counted in onError.
     */
    private int retryCount;
    private String uid;
    private String sessionToken;
    /**
     * Guarded by synchronized(this); callers outside get copies from getMembers().
     */
    private List<ChatUser> members;
    /**
     * Built without a Looper argument, so it runs on the looper of the thread that constructs the
     * holder; it carries flush message 0 and the delayed reconnect runnables.
     */
    private final Handler msgHandler;
    private HeartbeatTask heartbeatTask;
    private Context context;
    /**
     * Wait before the next reconnect after an open failure: starts at 500 ms, doubles with each
     * failure and is capped at 5 min.
     */
    private long reconnectDelay;

    public MsgCenterHolder(Context context, String url) {
        this.retryCount = 0;
        // A listener may disconnect the holder while a message is being handed round, e.g. when the
        // anchor leaves, so the handing round works on a snapshot.
        this.listeners = new CopyOnWriteArrayList();
        this.msgHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    // Flush from scheduleFlush: sends leftover likes once 3 s have passed since
                    // the last send. Example: taps at 0 s and 1 s; the first like goes at once,
                    // the second waits, and the flush queued at 0 s fires at 3 s, finds 3 s
                    // elapsed and sends it.
                    case 0:
                        long now = System.currentTimeMillis();
                        CmLog.logDebug(CmLogFeature.alone, "mlikeCount:" + MsgCenterHolder.this.likeCount);
                        if (MsgCenterHolder.this.isLikeDue(now) && MsgCenterHolder.this.likeCount > 0) {
                            new SendLikesTask(MsgCenterHolder.this, null).start();
                        }
                        break;
                }
                return false;
            }
        });
        this.reconnectDelay=500;
        this.context = context;
        this.client = new ChatClient(url);
        this.client.setListener(this);
        UserInfoStore userInfoStore = UserInfoStore.getInstance(context);
        this.uid = userInfoStore.getCmuid();
        this.sessionToken = userInfoStore.getToken();
        // Starts empty and is filled by the first full status list (type 1).
        this.members = new LinkedList();
    }

    public void disconnect() {
        stopHeartbeat();
        this.client.disconnect();
        // Clearing listeners makes main-thread posts still queued deliver to nobody; cancelFlush
        // drops pending flushes and reconnects but leaves likeCount as it is.
        this.listeners.clear();
        cancelFlush();
    }

    /**
     * The copy is taken under the lock, so callers may iterate it while incoming messages keep
     * changing members.
     */
    public List<ChatUser> getMembers() {
        List<ChatUser> list;
        synchronized (this) {
            list = new LinkedList(this.members);
        }
        return list;
    }

    /**
     * Display name of the first member with this cmuid; "" for an empty id or no match.
     */
    public String getNameById(String userId) {
        String text = "";
        if (TextUtils.isEmpty(userId)) {
            return text;
        }
        synchronized (this) {
            if (this.members.size() > 0) {
                for (ChatUser user : this.members) {
                    if (userId.equals(user.getCmuid())) {
                        text = getDisplayName(user);
                        return text;
                    }
                }
            }
        }
        return text;
    }

    /**
     * Nickname first, then email, then cmuid; the first non-empty one wins, and all empty gives
     * "".
     */
    public String getDisplayName(ChatUser user) {
        String text = "";
        if (!TextUtils.isEmpty(user.getNickname())) {
            text = user.getNickname();
        } else if (!TextUtils.isEmpty(user.getEmail())) {
            text = user.getEmail();
        } else if (!TextUtils.isEmpty(user.getCmuid())) {
            text = user.getCmuid();
        }
        return text;
    }

    public void addListener(MsgListener listener) {
        this.listeners.add(listener);
    }

    public void removeListener(MsgListener listener) {
        this.listeners.remove(listener);
    }

    public void onNetworkChanged(int oldNetworkType, int newNetworkType) {
        // Reconnects only when the type really changed, the new type is not 0 and the client is
        // not connected, using the room and role of the last connect.
        if (oldNetworkType != newNetworkType && newNetworkType != 0 && !isConnected()) {
            connect(this.roomId, this.isAnchor);
        }
    }

    public void open(String roomId, boolean isAnchor) {
        // Connects first, then resets the retry count and backoff, so each new session starts from
        // 500 ms.
        connect(roomId, isAnchor);
        this.retryCount = 0;
        this.reconnectDelay=500;
    }

    public void sendLeave() {
        this.client.sendLeave();
    }

    public void sendChat(String text, ResultCallback<Boolean> callback) {
        // Empty text is answered false at once on the caller's thread, and no task starts.
        if (TextUtils.isEmpty(text)) {
            callback.onResult(Boolean.valueOf(false));
        } else {
            new SendChatTask(this, text, callback).start();
        }
    }

    private void incrementLike() {
        this.likeCount++;
    }

    final void resetLikeCount() {
        this.likeCount = 0;
    }

    private boolean isLikeDue(long now) {
        // Due when at least 3 whole seconds separate now from the last send; integer division
        // makes 2999 ms count as 2 and not due, and abs() makes a clock set back by 3 s or more
        // count as due.
        return Math.abs(now - this.lastLikeTime) / 1000 >= 3;
    }

    /**
     * Counts the tap, sends at once only if due, and always queues a 3 s flush for likes held back
     * now. The callback is called only when a send task starts here; otherwise it is never called
     * for this tap.
     */
    public void sendLikes(ResultCallback<Boolean> callback) {
        incrementLike();
        if (isLikeDue(System.currentTimeMillis())) {
            new SendLikesTask(this, callback).start();
        }
        scheduleFlush();
    }

    private void startHeartbeat() {
        // Only one heartbeat at a time: an onOpen while one exists does nothing. The task starts
        // 10 s after the open.
        if (this.heartbeatTask == null) {
            this.heartbeatTask = new HeartbeatTask(this);
            this.heartbeatTask.startDelayed(10000);
        }
    }

    private void stopHeartbeat() {
        // Nulling the field lets startHeartbeat create a fresh task after the next open.
        if (this.heartbeatTask != null) {
            this.heartbeatTask.cancel();
            this.heartbeatTask = null;
        }
    }

    public void sendAnchorLeave(ResultCallback<Boolean> callback) {
        new AnchorLeaveTask(this, callback).start();
    }

    public void sendAnchorBack(ResultCallback<Boolean> callback) {
        new AnchorBackTask(this, callback).start();
    }

    private void scheduleFlush() {
        // Each tap queues another message 0, so several flushes may be pending; each checks the
        // due time and count, so the extra ones send nothing.
        this.msgHandler.sendEmptyMessageDelayed(0, 3000);
    }

    private void cancelFlush() {
        // A null token removes every pending message on this handler, so all queued flushes and
        // reconnects.
        this.msgHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onError(Exception ex) {
        CmLog.logWarn(CmLogFeature.alone, "MsgCenterHolder onFailure " + ex.getMessage() + ", retry " + this.retryCount);
        // Offline: no retry is queued and both counters reset, leaving reconnection to
        // onNetworkChanged.
        if(!NetworkUtils.isNetworkAvailable(this.context)){
            this.retryCount = 0;
            this.reconnectDelay=500;
        } else if (ex instanceof WebsocketOpenFailException) {
            // Open failures back off with no retry limit: 1 s, 2 s, 4 s and on; the tenth failure
            // in a row would be 512000 ms, capped to 300000. onOpen does not reset this delay,
            // only open() and going offline do.
            this.reconnectDelay=2*this.reconnectDelay;
            if(this.reconnectDelay>5*60*1000)
                this.reconnectDelay=5*60*1000;//最大延迟5分钟
            CmLog.logInfo(CmLog.CmLogFeature.alone, "reopen "+this.reconnectDelay);
            this.msgHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    MsgCenterHolder.this.connect(MsgCenterHolder.this.roomId, MsgCenterHolder.this.isAnchor);
                }
            }, this.reconnectDelay);
        } else {
            // Other errors get at most 3 retries in a row, 3 s apart; the count resets in open(),
            // when offline and once a connection opens.
            this.retryCount++;
            // The fourth error in a row queues nothing.
            if (this.retryCount <= 3) {
                this.msgHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        MsgCenterHolder.this.connect(MsgCenterHolder.this.roomId, MsgCenterHolder.this.isAnchor);
                    }
                }, 3000);
            }
        }
    }

    @Override
    public void onOpen() {
        CmLog.logDebug(CmLogFeature.alone, "MsgCenterHolder onOpen");
        // Clears the retry count for other errors but leaves reconnectDelay as it is.
        this.retryCount = 0;
        if (this.isAnchor) {
            startHeartbeat();
        }
    }

    @Override
    public void onMessage(final BaseMessage message) {
        Log.d("MsgCenterHolder", "onReceivedMsg " + message);
        // dispatch runs first, so for a join or leave, listeners get onRoomChanged before
        // onMessage for the same message, both on the main handler.
        dispatch(message);
        UiUtils.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (MsgCenterHolder.this.listeners.size() > 0) {
                    for (MsgListener listener : MsgCenterHolder.this.listeners) {
                        listener.onMessage(message);
                    }
                }
            }
        });
    }

    @Override
    public void onClose() {
        CmLog.logWarn(CmLogFeature.alone, "MsgCenterHolder onClose");
        if (this.isAnchor) {
            stopHeartbeat();
        }
    }

    public boolean isConnected() {
        return this.client.isConnected();
    }

    /**
     * Routes by message type: 1 is a full status list, 2 a join, 6 a leave; other types reach
     * listeners only through onMessage.
     */
    private boolean dispatch(BaseMessage message) {
        boolean handled = true;
        switch (message.getMsgType()) {
            case 1:
                handleRoomList((StatusMessage) message);
                break;
            case 2:
                handleJoin((JoinMessage) message);
                break;
            case 6:
                handleLeave((LeftMessage) message);
                break;
            default:
                handled = false;
                break;
        }
        return handled;
    }

    /**
     * Replaces the whole member list, and a null or empty list empties it. Listeners get type 1
     * with no user.
     */
    private boolean handleRoomList(StatusMessage message) {
        List<ChatUser> roomList = message.getUsers();
        synchronized (this) {
            this.members.clear();
            if (roomList != null && roomList.size() > 0) {
                this.members.addAll(roomList);
            }
        }
        UiUtils.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (MsgCenterHolder.this.listeners.size() > 0) {
                    for (MsgListener listener : MsgCenterHolder.this.listeners) {
                        // getMembers runs when the post is delivered, so the list shows the
                        // members at that moment, not when the message arrived.
                        listener.onRoomChanged(1, null, MsgCenterHolder.this.getMembers());
                    }
                }
            }
        });
        return true;
    }

    private boolean handleLeave(LeftMessage message) {
        final LeftMessage leftMessage = message;
        ChatUser userTmp = message.getUser();
        if (userTmp != null) {
            // The leaving user is matched by cmuid; an unknown user is only logged and no listener
            // is told.
            final ChatUser targetUser = removeMember(userTmp);
            if (targetUser == null) {
                CmLog.logWarn(CmLogFeature.alone, "MsgCenterHolder.handleLeaveMsg can not find targetUser, " + leftMessage.toString());
            } else {
                UiUtils.getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (MsgCenterHolder.this.listeners.size() > 0) {
                            for (MsgListener listener : MsgCenterHolder.this.listeners) {
                                listener.onRoomChanged(3, targetUser, MsgCenterHolder.this.getMembers());
                            }
                        }
                    }
                });
            }
        }
        return true;
    }

    private boolean handleJoin(JoinMessage message) {
        final ChatUser user = message.getUser();
        if (user != null) {
            // The nickname is overwritten with the best display name, so later lookups show it
            // even when the server sent only an email or cmuid. A join for a cmuid already listed
            // adds a second entry.
            user.setNickname(getDisplayName(user));
            synchronized (this) {
                this.members.add(user);
            }
            UiUtils.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (MsgCenterHolder.this.listeners.size() > 0) {
                        for (MsgListener listener : MsgCenterHolder.this.listeners) {
                            listener.onRoomChanged(2, user, MsgCenterHolder.this.getMembers());
                        }
                    }
                }
            });
        }
        return true;
    }

    /**
     * Removes and returns the first member with the same cmuid; returns null when the target or
     * its cmuid is empty, or when no member matches.
     */
    private ChatUser removeMember(ChatUser targetUser) {
        ChatUser result = null;
        if (targetUser != null && !TextUtils.isEmpty(targetUser.getCmuid())) {
            String userId = targetUser.getCmuid();
            synchronized (this) {
                if (this.members.size() > 0) {
                    Iterator<ChatUser> iterator = this.members.iterator();
                    while (iterator.hasNext()) {
                        ChatUser temp = iterator.next();
                        if (userId.equals(temp.getCmuid())) {
                            result = temp;
                            iterator.remove();
                            return result;
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * Records the room and role so every retry path reconnects the same way; only the role is
     * passed to ChatClient here.
     */
    final void connect(String roomId, boolean isAnchor) {
        this.roomId = roomId;
        this.isAnchor = isAnchor;
        this.client.connectAsAnchor(isAnchor);
    }
}
