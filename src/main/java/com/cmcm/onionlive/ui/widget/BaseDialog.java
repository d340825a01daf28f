/*
 * Wraps an Android Dialog around one inflated layout holding a title, an optional top text, an
 * optional input field and up to two buttons. The constructor inflates the views at once, so
 * setters work before show(); the Dialog is created lazily on the first show(). The class listens
 * for the dialog's cancel, key and dismiss events and for its own button clicks, and passes each
 * to listeners set by the caller. Both dismiss() and the dismiss callback hide the soft keyboard
 * when the input field is visible.
 */
package com.cmcm.onionlive.ui.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cmcm.onionlive.R;
import com.cmcm.onionlive.login.sdk.kbackup.util.KeyboardUtils;

public class BaseDialog implements DialogInterface.OnCancelListener, DialogInterface.OnDismissListener, DialogInterface.OnKeyListener, View.OnClickListener {
    
    /**
     * Used for inflating, for creating the Dialog and for keyboard calls; an Activity context is
     * needed for onDismiss to hide the keyboard.
     */
    private Context context  = null;
    private Dialog  dialog   = null;
    /**
     * Read only in show(), so a change takes effect on the next show() call.
     */
    private boolean cancelable = true;

    private View     rootView;
    private TextView titleView;
    private TextView topContentView;
    private TextView bottomContentView;

    private LinearLayout buttonsLayout;
    private TextView     leftButton;
    private TextView     rightButton;
    
    private EditText     inputView;

    private DialogInterface.OnCancelListener cancelListener;
    private OnDialogButtonClickListener      buttonListener;
    /**
     * Shared by the dialog key handler and the input field key handler, so one listener sees keys
     * from both.
     */
    OnDialogKeyListener keyListener;

