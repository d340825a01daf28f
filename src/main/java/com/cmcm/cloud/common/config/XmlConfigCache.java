/*
 * Parses a flat XML file once in the constructor into a name-to-text map, then serves integer
 * lookups from memory. The pull parser walks every event, but only elements directly under the
 * root record their name, and their text becomes the value. Any read or parse failure empties the
 * map, so a partly read file never yields some settings and not others.
 */
package com.cmcm.cloud.common.config;

import android.content.Context;
import android.util.Xml;

import com.cmcm.cloud.common.utils.IoUtils;

import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * The values of a small XML settings file, read once when built. Each element under the root is
 * one setting, e.g. &lt;config&gt;&lt;netaddr&gt;1&lt;/netaddr&gt;&lt;/config&gt;. A missing or
 * unreadable file holds no settings.
 */
public class XmlConfigCache {
    private final Map<String, String> values = new HashMap<String, String>();

    public XmlConfigCache(String path, Context context) {
        File file = new File(path);
        if (!file.isFile()) {
            return;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "UTF-8");
            String name = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    // Depth 2 is a direct child of the root. The root and deeper tags clear the
                    // name, so text inside nested elements is ignored.
                    name = parser.getDepth() == 2 ? parser.getName() : null;
                } else if (event == XmlPullParser.TEXT && name != null) {
                    // A later element with the same name overwrites the earlier value.
                    values.put(name, parser.getText().trim());
                } else if (event == XmlPullParser.END_TAG) {
                    name = null;
                }
            }
        } catch (Exception e) {
            values.clear();
        } finally {
            IoUtils.closeQuietly(in);
        }
    }

    /**
     * A missing key gives parseInt(null), which throws NumberFormatException, so absent and
     * non-numeric values both return the default.
     */
    public int getInt(String key, int defValue) {
        try {
            return Integer.parseInt(values.get(key));
        } catch (NumberFormatException e) {
            return defValue;
        }
    }
}
