/*
 * Checks the messages page of HomeActivity, which lists one row per sender with its latest text
 * and unread count. Messages are planted on the backend with leave(), which also runs the receive
 * logic and waits until MessageDAO holds them, as happens after a login. The test then follows the
 * list as it updates live, opens the recorder and adds a sender as a friend twice.
 */
package com.mp.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.mp.TApplication;
import com.mp.TestSupport;
import com.mp.biz.Factory;
import com.mp.dao.MessageDAO;
import com.mp.haoyou.R;
import com.mp.view.HomeActivity;
import com.mp.view.RecorderActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

	/** Latest message per conversation with unread counts, updated live; add friend; recorder. */
	@Test
	public void conversationsUpdatesAndAddFriend() throws Exception {
		String me = HomeSteps.me();
		String p = HomeSteps.user("p", 1, 1), q = HomeSteps.user("q", 1, 1);
		leave(p, me, "在吗");
		leave(p, me, "晚上好");
		leave(q, me, "你好");
		HomeActivity home = HomeSteps.home(2);
		ListView list = HomeSteps.list(home, R.id.lv_fragment_message);
		// Two senders give two rows; q's message came last, so q is on top, and p's row shows its
		// latest text with a count of 2.
		assertTrue(TestSupport.waitFor(() -> list.getChildCount() == 2, 10000));
		View qRow = list.getChildAt(0), pRow = list.getChildAt(1);
		assertEquals("你好", HomeSteps.text(qRow, R.id.tv_message_item_base));
		assertEquals("1", HomeSteps.text(qRow, R.id.tv_message_num));
		assertEquals(p, HomeSteps.text(pRow, R.id.tv_message_item_name));
		assertEquals("晚上好", HomeSteps.text(pRow, R.id.tv_message_item_base));
		assertEquals("2", HomeSteps.text(pRow, R.id.tv_message_num));
		// A new message from p must update p's row in place, with no reload by the test.
		leave(p, me, "明天见");
		assertTrue(TestSupport.waitFor(() -> "明天见".equals(
				HomeSteps.text(list.getChildAt(1), R.id.tv_message_item_base)), 10000));
		String r = HomeSteps.user("r", 1, 1);
		// A first message from a new sender r puts r on top and pushes q down to the second row.
		leave(r, me, "初次见面");
		assertTrue(TestSupport.waitFor(() -> list.getChildCount() == 3 && "初次见面".equals(
				HomeSteps.text(list.getChildAt(0), R.id.tv_message_item_base)), 10000));
		assertEquals(q, HomeSteps.text(list.getChildAt(1), R.id.tv_message_item_name));

		home.findViewById(R.id.btn_action).performClick();
		assertEquals(RecorderActivity.class.getName(),
				Shadows.shadowOf(home).getNextStartedActivity().getComponent().getClassName());

		// The add button on q's row; after adding, the pager moves to the friends page, where q
		// shows under H plus its name.
		View add = list.getChildAt(1).findViewById(R.id.bt_message_item_add);
		add.performClick();
		assertTrue(TestSupport.waitFor(() -> ShadowToast.showedToast("添加成功"), 10000));
		assertEquals(1, HomeActivity.viewPager.getCurrentItem());
		ListView friends = HomeSteps.list(home, R.id.lv_fragment_friends);
		assertTrue(TestSupport.waitFor(() -> friends.getChildCount() == 1 && ("H" + q).equals(
				HomeSteps.text(friends.getChildAt(0), R.id.tv_friends_item_name)), 10000));
		// A second tap on the same row gets the already-friends toast.
		add.performClick();
		assertTrue(TestSupport.waitFor(() -> ShadowToast.showedToast("已经是好友！"), 10000));
	}

	/** A waiting message on the server, fetched as after a login (stored, then broadcast). */
	private static void leave(String from, String to, String chat) throws Exception {
		TestSupport.post("/user/leavemessage", "mmname", from, "usersname", to, "chat", chat);
		// Called for its effect of fetching the waiting messages; the returned object is not used.
		Factory.getreceiveMessageBizImpl(TApplication.instance);
		// The result of this wait is not checked; the callers' own waits on the list catch a
		// message that never arrived.
		TestSupport.waitFor(() -> new MessageDAO(TApplication.instance).queryHistory(to, from)
				.stream().anyMatch(m -> chat.equals(m.getBody())), 10000);
	}
}
