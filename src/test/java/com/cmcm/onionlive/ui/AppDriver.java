/*
 * Gives UI tests one place to set up and drive the app. servers() starts the local server and
 * rebuilds the URLs. The account helpers log in over WeChat, set a nickname on the server and can
 * store the user on the device. broadcast creates rooms through KsyLiveApi, and launchController
 * builds the launcher activity from the manifest's launch intent. Waiting is done by idleUntil,
 * which runs the main looper and polls a condition until it holds or the timeout fails the test;
 * the remaining helpers read the home list, banner and visible texts.
 */
package com.cmcm.onionlive.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cmcm.cloud.user.core.login.UserInfo;
import com.cmcm.ksy.KsyLiveApi;
import com.cmcm.ksy.net.KsyCreateLiveResponse;
import com.cmcm.onionlive.R;
import com.cmcm.onionlive.login.sdk.kbackup.signin.UserInfoStore;
import com.cmcm.onionlive.net.config.UrlConfig;
import com.cmcm.onionlive.ui.activity.InteractionActivity;
import com.cmcm.onionlive.ui.adapter.InterestAdapter;
import com.cmcm.onionlive.ui.controller.WeChatLoginHelper;
import com.cmcm.onionlive.ui.interaction.BaseInteraction;
import com.cmcm.onionlive.ui.model.RoomListItem;
import com.cmcm.onionlive.utils.CustomAsyncTask;
import com.cmcm.onionlive.wxapi.WXEntryActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import standin.server.StandInServer;

/**
 * Drives the app as a user does, against the in-process stand-ins: accounts made through the
 * WeChat login's server call, rooms made through the live API, the launcher activity built as
 * the system starts it, and the main looper run until what the user waits for is on screen.
 */
public final class AppDriver {
    /**
     * Twenty seconds; if an idleUntil condition has not held by then, the test fails with the name
     * of what it waited for.
     */
    private static final long TIMEOUT_MS = 20000;

    /**
     * Never instantiated; every helper is static.
     */
    private AppDriver() {
    }

    /** The HTTP and chat stand-ins, started once; the app's URLs point at them. */
    public static StandInServer servers() throws IOException {
        StandInServer server = StandInServer.start();
        UrlConfig.initUrls();
        return server;
    }

    /** An account as the WeChat login makes it on the server, under this nickname. */
    public static UserInfo account(String weChatCode, String nickname) {
        UserInfo user = weChatLogin(weChatCode);
        // The nickname is set both on the server and on the local UserInfo, so the two agree
        // without logging in again.
        KsyLiveApi.updateNickname(uid(user), token(user), nickname);
        user.setDisplayName(nickname);
        return user;
    }

    /** The account the server's WeChat login answers for this code, as the login flow asks for it. */
    public static UserInfo weChatLogin(String weChatCode) {
        UserInfo user = new UserInfo();
        // Result code 0 is taken as success; any other code fails the test at once, so callers
        // always get a filled UserInfo.
        assertEquals(0, WeChatLoginHelper.loginWithWeChatCode(user, weChatCode));
        return user;
    }

    /** Signs in on this device as the login flow does once the server has accepted the code. */
    public static UserInfo signIn(String weChatCode, String nickname) {
        UserInfo user = account(weChatCode, nickname);
        // account alone leaves nothing on the device; this step writes the user into UserInfoStore
        // through saveUserInfo.
        UserInfoStore.getInstance(RuntimeEnvironment.getApplication()).saveUserInfo(user);
        return user;
    }

    public static String uid(UserInfo user) {
        return user.getCmuid();
    }

    public static String token(UserInfo user) {
        return user.getToken();
    }

    /** A broadcast of this anchor, live; with ended, already over and in the recorded list. */
    public static KsyCreateLiveResponse broadcast(UserInfo anchor, String title, boolean ended) {
        // The other createLiveRoom arguments are fixed, and every step asserts error 0 so a
        // failing call stops the test where it happened.
        KsyCreateLiveResponse room = KsyLiveApi.createLiveRoom(uid(anchor), token(anchor), "123", title, "Riverside");
        assertEquals(0, room.getError());
        assertEquals(0, KsyLiveApi.startPublish(uid(anchor), token(anchor), room.getRoomId(), room.getVid()).getError());
        // An ended room is first published and then stopped, so it has been live once before it
        // ends.
        if (ended) {
            assertEquals(0, KsyLiveApi.stopPublish(uid(anchor), token(anchor), room.getRoomId(), room.getVid()).getError());
        }
        return room;
    }

    /** The manifest's launcher activity, created, started and resumed. */
    public static InteractionActivity launch() throws ClassNotFoundException {
        return (InteractionActivity) launchController().get();
    }

