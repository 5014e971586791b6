/*
 * Robolectric tests that run each account flow through the real activities against the local HTTP
 * stub and chat server. One-key sign-up in GetTamperActivity derives the account name as "MP" plus
 * the device id, or the ANDROID_ID when telephony gives none, with password "2015". Registration,
 * login and the stored-credential login at start-up are checked both in app state and directly on
 * the servers. The helpers share one pattern: nextStarted pops started intents from the
 * application shadow, and assertOpens compares their target class. Names come from
 * TestSupport.uniqueName so that accounts left on the servers by earlier runs never collide.
 */
package com.mp.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.widget.EditText;
import android.widget.TextView;

import com.mp.TApplication;
import com.mp.TestSupport;
import com.mp.biz.impl.LoginBizImpl;
import com.mp.dao.MessageDAO;
import com.mp.entity.Message;
import com.mp.entity.UserEntity;
import com.mp.haoyou.R;
import com.mp.utils.Consts;
import com.mp.utils.SharePreferenceUtils;
import com.mp.view.GetTamperActivity;
import com.mp.view.HomeActivity;
import com.mp.view.LoginActivity;
import com.mp.view.RegistActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Sign-up, register, login, auto-login and waiting messages, each run as its user runs it. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

	static Intent nextStarted() {
		// A one-element array lets the lambda, which can only capture effectively final locals,
		// hand back the intent. Each poll pops one intent, so intents without a component are
		// dropped until one with a component arrives. After 20 s the result is whatever the last
		// poll got, possibly null.
		Intent[] next = new Intent[1];
		// the picker and crop intents (no component) are passed over
		TestSupport.waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication())
				.getNextStartedActivity()) != null && next[0].getComponent() != null, 20000);
		return next[0];
	}

	static void assertOpens(Class<?> activity, Intent intent) {
		assertEquals(activity.getName(), intent.getComponent().getClassName());
	}

	/** The account works on prosody: a plain Smack login with it succeeds. */
	static void assertXmppLogin(String name, String password) throws Exception {
		// A separate Smack connection is used so the check leaves TApplication.connection alone; a
		// failed login throws and fails the test.
		XMPPConnection connection = new XMPPConnection(new ConnectionConfiguration(TApplication.chatHost,
				TApplication.port, TApplication.serviceName));
		connection.connect();
		connection.login(name, password);
		connection.disconnect();
	}

	static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	@Test
	public void oneKeySignUpDownloadsAvatarPackAndGoesHome() throws Exception {
		// The id set on the shadow TelephonyManager becomes the account name "MP" + device checked
		// at the end.
		String device = TestSupport.uniqueName("dev");
		shadowOf((TelephonyManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(device);
		GetTamperActivity activity = Robolectric.buildActivity(GetTamperActivity.class).setup().get();
		// The default age shown here is the 18 later found in the "myself" preferences.
		assertEquals("18岁", ((TextView) activity.findViewById(R.id.tv_getTamperActivity_age)).getText());
		activity.findViewById(R.id.bt_gender_female).performClick();
		// The first confirm with no avatar set only shows the upload hint.
		activity.findViewById(R.id.bt_getTamperActivity_ensure).performClick();
		assertEquals("请上传头像，点击头像开始上传！", ShadowToast.getTextOfLatestToast());

		// avatar: the gallery choice, then the crop writes the picture
		activity.findViewById(R.id.civ_getTamperActivity).performClick();
		// tv_content2 is the dialog's gallery choice; its click starts the picker for a result.
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		dialog.getWindow().findViewById(R.id.tv_content2).performClick();
		Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
		// Feeding the picker a content URI makes the activity start the crop intent, which is
		// popped next.
		shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/1")));
		Intent crop = shadowOf(activity).getNextStartedActivityForResult().intent;
		// The crop's output file has to exist before its result arrives; the four bytes are the
		// start of the PNG signature.
		FileOutputStream png = new FileOutputStream(new File(Consts.IMAGE_PATH, "user.png"));
		png.write(new byte[] { (byte) 0x89, 'P', 'N', 'G' });
		png.close();
		shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, null);
		assertEquals("user.png", SharePreferenceUtils.getString("myself", "imagePersional"));

		// The second confirm, now with an avatar, runs the sign-up and the avatar-pack download
		// before HomeActivity opens.
		activity.findViewById(R.id.bt_getTamperActivity_ensure).performClick();
		assertOpens(HomeActivity.class, nextStarted());
		assertEquals("头像包下载完成", ShadowToast.getTextOfLatestToast());
		assertTrue(new File(Consts.SD_CARD_ROOT, "touxiang.zip").exists());
		SharedPreferences myself = TApplication.instance.getSharedPreferences("myself", 0);
		assertEquals(18, myself.getInt("age", 0));
		assertEquals("female", myself.getString("gender", ""));
		String name = "MP" + device;
		// Login happens asynchronously after HomeActivity starts, so the test polls for up to 20
		// s.
		assertTrue(TestSupport.waitFor(() -> name.equals(TApplication.currentUser), 20000));
		assertTrue(myself.getBoolean("haveRegist", false));
		String user = TestSupport.post("/user/userSearchNoPassworld", "name", name);
		// The "female" choice reaches the server as gender "2", and the avatar upload left a .png
		// name on the user.
		assertTrue(user, user.contains("\"gender\":\"2\"") && user.contains(".png"));
		// One-key accounts always get the password "2015" on the chat server too.
		assertXmppLogin(name, "2015");
	}

	@Test
	public void oneKeySignUpOnAKnownDeviceWithoutTelephonyLogsIn() throws Exception {
		// Here only ANDROID_ID is set, so it supplies the device part of the name.
		String device = TestSupport.uniqueName("aid");
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
				Settings.Secure.ANDROID_ID, device);
		String name = "MP" + device;
		// Because the account already exists, the flow has to log in with it instead of
		// registering.
		TestSupport.registerUser(name, "2015"); // signed up on this device before
		GetTamperActivity activity = Robolectric.buildActivity(GetTamperActivity.class).setup().get();
		// The first click only shows the avatar hint, as in the test above.
		activity.findViewById(R.id.bt_getTamperActivity_ensure).performClick();
		activity.findViewById(R.id.bt_getTamperActivity_ensure).performClick(); // without an avatar
		// Up to 30 s is allowed because the flow tries the server before logging in.
		assertTrue(TestSupport.waitFor(() -> name.equals(TApplication.currentUser)
				&& TApplication.connection.isAuthenticated(), 30000));
	}

	@Test
	public void registerChecksFieldsThenOpensHome() throws Exception {
		RegistActivity activity = Robolectric.buildActivity(RegistActivity.class).setup().get();
		EditText editName = (EditText) activity.findViewById(R.id.regist_name);
		EditText editPassword = (EditText) activity.findViewById(R.id.regist_password);
		// Each click checks one field at a time: empty name, then empty password, then mismatched
		// passwords, each set as the field's error.
		activity.findViewById(R.id.regist_button).performClick();
		assertEquals("请输入您的大名", editName.getError());
		String name = TestSupport.uniqueName("rg");
		type(activity, R.id.regist_name, name);
		activity.findViewById(R.id.regist_button).performClick();
		assertEquals("请输入您的密码", editPassword.getError());
		type(activity, R.id.regist_password, "pw2");
		type(activity, R.id.password_repeat, "pw3");
		activity.findViewById(R.id.regist_button).performClick();
		assertEquals("两次输入密码不一致", editPassword.getError());
		// The stub answers "1111" to a failed login, which shows the mismatched attempt created no
		// account.
		assertTrue(TestSupport.post("/user/login", "name", name, "password", "pw2").contains("1111"));

		type(activity, R.id.password_repeat, "pw2");
		activity.findViewById(R.id.regist_button).performClick();
		Intent home = nextStarted();
		assertOpens(HomeActivity.class, home);
		// The test name calls "getCurrent" = 5 page five of HomeActivity.
		assertEquals(5, home.getIntExtra("getCurrent", -1));
		assertTrue(TestSupport.post("/user/login", "name", name, "password", "pw2").contains("0000"));
		assertXmppLogin(name, "pw2");
	}

	@Test
	public void loginOpensHomeOnPageFive() throws Exception {
		String name = TestSupport.uniqueName("lg");
		TestSupport.registerUser(name, "pw1");
		LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		activity.findViewById(R.id.bt_login_login).performClick();
		assertEquals("请输入您的大名", ((EditText) activity.findViewById(R.id.login_name)).getError());
		type(activity, R.id.login_name, name);
		activity.findViewById(R.id.bt_login_login).performClick();
		assertEquals("请输入您的密码", ((EditText) activity.findViewById(R.id.login_password)).getError());
		type(activity, R.id.login_password, "pw1");
		activity.findViewById(R.id.bt_login_login).performClick();

		Intent home = nextStarted();
		assertOpens(HomeActivity.class, home);
		assertEquals(5, home.getIntExtra("getCurrent", -1));
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
		assertEquals(name, TApplication.currentUser);
		// A successful login sets thisLogin and leaves the shared connection authenticated.
		assertTrue(TApplication.thisLogin && TApplication.connection.isAuthenticated());
		// The name is kept in the "myself" preferences and the password in a preferences file
		// named after the user. storedUserIsLoggedInAtStart relies on exactly this layout.
		assertEquals(name, SharePreferenceUtils.getString("myself", "name"));
		assertEquals("pw1", SharePreferenceUtils.getString(name, "password"));
		// The back button on the login screen also leads to HomeActivity.
		activity.findViewById(R.id.btn_back).performClick();
		assertOpens(HomeActivity.class, nextStarted());
	}

	@Test
	public void storedUserIsLoggedInAtStart() throws Exception {
		String name = TestSupport.uniqueName("au");
		TestSupport.registerUser(name, "pw4");
		// Only these two entries are stored; calling onCreate again reruns start-up, which reads
		// them and logs in.
		SharePreferenceUtils.putString("myself", "name", name);
		SharePreferenceUtils.putString(name, "password", "pw4");
		TApplication.instance.onCreate();
		assertTrue(TestSupport.waitFor(() -> name.equals(TApplication.currentUser)
				&& TApplication.connection.isAuthenticated(), 20000));
		// Start-up login also fills userName, besides currentUser.
		assertEquals(name, TApplication.userName);
	}

	@Test
	public void waitingMessagesAreStoredUnreadAfterLogin() throws Exception {
		String name = TestSupport.uniqueName("wm"), from = TestSupport.uniqueName("wf");
		TestSupport.registerUser(name, "pw5");
		TestSupport.registerUser(from, "pw6");
		// Leaves a message on the stub server for name while that user is offline.
		TestSupport.post("/user/leavemessage", "mmname", from, "usersname", name, "chat", "在吗");
		// The activity supplies the handler for LoginBizImpl and the Context for MessageDAO.
		GetTamperActivity activity = Robolectric.buildActivity(GetTamperActivity.class).setup().get();
		UserEntity user = new UserEntity();
		user.setName(name);
		user.setPassword("pw5");
		new LoginBizImpl(activity.handler).login(user, "GetTamperActivity");

		ArrayList<Message> last = new ArrayList<Message>();
		// The query is rerun on each poll; clearing first keeps only the latest result in the
		// captured list.
		assertTrue(TestSupport.waitFor(() -> {
			last.clear();
			last.addAll(new MessageDAO(activity).queryLast(name));
			return !last.isEmpty();
		}, 20000));
		assertEquals("在吗", last.get(0).getBody());
		assertEquals(from, last.get(0).getFrom());
		// getNum is 1 for the single waiting message.
		assertEquals(1, last.get(0).getNum());
		// findFirst().get() throws when no such broadcast was sent, which fails the test.
		Intent leave = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
				.filter(i -> "ACTION_SEND_LEAVE_MSG".equals(i.getAction())).findFirst().get();
		assertEquals("在吗", ((Message) leave.getSerializableExtra("chatContent")).getBody());
		// Once delivered, the message is no longer returned by the server.
		assertFalse(TestSupport.post("/user/getrealmessage", "usersname", name).contains("在吗"));
	}
}
