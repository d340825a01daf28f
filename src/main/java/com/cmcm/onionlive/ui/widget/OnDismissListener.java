/*
 * Single callback interface whose method takes no arguments and returns nothing.
 */
package com.cmcm.onionlive.ui.widget;

public interface OnDismissListener {
    /**
     * 相应关闭显示视图
     */
    public void onDismiss();
}
