/*
 * Drives the private chat screen end to end: A logs in through the app, while B is a bare Smack
 * connection whose incoming Message packets are queued in bReceived. Each test opens
 * PrivateChatActivity on B, then either types and clicks send and polls B's queue, or has B send
 * through bSends and reads rows with row(). Results are checked in the list adapter, in the local
 * MessageDAO and, for gold, through the backend's user search. close() drops B's connection after
 * each test.
 */
package com.mp.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.mp.TApplication;
import com.mp.TestSupport;
import com.mp.dao.MessageDAO;
import com.mp.entity.Message;
import com.mp.haoyou.R;
import com.mp.utils.ChatUtil;
import com.mp.view.PrivateChatActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/** A (the app, logged in through LoginBizImpl) chats with B (a plain Smack client) over prosody. */
@RunWith(RobolectricTestRunner.class)
public class PrivateChatTest {
	/**
	 * A is the app's user and B the peer; both names are fresh for each test.
	 */
	String a, b;
	XMPPConnection bConnection;
	/**
	 * Filled from B's packet listener thread; a LinkedBlockingQueue lets tests wait with
	 * poll(timeout) instead of sleeping.
	 */
	BlockingQueue<org.jivesoftware.smack.packet.Message> bReceived = new LinkedBlockingQueue<>();
	/**
	 * The controller is kept so tests can pause and resume the activity; list is its chat
	 * ListView.
	 */
	ActivityController<PrivateChatActivity> controller;
	ListView list;

