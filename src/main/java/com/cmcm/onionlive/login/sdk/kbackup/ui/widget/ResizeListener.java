/*
 * Callback that ResizeLayout calls with new and old sizes.
 */
package com.cmcm.onionlive.login.sdk.kbackup.ui.widget;

public interface ResizeListener
{
        void onResize(int w, int h, int oldw, int oldh);
}
