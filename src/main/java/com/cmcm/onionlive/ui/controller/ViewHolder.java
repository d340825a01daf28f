/*
 * Base holder that attaches itself to its view's tag, letting ChatItem.bindHolder find it later.
 */
package com.cmcm.onionlive.ui.controller;

import android.view.View;

class ViewHolder {
    ViewHolder(View view) {
        view.setTag(this);
    }
}
