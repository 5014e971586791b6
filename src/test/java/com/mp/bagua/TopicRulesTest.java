/*
 * Checks the rules the gossip screens rest on: which title each topic type gets, how comment pages
 * and replies are grouped into threads, how a long-press maps a flat row to its comment, and how
 * loads end when the server does not answer. Comments are posted through the comment helper, and
 * the details screen is opened from an entity that JsonParser builds from the topic reply. It
 * reuses TopicJobsTest's id, list and reply helpers. The timeout test points TApplication.address
 * at a local socket that never answers.
 */
package com.mp.bagua;

import static com.mp.TestSupport.post;
import static com.mp.TestSupport.uniqueName;
import static com.mp.TestSupport.waitFor;
import static com.mp.bagua.TopicJobsTest.id;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.mp.TApplication;
import com.mp.TestSupport;
import com.mp.android.view.ExpandablePullDownView;
import com.mp.entity.TopicCommentEntity;
import com.mp.entity.TopicEntity;
import com.mp.haoyou.R;
import com.mp.utils.JsonParser;
import com.mp.utils.SharePreferenceUtils;
import com.mp.view.bagua.MinXinShiShiActivity;
import com.mp.view.bagua.MinXinShiShiDetailsActivity;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The rules the gossip screens rest on. */
@RunWith(RobolectricTestRunner.class)
public class TopicRulesTest {

	/**
	 * Posts a comment with the same user as author and reply target. A parent of "0" makes a
	 * top-level comment; any other parent is the review_id of the comment answered. Returns the
	 * new review_id, so replies can be chained.
	 */
	static String comment(String topic, String user, String parent, String text) throws Exception {
		return id(post("/gossipreview/savegossipreview", "gossip_id", topic, "user_id", user, "reply_user_id",
				user, "comments_id", parent, "review_str", text), "review_id");
	}

