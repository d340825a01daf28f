/*
 * Holds the details of one room as Gson reads them from JSON: ids, name, location, description,
 * owner, counters, status, times, the stream and URLs. KsyRoomListResponse and
 * KsyGetLiveRoomResponse both deliver rooms as this type. The class has only getters, so each
 * value stays as it was read.
 */
package com.cmcm.ksy.net;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class RoomInfo implements Serializable {
    @SerializedName("roomid")
    private String roomId;

    @SerializedName("name")
    private String roomName;

    @SerializedName("loc")
    private String location;

    @SerializedName("desc")
    private String description;

    @SerializedName("share_url")
    private String shareUrl;

    @SerializedName("rtmp_server_id")
    private String rtmpServerId;

    /**
     * This nested JSON object is read into a KsyUser and is null when the key is absent, so
     * callers of getOwner need to check for null.
     */
    @SerializedName("owner")
    private KsyUser owner;

    /**
     * The create, start and end times are kept as the raw strings from JSON, and nothing here
     * parses them.
     */
    @SerializedName("ct")
    private String createTime;

    /**
     * The counters are ints that stay 0 when their keys are missing, so a 0 can mean either none
     * or not sent.
     */
    @SerializedName("join_cnt")
    private int joinCount;

    @SerializedName("like_cnt")
    private int likeCount;

    @SerializedName("hjoin_cnt")
    private int historyJoinCount;

    @SerializedName("watch_cnt")
    private int watchCount;

    @SerializedName("status")
    private int status;

    @SerializedName("slt")
    private String startTime;

    @SerializedName("elt")
    private String endTime;

    /**
     * The nested "stream" object has its "url" read into a RoomVideoInfo. getStreamInfo returns
     * null when the key is absent, so check for null before calling getUrl.
     */
    @SerializedName("stream")
    private RoomVideoInfo streamInfo;

    @SerializedName("play_url")
    private String playUrl;


    /**
     * The owner prints through KsyUser.toString, which shows only its id. Null strings print as
     * null inside the quotes.
     */
    @Override
    public String toString() {
        // shareUrl, the stream and the play URL are left out of this string.
        return "RoomInfo{" +
                "roomid='" + roomId + '\'' +
                ", name='" + roomName + '\'' +
                ", loc='" + location + '\'' +
                ", desc='" + description + '\'' +
                ", rtmpServerId='" + rtmpServerId + '\'' +
                ", owner=" + owner +
                ", ct='" + createTime + '\'' +
                ", joinCount=" + joinCount +
                ", likeCount=" + likeCount +
                ", historyJoinCount=" + historyJoinCount +
                ", watchCount=" + watchCount +
                ", status=" + status +
                ", startTime='" + startTime + '\'' +
                ", endTime='" + endTime + '\'' +
                '}';
    }

    public String getRoomId() {
        return roomId;
    }

    public String getCreateTime() {
        return createTime;
    }

    public int getJoinCount() {
        return joinCount;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public int getHistoryJoinCount() {
        return historyJoinCount;
    }

    public String getStartTime() {
        return startTime;
    }

    public KsyUser getOwner() {
        return owner;
    }

    public String getRoomName() {
        return roomName;
    }

    public String getLocation() {
        return location;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public int getWatchCount() {
        return watchCount;
    }

    public RoomVideoInfo getStreamInfo() {
        return streamInfo;
    }

    public String getPlayUrl() {
        return playUrl;
    }
}
