/*
 * Gathers the steps the interaction tests repeat: preparing the device, opening the go-live page,
 * going live, moving the main looper's clock, and reading dialogs, popups, the clipboard and the
 * camera. After each tap, the new page is found through top(activity), waiting with idleUntil
 * until the expected page type is on top before casting. The camera in use is reached through two
 * private fields named streamer, first the app's object and then the library's KSYStreamer, read
 * by reflection. Renaming either field breaks openGoLive, camera and openCamera. HeartCounter and
 * Viewer observe the like overlay and a chat room from outside the app's pages.
 */
package com.cmcm.onionlive.ui.interaction;

import static com.cmcm.onionlive.ui.AppDriver.idle;
import static com.cmcm.onionlive.ui.AppDriver.idleUntil;
import static com.cmcm.onionlive.ui.AppDriver.texts;
import static com.cmcm.onionlive.ui.AppDriver.top;
import static com.ralviria.recordlib.service.core.StreamerCamera.previewing;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.cmcm.msg.ChatClient;
import com.cmcm.msg.MessageListener;
import com.cmcm.msg.model.BaseMessage;
import com.cmcm.msg.model.ChatMessage;
import com.cmcm.onionlive.R;
import com.cmcm.onionlive.ui.activity.InteractionActivity;
import com.cmcm.onionlive.ui.widget.HeartView;
import com.ralviria.recordlib.service.core.KSYStreamer;
import com.ralviria.recordlib.service.core.StreamerCamera;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import standin.recorder.ShadowFFmpegRecorder;

/**
 * The device and the steps of the broadcast jobs as a user takes them: a phone with a back and a
 * front camera whose use the user has allowed, and going live from the home page's footer.
 */
final class LiveDriver {
    /**
     * Holds only static helpers and nested classes, so it is never instantiated.
     */
    private LiveDriver() {
    }

    /** Two cameras, both allowed, and a fresh encoder stand-in. */
    static void phone() {
        ShadowFFmpegRecorder.reset();
        StreamerCamera.addCameras();
        Application app = RuntimeEnvironment.getApplication();
        // Granted on the application's shadow before any page starts, so permission checks made by
        // pages launched later see both as allowed.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
    }

    /** Taps "go live" in the home page's footer and waits for the title page's camera. */
    static VideoTitleEditInteraction openGoLive(final InteractionActivity activity) {
        // iv_live is the footer's go-live button on the home page.
        activity.findViewById(R.id.iv_live).performClick();
        idleUntil("the go-live page", () -> top(activity) instanceof VideoTitleEditInteraction);
        final VideoTitleEditInteraction page = (VideoTitleEditInteraction) top(activity);
        // The condition is rechecked until the library streamer held by the page has a previewing
        // camera. If the page declares no field named streamer, field throws an AssertionError at
        // once instead of waiting.
        idleUntil("the camera preview", () -> previewing(StreamerCamera.of(streamer(field(page, "streamer")))));
        // The title page must open the front camera, read from the id Robolectric recorded for the
        // last camera opened.
        assertEquals(StreamerCamera.FRONT, ShadowCamera.getLastOpenedCameraId());
        return page;
    }

    /**
     * Sets the whole title in one call rather than key by key, so listeners on the field see a
     * single change to the final text.
     */
    static void typeTitle(VideoTitleEditInteraction page, String title) {
        EditText field = (EditText) page.contentView.findViewById(R.id.edit_text);
        field.setText(title);
    }

    /**
     * Goes live from the home page with WeChat sharing turned off, and waits until the stream to
     * the room's push url is open.
     */
    static LiveInteraction goLive(final InteractionActivity activity, String title) {
        VideoTitleEditInteraction page = openGoLive(activity);
        // The friend button starts selected, as GoLiveTest shows, so one click here turns sharing
        // off. Clicking it a second time would select it again.
        page.contentView.findViewById(R.id.btn_wechat_friend).performClick();
        typeTitle(page, title);
        page.contentView.findViewById(R.id.btn_start).performClick();
        idleUntil("the live page", () -> top(activity) instanceof LiveInteraction);
        final LiveInteraction live = (LiveInteraction) top(activity);
        // Unlike GoLiveTest, this waits only for a started recorder and does not compare its URL
        // with the room's push url.
        idleUntil("the stream", () -> ShadowFFmpegRecorder.latest() != null && ShadowFFmpegRecorder.latest().isStarted());
        return live;
    }

