package com.mp.utils;

import android.os.Environment;

/**
 * sdcard 上的目录
 */
public class Consts {
	/** 应用在 sdcard 上的根目录 */
	public static final String SD_CARD_ROOT = Environment
			.getExternalStorageDirectory().getAbsolutePath() + "/haoyou";
	/** 头像和图片的缓存目录 */
	public static final String IMAGE_PATH = SD_CARD_ROOT + "/image";
	/** 吐槽图片的缓存目录 (ImageLoadUtil 存到 IMAGE_PATH/topic) */
	public static final String TOPIC_PATH = IMAGE_PATH + "/topic";
}
