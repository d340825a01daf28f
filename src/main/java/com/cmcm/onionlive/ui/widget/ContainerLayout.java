package com.cmcm.onionlive.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Root of the interaction screens in InteractionActivity: each screen's content, the title bar
 * and the footer (pinned with FrameLayout gravity) are stacked in it.
 */
public class ContainerLayout extends FrameLayout {

    public ContainerLayout(Context context) {
        super(context);
    }

    public ContainerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
