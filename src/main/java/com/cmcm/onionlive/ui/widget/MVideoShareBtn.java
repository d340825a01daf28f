/*
 * An ImageView that holds a room id, room name and video URL and, once a listener is set, reports
 * those three values to it on each click.
 */
package com.cmcm.onionlive.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

public class MVideoShareBtn extends ImageView implements View.OnClickListener {

  private String roomId;
  private String roomName;
  private String videoUrl;
  private ResultListener listener;

  public MVideoShareBtn(Context context) {
    super(context);
  }

  public MVideoShareBtn(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public MVideoShareBtn(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  public String getRoomId() {
    return roomId;
  }

  public void setRoomId(String roomId) {
    this.roomId = roomId;
  }

  public String getRoomName() {
    return roomName;
  }

  public void setRoomName(String roomName) {
    this.roomName = roomName;
  }

  public String getVideoUrl() {
    return videoUrl;
  }

  public void setVideoUrl(String videoUrl) {
    this.videoUrl = videoUrl;
  }

  /**
   * Registers the view as its own click listener, so clicks do nothing until this runs. The values
   * are read at click time, so setters called afterwards still take effect.
   */
  public void setShareListener(ResultListener listener){
    this.listener = listener;
    this.setOnClickListener(this);
  }

  @Override
  public void onClick(View v) {
    if(listener != null){
      listener.onResult(roomId, roomName, videoUrl);
    }
  }
}
