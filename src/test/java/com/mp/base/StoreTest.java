/*
 * Checks the stores the app reads back: a user saved in a preferences file named after the user,
 * MessageDAO's latest-message-per-conversation view with unread counts and its history, and
 * ImageLoadUtil saving downloaded images into subfolders. The last test uploads a picture to the
 * server at TApplication.address to get a real image path.
 */
package com.mp.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ImageView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;
import com.mp.TApplication;
import com.mp.TestSupport;
import com.mp.dao.MessageDAO;
import com.mp.entity.Message;
import com.mp.entity.UserEntity;
import com.mp.utils.Consts;
import com.mp.utils.ImageLoadUtil;
import com.mp.utils.SharePreferenceUtils;

import java.io.File;
import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The local stores the app reads back: a user's preferences, the chat messages and saved images. */
@RunWith(RobolectricTestRunner.class)
public class StoreTest {

	@Test
	public void userRoundTripsUnderItsName() {
		UserEntity user = new UserEntity();
		user.setName("ann");
		user.setPassword("pw1");
		user.setUser_id("17");
		user.setGender("2");
		user.setLevel("3");
		user.setVitual_gold("250");
		user.setUser_picture("/files/5.png");
		user.setHollyname("安安");
		// true stores the password with the user; the call with false below clears it.
		SharePreferenceUtils.putUser(user, true);
		// purpose is written separately as an int in the same file, and getUser reads it back.
		SharePreferenceUtils.putInt("ann", "purpose", 2);

		UserEntity back = SharePreferenceUtils.getUser("ann");
		assertEquals("pw1", back.getPassword());
		assertEquals("17", back.getUser_id());
		assertEquals("2", back.getGender());
		assertEquals("3", back.getLevel());
		assertEquals("250", back.getVitual_gold());
		assertEquals("/files/5.png", back.getUser_picture());
		assertEquals("安安", back.getHollyname());
		assertEquals(2, back.getPurpose());
		// TApplication.loginPersion reads the raw file for the auto login
		assertEquals("pw1", TApplication.instance.getSharedPreferences("ann", 0).getString("password", null));
		// A missing key reads as the empty string, not null.
		assertEquals("", SharePreferenceUtils.getString("ann", "missing"));

		SharePreferenceUtils.putUser(user, false);
		assertEquals(null, TApplication.instance.getSharedPreferences("ann", 0).getString("password", null));
	}

	@Test
	public void lastMessagePerConversationWithUnreadCount() {
		MessageDAO dao = new MessageDAO(TApplication.instance);
		SharePreferenceUtils.putString("bitmapAddress", "carol", "/files/c.png");
		// The sixth argument is the value getRead returns; markRead later turns it to 0.
		dao.insert("me", "bob", "hi bob", "chat", "1000", 1, "/files/me.png");
		dao.insert("bob", "me", "hi", "chat", "2000", 1, "/files/b.png");
		dao.insert("bob", "me", "[face]face/f001.gif", "face", "3000", 1, "/files/b.png");
		dao.insert("carol", "me", "yo", "chat", "4000", 0, "/files/c.png");
		dao.insert("me", "carol", "bye", "chat", "5000", 1, "/files/me.png");
		// A message between two other users must not show up in either conversation.
		dao.insert("bob", "dan", "not mine", "chat", "6000", 1, "");

		ArrayList<Message> last = dao.queryLast("me");
		// One entry per peer, newest first: the carol conversation (5000) comes before bob (3000).
		assertEquals(2, last.size());
		Message carol = last.get(0);
		// From is the peer even though the last message "bye" was sent by me.
		assertEquals("carol", carol.getFrom());
		assertEquals("bye", carol.getBody());
		assertEquals(5000, carol.getTime());
		assertEquals("/files/c.png", carol.getbitMapAddress());
		// The count covers only incoming messages stored with 1: carol's only incoming one was
		// stored with 0.
		assertEquals(0, carol.getNum());
		Message bob = last.get(1);
		assertEquals("bob", bob.getFrom());
		assertEquals("[face]face/f001.gif", bob.getBody());
		assertEquals("face", bob.getType());
		// bob's two incoming messages were stored with 1, giving 2; the outgoing "hi bob" is not
		// counted.
		assertEquals(2, bob.getNum());

		dao.markRead("me", "bob");
		assertEquals(0, dao.queryLast("me").get(1).getNum());
		// History holds only this pair's messages in both directions, oldest first.
		ArrayList<Message> history = dao.queryHistory("me", "bob");
		assertEquals(3, history.size());
		assertEquals("hi bob", history.get(0).getBody());
		assertEquals("me", history.get(0).getFrom());
		assertEquals("hi", history.get(1).getBody());
		assertEquals(0, history.get(1).getRead());
	}

	@Test
	public void networkImagesAreSavedInTheirOwnFolders() throws Exception {
		String name = TestSupport.uniqueName("im");
		TestSupport.post("/user/register", "name", name, "password", "pw", "gender", "1");
		RequestParams params = new RequestParams();
		params.put("name", name);
		params.put("myfile", new File("src/main/assets/liwu1.png"));
		String[] picture = new String[1];
		// SyncHttpClient runs the request on the calling thread, so picture[0] is set when post
		// returns.
		new SyncHttpClient().post(TApplication.address + "/user/upload", params, new JsonHttpResponseHandler() {
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				picture[0] = response.optJSONObject("addDatas").optJSONArray("resultlist").optJSONObject(0)
						.optString("user_picture");
			}
		});
		// Splits the server path after its last slash: "/files/5.png" gives cut 7, folder
		// "/files/" and file "5.png".
		int cut = picture[0].lastIndexOf('/') + 1;
		String dir = TApplication.address + picture[0].substring(0, cut), file = picture[0].substring(cut);
		// a topic picture and a thumbnail asked for one after the other
		ImageLoadUtil.disPlayNetworkImage(TApplication.instance, dir + "topic" + file, new ImageView(TApplication.instance));
		ImageLoadUtil.disPlayNetworkImage(TApplication.instance, dir + "narrow" + file, new ImageView(TApplication.instance));
		// Each image is saved under a subfolder of IMAGE_PATH named after its prefix, with the
		// bare file name.
		assertTrue(TestSupport.waitFor(() -> new File(Consts.IMAGE_PATH + "/topic", file).exists()
				&& new File(Consts.IMAGE_PATH + "/narrow", file).exists(), 20000));
	}
}
