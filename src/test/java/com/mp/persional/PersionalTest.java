/*
 * Drives the personal page of Home and the screens it opens, against a live server and chat host.
 * The helpers register a fresh user with password "pw", log in and build Home on the personal
 * page. open() follows the intent a row click records and builds the target activity from it.
 * toasted() and waitFor poll, because results such as toasts, gold and list contents show up only
 * after some time. Besides the screen, several tests check the server through TestSupport.post,
 * and one checks the chat server through a direct XMPP login.
 */
package com.mp.persional;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.mp.TApplication;
import com.mp.TestSupport;
import com.mp.haoyou.R;
import com.mp.utils.SharePreferenceUtils;
import com.mp.view.CompleteDetailActivity;
import com.mp.view.HomeActivity;
import com.mp.view.LoginActivity;
import com.mp.view.ModifyDetailActivity;
import com.mp.view.SearchActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

/** The personal page, password, profile details and search. */
@RunWith(RobolectricTestRunner.class)
public class PersionalTest {

	/**
	 * A unique name keeps repeated runs from colliding on the server. The fixed password "pw" is
	 * what loggedInHome and the later login checks expect.
	 */
	static String newUser(String prefix) throws Exception {
		String name = TestSupport.uniqueName(prefix);
		TestSupport.registerUser(name, "pw");
		return name;
	}

	/** Logs a new user in and opens Home on the personal page. */
	static HomeActivity loggedInHome(String name) throws Exception {
		assertTrue(TestSupport.login(name, "pw"));
		// The extra getCurrent 4 selects the personal page. setup() takes the activity through
		// create, start and resume, so its views exist.
		return Robolectric.buildActivity(HomeActivity.class, new Intent().putExtra("getCurrent", 4)).setup().get();
	}

	/** Clicks a row of the page and returns the activity it starts. */
	static <T extends Activity> T open(HomeActivity home, int row, Class<T> c) {
		home.findViewById(row).performClick();
		// Pops the oldest intent the click recorded. If the click started nothing, next is null
		// and the following line fails.
		Intent next = shadowOf(home).getNextStartedActivity();
		assertEquals(c.getName(), next.getComponent().getClassName());
		// Building from the recorded intent hands the new activity the same extras the app put
		// into it.
		return Robolectric.buildActivity(c, next).setup().get();
	}

