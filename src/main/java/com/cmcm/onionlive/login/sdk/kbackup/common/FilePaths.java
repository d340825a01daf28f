/*
 * Builds two image file paths under the AppVersionUtils base directory, computed once when the
 * class is first loaded.
 */
package com.cmcm.onionlive.login.sdk.kbackup.common;

import com.cmcm.cloud.common.utils.AppVersionUtils;

import java.io.File;

/**
 * 文件路径
 */
public class FilePaths {
	/**
	 * Login sdk 图片存放路径
	 */
	public static final String faceImagePath = AppVersionUtils.getBasePath()
            .concat(File.separator) + "face.jpg";
	public static final String tmpImagePath = AppVersionUtils.getBasePath()
            .concat(File.separator) + "/tmp.jpg";
}
