/*
 * Bottom navigation bar that inflates three image buttons into this frame and handles their clicks
 * itself. Each click is reported to the single registered PositionListener as a tab index: home 0,
 * live 1, me 2. The three setters only swap the icons and leave the listener untouched.
 */
package com.cmcm.onionlive.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.cmcm.onionlive.R;

public class FooterView extends FrameLayout implements View.OnClickListener {
    private ImageView homeView;
    private ImageView liveView;
    private ImageView meView;
    private PositionListener footerClickListener;

    public FooterView(Context context) {
        this(context, null);
    }

    public FooterView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FooterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        // Passing this as the root attaches the inflated children to this frame, so v is this view
        // and the lookups below search its children.
        View v = LayoutInflater.from(getContext()).inflate(R.layout.base_footer_layout, this);
        homeView = (ImageView) v.findViewById(R.id.iv_home);
        homeView.setOnClickListener(this);
        liveView = (ImageView) v.findViewById(R.id.iv_live);
        liveView.setOnClickListener(this);
        meView = (ImageView) v.findViewById(R.id.iv_me);
        meView.setOnClickListener(this);
    }

    public void setFooterHomeRes(int resId) {
        homeView.setImageResource(resId);
    }

    public void setFooterLiveRes(int resId) {
        liveView.setImageResource(resId);
    }

    public void setFooterMeRes(int resId) {
        meView.setImageResource(resId);
    }

    @Override
    public void onClick(View v) {
        // Clicks before a listener is registered are dropped, and ids other than the three buttons
        // fall through the switch without a callback.
        if (v == null || footerClickListener == null) return;
        switch (v.getId()) {
            case R.id.iv_live:
                footerClickListener.onPosition(1);
                break;
            case R.id.iv_home:
                footerClickListener.onPosition(0);
                break;
            case R.id.iv_me:
                footerClickListener.onPosition(2);
                break;
        }
    }

    public void setOnFooterClickListener(PositionListener listener) {
        footerClickListener = listener;
    }
}
