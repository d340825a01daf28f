/*
 * Drives the search page through the running app: it seeds accounts, signs in, opens search from
 * the home title's right button, and reads results from the title text of each bound row in the
 * result list. A data observer on the result adapter counts full data changes in the shared
 * deliveries field, so the test can tell how many times results were delivered for one Enter
 * press. All steps run in order on one page, so each later query replaces the previous results.
 */
package com.cmcm.onionlive.ui.interaction;

import static com.cmcm.onionlive.ui.AppDriver.account;
import static com.cmcm.onionlive.ui.AppDriver.idle;
import static com.cmcm.onionlive.ui.AppDriver.idleUntil;
import static com.cmcm.onionlive.ui.AppDriver.idleUntilTasksDone;
import static com.cmcm.onionlive.ui.AppDriver.launch;
import static com.cmcm.onionlive.ui.AppDriver.servers;
import static com.cmcm.onionlive.ui.AppDriver.signIn;
import static com.cmcm.onionlive.ui.AppDriver.texts;
import static com.cmcm.onionlive.ui.AppDriver.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.cmcm.cloud.user.core.login.UserInfo;
import com.cmcm.onionlive.R;
import com.cmcm.onionlive.ui.activity.InteractionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * From the home page's search icon, a user is found by nickname (Enter, which searches once)
 * and by id (the search button), an empty query is refused, and a found user's row opens that
 * user's page.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    /**
     * Counts onChanged calls on the result adapter. Only the observer registered below increments
     * it, and it starts at zero for each test instance.
     */
    private int deliveries;

    @Test
    public void findsUsersByNicknameAndByIdAndOpensTheirPage() throws Exception {
        servers();
        UserInfo olga = account("find-olga", "Olga Findme");
        account("find-otto", "Otto Findme");
        signIn("find-sam", "Sam Seeker");
        InteractionActivity activity = launch();

        activity.findViewById(R.id.iv_title_right_btn).performClick();
        idle();
        assertTrue(top(activity) instanceof SearchInteraction);
        View page = top(activity).contentView;
        EditText input = (EditText) page.findViewById(R.id.search_key_value);
        final RecyclerView results = (RecyclerView) page.findViewById(R.id.search_result_list);
        // Registered before any query so that every full data change is counted, from the first
        // search on. Range-specific notifications are not counted, because only onChanged is
        // overridden.
        results.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                deliveries++;
            }
        });

        input.setText("findme");
        // The key-down and key-up events are sent together, as a real key press would be. The
        // one-delivery check below shows the pair triggers a single search, not one per event.
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        idleUntil("two users by nickname", () -> names(results).size() == 2);
        assertTrue(names(results).toString(), names(results).contains("Olga Findme") && names(results).contains("Otto Findme"));
        // One press of Enter searches once.
        idleUntilTasksDone();
        // The test waits until all pending tasks finish, not just until two names appear. That
        // gives a second delivery the chance to show up before the count is checked.
        assertEquals(1, deliveries);
        assertEquals(2, results.getAdapter().getItemCount());

        // An all-digit query is an id: Olga's account id, as her page shows it.
        input.setText(olga.getDisplayId());
        // This search goes through the button, while the nickname search used Enter.
        page.findViewById(R.id.seach_btn).performClick();
        idleUntilTasksDone();
        idleUntil("one user by id", () -> names(results).size() == 1);
        assertEquals("Olga Findme", names(results).get(0));

        // An empty query is refused with a toast and leaves the previous result in place, so the
        // list still shows Olga.
        input.setText("");
        page.findViewById(R.id.seach_btn).performClick();
        assertEquals("搜索输入不能为空!", ShadowToast.getTextOfLatestToast());
        assertEquals("Olga Findme", names(results).get(0));

        // Tapping the first row opens that user's page. The name there loads asynchronously, so
        // the test waits for it.
        results.findViewHolderForAdapterPosition(0).itemView.performClick();
        idle();
        assertTrue(top(activity) instanceof MeInteraction);
        final View mePage = top(activity).contentView;
        idleUntil("Olga's page", () -> texts(mePage).contains("Olga Findme"));
    }

    /**
     * Collects the title texts of the rows, by adapter position. A row that is not laid out has no
     * view holder and is skipped, so the list can be shorter than the adapter count; that is why
     * callers wait on its size.
     */
    private static List<String> names(RecyclerView results) {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < results.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder row = results.findViewHolderForAdapterPosition(i);
            if (row != null) {
                names.addAll(texts(row.itemView.findViewById(R.id.search_item_title)));
            }
        }
        return names;
    }
}
