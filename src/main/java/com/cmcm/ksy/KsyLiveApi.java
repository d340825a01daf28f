/*
 * Builds signed JSON requests for the live-streaming backend (rooms, publishing and user profiles)
 * and turns the raw replies into response beans. Each public method fills a request object with
 * DeviceInfo fields, the caller's uid and ticket and a fresh millisecond timestamp. It serializes
 * that object with JsonUtil and posts it through sendPostRequest, which signs the body and
 * attaches auth headers; getBanner alone uses a GET with no body. Replies are decoded by one of
 * two parsers: parseResponse for bodies whose payload sits under "data" (createLiveRoom,
 * getUpLive, joinLiveRoom) and parseResponseAlone for bodies that map directly onto the response
 * class, while deleteRooms reads only the error code. The fillError helpers mark local failures
 * with negative codes, and positive codes come from the server's error body.
 */
package com.cmcm.ksy;

import android.text.TextUtils;

import com.cmcm.cloud.common.utils.log.CmLog;
import com.cmcm.cloud.common.utils.log.CmLog.CmLogFeature;
import com.cmcm.cloud.network.http.response.ByteResponse;
import com.cmcm.cloud.network.http.HttpMethodName;
import com.cmcm.ksy.net.KsyCreateLiveResponse;
import com.cmcm.ksy.net.KsyCreateLiveRoom;
import com.cmcm.ksy.net.KsyGetBannerResponse;
import com.cmcm.ksy.net.KsyGetJoinRoomListResponse;
import com.cmcm.ksy.net.KsyGetLiveRoom;
import com.cmcm.ksy.net.KsyGetLiveRoomResponse;
import com.cmcm.ksy.net.KsyGetUplive;
import com.cmcm.ksy.net.KsyLiveRoomJoin;
import com.cmcm.ksy.net.KsyLiveRoomJoinResponse;
import com.cmcm.ksy.net.KsyLiveRoomListResponse;
import com.cmcm.ksy.net.KsyUpLiveResponse;
import com.cmcm.ksy.net.KsyUserInfoResponse;
import com.cmcm.ksy.net.KsyUserInfoUploadResponse;
import com.cmcm.ksy.net.KsyUserSearchResponse;
import com.cmcm.ksy.net.KsyVodRoomListResponse;
import com.cmcm.ksy.net.KsyVodUrlResponse;
import com.cmcm.ksy.net.LoginRequest;
import com.cmcm.ksy.net.TargetUserRequest;
import com.cmcm.ksy.net.UserProfileRequest;
import com.cmcm.ksy.net.SessionRequest;
import com.cmcm.ksy.net.UserSearchRequest;
import com.cmcm.ksy.net.RoomRequest;
import com.cmcm.ksy.net.KsyRoomQuery;
import com.cmcm.ksy.net.KsyUserQuery;
import com.cmcm.ksy.net.PublishRequest;
import com.cmcm.onionlive.net.bean.response.KBaseResponse;
import com.cmcm.onionlive.net.bean.response.KErrorResponse;
import com.cmcm.onionlive.net.request.HttpRequest;
import com.cmcm.onionlive.net.request.ExecutableRequest;
import com.cmcm.onionlive.net.config.DeviceInfo;
import com.cmcm.onionlive.net.config.UrlConfig;
import com.cmcm.onionlive.net.runner.DefaultRequestRunner;
import com.cmcm.onionlive.net.builder.AuthHeaders;
import com.cmcm.onionlive.net.util.HmacUtil;
import com.cmcm.onionlive.net.util.JsonUtil;
import com.google.gson.JsonSyntaxException;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 开播相关的api
 */
public class KsyLiveApi {

