/*
 * Checks that ChatUtil reads a message body's kind from its prefix as a numeric type and a tag,
 * and that saveImageToSdcard rewrites inline Base64 image and audio bodies into stored forms that
 * keep the same type and tag and still decode.
 */
package com.mp.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.util.Base64;

import com.mp.utils.ChatUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Each kind of chat body is recognised before and after it is rewritten for storage. */
@RunWith(RobolectricTestRunner.class)
public class ChatUtilTest {

	/**
	 * Both the numeric type and the tag string must match.
	 */
	private static void assertKind(String body, int type, String tag) {
		assertEquals(type, ChatUtil.getType(body));
		assertEquals(tag, ChatUtil.getTag(body));
	}

	@Test
	public void textAndFace() {
		// "[face]" in the middle of a body does not count; such a body is plain chat, type 1.
		assertKind("你好 [face] image", 1, "chat");
		// The face id is the rest of the body after the prefix.
		assertKind("[face]face/f003.gif", 2, "face");
		assertEquals("face/f003.gif", ChatUtil.getFaceId("[face]face/f003.gif"));
	}

	@Test
	public void imagesKeepTheirKindWhenStored() {
		// Width and height differ, so the checks below tell them apart.
		Bitmap bitmap = Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
		String data = Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP);
		String[] prefixes = { "[image]", "[sdcardImage]" };
		int[] types = { 3, 5 };
		String[] tags = { "image", "sdcardImage" };
		for (int i = 0; i < 2; i++) {
			String body = prefixes[i] + data;
			assertKind(body, types[i], tags[i]);
			assertEquals(3, ChatUtil.getImageFromSdcard(body).getWidth());
			// The stored body differs from the inline one; storing it again returns it unchanged.
			String stored = ChatUtil.saveImageToSdcard(body, "image");
			assertNotEquals(body, stored);
			assertKind(stored, types[i], tags[i]);
			assertEquals(stored, ChatUtil.saveImageToSdcard(stored, "image"));
			assertEquals(2, ChatUtil.getImageFromSdcard(stored).getHeight());
		}
	}

	@Test
	public void audioIsWrittenToAFile() throws Exception {
		// The prefix and tag are spelled "aduio", as ChatUtil expects them.
		String body = "[aduio]" + Base64.encodeToString("voice".getBytes("UTF-8"), Base64.NO_WRAP);
		assertKind(body, 4, "aduio");
		String stored = ChatUtil.saveImageToSdcard(body, "aduio");
		assertKind(stored, 4, "aduio");
		File file = ChatUtil.getAudio(stored);
		assertTrue(file.exists());
		assertEquals("voice", new String(Files.readAllBytes(file.toPath()), "UTF-8"));
		// getAudio reads the inline body as well as the stored one.
		assertEquals("voice", new String(Files.readAllBytes(ChatUtil.getAudio(body).toPath()), "UTF-8"));
	}
}
