package com.cmcm.onionlive.ui.interest;

import static com.cmcm.onionlive.ui.AppDriver.account;
import static com.cmcm.onionlive.ui.AppDriver.broadcast;
import static com.cmcm.onionlive.ui.AppDriver.idleUntil;
import static com.cmcm.onionlive.ui.AppDriver.launch;
import static com.cmcm.onionlive.ui.AppDriver.servers;
import static com.cmcm.onionlive.ui.AppDriver.signIn;
import static com.cmcm.onionlive.ui.AppDriver.texts;
import static com.cmcm.onionlive.ui.AppDriver.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import com.cmcm.cloud.user.core.login.UserInfo;
import com.cmcm.ksy.net.KsyCreateLiveResponse;
import com.cmcm.onionlive.R;
import com.cmcm.onionlive.ui.activity.InteractionActivity;
import com.cmcm.onionlive.ui.adapter.InterestAdapter;
import com.cmcm.onionlive.ui.interaction.LiveExceptionDetector;
import com.cmcm.onionlive.ui.interaction.LiveExceptionInfo;
import com.cmcm.onionlive.ui.interaction.LiveInteraction;
import com.cmcm.onionlive.ui.interaction.MainInteraction;
import com.cmcm.onionlive.ui.model.RoomListItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * J2: a signed-in user opens the app and the home page lists the live and the recorded rooms that
 * the server holds, under the banner, and picks up a new room at the next automatic refresh; a
 * broadcast the app lost is offered again.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @Test
    public void homeListsLiveAndRecordedRoomsUnderTheBannerAndRefreshes() throws Exception {
        servers();
        UserInfo anna = account("home-anna", "Anna Home");
        UserInfo ben = account("home-ben", "Ben Home");
        broadcast(anna, "Home replay one", true);
        broadcast(ben, "Home replay two", true);
        broadcast(anna, "Home live one", false);
        broadcast(ben, "Home live two", false);
        signIn("home-vera", "Vera Home");

        final InteractionActivity activity = launch();
        assertTrue(top(activity) instanceof MainInteraction);
        final RecyclerView list = (RecyclerView) top(activity).contentView.findViewById(R.id.listview);
        final InterestAdapter adapter = (InterestAdapter) list.getAdapter();
        idleUntil("the four rooms", () -> names(adapter).containsAll(java.util.Arrays.asList(
                "Home live one", "Home live two", "Home replay one", "Home replay two")));

        // Live rooms come first, newest first, then the recorded ones.
        List<String> names = names(adapter);
        assertTrue(names.indexOf("Home live two") < names.indexOf("Home live one"));
        assertTrue(names.indexOf("Home live one") < names.indexOf("Home replay two"));
        assertEquals(names.indexOf("Home replay two") + 1, names.indexOf("Home replay one"));

        List<String> row = row(list, adapter, "Home live two");
        assertTrue(row.toString(), row.contains("LIVE") && row.contains("Ben Home"));
        row = row(list, adapter, "Home replay one");
        assertTrue(row.toString(), row.contains("Replay") && row.contains("Anna Home"));

        list.scrollToPosition(0);
        idleUntil("the banner picture", () -> {
            RecyclerView.ViewHolder header = list.findViewHolderForAdapterPosition(0);
            return header != null
                    && ((ImageView) header.itemView.findViewById(R.id.banner)).getDrawable() instanceof BitmapDrawable;
        });

        broadcast(ben, "Home live three", false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        idleUntil("the room made after the first load", () -> names(adapter).contains("Home live three"));
    }

    @Test
    public void anInterruptedBroadcastIsOfferedAgainAndResumesInTheSameRoom() throws Exception {
        servers();
        UserInfo rosa = signIn("home-rosa", "Rosa Resume");
        KsyCreateLiveResponse room = broadcast(rosa, "Rosa walks on", false);
        // As the broadcast screen records it when the broadcast starts; the app then went away.
        LiveExceptionDetector.saveInfo(RuntimeEnvironment.getApplication(),
                new LiveExceptionInfo(room.getRoomId(), "Rosa walks on"));

        final InteractionActivity activity = launch();
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(texts(prompt.getWindow().getDecorView()).contains(
                "Your last broadcast was interrupted. Do you want to continue it?"));
        prompt.findViewById(R.id.bottom_btn_right).performClick();
        idleUntil("the broadcast screen", () -> top(activity) instanceof LiveInteraction);

        Intent resumed = top(activity).intent;
        assertEquals(room.getRoomId(), resumed.getStringExtra("room_id"));
        assertEquals("Rosa walks on", resumed.getStringExtra("room_name"));
        assertEquals(room.getUpLiveUrl(), resumed.getStringExtra("live_url"));
        assertEquals(room.getShareUrl(), resumed.getStringExtra("share_url"));
        assertEquals(room.getSocketUrl(), resumed.getStringExtra("socket_url"));
        assertEquals(room.getVid(), resumed.getStringExtra("vdoid"));
    }

    private static List<String> names(InterestAdapter adapter) {
        List<String> names = new ArrayList<String>();
        for (RoomListItem item : adapter.getDataList()) {
            names.add(item.getRoom().description);
        }
        return names;
    }

    /** The texts of the room's row, scrolled into view. */
    private static List<String> row(RecyclerView list, InterestAdapter adapter, String name) {
        final int position = names(adapter).indexOf(name) + (adapter.hasHeader() ? 1 : 0);
        list.scrollToPosition(position);
        idleUntil("row " + name, () -> list.findViewHolderForAdapterPosition(position) != null);
        return texts(list.findViewHolderForAdapterPosition(position).itemView);
    }
}
