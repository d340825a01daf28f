/*
 * A title bar built by inflating base_title_layout into this FrameLayout. Its parts are a back
 * button, a label, a centre title, two right-hand text buttons, a right image and a separator. The
 * views are bound in the constructor, so the setters can be called right after construction; they
 * change the visibility, text, images or background of those parts. Clicks on the back, right
 * image, two right text and centre title views become the integer positions 1 to 5. These are
 * passed to one OnPositionSelectedListener, if one is set.
 */
package com.cmcm.onionlive.ui.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.cmcm.onionlive.R;

public class TitleView extends FrameLayout implements View.OnClickListener {

    private View rootView;
    private ImageView backButton;
    private TextView centerTitle;
    private TextView rightTv2;
    private ImageView rightIv;
    private TextView rightTv;
    private View rightSeperator;
    private TextView labelView;
    private OnPositionSelectedListener titleClickListener;

    public TitleView(Context context) {
        super(context);
        init();
    }

    public TitleView(Context context, AttributeSet attrs) {
        // A defStyleAttr of 0 means no default style attribute is applied.
        super(context, attrs, 0);
        init();
    }

    private void init() {
        prepareLayout();
        bindViews();
    }

    private void prepareLayout() {
    }

    private void bindViews() {
        // Inflating with this as root attaches the layout to this view and returns this.
        // findViewById then finds rl_root, the view that all later lookups search.
        rootView = LayoutInflater.from(getContext()).inflate(R.layout.base_title_layout, this).findViewById(R.id.rl_root);
        backButton = (ImageView) rootView.findViewById(R.id.iv_title_back);
        backButton.setOnClickListener(this);
        labelView = (TextView) rootView.findViewById(R.id.tv_base_title_label);
        centerTitle = (TextView) rootView.findViewById(R.id.tv_title_center);
        centerTitle.setOnClickListener(this);
        rightTv2 = (TextView) rootView.findViewById(R.id.tv_title_right_btn_2);
        rightTv2.setOnClickListener(this);
        rightIv = (ImageView) rootView.findViewById(R.id.iv_title_right_btn);
        rightIv.setOnClickListener(this);
        rightTv = (TextView) rootView.findViewById(R.id.tv_title_right_txt_btn);
        rightTv.setOnClickListener(this);
        // The separator and label get no click listener, so they never report a position.
        rightSeperator = rootView.findViewById(R.id.right_seperator);
    }

    public void setTitleBackArrowBgVisibility(int visibility) {
        backButton.setVisibility(visibility);
    }
    public void setBackIvBg(int resId) {
        backButton.setBackgroundResource(resId);
    }

    public void setBackIvImageResource(int resId) {
        backButton.setImageResource(resId);
    }
    public void setLabelVisibility(int visibility) {
        labelView.setVisibility(visibility);
    }

    public void setLabel(int resId) {
        // Unlike setTitleCenter, this also forces the label visible.
        labelView.setVisibility(VISIBLE);
        labelView.setText(resId);
    }

    public void setCenterVisibility(int visibility) {
        centerTitle.setVisibility(visibility);
    }

    public void setTitleCenter(int resId) {
        centerTitle.setText(resId);
    }

    public void setTitleCenter(String title) {
        centerTitle.setText(title);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void setTitleBg(int resId) {
        if (resId == android.R.color.transparent) {
            rootView.setBackgroundColor(resId);
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            rootView.setBackgroundDrawable(getContext().getResources().getDrawable(resId));
        } else {
            rootView.setBackground(getContext().getResources().getDrawable(resId));
        }
    }

    public void setRightTv2Visibility(int visibility) {
        rightTv2.setVisibility(visibility);
        // The separator follows rightTv2. GONE and INVISIBLE both make it INVISIBLE, so it keeps
        // its space.
        if (visibility == View.VISIBLE) {
            rightSeperator.setVisibility(VISIBLE);
        } else {
            this.rightSeperator.setVisibility(INVISIBLE);
        }
    }

    public void setRightTvVisibility(int visibility) {
        rightTv.setVisibility(visibility);
    }

    public void setRightIvVisibility(int visibility) {
        rightIv.setVisibility(visibility);
    }

    public void setRightIvImage(int resId) {
        rightIv.setImageResource(resId);
    }

    public void setRightTvText(int resId) {
        rightTv.setText(resId);
    }

    public void setRightTv2Text(int resId) {
        rightTv2.setText(resId);
    }

    @Override
    public void onClick(View view) {
        // With no listener set, clicks are ignored.
        if (view != null && titleClickListener != null) {
            int id = view.getId();
            switch (id) {
                // Position codes: back 1, right image 2, right text 3, second right text 4, centre
                // title 5.
                case R.id.iv_title_back:
                    titleClickListener.onPositionSelected(1);
                    break;
                case R.id.iv_title_right_btn:
                    titleClickListener.onPositionSelected(2);
                    break;
                case R.id.tv_title_right_txt_btn:
                    titleClickListener.onPositionSelected(3);
                    break;
                case R.id.tv_title_right_btn_2:
                    titleClickListener.onPositionSelected(4);
                    break;
                case R.id.tv_title_center:
                    titleClickListener.onPositionSelected(5);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Holds a single listener. A new call replaces it, and null stops reporting.
     */
    public void setOnTitleClickListener(OnPositionSelectedListener listener) {
        this.titleClickListener = listener;
    }
}
