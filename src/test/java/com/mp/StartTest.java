/*
 * Robolectric tests of what application start-up leaves behind and of where the two splash screens
 * lead. The first test checks TApplication's config fields, the GoldService start, the chat
 * connection and the position written to the "myself" preferences, first the fallback and then a
 * simulated device fix. The second builds each splash with different stored preferences and checks
 * which activity it starts and which toast it shows. Asynchronous work is awaited through
 * TestSupport.waitFor, which pumps the paused main looper. The local HTTP stub and chat server
 * must be running.
 */
package com.mp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.TextView;

import com.mp.haoyou.R;
import com.mp.service.GoldService;
import com.mp.utils.SharePreferenceUtils;
import com.mp.view.GetTamperActivity;
import com.mp.view.HomeActivity;
import com.mp.view.WelcomeActivity;
import com.mp.view.WelcomeActivity2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The app's start (TApplication.onCreate) and its two splash screens. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void startReadsConfigConnectsAndStoresTheLocation() {
		// Robolectric creates the application before the test runs, which is why instance is
		// already set here.
		TApplication app = TApplication.instance;
		assertEquals("http://127.0.0.1:18080", TApplication.address);
		assertEquals("localhost", TApplication.chatHost);
		assertEquals(15222, TApplication.port);
		assertEquals("haoyou", TApplication.channel);
		// getNextStartedService removes the intent it returns, so this check only works once.
		assertEquals(GoldService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		// The connection is made asynchronously, so the test polls for up to 10 s.
		assertTrue(TestSupport.waitFor(() -> TApplication.connection.isConnected(), 10000));
		// no fix on the device: the app's fallback position, six decimals
		assertTrue(TestSupport.waitFor(() -> SharePreferenceUtils.getString("myself", "gps").length() > 0, 5000));
		// The stored string is "latitude,longitude" with six decimals; the latitude alone is
		// stored under the key "atitude".
		assertEquals("22.620300,114.034092", SharePreferenceUtils.getString("myself", "gps"));
		assertEquals("22.620300", SharePreferenceUtils.getString("myself", "atitude"));
		// a fix from the device
		LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(30.5);
		location.setLongitude(114.3);
		location.setTime(System.currentTimeMillis());
		// The provider is enabled and the fix is queued on the shadow manager before
		// locationClient.start(), so the client's new request receives this position.
		shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(manager).simulateLocation(location);
		app.locationClient.start();
		// Exact double comparison works here because 30.5 is exactly representable.
		assertTrue(TestSupport.waitFor(() -> TApplication.atitude == 30.5, 5000));
		assertEquals("30.500000,114.300000", SharePreferenceUtils.getString("myself", "gps"));
		// 114.3 is stored formatted to six decimals, the same as the fallback.
		assertEquals("114.300000", SharePreferenceUtils.getString("myself", "longitude"));
	}

	@Test
	public void splashScreensOpenTheNextScreen() {
		// setup() runs create, start and resume, so the splash's delayed work is already
		// scheduled.
		Activity splash = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		assertEquals("1.0", ((TextView) splash.findViewById(R.id.tv_welcome_version)).getText().toString());
		// The value is the open count the splash leaves in the "Open" preferences after this
		// single build.
		assertEquals(2, splash.getSharedPreferences("Open", Context.MODE_PRIVATE).getInt("openCount", 0));
		// With nothing registered in preferences, the splash sends the user to GetTamperActivity
		// and asks them to finish registering.
		assertEquals(GetTamperActivity.class.getName(), next(splash));
		assertEquals("请您完成注册信息", ShadowToast.getTextOfLatestToast());

		// With total 3 and haveRegist true, a new WelcomeActivity goes straight to HomeActivity.
		SharePreferenceUtils.putInt("myself", "total", 3);
		SharePreferenceUtils.putBoolean("myself", "haveRegist", true);
		assertEquals(HomeActivity.class.getName(), next(Robolectric.buildActivity(WelcomeActivity.class).setup().get()));

		SharePreferenceUtils.putBoolean("myself", "haveRegist", false);
		// WelcomeActivity2 opens HomeActivity even with haveRegist false, and toasts that the
		// avatar pack is loading.
		assertEquals(HomeActivity.class.getName(), next(Robolectric.buildActivity(WelcomeActivity2.class).setup().get()));
		assertEquals("正在加载头像包中,请稍后。", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Waits up to 5 s for the delayed start, then pops the intent, so later calls only see
	 * activities started after this one.
	 */
	private static String next(Activity splash) {
		assertTrue(TestSupport.waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null, 5000));
		Intent intent = shadowOf(splash).getNextStartedActivity();
		return intent.getComponent().getClassName();
	}
}
