/*
 * Keeps the InteractionActivity given at construction so every controller subclass can reach it
 * through getActivity.
 */
package com.cmcm.onionlive.ui.controller;

import com.cmcm.onionlive.ui.activity.InteractionActivity;

/**
 * controller的基类,需要配合InteractionActivity使用
 */
public abstract class BaseController {
    private InteractionActivity activity;

    public BaseController(InteractionActivity context) {
        activity = context;
    }

    public InteractionActivity getActivity() {
        return activity;
    }
}
