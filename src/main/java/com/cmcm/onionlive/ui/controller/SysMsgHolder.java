/*
 * Caches the system-message view's content TextView; the base constructor stores this holder in
 * the view's tag.
 */
package com.cmcm.onionlive.ui.controller;

import android.view.View;
import android.widget.TextView;

import com.cmcm.onionlive.R;

class SysMsgHolder extends ViewHolder {
    TextView contentView;

    SysMsgHolder(View view) {
        super(view);
        contentView = (TextView) view.findViewById(R.id.content);
    }
}
