/*
 * Resolves the app's distribution channel once and caches it in a static field. A stored
 * preference wins; otherwise the bundled asset named channel is read, falling back to "1".
 * getChannelCode turns that string into a number.
 */
package com.cmcm.onionlive.utils;

import android.content.Context;
import android.text.TextUtils;

import com.cmcm.cloud.common.registry.ContextHolder;
import com.cmcm.cloud.common.utils.IoUtils;
import com.cmcm.cloud.common.utils.log.CmLog;
import com.cmcm.cloud.common.utils.log.CmLog.CmLogFeature;
import com.cmcm.onionlive.login.sdk.kbackup.preferences.UiPreferences;

import java.io.IOException;
import java.io.InputStream;

public class ChannelUtil {
    private static String cachedChannel;

    public static String getChannel() {
        // The lookup repeats while the cache is empty, and the asset path never returns an empty
        // string, so the first call fills the cache.
        if (TextUtils.isEmpty(cachedChannel)) {
            String channel = readStoredChannel(ContextHolder.getContext());
            if (TextUtils.isEmpty(channel)) {
                cachedChannel = readChannelFromAssets(ContextHolder.getContext());
            } else {
                cachedChannel = channel;
            }
        }

        return cachedChannel;
    }

    public static int getChannelCode() {
        int channelCode = 1;
        try {
            // Any parse failure, such as a channel of abc, yields 1.
            channelCode = Integer.parseInt(getChannel());
        } catch (Exception ex) {
        }
        return channelCode;
    }

    public static String readChannelFromAssets(Context context) {
        String channel = String.valueOf(1);
        InputStream is = null;
        try {
            is = context.getAssets().open("channel");
            // Takes at most 10 bytes from a single read, decoded with the platform default
            // charset, so a longer file is cut short.
            byte[] buffer = new byte[10];
            int len = is.read(buffer);
            if (len > 0) {
                channel = new String(buffer, 0, len);
            }
        } catch (IOException e) {
            CmLog.logWarn(CmLogFeature.alone, CmLog.describeThrowable(e));
        } finally {
            IoUtils.closeQuietly(is);
        }

        return channel;
    }

    public static String readStoredChannel(Context context) {
        return UiPreferences.getInstance(context).getChannelId();
    }
}
