/*
 * Checks two go-live rules on the title page that openGoLive opens. The first types a title at
 * least five characters past R.integer.video_title_max_len and expects the field cut to exactly
 * the limit, with the too-long toast. The second ends the session by signing the same account in
 * again, so that pressing start is refused with the token-invalid prompt. It dismisses the prompt,
 * cycles the activity through pause, stop, start and resume, and expects the same title page still
 * on top.
 */
package com.cmcm.onionlive.ui.interaction;

import static com.cmcm.onionlive.ui.AppDriver.account;
import static com.cmcm.onionlive.ui.AppDriver.idle;
import static com.cmcm.onionlive.ui.AppDriver.idleUntil;
import static com.cmcm.onionlive.ui.AppDriver.launch;
import static com.cmcm.onionlive.ui.AppDriver.launchController;
import static com.cmcm.onionlive.ui.AppDriver.servers;
import static com.cmcm.onionlive.ui.AppDriver.signIn;
import static com.cmcm.onionlive.ui.AppDriver.top;
import static com.cmcm.onionlive.ui.interaction.LiveDriver.dialog;
import static com.cmcm.onionlive.ui.interaction.LiveDriver.dialogShows;
import static com.cmcm.onionlive.ui.interaction.LiveDriver.openGoLive;
import static com.cmcm.onionlive.ui.interaction.LiveDriver.phone;
import static com.cmcm.onionlive.ui.interaction.LiveDriver.typeTitle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.widget.EditText;

import com.cmcm.onionlive.R;
import com.cmcm.onionlive.ui.activity.InteractionActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * The rules going live rests on: the title's length limit, and a room the server refused that
 * must not come back as a live page when the go-live page is shown again.
 */
@RunWith(RobolectricTestRunner.class)
public class GoLiveRulesTest {

    @Before
    public void setUp() {
        phone();
    }

    @Test
    public void aTitleLongerThanTheLimitIsCutWithANotice() throws Exception {
        servers();
        signIn("rules-tina", "Tina Anchor");
        InteractionActivity activity = launch();
        VideoTitleEditInteraction page = openGoLive(activity);
        int limit = activity.getResources().getInteger(R.integer.video_title_max_len);
        StringBuilder title = new StringBuilder();
        // The title is built from ten-letter blocks until it is at least limit + 5 long; a limit
        // of 30, for example, gives four blocks and 40 characters.
        while (title.length() < limit + 5) {
            title.append("abcdefghij");
        }

        typeTitle(page, title.toString());

        EditText field = (EditText) page.contentView.findViewById(R.id.edit_text);
        // Only the first limit characters remain in the field.
        assertEquals(title.substring(0, limit), field.getText().toString());
        assertEquals(activity.getString(R.string.video_title_edit_title_too_long), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aRefusedRoomIsNotOpenedWhenThePageIsShownAgain() throws Exception {
        servers();
        signIn("rules-rita", "Rita Anchor");
        ActivityController<? extends Activity> app = launchController();
        final InteractionActivity activity = (InteractionActivity) app.get();
        VideoTitleEditInteraction page = openGoLive(activity);
        // The same account signs in on another phone, so this one's session ends.
        account("rules-rita", "Rita Anchor");

        page.contentView.findViewById(R.id.btn_wechat_friend).performClick();
        typeTitle(page, "Refused room");
        page.contentView.findViewById(R.id.btn_start).performClick();
        // Start leads to the token-invalid prompt instead of a live page.
        idleUntil("the sign-in prompt", () -> dialogShows(activity.getString(R.string.dialog_token_invalid_title)));
        dialog().findViewById(R.id.bottom_btn_left).performClick();

        // A full background and return cycle is what would reopen a remembered room as a live
        // page.
        app.pause().stop().start().resume();
        idle();
        assertSame(page, top(activity));
        // The same title page object is on top, on a stack of two.
        assertEquals(2, activity.getStackSize());
    }
}