    /**
     * Inflates the views here, so every setter can find its view before show() is called.
     */
    public BaseDialog(Context context) {
        this.context = context;
        initViews();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Passes on the cancel event (back key or outside touch when cancelable) to the caller's
        // listener, if one is set.
        if (cancelListener != null)
            cancelListener.onCancel(dialog);
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyListener != null) {
            // Passes this wrapper, not the raw DialogInterface, so the listener can call methods
            // such as getInputText.
            return keyListener.onKey(this, keyCode, event);
        }
        return false;
    }

    /**
     * Hides the optional parts by default; each appears only when its setter or showInput is
     * called.
     */
    public void initViews() {
        LayoutInflater inflater = LayoutInflater.from(context);
        rootView = inflater.inflate(R.layout.base_dialog_layout, null);
        
        titleView = (TextView)rootView.findViewById(R.id.tv_dialog_title);
        
        topContentView = (TextView)rootView.findViewById(R.id.tv_dialog_content_top);
        topContentView.setVisibility(View.GONE);
        
        bottomContentView = (TextView)rootView.findViewById(R.id.tv_dialog_content_bottom);
        bottomContentView.setVisibility(View.GONE);
        
        buttonsLayout = (LinearLayout)rootView.findViewById(R.id.bottom_buttons);
        
        leftButton = (TextView)rootView.findViewById(R.id.bottom_btn_left);
        leftButton.setVisibility(View.GONE);
        // Both buttons share this object as click handler; onClick tells them apart by view id.
        leftButton.setOnClickListener(this);
        
        rightButton = (TextView)rootView.findViewById(R.id.bottom_btn_right);
        rightButton.setVisibility(View.GONE);
        rightButton.setOnClickListener(this);

        inputView = (EditText) rootView.findViewById(R.id.et_input);
        inputView.setVisibility(View.GONE);
        // Keys typed while the field has focus go to keyListener too, returning its verdict so it
        // can consume, for example, an enter key.
        inputView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                if (keyListener != null) {
                    return keyListener.onKey(BaseDialog.this, keyCode, keyEvent);
                }
                return false;
            }
        });
    }
    
    public void setTitle(CharSequence title) {
        if (titleView != null)
            titleView.setText(title);
    }

    public void setTopContent(CharSequence content) {
        if (topContentView != null) {
            // An empty or null text hides the top line again rather than showing a blank row.
            if (TextUtils.isEmpty(content)) {
                topContentView.setVisibility(View.GONE);
            } else {
                topContentView.setVisibility(View.VISIBLE);
                topContentView.setText(content);
            }
        }
    }

    /**
     * Shows the field, fills it, opens the keyboard, then puts the cursor after the text. Setting
     * the text first matters, because moveCursorToEnd reads its length.
     */
    public void showInput(String value, String hint) {
        inputView.setVisibility(View.VISIBLE);
        inputView.setFocusableInTouchMode(true);
        inputView.setFocusableInTouchMode(true);
        inputView.setText(value);
        inputView.setHint(hint);
        KeyboardUtils.showKeyboard(context, inputView);
        moveCursorToEnd(inputView.getText());
    }

    /**
     * Does nothing for empty text or text that is not Spannable; for "abc" it sets a selection of
     * length zero at index 3.
     */
    public void moveCursorToEnd(CharSequence src) {
        if (!TextUtils.isEmpty(src) && src instanceof Spannable) {
            Spannable spanText = (Spannable) src;
            Selection.setSelection(spanText, src.length());
        }
    }

    /**
     * Still readable after the dialog is dismissed, because the views outlive the Dialog.
     */
    public CharSequence getInputText() {
        return inputView.getText();
    }

    /**
     * Setting the text is also what makes the button visible; a dialog with no button text shows
     * no buttons.
     */
    public void setLeftButtonText(CharSequence content) {
        if (leftButton != null) {
            leftButton.setVisibility(View.VISIBLE);
            leftButton.setText(content);
        }
    }

    public void setRightButtonText(CharSequence content) {
        if (rightButton != null) {
            rightButton.setVisibility(View.VISIBLE);
            rightButton.setText(content);
        }
    }

    /**
     * Reuses the same Dialog on later calls, re-applying listeners and the cancelable flag each
     * time.
     */
    public void show() {
        if (dialog == null) {
            dialog = new Dialog(context, R.style.DialogCustomTheme);
            dialog.setContentView(rootView);
        }

        if (dialog != null) {
            dialog.setOnCancelListener(this);
            dialog.setOnKeyListener(this);
            dialog.setOnDismissListener(this);
            dialog.setCancelable(cancelable);
            dialog.setCanceledOnTouchOutside(cancelable);
            dialog.show();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The dismiss callback hides the keyboard only when the input is visible and the context
        // is an Activity.
        if (isInputVisible() && context instanceof Activity) {
            KeyboardUtils.hideKeyboard((Activity) context);
        }
    }

    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
    }

    public void dismiss() {
        // Hides the keyboard for the input view before closing, so it does not stay open over the
        // screen below.
        if (isInputVisible()) {
            KeyboardUtils.hideKeyboardForView(context, inputView);
        }

        if (dialog != null) {
            dialog.dismiss();
        }
    }

    private boolean isInputVisible() {
        return inputView != null && inputView.getVisibility() == View.VISIBLE;
    }

    public boolean isShowing() {
        // False until show() has been called at least once.
        return dialog != null ? dialog.isShowing() : false;
    }

    public void setButtonListener(OnDialogButtonClickListener listener) {
        buttonListener = listener;
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.bottom_btn_left:
                // The dialog is dismissed before the listener runs, so the listener sees it
                // closed; it can still read getInputText.
                dismiss();
                if (buttonListener != null) {
                    buttonListener.onLeftClick(this, v);
                }
                break;

            case R.id.bottom_btn_right:
                dismiss();
                if (buttonListener != null) {
                    buttonListener.onRightClick(this, v);
                }
                break;

            default:
                break;
        }
    }

    public void setKeyListener(OnDialogKeyListener keyListener) {
        this.keyListener = keyListener;
    }
}