	static boolean toasted(String text) {
		// Only the latest toast counts, so a later toast with other text makes this poll fail even
		// if the wanted toast appeared briefly.
		return TestSupport.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()), 15000);
	}

	@Test
	public void personalPageShowsUserAndLogsOut() throws Exception {
		String name = newUser("pp");
		HomeActivity home = loggedInHome(name);
		TextView tvName = (TextView) home.findViewById(R.id.textView_name);
		TextView tvGold = (TextView) home.findViewById(R.id.textView_gold);
		assertEquals(name, tvName.getText().toString());
		// The id field must match the userid stored in shared preferences under the user's name.
		assertEquals(SharePreferenceUtils.getString(name, "userid"), ((TextView) home.findViewById(R.id.textView_id)).getText().toString());
		// A freshly registered user is expected to start with 1000 gold. The field is polled
		// because it fills in later than the name does.
		assertTrue(TestSupport.waitFor(() -> "1000".equals(tvGold.getText().toString()), 15000));
		// share, customer service, update (after its dialog)
		home.findViewById(R.id.ll_frament_persional_task).performClick();
		Intent share = shadowOf(home).getNextStartedActivity();
		// Sharing starts an ACTION_SEND intent aimed at a fixed package rather than a chooser.
		assertEquals("com.tencent.mm", share.getComponent().getPackageName());
		assertEquals(Intent.ACTION_SEND, share.getAction());
		home.findViewById(R.id.ll_frament_persional_kefu).performClick();
		assertEquals("mqqwpa", shadowOf(home).getNextStartedActivity().getData().getScheme());
		home.findViewById(R.id.ll_frament_persional_update).performClick();
		// The update row only shows a dialog. Nothing starts until its positive button is pressed.
		assertNull(shadowOf(home).getNextStartedActivity());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the work the confirmed dialog posted to the main looper. Without this the next
		// intent would not yet be recorded.
		ShadowLooper.idleMainLooper();
		assertTrue(shadowOf(home).getNextStartedActivity().getData().toString().endsWith(".apk"));

		// Logging out is checked four ways after confirming: the name field shows the prompt text,
		// the stored login flag is false, currentUser is null and the chat connection is closed.
		home.findViewById(R.id.ll_fragment_exit).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("请登录", tvName.getText().toString());
		assertFalse(SharePreferenceUtils.getBoolean("myself", "haveLogin"));
		assertNull(TApplication.currentUser);
		assertFalse(TApplication.connection.isConnected());
	}

	@Test
	public void avatarIsPickedCroppedAndUploaded() throws Exception {
		String name = newUser("av");
		HomeActivity home = loggedInHome(name);
		home.findViewById(R.id.imageView_persional).performClick();
		// The second entry of the dialog leads to an ACTION_PICK request, as the next lines
		// assert.
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tv_content2).performClick();
		ShadowActivity shadow = shadowOf(home);
		Intent pick = shadow.getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// Hands back a picked image URI. The app answers by starting a crop request for that
		// image.
		shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/1")));
		Intent crop = shadow.getNextStartedActivityForResult().intent;
		// The crop request names its output file in EXTRA_OUTPUT. Writing a PNG there gives the
		// app a file to upload once the crop result arrives.
		copyPng(home, (Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
		shadow.receiveResult(crop, Activity.RESULT_OK, new Intent());
		assertTrue(toasted("上传成功"));
		// After the upload, the server's user record stores a picture path under /files/.
		assertTrue(TestSupport.post("/user/userSearchNoPassworld", "name", name).contains("\"user_picture\":\"/files/"));
	}

	/** What the crop screen does: writes the picture where it was asked to. */
	static void copyPng(Activity activity, Uri out) throws Exception {
		// Reads a PNG from the app's own assets. out.getPath() must be a plain file path, because
		// the test writes to it with a FileOutputStream.
		InputStream in = activity.getAssets().open("weixinpengyou.png");
		FileOutputStream fos = new FileOutputStream(new File(out.getPath()));
		byte[] buffer = new byte[4096];
		// read returns -1 at the end of the stream, which ends the loop. Each pass writes exactly
		// the n bytes just read.
		for (int n; (n = in.read(buffer)) > 0;) {
			fos.write(buffer, 0, n);
		}
		fos.close();
		in.close();
	}

	@Test
	public void passwordChangesOnServerAndProsody() throws Exception {
		String name = newUser("pw");
		ModifyDetailActivity modify = open(loggedInHome(name), R.id.ll_frament_persional_modify, ModifyDetailActivity.class);
		EditText password = (EditText) modify.findViewById(R.id.et_modify_password);
		EditText repeat = (EditText) modify.findViewById(R.id.et_modify_repeat_password);
		// The password field opens prefilled with the current password "pw".
		assertEquals("pw", password.getText().toString());
		((TextView) modify.findViewById(R.id.et_modify_hollyName)).setText("小明");
		password.setText("pw2");
		repeat.setText("pw2");
		modify.findViewById(R.id.bt_modify).performClick();
		assertTrue(toasted("success"));
		Intent home = shadowOf(modify).getNextStartedActivity();
		assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
		// After a successful change, the app returns to Home with getCurrent 2.
		assertEquals(2, home.getIntExtra("getCurrent", -1));
		// The server's login reply contains "0000" for the new password and "1111" for the old
		// one.
		assertTrue(TestSupport.post("/user/login", "name", name, "password", "pw2").contains("0000"));
		assertTrue(TestSupport.post("/user/login", "name", name, "password", "pw").contains("1111"));
		// The chat server must accept only the new password too, so the change reached both the
		// server and the chat host.
		assertTrue(xmppLogin(name, "pw2"));
		assertFalse(xmppLogin(name, "pw"));
	}

	/**
	 * Opens a separate connection on each call, using the app's chat host, port and service name.
	 * Any exception from login yields false. An exception from connect() propagates instead. The
	 * finally block disconnects in both cases.
	 */
	static boolean xmppLogin(String name, String password) throws Exception {
		XMPPConnection c = new XMPPConnection(new ConnectionConfiguration(TApplication.chatHost, TApplication.port,
				TApplication.serviceName));
		c.connect();
		try {
			c.login(name, password);
			return true;
		} catch (Exception e) {
			return false;
		} finally {
			c.disconnect();
		}
	}

	@Test
	public void profileDetailsAreSubmitted() throws Exception {
		String name = newUser("cd");
		CompleteDetailActivity detail = open(loggedInHome(name), R.id.ll_frament_persional_complete, CompleteDetailActivity.class);
		// The female choice is expected to be stored as gender "2". The love choice is expected to
		// be stored as purpose 3.
		detail.findViewById(R.id.rb_complete_female).performClick();
		((EditText) detail.findViewById(R.id.et_complete_hollyname)).setText("小花");
		((EditText) detail.findViewById(R.id.et_complete_mail)).setText("xh@example.com");
		((EditText) detail.findViewById(R.id.et_complete_alipay)).setText("xh-pay");
		detail.findViewById(R.id.rb_complete_love).performClick();
		detail.findViewById(R.id.bt_complete_submit).performClick();
		assertTrue(toasted("提交成功"));
		// A successful submit sends the app back to Home. That intent is reused below to rebuild
		// Home.
		Intent back = shadowOf(detail).getNextStartedActivity();
		assertEquals(HomeActivity.class.getName(), back.getComponent().getClassName());
		assertEquals("2", SharePreferenceUtils.getUser(name).getGender());
		assertEquals(3, SharePreferenceUtils.getInt("myself", "purpose"));
		// reopened from the personal page, the screen shows what was submitted
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class, back).setup().get();
		// The reopened screen must fill its fields from what was submitted.
		CompleteDetailActivity again = open(home, R.id.ll_frament_persional_complete, CompleteDetailActivity.class);
		assertEquals("小花", ((EditText) again.findViewById(R.id.et_complete_hollyname)).getText().toString());
		assertEquals("xh@example.com", ((EditText) again.findViewById(R.id.et_complete_mail)).getText().toString());
		assertEquals("xh-pay", ((EditText) again.findViewById(R.id.et_complete_alipay)).getText().toString());
		String user = TestSupport.post("/user/userSearchNoPassworld", "name", name);
		// The mail and payment account must also reach the server's user record.
		assertTrue(user.contains("xh@example.com") && user.contains("xh-pay"));
	}

	@Test
	public void searchListsUserAndAddsFriend() throws Exception {
		String other = newUser("so");
		String name = newUser("sr");
		// Logs the searching user in without opening Home, because the search screen is built
		// directly.
		assertTrue(TestSupport.login(name, "pw"));
		SearchActivity search = search(other, "");
		ListView list = (ListView) search.findViewById(R.id.lv_search);
		// Waits for an adapter holding exactly one result, since the adapter may still be null
		// right after the click.
		assertTrue(TestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1, 10000));
		// Asks the adapter for row 0 directly, so the check does not depend on the list having
		// laid out its children.
		android.view.View row = list.getAdapter().getView(0, null, list);
		assertEquals(other, ((TextView) row.findViewById(R.id.tv_user_item_name)).getText().toString());
		assertTrue(((TextView) row.findViewById(R.id.tv_user_item_id)).getText().toString().endsWith(SharePreferenceUtils.getString("userid", other)));
		row.findViewById(R.id.bt_user_item_add).performClick();
		assertTrue(toasted("添加成功"));
		// Adding the same user a second time must give the already-friends toast instead of
		// success.
		row.findViewById(R.id.bt_user_item_add).performClick();
		assertTrue(toasted("已经是好友！"));
	}

	/**
	 * Fills both search fields and clicks search. It does not wait, so callers poll for results or
	 * toasts.
	 */
	static SearchActivity search(String byName, String byId) {
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
		((EditText) search.findViewById(R.id.et_searchby_name)).setText(byName);
		((EditText) search.findViewById(R.id.et_searchby_id)).setText(byId);
		search.findViewById(R.id.bt_search).performClick();
		return search;
	}

	@Test
	public void searchRules() throws Exception {
		String a = newUser("sa");
		String b = newUser("sb");
		// Reads b's id from the first entry of addDatas.resultlist in the server's search reply.
		String idB = new org.json.JSONObject(TestSupport.post("/user/search", "name", b)).getJSONObject("addDatas")
				.getJSONArray("resultlist").getJSONObject(0).getString("user_id");
		// both filled: the id wins
		SearchActivity search = search(a, idB);
		ListView list = (ListView) search.findViewById(R.id.lv_search);
		assertTrue(TestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1, 10000));
		// The name field holds a and the id field holds b's id. A single result named b shows that
		// the id search wins.
		assertEquals(b, ((com.mp.entity.UserEntity) list.getAdapter().getItem(0)).getName());
		// an unknown name clears the list
		((EditText) search.findViewById(R.id.et_searchby_id)).setText("");
		((EditText) search.findViewById(R.id.et_searchby_name)).setText("nobody" + a);
		search.findViewById(R.id.bt_search).performClick();
		// The same adapter must drop to zero entries. A stale result would otherwise remain
		// listed.
		assertTrue(TestSupport.waitFor(() -> list.getAdapter().getCount() == 0, 10000));
		// neither: a prompt
		search("", "");
		// With both fields empty, the search only shows a prompt toast.
		assertTrue(toasted("请输入必要信息"));
	}

	@Test
	public void passwordRules() throws Exception {
		String name = newUser("pr");
		assertTrue(TestSupport.login(name, "pw"));
		ModifyDetailActivity modify = Robolectric.buildActivity(ModifyDetailActivity.class).setup().get();
		EditText password = (EditText) modify.findViewById(R.id.et_modify_password);
		EditText repeat = (EditText) modify.findViewById(R.id.et_modify_repeat_password);
		((TextView) modify.findViewById(R.id.et_modify_hollyName)).setText("小明");
		// An empty password puts its error on the repeat field, not on the password field.
		password.setText("");
		modify.findViewById(R.id.bt_modify).performClick();
		assertEquals("请输入密码", repeat.getError().toString());
		password.setText("abc");
		repeat.setText("ax");
		// The mismatch error already appears while typing, before any click. A click then replaces
		// it with a second message.
		assertEquals("两次输入不一致哦！", repeat.getError().toString());
		modify.findViewById(R.id.bt_modify).performClick();
		assertEquals("两次密码不一致哦！", repeat.getError().toString());
		// Lets any posted work run before checking that nothing started and that the server still
		// accepts the old password.
		ShadowLooper.idleMainLooper();
		assertNull(shadowOf(modify).getNextStartedActivity());
		assertTrue(TestSupport.post("/user/login", "name", name, "password", "pw").contains("0000"));
	}

	@Test
	public void loggedOutRules() throws Exception {
		// Clears the static login state, so the personal page behaves as if nobody is logged in.
		TApplication.currentUser = null;
		TApplication.thisLogin = false;
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class, new Intent().putExtra("getCurrent", 4)).setup().get();
		for (int row : new int[] { R.id.ll_frament_persional_rechrgeGold, R.id.ll_frament_persional_complete,
				R.id.ll_frament_persional_modify, R.id.ll_frament_persional_task }) {
			// Resetting before each click makes the assertion see this click's toast, not one left
			// over from an earlier row.
			ShadowToast.reset();
			home.findViewById(row).performClick();
			assertEquals("您还未登录", ShadowToast.getTextOfLatestToast());
		}
		assertNull(shadowOf(home).getNextStartedActivity());
		home.findViewById(R.id.tv_fragment_login).performClick();
		Intent login = shadowOf(home).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		// The login screen receives getCurrent 4, the personal page's index.
		assertEquals(4, login.getIntExtra("getCurrent", -1));
	}

	/** The update link is https; shown again and again the page keeps one gold poller; closing Home stops it, the app runs on. */
	@Test
	public void updateLinkAndGoldPoller() throws Exception {
		String name = newUser("gp");
		assertTrue(TestSupport.login(name, "pw"));
		// Counts timer threads before Home exists. The checks below compare against this baseline.
		long before = timers();
		ActivityController<HomeActivity> c = Robolectric.buildActivity(HomeActivity.class,
				new Intent().putExtra("getCurrent", 4)).setup();
		c.get().findViewById(R.id.ll_frament_persional_update).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("https", shadowOf(c.get()).getNextStartedActivity().getData().getScheme());
		// Switching between pages 3 and 4 three times shows the personal page again and again.
		for (int i = 0; i < 3; i++) {
			HomeActivity.viewPager.setCurrentItem(3);
			HomeActivity.viewPager.setCurrentItem(4);
		}
		// After those switches, exactly one timer thread more than the baseline must be running.
		assertTrue(TestSupport.waitFor(() -> timers() == before + 1, 5000));
		c.pause().stop().destroy();
		// Destroying Home must not kill the process, and the timer count must return to the
		// baseline.
		assertFalse(ShadowProcess.wasKilled(android.os.Process.myPid()));
		assertTrue(TestSupport.waitFor(() -> timers() == before, 5000));
	}

	static long timers() {
		// java.util.Timer names its threads "Timer-" followed by a number by default, so this
		// counts live Timer threads in the JVM.
		return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-")).count();
	}
}
