package com.mp;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;
import com.mp.biz.Factory;
import com.mp.entity.UserEntity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.apache.http.Header;
import org.jivesoftware.smack.AccountManager;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.robolectric.shadows.ShadowLooper;

/**
 * Test helpers: waiting on the paused main looper, unique names, and setting up users on the
 * stub server and prosody (both started by stubs/servers.sh).
 */
public class TestSupport {
	private static final AtomicInteger counter = new AtomicInteger();

	/** Runs the main looper until the condition holds; false when the time runs out. */
	public static boolean waitFor(BooleanSupplier condition, long ms) {
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			// With the paused looper, main-thread work runs only when idled here, including what
			// background HTTP and XMPP callbacks post.
			ShadowLooper.idleMainLooper();
			if (condition.getAsBoolean()) {
				return true;
			}
			try {
				// The short sleep gives those background threads time to work between polls.
				Thread.sleep(10);
			} catch (InterruptedException e) {
				// The interrupt flag is set again so the caller still sees it; the wait counts as
				// failed.
				Thread.currentThread().interrupt();
				return false;
			}
		}
		// One last pass after the deadline, so work posted during the final sleep still counts.
		ShadowLooper.idleMainLooper();
		return condition.getAsBoolean();
	}

	/** A lower-case name no other test uses, fit for XMPP. */
	public static String uniqueName(String prefix) {
		// Base 36 gives lower-case letters and digits. The counter separates two calls in the same
		// millisecond: "lg" + time + "7".
		return prefix + Long.toString(System.currentTimeMillis(), 36) + counter.incrementAndGet();
	}

	/** A form POST to the stub server; answers the reply's text. */
	public static String post(String path, String... keyValues) throws Exception {
		StringBuilder body = new StringBuilder();
		// Keys and values go in pairs; an odd last key is dropped.
		for (int i = 0; i + 1 < keyValues.length; i += 2) {
			// Both halves are URL-encoded as UTF-8, so Chinese values such as the province
			// survive.
			body.append(body.length() == 0 ? "" : "&").append(URLEncoder.encode(keyValues[i], "UTF-8"))
					.append('=').append(URLEncoder.encode(keyValues[i + 1], "UTF-8"));
		}
		HttpURLConnection http = (HttpURLConnection) new URL(TApplication.address + path).openConnection();
		// Output enabled turns the request into a POST.
		http.setDoOutput(true);
		http.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		OutputStream out = http.getOutputStream();
		out.write(body.toString().getBytes("UTF-8"));
		out.close();
		// For an error status this throws, so a refused request fails the calling test.
		InputStream in = http.getInputStream();
		ByteArrayOutputStream text = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0;) {
			text.write(buffer, 0, n);
		}
		in.close();
		return text.toString("UTF-8");
	}

	/** Gives the user a picture, sent as the app's avatar upload sends it. */
	public static void picture(String name) throws Exception {
		RequestParams params = new RequestParams();
		params.put("name", name);
		// A path relative to the working directory: tests must run from the module root.
		params.put("myfile", new File("src/main/assets/liwu1.png"));
		// The synchronous client finishes the upload before this method returns.
		new SyncHttpClient().post(TApplication.address + "/user/upload", params, new TextHttpResponseHandler() {
			public void onSuccess(int status, Header[] headers, String text) {
			}

			public void onFailure(int status, Header[] headers, String text, Throwable error) {
				throw new AssertionError(text, error);
			}
		});
	}

	/** Registers a male user on the stub server and the same account on prosody. */
	public static void registerUser(String name, String password) throws Exception {
		// Gender "1" is male; the position is the app's own fallback.
		post("/user/register", "name", name, "password", password, "gender", "1", "age", "20",
				"gps", "22.620300,114.034092", "province", "广东", "eat", "1", "appointment", "0", "love", "0");
		// A separate connection, so the app's TApplication.connection stays untouched.
		XMPPConnection connection = new XMPPConnection(new ConnectionConfiguration(TApplication.chatHost,
				TApplication.port, TApplication.serviceName));
		connection.connect();
		new AccountManager(connection).createAccount(name, password);
		connection.disconnect();
	}

	/** Logs in through the app's own LoginBizImpl and waits until it is logged in on prosody too. */
	public static boolean login(String name, String password) {
		UserEntity user = new UserEntity();
		user.setName(name);
		user.setPassword(password);
		Factory.getLoginBiz().login(user, "LoginActivity");
		// Login sets currentUser before the chat login completes, so both are awaited.
		return waitFor(() -> name.equals(TApplication.currentUser) && TApplication.connection != null
				&& TApplication.connection.isAuthenticated(), 20000);
	}
}
