/*
 * Runs each KsyLiveApi call as the app makes it: users signed in through AppDriver.weChatLogin,
 * rooms created, published, stopped, listed, searched and deleted on a StandInServer shared by the
 * class. Replies are parsed into response objects whose getError carries the server's code. Two
 * outcomes come from parsing on the client: -1 for a body that is not JSON and -3 for a success
 * without data. Some tests point static UrlConfig fields at other endpoints, so the URLs are reset
 * before and after every test. Each test signs in users with names of its own, so rooms and
 * accounts left by other tests never match its checks.
 */
package com.cmcm.ksy;

import static com.cmcm.onionlive.ui.AppDriver.weChatLogin;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.cmcm.cloud.network.http.ApacheHttpClient;
import com.cmcm.cloud.network.http.HttpMethodName;
import com.cmcm.cloud.network.http.response.ByteResponse;
import com.cmcm.cloud.network.request.PostRequestData;
import com.cmcm.cloud.user.core.login.UserInfo;
import com.cmcm.ksy.net.BannerInfo;
import com.cmcm.ksy.net.KsyCreateLiveResponse;
import com.cmcm.ksy.net.KsyGetBannerResponse;
import com.cmcm.ksy.net.KsyGetLiveRoomResponse;
import com.cmcm.ksy.net.KsyLiveRoomJoinResponse;
import com.cmcm.ksy.net.KsyRoomListResponse;
import com.cmcm.ksy.net.KsyUpLiveResponse;
import com.cmcm.ksy.net.KsyUser;
import com.cmcm.ksy.net.KsyUserInfoResponse;
import com.cmcm.ksy.net.KsyUserInfoUploadResponse;
import com.cmcm.ksy.net.KsyUserSearchResponse;
import com.cmcm.ksy.net.KsyVodUrlResponse;
import com.cmcm.ksy.net.RoomInfo;
import com.cmcm.onionlive.net.builder.RequestFactory;
import com.cmcm.onionlive.net.config.UrlConfig;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.StandInServer;

/**
 * Every live API call of KsyLiveApi against the stand-in server, through DefaultRequestRunner and
 * ApacheHttpClient. The app's own Application is not needed here.
 */
