package com.cmcm.onionlive.ui.controller;

import static com.cmcm.onionlive.ui.AppDriver.account;
import static com.cmcm.onionlive.ui.AppDriver.idle;
import static com.cmcm.onionlive.ui.AppDriver.idleUntilTasksDone;
import static com.cmcm.onionlive.ui.AppDriver.launch;
import static com.cmcm.onionlive.ui.AppDriver.servers;
import static com.cmcm.onionlive.ui.AppDriver.signIn;
import static com.cmcm.onionlive.ui.AppDriver.top;
import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.widget.EditText;

import com.cmcm.onionlive.R;
import com.cmcm.onionlive.ui.activity.InteractionActivity;
import com.cmcm.onionlive.ui.interaction.SearchInteraction;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * One press of Enter in the search field searches once.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchControllerTest {
    private int deliveries;

    @Test
    public void enterSearchesOnce() throws Exception {
        servers();
        account("enter-olaf", "Olaf Enterkey");
        signIn("enter-emil", "Emil Presser");
        InteractionActivity activity = launch();
        SearchInteraction.start(activity);
        idle();
        EditText input = (EditText) top(activity).contentView.findViewById(R.id.search_key_value);
        RecyclerView results = (RecyclerView) top(activity).contentView.findViewById(R.id.search_result_list);
        results.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                deliveries++;
            }
        });

        input.setText("Enterkey");
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        idleUntilTasksDone();

        assertEquals(1, deliveries);
        assertEquals(1, results.getAdapter().getItemCount());
    }
}
