/*
 * Carries a video share's link, text and JPEG thumbnail bytes to shareVideo.
 */
package com.cmcm.onionlive.wxapi;

public class VideoShareData {
	public String videoUrl;
	public String title;
	public String description;
	public byte[] thumbData;
}
