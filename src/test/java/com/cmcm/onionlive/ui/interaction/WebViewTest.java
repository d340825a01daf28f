/*
 * Follows the web page path from the home banner. The loaded address is matched against a pattern
 * built from the server address, the signed-in user's uid, and the added time and source
 * parameters. The page body is fetched directly to confirm the server serves it there. The web
 * view client's error, load, and link callbacks are invoked by hand. The share popup and clipboard
 * are reached through LiveDriver helpers, and the page's JavaScript interface is called directly
 * to open a recorded video.
 */
package com.cmcm.onionlive.ui.interaction;

import static com.cmcm.onionlive.ui.AppDriver.account;
import static com.cmcm.onionlive.ui.AppDriver.banner;
import static com.cmcm.onionlive.ui.AppDriver.broadcast;
import static com.cmcm.onionlive.ui.AppDriver.idle;
import static com.cmcm.onionlive.ui.AppDriver.idleUntil;
import static com.cmcm.onionlive.ui.AppDriver.launch;
import static com.cmcm.onionlive.ui.AppDriver.servers;
import static com.cmcm.onionlive.ui.AppDriver.signIn;
import static com.cmcm.onionlive.ui.AppDriver.top;
import static com.cmcm.onionlive.ui.AppDriver.uid;
import static com.cmcm.onionlive.ui.interaction.LiveDriver.clipboard;
import static com.cmcm.onionlive.ui.interaction.LiveDriver.popup;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;

import com.cmcm.cloud.user.core.login.UserInfo;
import com.cmcm.ksy.net.KsyCreateLiveResponse;
import com.cmcm.onionlive.R;
import com.cmcm.onionlive.ui.activity.InteractionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;
import java.util.regex.Pattern;

import standin.server.StandInServer;

/**
 * The home page's banner opens its page, served by the stand-in, in the web view; a failed
 * load offers a retry, links lead only to the page's own server, the share popup copies the link,
 * and the page's bridge opens the recorded video it names.
 */
@RunWith(RobolectricTestRunner.class)
public class WebViewTest {

    @Test
    public void theBannerOpensItsPageAndTheBridgeOpensARecordedVideo() throws Exception {
        StandInServer server = servers();
        // This recorded room is the one the page's bridge opens at the end, named by its share
        // link.
        KsyCreateLiveResponse room = broadcast(account("web-ann", "Ann Web"), "Bridge replay", true);
        UserInfo wes = signIn("web-wes", "Wes Web");
        final InteractionActivity activity = launch();
        final RecyclerView list = (RecyclerView) top(activity).contentView.findViewById(R.id.listview);
        banner(list).performClick();
        idle();
        assertTrue(top(activity) instanceof WebViewInteraction);
        assertEquals("Go live", ((TextView) activity.findViewById(R.id.tv_title_center)).getText().toString());

        View page = top(activity).contentView;
        WebView web = (WebView) page.findViewById(R.id.web_view);
        String loaded = shadowOf(web).getLastLoadedUrl();
        String banner = server.getUrl() + "/banner/banner.html?cmuid=" + uid(wes);
        // Pattern.quote keeps the dots and the question mark in the address literal. The time
        // parameter matches any run of digits, since its value changes from load to load.
        assertTrue(loaded, loaded.matches(Pattern.quote(banner) + "&t=\\d+&from=webview"));
        // Fetches the loaded address with a plain HTTP request, showing the server serves the
        // banner page at it.
        assertTrue(get(loaded).contains("<h1>Go live</h1>"));

        // A failed load shows the retry layout; retry loads the page again.
        shadowOf(web).getWebViewClient().onReceivedError(web, -2, "offline", loaded);
        assertEquals(View.VISIBLE, page.findViewById(R.id.network_err_layout).getVisibility());
        // Runs the client's successful-load callbacks by hand, so the view has a finished load
        // before retry is pressed.
        shadowOf(web).performSuccessfulPageLoadClientCallbacks();
        page.findViewById(R.id.btn_retry).performClick();
        idle();
        assertEquals(View.GONE, page.findViewById(R.id.network_err_layout).getVisibility());
        assertEquals(View.VISIBLE, web.getVisibility());

        // A link on the page's own server loads in the page; one to another site does not, as
        // the page's bridge can open rooms and videos.
        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
                server.getUrl() + "/banner/more.html"));
        // True means the client takes the link over instead of letting the web view load it.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
                "https://elsewhere.example/banner/banner.html"));

        // Share: the popup's first entry copies the page's link.
        activity.findViewById(R.id.iv_title_right_btn).performClick();
        // The popup appears asynchronously, so the test waits until it exists and is showing.
        idleUntil("the share popup", () -> popup() != null && popup().isShowing());
        GridView apps = (GridView) popup().getContentView().findViewById(R.id.gridview);
        apps.performItemClick(apps.getChildAt(0), 0, 0);
        assertEquals("Link copied", ShadowToast.getTextOfLatestToast());
        // The copied link is the loaded address without its trailing source parameter. For
        // example, …?cmuid=U&t=123&from=webview becomes …?cmuid=U&t=123.
        assertEquals(loaded.substring(0, loaded.length() - "&from=webview".length()), clipboard());

        // The page names a recorded video by its link.
        ((WebViewInteraction.WebAppInterface) shadowOf(web).getJavascriptInterface("mClickAction"))
                .onClickVideo(room.getShareUrl());
        // The player is on top at once, with the room id taken from the share link. Its video
        // addresses arrive later, hence the wait on urlList.
        assertTrue(top(activity) instanceof RecordedVideoPlayInteraction);
        final RecordedVideoPlayInteraction player = (RecordedVideoPlayInteraction) top(activity);
        assertEquals(room.getRoomId(), player.roomId);
        idleUntil("the video's address", () -> player.urlList != null);
        // Still on top after the addresses load, so loading them did not close the player.
        assertTrue(top(activity) instanceof RecordedVideoPlayInteraction);

        // A link without a query gets its parameters after a "?".
        WebViewInteraction.start(activity, server.getUrl() + "/banner/banner.html", "Go live", null);
        // A new page is now on top, so its web view is looked up again.
        web = (WebView) top(activity).contentView.findViewById(R.id.web_view);
        loaded = shadowOf(web).getLastLoadedUrl();
        assertTrue(loaded, loaded.matches(Pattern.quote(server.getUrl() + "/banner/banner.html")
                + "\\?t=\\d+&from=webview"));
    }

    /**
     * Reads the whole body as one string. The \\A delimiter matches only the start of input, so
     * next() returns everything; the stream is closed once read.
     */
    private static String get(String url) throws Exception {
        InputStream in = new URL(url).openStream();
        String text = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        in.close();
        return text;
    }
}
