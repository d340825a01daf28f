/*
 * Wraps an AlertDialog showing a user's avatar, nickname, id and like count. The constructor
 * inflates the layout and finds its views. bindUser fills them from the ChatUser given to the
 * second constructor, using an empty id and a like count of "0", and starts loading a 200 by 200
 * avatar. setUserInfo and setLikeCount overwrite those fields. show builds the AlertDialog once
 * and reapplies the cancel settings and this object's listeners on every call. Cancel and key
 * events are forwarded to optional listeners, and the exit button dismisses.
 */
package com.cmcm.onionlive.ui.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.cmcm.msg.model.ChatUser;
import com.cmcm.onionlive.R;
import com.cmcm.onionlive.utils.imageload.ImageLoadManager;

public class UserInfoDialog implements DialogInterface.OnCancelListener, DialogInterface.OnKeyListener, View.OnClickListener{

    private Context context = null;
    private AlertDialog dialog = null;

    /**
     * Defaults are cancelable and not cancelled by an outside touch. Both are applied only when
     * show runs.
     */
    private boolean cancelable = true;
    private boolean canceledOnTouchOutside = false;
    private DialogInterface.OnCancelListener cancelListener;
    private DialogInterface.OnKeyListener keyListener;
    private View contentView;
    private MyCircleImageView avatarView;
    private TextView likeCountView;
    private TextView nickNameView;
    private TextView userIdView;
    private ChatUser user;
    private ViewStateListener buttonListener;

    public UserInfoDialog(Context context) {
        this.context = context;
        initView();
    }

    public UserInfoDialog(Context context, ChatUser user) {
        this(context);
        // user is set after initView, so the views stay unfilled until bindUser is called.
        this.user = user;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (null != cancelListener) {
            cancelListener.onCancel(dialog);
        }
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (null != keyListener) {
            // With no delegate it returns false, leaving the key to the dialog's default handling.
            return keyListener.onKey(dialog, keyCode, event);
        }
        return false;
    }

    public void initView(){
        contentView = LayoutInflater.from(context).inflate(R.layout.user_info_dialog_layout,null);
        avatarView = (MyCircleImageView) contentView.findViewById(R.id.avatar);
        likeCountView = (TextView) contentView.findViewById(R.id.like_cnt);
        nickNameView = (TextView) contentView.findViewById(R.id.nick_name);
        userIdView = (TextView) contentView.findViewById(R.id.user_id);
        contentView.findViewById(R.id.btn_exit).setOnClickListener(this);
    }

    public void setLikeCount(int count) {
        // The count is passed as a String argument to the like-count format resource.
        likeCountView.setText(context.getString(R.string.live_user_info_likecnt_str,String.valueOf(count)));
    }

    public void setUserInfo(String userid,int count) {
        // A null or empty user id leaves the id text unchanged, but the like count is always
        // updated.
        if(!TextUtils.isEmpty(userid)) {
            this.userIdView.setText(context.getString(R.string.live_user_info_id_str,userid));
        }
        this.likeCountView.setText(context.getString(R.string.live_user_info_likecnt_str,count));
    }


    public void bindUser() {
        if(null != user) {
            nickNameView.setText(user.getNickname());
            // The id is shown with an empty argument and likes with "0" until setUserInfo supplies
            // real values.
            userIdView.setText(context.getString(R.string.live_user_info_id_str,""));
            likeCountView.setText(context.getString(R.string.live_user_info_likecnt_str,"0"));
            // Asks buildUrl for a 200 by 200 avatar. The placeholder drawable shows while it
            // loads.
            String urlHigh = ImageLoadManager.buildUrl(user.getAvatar(), 200, 200);
            ImageLoadManager.getInstance(context).placeholder(R.drawable.onionlive_public_default_ico).load(urlHigh,avatarView);

        }
    }

    public void show(){
        AlertDialog.Builder builder = null;
        // The AlertDialog is built on the first show and reused later with the same content view.
        if (null == dialog) {
            builder = new AlertDialog.Builder(context, R.style.DialogCustomThemeNoBackground).setView(contentView);
            if (null == builder) {
                return ;
            }
            dialog = builder.create();
        }
        if (null != dialog) {
            // Reapplied on every show, so setCancelEnabled or setCanceledOnTouchOutside take
            // effect at the next show.
            dialog.setOnCancelListener(this);
            dialog.setOnKeyListener(this);
            dialog.setCancelable(cancelable);
            dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
            dialog.show();
        }
    }

    public void setCancelEnabled(boolean cancelable) {
        this.cancelable = cancelable;
    }

    /**
     * This dialog shows the same views for every type.
     */
    public void setDialogType(int dialogType) {
    }

    public void setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
        this.canceledOnTouchOutside = canceledOnTouchOutside;
    }

    public void dismiss() {
        // Does nothing before the first show, since no dialog exists yet.
        if (null != dialog) {
            dialog.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        // Each case dismisses first. The left and right bottom-button cases then pass the clicked
        // view to buttonListener.
        switch(v.getId()) {
            case R.id.btn_exit: {
                dismiss();
                break;
            }

            case R.id.bottom_btn_left: {
                dismiss();
                if(buttonListener != null) {
                    buttonListener.onViewShown(v);
                }
                break;
            }

            case R.id.bottom_btn_right: {
                dismiss();
                if(buttonListener != null) {
                    buttonListener.onViewHidden(v);
                }
                break;
            }

            default: {
                break;
            }
        }
    }

}
