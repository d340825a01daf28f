/*
 * Walks from the own page to settings and into feedback through openFeedback, which taps the first
 * settings row and returns the feedback page's content view. The form is refused with a toast
 * first for missing text, then for missing contact, before a category and a 120 by 200 blue
 * screenshot are added. Sent forms are read back from server.getFeedback() as maps of field name
 * to bytes. They are indexed from the count taken before the first send, so feedback already on
 * the server does not shift the positions. The long-press send is checked by unzipping its log
 * field.
 */
package com.cmcm.onionlive.ui.interaction;

import static com.cmcm.onionlive.ui.AppDriver.answerPicker;
import static com.cmcm.onionlive.ui.AppDriver.idle;
import static com.cmcm.onionlive.ui.AppDriver.idleUntil;
import static com.cmcm.onionlive.ui.AppDriver.launch;
import static com.cmcm.onionlive.ui.AppDriver.servers;
import static com.cmcm.onionlive.ui.AppDriver.signIn;
import static com.cmcm.onionlive.ui.AppDriver.top;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.cmcm.onionlive.R;
import com.cmcm.onionlive.ui.activity.InteractionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import standin.server.StandInServer;

/**
 * From the settings page the user sends feedback with a category, a text, a contact and a
 * screenshot (a form without text or contact is refused), then a long press on Send uploads the
 * zipped logs. The stand-in keeps what it receives.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {
    @Test
    public void feedbackWithAScreenshotReachesTheServerAndALongPressSendsTheLogs() throws Exception {
        StandInServer server = servers();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        signIn("feedback-fay", "Fay Feedback");
        InteractionActivity activity = launch();
        activity.findViewById(R.id.iv_me).performClick();
        idle();
        activity.findViewById(R.id.iv_title_right_btn).performClick();
        idle();
        View page = openFeedback(activity);
        // This count is taken before anything is sent, so the next form sent lands at this index.
        int received = server.getFeedback().size();

        page.findViewById(R.id.submit).performClick();
        // The first refusal is for the empty description, and the second, after the description is
        // set, is for the empty contact.
        assertEquals("Please describe the problem", ShadowToast.getTextOfLatestToast());
        ((EditText) page.findViewById(R.id.edit_des)).setText("The video stops after a minute");
        page.findViewById(R.id.submit).performClick();
        assertEquals("Please enter your contact details", ShadowToast.getTextOfLatestToast());
        ((EditText) page.findViewById(R.id.edit_connect)).setText("fay@example.org");
        ((Spinner) page.findViewById(R.id.category)).setSelection(1);

        page.findViewById(R.id.screenShotButton).performClick();
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        File screenshot = answerPicker(activity, picker, "screenshot.png", 120, 200, Color.BLUE);
        assertEquals(View.GONE, page.findViewById(R.id.screenShotTips).getVisibility());
        // Picking the screenshot hides the tips and sends nothing yet.
        assertEquals(received, server.getFeedback().size());

        page.findViewById(R.id.submit).performClick();
        idleUntil("the page closed", () -> top(activity) instanceof SettingInteraction);
        assertEquals("Thank you. Your feedback has been sent.", ShadowToast.getTextOfLatestToast());
        Map<String, byte[]> form = server.getFeedback().get(received);
        assertEquals("The video stops after a minute", text(form, "content"));
        assertEquals("fay@example.org", text(form, "contact"));
        // The spinner was set to position 1, and the form carries this category value for it.
        assertEquals("274", text(form, "auto_category"));
        assertEquals("1", text(form, "image_num"));
        // image_num is 1, and image_0 carries the picked file's bytes unchanged.
        assertArrayEquals(Files.readAllBytes(screenshot.toPath()), form.get("image_0"));

        // A long press on Send uploads the app's logs, zipped.
        File logs = new File(activity.getExternalFilesDir(null), "logs");
        logs.mkdirs();
        // A small log file gives the zip an entry to check.
        Files.write(new File(logs, "app.log").toPath(), "started".getBytes("UTF-8"));
        // The page is opened again, because the earlier send closed it.
        page = openFeedback(activity);
        page.findViewById(R.id.submit).performLongClick();
        idleUntil("the page closed", () -> top(activity) instanceof SettingInteraction);
        form = server.getFeedback().get(received + 1);
        assertEquals("AUTO_BACKUP_DEBUG", text(form, "content"));
        ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(form.get("log")));
        List<String> entries = new ArrayList<String>();
        for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
            entries.add(entry.getName());
        }
        // The log appears under a DEBUG folder in the zip, and the entry list is printed if the
        // assertion fails.
        assertTrue(entries.toString(), entries.contains("DEBUG/app.log"));
    }

    private static View openFeedback(InteractionActivity activity) {
        ListView settings = (ListView) top(activity).contentView.findViewById(R.id.setting_listview);
        // Row 0 of the settings list opens the feedback page.
        settings.performItemClick(settings.getChildAt(0), 0, 0);
        idle();
        assertTrue(top(activity) instanceof FeedbackInteraction);
        return top(activity).contentView;
    }

    private static String text(Map<String, byte[]> form, String name) throws Exception {
        // Fields are decoded as UTF-8; a missing field makes form.get return null, and new String
        // then throws.
        return new String(form.get(name), "UTF-8");
    }
}
