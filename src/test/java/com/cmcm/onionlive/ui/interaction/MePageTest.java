/*
 * Exercises the user page, opened both from the home footer and from a search result. The first
 * test records two broadcasts, then checks the name, ID and gender icon. It deletes one video
 * through its popup menu and a confirm dialog, renames the user through the edit dialog, and opens
 * the remaining video. Each change is checked on the server through KsyLiveApi as well as on
 * screen. The second test fills the own page's list first, then opens another user's page and
 * checks that none of those rows carry over. Video counts subtract the list's footer views,
 * because the adapter's count includes them.
 */
package com.cmcm.onionlive.ui.interaction;

import static com.cmcm.onionlive.ui.AppDriver.account;
import static com.cmcm.onionlive.ui.AppDriver.broadcast;
import static com.cmcm.onionlive.ui.AppDriver.idle;
import static com.cmcm.onionlive.ui.AppDriver.idleUntil;
import static com.cmcm.onionlive.ui.AppDriver.idleUntilTasksDone;
import static com.cmcm.onionlive.ui.AppDriver.launch;
import static com.cmcm.onionlive.ui.AppDriver.servers;
import static com.cmcm.onionlive.ui.AppDriver.signIn;
import static com.cmcm.onionlive.ui.AppDriver.texts;
import static com.cmcm.onionlive.ui.AppDriver.token;
import static com.cmcm.onionlive.ui.AppDriver.top;
import static com.cmcm.onionlive.ui.AppDriver.uid;
import static com.cmcm.onionlive.ui.interaction.LiveDriver.popup;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cmcm.cloud.user.core.login.UserInfo;
import com.cmcm.ksy.KsyLiveApi;
import com.cmcm.onionlive.R;
import com.cmcm.onionlive.ui.activity.InteractionActivity;
import com.cmcm.onionlive.ui.model.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

/**
 * The signed-in user opens the own page from the footer: the profile and both recorded videos
 * come from the server; one video is deleted through its menu, the user is renamed (an empty name
 * is refused), and a video opens the player. A found user's page shows that user's videos and
 * count, not the ones kept from the own page.
 */
@RunWith(RobolectricTestRunner.class)
public class MePageTest {

    @Test
    public void ownPageShowsProfileAndVideosDeletesOneAndRenames() throws Exception {
        servers();
        UserInfo mia = signIn("me-mia", "Mia Me");
        // Both broadcasts exist on the server before launch, so the page's first load can find
        // them.
        broadcast(mia, "Morning run", true);
        broadcast(mia, "Evening ride", true);
        InteractionActivity activity = launch();

        activity.findViewById(R.id.iv_me).performClick();
        idle();
        // A single idle() is enough for the footer's iv_me tap to bring the user page on top.
        assertTrue(top(activity) instanceof MeInteraction);
        final View page = top(activity).contentView;
        final ListView list = (ListView) page.findViewById(R.id.list_view);
        // The count here includes footer views. For example, two videos with one footer give a
        // count of 3, and 3 - 1 = 2 rows.
        idleUntil("both videos", () -> list.getAdapter().getCount() - list.getFooterViewsCount() == 2);
        TextView name = (TextView) page.findViewById(R.id.myvideo_user_name);
        assertEquals("Mia Me", name.getText().toString());
        // The display id appears with an "ID:" prefix among the page's texts.
        assertTrue(texts(page).contains("ID:" + mia.getDisplayId()));
        // The server's gender 1 is shown as male, as on every other user's page.
        assertEquals(R.drawable.onionlive_my_male_ico,
                shadowOf(name.getCompoundDrawables()[2]).getCreatedFromResId());

        // Delete the older video through its menu, which also offers sharing.
        View row = row(list, "Morning run");
        // Each row's btn_more opens the menu; popup() then returns it as the latest popup window.
        row.findViewById(R.id.btn_more).performClick();
        ViewGroup menu = (ViewGroup) popup().getContentView();
        assertEquals(Arrays.asList("Delete", "Share"), texts(menu));
        // The first child is Delete, by the order asserted just above, so changing the menu's
        // order breaks this index.
        menu.getChildAt(0).performClick();
        // The right button of the confirm dialog carries out the deletion.
        ShadowDialog.getLatestDialog().findViewById(R.id.bottom_btn_right).performClick();
        idleUntil("one video left", () -> list.getAdapter().getCount() - list.getFooterViewsCount() == 1);
        // The server's room list is read with the user's own uid as the target, so it reflects the
        // deletion independently of the page.
        assertEquals(1, KsyLiveApi.getUserRoomList(uid(mia), token(mia), uid(mia)).getRooms().size());
        assertEquals("Evening ride", KsyLiveApi.getUserRoomList(uid(mia), token(mia), uid(mia)).getRooms().get(0).getRoomName());

        // An empty nickname is refused; a new one reaches the server and the page.
        rename(page, "");
        // The refusal shows as a toast immediately after the idle in rename.
        assertEquals("Could not update your nickname", ShadowToast.getTextOfLatestToast());
        rename(page, "Mia Renamed");
        // The name view changes only after the server answers, so the test waits instead of
        // checking at once.
        idleUntil("the new name", () -> "Mia Renamed".equals(name.getText().toString()));
        assertEquals("Mia Renamed", KsyLiveApi.getUserInfo(uid(mia), token(mia), uid(mia)).getNickname());

        // Tapping the remaining row must open the player page.
        row(list, "Evening ride").performClick();
        idle();
        assertTrue(top(activity) instanceof RecordedVideoPlayInteraction);
    }

