/*
 * Base for a sub-page of InteractionActivity that owns one inflated root view. The constructor
 * stores the activity and immediately runs initView, where subclasses inflate the root and look up
 * children, and subclasses also supply the lifecycle hooks.
 */
package com.cmcm.onionlive.ui.interest;

import android.view.LayoutInflater;
import android.view.View;

import com.cmcm.onionlive.ui.activity.InteractionActivity;

/**
 * 子页面基类
 */
public abstract class BasePage{

    protected InteractionActivity activity;
    protected View rootView;

    protected BasePage(InteractionActivity activity) {
        this.activity = activity;

        // This runs before the subclass's field initializers and constructor body, so fields set
        // in initView must not have initializers of their own.
        initView();
    }

    /**
     * 返回view
     */
    public View getView() {
        return rootView;
    }

    public abstract void initView();


    public abstract void onResume();


    public abstract void onPause();

    public abstract void onDestroy();



    protected void inflateRoot(int layoutResId) {
        rootView = LayoutInflater.from(activity).inflate(layoutResId, null);
    }

    protected View findView(int resId) {
        // This requires inflateRoot to have run first, because rootView is null until then.
        return rootView.findViewById(resId);
    }

}
