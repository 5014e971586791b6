/*
 * Drives the gossip screens under Robolectric the way a user would, with topics and comments
 * posted first through TestSupport.post so that the screens load them back from
 * TApplication.address. Static helpers read ids out of replies, post topics, build the topic list
 * activity and read its rows, fake touches, and fill and send the comment dialog; TopicRulesTest
 * reuses several of them. The tests share static state: TApplication.currentUser decides which
 * paths are logged in, and the failed-load step changes TApplication.address. Results are checked
 * through adapter contents, the latest toast, and started intents taken in order from
 * getNextStartedActivity.
 */
package com.mp.bagua;

import static com.mp.TestSupport.login;
import static com.mp.TestSupport.post;
import static com.mp.TestSupport.registerUser;
import static com.mp.TestSupport.uniqueName;
import static com.mp.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mp.TApplication;
import com.mp.TestSupport;
import com.mp.android.view.ExpandablePullDownView;
import com.mp.android.view.PullDownView;
import com.mp.entity.TopicCommentEntity;
import com.mp.entity.TopicEntity;
import com.mp.haoyou.R;
import com.mp.utils.Consts;
import com.mp.utils.SharePreferenceUtils;
import com.mp.view.LoginActivity;
import com.mp.view.WriteTopicActivity;
import com.mp.view.bagua.MinXinShiShiActivity;
import com.mp.view.bagua.MinXinShiShiDetailsActivity;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The gossip jobs, each from where its user starts it. */
@RunWith(RobolectricTestRunner.class)
public class TopicJobsTest {

	/**
	 * Returns the named field of the first entry in addDatas.resultlist, such as the user_id of a
	 * user just registered; a reply without that shape makes JSONObject throw.
	 */
	static String id(String reply, String key) throws Exception {
		return new JSONObject(reply).getJSONObject("addDatas").getJSONArray("resultlist").getJSONObject(0)
				.getString(key);
	}

	/**
	 * The article is the title with a fixed prefix, so a row's article text can be checked from
	 * its title alone. The raw reply is returned so that id() can read gossip_id from it.
	 */
	static String postTopic(String userId, int type, String title) throws Exception {
		return post("/gossip/savegossip", "user_id", userId, "gossip_type", "" + type, "gossip_title", title,
				"gossip_article", "正文" + title);
	}

	/**
	 * setup() takes the activity through create, start and resume, so its first load has already
	 * been started when this returns.
	 */
	static MinXinShiShiActivity list(Intent intent) {
		return Robolectric.buildActivity(MinXinShiShiActivity.class, intent).setup().get();
	}

	/**
	 * The rows sit inside the PullDownView with id viewMXSS; the details screen reuses the same id
	 * for an ExpandablePullDownView.
	 */
	static ListView rows(Activity activity) {
		return ((PullDownView) activity.findViewById(R.id.viewMXSS)).getListView();
	}

	/**
	 * Reads titles in adapter order, which is the order the rows are shown in.
	 */
	static List<String> titles(ListView list) {
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			titles.add(((TopicEntity) list.getAdapter().getItem(i)).getGossip_title());
		return titles;
	}

