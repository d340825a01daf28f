/*
 * Gives every screen hosted by InteractionActivity a shared lifecycle, a content view and a set of
 * hooks that subclasses override. setState runs the lifecycle as a small state machine and calls
 * onPause, onResume and onDestroy on its transitions. onCreate and onResume reapply the fullscreen
 * window flag. setContentView attaches a layout listener that reports only real bound changes to
 * onLayoutChanged, and onDestroy detaches it. The event, key, title and footer hooks default to
 * doing nothing or to returning false or null, so the activity keeps its own handling unless a
 * subclass answers.
 */
package com.cmcm.onionlive.ui.interaction;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;

import com.cmcm.onionlive.ui.activity.FooterBarConfig;
import com.cmcm.onionlive.ui.activity.InteractionActivity;
import com.cmcm.onionlive.ui.activity.TitleBarConfig;
import com.cmcm.onionlive.utils.UiUtils;

/**
 * Base class for live interactions.
 *
 */
public class BaseInteraction {

    /**
     * Host activity. It has to be set before onCreate, because the window flag code, layout
     * inflation and popSelf all read it without a null check.
     */
    public InteractionActivity activity;
    /**
     * interaction的intent
     */
    public Intent intent;
    /** 0: init, 1: created, 2: started */
    public int state;
    public boolean pendingFlag;
    
    
    /**
     * Follows state: it becomes true when leaving state 2 and false when entering it, so isPaused
     * is false before the first start.
     */
    public boolean paused = false;
    public View contentView;
    
    /**
     * Global layout fires for any layout pass in the tree, so this compares the content view's
     * bounds with the last ones seen and calls onLayoutChanged only when they differ. The last
     * bounds start at zero, so a first layout at 0,0,1080,1920 is reported, while a view laid out
     * as all zeros is not.
     */
    protected final ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
	
	private int lastLeft;
	private int lastRight;
	private int lastTop;
	private int lastBottom;
	
