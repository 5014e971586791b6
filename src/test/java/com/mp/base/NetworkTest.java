/*
 * Checks that building an httpGetOn sets TApplication.network_type from the active network shown
 * by the shadowed ConnectivityManager.
 */
package com.mp.base;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.mp.TApplication;
import com.mp.dao.httpGetOn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

/** httpGetOn sets TApplication.network_type from the connectivity state. */
@RunWith(RobolectricTestRunner.class)
public class NetworkTest {

	@Test
	public void networkTypeFollowsTheActiveNetwork() {
		ConnectivityManager manager = (ConnectivityManager) TApplication.instance
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		// The constructor reads the connectivity state, so a new instance is needed after each
		// change.
		new httpGetOn(TApplication.instance);
		// Wi-Fi maps to 1, mobile to 2, and no active network to 3.
		assertEquals(1, TApplication.network_type);
		shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
		new httpGetOn(TApplication.instance);
		assertEquals(2, TApplication.network_type);
		shadowOf(manager).setActiveNetworkInfo(null);
		new httpGetOn(TApplication.instance);
		assertEquals(3, TApplication.network_type);
	}
}