    /**
     * Shared path for signed requests: the exact body text that is sent is also the text that gets
     * signed. If signing throws, the stack trace is printed and signValue stays null, yet the
     * headers are still built from it and the request still goes out. sendPostRequest is the only
     * caller shown, so every signed request here is a POST.
     */
    private static ByteResponse sendRequest(
            String url, String body, ByteResponse callback
            , HttpMethodName methodName) {
        // Body, URL, method, callback and headers all go into one HttpRequest that
        // ExecutableRequest then runs. The body must not change after this point, because the
        // signature below is computed from it and would no longer match.
        HttpRequest requestParams = new HttpRequest();
        requestParams.setUrl(url);
        requestParams.setContent(body);
        requestParams.setMethod(methodName);

        // the body is signed and the signature goes out in the auth headers
        String signValue = null;
        try {
            signValue = HmacUtil.hmacMd5Hex(body, DeviceInfo.getSignKey());
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }

        Map<String, String> headers = new HashMap<>();
        Map<String, String> authHeaders = AuthHeaders.buildAuthHeaders(signValue);
        headers.putAll(authHeaders);
        requestParams.setResponse(callback);
        requestParams.setHeaders(headers);
        // A new runner is created for each call, and execute() hands back the ByteResponse that
        // the public methods go on to parse.
        final ExecutableRequest request
                = ExecutableRequest.create(
                DefaultRequestRunner.newInstance(), requestParams);

        return request.execute();
    }

    /**
     * GET path with no body, no signature and no auth headers, unlike sendRequest; getBanner is
     * its only caller.
     */
    private static ByteResponse sendGetRequest(
            String url, ByteResponse callback) {

        HttpRequest requestParams = new HttpRequest();
        requestParams.setUrl(url);
        requestParams.setMethod(HttpMethodName.GET);
        requestParams.setResponse(callback);
        final ExecutableRequest request
                = ExecutableRequest.create(
                DefaultRequestRunner.newInstance(), requestParams);

        return request.execute();
    }


    /**
     * Fixes the method to POST; every API method here except getBanner goes through this wrapper.
     */
    private static ByteResponse sendPostRequest(
            String url, String body, ByteResponse callback) {
        return sendRequest(url, body, callback, HttpMethodName.POST);
    }