    /** Lets the app's clock run on by this much. */
    static void passTime(Duration duration) {
        // Advances the main looper's clock and runs what falls due; for example,
        // Duration.ofSeconds(3) runs every delayed post scheduled up to three seconds ahead.
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    /**
     * Lets the app's clock run on, half a second at a time, until the condition holds: for what
     * the app does on a timer after an answer from a server.
     */
    static void waitUntil(String what, final BooleanSupplier condition) {
        // Each failed check moves the clock on by 500 ms. For a timer due at 1.2 s: the first
        // check fails and the clock goes to 0.5 s, the second fails and it goes to 1.0 s, the
        // third fails and it goes to 1.5 s, where the timer has fired, so the fourth check holds.
        idleUntil(what, () -> {
            if (condition.getAsBoolean()) {
                return true;
            }
            passTime(Duration.ofMillis(500));
            return false;
        });
    }

    /** The camera the live page streams from, once it is previewing. */
    static Camera camera(final LiveInteraction live) {
        // Waits for a previewing camera, then looks it up again, because openCamera resolves the
        // fields anew on every call.
        idleUntil("the live camera", () -> previewing(openCamera(live)));
        return openCamera(live);
    }

    /** The camera the live page has open now, or null. */
    static Camera openCamera(LiveInteraction live) {
        // The live page keeps the app's streamer in its controller, not in the page itself.
        return StreamerCamera.of(streamer(field(live.controller, "streamer")));
    }

    /** The latest dialog, shown. */
    static Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Fails the test if no dialog has been created or the latest one is not showing.
        assertTrue(dialog != null && dialog.isShowing());
        return dialog;
    }

    /** Whether the latest dialog is showing, with this text among its texts. */
    static boolean dialogShows(String text) {
        Dialog shown = ShadowDialog.getLatestDialog();
        // Unlike dialog(), this returns false rather than failing, so it can serve as a waiting
        // condition.
        return shown != null && shown.isShowing() && texts(shown.getWindow().getDecorView()).contains(text);
    }

    /** Taps the top bar's exit and confirms. */
    static void endLive(final LiveInteraction live) {
        live.contentView.findViewById(R.id.btn_exit).performClick();
        // bottom_btn_right is the confirming button of the exit dialog; idle() then lets the
        // ending work run.
        dialog().findViewById(R.id.bottom_btn_right).performClick();
        idle();
    }

    /** The text on the clipboard. */
    static String clipboard() {
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = clipboard.getPrimaryClip();
        // Returns null for an empty clipboard. Only the first item is read, and String.valueOf
        // turns an item with no text into "null".
        return clip == null ? null : String.valueOf(clip.getItemAt(0).getText());
    }

    /** The latest popup window, or null. */
    static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /**
     * Counts the hearts the like overlay lets rise over the page; each one leaves again when its
     * animation ends.
     */
    static final class HeartCounter implements ViewGroup.OnHierarchyChangeListener {
        /**
         * Only ever grows, because removals are not subtracted; it is the number of hearts added
         * since the counter was attached.
         */
        int count;

        HeartCounter(ViewGroup page) {
            // setOnHierarchyChangeListener replaces any listener the group already had, so only
            // one counter can watch a group at a time.
            page.setOnHierarchyChangeListener(this);
        }

        @Override
        public void onChildViewAdded(View parent, View child) {
            if (child instanceof HeartView) {
                count++;
            }
        }

        @Override
        public void onChildViewRemoved(View parent, View child) {
        }
    }

    /**
     * A chat client in a room, a viewer's or, with anchor, the anchor's; it is open once made and
     * keeps the chat lines it receives.
     */
    static final class Viewer implements MessageListener {
        final ChatClient chat;
        /**
         * A copy-on-write list lets the test read the lines while the listener appends to them
         * from whichever thread delivers the messages.
         */
        final List<String> lines = new CopyOnWriteArrayList<String>();
        /**
         * Released once by onOpen; the constructor waits on it.
         */
        private final CountDownLatch open = new CountDownLatch(1);

        Viewer(String chatUrl, boolean anchor) throws InterruptedException {
            chat = new ChatClient(chatUrl);
            chat.setListener(this);
            chat.connectAsAnchor(anchor);
            // The listener is set before connecting, so onOpen cannot be missed. If no open
            // arrives within ten seconds, await returns false and the assertion fails.
            assertTrue(open.await(10, TimeUnit.SECONDS));
        }

        @Override
        public void onOpen() {
            open.countDown();
        }

        @Override
        public void onMessage(BaseMessage message) {
            // Only ChatMessage content is kept; every other BaseMessage is dropped.
            if (message instanceof ChatMessage) {
                lines.add(((ChatMessage) message).getContent());
            }
        }

        @Override
        public void onError(Exception error) {
        }

        @Override
        public void onClose() {
        }
    }

    /**
     * The recorder library's streamer behind one of the app's: the go-live page and the live
     * page's controller hold the app's streamer, which holds the library's. None of them offers
     * it, so it is read from their fields.
     */
    private static KSYStreamer streamer(Object appStreamer) {
        // A null app streamer passes through as null instead of failing in field.
        return appStreamer == null ? null : (KSYStreamer) field(appStreamer, "streamer");
    }

    private static Object field(Object owner, String name) {
        // Walks from the runtime class up through its superclasses, so a field declared higher up
        // is still found. If several classes declare the name, the nearest one wins.
        for (Class<?> type = owner.getClass(); type != null; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(owner);
            } catch (NoSuchFieldException e) {
                // declared further up
            } catch (IllegalAccessException e) {
                // An access failure after setAccessible(true) fails the test instead of being
                // skipped.
                throw new AssertionError(e);
            }
        }
        // Reached only when no class in the chain declares the name.
        throw new AssertionError("no field " + name + " in " + owner.getClass());
    }
}
