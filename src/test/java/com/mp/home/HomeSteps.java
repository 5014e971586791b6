package com.mp.home;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.mp.TApplication;
import com.mp.TestSupport;
import com.mp.android.view.PullDownView;
import com.mp.haoyou.R;
import com.mp.view.HomeActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;

import org.jivesoftware.smack.AccountManager;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

/** Steps the home tests share: a place of the test's own (other tests' users stay out of its lists). */
class HomeSteps {
	/**
	 * Maps each registered name to the user_id from its register reply; the wealth calls need
	 * these ids.
	 */
	static final HashMap<String, String> ids = new HashMap<String, String>();
	/** the place of the running test, chosen by me() */
	static double lat, lon;

	/** A user km kilometres north of the place; purpose 1 eat, 2 appointment, 3 love. */
	static String user(String prefix, double km, int purpose) throws Exception {
		String name = TestSupport.uniqueName(prefix);
		// Any other purpose, such as the 0 that me() passes, registers as "love". The age is "2" +
		// purpose, for example "21".
		String flag = purpose == 1 ? "eat" : purpose == 2 ? "appointment" : "love";
		String reply = TestSupport.post("/user/register", "name", name, "password", "pw", "age",
				"2" + purpose, "province", "广东", "hollyname", "H" + name, flag, "1",
				"gps", String.format(Locale.US, "%.6f,%.6f", lat + km / 111.195, lon));
		ids.put(name, new JSONObject(reply).getJSONObject("addDatas").getJSONArray("resultlist")
				.getJSONObject(0).getString("user_id"));
		return name;
	}

	/** A new place, the device there (before the app's first fix) and a user there logged in. */
	static String me() throws Exception {
		// Latitude stays within ±50 and longitude within ±170, so northward offsets neither reach
		// a pole nor cross the ±180 line.
		lat = -50 + 100 * Math.random();
		lon = -170 + 340 * Math.random();
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(lat);
		here.setLongitude(lon);
		here.setTime(System.currentTimeMillis());
		LocationManager manager = (LocationManager) TApplication.instance
				.getSystemService(Context.LOCATION_SERVICE);
		Shadows.shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		// The fix is in place before the app first asks for a location, so the app sees this
		// place.
		Shadows.shadowOf(manager).simulateLocation(here);
		String name = user("me", 0, 0);
		XMPPConnection connection = new XMPPConnection(new ConnectionConfiguration(
				TApplication.chatHost, TApplication.port, TApplication.serviceName));
		connection.connect();
		// The chat account is created separately with the same password, so the app's login can
		// also open its chat connection.
		new AccountManager(connection).createAccount(name, "pw");
		connection.disconnect();
		TestSupport.login(name, "pw");
		return name;
	}

	static HomeActivity home(int page) {
		return Robolectric.buildActivity(HomeActivity.class,
				new Intent().putExtra("getCurrent", page)).setup().get();
	}

	/** The list fragment on a page (as FragmentPagerAdapter tags it). */
	static PullDownView.OnPullDownListener page(HomeActivity home, int position) {
		return (PullDownView.OnPullDownListener) home.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.vp_home + ":" + position);
	}

	static ListView list(HomeActivity home, int id) {
		return ((PullDownView) home.findViewById(id)).getListView();
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** That view's text in every row the adapter gives. */
	static ArrayList<String> texts(ListView list, int id) {
		ArrayList<String> texts = new ArrayList<String>();
		for (int i = 0; i < list.getCount(); i++) {
			// A null convertView builds every row, not only those on screen.
			texts.add(text(list.getAdapter().getView(i, null, list), id));
		}
		return texts;
	}

	/** The java.util.Timer threads alive now. */
	static long timers() {
		// java.util.Timer names its thread "Timer-" followed by a number.
		return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-")).count();
	}

	/** Waits until the loads queued so far (serial AsyncTasks) have finished. */
	static void settle() {
		CountDownLatch done = new CountDownLatch(1);
		// SERIAL_EXECUTOR runs tasks one after another, so this latch opens only after everything
		// queued before it.
		AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
		// The result is not checked, so a timeout does not fail here; it falls through to the
		// caller's assertions.
		TestSupport.waitFor(() -> done.getCount() == 0, 20000);
		// Runs the onPostExecute work the finished tasks posted to the main thread.
		ShadowLooper.idleMainLooper();
	}
}
