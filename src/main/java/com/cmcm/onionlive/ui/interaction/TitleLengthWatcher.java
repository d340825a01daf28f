/*
 * Caps the text of a video-title field at maxLength characters, showing a too-long toast and
 * cutting off the excess whenever an edit goes past the limit.
 */
package com.cmcm.onionlive.ui.interaction;

import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;

import com.cmcm.onionlive.R;
import com.cmcm.onionlive.login.sdk.kbackup.util.ToastUtils;

class TitleLengthWatcher implements TextWatcher {
    /**
     * The 30 is replaced by the constructor's len in every instance.
     */
    private int maxLength = 30;

    final VideoTitleEditInteraction interaction;

    TitleLengthWatcher(VideoTitleEditInteraction interaction_, int len) {
        interaction = interaction_;
        maxLength = len;
    }

    @Override
    public void afterTextChanged(Editable editable) {
        Log.d("VideoTitleEdit", "afterTextChanged " + editable);
        if (editable.length() > maxLength) {
            Log.d("VideoTitleEdit", "afterTextChanged trimEditable len "
                    + editable.length());
            ToastUtils.showShortToast(interaction.activity,
                    R.string.video_title_edit_title_too_long);
            // Example: with maxLength 30 and 34 characters, delete(30, 34) keeps the first 30. The
            // deletion fires afterTextChanged again, which now sees 30 and stops.
            editable.delete(maxLength, editable.length());
        }
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start,
                                  int before, int count) {
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start,
                              int before, int count) {
    }
}
