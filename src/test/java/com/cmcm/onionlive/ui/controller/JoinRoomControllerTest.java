package com.cmcm.onionlive.ui.controller;

import static com.cmcm.onionlive.ui.AppDriver.idle;
import static com.cmcm.onionlive.ui.AppDriver.launch;
import static com.cmcm.onionlive.ui.AppDriver.servers;
import static com.cmcm.onionlive.ui.AppDriver.signIn;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import com.cmcm.msg.model.BaseMessage;
import com.cmcm.onionlive.R;
import com.cmcm.onionlive.ui.activity.InteractionActivity;
import com.cmcm.onionlive.ui.widget.ForceSizeSurfaceView;
import com.cmcm.onionlive.ui.widget.LiveTopView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The viewer's room events by their type codes: STATUS (1), JOIN (2) and LEFT (6) each set the
 * viewer count from the room's user count (the top bar leaves out the anchor).
 */
@RunWith(RobolectricTestRunner.class)
public class JoinRoomControllerTest {

    @Test
    public void statusJoinAndLeftSetTheViewerCount() throws Exception {
        servers();
        signIn("types-tina", "Tina Types");
        InteractionActivity activity = launch();
        LiveTopView topView = new LiveTopView(activity);
        JoinRoomController controller = new JoinRoomController(activity);
        controller.setTopView(topView);
        controller.setVideoViews(new ForceSizeSurfaceView(activity), new View(activity));
        controller.setAnchorInfo("Anchor", "1");
        controller.attachVideo(null);
        MsgCenterHolder room = new MsgCenterHolder(activity, null);
        controller.setRoomListener(room);
        TextView viewers = (TextView) topView.findViewById(R.id.people);

        room.onMessage(BaseMessage.parse("{\"mtype\":\"STATUS\",\"room\":\"9\",\"usercnt\":3,"
                + "\"users\":[{\"cmuid\":\"1\"},{\"cmuid\":\"2\"},{\"cmuid\":\"3\"}]}"));
        idle();
        assertEquals("2", viewers.getText().toString());

        room.onMessage(BaseMessage.parse("{\"mtype\":\"JOIN\",\"room\":\"9\",\"usercnt\":4,\"user\":{\"cmuid\":\"4\"}}"));
        idle();
        assertEquals("3", viewers.getText().toString());

        room.onMessage(BaseMessage.parse("{\"mtype\":\"LEFT\",\"room\":\"9\",\"usercnt\":3,\"user\":{\"cmuid\":\"2\"}}"));
        idle();
        assertEquals("2", viewers.getText().toString());
    }
}
