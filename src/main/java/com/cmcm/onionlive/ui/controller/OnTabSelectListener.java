/*
 * Receives the index of the page or tab just selected.
 */
package com.cmcm.onionlive.ui.controller;

/**
 * 当tab控件选择后的事件处理
 */
public interface OnTabSelectListener {
    void onTabSelected(int index);
}