    /**
     * The manifest's launcher activity, created, started and resumed, under its controller (so a
     * test can send the app to the background), with what its start loads delivered: a result
     * still on its way when a test ends would reach the next test's main thread.
     */
    public static ActivityController<? extends Activity> launchController() throws ClassNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The class comes from the launch intent's component, so whichever activity the manifest
        // marks as launcher gets built; asSubclass throws ClassCastException if it is not an
        // Activity.
        Class<? extends Activity> launcher = Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class);
        // Robolectric's setup() takes the activity through create, start and resume before it is
        // returned.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(launcher, intent).setup();
        idleUntilTasksDone();
        return controller;
    }

    /** Hands the WeChat stand-in's answer to the app, as the system starts WXEntryActivity. */
    public static void returnFromWeChat() {
        // getNextStartedActivity takes the oldest recorded start, so an unrelated activity started
        // earlier would be returned here and fail the assertion.
        Intent answer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertTrue(answer != null && WXEntryActivity.class.getName().equals(answer.getComponent().getClassName()));
        // Building WXEntryActivity with that exact intent, then idling, lets it pass the answer on
        // as it would when launched by the system.
        Robolectric.buildActivity(WXEntryActivity.class, answer).setup();
        idle();
    }

    /**
     * Runs the tasks already due on the main looper; work that worker threads post later needs
     * another call.
     */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main looper, which delivers what the worker threads and sockets post to it, until
     * the condition holds.
     */
    public static void idleUntil(String what, BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + TIMEOUT_MS;
        while (true) {
            // Idling comes before each check so anything a worker thread has posted is delivered
            // before the condition reads the state.
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // The deadline is tested only after a failed check, so a condition that holds on the
            // last pass still succeeds.
            if (System.currentTimeMillis() > deadline) {
                fail("timed out waiting for " + what);
            }
            try {
                // A 5 ms pause gives worker threads and sockets time to post more work without
                // spinning the loop.
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits until every task on the app's worker pool has run and its result is delivered. */
    public static void idleUntilTasksDone() {
        // The executor is cast to reach its counters; an executor of another kind would throw
        // ClassCastException here.
        final ThreadPoolExecutor pool = (ThreadPoolExecutor) CustomAsyncTask.EXECUTOR;
        idleUntil("the worker pool", new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                // All three must hold: for example, a task count of 5 with 4 completed keeps
                // waiting even when nothing is active and the queue is empty, which covers a task
                // between dequeue and start.
                return pool.getActiveCount() == 0 && pool.getQueue().isEmpty()
                        && pool.getCompletedTaskCount() == pool.getTaskCount();
            }
        });
        // One last idle delivers anything the final task posted to the main thread after the
        // counters settled.
        idle();
    }

    /**
     * Answers the picker the activity started with a picture of this size and colour, saved as a
     * PNG under this name in the activity's cache folder, and returns that file.
     */
    public static File answerPicker(Activity activity, Intent picker, String name, int width, int height, int color)
            throws IOException {
        // The file goes in the activity's cache directory, and an existing file of the same name
        // is overwritten.
        File picture = new File(activity.getCacheDir(), name);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        FileOutputStream out = new FileOutputStream(picture);
        // PNG is lossless, so the saved pixels keep exactly the given colour and size.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        // The stream is closed before the result is delivered, so the activity reads a complete
        // file.
        out.close();
        // The result is matched to the picker intent the activity started, with RESULT_OK and the
        // picture's file URI as data.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        return picture;
    }

    /** The titles of the rooms the home list holds, in its order. */
    public static List<String> roomNames(InterestAdapter adapter) {
        List<String> names = new ArrayList<String>();
        for (RoomListItem item : adapter.getDataList()) {
            names.add(item.getRoom().roomName);
        }
        return names;
    }

    /** The row of the room with this title in the home list, scrolled into view. */
    public static View roomRow(final RecyclerView list, String title) {
        InterestAdapter adapter = (InterestAdapter) list.getAdapter();
        // With a header, adapter position 0 is the header, so the room at list index 2 sits at
        // position 3.
        final int position = roomNames(adapter).indexOf(title) + (adapter.hasHeader() ? 1 : 0);
        list.scrollToPosition(position);
        // scrollToPosition only asks for a layout; the looper must run before a view holder exists
        // at that position.
        idleUntil("row " + title, () -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The home list's banner, once it shows its picture. */
    public static ImageView banner(final RecyclerView list) {
        // Only a BitmapDrawable counts as shown, so the wait lasts until the header row exists and
        // its banner view holds a bitmap.
        idleUntil("the banner picture", () -> {
            RecyclerView.ViewHolder header = list.findViewHolderForAdapterPosition(0);
            return header != null
                    && ((ImageView) header.itemView.findViewById(R.id.banner)).getDrawable() instanceof BitmapDrawable;
        });
        return (ImageView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.banner);
    }

    public static BaseInteraction top(InteractionActivity activity) {
        return activity.getTopInteraction();
    }

    /** The texts shown under this view, in layout order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<String>();
        collectTexts(view, texts);
        return texts;
    }

    private static void collectTexts(View view, List<String> texts) {
        // A view that is invisible or gone is skipped together with all its children, even a child
        // marked visible.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are left out; subclasses of TextView such as Button and EditText also
        // contribute their text.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Children are visited depth first in index order, which gives the layout order of the
            // result.
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }
}
