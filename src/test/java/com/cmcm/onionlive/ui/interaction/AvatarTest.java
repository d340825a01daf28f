/*
 * Checks the avatar flow from tap to server. pickPicture opens the own page, chooses the first
 * dialog item, answers the resulting pick intent with a generated 300 by 200 red picture, and
 * leaves the activity on the crop page. The first test confirms the crop and checks that the bytes
 * written to FilePaths.tmpImagePath are exactly the bytes served at the face url the server then
 * returns. The second test blocks that path with a folder and expects neither a toast nor a face
 * url.
 */
package com.cmcm.onionlive.ui.interaction;

import static com.cmcm.onionlive.ui.AppDriver.answerPicker;
import static com.cmcm.onionlive.ui.AppDriver.idle;
import static com.cmcm.onionlive.ui.AppDriver.idleUntil;
import static com.cmcm.onionlive.ui.AppDriver.launch;
import static com.cmcm.onionlive.ui.AppDriver.servers;
import static com.cmcm.onionlive.ui.AppDriver.signIn;
import static com.cmcm.onionlive.ui.AppDriver.token;
import static com.cmcm.onionlive.ui.AppDriver.top;
import static com.cmcm.onionlive.ui.AppDriver.uid;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.os.Environment;

import com.cmcm.cloud.user.core.login.UserInfo;
import com.cmcm.ksy.KsyLiveApi;
import com.cmcm.onionlive.R;
import com.cmcm.onionlive.login.sdk.kbackup.common.FilePaths;
import com.cmcm.onionlive.ui.activity.InteractionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

/**
 * On the own page the user taps the avatar, picks a picture from the gallery, and the crop is
 * uploaded and registered: the server then serves it as the user's avatar.
 */
@RunWith(RobolectricTestRunner.class)
public class AvatarTest {

    @Test
    public void aPickedPictureIsCroppedUploadedAndServedAsTheAvatar() throws Exception {
        servers();
        UserInfo ava = signIn("avatar-ava", "Ava Avatar");
        InteractionActivity activity = pickPicture();

        activity.findViewById(R.id.ok).performClick();
        // The test waits for the crop page to give way to the own page before it reads the toast
        // and the file.
        idleUntil("the page closed", () -> top(activity) instanceof MeInteraction);
        assertEquals("Avatar updated", ShadowToast.getTextOfLatestToast());
        byte[] crop = Files.readAllBytes(new File(FilePaths.tmpImagePath).toPath());
        assertTrue(crop.length > 0);
        // The local crop must match the served avatar byte for byte, so any change to the bytes
        // between the file and the server fails here.
        assertArrayEquals(crop, get(KsyLiveApi.getUserInfo(uid(ava), token(ava), uid(ava)).getFaceUrl()));
    }

    @Test
    public void aCropThatCannotBeSavedIsNotUploaded() throws Exception {
        servers();
        UserInfo otto = signIn("avatar-otto", "Otto Avatar");
        // The crop's file cannot be written: a folder stands at its path.
        new File(FilePaths.tmpImagePath).delete();
        // mkdirs must succeed, or the path would not be blocked and the test would prove nothing.
        assertTrue(new File(FilePaths.tmpImagePath).mkdirs());
        try {
            InteractionActivity activity = pickPicture();
            // Reset drops toasts from the earlier steps, so the null check below sees only what
            // the confirm produced.
            ShadowToast.reset();
            activity.findViewById(R.id.ok).performClick();
            idleUntil("the page closed", () -> top(activity) instanceof MeInteraction);
            assertNull(ShadowToast.getLatestToast());
            // No face url means nothing was registered for the user.
            assertNull(KsyLiveApi.getUserInfo(uid(otto), token(otto), uid(otto)).getFaceUrl());
        } finally {
            // File.delete removes a folder only when it is empty, which holds here because nothing
            // could be written into it; this frees the path for later tests.
            new File(FilePaths.tmpImagePath).delete();
        }
    }

    /** From the footer's own page: the avatar, the gallery item, and a picture made for it. */
    private static InteractionActivity pickPicture() throws Exception {
        // Storage is marked mounted before the activity starts, so the whole flow sees it mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        InteractionActivity activity = launch();
        activity.findViewById(R.id.iv_me).performClick();
        idle();
        top(activity).contentView.findViewById(R.id.iv_user_face).performClick();
        // Item 0 of the avatar dialog must start a pick intent, which the assertion confirms.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, picker.getAction());

        answerPicker(activity, picker, "picked.png", 300, 200, Color.RED);
        idle();
        // The picked picture opens the crop page on top.
        assertTrue(top(activity) instanceof UserAvatarInteraction);
        return activity;
    }

    private static byte[] get(String url) throws Exception {
        InputStream in = new URL(url).openStream();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // Copies the body in 4096-byte chunks until read returns -1 at the end of the stream.
        for (int n; (n = in.read(buffer)) != -1; ) {
            bytes.write(buffer, 0, n);
        }
        in.close();
        return bytes.toByteArray();
    }
}
