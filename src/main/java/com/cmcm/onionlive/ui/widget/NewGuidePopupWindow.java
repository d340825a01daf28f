/*
 * A bubble popup that shows caller-supplied content next to an anchor view. The constructor wraps
 * the activity in a PopupWindowHelper and installs a layout whose inner container setContent
 * refills. setAnchorBottom or setAnchorTop then choose whether showAt places the bubble above or
 * below the anchor, and dismiss hides it.
 */
package com.cmcm.onionlive.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.cmcm.onionlive.R;
import com.cmcm.onionlive.utils.DensityUtils;

public class NewGuidePopupWindow implements PopupWindow.OnDismissListener {

    private PopupWindowHelper popup;
    private View contentView;
    private ViewGroup contentContainer;

    private Activity activity;

    private boolean anchorBottom;

    public NewGuidePopupWindow(Activity activity) {
        setActivity(activity);
        initView();
    }


    private void setActivity(Activity activity) {
        this.activity = activity;
        popup = new PopupWindowHelper(activity);
    }

    private void initView() {
        LayoutInflater inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(R.layout.photostrim_tag_new_guide_popup_window_layout, null);
        contentContainer = (ViewGroup)contentView.findViewById(R.id.popup_window_content);
        popup.setContentView(contentView);
        popup.applyContentView();
    }

    public void setAnchorBottom(){
        this.anchorBottom = true;
    }

    public void setAnchorTop(){
        this.anchorBottom = false;
    }

    /**
     * A null view leaves the current content as it is. Otherwise the container is emptied first,
     * so it holds only one view at a time.
     */
    public void setContent(View contentView, LinearLayout.LayoutParams aLayoutParams){
        if (contentView != null){
            if (contentContainer != null){
                contentContainer.removeAllViews();
                contentContainer.addView(contentView, aLayoutParams);
            }
        }
    }

    public void showAt(View anchor, int offsetX) {
        if (anchor != null) {
            int[] tmpLoc = new int[2];
            anchor.getLocationOnScreen(tmpLoc);
            // Measured here because the popup is not laid out yet, and its size is needed for the
            // position below.
            contentView.measure(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

            int viewWidth = contentView.getMeasuredWidth();
            int viewHeight = contentView.getMeasuredHeight();

            // The bubble ends at the anchor's left edge, shifted right by offsetX; e.g. an anchor
            // at 500, width 200 and offset 30 give x = 330.
            int x = tmpLoc[0] - viewWidth + offsetX;
            int y;

            if(anchorBottom) {
                contentContainer.setBackgroundResource(R.drawable.photostrim_tag_orange_bottom_bubble_bg);

                viewWidth = contentView.getMeasuredWidth();
                viewHeight = contentView.getMeasuredHeight();

                // Above the anchor with a small overlap; e.g. anchor top 800, height 120 and a 14
                // px offset give y = 694.
                y = tmpLoc[1] - viewHeight + DensityUtils.dpToPx(activity, 7.0f);
            } else {
                contentContainer.setBackgroundResource(R.drawable.photostrim_tag_orange_top_bubble_bg);

                // Below the anchor, pulled up into it by the offset.
                y = tmpLoc[1] + anchor.getMeasuredHeight() - DensityUtils.dpToPx(activity, 14.5f);
            }

            // Closed first so that showAtLocation is not called on a popup that is already
            // showing.
            if(popup.isShowing()) {
                popup.dismissIfActive();
            }
            popup.showAtLocation(anchor, Gravity.LEFT | Gravity.TOP, x, y);
        }
    }

    /**
     * Returns the helper's result, or false when nothing is showing.
     */
    public boolean dismiss() {
        if (popup != null && popup.isShowing()) {
            return popup.dismissIfActive();
        }
        return false;
    }

    @Override
    public void onDismiss() {
    }
}