    @Test
    public void aFoundUsersPageShowsNoneOfTheOwnVideosSeenBefore() throws Exception {
        servers();
        UserInfo olga = account("me-olga", "Olga Other");
        UserInfo max = signIn("me-max", "Max Me");
        broadcast(max, "Max at noon", true);
        InteractionActivity activity = launch();
        activity.findViewById(R.id.iv_me).performClick();
        idle();
        final ListView own = (ListView) top(activity).contentView.findViewById(R.id.list_view);
        idleUntil("the own video", () -> own.getAdapter().getCount() - own.getFooterViewsCount() == 1);
        // Backs out of the own page, so the found user's page is opened from the home page.
        activity.onBackPressed();

        // Olga, who has no videos, as a search result opens her page.
        User found = new User();
        // The User is built with only its id and name set, as a search result would supply.
        found.id = uid(olga);
        found.name = "Olga Other";
        // The found user is passed straight to MeInteraction.launch; the 2 is passed as it stands.
        MeInteraction.launch(activity, 2, found);
        // Lets the page's loading tasks finish, so the counts below are final rather than not yet
        // filled.
        idleUntilTasksDone();
        View page = top(activity).contentView;
        assertTrue(texts(page).contains("Olga Other"));
        // A user with no videos shows the label "0 likes".
        assertEquals("0 likes", ((TextView) page.findViewById(R.id.myvideo_user_like_cnt)).getText().toString());
        ListView list = (ListView) page.findViewById(R.id.list_view);
        // No rows kept from Max's page may appear on Olga's.
        assertEquals(0, list.getAdapter().getCount() - list.getFooterViewsCount());
    }

    private static void rename(View page, String nickname) {
        // tv_edit opens the nickname dialog, which is then taken as the latest dialog.
        page.findViewById(R.id.tv_edit).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_input)).setText(nickname);
        dialog.findViewById(R.id.bottom_btn_right).performClick();
        // Lets the update and its toast or answer run before the caller checks them.
        idle();
    }

    /** The row of the video with this title. */
    private static View row(ListView list, String title) {
        // Only the rows laid out as children are searched, so a row scrolled out of view is not
        // found.
        for (int i = 0; i < list.getChildCount(); i++) {
            List<String> texts = texts(list.getChildAt(i));
            if (texts.contains(title)) {
                return list.getChildAt(i);
            }
        }
        // Fails the test when no visible row shows the title.
        throw new AssertionError("no row " + title);
    }
}