@RunWith(RobolectricTestRunner.class)
public class KsyLiveApiTest {
    /**
     * Static and started once; rooms and users from earlier tests stay on it, which is why each
     * test signs in its own users.
     */
    private static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StandInServer.start();
    }

    @Before
    public void setUp() {
        // Restores every UrlConfig URL, so a field reassigned by an earlier test cannot send this
        // test's calls to the wrong endpoint.
        UrlConfig.initUrls();
    }

    @After
    public void tearDown() {
        // Resets again after the test, so reassigned URLs do not leak into other test classes run
        // in the same JVM.
        UrlConfig.initUrls();
    }

    /**
     * Creates a room for the given user and fails the test at once if the server refuses it, so
     * callers can rely on the ids and URLs it returns.
     */
    private static KsyCreateLiveResponse createRoom(UserInfo anchor, String title) {
        KsyCreateLiveResponse created = KsyLiveApi.createLiveRoom(anchor.getCmuid(), anchor.getToken(), "123", title, "Riverside");
        assertEquals(0, created.getError());
        return created;
    }

    /**
     * Asserts that the list call succeeded and keeps the room ids in the server's order, so
     * callers can check both membership and order.
     */
    private static List<String> roomIds(KsyRoomListResponse list) {
        assertEquals(0, list.getError());
        List<String> ids = new ArrayList<String>();
        for (RoomInfo room : list.getRooms()) {
            ids.add(room.getRoomId());
        }
        return ids;
    }

    @Test
    public void broadcastGoesFromCreateThroughPublishToTheRecordedList() {
        // A fresh user named for this test, so the rooms listed for it are only the ones this test
        // creates.
        UserInfo anchor = weChatLogin("anchor-broadcast");
        String uid = anchor.getCmuid();
        String token = anchor.getToken();

        KsyCreateLiveResponse created = createRoom(anchor, "Evening walk");
        String roomId = created.getRoomId();
        assertTrue(created.getUpLiveUrl().startsWith("rtmp://127.0.0.1/"));
        assertTrue(created.getSocketUrl().startsWith("ws://127.0.0.1:" + server.getChat().getPort() + "/room/" + roomId + "/" + uid));
        assertNotNull(created.getShareUrl());

        KsyUpLiveResponse upLive = KsyLiveApi.getUpLive(uid, token, roomId);
        assertEquals(0, upLive.getError());
        // getUpLive repeats what createLiveRoom returned under other names: data is the push URL,
        // streamId the vid and msgUrl the chat URL.
        assertEquals(created.getUpLiveUrl(), upLive.getData());
        assertEquals(created.getVid(), upLive.getStreamId());
        assertEquals(created.getSocketUrl(), upLive.getMsgUrl());

        assertEquals(0, KsyLiveApi.startPublish(uid, token, roomId, created.getVid()).getError());
        assertTrue(roomIds(KsyLiveApi.getLiveRoomList(uid, token)).contains(roomId));
        assertEquals(0, KsyLiveApi.sendHeartbeat(uid, token, roomId, created.getVid()).getError());
        assertEquals(0, KsyLiveApi.stopPublish(uid, token, roomId, created.getVid()).getError());

        // After stopPublish the room leaves the live list and shows in the recorded list. The
        // server logged the three publish calls in the order they were made.
        assertFalse(roomIds(KsyLiveApi.getLiveRoomList(uid, token)).contains(roomId));
        assertTrue(roomIds(KsyLiveApi.getVodRoomList(uid, token)).contains(roomId));
        assertEquals(Arrays.asList("startpublish", "heartbeat", "stoppublish"), server.getPublishEvents(roomId));
        // A room that is over takes no new stream.
        assertEquals(4, KsyLiveApi.getUpLive(uid, token, roomId).getError());
    }

    @Test
    public void viewerJoinsALiveRoomAndReadsItsDetails() {
        UserInfo anchor = weChatLogin("anchor-join");
        KsyCreateLiveResponse created = createRoom(anchor, "Concert");
        KsyLiveApi.startPublish(anchor.getCmuid(), anchor.getToken(), created.getRoomId(), created.getVid());
        UserInfo viewer = weChatLogin("viewer-join");

        KsyLiveRoomJoinResponse joined = KsyLiveApi.joinLiveRoom(viewer.getCmuid(), viewer.getToken(), "123", created.getRoomId(), "rtmp");
        assertEquals(0, joined.getError());
        assertTrue(joined.getHlsUrl().startsWith(server.getUrl()));
        assertTrue(joined.getChatUrl().contains("/room/" + created.getRoomId() + "/" + viewer.getCmuid()));

        KsyGetLiveRoomResponse details = KsyLiveApi.getLiveRoom(viewer.getCmuid(), viewer.getToken(), created.getRoomId());
        assertEquals(0, details.getError());
        RoomInfo room = details.getRoomInfo();
        assertEquals("Concert", room.getRoomName());
        assertEquals(anchor.getCmuid(), room.getOwner().getUserId());
        // Only the one viewer who joined is counted; the anchor's own publish does not add to
        // watchCount.
        assertEquals(1, room.getWatchCount());
        // The room details carry the same play URLs that joinLiveRoom handed the viewer.
        assertEquals(joined.getRtmpUrl(), room.getStreamInfo().getUrl());
        assertEquals(joined.getHlsUrl(), room.getPlayUrl());
    }

    @Test
    public void historyListsTheUsersRoomsAndDeletesOnlyTheirOwn() {
        UserInfo anchor = weChatLogin("anchor-history");
        String uid = anchor.getCmuid();
        String token = anchor.getToken();
        KsyCreateLiveResponse first = createRoom(anchor, "First");
        KsyCreateLiveResponse second = createRoom(anchor, "Second");
        KsyLiveApi.startPublish(uid, token, first.getRoomId(), first.getVid());
        KsyLiveApi.stopPublish(uid, token, first.getRoomId(), first.getVid());

        // The user's rooms come newest first: second precedes first even though only first was
        // ever published.
        assertEquals(Arrays.asList(second.getRoomId(), first.getRoomId()), roomIds(KsyLiveApi.getUserRoomList(uid, token, uid)));
        KsyVodUrlResponse video = KsyLiveApi.getVodUrl(uid, token, first.getRoomId());
        assertEquals(0, video.getError());
        // The stopped room has a recording whose first entry has status 6 and is served from the
        // server's own URL.
        assertEquals(6, video.getVodUrls().get(0).getStatus());
        assertTrue(video.getVodUrls().get(0).getUrl().startsWith(server.getUrl()));

        UserInfo other = weChatLogin("other-history");
        // A user who does not own the room gets 3 and the room stays, which the owner's successful
        // delete below relies on.
        assertEquals(3, KsyLiveApi.deleteRooms(other.getCmuid(), other.getToken(), new String[] {first.getRoomId()}).getError());
        assertEquals(0, KsyLiveApi.deleteRooms(uid, token, new String[] {first.getRoomId()}).getError());
        // After the delete only the unpublished second room remains in the owner's list.
        assertEquals(Arrays.asList(second.getRoomId()), roomIds(KsyLiveApi.getUserRoomList(uid, token, uid)));
    }

    @Test
    public void searchFindsUsersByNicknameOrAccountIdAndInfoCountsTheirRooms() {
        UserInfo found = weChatLogin("searched-user");
        KsyLiveApi.updateNickname(found.getCmuid(), found.getToken(), "Nightingale");
        createRoom(found, "Songs");
        UserInfo searcher = weChatLogin("searcher");

        // The lowercase fragment "nightin" finds "Nightingale", and exactly one user matches. The
        // last argument stays null for a search by nickname.
        KsyUserSearchResponse byName = KsyLiveApi.searchUsers(searcher.getCmuid(), searcher.getToken(), "nightin", null);
        assertEquals(0, byName.getError());
        assertEquals(1, byName.getUsers().size());
        KsyUser user = byName.getUsers().get(0);
        assertEquals(found.getCmuid(), user.getUserId());
        // Searching by the account id from the first result, with the nickname left null, finds
        // the same user.
        List<KsyUser> byId = KsyLiveApi.searchUsers(searcher.getCmuid(), searcher.getToken(), null, user.getAccountId()).getUsers();
        assertEquals(found.getCmuid(), byId.get(0).getUserId());

        KsyUserInfoResponse info = KsyLiveApi.getUserInfo(searcher.getCmuid(), searcher.getToken(), found.getCmuid());
        assertEquals(0, info.getError());
        assertEquals("Nightingale", info.getNickname());
        // The room made by createRoom is counted though it was never published.
        assertEquals(1, info.getRoomCount());
    }

    @Test
    public void uploadedAvatarBecomesTheUsersFace() {
        UserInfo user = weChatLogin("avatar-user");
        String uid = user.getCmuid();
        String token = user.getToken();
        // The slot gives the URL to PUT the image to and the code that names it in updateUserInfo.
        KsyUserInfoUploadResponse slot = KsyLiveApi.requestAvatarUpload(uid, token);
        assertEquals(0, slot.getError());

        byte[] picture = {1, 2, 3, 4, 5};
        ByteResponse put = new ByteResponse();
        // The image goes straight to the upload URL as a PUT body through ApacheHttpClient,
        // outside KsyLiveApi. 0 means the transfer succeeded.
        int putResult = ApacheHttpClient.getInstance().execute(RequestFactory.createRequest(
                new PostRequestData<>(slot.getUploadUrl(), new ByteArrayInputStream(picture)), HttpMethodName.PUT), put, null);
        assertEquals(0, putResult);
        // updateUserInfo returns a boolean rather than a response; true once the code names an
        // uploaded image.
        assertTrue(KsyLiveApi.updateUserInfo(uid, token, slot.getAvatarCode(), "Painter"));

        KsyUserInfoResponse info = KsyLiveApi.getUserInfo(uid, token, uid);
        assertEquals("Painter", info.getNickname());
        ByteResponse face = new ByteResponse();
        assertEquals(0, ApacheHttpClient.getInstance().get(info.getFaceUrl(), face, null));
        // The face URL serves back exactly the five bytes that were uploaded.
        assertArrayEquals(picture, face.getBytes());
        // A code that was never uploaded is refused.
        assertFalse(KsyLiveApi.updateUserInfo(uid, token, "a999", "Painter"));
    }

    @Test
    public void bannerComesFromTheServersDataFile() {
        KsyGetBannerResponse banner = KsyLiveApi.getBanner();
        assertEquals(0, banner.getError());
        // The banner list's elements are cast to BannerInfo; the first has id "1".
        BannerInfo first = (BannerInfo) banner.getBanners().get(0);
        assertEquals("1", first.getId());
        ByteResponse image = new ByteResponse();
        assertEquals(0, ApacheHttpClient.getInstance().get(first.getImageUrl(), image, null));
        assertEquals(200, image.getStatusCode());
    }

    @Test
    public void serverErrorsCarryTheirCodeAndMessage() {
        UserInfo viewer = weChatLogin("viewer-errors");
        KsyLiveRoomJoinResponse noRoom = KsyLiveApi.joinLiveRoom(viewer.getCmuid(), viewer.getToken(), "123", "999", "rtmp");
        assertEquals(1, noRoom.getError());
        assertEquals("no such room", noRoom.getMessage());
        // A refusal from the server comes as error 1 with its message inside an HTTP 200 reply, so
        // the status code alone does not show failure.
        assertEquals(200, noRoom.getStatusCode());
    }

    @Test
    public void invalidSessionGivesFiveOrSix() {
        UserInfo first = weChatLogin("session-first");
        UserInfo second = weChatLogin("session-second");
        // A token the server never issued gives 5.
        assertEquals(5, KsyLiveApi.createLiveRoom(first.getCmuid(), "stale-token", "123", "t", "d").getError());
        // A real token that belongs to another user gives 6.
        assertEquals(6, KsyLiveApi.getUpLive(second.getCmuid(), first.getToken(), "1000001").getError());
    }

    @Test
    public void replyThatIsNotJsonGivesMinusOneWithTheHttpStatus() {
        // Points the banner call at a path the server does not serve; tearDown puts the URL back.
        UrlConfig.bannerUrl = UrlConfig.baseUrl + "activity/banner/missing";
        KsyGetBannerResponse banner = KsyLiveApi.getBanner();
        assertEquals(-1, banner.getError());
        // The 404 body is not JSON, so the error is -1, the HTTP status is kept and no banners are
        // set.
        assertEquals(404, banner.getStatusCode());
        assertNull(banner.getBanners());
    }

    @Test
    public void successWithoutDataGivesMinusThree() {
        UserInfo anchor = weChatLogin("anchor-no-data");
        // user/info/update answers a bare success, without the "data" that getuplive needs.
        UrlConfig.getUpLiveUrl = UrlConfig.updateUserInfoUrl;
        KsyUpLiveResponse upLive = KsyLiveApi.getUpLive(anchor.getCmuid(), anchor.getToken(), "1000001");
        assertEquals(-3, upLive.getError());
        assertNull(upLive.getData());

        // The error 0 with an explicit null data is parsed directly with parseResponse, with no
        // request made, and still counts as missing data.
        ByteResponse nullData = new ByteResponse(0);
        nullData.setStatusCode(200);
        nullData.setBytes("{\"error\":0,\"data\":null}".getBytes());
        assertEquals(-3, KsyLiveApi.parseResponse(nullData, new KsyUpLiveResponse(), KsyUpLiveResponse.class).getError());
    }
}