	@Before
	public void twoUsersAndAnOpenChat() throws Exception {
		a = TestSupport.uniqueName("ca");
		b = TestSupport.uniqueName("cb");
		TestSupport.registerUser(a, "pa");
		TestSupport.registerUser(b, "pb");
		assertTrue(TestSupport.login(a, "pa"));
		bConnection = new XMPPConnection(new ConnectionConfiguration(TApplication.chatHost,
				TApplication.port, TApplication.serviceName));
		bConnection.connect();
		bConnection.login(b, "pb");
		// Registered after B's login, so only messages arriving from then on are queued; the type
		// filter lets only Message packets through, so every packet reaching the cast is a
		// Message.
		bConnection.addPacketListener(p -> bReceived.add((org.jivesoftware.smack.packet.Message) p),
				new PacketTypeFilter(org.jivesoftware.smack.packet.Message.class));
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PrivateChatActivity.class)
				.putExtra("KEY_DATA", b).putExtra("getCurrent", 4);
		controller = Robolectric.buildActivity(PrivateChatActivity.class, intent).setup();
		list = (ListView) controller.get().findViewById(R.id.lv_private_chat);
	}

	@After
	public void close() {
		bConnection.disconnect();
	}

	void bSends(String body) {
		// Addressed to A's bare JID, name@serviceName, with type chat, so no particular resource
		// is targeted.
		org.jivesoftware.smack.packet.Message message = new org.jivesoftware.smack.packet.Message(
				a + "@" + TApplication.serviceName, org.jivesoftware.smack.packet.Message.Type.chat);
		message.setBody(body);
		bConnection.sendPacket(message);
	}

	View row(int position) {
		// Waits up to 20 seconds for the adapter to hold more than position rows, then builds a
		// fresh view with no convertView, so the checks read freshly bound data whatever is on
		// screen.
		assertTrue(TestSupport.waitFor(() -> list.getAdapter().getCount() > position, 20000));
		return list.getAdapter().getView(position, null, list);
	}

	@Test
	public void sendReachesBIsStoredAndCharged() throws Exception {
		assertEquals(b, ((TextView) controller.get().findViewById(R.id.tv_title)).getText());
		((EditText) controller.get().findViewById(R.id.et_private_chat_content)).setText("你好");
		controller.get().findViewById(R.id.bt_private_chat_send).performClick();

		// poll returns null after 20 seconds without a message, which makes the next line fail
		// with a NullPointerException rather than an assertion.
		org.jivesoftware.smack.packet.Message got = bReceived.poll(20, TimeUnit.SECONDS);
		assertEquals("你好", got.getBody());
		// The sender field carries A's full JID with a resource, so only the part up to @ is
		// compared.
		assertTrue(got.getFrom().startsWith(a + "@"));
		assertEquals("你好", ((TextView) row(0).findViewById(R.id.private_chat_text)).getText());
		// The history is read right after the send; its first row must be A's outgoing message.
		Message stored = new MessageDAO(controller.get()).queryHistory(a, b).get(0);
		assertEquals(a, stored.getFrom());
		assertEquals("你好", stored.getBody());
		// The backend charges the send on its own time, so the test polls until A's virtual_gold
		// reads 990 after this single message.
		assertTrue(TestSupport.waitFor(() -> gold(a) == 990, 20000));
	}

	/**
	 * Reads virtual_gold from the first search result; checked exceptions are wrapped so gold can
	 * be called inside a waitFor lambda.
	 */
	static double gold(String name) {
		try {
			return new JSONObject(TestSupport.post("/user/userSearchNoPassworld", "name", name))
					.getJSONObject("addDatas").getJSONArray("resultlist").getJSONObject(0).getDouble("virtual_gold");
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	@Test
	public void receivedWhileOpenIsShownAndReadElseUnread() throws Exception {
		// While the chat is open, TApplication.toUser holds the partner's name.
		assertEquals(b, TApplication.toUser);
		bSends("我在");
		assertEquals("我在", ((TextView) row(0).findViewById(R.id.private_chat_text)).getText());
		MessageDAO dao = new MessageDAO(controller.get());
		assertTrue(TestSupport.waitFor(() -> dao.queryHistory(a, b).size() == 1, 20000));
		// A message received with the chat open is stored with read 0.
		assertEquals(0, dao.queryHistory(a, b).get(0).getRead());

		// Pausing must clear toUser and isChatting, so the next message counts as unread instead
		// of being shown.
		controller.pause();
		assertNull(TApplication.toUser);
		assertFalse(TApplication.isChatting);
		bSends("再见");
		ArrayList<Message> last = new ArrayList<>();
		// last is refilled on every poll, so after the wait it holds the final queryLast result
		// checked below.
		assertTrue(TestSupport.waitFor(() -> {
			last.clear();
			last.addAll(dao.queryLast(a));
			return last.size() == 1 && "再见".equals(last.get(0).getBody());
		}, 20000));
		// queryLast gives one row per conversation; num 1 counts the single message that came in
		// while paused.
		assertEquals(1, last.get(0).getNum());
		// The paused list is not updated: it stays at 1 row until resume reloads the history to 2,
		// and resume also sets the unread count back to 0.
		assertEquals(1, list.getAdapter().getCount());
		controller.resume();
		assertEquals(2, list.getAdapter().getCount());
		assertEquals(0, dao.queryLast(a).get(0).getNum());
	}

	@Test
	public void facesAreSentAndShownAsFaces() throws Exception {
		GridView faces = (GridView) controller.get().findViewById(R.id.gv_private_chat_face);
		controller.get().findViewById(R.id.bt_private_chat_face).performClick();
		assertEquals(View.VISIBLE, faces.getVisibility());
		// Clicking the first face both sends it and hides the grid again.
		faces.performItemClick(faces.getAdapter().getView(0, null, faces), 0, 0);
		assertEquals(View.GONE, faces.getVisibility());

		org.jivesoftware.smack.packet.Message got = bReceived.poll(20, TimeUnit.SECONDS);
		// ChatUtil.getType classifies a face body as type 2, and getFaceId must return the
		// adapter's first item.
		assertEquals(2, ChatUtil.getType(got.getBody()));
		assertEquals((String) faces.getAdapter().getItem(0), ChatUtil.getFaceId(got.getBody()));
		// B echoes the face body back, so row 0 is A's sent face and row 1 the received one; both
		// must show the gif view and hide the text view.
		bSends(got.getBody());
		for (int i = 0; i < 2; i++) {
			View row = row(i);
			assertEquals(View.VISIBLE, row.findViewById(R.id.gifImageView).getVisibility());
			assertEquals(View.GONE, row.findViewById(R.id.private_chat_text).getVisibility());
		}
	}

	@Test
	public void voiceTappedTwicePlaysOnce() throws Exception {
		List<ShadowMediaPlayer> players = new ArrayList<>();
		// Every data source reports a 1000 ms duration with no preparation delay, so the shadow
		// player can prepare and start without real audio.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		// Collects the shadow of each MediaPlayer the app creates, in creation order.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		// An audio body is ChatUtil.AUDIO followed by Base64 data; three arbitrary bytes do
		// because the player is shadowed.
		bSends(ChatUtil.AUDIO + Base64.encodeToString(new byte[] { 1, 2, 3 }, Base64.NO_WRAP));
		View play = row(0).findViewById(R.id.iv_playAudio);
		play.performClick();
		play.performClick();
		// Each tap creates a player: the first must be ended when the second starts, so only one
		// plays at a time.
		assertEquals(2, players.size());
		assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
		assertEquals(ShadowMediaPlayer.State.STARTED, players.get(1).getState());
	}

	@Test
	public void aSendThatFailsAsksToTryAgain() throws Exception {
		int network = TApplication.network_type;
		TApplication.network_type = 3; // no network
		sendFails("在吗");
		TApplication.network_type = network;

		// the password was changed elsewhere, then the link dropped
		XMPPConnection other = new XMPPConnection(new ConnectionConfiguration(TApplication.chatHost,
				TApplication.port, TApplication.serviceName));
		other.connect();
		// A second session of A under the resource other changes the password to pa2, so logging
		// in again with pa no longer succeeds.
		other.login(a, "pa", "other");
		other.getAccountManager().changePassword("pa2");
		other.disconnect();
		// Dropping the app's own connection makes the next send go without a live link.
		TApplication.connection.disconnect();
		sendFails("在吗");
		// Neither failed send may reach B; a one second poll is enough since nothing should be in
		// flight.
		assertNull(bReceived.poll(1, TimeUnit.SECONDS));
	}

	void sendFails(String body) {
		// The toast count is taken first, so the wait below only accepts a toast raised by this
		// send.
		int shown = ShadowToast.shownToastCount();
		((EditText) controller.get().findViewById(R.id.et_private_chat_content)).setText(body);
		controller.get().findViewById(R.id.bt_private_chat_send).performClick();
		assertTrue(TestSupport.waitFor(() -> ShadowToast.shownToastCount() > shown, 20000));
		assertEquals("请稍后再试！", ShadowToast.getTextOfLatestToast());
	}
}
