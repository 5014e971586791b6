/*
 * Checks rules of the video screen under Robolectric. Comments need a logged-in user, non-empty
 * text and at most 500 bytes. Gifts need 200 gold, judged first from the stored value and then
 * from the server's answer. A gift on a local video goes to its uploader. Danmu lines shown
 * together take distinct rows, or share the only row when there is room for one. Screens are
 * opened through LocalVideoTest and LiveVideoTest and users are made through TestSupport. The
 * RealSleepClock shadow lets the danmu thread sleep in real time, which is why the danmu tests
 * wait with Thread.sleep.
 */
package com.mp.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;

import com.mp.TApplication;
import com.mp.TestSupport;
import com.mp.android.view.ScreenUtils;
import com.mp.android.view.TanmuBean;
import com.mp.entity.VedioComment;
import com.mp.haoyou.R;
import com.mp.utils.JsonParser;
import com.mp.utils.SharePreferenceUtils;
import com.mp.view.LoginActivity;
import com.mp.view.RechargeActivity;
import com.mp.view.ShowVedioActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * RealSleepClock makes SystemClock.sleep off the main thread take real time, while the main looper
 * stays paused until a test runs it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RealSleepClock.class)
public class VideoRulesTest {

	/**
	 * Registers and logs in a new user so that each test starts from its own account, and returns
	 * the name, which the tests also use as the SharePreferenceUtils key for that user's gold.
	 */
	static String login() throws Exception {
		String name = TestSupport.uniqueName("vr");
		TestSupport.registerUser(name, "pw1");
		assertTrue(TestSupport.login(name, "pw1"));
		return name;
	}

	/**
	 * Takes the next started Intent and returns its class name; if no activity was started the
	 * Intent is null and this throws a NullPointerException.
	 */
	static String nextActivity() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void commentNeedsLoginTextAndAtMost500Bytes() throws Exception {
		// With no current user, sending a comment opens the login screen instead of posting.
		TApplication.currentUser = null;
		ShowVedioActivity guest = LocalVideoTest.open("0", "");
		((EditText) guest.findViewById(R.id.et_showvedio)).setText("好看");
		guest.findViewById(R.id.iv_showvedio_send).performClick();
		assertEquals(LoginActivity.class.getName(), nextActivity());

		login();
		// A new video id keeps comments from earlier runs out of the count checked below.
		ShowVedioActivity activity = LocalVideoTest.open(TestSupport.uniqueName("v"), "");
		View send = activity.findViewById(R.id.iv_showvedio_send);
		EditText et = (EditText) activity.findViewById(R.id.et_showvedio);
		// 500 single-byte 'a's are exactly at the limit, so no error is set.
		et.setText(new String(new char[500]).replace('\0', 'a'));
		send.performClick();
		assertNull(et.getError());
		et.setText("");
		send.performClick();
		assertEquals("请您输入评论内容", et.getError().toString());
		// 600 bytes is over the limit and sets the error, yet the count of two checked next means
		// this text is posted as well, as the newest comment, with 499 characters.
		et.setText(new String(new char[600]).replace('\0', 'b'));
		send.performClick();
		assertEquals("评论不超过500字节", et.getError().toString());
		assertTrue(TestSupport.waitFor(() -> LocalVideoTest.comments(activity).getCount() == 2, 10000));
		VedioComment newest = (VedioComment) LocalVideoTest.comments(activity).getItemAtPosition(0);
		assertEquals(499, newest.getReview_str().length());
	}

	@Test
	public void giftNeeds200Gold() throws Exception {
		String name = login();
		TestSupport.post("/user/register", "name", TestSupport.uniqueName("a"), "password", "x");
		TestSupport.post("/user/register", "name", TestSupport.uniqueName("b"), "password", "x");
		ShowVedioActivity activity = LocalVideoTest.open("0", "");
		GridView gifts = (GridView) activity.findViewById(R.id.gridView_video);
		// 199 is one short of the 200 needed, and the dialog is checked right after the click with
		// no wait, so it must come from the stored value.
		SharePreferenceUtils.putString(name, "vitualgold", "199");
		gifts.performItemClick(null, 0, 0);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("您账户至少需要200金币才能送礼物！", shadowOf(dialog).getMessage().toString());
		// The main looper is paused, so it is run to carry out what the click queued before the
		// started activity is read.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(RechargeActivity.class.getName(), nextActivity());

		// the stored gold says 1000, the server's is spent: the server's answer brings the dialog
		SharePreferenceUtils.putString(name, "vitualgold", "1000");
		// Five gifts are sent straight to the server, bypassing the screen, so only the stored
		// local value still reads 1000.
		TestSupport.post("/shopingmall/sendgift", "user_id", SharePreferenceUtils.getString(name, "userid"),
				"shopping_mall_id", "1", "receive_user_id", "3", "shopping_mall_num", "5");
		gifts.performItemClick(null, 0, 0);
		// This time the dialog can only follow the server's reply, so the test waits for one that
		// differs from the first.
		assertTrue(TestSupport.waitFor(() -> ShadowAlertDialog.getLatestDialog() != dialog, 10000));
		assertEquals("您账户至少需要200金币才能送礼物！",
				shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage().toString());
	}

