/*
 * Robolectric tests of the rules under sign-up and login. regist drives RegistBizImmpl directly
 * and reads back what the stub server stored, to check how the "myself" preferences map to gender,
 * purpose and position. The other tests drive RegistActivity and LoginActivity: a taken name and a
 * wrong password are refused without changing the account or opening a screen. Three different
 * sign-up failures (name taken only on the chat server, chat server unreachable, HTTP server
 * unreachable) all show the same toast. signUpFails counts toasts before each attempt so it waits
 * for a new one.
 */
package com.mp.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.widget.EditText;

import com.mp.TApplication;
import com.mp.TestSupport;
import com.mp.biz.Factory;
import com.mp.haoyou.R;
import com.mp.utils.SharePreferenceUtils;
import com.mp.view.LoginActivity;
import com.mp.view.RegistActivity;

import java.net.ServerSocket;
import java.net.URL;
import java.util.ArrayList;

import org.jivesoftware.smack.AccountManager;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The rules sign-up and login rest on. */
@RunWith(RobolectricTestRunner.class)
public class AccountRulesTest {

	/** Registers through RegistBizImmpl and answers the user the server stored. */
	static JSONObject regist(String name) throws Exception {
		// The handler runs on the main looper, which waitFor pumps; every message object is
		// collected and the call counts as done once "成功" arrives.
		ArrayList<Object> results = new ArrayList<Object>();
		Factory.getReBizImmpl().regist(name, "pw", new Handler() {
			public void handleMessage(android.os.Message msg) {
				results.add(msg.obj);
			}
		});
		assertTrue(TestSupport.waitFor(() -> results.contains("成功"), 20000));
		// The stub nests the user as addDatas.resultlist[0].
		return new JSONObject(TestSupport.post("/user/userSearchNoPassworld", "name", name))
				.getJSONObject("addDatas").getJSONArray("resultlist").getJSONObject(0);
	}

	@Test
	public void genderAndPurposeAreMappedAndAMissingPositionFallsBack() throws Exception {
		ShadowLooper.idleMainLooper(); // the location fix arrives
		// Trace: "male" is stored as gender "1", "female" as "2", and "" as "3"; purpose i + 1 is
		// passed through unchanged.
		String[] genders = { "male", "female", "" };
		for (int i = 0; i < 3; i++) {
			SharePreferenceUtils.putString("myself", "gender", genders[i]);
			SharePreferenceUtils.putInt("myself", "purpose", i + 1);
			JSONObject user = regist(TestSupport.uniqueName("gp"));
			assertEquals(String.valueOf(i + 1), user.getString("gender"));
			assertEquals(i + 1, user.getInt("purpose"));
		}

		// With a stored latitude and longitude, regist sends them joined as "lat,lng".
		SharePreferenceUtils.putString("myself", "atitude", "30.500000");
		SharePreferenceUtils.putString("myself", "longitude", "114.300000");
		assertEquals("30.500000,114.300000", regist(TestSupport.uniqueName("gs")).getString("gps"));
		// All three keys are removed, and commit writes them at once, so the next regist sees no
		// position.
		TApplication.instance.getSharedPreferences("myself", 0).edit().remove("atitude")
				.remove("longitude").remove("gps").commit();
		assertEquals("22.620300,114.034092", regist(TestSupport.uniqueName("gs")).getString("gps"));
		// The fallback position is both sent to the server and written back to the preferences.
		assertEquals("22.620300,114.034092", SharePreferenceUtils.getString("myself", "gps"));
	}

	@Test
	public void aTakenNameAndAWrongPasswordAreRefused() throws Exception {
		String name = TestSupport.uniqueName("tk");
		TestSupport.registerUser(name, "right");
		RegistActivity regist = Robolectric.buildActivity(RegistActivity.class).setup().get();
		fill(regist, R.id.regist_name, name, R.id.regist_password, "other", R.id.password_repeat, "other");
		regist.findViewById(R.id.regist_button).performClick();
		assertTrue(TestSupport.waitFor(() -> "用户已经被注册！".equals(ShadowToast.getTextOfLatestToast()), 20000));
		// Login with "other" still fails, so the refused sign-up did not replace the password
		// "right".
		assertTrue(TestSupport.post("/user/login", "name", name, "password", "other").contains("登录失败"));

		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		fill(login, R.id.login_name, name, R.id.login_password, "wrong");
		login.findViewById(R.id.bt_login_login).performClick();
		assertTrue(TestSupport.waitFor(() -> "登录失败".equals(ShadowToast.getTextOfLatestToast()), 20000));
		Intent result = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
				.filter(i -> "ACTION_LOGIN_RESULT".equals(i.getAction())).findFirst().get();
		// A failed login broadcasts ACTION_LOGIN_RESULT with KEY_DATA 2.
		assertEquals(2, result.getIntExtra("KEY_DATA", -1));
		assertNotEquals(name, TApplication.currentUser);
		// No activity is started after a refused login.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void aSignUpThatFailsIsShown() throws Exception {
		// the name is free on the server but taken on the chat server
		String taken = TestSupport.uniqueName("ct");
		// The account is created only on the chat server, so the HTTP side sees a free name.
		XMPPConnection other = new XMPPConnection(new ConnectionConfiguration(TApplication.chatHost,
				TApplication.port, TApplication.serviceName));
		other.connect();
		new AccountManager(other).createAccount(taken, "x");
		other.disconnect();
		signUpFails(taken);

		// Binding port 0 takes a free port; closing the socket leaves a port with no listener.
		ServerSocket socket = new ServerSocket(0);
		int closed = socket.getLocalPort();
		socket.close();
		// the chat server can't be reached
		TApplication.connection = new XMPPConnection(new ConnectionConfiguration(TApplication.chatHost, closed,
				TApplication.serviceName));
		signUpFails(TestSupport.uniqueName("cd"));
		// the server can't be reached
		URL server = new URL(TApplication.address);
		// Same protocol and host, but the listener-less port and an empty path; this stays in
		// effect for the rest of this test.
		TApplication.address = new URL(server.getProtocol(), server.getHost(), closed, "").toString();
		signUpFails(TestSupport.uniqueName("sd"));
	}

	static void signUpFails(String name) {
		// Counting the toasts first makes the wait below end only on a toast from this attempt.
		int shown = ShadowToast.shownToastCount();
		RegistActivity regist = Robolectric.buildActivity(RegistActivity.class).setup().get();
		fill(regist, R.id.regist_name, name, R.id.regist_password, "pw", R.id.password_repeat, "pw");
		regist.findViewById(R.id.regist_button).performClick();
		assertTrue(name, TestSupport.waitFor(() -> ShadowToast.shownToastCount() > shown, 30000));
		// Each kind of failure shows this same "already registered" text.
		assertEquals("用户已经被注册！", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Arguments alternate as view id, then text, so their number must be even.
	 */
	static void fill(Activity activity, Object... idsAndTexts) {
		for (int i = 0; i < idsAndTexts.length; i += 2) {
			((EditText) activity.findViewById((Integer) idsAndTexts[i])).setText((String) idsAndTexts[i + 1]);
		}
	}
}