	public void onGlobalLayout() {
	    int l = contentView.getLeft();
	    int r = contentView.getRight();
	    int t = contentView.getTop();
	    int b = contentView.getBottom();
	    if (lastLeft != l || lastRight != r || lastTop != t || lastBottom != b) {
	        lastLeft = l;
	        lastRight = r;
	        lastTop = t;
	        lastBottom = b;
	        onLayoutChanged(l, t, r, b);
	    }
	}
    };
    
    /**
     * Moves between 0 (init), 1 (created) and 2 (started). Requests not handled below are ignored,
     * so setState(2) from 0, or a repeat of the current state, does nothing. Going from 0 to 1
     * only records the state and calls no hook, so calling onCreate is left to the caller.
     */
    public void setState(final int state) {
        switch (state) {
        	case 0: {
        	    // Dropping from started to init first passes through created, so onPause always
        	    // runs before onDestroy.
        	    if (this.state == 2) {
        	        setState(1);
        	    }
        	    if (this.state == 1) {
        	        onDestroy();
        	        this.state = 0;
        	    }
        	    break;
        	}
        	case 1:
        		if (this.state == 0) {
        			this.state = 1;
        		} else if (this.state == 2) {
        			this.state = 1;
        			// paused is set before the hook, so onPause already sees isPaused as true.
        			paused = true;
        			onPause();
        		}
        		break;
        	case 2:
        		if (this.state == 1) {
        			this.state = 2;
        			paused = false;
        			onResume();
        		}
        		break;
        }
    }
    
    public boolean isPaused() {
        return paused;
    }
    
    /**
     * Posts to the main handler instead of acting at once, so the stack is changed outside the
     * current call. When the stack holds one interaction or none, the whole activity is finished
     * instead of dismissing this one.
     */
    public void popSelf() {
    	UiUtils.getMainHandler().post(new Runnable() {
    		public void run() {
    			if (activity.getStackSize() > 1) {
    			    activity.dismissInteraction(BaseInteraction.this);
    			} else {
    			    activity.finish();
    			}
    		}
    	});
    }
    
    protected void setContentLayout(int layoutRes) {
		setContentView(activity.getLayoutInflater().inflate(layoutRes, null));
	}
    
    /**
     * Registers the shared layout listener on the new view. onDestroy removes it from whichever
     * view is contentView at that time.
     */
    protected void setContentView(View view) {
    	contentView = view;
    	contentView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }
    
    protected View findView(int viewId) {
    	return contentView.findViewById(viewId);
    }
    
    /**
     * interaction创建时调用。
     * 
     * @param savedInstanceState
     */
    public void onCreate(Bundle savedInstanceState) {
        // Subclasses that override onCreate must call super so that the fullscreen setting from
        // isFullscreen is applied on creation.
        this.applyWindowFlags();
    }
    
    public void onSaveState(Bundle bundle) {
    }

    /**
     * interaction恢复显示时调用。<br/>
     * 
     */
    public void onResume() {
    	// Taking focus on resume lets the content view receive key events again. This is skipped
    	// when no view was set.
    	if (contentView != null) {
    		contentView.setFocusable(true);
    		contentView.setFocusableInTouchMode(true);
    		contentView.requestFocus();
    	}
    	this.applyWindowFlags();
    }

    /**
     * 在create / resume 的时候都会调用这个，根据isFullscreen()设置或清除全屏flag。
     */
    private void applyWindowFlags() {
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        // Fullscreen adds the flag to the window attributes and writes them back; otherwise the
        // flag is cleared. Because this also runs on resume, an interaction resumed after a
        // fullscreen one leaves fullscreen.
        if (isFullscreen()) {
            params.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            activity.getWindow().setAttributes(params);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /**
     * 常规回调，处理InteractionActivity的onActivityResult回调。
     * 
     * @param requestCode
     * @param resultCode
     * @param data
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	
    }
    
    /**
     * 当该interaction收到Key事件时，做一些特殊的处理。<br/>
     * 
     * @param event
     * @param longPress
     * @return
     */
    public boolean onKeyEvent(KeyEvent event, boolean longPress) {
    	return false;
    }
    /**
     * 当该interaction收到TouchEvent事件时，做一些特殊的处理。<br/>
     * 
     * @param event
     * @return
     */
    public boolean onTouchEvent(MotionEvent event) {
    	return false;
    }
    /**
     * 当该interaction收到HoverEvent事件时，做一些特殊的处理。<br/>
     * 
     * @param event
     * @return
     */
    public boolean onHoverEvent(MotionEvent event) {
    	return false;
    }
    /**
     * 当该interaction收到子Interaction返回的事件时，做一些特殊的处理。<br/>
     * 
     * @param child
     */
    public void onChildFinished(BaseInteraction child) {
    	
    }
    
    /**
     * interaction暂停时调用。<br/>
     * 
     */
    public void onPause() {
    }
    /**
     * interaction销毁时调用。<br/>
     * 
     */
    public void onDestroy() {
    	if (contentView != null) {
    	    contentView.getViewTreeObserver().removeGlobalOnLayoutListener(layoutListener);
    	}
    }

    /**
     * Called by the layout listener with the content view's new bounds, and only when they
     * changed.
     */
    public void onLayoutChanged(int left, int top, int right, int bottom) {
    	
    }
    
    /**
     * 当该interaction所属的activity的onConfigurationChanged时，该方法也会被执行。<br/>
     * 
     * @param newConfig
     */
    public void onConfigurationChanged(Configuration newConfig) {
    	
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	return false;
    }
    
    /**
     * @return true表示该interaction处理了返回键，否则不处理。
     */
    public boolean onBackPressed() {
        return false;
    }

    public void onPostCreate() {
    }

    /**
     * 获得该interaction配置的标题栏信息。<br/>
     */
    public TitleBarConfig getTitleConfig() {
        return null;
    }

    /**
     * 设置标题栏样式配置到该interaction所属的activity
     */
    public void setTitleStyle(TitleBarConfig config) {
    	activity.setTitleStyle(config);
    }
    
    /**
     * 获取底部配置
     */
    public FooterBarConfig getBottomConfig(){
    	return null;
    }
    
    /**
     * 设置底部配置
     */
    public void setBottomConfig(FooterBarConfig config){
    	activity.setFooterStyle(config);
    }

    /**
     * 返回当前interaction是否具备滚动返回用的依附物。<br/>
     * 
     * @return
     */
    public boolean canScrollBack() {
        return false;
    }
    
    /**
     * 该interaction是否有标题栏。
     * 
     * @return
     */
    public boolean hasTitleBar() {
        return false;
    }

    /**
     * 该interaction是否把底部栏直接放在容器里（不和内容排成一列）。
     */
    public boolean hasFooterBar() {
        return false;
    }
    /**
     * 该interaction是否全屏显示
     * 
     * @return
     */
    public boolean isFullscreen() {
        return false;
    }
    
    /**
     * 处理ui event，1 表示返回
     * @param uiEventType
     */
    public void onEvent(int uiEventType) {
        // Event 1 means back and is passed to the activity's handleBack; all other codes are
        // ignored here.
        if (uiEventType == 1) {
            activity.handleBack();
        }
    }
    
    /**
     * interface to be used as a callback to track page selection
     */
    public void onPageSelected(int position) {
    	
    }
    
    /**
     * on request permissions result
     */
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {

    }
}