	/** A gift picked on a local video goes to the video's uploader. */
	@Test
	public void giftGoesToTheVideosUploader() throws Exception {
		String owner = TestSupport.uniqueName("vo");
		// The owner's id is taken from the register reply and passed to LocalVideoTest.open as the
		// video's uploader.
		String ownerId = JsonParser.parserUserJson(new JSONObject(
				TestSupport.post("/user/register", "name", owner, "password", "x"))).getUser_id();
		login();
		GridView gifts = (GridView) LocalVideoTest.open("0", "", ownerId).findViewById(R.id.gridView_video);
		gifts.performItemClick(null, 4, 4);
		assertTrue(TestSupport.waitFor(() -> "主播收到您一个礼物".equals(ShadowToast.getTextOfLatestToast()), 10000));
		// The owner's gold is looked up by name on the server; 1200 is expected after the one
		// gift.
		assertEquals("1200", JsonParser.parserUserJson(new JSONObject(
				TestSupport.post("/user/userSearchNoPassworld", "name", owner))).getVitual_gold());
	}

	@Test
	public void danmuLinesOnScreenTogetherTakeDifferentLines() throws Exception {
		ActivityController<ShowVedioActivity> controller = LiveVideoTest.open(TApplication.address + "/live", "8");
		ViewGroup danmu = (ViewGroup) controller.get().findViewById(R.id.danmu);
		List<List<Integer>> tops = new ArrayList<List<Integer>>();
		// watchDanmu fills tops, and the checks below read its third entry as the tops of three
		// lines shown at once.
		LiveVideoTest.watchDanmu(danmu, tops);
		// lines come 3, 5 and 7 s after onCreate; the looper not run till then, all three go up together
		Thread.sleep(8000);
		assertTrue(TestSupport.waitFor(() -> tops.size() >= 3, 5000));
		TanmuBean bean = new TanmuBean();
		// Row count is the view height divided by one row's height in px, from the minimum text
		// size times (1 + range) in dp. For example, a 300 px view with 40 px rows gives 7 rows
		// (integer division) and a row pitch of 300 / 7 = 42, so every top must be a multiple of
		// 42 below 300.
		int lines = danmu.getHeight() / ScreenUtils.dp2px(danmu.getContext(), bean.getMinTextSize() * (1 + bean.getRange()));
		List<Integer> third = tops.get(2);
		assertEquals(3, third.size());
		// Putting the three tops in a set leaves three values only if no two lines share a row.
		assertEquals(3, new HashSet<Integer>(third).size());
		for (int top : third) {
			// Each top must fall on a row boundary and lie inside the view.
			assertTrue(top % (danmu.getHeight() / lines) == 0 && top < danmu.getHeight());
		}
		controller.destroy();
	}

	/** With room for one line only, lines going up together share it. */
	@Test
	public void danmuWithRoomForOneLineSharesIt() throws Exception {
		// Uses a stream id of its own, separate from the other danmu test.
		ActivityController<ShowVedioActivity> controller = LiveVideoTest.open(TApplication.address + "/live", "9");
		ViewGroup danmu = (ViewGroup) controller.get().findViewById(R.id.danmu);
		TanmuBean bean = new TanmuBean();
		int line = ScreenUtils.dp2px(danmu.getContext(), bean.getMinTextSize() * (1 + bean.getRange()));
		// before the first line goes up (3 s after onCreate)
		danmu.getLayoutParams().height = danmu.getPaddingTop() + line + danmu.getPaddingBottom();
		danmu.requestLayout();
		// Running the looper for 100 ms lets the new height be laid out, and the next check
		// confirms the view is exactly one row tall before watching starts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals(danmu.getLayoutParams().height, danmu.getHeight());
		List<List<Integer>> tops = new ArrayList<List<Integer>>();
		LiveVideoTest.watchDanmu(danmu, tops);
		Thread.sleep(8000);
		assertTrue(TestSupport.waitFor(() -> tops.size() >= 3, 5000));
		// With a single row, all three lines are drawn at top 0.
		assertEquals(Arrays.asList(0, 0, 0), tops.get(2));
		controller.destroy();
	}
}
