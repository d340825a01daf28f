/*
 * Takes a copy of the box text before and after each edit so that afterTextChanged can measure the
 * new text in bytes. When the text is over the limit, it restores the earlier copy through the
 * owning controller's input field and shows a toast using that controller's context.
 */
package com.cmcm.onionlive.ui.controller;

import android.text.Editable;
import android.text.TextWatcher;

import com.cmcm.cloud.common.utils.log.CmLog;
import com.cmcm.cloud.common.utils.log.CmLog.CmLogFeature;
import com.cmcm.onionlive.R;
import com.cmcm.onionlive.login.sdk.kbackup.util.ToastUtils;

import java.nio.charset.Charset;
import java.nio.charset.UnsupportedCharsetException;

/**
 * 监听输入框字数变化
 */
class InputLengthWatcher implements TextWatcher {

    private String previousText;
    private String currentText;
    final ChatListViewController controller;

    InputLengthWatcher(ChatListViewController controller) {
        this.controller = controller;
    }

    @Override
    public void beforeTextChanged(CharSequence box, int start, int count, int after) {
        previousText = box.toString();
    }

    @Override
    public void onTextChanged(CharSequence box, int start, int before, int count) {
        currentText = box.toString();
    }

    @Override
    public void afterTextChanged(Editable box) {
        Charset charset = null;
        try {
            charset = Charset.forName("UTF-8");
        } catch (UnsupportedCharsetException e) {
        }
        byte[] byteArray;
        // If the UTF-8 lookup fails, getBytes falls back to the platform default charset, so the
        // byte count then follows that charset.
        if (null == charset) {
            byteArray = currentText.getBytes();
        } else {
            byteArray = currentText.getBytes(charset);
        }

        // 输入最多108字节，超出则恢复为修改前的内容
        if (byteArray.length > 108) {
            CmLog.logDebug(CmLogFeature.alone, "chat list, input too long, " + byteArray.length);
            ToastUtils.showShortToast(controller.context, R.string.chat_list_input_toast_to_long);
            // setText runs all three callbacks again with the restored text; setSelection then
            // puts the cursor at the end of the text.
            controller.inputEditText.setText(previousText);
            controller.inputEditText.setSelection(controller.inputEditText.length());
        }
    }
}