	@Test
	public void eachTopicTypeHasItsTitle() {
		// Indexed by gossip_type, 0 to 8; types 0 and 1 share the same title.
		String[] titles = { "民心时事", "民心时事", "附近美食", "草艺草库", "附近八卦", "搞笑内涵", "锻炼健身", "化妆美容", "求约天地" };
		for (int type = 0; type < titles.length; type++) {
			MinXinShiShiActivity activity = Robolectric.buildActivity(MinXinShiShiActivity.class,
					new Intent().putExtra("gossip_type", type)).setup().get();
			assertEquals(titles[type], ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
		}
	}

	/** Replies (also replies to replies) go under their thread's comment; comment pages merge once each. */
	@Test
	public void commentPagesGroupRepliesUnderTheirComment() throws Exception {
		String user = id(post("/user/register", "name", uniqueName("bgr"), "password", "pw"), "user_id");
		// The raw reply is kept, because the entity for the details screen is parsed from it
		// below.
		String topicReply = post("/gossip/savegossip", "user_id", user, "gossip_type", "1", "gossip_title", "规则",
				"gossip_article", "分页");
		String topic = id(topicReply, "gossip_id");
		// first keeps c1's id; after the loop newest holds c7's.
		String first = comment(topic, user, "0", "c1"), newest = first;
		for (int i = 2; i <= 7; i++)
			newest = comment(topic, user, "0", "c" + i);
		// r1 answers c7, r2 answers r1 (a reply to a reply), and r3 answers c1, which only arrives
		// with the second page.
		String reply = comment(topic, user, newest, "r1");
		comment(topic, user, reply, "r2");
		comment(topic, user, first, "r3");

		// Parsing the save reply gives an entity with the server's fields, as the list screen
		// would pass it.
		Intent intent = new Intent().putExtra("topicEntity", JsonParser.parserMXSSJson(new JSONObject(topicReply)).get(0));
		MinXinShiShiDetailsActivity activity = Robolectric.buildActivity(MinXinShiShiDetailsActivity.class, intent)
				.setup().get();
		ExpandableListView comments = ((ExpandablePullDownView) activity.findViewById(R.id.viewMXSS)).getListView();
		ExpandableListAdapter adapter = comments.getExpandableListAdapter();
		// Page 1 holds c7 down to c2; selecting the last group loads c1.
		assertTrue(waitFor(() -> adapter.getGroupCount() == 6, 10000));
		assertEquals("c7", ((TopicCommentEntity) adapter.getGroup(0)).getReview_str());
		comments.setSelection(5);
		assertTrue(waitFor(() -> adapter.getGroupCount() == 7, 10000));

		// A TreeMap sorts threads by comment text, so the string below does not depend on display
		// order.
		Map<String, List<String>> threads = new TreeMap<String, List<String>>();
		for (int g = 0; g < adapter.getGroupCount(); g++) {
			List<String> replies = new ArrayList<String>();
			for (int c = 0; c < adapter.getChildrenCount(g); c++)
				replies.add(((TopicCommentEntity) adapter.getChild(g, c)).getReview_str());
			threads.put(((TopicCommentEntity) adapter.getGroup(g)).getReview_str(), replies);
		}
		// r2 sits in c7's thread next to r1, not under r1, and r3 joined c1 even though c1 came
		// with the second page.
		assertEquals("{c1=[r3], c2=[], c3=[], c4=[], c5=[], c6=[], c7=[r1, r2]}", threads.toString());
	}

	/** A long-press on a comment below an opened thread answers that comment. */
	@Test
	public void longPressBelowOpenRepliesAnswersThatComment() throws Exception {
		String name = uniqueName("bgx");
		TestSupport.registerUser(name, "pw");
		assertTrue(TestSupport.login(name, "pw"));
		// Login stored the user id in the preferences file named after the user.
		String user = SharePreferenceUtils.getString(name, "userid");
		String topicReply = post("/gossip/savegossip", "user_id", user, "gossip_type", "1", "gossip_title", "长按",
				"gossip_article", "回复");
		String topic = id(topicReply, "gossip_id");
		comment(topic, user, "0", "旧评论");
		// The inner call posts the new comment and returns its id, which the reply then answers;
		// the new comment is shown first.
		comment(topic, user, comment(topic, user, "0", "新评论"), "新评论的回复");
		Intent intent = new Intent().putExtra("topicEntity", JsonParser.parserMXSSJson(new JSONObject(topicReply)).get(0));
		MinXinShiShiDetailsActivity activity = Robolectric.buildActivity(MinXinShiShiDetailsActivity.class, intent)
				.setup().get();
		ExpandableListView comments = ((ExpandablePullDownView) activity.findViewById(R.id.viewMXSS)).getListView();
		ExpandableListAdapter adapter = comments.getExpandableListAdapter();
		assertTrue(waitFor(() -> adapter.getGroupCount() == 2, 10000));
		// rows: the new comment, its reply, the old comment
		comments.expandGroup(0);
		// Flat position 2 is the old comment, group 1, not a child of group 0; the listener must
		// map the flat row to its group.
		comments.getOnItemLongClickListener().onItemLongClick(comments, comments.getChildAt(2), 2, 0);
		TopicJobsTest.reply("回复旧评论");
		// The answer lands as the first child of group 1, and the group count stays at 2.
		assertTrue(waitFor(() -> adapter.getGroupCount() == 2 && adapter.getChildrenCount(1) == 1, 10000));
		assertEquals("旧评论", ((TopicCommentEntity) adapter.getGroup(1)).getReview_str());
		assertEquals("回复旧评论", ((TopicCommentEntity) adapter.getChild(1, 0)).getReview_str());
	}

	/** When the server does not answer in time, the topic list and a topic's comments stop loading and say so. */
	@Test
	public void loadsThatTimeOutEndTheirLoading() throws Exception {
		// Port 0 takes any free port; the socket is bound on the same host as the current server
		// with a backlog of 10. It never accepts, so connections queue and requests wait for the
		// client's timeout.
		ServerSocket silent = new ServerSocket(0, 10, InetAddress.getByName(Uri.parse(TApplication.address).getHost()));
		TApplication.address = "http://" + silent.getInetAddress().getHostAddress() + ":" + silent.getLocalPort();
		TopicEntity topic = new TopicEntity();
		// A bare entity is enough; its comments load from the silent address and time out.
		topic.setGossip_photo("");
		// The list and the details screen start loading in setup, so both requests hang at once.
		Activity[] screens = { TopicJobsTest.list(new Intent().putExtra("gossip_type", 1)),
				Robolectric.buildActivity(MinXinShiShiDetailsActivity.class, new Intent().putExtra("topicEntity", topic))
						.setup().get() };
		// Each screen shows one dialog while it loads.
		assertEquals(2, ShadowDialog.getShownDialogs().size());
		// Up to 20 seconds for every dialog to be dismissed once the requests time out.
		assertTrue(waitFor(() -> ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing), 20000));
		for (Activity screen : screens)
			assertEquals(View.GONE, ((ViewGroup) screen.findViewById(R.id.viewMXSS)).getChildAt(0).getVisibility());
		assertEquals("数据获取失败！", ShadowToast.getTextOfLatestToast());
		// One failure toast per screen, two in all.
		assertEquals(2, ShadowToast.shownToastCount());
		silent.close();
	}
}
