package com.cmcm.cloud.common.config;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class XmlConfigCacheTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private String write(String name, String xml) throws Exception {
        File file = new File(context.getExternalFilesDir(null), name);
        FileOutputStream out = new FileOutputStream(file);
        out.write(xml.getBytes("UTF-8"));
        out.close();
        return file.getPath();
    }

    @Test
    public void readsTheNamedSetting() throws Exception {
        String path = write("init.xml", "<?xml version=\"1.0\"?>\n<config>\n  <netaddr> 3 </netaddr>\n"
                + "  <other><netaddrv2>9</netaddrv2></other>\n</config>");
        XmlConfigCache config = new XmlConfigCache(path, context);
        assertEquals(3, config.getInt("netaddr", 0));
        assertEquals(0, config.getInt("netaddrv2", 0));
    }

    @Test
    public void aMissingFileOrNonNumericValueGivesTheDefault() throws Exception {
        assertEquals(7, new XmlConfigCache(context.getExternalFilesDir(null) + "/none.xml", context).getInt("netaddr", 7));
        String text = write("text.xml", "<config><netaddr>two</netaddr></config>");
        assertEquals(1, new XmlConfigCache(text, context).getInt("netaddr", 1));
    }
}
