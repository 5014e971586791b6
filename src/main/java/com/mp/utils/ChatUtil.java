package com.mp.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.mp.TApplication;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

/**
 * 聊天消息体的格式, 每种一个前缀:
 * 文字: 原文 (没有下面的前缀);
 * 表情: "[face]" + 表情在 assets 中的文件名, 如 "[face]face/f001.gif";
 * 图片: "[image]" + 数据; 语音: "[aduio]" + 数据; sdcard 图片: "[sdcardImage]" + 数据.
 * 数据在发送时是文件内容的 Base64, 存库前 saveImageToSdcard 把它写到 sdcard,
 * 换成 "file:" + 文件路径 (Base64 中没有 ':'), 前缀不变, 所以类型仍认得出.
 */
public class ChatUtil {
	public static final String FACE = "[face]";
	public static final String IMAGE = "[image]";
	public static final String AUDIO = "[aduio]";
	public static final String SDCARD_IMAGE = "[sdcardImage]";
	public static final String FILE = "file:";

	/**
	 * 消息类型的标记: "chat", "face", "image", "aduio", "sdcardImage"
	 */
	public static String getTag(String body) {
		// The numbers here, in getType and in getPrefix must stay in step.
		switch (getType(body)) {
		case 2:
			return "face";
		case 3:
			return "image";
		case 4:
			return "aduio";
		case 5:
			return "sdcardImage";
		default:
			return "chat";
		}
	}

	/**
	 * 1 文本 2 表情 3 图片 4 语音 5 sdcard图片
	 */
	public static int getType(String body) {
		// No prefix starts another one, so the check order does not matter. A text message typed
		// to begin with "[image]" is read as an image. body must not be null.
		if (body.startsWith(FACE)) {
			return 2;
		} else if (body.startsWith(IMAGE)) {
			return 3;
		} else if (body.startsWith(AUDIO)) {
			return 4;
		} else if (body.startsWith(SDCARD_IMAGE)) {
			return 5;
		}
		return 1;
	}

	/**
	 * 表情在 assets 中的文件名
	 */
	public static String getFaceId(String body) {
		return body.substring(FACE.length());
	}

	/**
	 * 把消息中的数据写到 sdcard 的 chat/kind 目录, 返回存库用的消息体 (前缀 + "file:" + 路径);
	 * 已经存过的原样返回, 写失败时也原样返回.
	 */
	public static String saveImageToSdcard(String body, String kind) {
		String prefix = getPrefix(body);
		String data = body.substring(prefix.length());
		// Base64 has no ':', so only data that was already saved can start with "file:".
		if (data.startsWith(FILE)) {
			return body;
		}
		// Input that is not valid Base64 throws IllegalArgumentException, which is not caught
		// here.
		byte[] bytes = Base64.decode(data, Base64.DEFAULT);
		String dir = Consts.SD_CARD_ROOT + "/chat/" + kind;
		// A random name per message, so saved files never overwrite each other.
		String name = UUID.randomUUID().toString();
		try {
			Tools.writeToSdcard(TApplication.instance, dir, name, bytes);
		} catch (IOException e) {
			e.printStackTrace();
			return body;
		}
		// For example, "[image]" + "file:" + dir + "/" + the UUID. The prefix is kept so getType
		// still recognises the message.
		return prefix + FILE + new File(dir, name).getAbsolutePath();
	}

	/**
	 * 图片消息的图片: 存过的从 sdcard 读, 没存过的从 Base64 解出
	 */
	public static Bitmap getImageFromSdcard(String body) {
		String data = body.substring(getPrefix(body).length());
		if (data.startsWith(FILE)) {
			// decodeFile returns null if the file is gone or unreadable.
			return BitmapFactory.decodeFile(data.substring(FILE.length()));
		}
		byte[] bytes = Base64.decode(data, Base64.DEFAULT);
		return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
	}

	/**
	 * 语音消息的文件, 没存过的先存到 sdcard
	 */
	public static File getAudio(String body) {
		String stored = saveImageToSdcard(body, "aduio");
		// Assumes an audio body. It skips "[aduio]" (7 characters) and "file:" (5 characters), 12
		// in all, leaving the path.
		return new File(stored.substring(AUDIO.length() + FILE.length()));
	}

	private static String getPrefix(String body) {
		switch (getType(body)) {
		case 2:
			return FACE;
		case 3:
			return IMAGE;
		case 4:
			return AUDIO;
		case 5:
			return SDCARD_IMAGE;
		default:
			return "";
		}
	}
}