    /**
     * Parses a response whose payload sits in the "data" field.
     */
    public static <T extends KBaseResponse> T parseResponse(ByteResponse rawResponse, T response, Class clazz) {
        // Checks run in a fixed order. An error code of -1 is handled first, then a positive
        // server code, and only 0 or some other negative value reaches the data branch. The clazz
        // argument is used only in log lines; gson's target class comes from response.getClass().
        // Example: for {"error":0,"data":{"roomId":"r1"}} with parseErrorCode giving 0, optString
        // yields the nested object's text, gson maps it onto the response class, and error is read
        // back as 0.
        String parsedJson = JsonUtil.responseToString(rawResponse);
        CmLog.logDebug(CmLogFeature.network, clazz + "|parsed:" + parsedJson);
        int errorCode = JsonUtil.parseErrorCode(parsedJson);
        if (errorCode == -1) {
            CmLog.logInfo(CmLogFeature.network, clazz + " parse error");
            // Local failure codes set in this class are -1 when the error code can't be read, -2
            // when the body won't build a JSONObject, and -3 when "data" is missing or empty; each
            // is stored with the HTTP status.
            response = parseErrorResponse(response, rawResponse.getStatusCode());
        } else if (errorCode > 0) {
            response = parseErrorBody(response, parsedJson, rawResponse.getStatusCode());
        } else {
            JSONObject jsonObject = null;
            // A JSONException here only prints its stack trace and leaves jsonObject null, which
            // the check below turns into error -2.
            try {
                jsonObject = new JSONObject(parsedJson);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (jsonObject == null) {
                CmLog.logInfo(CmLogFeature.network, "json object null");
                response = nullJsonResponse(response, rawResponse.getStatusCode());
            } else {
                // optString returns "" for an absent key, so a missing "data", an empty one and
                // a JSON null all end up as -3.
                String dataField = jsonObject.optString("data");
                if (TextUtils.isEmpty(dataField) || jsonObject.isNull("data")) {
                    response = emptyDataResponse(response, rawResponse.getStatusCode());
                } else {
                    // The runtime class of the caller's instance decides what gson builds, so a
                    // subclass instance passed in gets that subclass filled.
                    response = parseDataResponse(response, dataField, jsonObject, response.getClass());
                }
            }
        }
        return response;
    }


    /**
     * Parses a response whose whole body maps onto the response class.
     */
    public static <T extends KBaseResponse> T parseResponseAlone(ByteResponse rawResponse, T response) {
        // Uses the same error-code checks as parseResponse, but on success the whole body is
        // mapped onto response's runtime class with no "data" unwrapping. No error code is written
        // explicitly on that path, so the object keeps whatever gson sets.
        String parsedJson = JsonUtil.responseToString(rawResponse);
        CmLog.logDebug(CmLogFeature.alone, response + "|parsed:" + parsedJson);
        int errorCode = JsonUtil.parseErrorCode(parsedJson);
        if (errorCode == -1) {
            CmLog.logInfo(CmLogFeature.alone, "parse error");
            response = parseErrorResponse(response, rawResponse.getStatusCode());
        } else if (errorCode > 0) {
            response = parseErrorBody(response, parsedJson, rawResponse.getStatusCode());
        } else {

            try {
                // On JsonSyntaxException only a log line is written, so response stays the
                // instance passed in and still receives the raw content as its message below.
                response = (T) JsonUtil.gson.fromJson(parsedJson, response.getClass());
            }catch (JsonSyntaxException e){
                CmLog.logInfo(CmLogFeature.alone, "paseResponse throw JsonSyntaxException");
            }
            // fromJson can yield null, for example for an empty body. So this method may return
            // null, and callers such as updateUserInfo check for it.
            if(response != null) {
                // On success the message field holds the raw reply content, whereas on the
                // positive-code branch it holds the server's error message.
                response.setMessage(rawResponse.getContent());
            }
        }
        return response;
    }

    private static <T extends KBaseResponse> T parseErrorResponse(T response, int httpStatusCode) {
        return fillError(response, httpStatusCode, -1);
    }

    private static <T extends KBaseResponse> T emptyDataResponse(T response, int httpStatusCode) {
        return fillError(response, httpStatusCode, -3);
    }

    private static <T extends KBaseResponse> T nullJsonResponse(T response, int httpStatusCode) {
        return fillError(response, httpStatusCode, -2);
    }

    /**
     * Sets only the error code and HTTP status; message and any payload fields on the instance are
     * left untouched.
     */
    private static <T extends KBaseResponse> T fillError(T response, int httpStatusCode, int error) {
        response.setError(error);
        response.setStatusCode(httpStatusCode);
        return response;
    }

    /**
     * gson builds a new instance from the "data" text that replaces the one passed in, while a
     * JsonSyntaxException keeps the original. The error code is then read from the top-level
     * object with optInt, which gives 0 when the key is absent. Neither status code nor message is
     * set on this path.
     */
    private static <T extends KBaseResponse> T parseDataResponse(T response, String dataField
            , JSONObject jsonObject, Class clazz) {
        try {
            response = (T) JsonUtil.gson.fromJson(dataField, clazz);
        } catch (JsonSyntaxException e) {
            CmLog.logInfo(CmLogFeature.alone, "parseNormal throw JsonSyntaxException");
        }
        response.setError(jsonObject.optInt("error"));
        return response;
    }

    private static <T extends KBaseResponse> T parseErrorBody(
            T response, String parsedJson, int httpStatusCode) {

        // When the server's error body parses, its code and message are copied along with the HTTP
        // status. When it doesn't, only error is set to -1, which matches parseErrorResponse
        // except that the status code is not filled in.
        KErrorResponse errorResponse = JsonUtil.parseErrorResponse(parsedJson);
        if (errorResponse != null) {
            response.setError(errorResponse.getError());
            response.setMessage(errorResponse.getMessage());
            response.setStatusCode(httpStatusCode);
        } else {
            response.setError(-1);
        }

        return response;
    }


    /**
     * Decoded with parseResponse, so the room data is read from the "data" field. The constructor
     * is positional: device fields, uid, ticket, password, timestamp, then roomName and topic.
     * Swapping two of these String arguments would still compile and send wrong values.
     */
    public static KsyCreateLiveResponse createLiveRoom(String uid, String ticket, String password, String roomName, String topic)  {

        // The timestamp is taken fresh on each call, so two calls with the same arguments produce
        // different bodies and therefore different signatures; the other methods do the same.
        long spanTime = System.currentTimeMillis();
        KsyCreateLiveRoom requestParams = new KsyCreateLiveRoom(
                DeviceInfo.getAndroidId(),
                DeviceInfo.getPlatform(),
                DeviceInfo.getMcc(),
                DeviceInfo.getDeviceCode(),
                uid,
                ticket,
                password,
                spanTime,
                roomName,
                topic);
        String body = JsonUtil.toJson(requestParams);

        CmLog.logDebug(CmLogFeature.alone, "body:" + body);
        ByteResponse callback = new ByteResponse(0);
        ByteResponse rawResponse = sendPostRequest(UrlConfig.createRoomUrl, body, callback);
        // A fresh instance is supplied on each call, and parseResponse may replace it with one
        // built by gson, so only the returned object carries the result.
        KsyCreateLiveResponse response = new KsyCreateLiveResponse();
        return KsyLiveApi.parseResponse(rawResponse, response, KsyCreateLiveResponse.class);
    }

    /**
     * Sends no device fields, uid, ticket or timestamp, and the reply is mapped whole with
     * parseResponseAlone.
     */
    public static KsyGetBannerResponse getBanner()  {
        ByteResponse callback = new ByteResponse(0);
        ByteResponse rawResponse = sendGetRequest(UrlConfig.bannerUrl, callback);
        KsyGetBannerResponse response = new KsyGetBannerResponse();
        return KsyLiveApi.parseResponseAlone(rawResponse, response);
    }


    /**
     * KsyGetUplive takes roomId before the timestamp, unlike KsyUserQuery or PublishRequest, where
     * the timestamp comes before the extra fields. The reply is decoded from "data" with
     * parseResponse.
     */
    public static KsyUpLiveResponse getUpLive(String uid, String ticket, String roomId) {
        long spanTime = System.currentTimeMillis();
        KsyGetUplive requestParams = new KsyGetUplive(
                DeviceInfo.getAndroidId(),
                DeviceInfo.getPlatform(),
                DeviceInfo.getMcc(),
                DeviceInfo.getDeviceCode(),
                uid,
                ticket,
                roomId,
                spanTime);

        String body = JsonUtil.toJson(requestParams);
        CmLog.logDebug(CmLogFeature.alone, "body:" + body);
        ByteResponse callback = new ByteResponse(0);
        ByteResponse rawResponse = sendPostRequest(UrlConfig.getUpLiveUrl, body, callback);
        KsyUpLiveResponse response = new KsyUpLiveResponse();
        return KsyLiveApi.parseResponse(rawResponse, response, KsyUpLiveResponse.class);
    }

    /**
     * Same argument layout as createLiveRoom, with roomId and type in place of roomName and topic;
     * the reply is also decoded from "data".
     */
    public static KsyLiveRoomJoinResponse joinLiveRoom(String uid, String ticket, String password, String roomId, String type) {
        long spanTime = System.currentTimeMillis();
        KsyLiveRoomJoin requestParams = new KsyLiveRoomJoin(
                DeviceInfo.getAndroidId(),
                DeviceInfo.getPlatform(),
                DeviceInfo.getMcc(),
                DeviceInfo.getDeviceCode(),
                uid,
                ticket,
                password,
                spanTime,
                roomId,
                type);

        String body = JsonUtil.toJson(requestParams);
        CmLog.logDebug(CmLogFeature.alone, "body:" + body);
        ByteResponse callback = new ByteResponse(0);
        ByteResponse rawResponse = sendPostRequest(UrlConfig.joinRoomUrl, body, callback);
        KsyLiveRoomJoinResponse response = new KsyLiveRoomJoinResponse();
        return KsyLiveApi.parseResponse(rawResponse, response, KsyLiveRoomJoinResponse.class);
    }

    /**
     * Builds the same argument order as getUpLive, but the reply is mapped whole with
     * parseResponseAlone rather than read from a "data" field.
     */
    public static KsyGetLiveRoomResponse getLiveRoom(String uid, String ticket, String roomId) {
        long spanTime = System.currentTimeMillis();
        KsyGetLiveRoom requestParams = new KsyGetLiveRoom(
                DeviceInfo.getAndroidId(),
                DeviceInfo.getPlatform(),
                DeviceInfo.getMcc(),
                DeviceInfo.getDeviceCode(),
                uid,
                ticket,
                roomId,
                spanTime);

        String body = JsonUtil.toJson(requestParams);
        CmLog.logDebug(CmLogFeature.alone, "body:" + body);
        ByteResponse callback = new ByteResponse(0);
        ByteResponse rawResponse = sendPostRequest(UrlConfig.getLiveRoomUrl, body, callback);
        KsyGetLiveRoomResponse response = new KsyGetLiveRoomResponse();
        return KsyLiveApi.parseResponseAlone(rawResponse, response);
    }


    /**
     * KsyUserQuery takes targetId after the timestamp; the reply is mapped whole with
     * parseResponseAlone.
     */
    public static KsyGetJoinRoomListResponse getUserRoomList(String uid, String ticket, String targetId) {
        long spanTime = System.currentTimeMillis();
        KsyUserQuery requestParams = new KsyUserQuery(
                DeviceInfo.getAndroidId(),
                DeviceInfo.getPlatform(),
                DeviceInfo.getMcc(),
                DeviceInfo.getDeviceCode(),
                uid,
                ticket,
                spanTime,
                targetId);

        String body = JsonUtil.toJson(requestParams);
        ByteResponse callback = new ByteResponse(0);
        ByteResponse rawResponse = sendPostRequest(UrlConfig.userUpLiveRoomListUrl, body, callback);
        KsyGetJoinRoomListResponse response = new KsyGetJoinRoomListResponse();
        return KsyLiveApi.parseResponseAlone(rawResponse, response);
    }


    /**
     * LoginRequest carries only device fields, uid, ticket and timestamp; getVodRoomList below
     * sends the same kind of body to a different URL.
     */
    public static KsyLiveRoomListResponse getLiveRoomList(String uid, String ticket)  {
        long spanTime = System.currentTimeMillis();
        LoginRequest requestParams = new LoginRequest(
                DeviceInfo.getAndroidId(),
                DeviceInfo.getPlatform(),
                DeviceInfo.getMcc(),
                DeviceInfo.getDeviceCode(),
                uid,
                ticket,
                spanTime);

        String body = JsonUtil.toJson(requestParams);
        ByteResponse callback = new ByteResponse(0);
        ByteResponse rawResponse = sendPostRequest(UrlConfig.getRLiveRoomListUrl, body, callback);
        KsyLiveRoomListResponse response = new KsyLiveRoomListResponse();
        return KsyLiveApi.parseResponseAlone(rawResponse, response);
    }

    public static KsyVodRoomListResponse getVodRoomList(String uid, String ticket)  {
        long spanTime = System.currentTimeMillis();
        LoginRequest requestParams = new LoginRequest(
                DeviceInfo.getAndroidId(),
                DeviceInfo.getPlatform(),
                DeviceInfo.getMcc(),
                DeviceInfo.getDeviceCode(),
                uid,
                ticket,
                spanTime);

        String body = JsonUtil.toJson(requestParams);
        ByteResponse callback = new ByteResponse(0);
        ByteResponse rawResponse = sendPostRequest(UrlConfig.getRVodListUrl, body, callback);
        KsyVodRoomListResponse response = new KsyVodRoomListResponse();
        return KsyLiveApi.parseResponseAlone(rawResponse, response);
    }


    /**
     * RoomRequest takes roomId before the timestamp, in the same order as KsyGetUplive.
     */
    public static KsyVodUrlResponse getVodUrl(String uid, String ticket, String roomId)  {
        long spanTime = System.currentTimeMillis();
        RoomRequest requestParams = new RoomRequest(
                DeviceInfo.getAndroidId(),
                DeviceInfo.getPlatform(),
                DeviceInfo.getMcc(),
                DeviceInfo.getDeviceCode(),
                uid,
                ticket,
                roomId,
                spanTime);

        String body = JsonUtil.toJson(requestParams);
        ByteResponse callback = new ByteResponse(0);
        ByteResponse rawResponse = sendPostRequest(UrlConfig.getVodUrl, body, callback);
        KsyVodUrlResponse response = new KsyVodUrlResponse();
        return KsyLiveApi.parseResponseAlone(rawResponse, response);
    }

    /**
     * Heartbeat, start publish and stop publish differ only in the URL handed to sendAction; all
     * three send the same kind of PublishRequest body.
     */
    public static KBaseResponse sendHeartbeat(String uid, String ticket, String roomId, String streamId) {
        return sendAction(uid, ticket, roomId, streamId, UrlConfig.heartbeatUrl);
    }

    public static KBaseResponse startPublish(String uid, String ticket, String roomId, String streamId) {
        return sendAction(uid, ticket, roomId, streamId, UrlConfig.startPublishUrl);
    }

    public static KBaseResponse stopPublish(String uid, String ticket, String roomId, String streamId) {
        return sendAction(uid, ticket, roomId, streamId, UrlConfig.stopPublishUrl);
    }

    /**
     * PublishRequest takes the timestamp, then roomId and streamId. The reply is parsed into a
     * KsyVodUrlResponse but returned as KBaseResponse, so callers see only the base fields.
     */
    private static KBaseResponse sendAction(String uid, String ticket, String roomId, String streamId, String url) {

        long spanTime = System.currentTimeMillis();
        PublishRequest publishRequest = new PublishRequest(
                DeviceInfo.getAndroidId(),
                DeviceInfo.getPlatform(),
                DeviceInfo.getMcc(),
                DeviceInfo.getDeviceCode(),
                uid,
                ticket,
                spanTime,
                roomId,
                streamId);

        String body = JsonUtil.toJson(publishRequest);
        ByteResponse callback = new ByteResponse(0);
        ByteResponse rawResponse = sendPostRequest(url, body, callback);
        KsyVodUrlResponse response = new KsyVodUrlResponse();
        return KsyLiveApi.parseResponseAlone(rawResponse, response);
    }


    /**
     * Both search values go into the body as given, after the timestamp and with the nickname
     * first; the reply is mapped whole.
     */
    public static KsyUserSearchResponse searchUsers(String uid, String ticket, String kNickname, String kAccountId) {

        long spanTime = System.currentTimeMillis();
        UserSearchRequest requestParams = new UserSearchRequest(
                DeviceInfo.getAndroidId(),
                DeviceInfo.getPlatform(),
                DeviceInfo.getMcc(),
                DeviceInfo.getDeviceCode(),
                uid,
                ticket,
                spanTime,
                kNickname,
                kAccountId);

        String body = JsonUtil.toJson(requestParams);
        ByteResponse callback = new ByteResponse(0);
        ByteResponse rawResponse = sendPostRequest(UrlConfig.userSearchUrl, body, callback);
        KsyUserSearchResponse response = new KsyUserSearchResponse();
        return KsyLiveApi.parseResponseAlone(rawResponse, response);
    }


    /**
     * TargetUserRequest takes targetId after the timestamp; the reply is mapped whole with
     * parseResponseAlone.
     */
    public static KsyUserInfoResponse getUserInfo(String uid, String ticket, String targetId) {

        long spanTime = System.currentTimeMillis();
        TargetUserRequest requestParams = new TargetUserRequest(
                DeviceInfo.getAndroidId(),
                DeviceInfo.getPlatform(),
                DeviceInfo.getMcc(),
                DeviceInfo.getDeviceCode(),
                uid,
                ticket,
                spanTime,
                targetId);

        String body = JsonUtil.toJson(requestParams);
        CmLog.logDebug(CmLogFeature.alone, "body:" + body);
        ByteResponse callback = new ByteResponse(0);
        ByteResponse rawResponse = sendPostRequest(UrlConfig.userInfoUrl, body, callback);
        KsyUserInfoResponse response = new KsyUserInfoResponse();
        return KsyLiveApi.parseResponseAlone(rawResponse, response);
    }

    /**
     * The roomIds array goes into the signed body as is. An empty array is still sent.
     */
    public static KBaseResponse deleteRooms(String uid, String ticket, String[] roomIds)  {

        long spanTime = System.currentTimeMillis();
        KsyRoomQuery requestParams = new KsyRoomQuery(
                DeviceInfo.getAndroidId(),
                DeviceInfo.getPlatform(),
                DeviceInfo.getMcc(),
                DeviceInfo.getDeviceCode(),
                uid,
                ticket,
                spanTime,
                roomIds);

        String body = JsonUtil.toJson(requestParams);
        CmLog.logDebug(CmLogFeature.alone, "body:" + body);
        ByteResponse callback = new ByteResponse(0);
        ByteResponse rawResponse = sendPostRequest(UrlConfig.deleteRoomUrl, body, callback);

        // No payload is mapped. Only the error code is examined, using the same -1 and positive
        // checks as the parsers, and any other value counts as success with error 0. The status
        // code is not set on success.
        String parsedJson = JsonUtil.responseToString(rawResponse);
        CmLog.logDebug(CmLogFeature.network, "parsed:" + parsedJson);
        // A plain KBaseResponse is enough here, because nothing beyond error, message and status
        // code is ever filled in.
        KBaseResponse response = new KBaseResponse();
        int errorCode = JsonUtil.parseErrorCode(parsedJson);
        if (errorCode == -1) {
            CmLog.logInfo(CmLogFeature.network, "delete, parse error");
            response = parseErrorResponse(response, rawResponse.getStatusCode());
        } else if (errorCode > 0) {
            response = parseErrorBody(response, parsedJson, rawResponse.getStatusCode());
        } else {
            response.setError(0);
        }
        return response;
    }


    /**
     * Reduces the reply to a boolean that is true only when parseResponseAlone returns a non-null
     * object with error 0. A local -1 or a positive server code yields false, and the error
     * details are dropped.
     */
    public static boolean updateUserInfo(String uid, String ticket, String avatarCode, String nickname) {
        long spanTime = System.currentTimeMillis();
        // UserProfileRequest takes avatar and nickname first, then android id, uid and ticket
        // before the other device fields. This order differs from the other request types and must
        // match its constructor.
        UserProfileRequest requestParams = new UserProfileRequest(
                avatarCode,
                nickname,
                DeviceInfo.getAndroidId(),
                uid,
                ticket,
                DeviceInfo.getPlatform(),
                DeviceInfo.getMcc(),
                DeviceInfo.getDeviceCode(),
                spanTime);

        String body = JsonUtil.toJson(requestParams);
        ByteResponse callback = new ByteResponse(0);
        ByteResponse rawResponse = sendPostRequest(UrlConfig.updateUserInfoUrl, body, callback);
        KBaseResponse response = new KBaseResponse();
        response = KsyLiveApi.parseResponseAlone(rawResponse, response);
        return response != null && response.getError() == 0;
    }

    /**
     * SessionRequest puts androidId, uid and ticket before platform, mcc and device code, like
     * UserProfileRequest and unlike LoginRequest. The argument positions must match its
     * constructor.
     */
    public static KsyUserInfoUploadResponse requestAvatarUpload(String uid, String ticket) {

        long spanTime = System.currentTimeMillis();
        SessionRequest requestParams = new SessionRequest(
                DeviceInfo.getAndroidId(),
                uid,
                ticket,
                DeviceInfo.getPlatform(),
                DeviceInfo.getMcc(),
                DeviceInfo.getDeviceCode(),
                spanTime);

        String body = JsonUtil.toJson(requestParams);
        ByteResponse callback = new ByteResponse(0);
        ByteResponse rawResponse = sendPostRequest(UrlConfig.requestAvatarUploadUrl, body, callback);
        KsyUserInfoUploadResponse response = new KsyUserInfoUploadResponse();
        return KsyLiveApi.parseResponseAlone(rawResponse, response);
    }

    /**
     * Posts to the same updateUserInfoUrl as updateUserInfo and reduces the reply the same way:
     * true only for a non-null result with error 0.
     */
    public static boolean updateNickname(String uid, String ticket, String nickname) {
        long spanTime = System.currentTimeMillis();
        // Same request as updateUserInfo except that avatarCode is null.
        UserProfileRequest requestParams = new UserProfileRequest(
                null,
                nickname,
                DeviceInfo.getAndroidId(),
                uid,
                ticket,
                DeviceInfo.getPlatform(),
                DeviceInfo.getMcc(),
                DeviceInfo.getDeviceCode(),
                spanTime);

        String body = JsonUtil.toJson(requestParams);
        ByteResponse callback = new ByteResponse(0);
        ByteResponse rawResponse = sendPostRequest(UrlConfig.updateUserInfoUrl, body, callback);
        KBaseResponse response = new KBaseResponse();
        response = KsyLiveApi.parseResponseAlone(rawResponse, response);
        return response != null && response.getError() == 0;
    }
}
