/*
 * An EditText that lets a caller see key events before the input method does, through a listener
 * type from this package.
 */
package com.cmcm.onionlive.ui.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

public class MyEditText extends EditText{

    private com.cmcm.onionlive.ui.widget.OnKeyListener keyPreImeListener;

    public MyEditText(Context context) {
        super(context);
    }

    public MyEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public MyEditText(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // A listener returning true consumes the key, and the input method never sees it. With no
        // listener, or a false result, the default handling runs as usual.
        if(keyPreImeListener != null){
            if(keyPreImeListener.onKey(keyCode, event)){
                return true;
            }
        }
        return super.onKeyPreIme(keyCode, event);
    }
    public void setOnKeyPreImeListener(com.cmcm.onionlive.ui.widget.OnKeyListener listener){
        this.keyPreImeListener = listener;
    }
}
