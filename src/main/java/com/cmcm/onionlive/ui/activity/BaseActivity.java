/*
 * Base screen that owns a title bar and a footer bar, routes their clicks to overridable hooks,
 * and lets subclasses style and place them. setTitleStyle and setFooterStyle turn config objects
 * holding resource ids into calls on the two views, with a zero id meaning not set. The bars join
 * no layout until a subclass calls addTitleView or addFooterView. Both views are null until
 * onCreate runs, so styling or attaching them must come after super.onCreate.
 */
package com.cmcm.onionlive.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.cmcm.onionlive.ui.widget.FooterView;
import com.cmcm.onionlive.ui.widget.OnPositionSelectedListener;
import com.cmcm.onionlive.ui.widget.PositionListener;
import com.cmcm.onionlive.ui.widget.TitleView;

public abstract class BaseActivity extends Activity {

    /**
     * Created once in onCreate and reused; they are moved between parents, not recreated.
     */
    private TitleView     titleView;
    private FooterView    footerView;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate; subclasses must call super before using the bars in their own
        // onCreate.
        initViews();
    }

    private void initViews() {

        titleView = new TitleView(this);
        // Click positions are forwarded to onTitleClick, so subclasses override that hook instead
        // of touching the view.
        titleView.setOnTitleClickListener(new OnPositionSelectedListener() {
            @Override
            public void onPositionSelected(int position) {
                onTitleClick(position);
            }
        });

        footerView = new FooterView(this);
        // Footer clicks likewise go to onFooterClick.
        footerView.setOnFooterClickListener(new PositionListener() {
            @Override
            public void onPosition(int position) {
                onFooterClick(position);
            }
        });
    }

    /**
     * 设置整个样式
     *
     * @param config 样式配置
     */
    public void setTitleStyle(TitleBarConfig config) {
        // A null config leaves the bar unchanged. For the center title, centerTitleRes wins over
        // centerTitle: with a nonzero resource id and the string "Home" both set, the resource
        // text shows and "Home" is ignored; with neither, the center is hidden.
        if (config != null) {
            //标题背景色
            setTitleBg(config.titleBg == 0 ? android.R.color.transparent : config
                    .titleBg);
            // Back arrow visibility follows backIvImage, not backIvBg.
            setTitleBackArrowBgVisibility(config.backIvImage == 0 ? View.GONE : View.VISIBLE);

            //设置返回按钮背景，默认透明
            setBackIvBg(config.backIvBg == 0 ? android.R.color.transparent
                    : config.backIvBg);

            //设置返回箭头图片
            setBackIvImageResource(config.backIvImage == 0 ? android.R.color.transparent :
                    config.backIvImage);

            //设置标签显示
            setLabelVisibility(config.label == 0 ? View.GONE : View.VISIBLE);
            //设置标签文字
            if (config.label != 0) {
                // Text is set only for a nonzero id; with zero the label is hidden but keeps its
                // previous text.
                setLabel(config.label);
            }

            //设置右侧第二个文本按钮的可见性
            setRightTv2Visibility(config.rightTv2Text == 0 ? View.GONE : View.VISIBLE);
            //设置右侧第二个按钮文本
            if (config.rightTv2Text != 0) {
                setRightTv2Text(config.rightTv2Text);
            }

            //设置标题文本
            if (config.centerTitleRes != 0) {
                //显示标题
                setCenterVisibility(View.VISIBLE);
                //设置标题文本
                setTitleCenterRes(config.centerTitleRes);
            } else if (!TextUtils.isEmpty(config.centerTitle)) {
                //标题显示
                setCenterVisibility(View.VISIBLE);
                //设置标题
                setTitleCenter(config.centerTitle);
            } else {
                //隐藏标题
                setCenterVisibility(View.GONE);
            }

            //设置右侧图标按钮的可见性
            setRightIvVisibility(config.rightIvImage == 0 ? View.GONE : View.VISIBLE);
            //设置按钮图标
            if (config.rightIvImage != 0) {
                setRightIvImage(config.rightIvImage);
            }


            //设置右侧文本按钮的可见性
            setRightTvVisibility(config.rightTvText == 0 ? View.GONE : View.VISIBLE);
            // Unlike the center title, both right text buttons accept only resource ids, and zero
            // hides them.
            if (config.rightTvText != 0) {
                setRightTvText(config.rightTvText);
            }
        }
    }

    /**
     * A zero id leaves that footer item unchanged rather than hiding it, unlike the title
     * fields.
     */
    public void setFooterStyle(FooterBarConfig config) {
        if (config != null) {
            if (config.homeRes != 0) {
                //首页
                setFooterHomeRes(config.homeRes);
            }
            if (config.liveRes != 0) {
                //直播
                setFooterLiveRes(config.liveRes);
            }
            if (config.meRes != 0) {
                //我的
                setFooterMeRes(config.meRes);
            }
        }
    }

    private void setTitleBg( int resourceid) {
        titleView.setTitleBg(resourceid);
    }

    private void setTitleBackArrowBgVisibility(int visibility) {
        titleView.setTitleBackArrowBgVisibility(visibility);
    }

    private void setBackIvBg(int resourceid ) {
        titleView.setBackIvBg(resourceid);
    }

    private void setBackIvImageResource( int resourceid) {
        titleView.setBackIvImageResource(resourceid);
    }

    private void setLabelVisibility(int visibility) {
        titleView.setLabelVisibility(visibility);
    }

    /**
     * Public text setters here change text only; none of them calls a visibility setter.
     */
    public void setLabel( int resourceid) {
        titleView.setLabel(resourceid);
    }

    private void setCenterVisibility(int visibility) {
        titleView.setCenterVisibility(visibility);
    }

    /**
     * Both setters end in TitleView.setTitleCenter, this one with a resource id and the next with
     * a literal string.
     */
    public void setTitleCenterRes(int resourceid) {
        titleView.setTitleCenter(resourceid);
    }

    public void setTitleCenter(String title) {
        titleView.setTitleCenter(title);
    }



    private void setRightTv2Visibility(int visibility) {
        titleView.setRightTv2Visibility(visibility);
    }

    private void setRightIvVisibility(int visibility) {
        titleView.setRightIvVisibility(visibility);
    }

    private void setRightIvImage(int resourceid) {
        titleView.setRightIvImage(resourceid);
    }

    private void setRightTv2Text(int resourceid) {
        titleView.setRightTv2Text(resourceid);
    }

    private void setRightTvVisibility(int visibility) {
        titleView.setRightTvVisibility(visibility);
    }

    private void setRightTvText(int resourceid) {
        titleView.setRightTvText(resourceid);
    }

    private void setFooterHomeRes(int resourceid) {
        footerView.setFooterHomeRes(resourceid);
    }

    private void setFooterLiveRes(int resourceid) {
        footerView.setFooterLiveRes(resourceid);
    }

    private void setFooterMeRes(int resourceid) {
        footerView.setFooterMeRes(resourceid);
    }

    /**
     * Empty by default; the position comes straight from the title bar's listener.
     */
    protected void onTitleClick(int position) {
    }

    protected void onFooterClick(int position) {

    }

    /**
     * Calling again moves the title into the new parent, since attachView detaches it from any
     * earlier one first.
     */
    protected void addTitleView(ViewGroup parentView, ViewGroup.LayoutParams layoutParams) {
        attachView(parentView, titleView, layoutParams);
    }

    protected void hideTitle() {
        hideView(titleView);
    }

    protected void addFooterView(ViewGroup parentView, ViewGroup.LayoutParams layoutParams) {
        if (layoutParams == null) {
            // Default spans the width, wraps the height and sits at the bottom; the gravity
            // applies only under a FrameLayout parent.
            layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            ((FrameLayout.LayoutParams) layoutParams).gravity = Gravity.BOTTOM;
        }
        attachView(parentView, footerView, layoutParams);
    }

    protected void hideFooter() {
        hideView(footerView);
    }

    private void attachView(ViewGroup parentView, View view, ViewGroup.LayoutParams
            layoutParams) {
        // Reset to VISIBLE because hideView leaves the view GONE.
        view.setVisibility(View.VISIBLE);
        // A View that already has a parent cannot be added again; addView would throw
        // IllegalStateException.
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        // Null params keep the view's current ones; if it has none, addView generates defaults for
        // the parent.
        if (layoutParams != null) {
            view.setLayoutParams(layoutParams);
        }
        parentView.addView(view);
    }

    private void hideView(View view) {
        // Sets GONE and detaches, so a later add call can attach the same view again.
        view.setVisibility(View.GONE);
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        try {
            // A NoSuchMethodError from the superclass call is swallowed, so on platform levels
            // where Activity lacks this method the call does nothing.
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        } catch (NoSuchMethodError e) {
        }
    }
}