	/**
	 * Both event times are zero and x is fixed at 50, so only the action and the y position vary
	 * between calls; the event goes straight to the given view.
	 */
	static void touch(View view, int action, float y) {
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 50, y, 0));
	}

	/** Types a reply in the newest DialogWithComment and sends it. */
	static AlertDialog reply(String text) {
		// Takes the most recently shown dialog, so this must run right after the action that
		// opened the comment dialog. The dialog is returned so the caller can read its title after
		// sending.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.et_dialog_with_comment)).setText(text);
		dialog.findViewById(R.id.bt_dialog_with_commemt_ensure).performClick();
		return dialog;
	}

	@Test
	public void topicListPagesRefreshesAndOpens() throws Exception {
		// Registered by a direct post rather than registerUser, so the user id is at hand and
		// nobody is logged in.
		String author = id(post("/user/register", "name", uniqueName("bgl"), "password", "pw"), "user_id");
		String t = uniqueName("t");
		// Seven type-3 topics, one more than the first page holds.
		for (int i = 1; i <= 7; i++)
			postTopic(author, 3, t + i);
		// Logged out on purpose: the action button step below depends on it.
		TApplication.currentUser = null;
		MinXinShiShiActivity activity = list(new Intent().putExtra("gossip_type", 3));
		ListView list = rows(activity);
		// The first page holds six topics, newest first, so t7 down to t2 appear and t1 waits for
		// page 2.
		assertTrue(waitFor(() -> list.getAdapter().getCount() == 6, 10000));
		assertEquals(Arrays.asList(t + 7, t + 6, t + 5, t + 4, t + 3, t + 2), titles(list));
		// Child 0 is the first visible row; its content view shows the topic's article.
		assertEquals("正文" + t + 7, ((TextView) list.getChildAt(0).findViewById(R.id.tv_mxss_item_content)).getText());

		// a topic posted meanwhile shifts page 2 by one; reaching the end merges it in order, without doubles
		postTopic(author, 3, t + 8);
		// Selecting the last row scrolls to the end, which loads the next page. Worked case: with
		// t8 posted, newest first is t8…t1, so page 2 (items 7 to 12) holds t2 and t1. t2 is
		// already shown and is kept once, t1 is added, and t8 stays off the list until a refresh.
		list.setSelection(5);
		// Waits for "more than six" rather than exactly seven, so a duplicated row fails at the
		// equality below instead of as a timeout.
		assertTrue(waitFor(() -> list.getAdapter().getCount() > 6, 10000));
		assertEquals(Arrays.asList(t + 7, t + 6, t + 5, t + 4, t + 3, t + 2, t + 1), titles(list));

		// pulling down at the top refreshes: the newest page replaces the list
		list.setSelection(0);
		// Not asserted; it only gives the list time to scroll back, since a pull-down is only
		// taken at the top.
		waitFor(() -> list.getFirstVisiblePosition() == 0, 2000);
		View pull = activity.findViewById(R.id.viewMXSS);
		// A drag from y 10 to y 400 in two moves, then release, is expected to go past the
		// pull-to-refresh distance.
		touch(pull, MotionEvent.ACTION_DOWN, 10);
		touch(pull, MotionEvent.ACTION_MOVE, 200);
		touch(pull, MotionEvent.ACTION_MOVE, 400);
		touch(pull, MotionEvent.ACTION_UP, 400);
		// The refresh loads page 1 again, now t8 to t3, and replaces the rows, so t2 and t1 from
		// the earlier page are dropped.
		assertTrue(waitFor(() -> titles(list).equals(Arrays.asList(t + 8, t + 7, t + 6, t + 5, t + 4, t + 3)), 10000));

		// logged out, the action button asks for a login
		activity.findViewById(R.id.btn_action).performClick();
		// currentUser was cleared above, so the action button shows the login toast and opens
		// LoginActivity instead of the writing screen.
		assertEquals("登陆才能发表话题哦！", ShadowToast.getTextOfLatestToast());
		assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		// a row opens its details
		list.performItemClick(list.getChildAt(1), 1, 1);
		// The login intent was already taken from the queue above, so the next one is the details
		// intent.
		Intent details = shadowOf(activity).getNextStartedActivity();
		assertEquals(t + 7, ((TopicEntity) details.getSerializableExtra("topicEntity")).getGossip_title());
		// Opening the details finishes the list screen.
		assertTrue(activity.isFinishing());

		// a failed load says so
		TApplication.address += "/none";
		// A fresh list activity is built, because its load starts in setup.
		list(new Intent().putExtra("gossip_type", 3));
		assertTrue(waitFor(() -> "数据获取失败！".equals(ShadowToast.getTextOfLatestToast()), 10000));
	}

	@Test
	public void writeTopicWithPicture() throws Exception {
		String name = uniqueName("bgw");
		// registerUser and login go through TestSupport; login is expected to store the user id
		// and set the current user.
		registerUser(name, "pw");
		assertTrue(login(name, "pw"));
		// A profile picture name is stored first, so the assertion after the crop can show that
		// the topic photo did not overwrite it.
		SharePreferenceUtils.putString("myself", "imagePersional", "user.png");
		// className and gossip_type are passed in; after posting, the screen starts the list again
		// with the same type (checked below).
		WriteTopicActivity activity = Robolectric.buildActivity(WriteTopicActivity.class,
				new Intent().putExtra("className", "MinXinShiShi").putExtra("gossip_type", 5)).setup().get();
		EditText title = (EditText) activity.findViewById(R.id.et_write_topic_tilte);
		EditText content = (EditText) activity.findViewById(R.id.et_write_topic_content);
		View submit = activity.findViewById(R.id.iv_write_topic_submit);
		// With both fields empty, only the title gets an error; the content is checked only once
		// the title is filled.
		submit.performClick();
		assertEquals("请输入话题内容", title.getError().toString());
		title.setText(name);
		submit.performClick();
		assertEquals("请输入内容", content.getError().toString());
		content.setText("今天的新鲜事");

		// a picture from the gallery, then cropped (the crop writes its output file)
		activity.findViewById(R.id.bt_write_topic_upload).performClick();
		// The upload button shows a chooser dialog; tv_content2 is the option that starts the
		// gallery pick.
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tv_content2).performClick();
		Intent pick = shadowOf(activity).getNextStartedActivity();
		// A gallery result with a content URI makes the activity start the crop step.
		shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/1")));
		Intent crop = shadowOf(activity).getNextStartedActivity();
		// No crop activity runs under Robolectric, so the test writes the crop output itself.
		// Files.copy without options refuses to overwrite, so the target must not exist yet.
		Files.copy(Paths.get("src/main/assets/liwu1.png"), new File(Consts.IMAGE_PATH, "writeTopic.png").toPath());
		// The crop result carries no data; the activity uses the file written above.
		shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, null);
		// the profile picture keeps its name; the gallery opened again and cancelled keeps the photo
		assertEquals("user.png", SharePreferenceUtils.getString("myself", "imagePersional"));
		activity.findViewById(R.id.bt_write_topic_upload).performClick();
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tv_content2).performClick();
		// Cancelling the second pick must leave the cropped photo in place, which the .png check
		// at the end relies on.
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_CANCELED, null);

		submit.performClick();
		assertTrue(waitFor(() -> "发表成功！".equals(ShadowToast.getTextOfLatestToast()), 10000));
		// The intent that the successful post started is used to build the list screen, as the app
		// would.
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(5, next.getIntExtra("gossip_type", 0));
		ListView list = rows(list(next));
		assertTrue(waitFor(() -> list.getAdapter().getCount() > 0, 10000));
		TopicEntity first = (TopicEntity) list.getAdapter().getItem(0);
		// The new topic is the newest of type 5, so it is first, and it carries the uploaded
		// picture's path.
		assertEquals(name, first.getGossip_title());
		assertTrue(first.getGossip_photo().endsWith(".png"));
	}

	@Test
	public void detailsCommentsAndReplies() throws Exception {
		String name = uniqueName("bgd");
		registerUser(name, "pw");
		assertTrue(login(name, "pw"));
		// The login above stored the user's id in the preferences file named after the user.
		postTopic(SharePreferenceUtils.getString(name, "userid"), 8, name);
		MinXinShiShiActivity topics = list(new Intent().putExtra("gossip_type", 8));
		ListView list = rows(topics);
		assertTrue(waitFor(() -> list.getAdapter().getCount() > 0, 10000));
		// The topic just posted is the newest of type 8, so it is row 0.
		list.performItemClick(list.getChildAt(0), 0, 0);
		// The details screen is built from the exact intent the list started, including its
		// topicEntity extra.
		MinXinShiShiDetailsActivity activity = Robolectric.buildActivity(MinXinShiShiDetailsActivity.class,
				shadowOf(topics).getNextStartedActivity()).setup().get();
		assertEquals(name, ((TextView) activity.findViewById(R.id.tv_bagua_topic_title)).getText().toString());
		ExpandableListView comments = ((ExpandablePullDownView) activity.findViewById(R.id.viewMXSS)).getListView();
		ExpandableListAdapter adapter = comments.getExpandableListAdapter();

		EditText input = (EditText) activity.findViewById(R.id.et_minxinsishi_details_comment);
		input.setText("沙发是我的");
		// Logged in, the send button posts the comment and reloads; it appears as the only
		// top-level group.
		activity.findViewById(R.id.btSend).performClick();
		assertTrue(waitFor(() -> adapter.getGroupCount() == 1, 10000));
		assertEquals("沙发是我的", ((TopicCommentEntity) adapter.getGroup(0)).getReview_str());

		// long-press the comment to reply to it
		comments.getOnItemLongClickListener().onItemLongClick(comments, comments.getChildAt(0), 0, 0);
		// A one-character reply is refused with a toast and nothing is posted, which the child
		// count of 1 below confirms.
		reply("短");
		assertEquals("评论不少于5字节", ShadowToast.getTextOfLatestToast());
		reply("楼主说得对");
		// The accepted reply becomes a child of comment 0 rather than a new group.
		assertTrue(waitFor(() -> adapter.getGroupCount() == 1 && adapter.getChildrenCount(0) == 1, 10000));

		// tapping the reply answers it in the same thread
		comments.expandGroup(0);
		// Not asserted; it gives the expanded list time to lay out the child row.
		waitFor(() -> comments.getChildCount() > 1, 2000);
		// Flat row 1 is the reply under the expanded comment; tapping it opens a dialog addressed
		// to that reply's author, who is this same user.
		comments.performItemClick(comments.getChildAt(1), 1, 0);
		assertEquals("您回复" + name + "说", ((TextView) reply("再回复一次").findViewById(R.id.tv_dialog_with_comment_title))
				.getText().toString());
		// The answer to a reply stays in the same thread: still one group, now with two children.
		assertTrue(waitFor(() -> adapter.getGroupCount() == 1 && adapter.getChildrenCount(0) == 2, 10000));
		assertEquals("再回复一次", ((TopicCommentEntity) adapter.getChild(0, 1)).getReview_str());
		// The comment row's tvBack view shows the thread's reply count.
		assertTrue(waitFor(() -> "2".equals(((TextView) comments.getChildAt(0).findViewById(R.id.tvBack)).getText()), 5000));

		// logged out, commenting opens the login
		TApplication.currentUser = null;
		// With currentUser cleared, sending opens LoginActivity instead of posting.
		input.setText("还想再说");
		activity.findViewById(R.id.btSend).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void detailsNextPageKeepsOrder() throws Exception {
		String author = id(post("/user/register", "name", uniqueName("bgp"), "password", "pw"), "user_id");
		TopicEntity topic = new TopicEntity();
		// Only the id and photo of the entity are set; the details screen loads everything else
		// itself.
		topic.setGossip_id(Integer.parseInt(id(postTopic(author, 9, "翻页"), "gossip_id")));
		topic.setGossip_photo("");
		List<String> sent = new ArrayList<String>();
		for (int i = 1; i <= 7; i++) {
			post("/gossipreview/savegossipreview", "user_id", author, "gossip_id", "" + topic.getGossip_id(),
					"review_str", "第" + i + "条评论");
			// Inserted at the front, so sent ends newest first (7th down to 1st), the order the
			// screen shows.
			sent.add(0, "第" + i + "条评论");
		}
		MinXinShiShiDetailsActivity activity = Robolectric.buildActivity(MinXinShiShiDetailsActivity.class,
				new Intent().putExtra("topicEntity", topic)).setup().get();
		ExpandableListView comments = ((ExpandablePullDownView) activity.findViewById(R.id.viewMXSS)).getListView();
		ExpandableListAdapter adapter = comments.getExpandableListAdapter();
		// Six comments on the first page; selecting the last group loads the seventh.
		assertTrue(waitFor(() -> adapter.getGroupCount() == 6, 10000));
		comments.setSelection(5);
		assertTrue(waitFor(() -> adapter.getGroupCount() == 7, 10000));
		List<String> shown = new ArrayList<String>();
		for (int i = 0; i < 7; i++)
			shown.add(((TopicCommentEntity) adapter.getGroup(i)).getReview_str());
		// All seven comments show once, newest first, with page 2 appended after page 1.
		assertEquals(sent, shown);
	}

	/** A comment row recycled from a user with a picture to one without drops that picture. */
	@Test
	public void recycledCommentRowDropsLastPicture() throws Exception {
		String pictured = uniqueName("bgf");
		String a = id(post("/user/register", "name", pictured, "password", "pw"), "user_id");
		String b = id(post("/user/register", "name", uniqueName("bgn"), "password", "pw"), "user_id");
		// Only the first user is given a profile picture, so only the first comment's avatar
		// changes.
		TestSupport.picture(pictured);
		TopicEntity topic = new TopicEntity();
		topic.setGossip_id(Integer.parseInt(id(postTopic(a, 9, "头像"), "gossip_id")));
		topic.setGossip_photo("");
		// The loop posts one comment from each user: the pictured user's comment and the other's.
		for (String user : new String[] { a, b })
			post("/gossipreview/savegossipreview", "user_id", user, "gossip_id", "" + topic.getGossip_id(),
					"review_str", user.equals(a) ? "有头像" : "无头像");
		MinXinShiShiDetailsActivity activity = Robolectric.buildActivity(MinXinShiShiDetailsActivity.class,
				new Intent().putExtra("topicEntity", topic)).setup().get();
		ExpandableListView comments = ((ExpandablePullDownView) activity.findViewById(R.id.viewMXSS)).getListView();
		ExpandableListAdapter adapter = comments.getExpandableListAdapter();
		assertTrue(waitFor(() -> adapter.getGroupCount() == 2, 10000));
		// Group order is not assumed; p is the position of the pictured user's comment and 1 - p
		// is the other one.
		int p = "有头像".equals(((TopicCommentEntity) adapter.getGroup(0)).getReview_str()) ? 0 : 1;
		// A null convertView makes the adapter build a fresh row.
		View row = adapter.getGroupView(p, false, null, comments);
		ImageView avatar = (ImageView) row.findViewById(R.id.civ_topic_item_pic);
		Drawable none = avatar.getDrawable();
		// The row first shows some drawable and then a different one once the picture has loaded.
		assertTrue(waitFor(() -> avatar.getDrawable() != none, 10000));
		Drawable picture = avatar.getDrawable();
		// The same row is passed back as convertView for the other comment, as a list does when it
		// recycles rows.
		adapter.getGroupView(1 - p, false, row, comments);
		// After rebinding, the avatar must no longer hold the first user's loaded picture.
		assertNotSame(picture, avatar.getDrawable());
	}

	@Test
	public void topicScreensShowTitleAndGoBack() throws Exception {
		// screens[i] is expected to show titles[i]; the two arrays must stay the same length and
		// order.
		String[] screens = { "CaoYiCaoKu", "DuanNianJianShen", "FuJinBaGua", "FuJinMeiShi", "GaoXiaoNeiHan",
				"HuaZhuangMeiRong", "QiuYueTianDi" };
		String[] titles = { "草艺草库", "锻炼健身", "附近八卦", "附近美食", "搞笑内涵", "化妆美容", "求约天地" };
		for (int i = 0; i < screens.length; i++) {
			// Loaded by name from com.mp.view.bagua, so a renamed screen fails here with
			// ClassNotFoundException.
			Class<? extends Activity> screen = Class.forName("com.mp.view.bagua." + screens[i] + "Activity")
					.asSubclass(Activity.class);
			Activity activity = Robolectric.buildActivity(screen).setup().get();
			assertEquals(titles[i], ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
			activity.findViewById(R.id.btn_back).performClick();
			// The screen name is the failure message, so a failing screen is named.
			assertTrue(screens[i], activity.isFinishing());
		}
	}
}
